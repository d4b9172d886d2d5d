/*
 * Maps each application, database and active-database operation onto one EssAPICall. Each method
 * picks the agent or the active application's server process, checks the names it will send, and
 * appends the items in the order the request code expects. A lambda then reads the reply in the
 * server's order. The helpers app, db and alias lay down the leading names, so a method that adds
 * items after them keeps the order the server reads. The number passed with each check is the
 * 1-based position of that argument in the public method's parameter list, with the connection as
 * 1. No state is kept here: ClearActive resets the connection's active names and port, and
 * QueryDatabaseMembers leaves the session open for GetString.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssAPPInfo;
import com.ralnetia.services.olap.main.EssAPPOPGState;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssAllowedStorageTypes;
import com.ralnetia.services.olap.main.EssAppInfoEx;
import com.ralnetia.services.olap.main.EssCalcStats;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssDBSTATE;
import com.ralnetia.services.olap.main.EssDBSTATS;
import com.ralnetia.services.olap.main.EssDimensionInfo;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMemberCalcInfo;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssRATEINFO;
import com.ralnetia.services.olap.outline.EssAppDB;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;

/**
 * Applications and databases: listing, creating, copying, renaming, deleting, loading and
 * unloading them, their information, state, statistics and notes; and the calls on the active
 * database (members, dimensions, attributes, alias tables, clearing). Application and database
 * calls go to the agent, calls on the active database to its application's server process.
 * Request codes and replies: see EssAPICall.
 */
class EssAPIApp
{

static String[] ListApplications(Connection conn) throws EssMAPIException
{
	// readStrings takes a short count and then that many string tokens, so an empty list comes
	// back as a zero-length array, not null.
	return EssAPICall.agent(conn, "EssListApplications").call(12002, r -> r.readStrings());
}

static EssAppDB[] ListDatabases(Connection conn, String appName) throws EssMAPIException
{
	// Shares listDatabases with ListCurrencyDatabases; only the procedure name and request code
	// differ.
	return listDatabases(conn, appName, "EssListDatabases", 12003);
}

static EssAppDB[] ListCurrencyDatabases(Connection conn, String appName) throws EssMAPIException
{
	return listDatabases(conn, appName, "EssListCurrencyDatabases", 12004);
}

// A null or empty application name lists the databases of all applications.
private static EssAppDB[] listDatabases(Connection conn, String appName, String procName, int reqCode)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	// The name is checked only when given, but it is always sent: null becomes an empty string
	// rather than the lone NUL that str would send for null.
	if (appName != null && appName.length() > 0)
		EssUtilsDir.checkAppName(conn, appName, procName, 2);
	// The empty array only supplies the element type; readStructs sizes the result from the short
	// count in the reply.
	return call.str(appName == null ? "" : appName).call(reqCode, r -> r.readStructs(63, new EssAppDB[0]));
}

/**
 * The database names come last, after the count of databases.
 */
static EssAPPInfo GetApplicationInfo(Connection conn, String appName) throws EssMAPIException
{
	// app has already checked and added the application name, so the request carries only that
	// item.
	EssAPICall call = app(conn, appName, "EssGetApplicationInfo");
	return call.call(12005, r -> {
		// Each read consumes the next token, so these lines must keep the server's order; a
		// swapped pair would misread every value after it.
		String name = r.readString();
		String server = r.readString();
		short status = r.readShort();
		short type = r.readShort();
		// readString returns null when the token is missing, whereas readShort and readInt throw a
		// protocol error.
		String locale = r.readString();
		short connects = r.readShort();
		int elapsed = r.readInt();
		short storage = r.readShort();
		String[] dbNames = r.readStrings();
		// The database count is taken from the list itself, e.g. three names give 3; it fits the
		// short because the list length arrived as a short.
		return new EssAPPInfo(name, server, status, type, locale, connects, elapsed,
							  (short) dbNames.length, storage, dbNames);
	});
}

/**
 * A null or empty application name gives the information of every application.
 */
