package com.ralnetia.api.metadata;

import java.io.Serializable;

/**
 * A member of an outline as clients see it: name, level and generation, consolidation, two-pass and
 * expense flags, currency conversion, time balance, skip, sharing, storage and category, comment,
 * child count, dimension, attribute (data type and value as text), relational flags, hierarchy and
 * solve order, its number and its dimension's number, formula and the names of its neighbours.
 */
public class EssMemberProperties implements Serializable, IEssMember, IEssDimension
{
    public String szMember;
    public short usLevel;
    public short usGen;
    public short usConsolidation;
    public boolean fTwoPass;
    public boolean fExpense;
    public short usConversion;
    public String szCurMember;
    public short usTimeBalance;
    public short usSkip;
    public short usShare;
    public short usStorage;
    public short usCategory;
    public short usStorageCategory;
    public String szComment;
    public long ulChildCount;
    public String szDimName;
    public boolean fAttributed;
    public String[] Attribute;
    public boolean isRelDesc;
    public boolean isRelPartEnabled;
    public boolean fIndependentDim;
    public short ucHierarchyType;
    public short ucDimSolveOrder;
    public short ucSolveOrder;
    public int mbrNumber;
    public int dimNumber;
    public String formula;
    public String ParentMbrName;
    public String ChildMbrName;
    public String PrevMbrName;
    public String NextMbrName;

    public String getName()
    {
        return szMember;
    }

    public String getDimensionName()
    {
        return szDimName;
    }

    public String getParentMemberName()
    {
        return ParentMbrName;
    }
}
