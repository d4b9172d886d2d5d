package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * Result of a member selection string: the members found and the names that could not be
 * resolved.
 */
public class EssOtlQueryMembersExResult implements Serializable
{
    private long[] members;
    private EssOtlQueryError[] errors;

    public EssOtlQueryMembersExResult()
    {
    }

    public EssOtlQueryMembersExResult(long[] members, EssOtlQueryError[] errors)
    {
        this.members = members;
        this.errors = errors;
    }

    public long[] getMembers()
    {
        return members;
    }

    public EssOtlQueryError[] getErrors()
    {
        return errors;
    }
}
