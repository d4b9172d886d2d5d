package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPI;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.server.qry.EssKROnlyOp;
import com.ralnetia.services.olap.server.qry.EssSliceToGo;
import com.ralnetia.services.olap.server.qry.EssSplitQuery2;
import com.ralnetia.services.olap.server.qry.SSExt;

import java.io.Serializable;
import java.util.Vector;

/**
 * Static bridge to the native grid library. Most methods are native, so initAPI must have loaded
 * the library before any of them is called, or the call fails with UnsatisfiedLinkError. The Java
 * methods here only add handling around native calls or hand work to the split, keep-only and
 * slice helpers.
 */
public class EssGAPI implements Serializable
{
	static final long serialVersionUID = 5000L;	
	

	/**
	 *
	 *  <p>
	 *  The initAPI method loads the native grid library.
	 *  <p>
	 *	@throws	EssMAPIException
	 */
	public static void initAPI() throws EssMAPIException
	{
		try
		{
			try
			{
				System.loadLibrary(Constants.getJNILibraryName());
			}
			catch (UnsatisfiedLinkError exp)
			{
				// A link failure is rethrown as a checked EssMAPIException naming the platform
				// file name, so callers handle one exception type instead of an Error.
				String libraryName = System.mapLibraryName(Constants.getJNILibraryName());
				// When the platform maps to an archive name, the message reports the shared object
				// instead, e.g. "libx.a" becomes "libx.so".
				if (libraryName != null && libraryName.endsWith(".a"))
				{
					// report the shared object name instead of the archive name
					libraryName = libraryName.substring(0,libraryName.indexOf(".a"));
					libraryName = libraryName + ".so";
				}
				throw new EssMAPIException(EssMessage.getLocalizedMessageString("Cannot_load_library",libraryName));
			}
		}
		finally
		{
		}
	}

	/**
	 *
	 *   <p>
	 *   The openConnection is a variant of the connect function without
	 *   instantiating a grid.
	 *   <p>
	 *
	 *   @param server  server name (multi point of access)
	 *   @param application valid application on the server
	 *   @param database valid database on the specified application
	 *   @param userName valid username for login (username@domain)
	 *   @param password string associated with the username for login
	 *   @param turnOnTCPKeepAlive Turns on/off TCP Keep Alive socket option
	 *   @throws	EssMAPIException
	 *   @throws IllegalArgumentException
	 */
	public static Connection openConnection(String server, String application, String database, String userName, String password, boolean turnOnTCPKeepAlive )
		throws EssMAPIException
		   , IllegalArgumentException
	{
		// Passes a null context and 0 for both timeouts. The shared EssMAPI.inittermlock is the
		// same object that closeConnection holds around term.
		return openConnectionP(null, server, application, database, userName, password,0,0, EssMAPI.inittermlock,turnOnTCPKeepAlive);
	}

	/**
	 *
	 *   <p>
	 *   The openConnection is a variant of the connect function without
	 *   instantiating a grid.
	 *   <p>
	 *
	 *   @param server  server name (multi point of access)
	 *   @param application valid application on the server
	 *   @param database valid database on the specified application
	 *   @param userName valid username for login (username@domain)
	 *   @param password string associated with the username for login
	 *   @param lConnectTimeout connection timeout
	 *   @param lQueryTimeout query timeout
	 *   @param turnOnTCPKeepAlive Turns on/off TCP Keep Alive socket option
	 *   @throws	EssMAPIException
	 *   @throws IllegalArgumentException
	 */
	public static Connection openConnection(String server, String application, String database, String userName, String password, long lConnectTimeout, long lQueryTimeout, boolean turnOnTCPKeepAlive )
		throws EssMAPIException
		   , IllegalArgumentException
	{
		// Same as the short form except that the caller's timeouts are passed through unchanged.
		return openConnectionP(null,server, application, database, userName, password,lConnectTimeout, lQueryTimeout, EssMAPI.inittermlock,turnOnTCPKeepAlive);
	}

