/*
 * Wraps request/response exchanges with the server over the session client held by a Connection. A
 * typical call connects, sends a request code with the login ID, pushes typed values, reads the
 * response and checks it with checkNetError, then reads results and disconnects. Some operations
 * span several calls: a Begin method opens the exchange and stores state 1 on the Connection,
 * SendString streams text into it, and the matching End method sends an empty terminator. Report
 * output left on the session (state 2) is drained with GetString or GetStringAsByteArray until it
 * returns null. Linked-object helpers send cell names as NUL-separated byte lists, sort the
 * returned descriptors, and stage attached files through lock, put and rename calls.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssLocationAlias;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMBRALT;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssRequestInfo;
import com.ralnetia.services.olap.main.EssUDFImplInfo;
import com.ralnetia.services.olap.main.EssUDFList;
import com.ralnetia.services.olap.main.EssUDMImplInfo;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Holds only static methods and declares no fields. All state carried between calls lives in the
 * Connection passed in: its state value, its flag and its session client.
 */
class EssAPIRept
{

/**
 * Sends a text file to the server under request 10111, either streaming its contents from disk or
 * naming a file the server reads itself. fileConn decides which: when it is local, the text is
 * read and sent in chunks; otherwise only the directory, object name and file name are sent. When
 * ifEraseFile is true, the session stays open in state 2 and the caller reads output with
 * GetString. Otherwise one result string is read and the session is closed here.
 */
static void ReportMdxFile(
    Connection lConn,
    Connection fileConn,
           String lclDir, String erName, String ifSvrReptFileName,
    boolean ifEraseFile, boolean ifThousand, long lDataLoadType,
    long dateFormat)
	throws EssMAPIException
{
	// doLocal starts at 1 and becomes 0 only when fileConn is local. It is sent as a Short and
	// also picks which of the two branches below feeds the server.
	int doLocal = 1;
	String EssReportMdxFile;
    String reptFileName = ifSvrReptFileName;
       RandomAccessFile reptFile = null;
	EssNetClient lNetClient;

	EssReportMdxFile = "EssReportMdxFile" ;

	// Both connections must pass before anything else runs. The second check passes true where the
	// first passes false, so the two connections are tested with different settings.
	if(!lConn.isConnected(0,false,EssReportMdxFile))
	throw new EssMAPIException(1030001);

	if(!fileConn.isConnected(0,true,EssReportMdxFile))
	throw new EssMAPIException(1030001);

	// Null directory and name become empty strings. This keeps the length test below from failing
	// on null and keeps the server branch from sending a null string.
	if(lclDir == null)
	lclDir = "";
	if(erName == null)
	erName = "";

	// With no directory and no name, the file argument is checked as a full path. Otherwise it is
	// checked as a plain file name and, when it has no dot, gets ".rep" added for opening: "sales"
	// becomes "sales.rep", while "sales.txt" is kept. Only reptFileName gets the extension; the
	// server branch still sends ifSvrReptFileName as given.
	if(lclDir.length() == 0 && erName.length() == 0)
	{
	EssUtilsDir.checkPathName(lConn,ifSvrReptFileName,EssReportMdxFile,5,false);
	}

	else
	{
	EssUtilsDir.checkFileName(lConn,ifSvrReptFileName,EssReportMdxFile,5,true);
	if(reptFileName.indexOf('.') == -1)
	   reptFileName = reptFileName + ".rep";
	}

	if(fileConn.getLocal())
	{
    doLocal = 0;
    // On the server branch reptFile stays null, and the finally block tests for that before
    // closing.
    reptFile = EssUtilsDir.eSSOpenTextFile(fileConn, lclDir, erName, reptFileName);
    }


    // Server validity is checked before the session is taken, so a rejected server fails before
    // any network traffic.
    lConn.checkServerValidity(EssReportMdxFile);
    lNetClient = lConn.getSession();

	try
	{
	lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

	// The values must follow in this order: load type, source flag, erase flag, thousands flag,
	// then either the file text or the file names. -1 is passed here, while ExecuteMdxQuery passes
	// a fixed count for the same code.
	lNetClient.adNetSendRequest(10111, -1,
					lConn.getLoginID());

        // The long load type is cast to int, so only its low 32 bits reach the server.
        lNetClient.adNetSendData(new Integer((int) lDataLoadType),
            			6, 4);


        lNetClient.adNetSendData(new Short((short) doLocal), 4,
            	2);

	lNetClient.adNetSendData(new Boolean(ifEraseFile),	9,	1);
	lNetClient.adNetSendData(new Boolean(ifThousand),	9,	1);

           	// Local files are streamed in blocks of at most 1000 bytes. When more bytes follow a
           	// block, its tail is cut back to just after the last space character. The first cut
           	// byte is saved in charAtPos and replaced by 0, and the cut bytes move to the front of
           	// the buffer so they lead the next block. A word is therefore split across two sends
           	// only when a block has no space after its first byte.
           	if(doLocal == 0) {

                int offset = 0;
                int numLines = 0;
                int numChars = 0;
                char charAtPos = '\0';

		// bContinue counts the file bytes not yet read. The long file length is cast to int here.
		int bContinue = (int) reptFile.length();
                byte buffer[] = new byte[1000];
                int bufLen = 1000;
                int tmpLen = 0;
                int pos = 0;

                while(bContinue > 0)
                    {
                    // Once the bytes left plus the carried bytes fall under 1000, the buffer
                    // shrinks to exactly that size and keeps the carried prefix. Example with a
                    // 1500-byte file: after the first pass 500 bytes remain and, say, 5 are
                    // carried, so a 505-byte buffer is made and bufLen becomes 505.
                    if(bContinue + offset < 1000)
                        {
                        byte tmpBuf[] = new byte[bContinue + offset];
                        System.arraycopy(buffer,0,tmpBuf,0,offset);
                        buffer = tmpBuf;
                        bufLen = bContinue + offset;
                        }

                    // tmpLen is the room left after the carried prefix. If the carry fills the
                    // whole buffer, it falls back to the full length. In the example, 505 minus 5
                    // gives 500, exactly the bytes still in the file.
                    if((bufLen - offset)>0)
                        {tmpLen = bufLen - offset;}
                    else
                        {tmpLen = bufLen;}

                    reptFile.readFully(buffer,offset,tmpLen);
                    // pos lands on the last byte filled, for example 999 on a full first pass; the
                    // backward scan for a space starts there.
                    pos = tmpLen + offset - 1;
                    // offset now counts the characters carried over to the next block
                    offset = 0;
                    bContinue = bContinue - tmpLen;

                    if(bContinue > 0)
                        {
                        // Walks back to the nearest space character, counting the skipped bytes in
                        // offset. Example: if byte 994 is a space, pos stops at 994 with offset 5;
                        // pos then moves to 995, and byte 995 is saved and set to 0. If no space
                        // lies after index 0, pos reaches 0, offset resets, and the block is sent
                        // whole with nothing carried.
                        while(pos > 0 && !Character.isSpaceChar((char)buffer[pos]))
                            {
                            pos--;
                            offset++;
                            }
                        if(pos > 0)
                            {
                            pos++;
                            charAtPos = (char)buffer[pos];
                            buffer[pos] = (byte)0;
                            }
                        else
                            {offset = 0;}
                        } //bContinue > 0

                    // The whole buffer, including the inserted 0 and the bytes after it, is
                    // converted and sent as one string. The conversion uses the global native flag
                    // and encoding from Constants, not the connection charset.
                    String lString = EssUtils.getString(buffer,
                                0,buffer.length,
                                Constants.getIfNative(),
                                Constants.getEncoding());
                    lNetClient.adNetSendData(lString, 10, 0);

                    // Rebuilds the carry for the next block. The saved byte goes to index 0, and
                    // the other offset minus 1 cut bytes are copied from index bufLen - offset + 1
                    // onward. In the example, bytes 995 to 999 end up at indexes 0 to 4.
                    if(offset > 0)
		        {
                        pos++;
                        buffer[0] = (byte)charAtPos;
                        System.arraycopy(buffer,(bufLen-offset+1),buffer,1,offset-1);
                        }
                     }//bContinue > 0
                // The empty send after the last block marks the end of the text. Only then is the
                // response read and checked.
                lNetClient.adNetSendData(null, 0, 0);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
        	} //doLocal == 0

	else
		{
		// The server branch sends the original file argument, not the ".rep" name, and ends with
		// the same empty terminator.
		lNetClient.adNetSendData(lclDir,10,0);
		lNetClient.adNetSendData(erName,10,0);
		lNetClient.adNetSendData(ifSvrReptFileName,10,0);
		lNetClient.adNetSendData(null, 0, 0);
   		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		}

	// With ifEraseFile, the session is kept open and the state set to 2, the value GetString
	// requires. Otherwise one result string is read and dropped before disconnecting.
	if(ifEraseFile)
		lConn.setState((short) 2);
	else
		{
		Object temp = lNetClient.adNetReceiveData((short) 10);
		lNetClient.reqDisconnect();
		lNetClient.close();
		}
	} //try
	catch(Exception e)
	{
	try {lNetClient.reqDisconnect();}
	catch(IOException ee){}
	lNetClient.close();
	if(e instanceof EssMAPIException)
		throw (EssMAPIException)e;
	throw new EssMAPIException(e.getMessage());
	}
	finally
		{
       	    // The local file is closed on success and on failure alike; an error while closing is
       	    // ignored.
       	    try{if (reptFile != null) reptFile.close();}
            	catch(IOException e) {}
        	}

	return;
}

// ExecuteMdxQuery() sends an MDX query string to the server
//---------------------------------------------------------------------------

static void ExecuteMdxQuery(
	Connection	lConn, long lDataLoadType, String ifStrQueryFile)
	throws EssMAPIException
{
	// archive is sent in the slot where ReportMdxFile sends its source flag. downloadMsgf is fixed
	// at 1, so this method ends by setting state 2 and leaving the session open for GetString.
	int archive = 0;
	int downloadMsgf = 1;
	String EssQryMdxFile;
	EssNetClient lNetClient;

	EssQryMdxFile = "ExecuteMdxQuery";

	if(!lConn.isConnected(0,false,EssQryMdxFile,false))
	throw new EssMAPIException(1030001);

	// The query string must not be null; the check reports it as argument 3.
	EssUtilsDir.checkNull(lConn, ifStrQueryFile, EssQryMdxFile,
								3);
	lNetClient = lConn.getSession();

	try
	{

	lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

	// Same request code as ReportMdxFile, but the second argument is 5 instead of -1. That matches
	// the five values sent below: load type, archive flag, two true flags and the query. No empty
	// terminator follows the query.
	lNetClient.adNetSendRequest(10111, 5,
					lConn.getLoginID());

        lNetClient.adNetSendData(new Integer((int) lDataLoadType),
            			6, 4);

	lNetClient.adNetSendData(new Short((short) archive), 4,
            	2);

	// These two true flags sit where ReportMdxFile sends ifEraseFile and ifThousand.
	lNetClient.adNetSendData(Boolean.TRUE, 9,
					1);

	lNetClient.adNetSendData(Boolean.TRUE, 9,
					1);

	lNetClient.adNetSendData(ifStrQueryFile,10,0);
	lNetClient.adNetReceiveResponse();
	EssMAPIDir.checkNetError(lConn,lNetClient);

	if(downloadMsgf != 0)
		lConn.setState((short) 2);
	else
		{
		String temp = (String)lNetClient.adNetReceiveData((short) 10);
		lNetClient.reqDisconnect();
		lNetClient.close();
		}
	} //try
	catch(IOException e)
	{
	try {lNetClient.reqDisconnect();}
	catch(IOException ee){}
	lNetClient.close();
	System.out.println("Exception : " + e.getMessage());
	throw new EssMAPIException(e.getMessage());
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSREPORT
// ---------------------------------------------------------------------------

static String Report(Connection lConn, boolean ifAppend, boolean ifFormFeed,
			String lpstrConfig)
throws EssMAPIException
{
	// doLocal is 0 here and is sent as the first value.
	int doLocal = 0;
	String EssReport;
	EssNetClient lNetClient;

	EssReport = "EssReport" ;

	if(!lConn.isConnected(0,false,EssReport,false))
		throw new EssMAPIException(1030001);

	// The report specification must not be null; the check reports it as argument 4.
	EssUtilsDir.checkNull(lConn, lpstrConfig, EssReport,4);

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

		// The second argument, 4, matches the values sent: source flag, two booleans and the
		// specification. The specification travels as one string with no terminator.
		lNetClient.adNetSendRequest(10100, 4,
						lConn.getLoginID());

       	lNetClient.adNetSendData(new Short((short) doLocal), 4,
               	2);

		lNetClient.adNetSendData(new Boolean(ifAppend), 9,
						1);
		lNetClient.adNetSendData(new Boolean(ifFormFeed), 9,
						1);

		lNetClient.adNetSendData(lpstrConfig,10,0);

        lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);

		// With ifAppend, the session stays open in state 2 for GetString. Otherwise one result
		// string is read and dropped, and the session is closed.
		if(ifAppend)
			lConn.setState((short) 2);
		else
			{
			String temp = (String)lNetClient.adNetReceiveData((short) 10);
			lNetClient.reqDisconnect();
			lNetClient.close();
			}
	} //try

	catch(Exception exc)
	{
	// The state is reset only when ifAppend would have changed it. The session is then shut and
	// the error rethrown or wrapped.
	if(ifAppend)
		lConn.setState((short) 0);
	try {lNetClient.reqDisconnect();}
	catch(IOException e){}
	lNetClient.close();

	if(exc instanceof EssMAPIException)
		throw (EssMAPIException)exc;
	else
		throw new EssMAPIException(exc.getMessage());
	}
	// The report text is not returned here; callers read it with GetString, and a successful call
	// returns null.
	return null;
}

// ---------------------------------------------------------------------------
// ESSBEGINREPORT
// ---------------------------------------------------------------------------


static void BeginReport(Connection lConn, boolean ifLockNMap,
		 boolean ifFormFeed) throws EssMAPIException
{
  	// Opens a streamed report. The session is taken before the connection check, and after sending
  	// the header this method returns without reading any response.
  	int doLocal = 0;
	boolean url = false;
	EssNetClient lNetClient;
	lNetClient = lConn.getSession();

	if(!lConn.isConnected(0,url,"EssBeginReport",false))
		throw new EssMAPIException(1030001);

	try
    {
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		// -1 is passed where Report passes 4, because the number of text pieces that SendString
		// will add is not fixed.
		lNetClient.adNetSendRequest(10100, -1,
						lConn.getLoginID());

		lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);

		lNetClient.adNetSendData(new Boolean(ifLockNMap), 9,
						1);

		lNetClient.adNetSendData(new Boolean(ifFormFeed), 9,
						1);

		// State 1 is the value SendString and EndReport check for. The flag keeps ifLockNMap so
		// EndReport can decide whether output is left to read.
		lConn.setState((short) 1);
		lConn.setFlag(ifLockNMap);

	} //try
	catch(Exception e)
    {
		// On failure both the state and the flag are cleared, so a later SendString or EndReport
		// is refused.
		lConn.setState((short) 0);
		lConn.setFlag(false);
		try {lNetClient.reqDisconnect();}catch(IOException ee){}
		lNetClient.close();
		System.out.println("Exception : " + e.getMessage());
		if(e instanceof EssMAPIException)
			throw (EssMAPIException) e;
		else
			throw new EssMAPIException(e.getMessage());
    }

