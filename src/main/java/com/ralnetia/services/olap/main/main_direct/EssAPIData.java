package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.api.datasource.EssLOADBUFFER;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.outline.EssObjectDef;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Loading the active database: dimension builds from rules and data files (whole, incremental or
 * streamed), data loads (whole, or streamed with SendString between Begin and End) and load
 * buffers. Request codes and replies: see EssAPICall.
 */
class EssAPIData
{

/**
 * Builds dimensions from a data file with a rules file. The error lines the server reports are
 * added to errorBuffer, one per line, and written to errorFile when one is named.
 *
 * @param procName  Name of the call, for the messages.
 * @param reqCode   11050 (BuildDimension), 11051 (BuildDimFile) or 11057 (IncrementalBuildDim).
 * @param flag      Sent as given (BuildDimFile: 1 to treat a row as level 0).
 * @param option    Sent as given (IncrementalBuildDim: its build option).
 */
static void adBuildDim(Connection conn, EssObjectDef rules, EssObjectDef data, EssMBRUser user,
					   String fileName, String procName, int reqCode, int flag, int option,
					   String errorFile, StringBuffer errorBuffer) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, procName);
	EssUtilsDir.checkNull(conn, data, procName, 3);
	call.objdef(rules).objdef(data);
	user(call, user);
	List<String> errors = call.str(fileName == null ? "" : fileName).num(flag).num(option)
		.call(reqCode, r -> r.readLines());
	report(errors, errorFile, errorBuffer);
}

static void BeginIncrementalBuildDim(Connection conn) throws EssMAPIException
{
	EssAPICall.server(conn, "EssBeginIncrementalBuildDim").call(11058, null);
}

/**
 * Ends the builds begun by BeginIncrementalBuildDim; the server restructures the database.
 */
static void EndIncrementalBuildDim(Connection conn, String fileName, short option, StringBuffer errorBuffer)
	throws EssMAPIException
{
	List<String> errors = EssAPICall.server(conn, "EssEndIncrementalBuildDim")
		.str(fileName == null ? "" : fileName).shrt(option).call(11059, r -> r.readLines());
	report(errors, null, errorBuffer);
}

/**
 * Starts a build whose data records follow by SendString; EndStreamBuildDim ends it.
 */
static void BeginStreamBuildDim(Connection conn, EssObjectDef rules, int method, String fileName)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssBeginStreamBuildDim");
	EssUtilsDir.checkNull(conn, rules, "EssBeginStreamBuildDim", 2);
	call.objdef(rules).num(method).str(fileName == null ? "" : fileName).begin(11060);
}

static void EndStreamBuildDim(Connection conn, StringBuffer errorBuffer) throws EssMAPIException
{
	report(EssAPICall.end(conn, "EssEndStreamBuildDim", r -> r.readLines()), null, errorBuffer);
}

static void BuildDimStart(Connection conn) throws EssMAPIException
{
	EssAPICall.server(conn, "EssBuildDimStart").call(11062, null);
}

/**
 * Loads a data file with a rules file.
 *
 * @return  The records the server refused (EssMBRERR).
 */
static Vector ImportToRalnetia(Connection conn, EssObjectDef rules, EssObjectDef data, EssMBRUser user,
							   boolean abortOnError) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssImport");
	EssUtilsDir.checkNull(conn, data, "EssImport", 3);
	call.objdef(rules).objdef(data);
	user(call, user);
	EssMBRERR[] errors = call.bool(abortOnError).call(11063, r -> r.readStructs(75, new EssMBRERR[0]));
	return new Vector(Arrays.asList(errors));
}

/**
 * Starts a data load whose records follow by SendString; EndDataload ends it.
 */
static void BeginDataload(Connection conn, boolean resetDimBuild, boolean localLoad, boolean volatileLoad,
						  EssObjectDef rules, int locks) throws EssMAPIException
{
	EssAPICall.server(conn, "EssBeginDataload").bool(resetDimBuild).bool(localLoad).bool(volatileLoad)
		.objdef(rules).num(locks).begin(11064);
}

static void BeginDataloadEx(Connection conn, boolean resetDimBuild, boolean partitioned, boolean dataCheck,
							EssObjectDef rules, boolean maxRows) throws EssMAPIException
{
	EssAPICall.server(conn, "EssBeginDataloadEx").bool(resetDimBuild).bool(partitioned).bool(dataCheck)
		.objdef(rules).bool(maxRows).begin(11065);
}

/**
 * @return  The records the server refused.
 */
static EssMBRERR[] EndDataload(Connection conn) throws EssMAPIException
{
	return EssAPICall.end(conn, "EssEndDataload", r -> r.readStructs(75, new EssMBRERR[0]));
}

static void LoadBufferInit(Connection conn, long bufferId, long recordLength, long size, long flags)
	throws EssMAPIException
{
	EssAPICall.server(conn, "EssLoadBufferInit").num(bufferId).num(recordLength).num(size).num(flags)
		.call(11066, null);
}

static void LoadBufferTerm(Connection conn, long[] bufferIds, long commitType, long actionType, long options)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssLoadBufferTerm");
	EssUtilsDir.checkNull(conn, bufferIds, "EssLoadBufferTerm", 2);
	call.shrt(bufferIds.length);
	for (long id : bufferIds)
		call.num(id);
	call.num(commitType).num(actionType).num(options).call(11067, null);
}

static EssLOADBUFFER[] ListExistingLoadBuffers(Connection conn, String appName, String dbName)
	throws EssMAPIException
{
	return db(conn, appName, dbName, "EssListExistingLoadBuffers").call(11068, r -> {
		EssLOADBUFFER[] list = new EssLOADBUFFER[r.readShort()];
		for (int i = 0; i < list.length; i++)
			list[i] = new EssLOADBUFFER(r.readInt());
		return list;
	});
}

static void MergeDatabaseData(Connection conn, String appName, String dbName, long bufferId)
	throws EssMAPIException
{
	db(conn, appName, dbName, "EssMergeDatabaseData").num(bufferId).call(11069, null);
}

static void ShMemImport(Connection conn, long first, long second, String name) throws EssMAPIException
{
	EssAPICall.server(conn, "EssShMemImport").num(first).num(second).str(name == null ? "" : name)
		.call(11070, null);
}

// Whether a user follows, and the user.
private static void user(EssAPICall call, EssMBRUser user)
{
	call.bool(user != null);
	if (user != null)
		call.struct(user, 81);
}

private static EssAPICall db(Connection conn, String appName, String dbName, String procName)
	throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkAppName(conn, appName, procName, 2);
	EssUtilsDir.checkDbName(conn, dbName, procName, 3);
	return call.str(appName).str(dbName);
}

// Adds the error lines to the buffer and writes them to the error file when one is named.
private static void report(List<String> errors, String errorFile, StringBuffer errorBuffer)
	throws EssMAPIException
{
	for (String line : errors)
		errorBuffer.append(line).append('\n');
	if (errorFile == null || errorFile.length() == 0)
		return;
	try (Writer out = new FileWriter(errorFile))
	{
		for (String line : errors)
			out.write(line + System.lineSeparator());
	}
	catch (IOException e)
	{
		throw new EssMAPIException(new EssMessage(1030201, 4, errorFile, null));
	}
}
}