	/**
	 *
	 *   <p>
	 *   The openConnection is a variant of the connect function without
	 *   instantiating a grid.
	 *   <p>
	 *
	 *   @param context context name
	 * 	 @param server  server name (multi point of access)
	 *   @param application valid application on the server
	 *   @param database valid database on the specified application
	 *   @param userName valid username for login (username@domain)
	 *   @param password string associated with the username for login
	 *   @param turnOnTCPKeepAlive Turns on/off TCP Keep Alive socket option
	 *   @throws	EssMAPIException
	 *   @throws IllegalArgumentException
	 */
	public static Connection openConnectionEx(String context, String server, String application, String database, String userName, String password, boolean turnOnTCPKeepAlive )
		throws EssMAPIException
		   , IllegalArgumentException
	{
		// Same as openConnection except that the context is passed on instead of null.
		return openConnectionP(context, server, application, database, userName, password,0,0, EssMAPI.inittermlock,turnOnTCPKeepAlive);
	}

	/**
	 *
	 *   <p>
	 *   The openConnection is a variant of the connect function without
	 *   instantiating a grid.
	 *   <p>
	 *
	 *   @param context context name
	 * 	 @param server  server name (multi point of access)
	 *   @param application valid application on the server
	 *   @param database valid database on the specified application
	 *   @param userName valid username for login (username@domain)
	 *   @param password string associated with the username for login
	 *   @param lConnectTimeout connection timeout
	 *   @param lQueryTimeout query timeout
	 *   @param turnOnTCPKeepAlive Turns on/off TCP Keep Alive socket option
	 *   @throws	EssMAPIException
	 *   @throws IllegalArgumentException
	 */
	public static Connection openConnectionEx(String context, String server, String application, String database, String userName, String password, long lConnectTimeout, long lQueryTimeout, boolean turnOnTCPKeepAlive)
		throws EssMAPIException
		   , IllegalArgumentException
	{
		return openConnectionP(context,server, application, database, userName, password,lConnectTimeout,lQueryTimeout, EssMAPI.inittermlock,turnOnTCPKeepAlive);
	}

	/**
	 *
	 *   <p>
	 *   The closeConnection is a variant of the disconnect function
	 *   without instantiating a grid.
	 *   <p>
	 *
	 *   @param c Connection to be closed
	 *   @throws	EssMAPIException
	 */
	public static void closeConnection(Connection c) throws EssMAPIException
	{
		// The native close runs first and term runs only after it returns. If closeConnectionP
		// throws, term is never reached.
		closeConnectionP(c);	// Perform closeConnection()
		synchronized(EssGAPI.class)
		{
			synchronized(EssMAPI.inittermlock)
			{
				// term is also static synchronized, so at this point both inittermlock and the EssGAPI
				// class monitor are held.
				term(c);
			}
		}
	}

	private static native Connection openConnectionP(String context, String server, String application, String database, String userName, String password, long lConnectTimeout, long lQueryTimeout, Object initTermLock, boolean turnOnTCPKeepAlive)
		throws EssMAPIException, IllegalArgumentException;
	private static native void closeConnectionP(Connection c) throws EssMAPIException;
	/**
	 * Holds the EssGAPI class monitor for the whole close, serializing it with the other static
	 * synchronized methods of this class.
	 */
	public static synchronized void synchronizedCloseConnection(Connection c) throws EssMAPIException
	{
		closeConnection(c);
	}

	/**
	 *
	 *   <p>
     *   The openConnectionEDS opens a connection.
	 *   <p>
	 *
	 *   @param server  server name (multi point of access)
	 *   @param application valid application on the server
	 *   @param database valid database on the specified application
	 *   @param userName valid username for login (username@domain)
	 *   @param password string associated with the username for login
	 *   @param turnOnTCPKeepAlive Turns on/off TCP Keep Alive socket option
	 *   @throws	EssMAPIException
	 *   @throws IllegalArgumentException
	 */
	public static native Connection openConnectionEDS(String server, String application, String database, String userName, String password, boolean turnOnTCPKeepAlive) throws EssMAPIException, IllegalArgumentException;