	return;
}

// ---------------------------------------------------------------------------
// ESSENDREPORT
// ---------------------------------------------------------------------------

static void EndReport(Connection lConn) throws EssMAPIException
{
	EssNetClient lNetClient;

	// Requires state 1, set by BeginReport, BeginUpdate or BeginCalc. It reuses the session they
	// left open instead of connecting again.
	if(!lConn.isConnected(1,false,"EssEndReport",false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

    try
	{
		// The empty send ends the text streamed by SendString; the server replies only after it.
		lNetClient.adNetSendData(null, 0, 0);
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);

 		// The flag stored by BeginReport from ifLockNMap picks the ending. True keeps the session
 		// in state 2 for GetString. False resets to 0, reads one result string and disconnects.
 		if(lConn.getFlag())
        	 lConn.setState((short) 2);
        else
            {
            lConn.setState((short) 0);
            String temp = (String)lNetClient.adNetReceiveData((short) 10);
		    lNetClient.reqDisconnect();
		    lNetClient.close();
            }
	}//try
	catch(Exception e)
	{
	// Any failure resets to state 0 before shutting the session, so the streamed exchange cannot
	// be continued.
	lConn.setState((short) 0);

		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();

		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSUPDATE
// ---------------------------------------------------------------------------

static void Update(Connection lConn, boolean ifDownloadMsgf, boolean ifLockNMap,
		String lpstrUpdateRanges)
	throws EssMAPIException
{
	// One-shot update: the ranges text is sent in one piece, the session is closed in finally, and
	// the connection state is not changed.
	int doLocal = 0;
	EssNetClient lNetClient;

	if(!lConn.isConnected(0,false,"EssUpdate",false))
		throw new EssMAPIException(1030001);

	// A null ranges string becomes empty, so the encoding step below never receives null.
	if(lpstrUpdateRanges == null) lpstrUpdateRanges = "";

	lNetClient = lConn.getSession();
	try
	{
	   // App type 2 marks a UTF-8 server. The flag replaces the usual native setting in connect
	   // and picks request 10701 or 10731.
	   boolean lServerUtf8 = (lConn.getAppType() == 2);

	   lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
                        lServerUtf8, lConn.getNativeCharset());

		if(lServerUtf8)
			lNetClient.adNetSendRequest(10701, 4,
					lConn.getLoginID());
		else
			lNetClient.adNetSendRequest(10731, 4,
					lConn.getLoginID());


	    lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);
	    lNetClient.adNetSendData(new Boolean(ifDownloadMsgf), 9,
				1);
	    lNetClient.adNetSendData(new Boolean(ifLockNMap), 9,
				1);

	    // The text is encoded by getBytesWithUTFSignature according to lServerUtf8 and the
	    // connection charset, then sent as bytes with tag 16.
	    lNetClient.adNetSendData(EssUtils.getBytesWithUTFSignature(
		    	lpstrUpdateRanges,
				lServerUtf8,
				lConn.getNativeCharset(),
				false, true), 16, 0);

        lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
    }// try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
        try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return;
}

/**
 * Same exchange as Update but always under request 10731. The ranges are encoded with the global
 * native flag and encoding from Constants; lServerUtf8 only affects connect.
 */
static void UpdateUTF8(Connection lConn, boolean ifDownloadMsgf,
					    boolean ifLockNMap,
				        String lpstrUpdateRanges)
	throws EssMAPIException
{
	int doLocal = 0;
	EssNetClient lNetClient;

	if(!lConn.isConnected(0,false,"EssUpdate",false))
		throw new EssMAPIException(1030001);

	if(lpstrUpdateRanges == null) lpstrUpdateRanges = "";

	lNetClient = lConn.getSession();
	try
	{
	   boolean lServerUtf8 = (lConn.getAppType() == 2);

	   lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
                        lServerUtf8, lConn.getNativeCharset());

	    lNetClient.adNetSendRequest(10731, 4,
				        lConn.getLoginID());

	    lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);
	    lNetClient.adNetSendData(new Boolean(ifDownloadMsgf), 9,
				1);
	    lNetClient.adNetSendData(new Boolean(ifLockNMap), 9,
				1);

	    lNetClient.adNetSendData(
						EssUtils.getBytes(
				    	lpstrUpdateRanges,
					Constants.getIfNative(),
						Constants.getEncoding()),
			    16, 0);

        lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
    }// try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
        try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSBEGINUPDATE
// ---------------------------------------------------------------------------

static void BeginUpdate(Connection	lConn, boolean	ifDownloadMsgf,
			                   boolean ifLockNMap) throws EssMAPIException
{
	// Opens a streamed update under 10701, whatever the app type. The ranges follow through
	// SendString, and EndUpdate closes the exchange. The flag used by EndReport is not set here.
	int doLocal = 0;
	EssNetClient lNetClient;

	lNetClient = lConn.getSession();

	if(!lConn.isConnected(0,false,"EssBeginUpdate",false))
		throw new EssMAPIException(1030001);

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

		lNetClient.adNetSendRequest(10701, -1,
						lConn.getLoginID());

		lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);

		lNetClient.adNetSendData(new Boolean(ifDownloadMsgf), 9,
					1);

		lNetClient.adNetSendData(new Boolean(ifLockNMap), 9,
					1);

		// State 1 lets SendString and EndUpdate continue on this open session.
		lConn.setState((short) 1);
		}
	catch(Exception e)
	{
		// On failure the state is cleared, so SendString and EndUpdate refuse later calls.
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}catch(IOException ee){}
		lNetClient.close();
		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}

/**
 * Same as BeginUpdate but under request 10731.
 */
static void BeginUpdateUTF8(Connection	lConn, boolean	ifDownloadMsgf,
			                   boolean ifLockNMap) throws EssMAPIException
{
	int doLocal = 0;
	EssNetClient lNetClient;

	lNetClient = lConn.getSession();

	if(!lConn.isConnected(0,false,"EssBeginUpdateUtf8",false))
		throw new EssMAPIException(1030001);

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

		lNetClient.adNetSendRequest(10731, -1,
						lConn.getLoginID());

		lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);

		lNetClient.adNetSendData(new Boolean(ifDownloadMsgf), 9,
					1);

		lNetClient.adNetSendData(new Boolean(ifLockNMap), 9,
					1);

		lConn.setState((short) 1);
		}
	catch(Exception e)
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}catch(IOException ee){}
		lNetClient.close();
		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}
// ---------------------------------------------------------------------------
// ESSENDUPDATE
// ---------------------------------------------------------------------------

static void EndUpdate(Connection lConn) throws EssMAPIException
{
	EssNetClient lNetClient;

	if(!lConn.isConnected(1,false,"EssEndUpdate",false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.adNetSendData(null, 0, 0);
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
	}//try
	catch(IOException e)
	{
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}
		catch(IOException  ee){}
		lNetClient.close();
	}
	return;
}

// ---------------------------------------------------------------------------
// EssSendString()
// ---------------------------------------------------------------------------

static void SendString(Connection lConn, String lpstrCmd)
	throws EssMAPIException
{
    String tempCmd = "";
	EssNetClient lNetClient;

	// Requires state 1, so a call before a Begin method or after an End method fails.
	if (!lConn.isConnected(1, false, "EssSendString", false))
		throw new EssMAPIException(1030001);


	lNetClient = lConn.getSession();

	// A null command is sent as an empty string.
	if (lpstrCmd == null) { lpstrCmd = tempCmd; }

	try
	{
		lNetClient.adNetSendData(lpstrCmd, 10, 0);
	} catch(Exception e) {
		// A failed send resets the state to 0 and closes the session, so the matching End call is
		// then refused.
		lConn.setState((short) 0);
		try {
			lNetClient.reqDisconnect();
		} catch(IOException ee) {
		}
		lNetClient.close();
		if(e instanceof EssMAPIException) {
			throw (EssMAPIException)e;
		} else {
			throw new EssMAPIException(e.getMessage());
		}
	}
	return;

}

// ---------------------------------------------------------------------------
// eSSGetReptString
// ---------------------------------------------------------------------------

