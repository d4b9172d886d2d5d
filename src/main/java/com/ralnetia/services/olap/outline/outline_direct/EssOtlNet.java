/*
 * Static helpers that carry out outline operations as request/response exchanges with the server,
 * each call connecting a session taken from the Connection and closing it before returning. An
 * exchange connects with the Connection's server name, port, native flag and charset, then sends a
 * request code with the login ID and a count equal to the number of values sent after it, then
 * sends those typed values, usually starting with the server outline handle held in the
 * EssOtlOutline. After adNetReceiveResponse, EssMAPIDir.checkNetError raises any server-reported
 * error, and only then are results read, in the exact order and types the server sends them.
 * essOtlOpenOutline obtains that handle and registers the outline with the Connection; the other
 * methods address the outline through the handle, and the class keeps no state between calls. In
 * the finally blocks a failed disconnect request is ignored and the client is closed, while I/O
 * failures reach callers as EssMAPIException.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlFieldInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.EssOtlPredicate;

import java.io.IOException;
import java.io.Serializable;

/**
 *	Sends outline operations to the server over a network session.
 *	Data type codes: 18 = 64-bit integer, 10 = string, 9 = boolean,
 *	6 = 32-bit integer, 4 = 16-bit integer.
 */
class EssOtlNet
{
    /**
     * Opens an outline on the server and registers it with the Connection. For a write open the
     * object is locked first, then the request carries the object type, application and database
     * names and three flags. The server answers with a 16-bit setting and the outline handle,
     * which are stored in a new EssOtlOutline along with the keep-transaction and query flags. The
     * caller gets back whatever conn.addOutline returns for that outline, not the raw server
     * handle.
     */
    static long essOtlOpenOutline(Connection conn, EssObjectDef objDef, boolean bWriteOtl,
                                  boolean bKeepTrans, boolean bOpenAsQuery, boolean bOpenAsFilter)
	throws EssMAPIException
    {
	EssNetClient client = null;
	long rc;
	EssOtlOutline otl = null;

	try
        {
	    // The lock is taken through EssMAPIDir outside any session, so a write open fails before
	    // the open request is built when locking throws.
	    if( bWriteOtl )
		EssMAPIDir.LockObject( conn, objDef.getObjType(), objDef.getAppName(),
							 objDef.getDbName(), objDef.getFileName() );
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    // Six values follow in this order: object type, application name, database name, then the
	    // query, keep-transaction and filter flags. The server reads them positionally, so
	    // reordering these sends changes their meaning.
	    client.adNetSendRequest( 11650, 6, conn.getLoginID() );
	    // The object type is narrowed to int and sent as a 32-bit value.
	    client.adNetSendData( new Integer( (int) objDef.getObjType() ), 6, 4 );
	    client.adNetSendData(objDef.getAppName(), 10, 0);
	    client.adNetSendData(objDef.getDbName(), 10, 0);
	    client.adNetSendData( bOpenAsQuery ? Boolean.TRUE : Boolean.FALSE, 9, 1 );
	    client.adNetSendData( bKeepTrans ? Boolean.TRUE : Boolean.FALSE, 9, 1 );
            client.adNetSendData( bOpenAsFilter ? Boolean.TRUE : Boolean.FALSE, 9, 1 );

	    client.adNetReceiveResponse();
	    // Errors reported by the server are raised here, before any result is read from the
	    // stream.
	    EssMAPIDir.checkNetError(conn, client);
	    // The server sends a 16-bit value ahead of the handle; it is read and applied through
	    // setULongLongSize before the 64-bit handle is read on the next line, keeping the reads in
	    // stream order.
	    client.setULongLongSize((Short) client.adNetReceiveData((short) 4));
	    rc = ((Long) client.adNetReceiveData((short) 18)).longValue();
            // The filter flag is sent to the server but is not recorded on the outline object.
            otl = new EssOtlOutline(true);
	    otl.setServerOtlHandle( rc );
	    otl.setKeepTrans( bKeepTrans );
	    otl.setIfOpenAsQuery( bOpenAsQuery ) ;
	    // rc is overwritten here, so the server handle read above survives only inside otl and the
	    // method returns the Connection's value for the registered outline.
	    rc = conn.addOutline( otl );
	  }
        catch(java.io.IOException e)
	  {
	    // Only the message text of the I/O failure is used to build the EssMAPIException.
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    // the session is not opened yet when locking fails
	    if( client != null )
	      {
		// A failed disconnect request is swallowed so that close still runs and any exception
		// already leaving the try block is not replaced by this one.
		try { client.reqDisconnect(); }
		catch (IOException ex) { }
		client.close();
	      }
	  }

	return rc;
    }


    /**
     * Asks the server to write the outline addressed by otl's handle. It uses the same request
     * code and layout as essOtlWriteOutlineEx, but fixes the second 64-bit value at 0 and the
     * trailing flag at false. No result is read after the error check.
     */
    static void essOtlWriteOutline(Connection conn, EssOtlOutline otl, EssObjectDef objDef)
        throws EssMAPIException
    {
	EssNetClient client = null;
	// Sent as the second 64-bit value; nothing changes it, so every call sends 0 in this slot.
	long unusedDataParm = 0;

	try
        {
              client = conn.getSession();
              client.connect( conn.getServerName(),
                              conn.getServerPort(),
                              conn.getIfAppNative(),
                              conn.getNativeCharset() );
              client.adNetSendRequest( 11757, 3, conn.getLoginID() );
              client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
              client.adNetSendData( new Long( unusedDataParm ), 18, 0);
              client.adNetSendData( Boolean.FALSE, 9, 1 );
              client.adNetReceiveResponse();
              EssMAPIDir.checkNetError(conn, client);
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }

    
    /**
     * Writes the outline like essOtlWriteOutline, but the caller chooses the second 64-bit value
     * through versionNo and the trailing flag through doClean. Three values follow the request
     * line: handle, version and flag.
     */
    static void essOtlWriteOutlineEx(Connection conn, EssOtlOutline otl, EssObjectDef objDef, int versionNo, 
                                     boolean doClean)
        throws EssMAPIException
    {
	EssNetClient client = null;

	try
	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(),
                                      conn.getServerPort(),
                                      conn.getIfAppNative(),
                                      conn.getNativeCharset() );

	    client.adNetSendRequest( 11757, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    // versionNo is widened from int to long, so its sign is kept: 7 goes out as 7L and -1 as
	    // -1L.
	    client.adNetSendData( new Long( versionNo ), 18, 0);
	    client.adNetSendData( doClean ? Boolean.TRUE : Boolean.FALSE, 9, 1 );
	    
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Tells the server to close the outline addressed by otl's handle. Only the handle is sent and
     * nothing is read back; otl itself and the Connection's record of it are left as they were by
     * this method.
     */
    static void essOtlCloseOutline(Connection conn, EssOtlOutline otl)
        throws EssMAPIException
    {
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11652, 1, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }
    }


    /**
     * Fetches the outline's information as a single struct with id 301, the same id
     * essOtlSetOutlineInfo writes with, so an object read here has the layout that method sends.
     * The struct is read only after checkNetError has passed.
     */
    static EssOtlOutlineInfo essOtlGetOutlineInfo (Connection conn, EssOtlOutline otl )
        throws EssMAPIException
    {
	EssNetClient client = null;
	EssOtlOutlineInfo rc = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11651, 1, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = (EssOtlOutlineInfo) client.adNetReceiveStruct( (short) 301 );
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return rc;
    }


    /**
     * Writes otlInfo back as struct 301, followed by the bCalculateStats flag. Because the struct
     * id matches essOtlGetOutlineInfo, an info object read there can be changed and sent back
     * here. Nothing is read after the error check.
     */
    static void essOtlSetOutlineInfo (Connection conn, EssOtlOutline otl, EssOtlOutlineInfo otlInfo,
                                      boolean bCalculateStats)
        throws EssMAPIException
    {
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11655, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendStruct( otlInfo, 301 );
	    client.adNetSendData( bCalculateStats ? Boolean.TRUE : Boolean.FALSE,
			    9, 1 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	}
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Asks the server to verify the outline, with bPackOutline sent as a flag, and returns one
     * EssOtlOutError per problem the server lists. The reply holds a leading 64-bit value, a
     * 64-bit error count and then that many error structs; a count of 0 yields an empty array
     * rather than null.
     */
    static EssOtlOutError[] essOtlVerifyOutline( Connection conn, EssOtlOutline otl,
                                    boolean bPackOutline ) throws EssMAPIException
    {
        EssNetClient client = null;
        EssOtlOutError [] rc = null ;

        try {

        client = conn.getSession();
        client.connect( conn.getServerName(), conn.getServerPort(),
                        conn.getIfAppNative(), conn.getNativeCharset());

        client.adNetSendRequest (11661, 2, conn.getLoginID() );
        client.adNetSendData(new Long( otl.getServerOtlHandle() ),
                                                18, 0);
        client.adNetSendData( bPackOutline ? Boolean.TRUE : Boolean.FALSE,
                        9, 1);
        client.adNetReceiveResponse();
        EssMAPIDir.checkNetError(conn, client);

        // the first value is read but not used
        ((Long) client.adNetReceiveData((short) 18)).longValue();
        // This second 64-bit value is the number of error structs that follow.
        long outErrCount =  ((Long) client.adNetReceiveData((short) 18)).longValue();
	// The 64-bit count is cast to int for the array size, so a count above Integer.MAX_VALUE
	// wraps: 4294967297 becomes 1, and a negative result would throw NegativeArraySizeException,
	// which is not wrapped.
	rc = new EssOtlOutError[(int)outErrCount];


        for( int i = 0; i < outErrCount; i++ ) {
           // Each error is a struct with id 304, the same id essOtlReorderHierarchies sends, so
           // these objects have the layout that method expects.
           rc[i] = (EssOtlOutError) client.adNetReceiveStruct((short) 304);
        }

        } catch(java.io.IOException e) {
            throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}

	return rc;

    }


    /**
     * Sends formula text for the outline and returns the string the server answers with. The
     * rewriting happens on the server; this method only moves the two strings and raises server
     * errors through checkNetError.
     */
    static String essOtlWrapMemberNames( Connection conn, EssOtlOutline otl, String formula)
        throws EssMAPIException
    {
        EssNetClient client = null;
        String rc = null;
        try {
            client = conn.getSession();
            client.connect( conn.getServerName(), conn.getServerPort(),
                            conn.getIfAppNative(), conn.getNativeCharset() );

            client.adNetSendRequest( 11759, 2, conn.getLoginID() );
            client.adNetSendData( new Long( otl.getServerOtlHandle() ),
                                    18, 0 );
            client.adNetSendData(formula, 10, 0);

            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            rc = (String)client.adNetReceiveData((short) 10);
        } catch (java.io.IOException e) {
	    throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}

        return rc;
    }


    /**
     * Requests a sort of the children under parentMbrHdl. sortMethod travels as a 16-bit value
     * after the two 64-bit handles, and its meaning is decided by the server. Nothing is returned.
     */
    static void essOtlSortChildren( Connection conn, EssOtlOutline otl, long parentMbrHdl,
                                     short sortMethod) throws EssMAPIException
    {
        EssNetClient client = null;
        try {
            client = conn.getSession();
            client.connect(conn.getServerName(), conn.getServerPort(),
                            conn.getIfAppNative(), conn.getNativeCharset());
            client.adNetSendRequest( 11658, 3, conn.getLoginID() );
            client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
            client.adNetSendData( new Long( parentMbrHdl ), 18, 0);
            client.adNetSendData( new Short( sortMethod ), 4, 2 );
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
        } catch( java.io.IOException e ) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
        }
    }


    /**
     * Asks the server to generate from the outline and returns the 64-bit value it answers with.
     * Unlike essOtlOpenOutline, this value is neither wrapped in an EssOtlOutline nor registered
     * with the Connection, so keeping track of it is left to the caller.
     */
    static long essOtlGenerateCurrencyOutline(Connection conn, EssOtlOutline otl)
        throws EssMAPIException
    {
        EssNetClient client = null;
        long ccOtl = 0;

        try {
            client = conn.getSession();
            client.connect( conn.getServerName(), conn.getServerPort(),
                            conn.getIfAppNative(), conn.getNativeCharset() );

            client.adNetSendRequest( 11659, 1, conn.getLoginID() );
            client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);

            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            ccOtl = ((Long)client.adNetReceiveData((short) 18)).longValue();
        } catch(java.io.IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
        }

        return ccOtl;
    }


