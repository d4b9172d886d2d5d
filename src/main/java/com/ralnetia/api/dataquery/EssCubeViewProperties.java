package com.ralnetia.api.dataquery;

import com.ralnetia.api.domain.EssDomainObject;

/**
 * Properties of a cube view: its name and description in the domain store, the grid options it is
 * retrieved with (each sent to the grid as a grid option) and the connection pool it was opened
 * from.
 */
public class EssCubeViewProperties extends EssDomainObject implements Cloneable
{
    public String name;
    public String description;
    public String usedConnPoolName;
    public boolean mtCachingEnabled;

    public int drillLevel;
    public int indentStyle;
    public String aliasTable = "Default";
    public String latestMember = "";
    public boolean aliasNames;
    public boolean emptyGridError;
    public boolean enableDatalessNavigation;
    public boolean drillOnLeaf;
    public boolean includeSelection;
    public boolean latest;
    public boolean repeatMemberNames;
    public boolean retainThread;
    public boolean withinSelectedGroup;
    public boolean selectionOnly;
    public boolean suppressMissing;
    public boolean suppressUnderscore;
    public boolean suppressZeros;
    public boolean updateMode;
    public boolean useBothForRowDims;
    public boolean enableHybridAnalysis;
    public boolean displayUnknownMembers;
    public boolean formulas;
    public boolean formulaZoom;
    public boolean formulaKarOnly;
    public boolean formulaFill;
    public boolean uniqueNameOnly;
    public boolean memberAndUniqueName;

    public EssCubeViewProperties()
    {
    }

    public EssCubeViewProperties(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