private static String eSSGetReptString(Connection lConn, boolean ifAppend)
	throws EssMAPIException
{
	String eSSGetReptString;
	EssNetClient lNetClient;

	eSSGetReptString = "eSSGetReptString";

    String serverMessage=null;
    // Requires state 2, which Report, ReportMdxFile, ExecuteMdxQuery and EndReport can leave
    // behind.
    if(!lConn.isConnected(2,false,eSSGetReptString))
		throw new EssMAPIException(1030001);

    lNetClient = lConn.getSession();

    try
	{
        serverMessage = (String)lNetClient.adNetReceiveData((short) 10);
		if(serverMessage == null)
		{
		lConn.setState((short) 0);
		if(!ifAppend)
			{
			lNetClient.reqDisconnect();
			lNetClient.close();
			}
		}
	} // try

	catch(Exception e)
	{
	lConn.setState((short) 0);
	try {lNetClient.reqDisconnect();}
	catch(IOException ee){}
	lNetClient.close();

	if(e instanceof EssMAPIException)
		throw (EssMAPIException)e;
	else
		throw new EssMAPIException(e.getMessage());
	}

	return serverMessage;
}

// ---------------------------------------------------------------------------
// EssGetString()
// ---------------------------------------------------------------------------

static String GetString(Connection lConn)
	throws EssMAPIException
{
	String lpstrCmdReq;
    	String serverMessage = null;
	EssNetClient lNetClient;

	lpstrCmdReq = "EssGetString";

	lNetClient = lConn.getSession();

	// State 5 is handled without reading: the state is reset, the session closed, and null
	// returned.
	if(lConn.getState() == 5)
	{
	lConn.setState((short) 0);
	try { lNetClient.reqDisconnect(); }
	catch (IOException ee){}
	lNetClient.close();
	}
	else
	{

	// Otherwise state 2 is required. Each call returns the next string, and callers loop until
	// null, which also resets the state and ends the session.
	if(!lConn.isConnected(2,false,lpstrCmdReq))
	throw new EssMAPIException(1030001);

        try
    	{
		serverMessage = (String) lNetClient.adNetReceiveData((short) 10);
		if(serverMessage == null)
			{
			lConn.setState((short) 0);
			lNetClient.reqDisconnect();
			lNetClient.close();
			}
	} // try

	catch(Exception e)
	{
	lConn.setState((short) 0);
	try {lNetClient.reqDisconnect();}
	catch(IOException ee){}
	lNetClient.close();

	if(e instanceof EssMAPIException)
		throw (EssMAPIException)e;
	else
		throw new EssMAPIException(e.getMessage());
	} // catch(Exception e)

	} // else

	return serverMessage;
}

/**
 * Byte-array form of GetString. It has the same state 2 rule and the same end-on-null behaviour,
 * but the string arrives as raw bytes and there is no state 5 shortcut.
 */
static byte[] GetStringAsByteArray(Connection lConn)
	throws EssMAPIException
{
	String lpstrCmdReq;
    	byte[] serverMessage = null;
	EssNetClient lNetClient;

	lpstrCmdReq = "EssGetString";

	lNetClient = lConn.getSession();

	if (!lConn.isConnected(2, false, lpstrCmdReq))
		throw new EssMAPIException(1030001);
	try
	{
		serverMessage = lNetClient.adNetReceiveStringAsByteArray((short) 10);
		if(serverMessage == null)
		{
			lConn.setState((short) 0);
			lNetClient.reqDisconnect();
			lNetClient.close();
		} // if serverMessage == null
	} // try
	catch(Exception e)
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
		if (e instanceof EssMAPIException) {
			throw (EssMAPIException)e;
		} else {
			throw new EssMAPIException(e.getMessage());
		}
	} // catch Exception
	return serverMessage;
	} // GetStringAsByteArray

// ---------------------------------------------------------------------------
// EssCalc()
// ---------------------------------------------------------------------------

static void Calc(Connection lConn, boolean ifStateLess, String	lpstrCalcMacro)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	// doLocal is 2 here, while BeginCalc sends 0 in the same slot.
	int doLocal = 2;
	int reqType = 0;
	String EssCalc = "EssCalc";

	if(!lConn.isConnected(0,false,EssCalc,false))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, lpstrCalcMacro, EssCalc, 3);

	// The stateless flag selects the request code, and that code also decides below whether the
	// session stays open.
	if(ifStateLess)
		reqType = 10301;
	else
		reqType = 10302;

    lNetClient = lConn.getSession();

 	// lServerUtf8 only controls how the macro is encoded; connect still uses the connection's
 	// native setting.
 	boolean	lServerUtf8 = (lConn.getAppType() == 2);

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		// 3 matches the values sent: flag, macro bytes and the empty terminator.
		lNetClient.adNetSendRequest(reqType, 3, lConn.getLoginID());

		lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);

	    lNetClient.adNetSendData(EssUtils.getBytesWithUTFSignature(
		    			lpstrCalcMacro,
					lServerUtf8,
					lConn.getNativeCharset(),
					false, true), 16, 0);

		lNetClient.adNetSendData(null, 0, 0);
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);

		// Request 10301 leaves the session open in state 3. Request 10302 closes it at once
		// without changing the state.
		if(reqType == 10301)
			lConn.setState((short) 3);
		else
			{
			lNetClient.reqDisconnect();
			lNetClient.close();
			}
	}//try
	catch(Exception e)
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();

		System.out.println("Exception : " + e.getMessage());
		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSBEGINCALC
// ---------------------------------------------------------------------------

static void BeginCalc(Connection lConn, boolean ifStateless)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	int doLocal = 0;

	int reqType = 0;
	String EssBeginCalc = "EssBeginCalc";

	if(!lConn.isConnected(0,false,EssBeginCalc,false))
		throw new EssMAPIException(1030001);

	if(ifStateless)
		reqType = 10301;
	else
		reqType = 10302;

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		// Opens a streamed calc whose script arrives through SendString. The request code chosen
		// here is read back by EndCalc.
		lNetClient.adNetSendRequest(reqType, -1, lConn.getLoginID());
		lNetClient.adNetSendData(new Short((short) doLocal), 4,
				2);
		// State 1 is the value SendString and EndCalc check for.
		lConn.setState((short) 1);

	}
	catch(Exception e)
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();

		System.out.println("Exception : " + e.getMessage());
		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSENDCALC
// ---------------------------------------------------------------------------

static void EndCalc(Connection lConn) throws EssMAPIException
{
	EssNetClient lNetClient;

	if(!lConn.isConnected(1,false,"EssEndCalc",false))
		throw new EssMAPIException(1030001);

    lNetClient = lConn.getSession();
	try {
		lNetClient.adNetSendData(null, 0, 0);
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		// The request code recorded on the client when BeginCalc sent it picks the ending, as in
		// Calc. 10301 keeps the session open in state 3; any other code resets to 0 and
		// disconnects.
		if((lNetClient.getRequest().getReqCode() ==
                					10301))
			lConn.setState((short) 3);
		else
			{
			lConn.setState((short) 0);
			lNetClient.reqDisconnect();
			lNetClient.close();
			}
	}//try
	catch(Exception e)
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();
		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSDEFAULTCALC
// ---------------------------------------------------------------------------

static void DefaultCalc(Connection lConn) throws EssMAPIException
{
	EssNetClient lNetClient;

	if(!lConn.isConnected(0,false,"EssDefaultCalc",false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		// Request 10305 carries no values. On success the session is left open in state 3, as Calc
		// does for its stateless code; failures reset to 0 and close.
		lNetClient.adNetSendRequest(10305, 0,
						lConn.getLoginID());
		lNetClient.adNetReceiveResponse();

		EssMAPIDir.checkNetError(lConn,lNetClient);
		lConn.setState((short) 3);
	}//try
	catch(Exception e)
	{
		lConn.setState((short) 0);
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();

		if(e instanceof EssMAPIException)
			throw (EssMAPIException)e;
		else
			throw new EssMAPIException(e.getMessage());
	}
	return;
}

// ---------------------------------------------------------------------------
// ESSGETDEFAULTCALC
// ---------------------------------------------------------------------------

static String GetDefaultCalc(Connection lConn) throws EssMAPIException
{
	EssNetClient lNetClient;
   	String calcMacro = null;

	if(!lConn.isConnected(0,false,"EssGetDefaultCalc",false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

	try	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
						lConn.getIfAppNative(), lConn.getNativeCharset());

		// Returns the single string sent back for request 10304. The session is closed in finally
		// on every path.
		lNetClient.adNetSendRequest(10304, 0,
						lConn.getLoginID());

        lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);

        calcMacro = (String)lNetClient.adNetReceiveData((short) 10);
	} catch(IOException e) {
    	System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee) {}
		lNetClient.close();
	}
    return calcMacro;
}

// ---------------------------------------------------------------------------
// ESSSETDEFAULTCALC
// ---------------------------------------------------------------------------

static void SetDefaultCalc(Connection lConn, String pstrMacro)
	throws EssMAPIException
{
	EssNetClient lNetClient;

	String EssSetDefaultCalc = "EssSetDefaultCalc";
	if(!lConn.isConnected(0,false,EssSetDefaultCalc,false))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, pstrMacro, EssSetDefaultCalc, 2);
	lNetClient = lConn.getSession();

	try
	{
	 	// lServerUtf8 only selects how the macro is encoded; connect uses the connection's native
	 	// setting.
	 	boolean	lServerUtf8 = (lConn.getAppType() == 2);

		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

		lNetClient.adNetSendRequest(10303, 2,
							lConn.getLoginID());

		// A literal 2 is sent in the slot where the calc requests send their doLocal value.
		lNetClient.adNetSendData(new Short((short) 2), 4,
								2);

        lNetClient.adNetSendData(EssUtils.getBytesWithUTFSignature(
		    			pstrMacro,
					lServerUtf8,
					lConn.getNativeCharset(),
					false, true), 16, 0);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
	}//try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return;
}

// ---------------------------------------------------------------------------

