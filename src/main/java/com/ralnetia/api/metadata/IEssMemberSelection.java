package com.ralnetia.api.metadata;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssIterator;

/**
 * A member selection on a cube: queries on its outline.
 */
public interface IEssMemberSelection
{
    /**
     * Runs a query of the outline (EssOtlPredicate: 1 children, 2 descendants, 3 level-0
     * descendants...).
     *
     * @param member     The member the query starts from.
     * @param query      The query.
     * @param options    Its options.
     * @param dimension  The dimension of queries that take one.
     * @param string1    First argument of queries that take one.
     * @param string2    Second argument of queries that take one.
     */
    void executeQuery(String member, int query, int options, String dimension, String string1, String string2)
        throws EssException;

    /**
     * @return  The members the last query found (IEssMember).
     */
    IEssIterator getMembers() throws EssException;

    void close() throws EssException;
}
