/*
 * Holds a licence report in 50 public, mutable fields: two longs, one short, sixteen int counts
 * and 31 boolean flags. The constructor copies each argument into the field of the same name in
 * declaration order and validates nothing, so the object shows exactly what the caller was given.
 */
package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * The licence of an OLAP server as it reports it: counts of ports and users by kind and how many
 * are in use, CPUs, connections, the options it is licensed for, and its expiry.
 */
public class EssOlapLicenseInfoProperties implements Serializable
{
    public long serverSolutions;
    public short licenseType;
    public int port;
    public int portsInUseCount;
    /**
     * Most user kinds come as a pair of a total and an in-use count, such as namedUsers and
     * namedUsersInUseCount; nothing checks that the in-use count stays at or below its total, so a
     * total of 5 with 7 in use is kept as is.
     */
    public int namedUsers;
    public int namedUsersInUseCount;
    public int viewOnlyUsers;
    public int viewOnlyUsersInUseCount;
    public int readOnlyUsers;
    public int readOnlyUsersInUseCount;
    /**
     * cpus has no in-use partner, unlike the counts around it.
     */
    public int cpus;
    public int adminUsers;
    public int adminUsersInUseCount;
    public int planningUsers;
    public int planningUsersInUseCount;
    public int restrictedPlanningUsers;
    public int restrictedPlanningUsersInUseCount;
    /**
     * maxConnections ends the block of ints; the flags that follow are plain booleans that depend
     * on no count.
     */
    public int maxConnections;
    /**
     * Each flag records one option of the licence; since the constructor sets every field, a false
     * here is a value the caller passed, not an unset field.
     */
    public boolean spreadsheetToolkit;
    public boolean spreadsheetAddin;
    public boolean ASO;
    public boolean BSO;
    public boolean appmanEAS;
    public boolean API;
    public boolean reports;
    public boolean businessRules;
    public boolean EDS;
    public boolean objects;
    public boolean EIS;
    public boolean crystal;
    public boolean readOnlySpreadsheet;
    public boolean readOnlySpreadsheetToolkit;
    public boolean limitedSKUAppman;
    public boolean limitedSKUSpreadsheet;
    public boolean partition;
    public boolean currencyConversion;
    public boolean SQL;
    public boolean visualExplorer;
    public boolean triggers;
    public boolean dataMining;
    /**
     * expiring and licenseExpiryDate are set independently, so the object can hold a date even
     * when expiring is false.
     */
    public boolean expiring;
    public long licenseExpiryDate;
    public boolean macrovisionEnabled;
    public boolean b64bit;
    public boolean SAPBW;
    /**
     * The five reserved flags are stored like the others, and nothing in this class reads them.
     */
    public boolean reserved3;
    public boolean reserved4;
    public boolean reserved5;
    public boolean reserved6;
    public boolean reserved7;

    /**
     * Of the 50 positional parameters, 23 booleans run unbroken from spreadsheetToolkit to
     * expiring, so a swapped pair compiles and silently moves a flag; callers must match the field
     * order exactly.
     */
    public EssOlapLicenseInfoProperties(long serverSolutions, short licenseType, int port,
            int portsInUseCount, int namedUsers, int namedUsersInUseCount, int viewOnlyUsers,
            int viewOnlyUsersInUseCount, int readOnlyUsers, int readOnlyUsersInUseCount, int cpus,
            int adminUsers, int adminUsersInUseCount, int planningUsers,
            int planningUsersInUseCount, int restrictedPlanningUsers,
            int restrictedPlanningUsersInUseCount, int maxConnections, boolean spreadsheetToolkit,
            boolean spreadsheetAddin, boolean ASO, boolean BSO, boolean appmanEAS, boolean API,
            boolean reports, boolean businessRules, boolean EDS, boolean objects, boolean EIS,
            boolean crystal, boolean readOnlySpreadsheet, boolean readOnlySpreadsheetToolkit,
            boolean limitedSKUAppman, boolean limitedSKUSpreadsheet, boolean partition,
            boolean currencyConversion, boolean SQL, boolean visualExplorer, boolean triggers,
            boolean dataMining, boolean expiring, long licenseExpiryDate,
            boolean macrovisionEnabled, boolean b64bit, boolean SAPBW, boolean reserved3,
            boolean reserved4, boolean reserved5, boolean reserved6, boolean reserved7)
    {
        // Each assignment needs this. because every parameter shadows the field with the same
        // name.
        this.serverSolutions = serverSolutions;
        this.licenseType = licenseType;
        this.port = port;
        this.portsInUseCount = portsInUseCount;
        this.namedUsers = namedUsers;
        this.namedUsersInUseCount = namedUsersInUseCount;
        this.viewOnlyUsers = viewOnlyUsers;
        this.viewOnlyUsersInUseCount = viewOnlyUsersInUseCount;
        this.readOnlyUsers = readOnlyUsers;
        this.readOnlyUsersInUseCount = readOnlyUsersInUseCount;
        this.cpus = cpus;
        this.adminUsers = adminUsers;
        this.adminUsersInUseCount = adminUsersInUseCount;
        this.planningUsers = planningUsers;
        this.planningUsersInUseCount = planningUsersInUseCount;
        this.restrictedPlanningUsers = restrictedPlanningUsers;
        this.restrictedPlanningUsersInUseCount = restrictedPlanningUsersInUseCount;
        this.maxConnections = maxConnections;
        this.spreadsheetToolkit = spreadsheetToolkit;
        this.spreadsheetAddin = spreadsheetAddin;
        this.ASO = ASO;
        this.BSO = BSO;
        this.appmanEAS = appmanEAS;
        this.API = API;
        this.reports = reports;
        this.businessRules = businessRules;
        this.EDS = EDS;
        this.objects = objects;
        this.EIS = EIS;
        this.crystal = crystal;
        this.readOnlySpreadsheet = readOnlySpreadsheet;
        this.readOnlySpreadsheetToolkit = readOnlySpreadsheetToolkit;
        this.limitedSKUAppman = limitedSKUAppman;
        this.limitedSKUSpreadsheet = limitedSKUSpreadsheet;
        this.partition = partition;
        this.currencyConversion = currencyConversion;
        this.SQL = SQL;
        this.visualExplorer = visualExplorer;
        this.triggers = triggers;
        this.dataMining = dataMining;
        this.expiring = expiring;
        this.licenseExpiryDate = licenseExpiryDate;
        this.macrovisionEnabled = macrovisionEnabled;
        this.b64bit = b64bit;
        this.SAPBW = SAPBW;
        this.reserved3 = reserved3;
        this.reserved4 = reserved4;
        this.reserved5 = reserved5;
        this.reserved6 = reserved6;
        this.reserved7 = reserved7;
    }
}
