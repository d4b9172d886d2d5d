/*
 * Turns each security procedure into one agent request. Small helpers check the user, application,
 * database or filter names and append them ahead of each method's own items. Filter rows travel
 * over a sequence of calls on one connection: GetFilter followed by GetFilterRow until null,
 * SetFilter or CreateFilter followed by SetFilterRow, and VerifyFilter followed by
 * VerifyFilterRow. CopyFilter chains the read and write sequences across two connections. All
 * seven sync methods share one request code and are told apart by a short sent first, while
 * GetLoginID answers from the connection without any request.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.api.datasource.EssFilterRow;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssConnectInfo;
import com.ralnetia.services.olap.main.EssEXTUSERINFO;
import com.ralnetia.services.olap.main.EssFilter;
import com.ralnetia.services.olap.main.EssGLOBAL;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssLOCKINFO;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssUSERAPP;
import com.ralnetia.services.olap.main.EssUSERDB;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.ralnetia.services.olap.main.EssVARIABLE;

import java.util.ArrayList;
import java.util.List;

/**
 * Security of an OLAP server: users and groups, their access to applications and databases,
 * filters, locks, connections, the server-wide state, calc lists, substitution variables,
 * external users and the server's licence. All calls go to the agent. Request codes and
 * replies: see EssAPICall.
 */
class EssAPISec
{

static EssUSERINFO[] ListUsers(Connection conn, String appName, String dbName) throws EssMAPIException
{
	// Null or empty names are sent as empty, and only non-empty ones are checked. The reply is an
	// array of the same user record that GetUser reads.
	return scope(conn, appName, dbName, "EssListUsers").call(14001, r -> r.readStructs(51, new EssUSERINFO[0]));
}

static EssUSERINFO[] ListGroups(Connection conn, String appName, String dbName) throws EssMAPIException
{
	// This sends the same items as ListUsers under another code, and groups come back in the user
	// record type.
	return scope(conn, appName, dbName, "EssListGroups").call(14002, r -> r.readStructs(51, new EssUSERINFO[0]));
}

static EssUSERINFO GetUser(Connection conn, String userName) throws EssMAPIException
{
	// user() checks and appends the name; the reply is read as a single record.
	return user(conn, userName, "EssGetUser").call(14003, r -> (EssUSERINFO) r.readStruct(51));
}

static void SetUser(Connection conn, EssUSERINFO user) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetUser");
	// The record is checked before it is appended, so a null user fails before the request.
	EssUtilsDir.checkNull(conn, user, "EssSetUser", 2);
	call.struct(user, 51).call(14004, null);
}

static void CreateUser(Connection conn, String userName, String password) throws EssMAPIException
{
	EssAPICall call = user(conn, userName, "EssCreateUser");
	// The name is appended first inside user(), and the password is checked before it goes after
	// it.
	EssUtilsDir.checkPassword(conn, password, "EssCreateUser", 3);
	call.str(password).call(14005, null);
}

static void DeleteUser(Connection conn, String userName) throws EssMAPIException
{
	// Nothing is sent beyond the checked name, and no reply is read.
	user(conn, userName, "EssDeleteUser").call(14006, null);
}

/**
 * Renames a user or a group.
 */
static void RenameUser(Connection conn, String oldName, String newName) throws EssMAPIException
{
	EssAPICall call = user(conn, oldName, "EssRenameUser");
	// The old name goes first through user(). The new name is then checked on its own and appended
	// after it.
	EssUtilsDir.checkUserName(conn, newName, "EssRenameUser", 3);
	call.str(newName).call(14007, null);
}

static void ResetUser(Connection conn, String userName) throws EssMAPIException
{
	// Only the checked name is sent.
	user(conn, userName, "EssResetUser").call(14008, null);
}

static void SetPassword(Connection conn, String userName, String password) throws EssMAPIException
{
	EssAPICall call = user(conn, userName, "EssSetPassword");
	// This has the same item order as CreateUser, name then password, under its own code.
	EssUtilsDir.checkPassword(conn, password, "EssSetPassword", 3);
	call.str(password).call(14009, null);
}

