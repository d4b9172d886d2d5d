/*
 * Carries a cube's settings in 30 public, mutable fields that the constructor fills one to one
 * from its arguments, with no checks or defaults. Field names start with capitals or with prefixes
 * such as b and c, and the parameters repeat them exactly. Several fields share names, apart from
 * case, with EssCubeInformation, but nothing here links the two classes.
 */
package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * Settings of a cube (database) of an OLAP server: loading, access, index and cache sizes, calculation
 * options, currency conversion, compression, retrieval buffers, transaction isolation, volumes and
 * I/O access.
 */
public class EssCubeState implements Serializable
{
    public String Description;
    public boolean Loadable;
    public boolean Autoload;
    public short Access;
    public short IndexType;
    public long MaxMem;
    public long MaxMemDataFileCache;
    public boolean CalcNoAggMissing;
    public boolean CalcNoAvgMissing;
    public boolean CalcTwoPass;
    public boolean CalcCreateBlock;
    /**
     * CrDbName and CrTypeMember are plain strings and may be null; CrConvType next to them is a
     * separate short code that is stored unchanged.
     */
    public String CrDbName;
    public String CrTypeMember;
    public short CrConvType;
    public long MaxMemIndex;
    public long IndexPageSize;
    public boolean bCacheMemLocking;
    public boolean DataCompress;
    public short DataCompressType;
    public long RetrievalBuffer;
    public long RetrievalSortBuffer;
    public short IsolationLevel;
    public boolean PreImage;
    public long TimeOut;
    public long CommitBlocks;
    public long CommitRows;
    public short nVolumes;
    /**
     * The in-use and pending I/O access flags are two independent shorts; the constructor sets
     * each from its own argument and never compares them.
     */
    public short cIOAccessFlagInUse;
    public boolean bNoWaitIO;
    public short cIOAccessFlagPending;

    /**
     * With 30 positional arguments, runs of the same type (four booleans from CalcNoAggMissing to
     * CalcCreateBlock, for example) can be swapped without a compile error, so callers must follow
     * the field order.
     */
    public EssCubeState(String Description, boolean Loadable, boolean Autoload, short Access,
            short IndexType, long MaxMem, long MaxMemDataFileCache, boolean CalcNoAggMissing,
            boolean CalcNoAvgMissing, boolean CalcTwoPass, boolean CalcCreateBlock,
            String CrDbName, String CrTypeMember, short CrConvType, long MaxMemIndex,
            long IndexPageSize, boolean bCacheMemLocking, boolean DataCompress,
            short DataCompressType, long RetrievalBuffer, long RetrievalSortBuffer,
            short IsolationLevel, boolean PreImage, long TimeOut, long CommitBlocks,
            long CommitRows, short nVolumes, short cIOAccessFlagInUse, boolean bNoWaitIO,
            short cIOAccessFlagPending)
    {
        // Each assignment needs this. because the parameter names equal the field names; dropping
        // it would leave the fields at their defaults.
        this.Description = Description;
        this.Loadable = Loadable;
        this.Autoload = Autoload;
        this.Access = Access;
        this.IndexType = IndexType;
        this.MaxMem = MaxMem;
        this.MaxMemDataFileCache = MaxMemDataFileCache;
        this.CalcNoAggMissing = CalcNoAggMissing;
        this.CalcNoAvgMissing = CalcNoAvgMissing;
        this.CalcTwoPass = CalcTwoPass;
        this.CalcCreateBlock = CalcCreateBlock;
        this.CrDbName = CrDbName;
        this.CrTypeMember = CrTypeMember;
        this.CrConvType = CrConvType;
        this.MaxMemIndex = MaxMemIndex;
        this.IndexPageSize = IndexPageSize;
        this.bCacheMemLocking = bCacheMemLocking;
        this.DataCompress = DataCompress;
        this.DataCompressType = DataCompressType;
        this.RetrievalBuffer = RetrievalBuffer;
        this.RetrievalSortBuffer = RetrievalSortBuffer;
        this.IsolationLevel = IsolationLevel;
        this.PreImage = PreImage;
        this.TimeOut = TimeOut;
        this.CommitBlocks = CommitBlocks;
        this.CommitRows = CommitRows;
        this.nVolumes = nVolumes;
        this.cIOAccessFlagInUse = cIOAccessFlagInUse;
        this.bNoWaitIO = bNoWaitIO;
        this.cIOAccessFlagPending = cIOAccessFlagPending;
    }
}
