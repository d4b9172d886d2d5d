/*
 * Keeps a licence report from the OLAP server as a read-only record. The wire layout is the only
 * thing that fills it. The fields form three groups: numeric allowances paired with in-use counts,
 * a long run of boolean feature flags exposed through is-methods, and the expiry date as a long.
 * Nothing here compares a count with its allowance or checks the expiry. Each getter returns its
 * field as stored, and unset fields read as 0 or false.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * What the licence of an OLAP server allows and how much of it is in use: the solutions and
 * features it includes (the is-flags), the numbers of ports and users of each kind, and its expiry.
 * isEDS tells whether the server may serve a cluster.
 */
public class EssLICENSEINFOEX implements Serializable
{
    /**
     * Kept as one long; this class does not split it into parts.
     */
    private long m_serverSolutions;
    private short m_licenseType;
    /**
     * The port figure and its in-use count are separate ints, like the user pairs below.
     */
    private int m_port;
    private int m_portsInUseCount;
    /**
     * Each user kind comes as a pair of ints: the allowance and the number in use. A caller
     * wanting the headroom subtracts; for example, 25 named users with 18 in use leaves 7.
     */
    private int m_namedUsers;
    private int m_namedUsersInUseCount;
    private int m_viewOnlyUsers;
    private int m_viewOnlyUsersInUseCount;
    private int m_readOnlyUsers;
    private int m_readOnlyUsersInUseCount;
    private int m_cPUS;
    private int m_adminUsers;
    private int m_adminUsersInUseCount;
    private int m_planningUsers;
    private int m_planningUsersInUseCount;
    private int m_restrictedPlanningUsers;
    private int m_restrictedPlanningUsersInUseCount;
    /**
     * Stands alone, with no in-use counterpart in this class.
     */
    private int m_maxConnections;
    /**
     * From here to the expiry date, each field is an independent boolean flag. No flag depends on
     * or overrides another.
     */
    private boolean m_spreadsheetToolkit;
    private boolean m_spreadsheetAddin;
    private boolean m_aSO;
    private boolean m_bSO;
    private boolean m_appmanEAS;
    private boolean m_aPI;
    private boolean m_reports;
    private boolean m_businessRules;
    private boolean m_eDS;
    private boolean m_objects;
    private boolean m_eIS;
    private boolean m_crystal;
    private boolean m_readOnlySpreadsheet;
    private boolean m_readOnlySpreadsheetToolkit;
    private boolean m_limitedSKUAppman;
    private boolean m_limitedSKUSpreadsheet;
    private boolean m_partition;
    private boolean m_currencyConversion;
    private boolean m_sQL;
    private boolean m_visualExplorer;
    private boolean m_triggers;
    private boolean m_dataMining;
    private boolean m_expiring;
    private boolean m_macrovisionEnabled;
    private boolean m_b64bit;
    private boolean m_sAPBW;
    /**
     * The five reserved flags are stored and returned like the others, and nothing here gives them
     * a meaning.
     */
    private boolean m_reserved3;
    private boolean m_reserved4;
    private boolean m_reserved5;
    private boolean m_reserved6;
    private boolean m_reserved7;
    /**
     * Kept as a raw long. This class does no date conversion, so turning it into a date is up to
     * the caller.
     */
    private long m_licenseExpiryDate;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssLICENSEINFOEX()
    {
    }

    public long getServerSolutions()
    {
        return m_serverSolutions;
    }

    public short getLicenseType()
    {
        return m_licenseType;
    }

    public int getPort()
    {
        return m_port;
    }

    public int getPortsInUseCount()
    {
        return m_portsInUseCount;
    }

    public int getNamedUsers()
    {
        return m_namedUsers;
    }

    public int getNamedUsersInUseCount()
    {
        return m_namedUsersInUseCount;
    }

    public int getViewOnlyUsers()
    {
        return m_viewOnlyUsers;
    }