static void CreateGroup(Connection conn, String groupName) throws EssMAPIException
{
	// Only the group name is sent. It is checked by the same user-name check as users.
	user(conn, groupName, "EssCreateGroup").call(14010, null);
}

static void DeleteGroup(Connection conn, String groupName) throws EssMAPIException
{
	user(conn, groupName, "EssDeleteGroup").call(14011, null);
}

static void AddToGroup(Connection conn, String userName, String groupName) throws EssMAPIException
{
	// The group name is sent first through user() and the user name after it, the reverse of the
	// parameter order.
	EssAPICall call = user(conn, groupName, "EssAddToGroup");
	EssUtilsDir.checkUserName(conn, userName, "EssAddToGroup", 2);
	call.str(userName).call(14012, null);
}

static void DeleteFromGroup(Connection conn, String userName, String groupName) throws EssMAPIException
{
	EssAPICall call = user(conn, groupName, "EssDeleteFromGroup");
	// The group name goes first here too, then the checked user name.
	EssUtilsDir.checkUserName(conn, userName, "EssDeleteFromGroup", 2);
	call.str(userName).call(14013, null);
}

/**
 * @return  The groups of a user, or the users of a group.
 */
static String[] GetGroupList(Connection conn, String name) throws EssMAPIException
{
	// One name serves both cases. The reply is a plain array of strings.
	return user(conn, name, "EssGetGroupList").call(14014, r -> r.readStrings());
}

static void SetGroupList(Connection conn, String name, String[] names) throws EssMAPIException
{
	// The name is followed by the whole names array in a single request.
	user(conn, name, "EssSetGroupList").strs(names).call(14015, null);
}

static EssUSERAPP[] GetApplicationAccess(Connection conn, String appName, String userName)
	throws EssMAPIException
{
	// Neither name is checked here; each one is just sent, with null turned into an empty string.
	return EssAPICall.agent(conn, "EssGetApplicationAccess").str(orEmpty(appName)).str(orEmpty(userName))
		.call(14016, r -> r.readStructs(54, new EssUSERAPP[0]));
}

static void SetApplicationAccess(Connection conn, EssUSERAPP[] access) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetApplicationAccess");
	// Only the array reference is checked; it is then sent as one array of access records.
	EssUtilsDir.checkNull(conn, access, "EssSetApplicationAccess", 2);
	call.structs(access, 54).call(14017, null);
}

static EssUSERDB[] GetDatabaseAccess(Connection conn, String appName, String dbName, String userName)
	throws EssMAPIException
{
	// Three unchecked names are sent, each null becoming empty, and the reply is an array of
	// database access records.
	return EssAPICall.agent(conn, "EssGetDatabaseAccess").str(orEmpty(appName)).str(orEmpty(dbName))
		.str(orEmpty(userName)).call(14018, r -> r.readStructs(56, new EssUSERDB[0]));
}

static void SetDatabaseAccess(Connection conn, EssUSERDB[] access) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetDatabaseAccess");
	EssUtilsDir.checkNull(conn, access, "EssSetDatabaseAccess", 2);
	call.structs(access, 56).call(14019, null);
}

static String[] ListFilters(Connection conn, String appName, String dbName) throws EssMAPIException
{
	// db() requires both names, unlike the scope() used by ListUsers.
	return db(conn, appName, dbName, "EssListFilters").call(14020, r -> r.readStrings());
}

/**
 * Opens a filter; its rows follow one by one through GetFilterRow.
 */
static EssFilter GetFilter(Connection conn, String appName, String dbName, String filterName)
	throws EssMAPIException
{
	// Only the header comes back here, and the rows must then be read with GetFilterRow on the
	// same connection.
	return filter(conn, appName, dbName, filterName, "EssGetFilter").call(14021, r -> (EssFilter) r.readStruct(57));
}

/**
 * @return  The next row of the filter last opened by GetFilter, or null after its last row.
 */
