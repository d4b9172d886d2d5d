/*
 * Carries the settings of one connection pool as public fields that callers read and write
 * directly. The full constructor copies each argument. For a non-cluster service component it also
 * derives svrAppDb from svcCompName, passing "/" as the separator argument; for a cluster,
 * svrAppDb stays null. The cluster pool builds one of these per component with the short
 * constructor and fills in the fields itself.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.dataquery.EssCubeViewProperties;

class EssConnPoolDefn {

    public String connPoolName;
    public String svcCompName;
    /**
     * When true, svcCompName names a cluster that the cluster pool looks up through
     * EssCubeViewCluster.getCluster, instead of a path to split into svrAppDb.
     */
    public boolean svcCompIsCluster;
    public String[] svrAppDb;
    public String userName;
    public String password;
    public int connectDelaySecs;
    public int initialCapacity;
    public int maxCapacity;
    public int capacityIncrement;
    public boolean allowShrinking;
    public int shrinkPerionMins;
    public int refreshMinutes;
    /**
     * Seconds; both constructors set -1. In the cluster pool a positive value bounds the wait, 0
     * gives up at once, and a negative value never times out.
     */
    public int waitForConnTimeout;
    public boolean allowEveryone;
    public String[] allowUsers;
    public String[] allowGroups;
    public String[] allowRoles;

    public EssCubeViewProperties cvProps;

    /**
     * These flags start false and are copied one by one into each per-component definition.
     */
    public boolean prop_aliasNames_isSet = false;
    public boolean prop_aliasTableName_isSet = false;
    public boolean prop_enableDatalessNavigation_isSet = false;
    public boolean prop_drillLevel_isSet = false;
    public boolean prop_emptyGridError_isSet = false;
    public boolean prop_includeSelection_isSet = false;
    public boolean prop_indentStyle_isSet = false;
    public boolean prop_repeatMemberNames_isSet = false;
    public boolean prop_withinSelectedGroup_isSet = false;
    public boolean prop_selectionOnly_isSet = false;
    public boolean prop_suppressMissing_isSet = false;
    public boolean prop_suppressUnderscore_isSet = false;
    public boolean prop_suppressZeros_isSet = false;
    public boolean prop_useBothForRowDims_isSet = false;
    
    public EssConnPoolDefn(String poolName) {
        waitForConnTimeout = -1;
        connPoolName = poolName;
        cvProps = new EssCubeViewProperties();
    }

    public EssConnPoolDefn(String poolName, String sName, boolean isCluster, String uName, String passw,
                            int connectDelay, int initCap, int maxCap, int capIncrement, boolean shrinking,
                            int shrinkPeriodMins, int refrMinutes, boolean everyone,
                            String[] aUsers, String[] aGroups, String[] aRoles) {

        waitForConnTimeout = -1;
        connPoolName = poolName;
        svcCompName = sName;

        svcCompIsCluster = isCluster;

        if (!svcCompIsCluster) {
           svrAppDb = EssObject.convStrToStrArr(svcCompName, "/");
        }
        userName = uName;
        password = passw;
        connectDelaySecs = connectDelay;
        initialCapacity = initCap;
        maxCapacity = maxCap;
        capacityIncrement = capIncrement;
        allowShrinking = shrinking;
        shrinkPerionMins = shrinkPeriodMins;
        refreshMinutes = refrMinutes;
        allowEveryone = everyone;
        allowUsers = aUsers;
        allowGroups = aGroups;
        allowRoles = aRoles;
        cvProps = new EssCubeViewProperties();
    }/* EssConnPoolDefn ctor */

}/* class EssConnPoolDefn */
