/*
 * Turns each grid action on an EssGConnection into a network exchange with the server, and turns
 * the reply back into grid data. Most actions read the connection's action and retrieval options
 * and fold them into an action code, a cdtOpt bit set and a format bit set from getFormat. A
 * create*Input helper then encodes the grid, ranges and codes into a batch through EssGSSTable,
 * the batch is sent as request 10105, and a matching read* helper parses the reply. Most exchanges
 * use the connection's shared EssNetClient session, disconnect and close it on success, and end in
 * closeSession from a finally block. Report methods instead send a report spec or file name,
 * collect tab- and newline-separated text and convert it into an EssGValue grid.
 */
package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLROWinApp;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.olap.main.main_direct.EssDataInputStream;
import com.ralnetia.services.olap.main.main_direct.EssFloatingDecimal;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.ralnetia.services.olap.main.main_direct.EssNetPacketHeader;
import com.ralnetia.services.olap.server.qry.EssKROnlyOp;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
	Operation wraps the grid network calls.
	Each function corresponds to a client action.
*/

class Operation
{
	private static Object sync = new Object();

	/**
	 * When true, reportST writes the raw report bytes to barr.dat and reportWorks writes the
	 * joined report text to ees_report18_out.dat, both in the working directory, before
	 * conversion.
	 */
	private static boolean bDebugReport = false;

	/**
	 * Formula handling codes chosen by the retrieve-style actions and passed to readRetrieve as
	 * actionOpt alongside bFormulas; NONE is paired with bFormulas false, while SAVE or FILL is
	 * paired with true.
	 */
	private static final short SS_FORMULANONE = 0;
	private static final short SS_FORMULASAVE = 1;
	private static final short SS_FORMULAWRITE = 2;
	private static final short SS_FORMULAFILL = 3;

	// Connect/disconnect

	static EssGConnection login(String serverName, String userName, String password,
		String appName, String dbName, int loginMode, boolean externalAuth)
	throws EssMAPIException
	{
		// Logs in through EssMAPIDir, then rebuilds the result as an EssGConnection that carries
		// the same API, context and instance handles, session and identity fields; if Login
		// returns null, null is returned and nothing is registered.
		EssGConnection conn = null;

		Connection c = null;

		try
		{
			c = EssMAPIDir.Login(serverName, userName, password, null, null, loginMode, externalAuth);

			if(c != null)
			{
				conn = new EssGConnection(c.getAPIHandle(), 10L,
							   c.getContextHandle(), c.getInstanceHandle());
				conn.setSession(c.getSession());
				conn.setUserName(c.getUserName());
				conn.setPassword(c.getPassword());
				conn.setLoginID(c.getLoginID());
				conn.setServerName(c.getServerName());
				conn.setServerVersion(c.getServerVersion());

				// The session's owner is pointed at the new wrapper, and the registry entry is
				// swapped from the plain Connection to the wrapper, so later lookups through
				// Connection find the grid connection rather than the discarded one.
				conn.getSession().setOwnerConnection(conn);

				Connection.unregisterConnection(c);
				Connection.registerConnection(conn);
			}
		}
		catch(EssMAPIException e)
		{
			throw e;
		}

		return conn;
	}

	/**
	 * Builds and registers the wrapper the same way login does, except that the recorded user name
	 * is the suglogId argument instead of the name reported by the returned Connection.
	 */
	static EssGConnection loginEx(String serverName, String suglogId, String pwd, String providerName, String clusterName)
	throws EssMAPIException
	{
		EssGConnection conn = null;

		Connection c = null;

		try
		{
			c = EssMAPIDir.LoginEx(serverName, pwd, providerName, clusterName);

			if(c != null)
			{
				conn = new EssGConnection(c.getAPIHandle(), 10L,
							   c.getContextHandle(), c.getInstanceHandle());
				conn.setSession(c.getSession());
				conn.setUserName(suglogId);
				conn.setPassword(c.getPassword());
				conn.setLoginID(c.getLoginID());
				conn.setServerName(c.getServerName());
				conn.setServerVersion(c.getServerVersion());

				conn.getSession().setOwnerConnection(conn);

				Connection.unregisterConnection(c);
				Connection.registerConnection(conn);
			}
		}
		catch(EssMAPIException e)
		{
			throw e;
		}

		return conn;
	}


	static void setActive(Connection conn, String appName, String dbName)
	throws EssMAPIException
	{
		// If activation fails, the connection is logged out and any error from that logout is
		// dropped, so the exception the caller sees is always the original SetActive failure.
		try {
			EssMAPIDir.SetActive(conn,appName,dbName);
		}
		catch (EssMAPIException e) {
			try {
				Operation.logout(conn);
			}
			catch (Exception e2) {}
			throw e;
		}
	}

	static void logout(Connection conn)
	throws EssMAPIException
	{
		EssMAPIDir.Logout(conn);
	}

	static String[] reportAsString(EssGConnection refConn, boolean bUseGrid, boolean bAutoRotate)
	throws EssMAPIException
	{
		// caller is the first value sent after the request header; the spec-based report methods
		// send 0 followed by the report spec, while the file-based ones send 1 followed by app,
		// database and file name.
		int caller = 0;
		String[] report = null;

		EssNetClient client = refConn.getSession();

		try {
			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			// Send order is fixed: request header, caller as a short, the two flags as booleans,
			// then the spec. The response and checkNetError must come before any data is read, so
			// that server errors surface as exceptions.
			client.adNetSendRequest(10100, 4, refConn.getLoginID());
			client.adNetSendData(new Short((short) caller), 4, 2);

			client.adNetSendData(new Boolean(bUseGrid), 9, 1);
			client.adNetSendData(new Boolean(bAutoRotate), 9, 1);
			client.adNetSendData(refConn.getReportSpec(), 10, 0);
			client.adNetReceiveResponse();
			EssMAPIDir.checkNetError(refConn,client);
			String key = null;

			ArrayList v = new ArrayList();
			// Chunks are read as strings until adNetReceiveData returns null; when no chunk
			// arrives, report stays null rather than becoming an empty array.
			while(true){
				key = (String) client.adNetReceiveData((short) 10);
				if(key == null)
					break;
				else
					v.add(key);
			}
			if(v.size() > 0)
				report = (String []) v.toArray(new String [v.size()]);
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			try {
				client.reqDisconnect();
			}
			catch (IOException e) {}
			client.close();
		}

		return report;
	}

	static byte[] reportAsByteArray(EssGConnection refConn, boolean bUseGrid, boolean bAutoRotate)
	throws EssMAPIException
	{
		int caller = 0;
		byte[] report = null;

		EssNetClient client = refConn.getSession();

		try {
			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			client.adNetSendRequest(10100, 4, refConn.getLoginID());
			client.adNetSendData(new Short((short) caller), 4, 2);

			client.adNetSendData(new Boolean(bUseGrid), 9, 1);
			client.adNetSendData(new Boolean(bAutoRotate), 9, 1);
			client.adNetSendData(refConn.getReportSpec(), 10, 0);
			client.adNetReceiveResponse();
			EssMAPIDir.checkNetError(refConn,client);
			byte[] key = null;

			// Chunks are appended into a buffer that starts at 20480 bytes and doubles until the
			// next chunk fits; for example, a first chunk of 50000 bytes grows it 20480 to 40960
			// to 81920 before the copy.
			byte[] alloc = new byte[20480];
			int allocLen = 0;
			int keyLen = 0;

			while((key = client.adNetReceiveStringAsByteArray((short) 10)) != null) {
				keyLen = key.length;
				while (keyLen + allocLen > alloc.length) {
					byte[] newAlloc = new byte[alloc.length * 2];
					System.arraycopy(alloc, 0, newAlloc, 0, allocLen);
					alloc = newAlloc;
					newAlloc = null;
				}
				System.arraycopy(key, 0, alloc, allocLen, keyLen);
				allocLen += keyLen;
			}
			// The result is trimmed to exactly allocLen bytes; when no chunks arrive it is an
			// empty array rather than null, which getDataRangeFromByteArray turns into a 0 by 0
			// range.
			report = new byte[allocLen];
			System.arraycopy(alloc, 0, report, 0, allocLen);
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			try {
				client.reqDisconnect();
			}
			catch (IOException e) {}
			client.close();
		}

		return report;
	}

	static String[] reportFileAsString(EssGConnection refConn, boolean bUseGrid, boolean bAutoRotate)
	throws EssMAPIException
	{
		// The file variant sends caller 1 and adds the application and database names before the
		// report file name; on success it disconnects through this class's reqDisconnect, and
		// closeSession still runs in finally.
		int caller = 1;
		String[] report = null;

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			client.adNetSendRequest(10100, 6, refConn.getLoginID());
			client.adNetSendData(new Short((short) caller), 4, 2);

			client.adNetSendData(new Boolean(bUseGrid), 9, 1);
			client.adNetSendData(new Boolean(bAutoRotate), 9, 1);

			client.adNetSendData(refConn.getAppName(), 10, 0);
			client.adNetSendData(refConn.getDbName(), 10, 0);

			client.adNetSendData(refConn.getReportFile(), 10, 0);
			client.adNetReceiveResponse();
			EssMAPIDir.checkNetError(refConn,client);
			String key = null;

			ArrayList v = new ArrayList();
			while(true){
				key = (String) client.adNetReceiveData((short) 10);
				if(key == null)
					break;
				else
					v.add(key);
			}
			if(v.size() > 0)
				report = (String []) v.toArray(new String [v.size()]);

			// The success path disconnects and closes here; if anything above throws, the finally
			// block's closeSession performs the cleanup instead.
			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return report;
	}

	static byte[] reportFileAsByteArray(EssGConnection refConn, boolean bUseGrid, boolean bAutoRotate)
	throws EssMAPIException
	{
		int caller = 1;
		byte[] report = null;

		// Same request and trailer handling as reportFileAsString, but the chunks are collected as
		// raw bytes with the doubling buffer used by reportAsByteArray.
		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			client.adNetSendRequest(10100, 6, refConn.getLoginID());
			client.adNetSendData(new Short((short) caller), 4, 2);

			client.adNetSendData(new Boolean(bUseGrid), 9, 1);
			client.adNetSendData(new Boolean(bAutoRotate), 9, 1);

			client.adNetSendData(refConn.getAppName(), 10, 0);
			client.adNetSendData(refConn.getDbName(), 10, 0);

			client.adNetSendData(refConn.getReportFile(), 10, 0);
			client.adNetReceiveResponse();
			EssMAPIDir.checkNetError(refConn,client);
			byte[] key = null;

			byte[] alloc = new byte[20480];
			int allocLen = 0;
			int keyLen = 0;

			while((key = client.adNetReceiveStringAsByteArray((short) 10)) != null) {
				keyLen = key.length;
				while (keyLen + allocLen > alloc.length) {
					byte[] newAlloc = new byte[alloc.length * 2];
					System.arraycopy(alloc, 0, newAlloc, 0, allocLen);
					alloc = newAlloc;
					newAlloc = null;
				}
				System.arraycopy(key, 0, alloc, allocLen, keyLen);
				allocLen += keyLen;
			}
			report = new byte[allocLen];
			System.arraycopy(alloc, 0, report, 0, allocLen);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return report;
	}

