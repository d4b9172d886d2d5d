package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * A dynamic time series member enabled in an outline (e.g. H-T-D) and the generation it
 * aggregates to.
 */
public class EssOtlDTSMemberInfo implements Serializable
{
    private String DTSMember;
    private short gen;

    public String getDTSMember()
    {
        return DTSMember;
    }

    public void setDTSMember(String DTSMember)
    {
        this.DTSMember = DTSMember;
    }

    public short getGen()
    {
        return gen;
    }

    public void setGen(short gen)
    {
        this.gen = gen;
    }
}