static void CreateLocationAlias(Connection lConn, String lpstrAliasName,
		 String lpstrSvrName, String lpstrAppName,
		 String lpstrDbName, String lpstrUserName,
		 String lpstrPwd)
	throws EssMAPIException
{
	EssNetClient lNetClient;
 	String EssCreateLocationAlias = "EssCreateLocationAlias";
	byte	lMbrName[] = null;

	// The connection is checked with 98 as the first argument, as in the other location-alias
	// calls except DisplayAlias, which uses 0.
	if(!lConn.isConnected(98,false,EssCreateLocationAlias,false))
		throw new EssMAPIException(1030001);

	// Each argument is null-checked with its position in the parameter list, counting the
	// connection as 1.
	EssUtilsDir.checkNull(lConn, lpstrAliasName,
					EssCreateLocationAlias, 2);
	EssUtilsDir.checkNull(lConn, lpstrSvrName, EssCreateLocationAlias, 3);
	EssUtilsDir.checkNull(lConn, lpstrAppName, EssCreateLocationAlias, 4);
	EssUtilsDir.checkNull(lConn, lpstrDbName, EssCreateLocationAlias, 5);
	EssUtilsDir.checkNull(lConn, lpstrUserName, EssCreateLocationAlias, 6);
	EssUtilsDir.checkNull(lConn, lpstrPwd, EssCreateLocationAlias, 7);

	boolean lServerUtf8 = (lConn.getAppType() == 2);

	// Length limits apply only to non-UTF-8 servers and stop at the first field over its limit:
	// alias 30, server 50, application, database and user 29, password 99 characters. The password
	// error carries a fixed mask instead of the value.
	if (!lServerUtf8) {
		if(lpstrAliasName.length() > 30) {
		   	throw new EssMAPIException(new EssMessage(
		    	1030009, 4,
		    	lpstrAliasName, EssCreateLocationAlias));
		}
		else if(lpstrSvrName.length() > 50)
	    	throw new EssMAPIException(new EssMessage(
		    			1030009, 4,
					    	lpstrSvrName, EssCreateLocationAlias));

		else if(lpstrAppName.length() > 29)
	    		throw new EssMAPIException(new EssMessage(
		    			1030009, 4,
		    				lpstrAppName, EssCreateLocationAlias));
		else if(lpstrDbName.length() > 29)
    			throw new EssMAPIException(new EssMessage(
		    			1030009, 4,
		    				lpstrDbName, EssCreateLocationAlias));
		else if(lpstrUserName.length() > 29)
			throw new EssMAPIException(new EssMessage(
		    			1030009, 4,
					lpstrUserName, EssCreateLocationAlias));
		else if(lpstrPwd.length() > 99)
    			throw new EssMAPIException(new EssMessage(
			    		1030009, 4,
							"********", EssCreateLocationAlias));
	}


	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
							lServerUtf8, lConn.getNativeCharset());

		// 6 matches the six fixed-size fields sent below.
		lNetClient.adNetSendRequest(15620, 6,
						lConn.getLoginID());
		// Each field is copied into a new zero-filled array of its fixed size and sent at that
		// size, so shorter values go out padded with zero bytes. If the encoded bytes are longer
		// than the array, arraycopy throws IndexOutOfBoundsException. The IOException handler does
		// not catch it, but finally still closes the session.
		lMbrName = new byte[Constants.ESS_ALIASNAMELEN];
		byte _lpstrAliasName[] = EssUtils.getBytes(lpstrAliasName,
		lServerUtf8,lConn.getNativeCharset());

		System.arraycopy(_lpstrAliasName,
						0,lMbrName,0,_lpstrAliasName.length);

		lNetClient.adNetSendData(lMbrName, 10,
						Constants.ESS_ALIASNAMELEN);

		lMbrName = new byte[Constants.ESS_SVRNAMELEN];
		byte _lpstrSvrName[] = EssUtils.getBytes(
		lpstrSvrName,lServerUtf8, lConn.getNativeCharset());

		System.arraycopy(_lpstrSvrName,
						0,lMbrName,0,_lpstrSvrName.length);
		lNetClient.adNetSendData(lMbrName, 10,
								Constants.ESS_SVRNAMELEN);

		lMbrName = new byte[Constants.ESS_APPNAMELEN];
		byte _lpstrAppName[] = EssUtils.getBytes(
		lpstrAppName,lServerUtf8, lConn.getNativeCharset());

		System.arraycopy(_lpstrAppName, 0,
			lMbrName,0,_lpstrAppName.length);
		lNetClient.adNetSendData(lMbrName, 10,
								Constants.ESS_APPNAMELEN);

		lMbrName = new byte[Constants.ESS_DBNAMELEN];
		byte _lpstrDbName[] = EssUtils.getBytes(
		lpstrDbName,lServerUtf8, lConn.getNativeCharset());

		System.arraycopy(_lpstrDbName, 0,
			lMbrName,0,_lpstrDbName.length);
		lNetClient.adNetSendData(lMbrName, 10,
									Constants.ESS_DBNAMELEN);

		lMbrName = new byte[Constants.ESS_USERNAMELEN];
		byte _lpstrUserName[] = EssUtils.getBytes(
		lpstrUserName,lServerUtf8, lConn.getNativeCharset());

		System.arraycopy(_lpstrUserName, 0,
			lMbrName,0,_lpstrUserName.length);
		lNetClient.adNetSendData(lMbrName, 10,
							Constants.ESS_USERNAMELEN);

		lMbrName = new byte[Constants.ESS_PASSWORDLEN];
		byte _lpstrPwd[] = EssUtils.getBytes(
		lpstrPwd,lServerUtf8, lConn.getNativeCharset());

		System.arraycopy(_lpstrPwd, 0, lMbrName,
						0,
						_lpstrPwd.length);

		lNetClient.adNetSendData(lMbrName, 10,
							Constants.ESS_PASSWORDLEN);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
	} //try

	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return;
}

static void DeleteLocationAlias(Connection lConn, String lpstrAliasName)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	String EssDeleteLocationAlias = "EssDeleteLocationAlias";
	if(!lConn.isConnected(98,false,EssDeleteLocationAlias,false))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, lpstrAliasName,
							EssDeleteLocationAlias, 2);
	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());

		// The alias name travels as a plain string, not as a padded fixed-size field as in
		// CreateLocationAlias.
		lNetClient.adNetSendRequest(15621, 1,
						lConn.getLoginID());

		lNetClient.adNetSendData(lpstrAliasName, 10, 0);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
	} //try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return;
}

static EssMBRALT[] DisplayAlias(Connection lConn, String lpstrAliasName)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	Short lNumAlias;
	EssMBRALT[] lListAlias = null;
	String EssDisplayAlias = "EssDisplayAlias";
	if(!lConn.isConnected(0,false,EssDisplayAlias,false))
		throw new EssMAPIException(1030001);
	EssUtilsDir.checkNull(lConn, lpstrAliasName,
						EssDisplayAlias, 2);

	// An empty name passes the null check and skips alias-name validation, so "" is sent as given.
	if(lpstrAliasName.length() > 0)
		EssUtilsDir.checkAliasName(lConn, lpstrAliasName,
			EssDisplayAlias, 2, true);
	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(11505, 1,
						lConn.getLoginID());

		lNetClient.adNetSendData(lpstrAliasName, 10, 0);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);

		// The count arrives as a Short and sizes the array. Each entry is read as two strings in
		// order, so a count of 0 gives an empty array rather than null.
		lNumAlias = (Short)lNetClient.adNetReceiveData((short) 4);
		lListAlias = new EssMBRALT[lNumAlias];

		String lpstrAliasNm = null;
		String lpstrAliasTb = null;

		for(int i = 0; i < lNumAlias; i++)
		{
	    	lpstrAliasNm = (String)lNetClient.adNetReceiveData((short) 10);
	    	lpstrAliasTb =
			(String)lNetClient.adNetReceiveData((short) 10);
	    	lListAlias[i] = new EssMBRALT(lpstrAliasNm, lpstrAliasTb);
		}
	} //try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		// reqDisconnect and close share one try, so close runs only when reqDisconnect returns
		// normally.
		try
		{
	    	lNetClient.reqDisconnect();
	    	lNetClient.close();
	    }
	    catch(IOException ee){}
	}
	return lListAlias;
}

static EssLocationAlias GetLocationAliasList(Connection lConn)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	Short lNumAlias;
	EssLocationAlias lListAlias = null;
	String lpstrAliasName[] = null;
	String lpstrSvrName[] = null;
	String lpstrAppName[] = null;
	String lpstrDbName[] = null;
	String lpstrUserName[] = null;
	String EssGetLocationAliasList = "EssGetLocationAliasList";

	if(!lConn.isConnected(98,false,EssGetLocationAliasList,false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(15619, 0,
						lConn.getLoginID());

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);

		// The Short count sizes five parallel arrays. Each alias is read as five strings in fixed
		// order, with null characters removed; no password is read back.
		lNumAlias = (Short)lNetClient.adNetReceiveData((short) 4);
		lpstrAliasName = new String[lNumAlias];
		lpstrSvrName = new String[lNumAlias];
		lpstrAppName = new String[lNumAlias];
		lpstrDbName = new String[lNumAlias];
		lpstrUserName = new String[lNumAlias];

		for(int i = 0; i < lNumAlias; i++)
		{
	    	lpstrAliasName[i] = EssUtilsDir.removeNullCharacters((String)
				lNetClient.adNetReceiveData((short) 10));

	    	lpstrSvrName[i] = EssUtilsDir.removeNullCharacters((String)
				lNetClient.adNetReceiveData((short) 10));


	    	lpstrAppName[i] = EssUtilsDir.removeNullCharacters((String)
				lNetClient.adNetReceiveData((short) 10));

	    	lpstrDbName[i] = EssUtilsDir.removeNullCharacters((String)
				lNetClient.adNetReceiveData((short) 10));

	    	lpstrUserName[i] = EssUtilsDir.removeNullCharacters((String)
				lNetClient.adNetReceiveData((short) 10));
		}

		lListAlias = new EssLocationAlias(lNumAlias, lpstrAliasName,
					lpstrSvrName, lpstrAppName,
					lpstrDbName, lpstrUserName);
	} //try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return lListAlias;
}

// Creates a temporary object name, locally or through the agent.

static String eSSCreateTempObject(Connection lConn, long lObjectType,
			String lpstrAppName, String lpstrDbName)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	String outputBuffer = null;
	String EssCreateTempObject = "EssCreateTempObject";
	// This uses the no-argument connection check, unlike the other methods here.
	if(!lConn.isConnected())
		throw new EssMAPIException(1030001);

       	EssUtilsDir.checkObjectType(lConn, lObjectType, false,
			EssCreateTempObject, 2);
	EssUtilsDir.checkAppName(lConn, lpstrAppName, EssCreateTempObject, 3);

	// A null database name is sent as empty.
	if(lpstrDbName == null) lpstrDbName = "";

	lNetClient = lConn.getSession();

	try
	{
		// Remote connections ask the agent port under request 11310 and read the name back. Local
		// connections build the name with getTempName and open no session. LROAddObject uses this
		// name to stage an upload.
		if(lConn.getLocal() == false)
		{
	    	lNetClient.connect(lConn.getServerName(),
			lNetClient.getAgentPort());
	    	lNetClient.adNetSendRequest(11310, 3,
							lConn.getLoginID());
			lNetClient.adNetSendData(new Integer((int) lObjectType),
           					6, 4);
			lNetClient.adNetSendData(lpstrAppName, 10, 0);
			lNetClient.adNetSendData(lpstrDbName, 10, 0);
	    	lNetClient.adNetReceiveResponse();
	    	EssMAPIDir.checkNetError(lConn,lNetClient);
            outputBuffer = (String)lNetClient.adNetReceiveData((short) 10);
            // The session is closed here after the name is read, and finally closes it again,
            // ignoring an IOException from the disconnect.
            lNetClient.reqDisconnect();
            lNetClient.close();
		}
		else
			outputBuffer = EssMAPIDir.getTempName(lConn,
		    	lObjectType, lpstrAppName, lpstrDbName);
    } // try
    catch(IOException e)
    {
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
    }
    finally
    {
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
    return outputBuffer;
}

static boolean verifyFormula(Connection lConn, String lpstrFormula)
	throws EssMAPIException
{
	EssNetClient lNetClient;

	String EssVerifyFormula = "EssVerifyFormula";
	if (!lConn.isConnected(0, false, EssVerifyFormula, false)) {
		throw new EssMAPIException(1030001);
	}

	lConn.checkServerValidity(EssVerifyFormula);
	lNetClient = lConn.getSession();

	// The method returns true whenever it returns normally; a rejected formula surfaces as the
	// EssMAPIException from checkNetError.
	try {
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(10400, 1,
						lConn.getLoginID());

		lNetClient.adNetSendData(lpstrFormula, 10, 0);
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
	}
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();
	}
	return true;
}

// ---------------------------------------------------------------------------
// LINKED REPORTING OBJECTS
// ---------------------------------------------------------------------------