static EssAppInfoEx[] GetApplicationInfoEx(Connection conn, String appName) throws EssMAPIException
{
	String procName = "EssGetApplicationInfoEx";
	EssAPICall call = EssAPICall.agent(conn, procName);
	if (appName != null && appName.length() > 0)
		EssUtilsDir.checkAppName(conn, appName, procName, 2);
	// Same empty-name rule as listDatabases, with struct type 76 per application.
	return call.str(appName == null ? "" : appName).call(12006, r -> r.readStructs(76, new EssAppInfoEx[0]));
}

static void SetApplicationState(Connection conn, String appName, EssAPPState state) throws EssMAPIException
{
	EssAPICall call = app(conn, appName, "EssSetApplicationState");
	// The application name is checked before the state, so when both are wrong the name error is
	// the one reported.
	EssUtilsDir.checkNull(conn, state, "EssSetApplicationState", 3);
	call.struct(state, 55).call(12007, null);
}

static EssAPPOPGState GetApplicationOPGState(Connection conn, String appName) throws EssMAPIException
{
	return app(conn, appName, "EssGetApplicationOPGState").call(12008, r -> (EssAPPOPGState) r.readStruct(64));
}

static void CreateApplication(Connection conn, String appName) throws EssMAPIException
{
	// Request 12009 serves all three create calls, sending type then storage; each variant sends 0
	// for the value it does not take.
	app(conn, appName, "EssCreateApplication").shrt(0).shrt(0).call(12009, null);
}

static void CreateApplicationEx(Connection conn, String appName, short type) throws EssMAPIException
{
	app(conn, appName, "EssCreateApplicationEx").shrt(type).shrt(0).call(12009, null);
}

static void eSSCreateStorageTypedApplication(Connection conn, String appName, short storageType)
	throws EssMAPIException
{
	app(conn, appName, "EssCreateStorageTypedApplication").shrt(0).shrt(storageType).call(12009, null);
}

static void DeleteApplication(Connection conn, String appName) throws EssMAPIException
{
	app(conn, appName, "EssDeleteApplication").call(12010, null);
}

static void RenameApplication(Connection conn, String oldName, String newName) throws EssMAPIException
{
	EssAPICall call = app(conn, oldName, "EssRenameApplication");
	// The new name is checked only after app has checked the old one, and it goes out second.
	EssUtilsDir.checkAppName(conn, newName, "EssRenameApplication", 3);
	call.str(newName).call(12011, null);
}

static void CopyApplication(Connection conn, long options, String srcAppName, String dstAppName)
	throws EssMAPIException
{
	String procName = "EssCopyApplication";
	// Built without app because the options number must come before the names the agent reads.
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkAppName(conn, srcAppName, procName, 3);
	EssUtilsDir.checkAppName(conn, dstAppName, procName, 4);
	call.num(options).str(srcAppName).str(dstAppName).call(12012, null);
}

static void LoadApplication(Connection conn, String appName) throws EssMAPIException
{
	app(conn, appName, "EssLoadApplication").call(12013, null);
}

static void UnloadApplication(Connection conn, String appName) throws EssMAPIException
{
	app(conn, appName, "EssUnloadApplication").call(12014, null);
}

static void ConvertApplicationToUnicode(Connection conn, String appName) throws EssMAPIException
{
	app(conn, appName, "EssConvertApplicationToUnicode").call(12015, null);
}

static boolean GetAppRunningMode(Connection conn, String appName) throws EssMAPIException
{
	// readBoolean throws a protocol error if the reply has no bool, rather than answering false.
	return app(conn, appName, "EssGetAppRunningMode").call(12016, r -> r.readBoolean());
}

static EssAllowedStorageTypes GetAllowedStorageTypes(Connection conn) throws EssMAPIException
{
	// No name is sent, so only the agent validity check guards this call.
	return EssAPICall.agent(conn, "EssGetAllowedStorageTypes")
		.call(12017, r -> (EssAllowedStorageTypes) r.readStruct(70));
}

static void CreateDatabase(Connection conn, String appName, String dbName, short dbType, boolean caseSensitive)
	throws EssMAPIException
{
	// db sends the application name and then the database name; the type and the case flag follow
	// in that order.
	db(conn, appName, dbName, "EssCreateDatabase").shrt(dbType).bool(caseSensitive).call(12020, null);
}

static void DeleteDatabase(Connection conn, String appName, String dbName) throws EssMAPIException
{
	db(conn, appName, dbName, "EssDeleteDatabase").call(12021, null);
}

