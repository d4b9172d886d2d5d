package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.olap.outline.EssObjectDef;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One request of the main API and its reply, over the session of a Connection. EssAPIApp,
 * EssAPISec, EssAPIData, EssAPIFile, EssAPIObj and EssAPIMCube make their calls through it, in
 * the steps EssMAPIDir.SetActive takes: the connection must be idle; the session connects to the
 * agent (agent) or to the port and charset of the active application (server); the request goes
 * out with its items in the order they were added; the response is checked with
 * EssMAPIDir.checkNetError; the reply is read in the order the server writes it; the session
 * disconnects (call), or stays open in a state that a later call continues (callAndKeep).
 *
 * <p>Items and reply values, as tokens:
 * <pre>
 *   str     type 10, a string in the session's charset (null goes as one NUL)
 *   text    type 16, a script in the active application's charset, NUL-terminated (Calc's form)
 *   bool    type 9, 1 byte          shrt   type 4, 2 bytes
 *   num     type 6, 4 bytes: an int (ids, flags, object types and sizes the callers give as long)
 *   dbl     type 8, 8 bytes
 *   struct  type 50 with its struct type (EssStructLayout)
 *   objdef  num object type, str application, str database, str file name (EssObjectDef)
 *   list    shrt count, then count items
 *   blocks  pairs of shrt size and type 12 bytes, until the reply has no token left
 * </pre>
 *
 * <p>Request codes of these classes and their replies (A: agent port, D: port of the active
 * database; "-" is an empty reply; "keep 3" leaves the socket open in state 3 for
 * GetProcessState, "keep 2" in state 2 for GetString, "keep 1" in state 1 for SendString and the
 * End call, which sends the closing null item):
 * <pre>
 * EssAPIApp
 *   10012 A ClearActive                  -                                 -
 *   12002 A ListApplications             -                                 list of str
 *   12003 A ListDatabases                str app                           list of struct 63
 *   12004 A ListCurrencyDatabases        str app                           list of struct 63
 *   12005 A GetApplicationInfo           str app                           str name, str server,
 *           shrt status, shrt type, str locale, shrt connects, num elapsed, shrt storage, list of str db
 *   12006 A GetApplicationInfoEx         str app ("" for all)              list of struct 76
 *   12007 A SetApplicationState          str app, struct 55                -
 *   12008 A GetApplicationOPGState       str app                           struct 64
 *   12009 A CreateApplication(Ex), eSSCreateStorageTypedApplication
 *                                        str app, shrt type, shrt storage  -
 *   12010 A DeleteApplication            str app                           -
 *   12011 A RenameApplication            str old, str new                  -
 *   12012 A CopyApplication              num options, str src, str dst     -
 *   12013 A LoadApplication              str app                           -
 *   12014 A UnloadApplication            str app                           -
 *   12015 A ConvertApplicationToUnicode  str app                           -
 *   12016 A GetAppRunningMode            str app                           bool
 *   12017 A GetAllowedStorageTypes       -                                 struct 70
 *   12020 A CreateDatabase               str app, str db, shrt type, bool case sensitive   -
 *   12021 A DeleteDatabase               str app, str db                   -
 *   12022 A RenameDatabase               str app, str db, str new          -
 *   12023 A CopyDatabase                 num options, str app, str db, str dst app, str dst db   -
 *   12024 A LoadDatabase                 str app, str db                   -
 *   12025 A UnloadDatabase               str app, str db                   -
 *   12026 A GetDatabaseInfo              str app, str db                   struct 66
 *   12027 A GetDatabaseInfoEx            str app, str db ("" for all)      list of struct 66
 *   12028 A GetDatabaseState             str app, str db                   struct 65
 *   12029 A SetDatabaseState             str app, str db, struct 65        -
 *   12030 A GetDatabaseStats             str app, str db                   struct 67
 *   12031 A GetDatabaseNote              str app, str db                   str
 *   12032 A SetDatabaseNote              str app, str db, str note         -
 *   12033 A ArchiveBegin                 str app, str db, str file         -
 *   12034 A ArchiveEnd                   str app, str db                   -
 *   12035 A ValidateHCtx                 -                                 -
 *   12036 A GetActive                    -                                 struct 69
 *   11101 D ClearDatabase                -                                 -
 *   11102 D GetMemberInfo                str member                        struct 73
 *   11103 D GetMemberCalc                str member                        struct 74
 *   11104 D GetDimensionInfo             str dimension ("" for all)        list of struct 72
 *   11105 D GetCurrencyRateInfo          -                                 list of struct 79
 *   11106 D GetAttributeInfo             str attribute dimension           struct 91
 *   11107 D GetAttributeSpecifications   -                                 struct 93
 *   11108 D GetAssociatedAttributesInfo  str dimension, str member         list of struct 91
 *   11109 D QueryDatabaseMembers         str query                         keep 2: str ... (GetString)
 *   11110 D ListAliases                  -                                 list of str
 *   11111 D GetAlias                     -                                 str
 *   11112 D SetAlias                     str table                         -
 *   11113 D ClearAliases                 -                                 -
 *   11114 D RemoveAlias                  str table                         -
 *   11115 D LoadAlias                    str table, str file               -
 *   11116 D CalcStats                    struct 78, num advanced           str
 *   11117 D VerifyRulesFile              str rules file                    list of num
 * EssAPISec (all A)
 *   14001 ListUsers, 14002 ListGroups    str app, str db                   list of struct 51
 *   14003 GetUser                        str name                          struct 51
 *   14004 SetUser                        struct 51                         -
 *   14005 CreateUser                     str name, str password            -
 *   14006 DeleteUser                     str name                          -
 *   14007 RenameUser                     str old, str new                  -
 *   14008 ResetUser                      str name                          -
 *   14009 SetPassword                    str name, str password            -
 *   14010 CreateGroup, 14011 DeleteGroup str group                         -
 *   14012 AddToGroup                     str group, str user               -
 *   14013 DeleteFromGroup                str group, str user               -
 *   14014 GetGroupList                   str name                          list of str
 *   14015 SetGroupList                   str name, list of str             -
 *   14016 GetApplicationAccess           str app, str user                 list of struct 54
 *   14017 SetApplicationAccess           list of struct 54                 -
 *   14018 GetDatabaseAccess              str app, str db, str user         list of struct 56
 *   14019 SetDatabaseAccess              list of struct 56                 -
 *   14020 ListFilters                    str app, str db                   list of str
 *   14021 GetFilter                      str app, str db, str filter       struct 57 (the rows follow
 *                                                                          by 14022 on this login)
 *   14022 GetFilterRow                   -                                 str row, shrt access;
 *                                                                          no token after the last row
 *   14023 SetFilter, 14024 CreateFilter  str app, str db, str filter, bool active, shrt access   -
 *   14025 SetFilterRow                   str row, shrt access (rows of the filter last set)   -
 *   14026 DeleteFilter                   str app, str db, str filter       -
 *   14027 RenameFilter                   str app, str db, str old, str new -
 *   14028 GetFilterList                  str app, str db, str filter       list of str (users)
 *   14029 SetFilterList                  str app, str db, str filter, list of str   -
 *   14030 VerifyFilter                   str app, str db                   -
 *   14031 VerifyFilterRow                str row (against the database of 14030)   -
 *   14032 ListLocks                      str app, str db                   list of struct 61
 *   14033 RemoveLocks                    str app, str db, num login id     -
 *   14034 ListConnections                -                                 list of struct 51
 *   14035 GetGlobalState                 -                                 struct 62
 *   14036 SetGlobalState                 struct 62                         -
 *   14037 GetCalcList                    str app, str db, str user         struct 77
 *   14038 SetCalcList                    str app, str db, str user, struct 77   -
 *   14039 CreateVariable, 14040 DeleteVariable    struct 80                -
 *   14041 GetVariable                    struct 80 (names)                 struct 80
 *   14042 ListVariables                  struct 80 (scope)                 list of struct 80
 *   14043 Sync*, ResyncSSSecurity        shrt what (1 user, 2 users, 3 groups, 4 users and groups
 *                                        with app, 5 user with app, 6 group with app, 7 spreadsheet
 *                                        security), str name, str app       -
 *   14050 CreateExtUser                  str user, str password, str external name, str type   -
 *   14051 SetExtUser                     shrt kind, str user, str password, str external name,
 *                                        str type                          -
 *   14052 GetExtUser                     str user                          struct 58
 *   14053 ListExtUsers                   str id, str type, str filter      list of struct 51
 *   14054 GetUserEx                      str user                          struct 52
 *   14055 SetUserEx                      struct 52                         -
 *   14056 GetLicenseInfoEx               str app                           struct 53
 *   14057 GetRalnetiaSecurityMode        -                                 shrt
 *   14058 ListLogins                     -                                 list of struct 60
 *   14059 GetTokenByUser                 str user, str password, bool, num client id   str
 * EssAPIData (D unless marked A)
 *   11050 BuildDimension, 11051 BuildDimFile, 11057 IncrementalBuildDim (codes of EssMAPIDir)
 *                                        objdef rules, objdef data, bool has user[, struct 81],
 *                                        str file, num flag, num option    str error lines,
 *                                                                          no token after the last
 *   11058 BeginIncrementalBuildDim       -                                 -
 *   11059 EndIncrementalBuildDim         str file, shrt option             str error lines
 *   11060 BeginStreamBuildDim            objdef rules, num method, str file   keep 1
 *         EndStreamBuildDim              (null item closes 11060)          str error lines
 *   11062 BuildDimStart                  -                                 -
 *   11063 ImportToRalnetia               objdef rules, objdef data, bool has user[, struct 81],
 *                                        bool abort on error               list of struct 75
 *   11064 BeginDataload                  bool, bool, bool, objdef rules, num locks   keep 1
 *   11065 BeginDataloadEx                bool, bool, bool, objdef rules, bool        keep 1
 *         EndDataload                    (null item closes 11064/11065)    list of struct 75
 *   11066 LoadBufferInit                 num id, num record length, num size, num flags   -
 *   11067 LoadBufferTerm                 list of num ids, num, num, num     -
 *   11068 A ListExistingLoadBuffers      str app, str db                   list of num
 *   11069 A MergeDatabaseData            str app, str db, num buffer       -
 *   11070 ShMemImport                    num, num, str                     -
 * EssAPIFile (all D; a local file goes as its text)
 *   10100 ReportFile                     shrt 1, bool, bool, str app, str db, str file
 *                                        or shrt 0, bool, bool, str text  keep 2 (EssAPIRept.Report)
 *   10301/10302 CalcFile                 shrt 1, str app, str db, str file, null item
 *                                        or shrt 2, text, null item       10301 keep 3, 10302 -
 *   10303 SetDefaultCalcFile             shrt 1, str app, str db, str file, or shrt 2, text   -
 *   10701/10731 UpdateFile(Utf8)         shrt 1, bool, bool, str app, str db, str file
 *                                        or shrt 0, bool, bool, text      -
 *   11120 ExportToFile                   str app, str db, str file, shrt options, shrt kill   keep 3
 *   11121 ValidateDB                     str app, str db                   keep 3
 * EssAPIObj (all A)
 *   11312 ListObjects                    num type, str app, str db         list of struct 71
 *   11313 GetObjectInfo                  num type, str app, str db, str name   struct 71
 *   11314 ListDbFiles                    str app, str db, shrt kind        list of struct 68
 *   12105 GetLogFile                     str log, num option               blocks
 * EssAPIMCube (all D)
 *   15701 PartitionApplyOtlChangeFile    shrt start/end, list of str       num
 *   15702 PartitionCloseDefFile          num handle                        num
 *   15703 PartitionReplaceDefFile        -                                 num
 *   15704 PartitionValidateLocal         -                                 shrt
 *   15705 PartitionGetAreaCellCount      str area                          dbl
 *   15706 PartitionGetList               struct 116                        list of struct 114
 *   15707 PartitionGetOtlChanges         struct 120                        struct 119
 *   15708 PartitionGetReplCells          struct 115                        num
 *   15709 PartitionNewDefFile            str file, struct 118              struct 124
 *   15710 PartitionOpenDefFile           str file                          struct 124
 *   15711 PartitionPurgeOtlChangeFile    struct 112, num time              num
 *   15712 PartitionReadDefFile           num partition                     struct 125
 *   15713 PartitionResetOtlChangeTime    struct 112, struct 112            num
 *   15714 PartitionWriteDefFile          num partition, struct 125         num
 *   15715 PartitionPutReplCells          struct 115                        -
 *   15716 PartitionValidateDefinition    struct 117, str                   list of struct 113
 *   15717 PartitionApplyOtlChangeRecs    struct 123                        -
 *   15718 PartitionReadOtlChangeFile     struct 122                        struct 121
 * </pre>
 */