private static
void EssReqLinkObject(Connection lConn, int nObj, byte[] pszObj,
						 int pszLen, int nLinkFlags, EssLRODESC lroDesc)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	String EssReqLinkObject = "EssReqLinkObject";

	if(!lConn.isConnected(0,false,EssReqLinkObject,false))
		throw new EssMAPIException(1030001);

	EssLRODESC lroDesc1 = null;
	// Sends the cell list and descriptor for a new linked object. It then copies the handle,
	// update date, access level and user name from the server's reply into the caller's lroDesc.
	// That change is the method's result, and LROAddObject reads the handle right after.
	lNetClient = lConn.getSession();
	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(15401, 5,
						lConn.getLoginID());

		// The name count and the buffer's byte length go first, then the buffer itself.
		lNetClient.adNetSendData(new Integer(nObj), 6,
                				4);

		lNetClient.adNetSendData(new Integer(pszLen), 6,
               			4);


		// The tag for the name buffer depends on Constants.ESS_API_VERSION: 16 from version 700
		// on, 1 before.
		if( Constants.ESS_API_VERSION >= Constants.ESS_API_VERSION_700 )
		{

			lNetClient.adNetSendData(pszObj, 16,
						pszLen);
		} else {
			lNetClient.adNetSendData(pszObj, 1, pszLen);
		}
		lNetClient.adNetSendData(new Short((short) nLinkFlags),
					4, 0);
		// The descriptor goes out as a structure with tag 88, the same tag used to read one back.
		lNetClient.adNetSendStruct(lroDesc,
					88);
		lNetClient.adNetReceiveResponse();

		EssMAPIDir.checkNetError(lConn,lNetClient);
		lroDesc1 = (EssLRODESC)lNetClient.adNetReceiveStruct(
				(short) 88);
		// The session is closed before the reply is inspected, so the checks below need no
		// cleanup.
		lNetClient.reqDisconnect();
		lNetClient.close();

		if(lroDesc1 != null)
		{
	    	// A returned handle of -1 counts as failure and raises message 1140002. A null reply
	    	// leaves lroDesc unchanged.
	    	if(lroDesc1.getHObject().getHObject() == -1L)
	    			throw new EssMAPIException(new EssMessage(1140002,
				    4));

	    	lroDesc.setHObject(lroDesc1.getHObject());
	    	lroDesc.setUpdateDate(lroDesc1.getUpdateDate());
	    	lroDesc.setAccessLevel(lroDesc1.getAccessLevel());
	    	lroDesc.setUserName(lroDesc1.getUserName());
		}
	}
	catch(IOException e)
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	return;
}

/**
 * Deletes the linked objects attached to the given cells and returns their descriptors sorted by
 * object handle. As a second step, EssRemoveLRO is called with the handle of each descriptor whose
 * status has bit 0x10 set.
 */
static EssLRODESC[] LRODeleteCellObjects(Connection lConn, String pCellBuf[])
	throws EssMAPIException
{
	String EssLRODeleteCellObjects = "EssLRODeleteCellObjects";

	if(!lConn.isConnected(0,false,EssLRODeleteCellObjects))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, pCellBuf,
						EssLRODeleteCellObjects, 2);

	EssLRODESC lroDesc[] = null;
	int numItems = 0;
	int nObj = pCellBuf.length;
	int lCellBuf = 0;

	// An empty cell array is rejected with message 1030713, which carries the count "0".
	if(nObj == 0)
		{
    	    throw new EssMAPIException(new EssMessage(
			1030713, 4, nObj + "", null));
    	    }
    else
    	lCellBuf = nObj;

	lroDesc = EssReqDeleteCellObjects(lConn, lCellBuf, pCellBuf);

	if(lroDesc != null)
		numItems = lroDesc.length;

	adLROSortObjHandle lSudo = new adLROSortObjHandle();
	EssQuickSort lSortObj = new EssQuickSort(lSudo);
	lSortObj.sort(lroDesc);

	for(int i = 0 ; i < numItems; i++) {
    		EssLRODESC lLROObject = lroDesc[i];
	if ((lLROObject.getStatus() & 0x10) > 0) {
			EssMAPIDir.EssRemoveLRO(lConn, lLROObject.getHObject());
		}
	}

	return lroDesc;
}

/**
 * Returns descriptors of linked objects for the given cells, each with its member names filled in
 * and sorted by object handle. Returns null when the server reports no items.
 */
static EssLRODESC[] LROGetCatalog(Connection lConn, String pszObj[])
	throws EssMAPIException
{
	EssNetClient lNetClient;
	EssLRODESC lroDesc[] = null;
	Object _lMbrData = null;

	char lMbrString[] = null;
	String lMbrList[] = null;
	String EssLROGetCatalog = "EssLROGetCatalog";

	if(!lConn.isConnected(0,false,EssLROGetCatalog,false))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, pszObj, EssLROGetCatalog, 2);
	lNetClient = lConn.getSession();

	int nObj = pszObj.length;
	int bufLen = 0;
	int lMbrListLen = 0;

	if (nObj == 0) {
		throw new EssMAPIException(new EssMessage(
			1030713,
			4, "" + nObj, null));
    }

	int lMbrNameLen = Constants.ESS_MBRNAMELEN;
	// The scratch buffer allows four bytes per unit of ESS_MBRNAMELEN for each name. Each encoded
	// name is followed by a 0 byte: "Jan" and "Sales" in a single-byte charset give
	// "Jan\0Sales\0", so bufLen is 10 and feedBuf holds those 10 bytes.
	int cchBuf = nObj * lMbrNameLen * 4;
    byte byteBuf[] = new byte[cchBuf];
    bufLen = 0;

		boolean lServerUtf8 =
				(lConn.getAppType() == 2);

		byte _lMbrName[] = null;
		for(int i = 0; i < nObj; i++)
		{
    		_lMbrName = EssUtils.getBytes(pszObj[i], lServerUtf8,
								lConn.getNativeCharset());
    		System.arraycopy(_lMbrName, 0, byteBuf, bufLen,
								_lMbrName.length);
    		bufLen += _lMbrName.length;
    		byteBuf[bufLen++] = 0;
		}

		byte[] feedBuf = new byte[bufLen];
		System.arraycopy(byteBuf, 0, feedBuf, 0, bufLen);

		lMbrListLen = bufLen;

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
							lServerUtf8, lConn.getNativeCharset());

		lNetClient.adNetSendRequest(15405, 3,
							lConn.getLoginID());

		lNetClient.adNetSendData(new Integer(nObj), 6,
               			4);

		lNetClient.adNetSendData(new Integer(lMbrListLen), 6,
				4);

		// The buffer tag follows the same API version test as in EssReqLinkObject.
		if(Constants.ESS_API_VERSION >= Constants.ESS_API_VERSION_700)
			lNetClient.adNetSendData(feedBuf, 16,
					lMbrListLen);
		else
			lNetClient.adNetSendData(feedBuf, 1, lMbrListLen);

		lNetClient.adNetReceiveResponse();

		EssMAPIDir.checkNetError(lConn,lNetClient);
		// The item count arrives as an Integer here, while the alias and request lists read a
		// Short.
		int lNumItems =
			(Integer) lNetClient.adNetReceiveData((short) 6);

		if(lNumItems > 0)
		{
			lroDesc = new EssLRODESC[ lNumItems];
	    	for(int i = 0; i < lNumItems; i++)
	    	{
				lroDesc[i] =
		   		(EssLRODESC)lNetClient.adNetReceiveStruct(
					(short) 88);
				// A missing structure or member list raises message 1140010 and stops the read;
				// finally still closes the session.
				if(lroDesc[i] == null)
	    			throw new EssMAPIException(new EssMessage(
			    		1140010, 4));

				_lMbrData = null;
				// The member list is decoded in the form matching the send tag: a byte array split
				// by convertByteArrayToStringArray, or a char array split by
				// convertCharArrayToStringArray. In both cases getMemCount says how many names to
				// expect.
				if(Constants.ESS_API_VERSION >=
				Constants.ESS_API_VERSION_700) {
					_lMbrData = lNetClient.adNetReceiveData(
								(short) 16);

					if(_lMbrData == null)
		    			throw new EssMAPIException(new EssMessage(
		    				1140010, 4));

					lMbrList = EssUtilsDir.
						convertByteArrayToStringArray(
								(byte[])_lMbrData,
								lroDesc[i].getMemCount());
				} else {
					_lMbrData = lNetClient.adNetReceiveData((short) 1);

					if(_lMbrData == null)
		    			throw new EssMAPIException(new EssMessage(
		    				1140010, 4));

					lMbrString = (char[]) _lMbrData;

					lMbrList = EssUtilsDir.
						convertCharArrayToStringArray(
								lMbrString,
								lroDesc[i].getMemCount());
				}

				// The member count is replaced by the number of names actually parsed, keeping it
				// consistent with the array stored beside it.
				if(lMbrList != null){
					lroDesc[i].setMemCount(lMbrList.length);
					lroDesc[i].setMemComb(lMbrList);
				}
	    	}
	    	adLROSortObjHandle lSudo = new adLROSortObjHandle();
	    	EssQuickSort lSortObj =new EssQuickSort(lSudo);
	    	lSortObj.sort(lroDesc);
		}
	}//try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return lroDesc;
}

/**
 * Lists linked objects for a link ID string and flag. Returns descriptors with member names filled
 * in and sorted by link ID, or null when none are reported.
 */
static EssLRODESC[] LROListObjects(Connection lConn, String lpstrLinkId,
 						long nLinkFlag)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	String EssLROListObjects = "EssLROListObjects";

	if(!lConn.isConnected(0,false,EssLROListObjects,false))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, lpstrLinkId,
				EssLROListObjects, 2);

	EssLRODESC lroDesc[] = null;
	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(15407, 2,
						lConn.getLoginID());

		lNetClient.adNetSendData(lpstrLinkId, 10, 0);

		lNetClient.adNetSendData(new Integer((int) nLinkFlag),
			6, 4);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		int numItems =
			(Integer) lNetClient.adNetReceiveData((short) 6);

		if(numItems > 0)
		{
	    	lroDesc = new EssLRODESC[ numItems ];

	    	for(int i = 0; i < numItems; i++)
	    	{
				lroDesc[i] = (EssLRODESC)
				lNetClient.adNetReceiveStruct((short) 88);

				if(lroDesc[i] == null)
	    			throw new EssMAPIException(new EssMessage(
		    			1140010,
											4));

				// Here the member list is read as a char array with tag 1 whatever the API
				// version, unlike LROGetCatalog.
				char lMbrList[] = (char[])
				lNetClient.adNetReceiveData((short) 1);

				if(lMbrList == null)
					throw new EssMAPIException(new EssMessage(
		    			1140010,
											4));
				String lpstrObjList[] =
					EssUtilsDir.convertCharArrayToStringArray(
									lMbrList,
		    						lroDesc[i].getMemCount());

				if(lpstrObjList != null)
				{
		    		lroDesc[i].setMemCount(lpstrObjList.length);
		    		lroDesc[i].setMemComb(lpstrObjList);
				}
	    	}
	    	adLROSortLinkId lSudo = new adLROSortLinkId();
	    	EssQuickSort lSortObj =new EssQuickSort(lSudo);
	    	lSortObj.sort(lroDesc);
		}
	}//try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
	}
	return lroDesc;
}

/**
 * Sends the cells for LRODeleteCellObjects in the same NUL-separated form as LROGetCatalog, with
 * the encoding done before connecting. Sending and receiving use two try blocks, and each closes
 * the session on an IOException.
 */