static EssFilterRow GetFilterRow(Connection conn) throws EssMAPIException
{
	return EssAPICall.agent(conn, "EssGetFilterRow").call(14022, r -> {
		// A null string ends the sequence.
		String row = r.readString();
		// The access short is read only after a non-null row, so the end of the filter yields null
		// without reading it.
		return (row == null) ? null : new EssFilterRow(row, r.readShort());
	});
}

/**
 * Sets the header of a filter; its rows follow one by one through SetFilterRow.
 */
static void SetFilter(Connection conn, String appName, String dbName, String filterName, boolean active,
					  short access) throws EssMAPIException
{
	// The active flag and access value follow the application, database and filter names.
	filter(conn, appName, dbName, filterName, "EssSetFilter").bool(active).shrt(access).call(14023, null);
}

static void CreateFilter(Connection conn, String appName, String dbName, String filterName, boolean active,
						 short access) throws EssMAPIException
{
	// This sends the same items as SetFilter under a different code.
	filter(conn, appName, dbName, filterName, "EssCreateFilter").bool(active).shrt(access).call(14024, null);
}

/**
 * Adds a row to the filter last set by SetFilter or CreateFilter.
 */
static void SetFilterRow(Connection conn, String row, short access) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetFilterRow");
	// No application, database or filter name is sent with the row; it goes to the filter named by
	// the last SetFilter or CreateFilter.
	EssUtilsDir.checkNull(conn, row, "EssSetFilterRow", 2);
	call.str(row).shrt(access).call(14025, null);
}

static void DeleteFilter(Connection conn, String appName, String dbName, String filterName)
	throws EssMAPIException
{
	// The three checked names are the only items.
	filter(conn, appName, dbName, filterName, "EssDeleteFilter").call(14026, null);
}

static void RenameFilter(Connection conn, String appName, String dbName, String oldName, String newName)
	throws EssMAPIException
{
	EssAPICall call = filter(conn, appName, dbName, oldName, "EssRenameFilter");
	// The new name gets the same filter-name check as the old one and is appended after it.
	EssUtilsDir.checkFilterName(conn, newName, "EssRenameFilter", 5);
	call.str(newName).call(14027, null);
}

/**
 * Copies a filter with its rows and users from one server to another (or within one).
 */
static void CopyFilter(Connection conn, Connection dstConn, String srcAppName, String srcDbName,
					   String srcFilterName, String dstAppName, String dstDbName, String dstFilterName)
	throws EssMAPIException
{
	// Reading starts on the source connection; the destination is not touched until every row and
	// user has been gathered.
	EssFilter filter = GetFilter(conn, srcAppName, srcDbName, srcFilterName);
	List<EssFilterRow> rows = new ArrayList<EssFilterRow>();
	// The loop stops at the first null row, so all rows are held in memory before any write. The
	// read sequence therefore ends even when both connections are the same.
	for (EssFilterRow row = GetFilterRow(conn); row != null; row = GetFilterRow(conn))
		rows.add(row);
	// The users are fetched only after the row sequence has finished.
	String[] users = GetFilterList(conn, srcAppName, srcDbName, srcFilterName);
	// The header's access value is narrowed to short, the type SetFilter takes.
	SetFilter(dstConn, dstAppName, dstDbName, dstFilterName, filter.getActive(), (short) filter.getAccess());
	for (EssFilterRow row : rows)
		SetFilterRow(dstConn, row.getRowString(), row.getAccess());
	// The user list is set last, once the header and rows exist on the destination.
	SetFilterList(dstConn, dstAppName, dstDbName, dstFilterName, users);
}

/**
 * @return  The users and groups the filter is given to.
 */
static String[] GetFilterList(Connection conn, String appName, String dbName, String filterName)
	throws EssMAPIException
{
	// The filter's three names are sent, and the reply is an array of strings.
	return filter(conn, appName, dbName, filterName, "EssGetFilterList").call(14028, r -> r.readStrings());
}

static void SetFilterList(Connection conn, String appName, String dbName, String filterName, String[] users)
	throws EssMAPIException
{
	// The users array is appended after the filter's names.
	filter(conn, appName, dbName, filterName, "EssSetFilterList").strs(users).call(14029, null);
}