    /**
     * Adds otlMember, sent as struct 83, relative to parentMbrHdl and siblingMbrHdl with
     * parentAddMode as a 16-bit value, and returns the server's 64-bit answer. The session is
     * taken before the try block, so the finally cleanup runs only once getSession has returned.
     */
    static long essOtlAddMember (Connection conn, EssOtlOutline otl, EssOtlMemberInfo otlMember,
					long parentMbrHdl, long siblingMbrHdl,
					short parentAddMode ) throws EssMAPIException
    {
	long rc = 0;
	EssNetClient client = conn.getSession();

	try
        {
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11662, 6, conn.getLoginID() );

	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendStruct( otlMember, 83 );
	    client.adNetSendData( new Long( parentMbrHdl ), 18, 0 );
	    client.adNetSendData( new Long( siblingMbrHdl ), 18, 0);
	    client.adNetSendData( new Short( parentAddMode ), 4, 2);
	    // A sixth value, always false, completes the count of six; essOtlAddMemberAndID has no
	    // trailing flag and sends an index name after the struct instead.
	    client.adNetSendData( Boolean.FALSE, 9, 1);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
	}
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return rc;
    }


    /**
     * Adds a member like essOtlAddMember, under its own request code. memberIndexName is sent
     * right after the member struct, the handles and mode follow, and there is no trailing flag.
     * Returns the server's 64-bit answer; as in essOtlAddMember, the session is taken before the
     * try block.
     */
    static long essOtlAddMemberAndID (Connection conn, EssOtlOutline otl, EssOtlMemberInfo otlMember,
					 String memberIndexName, long parentMbrHdl, long siblingMbrHdl,
					 short parentAddMode ) throws EssMAPIException
    {
	long rc = 0;

	EssNetClient client = conn.getSession();

	try
        {
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11664, 6, conn.getLoginID() );

	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendStruct( otlMember, 83 );
	    client.adNetSendData( memberIndexName, 10, 0 );
	    client.adNetSendData( new Long( parentMbrHdl ), 18, 0 );
	    client.adNetSendData( new Long( siblingMbrHdl ), 18, 0);
	    client.adNetSendData( new Short( parentAddMode ), 4, 2);

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
	}
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return rc;
    }


    /**
     * Adds a dimension described by otlMember, placed by afterDimMbrHdl, with dataTgtName sent as
     * a string, and returns the server's 64-bit answer. Struct 83 is the same layout
     * essOtlAddMember sends and essOtlGetMemberInfo reads.
     */
    static long essOtlAddDimension(Connection conn, EssOtlOutline otl,
                                      EssOtlMemberInfo otlMember, long afterDimMbrHdl, String dataTgtName)
        throws EssMAPIException
    {
	EssNetClient client = null;
	long rc = 0;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11665, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendStruct( otlMember, 83 );
	    client.adNetSendData( new Long( afterDimMbrHdl ), 18, 0 );
	    client.adNetSendData( dataTgtName, 10, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    rc =  ((Long) client.adNetReceiveData((short) 18)).longValue();
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return rc;
    }


    /**
     * Deletes the member memberHandle; delOption goes as a 16-bit value whose effect is decided by
     * the server. Nothing is read after the error check.
     */
    static void essOtlDeleteMember(Connection conn, EssOtlOutline otl,
					long memberHandle, short delOption ) throws EssMAPIException
    {
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();

	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11666, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetSendData( new Short( delOption ), 4, 2 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Deletes by member handle like essOtlDeleteMember, but under its own request code and with
     * dataTgtName as a string in the third slot instead of a 16-bit option, the same kind of
     * string essOtlAddDimension sends.
     */
    static void essOtlDeleteDimension(Connection conn, EssOtlOutline otl,
                                      long memberHandle, String dataTgtName )
        throws EssMAPIException
    {
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11667, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetSendData( dataTgtName, 10, 0 );
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Renames memberHandle to newname; aliastableHandle is sent last as a 16-bit value, the same
     * width essOtlFindMemberEx uses for its alias table handle.
     */
    static void essOtlRenameMember(Connection conn, EssOtlOutline otl, long memberHandle,
				     String newname, short aliastableHandle)
							throws EssMAPIException
    {
	EssNetClient client = null;
	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11669, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ),18, 0);
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetSendData( newname, 10, 0);
	    client.adNetSendData( new Short( aliastableHandle ), 4, 2);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Sends four 64-bit values in a fixed order: outline, member, source dimension, target
     * dimension. Since all share one type, passing sourceDimMbrHdl and targetDimMbrHdl the wrong
     * way round is not caught on this side; only the server can reject it.
     */
    static void essOtlMoveMember( Connection conn, EssOtlOutline otl, long memberHandle,
					long sourceDimMbrHdl, long targetDimMbrHdl)
						throws EssMAPIException
    {
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11670, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetSendData( new Long( sourceDimMbrHdl ), 18, 0);
	    client.adNetSendData( new Long( targetDimMbrHdl ), 18, 0 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Looks up memberName, with aliasTableHandle as a 16-bit selector, and returns the server's
     * 64-bit answer. Any failure the server reports is raised by checkNetError before that value
     * is read, so the method returns only a value the server sent.
     */
    static long essOtlFindMemberEx(Connection conn, EssOtlOutline otl, String memberName,
                                     short aliasTableHandle) throws EssMAPIException
    {
	long rc = 0;

	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11671, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( memberName, 10, 0);
	    client.adNetSendData( new Short( aliasTableHandle ), 4, 2 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Long) client.adNetReceiveData((short) 18)).longValue();
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	    }

    return (rc);
 }


    /**
     * Same shape as essOtlFindMemberEx under its own request code, except that the alias table is
     * named by a string rather than a 16-bit handle, and the search text is the alias.
     */
    static long essOtlFindAlias(Connection conn, EssOtlOutline otl,
                                   String alias, String aliasTableName)
							throws EssMAPIException
    {
	long rc = 0;

	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11672, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( alias, 10, 0);
	    client.adNetSendData( aliasTableName, 10, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Long) client.adNetReceiveData((short) 18)).longValue();
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return (rc);
    }


    /**
     * Reads the member struct with id 83 for memberHandle. The same struct id is sent by
     * essOtlSetMemberInfo, essOtlAddMember and essOtlAddDimension, and essOtlGetMemberField calls
     * this method for one of its field types.
     */
    static EssOtlMemberInfo essOtlGetMemberInfo (Connection conn, EssOtlOutline otl,
                                                    long memberHandle)
						throws EssMAPIException
    {
	EssOtlMemberInfo rc = null;
	EssNetClient client = null;

	try
	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11675, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    rc = (EssOtlMemberInfo) client.adNetReceiveStruct((short) 83);
	  }
	catch (java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return rc;

  }


    /**
     * Reads a single struct with id 91 for memberHandle; essOtlGetAssociatedAttributesInfo reads
     * an array of structs with the same id.
     */
    static EssAttributeInfo essOtlGetAttributeInfo(Connection conn, EssOtlOutline otl,
                                                long memberHandle)
	throws EssMAPIException
    {
	EssAttributeInfo rc = null;
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11676, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = (EssAttributeInfo) client.adNetReceiveStruct((short) 91);
	  }
        catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }

	return rc;
    }


    /**
     * Writes otlmi, as struct 83, for memberHandle, followed by nPropertyMask. The struct layout
     * matches what essOtlGetMemberInfo reads, so a member read there can be changed and sent back
     * here.
     */
    static void essOtlSetMemberInfo(Connection conn, EssOtlOutline otl, long memberHandle,
                                    EssOtlMemberInfo otlmi, int nPropertyMask)
	throws EssMAPIException
    {
	EssNetClient client = null;

	try
        {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11677, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetSendStruct( otlmi, 83 );
	    // The mask is narrowed from int to short, so only its low 16 bits are sent: 65537
	    // (0x10001) arrives as 1.
	    client.adNetSendData( new Short( (short) nPropertyMask ), 4, 2);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	}
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Returns the server's 64-bit answer for the outline, with bSkipShared as the only option
     * sent. The navigation methods that follow (child, parent, next and previous sibling, next
     * shared member) each send the outline handle plus one member handle and read back one handle,
     * so a walk over the outline is a chain of separate round trips.
     */
    static long essOtlGetFirstMember(Connection conn, EssOtlOutline otl,
      					 boolean bSkipShared) throws EssMAPIException
    {
	EssNetClient client = null;
	long rc = 0;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11678, 2,  conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( bSkipShared ? Boolean.TRUE : Boolean.FALSE,
			    9, 1);

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = ( (Long) client.adNetReceiveData((short) 18) ).longValue();
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	  }
	return rc;
    }


    /**
     * Sends the outline and member handles and returns one 64-bit handle. Walking n members with
     * this and the sibling methods costs n separate connect, request and close cycles.
     */
    static long essOtlGetChild(Connection conn, EssOtlOutline otl,
                                                long memberHandle)
          throws EssMAPIException
    {
	EssNetClient client = null;
	long rc = 0;

  try
    {
      client = conn.getSession();

      client.connect( conn.getServerName(), conn.getServerPort(),
		      conn.getIfAppNative(), conn.getNativeCharset() );


	client.adNetSendRequest( 11679, 2, conn.getLoginID() );
	client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	client.adNetSendData( new Long( memberHandle ), 18, 0);

	client.adNetReceiveResponse();
	EssMAPIDir.checkNetError(conn, client);

	rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
       }
    catch(java.io.IOException e)
      {
	    throw new EssMAPIException(e.getMessage());
      }
    finally
      {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
      }

      return rc;
  }


    /**
     * Same exchange as essOtlGetChild under a different request code; the answer is the server's
     * 64-bit value for the given member.
     */
    static long essOtlGetParent(Connection conn, EssOtlOutline otl,  long memberHandle)
						throws EssMAPIException
    {
	EssNetClient client = null;
	long rc = 0;

	try
        {
	    client = conn.getSession();

	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11680, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Long( memberHandle ), 18, 0);

	    client.adNetReceiveResponse();
		EssMAPIDir.checkNetError(conn, client);

	    rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
	  }
    catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
    finally
      {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
      }

    return rc;
    }


    /**
     * Same two-handle request and one-handle reply as essOtlGetChild, under its own request code.
     */
    static long essOtlGetNextSibling(Connection conn, EssOtlOutline otl,
                                                     long memberHandle)
						throws EssMAPIException
    {
	EssNetClient client = null;
	long rc = 0;


	try
        {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11682, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( memberHandle ), 18, 0 );
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);

	  rc = ((Long)client.adNetReceiveData((short) 18) ).longValue();
	}
    catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
    finally
      {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
      }

    return rc;
    }


    /**
     * Mirror of essOtlGetNextSibling with a different request code; the reply is one 64-bit value.
     */
    static long essOtlGetPrevSibling(Connection conn, EssOtlOutline otl,
                                                     long memberHandle)
					throws EssMAPIException
    {
	EssNetClient client = null;
	long rc = 0;

	try
        {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11683, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( memberHandle ), 18, 0);
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
	  rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
       }
    catch(java.io.IOException e)
      {
	    throw new EssMAPIException(e.getMessage());
      }
    finally
      {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
      }

	return rc;
	}


    /**
     * Takes a shared member handle and returns the server's 64-bit answer; essOtlGetSharedMembers
     * returns a whole list of handles in one exchange instead.
     */
    static long essOtlGetNextSharedMember (Connection conn, EssOtlOutline otl,
                                                 long sharedMemberHandle)
						throws EssMAPIException
    {
	long rc = 0;
	EssNetClient client = null;

	try
  	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11684, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( sharedMemberHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
	  }
       catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
       }
       finally
       {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
       }
       return rc;
  }


    /**
     * Returns the string the server sends for memberHandle under its own request code;
     * essOtlGetMemberFormula has the same layout with a different code.
     */
    static String essOtlGetMemberLastFormula(Connection conn, EssOtlOutline otl, long memberHandle)
    throws EssMAPIException
    {
	String rc = null;
	EssNetClient client = null;

	try
  	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11686, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = (String) client.adNetReceiveData((short) 10 );
	  }
       catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
       }
       finally
       {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
       }
       return rc;
  }


    /**
     * Sends the outline and member handles and returns the one string the server answers with.
     */
    static String essOtlGetMemberFormula(Connection conn, EssOtlOutline otl, long memberHandle)
							throws EssMAPIException
    {
	String rc = null;
	EssNetClient client = null;

	try
  	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11687, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    rc = (String) client.adNetReceiveData((short) 10 );
	  }
       catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
       }
       finally
       {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
       }
       return rc;
  }


    /**
     * Sends memberFormula as a string, then bAdjustChildFormula as a trailing flag; nothing is
     * read back after the error check.
     */
    static void essOtlSetMemberFormula(Connection conn, EssOtlOutline otl, long memberHandle,
                                           String memberFormula, boolean bAdjustChildFormula )
		  						throws EssMAPIException
    {
	EssNetClient client = null;

	try
  	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11688, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetSendData( memberFormula, 10, 0);
	    client.adNetSendData( bAdjustChildFormula ? Boolean.TRUE : Boolean.FALSE,
			    9, 1 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Sends only the outline and member handles under its own request code; no result is read.
     */
    static void essOtlDeleteMemberFormula(Connection conn, EssOtlOutline otl, long memberHandle)
							throws EssMAPIException
    {
	EssNetClient client = null;

	try
  	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11699, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Sends the member handle and aliasTableName and returns the single string the server answers
     * with.
     */
    static String essOtlGetMemberAlias(Connection conn, EssOtlOutline otl, long memberHandle,
                                           String aliasTableName) throws EssMAPIException
    {
	EssNetClient client = null;
	String rc = null;

	try
  	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11701, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetSendData( aliasTableName, 10, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
		rc = (String) client.adNetReceiveData((short) 10 );
	  }
       catch(java.io.IOException e)
       {
	    throw new EssMAPIException(e.getMessage());
       }
       finally
       {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
       }
       return rc;
  }


  /**
   * Sets alias for memberHandle in aliasTableName. aliasTableHandle itself is not sent; only
   * whether it is zero reaches the server, as the trailing boolean.
   */
  static void essOtlSetMemberAlias(Connection conn, EssOtlOutline otl, long memberHandle,
                                            String aliasTableName, String alias,
                                            short aliasTableHandle)
						throws EssMAPIException
  {
	EssNetClient client = null;

	try
       {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );
	  client.adNetSendRequest( 11702, 5, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( memberHandle ), 18, 0);
	  client.adNetSendData( aliasTableName, 10, 0);
	  client.adNetSendData( alias, 10, 0);
	  // 0 becomes false and any other value, such as 3 or -1, becomes true.
	  client.adNetSendData( (aliasTableHandle == 0) ? Boolean.FALSE : Boolean.TRUE,
			  9, 1);
	  client.adNetReceiveResponse();

	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
  }


  /**
   * Sends the outline handle, the member handle and aliasTableName; no result is read.
   */
  static void essOtlDeleteMemberAlias(Connection conn, EssOtlOutline otl,
				      long memberHandle,
                                      String aliasTableName)
						throws EssMAPIException
  {
	EssNetClient client = null;

	try
       {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11708, 3, conn.getLoginID() );
       client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
       client.adNetSendData( new Long( memberHandle ), 18, 0);
       client.adNetSendData( aliasTableName, 10, 0);
       client.adNetReceiveResponse();

       EssMAPIDir.checkNetError(conn, client);
       }
   catch(java.io.IOException e)
      {
	  throw new EssMAPIException(e.getMessage());
      }
   finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
}


  /**
   * Returns the string the server sends for memberHandle, read after checkNetError.
   */
  static String essOtlGetMemberCommentEx(Connection conn, EssOtlOutline otl, long memberHandle)
						throws EssMAPIException
  {
	String rc = null;
	EssNetClient client = null;

	try
       {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );
	  client.adNetSendRequest( 11709, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( memberHandle ), 18, 0);
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);

       rc = (String) client.adNetReceiveData((short) 10 );
	  }
      catch(java.io.IOException e)
      {
	   throw new EssMAPIException(e.getMessage());
      }
      finally
      {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
      }
      return rc;
  }


  /**
   * Sends comment as a string after the two handles; nothing is read back.
   */
  static void essOtlSetMemberCommentEx(Connection conn, EssOtlOutline otl, long memberHandle, String comment )
						throws EssMAPIException
  {
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11710, 3, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	  client.adNetSendData( new Long( memberHandle ), 18, 0);
	  client.adNetSendData( comment, 10, 0);
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
  }


  /**
   * Returns the user attributes of mbrHandle. The reply is a 16-bit count c followed by exactly c
   * strings, kept in arrival order; c of 0 gives an empty array.
   */
  static String[] essOtlGetUserAttributes( Connection conn, EssOtlOutline otl, long mbrHandle )
														throws EssMAPIException
  {
	EssNetClient client = null;
	String[] rc = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11711, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	  client.adNetSendData( new Long( mbrHandle ), 18, 0);
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);

	  // The count is a signed 16-bit value; a negative count would make the allocation throw
	  // NegativeArraySizeException, which is not wrapped in EssMAPIException.
	  short c = ((Short) client.adNetReceiveData((short) 4)).shortValue();
	  rc = new String[c];
	  for ( short i = 0; i < c; i++ )
	  {
	    rc[i] = (String) client.adNetReceiveData((short) 10);
	  }
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }

	  client.close();
     }
     return rc;
  }


  /**
   * Sends attrFullName for mbrHandle; essOtlDeleteUserAttribute uses the same three-value layout
   * under a different request code.
   */
  static void essOtlSetUserAttribute( Connection conn, EssOtlOutline otl, long mbrHandle,
                                              String attrFullName ) throws EssMAPIException
  {
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11712, 3, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( mbrHandle ), 18, 0);
	  client.adNetSendData( attrFullName, 10, 0 );
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
  }


  /**
   * Removes attrFullName from mbrHandle with the same layout essOtlSetUserAttribute sends.
   */
  static void essOtlDeleteUserAttribute( Connection conn, EssOtlOutline otl,
                                        long mbrHandle, String attrFullName )
										throws EssMAPIException
  {
	EssNetClient client = null;
	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11713, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Long( mbrHandle ), 18, 0);
	    client.adNetSendData( attrFullName, 10, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
	}
  }


  /**
   * Creates aliasTableName; lang is narrowed from char to byte before sending, so only its low 8
   * bits reach the server: 'A' (65) stays 65, while a char of 300 arrives as 44.
   */
  static void essOtlCreateAliasTable( Connection conn, EssOtlOutline otl,
                                             String aliasTableName, char lang )
										throws EssMAPIException
  {
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );
	  client.adNetSendRequest( 11721, 3, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	  client.adNetSendData( aliasTableName, 10, 0);
	  client.adNetSendData( new Byte( (byte)lang ), 2, 1);
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
}


  /**
   * Sends source and destination table names, then bOverwrite as a flag; the names are positional,
   * so swapping them copies in the other direction.
   */
  static void essOtlCopyAliasTable( Connection conn, EssOtlOutline otl,
                                          String srcAliasTableName,
                                          String destAliasTableName, boolean bOverwrite)
													throws EssMAPIException
  {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11722, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( srcAliasTableName, 10, 0);
	    client.adNetSendData( destAliasTableName, 10, 0);
	    client.adNetSendData( bOverwrite ? Boolean.TRUE : Boolean.FALSE,
			    9, 1);

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	}
  }


  /**
   * Sends the existing table name, the new name and bOverwrite in that order; nothing is read
   * back.
   */
  static void essOtlRenameAliasTable(Connection conn,EssOtlOutline otl, String targetAliasTable,
                                      String newTableName, boolean bOverwrite)
									throws EssMAPIException
  {
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11723, 4, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	  client.adNetSendData( targetAliasTable, 10, 0);
	  client.adNetSendData( newTableName, 10, 0 );
	  client.adNetSendData( bOverwrite ? Boolean.TRUE : Boolean.FALSE,
			  9, 1 );
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
}


  /**
   * Sends only the outline handle and aliasTableName under its own request code.
   */
  static void essOtlClearAliasTable (Connection conn, EssOtlOutline otl,
                                                   String aliasTableName)
															throws EssMAPIException
{
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11724, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	  client.adNetSendData( aliasTableName, 10, 0 );
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
  }


  /**
   * Same two-value layout as essOtlClearAliasTable under a different request code.
   */
  static void essOtlDeleteAliasTable (Connection conn,EssOtlOutline otl,
                                       String aliasTableName ) throws EssMAPIException
  {
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );
	  client.adNetSendRequest( 11725, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( aliasTableName, 10, 0);
	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
}


  /**
   * Sends the alias table name, genLevel as 16 bits, genName and the uniqueness flag. The flag is
   * boxed with new Boolean here rather than picked from Boolean.TRUE or Boolean.FALSE, but the
   * value sent is the same.
   */
  static void essOtlSetGenName( Connection conn, EssOtlOutline otl,
                                        String aliasTableName, short genLevel,
                                        String genName, boolean bEnableNameUniqueness )
														throws EssMAPIException
  {
	EssNetClient client = null;

	try
      {
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11728, 5, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( aliasTableName, 10, 0 );
	  client.adNetSendData( new Short( genLevel ), 4, 2 );
	  client.adNetSendData( genName, 10, 0 );
	  client.adNetSendData( new Boolean( bEnableNameUniqueness ), 9, 1 );

	  client.adNetReceiveResponse();
	  EssMAPIDir.checkNetError(conn, client);
      }
     catch(java.io.IOException e)
     {
	  throw new EssMAPIException(e.getMessage());
     }
     finally
     {
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
     }
}


    /**
     * Returns only the name for genLevelNumber; essOtlGetGenNameEx sends the same request and also
     * keeps the flag that follows the name.
     */
    static String essOtlGetGenName( Connection conn, EssOtlOutline otl,
					String aliasTableName, short genLevelNumber )
													throws EssMAPIException
    {
	EssNetClient client = null;
	String rc = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11729, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( genLevelNumber ), 4, 2 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = (String)client.adNetReceiveData((short) 10);

            // the uniqueness flag is read but not used
            client.adNetReceiveData((short) 9);
	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }

    /**
     * Same request as essOtlGetGenName; builds an EssOtlGenLevelName from genLevelNumber as passed
     * in, the name read back and the uniqueness flag that follows it.
     */
    static EssOtlGenLevelName essOtlGetGenNameEx( Connection conn, EssOtlOutline otl,
					String aliasTableName, short genLevelNumber )
													throws EssMAPIException
    {
	EssNetClient client = null;
	EssOtlGenLevelName rc = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11729, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( genLevelNumber ), 4, 2 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    String genLName = (String)client.adNetReceiveData((short) 10);
            // A null name ends the call with EssMAPIException code 1060054 before the flag is
            // read; being no IOException it passes the catch, and the finally block still
            // disconnects and closes.
            if (genLName == null)
		throw new EssMAPIException(1060054);
            boolean bNameUniquenessEnabled = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();

            rc = new EssOtlGenLevelName(genLevelNumber, genLName, bNameUniquenessEnabled);
	}
    catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
    finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }


    /**
     * Asks for names from firstGenLevelNumber to lastGenLevelNumber, both sent as 64-bit values,
     * and reads a 32-bit count followed by that many entries. The uniqueness setter is never
     * called here, so each entry keeps whatever the no-argument constructor of EssOtlGenLevelName
     * sets.
     */
    static EssOtlGenLevelName[] essOtlGetGenNames( Connection conn, EssOtlOutline otl, String aliasTableName,
                            long firstGenLevelNumber, long lastGenLevelNumber ) throws EssMAPIException {
	EssNetClient client = null;
	EssOtlGenLevelName [] rc = null;

	try {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11730, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Long( firstGenLevelNumber ), 18, 0 );
	    client.adNetSendData( new Long( lastGenLevelNumber ), 18, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    int size = ((Integer)client.adNetReceiveData((short) 6)).intValue();

	    rc = new EssOtlGenLevelName[size];

	    for (int i = 0 ; i < size ; ++i)
            {
		EssOtlGenLevelName tmpLevelName = new EssOtlGenLevelName();
		// Each entry arrives as a 16-bit number and then a string; reading them in another order
		// would misalign every later entry.
		tmpLevelName.setNumber(((Short)client.adNetReceiveData((short) 4)).shortValue());
		tmpLevelName.setName((String)client.adNetReceiveData((short) 10));

		rc[i] = tmpLevelName;
	    }

	}  catch(java.io.IOException e) {
	    throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }


    /**
     * Same range request as essOtlGetGenNames under a different code; each entry also carries a
     * uniqueness boolean, read after the name, so an entry has three values instead of two.
     */
    static EssOtlGenLevelName[] essOtlGetGenNamesEx2( Connection conn, EssOtlOutline otl, String aliasTableName,
                            long firstGenLevelNumber, long lastGenLevelNumber ) throws EssMAPIException
    {
	EssNetClient client = null;
	EssOtlGenLevelName[] rc = null;

	try {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11760, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Long( firstGenLevelNumber ), 18, 0 );
	    client.adNetSendData( new Long( lastGenLevelNumber ), 18, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    int size = ((Integer)client.adNetReceiveData((short) 6)).intValue();

	    rc = new EssOtlGenLevelName[size];

	    for (int i = 0 ; i < size ; ++i) {
		EssOtlGenLevelName tmpLevelName = new EssOtlGenLevelName();
		tmpLevelName.setNumber(((Short)client.adNetReceiveData((short) 4)).shortValue());
		tmpLevelName.setName((String)client.adNetReceiveData((short) 10));
		// This third read per entry is what makes the layout differ from essOtlGetGenNames;
		// dropping it would shift all later reads.
		tmpLevelName.setUniqueness(((Boolean)client.adNetReceiveData((short) 9)).booleanValue());
		rc[i] = tmpLevelName;
	    }

	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	}
	return rc;
    }



    /**
     * Sends the alias table name and genNumber as 16 bits; nothing is read back.
     */
    static void essOtlDeleteGenName( Connection conn, EssOtlOutline otl, String aliasTableName,
                           short genNumber ) throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11731, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( genNumber ), 4, 2 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Sends the alias table name, sLevel as 16 bits, levelName and the uniqueness flag, matching
     * the order essOtlSetGenName uses.
     */
    static void essOtlSetLevelName( Connection conn, EssOtlOutline otl, String aliasTableName, short sLevel,
                           String levelName, boolean bEnableNameUniqueness ) throws EssMAPIException {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11732, 5, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( sLevel ), 4, 2 );
	    client.adNetSendData( levelName, 10, 0 );
	    client.adNetSendData( bEnableNameUniqueness ? Boolean.TRUE : Boolean.FALSE,
			    9, 1 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }

	catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}

	finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }

	    client.close();
	}
    }


    /**
     * Returns only the name for levelNumber; essOtlGetLevelNameEx keeps the flag that follows it.
     */
    static String essOtlGetLevelName( Connection conn, EssOtlOutline otl, String aliasTableName, short levelNumber ) throws EssMAPIException
    {
	EssNetClient client = null;
	String rc = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11733, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( levelNumber ), 4, 2 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    rc = (String)client.adNetReceiveData((short) 10);
            // the uniqueness flag is read but not used
            client.adNetReceiveData((short) 9);
        }
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }


    /**
     * Returns an EssOtlGenLevelName built from levelNumber as passed in, the name and the
     * uniqueness flag. The value is returned from inside the try block; the finally block still
     * disconnects and closes before it reaches the caller.
     */
    static EssOtlGenLevelName essOtlGetLevelNameEx( Connection conn, EssOtlOutline otl, String aliasTableName, short levelNumber ) throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11733, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( levelNumber ), 4, 2 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    String levelName = (String)client.adNetReceiveData((short) 10);
	    // A null name raises EssMAPIException code 1060054 before the flag is read, the same rule
	    // essOtlGetGenNameEx applies.
	    if (levelName == null)
		throw new EssMAPIException(1060054);
            boolean bNameUniquenessEnabled = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();

            return new EssOtlGenLevelName(levelNumber, levelName, bNameUniquenessEnabled);
        }
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Reads a 32-bit count and then that many strings, one per entry, in arrival order. Only
     * setName is called, so number and uniqueness keep what the no-argument constructor sets.
     */
    static EssOtlGenLevelName[] essOtlGetLevelNamesEx2( Connection conn, EssOtlOutline otl, String aliasTableName, long starterGenLevelNumber ) throws EssMAPIException
    {
	EssNetClient client = null;
	EssOtlGenLevelName[] rc = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11733, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    // starterGenLevelNumber is narrowed from long to int before sending, so values outside the
	    // int range wrap: 4294967296 is sent as 0.
	    client.adNetSendData( new Integer( (int)starterGenLevelNumber ), 6, 4 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    int size = ((Integer)client.adNetReceiveData((short) 6)).intValue();

	    rc = new EssOtlGenLevelName[size];
	    for (int i = 0 ; i < size ; ++i)
            {
		String levelName = (String)client.adNetReceiveData((short) 10);
		EssOtlGenLevelName newLevelName = new EssOtlGenLevelName();
		newLevelName.setName(levelName);
		rc[i] = newLevelName;
	    }
  	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }


    /**
     * Sends the alias table name and genNumber as a 16-bit value; nothing is read back.
     */
    static void essOtlDeleteLevelName( Connection conn, EssOtlOutline otl, String aliasTableName, short genNumber )
			throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11735, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( new Short( genNumber ), 4, 2 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
   	  }
	catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
  }


  /**
   * Returns the strings the server selects for a predicate. The request carries memberCounts as
   * struct 303, then the predicate's query and options as 64-bit values and its dimension and two
   * strings, seven values in all. The reply is a 32-bit count followed by that many strings;
   * memberCounts is only sent, and nothing read here is written back into it.
   */
  static String[] essOtlGetDimensionUserAttributes (Connection conn, EssOtlOutline otl,
                                                          EssOtlPredicate otlPredicate, EssOtlMemberCounts memberCounts)
														throws EssMAPIException
  {
	EssNetClient client = null;
	String[] attribs = null;

	try
 	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11736, 7, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendStruct( memberCounts, 303 );
	    client.adNetSendData( new Long( otlPredicate.getQuery() ), 18, 0 );
	    client.adNetSendData( new Long( otlPredicate.getOptions()), 18, 0 );
	    client.adNetSendData( otlPredicate.getDimension(), 10, 0 );
	    client.adNetSendData( otlPredicate.getString1(), 10, 0 );
	    client.adNetSendData( otlPredicate.getString2(), 10, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    // A 32-bit count, unlike the 16-bit count in essOtlGetUserAttributes; 0 yields an empty
	    // array.
	    int size = ((Integer)client.adNetReceiveData((short) 6)).intValue();
	    attribs = new String[size];

	    for ( int i = 0; i < size ; ++i ) {
		attribs[i] = (String)client.adNetReceiveData((short) 10);
	    }
	} catch( java.io.IOException e ) {
	    throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return attribs;
    }


    /**
     * Sends the alias table name and dtsMember and returns the one string the server answers with.
     */
    static String essOtlGetDTSMemberAlias( Connection conn, EssOtlOutline otl, String aliasTableName,
			String dtsMember ) 	throws EssMAPIException
    {
	EssNetClient client = null;
	String rc = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11738, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( dtsMember, 10, 0 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = (String) client.adNetReceiveData((short) 10 );
	} catch( java.io.IOException e ) {
	    throw new EssMAPIException(e.getMessage());
        } finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }


    static long essOtlFindDTSMemberAlias( Connection conn, EssOtlOutline otl, String aliasTableName,
                                            String alias ) throws EssMAPIException
    {
        // not sent to the server; always returns 0
	return 0;
    }


    /**
     * Sets the alias of dtsMember in aliasTableName. The alias string goes before dtsMember on the
     * wire, the reverse of the parameter order, so the two sends must stay in this order.
     */
    static void essOtlSetDTSMemberAlias( Connection conn, EssOtlOutline otl, String aliasTableName,
							String dtsMember, String alias )
						    	throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11739, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( alias, 10, 0 );
	    client.adNetSendData( dtsMember, 10, 0);

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
        finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Sends the alias table name and dtsMember under its own request code; nothing is read back.
     */
    static void essOtlDeleteDTSMemberAlias( Connection conn, EssOtlOutline otl, String aliasTableName,
						String dtsMember ) throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11740, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( aliasTableName, 10, 0 );
	    client.adNetSendData( dtsMember, 10, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	} catch( java.io.IOException e ) {
	    throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Sends dtsMember, genLevelNumber as 16 bits and bEnableDTS as a flag; nothing is read back.
     */
    static void essOtlEnableDTSMember( Connection conn, EssOtlOutline otl, String dtsMember,
					short genLevelNumber, boolean bEnableDTS ) throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11741, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( dtsMember, 10, 0 );
	    client.adNetSendData( new Short( genLevelNumber ), 4, 2 );
	    client.adNetSendData( bEnableDTS ? Boolean.TRUE : Boolean.FALSE, 9, 1 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	} catch( java.io.IOException e ) {
	    throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Reads a 16-bit count, then for each entry a 16-bit generation followed by a member name, and
     * fills one EssOtlDTSMemberInfo per pair in arrival order.
     */
    static EssOtlDTSMemberInfo[] essOtlGetEnabledDTSMembers( Connection conn, EssOtlOutline otl )
							throws EssMAPIException
    {
	EssNetClient client = null;
	EssOtlDTSMemberInfo[] rc = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11742, 1, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    int size = ((Short)client.adNetReceiveData((short) 4)).intValue();
	    rc = new EssOtlDTSMemberInfo[size];
	    for (int i = 0; i < size ; ++i)
            {
                EssOtlDTSMemberInfo otlDTSMemberInfo = new EssOtlDTSMemberInfo();
                short genNo = ((Short)client.adNetReceiveData((short) 4)).shortValue();
                String memberName = (String)client.adNetReceiveData((short) 10);
                otlDTSMemberInfo.setGen(genNo);
                otlDTSMemberInfo.setDTSMember(memberName);
                rc[i] = otlDTSMemberInfo;
	    }
	} catch( java.io.IOException e ) {
	    throw new EssMAPIException(e.getMessage());
	} finally {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
	return rc;
    }


    /**
     * Sends the dimension and member handles followed by bCreateBaseDim as a flag; nothing is read
     * back.
     */
    static void essOtlAssociateAttributeMember (Connection conn, EssOtlOutline otl, long dimensionHandle,
					long memberHandle, boolean bCreateBaseDim )
						throws EssMAPIException
    {
	EssNetClient client = null;

	try
	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11743, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( dimensionHandle ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetSendData( bCreateBaseDim ? Boolean.TRUE : Boolean.FALSE, 9, 1);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
	catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
	  {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
    }


    /**
     * Same handles as essOtlAssociateAttributeMember without the flag, under its own request code.
     */
    static void essOtlDisassociateAttributeMember ( Connection conn, EssOtlOutline otl,
					long dimensionHandle, long memberHandle) throws EssMAPIException
    {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11744, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( dimensionHandle ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }

	catch(java.io.IOException e)
	 {
	    throw new EssMAPIException(e.getMessage());
	  }
	 finally
	   {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	   }
   }


   /**
    * Sends the two 64-bit handles after the outline handle; nothing is read back.
    */
   static void essOtlAssociateAttributeDimension (Connection conn, EssOtlOutline otl,
                                long attrbuteDimHandle, long attributeOfHandle) throws EssMAPIException
   {
	  EssNetClient client = null;

	  try
	    {
	     client = conn.getSession();
	     client.connect( conn.getServerName(), conn.getServerPort(),
			     conn.getIfAppNative(), conn.getNativeCharset() );

	     client.adNetSendRequest( 11745, 3, conn.getLoginID() );
	     client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	     client.adNetSendData( new Long( attrbuteDimHandle ), 18, 0);
	     client.adNetSendData( new Long( attributeOfHandle ), 18, 0 );
	     client.adNetReceiveResponse();
	     EssMAPIDir.checkNetError(conn, client);
	   }
       catch(java.io.IOException e)
	   {
	     throw new EssMAPIException(e.getMessage());
	   }
      finally
	   {
	     try { client.reqDisconnect(); }
	     catch (IOException ex) { }
	     client.close();
	   }
    }


    /**
     * Mirror of essOtlAssociateAttributeDimension with a different request code and the same three
     * values.
     */
    static void essOtlDisassociateAttributeDimension(Connection conn, EssOtlOutline otl,
					long attrbuteDimHandle, long attributeOfHandle)
						throws EssMAPIException
    {
	  EssNetClient client = null;

	  try
	    {
	      client = conn.getSession();
	      client.connect( conn.getServerName(), conn.getServerPort(),
			      conn.getIfAppNative(), conn.getNativeCharset() );

	      client.adNetSendRequest( 11746, 3, conn.getLoginID() );
	      client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	      client.adNetSendData( new Long( attrbuteDimHandle ), 18, 0 );
	      client.adNetSendData( new Long( attributeOfHandle ), 18, 0 );
	      client.adNetReceiveResponse();
	      EssMAPIDir.checkNetError(conn, client);
	    }
	 catch(java.io.IOException e)
	     {
	      throw new EssMAPIException(e.getMessage());
	    }
       finally
	 {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	 }
    }


    /**
     * Reads a 16-bit count and then that many 64-bit handles. essOtlGetAssociatedAttributesInfo,
     * taking the same handle, reads a 32-bit count instead; each reads exactly as many items as
     * its own count says.
     */
    static long[] essOtlGetAssociatedAttributes ( Connection conn, EssOtlOutline otl,
					long attributeDimHandle)
						throws EssMAPIException
    {
	EssNetClient client = null;
	long[] handles = null;

	try
	  {
	    client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest (11747, 2, conn.getLoginID() );
	    client.adNetSendData (new Long(otl.getServerOtlHandle()), 18, 0);
	    client.adNetSendData (new Long(attributeDimHandle), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    int size = ((Short)client.adNetReceiveData((short) 4)).intValue();
	    handles = new long[size];

	    for (int i = 0 ; i < size ; ++i)
            {
		handles[i] = ((Long)client.adNetReceiveData((short) 18)).longValue();
	    }
	 }
	catch(java.io.IOException e)
	 {
	    throw new EssMAPIException(e.getMessage());
	 }
	finally
	 {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	 }

	return handles;
    }


   /**
    * Reads a 32-bit count and then that many structs with id 91, the layout essOtlGetAttributeInfo
    * reads singly.
    */
   static EssAttributeInfo [] essOtlGetAssociatedAttributesInfo ( Connection conn, EssOtlOutline otl,
                                long attributeDimHandle) throws EssMAPIException
    {

	EssNetClient client = null;
	EssAttributeInfo [] rc = null;

	try 
	    { 
	    	client = conn.getSession();
	    	client.connect( conn.getServerName(), conn.getServerPort(),
				    conn.getIfAppNative(), conn.getNativeCharset() );

	    	client.adNetSendRequest (11737, 2, conn.getLoginID() );
	    	client.adNetSendData (new Long(otl.getServerOtlHandle()), 18, 0);
	    	client.adNetSendData (new Long(attributeDimHandle), 18, 0);
	    	client.adNetReceiveResponse();
	    	EssMAPIDir.checkNetError(conn, client);

    		int nAttrDims = ((Integer)client.adNetReceiveData((short) 6)).intValue();
    		rc = new EssAttributeInfo[nAttrDims];

        	for (int i = 0 ; i < nAttrDims ; ++i) {
			rc[i] = (EssAttributeInfo) client.adNetReceiveStruct((short) 91);
        	}
	    }

	catch(java.io.IOException e)
	 	{
	    	throw new EssMAPIException(e.getMessage());
	 	}
	finally
	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	}
	return rc;
    }


    /**
     * Reads one struct with id 93, the id essOtlSetAttributeSpecifications sends.
     */
    static EssAttributeSpecs essOtlGetAttributeSpecifications(Connection conn, EssOtlOutline otl)
										throws EssMAPIException
    {
	EssNetClient client = null;
	EssAttributeSpecs rc = null;

	try
	  {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11748, 1, conn.getLoginID() );
        client.adNetSendData(new Long(otl.getServerOtlHandle()), 18, 0);
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	    rc = (EssAttributeSpecs) client.adNetReceiveStruct((short) 93);
	  }
	catch(java.io.IOException e)
          {
	    throw new EssMAPIException(e.getMessage());
	  }
	finally
          {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	  }
        return rc;
    }


    /**
     * Sends attributeSpecs as struct 93, then attributeSpecsAction as a 16-bit value; nothing is
     * read back.
     */
    static void essOtlSetAttributeSpecifications(Connection conn, EssOtlOutline otl,
					EssAttributeSpecs attributeSpecs,
					short attributeSpecsAction) throws EssMAPIException
    {
	  EssNetClient client = null;

	  try
	    {
	      client = conn.getSession();
	      client.connect( conn.getServerName(), conn.getServerPort(),
			      conn.getIfAppNative(), conn.getNativeCharset() );

	      client.adNetSendRequest( 11755, 3, conn.getLoginID() );
	      client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	      client.adNetSendStruct( attributeSpecs, 93 );
	      client.adNetSendData( new Short( attributeSpecsAction ), 4, 2 );
	      client.adNetReceiveResponse();

	      EssMAPIDir.checkNetError(conn, client);
	    }
          catch(java.io.IOException e)
	    {
	      throw new EssMAPIException(e.getMessage());
	    }
          finally
	    {
	      try { client.reqDisconnect(); }
	      catch (IOException ex) { }
	      client.close();
	    }
     }


    /**
     * Sends attrMbrName and attrName, then reads a 16-bit count and that many 64-bit member
     * handles; a count of 0 gives an empty array.
     */
    static long []
    essOtlFindAttributeMembers(Connection conn, EssOtlOutline otl, String attrMbrName, String attrName)
										throws EssMAPIException
    {
	  EssNetClient client = null;
	  long [] mbrHandles = null;

	  try
	   {
	     client = conn.getSession();
	     client.connect( conn.getServerName(), conn.getServerPort(),
			     conn.getIfAppNative(), conn.getNativeCharset() );

	     client.adNetSendRequest( 11749, 3, conn.getLoginID() );
	     client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	     client.adNetSendData( attrMbrName, 10, 0 );
	     client.adNetSendData( attrName, 10, 0 );
	     client.adNetReceiveResponse();

	     EssMAPIDir.checkNetError(conn, client);
	     int size = ((Short)client.adNetReceiveData((short) 4)).intValue();
	     mbrHandles = new long[size];
	     for (int i = 0 ; i < size ; ++i)
             {
		mbrHandles[i] = ((Long)client.adNetReceiveData((short) 18)).longValue();
	     }
	  }
       catch(java.io.IOException e)
	 {
	   throw new EssMAPIException(e.getMessage());
	 }
       finally
	 {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	 }
       return mbrHandles;
    }


    /**
     * Sends the outline and member handles and returns the single string the server answers with.
     */
    static String essOtlGetMemberUniqueName (Connection conn, EssOtlOutline otl,
                                   long memberHandle)
						throws EssMAPIException
    {
	 EssNetClient client = null;
	 String rc = null;

	 try
         {
	   client = conn.getSession();
	   client.connect( conn.getServerName(), conn.getServerPort(),
			   conn.getIfAppNative(), conn.getNativeCharset() );

	   client.adNetSendRequest( 11751, 2, conn.getLoginID() );
	   client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	   client.adNetSendData( new Long( memberHandle ), 18,0 );
	   client.adNetReceiveResponse();

	  EssMAPIDir.checkNetError(conn, client);
	  rc = (String) client.adNetReceiveData((short) 10 );
	}
      catch(java.io.IOException e)
	{
	  throw new EssMAPIException(e.getMessage());
	}
     finally
	{
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
	}

      return rc;
    }

  /**
   * hierarchyType is boxed as a Character and sent with type code 2, the same code
   * essOtlCreateAliasTable uses for its byte.
   */
  static void essOtlSetHierarchyType(Connection conn, EssOtlOutline otl,
                                            long memberHandle, char hierarchyType)
											throws EssMAPIException
    {
	  EssNetClient client = null;

	  try
	   {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11692, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetSendData( new Character( hierarchyType ), 2, 1);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	  }
       catch(java.io.IOException e)
	  {
	    throw new EssMAPIException(e.getMessage());
	  }
      finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Sends the member handle and bDynamicCalc as a flag; nothing is read back.
     */
    static void essOtlSetAltHierarchyEnabled(Connection conn, EssOtlOutline otl,
                                                long memberHandle, boolean bDynamicCalc)
													throws EssMAPIException
    {
	  EssNetClient client = null;

	  try
	   {
	     client = conn.getSession();
	     client.connect( conn.getServerName(), conn.getServerPort(),
			     conn.getIfAppNative(), conn.getNativeCharset() );

	     client.adNetSendRequest( 11694, 3, conn.getLoginID() );
	     client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	     client.adNetSendData( new Long( memberHandle ), 18, 0);
	     client.adNetSendData( bDynamicCalc ? Boolean.TRUE : Boolean.FALSE,
			     9, 1 );
	     client.adNetReceiveResponse();
	     EssMAPIDir.checkNetError(conn, client);
	   }
      catch(java.io.IOException e)
	    {
	     throw new EssMAPIException(e.getMessage());
	   }
     finally
	   {
	     try { client.reqDisconnect(); }
	     catch (IOException ex) { }
	     client.close();
	   }
    }


    /**
     * solveOrder is sent as a Character with type code 2 after the member handle.
     */
    static void essOtlSetMemberSolverOrder ( Connection conn, EssOtlOutline otl, long memberHandle,
							char solveOrder ) throws EssMAPIException
    {
	  EssNetClient client = null;

	  try
	   {
	   client = conn.getSession();
	   client.connect( conn.getServerName(), conn.getServerPort(),
			   conn.getIfAppNative(), conn.getNativeCharset() );

	   client.adNetSendRequest( 11696, 3, conn.getLoginID() );
	   client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	   client.adNetSendData( new Long( memberHandle ), 18, 0 );
	   client.adNetSendData( new Character( solveOrder ), 2, 1 );
	   client.adNetReceiveResponse();
	   EssMAPIDir.checkNetError(conn, client);
	}
       catch(java.io.IOException e)
	  {
	   throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	}
    }


    /**
     * Same layout as essOtlSetMemberSolverOrder, but the handle is a dimension and the request
     * code differs.
     */
    static void essOtlSetDimensionSolverOrder ( Connection conn, EssOtlOutline otl, long dimension,
							char solveOrder ) throws EssMAPIException
    {
	  EssNetClient client = null;

	  try
	   {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11698, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Long( dimension ), 18, 0);
	    client.adNetSendData( new Character( solveOrder ), 2, 1 );
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	 }
      catch(java.io.IOException e)
	 {
	    throw new EssMAPIException(e.getMessage());
	 }
      finally
	 {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	 }

      }


    /**
     * Sends the dimension handle and bSetUniqness; essOtlGetDimensionNameUniqness reads the flag
     * back.
     */
    static void essOtlSetDimensionNameUniqness ( Connection conn, EssOtlOutline otl,
                                long dimensionHandle, boolean bSetUniqness ) throws EssMAPIException
    {
	EssNetClient client = null;

	try
	    {
	    client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11717, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    client.adNetSendData( new Long( dimensionHandle ), 18, 0);
	    client.adNetSendData( bSetUniqness ? Boolean.TRUE : Boolean.FALSE,
			    9, 1 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	}
      catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}
    }


    /**
     * Returns the boolean the server sends for dimensionHandle; false is also the value kept if
     * the read never happens, though a failure there throws instead of returning.
     */
    static boolean essOtlGetDimensionNameUniqness(Connection conn, EssOtlOutline otl,
                                                    long dimensionHandle) throws EssMAPIException
    {
	boolean bSetUniqness = false;
	EssNetClient client = null;

	try
	    {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11716, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Long( dimensionHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);

	    bSetUniqness = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();
	}
      catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
	}

      return bSetUniqness;
    }


    /**
     * Sends the outline and member handles and returns the string the server answers with.
     */
    static String essOtlGetOriginalMemberName( Connection conn, EssOtlOutline otl, long memberHandle ) throws com.ralnetia.services.olap.main.EssMAPIException
    {
      String rc = null;

      EssNetClient client = null;

      try
	  {
	    client = conn.getSession();

      	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11690 , 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    rc = (String)client.adNetReceiveData((short) 10);
        }
      catch(java.io.IOException e)
        {
	    throw new com.ralnetia.services.olap.main.EssMAPIException(e.getMessage());
        }
      finally
        {
	    try { client.reqDisconnect(); }
	    catch (IOException ex) { }
	    client.close();
        }

      return rc;
    }


    static long essOtlFindMemberOnId(Connection conn, long otlHandle, String memberId)
									throws com.ralnetia.services.olap.main.EssMAPIException
    {
	return 0;
    }


    /**
     * Sends originalName and then action as a 16-bit value after the two handles; nothing is read
     * back.
     */
    static void essOtlSetOriginalMemberName( Connection conn, EssOtlOutline otl, long memberHandle,
                                                String originalName, short action) throws com.ralnetia.services.olap.main.EssMAPIException
    {

	EssNetClient client = null;

	try
	    {
      	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11689, 4, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetSendData( originalName, 10, 0 );
	    client.adNetSendData( new Short( action ), 4, 2);
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);

	    }
      catch(java.io.IOException e)
	    {
		throw new com.ralnetia.services.olap.main.EssMAPIException(e.getMessage());
	    }

      finally
	    {
	   	try { client.reqDisconnect(); }
		catch (IOException ex) { }
	    	client.close();
	    }
     }


    /**
     * Sends identifier as a string after the two handles; nothing is read back.
     */
    static void essOtlSetMemberId(Connection conn, EssOtlOutline otl, long memberHandle,
                                    String identifier) throws com.ralnetia.services.olap.main.EssMAPIException
    {
	EssNetClient client = null;

	try
	    {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11703 , 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0);
	    client.adNetSendData( identifier, 10, 0);
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	}
     catch(java.io.IOException e)
     {
	throw new com.ralnetia.services.olap.main.EssMAPIException(e.getMessage());
     }
     finally
     {
 	try { client.reqDisconnect(); }
	catch (IOException ex) { }
	client.close();
     }

   }


   /**
    * Reads a 32-bit count and then that many 64-bit handles, so all shared members come back in
    * one exchange instead of repeated essOtlGetNextSharedMember calls.
    */
   static  long [] essOtlGetSharedMembers ( Connection conn, EssOtlOutline otl,
                                long memberHandle ) throws EssMAPIException
   {
	EssNetClient client = null;
	long [] rc = null;

	try
	{
	  client = conn.getSession();

      	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11685, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( memberHandle ), 18, 0 );
	  client.adNetReceiveResponse();

	  EssMAPIDir.checkNetError(conn, client);
	  int size = ((Integer)client.adNetReceiveData((short) 6)).intValue();
	  rc = new long[size];
	  for (int i = 0 ; i < size ; ++i)
          {
		rc[i] = ((Long)client.adNetReceiveData((short) 18)).longValue();
	  }
         }
     catch(java.io.IOException e)
      {
	throw new EssMAPIException(e.getMessage());
      }
     finally
      {
	try { client.reqDisconnect(); }
	catch (IOException ex) { }
	client.close();
      }
     return rc;

   }


  /**
   * Sends the dimension handle, then errors.length as a 64-bit value and one struct 304 per
   * element, so the request count grows with the array: three errors make 3 + 3 = 6 values. A null
   * array throws NullPointerException while the request line is built, after connect; it is not
   * wrapped, but the finally block still cleans up.
   */
  static void essOtlReorderHierarchies(Connection conn, EssOtlOutline otl,
                                     long dimensionMbrHandle, EssOtlOutError [] errors)
						throws EssMAPIException
  {
	EssNetClient client = null;

	try
       {
	   client = conn.getSession();
	   client.connect( conn.getServerName(), conn.getServerPort(),
			   conn.getIfAppNative(), conn.getNativeCharset() );
	   client.adNetSendRequest( 11700, 3 +errors.length , conn.getLoginID() );
	   client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	   client.adNetSendData( new Long( dimensionMbrHandle ), 18, 0 );
	   client.adNetSendData( new Long( errors.length ), 18, 0 );
	   for (int i = 0 ; i < errors.length ; ++i) {
	     client.adNetSendStruct( errors[i], 304 );
	    }
	  client.adNetReceiveResponse();

	  EssMAPIDir.checkNetError(conn, client);
       }
     catch(java.io.IOException e)
      {
	 throw new EssMAPIException(e.getMessage());
      }
     finally
      {
	 try { client.reqDisconnect(); }
	 catch (IOException ex) { }
	 client.close();
      }

  }


  /**
   * Sends only the outline handle and returns the boolean the server answers with.
   */
  static boolean essOtlGetNonUniqueNameFlag( Connection conn, EssOtlOutline otl ) throws EssMAPIException
  {
	EssNetClient client = null;
	boolean rc = false;
	try
	{
	   client = conn.getSession();
	   client.connect( conn.getServerName(), conn.getServerPort(),
			 conn.getIfAppNative(), conn.getNativeCharset() );

	   client.adNetSendRequest( 11756, 1, conn.getLoginID() );
	   client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	   client.adNetReceiveResponse();

	   EssMAPIDir.checkNetError(conn, client);
	   rc = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();
	 }
     catch(java.io.IOException e)
	 {
	   throw new EssMAPIException(e.getMessage());
	 }
     finally
      {
	 try { client.reqDisconnect(); }
	 catch (IOException ex) { }
	 client.close();
      }
      return rc;
  }


 /**
  * The count arrives as a 32-bit Integer and is widened to long with longValue, so it never
  * exceeds the int range.
  */
 static long essOtlGetCountOfDupMemberNameInDim(Connection conn, EssOtlOutline otl,
                                                 long dimensionMbrHandle  ) throws EssMAPIException
{
	EssNetClient client = null;
	long nCount = 0;


	try
   {
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11752, 2,
				     conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( dimensionMbrHandle ), 18, 0 );

	    client.adNetReceiveResponse();
	    EssMAPIDir.checkNetError(conn, client);
	    nCount = ((Integer)client.adNetReceiveData((short) 6)).longValue();
	    }
       catch(java.io.IOException e)
	    {
	      throw new EssMAPIException(e.getMessage());
	    }
     finally
	    {
	      try { client.reqDisconnect(); }
	      catch (IOException ex) { }
	      client.close();
	    }
    return nCount;
}


