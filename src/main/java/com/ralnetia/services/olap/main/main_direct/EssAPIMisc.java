/*
 * Sends a set of miscellaneous requests to the server and its agent over the Connection's session,
 * and checks license keys locally. Most network methods follow the same sequence. They check the
 * connection, connect, send a request header with its argument count, send the arguments, and read
 * the response. They then let EssMAPIDir.checkNetError turn a server error into an exception, read
 * any result, and finally disconnect and close. The two cancel methods skip connect and work on
 * the session as it stands; they tear the session down and set the connection state to 0 only when
 * the server answers 0. IOExceptions are rethrown as EssMAPIException with the same message, and
 * most methods also print that message first.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssATTRIBUTE;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;

import java.io.IOException;

/**
 * Holds no instance state: every field and method is static, so calls share nothing but the
 * constants below.
 */
class EssAPIMisc
{
	private final static int SHR_DIST_SIZE       =  2;
	private final static int SHR_LICENSE_SIZE    =  6;
	private final static int SHR_OPTIONS_SIZE    =  8;
	private final static int SHR_PORTS_SIZE      =  3;
	/**
	 * Eight characters of the key: seven per-bucket checksum digits followed by one digit that
	 * checks those seven.
	 */
	private final static int SHR_CHECKSUM_SIZE   =  8;
	private final static int SHR_DASH_SIZE       =  1;
	private final static int SHR_DATE_SIZE       =  6;
	/**
	 * Number of buckets the key's digits are spread over in IsLicenseValid, and so the number of
	 * stored checksum digits compared.
	 */
	private final static int SHR_CHECKSUMS       =  7;
	/**
	 * Most hex digits IsLicenseValid can hold; its buffer has one more slot for the terminating
	 * zero.
	 */
	private final static int SHR_SERIALNUM_SIZE  = 34;
	private final static int SHR_TICKETLEN       = 16;
	private final static int SHR_REGLEN          = 17;

	/**
	 * Option masks with exactly one bit set each, so several can be combined with | and tested
	 * with &.
	 */
	final static long ESS_OPTIONS_READONLYSS          = 0x00000001;  /*  bit 0     */
	final static long ESS_OPTIONS_SSMACROS            = 0x00000002;  /*  bit 1     */
	final static long ESS_OPTIONS_ROSSMACROS          = 0x00000004;  /*  bit 2     */
	final static long ESS_OPTIONS_CURRENCY            = 0x00000008;  /*  bit 3     */
	final static long ESS_OPTIONS_SQL                 = 0x00000010;  /*  bit 4     */
	final static long ESS_OPTIONS_EVALUATION          = 0x00000020;  /*  bit 5     */
	final static long ESS_OPTIONS_PMUCONFIGURABLE     = 0x00000040;  /*  bit 6     */
	final static long ESS_OPTIONS_EMBEDPORTS          = 0x00000080;  /*  bit 7     */
	final static long ESS_OPTIONS_ASO                 = 0x00000100;  /*  bit 8     */
	final static long ESS_OPTIONS_SMP                 = 0x00000200;  /*  bit 9     */
	final static long ESS_OPTIONS_NOSPREADSHEET       = 0x00000400;  /*  bit 10    */
	final static long ESS_OPTIONS_NOAPPMAN            = 0x00000800;  /*  bit 11    */
	final static long ESS_OPTIONS_PERSONALUSE_SERVERTYPE1 = 0x00001000;  /* bit 12   */
	final static long ESS_OPTIONS_API_HVE             = 0x00002000;  /*  bit 13    */
	final static long ESS_OPTIONS_BSO                 = 0x00004000;  /*  bit 14    */
	final static long ESS_OPTIONS_LIMITEDSKUSS        = 0x00008000;  /*  bit 15    */
	final static long ESS_OPTIONS_LIMITEDSKUAPPMAN    = 0x00010000;  /*  bit 16    */
	final static long ESS_OPTIONS_MULTICUBE           = 0x00020000;  /*  bit 17    */
	final static long ESS_OPTIONS_ONEAPP_SERVERTYPE0  = 0x00040000;  /*  bit 18    */
	final static long ESS_OPTIONS_HAM                 = 0x00080000;  /*  bit 19    */
	final static long ESS_OPTIONS_ESSBASEOBJECTS      = 0x00100000;  /*  bit 20    */
	final static long ESS_OPTIONS_HIS                 = 0x00200000;  /*  bit 21    */
	final static long ESS_OPTIONS_MULTISTORAGE_PLANNING = 0x00400000; /*  bit 22    */
	final static long ESS_OPTIONS_DB2_MAXCONNMSB      = 0x00800000;  /*  bit 23    */
	final static long ESS_OPTIONS_ORACLE_MAXCONNLSB   = 0x01000000;  /*  bit 24    */
	final static long ESS_OPTIONS_HAR                 = 0x02000000;  /*  bit 25    */
	final static long ESS_OPTIONS_HIGHCONCURRENCY     = 0x04000000;  /*  bit 26    */
	final static long ESS_OPTIONS_LICENSETYPE0        = 0x08000000;  /*  bit 27    */
	final static long ESS_OPTIONS_LICENSETYPE1        = 0x10000000;  /*  bit 28    */
	final static long ESS_OPTIONS_LICENSEGENVER0      = 0x20000000;  /*  bit 29    */
	final static long ESS_OPTIONS_LICENSEGENVER1      = 0x40000000;  /*  bit 30    */
	/**
	 * The L suffix is needed here: 0x80000000 as an int literal is negative and would sign-extend
	 * to 0xFFFFFFFF80000000 when widened to long.
	 */
	final static long ESS_OPTIONS_XTDQRED             = 0x80000000L; /*  bit 31    */

