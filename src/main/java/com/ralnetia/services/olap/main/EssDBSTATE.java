/*
 * Carries a database's settings. The private constructor is for the wire layout. The public one
 * lets a caller build a complete settings record, every value at once, to hand on. There are no
 * setters, so changing even one setting means building a new instance with all thirty-one
 * arguments. Getters return stored values unchanged. A field left unset reads as null, zero or
 * false.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Settings of a database: loading, access, caches and memory, calculation defaults, currency
 * conversion, compression, transactions and its disk volumes.
 */
public class EssDBSTATE implements Serializable
{
    private String m_description;
    private boolean m_loadable;
    private boolean m_autoload;
    /**
     * access is an int, while indexType, crConvType and the other codes are shorts. Each getter
     * returns its value at the width it is stored.
     */
    private int m_access;
    private short m_indexType;
    private long m_maxMem;
    private long m_maxMemDataFileCache;
    /**
     * The four calc flags are independent booleans, and no combination of them is checked or
     * refused.
     */
    private boolean m_calcNoAggMissing;
    private boolean m_calcNoAvgMissing;
    private boolean m_calcTwoPass;
    private boolean m_calcCreateBlock;
    private String m_crDbName;
    private String m_crTypeMember;
    private short m_crConvType;
    private long m_maxMemIndex;
    /**
     * EssDBINFO carries its own index page size field too. The two classes hold separate values,
     * and nothing here keeps them in step.
     */
    private long m_indexPageSize;
    private boolean m_bCacheMemLocking;
    private boolean m_dataCompress;
    private short m_dataCompressType;
    private long m_retrievalBuffer;
    private long m_retrievalSortBuffer;
    /**
     * There are two I/O access flags, one named for the setting in use and one for the pending
     * setting. They are separate shorts, and nothing here makes one follow the other.
     */
    private short m_iOAccessFlagInUse;
    private boolean m_noWaitIO;
    private short m_isolationLevel;
    private boolean m_preImage;
    private short m_iOAccessFlagPending;
    private long m_timeOut;
    private long m_commitBlocks;
    private long m_commitRows;
    private short m_nVolumes;
    private String[] m_volumePaths;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssDBSTATE()
    {
    }

    /**
     * Takes the parameters in the order the fields are declared and assigns each one unchanged,
     * with no range or null checks. Strings may be null and numbers zero or negative, and they are
     * stored that way. Many neighbouring parameters share a type, such as the four calc booleans
     * or the memory longs. Swapping two of them still compiles and only shows up as wrong
     * settings, so callers should match arguments to names carefully.
     */
    public EssDBSTATE(String description, boolean loadable, boolean autoload, int access,
                      short indexType, long maxMem, long maxMemDataFileCache, boolean calcNoAggMissing,
                      boolean calcNoAvgMissing, boolean calcTwoPass, boolean calcCreateBlock,
                      String crDbName, String crTypeMember, short crConvType, long maxMemIndex,
                      long indexPageSize, boolean bCacheMemLocking, boolean dataCompress,
                      short dataCompressType, long retrievalBuffer, long retrievalSortBuffer,
                      short iOAccessFlagInUse, boolean noWaitIO, short isolationLevel, boolean preImage,
                      short iOAccessFlagPending, long timeOut, long commitBlocks, long commitRows,
                      short nVolumes, String[] volumePaths)
    {
        m_description = description;
        m_loadable = loadable;
        m_autoload = autoload;
        // Stored without any check against allowed access codes.
        m_access = access;
        m_indexType = indexType;
        m_maxMem = maxMem;
        m_maxMemDataFileCache = maxMemDataFileCache;
        m_calcNoAggMissing = calcNoAggMissing;
        m_calcNoAvgMissing = calcNoAvgMissing;
        m_calcTwoPass = calcTwoPass;
        m_calcCreateBlock = calcCreateBlock;
        m_crDbName = crDbName;
        m_crTypeMember = crTypeMember;
        m_crConvType = crConvType;
        m_maxMemIndex = maxMemIndex;
        m_indexPageSize = indexPageSize;
        m_bCacheMemLocking = bCacheMemLocking;
        m_dataCompress = dataCompress;
        m_dataCompressType = dataCompressType;
        m_retrievalBuffer = retrievalBuffer;
        m_retrievalSortBuffer = retrievalSortBuffer;
        m_iOAccessFlagInUse = iOAccessFlagInUse;
        m_noWaitIO = noWaitIO;
        m_isolationLevel = isolationLevel;
        m_preImage = preImage;
        m_iOAccessFlagPending = iOAccessFlagPending;
        m_timeOut = timeOut;
        m_commitBlocks = commitBlocks;
        m_commitRows = commitRows;
        m_nVolumes = nVolumes;
        m_volumePaths = volumePaths;
    }

    public String getDescription()
    {
        return m_description;
    }

    public boolean getLoadable()
    {
        return m_loadable;
    }

    public boolean getAutoload()
    {
        return m_autoload;
    }

    public int getAccess()
    {
        return m_access;
    }

    public short getIndexType()
    {
        return m_indexType;
    }

    public long getMaxMem()
    {
        return m_maxMem;
    }

    public long getMaxMemDataFileCache()
    {
        return m_maxMemDataFileCache;
    }

    public boolean getCalcNoAggMissing()
    {
        return m_calcNoAggMissing;
    }

    public boolean getCalcNoAvgMissing()
    {
        return m_calcNoAvgMissing;
    }

    public boolean getCalcTwoPass()
    {
        return m_calcTwoPass;
    }

    public boolean getCalcCreateBlock()
    {
        return m_calcCreateBlock;
    }

    public String getCrDbName()
    {
        return m_crDbName;
    }

    public String getCrTypeMember()
    {
        return m_crTypeMember;
    }

    public short getCrConvType()
    {
        return m_crConvType;
    }

    public long getMaxMemIndex()
    {
        return m_maxMemIndex;
    }

    public long getIndexPageSize()
    {
        return m_indexPageSize;
    }

    public boolean getBCacheMemLocking()
    {
        return m_bCacheMemLocking;
    }

    public boolean getDataCompress()
    {
        return m_dataCompress;
    }

    public short getDataCompressType()
    {
        return m_dataCompressType;
    }

    public long getRetrievalBuffer()
    {
        return m_retrievalBuffer;
    }

    public long getRetrievalSortBuffer()
    {
        return m_retrievalSortBuffer;
    }

    public short getIOAccessFlagInUse()
    {
        return m_iOAccessFlagInUse;
    }

    public boolean getNoWaitIO()
    {
        return m_noWaitIO;
    }

    /**
     * Returned as the raw short code; this class gives the value no meaning.
     */
    public short getIsolationLevel()
    {
        return m_isolationLevel;
    }

    public boolean getPreImage()
    {
        return m_preImage;
    }

    public short getIOAccessFlagPending()
    {
        return m_iOAccessFlagPending;
    }

    /**
     * The timeout, commit blocks and commit rows are plain longs, returned as passed to the
     * constructor.
     */
    public long getTimeOut()
    {
        return m_timeOut;
    }

    public long getCommitBlocks()
    {
        return m_commitBlocks;
    }

    public long getCommitRows()
    {
        return m_commitRows;
    }

    /**
     * Returns the volume count as stored. Since the field is a short, it cannot go above 32767.
     */
    public short getNVolumes()
    {
        return m_nVolumes;
    }
}