	/**
	 *
	 *   <p>
	 *   The closeConnectionEDS method closes a connection opened with
	 *   openConnectionEDS.
	 *   <p>
	 *
	 *   @param c Connection to be closed
	 *   @throws	EssMAPIException
	 */
	public static native void closeConnectionEDS(Connection c) throws EssMAPIException;
	public static native void disconnect(Connection c) throws EssMAPIException;
	/**
	 * Holds the EssGAPI class monitor around the native disconnect.
	 */
	public static synchronized void synchronizedDisconnect(Connection c) throws EssMAPIException
	{
		disconnect(c);
	}
	public static native void destroyGrid(Connection c) throws EssMAPIException;
	public static native EssGValue[][] getRows(Connection c, EssGDataRange rows) throws EssMAPIException;
	public static native Object[] getRowsAsObjectArraydblAsStringOrDouble(Connection c, EssGDataRange rows, boolean returnDoubleAsStringOrDouble) throws EssMAPIException;
	public static native Object[] getRowsAsObjectArraydblasdblarray(Connection c, EssGDataRange rows) throws EssMAPIException;
	public static native void endOperation(Connection c) throws EssMAPIException;
	public static native void beginConditionalRetrieve(Connection c, String condition, long operation) throws EssMAPIException;
	public static native void beginConditionalZoomIn(Connection c, EssGDataRange range, String condition, long operation) throws EssMAPIException;
	public static native void beginRetrieve(Connection c, long operation) throws EssMAPIException;
	public static native void beginZoomIn(Connection c, EssGDataRange[] toZoom, long operation) throws EssMAPIException;
	public static native void beginSamplingZoomIn(Connection c, EssGDataRange[] toZoom, long operation, long sampleSize) throws EssMAPIException;
	public static native void beginZoomOut(Connection c, EssGDataRange[] toZoom, long operation) throws EssMAPIException;
	public static native void beginKeepOnly(Connection c, EssGDataRange[] toKeep, long operation) throws EssMAPIException;
	public static native void beginRemoveOnly(Connection c, EssGDataRange[] toRemove, long operation) throws EssMAPIException;
	public static native void beginPivot(Connection c, EssGDataRange source, EssGDataRange dest, long operation) throws EssMAPIException;
	public static native void beginReport(Connection c, String reportScript, long operation) throws EssMAPIException;
	public static native void beginReportFile(Connection c, String reportScriptFile, boolean doubleCells, long operation) throws EssMAPIException;
	/**
	 * beginReportFile without the boolean doubleCells; passes false for doubleCells.
	 */
	public static void beginReportFile(Connection c, String reportScriptFile, long operation) throws EssMAPIException
	{
		beginReportFile(c, reportScriptFile, false, operation);
	}
	public static native void sendData(Connection c, EssGValue[][] data) throws EssMAPIException;
	public static native  void sendData(Connection c, String[][] data, byte[][] cellattrib) throws EssMAPIException;
	public static native  void sendData(Connection c, Object[][] data, byte[][] cellattrib) throws EssMAPIException;
	public static native  void sendData(Connection c, String[][] dataAsString, double[][] dataAsNumeric, byte[][] cellattrcib) throws EssMAPIException;

