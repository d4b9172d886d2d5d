/*
 * Holds one snapshot of a cube's run-time information in 29 public, mutable fields. The only
 * constructor copies each argument into the field of the same name and checks nothing, so nulls,
 * negative counts and any codes pass through as given. It holds only strings, primitives and an
 * array of Serializable request records, so the whole snapshot, requests included, can be
 * serialized.
 */
package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * Run-time information of a cube (database): type, status, connections, locks, dimensions, sizes,
 * caches, the requests run on it, compression, buffers, isolation and volumes.
 */
public class EssCubeInformation implements Serializable
{
    public String appName;
    public String name;
    public short dbType;
    public short status;
    public short nConnects;
    public short nLocks;
    public short nDims;
    public long data;
    public long country;
    public long time;
    public long category;
    public long type;
    public long crPartition;
    public long elapsedDbTime;
    public long dataCacheSize;
    public long indexCacheSize;
    public long indexPageSize;
    /**
     * Kept as the very array the caller passed, not a copy, so later changes on either side show
     * in both; it may also be null.
     */
    public EssCubeRequestInfo[] requests;
    public boolean dbReadOnly;
    public boolean dataCompress;
    public short dataCompressType;
    public long retrievalBuffer;
    public long retrievalSortBuffer;
    public short isolationLevel;
    public boolean preImage;
    public long timeOut;
    public long commitBlocks;
    public long commitRows;
    public long diskVolumeCount;

    /**
     * Parameters follow the field order, and many neighbours share a type (ten longs run from data
     * to indexPageSize), so swapped arguments still compile and land silently in the wrong fields.
     */
    public EssCubeInformation(String appName, String name, short dbType, short status,
            short nConnects, short nLocks, short nDims, long data, long country, long time,
            long category, long type, long crPartition, long elapsedDbTime, long dataCacheSize,
            long indexCacheSize, long indexPageSize, EssCubeRequestInfo[] requests,
            boolean dbReadOnly, boolean dataCompress, short dataCompressType, long retrievalBuffer,
            long retrievalSortBuffer, short isolationLevel, boolean preImage, long timeOut,
            long commitBlocks, long commitRows, long diskVolumeCount)
    {
        // The this. prefix is needed because each parameter shadows its field; without it the
        // value would be assigned to itself and the field would keep its default.
        this.appName = appName;
        this.name = name;
        this.dbType = dbType;
        this.status = status;
        this.nConnects = nConnects;
        this.nLocks = nLocks;
        this.nDims = nDims;
        this.data = data;
        this.country = country;
        this.time = time;
        this.category = category;
        this.type = type;
        this.crPartition = crPartition;
        this.elapsedDbTime = elapsedDbTime;
        this.dataCacheSize = dataCacheSize;
        this.indexCacheSize = indexCacheSize;
        this.indexPageSize = indexPageSize;
        this.requests = requests;
        this.dbReadOnly = dbReadOnly;
        this.dataCompress = dataCompress;
        this.dataCompressType = dataCompressType;
        this.retrievalBuffer = retrievalBuffer;
        this.retrievalSortBuffer = retrievalSortBuffer;
        this.isolationLevel = isolationLevel;
        this.preImage = preImage;
        this.timeOut = timeOut;
        this.commitBlocks = commitBlocks;
        this.commitRows = commitRows;
        this.diskVolumeCount = diskVolumeCount;
    }
}
