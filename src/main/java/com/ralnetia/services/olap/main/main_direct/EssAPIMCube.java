/*
 * Wraps each partition procedure of the active database in one request to the server process. Each
 * method names the procedure, appends its arguments in the order of the chained calls, and gives
 * call() a request code and a reader for the reply. Methods whose first argument is an object or
 * string go through part(), which checks that argument for null before anything is appended.
 * Replies come back as an int widened to long, a short, a double, one struct, an array of structs,
 * or nothing at all.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssPART;
import com.ralnetia.services.olap.main.EssPARTCONNECTINFO;
import com.ralnetia.services.olap.main.EssPARTDEFINED;
import com.ralnetia.services.olap.main.EssPARTDEFInvalid;
import com.ralnetia.services.olap.main.EssPARTINFO;
import com.ralnetia.services.olap.main.EssPARTOTLCHGFILE;
import com.ralnetia.services.olap.main.EssPARTOTLQUERY;
import com.ralnetia.services.olap.main.EssPARTOTLREAD;
import com.ralnetia.services.olap.main.EssPARTOTLSELECTCHG;
import com.ralnetia.services.olap.main.EssPARTOTLSelectApply;
import com.ralnetia.services.olap.main.EssPARTREPL;
import com.ralnetia.services.olap.main.EssPARTSLCT;
import com.ralnetia.services.olap.main.EssPARTSLCTValidate;
import com.ralnetia.services.olap.main.EssPartitionDefFileInfo;

import java.io.Serializable;

/**
 * Partitions of the active database (databases linked across cubes): definition files, the
 * partition list, replicated cells and outline changes. All calls go to the active
 * application's server process. Request codes and replies: see EssAPICall.
 */