	static Object retrieve(EssGConnection refConn)
	throws EssMAPIException
	{
		// Retrieves the connection's current grid with no ranges and returns the grid parsed by
		// readRetrieve, or null when the reply carries no data or the grid was stored as a byte
		// array on the connection.
		Object grid = null;

		EssGGridOption opt = refConn.getRetrievalOptions();
		EssNetClient client = null;

			try {
				client = refConn.getSession();

				client.connect(refConn.getServerName(), refConn.getServerPort(),
					refConn.getIfAppNative(), refConn.getNativeCharset());

			// netAttr 12 is the attribute passed with every huge-data batch sent by the grid
			// actions in this class.
			short netAttr = 12;

			short cdtOpt = 0;

			boolean bFormulas = false;

			int formulaOpt = Operation.SS_FORMULANONE;

			long actionOptions = refConn.getActionOptions();

			// Bit 1 of the action options takes precedence over bit 2: options 3 select action 17,
			// options 2 select 18, options 0 select 16. Both 17 and 18 also start cdtOpt at 1.
			int actionType = 0;
			if((actionOptions & 1L) != 0){
				actionType = 17;
				cdtOpt = 1;
			}
			else if((actionOptions & 2L) != 0){
				actionType = 18;
				cdtOpt = 1;
			}
			else
				actionType = 16;

			// Formulas are requested only when the option is on and isSheetEmpty finds at least
			// one cell of a type other than 4 or 14; an all-blank sheet is retrieved without
			// formula handling.
			if(refConn.getRetrievalOptions().getOptionFormulas() && ! isSheetEmpty(refConn)){
				bFormulas = true;

				cdtOpt |= 0x2000;
				formulaOpt = Operation.SS_FORMULASAVE;
				}

			// Update mode adds bit 2, and 0x4cc is ORed into every retrieve's cdtOpt regardless of
			// the other options.
			cdtOpt |= (opt.getOptionUpdateMode()) ? 2 : 0;
				cdtOpt |= 0x4cc;

				int format = getFormat(opt);

			 	// Ranges are passed as null, so the whole grid is retrieved; an empty EssGValue
			 	// grid is replaced by a single blank cell inside createInput.
			 	byte[] batch = createInput(refConn, refConn.getGrid(),
						(short) actionType, cdtOpt, format, null, opt);

				client.adNetSendRequest(10105, 1, refConn.getLoginID());
				client.adNetSendHugeData(batch, netAttr);
				// bFormulas tells readRetrieve to read the action and formula (DIP) sections that
				// follow the reply header, storing them on the connection when any are present.
				grid = readRetrieve(client, refConn, bFormulas, (short) formulaOpt);

				reqDisconnect(client);
				client.close();
			}
			catch(IOException ioe){
				throw new EssMAPIException(ioe.getMessage());
			}
			finally {
				closeSession(refConn);
			}

		return grid;
	}

