/*
 * Routes every OLAP grid, drill-through, linked-object, report and calculation call to one of two
 * back ends, EssGAPI (indirect) or EssGAPIDir (direct), using the static flag s_direct that
 * initAPI reads from the "service.olap.direct" property. Connections and grids are passed around
 * as plain Object because the two back ends use different handle types, and each wrapper casts the
 * handle to the type of the current mode before delegating. initAPI should run before any other
 * call, since s_direct starts out false and any earlier call is sent down the indirect path.
 * Report execution and calculation skip the grid layer and go through EssOlapMainService using the
 * main context handle taken from the connection.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.grid.EssGAPI;
import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;
import com.ralnetia.services.olap.grid.grid_direct.EssGAPIDir;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Holds only static state and static methods, so the chosen mode is shared by every caller in the
 * JVM. A handle created in one mode cannot be used after the mode changes, because each method
 * casts it to that mode's type and a mismatch throws ClassCastException.
 */
public class EssOlapDataQueryService {

	/**
	 * Becomes true only after initAPI has read both properties and, in indirect mode, initialized
	 * EssGAPI. Later calls then return without taking the lock.
	 */
	public static boolean s_inited = false;
	/**
	 * Monitor for the second s_inited check in initAPI, so only one thread at a time can read the
	 * properties and initialize the library.
	 */
	public static Boolean s_initLock = new Boolean(true);
	/**
	 * Used only by closeConnection in indirect mode, so concurrent EssGAPI.closeConnection calls
	 * from different threads run one at a time.
	 */
	private static Boolean s_gridApiCloseLock = new Boolean(true);
	/**
	 * Tested by every dispatching method below; stays false until initAPI assigns it from
	 * configuration.
	 */
	public static boolean s_direct = false;	// Direct = true, Indirect = false
	/**
	 * Assigned by initAPI from "service.olap.localGridOperations" and public, so callers can read
	 * the configured mode.
	 */
	public static boolean s_localOp = false; // LocalOp = true, RemoteOp = false
	
	/**
	 * Uses double-checked locking: the unlocked test skips the monitor once initialization is
	 * done, and the test inside the lock stops a second thread that waited on the monitor from
	 * repeating the work.
	 */
	public static void initAPI(RalnetiaProperties ep) throws EssException, EssMAPIException {
		if (!s_inited) {
			synchronized(s_initLock) {
				if (!s_inited) {
                    // Both flags are read before any library call, so the branch below already
                    // sees the mode from this configuration.
                    s_direct = ep.getBooleanValue("service.olap.direct");
					s_localOp = ep.getBooleanValue("service.olap.localGridOperations");

                    // Only the indirect library is initialized here. The direct path just logs a
                    // localized debug message and does no setup of its own.
                    if (!s_direct) {
                        EssGAPI.initAPI();
                    } else {
                        String msg = "\n" + DsfResourceBundle.sm_getString("Grid_Dir_is_true");
                        DsfLoggingService.sm_logDebug(msg);
                    }

					// Set last, so if EssGAPI.initAPI throws, the flag stays false and the next
					// call to initAPI tries again.
					s_inited = true;
				}
			}
		}
	}

	/**
	 * Returns whatever handle the selected back end creates, typed as Object. The connection
	 * argument is forwarded only in direct mode, and infer selects the openConnectionEx variant in
	 * both modes.
	 */
	public static Object openConnection(String server, String app, boolean infer, String user, 
										String password, String domain, long timeoutMilliSeconds,
										long timeoutOldPl, boolean timeoutUdpExpire,
										boolean skipValidate, Connection connection) 
											throws IllegalArgumentException, EssMAPIException, EssException
	{
		if (!s_direct) {
			// Indirect mode cannot skip validation, so a request with skipValidate set fails with
			// a localized EssException before any connection is tried.
			if (skipValidate) {
				throw new EssException(DsfResourceBundle.sm_getString("Operation_not_supported_in_Indirect_Mode."));
			} else {
				// On the infer path, app is passed twice: as the first argument and again in the
				// application position.
				if (infer) {
					return EssGAPI.openConnectionEx(app, server, app, user, password, domain,
										    				timeoutMilliSeconds, timeoutOldPl, timeoutUdpExpire);
				} else {
					return EssGAPI.openConnection(server, app, user, password, domain,
										    				timeoutMilliSeconds, timeoutOldPl, timeoutUdpExpire);
				}
			}
		} else {
			// In direct mode, skipValidate reaches the back end only on the non-infer path;
			// openConnectionEx is called without it.
			if (infer) {
				return EssGAPIDir.openConnectionEx(app, server, app, user, password, domain,
											       			  timeoutMilliSeconds, timeoutOldPl, 
															  timeoutUdpExpire, connection);
			} else {
				return EssGAPIDir.openConnection(server, app, user, password, domain, 
										   					   timeoutMilliSeconds, timeoutOldPl, 
															   timeoutUdpExpire, skipValidate, connection);
			}
		}
	}
	
