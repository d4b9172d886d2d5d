package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssDBFILEINFO;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssOBJINFO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Objects of the server (outlines, calc and report scripts, rules files...) and their files:
 * listing them, their information, copying them, the local path of an object and the server's log
 * file. All server calls go to the agent. Request codes and replies: see EssAPICall.
 */
class EssAPIObj
{

static EssOBJINFO[] ListObjects(Connection conn, long objectType, String appName, String dbName)
	throws EssMAPIException
{
	String procName = "EssListObjects";
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkObjectType(conn, objectType, true, procName, 2);
	if (appName != null && appName.length() > 0)
		EssUtilsDir.checkAppName(conn, appName, procName, 3);
	if (dbName != null && dbName.length() > 0)
		EssUtilsDir.checkDbName(conn, dbName, procName, 4);
	return call.num(objectType).str(appName == null ? "" : appName).str(dbName == null ? "" : dbName)
		.call(11312, r -> r.readStructs(71, new EssOBJINFO[0]));
}

static EssOBJINFO GetObjectInfo(Connection conn, long objectType, String appName, String dbName,
								String objectName) throws EssMAPIException
{
	String procName = "EssGetObjectInfo";
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkObjectType(conn, objectType, false, procName, 2);
	EssUtilsDir.checkAppName(conn, appName, procName, 3);
	if (dbName != null && dbName.length() > 0)
		EssUtilsDir.checkDbName(conn, dbName, procName, 4);
	EssUtilsDir.checkObjectName(conn, objectName, procName, 5);
	return call.num(objectType).str(appName).str(dbName == null ? "" : dbName).str(objectName)
		.call(11313, r -> (EssOBJINFO) r.readStruct(71));
}

static EssDBFILEINFO[] ListDbFiles(Connection conn, String appName, String dbName, short fileKind)
	throws EssMAPIException
{
	String procName = "EssListDbFiles";
	EssAPICall call = EssAPICall.agent(conn, procName);
	EssUtilsDir.checkAppName(conn, appName, procName, 2);
	if (dbName != null && dbName.length() > 0)
		EssUtilsDir.checkDbName(conn, dbName, procName, 3);
	return call.str(appName).str(dbName == null ? "" : dbName).shrt(fileKind)
		.call(11314, r -> r.readStructs(68, new EssDBFILEINFO[0]));
}

/**
 * Copies an object from one context to another, each a server or a local context: the object is
 * fetched into a temporary file with GetObject and stored with PutObject (the target locked
 * first, as PutObject needs it).
 */
static void CopyObject(Connection srcConn, Connection dstConn, long objectType, String srcAppName,
					   String srcDbName, String srcObjectName, String dstAppName, String dstDbName,
					   String dstObjectName) throws EssMAPIException
{
	File temp;
	try
	{
		temp = File.createTempFile("ess", EssMAPIDir.getObjSuffix(objectType));
	}
	catch (IOException e)
	{
		throw new EssMAPIException(e.getMessage());
	}
	try
	{
		EssMAPIDir.GetObject(srcConn, objectType, srcAppName, srcDbName, srcObjectName, temp.getPath(), false);
		EssMAPIDir.LockObject(dstConn, objectType, dstAppName, dstDbName, dstObjectName);
		EssMAPIDir.PutObject(dstConn, objectType, dstAppName, dstDbName, dstObjectName, temp.getPath(), true);
	}
	finally
	{
		temp.delete();
	}
}

/**
 * @return  The local file of an object under the client folder (EssMAPIDir.SetPath); with
 *          mustWrite its folders are made where missing.
 */
static String GetLocalPath(Connection conn, long objectType, String appName, String dbName,
						   String objectName, boolean mustWrite) throws EssMAPIException
{
	EssUtilsDir.checkObjectType(conn, objectType, false, "EssGetLocalPath", 2);
	return EssMAPIDir.adGetObjPath(conn, objectType, appName, dbName, objectName, mustWrite);
}

/**
 * Fetches a log file of the server into a local file.
 *
 * @param logName    The log: an application name, or empty for the server's own log.
 * @param option     What part of the log the server sends.
 * @param localPath  The file written.
 */
static void GetLogFile(Connection conn, String logName, long option, String localPath) throws EssMAPIException
{
	EssAPICall call = EssAPICall.agent(conn, "EssGetLogFile");
	EssUtilsDir.checkNull(conn, localPath, "EssGetLogFile", 4);
	OutputStream out;
	try
	{
		out = new FileOutputStream(localPath);
	}
	catch (IOException e)
	{
		throw new EssMAPIException(new EssMessage(1030201, 4, localPath, null));
	}
	boolean done = false;
	try
	{
		call.str(logName == null ? "" : logName).num(option).call(12105, r -> {
			r.readBlocks(out);
			return null;
		});
		done = true;
	}
	finally
	{
		try
		{
			out.close();
		}
		catch (IOException e)
		{
		}
		// As GetObject, a failed fetch leaves no file behind.
		if (!done)
			new File(localPath).delete();
	}
}
}