static void RenameDatabase(Connection conn, String appName, String dbName, String newName)
	throws EssMAPIException
{
	EssAPICall call = db(conn, appName, dbName, "EssRenameDatabase");
	// The new database name is argument 4, after the connection, the application and the current
	// name.
	EssUtilsDir.checkDbName(conn, newName, "EssRenameDatabase", 4);
	call.str(newName).call(12022, null);
}

static void CopyDatabase(Connection conn, long options, String srcAppName, String srcDbName,
						 String dstAppName, String dstDbName) throws EssMAPIException
{
	String procName = "EssCopyDatabase";
	// As in CopyApplication, options lead, followed by the source pair and then the destination
	// pair, each name checked by its position.
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkAppName(conn, srcAppName, procName, 3);
	EssUtilsDir.checkDbName(conn, srcDbName, procName, 4);
	EssUtilsDir.checkAppName(conn, dstAppName, procName, 5);
	EssUtilsDir.checkDbName(conn, dstDbName, procName, 6);
	call.num(options).str(srcAppName).str(srcDbName).str(dstAppName).str(dstDbName).call(12023, null);
}

static void LoadDatabase(Connection conn, String appName, String dbName) throws EssMAPIException
{
	db(conn, appName, dbName, "EssLoadDatabase").call(12024, null);
}

static void UnloadDatabase(Connection conn, String appName, String dbName) throws EssMAPIException
{
	db(conn, appName, dbName, "EssUnloadDatabase").call(12025, null);
}

static EssDBINFO GetDatabaseInfo(Connection conn, String appName, String dbName) throws EssMAPIException
{
	return db(conn, appName, dbName, "EssGetDatabaseInfo").call(12026, r -> (EssDBINFO) r.readStruct(66));
}

/**
 * An empty database name gives every database of the application, an empty application name
 * every database of the server.
 */
static EssDBINFO[] GetDatabaseInfoEx(Connection conn, String appName, String dbName) throws EssMAPIException
{
	String procName = "EssGetDatabaseInfoEx";
	EssAPICall call = EssAPICall.agent(conn, procName);
	// Either name may be empty, and only non-empty names are checked; e.g. application App1 with
	// an empty database asks for every database of App1.
	if (appName != null && appName.length() > 0)
		EssUtilsDir.checkAppName(conn, appName, procName, 2);
	if (dbName != null && dbName.length() > 0)
		EssUtilsDir.checkDbName(conn, dbName, procName, 3);
	return call.str(appName == null ? "" : appName).str(dbName == null ? "" : dbName)
		.call(12027, r -> r.readStructs(66, new EssDBINFO[0]));
}

static EssDBSTATE GetDatabaseState(Connection conn, String appName, String dbName) throws EssMAPIException
{
	return db(conn, appName, dbName, "EssGetDatabaseState").call(12028, r -> (EssDBSTATE) r.readStruct(65));
}

static void SetDatabaseState(Connection conn, String appName, String dbName, EssDBSTATE state)
	throws EssMAPIException
{
	EssAPICall call = db(conn, appName, dbName, "EssSetDatabaseState");
	// The state object gets only a null check here; it travels as struct 65, the same layout
	// GetDatabaseState reads.
	EssUtilsDir.checkNull(conn, state, "EssSetDatabaseState", 4);
	call.struct(state, 65).call(12029, null);
}

static EssDBSTATS GetDatabaseStats(Connection conn, String appName, String dbName) throws EssMAPIException
{
	return db(conn, appName, dbName, "EssGetDatabaseStats").call(12030, r -> (EssDBSTATS) r.readStruct(67));
}

static String GetDatabaseNote(Connection conn, String appName, String dbName) throws EssMAPIException
{
	return db(conn, appName, dbName, "EssGetDatabaseNote").call(12031, r -> r.readString());
}

static void SetDatabaseNote(Connection conn, String appName, String dbName, String note)
	throws EssMAPIException
{
	// A null note is sent as an empty string instead of being refused like the null arguments of
	// other setters.
	db(conn, appName, dbName, "EssSetDatabaseNote").str(note == null ? "" : note).call(12032, null);
}