/**
 * Sends the dimension handle and returns the server's boolean answer.
 */
static boolean essOtlIsMemberNameUniqueWithinDim( Connection conn, EssOtlOutline otl,
                                                    long dimensionMbrHandle ) throws EssMAPIException
{
	EssNetClient client = null;
	boolean rc = false;

	try
	{
	  client = conn.getSession();
	  client.connect( conn.getServerName(), conn.getServerPort(),
			  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11753, 2, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( dimensionMbrHandle ), 18, 0 );
	  client.adNetReceiveResponse();

	  EssMAPIDir.checkNetError(conn, client);
	  rc = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();
	}
      catch(java.io.IOException e)
    	 {
	   throw new EssMAPIException(e.getMessage());
	 }
    finally
    	 {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
    	 }

    return rc;
}


/**
 * Sends the dimension handle, bUseParentMbrHdl as a flag and genLevelNumber as 16 bits, in that
 * order, and returns the server's boolean answer.
 */
static boolean essOtlIsMemberNameUniqueWithinDimAtGenLevel( Connection conn, EssOtlOutline otl,
                       long dimensionMbrHandle, boolean bUseParentMbrHdl, short genLevelNumber )
												throws EssMAPIException
{
	EssNetClient client = null;
	boolean rc = false;

	try
       {
         client = conn.getSession();
	 client.connect( conn.getServerName(), conn.getServerPort(),
			 conn.getIfAppNative(), conn.getNativeCharset() );
	 client.adNetSendRequest( 11754, 4,
				  conn.getLoginID() );
	 client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	 client.adNetSendData( new Long( dimensionMbrHandle ), 18, 0 );
	 client.adNetSendData( bUseParentMbrHdl ? Boolean.TRUE : Boolean.FALSE,
			 9, 1);
	 client.adNetSendData( new Short( genLevelNumber ), 4, 2 );

	 client.adNetReceiveResponse();
	 EssMAPIDir.checkNetError(conn, client);
	 rc = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();
	}
       catch(java.io.IOException e)
	{
	 throw new EssMAPIException(e.getMessage());
	}
     finally
	{
	 try { client.reqDisconnect(); }
	 catch (IOException ex) { }
	 client.close();
	}

    return rc;
}