	private static native void performOperationN(Connection c) throws EssMAPIException;
	/**
	 * Unknown-member messages are cleared before the native call and collected after it, so the
	 * returned array holds only messages from this operation.
	 */
	public static String[] performOperation(Connection c) throws EssMAPIException
	{
		c.resetUnknownMbrMessages();

		performOperationN(c);

		return c.getAllUnknownMbrMessages();
	}
	public static native void cancelOperation(Connection c) throws EssMAPIException;
	public static native EssGDataRange getResults(Connection c) throws EssMAPIException;
	// Specifes the code for "display unknown members" grid-option
	static final short HSGRID_ALLUNKNOWNOPTIONS_DISPLAY = (short)51;        // Displays all unknown members (outline members and data cells included)
	public static Object getGridOption(Connection c, short optionCode) throws EssMAPIException
	{
		// To return the fake "display unknown members" gridoption
		if ( optionCode == HSGRID_ALLUNKNOWNOPTIONS_DISPLAY )
		{
			EssGGridOption options = c.getRetrievalOptions();
			// With no retrieval options attached, the option reads as false.
			if (options != null)
			{
				return options.getOptionDisplayUnknownMbrs() ? Boolean.TRUE : Boolean.FALSE;
			}
			else
			{
				return Boolean.FALSE;
			}
		}

		// Every other code goes to the native getter unchanged.
		return getGridOptionN(c, optionCode);
	}
	private static native Object getGridOptionN(Connection c, short optionCode) throws EssMAPIException;
	/**
	 * The int and String overloads go straight to native code. Only the boolean overload
	 * intercepts code 51.
	 */
	public static native void setGridOption(Connection c, short optionCode, int state) throws EssMAPIException;
	public static void setGridOption(Connection c, short optionCode, boolean state) throws EssMAPIException
	{
		// To handle the fake "display unknown members" gridoption
		if ( optionCode == HSGRID_ALLUNKNOWNOPTIONS_DISPLAY )
		{
			EssGGridOption options = c.getRetrievalOptions();
			// Options are created and attached on first use, so a later getGridOption on the same
			// connection sees the value.
			if ( options == null )
			{
				options = new EssGGridOption();
				c.setRetrievalOptions(options);
			}
			options.setOptionDisplayUnknownMbrs(state?Boolean.TRUE:Boolean.FALSE);
		}
		else
		{
			setGridOptionN(c, optionCode, state);
		}
	}
	private static native void setGridOptionN(Connection c, short optionCode, boolean state) throws EssMAPIException;
	public static native void setGridOption(Connection c, short optionCode, String state) throws EssMAPIException;
	public static native void beginCreateLRO(Connection c, EssGDataRange[] range, EssGLRODesc lroDef, long operation) throws EssMAPIException;
	public static native void beginDataPoint(Connection c, long iRow, long iCol) throws EssMAPIException;
	public static native void beginDeleteLROs(Connection c, EssGDataRange[] toDelete) throws EssMAPIException;
	public static native void beginDeleteLRO(Connection c, long lroHandle) throws EssMAPIException;
	public static native void beginDrillAcross(Connection c, long gridDest, long gridSource, EssGDataRange[] where, long operation) throws EssMAPIException;
	public static native void beginDrillOrLink(Connection c, EssGDataRange[] where, long operation) throws EssMAPIException;
	public static native void beginLock(Connection c) throws EssMAPIException;
	public static native void beginUpdate(Connection c, long operation) throws EssMAPIException;
	public static native EssGValue cell(Connection c, String[] referedMembers) throws EssMAPIException;
	/**
	 * connect and connectEx differ only in the context: connect passes null.
	 */
	public static void connect(Connection c, String server, String application, String database, String userName, String password, long timeout) throws EssMAPIException
	{
		connectp(c,null, server, application, database, userName, password, timeout);
	}
	public static void connectEx(Connection c, String context, String server, String application, String database, String userName, String password, long timeout) throws EssMAPIException
	{
		connectp(c,context, server, application, database, userName, password, timeout);
	}
	private static native void connectp(Connection c,String context, String server, String application, String database, String userName, String password, long timeout) throws EssMAPIException;
	public static native void deleteLRO(Connection c, long lroHandle) throws EssMAPIException;
	public static native long dtBeginDrillThrough(Connection c, EssGDataRange[] onCells) throws EssMAPIException;
	public static native void dtConnect(long hDTContext) throws EssMAPIException;
	public static native void dtEndDrillThrough(long hDTContext) throws EssMAPIException;
	public static native void dtExecuteReport(long hDTContext, long hDtReport) throws EssMAPIException;

