package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.datasource.EssOlapUserProperties;
import com.ralnetia.api.datasource.EssiObjectDef;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssDBFILEINFO;
import com.ralnetia.services.olap.main.EssGLOBAL;
import com.ralnetia.services.olap.main.EssGroupInfo;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssLocationAlias;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssOBJINFO;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssTIMERECORD;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Vector;

public class EssOrbPluginDirect extends EssOrbPlugin {

	public static EssEngineContext s_engCxt;

	/*
	 * Olap Main Process Routines
	 */
	public void essMainEndIncrementalBuildDim(long hSession, String appName, short logOption, StringBuffer outInfo) throws EssException {
		try {
			EssOlapMainService.EndIncrementalBuildDim( hSession, appName, logOption, outInfo );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65734 ), e ); }
	}

	public void essMainBeginStreamBuildDim(long hSession, EssiObjectDef objsrv, int method, String recordPath) throws EssException {
		try {
			EssOlapMainService.BeginStreamBuildDim( hSession, convEssiObjectDef_to_EssOBJDEF( objsrv ), method, recordPath );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65735 ), e ); }
	}

	public void essMainEndStreamBuildDim(long hSession, StringBuffer outInfo) throws EssException {
		try {
			EssOlapMainService.EndStreamBuildDim( hSession, outInfo );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65736 ), e ); }
	}

	public void essMainBuildDimFile(long hSession,
									EssiObjectDef outline,
									EssiObjectDef rulefile,
									EssMBRUser user,
									String dataFile,
									boolean logOption ) throws EssException {
		try {
			EssOlapMainService.BuildDimFile( hSession, convEssiObjectDef_to_EssOBJDEF( outline ),
					convEssiObjectDef_to_EssOBJDEF( rulefile ), user, dataFile, logOption );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65613 ), e ); }
	}

	public void essMainBuildDimStart(long hSession) throws EssException {
		try {
			EssOlapMainService.BuildDimStart( hSession );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65614 ), e ); }
	}

	public void essMainArchiveBegin(long hSession, String archiveName, String baseDir, String password) throws EssException {
		try {
			EssOlapMainService.ArchiveBegin( hSession, archiveName, baseDir, password );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65615 ), e ); }
	}

	public void essMainArchiveEnd(long hSession, String archiveName, String baseDir) throws EssException {
		try {
			EssOlapMainService.ArchiveEnd( hSession, archiveName, baseDir );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65616 ), e ); }
	}

	public void essMainCalcFile(long hSession, long hEssFileCtx, String dbName, String calcFile, String password, boolean doSoftKill) throws EssException {
		try {
			EssOlapMainService.CalcFile( hSession, hSession, dbName, calcFile, password, doSoftKill );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65617 ), e ); }
		// Wait for the calculation to finish; polling errors are reported only when doSoftKill is set
		try {
			while ( EssOlapMainService.GetProcessState( hSession ).getState() != 0 ) {}
		} catch (Throwable e) {
			if (doSoftKill) throw ex_olap( getMethodName( 65617 ), e );
		}
	}

	public void essMainExportToFile(long hSession, String appExpressionSource, String txtFlatFileDestination, String report_config, short format, boolean doSoftKill) throws EssException {
		try {
			EssOlapMainService.ExportToFile( hSession, appExpressionSource, txtFlatFileDestination, report_config, format, (short)(doSoftKill ? 1 : 0) );
			EssPROCSTATE pp = null;
			do {
				pp = EssOlapMainService.GetProcessState( hSession );
			} while ( pp.getState() != 0 );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65618 ), e ); }
	}

	public Serializable essMainImportToRalnetia(long hSession, EssiObjectDef outline, EssiObjectDef datafile, short updateType, String loginName, String password) throws EssException {
		try {
			EssMBRUser loginUser = null;
			String[][] results = (String[][])null;
			if ((loginName == null) || (loginName.length() <= 0)) {
				loginUser = null;
			} else {
				loginUser = new EssMBRUser(loginName, password);
			}
			Vector errors = EssOlapMainService.ImportToRalnetia( hSession,
											convEssiObjectDef_to_EssOBJDEF(outline),
											convEssiObjectDef_to_EssOBJDEF(datafile),
											loginUser,
											updateType == 1 );
			for (int i = 0; (errors != null) && (i < errors.size()); ++i) {
				if (results == null) {
					results = new String[errors.size()][3];
				}
				EssMBRERR err = (EssMBRERR)errors.get(i);
				results[i][0] = new String("Error: " + err.getErrType());
				results[i][1] = err.getName();
				results[i][2] = err.getRecord();
			}
			return results;
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65619 ), e ); }
	}

	public EssDBFILEINFO[] essMainListDbFiles(long hSession, String dbName, String pattern, short fileType) throws EssException {
		try {
			return EssOlapMainService.ListDbFiles( hSession, dbName, pattern, fileType );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65620 ), e ); }
	}

	public String essMainReportFile(long hSession, long hEssFileCtx, String dbName, String reportFile, String password, boolean idOnly, boolean doSoftKill ) throws EssException {
		try {
			EssOlapMainService.ReportFile( hSession, hSession, dbName, reportFile, password, idOnly, doSoftKill ); // hSession is also passed as the file context
			StringBuffer reportSB = new StringBuffer();
			String rb = null;
			while ( ( rb = EssOlapMainService.GetString( hSession ) ) != null ) {
				reportSB.append(rb);
			}
			return reportSB.toString();
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65621 ), e ); }
	}
	public void essMainSetDefaultCalcFile(long hSession, long hEssFileCtx, String dbName, String pattern, String password) throws EssException {
		try {
			EssOlapMainService.SetDefaultCalcFile( hSession, hSession, dbName, pattern, password ); // hSession is also passed as the file context
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65622 ), e ); }
	}

	public void essMainUpdateFile(long hSession, long hEssFileCtx, String dbName, String reportFile, String password, boolean idOnly, boolean doSoftKill ) throws EssException {
		try {
			EssOlapMainService.UpdateFile( hSession, hSession, dbName, reportFile, password, idOnly, doSoftKill ); // hSession is also passed as the file context
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65623 ), e ); }
	}

	public void essMainCreateGroup(long hSession, String groupName) throws EssException {
		try {
			EssOlapMainService.CreateGroup(hSession, groupName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65625), e);
		}
	}

	public void essMainDeleteGroup(long hSession, String groupName)
													throws EssException {
		try {
			EssOlapMainService.DeleteGroup(hSession, groupName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65626), e);
		}
	}

	public void essMainRenameGroup(long hSession, String oldName, String newName)
												throws EssException {
		try {
			EssOlapMainService.RenameGroup(hSession, oldName, newName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65627), e);
		}
	}

	public EssOlapUserProperties essMainGetOlapGroup(long hSession, String name)
												throws EssException {
		try {
			EssGroupInfo gi = EssOlapMainService.GetGroup(hSession, name);
			return new EssOlapUserProperties(gi.getName(), "", gi.getAppName(),
					gi.getDbName(), gi.IsLogIn(), gi.getType(), gi.getAccess(),
					gi.getMaxAccess(), gi.getExpiration(), gi.getLastLogin(),
					gi.getDbConnectTime(), gi.getFailCount(), gi.getLoginId(),
					gi.getDescription(), gi.getEMailID(), gi.IsLockedOut(),
					gi.IsPwdChgNow(), "", "");
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65628), e);
		}
	}

	public void essMainSetGroup(long hSession, EssGroupInfo grpinfo)
													throws EssException {
		try {
			EssOlapMainService.SetGroup(hSession, grpinfo);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65629), e);
		}
	}

	public void essMainSetGroupList(long hSession, String filter, String[] columns)
										throws EssException {
		try {
			EssOlapMainService.SetGroupList(hSession, filter, columns);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65631), e);
		}
	}

	public void essMainAddToGroup(long hSession, String groupName, String userName)
										throws EssException {
		try {
			EssOlapMainService.AddToGroup(hSession, groupName, userName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65632), e);
		}
	}

	public void essMainDeleteFromGroup(long hSession, String groupName, String userName)
													throws EssException {
		try {
			EssOlapMainService.DeleteFromGroup(hSession, groupName, userName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65633), e);
		}
	}

	public void essMainLROAddObject(long hSession, String[] addInfoArray, short addFlags, EssLRODESC lroDesc) throws EssException {
		try {
			EssOlapMainService.LROAddObject( hSession, addInfoArray, addFlags, lroDesc );
		} catch( Exception e ) {
				throw new EssException( DsfResourceBundle.sm_getString("Cannot_perform_operation._Error") + ": " + e.getMessage() );
		}
	}

	public EssLRODESC[] essMainLRODeleteCellObjects(long hSession, String[] searchArray) throws EssException {
		try {
			return EssOlapMainService.LRODeleteCellObjects( hSession, searchArray );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public void essMainLRODeleteObject(long hSession, EssLROHANDLE hLroObj) throws EssException {
		try {
			EssOlapMainService.LRODeleteObject( hSession, hLroObj );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC[] essMainLROGetCatalog(long hSession, String[] hierarchyArray) throws EssException {
		try {
			return EssOlapMainService.LROGetCatalog( hSession, hierarchyArray );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC essMainLROGetObject(long hSession, EssLROHANDLE hLroObj, String allocDirectory, short impl) throws EssException {
		try {
			return EssOlapMainService.LROGetObject( hSession, hLroObj, allocDirectory, impl );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC[] essMainLROListObjects(long hSession, String sCellPoint, int nListCount) throws EssException {
		try {
			return EssOlapMainService.LROListObjects( hSession, sCellPoint, nListCount );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC[] essMainLROPurgeObjects(long hSession, String sCellPoint, int nStorageKey) throws EssException {
		try {
			return EssOlapMainService.LROPurgeObjects( hSession, sCellPoint, nStorageKey );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public void essMainLROUpdateObject(long hSession, EssLROHANDLE hLroObj, short lroType, EssLRODESC lroDesc) throws EssException {
		try {
			EssOlapMainService.LROUpdateObject( hSession, hLroObj, lroType, lroDesc );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public void essMainCreateLocationAlias(long hSession, String aliasName, String serverName, String appName, String dbName, String userName, String password) throws EssException {
		try {
			EssOlapMainService.CreateLocationAlias(hSession, aliasName, serverName, appName, dbName, userName, password);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65642), e);
		}
	}

	public void essMainDeleteLocationAlias(long hSession, String aliasName)
												throws EssException {
		try {
			EssOlapMainService.DeleteLocationAlias(hSession, aliasName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65643), e);
		}
	}

	public String[][] essMainGetLocationAliasList(long hSession)
												throws EssException {
		try {
			EssLocationAlias ee = EssOlapMainService.GetLocationAliasList(hSession);
			short size = ee.getListCount();
			String[][] eeList = new String[size][5];
			if (size == 0) {
				return eeList;
			}
			String[] aliasNames = ee.getAliasNames();
			String[] serverNames = ee.getHostNames();
			String[] appNames = ee.getAppNames();
			String[] dbNames = ee.getDbNames();
			String[] userNames = ee.getUserNames();
			for (int i = 0; i < size; ++i) {
				eeList[i][0] = aliasNames[i];
				eeList[i][1] = serverNames[i];
				eeList[i][2] = appNames[i];
				eeList[i][3] = dbNames[i];
				eeList[i][4] = userNames[i];
			}
			return eeList;
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65644), e);
		}
	}

	public EssPROCSTATE essMainGetProcessState(long hSession)
												throws EssException {
		try {
			return EssOlapMainService.GetProcessState(hSession);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65645), e);
		}
	}

	public void essMainCancelProcess(long hSession)
												throws EssException {
		try {
			EssOlapMainService.CancelProcess(hSession);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65646), e);
		}
	}

	public void essMainGetLogFile(long hSession,
									String logFileName,
									int sendOption,
									String targetFileName)
												throws EssException {
		try {
			EssOlapMainService.GetLogFile(hSession, logFileName, sendOption, targetFileName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65647), e);
		}
	}

	public void essMainDeleteLogFile(long hSession, String logFileName)
												throws EssException {
		try {
			EssOlapMainService.DeleteLogFile(hSession, logFileName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65648), e);
		}
	}

	public EssGLOBAL essMainGetGlobalState(long hSession)
												throws EssException {
		try {
			return EssOlapMainService.GetGlobalState(hSession);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65649), e);
		}
	}

	public void essMainSetGlobalState(long hSession, EssGLOBAL gbl)
												throws EssException {
		try {
			EssOlapMainService.SetGlobalState(hSession, gbl);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65650), e);
		}
	}

	public void essMainSetPath(String pathToSetInEnvVariables)
												throws EssException {
		try {
			EssOlapMainService.SetPath(pathToSetInEnvVariables);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65651), e);
		}
	}

	public String essMainGetLocalPath(int subMajorType,
										int objType,
										String appName,
										String dbName,
										String objName,
										boolean IfBaseAppPathtobeRemoved)
												throws EssException {
		try {
			return EssOlapMainService.GetLocalPath(subMajorType, objType,
					appName, dbName, objName, IfBaseAppPathtobeRemoved);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65652), e);
		}
	}

	public EssOlapFileObjectProperties[] essMainListObjects(long hSession,
															int objType,
															String appName,
															String dbName)
												throws EssException {
		try {
			EssOBJINFO[] objInfoArray = EssOlapMainService.ListObjects(hSession,
															objType,
															appName,
															dbName);
			EssOlapFileObjectProperties[] fileObjectPropertiesArray =
										new EssOlapFileObjectProperties[objInfoArray.length];

			for (int i = 0; i < objInfoArray.length; ++i) {
				EssOBJINFO objInfo = objInfoArray[i];
				EssTIMERECORD timeRecord =objInfo.getTimeModified();
				int timeValue = 0;
				short seconds = 0;
				short minutes = 0;
				short hours = 0;
				short day = 0;
				short month = 0;
				short year = 0;
				short weekday = 0;

				if (timeRecord != null) {
					timeValue = (int)timeRecord.getTimeValue();
					seconds = timeRecord.getSeconds();
					minutes = timeRecord.getMinutes();
					hours = timeRecord.getHours();
					day = timeRecord.getDay();
					month = timeRecord.getMonth();
					year = timeRecord.getYear();
					weekday = timeRecord.getWeekday();
				}
				fileObjectPropertiesArray[i] =
						new EssOlapFileObjectProperties(objInfo.getName(),
													objInfo.getType(),
													objInfo.getAppName(),
													objInfo.getDbName(),
													objInfo.getFileSize(),
													objInfo.getLocked(),
													objInfo.getUser(),
													objInfo.getTimeStamp(),
													timeValue,
													seconds, minutes, hours, day,
													month, year, weekday);
			}
			return fileObjectPropertiesArray;
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65653), e);
		}
	}


	// returns object properties for any server object
	public EssOlapFileObjectProperties essMainGetObjectInfo(long hSession,
						int objtype, String appName, String dbName, String objName)
												throws EssException {

		try {
			EssOBJINFO ei = EssOlapMainService.GetObjectInfo(hSession, objtype,
					appName, dbName, objName);
			EssTIMERECORD timeRec = ei.getTimeModified();
			int timeVal = 0;
			short sec = 0;
			short min = 0;
			short hr = 0;
			short d = 0;
			short mnth = 0;
			short yr = 0;
			short wk = 0;

			if (timeRec != null) {
				timeVal = (int)timeRec.getTimeValue();
				sec = timeRec.getSeconds();
				min = timeRec.getMinutes();
				hr = timeRec.getHours();
				d = timeRec.getDay();
				mnth = timeRec.getMonth();
				yr = timeRec.getYear();
				wk = timeRec.getWeekday();
			}
			return new EssOlapFileObjectProperties(ei.getName(),
					ei.getType(), ei.getAppName(), ei.getDbName(),
					ei.getFileSize(), ei.getLocked(), ei.getUser(),
					ei.getTimeStamp(), timeVal, sec, min, hr, d, mnth, yr, wk);

		} catch (Throwable e) {
			throw ex_olap(getMethodName(65654), e);
		}
	}

		private static long fileNameCount = 1;
		public static synchronized long getNextNumber() { return fileNameCount++; }

	/**
	 * Downloads a server object. Without a local name the object is fetched
	 * into a temporary file and returned as a byte array; otherwise it is
	 * written to the given local name and null is returned.
	 */
	public byte[] essMainGetObject(long hSession,
									int objtype,
									String appName,
									String dbName,
									String objName,
									String localname,
									boolean add_tag_AppName)
												throws EssException {
		File fp = null;

		try {
			if (localname == null) {
				//Download into a temporary file in the configured data
				//directory, named by a counter to keep it unique.
				String clientFile = s_engCxt.config.getStringValue("system.dataDir") + "/" + getNextNumber();

				EssOlapMainService.GetObject(hSession, objtype, appName, dbName,
												objName, clientFile, add_tag_AppName);

				fp = new File(clientFile);
				RandomAccessFile rf = new RandomAccessFile(fp, "r");
				byte[] data = new byte[(int)rf.length()];
				rf.readFully(data);
				rf.close();
				//We will delete the file later.
				return data;
			}
			//Download straight to the given local name
			EssOlapMainService.GetObject(hSession, objtype, appName, dbName,
											objName, localname, add_tag_AppName);
			return null;
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65655), e);
		} finally {
			//Clean up, if necessary.
			if (fp != null) {
				try {
					fp.delete();
				} catch (Throwable t) {
					System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_temp_file_Error") + " " + t.getMessage());
				}
			}
		}
	}

	/**
	 * Uploads a server object. Without a local name the data buffer is first
	 * written to a temporary file and uploaded from there; otherwise the
	 * object is uploaded from the given local name.
	 */

	public void essMainPutObject ( long	hSession,
									int		objtype,
									String	objectPath,
									String	appName,
									String	dbName,
									String	localname,
									byte []	data,
									boolean	bAddTagAppName )
												throws EssException {
		File  fp = null;
		try {
			if (localname == null) {
				//The temporary file name gets a counter added to
				//keep it unique.
				String clientFile = s_engCxt.config.getStringValue("system.dataDir") + "/" + getNextNumber();
				fp = new File(clientFile);
				RandomAccessFile rf = new RandomAccessFile(fp, "rw");
				rf.write(data);
				rf.close();
				//Now, upload everything from this file
				EssOlapMainService.PutObject ( hSession, objtype, objectPath, appName, dbName,
												clientFile, bAddTagAppName );
				return;
			}
			//Upload straight from the given local name.
			EssOlapMainService.PutObject ( hSession, objtype, objectPath, appName, dbName,
											localname, bAddTagAppName );
		} catch( Throwable e ) {
			throw ex_olap( getMethodName( 65656 ), e );
		} finally {
			if ( fp != null ) {
				try {
					fp.delete();
				} catch(Throwable t) {
					System.out.println( DsfResourceBundle.sm_getString("Cannot_delete_temp_file_Error") + " " + t.getMessage() );
				}
			}
		}
	}

	public void essMainLockObject( long		hSession,
									int			objType,
									String		objName,
									String		appName,
									String		dbName )
												throws EssException {
		try {
			EssOlapMainService.LockObject( hSession, objType, objName, appName, dbName );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65657 ), e ); }
	}

}