	/**
	 * Returns true when every cell inside the connection's data range has cell type 4 or 14, and
	 * false at the first other type; a zero-row or zero-column range therefore counts as empty.
	 */
	private static boolean isSheetEmpty(EssGConnection refConn) throws EssMAPIException{

		EssGDataRange dataRange = refConn.getDataRangeFromGrid(refConn.getGrid());
		EssGValue [][] grid = ( EssGValue [][])refConn.getGrid() ;
		for(int i = 0; i< dataRange.getNumRows();i++){
			for(int j = 0; j< dataRange.getNumColumns();j++){
				if((grid[i][j].getCellTypebyValue() != 4 &&
					grid[i][j].getCellTypebyValue() != 14)) {

					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Builds the same batch as retrieve, without the formula step, and hands the server's raw
	 * reply bytes to ServerAsDll.CallSSExtract instead of parsing them with readRetrieve.
	 */
	static Object retrieveAgainstServerAsDll(EssGConnection refConn)
	throws EssMAPIException
	{
		Object grid = null;
		byte[] batch;
		byte[] retBatch;

		EssGGridOption opt = refConn.getRetrievalOptions();
		EssNetClient client = null;

		try {
			short netAttr = 12;
			int actionType = 0;
			int cdtOpt = 0;

			long actionOptions = refConn.getActionOptions();

			if((actionOptions & 1L) != 0){
				actionType = 17;
				cdtOpt = 1;
			}
			else if((actionOptions & 2L) != 0){
				actionType = 18;
				cdtOpt = 1;
			}
			else
				actionType = 16;

			cdtOpt |= (opt.getOptionUpdateMode()) ? 2 : 0;
			cdtOpt |= 0x4cc;
			int format = getFormat(opt);

			batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, null,
										opt);

			// code to send batch to the server
			client = refConn.getSession();
			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			client.adNetSendRequest(10105, 1, refConn.getLoginID());

			// hand the packed batch to the dll
			retBatch = client.adNetHugeDataGetAsByteArray(batch, netAttr);
			ServerAsDll.CallSSExtract(retBatch);
			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return grid;
	}

	/**
	 * Runs retrieve, lock or lock-and-retrieve through EssConditionalRetrieve on the client side
	 * rather than by sending a batch from this method, then optionally re-retrieves for styles.
	 */
	static EssGValue[][] condretrieve(EssGConnection refConn)
		throws EssMAPIException
	{
		EssGValue[][] grid = null;

		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			// With bit 0x1000 removed, only the exact values 1 and 2 are special: 1 adds flag 2
			// and gives op 8, 2 adds flag 4 and gives op 9, and any other value, such as 3, adds
			// flag 1 and gives op 1.
			long actionOptions = refConn.getActionOptions() & ~0x1000L;
			int bitwiseFlags = 16384;
			if (actionOptions == 1L)
					bitwiseFlags |= 2;
			else if (actionOptions == 2L)
					bitwiseFlags |= 4;
			else
					bitwiseFlags |= 1;

			int op = 0;
			if((bitwiseFlags & 1) != 0)
				op = 1;
			else if((bitwiseFlags & 2) != 0)
				op = 8;
			else if((bitwiseFlags & 4) != 0)
				op = 9;

			EssConditionalRetrieve condRet = new EssConditionalRetrieve();
			// The last argument tests flag 8, which none of the flag combinations built above
			// contain, so it is passed as false.
			grid = condRet.compatibilityMode(refConn, null, (EssGValue[][]) refConn.getGrid(), opt, refConn.getReportSpec(), op, (bitwiseFlags & 8) > 0);

			// Restyling only runs for a non-empty result and only when the connection's
			// re-retrieve flag is set.
			if(grid != null && grid.length > 0 && grid[0].length > 0)
			{
				// reretrieve if data or visual options need to be applied
				if(refConn.getReRetrieve())
					grid = essgRetrieveForStyles(refConn, grid);
			}
		}
		catch (EssMAPIException e)
		{
			throw e;
		}
		catch (Exception e) {
			throw new EssMAPIException(e.getMessage());
		}

		return grid;
	}

	/**
	 * Re-retrieves the grid from the server and merges cell attributes and some cell types from
	 * that retrieve into the given grid, returning the given grid updated in place.
	 */
	static EssGValue[][] essgRetrieveForStyles(EssGConnection refConn, EssGValue[][] grid)
	throws EssMAPIException
	{
		EssGGridOption opt = refConn.getRetrievalOptions();
		EssGValue[][] newgrid = null;

		EssGValue[][] reStyled = (EssGValue[][])null;

		int retrieveRows = grid.length;
		int retrieveCols = grid[0].length;

		// The range spans the whole incoming grid, so essgMergeStyles can reject a server grid
		// that comes back larger than it.
		EssGDataRange dataRange = new EssGDataRange(0,0, retrieveRows, retrieveCols);

		reStyled = grid;

		// The grid to restyle becomes the connection's grid so the nested retrieve sends it; the
		// re-retrieve flag is cleared first, so callers that check it afterwards do not restyle
		// again.
		refConn.setGrid(grid);
		refConn.setReRetrieve(false);

		boolean bSuppressMissing = opt.getOptionSupressMissing();
		boolean bSuppressZeroes = opt.getOptionSupressZeros();

		// Suppression is switched off for the nested retrieve so the server returns every row and
		// column. A suppressed, smaller grid would not line up cell for cell with the grid being
		// restyled. Both options are restored once retrieve finishes, even if it fails.
		if (bSuppressMissing || bSuppressZeroes) {
			opt.setOptionSupressMissing(new Boolean(false));
			opt.setOptionSupressZeros(new Boolean(false));
		}

		// Action options are reset to 0 so the nested retrieve takes its plain path with action 16
		// and no lock bits; they are not restored afterwards.
		refConn.setActionOptions(0);

		try {
			newgrid = (EssGValue[][]) retrieve(refConn);
		}
		finally {
			if (bSuppressMissing)
				opt.setOptionSupressMissing(new Boolean(true));
			if (bSuppressZeroes)
				opt.setOptionSupressZeros(new Boolean(true));
		}

		// A non-zero result from the merge, which happens when the server grid is larger than the
		// original, is reported as a failed grid operation.
		if (essgMergeStyles(dataRange, reStyled, newgrid) != 0)
			throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED,
									   4,
									   EssMessage.getLocalizedMessageString("Grid_operation_failed"));

		return reStyled;
	}

	/**
	 * Returns 0 when srcGrid is null or empty or has been merged, and returns 1 without changing
	 * anything when srcGrid has more rows or columns than dataRange.
	 */
	private static int essgMergeStyles(EssGDataRange dataRange, EssGValue [][] origGrid, EssGValue [][] srcGrid)
	{
		if (srcGrid == null || srcGrid.length == 0 || srcGrid[0].length == 0)
			return 0;

		int srcRow;
		int srcCol;

		int numRows = srcGrid.length;
		int numCols = srcGrid[0].length;

		if (numRows > dataRange.getNumRows() || numCols > dataRange.getNumColumns())
			return 1;

		EssGValue inValue;
		EssGValue outValue;

		// Cells are matched by position from the top-left corner; origGrid cells beyond srcGrid's
		// size are left untouched.
		for (srcRow = 0; srcRow < numRows; srcRow++)
			for (srcCol = 0; srcCol < numCols; srcCol++) {
				inValue = srcGrid[srcRow][srcCol];
				outValue = origGrid[srcRow][srcCol];

				// When both cells have type 7, the grid slot takes the server's cell object.
				// Attributes are then copied onto outValue, the cell object read before any
				// replacement.
				if (inValue.getCellTypebyValue() == 7 &&
					outValue.getCellTypebyValue() == 7) {
					origGrid[srcRow][srcCol] = inValue;
				}

				outValue.setAttributesValue(inValue.getAttributesValue());
				// Only two type upgrades are made: server type 10 over local 1 or 11 becomes 10,
				// and server type 19 over local 18 or 21 becomes 19; every other type pairing
				// keeps the local type.
				if (inValue.getCellTypebyValue() == 10 &&
					(outValue.getCellTypebyValue() == 1 ||
					 outValue.getCellTypebyValue() == 11))
					outValue.setCellTypeByValue(10);
				else if (inValue.getCellTypebyValue() == 19 &&
						 (outValue.getCellTypebyValue() == 18 ||
						  outValue.getCellTypebyValue() == 21))
					outValue.setCellTypeByValue(19);
			}

		return 0;
	}

	// Actions of THIS application

	// Drill or link on the selected ranges; a link response yields the linked objects
	static ArrayList drillOrLink(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 176 over the selected ranges and returns either the linked objects parsed
		// from a link reply or a one-element list holding the reply grid.
		ArrayList features = null;

		EssNetClient client;

		try {
			client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			long actionOptions = refConn.getActionOptions();
			EssGGridOption opt = refConn.getRetrievalOptions();

			short netAttr = 12;
			int actionType = 176;

			// The action options carry both the drill kind in their low bits and the flags 0x80
			// and 0x100, which is why the mask ~0x180 is applied before the kind is examined.
			int drillType = (int) actionOptions;
			int drillDir = 0;

			// Any non-zero action options mark the connection as zooming.
			if(actionOptions == 0L)
				refConn.setIfZoom(false);
			else
				refConn.setIfZoom(true);

			// With no kind bits set, the option's drill level is used instead; if that lookup
			// throws, the kind stays 0 and the switch falls to its default.
			if((drillType & ~0x180) == 0) // No drilltype (single, sibling, etc) set
			{
				try
				{
					drillType = refConn.getRetrievalOptions().getOptionDrillLevel().getValue();
				}
				catch (Exception e) {	}
			}

			// Kinds 1 to 7 map to codes 48, 49, 50, 52, 53, 54 and 51, and anything else maps to
			// 48. For example, options 0x82 mask to 2, giving 49.
			switch((drillType & ~0x180)){
				case 0x01:
					drillType = 48;
				break;
				case 0x02:
					drillType = 49;
				break;
				case 0x03:
					drillType = 50;
				break;
				case 0x04:
					drillType = 52;
				break;
				case 0x05:
					drillType = 53;
				break;
				case 0x06:
					drillType = 54;
				break;
				case 0x07:
					drillType = 51;
				break;
				default:
					drillType = 48;
			}

			// Bit 0x80 requests location and adds cdtOpt bit 32; with options 0x82, wantLocation
			// is 1.
			int wantLocation = (actionOptions & 0x80L) != 0? 1 : 0;

			int cdtOpt = (
				(refConn.getRetrievalOptions().getOptionIncludeSelection()? 4096 : 0) |
				(refConn.getRetrievalOptions().getOptionSelOnly()? 16 : 0) |
				(refConn.getRetrievalOptions().getOptionSelGroup()? 256 : 0) |
				(wantLocation != 0? 32 : 0));

			// Bit 1 of the action options adds 2048; the fixed 0x4cc is ORed in as for the other
			// grid actions.
			cdtOpt |= ((actionOptions & 1) > 0)? 2048 : 0;
			cdtOpt |= (opt.getOptionUpdateMode()) ? 2 : 0;
			cdtOpt |= 0x4cc;

			int format = getFormat(opt);

			// This is the overload with a dimension argument; since every mapped drillType is at
			// least 48, a link type entry (drillType, 0) is always written after the format
			// option.
			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										drillType, drillDir, opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());
			client.adNetSendHugeData(batch, netAttr);

			features = readDrillOrLink(client, refConn);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return features;
	}

	/*
		Purpose: Drill across
	*/
	static Object drillAcross(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 177 with one link entry of type 1 naming the selected linked object's
		// handle, and returns the grid parsed from the reply.
		Object grid = null;

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;

			int actionType = 177;

			int format = getFormat(refConn.getRetrievalOptions());
			int cdtOpt = 0;

			// A selected linked object must be set on the connection, since its descriptor
			// supplies the handle written into the batch.
			EssGLinkedObject selObj = refConn.getSelectedObject();
			byte[] batch = createDrillAcrossInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										selObj.getLro(), refConn.getRetrievalOptions());

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			grid = readDrillAcross(client, refConn);
			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return grid;
	}

	/*
		Purpose: Delete Lro objects fom the grid of cells
	*/
	static int deleteLROs(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 180 over the selected ranges and returns the reply's response code, which
		// is 0 on success because any non-zero response throws while the reply is read.
		int ret = 0;

		long actionOptions = refConn.getActionOptions();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());

			int actionType = 180;

			// cdtOpt is 128 without the 0x4cc bits, and the batch names link type 0 with a handle
			// built from an empty cell address and object 0.
			int cdtOpt = 128;

			int format = getFormat(refConn.getRetrievalOptions());

			byte[] batch = createDeleteLROsInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										refConn.getRetrievalOptions());

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, (short) 12);

			ret = readDeleteLROs(client, refConn);
			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return ret;
	}

	/*
		Purpose: Create Lro objects in the grid of cells
	*/
	static int createLRO(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 178 to create one linked object from the connection's descriptor, then
		// records the server's handle and update date on the selected object, uploading the file
		// for application objects.
		int ret = 0;

		long actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();
		EssLRODESC lroDesc = refConn.getLRODesc();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());

			int actionType = 178;
			int cdtOpt = 0;
			short respOpt = 0;

			switch(lroDesc.getObjType()) {
				case 2:
					respOpt = 2;
				break;
				case 3:
					respOpt = 3;
				break;
				case 4:
					respOpt = 4;
				break;
			}
			int format = getFormat(opt);

			// Only object types 2, 3 and 4 get link type entries and a payload in the batch; see
			// createLROCreateInput.
			byte[] batch = createLROCreateInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										lroDesc, opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, (short) 12);

			// true makes readCreateLRO store the new handle and date and, for type 3 objects,
			// upload the local file after the request session is disconnected.
			ret = readCreateLRO(client, refConn, true);
			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return ret;
	}

	static Object zoomIn(EssGConnection refConn)
	throws EssMAPIException
	{
		// Drills into the selected ranges by sending the mapped drill code itself as the action
		// type, and returns the grid from readRetrieve.
		Object grid = null;

		try{
			int drillType = 1;
			int zoomType = 0;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			int actionOptions = refConn.getActionOptions();
			EssGGridOption opt = refConn.getRetrievalOptions();

			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());

			// Flag 0x100 sets zoomType 1, but 0x80 is checked second and resets it to 0, so with
			// both set the result is 0 and cdtOpt bit 32 stays off.
			if ((actionOptions & 0x100) != 0) zoomType = 1;
			if ((actionOptions & 0x80) != 0) zoomType = 0;

			// Unlike drillOrLink, the fallback drill level is not masked again before the switch,
			// so a level outside 1 to 7 maps to the default 48.
			drillType = actionOptions & ~0x180;
			if(drillType == 0) // No drilltype (single, sibling, etc) set
			{
				try
				{
					drillType = refConn.getRetrievalOptions().getOptionDrillLevel().getValue();
				}
				catch (Exception e) {	}
			}

			switch(drillType){
				case 0x01:
					drillType = 48;
				break;
				case 0x02:
					drillType = 49;
				break;
				case 0x03:
					drillType = 50;
				break;
				case 0x04:
					drillType = 52;
				break;
				case 0x05:
					drillType = 53;
				break;
				case 0x06:
					drillType = 54;
				break;
				case 0x07:
					drillType = 51;
				break;
				default:
					drillType = 48;
			}

			short netAttr = 12;

			int cdtOpt = 0;
			// Selection options add 4096, 16 and 256, zoomType 1 adds 32 and update mode adds 2;
			// the fixed 0x4cc follows.
			cdtOpt |= (
				(opt.getOptionIncludeSelection()? 4096 : 0) |
				(opt.getOptionSelOnly()? 16 : 0) |
				(opt.getOptionSelGroup()? 256 : 0) |
				(zoomType != 0? 32 : 0) |
				(opt.getOptionUpdateMode()? 2 : 0)
				);
			cdtOpt |= 0x4cc;

			// Formula zoom needs the formula option, the zoom option and a non-empty sheet; it
			// adds 0x2000 and 0x8000, and FormulaFill chooses SS_FORMULAFILL over SS_FORMULASAVE.
			if(opt.getOptionFormulas() && opt.getOptionFormulaZoom() && ! isSheetEmpty(refConn)){
				bFormulas = true;

				cdtOpt |= (0x2000 | 0x8000);
				if( opt.getOptionFormulaFill())
					formulaOpt = SS_FORMULAFILL;
				else
					formulaOpt = SS_FORMULASAVE;
			}

			int format = getFormat(opt);

			// The drill code from the switch, 48 to 54, is sent as the action type instead of a
			// fixed action code.
			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) drillType, (short) cdtOpt, format, refConn.getRanges(), opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			grid = readRetrieve(client, refConn, bFormulas, (short)formulaOpt);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return grid;
	}
	static Object zoomOut(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 64 over the selected ranges with the selection and update-mode bits, and
		// returns the grid from readRetrieve.
		Object grid = null;

		long actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;
			int actionType = 0;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			actionType = 64;
			int cdtOpt = (
				(opt.getOptionIncludeSelection()? 4096 : 0) |
				(opt.getOptionSelOnly()? 16 : 0) |
				(opt.getOptionSelGroup()? 256 : 0) |
				(opt.getOptionUpdateMode()? 2 : 0)
				);
			cdtOpt |= 0x4cc;

			// Unlike zoomIn, formula handling here does not check isSheetEmpty and adds only
			// 0x8000 to cdtOpt.
			if(opt.getOptionFormulas() && opt.getOptionFormulaZoom()){
				bFormulas = true;

				cdtOpt |= 0x8000;
				formulaOpt = SS_FORMULASAVE;
			}

			int format = getFormat(opt);

			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);
			grid = readRetrieve(client, refConn, bFormulas, (short)formulaOpt);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return grid;
	}

	static Object pivot(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 80 over the selected ranges with only the update-mode bit and 0x4cc, never
		// requesting formulas, and returns the grid from readRetrieve.
		Object grid = null;

		long actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;
			int actionType = 0;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			actionType = 80;
			int cdtOpt = (opt.getOptionUpdateMode()) ? 2 : 0;
			cdtOpt |= 0x4cc;

			int format = getFormat(opt);

			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			grid = readRetrieve(client, refConn, bFormulas, (short)formulaOpt);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return grid;
	}

	static EssGValue[][] condzoomIn(EssGConnection refConn)
		throws EssMAPIException
	{
		// Zooms in on the client through EssConditionalRetrieve, using only the first selected
		// range, and restyles the result when the re-retrieve flag is set.
		EssGValue[][] grid = null;

		EssGGridOption opt = refConn.getRetrievalOptions();

		try
		{
			long actionOptions = refConn.getActionOptions();
			int bitwiseFlags = 0;
			int op;

			// Action bit 0x100 leads to flag 0x80 and op 3; without it the flag is 0x100 and op 2.
			if ((actionOptions & 0x100L) > 0)
				bitwiseFlags |= 0x80;
			else
				bitwiseFlags |= 0x100;

			actionOptions &= ~0x1000L;
			int extractFlags = 16384;

			if((bitwiseFlags & 0x80) != 0)
				op = 3;
			else
				op = 2;

			EssConditionalRetrieve condRet = new EssConditionalRetrieve();
			EssGDataRange dataRange = null;
			// Only the first range is used; with no ranges a 0,0,0,0 range is passed.
			ArrayList rangesList = refConn.getRanges();
            if((rangesList != null) && (rangesList.size() > 0))
                dataRange = (EssGDataRange) rangesList.get(0);
			else
				dataRange = new EssGDataRange(0,0,0,0);

			// extractFlags is 16384, which has no bit 8, so the last argument is false.
			grid = condRet.compatibilityMode(refConn, dataRange, (EssGValue[][]) refConn.getGrid(), opt, refConn.getReportSpec(), op, (extractFlags & 8) > 0);
			if (grid != null && grid.length > 0 && grid[0].length > 0 && refConn.getReRetrieve())
				grid = essgRetrieveForStyles(refConn, grid);
		}
		catch (EssMAPIException e)
		{
			throw e;
		}
		catch (Exception e) {
			throw new EssMAPIException(e.getMessage());
		}

		return grid;
	}

	static Object keepOnly(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 112 over the selected ranges with the selection-only and update-mode bits,
		// and returns the grid from readRetrieve.
		Object grid = null;

		long actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;
			int actionType = 0;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			actionType = 112;
			int cdtOpt = (
				(opt.getOptionSelOnly()? 16 : 0) |
				(opt.getOptionUpdateMode()? 2 : 0)
				);
			cdtOpt |= 0x4cc;

			// Formula handling needs both the formula option and FormulaKAROnly, and adds 0x4000
			// to cdtOpt.
			if(opt.getOptionFormulas() && opt.getOptionFormulaKAROnly()){
				bFormulas = true;

				cdtOpt |= 0x4000;
				formulaOpt = SS_FORMULASAVE;
			}


			int format = getFormat(opt);

			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			grid = readRetrieve(client, refConn, bFormulas, (short)formulaOpt);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return grid;
	}
	static Object removeOnly(EssGConnection refConn)
	throws EssMAPIException
	{
		// Mirrors keepOnly with action 113 instead of 112, including the same formula rule.
		Object grid = null;

		long actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;
			int actionType = 0;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			actionType = 113;
			int cdtOpt = (
				(opt.getOptionSelOnly()? 16 : 0) |
				(opt.getOptionUpdateMode()? 2 : 0)
				);
			cdtOpt |= 0x4cc;

			if(opt.getOptionFormulas() && opt.getOptionFormulaKAROnly()){
				bFormulas = true;

				cdtOpt |= 0x4000;
				formulaOpt = SS_FORMULASAVE;
			}

			int format = getFormat(opt);

			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, refConn.getRanges(),
										opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			grid = readRetrieve(client, refConn, bFormulas, (short)formulaOpt);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
		return grid;
	}

	static EssGValue[][] keepOnlyLocal(EssGConnection refConn)
   throws EssMAPIException
   {
		// Runs keep-only locally through EssKROnlyOp with code 112, with no server request.
		int kr = 112;

		EssGDataRange[] ranges = null;
		ArrayList rangesList = refConn.getRanges();
		if (rangesList != null && rangesList.size() > 0)
		{
			ranges = new EssGDataRange[rangesList.size()];
			EssGDataRange tmpRange;
			for (int i=0; i < rangesList.size(); i++)
			{
				tmpRange = (EssGDataRange) rangesList.get(i);
				// Each range is copied into a new EssGDataRange so EssKROnlyOp works on its own
				// objects; with null or no ranges, null is passed.
				ranges[i] = new EssGDataRange(tmpRange.getStartRow(), tmpRange.getStartColumn(), tmpRange.getNumRows(), tmpRange.getNumColumns());
			}
		}
		EssKROnlyOp op = new EssKROnlyOp(refConn, (EssGValue[][]) refConn.getGrid(), ranges, kr);
		return op.SSExtract();
	}

	static EssGValue[][] removeOnlyLocal(EssGConnection refConn)
   throws EssMAPIException
   {
		// Runs remove-only locally through EssKROnlyOp with code 113, copying the ranges exactly
		// as keepOnlyLocal does.
		int kr = 113;

		EssGDataRange[] ranges = null;
		ArrayList rangesList = refConn.getRanges();
		if (rangesList != null && rangesList.size() > 0)
		{
			ranges = new EssGDataRange[rangesList.size()];
			EssGDataRange tmpRange;
			for (int i=0; i < rangesList.size(); i++)
			{
				tmpRange = (EssGDataRange) rangesList.get(i);
				ranges[i] = new EssGDataRange(tmpRange.getStartRow(), tmpRange.getStartColumn(), tmpRange.getNumRows(), tmpRange.getNumColumns());
			}
		}
		EssKROnlyOp op	 = new EssKROnlyOp(refConn, (EssGValue[][]) refConn.getGrid(), ranges, kr);
		return op.SSExtract();
   }

	static void update(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 32 with the whole grid and no ranges, and discards the parsed reply; when
		// the action options are exactly 1, a retrieve runs first.
		int actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			short netAttr = 12;
			int actionType = 0;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			// Options become 3, so the nested retrieve picks action 17 through bit 1; that
			// retrieve ends with its own closeSession before this method connects again below.
			if(actionOptions == 1){
				refConn.setActionOptions(actionOptions | 2);
				retrieve(refConn);
			}

			actionType = 32;
			int cdtOpt = (opt.getOptionUpdateMode()) ? 2 : 0;
			cdtOpt |= 0x4cc;
			int format = getFormat(opt);

			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());

			// The batch is built from the connection's grid after any retrieve above has run.
			byte[] batch = createInput(refConn, refConn.getGrid(),
										(short) actionType, (short) cdtOpt, format, null, opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			readRetrieve(client, refConn, bFormulas, (short)formulaOpt);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
	}

	static void eSSUpdate(EssGConnection refConn, boolean bUseGrid, boolean bAutoRetrieve, String text)
	throws EssMAPIException
	{
		// Sends request 10701 carrying caller 0, the two flags and the text, and checks both the
		// response code and the packet status; no data is read back.
		int caller = 0;
		int ret = 0;

		// A null text is sent as an empty string.
		if(text == null)
			text = "";

		EssNetClient client = refConn.getSession();

		try {
			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			client.adNetSendRequest(10701, 4, refConn.getLoginID());
			client.adNetSendData(new Short((short) caller), 4, 2);
			client.adNetSendData(new Boolean(bUseGrid), 9, 1);
			client.adNetSendData(new Boolean(bAutoRetrieve), 9, 1);
			client.adNetSendData(text, 10, 0);

			// A non-zero response code is raised with the client's last message; a zero code with
			// a missing header or a non-zero header status is raised with that code, using -1 for
			// a missing header.
			ret = client.adNetReceiveResponse();

			if(ret != 0){
				EssMessage mg = client.getLastMesg();
				throw new EssMAPIException(mg);
			}

			EssNetPacketHeader pk = client.getReceiveHeader();

			client.getDataInputStream();

			if(pk == null)
				ret = -1;
			else
				ret = pk.getStatus();

			if(ret != 0)
				throw new EssMAPIException(ret);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}
	}

	static void lock(EssGConnection refConn)
	throws EssMAPIException
	{
		// Locking is a retrieve with action options 2, which selects action 18 and cdtOpt bit 1
		// there; the options stay at 2 afterwards.
		refConn.setActionOptions(2);
		retrieve(refConn);
	}

	static Object cascade(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 105 with a list of members to cascade on, and returns every grid report
		// stored on the connection by readCascadeRetrieve.
		Object grid = null;

		try {
			short netAttr = 12;

			long actionOptions = refConn.getActionOptions();

			int retrieve = 0;

			EssGGridOption opt = refConn.getRetrievalOptions();

			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());

			EssGCascadeMember[] cascadeMembers = null;

			ArrayList v = new ArrayList();
			// Ranges and pull levels are parallel: range i uses getPullLevels()[i], so there must
			// be at least as many levels as ranges.
			for(int i=0; i<refConn.getRanges().size(); i++){
				v.addAll(getCascadeMembers(( EssGValue[][])refConn.getGrid(), (EssGDataRange) refConn.getRanges().get(i),
				refConn.getCascadeInfo().getPullLevels()[i]));
			}

			cascadeMembers = (EssGCascadeMember[]) v.toArray(new EssGCascadeMember[v.size()]);
			v = null;

			// Cascade uses cdtOpt 0, without the update-mode bit or the 0x4cc bits the other grid
			// actions add.
			retrieve = 105;
			int cdtOpt = 0;

			int format = getFormat(opt);
			byte[] batch = cascadeCreateInput(refConn, refConn.getGrid(),
										(short) retrieve, (short) cdtOpt, format, refConn.getRanges(),
										opt, cascadeMembers);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			grid = readCascadeRetrieve(client, refConn);

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			// The stack trace is printed before the IO error is rethrown as an EssMAPIException
			// carrying its message.
			ioe.printStackTrace();
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return grid;
	}

	// data point
	static EssGValue[][] dataPoint(EssGConnection refConn)
	throws EssMAPIException
	{
		// Sends action 144 for the first selected range and returns the reply as an EssGValue
		// grid; the range must lie inside the grid.
		EssGValue[][] grid = null;

		long actionOptions = refConn.getActionOptions();
		EssGGridOption opt = refConn.getRetrievalOptions();
		try {
			EssNetClient client = refConn.getSession();
			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;
			int actionType = 144;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;
			// Only the alias bit from the options is sent; none of the other getFormat bits are
			// used here.
			int format = 0;

			if(opt.getOptionAliasNames())
				format |= 0x200;

			EssGDataRange dataRange = EssGConnection.getDataRangeFromGrid(refConn, refConn.getGrid());
			EssGDataRange pointRange = (EssGDataRange)refConn.getRanges().get(0);

			long maxRow = dataRange.getNumRows();
			long maxCol = dataRange.getNumColumns();
			// For example, with a 10-row grid, a range starting at row 8 with 3 rows ends at 11,
			// which exceeds 10 and is rejected before anything is sent.
			if((pointRange.getStartRow() < 0) ||
			   ((pointRange.getStartRow() + pointRange.getNumRows()) > maxRow) ||
			   (pointRange.getStartColumn() < 0) ||
			   ((pointRange.getStartColumn() + pointRange.getNumColumns()) > maxCol))
				throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDATA,
										   4,
										   EssMessage.getLocalizedMessageString("ESSG_STR_INVALIDDATAPOINT"));

			byte[] batch = createInput(refConn, refConn.getGrid(),
							(short) actionType, (short) 0, format, refConn.getRanges(), opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			// The row return type is forced to 1 while the reply is parsed so an EssGValue grid
			// comes back, and the caller's type is restored in finally even if parsing fails.
			int currentRdrType = refConn.getGetRowsReturnType();
			refConn.setGetRowsReturnType(1);
			try {
				grid = (EssGValue[][])readRetrieve(client, refConn, bFormulas, (short)formulaOpt);
			}
			finally {
				refConn.setGetRowsReturnType(currentRdrType);
			}

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return grid;
	}

	static EssGValue[][] dataPointLocal(EssGConnection refConn)
	throws EssMAPIException
	{
		return (EssGValue[][])null;
	}

	static EssGValue cell(EssGConnection refConn, String [] param)
	throws EssMAPIException
	{
		// Sends action 128 with the given members as a one-row grid and returns the first cell of
		// the reply, or null when the reply has no grid.
		EssGValue[][] grid = null;

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;

			int actionType = 128;

			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			int format = getFormat(refConn.getRetrievalOptions());
			int cdtOpt = 0;

			int count = param.length;
			// members past the 19th or after the first null are ignored
			int x;
			// Counting stops at the 19th entry or at the first null; for example, {"a", "b", null,
			// "c"} gives a count of 2 and sends only "a" and "b".
			for (x=0; x<19; x++) {
				if (x >= count || param[x] == null) {
					break;
				}
			}
			count = x;
			EssGValue[][] cellGrid = new EssGValue[1][count];
			for (x=0; x<count; x++)
			{
			// Members are sent as STRINGEX when UTF-8 mode is on and as STRING otherwise.
			if(Constants.ifdefAD_UTF8()) {
					cellGrid[0][x] = new EssGValue(param[x], EssDatatype.STRINGEX);
				}
			else {
					cellGrid[0][x] = new EssGValue(param[x], EssDatatype.STRING);
				}
			}

			byte[] batch = createInput(refConn, cellGrid, (short) actionType, (short) cdtOpt, format, null, refConn.getRetrievalOptions());

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			// The row return type is set to 1 and restored as in dataPoint, so the grid[0][0]
			// below can be read as an EssGValue.
			int currentRdrType = refConn.getGetRowsReturnType();
			refConn.setGetRowsReturnType(1);
			try {
				grid = (EssGValue[][])readRetrieve(client, refConn, bFormulas, (short)formulaOpt);
			}
			finally {
				refConn.setGetRowsReturnType(currentRdrType);
			}

			reqDisconnect(client);
			client.close();
		}
		catch(IOException ioe){
			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		if (grid != null) {
			return grid[0][0];
		}
		else {
			return null;
		}
	}

	static String [] getMemberInfo(EssGConnection refConn, String member, short what,
				boolean fullyCalc)
	throws EssMAPIException
	{
		// Sends action 160 with one member cell and returns every reply cell's value as a string,
		// flattened row by row, or null when the reply has no grid.
		String[] alist = null;

		EssGValue[][] grid = null;

		EssGGridOption opt = refConn.getRetrievalOptions();

		try {
			EssNetClient client = refConn.getSession();

			client.connect(refConn.getServerName(), refConn.getServerPort(),
			 refConn.getIfAppNative(), refConn.getNativeCharset());
			short netAttr = 12;

			int actionType = 160;
			int selectType = 0;
			boolean bFormulas = false;
			int formulaOpt = SS_FORMULANONE;

			// Selectors 1 to 7 map to the same codes as the drill kinds (48, 49, 50, 52, 53, 54,
			// 51), 8 and 9 map to 64 and 65, and any other value throws before anything is sent.
			switch(what){
				case 1:
					selectType = 48;
					break;
				case 2:
					selectType = 49;
					break;
				case 3:
					selectType = 50;
					break;
				case 4:
					selectType = 52;
					break;
				case 5:
					selectType = 53;
					break;
				case 6:
					selectType = 54;
					break;
				case 7:
					selectType = 51;
					break;
				case 8:
					selectType = 64;
					break;
				case 9:
					selectType = 65;
					break;
				default:
					throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDACTION,
								   4,
								   EssMessage.getLocalizedMessageString("1100018", "getMemberInfo"));
			}

			// fullyCalc sets format 512, the same bit getFormat sets for alias names; no other
			// format bits are sent.
			int format = (fullyCalc)? 512 : 0;

			EssGValue[][] grid2 = new EssGValue[1][1];
			if(Constants.ifdefAD_UTF8()) {
				grid2[0][0] = new EssGValue(member, EssDatatype.STRINGEX);
			}
			else {
				grid2[0][0] = new EssGValue(member, EssDatatype.STRING);
			}

			// The selector code goes in the cdtOpt position of the batch.
			byte[] batch = createInput(refConn, grid2, (short) actionType, (short) selectType, format, null, opt);

			client.adNetSendRequest(10105, 1, refConn.getLoginID());	// get hugesize Table
			client.adNetSendHugeData(batch, netAttr);

			int currentRdrType = refConn.getGetRowsReturnType();
			refConn.setGetRowsReturnType(1);
			try {
				grid = (EssGValue[][])readRetrieve(client, refConn, bFormulas, (short)formulaOpt);
			}
			finally {
				refConn.setGetRowsReturnType(currentRdrType);
			}

			reqDisconnect(client);
			client.close();
			// Cells are laid out row-major: for a 2 by 3 reply, cell (1,2) lands at index 1*3+2 =
			// 5; a null cell gives a null entry.
			if(grid != null) {
				int rows = grid.length;
				int cols = 0;
				if(rows > 0) {
					cols = grid[0].length;
				}
				alist = new String[rows*cols];

				for(int i = 0; i < rows; i++) {
					for(int j = 0; j < cols; j++) {
						alist[(i*cols)+j] = (grid[i][j] != null)?
						(String)grid[i][j].getValue() : null;
					}
				}
			}
		}
		catch(IOException ioe){

			throw new EssMAPIException(ioe.getMessage());
		}
		finally {
			closeSession(refConn);
		}

		return alist;

	}

	/**
	 * Collects one cascade member for every cell in the range whose type is 1, 15, 11, 18, 20 or
	 * 21, each tagged with the pull level and the cell's absolute grid position.
	 */
	private static List getCascadeMembers(EssGValue[][] grid, EssGDataRange range, long pullLevel){
		List v = new ArrayList();
		for(int i=0; i<range.getNumRows(); i++){
			for(int j=0; j<range.getNumColumns(); j++){
				EssGValue val = grid[(int) range.getStartRow() + i][(int) range.getStartColumn() + j];

				short type = val.getCellTypebyValue();
				EssGCascadeMember member = null;
				if(((type == 1) ||
					(type == 15) ||
					(type == 11) ||
					(type == 18) ||
					(type == 20) ||
					(type == 21))){
					member = new EssGCascadeMember();
					member.setMemberName((String) val.getValue());
					member.setActionLevel(pullLevel);
					// Coordinates are absolute: for a range starting at (2,1), its cell at offset
					// (0,1) is recorded as the 1 by 1 range at (2,2).
					member.setMbrCoordinates(new EssGDataRange(range.getStartRow() + i, range.getStartColumn() + j, 1,1));
					v.add(member);

					member = null;
				}
			}
		}

		return v;
	}

	/**
	 * Sizes a tab- and newline-separated report: a null array gives null and an empty array gives
	 * a 0 by 0 range.
	 */
	private static EssGDataRange getDataRangeFromByteArray(byte[] byteArray) {
		if (byteArray == null) {
			return null;
		}
		else if (byteArray.length == 0) {
			return new EssGDataRange(0,0,0,0);
		}
		
		int rows = 0;
		int maxCols = 0;
		int numCols = 0;
	   
		// Tabs count columns and each newline ends a row. For "a\tb\nc\n", the first newline sets
		// maxCols to 2 and the second leaves it at 2, giving 2 rows by 2 columns; text after the
		// last newline widens the columns but adds no row.
		for (int i=0; i<byteArray.length; i++) {
			if (byteArray[i] == '\t') {
				numCols++;
			}
			else if (byteArray[i] == '\n') {
				maxCols = Math.max(maxCols, numCols +1);
				numCols = 0;
				rows++;
			}
		}
		maxCols = Math.max(maxCols, numCols +1);
	
		return new EssGDataRange(0, 0, rows, maxCols);
	}

	static EssGValue[][] report(EssGConnection refConn)
	   throws EssMAPIException{
		// The no-flag form uses the grid and does not auto-retrieve.
		return report(refConn, true, false);
	}

	static EssGValue[][] report(EssGConnection refConn, boolean bUseGrid, boolean bAutoRetrieve)
	   throws EssMAPIException{
		// The connection's MT flag decides between lreport.report and the byte-array path in
		// reportST.
		if(refConn.getIfMTReport()) {
			return reportMT(refConn, bUseGrid, bAutoRetrieve);
		}
		else {
			return reportST(refConn, bUseGrid, bAutoRetrieve);
		}
	}

	static EssGValue[][] reportMT(EssGConnection refConn, boolean bUseGrid, boolean bAutoRetrieve)
		 throws EssMAPIException
	{
		EssGValue[][] grid = (EssGValue[][])null;

		EssGValue[][] ret = null;
		try
		{
			// When restyling does not apply, the grid from lreport is returned as it is.
			grid = lreport.report(refConn, bUseGrid, bAutoRetrieve);

			if(grid != null && grid.length > 0 && grid[0].length > 0 && refConn.getReRetrieve())
			{
				// reretrieve if data or visual options need to be applied
				ret = essgRetrieveForStyles(refConn, grid);
			}
			else {
				ret = grid;
			}
		}
		catch (EssMAPIException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EssMAPIException(e.getMessage());
		}

		return ret;
	}

	/**
	 * Fetches the report as bytes, sizes it with getDataRangeFromByteArray, converts it into cells
	 * and restyles when asked; a null report converts to a null grid.
	 */
	static EssGValue[][] reportST(EssGConnection refConn, boolean bUseGrid, boolean bAutoRetrieve)
		 throws EssMAPIException
	{
		EssGValue[][] grid = (EssGValue[][])null;

		try {

			byte[] report = reportAsByteArray(refConn, bUseGrid, bAutoRetrieve);
			EssGDataRange dataRange = getDataRangeFromByteArray(report);
			if(bDebugReport) {
				RandomAccessFile file = new RandomAccessFile("barr.dat", "rw");
				file.write(report);
				file.close();
			}
			grid = convertV2XByteArrayToV30(report, dataRange);
			if(grid != null && grid.length > 0 && grid[0].length > 0 && refConn.getReRetrieve())
			{
				// reretrieve if data or visual options need to be applied
				grid = essgRetrieveForStyles(refConn, grid);
			}
		}
		catch (EssMAPIException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EssMAPIException(e.getMessage());
		}

		return grid;
	}

	static EssGValue[][] reportWorks(EssGConnection refConn, boolean bUseGrid, boolean bAutoRetrieve)
	   throws EssMAPIException
	{
		EssGValue[][] grid = (EssGValue[][])null;

		try
		{
			String[] report = reportAsString(refConn, bUseGrid, bAutoRetrieve);
			String sReport = new String();

			int rows = 0;
			int maxCols = 0;

			// Chunks are joined into one string before sizing, and a null report gives an empty
			// string.
			for (int i=0; report != null && i<report.length; i++)
				sReport = sReport.concat(report[i]);


			int numCols = 0;

			// Rows and columns are counted the same way as in getDataRangeFromByteArray.
			for (int i=0; i < sReport.length(); i++)
			{
				if (sReport.charAt(i) == '\t')
				{
					numCols++;
				}
				else if (sReport.charAt(i) == '\n')
				{
					maxCols = Math.max(maxCols, numCols +1);
					numCols = 0;
					rows++;
				}
			}

			maxCols = Math.max(maxCols, numCols + 1);

			EssGDataRange dataRange = new EssGDataRange(0, 0,
					rows, maxCols);

			if(bDebugReport)
			{
				try
				{
					RandomAccessFile file = new RandomAccessFile("ees_report18_out.dat", "rw");

					file.writeBytes(sReport);
					file.close();

				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
			// The string converter is used here, while reportST uses the byte-array converter.
			grid = convertV2XDataToV30(sReport, dataRange);
			if(grid != null && grid.length > 0 && grid[0].length > 0 && refConn.getReRetrieve())
			{
				// reretrieve if data or visual options need to be applied
				grid = essgRetrieveForStyles(refConn, grid);
			}
		}
		catch (InstantiationException e)
		{
			throw new EssMAPIException(e.getMessage());
		}

		return grid;
	}

	static EssGValue[][] reportFile(EssGConnection refConn)
	   throws EssMAPIException
	{
		EssGValue[][] grid = (EssGValue[][])null;

		try
		{
			// Always sends the flags true and false, and sizes and converts the bytes as reportST
			// does.
			byte[] report = reportFileAsByteArray(refConn, true, false);
			grid = convertV2XByteArrayToV30(report, getDataRangeFromByteArray(report));
			if(grid != null && grid.length > 0 && grid[0].length > 0 && refConn.getReRetrieve())
			{
				// reretrieve if data or visual options need to be applied
				grid = essgRetrieveForStyles(refConn, grid);
			}
		}
		catch (InstantiationException e)
		{
			throw new EssMAPIException(e.getMessage());
		}
		return grid;
	}

	private static EssGValue[][] reportFileOld(EssGConnection refConn)
	   throws EssMAPIException
	{
		EssGValue[][] grid = (EssGValue[][])null;

		try
		{
			String[] report = reportFileAsString(refConn, true, false);
			String sReport = new String();

			int rows = 0;
			int maxCols = 0;

			for (int i=0; i<report.length; i++)
				sReport = sReport.concat(report[i]);

			int numCols = 0;
			for (int i=0; i < sReport.length(); i++)
			{
				if (sReport.charAt(i) == '\t')
				{
					numCols++;
				}
				else if (sReport.charAt(i) == '\n')
				{
					maxCols = Math.max(maxCols, numCols +1);
					numCols = 0;
					rows++;
				}
			}

			maxCols = Math.max(maxCols, numCols + 1);

			EssGDataRange dataRange = new EssGDataRange(0, 0,
					rows, maxCols);

			// This path converts with ConvertStringToGrid rather than the V2X converters.
			grid = ConvertStringToGrid(sReport, dataRange);
			if(grid != null && grid.length > 0 && grid[0].length > 0 && refConn.getReRetrieve())
			{
				// reretrieve if data or visual options need to be applied
				grid = essgRetrieveForStyles(refConn, grid);
			}
		}
		catch (InstantiationException e)
		{
			throw new EssMAPIException(e.getMessage());
		}
		return grid;
	}

	// Helper functions

	private static byte[] createInput(EssGConnection refConn, Object grid, short actionType, short cdtOpt, int format,
		ArrayList range, EssGGridOption opt) throws IOException {
		// Encodes an action batch: table header, action with cdtOpt, ranges, format option, then
		// grid data; the section order is fixed by this sequence of write calls.
		byte[] batch;

		EssGDataRange dataRange = null;
		
		if (grid != null) {
			dataRange = refConn.getDataRangeFromGrid(grid);
		}
		else {
			dataRange = new EssGDataRange(0,0,0,0);
		}

		// Only an EssGValue grid with no rows or columns is replaced, by a 1 by 1 grid holding
		// EssGValue.BLANK, and the range is changed to match; a null grid is encoded with a 0 by 0
		// range.
		if(dataRange.getNumColumns() == 0 && dataRange.getNumRows() == 0 && grid instanceof EssGValue[][]){
			EssGValue [][] myGrid = (EssGValue [][]) grid;

			// an empty grid is sent as a single blank cell
			if(myGrid == null || myGrid.length == 0 || myGrid[0].length == 0) {

				dataRange.setNumColumns(1);
				dataRange.setNumRows(1);
				EssGValue [][] dummy = new EssGValue[1][1];
				dummy[0][0] = EssGValue.BLANK;
				grid = dummy;

			}
		}

		EssGSSTable table = new EssGSSTable(dataRange, refConn);
		// the input
		table.writeTableHeader();
		table.writeAction(actionType, cdtOpt);
		table.writeRange(range);
		table.writeFormatOption(format, opt);
		table.setGridData(grid);

		table.writeGridData();

		batch = table.getAsByteArray2();

		return batch;
	}

	private static byte[] cascadeCreateInput(EssGConnection refConn, Object grid, short actionType, short cdtOpt, int format,
		ArrayList range, EssGGridOption opt, EssGCascadeMember[] cascadeMember) throws IOException {
		// Same layout as createInput with the cascade levels written between the ranges and the
		// format option, and without the empty-grid replacement.
		byte[] batch;

		EssGDataRange dataRange;

		if (grid != null) {
			dataRange = refConn.getDataRangeFromGrid(grid);
		}
		else {
			dataRange = new EssGDataRange(0,0,0,0);
		}

		EssGSSTable table = new EssGSSTable(dataRange, refConn);
		table.writeTableHeader();
		table.writeAction(actionType, cdtOpt);
		table.writeRange(range);
		table.writeCascadeLevels(cascadeMember);
		table.writeFormatOption(format, opt);
		table.setGridData(grid);

		table.writeGridData();

		batch = table.getAsByteArray2();

		return batch;
	}

	private static byte[] createLROCreateInput(EssGConnection refConn, Object grid, short actionType, short cdtOpt,
		int format, ArrayList range, EssLRODESC lroDesc, EssGGridOption opt) throws IOException {
		byte[] batch;

		// The grid's range comes from the static getDataRangeFromGrid that also receives the
		// connection.
		EssGDataRange dataRange = EssGConnection.getDataRangeFromGrid(refConn, grid);

		EssGSSTable table = new EssGSSTable(dataRange, refConn);
		table.writeTableHeader();
		table.writeAction(actionType, cdtOpt);
		table.writeRange(range);
		table.writeFormatOption(format, opt);
		table.writeLRONumObjs(1);

		// Three link type entries are written in the order 2, 3, 4; only the one matching the
		// object type is flagged 1 and followed by its payload. For type 3: (2,0), (3,1) with the
		// app descriptor, then (4,0). Other types write no entries.
		short objType = lroDesc.getObjType();
		if(lroDesc.getObjType() == 2){
			table.writeLinkType(objType, 1);
			table.writeLROCellNote(lroDesc);
			table.writeLinkType(3, 0);
			table.writeLinkType(4, 0);
		}
		else if(lroDesc.getObjType() == 3){
			table.writeLinkType(2, 0);
			table.writeLinkType(objType, 1);
			table.writeLROApp(lroDesc);
			table.writeLinkType(4, 0);
		}
		else if(lroDesc.getObjType() == 4){
			table.writeLinkType(2, 0);
			table.writeLinkType(3, 0);
			table.writeLinkType(objType, 1);
			table.writeLROURL(lroDesc);
		}

		table.setGridData(grid);

		table.writeGridData();

		batch = table.getAsByteArray2();

		return batch;
	}

	private static byte[] createDrillAcrossInput(EssGConnection refConn, Object grid, short actionType, short cdtOpt,
		int format, ArrayList range, EssLRODESC lroDesc, EssGGridOption opt) throws IOException {
		byte[] batch;

		EssGDataRange dataRange = refConn.getDataRangeFromGrid(grid);

		EssGSSTable table = new EssGSSTable(dataRange, refConn);
		table.writeTableHeader();
		table.writeAction(actionType, cdtOpt);
		table.writeRange(range);
		table.writeFormatOption(format, opt);
		table.writeLRONumObjs(1);
		// Link type 1 is written with the handle of the given descriptor, which drillAcross takes
		// from the selected linked object.
		table.writeLinkType(1, 1);
		table.writeLinkID(lroDesc.getHObject());

		table.setGridData(grid);

		table.writeGridData();

		batch = table.getAsByteArray2();

		return batch;
	}

	private static byte[] createDeleteLROsInput(EssGConnection refConn, Object grid, short actionType, short cdtOpt,
		int format, ArrayList range, EssGGridOption opt) throws IOException {
		byte[] batch;

		EssGDataRange dataRange = refConn.getDataRangeFromGrid(grid);

		EssGSSTable table = new EssGSSTable(dataRange, refConn);
		table.writeTableHeader();
		table.writeAction(actionType, cdtOpt);
		table.writeRange(range);
		table.writeFormatOption(format, opt);
		table.writeLRONumObjs(1);
		// Link type 0 with an empty cell address and object 0 is written as the single linked
		// object entry.
		table.writeLinkType(0, 1);
		table.writeLinkID(new EssLROHANDLE(new EssCELLADDR(), 0L));

		table.setGridData(grid);

		table.writeGridData();

		batch = table.getAsByteArray2();

		return batch;
	}

	private static byte[] createInput(EssGConnection refConn, Object grid, short actionType, short cdtOpt, int format, ArrayList range, int dimNum, int depth, EssGGridOption opt) throws IOException {
		// The dimension variant adds a link type entry (dimNum, 0) when dimNum is positive; it has
		// no empty-grid replacement.
		byte[] batch;

		EssGDataRange dataRange = null;
		
		if (grid != null) {
			dataRange = refConn.getDataRangeFromGrid(grid);
		}
		else {
			dataRange = new EssGDataRange(0,0,0,0);
		}
		EssGSSTable table = new EssGSSTable(dataRange, refConn);
		// the input
		table.writeTableHeader();
		table.writeAction(actionType, cdtOpt);
		table.writeRange(range);
		table.writeFormatOption(format,opt);
		if(dimNum > 0)
			table.writeLinkType(dimNum, 0);

		table.setGridData(grid);

		table.writeGridData();

		batch = table.getAsByteArray2();

		return batch;
	}

	private static Object readRetrieve(EssNetClient client, EssGConnection refConn, boolean bAction, short actionOpt)
	throws EssMAPIException, IOException
	{
		// Parses a grid reply. A non-zero response code raises the client's last message, and a
		// missing header becomes -1 so the status check throws before pk is used further.
		int ret = 0;
		ret = client.adNetReceiveResponse();

		if(ret != 0){
			EssMessage mg = client.getLastMesg();
			throw new EssMAPIException(mg);
		}

		EssNetPacketHeader pk = client.getReceiveHeader();

		if(pk == null)
			ret = -1;
		else
			ret = pk.getStatus();

		if(ret != 0)
			throw new EssMAPIException(ret);

		// No data, meaning a zero length or no continuation with nothing available, returns null
		// before any huge-data read.
		if(pk.getLength() == 0 || ((pk.getCont() == 0) &&
			(client.getDataInputStream().available() == 0))) {
			return null;
		}


		EssDataInputStream dais = client.getDataInputStream();

		client.adNetReceiveHugeData(12);

		// In byte-array mode, the received buffer with its current position and count is stored on
		// the connection and null is returned without parsing cells.
		if (refConn.getIfGridAsByteArray()) {
			refConn.setGridAsByteArray(client.getByteArrayInputStreamBuffer(), client.getByteArrayInputStream().getPos(),
									   client.getByteArrayInputStream().getCount());
			return null;
		}

		// Reply layout: range, response action that must be 17, a section skipped by its length,
		// then the optional action and DIP sections, then the grid data.
		EssGDataRange range = EssGSSTable.readCDTRange(dais);
		int exuCode = dais.readShort();	// response action
		if(exuCode != 17)
			throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED);

		short sectionLen = dais.readShort();
		dais.skip(sectionLen);

		if(bAction)
		{
			EssGSSTable.readCDTAction(dais);

			int numDips = EssGSSTable.readNumDIPs(dais);
			if(numDips > 0)
				refConn.setFormulaInfo(EssGSSTable.getDIPInfo(numDips, dais,range));
		}

		// The grid type returned follows the connection's row return type, which some callers set
		// to 1 for the duration of the parse.
		return EssGSSTable.readGridData(refConn.getGetRowsReturnType(), range, dais,refConn.getRetrievalOptions());
	}

	private static Object readCascadeRetrieve(EssNetClient client, EssGConnection refConn)
		throws EssMAPIException, IOException
		{
		// Reads any number of grids from one reply and stores each as a cascade report on the
		// connection after clearing previous ones; a zero-length reply returns null and leaves old
		// reports in place.
		int ret = 0;
		ret = client.adNetReceiveResponse();

		if(ret != 0){
			EssMessage mg = client.getLastMesg();
			throw new EssMAPIException(mg);
		}

		EssNetPacketHeader pk = client.getReceiveHeader();

		if(pk == null)
			ret = -1;
		else
			ret = pk.getStatus();

		if(ret != 0)
			throw new EssMAPIException(ret);

		if(pk.getLength() == 0){
			return null;
		}

		refConn.deleteCascadeReports();

		EssDataInputStream dais = client.getDataInputStream();
		boolean swap = dais.getSwap();

		// one grid per cascade report until the stream is drained
		while(client.adNetReceiveHugeData(12) >= 0) {
			// Each iteration needs buffered data; reading stops at the first empty buffer or when
			// adNetReceiveHugeData returns a negative value.
			if (dais.available() > 0) {
				EssGDataRange range = EssGSSTable.readCDTRange(dais);
				int exuCode = dais.readShort();	// response action
				if(exuCode != 17)
					throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED);
				short sectionLen = dais.readShort();

				dais.skip(sectionLen);

				EssGSSTable.getCascadeNames(dais);
				Object data =  EssGSSTable.readGridData(refConn.getGetRowsReturnType(), range, dais,refConn.getRetrievalOptions());
				try
				{
					// An optional trailer of short 9 followed by two shorts is consumed; any other
					// value is pushed back by rewinding 2 bytes so the next report starts at it,
					// and errors here are ignored.
					if(dais.readShort() == 9){
						dais.readShort();
						dais.readShort();
					}
					else {
						client.getByteArrayInputStream().setPos(client.getByteArrayInputStream().getPos() - 2);
					}
				}
				catch (Exception e) {
				}
				refConn.addCascadeReport((EssGValue [][])data);
				data = null;
				// The stream's byte-order setting is restored after every report, so a change made
				// while reading one grid does not carry into the next.
				dais.setSwap(swap);
			}
			else {
				break;
			}
		}

		return refConn.getAllCascadeReports();
		}

	private static Object readRetrieveASAD(EssNetClient client, EssGConnection refConn)
	throws EssMAPIException, IOException
	{
		// Follows readRetrieve without the formula sections or the available-bytes check; only a
		// zero-length reply returns null early.
		int ret = 0;
		ret = client.adNetReceiveResponse();

		if(ret != 0){
			EssMessage mg = client.getLastMesg();
			throw new EssMAPIException(mg);
		}

		EssNetPacketHeader pk = client.getReceiveHeader();

		ret = pk.getStatus();

		if(ret != 0)
			throw new EssMAPIException(ret);

		if(pk.getLength() == 0){
			return null;
		}

		EssDataInputStream dais = client.getDataInputStream();

		client.adNetReceiveHugeData(12);

		if(refConn.getIfGridAsByteArray()) {
			refConn.setGridAsByteArray(client.getByteArrayInputStreamBuffer(), client.getByteArrayInputStream().getPos(),
									   client.getByteArrayInputStream().getCount());
			return null;
		}

		EssGDataRange range = EssGSSTable.readCDTRange(dais);

		int exuCode = dais.readShort();	// response action
		if(exuCode != 17)
			throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED);


		short sectionLen = dais.readShort();
		dais.skip(sectionLen);

		return EssGSSTable.readGridData(refConn.getGetRowsReturnType(), range, dais,refConn.getRetrievalOptions());
	}

	private static ArrayList readDrillOrLink(EssNetClient client, EssGConnection refConn)
	throws EssMAPIException, IOException
	{
		// Parses the reply of drillOrLink; a reply whose action is 176 is read as linked-object
		// sections, and any other reply is read as one grid.
		ArrayList features = new ArrayList();

		int ret = 0;
		ret = client.adNetReceiveResponse();

		if(ret != 0){
			EssMessage mg = client.getLastMesg();
			throw new EssMAPIException(mg);
		}

		EssNetPacketHeader pk = client.getReceiveHeader();

		if(pk == null)
			ret = -1;
		else
			ret = pk.getStatus();

		if(ret != 0)
			throw new EssMAPIException(ret);

		EssDataInputStream dais = client.getDataInputStream();


		client.adNetReceiveHugeData(12);

		EssGDataRange range = EssGSSTable.readCDTRange(dais);

		int exuCode = dais.readShort();	// response action
		if(exuCode != 17)
			throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED);


		short sectionLen = dais.readShort();
		dais.skip(sectionLen);


		int isLink = 0;

		// The action must be read here in either case, since the link sections or the grid data
		// follow it in the stream.
		if(EssGSSTable.readCDTAction(dais) == 176)
				isLink = 1;

		if(isLink > 0){

			// A positive response code in a link reply is thrown instead of being returned.
			int resp = EssGSSTable.readCDTResponse(dais);
			if(resp > 0)
				throw new EssMAPIException(resp);

			// The link sections are read in a fixed order, each filling features for numLinks
			// objects: regions, cell notes, app objects, URLs, drill-through, member combinations,
			// then access rights.
			int numLinks = EssGSSTable.readCDTNumLinkedObj(dais);

			EssGSSTable.readLRORegions(dais, features, numLinks);

			EssGSSTable.readLROCellNotes(dais, features, numLinks);

			EssGSSTable.readLROAppObjs(dais, features, numLinks);

			EssGSSTable.readLROURLs(dais, features, numLinks);

			EssGSSTable.readAISDrillThrough(dais, features, numLinks);

			int numMbrCombos = EssGSSTable.readCDTNumMbrCombos(dais);
			EssGSSTable.readLROMbrCombos(dais, features, numLinks, numMbrCombos);

			EssGSSTable.readLROAccessRights(dais, features, numLinks);
		}
		else{
			// For a plain drill, the list holds exactly one element, the parsed grid.
			Object data = EssGSSTable.readGridData(refConn.getGetRowsReturnType(), range, dais,refConn.getRetrievalOptions());
			features.add(data);
		}

		return features;

	}

	private static Object readDrillAcross(EssNetClient client, EssGConnection refConn)
	throws EssMAPIException, IOException
	{
		// Parses the drill-across reply: after the usual header checks, a non-zero response
		// throws, and the link object header is read before the grid.
		int ret = 0;
		ret = client.adNetReceiveResponse();

		if(ret != 0){
			EssMessage mg = client.getLastMesg();
			throw new EssMAPIException(mg);
		}

		EssNetPacketHeader pk = client.getReceiveHeader();

		if(pk == null)
			ret = -1;
		else
			ret = pk.getStatus();

		if(ret != 0)
			throw new EssMAPIException(ret);

		EssDataInputStream dais = client.getDataInputStream();

		client.adNetReceiveHugeData(12);

		EssGDataRange range = EssGSSTable.readCDTRange(dais);

		int exuCode = dais.readShort();	// response action
		if(exuCode != 17)
			throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED);


		short sectionLen = dais.readShort();
		dais.skip(sectionLen);

		EssGSSTable.readCDTAction(dais);

		int resp = EssGSSTable.readCDTResponse(dais);
		if(resp != 0)
			throw new EssMAPIException(resp);

		EssGSSTable.readLinkObjHeader(dais);

		return EssGSSTable.readGridData(refConn.getGetRowsReturnType(), range, dais,refConn.getRetrievalOptions());
	}

	/**
	 * After a create reply, the new object handle and update time are stored on the selected
	 * linked object's descriptor. readDeleteLROs reuses this method with bCreate false, which
	 * reads the reply's response only and leaves the selected object as it is.
	 */
	private static int readCreateLRO(EssNetClient client, EssGConnection refConn, boolean bCreate)
	throws EssMAPIException, IOException
	{
		// Any non-zero response code, packet status or action response throws, so a returned value
		// is always 0.
		int ret = 0;

		ret = client.adNetReceiveResponse();

		if(ret != 0){
			EssMessage mg = client.getLastMesg();
			throw new EssMAPIException(mg);
		}
		EssNetPacketHeader pk = client.getReceiveHeader();

		if(pk == null)
			ret = -1;
		else
			ret = pk.getStatus();

		if(ret != 0)
			throw new EssMAPIException(ret);

		EssDataInputStream dais = client.getDataInputStream();
		client.adNetReceiveHugeData(12);

		EssGSSTable.readCDTRange(dais);
		int exuCode = dais.readShort();	// response action

		if(exuCode != 17)
			throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED);


		short sectionLen = dais.readShort();
		dais.skip(sectionLen);

		int resp = 0;

			EssGSSTable.readCDTAction(dais);

			resp = EssGSSTable.readCDTResponse(dais);
			if(resp != 0)
				throw new EssMAPIException(resp);

		// Handle and update date are read only when bCreate is set and a linked object is
		// selected; otherwise the bytes after the response stay unread.
		EssGLinkedObject link = refConn.getSelectedObject();
		if(bCreate && link != null) {
			EssLRODESC gLro = link.getLro();

			gLro.setHObject(EssGSSTable.readLROLinkID(dais));

			gLro.setUpdateDate(EssGSSTable.readLROLastUpdate(dais));

			// application objects also upload the local file
			if(link.getUsLinkObjType() == 3){
				// The request session is disconnected before the upload, which goes through
				// separate EssMAPIDir object calls on the connection; a missing local file throws
				// before any of those calls.
				reqDisconnect(client);
				EssGLROWinApp app = (EssGLROWinApp) gLro;
				String appName = app.getObjName();

				if(! EssUtils.fileExists(appName))
					throw new EssMAPIException(EssMessage.ESSG_ERR_OPERATIONFAILED,
											   4,
											   EssMessage.getLocalizedMessageString("File_does_not_exist", appName));

				try {
					essPutLRO(refConn, appName, app.getHObject().getHObject(), true);
				}
				catch (EssMAPIException e) {
					throw e;
				}
			}
		}

		return resp;

	}

	private static int readDeleteLROs(EssNetClient client, EssGConnection refConn)
	throws EssMAPIException, IOException
	{
		return readCreateLRO(client, refConn, false);
	}

	private static int getFormat(EssGGridOption opt)
	{
		// Each boolean option sets one bit; for example, alias names with suppress missing and
		// suppress zeros gives 0x200 | 1 | 2 = 0x203.
		int format = 0;

		if(opt.getOptionAliasNames())
			format |= 0x200;

		format |= (opt.getOptionDataLess())? 0x2000 : 0;
		if(opt.getOptionDrillOnLeaf())
			format |= 0x8000;

		if(opt.getOptionEmptyGridError())
			format |= 0x4000;

		format |= (opt.getOptionRepeatMemberNames())? 0x800 : 0;
		format |= (opt.getOptionSupressMissing())? 1 : 0;
		format |= (opt.getOptionSupressUnderscore())? 4 : 0;
		format |= (opt.getOptionSupressZeros())? 2 : 0;
		format |= (opt.getOptionUseBothForRowDims())? 0x1000 : 0;

		// Member-and-unique-name wins over unique-name-only when both are set.
		if(opt.getOptionMemberAndUniqueName())
			format |= 0x10000;
		else if(opt.getOptionUniqueNameOnly())
			format |= 0x20000;

		// Indent 2 adds 0x80 and indent 3 adds 0x100; any other indent adds nothing.
		if(opt.getOptionIndent() == 2)
			format |= 0x80;
		else if(opt.getOptionIndent() == 3)
			format |= 0x100;

		// hybrid analysis span option
		format |= (opt.getOptionSpanHybridAnalysis())? 0x20 : 0;

		return format;
	}

	private static void reqDisconnect(EssNetClient client)
	throws IOException, EssMAPIException
	{
		// Does nothing when the client reports no connection; otherwise it sends a disconnect
		// request and checks both the response code and the packet status, using -1 for a missing
		// header.
		int ret = 0;

		if(client.getIfConnected()){
			client.sendDisconnectRequest();
			ret = client.adNetReceiveResponse();

			if(ret != 0){
				EssMessage mg = client.getLastMesg();
				throw new EssMAPIException(mg);
			}
			EssNetPacketHeader pk = client.getReceiveHeader();

			if(pk == null)
				ret = -1;
			else
				ret = pk.getStatus();

			pk = null;


			if(ret != 0)
				throw new EssMAPIException(ret);
		}
	}

	/**
	 * Disconnects and closes the session of an operation that failed; after one that succeeded
	 * the session is closed already and nothing is sent.
	 */
	private static void closeSession(EssGConnection refConn) throws EssMAPIException
	{
		EssNetClient client = refConn.getSession();
		// IO errors from the disconnect are ignored so that close always runs.
		try {
			client.reqDisconnect();
		}
		catch (IOException e) {}
		client.close();
	}

	private static void essPutLRO(EssGConnection refConn, String fileName,
							long hLRO, boolean bNewObj)
	throws EssMAPIException
   {
	  // Uploads a local file as the server object named after the handle; a null or empty file
	  // name throws before any server call.
	  if(fileName == null || fileName.length() == 0)
		 throw EssMAPIException.create("Illegal_filename_for_LRO", null);

	  // The object name is the handle in decimal, so a handle of 42 becomes "42".
	  String name = "" + hLRO;

	  if(bNewObj)
		 EssMAPIDir.CreateObject(refConn, 134217728L, refConn.getAppName(), refConn.getDbName(), name);

	  // The object is created first when new, then locked; unlock sits in finally, so it runs even
	  // if PutObject throws, while a failing lock throws before the try.
	  EssMAPIDir.LockObject(refConn, 134217728L, refConn.getAppName(), refConn.getDbName(), name);

	  boolean bObjIsLocked = true;

	  try {
		 EssMAPIDir.PutObject(refConn, 134217728L, refConn.getAppName(), refConn.getDbName(), name, fileName, false);
	  }
	  finally {
		 if(bObjIsLocked)
			EssMAPIDir.UnlockObject(refConn, 134217728L, refConn.getAppName(), refConn.getDbName(), name);
	  }
	}

	// Conversion

	private static EssGValue[][] ConvertStringToGrid(String sGridData,
		EssGDataRange dataRange) throws InstantiationException {
		// Converts report text into a grid of the given size, taking tab, CR and LF as separate
		// tokens so empty cells can be detected.
		EssGValue[][] grid =
						new EssGValue[(int) dataRange.getNumRows()][(int) dataRange.getNumColumns()];
		StringTokenizer tok = new StringTokenizer(sGridData, "\t\n\r", true);

		String sCellData = null;
		int totalPos = 0;
		int numRows = (int) dataRange.getNumRows();
		int numCols = (int) dataRange.getNumColumns();

		while (tok.hasMoreTokens()) {
			for (int row = 0; row < numRows; row++) {
				for (int col = 0; col < numCols; col++) {
					sCellData = tok.nextToken();

					// A tab token is a blank cell; a CR or LF token gives a blank cell and also
					// skips the next column.
					if (sCellData.compareTo("\t") == 0) {
						grid[row][col] = new EssGValue(EssDatatype.BLANK);
						totalPos++;
					}
					else if (sCellData.compareTo("\r") == 0 || sCellData.compareTo("\n") == 0) {
						if (col + 1 == numCols) {
							totalPos++;

						}
						grid[row][col] = new EssGValue(EssDatatype.BLANK);
						col++;
					}
					else if (sCellData.compareToIgnoreCase("#Missing") == 0) {
						grid[row][col] = new EssGValue(EssDatatype.MISSING);
						totalPos += sCellData.length();
					}
					else {
						boolean ifDouble = false;
						int length = sCellData.length();
						totalPos += sCellData.length();

						// A value is numeric only when it starts with a digit, '-', '(' or '.' and
						// contains no letter and no '-' at any position, the first included.
						if (Character.isDigit(sCellData.charAt(0)) ||
									sCellData.charAt(0) == '-' ||
									sCellData.charAt(0) == '(' || sCellData.charAt(0) == '.') {
									ifDouble = true;
							for (int i = 0; i < length; i++) {
										if (Character.isLetter(sCellData.charAt(i)) ||
												sCellData.charAt(i) == '-') {
									ifDouble = false;
									break;
								}
							}
						}

						// For example, "(1,234)" passes the check, becomes "-1,234" by dropping
						// the parentheses, then "-1234" after the commas are removed, and is
						// stored as the double -1234.0.
						if(sCellData.charAt(0) == '(' && ifDouble) {
							sCellData = "-" + sCellData.substring(1, sCellData.length() -1);
						}

						int comma = 0;
						if(ifDouble){
							while ((comma = sCellData.indexOf(',')) != -1){
								sCellData = sCellData.substring(0, comma).concat(sCellData.substring(comma + 1));
							}

						}
						if (ifDouble)
							grid[row][col] = new EssGValue(new Double(sCellData),
								EssDatatype.DOUBLE);
						else
							grid[row][col] = new EssGValue(sCellData,
								EssDatatype.STRING);



						// The character after the value is checked in the source text: a tab
						// consumes its token, while a line end fills the rest of the row with
						// blanks and consumes the line end token.
						if (sGridData.charAt(totalPos) == '\t') {
							sCellData = tok.nextToken();
							totalPos++;
						}
						else if (sGridData.charAt(totalPos) == '\r' ||
							sGridData.charAt(totalPos) == '\n') {
							while (++col < numCols)
								grid[row][col] = new EssGValue(EssDatatype.BLANK);
							if (col == numCols)
								sCellData = tok.nextToken();
							totalPos++;
						}
					}
				}
			}
		}

		return grid;
	}

	private static EssGValue[][] convertV2XDataToV30(String sGridData, EssGDataRange dataRange) throws InstantiationException
	{
		// Converts report text into a grid, walking it by position; parsing stops for the rest of
		// a row once the text runs out, leaving those cells null.
		StringBuffer sGridBuff = new StringBuffer(sGridData);

		int numRows = (int) dataRange.getNumRows();
		int numCols = (int) dataRange.getNumColumns();

		EssGValue[][] grid = new EssGValue[numRows][numCols];

		int totalPos = 0;

		int reportLen = sGridBuff.length();

		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				if (totalPos >= reportLen) break;
				char ch = sGridBuff.charAt(totalPos);
				// A NUL or tab is a blank cell and is consumed.
				if (ch == '\0' || ch == '\t') {
				grid[row][col] = new EssGValue(EssDatatype.BLANK);
				totalPos++;
				}
				else if (ch == '\n' || ch == '\r') {
					if (col + 1 == numCols) {
						totalPos++;
					}
					grid[row][col] = new EssGValue(EssDatatype.BLANK);
				}
				else {
				int loc = totalPos;
				ch = sGridBuff.charAt(loc);

				StringBuffer cellData = new StringBuffer();

				boolean ifDouble = false;
				// A value starting with a digit, '-' or '(' is tried as a number: a letter, or a
				// '-' after the first character, aborts the attempt; '(' becomes '-', ')' and ','
				// are dropped. "(1,234)" reads as -1234 and "1e5" becomes a string.
				if (Character.isDigit(ch) || ch == '-' || ch=='(') {
					ifDouble = true;
					do {
						if (Character.isLetter(ch) || (ch=='-' && loc>totalPos)) {
							ifDouble = false;
							break;
						}
						if (! (ch=='(' || ch==')' || ch==',')) {
							cellData.append(ch);
						}
						else if (ch=='(') cellData.append('-');
					} while (++loc < reportLen && (ch = sGridBuff.charAt(loc)) != '\0' && ch != '\n' && ch != '\t' && ch != '\r');
				}

				// On success, the delimiter after the number is consumed if it is a tab, or if it
				// is a line end at the last column.
				if (ifDouble) {
					totalPos = loc;
					if (totalPos < reportLen && ch == '\t') {
					totalPos++;
					} else if (col + 1 == numCols && (ch == '\r' || ch == '\n')) {
					totalPos++;
					}
					Double d = Double.valueOf(new String(cellData));
						grid[row][col] = new EssGValue(d,EssDatatype.DOUBLE);
					}
				else {
					// In UTF-8 mode, the characters are cut to bytes in a buffer of ESS_MBRNAMELEN
					// and decoded with EssUtils.getString; quotes are dropped in both modes.
					if(Constants.ifdefAD_UTF8()) {
						byte[] rawBytes = new byte[Constants.ESS_MBRNAMELEN];
						loc = 0;
						while (totalPos < reportLen && ((ch = sGridBuff.charAt(
							totalPos)) != '\r' && ch != '\t' && ch != '\n')) {
							totalPos++;
							if(ch == '"') //strip out the quote
							continue;
							rawBytes[loc++] = (byte)ch;
						}
						//check if the value has # Missing or empty string, if yes make it a missing cell or an empty cell
						//that way it looks fine on the screen..
						if(loc == 0)
							grid[row][col] = new EssGValue(EssDatatype.BLANK);
						else
						{
							String str = EssUtils.getString(rawBytes, 0, loc, false, null);
							if(str.compareToIgnoreCase("#Missing") == 0)
								grid[row][col] = new EssGValue(EssDatatype.MISSING);
							else
								grid[row][col] = new EssGValue(str,EssDatatype.STRING);
						}
					}
				else {
						StringBuffer sb = new StringBuffer();
						while (totalPos < reportLen && ((ch = sGridBuff.charAt(
									totalPos)) != '\r' && ch != '\t' && ch != '\n')) {
						totalPos++;
							if(ch == '"') //strip out the quote
								continue;
							sb.append(ch);
						}
						//check if the value has # Missing or empty string, if yes make it a missing cell or an empty cell
						//that way it looks fine on the screen..
						if(sb.length() == 0)
							grid[row][col] = new EssGValue(EssDatatype.BLANK);
						else
						{
							String str = new String(sb);
							if(str.compareToIgnoreCase("#Missing") == 0)
								grid[row][col] = new EssGValue(EssDatatype.MISSING);
							else
								grid[row][col] = new EssGValue(str,EssDatatype.STRING);
						}
					}
					// The same delimiter rule as for numbers applies after a text value.
					if (totalPos < reportLen && ((ch = sGridBuff.charAt(totalPos)) == '\t')) {
					totalPos++;
					}
					else if (col + 1 == numCols && (ch == '\r' || ch == '\n')) {
					totalPos++;
					}
				}
				}
			}
		}

		return grid;
	}

	static EssGValue[][] convertV2XByteArrayToV30(byte[] sGridData, EssGDataRange dataRange) throws InstantiationException
	{
		// Converts raw report bytes with the same cell rules as convertV2XDataToV30; a null array
		// or range gives null, and a 0 by 0 range gives an empty grid.
		if (sGridData == null || dataRange == null) {
			return (EssGValue[][])null;
		}
		int numRows = (int) dataRange.getNumRows();
		int numCols = (int) dataRange.getNumColumns();

		EssGValue[][] grid = null;
		if (numRows == 0 && numCols == 0) {
			grid = new EssGValue[0][0];
			return grid;
		} 

		grid = new EssGValue[numRows][numCols];
		
		int totalPos = 0;

		int reportLen = sGridData.length;
		int loc;
		byte ch;
		// Numeric and text values are gathered into fixed 1000-byte buffers that are reused for
		// every cell.
		byte[] tmp = new byte[1000];
		byte[] rawBytes = new byte[1000];

		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				if (totalPos >= reportLen) break;
				ch = sGridData[totalPos];
				if (ch == '\0' || ch == '\t') {
					grid[row][col] = EssGValue.BLANK;
					totalPos++;
				}
				else if (ch == '\n' || ch == '\r') {
						if (col + 1 == numCols) {
							totalPos++;
					}
					grid[row][col] = EssGValue.BLANK;
				}
				else {
					boolean ifDouble = false;
					loc = totalPos;
					ch = sGridData[loc];

					int index = 0;

					// The numeric test matches convertV2XDataToV30, with '(' stored as '-' and ')'
					// and ',' dropped, so "(1,234)" yields the bytes "-1234".
					if (Character.isDigit((char)ch) || ch == '-' || ch=='(') {
						ifDouble = true;
						do {
							if (Character.isLetter((char)ch) || (ch== '-' && loc>totalPos)) {
								ifDouble = false;
								break;
							}
							if (! (ch == '(' || ch == ')' || ch == ',')) {
								tmp[index++] = ch;
							}
							else if (ch == '(') { 
								tmp[index++] = '-'; 
							} 
						} while (++loc < reportLen && (ch = sGridData[loc]) != '\0' && ch != '\n' && ch != '\t' && ch != '\r');
					}

					if (ifDouble) {
						totalPos = loc;
						if (totalPos < reportLen && ch == '\t') {
							totalPos++;
						} else if (col + 1 == numCols && (ch == '\r' || ch == '\n')) {
							totalPos++;
						}
						// The collected bytes are parsed by EssFloatingDecimal without first
						// building a String.
						Double d = new Double(EssFloatingDecimal.essReadJavaFormatByteArray(tmp, 0, index));
						grid[row][col] = new EssGValue(d,EssDatatype.DOUBLE);
		}
		else {
						// Text starts again from the cell's start; empty text is EssGValue.BLANK,
						// and exactly 8 bytes matching "#Missing" in any case are
						// EssGValue.MISSING, the same shared objects being placed in every such
						// cell.
						index = 0;
						while (totalPos < reportLen && ((ch = sGridData[
									totalPos]) != '\r' && ch != '\t' && ch != '\n')) {
						totalPos++;
							if(ch == '"') //strip out the quote
								continue;
							rawBytes[index++] = ch;
					}
						//check if the value has # Missing, if yes make it a missing cell
						//that way it looks fine on the screen..
						if(index == 0)
							grid[row][col] = EssGValue.BLANK;
						else if(index == 8 && new String(rawBytes, 0, index).compareToIgnoreCase("#Missing") == 0)
							grid[row][col] = EssGValue.MISSING;
						else {
							// In UTF-8 mode, bytes are decoded by EssUtils.getString and stored as
							// STRINGEX; otherwise the platform decoding is used and the cell is
							// STRING.
							String str;
							if(Constants.ifdefAD_UTF8())
								str = EssUtils.getString(rawBytes, 0, index, false, null);
							else
								str = new String(rawBytes, 0, index);
							grid[row][col] = new EssGValue(str,
								Constants.ifdefAD_UTF8() ? EssDatatype.STRINGEX : EssDatatype.STRING);
						}
						// The delimiter after a text value is consumed if it is a tab, or if it is
						// a line end at the last column.
						if (totalPos < reportLen && ((ch = sGridData[totalPos]) == '\t')) {
							totalPos++;
						}
						else if (col + 1 == numCols && (ch == '\r' || ch == '\n')) {
							totalPos++;
					}
					}
				}
			}
		}

		return grid;
	}



}