	/*--------------------------------------------------------------------------
	EssCheckMemberName

	Asks the server whether a member name is valid and returns its answer.
	--------------------------------------------------------------------------*/
	static boolean CheckMemberName( Connection connection,
	String memberName ) throws IllegalArgumentException, EssMAPIException
	{
		boolean returnValue = false;

		EssNetClient netClient = null;
		String functionName = "EssCheckMemberName";
		// A false answer from isConnected ends the call with error 1030001 before any network work
		// is done.
		if( !connection.isConnected(0, false, functionName, false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		// The null check runs before the session is taken, so a null name fails without opening a
		// connection.
		EssUtilsDir.checkNull( connection, memberName, functionName, 2) ;

		netClient = connection.getSession();
		try
		{

			// Each call opens its own connection with the connection's port, native flag and
			// charset, and the finally block closes it again.
			netClient.connect( connection.getServerName(),
			connection.getServerPort(),
			connection.getIfAppNative(),
			connection.getNativeCharset() );


			// The argument count given here matches the number of adNetSendData calls that follow,
			// one for this request.
			netClient.adNetSendRequest(
			11012,
			1,
			connection.getLoginID() );

			netClient.adNetSendData( memberName, 10, 0 );

			netClient.adNetReceiveResponse();
			// The error check must precede reading data, so a server-side failure raises an
			// exception instead of being parsed as the answer.
			EssMAPIDir.checkNetError( connection, netClient );

			// The cast must agree with the item the server sends; a mismatch throws
			// ClassCastException, which is not caught here, though finally still closes the
			// session.
			returnValue = ( (Boolean)netClient.adNetReceiveData( (short) 9 ) ).booleanValue();
		}
		catch( IOException e)
		{
			System.out.println("Exception : " + e.getMessage());
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			// A failed disconnect is swallowed so that close always runs and the result or
			// exception already in flight is not replaced.
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}

			netClient.close();

		}

		return returnValue;
	}

	/*--------------------------------------------------------------------------
	EssSetSpanRelationalSource / EssClrSpanRelationalSource

	Sets or clears spanning of relational sources.
	--------------------------------------------------------------------------*/
	static boolean SpanRelationalSource( Connection connection, boolean b_spanRelationalValue ) throws EssMAPIException
	{
		boolean returnValue = false;

		EssNetClient netClient = null;

		// One method serves both set and clear; the flag picks the name used in error reporting
		// and is also the single value sent.
		String functionName = b_spanRelationalValue ? "EssSetSpanRelationalSource" : "EssClrSpanRelationalSource";
		if( !connection.isConnected(0, false, functionName, false) )
		{
			throw new EssMAPIException( 1030001 );
		}


		netClient = connection.getSession();
		try
		{
			netClient.connect( connection.getServerName(),
			connection.getServerPort(),
			connection.getIfAppNative(),
			connection.getNativeCharset() );

			netClient.adNetSendRequest(
			11044,
			1,
			connection.getLoginID() );
			netClient.adNetSendData( new Boolean(b_spanRelationalValue), 9, 1 );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);
		}
		catch( IOException e)
		{
			System.out.println("Exception : " + e.getMessage() );
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}

			netClient.close();

		}