private static EssLRODESC[] EssReqDeleteCellObjects(Connection lConn, int nObj,
						String pszObj[])
	throws EssMAPIException
{
	EssNetClient lNetClient;
	EssLRODESC lroDesc[] = null;
	String EssReqDeleteCellObjects = "EssReqDeleteCellObjects";

	if(!lConn.isConnected(0,false,EssReqDeleteCellObjects,false))
		throw new EssMAPIException(1030001);

	int lPszLen = 0;

	// The buffer allows four bytes per unit of ESS_MBRNAMELEN for each cell before being trimmed
	// to bufLen.
	byte[] cellBuf = new byte[nObj * Constants.ESS_MBRNAMELEN * 4];

	int bufLen = 0;

		boolean lServerUtf8 =
			(lConn.getAppType() == 2);

		byte _lMbrName[] = null;
		for(int i = 0; i < nObj; i++)
		{
    		_lMbrName = EssUtils.getBytes(pszObj[i], lServerUtf8,
									lConn.getNativeCharset());
    		System.arraycopy(_lMbrName, 0, cellBuf, bufLen,
									_lMbrName.length);
    		bufLen += _lMbrName.length;
    		cellBuf[bufLen++] = 0;
		}
		byte[] feedBuf = new byte[bufLen];
		System.arraycopy(cellBuf, 0, feedBuf, 0, bufLen);

		lPszLen = bufLen;

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
							lServerUtf8, lConn.getNativeCharset());
		lNetClient.adNetSendRequest(15406, 3,
						lConn.getLoginID());
		lNetClient.adNetSendData(new Integer(nObj), 6,
               					4);

		lNetClient.adNetSendData(new Integer(lPszLen), 6,
					4);

		if(Constants.ESS_API_VERSION >= Constants.ESS_API_VERSION_700)
			lNetClient.adNetSendData(feedBuf, 16,
							lPszLen);
		else
			lNetClient.adNetSendData(feedBuf, 1, lPszLen);
		}

	catch(IOException e)
	{
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}

	// The second phase reads the count and that many descriptors, then closes the session on the
	// success path. The structures are not null-checked.
	try {
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		int numItems =
			(Integer) lNetClient.adNetReceiveData((short) 6);

		if(numItems > 0)
		{
	    	lroDesc = new EssLRODESC[ numItems ];
	    	for(int i = 0; i < numItems; i++)
	    	{
				lroDesc[i] = (EssLRODESC)
						lNetClient.adNetReceiveStruct(
				(short) 88);
	    	}
		}
		lNetClient.reqDisconnect();
		lNetClient.close();

	} //try
	catch(IOException e)
	{
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	return lroDesc;
}

private static EssLRODESC[] EssReqPurgeLinkObjects(Connection lConn,
		String pszObj, long nLinkFlag)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	EssLRODESC lroDesc[] = null;
	String EssReqPurgeLinkObjects = "EssReqPurgeLinkObjects";

	if(!lConn.isConnected(0,false,EssReqPurgeLinkObjects,false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(15408, 2,
						lConn.getLoginID());
		// The link string and the flag (cast to int) are the two values announced by the 2 in the
		// request.
		lNetClient.adNetSendData(pszObj, 10, 0);
		lNetClient.adNetSendData(new Integer((int) nLinkFlag),	6,	4);
		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		int numItems =
			(Integer) lNetClient.adNetReceiveData((short) 6);

		if(numItems > 0)
		{
	    	lroDesc = new EssLRODESC[ numItems ];
	    	for(int i = 0; i < numItems; i++)
	    	{
				lroDesc[i] = (EssLRODESC)
				lNetClient.adNetReceiveStruct((short) 88);
	    	}
		}
		lNetClient.reqDisconnect();
		lNetClient.close();
      } //try
      catch(IOException e)
      {
		try {lNetClient.reqDisconnect();}
		catch(IOException ee){}
		lNetClient.close();

		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
      }
      return lroDesc;
}

// ---------------------------------------------------------------------------
// EssGetLRO() copies the linked reporting object with the given handle
// to the target location.
// ---------------------------------------------------------------------------


static void EssGetLRO(Connection lConn, String	lpstrObject,
					EssLROHANDLE lroHandle)
	throws EssMAPIException
{
	String EssGetLRO = "EssGetLRO";
	boolean ifErrorFileOpen = false;

	if(!lConn.isConnected(0,false,EssGetLRO))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, lpstrObject, EssGetLRO, 2);
	EssUtilsDir.checkNull(lConn, lroHandle, EssGetLRO, 3);

	// The stored object is named after the decimal form of the handle, the same name LROAddObject
	// renames its upload to; handle 42 gives "42". The object type 134217728L is the one used by
	// every linked-object file call here.
	String eventname = "" + lroHandle.getHObject();
	String lpstrAppName = lConn.getAppName();
	String lpstrDbName = lConn.getDbName();

	EssMAPIDir.LockObject(lConn, 134217728L, lpstrAppName,
				lpstrDbName, eventname );

	// The flag is set only after LockObject returns, so the unlock in finally is attempted only
	// when the lock was taken.
	ifErrorFileOpen = true;

	try {
	// Copies the stored object to lpstrObject; the finally block unlocks it whether or not the
	// copy succeeds.
	EssMAPIDir.GetObject(lConn, 134217728L, lpstrAppName,
					lpstrDbName, eventname,
					lpstrObject, false);
	}
	finally {
	if(ifErrorFileOpen)
		EssMAPIDir.UnlockObject(lConn, 134217728L,
			lpstrAppName, lpstrDbName, eventname);
	}
	return;
}
// ---------------------------------------------------------------------------

static void LROAddObject(Connection lConn, String	lpstrTarget[],
 	short sFlag, EssLRODESC lroDesc)
	throws EssMAPIException
{
	// Validates the flags and object type, then links the object to the target cells. When sFlag
	// has bit 0x10, the file named by the first info string is uploaded under a temporary name
	// before linking. After linking, it is renamed to the new handle.
	String eventname = null;
	boolean ifStage = false;
	boolean resetFlag = false;
	String EssLROAddObject = "EssLROAddObject";
	if(!lConn.isConnected(0,false,EssLROAddObject))
	   throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, lpstrTarget, EssLROAddObject, 2);
	EssUtilsDir.checkNull(lConn, lroDesc, EssLROAddObject, 4);

	int nObj = lpstrTarget.length;
    	if(nObj == 0)
	throw new EssMAPIException(new EssMessage(
             						1030713,
         					4, nObj + "",	null));

		short objType = lroDesc.getObjType();

    	// linkFlags keeps bit 0x10 if set, otherwise bit 1: sFlag 0x11 gives 16, 0x01 gives 1,
    	// 0x02 gives 0.
    	int linkFlags = sFlag & 0x10;

    	if(linkFlags == 0)
	linkFlags = sFlag & 1;

	// For object types other than 0, the flag must reduce to 16 or 1; otherwise message 1030714
	// carries sFlag.
	if(linkFlags != 16 &&
		linkFlags != 1 &&
                         objType != 0)
		throw new EssMAPIException(new EssMessage(
                      1030714, 4,
						sFlag + "", null));


		// Only object types 0, 1 and 2 are accepted.
		if(objType != 0 &&
			objType != 1 &&
			objType != 2)
		   	throw new EssMAPIException(new EssMessage(
			    					1030717,
										4, objType + "", null));

		// Type 0 forces linkFlags to 1, so the type checks below never reject it.
		if(objType == 0)
	    linkFlags = 1;

	// Type 1 must use bit 0x10 and type 2 must use bit 1; each mismatch has its own message.
	if(objType == 1 &&
	   linkFlags == 1)
        	throw new EssMAPIException(new EssMessage(
	    				1030719,
							4, sFlag + "", null));

	if(objType == 2 && linkFlags !=
							1)
           	throw new EssMAPIException(new EssMessage(
             								1030721,
        							4, sFlag + "",null));

    	String lpstrInfo = null;

	// Only the first info string is used. For type 2 it must be present and non-empty, and it also
	// names the file uploaded when bit 0x10 is set.
	if(lroDesc.getInfo() != null)
        lpstrInfo = lroDesc.getInfo()[0];

    	if(objType == 2 &&
		(lpstrInfo == null || lpstrInfo.length() == 0))
		throw new EssMAPIException(new EssMessage(
             						1030722,
					4, null, null));

    	String lpstrNote = lroDesc.getNote();

        	// Type 0 needs a non-empty note.
        	if(objType == 0 && (lpstrNote == null || lpstrNote.length() == 0))
    		throw new EssMAPIException(new EssMessage(
             						1030720,
        					4,null,null));

	String lpstrAppName = lConn.getAppName();
	String lpstrDbName = lConn.getDbName();

	try
	{
		// For type 1 uploads, the local file size is checked against the application's limit in
		// kilobytes: a limit of 500 allows 512000 bytes. A limit of 0 or less skips the check, and
		// File.length returns 0 for a missing file.
		if((sFlag & 0x10) > 0 &&
			objType == 1){
	    		EssAPPState lAppState = EssMAPIDir.GetApplicationState(lConn,
					lpstrAppName);

        		if(lAppState == null){
			throw EssMAPIException.create("Cannot_get_Application_state");
				}

			if(lAppState.getLroSizeLimit() > 0){
    				File lFile = new File(lpstrInfo);
    				long lFileSize = lFile.length();

	    			if(lFileSize > lAppState.getLroSizeLimit() *
									1024L){
					EssMessage lMsg = new EssMessage(
				         		1030712,
							4, lAppState.getLroSizeLimit() + "", null);
					throw new EssMAPIException(lMsg);
	   	 		}
			}
		}

    	// Staging: a temporary name is obtained and locked, resetFlag is set, and the file is
    	// uploaded under that name. A failure from here on triggers the cleanup in the catch
    	// block.
    	if((sFlag & 0x10) > 0)
    	{
		eventname = eSSCreateTempObject(lConn, 134217728L,
				lpstrAppName, lpstrDbName);

		EssMAPIDir.LockObject(lConn,
			134217728L, lpstrAppName,
	    			lpstrDbName, eventname);

		resetFlag = true;

		EssMAPIDir.PutObject(lConn, 134217728L, lpstrAppName,
	    			lpstrDbName, eventname, lpstrInfo, false);
    }

    // Cell names are packed as NUL-separated bytes, as in LROGetCatalog; pos ends as the total
    // byte length.
    int nObjLen = nObj * Constants.ESS_MBRNAMELEN * 4;
    byte[] pszObj = new byte[nObjLen];
    int pos = 0;

    boolean lServerUtf8 = false;

    if(lConn.getAppType() == 2)
        lServerUtf8 = true;

    byte _lMbrName[] = null;

    for(int i = 0; i < nObj; i++) {
		_lMbrName = EssUtils.getBytes(lpstrTarget[i], lServerUtf8,
	    	lConn.getNativeCharset());

		System.arraycopy(_lMbrName, 0, pszObj, pos, _lMbrName.length);
		pos += _lMbrName.length;

		pszObj[pos++] = 0;
    }

    byte[] pszBuf = new byte[pos];
    System.arraycopy(pszObj, 0, pszBuf, 0, pos);

    // On return, lroDesc holds the handle the server assigned.
    EssReqLinkObject(lConn, nObj, pszObj, pos, sFlag, lroDesc);

    // The staged file is unlocked and renamed to the decimal handle, the name EssGetLRO later
    // builds from the same handle. resetFlag is cleared first, so an error during unlock or rename
    // skips the cleanup below.
    if((sFlag & 0x10) > 0)
    {
		String str = "" + lroDesc.getHObject().getHObject();
		resetFlag=false;

		EssMAPIDir.UnlockObject(lConn, 134217728L, lpstrAppName,
    				lpstrDbName, eventname);
		EssMAPIDir.RenameObject(
	    		lConn, 134217728L, lpstrAppName,
	    		lpstrDbName, eventname, str);
		ifStage = true;
	}
}
    catch(EssMAPIException e)
    {
	// Cleanup runs only while a staged object is still locked: it unlocks the object and, since
	// staging has not finished, deletes it. Then the original error is rethrown.
	if(eventname != null && resetFlag)
	{
	    	EssMAPIDir.UnlockObject(lConn, 134217728L, lpstrAppName,
								lpstrDbName, eventname);
	    	if(!ifStage)
				EssMAPIDir.DeleteObject(lConn, 134217728L,
					lpstrAppName, lpstrDbName, eventname);
	}
	throw e;
    }
    return;
}
// ---------------------------------------------------------------------------