final class EssAPICall
{
	/**
	 * Reads the reply of a call after its response was checked.
	 */
	interface Reply<T>
	{
		T read(EssAPICall call) throws IOException, EssMAPIException;
	}

	private final Connection m_conn;
	private final EssNetClient m_net;
	private final boolean m_agent;
	private final List<Serializable> m_items = new ArrayList<Serializable>();
	private final List<int[]> m_types = new ArrayList<int[]>();
	private int m_reqCode;

	private EssAPICall(Connection conn, boolean agent)
	{
		m_conn = conn;
		m_net = conn.getSession();
		m_agent = agent;
	}

	/**
	 * A call to the agent: the connection must be idle and have a server.
	 */
	static EssAPICall agent(Connection conn, String procName) throws EssMAPIException
	{
		if (conn == null || !conn.isConnected(0, false, procName, true))
			throw new EssMAPIException(1030001);
		conn.checkAgentValidity(procName);
		return new EssAPICall(conn, true);
	}

	/**
	 * A call to the server process of the active application: a database must be active.
	 */
	static EssAPICall server(Connection conn, String procName) throws EssMAPIException
	{
		if (conn == null || !conn.isConnected(0, false, procName, false))
			throw new EssMAPIException(1030001);
		conn.checkServerValidity(procName);
		return new EssAPICall(conn, false);
	}

