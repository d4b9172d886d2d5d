/*
 * Keeps one database's details as a read-only snapshot: its names, counters, cache sizes, the
 * requests that ran on it and its transaction settings. Outside code has no public constructor or
 * setter, so it can only read the fields. Each getter returns its field exactly as stored. A field
 * that is never set keeps Java's default of null, zero or false.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Information on a database: its type and status, connections and locks, its dimensions, caches,
 * the requests that ran on it and its transaction settings.
 */
public class EssDBINFO implements Serializable
{
    private String m_appName;
    private String m_name;
    private short m_dbType;
    private short m_status;
    /**
     * The three counts and the dimension count are shorts, so each can hold at most 32767.
     */
    private short m_nConnects;
    private short m_nLocks;
    private short m_nDims;
    private long m_data;
    private long m_country;
    private long m_time;
    private long m_category;
    private long m_type;
    private long m_crPartition;
    private long m_elapsedDbTime;
    private long m_dataCacheSize;
    private long m_indexCacheSize;
    private long m_indexPageSize;
    /**
     * Holds one EssDBREQINFO for each request entry. It stays null if no array is ever set.
     */
    private EssDBREQINFO[] m_dbReqInfoAry;
    /**
     * From here down the fields hold the transaction and retrieval settings. Each is a separate
     * primitive, and nothing in this class ties one to another.
     */
    private boolean m_bDbReadOnly;
    private boolean m_bDataCompress;
    private short m_usDataCompressType;
    private long m_ulRetrievalBuffer;
    private long m_ulRetrievalSortBuffer;
    private short m_usIsolationLevel;
    private boolean m_bPreImage;
    private long m_lTimeOut;
    private long m_ulCommitBlocks;
    private long m_ulCommitRows;
    private long m_ulDiskVolumeCount;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssDBINFO()
    {
    }

    /**
     * getAppName and getName are separate values: the application name and the database's own
     * name.
     */
    public String getAppName()
    {
        return m_appName;
    }

    public String getName()
    {
        return m_name;
    }

    public short getDbType()
    {
        return m_dbType;
    }

    public short getStatus()
    {
        return m_status;
    }

    public short getNConnects()
    {
        return m_nConnects;
    }

    public short getNLocks()
    {
        return m_nLocks;
    }

    public short getNDims()
    {
        return m_nDims;
    }

    public long getData()
    {
        return m_data;
    }

    public long getCountry()
    {
        return m_country;
    }

    public long getTime()
    {
        return m_time;
    }

    public long getCategory()
    {
        return m_category;
    }

    public long getType()
    {
        return m_type;
    }

    public long getCrPartition()
    {
        return m_crPartition;
    }

    public long getElapsedDbTime()
    {
        return m_elapsedDbTime;
    }

    public long getDataCacheSize()
    {
        return m_dataCacheSize;
    }

    public long getIndexCacheSize()
    {
        return m_indexCacheSize;
    }

    public long getIndexPageSize()
    {
        return m_indexPageSize;
    }

    /**
     * Returns the stored array itself, not a copy. A caller that writes into it changes what every
     * later caller sees.
     */
    public EssDBREQINFO[] getDbReqInfoAry()
    {
        return m_dbReqInfoAry;
    }

    /**
     * Boolean getters here start with get, not is, and keep the field's b prefix in their names.
     */
    public boolean getBDbReadOnly()
    {
        return m_bDbReadOnly;
    }

    public boolean getBDataCompress()
    {
        return m_bDataCompress;
    }

    public short getUsDataCompressType()
    {
        return m_usDataCompressType;
    }

    public long getUlRetrievalBuffer()
    {
        return m_ulRetrievalBuffer;
    }

    public long getUlRetrievalSortBuffer()
    {
        return m_ulRetrievalSortBuffer;
    }

    public short getUsIsolationLevel()
    {
        return m_usIsolationLevel;
    }

    public boolean getBPreImage()
    {
        return m_bPreImage;
    }

    /**
     * The timeout is a Java long, like the ul-prefixed fields around it. The class applies no unit
     * or conversion to it.
     */
    public long getLTimeOut()
    {
        return m_lTimeOut;
    }

    public long getUlCommitBlocks()
    {
        return m_ulCommitBlocks;
    }

    public long getUlCommitRows()
    {
        return m_ulCommitRows;
    }

    public long getUlDiskVolumeCount()
    {
        // Returned as stored, with no link to any other field of this class.
        return m_ulDiskVolumeCount;
    }
}
