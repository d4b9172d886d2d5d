package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reports, calc scripts and data updates kept as files, database export and validation. The file
 * is an object of the server, or a local file when fileConn is a local context; a local file goes
 * out as its text, in the form EssAPIRept's Report, Calc and Update send a text. Request codes
 * and replies: see EssAPICall.
 */
class EssAPIFile
{

/**
 * Runs a report script file. As with EssAPIRept.Report, ifAppend keeps the output on the
 * connection (state 2) for GetString; otherwise the output is read and dropped.
 */
static void ReportFile(Connection conn, Connection fileConn, String appName, String dbName,
					   String fileName, boolean ifAppend, boolean ifFormFeed) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssReportFile");
	String text = localText(fileConn, appName, dbName, fileName, "EssReportFile");
	call.shrt(text == null ? 1 : 0).bool(ifAppend).bool(ifFormFeed);
	if (text != null)
		call.str(text).callAndKeep(10100, 2);
	else
		file(call, appName, dbName, fileName, null).callAndKeep(10100, 2);
	if (!ifAppend)
	{
		while (EssAPIRept.GetString(conn) != null)
			;
	}
}

/**
 * Runs a calc script file. As with EssAPIRept.Calc, ifStateless leaves the calculation running
 * on the connection (state 3) for GetProcessState (request 10301); otherwise the call returns when
 * it is done (10302).
 */
static void CalcFile(Connection conn, Connection fileConn, String appName, String dbName,
					 String fileName, boolean ifStateless) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssCalcFile");
	String text = localText(fileConn, appName, dbName, fileName, "EssCalcFile");
	call.shrt(text == null ? 1 : 2);
	file(call, appName, dbName, fileName, text).stop();
	if (ifStateless)
		call.callAndKeep(10301, 3);
	else
		call.call(10302, null);
}

/**
 * Makes a calc script file the default calculation of the database.
 */
static void SetDefaultCalcFile(Connection conn, Connection fileConn, String appName, String dbName,
							   String fileName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssSetDefaultCalcFile");
	String text = localText(fileConn, appName, dbName, fileName, "EssSetDefaultCalcFile");
	call.shrt(text == null ? 1 : 2);
	file(call, appName, dbName, fileName, text).call(10303, null);
}

/**
 * Sends a data file to the database, as EssAPIRept.Update sends data ranges (request 10701 for
 * a Unicode application, 10731 for the others).
 */
static void UpdateFile(Connection conn, Connection fileConn, String appName, String dbName,
					   String fileName, boolean ifDownloadMsgf, boolean ifLockNMap) throws EssMAPIException
{
	update(conn, fileConn, appName, dbName, fileName, ifDownloadMsgf, ifLockNMap,
		   conn != null && conn.getAppType() == 2 ? 10701 : 10731, "EssUpdateFile");
}

/**
 * Sends a data file in UTF-8 (request 10731).
 */
static void UpdateFileUtf8(Connection conn, Connection fileConn, String appName, String dbName,
						   String fileName, boolean ifDownloadMsgf, boolean ifLockNMap) throws EssMAPIException
{
	update(conn, fileConn, appName, dbName, fileName, ifDownloadMsgf, ifLockNMap, 10731, "EssUpdateFileUtf8");
}

/**
 * Exports the database into a file of the server. The export runs on the connection (state 3)
 * until GetProcessState reports it done.
 */
static void ExportToFile(Connection conn, String appName, String dbName, String fileName, short options,
						 short softKill) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssExport");
	EssUtilsDir.checkNull(conn, fileName, "EssExport", 4);
	call.str(appName).str(dbName).str(fileName).shrt(options).shrt(softKill).callAndKeep(11120, 3);
}

/**
 * Validates the database. The check runs on the connection (state 3) until GetProcessState
 * reports it done.
 */
static void ValidateDB(Connection conn, String appName, String dbName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, "EssValidateDB");
	EssUtilsDir.checkAppName(conn, appName, "EssValidateDB", 2);
	EssUtilsDir.checkDbName(conn, dbName, "EssValidateDB", 3);
	call.str(appName).str(dbName).callAndKeep(11121, 3);
}

private static void update(Connection conn, Connection fileConn, String appName, String dbName,
						   String fileName, boolean ifDownloadMsgf, boolean ifLockNMap, int reqCode,
						   String procName) throws EssMAPIException
{
	EssAPICall call = EssAPICall.server(conn, procName);
	String text = localText(fileConn, appName, dbName, fileName, procName);
	call.shrt(text == null ? 1 : 0).bool(ifDownloadMsgf).bool(ifLockNMap);
	file(call, appName, dbName, fileName, text).call(reqCode, null);
}

// The names of a server file, or the text of a local one.
private static EssAPICall file(EssAPICall call, String appName, String dbName, String fileName, String text)
{
	if (text != null)
		return call.text(text);
	return call.str(appName).str(dbName).str(fileName);
}

/**
 * @return  The text of the file when fileConn is a local context; null for a server file.
 */
private static String localText(Connection fileConn, String appName, String dbName, String fileName,
								String procName) throws EssMAPIException
{
	if (fileConn == null || !fileConn.isConnected(0, true, procName))
		throw new EssMAPIException(1030001);
	EssUtilsDir.checkNull(fileConn, fileName, procName, 5);
	if (!fileConn.getLocal())
	{
		EssUtilsDir.checkAppName(fileConn, appName, procName, 3);
		EssUtilsDir.checkDbName(fileConn, dbName, procName, 4);
		return null;
	}
	RandomAccessFile file = EssUtilsDir.eSSOpenTextFile(fileConn, appName, dbName, fileName);
	try
	{
		byte[] bytes = new byte[(int) file.length()];
		file.readFully(bytes);
		return EssUtils.getString(bytes, 0, bytes.length, Constants.getIfNative(), Constants.getEncoding());
	}
	catch (IOException e)
	{
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try
		{
			file.close();
		}
		catch (IOException e)
		{
		}
	}
}
}