	/**
	 * Indirect closes are serialized through s_gridApiCloseLock. Direct closes call EssGAPIDir
	 * without any lock from this class.
	 */
	public static void closeConnection(Object connection) throws EssMAPIException {
		if (!s_direct) { 
			synchronized(s_gridApiCloseLock) {
				EssGAPI.closeConnection((com.ralnetia.services.olap.grid.Connection)connection);
			}
		} else {
			EssGAPIDir.closeConnection((EssGConnection)connection);
		}
	}

	/**
	 * Unlike closeConnection, this takes no lock here and relies on
	 * EssGAPI.synchronizedCloseConnection for indirect mode. In direct mode it behaves exactly
	 * like closeConnection.
	 */
	public static void synchronizedCloseConnection(Object connection) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.synchronizedCloseConnection((com.ralnetia.services.olap.grid.Connection)connection);
		} else {
			EssGAPIDir.closeConnection((EssGConnection)connection);
		}
	}
	
	/**
	 * Delegates to the back end's disconnect, which is a separate call from closeConnection.
	 */
	public static void disconnect(Object connection) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.disconnect((com.ralnetia.services.olap.grid.Connection)connection);
		} else {
			EssGAPIDir.disconnect((EssGConnection)connection);
		}
	}
	
	/**
	 * Destroys the grid held by this connection in the selected back end.
	 */
	public static void destroyGrid(Object connection) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.destroyGrid((com.ralnetia.services.olap.grid.Connection)connection);
		} else {
			EssGAPIDir.destroyGrid((EssGConnection)connection);
		}
	}	

	/**
	 * Returns the grid cells for the given range as a two-dimensional array of EssGValue, as
	 * produced by the back end.
	 */
	public static EssGValue[][] getRows(Object connection, EssGDataRange range) throws EssMAPIException {
		if (!s_direct) { 
			return EssGAPI.getRows((com.ralnetia.services.olap.grid.Connection)connection, range);
		} else {
			return EssGAPIDir.getRows((EssGConnection)connection, range);
		}
	}


	/**
	 * The perfHack flag is forwarded unchanged to the back end, which decides how the cells are
	 * packed into the returned Object array.
	 */
	public static Object[] getRowsAsObjectArraydblAsStringOrDouble(Object connection, EssGDataRange range, boolean perfHack)
    throws EssException, EssMAPIException {
		if (!s_direct) { 
			return EssGAPI.getRowsAsObjectArraydblAsStringOrDouble((com.ralnetia.services.olap.grid.Connection)connection, range, perfHack);
		} else {
			return EssGAPIDir.getRowsAsObjectArraydblAsStringOrDouble((EssGConnection)connection, range, perfHack);
		}
	}

	/**
	 * Ends the current operation on this connection in the selected back end.
	 */
	public static void endOperation(Object connection) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.endOperation((com.ralnetia.services.olap.grid.Connection)connection);
		} else {
			EssGAPIDir.endOperation((EssGConnection)connection);
		}
	}
	
	/**
	 * Starts a conditional retrieve. The condition string and eCondRetType are forwarded
	 * unchanged.
	 */
	public static void beginConditionalRetrieve(Object connection, String condition, long eCondRetType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginConditionalRetrieve((com.ralnetia.services.olap.grid.Connection)connection, condition, eCondRetType);
		} else {
			EssGAPIDir.beginConditionalRetrieve((EssGConnection)connection, condition, eCondRetType);
		}
	}
	
	/**
	 * Like beginConditionalRetrieve, but also passes a range that limits the zoom.
	 */
	public static void beginConditionalZoomIn(Object connection, EssGDataRange range, String condition, long eCondRetType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginConditionalZoomIn((com.ralnetia.services.olap.grid.Connection)connection, range, condition, eCondRetType);
		} else {
			EssGAPIDir.beginConditionalZoomIn((EssGConnection)connection, range, condition, eCondRetType);
		}
	}
	
	/**
	 * Starts a retrieve. cellContentType is forwarded as given.
	 */
	public static void beginRetrieve(Object connection, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginRetrieve((com.ralnetia.services.olap.grid.Connection)connection, cellContentType);
		} else {
			EssGAPIDir.beginRetrieve((EssGConnection)connection, cellContentType);
		}
	}


	/**
	 * The range array and cellContentType go to the back end unchanged. The same pattern holds for
	 * beginZoomOut, beginKeepOnly and beginRemoveOnly below.
	 */
	public static void beginZoomIn(Object connection, EssGDataRange[] spec, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginZoomIn((com.ralnetia.services.olap.grid.Connection)connection, spec, cellContentType);
		} else {
			EssGAPIDir.beginZoomIn((EssGConnection)connection, spec, cellContentType);
		}
	}
 
 
	/**
	 * cascadeInfo is forwarded with the ranges. The reports it produces are read back through
	 * getNumberOfCascadeReports and getCascadeReport.
	 */
	public static void beginCascade(Object connection, EssGDataRange[] spec, EssGCascadeInfo cascadeInfo,
					  long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginCascade((com.ralnetia.services.olap.grid.Connection)connection, spec, cascadeInfo, cellContentType);
		} else {
			EssGAPIDir.beginCascade((EssGConnection)connection, spec, cascadeInfo, cellContentType);
		}
	}


	/**
	 * Both back ends call this getNumOfCascadeResults; the wrapper only renames it.
	 */
	public static int getNumberOfCascadeReports(Object connection) throws EssMAPIException {
		if (!s_direct) { 
			return EssGAPI.getNumOfCascadeResults((com.ralnetia.services.olap.grid.Connection)connection);
		} else {
			return EssGAPIDir.getNumOfCascadeResults((EssGConnection)connection);
		}
	}


	/**
	 * reportNum is passed on without any range check, so an out-of-range value is handled, or
	 * rejected, by the back end.
	 */
	public static EssGValue[][] getCascadeReport(Object connection, int reportNum) throws EssMAPIException {
		if (!s_direct) { 
			return EssGAPI.getCascadeResult((com.ralnetia.services.olap.grid.Connection)connection, reportNum);
		} else {
			return EssGAPIDir.getCascadeResult((EssGConnection)connection, reportNum);
		}
	}


	/**
	 * Forwards the ranges and cellContentType unchanged, like beginZoomIn.
	 */
	public static void beginZoomOut(Object connection, EssGDataRange[] spec, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginZoomOut((com.ralnetia.services.olap.grid.Connection)connection, spec, cellContentType);
		} else {
			EssGAPIDir.beginZoomOut((EssGConnection)connection, spec, cellContentType);
		}
	}


	/**
	 * Forwards the ranges and cellContentType unchanged, like beginZoomIn.
	 */
	public static void beginKeepOnly(Object connection, EssGDataRange[] spec, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginKeepOnly((com.ralnetia.services.olap.grid.Connection)connection, spec, cellContentType);
		} else {
			EssGAPIDir.beginKeepOnly((EssGConnection)connection, spec, cellContentType);
		}
	}


	/**
	 * Forwards the ranges and cellContentType unchanged, like beginZoomIn.
	 */
	public static void beginRemoveOnly(Object connection, EssGDataRange[] spec, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginRemoveOnly((com.ralnetia.services.olap.grid.Connection)connection, spec, cellContentType);
		} else {
			EssGAPIDir.beginRemoveOnly((EssGConnection)connection, spec, cellContentType);
		}
	}


	/**
	 * The upper-edge and right-edge ranges are forwarded unchanged for the pivot.
	 */
	public static void beginPivot(Object connection, EssGDataRange uppEdge, EssGDataRange rightEdge, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginPivot((com.ralnetia.services.olap.grid.Connection)connection, uppEdge, rightEdge, cellContentType);
		} else {
			EssGAPIDir.beginPivot((EssGConnection)connection, uppEdge, rightEdge, cellContentType);
		}            
	}


	/**
	 * The outline plugin receives a different argument in each mode: a boxed Long context handle
	 * in indirect mode, the connection object itself in direct mode. This is the same split that
	 * getMainContext makes.
	 */
	public static EssMemberProperties[] performMemberSelection(Object connection, String olapObjName,
												 String olapMember, Serializable opInfo) throws Exception {
		if (!s_direct) { 
			// indirect mode passes the main context handle
			long olapInstHandle = ((com.ralnetia.services.olap.grid.Connection)connection).getContextHandle();
			// The primitive handle is boxed so it fits the plugin's Object parameter.
			return EssOlapPluginOutlineApi.performMemberSelection(new Long(olapInstHandle), olapObjName, olapMember, opInfo);
		} else {
			// pls pass connection
			return EssOlapPluginOutlineApi.performMemberSelection(connection, olapObjName, olapMember, opInfo);
		}
	}

	
	/**
	 * Both modes take the main context handle through getMainContextHandle. In direct mode,
	 * connection must therefore be a main-API Connection, or the cast there fails.
	 */
	public static Serializable performRawMdxQuery(Object connection, String mdxQueryString, String liveQueryKey, Serializable opInfo) throws Exception {
		// always pull info from main connection handle
        long olapInstHandle = getMainContextHandle(connection);
        // liveQueryKey and opInfo are forwarded unchanged to the main service.
        return EssOlapMainService.executeRawMdxQuery(olapInstHandle, mdxQueryString, liveQueryKey, opInfo);
	}


	/**
	 * Passes remote=true and verbose=false, and negates isScriptText to get useScriptFile.
	 * inputData goes in the outline-name position and resultFile in the script-name position.
	 * Example: isScriptText=true gives useScriptFile=false, so the script text goes to Report.
	 * optCaughtHere is 0, so every output chunk is joined into one string.
	 */
	public static String execReportUsingMainApi(Object connection, String script, boolean isScriptText, String inputData, String resultFile) 
		throws EssException, EssMAPIException {

		Object metadata = null;

		return execReportUsingMainApi(getMainContextHandle(connection), inputData, resultFile, true/*remote*/, false/*verbose*/,
							               script,
									       !isScriptText, // script is file name as opposed to script string
										   0);
	}


	/**
	 * calcMode 14 takes the first branch; every other value runs CalcFile with the outline, script
	 * text and file name.
	 */
	public static void calcUsingMainApi(Object connection, String outlineName, String calcScript,
									    String calcFileName, int calcMode) throws EssMAPIException, EssException {
		long olapInstHandle = getMainContextHandle(connection);
		// Always true, so both branches below wait on the process state before returning.
		boolean asynchronous = true;
		switch(calcMode) {
			case 14:
				// A null or empty file name runs DefaultCalc; any other name runs Calc with that
				// file.
				if (calcFileName == null || calcFileName.equals("")) {
					EssOlapMainService.DefaultCalc(olapInstHandle);
				} else {
					EssOlapMainService.Calc(olapInstHandle, asynchronous, calcFileName);
				}
				if (asynchronous) {
					Object ProcessMonitor = null;
					// wait until the calculation process reports state 0
					while (EssOlapMainService.GetProcessState(olapInstHandle).getState() != 0);
				}
				break;
			default:
				// The context handle is passed twice, filling both handle parameters of CalcFile.
				EssOlapMainService.CalcFile(olapInstHandle, olapInstHandle, outlineName, calcScript, calcFileName, asynchronous);
				Object ProcessMonitor = null;
				if (asynchronous) {
					while (EssOlapMainService.GetProcessState(olapInstHandle).getState() != 0);
				}
				break;
		}
	}


	/**
	 * Gets the first output chunk either from ReportFile followed by GetString, or directly from
	 * Report. It then either joins all remaining chunks or returns only the first, depending on
	 * optCaughtHere.
	 */
	private static String execReportUsingMainApi(long olapInstHandle, String outlineName, String scriptName, boolean remote, boolean verbose,
								 		  	     String scriptString, boolean useScriptFile, int optCaughtHere) throws EssException, EssMAPIException {
		Object metadata = null;
		String ret;
    	if (useScriptFile) {
			// ReportFile returns nothing here, so the first chunk of output is read separately
			// with GetString.
			EssOlapMainService.ReportFile(olapInstHandle, olapInstHandle, outlineName, scriptName, scriptString, remote, verbose);  
			ret = EssOlapMainService.GetString(olapInstHandle);
		} else {
			ret = EssOlapMainService.Report(olapInstHandle, remote, verbose, scriptString);
		}
		
		// With 0, the loop keeps calling GetString until it returns null. For example, chunks "A"
		// then "B" then null give "AB". If the first chunk is null, the result is an empty string
		// rather than null.
		if (optCaughtHere == 0) {
			StringBuffer sb = new StringBuffer();
			while (ret != null) {
				sb.append(ret);
				ret = EssOlapMainService.GetString(olapInstHandle);
			}
			return sb.toString();
		} else {
			// Any nonzero value returns only the first chunk, which may be null.
			return ret;
		}
			    
	}


	/**
	 * Starts a report from a query string. cellContentType is forwarded unchanged.
	 */
	public static void beginReport(Object connection, String query, long cellContentType) throws EssMAPIException {
		if (!s_direct) { 
			EssGAPI.beginReport((com.ralnetia.services.olap.grid.Connection)connection, query, cellContentType);
		} else {
			EssGAPIDir.beginReport((EssGConnection)connection, query, cellContentType);
		}
	}


	/**
	 * Same as beginReport, but the report comes from a file name instead of query text.
	 */
	public static void beginReportFile(Object connection, String file, long cellContentType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginReportFile((com.ralnetia.services.olap.grid.Connection) connection, file, cellContentType);
		} else {
			EssGAPIDir.beginReportFile((EssGConnection) connection, file, cellContentType);
		}
	}


	/**
	 * Sends the grid array as given. No copy or validation is done here.
	 */
	public static void sendData(Object connection, EssGValue[][] data) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.sendData((com.ralnetia.services.olap.grid.Connection) connection, data);
		} else {
			EssGAPIDir.sendData((EssGConnection) connection, data);
		}
	}
	

	/**
	 * Returns the string array produced by the back end's performOperation.
	 */
	public static String[] performOperation(Object connection) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.performOperation((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			return EssGAPIDir.performOperation((EssGConnection) connection);
		}
	}
	

	/**
	 * Cancels the operation in progress on this connection in the selected back end.
	 */
	public static void cancelOperation(Object connection) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.cancelOperation((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			EssGAPIDir.cancelOperation((EssGConnection) connection);
		}
	}
	

	/**
	 * Returns a single EssGDataRange. getResultsEx below returns the back end's Object array
	 * instead.
	 */
	public static EssGDataRange getResults(Object connection) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getResults((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			return EssGAPIDir.getResults((EssGConnection) connection);
		}
	}


	/**
	 * Returns the back end's Object array of results unchanged.
	 */
	public static Object[] getResultsEx(Object connection) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getResultsEx((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			return EssGAPIDir.getResultsEx((EssGConnection) connection);
		}
	}


	/**
	 * The option code is a short and the result is untyped. Only this getter and the int setter
	 * declare ClassNotFoundException.
	 */
	public static Object getGridOption(Object connection, short option) throws EssInvalidOptionException, 
																   ClassNotFoundException, EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getGridOption((com.ralnetia.services.olap.grid.Connection) connection, option);
		} else {
			return EssGAPIDir.getGridOption((EssGConnection) connection, option);
		}																	
	}
	

	/**
	 * Three setGridOption overloads exist for int, boolean and String values. Java picks one by
	 * the static type of value, and each forwards to the matching back-end overload.
	 */
	public static void setGridOption(Object connection, short option, int value) throws EssInvalidOptionException, ClassNotFoundException, EssMAPIException {
		if (!s_direct) {
			EssGAPI.setGridOption((com.ralnetia.services.olap.grid.Connection) connection, option, value);
		} else {
			EssGAPIDir.setGridOption((EssGConnection) connection, option, value);
		}	
	}

	/**
	 * Boolean overload of setGridOption; forwards to the back end's boolean setter.
	 */
	public static void setGridOption(Object connection, short option, boolean value) throws EssInvalidOptionException, EssMAPIException {
		if (!s_direct) {
			EssGAPI.setGridOption((com.ralnetia.services.olap.grid.Connection) connection, option, value);
		} else {
			EssGAPIDir.setGridOption((EssGConnection) connection, option, value);
		}
	}


	/**
	 * String overload of setGridOption; forwards to the back end's String setter.
	 */
	public static void setGridOption(Object connection, short option, String value) throws EssInvalidOptionException, EssMAPIException {
		if (!s_direct) {
			EssGAPI.setGridOption((com.ralnetia.services.olap.grid.Connection) connection, option, value);
		} else {
			EssGAPIDir.setGridOption((EssGConnection) connection, option, value);
		}
	}


	/**
	 * Starts creating a linked object for the given pages, using the LroDesc description.
	 */
	public static void beginCreateLRO(Object connection, EssGDataRange[] pages, EssGLRODesc LroDesc, long cellContentType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginCreateLRO((com.ralnetia.services.olap.grid.Connection) connection, pages, LroDesc, cellContentType);
		} else {
			EssGAPIDir.beginCreateLRO((EssGConnection) connection, pages, LroDesc, cellContentType);
		}
	}


	/**
	 * functionCode is forwarded unchanged. Its results are read through getDataPointResults.
	 */
	public static void beginDataPoint(Object connection, long functionCode, long cellContentType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginDataPoint((com.ralnetia.services.olap.grid.Connection) connection, functionCode, cellContentType);
		} else {
			EssGAPIDir.beginDataPoint((EssGConnection) connection, functionCode, cellContentType);
		}
	}
    
    
	/**
	 * Starts deleting the linked objects on the given pages.
	 */
	public static void beginDeleteLROs(Object connection, EssGDataRange[] pages) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginDeleteLROs((com.ralnetia.services.olap.grid.Connection) connection, pages);
		} else {
			EssGAPIDir.beginDeleteLROs((EssGConnection) connection, pages);
		}
	}


	/**
	 * connection2 must be a Long in indirect mode, which is the form newGrid returns there, and an
	 * EssGConnection in direct mode. The wrong type throws ClassCastException.
	 */
	public static void beginDrillAcross(Object connection, Object connection2, long drillType, 
				  	 					EssGDataRange[] dataSpec, long cellContentType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginDrillAcross((com.ralnetia.services.olap.grid.Connection) connection, ((Long)connection2).longValue(),
										drillType, dataSpec, cellContentType);
		} else {
			EssGAPIDir.beginDrillAcross((EssGConnection) connection, (EssGConnection) connection2, drillType, dataSpec, cellContentType);
		}
	}


	/**
	 * Forwards the ranges and cellContentType unchanged for a drill or link.
	 */
	public static void beginDrillOrLink(Object connection, EssGDataRange[] range, long cellContentType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginDrillOrLink((com.ralnetia.services.olap.grid.Connection) connection, range, cellContentType);
		} else {
			EssGAPIDir.beginDrillOrLink((EssGConnection) connection, range, cellContentType);
		}
	}


	/**
	 * Starts a lock on this connection; unlock below is the matching call.
	 */
	public static void beginLock(Object connection) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginLock((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			EssGAPIDir.beginLock((EssGConnection) connection);
		}
	}


	/**
	 * Starts an update; cellContentType is forwarded unchanged.
	 */
	public static void beginUpdate(Object connection, long cellContentType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.beginUpdate((com.ralnetia.services.olap.grid.Connection) connection, cellContentType);
		} else {
			EssGAPIDir.beginUpdate((EssGConnection) connection, cellContentType);
		}
	}


	/**
	 * Looks up one cell by its list of dimension members.
	 */
	public static EssGValue cell(Object connection, String[] dimensionMembers) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.cell((com.ralnetia.services.olap.grid.Connection) connection, dimensionMembers);
		} else {
			return EssGAPIDir.cell((EssGConnection) connection, dimensionMembers);
		}
	}


	/**
	 * Deletes the linked object with index nLRO on this connection.
	 */
	public static void deleteLRO(Object connection, long nLRO) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.deleteLRO((com.ralnetia.services.olap.grid.Connection) connection, nLRO);
		} else {
			EssGAPIDir.deleteLRO((EssGConnection) connection, nLRO);
		}
	}


	/**
	 * Returns the long drill id that the dt methods taking only nDrillID expect. Those methods
	 * still dispatch on s_direct, so the id must come from the same mode.
	 */
	public static long dtBeginDrillThrough(Object drillThroughConnection, EssGDataRange[] range) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtBeginDrillThrough((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, range);
		} else {
			return EssGAPIDir.dtBeginDrillThrough((EssGConnection) drillThroughConnection, range);
		}
	}


	/**
	 * No connection is passed; the back end finds the drill-through session from nDrillID alone.
	 * Besides EssMAPIException, this one also declares IOException.
	 */
	public static void dtConnect(long nDrillID) throws IOException, EssMAPIException {
		if (!s_direct) {
			EssGAPI.dtConnect(nDrillID);
		} else {
			EssGAPIDir.dtConnect(nDrillID);
		}
	}


	/**
	 * Ends the drill-through session identified by nDrillID.
	 */
	public static void dtEndDrillThrough(long nDrillID) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.dtEndDrillThrough(nDrillID);
		} else{
			EssGAPIDir.dtEndDrillThrough(nDrillID);
		}
	}


	/**
	 * Runs the report nReportID within drill-through session nDrillID.
	 */
	public static void dtExecuteReport(long nDrillID, long nReportID) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.dtExecuteReport(nDrillID, nReportID);
		} else {
			EssGAPIDir.dtExecuteReport(nDrillID, nReportID);
		}
	}


	/**
	 * Reads drill-through data for nDrillID using the drill-through connection.
	 */
	public static EssGDTData[] dtGetData(Object drillThroughConnection, long nDrillID) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtGetData((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, nDrillID);
		} else {
			return EssGAPIDir.dtGetData((EssGConnection) drillThroughConnection, nDrillID);
		}
	}


	/**
	 * Reads the drill-through column headers for nDrillID using the drill-through connection.
	 */
	public static EssGDTHeader[] dtGetHeader(Object drillThroughConnection, long nDrillID) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtGetHeader((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, nDrillID);
		} else {
			return EssGAPIDir.dtGetHeader((EssGConnection) drillThroughConnection, nDrillID);
		}
	}


	/**
	 * Returns the info object for nDrillID; dtSetInfo writes it back.
	 */
	public static EssGDTInfo dtGetInfo(long nDrillID) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtGetInfo(nDrillID);
		} else {
			return EssGAPIDir.dtGetInfo(nDrillID);
		}
	}


	/**
	 * Reads drill-through report data for nDrillID as an array of ranges.
	 */
	public static EssGDataRange[] dtGetReportData(Object drillThroughConnection, long nDrillID) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtGetReportData((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, nDrillID);
		} else {
			return EssGAPIDir.dtGetReportData((EssGConnection) drillThroughConnection, nDrillID);
		}
	}


	/**
	 * Lists the drill-through reports available for nDrillID.
	 */
	public static EssGDTReport[] dtListReports(Object drillThroughConnection, long nDrillID) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtListReports((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, nDrillID);
		} else {
			return EssGAPIDir.dtListReports((EssGConnection) drillThroughConnection, nDrillID);
		}
	}


	/**
	 * Returns the report count as a short, straight from the back end.
	 */
	public static short dtReportCount(Object drillThroughConnection, EssGDataRange[] pages) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtReportCount((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, pages);
		} else {
			return EssGAPIDir.dtReportCount((EssGConnection) drillThroughConnection, pages);
		}
	}


	/**
	 * Another call that returns a long drill id, here from the pages array.
	 */
	public static long dtRequestDrillThrough(Object drillThroughConnection, EssGDataRange[] pages) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.dtRequestDrillThrough((com.ralnetia.services.olap.grid.Connection) drillThroughConnection, pages);
		} else {
			return EssGAPIDir.dtRequestDrillThrough((EssGConnection) drillThroughConnection, pages);
		}
	}


	/**
	 * Writes dtInfo for the drill-through session nDrillID.
	 */
	public static void dtSetInfo(long nDrillID, EssGDTInfo dtInfo) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.dtSetInfo(nDrillID, dtInfo);
		} else {
			EssGAPIDir.dtSetInfo(nDrillID, dtInfo);
		}
	}


	/**
	 * Returns the cell link results for this connection.
	 */
	public static EssGCellLinkResults getCellLinkResults(Object connection) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getCellLinkResults((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			return EssGAPIDir.getCellLinkResults((EssGConnection) connection);
		}
	}

	
	/**
	 * Returns the data point results for this connection.
	 */
	public static EssGDataPointResults getDataPointResults(Object connection) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getDataPointResults((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			return EssGAPIDir.getDataPointResults((EssGConnection) connection);
		}
	}


	/**
	 * nLink selects the linked partition whose connection description is returned.
	 */
	public static EssGConnectInfo getLinkedPartitionDesc(Object connection, long nLink) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getLinkedPartitionDesc((com.ralnetia.services.olap.grid.Connection) connection, nLink);
		} else {
			return EssGAPIDir.getLinkedPartitionDesc((EssGConnection) connection, nLink);
		}
	}


	/**
	 * Retrieves a linked object by nLink, with the password and lroUpdateType.
	 */
	public static void getLRO(Object connection, long nLink, String password, long lroUpdateType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.getLRO((com.ralnetia.services.olap.grid.Connection) connection, nLink, password, lroUpdateType);
		} else {
			EssGAPIDir.getLRO((EssGConnection) connection, nLink, password, lroUpdateType);
		}
	}


	/**
	 * Returns the description of the linked object nLRO.
	 */
	public static EssGLRODesc getLRODesc(Object connection, long nLRO) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getLRODesc((com.ralnetia.services.olap.grid.Connection) connection, nLRO);
		} else {
			return EssGAPIDir.getLRODesc((EssGConnection) connection, nLRO);
		}
	}


	/**
	 * Indirect mode boxes the primitive grid handle into a Long. Direct mode returns the back
	 * end's own object, so callers must treat the result as opaque.
	 */
	public static Object newGrid(Object connection) throws EssMAPIException {
		if (!s_direct) {
			return new Long(EssGAPI.newGrid((com.ralnetia.services.olap.grid.Connection) connection));
		} else {
			return EssGAPIDir.newGrid((EssGConnection) connection);
		}
	}


	/**
	 * Forwards the dimension, page axis and reserved flag, and returns the back end's member
	 * strings.
	 */
	public static String[] getMemberInfo(Object connection, String dimension, short nPageAxis, boolean reserved) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.getMemberInfo((com.ralnetia.services.olap.grid.Connection) connection, dimension, nPageAxis, reserved);
		} else {
			return EssGAPIDir.getMemberInfo((EssGConnection) connection, dimension, nPageAxis, reserved);
		}
	}


	/**
	 * Sets the user, password, domain and options on an existing connection.
	 */
	public static void loginSetPass(Object connection, String user, String password, String domain, String options) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.loginSetPass((com.ralnetia.services.olap.grid.Connection) connection, user, password, domain, options);
		} else {
			EssGAPIDir.loginSetPass((EssGConnection) connection, user, password, domain, options);
		}
	}


	/**
	 * Static setting with no connection; dispatches on the mode only.
	 */
	public static void setPath(String path) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.setPath(path);
		} else {
			EssGAPIDir.setPath(path);
		}
	}


	/**
	 * Releases the lock taken by beginLock on this connection.
	 */
	public static void unlock(Object connection) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.unlock((com.ralnetia.services.olap.grid.Connection) connection);
		} else {
			EssGAPIDir.unlock((EssGConnection) connection);
		}
	}


	/**
	 * Updates linked object nLRO with LroDesc and the given update type.
	 */
	public static void updateLRO(Object connection, long nLRO, EssGLRODesc LroDesc, long lroUpdateType) throws EssMAPIException {
		if (!s_direct) {
			EssGAPI.updateLRO((com.ralnetia.services.olap.grid.Connection) connection, nLRO, LroDesc, lroUpdateType);
		} else {
			EssGAPIDir.updateLRO((EssGConnection) connection, nLRO, LroDesc, lroUpdateType);
		}
	}


	/**
	 * Returns the back end's version number.
	 */
	public static long version() throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.version();
		} else {
			return EssGAPIDir.version();
		}
	}

 
	/**
	 * Direct mode has no lookup here and always returns 0, so 0 may not mean a real login id.
	 */
	public static int getLoginID(long nHandle) {
		if (!s_direct) {
			return EssGAPI.getLoginID(nHandle);
		} else {
			return 0;
		}
	}


	/**
	 * Like getLoginID: direct mode always returns 0.
	 */
	public static int getServerPort(long nHandle) {
		if (!s_direct) {
			return EssGAPI.getServerPort(nHandle);
		} else {
			return 0;
		}
	}


	/**
	 * Indirect mode only. It prints a localized message to standard output, opens an outline with
	 * fixed names, runs the keep-only on the given grid, and closes that outline in a finally
	 * block so it is released even if the grid call throws. Direct mode throws EssException.
	 */
	public static EssGValue[][] performLocalKeepOnly(Object connection, EssGDataRange[] dataRanges,
													 long cellContentType, EssGValue[][] gridData)
												   throws EssException, EssMAPIException {
		if (!s_direct) {
			System.out.println(DsfResourceBundle.sm_getString("Test_code"));
			// The returned outline handle is what EssGAPI.performLocalKeepOnly receives as its
			// metadata argument.
			long metadata = EssOlapMetaDataService.openOutline(null, "demo", "basic", "basic", true, false, false, false, null, false);

			EssGValue[][] res;
			try {
				res = EssGAPI.performLocalKeepOnly((com.ralnetia.services.olap.grid.Connection) connection, metadata, "Default",
													dataRanges, cellContentType, gridData);
			} finally {
				EssOlapMetaDataService.closeOutline(null, metadata, "demo", "basic", false, true);
			}
			return res;
		} else {
			throw new EssException(DsfResourceBundle.sm_getString("Not_implemented."));
		}
	}


	/**
	 * Unlike performLocalKeepOnly, the caller supplies the outline handle, and direct mode throws
	 * EssMAPIException. The string "Default" is passed in the same position in each local
	 * operation here.
	 */
	public static EssGValue[][] performLocalRemoveOnly(Object connection, long metadata,
													   EssGDataRange[] dataRanges, long cellContentType,
													   EssGValue[][] gridData) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.performLocalRemoveOnly((com.ralnetia.services.olap.grid.Connection) connection, metadata,
													"Default", dataRanges, cellContentType, gridData);
		} else {
			throw new EssMAPIException(DsfResourceBundle.sm_getString("Not_implemented."));
		}
	}


	/**
	 * Indirect mode only; the caller provides metadata and the grid, and "Default" is passed as in
	 * the other local operations.
	 */
	public static EssGDataPointResults performLocalDataPoint(Object connection, long metadata,
															 long functionCode, long cellContentType,
															 EssGValue[][] gridData) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.performLocalDataPoint((com.ralnetia.services.olap.grid.Connection) connection, metadata, "Default",
													functionCode, cellContentType, gridData);
		} else {
			throw new EssMAPIException(DsfResourceBundle.sm_getString("Not_implemented."));
		}
	}


	/**
	 * Splits gridData into a three-dimensional array using rowChunkSize and textMode. Chunk sizing
	 * is done by EssGAPI; direct mode throws.
	 */
	public static EssGValue[][][] splitGrid(Object connection, long metadata, int rowChunkSize,
											EssGValue[][] gridData, EssGDataRange[] dataRanges,
											long cellContentType, int textMode) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.splitGrid((com.ralnetia.services.olap.grid.Connection) connection, metadata, "Default", rowChunkSize,
										gridData, dataRanges, cellContentType, textMode);
		} else {
			throw new EssMAPIException(DsfResourceBundle.sm_getString("Not_implemented."));
		}
	}


	/**
	 * Two overloads merge split results: this one takes a Vector, the next takes the
	 * three-dimensional array that splitGrid returns. Both throw in direct mode.
	 */
	public static EssGValue[][] mergeSplitOpResults(Vector gridDataVec) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.mergeSplitOpResults(gridDataVec);
		} else {
			throw new EssMAPIException(DsfResourceBundle.sm_getString("Not_implemented."));
		}
	}


	/**
	 * Takes the splitGrid output directly and hands it to EssGAPI's merge.
	 */
	public static EssGValue[][] mergeSplitOpResults(EssGValue[][][] gridData) throws EssMAPIException {
		if (!s_direct) {
			return EssGAPI.mergeSplitOpResults(gridData);
		} else {
			throw new EssMAPIException(DsfResourceBundle.sm_getString("Not_implemented."));
		}
	}
	
	
	/**
	 * Direct mode casts to the main-API Connection type, not to EssGConnection. Only objects of
	 * that type work here in direct mode.
	 */
	public static long getMainContextHandle(Object connection) throws EssException {
			if (!s_direct) {
				return ((com.ralnetia.services.olap.grid.Connection)connection).getContextHandle();
			} else {
				return ((Connection)connection).getContextHandle();
			}
	}
	
	
	/**
	 * Returns a boxed Long in indirect mode and the connection itself in direct mode. This matches
	 * the argument performMemberSelection gives the outline plugin.
	 */
	public static Object getMainContext(Object connection) throws EssException {
		if (!s_direct) {
			return new Long(((com.ralnetia.services.olap.grid.Connection)connection).getContextHandle());
		} else {
			return connection;
		}
	}


	/**
	 * Package-private. It uses the same cast split as getMainContextHandle but reads the instance
	 * handle instead of the context handle.
	 */
	static long getInstanceHandle(Object connection) throws EssException {
		if(!s_direct) {
			return ((com.ralnetia.services.olap.grid.Connection)connection).getInstanceHandle();
		} else {
			return ((Connection)connection).getInstanceHandle();
		}
	}
	
}
