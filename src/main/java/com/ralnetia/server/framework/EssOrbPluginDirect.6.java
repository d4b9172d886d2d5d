package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssCubeInformation;
import com.ralnetia.api.datasource.EssCubeRequestInfo;
import com.ralnetia.api.datasource.EssCubeState;
import com.ralnetia.api.datasource.EssCubeStatistics;
import com.ralnetia.api.datasource.EssiObjectDef;
import com.ralnetia.api.metadata.EssDimensionProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssAPPDB;
import com.ralnetia.services.olap.main.EssAttributeValue;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssDBREQINFO;
import com.ralnetia.services.olap.main.EssDBSTATE;
import com.ralnetia.services.olap.main.EssDBSTATS;
import com.ralnetia.services.olap.main.EssDimensionInfo;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssMemberCalcInfo;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssRATEINFO;
import com.ralnetia.services.olap.main.EssTIMERECORD;
import com.brinera.dsf.server.framework.DsfResourceBundle;
import java.io.Serializable;

/**
 * Plugin that forwards each call straight to EssOlapMainService and converts between the API-side
 * types and the service-side types. Every method catches Throwable, so runtime exceptions and
 * errors also reach the caller as the EssException built by ex_olap, tagged with the method name
 * that getMethodName returns for that method's code.
 */
public class EssOrbPluginDirect extends EssOrbPlugin {

    private HASSession m_session;

    // ################################ Cube/Db Admin Methods ################################