		return returnValue;
	}

	/*--------------------------------------------------------------------------
	EssCheckAttributes

	Sends the given names to the server and returns an attribute entry with
	the server's value for each name.
	--------------------------------------------------------------------------*/
	static EssATTRIBUTE[] CheckAttributes( Connection connection, String[] attributeNames ) throws IllegalArgumentException, EssMAPIException
	{
		EssATTRIBUTE[] returnValue = null;
		EssNetClient netClient = null;

		short number = 0;
		String functionName = "EssCheckAttributes";
		if( !connection.isConnected(0, false, functionName, false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		EssUtilsDir.checkNull( connection, attributeNames, functionName, 2);

		netClient = connection.getSession();
		try
		{
			// The array length is narrowed to short and used both as the count sent and as the
			// bound of both loops; an empty array sends 0 and yields an empty result.
			number = (short) attributeNames.length;
			netClient.connect( connection.getServerName(),
			connection.getServerPort(),
			connection.getIfAppNative(),
			connection.getNativeCharset() );

			// The argument count covers the count item plus one item per name, e.g. three names
			// give 4.
			netClient.adNetSendRequest(
			11040,
			number + 1,
			connection.getLoginID() );

			netClient.adNetSendData( new Short( number ), 4, 2 );

			for( int i = 0; i < number; i++ )
			{
				netClient.adNetSendData( attributeNames[i], 10, 0 );
			}

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

			// The server answers with one short per name in the order sent, so values are paired
			// to names by index: the second short read belongs to attributeNames[1].
			returnValue = new EssATTRIBUTE[number];
			for( int i = 0; i < number; i++ )
			{
				short value = ( (Short)netClient.adNetReceiveData( (short) 4 ) ).shortValue();
				String attribute = attributeNames[i];
				returnValue[i] = new EssATTRIBUTE( attribute, value );
			}
			// Returning inside try still runs finally, so the session is disconnected only after
			// every value has been read.
			return returnValue;
		}
		catch( IOException e)
		{
			System.out.println("Exception : " + e.getMessage() );
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}

			netClient.close();

		}
	}

	/*--------------------------------------------------------------------------
	EssCancelProcess

	Cancels the current process on the server.
	--------------------------------------------------------------------------*/
	static void CancelProcess( Connection connection ) throws EssMAPIException
	{
		if( !connection.isConnected(3, false, "EssCancelProcess", false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		EssNetClient netClient = connection.getSession();

		try
		{
			// No connect here: the request goes out on the session as it is already open, with no
			// arguments.
			netClient.adNetSendRequest(
			10501,
			0,
			connection.getLoginID() );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

			int serverReturn = ( (Integer)netClient.adNetReceiveData( (short) 5 ) ).intValue();

			// Only a 0 answer closes the session and resets the state; any other value leaves both
			// untouched, and an IOException also leaves the session open.
			if( serverReturn == 0 )
			{
				netClient.reqDisconnect();
				netClient.close();
				connection.setState( (short) 0 );
			}


			return;
		}
		catch( IOException e)
		{
			System.out.println("Exception : " + e.getMessage() );
			throw new EssMAPIException( e.getMessage());
		}

	}

	/*--------------------------------------------------------------------------
	EssCancelProcessReport

	Cancels the current process on the server, skipping the messages the
	server sends until the end of the list, and returns the server's result.
	--------------------------------------------------------------------------*/
	static int CancelProcessReport( Connection connection ) throws EssMAPIException
	{
		String MethodName = "EssCancelProcessReport";
		int errCode = -1;

		if( !connection.isConnected(2, false, MethodName, false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		// Besides the connection check, the server must pass checkServerValidity before the cancel
		// request is sent.
		connection.checkServerValidity( MethodName );

		EssNetClient netClient = connection.getSession();
		try
		{
			netClient.adNetSendRequest(
			10501,
			0,
			connection.getLoginID() );

			// eof_tag is null, so the reference comparison in the loop condition ends the loop
			// once adNetReceiveData returns null; every message before that is read and discarded.
			String eof_tag = null;
			String msg = null;

			do
			{
				msg = (String)netClient.adNetReceiveData( (short) 10 );

				if( msg == null )
				{
					msg = eof_tag;
				}
			}
			while( msg != eof_tag );

			// The response header is read only after the message stream is drained, as the data
			// arrives ahead of it.
			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

			errCode = ( (Integer)netClient.adNetReceiveData( (short) 5 ) ).intValue();

			// As in CancelProcess, a nonzero code is returned to the caller with the session still
			// open and the state unchanged.
			if( errCode == 0 )
			{
				netClient.reqDisconnect();
				netClient.close();
				connection.setState( (short) 0 );
			}


		}
		catch( IOException e)
		{
			// On a transport failure the session is disconnected and closed before the exception
			// is rethrown, unlike the nonzero-code path.
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException ioe )
			{}

			netClient.close();

			System.out.println("Exception : " + e.getMessage() );
			throw new EssMAPIException( e.getMessage());
		}

		return errCode;
	}

	/*--------------------------------------------------------------------------
	EssResetPerfStats

	This function resets the performance statistics on the server.
	--------------------------------------------------------------------------*/
	static void ResetPerfStats( Connection connection, long autoDumpNumber, long traceLevel ) throws EssMAPIException
	{
		if( !connection.isConnected(0, false, "EssResetPerfStats", false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		EssNetClient netClient = connection.getSession();

		try
		{
			netClient.connect( connection.getServerName(), connection.getServerPort(), connection.getIfAppNative(), connection.getNativeCharset());

			netClient.adNetSendRequest(
			15801,
			2,
			connection.getLoginID() );
			// Both values are narrowed from long to int, keeping only the low 32 bits; e.g.
			// 4294967297 (2^32 + 1) is sent as 1.
			netClient.adNetSendData( new Integer( (int) autoDumpNumber ), 6, 4 );
			netClient.adNetSendData( new Integer( (int) traceLevel ), 6, 4 );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

		}
		catch( IOException e)
		{
			System.out.println("Exception : " + e.getMessage() );
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}
			netClient.close();
		}
	}

	/*--------------------------------------------------------------------------
	EssGetStatBufSize

	This function returns the size of the server-side statistics buffer.
	--------------------------------------------------------------------------*/
	static long GetStatBufSize( Connection connection ) throws EssMAPIException
	{
		if( !connection.isConnected(0, false, "EssGetStatBufSize", false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		EssNetClient netClient = connection.getSession();

		try
		{
			netClient.connect( connection.getServerName(), connection.getServerPort(), connection.getIfAppNative(), connection.getNativeCharset());
			netClient.adNetSendRequest(
			15802,
			0,
			connection.getLoginID() );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

			// The int answer is widened to long, so a negative value stays negative. This catch
			// does not print before rethrowing.
			return ( (Integer)netClient.adNetReceiveData( (short) 6 ) ).intValue();
		}
		catch( IOException e)
		{

			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}
			netClient.close();

		}
	}

	/*--------------------------------------------------------------------------
	EssDumpPerfStats

	This function returns the performance statistics to the caller.
	--------------------------------------------------------------------------*/
	static String DumpPerfStats( Connection connection ) throws EssMAPIException
	{
		EssNetClient netClient = null;

		if( !connection.isConnected(0, false, "EssDumpPerfStats", false) )
		{
			throw new EssMAPIException( 1030001 );
		}

		netClient = connection.getSession();

		try
		{
			netClient.connect( connection.getServerName(),
			connection.getServerPort(),
			connection.getIfAppNative(), connection.getNativeCharset() );

			netClient.adNetSendRequest(
			15803,
			1,
			connection.getLoginID() );

			// The single argument is always the fixed value 0; the caller has no way to change it.
			netClient.adNetSendData( new Integer( 0 ), 5, 4 );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

			// The statistics come back as one string, read after the error check.
			return (String)netClient.adNetReceiveData( (short) 10 );
		}
		catch( IOException e)
		{
			System.out.println("Exception : " + e.getMessage() );
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}

			netClient.close();

		}
	}

	/*--------------------------------------------------------------------------
	EssSetHATrace

	This function sends HA trace settings to the agent.
	--------------------------------------------------------------------------*/
	static void SetHATrace( Connection connection, short level, short debug, long buffer_size, long trace ) throws EssMAPIException
	{

		String functionName = "EssSetHATrace";

		// Unlike the other methods, a null connection is checked here and reported with the same
		// error as a lost connection.
		if( connection == null || !connection.isConnected(0, false, functionName) )
		{
			throw new EssMAPIException( 1030001 );
		}

		// older servers do not support this call
		if( connection.getServerVersion() < 413696 )
		{
			EssMessage message = new EssMessage( 1030730, 4, functionName, null );
			throw new EssMAPIException( message );
		}

		// The agent check comes after the version check, so a server below the threshold gets the
		// version message instead.
		connection.checkAgentValidity( functionName);

		EssNetClient netClient = connection.getSession();
		try
		{
			// Connects with only the server name and port, without the native flag and charset the
			// other methods pass.
			netClient.connect( connection.getServerName(),
			connection.getServerPort() );

			netClient.adNetSendRequest( 15804,
			4, connection.getLoginID() );

			netClient.adNetSendData( new Short( level  ), 3, 2 );

			netClient.adNetSendData( new Short( debug  ), 3, 2 );

			// buffer_size and trace are narrowed from long to int, so only their low 32 bits reach
			// the agent.
			netClient.adNetSendData( new Integer( (int) buffer_size ),
			5,
			4 );

			netClient.adNetSendData( new Integer( (int) trace ), 5, 4 );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

		}
		catch( IOException e)
		{
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{
			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}
			netClient.close();
		}
	}

	/*--------------------------------------------------------------------------
	EssGetClientSettings

	This function returns the client settings reported by the agent.
	--------------------------------------------------------------------------*/
	static long GetClientSettings( Connection connection ) throws EssMAPIException
	{
		if( connection == null || !connection.isConnected( 0, false, "EssGetClientSettings", true) )
		{
			throw new EssMAPIException( 1030001 );
		}


		EssNetClient netClient = connection.getSession();
		try
		{

			// The port comes from the session's agent port, not from the connection's server port.
			netClient.connect( connection.getServerName(),
			netClient.getAgentPort() );

			netClient.adNetSendRequest( 10060, 0, connection.getLoginID() );

			netClient.adNetReceiveResponse();
			EssMAPIDir.checkNetError( connection, netClient);

			// The int answer is widened with its sign, e.g. -1 becomes -1L, so bits above 31 are
			// never set.
			return ( (Integer)netClient.adNetReceiveData( (short) 6 ) ).longValue();
		}
		catch( IOException e)
		{
			throw new EssMAPIException( e.getMessage());
		}
		finally
		{

			try
			{
				netClient.reqDisconnect();
			}
			catch( IOException e1 )
			{
			}

			netClient.close();

		}
	}

	/**
	 * Accepts only ASCII 0-9, a-f and A-F, so later isLetter tests on checked characters see only
	 * a-f or A-F.
	 */
	private static boolean isxdigit(char ch)
	{
		return ((ch >= '0') && (ch <= '9')) || ((ch >= 'a') && (ch <= 'f')) || ((ch >= 'A') && (ch <= 'F'));
	}

	/*--------------------------------------------------------------------------
	EssIsLicenseValid

	This function returns true if the license key is valid.
	--------------------------------------------------------------------------*/
	static boolean IsLicenseValid( String licenseKey ) throws EssMAPIException
	{

		// A null key throws NullPointerException here; no EssMAPIException is raised.
		char[] licArray = licenseKey.toCharArray();

		int i = 0;
		int j = 0;
		int sums_calc_sum = 0;
		int sums_stored_sum = 0;
		int sums_calc[] = new int[SHR_CHECKSUMS];
		char case_buffer[] = new char[SHR_SERIALNUM_SIZE + 1 ];
		char stored_sums[] = new char[SHR_CHECKSUM_SIZE + 1 ];
		// The raw length includes separators, so passing this test does not ensure 27 hex digits;
		// fewer digits fail later, when a zero lands in stored_sums.
		if( licArray.length < 27 )
		{
			return false;
		}

		// keep only the hex digits; spaces and dashes are skipped, a line end stops
		for( i = 0, j = 0; j < licArray.length; j++ )
		{
			// Each character is written before it is tested; a space or dash leaves i unchanged,
			// so the next character overwrites it, e.g. "AB-CD" keeps "ABCD".
			case_buffer[i] = licArray[j];

			if( isxdigit( case_buffer[i] ) )
			{
				i++;
				continue;
			}
			// A line end stops the scan; anything after it is ignored.
			if( case_buffer[i] == '\n' || case_buffer[i] == '\r' )
			{
				case_buffer[i] = 0;
				break;
			}

			if( case_buffer[i] != ' ' && case_buffer[i] != '-' )
			{
				return false;
			}
		}
		// At most 34 hex digits may come before any line end, as the buffer holds 34 plus this
		// terminator.
		case_buffer[i] = 0;

		// take out the stored checksums at offset 19 and close the gap
		System.arraycopy( case_buffer, 19, stored_sums, 0, SHR_CHECKSUM_SIZE );

		// The copy happens in the loop condition and includes the terminator, so the remaining
		// digits stay terminated; e.g. 30 digits leave 22.
		for( i = 0; ( case_buffer[19 + i] = case_buffer[19 + SHR_CHECKSUM_SIZE + i] ) != '\0'; i++ )
		{
		}

		// NULLIFY the sums_calc array
		for( i = 0; i < SHR_CHECKSUMS; i++ )
		{
			sums_calc[i] = 0;
		}
		i = 0;
		int ptrindex = 0;
		// Digits go round-robin into the seven buckets: digit k adds its value to bucket k % 7,
		// e.g. "A1" adds 10 to bucket 0 and 1 to bucket 1.
		while( case_buffer[ptrindex] != 0 )
		{

			if( !isxdigit( case_buffer[ptrindex] ) )
			{
				return false;
			}

			// Letters here are a-f or A-F, giving values 10 to 15 after upper-casing.
			if( Character.isLetter( case_buffer[ptrindex] ) )
			{
				sums_calc[i] += ( Character.toUpperCase( case_buffer[ptrindex] ) - 'A' ) + 10;
			}
			else
			{
				sums_calc[i] += ( case_buffer[ptrindex] - '0' );
			}
			++i;

			if( i == SHR_CHECKSUMS )
			{
				i = 0;
			}
			ptrindex++;
		}

		// Each bucket sum is reduced to one hex digit, e.g. 37 becomes 5.
		for( i = 0; i < SHR_CHECKSUMS; ++i )
		{
			sums_calc[i] %= 16;
		}

		int errCount = 0;

		// A mismatch sets errCount instead of returning, so sums_stored_sum still totals all seven
		// digits for the final check; a non-hex digit ends at once.
		for( i = 0; i < SHR_CHECKSUMS; ++i )
		{
			char ch = stored_sums[i];

			if( !isxdigit( ch ) )
			{
				return false;
			}

			int value = Character.isLetter( ch ) ? 10 + Character.toUpperCase( ch ) - 'A'
												 : ch - '0';

			sums_stored_sum += value;
			if( value != sums_calc[i] )
			{
				errCount = 1;
			}
		}

		// After the loop i is 7, so this is the eighth stored digit.
		if( !isxdigit( stored_sums[i] ) )
		{
			return false;
		}

		// The eighth digit must equal the sum of the first seven mod 16, e.g. stored "1234567"
		// sums to 28, 28 % 16 = 12, so it must be 'C' or 'c'.
		if( ( sums_stored_sum % 16 ) != ( Character.isLetter( stored_sums[i] ) ? 10 + Character.toUpperCase( stored_sums[i] ) - 'A'
					 : stored_sums[i] - '0' ) )
		{
			errCount = 1;
		}

		// True only when all seven buckets matched and the eighth digit matched.
		return errCount != 1;
	}



}
