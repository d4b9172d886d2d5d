package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssApplicationInformation;
import com.ralnetia.api.datasource.EssApplicationState;
import com.ralnetia.api.datasource.EssLOADBUFFER;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.datasource.EssOlapUserProperties;
import com.ralnetia.api.datasource.EssiObjectDef;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssAPPInfo;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssATTRIBUTE;
import com.ralnetia.services.olap.main.EssATTRSPECS;
import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssAppInfoEx;
import com.ralnetia.services.olap.main.EssAttributeInfo;
import com.ralnetia.services.olap.main.EssAttributeValue;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssOBJDEF;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.brinera.dsf.server.framework.DsfResourceBundle;
import java.util.Date;

/**
 * Every service call is wrapped so that any Throwable, including runtime errors, reaches the
 * caller as an EssException. That exception is built by ex_olap from the method name looked up by
 * its numeric code.
 */
public class EssOrbPluginDirect extends EssOrbPlugin
{
    /**
     * essMainSetActive and essMainListApplications dereference this without a null check, so it
     * must be set before either is called.
     */
    private HASSession m_session;

    public void essMainRemoveAlias(long hCtx, String sAlias)
        throws EssException
    {
        try {
            EssOlapMainService.RemoveAlias(hCtx, sAlias);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65556), t);
            throw ex;
        }
    }

    public void essMainClearAliases(long hCtx)
        throws EssException
    {
        try {
            EssOlapMainService.ClearAliases(hCtx);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65557), t);
            throw ex;
        }
    }

    public Object[] essMainGetActive(long hCtx)
        throws EssException
    {
        try {
            EssActiveInfo res = EssOlapMainService.GetActive(hCtx);
            if (res == null)
            {
                // Null from the server is passed on, so callers must check for it before indexing.
                return null;
            }
            else
            {
                // Layout is [application name, database name, access rights as an Integer]. Access
                // is narrowed to int first.
                Object args[] = new Object[3];
                args[0] = (String) res.getAppName();
                args[1] = (String) res.getDbName();
                args[2] = new Integer((int) res.getAccessRights());
                return args;
            }
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65558), t);
            throw ex;
        }
    }

    //
    // If the context is already active, activation is forced again only when the
    // server reports no active application or database
    //
    public void essMainSetActive(long hCtx, String sAppName, String sDbName)
        throws EssException
    {
        EssMainConnectionContext mainctx = m_session.getMainContext(true);
        if (!mainctx.getIfActive())
        {
            if(m_session.isClusterMode()){
                SVCluster svCluster = m_session.getCluster();
                SVClusterComp comp = svCluster.getComponent(0);
                //
                // Only the cluster's own application and cube may be set active
                //
                if(comp.getApp().equalsIgnoreCase(sAppName) && comp.getCube().equalsIgnoreCase(sDbName))
                    essMainSetActiveSV(hCtx, m_session.getActualAppName(), m_session.getActualCubeName());
                else
                    throw new EssException(DsfResourceBundle.sm_getString("Cannot_set_active_another_app_cube_in_cluster_mode"));
            }
            else
                essMainSetActiveSV(hCtx, sAppName, sDbName);
            // The caller's names are recorded even in cluster mode, where the server was given the
            // session's actual application and cube names instead.
            mainctx.setIfActive(sAppName, sDbName);
        }
        else
        {
            Object all[] = essMainGetActive(hCtx);
            // A null result, or a null or empty application or database name, counts as nothing
            // active on the server. Only then is activation forced again. If the server reports
            // any active pair, a request naming a different application or database changes
            // nothing.
            if(all == null || all[0] == null || all[0].toString().equals("") || all[1] == null || all[1].toString().equals(""))
            {
                essMainSetActiveSV(hCtx, sAppName, sDbName);
                mainctx.setIfActive(sAppName, sDbName);
            }
        }
    }

    /**
     * The names are sent as given, with no cluster check and without recording the active pair in
     * the main context.
     */
    public void essMainSetActiveSV(long hCtx, String sAppName, String sDbName)
        throws EssException
    {
        try {
            EssOlapMainService.SetActive(hCtx, sAppName, sDbName);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65559), t);
            throw ex;
        }
    }

    public void essMainClearActive(long hCtx)
            throws EssException
    {
        try {
            EssOlapMainService.ClearActive(hCtx);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65560), t);
            throw ex;
        }
    }

    public String[] essMainListApplications(long hCtx)
            throws EssException
    {
        try {

            String asNames[] = null;
            // In cluster mode the server is not asked. The single application of cluster component
            // 0 is the whole list.
            if(m_session.isClusterMode()){
                SVCluster svCluster = m_session.getCluster();
                asNames = new String[1];
                asNames[0] = svCluster.getComponent(0).getApp();
            } else {
                asNames = EssOlapMainService.ListApplications(hCtx);
                // Outside cluster mode a null server list becomes an empty array.
                if(asNames == null)
                    return new String[0];
            }
            return asNames;
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65561), t);
            throw ex;
        }
    }

    /**
     * The static variant has no session, so it skips the cluster mapping and may return the
     * server's null unchanged.
     */
    public static String[] essMainListApplicationsSV(long hCtx)
            throws EssException
    {
        try {
            return EssOlapMainService.ListApplications(hCtx);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65561), t);
            throw ex;
        }
    }
    
    public void essMainCreateApplication(
            long hCtx,
            String sAppName,
            EssApplicationState appstate,
            String atype)
        throws EssException
    {
        // The application is created before its state is set. If setting the state fails, the
        // application already exists.
        essMainCreateApplication(hCtx, sAppName, atype);
        if(appstate != null)
        {
            essMainSetApplicationState(hCtx, sAppName, appstate);
        }
    }

    public void essMainCreateStorageTypedApplication(long hCtx, String sAppName,
                                                EssApplicationState appstate, Short ashortType) throws EssException
    {
        try {
            short nStorageType = ashortType.shortValue();
            switch(nStorageType)
            {
            // Only storage type 4 is accepted. Any other value throws inside the try and is
            // rewrapped with this method's code. A null ashortType also ends up rewrapped there.
            default:
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_create_application._Invalid_type."));

            case 4: // '\004'
                EssOlapMainService.CreateStorageTypedApplication(hCtx, sAppName, nStorageType);
                break;
            }
       }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65563), t);
            throw ex;
        }

        // The state is applied only after creation succeeds. A failure here leaves the new
        // application in place and reports its own error code.
        if(appstate != null)
            essMainSetApplicationState(hCtx, sAppName, appstate);
    }

    private void essMainCreateApplication(long hCtx, String sAppName,
                                         String atype) throws EssException
    {
        try
        {
            // A null type uses the plain create call. "native" and "utf8" are matched without
            // regard to case and map to 2 and 3. Any other text throws and is rewrapped by the
            // catch below.
            if(atype != null)
            {
                if(atype.equalsIgnoreCase("native"))
                    EssOlapMainService.CreateApplicationEx(hCtx, sAppName, (short)2);
                else if(atype.equalsIgnoreCase("utf8"))
                    EssOlapMainService.CreateApplicationEx(hCtx, sAppName, (short)3);
                else
                    throw new EssException(DsfResourceBundle.sm_getString("Cannot_create_application._Invalid_type."));
            }
            else
            {
                EssOlapMainService.CreateApplication(hCtx, sAppName);
            }
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65562), t);
            throw ex;
        }
    }

    public void essMainDeleteApplication(long hCtx, String sAppName)
        throws EssException
    {
        try {
            EssOlapMainService.DeleteApplication(hCtx, sAppName);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65564), t);
            throw ex;
        }
    }

    public void essMainRenameApplication(long hCtx, String sAppName, String sNewAppName)
        throws EssException
    {
        try {
            EssOlapMainService.RenameApplication(hCtx, sAppName, sNewAppName);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65565), t);
            throw ex;
        }
    }

    public void essMainCopyApplication(long hSourceCtx, long hTargetCtx,
                                          String sSourceAppName, String sTargetAppName)
    throws EssException
    {
        try {
            EssOlapMainService.CopyApplication(hSourceCtx, hSourceCtx, sSourceAppName, sTargetAppName);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65566), t);
            throw ex;
        }
    }

    public EssAppInfoEx[] essMainGetApplicationInfoEx(long hCtx, String sAppName)
        throws EssException
    {
        EssAppInfoEx esstemp[];

        // The array is returned as the service gave it, so it may be null.
        try {
            esstemp = EssOlapMainService.GetApplicationInfoEx(hCtx, sAppName);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65567), t);
            throw ex;
        }
        return esstemp;
    }

    public EssApplicationState essMainGetApplicationState(
            long hCtx,
            String sAppName) throws EssException  {

        // If the service returns null, reading its fields throws inside the try, and the caller
        // gets an EssException rather than null.
        EssApplicationState essapstate = null;
        try {
            EssAPPState essappstate = EssOlapMainService.GetApplicationState(hCtx, sAppName);
            essapstate = new EssApplicationState();
            essapstate.desc = essappstate.getDescription();
            essapstate.loadable = essappstate.getLoadable();
            essapstate.autoLoad = essappstate.getAutoload();
            // The access value is narrowed to short, so a value outside the short range would
            // wrap.
            essapstate.access = (short)(int)essappstate.getAccess();
            essapstate.connects = essappstate.getConnects();
            essapstate.commands = essappstate.getCommands();
            essapstate.updates = essappstate.getUpdates();
            essapstate.security = essappstate.getSecurity();
            // These casts to int would keep only the low 32 bits of a wider value.
            essapstate.lockTimeOut = (int)essappstate.getLockTimeout();
            essapstate.lroFileSizeLimit = (int)essappstate.getLroSizeLimit();
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65568), t);
            throw ex;
        }
        return essapstate;
    }

    public void essMainSetApplicationState(
            long hCtx,
            String sAppName,
            EssApplicationState essapstate) throws EssException  {

        try {
            // The state is copied field by field from the caller's object. A null essapstate
            // throws here and is rewrapped with this method's code.
            EssAPPState essappstate1 = new EssAPPState(essapstate.desc,
                                    essapstate.loadable,
                                    essapstate.autoLoad,
                                    essapstate.access,
                                    essapstate.connects,
                                    essapstate.commands,
                                    essapstate.updates,
                                    essapstate.security,
                                    essapstate.lockTimeOut,
                                    essapstate.lroFileSizeLimit);
            essappstate1.setSecurity(essapstate.security);
            EssOlapMainService.SetApplicationState(hCtx, sAppName, essappstate1);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65569), t);
            throw ex;
        }

    }

    public EssApplicationInformation essMainGetApplicationInfo(long hCtx, String sAppName)
            throws EssException {
        EssApplicationInformation appinfo = null;
        try {
            EssAPPInfo temp = EssOlapMainService.GetApplicationInfo(hCtx, sAppName);
            // A null info is reported as not found. Because the throw sits inside the try, it is
            // rewrapped with this method's code.
            if(temp == null){
                throw new EssException(DsfResourceBundle.sm_getString("Specified_application_is_not_found.") + " " + 1);
            }
            appinfo= new EssApplicationInformation();

            appinfo.name =  temp.getName();
            appinfo.server = temp.getServer();
            appinfo.status = temp.getStatus();
            appinfo.nConnects = temp.getnConnects();
            appinfo.elapsedAppTime = (int)temp.getElapsedAppTime();
            appinfo.nDbs = temp.getnDbs();
            // Only type 3 is reported as "utf8", and every other value as "native". This mirrors
            // the codes used when creating an application.
            appinfo.type = temp.getAppType() == 3 ? "utf8" : "native";
            appinfo.locale = temp.getAppLocale();
            appinfo.storageType = temp.getStorageType();
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65570), t);
            throw ex;
        }
        return appinfo;
    }


    public EssOlapUserProperties essMainGetOlapUser(long hCtx, String sUserName) throws EssException
    {
        try {
            EssUSERINFOEX eussx = EssOlapMainService.GetUserEx(hCtx, sUserName);
            // Unlike the list methods, this copies the password, protocol and connection
            // parameters. A null result from the service throws and is rewrapped.
            return new EssOlapUserProperties(
                                eussx.getName(),
                                eussx.getPassword(),
                                eussx.getAppName(),
                                eussx.getDbName(),
                                eussx.IsLogIn(),
                                eussx.getType(),
                                eussx.getAccess(),
                                eussx.getMaxAccess(),
                                eussx.getExpiration(),
                                eussx.getLastLogin(),
                                eussx.getDbConnectTime(),
                                eussx.getFailCount(),
                                eussx.getLoginId(),
                                eussx.getDescription(),
                                eussx.getEMailID(),
                                eussx.IsLockedOut(),
                                eussx.IsPwdChgNow(),
                                eussx.getProtocol(),
                                eussx.getConnparam()
                );
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65708), t);
            throw ex;
        }
    }


    public EssOlapUserProperties[] essMainListOlapUsers(long hCtx, String sAppName, String sDbName,
                final String sFilter, boolean bEx) throws EssException
    {
        EssUSERINFO eus[] = null;
        try {
            // sFilter is used only by the extended listing. The plain listing ignores it.
            if(bEx)
                eus = EssOlapMainService.ListUsersEx(hCtx, sAppName, sDbName, sFilter);
            else
                eus = EssOlapMainService.ListUsers(hCtx, sAppName, sDbName);

            // A null list from the server becomes an empty array. Entries never carry a password,
            // and protocol and connection parameters stay null, unlike essMainGetOlapUser, which
            // fills all of them.
            int count = eus == null ? 0 : eus.length;
            EssOlapUserProperties[] users = new EssOlapUserProperties[count];
            for(int i = 0; i < count; i++)
            {
                EssUSERINFO eu = eus[i];
                users[i] = new EssOlapUserProperties(
                        eu.getName(),
                        null, // password
                        eu.getAppName(),
                        eu.getDbName(),
                        eu.IsLogIn(),
                        eu.getType(),
                        eu.getAccess(),
                        eu.getMaxAccess(),
                        eu.getExpiration(),
                        eu.getLastLogin(),
                        eu.getDbConnectTime(),
                        eu.getFailCount(),
                        eu.getLoginId(),
                        eu.getDescription(),
                        eu.getEMailID(),
                        eu.IsLockedOut(),
                        eu.IsPwdChgNow(),
                        null,
                        null
                );
            }
            return users;
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65704), t);
            throw ex;
        }
    }


    public EssOlapUserProperties[] essMainListOlapGroups(long hCtx, String sAppName, String sDbName)
            throws EssException
    {
        try {
            EssUSERINFO eus[] = EssOlapMainService.ListGroups(hCtx, sAppName, sDbName);

            // A null group list becomes an empty array. Passwords, protocol and connection
            // parameters are left null for every entry.
            int count = eus == null ? 0 : eus.length;
            EssOlapUserProperties[] groups = new EssOlapUserProperties[count];
            for(int i = 0; i < count; i++)
            {
                EssUSERINFO eu = eus[i];
                groups[i] = new EssOlapUserProperties(
                        eu.getName(),
                        null, // password
                        eu.getAppName(),
                        eu.getDbName(),
                        eu.IsLogIn(),
                        eu.getType(),
                        eu.getAccess(),
                        eu.getMaxAccess(),
                        eu.getExpiration(),
                        eu.getLastLogin(),
                        eu.getDbConnectTime(),
                        eu.getFailCount(),
                        eu.getLoginId(),
                        eu.getDescription(),
                        eu.getEMailID(),
                        eu.IsLockedOut(),
                        eu.IsPwdChgNow(),
                        null,
                        null
                );
            }
            return groups;
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65624), t);
            throw ex;
        }
    }


    public String[] essMainGetOlapGroupList(long hCtx, String sUserName)
            throws EssException
    {
        try {
            String as[] = EssOlapMainService.GetGroupList(hCtx, sUserName);
            // Callers always get an array, never null.
            if(as != null)
                return as;
            else
                return new String[0];
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65630), t);
            throw ex;
        }
    }

    public EssOlapLicenseInfoProperties essMainGetOlapLicenseInfo(long hCtx, String sParam)
            throws EssException
    {
        try {
            // Every license field is passed positionally. The order of these getters must match
            // the constructor's parameter order exactly.
            EssLICENSEINFOEX ex = EssOlapMainService.GetLicenseInfoEx(hCtx, sParam);
            return new EssOlapLicenseInfoProperties (
                ex.getServerSolutions(),
                ex.getLicenseType(),
                ex.getPort(),
                ex.getPortsInUseCount(),
                ex.getNamedUsers(),
                ex.getNamedUsersInUseCount(),
                ex.getViewOnlyUsers(),
                ex.getViewOnlyUsersInUseCount(),
                ex.getReadOnlyUsers(),
                ex.getReadOnlyUsersInUseCount(),
                ex.getCPUS(),
                ex.getAdminUsers(),
                ex.getAdminUsersInUseCount(),
                ex.getPlanningUsers(),
                ex.getPlanningUsersInUseCount(),
                ex.getRestrictedPlanningUsers(),
                ex.getRestrictedPlanningUsersInUseCount(),
                ex.getMaxConnections(),
                ex.isSpreadsheetToolkit(),
                ex.isSpreadsheetAddin(),
                ex.isASO(),
                ex.isBSO(),
                ex.isAppmanEAS(),
                ex.isAPI(),
                ex.isReports(),
                ex.isBusinessRules(),
                ex.isEDS(),
                ex.isObjects(),
                ex.isEIS(),
                ex.isCrystal(),
                ex.isReadOnlySpreadsheet(),
                ex.isReadOnlySpreadsheetToolkit(),
                ex.isLimitedSKUAppman(),
                ex.isLimitedSKUSpreadsheet(),
                ex.isPartition(),
                ex.isCurrencyConversion(),
                ex.isSQL(),
                ex.isVisualExplorer(),
                ex.isTriggers(),
                ex.isDataMining(),
                ex.isExpiring(),
                ex.getLicenseExpiryDate(),
                ex.isMacrovisionEnabled(),
                ex.isB64bit(),
                ex.isSAPBW(),
                ex.isReserved3(),
                ex.isReserved4(),
                ex.isReserved5(),
                ex.isReserved6(),
                ex.isReserved7()
                );
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65724), t);
            throw ex;
        }
    }


    public short essMainGetRalnetiaSecurityMode(long hCtx) throws EssException
    {
        try {
            // The mode is returned as the raw short from the service.
            return EssOlapMainService.GetRalnetiaSecurityMode(hCtx);
        } catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65750), t);
            throw ex;
        }
    }

    public void essMainLoadApplication(long hCtx, String sParam)
        throws EssException
    {
        try {
            EssOlapMainService.LoadApplication(hCtx, sParam);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65571), t);
            throw ex;
        }
    }

    public void essMainUnloadApplication(long hCtx, String sParam)
        throws EssException
    {
        try {
            EssOlapMainService.UnloadApplication(hCtx, sParam);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65572), t);
            throw ex;
        }
    }


    public EssATTRIBUTE[] essMainCheckAttributes(long hCtx, short ashort, String sParam[])
            throws EssException
    {
        try {
            // The list of attribute names is passed through unchanged, and so is the result.
            return EssOlapMainService.CheckAttributes(hCtx, sParam);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65573), t);
            throw ex;
        }
    }

    public String[][] essMainGetAssociatedAttributesInfo(long hCtx, String sAppName, String sDbName)
            throws EssException
    {
        try {
            // This stays null when the service returns no attribute info, so callers get null here
            // rather than the empty array the list methods return.
            String[][] asResult = null; // per row: [MbrName, DimName, Type, Value]
            EssAttributeInfo attrinfos[] = EssOlapMainService.GetAssociatedAttributesInfo(hCtx, sAppName, sDbName);
            if(attrinfos != null)
            {
                int n = attrinfos.length;
                asResult = new String[n][4];
                for(int i = 0; i < n; i++)
                {
                    asResult[i][0] = attrinfos[i].getMbrName();
                    asResult[i][1] = attrinfos[i].getDimName();
                    EssAttributeValue attrval = attrinfos[i].getAttribute();
                    // "none" and "auto" always carry an empty value string. Any unlisted data type
                    // code throws inside the try, so the caller sees it rewrapped with this
                    // method's code.
                    switch(attrval.getDataType())
                    {
                        case 0: // '\0'
                            asResult[i][2] = "none";
                            asResult[i][3] = "";
                            break;

                        case 255:
                            asResult[i][2] = "auto";
                            asResult[i][3] = "";
                            break;

                        case 10: // '\n'
                            asResult[i][2] = "string";
                            asResult[i][3] = (String)attrval.getObject();
                            break;

                        case 8: // '\b'
                            asResult[i][2] = "double";
                            asResult[i][3] = ((Double)attrval.getObject()).toString();
                            break;

                        case 9: // '\t'
                            asResult[i][2] = "boolean";
                            asResult[i][3] = ((Boolean)attrval.getObject()).toString();
                            break;

                        case 11: // '\013'
                            asResult[i][2] = "datetime";
                            // The Date is reduced to whole seconds before it becomes text, because
                            // the division binds tighter than the string concatenation. For
                            // example, getTime() of 86400999 gives "86400", so any milliseconds
                            // are dropped.
                            asResult[i][3] = "" + ((Date)attrval.getObject()).getTime() / 1000L;
                            break;

                        default:
                            throw new EssException(DsfResourceBundle.sm_getString("Unknown_type_in_associated_attributes."));
                    }
                }

            }
            return asResult;
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65574), t);
            throw ex;
        }
    }

    public EssAttributeInfo essMainGetAttributeInfo(long hCtx, String sParam)
        throws EssException
    {
        try {
            return EssOlapMainService.GetAttributeInfo(hCtx, sParam);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65568), t);
            throw ex;
        }
    }


    public EssATTRSPECS essMainGetAttributeSpecifications(long hCtx)
        throws EssException
    {
        EssATTRSPECS attr;
        try {
            // The specifications are returned as the service gave them, without conversion.
            attr = EssOlapMainService.GetAttributeSpecifications(hCtx);
        } catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65576), t);
            throw ex;
        }
        return attr;
    }

    EssiObjectDef convEssOBJDEF_to_EssiObjectDef(EssOBJDEF eo)
        throws EssException
    {
        // Both the context handle and the object type are narrowed to int. A handle above the int
        // range keeps only its low 32 bits, so 0x100000005 becomes 5.
        return new EssiObjectDef((int) eo.gethCtx(), (int) eo.getObjType(),
                                eo.getAppName(), eo.getDbName(), eo.getFileName());
    }

    EssOBJDEF convEssiObjectDef_to_EssOBJDEF(EssiObjectDef eo)
        throws EssException
    {
        // A null definition maps to null, so the absence passes through to the service call
        // unchanged.
        if(eo == null)
            return null;
        else
            return new EssOBJDEF((long) eo.hCtx, (long) eo.ObjType, eo.AppName,
                                 eo.DbName, eo.FileName);
    }

    public EssLOADBUFFER[] essMainListExistingLoadBuffers(long hCtx, String sAppName, String sDbName)
        throws EssException
    {
        try {
            return EssOlapMainService.ListExistingLoadBuffers(hCtx, sAppName, sDbName);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65749), t);
            throw ex;
        }
    }

    public void essMainMergeDatabaseData(long hCtx, String sAppName, String sDbName, long hLB)
    throws EssException {
        try {
            // hLB is handed to the service as given. This method does not check or release it.
            EssOlapMainService.MergeDatabaseData(hCtx, sAppName, sDbName, hLB);
        }
        catch(Throwable t) {
           EssException ex = ex_olap(getMethodName(65748), t);
           throw ex;
        }
    }

    public void essMainLoadBufferInit(long hCtx, long hCtxLB, long qwMaxCacheSize, long qwMaxSegSize, long dwCacheID)
    throws EssException {
        try {
            // The sizes and cache id are passed through unchanged. Any range checks are left to
            // the service.
            EssOlapMainService.LoadBufferInit(hCtx, hCtxLB, qwMaxCacheSize, qwMaxSegSize, dwCacheID);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65738), t);
            throw ex;
        }
    }

    public void essMainLoadBufferTerm(long hCtx, long dpahct[], long l1, long l2, long l3)
    throws EssException  {
        try {
            // The handle array and the three trailing values reach the service untouched.
            EssOlapMainService.LoadBufferTerm(hCtx, dpahct, l1, l2, l3);
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65739), t);
            throw ex;
        }
    }

}