static void ArchiveBegin(Connection conn, String appName, String dbName, String fileName)
	throws EssMAPIException
{
	EssAPICall call = db(conn, appName, dbName, "EssArchiveBegin");
	// Unlike the file in LoadAlias, the archive file name gets only a null check, not a file-name
	// check.
	EssUtilsDir.checkNull(conn, fileName, "EssArchiveBegin", 4);
	call.str(fileName).call(12033, null);
}

static void ArchiveEnd(Connection conn, String appName, String dbName) throws EssMAPIException
{
	db(conn, appName, dbName, "EssArchiveEnd").call(12034, null);
}

/**
 * Asks the agent whether the login is still valid; a login it no longer knows leaves the
 * registry (EssMAPIDir.checkNetError).
 */
static void ValidateHCtx(Connection conn) throws EssMAPIException
{
	// The reply is empty, so success means only that checkNetError raised nothing.
	EssAPICall.agent(conn, "EssValidateHCtx").call(12035, null);
}

static EssActiveInfo GetActive(Connection conn) throws EssMAPIException
{
	return EssAPICall.agent(conn, "EssGetActive").call(12036, r -> (EssActiveInfo) r.readStruct(69));
}

/**
 * After the agent confirms, no database is active on the connection.
 */
static void ClearActive(Connection conn) throws EssMAPIException
{
	// The connection fields are reset only after this call returns, so a failed call leaves the
	// active application, database and port as they were.
	EssAPICall.agent(conn, "EssClearActive").call(10012, null);
	conn.setAppName(null);
	conn.setDbName(null);
	conn.setServerPort(0);
}

static void ClearDatabase(Connection conn) throws EssMAPIException
{
	// server requires an active database, and the request goes to its application's port rather
	// than to the agent.
	EssAPICall.server(conn, "EssClearDatabase").call(11101, null);
}

static EssMemberInfo GetMemberInfo(Connection conn, String memberName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssGetMemberInfo");
	// The member name is checked after the connection checks in server, so a missing active
	// database is reported first.
	EssUtilsDir.checkNull(conn, memberName, "EssGetMemberInfo", 2);
	return call.str(memberName).call(11102, r -> (EssMemberInfo) r.readStruct(73));
}

static EssMemberCalcInfo GetMemberCalc(Connection conn, String memberName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssGetMemberCalc");
	EssUtilsDir.checkNull(conn, memberName, "EssGetMemberCalc", 2);
	return call.str(memberName).call(11103, r -> (EssMemberCalcInfo) r.readStruct(74));
}

/**
 * A null or empty dimension name gives every dimension of the active database.
 */
static EssDimensionInfo[] GetDimensionInfo(Connection conn, String dimName) throws EssMAPIException
{
	// A null dimension name goes out as an empty string, which asks for all dimensions.
	return EssAPICall.server(conn, "EssGetDimensionInfo").str(dimName == null ? "" : dimName)
		.call(11104, r -> r.readStructs(72, new EssDimensionInfo[0]));
}

static EssRATEINFO[] GetCurrencyRateInfo(Connection conn) throws EssMAPIException
{
	return EssAPICall.server(conn, "EssGetCurrencyRateInfo").call(11105, r -> r.readStructs(79, new EssRATEINFO[0]));
}

static EssAttributeInfo GetAttributeInfo(Connection conn, String attrDimName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssGetAttributeInfo");
	EssUtilsDir.checkNull(conn, attrDimName, "EssGetAttributeInfo", 2);
	// Attribute info uses struct 91, the same layout GetAssociatedAttributesInfo returns as a
	// list.
	return call.str(attrDimName).call(11106, r -> (EssAttributeInfo) r.readStruct(91));
}

static EssAttributeSpecs GetAttributeSpecifications(Connection conn) throws EssMAPIException
{
	return EssAPICall.server(conn, "EssGetAttributeSpecifications").call(11107, r -> (EssAttributeSpecs) r.readStruct(93));
}

static EssAttributeInfo[] GetAssociatedAttributesInfo(Connection conn, String dimName, String memberName)
	throws EssMAPIException
{
	String procName = "EssGetAssociatedAttributesInfo";
	EssAPICall call = EssAPICall.server(conn, procName);
	// Dimension and then member are null-checked in argument order, at positions 2 and 3.
	EssUtilsDir.checkNull(conn, dimName, procName, 2);
	EssUtilsDir.checkNull(conn, memberName, procName, 3);
	return call.str(dimName).str(memberName).call(11108, r -> r.readStructs(91, new EssAttributeInfo[0]));
}