	Connection getConnection()
	{
		return m_conn;
	}

	private EssAPICall add(Serializable data, int type, int size)
	{
		m_items.add(data);
		m_types.add(new int[] { type, size });
		return this;
	}

	EssAPICall str(String s)
	{
		return add(s, 10, 0);
	}

	/**
	 * A script or data text, encoded as Calc and Update encode theirs.
	 */
	EssAPICall text(String s)
	{
		return add(EssUtils.getBytesWithUTFSignature((s == null) ? "" : s, m_conn.getAppType() == 2,
													  m_conn.getNativeCharset(), false, true), 16, 0);
	}

	EssAPICall bool(boolean b)
	{
		return add(Boolean.valueOf(b), 9, 1);
	}

	EssAPICall shrt(int s)
	{
		return add(Short.valueOf((short) s), 4, 2);
	}

	EssAPICall num(long n)
	{
		return add(Integer.valueOf((int) n), 6, 4);
	}

	EssAPICall dbl(double d)
	{
		return add(Double.valueOf(d), 8, 8);
	}

	/**
	 * The null item that ends the list of items, as Calc ends its request.
	 */
	EssAPICall stop()
	{
		return add(null, 0, 0);
	}

	EssAPICall struct(Serializable s, int structType)
	{
		return add(s, 50, structType);
	}