    public void essMainBeginDataload(long handle, boolean safeMode, boolean upgradeFile, boolean newIFile, EssiObjectDef lockObj, int sharedLocks) throws EssException {
        try {
            // The lock object is converted before the service call, so a failed conversion
            // surfaces as this method's EssException.
            EssOBJDEF arg_lockObj = convEssiObjectDef_to_EssOBJDEF(lockObj);

            EssOlapMainService.BeginDataload(handle, safeMode, upgradeFile, newIFile, arg_lockObj, sharedLocks);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65577), e);
        }
    }

    public void essMainClearDatabase(long handle) throws EssException {
        try {
            EssOlapMainService.ClearDatabase(handle);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65578), e);
        }
    }

    public void essMainCopyDatabase(long handle, long handle2, String application, String db, String toApplication, String toDb) throws EssException {
        try {
            EssOlapMainService.CopyDatabase(handle, handle, application, db, toApplication, toDb);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65579), e);
        }
    }

    public void essMainCreateDatabase(long handle, String application, String db, short type, boolean isTmp) throws EssException {
        try {
            EssOlapMainService.CreateDatabase (handle, application, db, type, isTmp);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65580), e);
        }
    }

    public void essMainDeleteDatabase(long handle, String application, String db) throws EssException {
        try {
            EssOlapMainService.DeleteDatabase (handle, application, db);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65581), e);
        }
    }

    /**
     * Returns null when the service reports no error list. Otherwise it returns one row per error
     * with exactly three strings: the error type, the name and the record.
     */
    public java.io.Serializable essMainEndDataload(long handle) throws EssException {
        try {
            EssMBRERR [] retVal;
            retVal = EssOlapMainService.EndDataload (handle);

                // convert between data type String[][] and EssMBRERR[]

            String [][] retVal2;
            retVal2 = null;
	    if (null != retVal) {
		retVal2 = new String[retVal.length][3];
		for (int i = 0, retValLen = retVal.length; i < retValLen; i++) {
		    // String concatenation turns the error type into its text form, for example 7 becomes
		    // "7".
		    retVal2[i][0] = "" + retVal[i].getErrType();
		    retVal2[i][1] = retVal[i].getName();
		    retVal2[i][2] = retVal[i].getRecord();
		}
	    }
            // A String[][] is an array and therefore Serializable, so this cast cannot fail.
            return (java.io.Serializable) retVal2;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65582), e);
        }
    }

    public EssRATEINFO[] essMainGetCurrencyRateInfo(long handle) throws EssException {
        return null;
    }

    public EssCubeInformation essMainGetDatabaseInfo(long handle, String application, String db) throws EssException {
        try {
            EssDBINFO dbinfo;

            dbinfo = EssOlapMainService.GetDatabaseInfo (handle, application, db);

            // A missing database is an error here, reported as an EssException with code 1 and the
            // localized message followed by a space. Compare essMainGetDatabaseStats, which
            // returns empty statistics instead.
            if (dbinfo == null) {
                String info = DsfResourceBundle.sm_getString("Specified_cube_is_not_found.");
                info += " ";
                throw new EssException(info, 1);
            }

            EssCubeRequestInfo[] aReqInfo = null;
            EssDBREQINFO[] aDbreqinfo = dbinfo.getDbReqInfoAry();
            // If the service returns no request array, aReqInfo stays null and is passed on as
            // null rather than as an empty array. Otherwise there is one entry per request, in the
            // same order.
            if(aDbreqinfo != null)
            {
                aReqInfo = new EssCubeRequestInfo[aDbreqinfo.length];

                for(int j = 0; j < aDbreqinfo.length; j++)
                {
                    EssDBREQINFO dbreqinfo = aDbreqinfo[j];
                    EssTIMERECORD timerecordStart = dbreqinfo.getStartTimeRec();
                    EssTIMERECORD timerecordEnd = dbreqinfo.getEndTimeRec();
                    // A start or end time record that is missing becomes 0L. A present one is
                    // multiplied by 1000L, so a value of 1700 becomes 1700000, and the product is
                    // computed in long arithmetic.
                    aReqInfo[j] = new EssCubeRequestInfo(
			    dbreqinfo.getDbReqType(),
			    dbreqinfo.getUser(),
			    (timerecordStart != null) ? timerecordStart.getTimeValue() * 1000L : 0L,
			    (timerecordEnd != null) ? timerecordEnd.getTimeValue() * 1000L : 0L,
			    dbreqinfo.getDbReqFlags());
                }
            }
            EssCubeInformation retVal;

	    // A database type of 3 is reported to callers as 2. Every other type passes through
	    // unchanged.
	    final int BSO_TYPE = 3;
            // Arguments are positional and must follow the EssCubeInformation constructor order
            // exactly. Several are numeric and of similar type, so a swap would still compile.
            retVal = new EssCubeInformation(
		dbinfo.getAppName(),
		dbinfo.getName(),
		dbinfo.getDbType() == BSO_TYPE ? (short)2 : dbinfo.getDbType(),
		dbinfo.getStatus(),
		dbinfo.getNConnects(),
		dbinfo.getNLocks(),
		dbinfo.getNDims(),
		dbinfo.getData(),
		dbinfo.getCountry(),
		dbinfo.getTime(),
		dbinfo.getCategory(),
		dbinfo.getType(),
		dbinfo.getCrPartition(),
		dbinfo.getElapsedDbTime(),
		dbinfo.getDataCacheSize(),
		dbinfo.getIndexCacheSize(),
		dbinfo.getIndexPageSize(),
		aReqInfo,
		dbinfo.getBDbReadOnly(),
		dbinfo.getBDataCompress(),
		dbinfo.getUsDataCompressType(),
		dbinfo.getUlRetrievalBuffer(),
		dbinfo.getUlRetrievalSortBuffer(),
		dbinfo.getUsIsolationLevel(),
		dbinfo.getBPreImage(),
		dbinfo.getLTimeOut(),
		dbinfo.getUlCommitBlocks(),
		dbinfo.getUlCommitRows(),
		dbinfo.getUlDiskVolumeCount());

            return (EssCubeInformation) retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65584), e);
        }
    }

    public String essMainGetDatabaseNote(long handle, String application, String db) throws EssException {
        try {
            String retVal;
            retVal = EssOlapMainService.GetDatabaseNote (handle, application, db);
            return (String) retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65585), e);
        }
    }

    public EssCubeState essMainGetDatabaseState(long handle, String application, String database) throws EssException {
        try {
            EssDBSTATE tmp_dbstate;
            tmp_dbstate = EssOlapMainService.GetDatabaseState (handle, application, database);

            EssCubeState retVal;
            // The access value is narrowed to short. A value outside the short range would wrap.
            retVal = new EssCubeState( tmp_dbstate.getDescription(),
                    tmp_dbstate.getLoadable(),
                    tmp_dbstate.getAutoload(),
                    (short) tmp_dbstate.getAccess(),
                    tmp_dbstate.getIndexType(),
                    tmp_dbstate.getMaxMem(),
                    tmp_dbstate.getMaxMemDataFileCache(),
                    tmp_dbstate.getCalcNoAggMissing(),
                    tmp_dbstate.getCalcNoAvgMissing(),
                    tmp_dbstate.getCalcTwoPass(),
                    tmp_dbstate.getCalcCreateBlock(),
                    tmp_dbstate.getCrDbName(),
                    tmp_dbstate.getCrTypeMember(),
                    tmp_dbstate.getCrConvType(),
                    tmp_dbstate.getMaxMemIndex(),
                    tmp_dbstate.getIndexPageSize(),
                    tmp_dbstate.getBCacheMemLocking(),
                    tmp_dbstate.getDataCompress(),
                    tmp_dbstate.getDataCompressType(),
                    tmp_dbstate.getRetrievalBuffer(),
                    tmp_dbstate.getRetrievalSortBuffer(),
                    tmp_dbstate.getIsolationLevel(),
                    tmp_dbstate.getPreImage(),
                    tmp_dbstate.getTimeOut(),
                    tmp_dbstate.getCommitBlocks(),
                    tmp_dbstate.getCommitRows(),
                    tmp_dbstate.getNVolumes(),
                    tmp_dbstate.getIOAccessFlagInUse(),
                    tmp_dbstate.getNoWaitIO(),
                    tmp_dbstate.getIOAccessFlagPending());

            return (EssCubeState) retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65586), e);
        }
    }

    public EssCubeStatistics essMainGetDatabaseStats(long handle, String application, String db) throws EssException {
        try {
            EssDBSTATS tmp_dbstats;
            tmp_dbstats = EssOlapMainService.GetDatabaseStats (handle, application, db);
            // A null result from the service yields a default-constructed EssCubeStatistics rather
            // than an exception.
            if(tmp_dbstats == null)
                return new EssCubeStatistics();
            EssCubeStatistics retVal;
            retVal = new EssCubeStatistics(tmp_dbstats.getIndexType(),
                    tmp_dbstats.getNDims(),
                    tmp_dbstats.getDeclaredBlockSize(),
                    tmp_dbstats.getActualBlockSize(),
                    tmp_dbstats.getDeclaredMaxBlocks(),
                    tmp_dbstats.getActualMaxBlocks(),
                    tmp_dbstats.getNonMissingLeafBlocks(),
                    tmp_dbstats.getNonMissingNonLeafBlocks(),
                    tmp_dbstats.getNonMissingBlocks(),
                    tmp_dbstats.getPagedOutBlocks(),
                    tmp_dbstats.getPagedInBlocks(),
                    tmp_dbstats.getInMemCompBlocks(),
                    tmp_dbstats.getTotalBlocks(),
                    tmp_dbstats.getNonExclusiveLockCount(),
                    tmp_dbstats.getExclusiveLockCount(),
                    tmp_dbstats.getTotMemPagedInBlocks(),
                    tmp_dbstats.getTotMemBlocks(),
                    tmp_dbstats.getTotMemIndex(),
                    tmp_dbstats.getTotMemInMemCompBlocks(),
                    tmp_dbstats.getBlockDensity(),
                    tmp_dbstats.getSparseDensity(),
                    tmp_dbstats.getCompressionRatio() );

            return (EssCubeStatistics) retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65587), e);
        }
    }

    public EssAPPDB[] essMainListCurrencyDatabases(long handle, String application) throws EssException {
        try {
            EssAPPDB [] apcinfo;

            apcinfo = EssOlapMainService.ListCurrencyDatabases (handle, application);
            return apcinfo;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65588), e);
        }
    }

    public String[] essMainListDatabases(long handle, String application) throws EssException {
        try {
            // In cluster mode the result always holds exactly one name, the cube of cluster
            // component 0, and the application argument is not consulted. Otherwise the call goes
            // to the single-server listing. Both paths report failures under the same method code,
            // 65589.
            if (m_session.isClusterMode()) {
                SVCluster cluster = m_session.getCluster();
                String[] dbArray = new String[1];
                dbArray[0] = cluster.getComponent(0).getCube();
                return dbArray;
            } else {
                return essMainListDatabasesSV(handle, application);
            }
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65589), e);
        }
    }

    public String[] essMainListDatabasesSV(long handle, String application) throws EssException {
        try {
            EssAPPDB [] apcinfo;

            apcinfo = EssOlapMainService.ListDatabases (handle, application);
            String [] retVal;
            // A null listing from the service becomes an empty array, so callers never receive
            // null from this method.
            if(apcinfo != null){
                retVal = new String[ apcinfo.length ];
                for(int counter0=0; counter0<apcinfo.length; ++counter0 )
                    retVal[counter0] = (String) apcinfo[counter0].getDbName();
            }
            else
                retVal = new String[ 0 ];

            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65589), e);
        }
    }

    public void essMainLoadDatabase(long handle, String application, String database) throws EssException {
        try {
            EssOlapMainService.LoadDatabase (handle, application, database);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65590), e);
        }
    }

    public void essMainRenameDatabase(long handle, String application, String db, String new_db) throws EssException {
        try {
            EssOlapMainService.RenameDatabase (handle, application, db, new_db);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65591), e);
        }
    }

    public void essMainSetDatabaseNote(long handle, String application, String db, String note) throws EssException {
        try {
            EssOlapMainService.SetDatabaseNote (handle, application, db, note);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65592), e);
        }
    }

    public void essMainSetDatabaseState(long handle, String application, String db, EssCubeState dbcs) throws EssException {
        try {
            // The EssDBSTATE constructor takes its arguments in a different order from the one
            // essMainGetDatabaseState uses to build EssCubeState. Here the IO access flag in use
            // and the no-wait IO flag come before the isolation level, and the pending IO access
            // flag comes before the timeout. Keep each argument list matched to its own
            // constructor, not to the other list. Volume paths are always passed as null.
            EssOlapMainService.SetDatabaseState (handle, application, db,
                    new EssDBSTATE(dbcs.Description,
                    dbcs.Loadable,
                    dbcs.Autoload,
                    dbcs.Access,
                    dbcs.IndexType,
                    dbcs.MaxMem,
                    dbcs.MaxMemDataFileCache,
                    dbcs.CalcNoAggMissing,
                    dbcs.CalcNoAvgMissing,
                    dbcs.CalcTwoPass,
                    dbcs.CalcCreateBlock,
                    dbcs.CrDbName,
                    dbcs.CrTypeMember,
                    dbcs.CrConvType,
                    dbcs.MaxMemIndex,
                    dbcs.IndexPageSize,
                    dbcs.bCacheMemLocking,
                    dbcs.DataCompress,
                    dbcs.DataCompressType,
                    dbcs.RetrievalBuffer,
                    dbcs.RetrievalSortBuffer,
                    dbcs.cIOAccessFlagInUse,
                    dbcs.bNoWaitIO,
                    dbcs.IsolationLevel,
                    dbcs.PreImage,
                    dbcs.cIOAccessFlagPending,
                    dbcs.TimeOut,
                    dbcs.CommitBlocks,
                    dbcs.CommitRows,
                    dbcs.nVolumes,
                    null /* volume paths array */ ));

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65593), e);
        }
    }

    public void essMainUnloadDatabase(long handle, String application, String database) throws EssException {
        try {
            EssOlapMainService.UnloadDatabase (handle, application, database);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65594), e);
        }
    }

    public void essMainValidateDB(long handle, String application, String database) throws EssException {
        try {
            EssOlapMainService.ValidateDB(handle, application, database);
            // poll until the validation process has finished
            while (EssOlapMainService.GetProcessState(handle).getState() != 0) {
            }

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65595), e);
        }
    }

    public String essMainQueryDatabaseMembers(long handle, String database) throws EssException {
        try {
            StringBuffer sb = new StringBuffer();
            String str;

            EssOlapMainService.QueryDatabaseMembers(handle, database);
            // Pieces are read until GetString returns null and are joined with no separator. If
            // the first call returns null, the result is the empty string.
            while ((str = EssOlapMainService.GetString(handle)) != null)
                sb.append(str);

            return sb.toString();

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65596), e);
        }
    }

    public boolean essMainCheckMemberName(long handle, String memberName) throws EssException {
        try {
            return EssOlapMainService.CheckMemberName(handle, memberName);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65597), e);
        }
    }

    public EssMemberProperties essMainGetMemberInfo(long handle, String pathName) throws EssException {
        try {
            EssMemberInfo aMemberInfo = null;
            EssAttributeValue aEssAttributeValue = null;
            short [] arrayDefs = null;
            Object[] arrayValues = null;

            long arg_handle = handle;

            aMemberInfo = EssOlapMainService.GetMemberInfo (arg_handle, pathName);

            aEssAttributeValue = aMemberInfo.getAttribute();
            if(aEssAttributeValue != null)
            {
                arrayDefs = new short[1];
                arrayValues = new Object[1];
                arrayDefs[0] = aEssAttributeValue.getDataType();
                arrayValues[0] = aEssAttributeValue.getObject();
            }
            else
            {
                arrayDefs = new short[0];
                arrayValues = new Object[0];
            }

            EssMemberProperties retVal = new EssMemberProperties();

            retVal.szMember = aMemberInfo.getMbrName();
            retVal.usLevel = aMemberInfo.getLevel();
            retVal.usGen = aMemberInfo.getGeneration();
            retVal.usConsolidation = aMemberInfo.getUnaryCalc();
            retVal.szCurMember = aMemberInfo.getCrMbrName();
            retVal.szComment = aMemberInfo.getDescription();
            retVal.szDimName = aMemberInfo.getDimName();
            retVal.fAttributed = aMemberInfo.getAttributed();
            retVal.ParentMbrName = aMemberInfo.getParentMbrName();
            retVal.ChildMbrName = aMemberInfo.getChildMbrName();
            retVal.PrevMbrName = aMemberInfo.getPrevMbrName();
            retVal.NextMbrName = aMemberInfo.getNextMbrName();
            retVal.mbrNumber = (int)aMemberInfo.getMbrNumber();
            retVal.dimNumber = (int)aMemberInfo.getDimNumber();

            return (EssMemberProperties) retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65598), e);
        }
    }

    public String[] essMainGetMemberCalc(long handle, String pathname) throws EssException {
        try {
            long arg_handle = handle;
            EssMemberCalcInfo memberInfo;

            memberInfo = EssOlapMainService.GetMemberCalc(arg_handle, pathname);

            // The result always has length 2. Index 0 holds the calc string and index 1 holds the
            // last calc string.
            String[] array = new String[2];

            array[0] = memberInfo.getCalcStr();
            array[1] = memberInfo.getLastCalcStr();

            // replace missing calc strings with empty ones
            for (int i = 0; i < 2; i++)
                if (array[i] == null)
                    array[i] = "";

            return array;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65599), e);
        }
    }

    public EssDimensionProperties[] essMainGetDimensionInfo(long handle, String dbType) throws EssException {
        try {
            EssDimensionInfo[] dimInfoArray;
            dimInfoArray = EssOlapMainService.GetDimensionInfo(handle, dbType);

            EssDimensionProperties dimProp[];
            // One EssDimensionProperties is built for each entry the service returns, in the same
            // order.
            dimProp = new EssDimensionProperties [ dimInfoArray.length ];

            for (int i=0; i < dimInfoArray.length; i++) {
                dimProp[i] = new EssDimensionProperties(dimInfoArray[i].getDimName(),
                        dimInfoArray[i].getDimNumber(),
                        dimInfoArray[i].getDimType(),
                        dimInfoArray[i].getDimTag(),
                        dimInfoArray[i].getDeclaredDimSize(),
                        dimInfoArray[i].getActualDimSize(),
                        dimInfoArray[i].getDescription(),
                        dimInfoArray[i].getDimDataType());
            }

            return (EssDimensionProperties[]) dimProp;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65600), e);
        }
    }

    public void essMainSpanRelationalSource(long handle, boolean spanWS) throws EssException {
        try {
            long arg_handle = handle;
            EssOlapMainService.spanRelationalSource(arg_handle, spanWS);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65601), e);
        }
    }

    public void essMainConvertApplicationToUnicode(long handle, String appName) throws EssException {
        try {
            EssOlapMainService.convertApplicationToUnicode(handle, appName);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65609), e);
        }
    }

    public void essMainSetServerMode(long handle, boolean bITIMode) throws EssException {
        try {
            EssOlapMainService.setServerMode(handle, bITIMode);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65610), e);
        }
    }

    public boolean essMainGetServerMode(long handle) throws EssException {
        try {
            return EssOlapMainService.getServerMode(handle);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65611), e);
        }
    }

    public boolean essMainVerifyFormula(long handle, String formula) throws EssException {
        try {
            return EssOlapMainService.verifyFormula(handle, formula);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65602), e);
        }
    }

    public String essMainGetCalcFunctions(long handle) throws EssException {
        try {
            return EssOlapMainService.getCalcFunctions(handle);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65603), e);
        }
    }

    public void createCDF(long handle, String appName, String cubeName, String cdfName,
            int mode, String host, String connectionInfo) throws EssException {
        try {
            EssOlapMainService.createCDF(handle, appName, cubeName, cdfName, mode,
                    host, connectionInfo);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65604), e);
        }
    }

    public void deleteCDF(long handle, String appName, String cubeName) throws EssException {
        try {
            EssOlapMainService.deleteCDF(handle, appName, cubeName);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65605), e);
        }
    }

    public void createCDM(long handle, String appName, String cubeName, String cdmName,
            String mode, String location, String connectionInfo) throws EssException {
        try {
            EssOlapMainService.createCDM(handle, appName, cubeName, cdmName, mode, location,
                    connectionInfo);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65606), e);
        }
    }

    public void deleteCDM(long handle, String appName, String cubeName) throws EssException {
        try {
            EssOlapMainService.deleteCDM(handle, appName, cubeName);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65607), e);
        }
    }

    public String[][] getCDM_CDF(long handle, String functionFlag) throws EssException {
        try {
            return EssOlapMainService.getCDM_CDF(handle, functionFlag);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65608), e);
        }
    }

    // ################################ Metadata Administration and Load Methods ################################

    public void essMainBuildDimension(long handle, EssiObjectDef location, EssiObjectDef lockObj,
            EssMBRUser buildParam, String treatRowAsLevel0) throws EssException {
        try {
            // Both object definitions are converted inside the try block, so a conversion failure
            // is reported through ex_olap like a service failure.
            EssOBJDEF arg_location = convEssiObjectDef_to_EssOBJDEF(location);
            EssOBJDEF arg_lockObject = convEssiObjectDef_to_EssOBJDEF(lockObj);

            EssOlapMainService.BuildDimension(handle, arg_location, arg_lockObject,
                    buildParam, treatRowAsLevel0);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65612), e);
        }
    }

    // ################### Incremental Dimension Building Methods ###################

    public void essMainBeginIncrementalBuildDim(long handle) throws EssException {
        try {
            EssOlapMainService.BeginIncrementalBuildDim(handle);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65732), e);
        }
    }

    public void essMainIncrementalBuildDim(long handle, EssiObjectDef lockObj,
            EssiObjectDef location, String buildData,
            String dimName, int flags, String rejectSpec,
            StringBuffer traceSpec) throws EssException {
        try {
            // The lock object and the location are converted in this order and passed to the
            // service in the same order. Note that essMainBuildDimension passes location first and
            // lock object second.
            EssOBJDEF arg_lockObj = convEssiObjectDef_to_EssOBJDEF(lockObj);
            EssOBJDEF arg_location = convEssiObjectDef_to_EssOBJDEF(location);

            EssOlapMainService.IncrementalBuildDim(handle, arg_lockObj, arg_location,
                    buildData, dimName, flags, rejectSpec, traceSpec);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65733), e);
        }
    }

}