/**
 * Names the database the rows that VerifyFilterRow sends are checked against.
 */
static void VerifyFilter(Connection conn, String appName, String dbName) throws EssMAPIException
{
	// Both names are required and checked. Nothing is returned.
	db(conn, appName, dbName, "EssVerifyFilter").call(14030, null);
}

static void VerifyFilterRow(Connection conn, String row) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssVerifyFilterRow");
	// The row must not be null. It is checked against the database named by the last VerifyFilter.
	EssUtilsDir.checkNull(conn, row, "EssVerifyFilterRow", 2);
	call.str(row).call(14031, null);
}

static EssLOCKINFO[] ListLocks(Connection conn, String appName, String dbName) throws EssMAPIException
{
	// The reply is an array of lock records for the named database.
	return db(conn, appName, dbName, "EssListLocks").call(14032, r -> r.readStructs(61, new EssLOCKINFO[0]));
}

/**
 * Removes the locks that a login holds on the database.
 */
static void RemoveLocks(Connection conn, String appName, String dbName, long loginId) throws EssMAPIException
{
	// The login id is sent as a number after both names.
	db(conn, appName, dbName, "EssRemoveLocks").num(loginId).call(14033, null);
}

static EssUSERINFO[] ListConnections(Connection conn) throws EssMAPIException
{
	// No arguments are sent, and connections are read back in the user record type.
	return EssAPICall.agent(conn, "EssListConnections").call(14034, r -> r.readStructs(51, new EssUSERINFO[0]));
}

static EssGLOBAL GetGlobalState(Connection conn) throws EssMAPIException
{
	// No arguments are sent; the reply is one record read under the same struct id that
	// SetGlobalState sends.
	return EssAPICall.agent(conn, "EssGetGlobalState").call(14035, r -> (EssGLOBAL) r.readStruct(62));
}

static void SetGlobalState(Connection conn, EssGLOBAL global) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetGlobalState");
	// The record is checked for null before it is appended.
	EssUtilsDir.checkNull(conn, global, "EssSetGlobalState", 2);
	call.struct(global, 62).call(14036, null);
}

static EssCalcLIST GetCalcList(Connection conn, String appName, String dbName, String userName)
	throws EssMAPIException
{
	// A null user name is sent as empty, after the checked application and database names.
	return db(conn, appName, dbName, "EssGetCalcList").str(orEmpty(userName)).call(14037, r -> (EssCalcLIST) r.readStruct(77));
}

static void SetCalcList(Connection conn, String appName, String dbName, String userName, EssCalcLIST list)
	throws EssMAPIException
{
	EssAPICall call = db(conn, appName, dbName, "EssSetCalcList");
	// Only the list is checked; the user name, null allowed, goes before it.
	EssUtilsDir.checkNull(conn, list, "EssSetCalcList", 5);
	call.str(orEmpty(userName)).struct(list, 77).call(14038, null);
}

static void CreateVariable(Connection conn, EssVARIABLE var) throws EssMAPIException
{
	// variable() checks and sends the whole struct, and no reply is read.
	variable(conn, var, "EssCreateVariable").call(14039, null);
}

static void DeleteVariable(Connection conn, EssVARIABLE var) throws EssMAPIException
{
	// This has the same shape as CreateVariable under another code.
	variable(conn, var, "EssDeleteVariable").call(14040, null);
}

/**
 * @param var  Names the variable and its scope; the server gives it back with its value.
 */
static EssVARIABLE GetVariable(Connection conn, EssVARIABLE var) throws EssMAPIException
{
	// The reply is read with the same struct id the request used.
	return variable(conn, var, "EssGetVariable").call(14041, r -> (EssVARIABLE) r.readStruct(80));
}

/**
 * @param var  The scope (server, application, database) whose variables are listed.
 */
static EssVARIABLE[] ListVariables(Connection conn, EssVARIABLE var) throws EssMAPIException
{
	// The reply is an array of variable structs.
	return variable(conn, var, "EssListVariables").call(14042, r -> r.readStructs(80, new EssVARIABLE[0]));
}