/**
 * Sends only the outline handle and returns the boolean the server answers with.
 */
static boolean essOtlDimensionHasHybridChildren(Connection conn, EssOtlOutline otl)
											throws EssMAPIException
{
	EssNetClient client = null;
	boolean rc = false ;

	try
	{
            client = conn.getSession();
 	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );
	    client.adNetSendRequest( 11668, 1,
				     conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0);
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
  	    rc = ((Boolean)client.adNetReceiveData((short) 9)).booleanValue();
	}
    catch(java.io.IOException e)
    	{
	   throw new EssMAPIException(e.getMessage());
	}
    finally
	{
           try { client.reqDisconnect(); }
           catch (IOException ex) { }
           client.close();
	}

    return rc;
}


 /**
  * Reads the reply with type code 3 and casts it to Short; if the client returned another type for
  * that code, the cast would throw ClassCastException.
  */
 static short essOtlGetAggLevelUsage(Connection conn, EssOtlOutline otl, long memberHandle)
								throws EssMAPIException
 {
	short rc = 0;
	EssNetClient client = null;

	try
	{
            client = conn.getSession();
       	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11762, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( memberHandle ), 18, 0 );
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Short)client.adNetReceiveData((short) 3)).shortValue();
	}
      catch(java.io.IOException e)
	{
           throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	  try { client.reqDisconnect(); }
	  catch (IOException ex) { }
	  client.close();
	}

    return rc;
 }


 /**
  * Sends level as a Short with code 3 and third argument 0, the same pairing the query hint
  * methods use for their Short values.
  */
 static void essOtlSetAggLevelUsage(Connection conn,EssOtlOutline otl, long memberHandle,
						short level) throws EssMAPIException
 {
        EssNetClient client = null;

        try
         {
          client = conn.getSession();
  	  client.connect( conn.getServerName(), conn.getServerPort(),
		    	  conn.getIfAppNative(), conn.getNativeCharset() );

	  client.adNetSendRequest( 11763, 3, conn.getLoginID() );
	  client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	  client.adNetSendData( new Long( memberHandle ), 18, 0 );
	  client.adNetSendData( new Short( level ), 3, 0 );
	  client.adNetReceiveResponse();

	  EssMAPIDir.checkNetError(conn, client);
	 }
       catch(java.io.IOException e)
	 {
	   throw new EssMAPIException(e.getMessage());
	 }
       finally
	 {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
           client.close();
	 }

   }


 /**
  * Sends only the outline handle and returns the 64-bit value the server answers with.
  */
 static long essOtlGetASOCompressionDimension(Connection conn, EssOtlOutline otl)
									throws EssMAPIException
 {
  	EssNetClient client = null;
	long rc = 0;

	try
	{
           client = conn.getSession();
	   client.connect( conn.getServerName(), conn.getServerPort(),
			   conn.getIfAppNative(), conn.getNativeCharset() );

	   client.adNetSendRequest( 11764, 1, conn.getLoginID() );
	   client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	   client.adNetReceiveResponse();
           EssMAPIDir.checkNetError(conn, client);

	   rc = ((Long)client.adNetReceiveData((short) 18)).longValue();
	}
        catch(java.io.IOException e)
	{
            throw new EssMAPIException(e.getMessage());
	}
	finally
	{
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
	}

     return rc;
 }


 /**
  * Sends the dimension handle after the outline handle; nothing is read back.
  */
 static void essOtlSetASOCompressionDimension(Connection conn, EssOtlOutline otl, long dimension)
										throws EssMAPIException
 {
	EssNetClient client = null;

	try
	{
	    client = conn.getSession();
	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11765, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0 );
	    client.adNetSendData( new Long( dimension ), 18, 0 );
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	}
        catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
	finally
	{
	       try { client.reqDisconnect(); }
	       catch (IOException ex) { }
	       client.close();
	}
 }


 /**
  * Returns a Short read with type code 3, the same read essOtlGetQueryHintSize performs under its
  * own request code.
  */
 static short essOtlGetNumQueryHints(Connection conn,  EssOtlOutline otl) throws EssMAPIException
 {
	short rc=0;

	EssNetClient client = null;
	try
	{
	    client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11766, 1, conn.getLoginID() );
   	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	    rc = ((Short) client.adNetReceiveData((short) 3)).shortValue();
	}
      catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	       try { client.reqDisconnect(); }
	       catch (IOException ex) { }
	       client.close();
	}

     return rc;
 }


 /**
  * Same exchange as essOtlGetNumQueryHints with a different request code.
  */
 static short essOtlGetQueryHintSize(Connection conn,EssOtlOutline otl) throws EssMAPIException
 {
	short rc = 0;

	EssNetClient client = null;

	try
     {
            client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

		client.adNetSendRequest( 11767, 1, conn.getLoginID() );
	    	client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    	client.adNetReceiveResponse();

	   	EssMAPIDir.checkNetError(conn, client);
	   	rc = ((Short)client.adNetReceiveData((short) 3)).shortValue();
    	}
      catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	       try { client.reqDisconnect(); }
	       catch (IOException ex) { }
	       client.close();
	}
     return rc;
 }


 /**
  * Sends nHint as a Short with code 3 after the outline handle; nothing is read back.
  */
 static void  essOtlDeleteQueryHint(Connection conn, EssOtlOutline otl, short nHint)
										throws EssMAPIException
 {
	EssNetClient client = null;

	try
       {
            client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11769, 2, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18, 0);
	    client.adNetSendData( new Short( nHint), 3, 0);
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	}
      catch(java.io.IOException e)
	{
	   throw new EssMAPIException(e.getMessage());
	}
      finally
	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	}
  }


  /**
   * Sends one hint made of member handles: a 16-bit length and then each handle as a 64-bit value.
   */
  static void essOtlAddQueryHint(Connection conn, EssOtlOutline otl, long [] hints)
											throws EssMAPIException
   {
	EssNetClient client = null;

	try
       {
	    client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    // The count covers the handle, the hint length and one value per hint: three hints give 2
	    // + 3 = 5.
	    client.adNetSendRequest( 11768, 2 + hints.length, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    // hints.length is narrowed to short, so lengths above 32767 wrap; 40000 would be sent as
	    // -25536.
	    client.adNetSendData( new Short( (short)hints.length ), 3, 0);
	    for (int i = 0 ; i < hints.length ; ++i) {
	    	client.adNetSendData( new Long( hints[i] ), 18, 0);
	    }
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	}
      catch(java.io.IOException e)
	{
	    throw new EssMAPIException(e.getMessage());
  	}
      finally
	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
   	}
   }


  /**
   * Reads handles from the hint at nStartHint; the number read comes from the caller's nCount, not
   * from the reply.
   */
  static long [] essOtlGetQueryHint(Connection conn, EssOtlOutline otl, short nStartHint,
                                          short nCount  ) 	throws EssMAPIException
  {
	EssNetClient client = null;
	long rc[] = null;

	try
	 {
	    client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11770, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    client.adNetSendData( new Short( nStartHint ), 3, 0);
	    client.adNetSendData( new Short( nCount ), 3,0 );
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	    // Exactly nCount 64-bit values are read; a negative nCount throws
	    // NegativeArraySizeException after the server has answered, and it is not wrapped.
	    rc = new long[nCount];
	    for (int i = 0 ; i < nCount ; ++i) {
	    	rc[i] = ((Long)client.adNetReceiveData((short) 18)).longValue();
	    }
	 }
      catch(java.io.IOException e)
	 {
	   throw new EssMAPIException(e.getMessage());
	 }
      finally
	 {
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
    	 }

     return rc;
   }


   /**
    * Sends startHint, the number of handles and then each handle, mirroring essOtlAddQueryHint
    * with the start position added.
    */
   static void essOtlSetQueryHint(Connection conn,EssOtlOutline otl, short startHint,
                               long [] memberHandles ) throws EssMAPIException
   {
	EssNetClient client = null;

	try
	{
            client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    // The count covers handle, start, length and each member handle: two handles give 3 + 2 =
	    // 5.
	    client.adNetSendRequest( 11771, 3 + memberHandles.length, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    client.adNetSendData( new Short( startHint ), 3, 0);
	    // The length is narrowed to short like in essOtlAddQueryHint, so arrays longer than 32767
	    // wrap.
	    client.adNetSendData( new Short( (short)memberHandles.length ), 3, 0);
	    for (int i = 0 ; i < memberHandles.length ; ++i) {
	    	client.adNetSendData( new Long( memberHandles[i] ), 18, 0);
	    }
            client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);
	}
      catch(java.io.IOException e)
    	{
           throw new EssMAPIException(e.getMessage());
        }
      finally
    	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	}
   }


  /**
   * Fetches one field of a member; fieldType chooses how the reply is decoded and is stored with
   * the value in the result. The switch uses (int) fieldType, so only its low 32 bits choose the
   * branch: a fieldType of 4294967298 (2^32 + 2) is handled as 2 and read as a 16-bit value.
   */
  static EssOtlFieldInfo essOtlGetMemberField( Connection conn ,EssOtlOutline otl,
                                                      long mbrHandle, long fieldType) throws EssMAPIException
  {
	EssNetClient client = null;
	EssOtlFieldInfo rc = null;
	Serializable returnObj = null;

	try
	{
            client = conn.getSession();
  	    client.connect( conn.getServerName(), conn.getServerPort(),
			    conn.getIfAppNative(), conn.getNativeCharset() );

	    client.adNetSendRequest( 11714, 3, conn.getLoginID() );
	    client.adNetSendData( new Long( otl.getServerOtlHandle() ), 18,0 );
	    client.adNetSendData( new Long( mbrHandle ), 18, 0);
	    client.adNetSendData( new Long( fieldType ), 18, 0);
	    client.adNetReceiveResponse();

	    EssMAPIDir.checkNetError(conn, client);

	    // the field type decides the type of the value the server sends back
	    switch ( (int)fieldType )
            {
	      // These field types are read as one 64-bit value.
	      case -2147483647:
		case 32769:
		case 65536:
		case 262144:
		case 536870912:
	  	    returnObj = (Long) client.adNetReceiveData((short) 18);
	  	    break;
		// These field types are read as one boolean.
		case -2147483646:
		case 16:
		case 32:
		case 1073741824:
		    returnObj = (Boolean) client.adNetReceiveData((short) 9);
		    break;
		// This field type is not read from the current response: a separate essOtlGetMemberInfo
		// exchange fetches the member struct and its attribute is returned, while this method's
		// own client stays connected until its finally block.
		case -2147483616:
                    returnObj = essOtlGetMemberInfo( conn, otl, mbrHandle).getAttribute();
                    break;
		// These field types are read as one 16-bit value.
		case 2:
		case 4:
		case 8:
		case 64:
		case 256:
		case 512:
		case 1024:
		case 2048:
		case 4096:
		case 8192:
	  	    returnObj = (Short) client.adNetReceiveData((short) 4);
	  	    break;
	     	// These field types are read as one string.
	     	case 128:
		case 16384:
		case 131072:
		case 524288:
		case 1048576:
		case 2097152:
		case 4194304:
		case 8388608:
		case 16777216:
		case 33554432:
		case 67108864:
		case 134217728:
		case 268435456:
	  	    returnObj = (Serializable) client.adNetReceiveData((short) 10);
	  	    break;
	       // Any other field type, including one whose low 32 bits match no case, raises code
	       // 1060120 after the request has already been answered; the finally block still closes
	       // the client.
	       default:
	  	    throw new EssMAPIException(1060120);
	    }
	    // The value is wrapped with the original long fieldType, not the narrowed int used by the
	    // switch.
	    rc = new EssOtlFieldInfo(returnObj, fieldType);
        }
     catch(java.io.IOException e)
	{
           throw new EssMAPIException(e.getMessage());
	}
    catch(java.lang.InstantiationException e)
	{
           // A call in the try block declares InstantiationException; it is turned into an
           // EssMAPIException from its message, the same way I/O failures are.
           throw new EssMAPIException(e.getMessage());
	}
    finally
	{
	   try { client.reqDisconnect(); }
	   catch (IOException ex) { }
	   client.close();
	}
   return rc;
 }

}
