package com.ralnetia.services.olap.grid;

/**
 * A member cell (type 22, member with info) that also carries the member's info bits and the
 * number of its dimension.
 */
public class EssGValueWithFields extends EssGValue
{
    private int mbrInfo;
    private short dimno;

    /**
     * Only type 22 cells carry these fields: any other type throws InstantiationException.
     */
    public EssGValueWithFields(long attributes, String data, short type, int mbrInfo, short dimno)
            throws InstantiationException
    {
        super(attributes, data, type);
        if (type != ESSG_DT_MEMBERwINFO)
            throw new InstantiationException("Cell type " + type + " carries no member fields");
        this.mbrInfo = mbrInfo;
        this.dimno = dimno;
    }

    public int getMbrInfo()
    {
        return mbrInfo;
    }

    public short getDimno()
    {
        return dimno;
    }
}
