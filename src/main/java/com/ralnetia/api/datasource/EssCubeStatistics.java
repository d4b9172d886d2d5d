/*
 * Holds a cube's block, lock and memory statistics in 22 public, mutable fields, which the full
 * constructor fills and the empty one leaves at their defaults. Nothing is computed here: totals,
 * densities and the ratio arrive from the caller as they are.
 */
package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * Block and memory statistics of a cube (database). A cube without statistics gives all zero.
 */
public class EssCubeStatistics implements Serializable
{
    public short indexType;
    public short nDims;
    public long declaredBlockSize;
    public long actualBlockSize;
    public long declaredMaxBlocks;
    public long actualMaxBlocks;
    public long nonMissingLeafBlocks;
    public long nonMissingNonLeafBlocks;
    /**
     * nonMissingBlocks is stored as passed, not derived; with 40 leaf and 10 non-leaf blocks, the
     * caller must pass 50 for the three fields to agree.
     */
    public long nonMissingBlocks;
    public long pagedOutBlocks;
    public long pagedInBlocks;
    public long inMemCompBlocks;
    public long totalBlocks;
    public long nonExclusiveLockCount;
    public long exclusiveLockCount;
    public long totMemPagedInBlocks;
    public long totMemBlocks;
    public long totMemIndex;
    public long totMemInMemCompBlocks;
    /**
     * The three doubles are taken as given, and no range such as 0 to 1 is enforced on them.
     */
    public double blockDensity;
    public double sparseDensity;
    public double compressionRatio;

    /**
     * Leaves every field at Java's default, 0 for the integer types and 0.0 for the doubles, so
     * such an object cannot be told apart from one built with real zero counts.
     */
    public EssCubeStatistics()
    {
    }

    /**
     * Arguments follow the field order; to the compiler, the long counts from declaredBlockSize
     * onward are interchangeable, so a swap goes unnoticed.
     */
    public EssCubeStatistics(short indexType, short nDims, long declaredBlockSize,
            long actualBlockSize, long declaredMaxBlocks, long actualMaxBlocks,
            long nonMissingLeafBlocks, long nonMissingNonLeafBlocks, long nonMissingBlocks,
            long pagedOutBlocks, long pagedInBlocks, long inMemCompBlocks, long totalBlocks,
            long nonExclusiveLockCount, long exclusiveLockCount, long totMemPagedInBlocks,
            long totMemBlocks, long totMemIndex, long totMemInMemCompBlocks, double blockDensity,
            double sparseDensity, double compressionRatio)
    {
        this.indexType = indexType;
        this.nDims = nDims;
        this.declaredBlockSize = declaredBlockSize;
        this.actualBlockSize = actualBlockSize;
        this.declaredMaxBlocks = declaredMaxBlocks;
        this.actualMaxBlocks = actualMaxBlocks;
        this.nonMissingLeafBlocks = nonMissingLeafBlocks;
        this.nonMissingNonLeafBlocks = nonMissingNonLeafBlocks;
        this.nonMissingBlocks = nonMissingBlocks;
        this.pagedOutBlocks = pagedOutBlocks;
        this.pagedInBlocks = pagedInBlocks;
        this.inMemCompBlocks = inMemCompBlocks;
        this.totalBlocks = totalBlocks;
        this.nonExclusiveLockCount = nonExclusiveLockCount;
        this.exclusiveLockCount = exclusiveLockCount;
        this.totMemPagedInBlocks = totMemPagedInBlocks;
        this.totMemBlocks = totMemBlocks;
        this.totMemIndex = totMemIndex;
        this.totMemInMemCompBlocks = totMemInMemCompBlocks;
        this.blockDensity = blockDensity;
        this.sparseDensity = sparseDensity;
        this.compressionRatio = compressionRatio;
    }
}