class EssAPIMCube
{

static long PartitionApplyOtlChangeFile(Connection conn, short startEnd, String[] files) throws EssMAPIException
{
	// Only the files array as a whole is checked for null. startEnd is appended before the names,
	// and the int reply is widened to long for the caller.
	EssAPICall call = part(conn, "EssPartitionApplyOtlChangeFile", files);
	return call.shrt(startEnd).strs(files).call(15701, r -> (long) r.readInt());
}

static long PartitionCloseDefFile(Connection conn, int handle) throws EssMAPIException
{
	// There is no object argument to check, so the server call is built directly without part().
	// The handle is the only item sent.
	return EssAPICall.server(conn, "EssPartitionCloseDefFile").num(handle).call(15702, r -> (long) r.readInt());
}

static long PartitionReplaceDefFile(Connection conn) throws EssMAPIException
{
	return EssAPICall.server(conn, "EssPartitionReplaceDefFile").call(15703, r -> (long) r.readInt());
}

/**
 * @return  The result of validating the partitions of the active database.
 */
static short PartitionValidateLocal(Connection conn) throws EssMAPIException
{
	// The short the server replies with is returned unchanged.
	return EssAPICall.server(conn, "EssPartitionValidateLocal").call(15704, r -> r.readShort());
}

static double PartitionGetAreaCellCount(Connection conn, String areaName) throws EssMAPIException
{
	// areaName is both the checked argument and the only item sent, so a null name fails in part()
	// before the request goes out.
	return part(conn, "EssPartitionGetAreaCellCount", areaName).str(areaName).call(15705, r -> r.readDouble());
}

static EssPARTINFO[] PartitionGetList(Connection conn, EssPARTSLCT select) throws EssMAPIException
{
	// The select struct is sent under one struct id, and the reply is read as an array under a
	// different id, one element per partition record.
	return part(conn, "EssPartitionGetList", select).struct(select, 116)
		.call(15706, r -> r.readStructs(114, new EssPARTINFO[0]));
}

static EssPARTOTLCHGFILE PartitionGetOtlChanges(Connection conn, EssPARTOTLQUERY query) throws EssMAPIException
{
	return part(conn, "EssPartitionGetOtlChanges", query).struct(query, 120)
		.call(15707, r -> (EssPARTOTLCHGFILE) r.readStruct(119));
}

static long PartitionGetReplCells(Connection conn, EssPARTREPL repl) throws EssMAPIException
{
	// The repl struct is checked in part() and sent whole; the int reply is widened to long.
	return part(conn, "EssPartitionGetReplCells", repl).struct(repl, 115).call(15708, r -> (long) r.readInt());
}

static EssPartitionDefFileInfo PartitionNewDefFile(Connection conn, String fileName, EssPARTCONNECTINFO info)
	throws EssMAPIException
{
	EssAPICall call = part(conn, "EssPartitionNewDefFile", info);
	// Only info is checked in part(). A null fileName is sent as an empty string, so the name may
	// be left out while info may not.
	return call.str(fileName == null ? "" : fileName).struct(info, 118)
		.call(15709, r -> (EssPartitionDefFileInfo) r.readStruct(124));
}

static EssPartitionDefFileInfo PartitionOpenDefFile(Connection conn, String fileName) throws EssMAPIException
{
	// Here fileName itself is the checked argument, so a null name is refused, unlike in
	// PartitionNewDefFile.
	return part(conn, "EssPartitionOpenDefFile", fileName).str(fileName)
		.call(15710, r -> (EssPartitionDefFileInfo) r.readStruct(124));
}

static long PartitionPurgeOtlChangeFile(Connection conn, EssPARTDEFINED partition, long timeStamp)
	throws EssMAPIException
{
	// The partition struct is appended before the time stamp, which follows as a number.
	return part(conn, "EssPartitionPurgeOtlChangeFile", partition).struct(partition, 112).num(timeStamp)
		.call(15711, r -> (long) r.readInt());
}

static EssPART PartitionReadDefFile(Connection conn, int handle) throws EssMAPIException
{
	// No object is checked; the handle goes out alone and the reply is read back as one partition
	// struct.
	return EssAPICall.server(conn, "EssPartitionReadDefFile").num(handle).call(15712, r -> (EssPART) r.readStruct(125));
}

static long PartitionResetOtlChangeTime(Connection conn, EssPARTDEFINED partition, EssPARTDEFINED other)
	throws EssMAPIException
{
	// The first partition is checked inside part(), the second just below, so a null in either
	// stops the method before call() is reached.
	EssAPICall call = part(conn, "EssPartitionResetOtlChangeTime", partition);
	EssUtilsDir.checkNull(conn, other, "EssPartitionResetOtlChangeTime", 3);
	return call.struct(partition, 112).struct(other, 112).call(15713, r -> (long) r.readInt());
}

static long PartitionWriteDefFile(Connection conn, int handle, EssPART part) throws EssMAPIException
{
	// part is checked in part(), but the handle is appended ahead of the struct, so the server
	// receives the handle first.
	return part(conn, "EssPartitionWriteDefFile", part).num(handle).struct(part, 125)
		.call(15714, r -> (long) r.readInt());
}

static void PartitionPutReplCells(Connection conn, EssPARTREPL repl) throws EssMAPIException
{
	// No reply reader is passed, and the method returns nothing.
	part(conn, "EssPartitionPutReplCells", repl).struct(repl, 115).call(15715, null);
}

static EssPARTDEFInvalid[] PartitionValidateDefinition(Connection conn, EssPARTSLCTValidate select, String text)
	throws EssMAPIException
{
	// A null text is sent as an empty string, so only select must be present.
	return part(conn, "EssPartitionValidateDefinition", select).struct(select, 117).str(text == null ? "" : text)
		.call(15716, r -> r.readStructs(113, new EssPARTDEFInvalid[0]));
}

static void PartitionApplyOtlChangeRecs(Connection conn, EssPARTOTLSelectApply apply) throws EssMAPIException
{
	// As with PutReplCells, no reply reader is given and nothing comes back.
	part(conn, "EssPartitionApplyOtlChangeRecs", apply).struct(apply, 123).call(15717, null);
}

static EssPARTOTLREAD PartitionReadOtlChangeFile(Connection conn, EssPARTOTLSELECTCHG select)
	throws EssMAPIException
{
	return part(conn, "EssPartitionReadOtlChangeFile", select).struct(select, 122)
		.call(15718, r -> (EssPARTOTLREAD) r.readStruct(121));
}

// A call on the active database whose first argument must not be null.
private static EssAPICall part(Connection conn, String procName, Serializable arg) throws EssMAPIException
{
	// The call is created first and returned with nothing appended, so each caller adds its own
	// items after the check has passed.
	EssAPICall call = EssAPICall.server(conn, procName);
	EssUtilsDir.checkNull(conn, arg, procName, 2);
	return call;
}
}
