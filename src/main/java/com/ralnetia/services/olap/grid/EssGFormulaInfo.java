package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * A formula that a retrieve kept in the grid: the cells it covers, its anchor, the number of its
 * operations and its type.
 */
public class EssGFormulaInfo implements Serializable
{
    private EssGDataRange sourceRange;
    private long ulAnchor;
    private long ulNumOperations;
    private int usType;

    public EssGFormulaInfo(EssGDataRange sourceRange, long ulAnchor, long ulNumOperations, int usType)
    {
        this.sourceRange = sourceRange;
        this.ulAnchor = ulAnchor;
        this.ulNumOperations = ulNumOperations;
        this.usType = usType;
    }

    public EssGDataRange getSourceRange()
    {
        return sourceRange;
    }

    public long getUlAnchor()
    {
        return ulAnchor;
    }

    public long getUlNumOperations()
    {
        return ulNumOperations;
    }

    public int getUsType()
    {
        return usType;
    }
}