	public static native EssGDTData[] dtGetDataN(Connection c, long hDTContext) throws EssMAPIException;
	//Additional function to iterate through for "get more results"
	static public EssGDTData[] dtGetData(Connection c, long hDTContext) throws EssMAPIException
	{
		EssGDTData[] dt = null;
		//Iterate through "get more results" until all required records are fetched.
		//Keep appending as we get on.
		for (EssGDTData[] ed = dtGetDataN(c, hDTContext);ed != null && ed.length > 0; ed = dtGetDataN(c, hDTContext))
		{
			if (dt == null)
				dt = ed;
			else
			{
				// Each batch allocates a fresh array of the combined length. With 3 records held
				// and a batch of 2, a 5-element array is built with the old 3 first.
				EssGDTData[] dt1 = new EssGDTData[dt.length + ed.length];
				System.arraycopy(dt,0,dt1,0,dt.length);
				System.arraycopy(ed,0,dt1, dt.length,ed.length);
				dt = dt1;
				dt1 = null;
			}
		}
		return dt;
	}
	public static native EssGDTHeader[] dtGetHeader(Connection c, long hDTContext) throws EssMAPIException;
	public static native EssGDTInfo dtGetInfo(long hDTContext) throws EssMAPIException;
	public static native EssGDataRange[] dtGetReportData(Connection c, long hDtCtx) throws EssMAPIException;
	public static native EssGDTReport[] dtListReports(Connection c, long hDTContext) throws EssMAPIException;
	public static native short dtReportCount(Connection c, EssGDataRange[] toDrillDown) throws EssMAPIException;
	public static native long dtRequestDrillThrough(Connection c, EssGDataRange[] onCells) throws EssMAPIException;
	public static native void dtSetInfo(long hDTContext, EssGDTInfo oMDDTInfo) throws EssMAPIException;
	public static native EssGCellLinkResults getCellLinkResults(Connection c) throws EssMAPIException;
	public static native void freeCellLinkResults(Connection c, long linkHandle) throws EssMAPIException;
	public static native EssGDataPointResults getDataPointResults(Connection c) throws EssMAPIException;
	public static native EssGConnectInfo getLinkedPartitionDesc(Connection c, long linkHandle) throws EssMAPIException;
	public static native void getLRO(Connection c, long lroHandle, String buffer, long operation) throws EssMAPIException;
	public static native EssGLRODesc getLRODesc(Connection c, long lroHandle) throws EssMAPIException;
	public static native long newGrid(Connection c) throws EssMAPIException;

	public static native String[] getMemberInfo(Connection c, String memberStr, short dimNum, boolean intDimSearch) throws EssMAPIException;

	public static native void loginSetPass(Connection c, String userName, String oldPassword, String newPassword, String Domain) throws EssMAPIException;
	public static native void setPath(String path) throws EssMAPIException;
	public static native void unlock(Connection c) throws EssMAPIException;
	/**
	 * Called only from closeConnection, under inittermlock.
	 */
	private static synchronized native void term(Connection c) throws EssMAPIException;
	public static native void updateLRO(Connection c, long lroHandle, EssGLRODesc lroDef, long operation) throws EssMAPIException;
	public static native long version() throws EssMAPIException;

	public static native int getLoginID(long contextHandle);
	public static native int getServerPort(long contextHandle);

