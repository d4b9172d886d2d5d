package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * A name in a member selection string that could not be resolved, and the message number of the
 * error.
 */
public class EssOtlQueryError implements Serializable
{
    private String mbrName;
    private long error;

    public String getMbrName()
    {
        return mbrName;
    }

    public void setMbrName(String mbrName)
    {
        this.mbrName = mbrName;
    }

    public long getError()
    {
        return error;
    }

    public void setError(long error)
    {
        this.error = error;
    }
}