static void SyncUser(Connection conn, String userName) throws EssMAPIException
{
	// Code 1 checks the user name and sends an empty application name.
	sync(conn, 1, userName, "", "EssSyncUser");
}

static void SyncUsers(Connection conn) throws EssMAPIException
{
	// Code 2 checks nothing and sends two empty names.
	sync(conn, 2, "", "", "EssSyncUsers");
}

static void SyncGroups(Connection conn) throws EssMAPIException
{
	sync(conn, 3, "", "", "EssSyncGroups");
}

static void SyncUsersAndGroupsWithApp(Connection conn, String appName) throws EssMAPIException
{
	// Code 4 checks only the application name; the user name is sent empty.
	sync(conn, 4, "", appName, "EssSyncUsersAndGroupsWithApp");
}

static void SyncUserWithApp(Connection conn, String userName, String appName) throws EssMAPIException
{
	// Code 5 checks both the user and the application name.
	sync(conn, 5, userName, appName, "EssSyncUserWithApp");
}

static void SyncGroupWithApp(Connection conn, String groupName, String appName) throws EssMAPIException
{
	// Code 6 treats the group name like a user name and checks it the same way.
	sync(conn, 6, groupName, appName, "EssSyncGroupWithApp");
}

static void ResyncSSSecurity(Connection conn) throws EssMAPIException
{
	// Code 7 sends two empty names.
	sync(conn, 7, "", "", "EssResyncSSSecurity");
}

static void CreateExtUser(Connection conn, String userName, String password, String externalName,
						  String externalType) throws EssMAPIException
{
	// Only the user name is checked. A null password, external name or type is sent as empty.
	user(conn, userName, "EssCreateExtUser").str(orEmpty(password)).str(orEmpty(externalName))
		.str(orEmpty(externalType)).call(14050, null);
}

static void SetExtUser(Connection conn, short kind, String userName, String password, String externalName,
					   String externalType) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetExtUser");
	// The name is checked first but sent after the kind short.
	EssUtilsDir.checkUserName(conn, userName, "EssSetExtUser", 3);
	call.shrt(kind).str(userName).str(orEmpty(password)).str(orEmpty(externalName))
		.str(orEmpty(externalType)).call(14051, null);
}

static EssEXTUSERINFO GetExtUser(Connection conn, String userName) throws EssMAPIException
{
	// The reply is a single external user record.
	return user(conn, userName, "EssGetExtUser").call(14052, r -> (EssEXTUSERINFO) r.readStruct(58));
}

static EssUSERINFO[] ListExtUsers(Connection conn, String externalId, String externalType, String filter)
	throws EssMAPIException
{
	// None of the three strings is checked, and each null becomes empty.
	return EssAPICall.agent(conn, "EssListExtUsers").str(orEmpty(externalId)).str(orEmpty(externalType))
		.str(orEmpty(filter)).call(14053, r -> r.readStructs(51, new EssUSERINFO[0]));
}

static EssUSERINFOEX GetUserEx(Connection conn, String userName) throws EssMAPIException
{
	// This is like GetUser, but the reply is read as the extended record.
	return user(conn, userName, "EssGetUserEx").call(14054, r -> (EssUSERINFOEX) r.readStruct(52));
}

static void SetUserEx(Connection conn, EssUSERINFOEX user) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssSetUserEx");
	// The extended record is checked before it is appended.
	EssUtilsDir.checkNull(conn, user, "EssSetUserEx", 2);
	call.struct(user, 52).call(14055, null);
}

/**
 * The licence the server holds, for an application or (empty name) the server.
 */
static EssLICENSEINFOEX GetLicenseInfoEx(Connection conn, String appName) throws EssMAPIException
{
	// A null application name is sent as empty.
	return EssAPICall.agent(conn, "EssGetLicenseInfoEx").str(orEmpty(appName))
		.call(14056, r -> (EssLICENSEINFOEX) r.readStruct(53));
}