	// Split Functionality Related Methods
	// LocalKeepOnly Functionality - Keep Only operation, that will be compatible to older versions of the grid. That is, no multiselects etc.
	public static EssGValue[][] performLocalKeepOnly(Connection c, EssGDataRange[] aRangesToKeep, long operOptions, EssGValue[][] gridData)throws EssMAPIException
	{
		EssKROnlyOp krOnlyOp = new EssKROnlyOp(c, gridData, aRangesToKeep, 112);
		return krOnlyOp.SSExtract();
	}
	// LocalRemoveOnly Functionality - Remove Only operation, that will be compatible to older versions of the grid. That is, no multiselects etc.
	public static EssGValue[][] performLocalRemoveOnly(Connection c, EssGDataRange[] aRangesToKeep, long operOptions, EssGValue[][] gridData)throws EssMAPIException
	{
		EssKROnlyOp krOnlyOp = new EssKROnlyOp(c, gridData, aRangesToKeep, 113);
		return krOnlyOp.SSExtract();
	}
	// LocalDataPoint Functionality - To Deliver DataPoint Results
	public static EssGDataPointResults performLocalDataPoint(Connection c, long iRow, long iCol, EssGValue[][] gridData)throws EssMAPIException
	{
		EssGDataPointResults result =  null;
		String[] results = null;
		// Constructing the Datarange with start row, start column and end row, end column
		EssGDataRange[] range = new EssGDataRange[1];
		range[0] = new EssGDataRange(iRow, iCol, 1, 1);
		EssKROnlyOp krOnlyOp = new EssKROnlyOp(c, gridData, range, 144);
		krOnlyOp.SSExtract();
		results = krOnlyOp.performDataPoint();
		// A null or empty result becomes an exception, so callers never receive empty
		// EssGDataPointResults.
		if (results == null || results.length == 0)
		{
			throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDFUNCTION, 4, EssMessage.getLocalizedMessageString("ESSG_STR_INVALIDDATAPOINTRESULTS"));
		}
		else
		{
			result =  new EssGDataPointResults(results, (short) 1);
		}
		return result;
	}

	/**
	 * Split-query variant. A null connection and query language 0 are rejected, in that order,
	 * before any SSExt is built. Extraction always runs with level 1.
	 */
	public static EssGValue[][] performLocalKeepOnly(Connection c, long querylanguage, String queryString, EssGDataRange[] aRangesToKeep, long operOptions, EssGValue[][] gridData)throws EssMAPIException
	{
		//***** Sub Slicing Logic ******
		EssGValue[][] result = null;
		if (c == null)
		{
			throw new EssMAPIException(1030001);
		}
		else if(querylanguage == 0)
		{
			throw new EssMAPIException(EssMessage.ESSG_ERR_NULLARGUMENT);
		}
		else
		{
			SSExt ssExtObj = new SSExt(c, querylanguage, queryString, gridData, aRangesToKeep, 1007, operOptions);
			result =  ssExtObj.SSExtract(1);
		}
		return result;
	}

	//LocalRemoveOnly Functionality in a Split Query Scenario - Local Removeonly that will be used to eliminate results from collated results
	public static EssGValue[][] performLocalRemoveOnly(Connection c, long querylanguage, String queryString, EssGDataRange[] aRangesToKeep, long operOptions, EssGValue[][] gridData)throws EssMAPIException
	{
		//***** Sub Slicing Logic ******
		EssGValue[][] result = null;
		if (c == null)
		{
			throw new EssMAPIException(1030001);
		}
		else if(querylanguage == 0)
		{
			throw new EssMAPIException(EssMessage.ESSG_ERR_NULLARGUMENT);
		}
		else
		{
			SSExt ssExtObj = new SSExt(c, querylanguage, queryString, gridData, aRangesToKeep, 1008, operOptions);
			result =  ssExtObj.SSExtract(1);
		}
		return result;
	}
	// LocalDataPoint Functionality - To Deliver DataPoint Results
	public static EssGDataPointResults performLocalDataPoint(Connection c, long querylanguage, String queryString, long iRow, long iCol, EssGValue[][] gridData)throws EssMAPIException
	{
		EssGDataPointResults result =  null;
		String[] results = null;
		if (c == null)
		{
			throw new EssMAPIException(1030001);
		}
		else if(querylanguage == 0)
		{
			throw new EssMAPIException(EssMessage.ESSG_ERR_NULLARGUMENT);
		}
		else
		{
			// Constructing the Datarange with start row, start column and end row, end column
			EssGDataRange[] range = new EssGDataRange[1];
			range[0] = new EssGDataRange(iRow, iCol, 1, 1);
			SSExt ssExtObj = new SSExt(c, querylanguage, queryString, gridData, range, 1015, 0);
			// The return value is not used. The results are read from the SSExt object after
			// extraction.
			ssExtObj.SSExtract(1);
			results = ssExtObj.getLocalDataPointResults();
			if (results == null || results.length == 0)
			{
				throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDFUNCTION, 4, EssMessage.getLocalizedMessageString("ESSG_STR_INVALIDDATAPOINTRESULTS"));
			}
			else
			{
				result =  new EssGDataPointResults(results, (short) 1);
			}
		}
		return result;
	}

		/*
		The following steps are done in this method
			1. Does Checks
			2. Invokes the SSExt() and returns the split grids.
		 */
		public static EssGValue[][][] splitGrid(Connection c, long querylanguage, String QueryString, int IsExtract, EssGValue[][] currentGridData, EssGDataRange[] aRanges, long operOptions, int recurssiveLevels) throws EssMAPIException
		{
			if (c == null)
			{
				throw new EssMAPIException(1030001);
			}
			else if(querylanguage == 0)
			{
				throw new EssMAPIException(EssMessage.ESSG_ERR_NULLARGUMENT);
			}
			else
			{
				// Check if Passed in operation is allowed for splitting
				if (!(IsExtract == 1 || IsExtract == 8 ||
					  IsExtract == 7 || IsExtract == 9 ||
					  IsExtract == 3 || IsExtract == 5))
				{
					throw new EssMAPIException(EssMessage.getLocalizedMessageString("This_operation_is_not_supported_for_splitting"));
				}
			}
			SSExt ssExtObj = new SSExt(c, querylanguage, QueryString, currentGridData, aRanges, IsExtract, operOptions);
			ssExtObj.SSExtract(recurssiveLevels);
			return ssExtObj.getSplitGrids();
		}
		/**
		 *
		 *   <p>
		 *   This method will merge the corresponding split operations results if available in the Vector
		 *   and return the complete result back to user
		 *   <p>
		 *
		 */
		public static EssGValue[][] mergeSplitOpResults(Vector vResultSubSets)throws EssMAPIException
		{
			// Every element must be an EssGValue[][], or the cast throws ClassCastException.
			// Vector order is kept, and an empty Vector yields a zero-length array.
			EssGValue[][][] resultSubSets = new EssGValue[vResultSubSets.size()][][];
			for (int i = 0; i < vResultSubSets.size(); i++)
			{
				resultSubSets[i] = (EssGValue[][])vResultSubSets.elementAt(i);
			}
			return EssSplitQuery2.mergeSplitOpResults(resultSubSets);
		}
		/**
		 *
		 *   <p>
		 *   This method will merge the corresponding split operations results if available in the array
		 *   and return the complete result back to user
		 *   <p>
		 *
		 */
		public static EssGValue[][] mergeSplitOpResults(EssGValue[][][] resultSubSets)throws EssMAPIException
		{
			return EssSplitQuery2.mergeSplitOpResults(resultSubSets);
		}

	public static native Object[] getResultsEx(Connection c) throws EssMAPIException;
	public static native void freePFResults(Connection c, long handle) throws EssMAPIException;
	public static native void beginCascade(Connection c, EssGDataRange[] range, EssGCascadeInfo oCascadeInfo, long operOptions)throws EssMAPIException;

	/**
	 * Returns number of Cascade results
	 */
	public static int getNumOfCascadeResults(Connection c)throws EssMAPIException
	{
		// The cascade getters only delegate to the connection. No index or state check is made
		// here.
		return c.getNumberOfCascadeReports();
	}

	/**
	 * Returns Cascade result for a valid index
	 */
	public static EssGValue[][] getCascadeResult(Connection c, int iIndex)throws EssMAPIException
	{
		return c.getCascadeReport(iIndex);
	}

	/**
	 * Returns all the Cascade results as 3 dimensional array
	 */
	public static EssGValue[][][] getAllCascadeResult(Connection c)throws EssMAPIException
	{
		return c.getAllCascadeReports();
	}

	/**
	 * Creates the Slice To Go model and sends the grid data to it through a new connection.
	 */
	public static void createSliceToGo(Connection c, String outlineName, String viewSliceName, String applicationName, String serverName, String username, String sPassword, String domainname, EssGValue[][] pData) throws EssMAPIException
	{
		EssSliceToGo.create(c.getContextHandle(), applicationName, serverName, username, outlineName, viewSliceName, sPassword, domainname, pData);

		// Create a new handle for holding values for new model/slice creation
		c = openConnection(serverName, username, applicationName, sPassword, domainname, true);
		// The connection is closed even if any step from here on throws.
		try
		{
			beginUpdate(c, 1L);
			sendData(c, pData);
			performOperation(c);
			endOperation(c);
		}
		finally
		{
			closeConnection(c);
		}
	}


}