static EssLRODESC LROGetObject(Connection lConn, EssLROHANDLE	lLROLink,
		 String lpstrTarget, short sFlag)
	throws EssMAPIException
{
	EssNetClient lNetClient;
	String EssLROGetObject = "EssLROGetObject";
	// ifInfo 2 is sent as the third value after the handle structure and the target.
	int ifInfo = 2;

	if(!lConn.isConnected(0,false,EssLROGetObject,false))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, lLROLink, EssLROGetObject, 2);
	EssUtilsDir.checkNull(lConn, lpstrTarget, EssLROGetObject, 3);

	String lpstrAppName = lConn.getAppName();
	String lpstrDbName = lConn.getDbName();

	// Only sFlag values 1 to 3 are accepted. Values 1 and 3 also copy the object file to
	// lpstrTarget; 2 returns the descriptor only.
	if(sFlag < 1 ||
	   sFlag > 3) {
		throw new EssMAPIException(new EssMessage(
 								1030715,
									4, sFlag + "", null));
	}

	EssLRODESC lroDesc = null;
	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(),lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		lNetClient.adNetSendRequest(15404, 3,
						lConn.getLoginID());

		// The handle goes out as a structure with tag 89; the reply uses tag 88.
		lNetClient.adNetSendStruct(lLROLink,
                				89);

		lNetClient.adNetSendData(lpstrTarget,10,0);

		lNetClient.adNetSendData(new Short((short) ifInfo),
            			4, 2);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		lroDesc = (EssLRODESC)
			lNetClient.adNetReceiveStruct((short) 88);
		// The session is closed before the checks below, so their exceptions need no network
		// cleanup.
		lNetClient.reqDisconnect();
		lNetClient.close();

		// For sFlag 2 or 3, a missing descriptor raises message 1140003. For sFlag 1, a missing
		// descriptor leaves objType at 0 and is rejected by the next test.
		if(sFlag > 1 && lroDesc == null)
			throw new EssMAPIException(new EssMessage(
	    		1140003, 4));
    	short objType = 0;

    	if(lroDesc != null)
			objType = lroDesc.getObjType();

    	// Types 0 and 2 cannot be fetched as files, so sFlag 1 or 3 with them raises message
    	// 1030715.
    	if((objType == 0 ||
			objType == 2) &&
			(sFlag == 1 ||
	 		sFlag == 3))
		{
			throw new EssMAPIException(new EssMessage(
	   			1030715, 4, sFlag + "", null));
		}

	// The file copy runs through EssGetLRO after this session is closed. Its lock, copy and unlock
	// use their own calls, and their exceptions pass through unchanged.
	if(sFlag == 1 || sFlag == 3)
		EssGetLRO(lConn, lpstrTarget, lLROLink);

   } //try
   catch(IOException e)
   {
		try {lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
   }
   return lroDesc;
}

/**
 * Purges linked objects matching a string and flag, sorts the returned descriptors by link ID, and
 * calls EssRemoveLRO for each one whose status has bit 0x10 set.
 */
static EssLRODESC[] LROPurgeObjects(Connection lConn, String	pszObj,
						long nLinkFlag)
	throws EssMAPIException
{
	EssLRODESC lTmpblockData[] = null;
	String EssLROPurgeObjects = "EssLROPurgeObjects";

	if(!lConn.isConnected(0,false,EssLROPurgeObjects))
		throw new EssMAPIException(1030001);

	EssUtilsDir.checkNull(lConn, pszObj, EssLROPurgeObjects, 2);
	lTmpblockData = EssReqPurgeLinkObjects(lConn, pszObj, nLinkFlag);

	int numItems = 0;
	if(lTmpblockData != null)
		numItems = lTmpblockData.length;

	adLROSortLinkId lSudo = new adLROSortLinkId();
	EssQuickSort lSortObj = new EssQuickSort(lSudo);
	lSortObj.sort(lTmpblockData);

	for(int i = 0 ; i < numItems; i++) {
    	EssLRODESC lLROObject = lTmpblockData[i];

		if ((lLROObject.getStatus() & 0x10) > 0){
            		EssMAPIDir.EssRemoveLRO(lConn, lLROObject.getHObject());
		}
	}

	return lTmpblockData;
}

// ---------------------------------------------------------------------------

static String ListCalcFunctions(Connection lConn)
	throws EssMAPIException
{
	String EssListCalcFunctions = "EssListCalcFunctions";
	String	lpstrListFunc = null;
	EssNetClient lNetClient;

	if(lConn != null && !lConn.isConnected(0,false,EssListCalcFunctions,
							false))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();

	try
	{
		lNetClient.connect(lConn.getServerName(), lConn.getServerPort(),
					lConn.getIfAppNative(), lConn.getNativeCharset());
		// Request 10309 carries no values; the function list comes back as one string.
		lNetClient.adNetSendRequest(10309, 0,
						lConn.getLoginID());

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		lpstrListFunc =
			(String)lNetClient.adNetReceiveData((short) 10);
	} //try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try {lNetClient.reqDisconnect();}catch(IOException ee){}
								    lNetClient.close();
	}
	return lpstrListFunc;
}



static void KillRequest(Connection lConn, EssRequestInfo lRDesc)
	throws EssMAPIException
{
	EssNetClient lNetClient;

	String EssKillRequest = "EssKillRequest";

	if(lConn != null && !lConn.isConnected(0,false,EssKillRequest,true))
		throw new EssMAPIException(1030001);

	// The request descriptor is null-checked as argument 2 before its fields are read.
	EssUtilsDir.checkNull(lConn, lRDesc, EssKillRequest, 2);

	String lpstrAppName = lRDesc.getAppName();
	String lpstrDbName = lRDesc.getDbName();
	long lInstnce = lRDesc.getLoginId();
	String lpstrUsrName = lRDesc.getUserName();

	// A database name without an application name is rejected with message 1030726. Remaining
	// nulls become empty strings before sending.
	if(lpstrAppName == null && lpstrDbName != null)
		throw new EssMAPIException(new EssMessage(
								1030726, 4));

	if(lpstrAppName == null)
		lpstrAppName = "";
	if(lpstrDbName == null)
		lpstrDbName = "";
	if(lpstrUsrName == null)
		lpstrUsrName = "";
	lNetClient = lConn.getSession();

	try
	{
		// Kill, list and custom-definition calls connect to the agent port instead of the server
		// port.
		lNetClient.connect(lConn.getServerName(),
							lNetClient.getAgentPort());
		lNetClient.adNetSendRequest(10082, 4,
						lConn.getLoginID());

		// The login ID from the descriptor is cast to int before sending.
		lNetClient.adNetSendData(new Integer((int) lInstnce),
          				6, 4);

		lNetClient.adNetSendData(lpstrUsrName, 10, 0);
		lNetClient.adNetSendData(lpstrAppName, 10, 0);
		lNetClient.adNetSendData(lpstrDbName, 10, 0);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
	} // try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try { lNetClient.reqDisconnect(); } catch(IOException ee){}
		lNetClient.close();
	}
	return;
}

static void KillOwnRequest(Connection lConn)
	throws EssMAPIException
{
    EssNetClient lNetClient;
    String EssKillOwnRequest = "EssKillOwnRequest";

	if(lConn != null && !lConn.isConnected(0,false,EssKillOwnRequest,
									true))
		throw new EssMAPIException(1030001);

	lNetClient = lConn.getSession();
	// A copy of the session carries the cancel request to the agent. The original session is
	// marked with the cancel flag for the duration, and finally clears the flag on every path.
	EssNetClient lAgentClient = lNetClient.copy();
	lNetClient.setCancelOperation(true);

	try
	{
		lAgentClient.connect(lConn.getServerName(),
						lAgentClient.getAgentPort());
		lAgentClient.adNetSendRequest(10097, 0,
						lConn.getLoginID());

		lAgentClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lAgentClient);
	}//try
	catch(IOException e)
	{
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
	}
	finally
	{
		try { lAgentClient.reqDisconnect();} catch(IOException ee){}
		lAgentClient.close();
		lNetClient.setCancelOperation(false);
	}
	return;
}