    public int getViewOnlyUsersInUseCount()
    {
        return m_viewOnlyUsersInUseCount;
    }

    public int getReadOnlyUsers()
    {
        return m_readOnlyUsers;
    }

    public int getReadOnlyUsersInUseCount()
    {
        return m_readOnlyUsersInUseCount;
    }

    public int getCPUS()
    {
        return m_cPUS;
    }

    public int getAdminUsers()
    {
        return m_adminUsers;
    }

    public int getAdminUsersInUseCount()
    {
        return m_adminUsersInUseCount;
    }

    public int getPlanningUsers()
    {
        return m_planningUsers;
    }

    public int getPlanningUsersInUseCount()
    {
        return m_planningUsersInUseCount;
    }

    public int getRestrictedPlanningUsers()
    {
        return m_restrictedPlanningUsers;
    }

    public int getRestrictedPlanningUsersInUseCount()
    {
        return m_restrictedPlanningUsersInUseCount;
    }

    public int getMaxConnections()
    {
        return m_maxConnections;
    }

    /**
     * Boolean getters here use is, unlike the get-prefixed boolean getters of EssDBINFO and
     * EssDBSTATE.
     */
    public boolean isSpreadsheetToolkit()
    {
        return m_spreadsheetToolkit;
    }

    public boolean isSpreadsheetAddin()
    {
        return m_spreadsheetAddin;
    }

    public boolean isASO()
    {
        return m_aSO;
    }

    public boolean isBSO()
    {
        return m_bSO;
    }

    public boolean isAppmanEAS()
    {
        return m_appmanEAS;
    }

    public boolean isAPI()
    {
        return m_aPI;
    }

    public boolean isReports()
    {
        return m_reports;
    }

    public boolean isBusinessRules()
    {
        return m_businessRules;
    }

    public boolean isEDS()
    {
        return m_eDS;
    }

    public boolean isObjects()
    {
        return m_objects;
    }

    public boolean isEIS()
    {
        return m_eIS;
    }

    public boolean isCrystal()
    {
        return m_crystal;
    }

    public boolean isReadOnlySpreadsheet()
    {
        return m_readOnlySpreadsheet;
    }

    public boolean isReadOnlySpreadsheetToolkit()
    {
        return m_readOnlySpreadsheetToolkit;
    }

    public boolean isLimitedSKUAppman()
    {
        return m_limitedSKUAppman;
    }

    public boolean isLimitedSKUSpreadsheet()
    {
        return m_limitedSKUSpreadsheet;
    }

    public boolean isPartition()
    {
        return m_partition;
    }

    public boolean isCurrencyConversion()
    {
        return m_currencyConversion;
    }

    public boolean isSQL()
    {
        return m_sQL;
    }

    public boolean isVisualExplorer()
    {
        return m_visualExplorer;
    }

    public boolean isTriggers()
    {
        return m_triggers;
    }

    public boolean isDataMining()
    {
        return m_dataMining;
    }

    /**
     * The expiring flag and the expiry date are separate fields; this class does not derive one
     * from the other.
     */
    public boolean isExpiring()
    {
        return m_expiring;
    }

    public boolean isMacrovisionEnabled()
    {
        return m_macrovisionEnabled;
    }

    public boolean isB64bit()
    {
        return m_b64bit;
    }

    public boolean isSAPBW()
    {
        return m_sAPBW;
    }

    public boolean isReserved3()
    {
        return m_reserved3;
    }

    public boolean isReserved4()
    {
        return m_reserved4;
    }

    public boolean isReserved5()
    {
        return m_reserved5;
    }

    public boolean isReserved6()
    {
        return m_reserved6;
    }

    public boolean isReserved7()
    {
        return m_reserved7;
    }

    public long getLicenseExpiryDate()
    {
        // Returns the raw stored value, 0 if the layout never set it.
        return m_licenseExpiryDate;
    }
}
