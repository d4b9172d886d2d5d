package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * An outline verification error: the member and its error bits (errors2 holds more bits; a
 * negative errors value says errors2 has some).
 */
public class EssOtlOutError implements Serializable
{
    private long hMember;
    private long errors;
    private long errors2;

    public long getHMember()
    {
        return hMember;
    }

    public void setHMember(long hMember)
    {
        this.hMember = hMember;
    }

    public long getErrors()
    {
        return errors;
    }

    public void setErrors(long errors)
    {
        this.errors = errors;
    }

    public long getErrors2()
    {
        return errors2;
    }

    public void setErrors2(long errors2)
    {
        this.errors2 = errors2;
    }
}