static EssRequestInfo[] ListRequests(Connection lConn, String lpstrUsrName,
		 String lpstrAppName, String lpstrDbName)
	throws EssMAPIException
{
	Short numItems;
	String EssListRequests = "EssListRequests";
	EssRequestInfo lRDesc[] = null;
	EssNetClient lNetClient;

	if(lConn != null && !lConn.isConnected(0,false,EssListRequests,true))
		throw new EssMAPIException(1030001);

	// Same filter rule as KillRequest: a database without an application is rejected, and the
	// other nulls are sent as empty strings.
	if(lpstrAppName == null && lpstrDbName != null)
		throw new EssMAPIException(new EssMessage(
			     					1030726,
										4));

	if(lpstrAppName == null)
		lpstrAppName = "";
	if(lpstrDbName == null)
		lpstrDbName = "";
	if(lpstrUsrName == null)
		lpstrUsrName = "";

	lNetClient = lConn.getSession();

	try
    {
		lNetClient.connect(lConn.getServerName(),
							lNetClient.getAgentPort());

		lNetClient.adNetSendRequest(10081, 3,
						lConn.getLoginID());

		lNetClient.adNetSendData(lpstrUsrName, 10, 0);
		lNetClient.adNetSendData(lpstrAppName, 10, 0);
		lNetClient.adNetSendData(lpstrDbName, 10, 0);

		lNetClient.adNetReceiveResponse();
		EssMAPIDir.checkNetError(lConn,lNetClient);
		// The Short count sizes the array, and each entry is a structure with tag 96. The result
		// is null when the count is 0.
		numItems = (Short)lNetClient.adNetReceiveData((short) 4);

		if(numItems > 0)
		{
	    	lRDesc = new EssRequestInfo[numItems];

	    	for(int i = 0; i < numItems; i++)
	    	    lRDesc[i] = (EssRequestInfo)
			lNetClient.adNetReceiveStruct((short) 96);
		}
    } // try
    catch(IOException e)
    {
		System.out.println("Exception : " + e.getMessage());
		throw new EssMAPIException(e.getMessage());
    }
    finally
    {
		try { lNetClient.reqDisconnect();} catch(IOException ee){}
		lNetClient.close();
    }
    return lRDesc;
}

    static EssUDFList[] GetUDFListExPrivate(Connection lConn, boolean ifserver, String lpstrAppName, int filter) throws EssMAPIException
    {
	        String EssGetUDFListExPrivate = "EssGetUDFListEx";
	        EssNetClient lNetClient;

		EssUDFList inbuiltUDFList[] = null;

		if(lConn != null && !lConn.isConnected(0, false, EssGetUDFListExPrivate,
															ifserver))
			throw new EssMAPIException(1030001);

		if(lpstrAppName == null) lpstrAppName ="";

		lNetClient = lConn.getSession();
		try
		{
			// ifserver picks the agent port and sends the application name first. The second
			// request argument, 2 or 1, matches the number of values sent.
			if(ifserver)
				lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
			else
				lNetClient.connect(lConn.getServerName(), lConn.getServerPort());

			if(ifserver)
				lNetClient.adNetSendRequest(10323, 2, lConn.getLoginID());
			else
				lNetClient.adNetSendRequest(10323, 1, lConn.getLoginID());

			if(ifserver)
				lNetClient.adNetSendData(lpstrAppName,10,0);

			lNetClient.adNetSendData(new Short((short) filter),4, 2);

			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);

			short lNumFunc = (Short)lNetClient.adNetReceiveData((short) 4);
			ArrayList list = new ArrayList(10);
			String lpstrFName;
			String lpstrSyntx;
			String lpstrDesc;
			boolean groupSec;
			boolean globalSec;
			// All five values of an entry are read before an entry is skipped, so the stream stays
			// aligned. Null names and "@ESSBASEALERT" are left out, and null syntax or description
			// becomes empty.
			for(int i = 0; i < lNumFunc; i++) {
				lpstrFName = (String)lNetClient.adNetReceiveData((short) 10);
				lpstrSyntx = (String)lNetClient.adNetReceiveData((short) 10);

				if(lpstrSyntx == null) lpstrSyntx = "";
				lpstrDesc = (String)lNetClient.adNetReceiveData((short) 10);

				if(lpstrDesc == null) lpstrDesc = "";
				groupSec = (Boolean)lNetClient.adNetReceiveData((short) 9);
				globalSec = (Boolean)lNetClient.adNetReceiveData((short) 9);

				if(lpstrFName == null || lpstrFName.equals("@ESSBASEALERT"))
					continue;

				list.add(new EssUDFList(lpstrFName, lpstrSyntx, lpstrDesc, groupSec, globalSec));
			}
			// On success the result is an array, empty when nothing is kept, never null.
			inbuiltUDFList = new EssUDFList[list.size()];
			list.toArray(inbuiltUDFList);
		}
		catch(IOException e)
		{
			throw new EssMAPIException(e.getMessage());
		}
		finally
		{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}

		return inbuiltUDFList;
    }

	static EssUDMImplInfo GetUDMImplInfoPrivate(Connection lConn, boolean ifserver, String lpstrAppName, String lpstrFName, boolean ifRmt) throws EssMAPIException
	{
		String EssGetUDMImplInfoPrivate = "EssGetUDMImplInfo";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssGetUDMImplInfoPrivate, ifserver))
			throw new EssMAPIException(1030001);


		if(lpstrAppName == null) lpstrAppName ="";

		lNetClient = lConn.getSession();
		try{
			// Uses the same request code as GetUDFImplInfoPrivate. The first boolean sent, false
			// here and true there, tells them apart, and ifRmt follows it.
			if(ifserver) lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
				else lNetClient.connect(lConn.getServerName(), lConn.getServerPort());

			if(ifserver) lNetClient.adNetSendRequest(10324, 4, lConn.getLoginID());
				else lNetClient.adNetSendRequest(10324, 3, lConn.getLoginID());

			if(ifserver) lNetClient.adNetSendData(lpstrAppName,10,0);
			lNetClient.adNetSendData(Boolean.FALSE,9,1);
			lNetClient.adNetSendData(ifRmt ? Boolean.TRUE : Boolean.FALSE,9,1);
			lNetClient.adNetSendData(lpstrFName,10,0);

			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);

			// The reply is read as two strings; the function variant reads an extra Short after
			// them.
			String lpstrAppNm = (String)lNetClient.adNetReceiveData((short) 10);
			String lpstrSyntx = (String)lNetClient.adNetReceiveData((short) 10);
			EssUDMImplInfo aImplInfo = new EssUDMImplInfo(lpstrAppNm, lpstrSyntx);

			return aImplInfo;
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){} lNetClient.close();
		}
	}

    static EssUDFImplInfo GetUDFImplInfoPrivate(Connection lConn, boolean ifserver, String lpstrAppName, String lpstrFName, boolean ifRmt) throws EssMAPIException
	{
		String EssGetUDFImplInfoPrivate = "EssGetUDFImplInfo";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssGetUDFImplInfoPrivate, ifserver))
			throw new EssMAPIException(1030001);


		if(lpstrAppName == null) lpstrAppName ="";

		lNetClient = lConn.getSession();
		try{
			if(ifserver) lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
				else lNetClient.connect(lConn.getServerName(), lConn.getServerPort());
			if(ifserver) lNetClient.adNetSendRequest(10324, 4, lConn.getLoginID());
				else lNetClient.adNetSendRequest(10324, 3, lConn.getLoginID());
			if(ifserver) lNetClient.adNetSendData(lpstrAppName,10,0);
			lNetClient.adNetSendData(Boolean.TRUE,9,1);
			lNetClient.adNetSendData(ifRmt ? Boolean.TRUE : Boolean.FALSE,9,1);
			lNetClient.adNetSendData(lpstrFName,10,0);

			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);

			String lpstrAppNm = (String)lNetClient.adNetReceiveData((short) 10);
			String lpstrSyntx = (String)lNetClient.adNetReceiveData((short) 10);
			// The argument count arrives as a Short after the two strings.
			short lNumArg = (Short)lNetClient.adNetReceiveData((short) 4);
			return new EssUDFImplInfo(lpstrAppNm, lpstrSyntx, lNumArg);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){} lNetClient.close();
		}
	}

    static void UpdateCustomDefinitions(Connection lConn) throws EssMAPIException
	{
		String EssUpdateUDxPrivate = "EssUpdateCustomDefinitions";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssUpdateUDxPrivate, false))
			throw new EssMAPIException(1030001);

		lNetClient = lConn.getSession();
		try{
			// Request 10322 carries no values and uses the server port, not the agent port.
			lNetClient.connect(lConn.getServerName(), lConn.getServerPort());
			lNetClient.adNetSendRequest(10322, 0, lConn.getLoginID());
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
    }

	static void VerifyCustomDefinitionName(Connection lConn, String lpstrAppName, boolean isFunc, String lpstrName) throws EssMAPIException
	{
		String EssVerachkCustomDefinitionNameUDxPrivate = "EssVerifyCustomDefinitionName";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssVerachkCustomDefinitionNameUDxPrivate, true)) throw new EssMAPIException(1030001);

		if(lpstrAppName == null) lpstrAppName = "";

		lNetClient = lConn.getSession();
		try{
                                // The null check runs inside try, so finally's disconnect and
                                // close also run when it fails.
                                EssUtilsDir.checkNull(lConn, lpstrName, EssVerachkCustomDefinitionNameUDxPrivate, 3);

			lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
			lNetClient.adNetSendRequest(10321, 3, lConn.getLoginID());
			lNetClient.adNetSendData(lpstrAppName, 10, 0);
			lNetClient.adNetSendData(isFunc ? Boolean.TRUE : Boolean.FALSE, 9, 1);
			lNetClient.adNetSendData(lpstrName, 10, 0);
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
	}

	static void VerifyJavaSpecification(Connection lConn, String lpstrJavaSpec) throws EssMAPIException
	{
		String EssVerifyJavaSpecificationUDxPrivate = "EssVerifyJavaSpecification";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssVerifyJavaSpecificationUDxPrivate, false)) throw new EssMAPIException(1030001);

		lNetClient = lConn.getSession();
		try{
			// No null check is made on the specification before it is sent.
			lNetClient.connect(lConn.getServerName(), lConn.getServerPort());
			lNetClient.adNetSendRequest(10320, 1, lConn.getLoginID());
			lNetClient.adNetSendData(lpstrJavaSpec, 10, 0);
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
	}

	static 
	void CreateCustomFunction(Connection lConn, String lpstrAppName, String lpstrFuncName, String lpstrFunc, int javaSpec, String lpstrClassPath, String lpstrDesc) throws EssMAPIException
	{
		String EssCreateCustomFunctionPrivate = "EssCreateCustomFunction";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssCreateCustomFunctionPrivate, true)) throw new EssMAPIException(1030001);

		if(lpstrAppName == null) lpstrAppName = "";

		if(lpstrDesc == null) lpstrDesc = "";
		// A null class path also clears the description, so both go out as empty strings.
		if(lpstrClassPath == null){
			lpstrClassPath = "";
			lpstrDesc = "";
		}

		lNetClient = lConn.getSession();
		try{

                                EssUtilsDir.checkNull(lConn, lpstrFuncName, EssCreateCustomFunctionPrivate, 3);
                                EssUtilsDir.checkNull(lConn, lpstrFunc, EssCreateCustomFunctionPrivate, 4);

			lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
			lNetClient.adNetSendRequest(10318, 6, lConn.getLoginID());
			lNetClient.adNetSendData(lpstrAppName, 10, 0);
			lNetClient.adNetSendData(lpstrFuncName, 10, 0);
			lNetClient.adNetSendData(lpstrFunc, 10, 0);
			// javaSpec is cast to short before sending.
			lNetClient.adNetSendData(new Short((short)javaSpec), 4, 2);
			lNetClient.adNetSendData(lpstrClassPath, 10, 0);
			lNetClient.adNetSendData(lpstrDesc, 10, 0);
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
	}

	static void CreateCustomMacro(Connection lConn, String lpstrAppName, String lpstrMName, String lpstrMacro, String lpstrCateg, String lpstrDesc, String lpstrArgs) throws EssMAPIException
	{
		String EssCreateCustomMacroPrivate = "EssCreateCustomMacro";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssCreateCustomMacroPrivate, true)) throw new EssMAPIException(1030001);

		if(lpstrAppName == null) lpstrAppName = "";

		if(lpstrArgs == null) lpstrArgs = "";
		// A null description also clears the argument text, so both go out empty. The name, macro
		// and category must not be null.
		if(lpstrDesc == null){
			lpstrDesc = "";
			lpstrArgs = "";
		}

		lNetClient = lConn.getSession();
		try{

                                EssUtilsDir.checkNull(lConn, lpstrMName, EssCreateCustomMacroPrivate, 3);
                                EssUtilsDir.checkNull(lConn, lpstrMacro, EssCreateCustomMacroPrivate, 4);
                                EssUtilsDir.checkNull(lConn, lpstrCateg, EssCreateCustomMacroPrivate, 5);

			lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
			lNetClient.adNetSendRequest(10316, 6, lConn.getLoginID());
			lNetClient.adNetSendData(lpstrAppName, 10, 0);
			lNetClient.adNetSendData(lpstrMName, 10, 0);
			lNetClient.adNetSendData(lpstrMacro, 10, 0);
			lNetClient.adNetSendData(lpstrCateg, 10, 0);
			lNetClient.adNetSendData(lpstrDesc, 10, 0);
			lNetClient.adNetSendData(lpstrArgs, 10, 0);
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
	}

	static void DeleteCustomMacro(Connection lConn, String lpstrAppName, String lpstrMName) throws EssMAPIException
	{
		String EssDeleteCustomMacroPrivate = "EssDeleteCustomMacro";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssDeleteCustomMacroPrivate, true)) throw new EssMAPIException(1030001);

		if(lpstrAppName == null) lpstrAppName = "";

		lNetClient = lConn.getSession();
		try{
                                // The macro name is null-checked inside try, so a failed check
                                // still runs the disconnect in finally.
                                EssUtilsDir.checkNull(lConn, lpstrMName, EssDeleteCustomMacroPrivate, 3);

			lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
			lNetClient.adNetSendRequest(10317, 2, lConn.getLoginID());
			lNetClient.adNetSendData(lpstrAppName, 10, 0);
			lNetClient.adNetSendData(lpstrMName, 10, 0);
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
	}

	static void DeleteCustomFunction(Connection lConn, String lpstrAppName, String lpstrFName) throws EssMAPIException
	{
		String EssDeleteCustomFunctionPrivate = "EssDeleteCustomFunction";
		EssNetClient lNetClient;

		if(lConn != null && !lConn.isConnected(0, false, EssDeleteCustomFunctionPrivate, true)) throw new EssMAPIException(1030001);

		if(lpstrAppName == null) lpstrAppName = "";

		lNetClient = lConn.getSession();
		try{
                                // Same shape as DeleteCustomMacro, under request 10319 with the
                                // function name.
                                EssUtilsDir.checkNull(lConn, lpstrFName, EssDeleteCustomFunctionPrivate, 3);
			lNetClient.connect(lConn.getServerName(), lNetClient.getAgentPort());
			lNetClient.adNetSendRequest(10319, 2, lConn.getLoginID());
			lNetClient.adNetSendData(lpstrAppName, 10, 0);
			lNetClient.adNetSendData(lpstrFName, 10, 0);
			lNetClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError(lConn,lNetClient);
		}catch(IOException e){
			throw new EssMAPIException(e.getMessage());
		}
		finally{
		    try {lNetClient.reqDisconnect();}catch(IOException ee){}
		    lNetClient.close();
		}
	}

}