static short GetRalnetiaSecurityMode(Connection conn) throws EssMAPIException
{
	// The reply is a short, returned as is.
	return EssAPICall.agent(conn, "EssGetSecurityMode").call(14057, r -> r.readShort());
}

static EssConnectInfo[] ListLogins(Connection conn) throws EssMAPIException
{
	// The reply is an array of login records.
	return EssAPICall.agent(conn, "EssListLogins").call(14058, r -> r.readStructs(60, new EssConnectInfo[0]));
}

/**
 * The login id the server gave this connection.
 */
static long GetLoginID(Connection conn) throws EssMAPIException
{
	// No request is made. A null or failed connection check throws with a fixed code, and
	// otherwise the id stored in the connection is returned.
	if (conn == null || !conn.isConnected(98, false, "EssGetLoginID", true))
		throw new EssMAPIException(1030001);
	return conn.getLoginID();
}

/**
 * Asks the agent for a sign-on token of a user.
 *
 * @param clientID  Id of the client (EssMAPIDir.getSendID), -1 when none is sent.
 */
static String GetTokenByUser(Connection conn, String userName, String password, boolean bClient,
							 int clientID) throws EssMAPIException
{
	EssAPICall call = user(conn, userName, "EssGetTokenByUser");
	// The password is checked only for null. It is then sent after the name, with bClient and
	// clientID following.
	EssUtilsDir.checkNull(conn, password, "EssGetTokenByUser", 3);
	return call.str(password).bool(bClient).num(clientID).call(14059, r -> r.readString());
}

private static String orEmpty(String s)
{
	// This lets optional names be sent without a null check at every call site.
	return (s == null) ? "" : s;
}

// An agent call whose first item is a checked user or group name.
private static EssAPICall user(Connection conn, String name, String procName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	// The name is checked before it is appended, so a bad name aborts before the request.
	EssUtilsDir.checkUserName(conn, name, procName, 2);
	return call.str(name);
}

// An agent call whose first items are a checked application and database name.
private static EssAPICall db(Connection conn, String appName, String dbName, String procName)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	// Both names are required: unlike scope(), empty or null values go to the checks.
	EssUtilsDir.checkAppName(conn, appName, procName, 2);
	EssUtilsDir.checkDbName(conn, dbName, procName, 3);
	return call.str(appName).str(dbName);
}

// Application and database names that may be empty (all of the server, all of the application).
private static EssAPICall scope(Connection conn, String appName, String dbName, String procName)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	// A name is checked only when present, and null or empty are both sent as empty.
	if (appName != null && appName.length() > 0)
		EssUtilsDir.checkAppName(conn, appName, procName, 2);
	if (dbName != null && dbName.length() > 0)
		EssUtilsDir.checkDbName(conn, dbName, procName, 3);
	return call.str(orEmpty(appName)).str(orEmpty(dbName));
}

private static EssAPICall filter(Connection conn, String appName, String dbName, String filterName,
								 String procName) throws EssMAPIException
{
	// The filter name follows the database name, so every filter request starts with these three
	// items in this order.
	EssAPICall call = db(conn, appName, dbName, procName);
	EssUtilsDir.checkFilterName(conn, filterName, procName, 4);
	return call.str(filterName);
}

private static EssAPICall variable(Connection conn, EssVARIABLE var, String procName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	// The struct is checked for null and then sent whole.
	EssUtilsDir.checkNull(conn, var, procName, 2);
	return call.struct(var, 80);
}

private static void sync(Connection conn, int what, String name, String appName, String procName)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	// Codes 1, 5 and 6 carry a name that must pass the user-name check.
	if (what == 1 || what == 5 || what == 6)
		EssUtilsDir.checkUserName(conn, name, procName, 2);
	// Codes 4 to 6 carry an application name that must pass its check.
	if (what >= 4 && what <= 6)
		EssUtilsDir.checkAppName(conn, appName, procName, 3);
	// Every sync method shares this one request code. The short what comes first, and unused names
	// are filled with empty strings.
	call.shrt(what).str(orEmpty(name)).str(orEmpty(appName)).call(14043, null);
}
}