	EssAPICall objdef(EssObjectDef def)
	{
		if (def == null)
			return num(0).str("").str("").str("");
		return num(def.getObjType()).str(def.getAppName()).str(def.getDbName()).str(def.getFileName());
	}

	EssAPICall strs(String[] list)
	{
		int n = (list == null) ? 0 : list.length;
		shrt(n);
		for (int i = 0; i < n; i++)
			str(list[i]);
		return this;
	}

	EssAPICall structs(Serializable[] list, int structType)
	{
		int n = (list == null) ? 0 : list.length;
		shrt(n);
		for (int i = 0; i < n; i++)
			struct(list[i], structType);
		return this;
	}

	/* Connects and sends the request with its items; the response is read and checked. */
	private void send(int reqCode, int nargs) throws IOException, EssMAPIException
	{
		m_reqCode = reqCode;
		if (m_agent)
			m_net.connect(m_conn.getServerName(), m_net.getAgentPort());
		else
			m_net.connect(m_conn.getServerName(), m_conn.getServerPort(), m_conn.getIfAppNative(),
						  m_conn.getNativeCharset());
		m_net.adNetSendRequest(reqCode, nargs, m_conn.getLoginID());
		for (int i = 0; i < m_items.size(); i++)
		{
			int[] type = m_types.get(i);
			if (type[0] == 50)
				m_net.adNetSendStruct(m_items.get(i), type[1]);
			else
				m_net.adNetSendData(m_items.get(i), type[0], type[1]);
		}
	}

	/**
	 * Sends the request, checks the response, reads the reply and disconnects.
	 *
	 * @param reply  Reads the reply; null when the reply carries nothing.
	 */
	<T> T call(int reqCode, Reply<T> reply) throws EssMAPIException
	{
		try
		{
			send(reqCode, m_items.size());
			m_net.adNetReceiveResponse();
			EssMAPIDir.checkNetError(m_conn, m_net);
			return (reply == null) ? null : reply.read(this);
		}
		catch (IOException e)
		{
			throw new EssMAPIException(e.getMessage());
		}
		finally
		{
			try
			{
				m_net.reqDisconnect();
			}
			catch (IOException e)
			{
			}
			m_net.close();
		}
	}

