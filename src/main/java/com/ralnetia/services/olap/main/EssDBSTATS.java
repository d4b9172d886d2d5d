/*
 * Keeps one database's storage statistics as a read-only record: block sizes and counts, memory
 * use, lock counts and three ratios held as doubles. Fields are only read, through getters.
 * Nothing here derives one figure from another. A total and its parts, such as the non-missing
 * leaf and non-leaf blocks against the non-missing total, arrive as separate values, not as
 * computed sums.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Statistics of a database: block sizes and counts, what is in memory, locks and densities.
 */
public class EssDBSTATS implements Serializable
{
    private short m_indexType;
    private short m_nDims;
    /**
     * Declared and actual sizes come in pairs, each its own long. A caller comparing them does the
     * arithmetic itself; for example, a declared 1000 against an actual 800 differ by 200.
     */
    private long m_declaredBlockSize;
    private long m_actualBlockSize;
    private long m_declaredMaxBlocks;
    private long m_actualMaxBlocks;
    private long m_nonMissingLeafBlocks;
    private long m_nonMissingNonLeafBlocks;
    private long m_nonMissingBlocks;
    private long m_pagedOutBlocks;
    private long m_pagedInBlocks;
    private long m_inMemCompBlocks;
    private long m_totalBlocks;
    /**
     * The two lock counts are kept apart, so a caller wanting all locks adds them.
     */
    private long m_nonExclusiveLockCount;
    private long m_exclusiveLockCount;
    private long m_totMemPagedInBlocks;
    private long m_totMemBlocks;
    private long m_totMemIndex;
    private long m_totMemInMemCompBlocks;
    /**
     * The densities and the compression ratio are doubles, so unlike the counts they can hold
     * fractions. Until set they read as 0.0.
     */
    private double m_blockDensity;
    private double m_sparseDensity;
    private double m_compressionRatio;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssDBSTATS()
    {
    }

    public short getIndexType()
    {
        return m_indexType;
    }

    public short getNDims()
    {
        return m_nDims;
    }

    public long getDeclaredBlockSize()
    {
        return m_declaredBlockSize;
    }

    public long getActualBlockSize()
    {
        return m_actualBlockSize;
    }

    public long getDeclaredMaxBlocks()
    {
        return m_declaredMaxBlocks;
    }

    public long getActualMaxBlocks()
    {
        return m_actualMaxBlocks;
    }

    public long getNonMissingLeafBlocks()
    {
        return m_nonMissingLeafBlocks;
    }

    public long getNonMissingNonLeafBlocks()
    {
        return m_nonMissingNonLeafBlocks;
    }

    public long getNonMissingBlocks()
    {
        return m_nonMissingBlocks;
    }

    public long getPagedOutBlocks()
    {
        return m_pagedOutBlocks;
    }

    public long getPagedInBlocks()
    {
        return m_pagedInBlocks;
    }

    public long getInMemCompBlocks()
    {
        return m_inMemCompBlocks;
    }

    public long getTotalBlocks()
    {
        return m_totalBlocks;
    }

    public long getNonExclusiveLockCount()
    {
        return m_nonExclusiveLockCount;
    }

    public long getExclusiveLockCount()
    {
        return m_exclusiveLockCount;
    }

    public long getTotMemPagedInBlocks()
    {
        return m_totMemPagedInBlocks;
    }

    public long getTotMemBlocks()
    {
        return m_totMemBlocks;
    }

    public long getTotMemIndex()
    {
        return m_totMemIndex;
    }

    public long getTotMemInMemCompBlocks()
    {
        return m_totMemInMemCompBlocks;
    }

    public double getBlockDensity()
    {
        return m_blockDensity;
    }

    public double getSparseDensity()
    {
        return m_sparseDensity;
    }

    public double getCompressionRatio()
    {
        // Returned as stored, with no rounding or scaling.
        return m_compressionRatio;
    }
}