/**
 * Sends a member query; its output stays on the connection (state 2) for GetString, which reads
 * it until it ends.
 */
static void QueryDatabaseMembers(Connection conn, String query) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssQueryDatabaseMembers");
	EssUtilsDir.checkNull(conn, query, "EssQueryDatabaseMembers", 2);
	// The connection is left in state 2 instead of the idle state that agent and server calls
	// require, so the output must be read before other calls; a failure resets the state to 0.
	call.str(query).callAndKeep(11109, 2);
}

static String[] ListAliases(Connection conn) throws EssMAPIException
{
	return EssAPICall.server(conn, "EssListAliases").call(11110, r -> r.readStrings());
}

static String GetAlias(Connection conn) throws EssMAPIException
{
	return EssAPICall.server(conn, "EssGetAlias").call(11111, r -> r.readString());
}

static void SetAlias(Connection conn, String aliasTable) throws EssMAPIException
{
	// alias checks the table name and adds it first; SetAlias and RemoveAlias send nothing else.
	alias(conn, aliasTable, "EssSetAlias").call(11112, null);
}

static void ClearAliases(Connection conn) throws EssMAPIException
{
	EssAPICall.server(conn, "EssClearAliases").call(11113, null);
}

static void RemoveAlias(Connection conn, String aliasTable) throws EssMAPIException
{
	alias(conn, aliasTable, "EssRemoveAlias").call(11114, null);
}

/**
 * Loads an alias table from a file of the active database.
 */
static void LoadAlias(Connection conn, String aliasTable, String fileName) throws EssMAPIException
{
	EssAPICall call = alias(conn, aliasTable, "EssLoadAlias");
	// The file name is added after the table name, so the server reads the table and then the
	// file.
	EssUtilsDir.checkFileName(conn, fileName, "EssLoadAlias", 3, true);
	call.str(fileName).call(11115, null);
}

static String CalcStats(Connection conn, EssCalcStats stats, long advanced) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssCalcStats");
	EssUtilsDir.checkNull(conn, stats, "EssCalcStats", 2);
	// advanced is a long, but num sends it as a 4-byte int after the struct.
	return call.struct(stats, 78).num(advanced).call(11116, r -> r.readString());
}

/**
 * @return  The numbers of the records the rules file refuses, as the server lists them.
 */
static long[] VerifyRulesFile(Connection conn, String rulesFile) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssVerifyRulesFile");
	EssUtilsDir.checkNull(conn, rulesFile, "EssVerifyRulesFile", 2);
	return call.str(rulesFile).call(11117, r -> {
		// A short count comes first, then each record number as a 4-byte num widened to long; e.g.
		// count 2 followed by 17 and 40 gives {17, 40}.
		long[] records = new long[r.readShort()];
		for (int i = 0; i < records.length; i++)
			records[i] = r.readInt();
		return records;
	});
}

// An agent call whose first item is a checked application name.
private static EssAPICall app(Connection conn, String appName, String procName) throws EssMAPIException
{
	// agent is created before the name check, so a connection that fails the connection check gets
	// 1030001 before the name is looked at.
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkAppName(conn, appName, procName, 2);
	return call.str(appName);
}

// An agent call whose first items are a checked application and database name.
private static EssAPICall db(Connection conn, String appName, String dbName, String procName)
	throws EssMAPIException
{
	// Building on app puts the application name before the database name, the order every db
	// request expects.
	EssAPICall call = app(conn, appName, procName);
	EssUtilsDir.checkDbName(conn, dbName, procName, 3);
	return call.str(dbName);
}

// A call on the active database whose first item is a checked alias table name.
private static EssAPICall alias(Connection conn, String aliasTable, String procName) throws EssMAPIException
{
	// server is created first, so an active database is required before the alias name is checked.
	EssAPICall call = EssAPICall.server(conn, procName);
	EssUtilsDir.checkAliasName(conn, aliasTable, procName, 2, true);
	return call.str(aliasTable);
}
}