	/**
	 * Sends the request and checks the response, then leaves the socket open in the given state:
	 * 3 for a process that GetProcessState polls, 2 for output that GetString reads. A failure
	 * resets the state and drops the socket.
	 */
	void callAndKeep(int reqCode, int state) throws EssMAPIException
	{
		try
		{
			send(reqCode, m_items.size());
			m_net.adNetReceiveResponse();
			EssMAPIDir.checkNetError(m_conn, m_net);
			m_conn.setState((short) state);
		}
		catch (Exception e)
		{
			drop(e);
		}
	}

	/**
	 * Starts an open-ended request (state 1): its items go out now, SendString adds more, and the
	 * End call of the caller closes it with a null item (end).
	 */
	void begin(int reqCode) throws EssMAPIException
	{
		try
		{
			send(reqCode, -1);
			m_conn.setState((short) 1);
		}
		catch (Exception e)
		{
			drop(e);
		}
	}

	/**
	 * Closes the open-ended request of the connection, checks the response and reads the reply;
	 * the state goes back to 0 and the session disconnects.
	 *
	 * @param procName  Name of the End call, for the state check.
	 */
	static <T> T end(Connection conn, String procName, Reply<T> reply) throws EssMAPIException
	{
		if (conn == null || !conn.isConnected(1, false, procName, false))
			throw new EssMAPIException(1030001);
		EssAPICall call = new EssAPICall(conn, false);
		EssNetClient net = call.m_net;
		try
		{
			net.adNetSendData(null, 0, 0);
			net.adNetReceiveResponse();
			EssMAPIDir.checkNetError(conn, net);
			return (reply == null) ? null : reply.read(call);
		}
		catch (IOException e)
		{
			throw new EssMAPIException(e.getMessage());
		}
		finally
		{
			conn.setState((short) 0);
			try
			{
				net.reqDisconnect();
			}
			catch (IOException e)
			{
			}
			net.close();
		}
	}

	private void drop(Exception e) throws EssMAPIException
	{
		m_conn.setState((short) 0);
		try
		{
			m_net.reqDisconnect();
		}
		catch (IOException ee)
		{
		}
		m_net.close();
		if (e instanceof EssMAPIException)
			throw (EssMAPIException) e;
		throw new EssMAPIException(e.getMessage());
	}

	/**
	 * @return  The next value of the reply, or null when the reply has no token left.
	 */
	Object read(int type) throws IOException, EssMAPIException
	{
		return m_net.adNetReceiveData((short) type);
	}

	private Object need(int type) throws IOException, EssMAPIException
	{
		Object value = read(type);
		if (value == null)
			throw new IOException(EssMessage.getLocalizedMessageString("Protocol_error") + " (" + m_reqCode + ")");
		return value;
	}

	String readString() throws IOException, EssMAPIException
	{
		return (String) read(10);
	}

	boolean readBoolean() throws IOException, EssMAPIException
	{
		return ((Boolean) need(9)).booleanValue();
	}

	short readShort() throws IOException, EssMAPIException
	{
		return ((Number) need(4)).shortValue();
	}

	int readInt() throws IOException, EssMAPIException
	{
		return ((Number) need(6)).intValue();
	}

	double readDouble() throws IOException, EssMAPIException
	{
		return ((Double) need(8)).doubleValue();
	}

	Object readStruct(int structType) throws IOException, EssMAPIException
	{
		return m_net.adNetReceiveStruct((short) structType);
	}

	String[] readStrings() throws IOException, EssMAPIException
	{
		String[] list = new String[readShort()];
		for (int i = 0; i < list.length; i++)
			list[i] = readString();
		return list;
	}

	/**
	 * @param none  An empty array of the element type.
	 */
	@SuppressWarnings("unchecked")
	<T> T[] readStructs(int structType, T[] none) throws IOException, EssMAPIException
	{
		T[] list = Arrays.copyOf(none, readShort());
		for (int i = 0; i < list.length; i++)
			list[i] = (T) readStruct(structType);
		return list;
	}

	/**
	 * Reads string tokens until the reply has none left.
	 */
	List<String> readLines() throws IOException, EssMAPIException
	{
		List<String> lines = new ArrayList<String>();
		for (String line = readString(); line != null; line = readString())
			lines.add(line);
		return lines;
	}

	/**
	 * Writes the blocks of the reply (pairs of size and bytes) to out, as GetObject reads an
	 * object.
	 */
	void readBlocks(OutputStream out) throws IOException, EssMAPIException
	{
		while (read(4) != null)
		{
			byte[] block = (byte[]) read(12);
			if (block == null)
				break;
			out.write(block);
		}
	}
}
