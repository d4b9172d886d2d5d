package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssMessageEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

public final class EssNetClientTimed
{
	/** Current network time used. */
	public static long nettime = 0;
	
	public static int conntt = 0;
	public static int closett = 0;
	public static int sendtt = 0;
	public static int recvtt = 0;
	
	/** Default Ralnetia port number: 1423  */
	public static final int AGENT_PORT = 1423;
	
	/** Input/output socket copy buffer size: 1000 */
	public final static short COPYBUFSIZE = 1000;
	
	/** Socket input/output stream buffers maximum size =(16 bytes header + 2032 bytes data): 2048 */
	public static final int MAXSIZE = 2048;
	/**
	 * Defines the number of times to check network I/O operation being completed.
	 * Default: 1000
	 */
	public static final int NETRETRYCOUNT = 1000;
	/** 
	 * Defines the number of  milliseconds to delay between network I/O
	 * operation checks.
	 * Default: 1000
	 */
	public static final int NETDELAY      = 1000;
	/**
	 * Defines the number of times to try connecting to network before reporting failure.
	 * Default: 5
	 */
	public static final int   NETCONNECTRETRY = 5;

	private static Object sync = new Object();
	
	static byte[] discdata = null;
	
	static
	{
		try
		{
			EssByteArrayOutputStream bos = new EssByteArrayOutputStream();
			EssDataOutputStream dos = new EssDataOutputStream(bos, false, null);
			EssNetPacketHeader netPacketHeader = new EssNetPacketHeader( 
					(short) 0x00ff, (short) 12, 0,
					(short) 0, (short) 0, (short) 0, (short) 1 );
			EssNetRequest essNetReq = new EssNetRequest((short)100, (short)8, 
					(short)10040, 0, (short)2048);
			netPacketHeader.writeToDataStream( dos );
			essNetReq.writeToDataStream( dos );
			discdata = bos.toByteArray();
		}
		catch( IOException ioe )
		{
			System.out.println("Error creating EssNetClientTimed. " + ioe);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Private Data

	///////
	// Packet arg counter for MSG/ERR tokens
	int  m_argsCount   = -1;

	///////
	// Header part 1 is what is sent to server.
	// Header part 2 is what is received from server. Part 2 also can be reused
	// by server.
	///////
	EssNetPacketHeader m_header = new EssNetPacketHeader();
	EssNetPacketHeader m_receiveHeader = new EssNetPacketHeader();

	///////
	// Feedback from server is packed in these objects
	///////
	EssNetToken        m_lastToken  = new EssNetToken();
	EssMessage         m_lastMesg   = new EssMessage();

	///////
	// Request must always be followed by at least one REQID token
	///////
	EssNetRequest m_req      = new EssNetRequest();

	///////
	// Streams for communicating through the network
	///////
	EssDataOutputStream m_outstream;
	EssDataInputStream  m_instream;
   	EssByteArrayOutputStream m_bos = new EssByteArrayOutputStream( MAXSIZE );
   	byte[] m_buf = new byte[ MAXSIZE ];
	EssByteArrayInputStream m_bis = new EssByteArrayInputStream( m_buf );

	///////
	// Socket reference
	///////
	Socket socket = null;
	boolean m_bConnected;
	
	// Port number.
	int m_port;

	//////////////////////////////////////////////////////////////////////////
	//Constructors
	//////////////////////////////////////////////////////////////////////////

	public EssNetClientTimed() throws IOException
	{
		m_outstream = new EssDataOutputStream( m_bos, false, null );
		m_instream = new EssDataInputStream(  m_bis, false, null );
	}
	
	public EssNetClientTimed(String host, int port)  throws IOException
	{
		//////////////////////////////////////////////////////////////////////////
		// Create a new socket
		//////////////////////////////////////////////////////////////////////////
		for (int i=0; i<NETCONNECTRETRY; i++)
		{
			try
			{
				socket = new Socket( host, port );
				m_bConnected = true;
				break;
			}
			catch(IOException e)
			{
				if (i==NETCONNECTRETRY-1)
				{
					throw e;
				}
			}
			
			try
			{
				Thread.sleep( 1000 );
			}
			catch( InterruptedException ie ) { }
		}

		socket.setTcpNoDelay( true ); // to disable Nagle's delay algorithm
		socket.setSoLinger(false, 0); // to disable timer of graceful disconnection.

		m_outstream = new EssDataOutputStream( m_bos, false, null );
		m_instream = new EssDataInputStream(  m_bis, false, null );
	}
	
	public EssNetClientTimed(int port) throws IOException
	{
		m_port = port;
		m_outstream = new EssDataOutputStream( m_bos, false, null );
		m_instream = new EssDataInputStream(  m_bis, false, null );
	}

	public Socket getSocket()
	{
		return socket;
	}

	//////////////////////////////////////////////////////////////////////////
	//
	// Function to connect the client socket to the given host and port.
	// Any previously connected socket is closed first; the connection is
	// retried NETCONNECTRETRY times before failing.
	//
	//////////////////////////////////////////////////////////////////////////
	public void connect(String host, int port) throws IOException
	{
		long s = System.currentTimeMillis();
		if ( host == null || host.length() == 0 ||  port <= 0 )
		{
			m_lastMesg = new EssMessage(
				1042015, 4, host, null );
			throw new IOException( "Network error: Cannot Locate Connect Information For [" +
				host + "]." );
		}

		//////////////////////////////////////////////////////////////////////////
		// Close the old socket
		//////////////////////////////////////////////////////////////////////////
		if ( socket != null )
			socket.close();

		//////////////////////////////////////////////////////////////////////////
		// Create a new socket
		//////////////////////////////////////////////////////////////////////////
		for (int i=0; i<NETCONNECTRETRY; i++)
		{
			try
			{
				socket = new Socket( host, port );
				m_bConnected = true;
				break;
			}
			catch(IOException e)
			{
				if (i==NETCONNECTRETRY-1)
				{
					throw e;
				}
			}

			try
			{
				Thread.sleep( 1000 );
			}
			catch( InterruptedException ie ) { }
		}

		socket.setTcpNoDelay( true ); // to disable Nagle's delay algorithm
		socket.setSoLinger(false, 0); // to disable timer of graceful disconnection.
		socket.setSoTimeout(1000000);

		init();

		s = System.currentTimeMillis() - s;
		System.out.println("conntime = " + s);
		conntt += s;
		nettime += s;
	}

	//////////////////////////////////////////////////////////////////////////
	//  Initializes values.
	//////////////////////////////////////////////////////////////////////////
	public void init()
	{
		//////////////////////////////////////////////////////////////////////////
		// Create all new data streams for connection that resets after each
		// request using these attributes.
		//////////////////////////////////////////////////////////////////////////
		m_bos = new EssByteArrayOutputStream( MAXSIZE );
		m_buf = new byte[ MAXSIZE ];
		m_bis = new EssByteArrayInputStream( m_buf );
		m_outstream = new EssDataOutputStream( m_bos, false, null );
		m_instream = new EssDataInputStream(  m_bis, false, null );
		m_outstream.reset();

		//////////////////////////////////////////////////////////////////////////
		// Create all new packet object for connection that resets after each
		// request using these attributes.
		//////////////////////////////////////////////////////////////////////////
		m_header        = new EssNetPacketHeader();
		m_receiveHeader        = new EssNetPacketHeader();
		m_lastToken    = new EssNetToken();
		m_lastMesg     = new EssMessage();
		m_req          = new EssNetRequest();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to close the connections and pass it to the caller
	//////////////////////////////////////////////////////////////////////////
	public void close()
	{
		try
		{
			long s = System.currentTimeMillis();
			socket.close();
			s = System.currentTimeMillis() - s;
			System.out.println("closetime = " + s);
			closett += s;
			nettime += s;
		}
		catch( Exception e )
		{
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Return the port number
	//////////////////////////////////////////////////////////////////////////
	public int getPort()
	{
		if ( socket == null || socket.getPort() == 0 )
			return m_port;
		return socket.getPort();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the data input stream used for received data.
	//////////////////////////////////////////////////////////////////////////
	public EssDataInputStream getDataInputStream()
	{
		return m_instream;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the data output stream used for outgoing data.
	//////////////////////////////////////////////////////////////////////////
	public EssDataOutputStream getDataOutputStream()
	{
		return m_outstream;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return sets the current header.
	// Also sets the m_argsCount based on what is in the header.
	//////////////////////////////////////////////////////////////////////////
	public void setHeader( EssNetPacketHeader header )
	{
		m_header = header ;
		m_argsCount = m_header.getNoOfArgs();
	}

	//////////////////////////////////////////////////////////////////////////
	// Sets the current header.
	// Sets the length from the data in the output stream before
	// adding the noOfArgs field.
	//////////////////////////////////////////////////////////////////////////
	public void setHeader( int noOfArgs, int tokens )
	{
		m_header.setLength( m_outstream.count() - 16 );
		m_header.setNoOfArgs( noOfArgs );
		m_header.setTokens( tokens );
		m_argsCount = noOfArgs;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the current packet header for received packets
	//////////////////////////////////////////////////////////////////////////
	public void setReceiveHeader( EssNetPacketHeader header )
	{
		m_receiveHeader = header ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the current request
	//////////////////////////////////////////////////////////////////////////
	public void setRequest( EssNetRequest request )
	{
		m_req = request ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the current request
	//////////////////////////////////////////////////////////////////////////
	public void setRequest( int nRequest, int nLoginId )
	{
		m_req.setReqCode( nRequest );
		m_req.setReqLoginid( nLoginId );
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the current request
	//////////////////////////////////////////////////////////////////////////
	public EssNetRequest getRequest()
	{
		return m_req;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the current header
	//////////////////////////////////////////////////////////////////////////
	public EssNetPacketHeader getHeader()
	{
		return m_header ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the current header for the received packet
	//////////////////////////////////////////////////////////////////////////
	public EssNetPacketHeader getReceiveHeader()
	{
		return m_receiveHeader ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the last message packet
	//////////////////////////////////////////////////////////////////////////
	public void setLastMesg( EssMessage mesg )
	{
		m_lastMesg = mesg ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the last message packet
	//////////////////////////////////////////////////////////////////////////
	public EssMessage getLastMesg()
	{
		return m_lastMesg ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the last token read from the received packet
	//////////////////////////////////////////////////////////////////////////
	public EssNetToken getLastToken()
	{
		return m_lastToken ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the last token read from the received packet
	//////////////////////////////////////////////////////////////////////////
	public void setLastToken( EssNetToken token )
	{
		m_lastToken = token ;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to initiate a send operation with a given header and the data
	// stored in the output stream.
	//////////////////////////////////////////////////////////////////////////
	public void sendRequest() throws IOException
	{
		if ( m_header == null || m_req == null )
			return ;

		//////////////////////////////////////////////////////////////////////////
		// Write the packet header and package the request data into the buffer
		//////////////////////////////////////////////////////////////////////////
		m_outstream.mark(0);
		m_header.writeToDataStream( m_outstream );
		m_req.writeToDataStream( m_outstream );

		///////
		// Write the packet out to the server socket connection
		///////
		OutputStream os = socket.getOutputStream();
		m_bos.writeTo( os );
		os.flush();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the data length of a token of the given type
	//////////////////////////////////////////////////////////////////////////
	protected int getTokenLength( Serializable o, int type )
	{
		int length = 0;
		switch ( type )
		{
		case 1:
		case 2:
		case 9:
			length = 1;
			break;

		case 3:
		case 4:
			length = 2;
			break;

		case 5:
		case 6:
		case 7:
		case 11:
		case 14:
			length = 4;
			break;

		case 8:
			length = 8;
			break;

		case 10:
			if ( o == null )
			{
				length = 1;
			}
			else if ( o instanceof String )
			{
				String s = (String) o;
				length = s.length() + 1;
			}
			else if ( o instanceof byte[] )
			{
				byte[] b = (byte[]) o;
				length = b.length;
			}
			break;

		case 100:
			length = 12;
			break;
		}
		return( length );
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the outgoing header and data.
	// and send this to the server immediately if no arguments follow
	//////////////////////////////////////////////////////////////////////////
	public void adNetSendRequest( int nRequest, int nArgsCount, int nLoginId ) throws IOException
	{
		m_req.setReqCode( nRequest );
		m_req.setReqLoginid( nLoginId );
		
		m_outstream.mark(16);
		m_req.writeToDataStream( m_outstream );
		
		m_header.setLength( 12 );
		m_header.setNoOfArgs( nArgsCount );
		m_header.m_nTokens = 1;
		if ( nArgsCount == 0 )
		{
			m_header.setCont( 0 );
			protocolSend();
			m_header.reset();
		}
		else
			m_argsCount = nArgsCount;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set args count
	//////////////////////////////////////////////////////////////////////////
	public void setArgsCount( int nArgsCount )
	{
		m_argsCount = nArgsCount;
		m_header.setNoOfArgs( nArgsCount );
		m_outstream.mark(16);
	}

	//////////////////////////////////////////////////////////////////////////
	// method to send a disconnect request to the server
	//////////////////////////////////////////////////////////////////////////
	public void sendDisconnectRequest() throws IOException
	{
		if ( !m_bConnected )
			return;

        OutputStream os = socket.getOutputStream();
		m_bos.reset();
		m_instream.reset();
		m_outstream.write( discdata );

		m_bos.writeTo( os );
		os.flush();
		m_bConnected = false;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to check whether the current socket is connected
	//////////////////////////////////////////////////////////////////////////
	public boolean getIfConnected()
	{
		return m_bConnected;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to initiate a send operation with a given header and the data
	// stored in the output stream.
	//////////////////////////////////////////////////////////////////////////
	public void sendData( byte[] data ) throws IOException
	{
		if ( data == null || data.length <= 0 )
			return;
		
		m_outstream.write( data, 0, data.length );      // write data

		///////
		// Write the packet out through the socket
		///////
        OutputStream os = socket.getOutputStream();
		m_bos.writeTo( os );
		os.flush();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to set the outgoing header and data.
	// and send this to the server if the data is too huge.
	//////////////////////////////////////////////////////////////////////////
	public void adNetSendData( Serializable o, int dataType, int dataSize ) throws IOException
	{
		int length = 0;
		int offset = 0;
		int newType = dataType;
		EssNetToken netToken = new EssNetToken();

		if ( o != null || dataType == 10 )
		{
			///////
			// Check for tokens mismatch
			///////
			if ( m_argsCount == 0 )
			{
				throw new IOException( "Too many arguments supplied for this request" );
			}

			///////
			// See if this data will fit into a current packet
			///////
			length = dataSize;
			if ( length == 0 )
			{
				length = getTokenLength( o, dataType );
			}
			int packageSize = 4 + length;
			int remainBytes = MAXSIZE - 16 -
									m_header.m_Length;

			///////
			// If it will not fit at all then make a gigantic copy
			/////// 
			if (packageSize > (MAXSIZE - 16))
			{
				///////
				// Prepackage the data if it will not fit this packet
				///////
				if( remainBytes < 20 )
				{
					sendContinue();
					remainBytes = MAXSIZE - 16;
				}

				///////
				// Write out the HUGEDATA authorization token
				///////
				ESS_CHUNK_T chunk = new ESS_CHUNK_T( 13, 6 );
				chunk.m_datatype = (short) dataType;
				chunk.m_datasize = length; // total remaining transfer length
				chunk.writeToDataStream( m_outstream );

				m_header.m_Length += 10;
				m_header.m_nTokens++;
				remainBytes -= 10;

				///////
				// Huge data is sent as maximum sized data chunks, one per
				// continued packet.
				///////
				remainBytes -= 10;
				while ( packageSize > remainBytes )
				{
					remainBytes -= 4;

					netToken.setType( 13 );
					netToken.setSize( remainBytes );
					netToken.writeToDataStream( m_outstream );

					if ( o != null && o instanceof byte[] )
					{
						m_outstream.write(
							( byte[] ) o, offset, remainBytes );
					}
					else if ( o != null )
					{
						throw new IOException(
							"Too large data not supported yet." );
					}
					m_header.m_Length += remainBytes + 4;
					m_header.m_nTokens++;

					offset += remainBytes;
					length -= remainBytes;

					///////
					// Send this as part of the current current packet
					///////
					sendContinue();

					///////
					// After the first packet, all data will be contained in current "new" packet
					///////
					remainBytes = MAXSIZE - 16;
					packageSize = 4 + length;
					m_outstream.reset();
					m_outstream.mark(16);
					m_header.reset();
				}
				newType = 13;
			}

			///////
			// Write the packet information is there is space for whole item 
			///////
			if ( packageSize > remainBytes )
			{
				sendContinue();
			}


			netToken.setType( newType );
			netToken.setSize( length );
			if ( newType != 12 && newType != 13 && newType != 50 )
			{
				netToken.writeTokenAndData( m_outstream, o );
			}
			else
			{
				netToken.writeToDataStream( m_outstream );
				if ( length > 0 )
					m_outstream.write(
						( byte[] ) o, offset, length );
			}

			m_header.m_Length += length + 4;
			m_header.m_nTokens++;

			///////
			// Count down the expected arguments
			///////
			if ( m_argsCount != -1 )
				m_argsCount--;
		}

		if ( ( o == null && dataType == 0 ) || m_argsCount == 0 )
		{
			m_header.setCont( 0 );
			protocolSend();
			m_header.reset();
		}

	}

	//////////////////////////////////////////////////////////////////////////
	// method to initiate a send of struct data.
	//////////////////////////////////////////////////////////////////////////
	public void adNetSendStruct( Serializable o, int structType ) throws IOException
	{
		byte[] b = EssNetToken.writeStruct( structType, o, false, null );

		adNetSendData( b, 50, b.length );
	}

	//////////////////////////////////////////////////////////////////////////
	// method to initiate a continuation of the current request/token
	//////////////////////////////////////////////////////////////////////////
	public void sendContinue() throws IOException
	{
		m_header.setCont( 1 );
		m_outstream.mark(0);
		m_header.writeToDataStream( m_outstream );

		protocolSend();

		m_outstream.reset();
		m_outstream.mark(16);
		m_header.reset();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to send the current request followed by a block of huge data.
	//////////////////////////////////////////////////////////////////////////
	public void adNetSendHugeData( byte[] o, short dataType ) throws IOException
	{
		int length = 0;
		int offset = 0;
		short newType;

		m_outstream.reset();
		m_outstream.mark(16);
		m_req.writeToDataStream( m_outstream );

		EssNetToken netToken = new EssNetToken();

		if( o != null )
		{
			///////
			// See if this data will fit into a current packet
			///////
			length = o.length;
			int packageSize = 4 + length;
			int remainBytes = MAXSIZE - 16 -
								m_header.m_Length;

			///////
			// If it will not fit at all then make a gigantic copy
			///////
			if (packageSize > (MAXSIZE - 16))
			{
				///////
				// Prepackage the data if it will not fit this packet
				///////
				if( remainBytes < 20 )
				{
					sendContinue();
					remainBytes = MAXSIZE - 16;
				}

				///////
				// Write out the HUGEDATA authorization token
				///////
				ESS_CHUNK_T chunk = new ESS_CHUNK_T( 13, 6 );
				chunk.m_datatype = dataType;
				chunk.m_datasize = length; // total remaining transfer length
				chunk.writeToDataStream( m_outstream );

				m_header.m_Length += 10;
				m_header.m_nTokens++;
				remainBytes -= 10;

				///////
				// Huge data is sent as maximum sized data chunks, one per
				// continued packet.
				///////
				offset = 0;
				while ( packageSize > remainBytes )
				{
					remainBytes -= 4;

					netToken.setType( 13 );
					netToken.setSize( remainBytes );
					netToken.writeToDataStream( m_outstream );

					m_outstream.write( o, offset, remainBytes );

					m_header.m_Length += remainBytes + 4;
					m_header.m_nTokens++;

					offset += remainBytes;
					length -= remainBytes;

					///////
					// Send this as part of the current current packet
					///////
					sendContinue();

					///////
					// After the first packet, all data will be contained in current "new" packet
					///////
					remainBytes = MAXSIZE - 16;
					packageSize = 4 + length;
				}
				newType = 13;
			}
			else
			{
				newType = dataType;
			}

			///////
			// Write the packet information is there is space for whole item 
			///////
			if ( packageSize > remainBytes )
			{
				sendContinue();
			}


			netToken.setType( newType );
			netToken.setSize( length );
			netToken.writeToDataStream( m_outstream );

			if ( length > 0 )
				m_outstream.write( o, offset, length );

			m_header.m_Length += length + 4;
			m_header.m_nTokens++;
		}

		m_header.setCont( 0 );
		protocolSend();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to immediately sends the outgoing header and data.
	//////////////////////////////////////////////////////////////////////////
	public void protocolSend() throws IOException
	{
		long s = System.currentTimeMillis();

		m_outstream.mark(0);
		m_header.writeToDataStream( m_outstream );

		if ( m_bos.getPos() > 0 )
		{
			///
			// Write the packet out to the server socket connection
			///
            OutputStream os = socket.getOutputStream();
			m_bos.writeTo( os );
			os.flush();
		}
		m_outstream.reset();

		s = System.currentTimeMillis() - s;
		System.out.println("sendtime = " + s);
		sendtt += s;
		nettime += s;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to immediately sends the outgoing header and data.
	//////////////////////////////////////////////////////////////////////////
	public void adNetSendResponse( int nStatus, int nArgsCount ) throws IOException
	{
		m_header.setStatus( nStatus );
		m_header.setNoOfArgs( nArgsCount );
		m_argsCount = nArgsCount;

		if ( nArgsCount == 0 )
		{
			protocolSend();
		}
	}

    //////////////////////////////////////////////////////////////////////////
    // method to receive the incoming data and packet header from the
    // connection
    // Receive only the header part and the data will be stored in the
    // instream for the calling process to process the data.
    //
    // returns an error code or 0 if no error. Get the last message from
    // getLastMesg.
    //////////////////////////////////////////////////////////////////////////
    public int receiveResponse() throws IOException
    {
		int offset = 0;

		////////////////
		// Receive out the data
		////////////////

		InputStream is = socket.getInputStream();
		for ( int inRetryCount = 0; inRetryCount < NETRETRYCOUNT; inRetryCount++ )
		{
			offset += is.read( m_buf, offset, 16 - offset );

			if ( offset >= 16 )
				break;

			Thread.yield();
		}
		
		if ( offset < 16 )
		{
			throw new IOException( "Network error: The client or server timed out waiting to receive data using TCP/IP.Check network connections.  Increase the NetRetryCount and/or NetDelay values in the RALNETIA.CFG file. Update this file on both client and server.  Restart the client and try again." );
		}

		// return m_bis buffer back to starting position
		m_bis.reset(0);
	
		///////
		// Read the header info out from the start position
		///////
		m_receiveHeader.readFromDataStream( m_instream );

		if (m_receiveHeader == null)
		{
			throw new IOException( "receiveresponse : Corrupt input stream. " );
		}

		int nLength = m_receiveHeader.getLength();

		if ( nLength == 0 )
		{

			///////
			// Header only response
			///////
			return 0;
		}

		if ( nLength < 0 || nLength > Integer.MAX_VALUE - 16 )
		{
			throw new IOException( "receiveresponse : Corrupt input stream. " );
		}

		///////
		// Read the rest of the packet data in the buffer
		///////
		if ( nLength > m_buf.length - 16 )
		{
			byte[] b = m_buf;
			m_buf = new byte[ nLength + 16 ];
			System.arraycopy( b, 0, m_buf, 0, 16 );
			m_bis.setBuffer( m_buf );
		}

		offset = 0;

		for ( int inRetryCount = 0; inRetryCount < NETRETRYCOUNT; inRetryCount++ )
    	{
        	// read in rest of packet
			offset += is.read( m_buf, 16 + offset, nLength - offset );

        	if ( offset >= nLength )
        		break;

			Thread.yield();
		}
				
		if ( offset < nLength  )
			throw new IOException( "Network error: The client or server timed out waiting to receive data using TCP/IP.Check network connections.  Increase the NetRetryCount and/or NetDelay values in the RALNETIA.CFG file. Update this file on both client and server.  Restart the client and try again." );
        	
		int length = nLength + 16;

		if ( m_receiveHeader.getCont() != 0 )
		{
			EssByteArrayInputStream bis;
			EssDataInputStream dis;
			EssNetPacketHeader nph = new EssNetPacketHeader();
			byte[] b = new byte[ 16 ];

			bis = new EssByteArrayInputStream( b );
			dis = new EssDataInputStream( bis, false, null );

			while ( true )
			{
				readFully( is, b, 0, 16 );

				nph.readFromDataStream( dis );
				if ( nph.getStatus() != 0 )
				{
					m_receiveHeader.setStatus( nph.getStatus() );
					throw new IOException( "receiveresponse : " +
									"Corrupt input stream. " +
									"Error: " + nph.getStatus() );
				}

				nLength = nph.getLength();
				if ( nLength < 0 || nLength > Integer.MAX_VALUE - length )
				{
					throw new IOException( "receiveresponse : Corrupt input stream. " );
				}
				if ( length + nLength > m_buf.length )
				{
					byte[] a = m_buf;
					m_buf = new byte[ length + nLength ];
					System.arraycopy( a, 0, m_buf, 0, length );
				}

				readFully( is, m_buf, length, nLength );
        	
				m_receiveHeader.setTokens( m_receiveHeader.getTokens() + nph.getTokens() );

				dis.reset();

				length += nLength; // offset

				if ( nph.getCont() == 0 )
					break;
			}

			m_bis.setBuffer( m_buf );
			m_bis.setCount( length );

			dis.close();
		}

		m_lastToken.readFromDataStream( m_instream );
		while ( m_lastToken != null &&
				( m_lastToken.getType() == 200 ||
				  m_lastToken.getType() == 201 ) )
		{
			if ( m_lastToken.getType() == 200 )
			{
				m_receiveHeader.decrementTokens();
				m_lastMesg = (EssMessage) m_lastToken.readData( m_instream );
			}
			else if ( m_lastToken.getType() == 201 )
			{
				m_receiveHeader.decrementTokens();
				EssMessageEx esx = (EssMessageEx) m_lastToken.readData(
							m_instream );
				String s = esx.adBuildMessageEx();
				m_lastMesg.setErrorNo( esx.getMessageNo() );
				m_lastMesg.setMsgLevel( esx.getSeverityLevel() );
				m_lastMesg.setMessage( s );
			}

			if ( m_lastMesg.getMsgLevel() >= 4 )
			{
				this.sendDisconnectRequest();
				return m_lastMesg.getErrorNo();
			}
			m_lastToken.readFromDataStream( m_instream );
		}

		return 0;
	}
	
    //////////////////////////////////////////////////////////////////////////
    // method to receive the incoming data and packet header from the
    // server.
    // Receive only the header part and the data will be stored in the
    // instream for the calling process to process the data.
    //////////////////////////////////////////////////////////////////////////
    public int adNetReceiveResponse() throws IOException
    {
		return receiveResponse2();
	}

	//////////////////////////////////////////////////////////////////////////
	// method to receive the incoming data and packet header from the
	// conenction
	// Receive only the header part and the data will be stored in the
	// instream for the calling process to process the data.
	//////////////////////////////////////////////////////////////////////////
	public int receiveResponse2() throws IOException
	{
		int datasize = 0;
		long s = System.currentTimeMillis();
		m_receiveHeader.getCont();

		////////////////
		// Receive out the data
		////////////////
		InputStream is = socket.getInputStream();
		for ( int inRetryCount = 0; inRetryCount < NETRETRYCOUNT; inRetryCount++ )
		{
        	// read the header
        	int nRead = is.read( m_buf, datasize , 16 - datasize );
        	if ( nRead < 0 )
        		break;
        	datasize += nRead;

        	if ( datasize >= 16 )
        		break;

			Thread.yield();
		}
		
		if ( datasize < 16 )
		{
			throw new IOException( "Network error: The client or server timed out waiting to receive data using TCP/IP.Check network connections.  Increase the NetRetryCount and/or NetDelay values in the RALNETIA.CFG file. Update this file on both client and server.  Restart the client and try again." );
		}

    	// return m_bis buffer back to starting position
		m_bis.reset(0);
	
		///////
		// Read the packet data in the buffer
		///////
		m_receiveHeader.readFromDataStream( m_instream );

		if (m_receiveHeader == null)
		{
			throw new IOException( "receiveresponse : Corrupt input stream. " );
		}

		int nLength = m_receiveHeader.getLength();

		if ( nLength == 0 )
		{

			///////
			// Header only response
			///////
			return 0;
		}

		if ( nLength < 0 || nLength > Integer.MAX_VALUE - 16 )
		{
			throw new IOException( "receiveresponse : Corrupt input stream. " );
		}

		if ( nLength > m_buf.length - 16 )
		{
			byte[] b = m_buf;
			m_buf = new byte[ nLength + 16 ];
			System.arraycopy( b, 0, m_buf, 0, 16 );
			m_bis.setBuffer( m_buf );
		}

		datasize = 0;

		for ( int inRetryCount = 0; inRetryCount < NETRETRYCOUNT; inRetryCount++ )
    	{
        	// read in rest of packet
			datasize += is.read( m_buf, 16 + datasize, nLength - datasize );

        	if ( datasize >= nLength )
        		break;

			Thread.yield();
		}
				
		if ( datasize < nLength  )
			throw new IOException( "Network error: The client or server timed out waiting to receive data using TCP/IP.Check network connections.  Increase the NetRetryCount and/or NetDelay values in the RALNETIA.CFG file. Update this file on both client and server.  Restart the client and try again." );
        	
		m_lastToken.readFromDataStream( m_instream );
		while ( m_lastToken != null &&
				( m_lastToken.getType() == 200 ||
				  m_lastToken.getType() == 201 ) )
		{
			if ( m_lastToken.getType() == 200 )
			{
				m_receiveHeader.decrementTokens();
				m_lastMesg = (EssMessage) m_lastToken.readData( m_instream );
			}
			else if ( m_lastToken.getType() == 201 )
			{
				m_receiveHeader.decrementTokens();
				EssMessageEx esx = (EssMessageEx) m_lastToken.readData(
							m_instream );
				String msgText = esx.adBuildMessageEx();
				m_lastMesg.setErrorNo( esx.getMessageNo() );
				m_lastMesg.setMsgLevel( esx.getSeverityLevel() );
				m_lastMesg.setMessage( msgText );
			}

			if ( m_lastMesg.getMsgLevel() >= 4 )
			{
				this.sendDisconnectRequest();
				return m_lastMesg.getErrorNo();
			}
			m_lastToken.readFromDataStream( m_instream );
		}

		// pop back the last token
		m_bis.setPos( m_bis.getPos() - 4 );

		s = System.currentTimeMillis() - s;
		System.out.println("recvtime = " + s);
		recvtt += s;
		nettime += s;
		
		return 0;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to receive the incoming data and packet header from the
	// connection, optionally reporting failures as EssMAPIException.
	// Receive only the header part and the data will be stored in the
	// instream for the calling process to process the data.
	//////////////////////////////////////////////////////////////////////////
	private int receiveResponse3( boolean bThrowsException ) throws EssMAPIException, IOException
	{
		int nStatus = 0;

		if ( !bThrowsException )
			return receiveResponse2();

		try
		{
			if ( receiveResponse2() != 0 && m_lastMesg != null )
				throw new EssMAPIException( m_lastMesg );

			nStatus = m_receiveHeader.getStatus();
			if ( nStatus != 0 )
			{
				throw new EssMAPIException( nStatus );
			}
		}
		catch( IOException ioe )
		{
			throw new EssMAPIException( ioe.getMessage() );
		}
		
		return nStatus;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to receive data of huge size
	//////////////////////////////////////////////////////////////////////////
	public int adNetReceiveHugeDataOrg( int nHugeDataType ) throws IOException
	{
		String s;
		int nLengthRead = 0;

		byte[] buf = m_buf;
		m_bis.getPos();
        
        while (m_lastToken != null &&
				( m_lastToken.getType() == 200 ||
					m_lastToken.getType() == 201 ) )
		{
			if ( m_lastToken.getType() == 200 )
			{
				m_receiveHeader.decrementTokens();
				m_lastMesg = (EssMessage) m_lastToken.readData( m_instream );
			}
            else if ( m_lastToken.getType() == 201 )
			{
				m_receiveHeader.decrementTokens();
				EssMessageEx esx = (EssMessageEx) m_lastToken.readData(
					m_instream );
				s = esx.adBuildMessageEx();
				m_lastMesg.setErrorNo( esx.getMessageNo() );
				m_lastMesg.setMsgLevel( esx.getSeverityLevel() );
				m_lastMesg.setMessage( s );
			}

			if ( m_lastMesg.getMsgLevel() >= 4 )
			{
				this.sendDisconnectRequest();
				return m_lastMesg.getErrorNo();
			}
			m_lastToken.readFromDataStream( m_instream );
		}

		ESS_CHUNK_T chunk = null;

		if ( m_lastToken.getType() == 13 )
		{
			chunk = new ESS_CHUNK_T( m_lastToken.getType(),
				m_lastToken.getSize() );
			chunk.readDataFromStream( m_instream );

			if ( nHugeDataType != 0 &&
							nHugeDataType != chunk.m_datatype )
			{
				throw new IOException(
					"Invalid structure type.  An application protocol error might exist between server and client processes." );
			}

			buf = new byte[ m_buf.length ];
			///////
			// Read in the first packet
			///////
			m_lastToken.readFromDataStream( m_instream );
			if ( m_lastToken.getType() == 13 )
			{
				///////
				// Loop through and continue to pick up smaller big data payloads
				///////
				while (m_lastToken.getType() == 13) {

					System.arraycopy( m_buf, m_bis.getPos(), buf,
						nLengthRead, m_lastToken.getSize() );
						
					///////
					// Skip past the size of the chunk already read into the buffers
					///////
					nLengthRead += m_lastToken.getSize();
					m_bis.setPos( m_bis.getPos() + m_lastToken.getSize() );

					///////
					// Stop when there is no more data in the buffer
					///////
					if (m_bis.available() <= 0)
						break;
					else {
		                m_lastToken.readFromDataStream( m_instream );
					}
				}
				///////
				// Copy the rest of the buffer, including the token just read
				///////
				int size = 0;
				if (m_lastToken.getType() != 13)
				{
	                size = m_bis.getCount() - m_bis.getPos() + 4;
	                System.arraycopy( m_buf, m_bis.getPos() - 4,
		                buf, nLengthRead, size );
	            }

				///////
				// Remove old stream and use huge stream from now on
				///////
				m_buf = buf;
	            m_bis.setBuffer( m_buf );
				m_bis.setPos( 0 );
				m_bis.setCount( nLengthRead + size );

				m_lastToken.setType( chunk.m_datatype );
            }
		}
		else
		{
			if ( nHugeDataType != 0 &&
							nHugeDataType != m_lastToken.getType() )
			{
				throw new IOException(
					"Invalid structure type.  An application protocol error might exist between server and client processes." );
			}
		}
		
		return 0;
	}

	public int adNetReceiveHugeData( int dataType ) throws IOException
	{
		byte[] buf = null;
		EssNetToken netToken;
		int nCount = 0;
		int offset = 0;

		netToken = new EssNetToken();

		if ( m_receiveHeader.m_nTokens == 0 )
		{
			if ( m_receiveHeader.getCont() == 0 )
				return 0;
			else
				receiveResponse2();
		}

		m_receiveHeader.m_nTokens--;
		netToken.readFromDataStream( m_instream );

		ESS_CHUNK_T chunk = null;

		if ( netToken.getType() == 13 )
		{
			chunk = new ESS_CHUNK_T( m_lastToken.getType(),
				m_lastToken.getSize() );
			chunk.readDataFromStream( m_instream );

			if ( dataType != 0 &&
							dataType != chunk.m_datatype )
			{
				throw new IOException(
					"Invalid structure type.  An application protocol error might exist between server and client processes." );
			}

			if ( chunk.m_datasize > 0 )
				buf = new byte[ ( chunk.m_datasize / MAXSIZE ) * MAXSIZE + MAXSIZE ];

			netToken.readFromDataStream( m_instream );

			while (netToken.getType() == 13)
			{
				if ( chunk.m_datasize == -1 )
				{
					byte[] b = buf;
					buf = new byte[nCount+netToken.getSize()];
					if ( b != null )
						System.arraycopy( b, 0, buf, 0, b.length );
				}

				m_instream.read( buf, offset, netToken.getSize() );

				nCount += netToken.getSize();
				offset = nCount;
				m_receiveHeader.m_nTokens--;

				if ( m_receiveHeader.m_nTokens > 0 )
				{
					break;
				}
				else if ( m_receiveHeader.getCont() == 0 )
				{
					break;
				}
				else if ( chunk.m_datasize != -1 && nCount >= chunk.m_datasize )
				{
					break;
				}
				else
				{
					receiveResponse2();

					netToken.readFromDataStream( m_instream );
				}
			}

			///////
			// Copy the remaining tokens of the packet behind the data
			///////
			int size = 0;
			if ( m_receiveHeader.hasTokens() && nCount == chunk.m_datasize )
			{
				size = m_receiveHeader.getLength() -
						m_bis.getPos() + 16;
				System.arraycopy( m_buf, m_bis.getPos(),
								buf, nCount, size );
			}

			///////
			// Remove old stream and use huge stream from now on
			///////
			m_buf = buf;
            m_bis.setBuffer( m_buf );
			m_bis.setPos( 0 );
			m_bis.setCount( nCount + size );

			m_lastToken.setType( chunk.m_datatype );

            m_instream.setSwap( false );

			return nCount;
		}

		if ( dataType != 0 &&
						dataType != netToken.getType() )
		{
			throw new IOException(
				"Invalid structure type.  An application protocol error might exist between server and client processes." );
		}
		m_instream.setSwap( false );

		return 0;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to return the data read by request command.
	// Data type may not be known if it is 0
	//////////////////////////////////////////////////////////////////////////
	public Object adNetReceiveData( short shDataType ) throws IOException
	{
		String s;
		Object o = null;
		int nCount = 0;
		int size = 0;
		byte[] buf;

		boolean bLoop = true;

		while (bLoop)
		{
			if ( !m_receiveHeader.hasTokens() )
			{
				if ( m_receiveHeader.getCont() == 0 )
					return o;

				int nReturn = receiveResponse2();
				
				if ( nReturn != 0 || m_receiveHeader.getStatus() != 0 )
					throw new IOException(
						"Protocol error. Error: " +
						m_receiveHeader.getStatus() );
			}

			m_lastToken.readFromDataStream( m_instream );

			m_receiveHeader.decrementTokens();

			if ( m_lastToken.getType() == 200 )
			{
				m_lastMesg = (EssMessage)  m_lastToken.readData(
					m_instream );
				if ( m_lastMesg.getMsgLevel() >= 4 )
				{
					this.sendDisconnectRequest();
					throw new IOException( m_lastMesg.getMessage() );
				}
			}
			else if ( m_lastToken.getType() == 201 )
			{
				EssMessageEx esx = (EssMessageEx) m_lastToken.readData(
					m_instream );
				s = esx.adBuildMessageEx();
				m_lastMesg.setErrorNo( esx.getMessageNo() );
				m_lastMesg.setMsgLevel( esx.getSeverityLevel() );
				m_lastMesg.setMessage( s );

				if ( m_lastMesg.getMsgLevel() >= 4 )
				{
					this.sendDisconnectRequest();
					throw new IOException( m_lastMesg.getMessage() );
				}
			}
			else
			{
				bLoop = false;

				buf = null;
				ESS_CHUNK_T chunk = null;

				if ( m_lastToken.getType() == 13 )
				{
					chunk = new ESS_CHUNK_T( m_lastToken.getType(),
						m_lastToken.getSize() );
					chunk.readDataFromStream( m_instream );

					if ( shDataType != 0 &&
									shDataType != chunk.m_datatype )
					{
						m_lastMesg = new EssMessage( 1040004, 6 );
						
						throw new IOException(
							"Invalid structure type.  An application protocol error might exist between server and client processes." );
					}
					else
					{
						if ( chunk.m_datasize == -1 )
							buf = null;
						else
						{
							int nMod = chunk.m_datasize / MAXSIZE;
							buf = new byte[ ( nMod + 1 ) * MAXSIZE ];
						}

						m_lastToken.readFromDataStream( m_instream );
						while (m_lastToken.getType() == 13) {
							if ( chunk.m_datasize == -1 )
							{
								byte[] b = buf;
								buf = new byte[ nCount + m_lastToken.getSize() ];
								if ( b != null )
									System.arraycopy( b, 0, buf, 0, b.length );
							}

							m_instream.read( buf, nCount,
								m_lastToken.getSize() );

							nCount += m_lastToken.getSize();
							m_receiveHeader.decrementTokens();

							if ( m_receiveHeader.getTokens() > 0 )
							{
								break;
							}
							else if ( m_receiveHeader.getCont() == 0 )
							{
								break;
							}
							else if ( chunk.m_datasize != -1 && nCount >= chunk.m_datasize )
							{
								break;
							}
							else
							{
								size = receiveResponse2();
								if ( size != 0 || m_receiveHeader.getStatus() != 0 )
									throw new IOException(
										"Protocol error" );

								m_lastToken.readFromDataStream( m_instream );
							}
						}
					}

					///////
					// Copy the remaining tokens of the packet behind the data
					///////
					size = 0;
					if ( m_receiveHeader.hasTokens() && nCount == chunk.m_datasize )
					{
						size = m_receiveHeader.getLength() -
								m_bis.getPos() + 16;
						System.arraycopy( m_buf, m_bis.getPos(),
										buf, nCount, size );
					}

					m_buf = buf;
					m_bis.setBuffer( m_buf );
					m_bis.setPos( 0 );
					m_bis.setCount( nCount + size );

					m_lastToken.setType( chunk.m_datatype );
					m_lastToken.setSize( nCount );
					o = m_lastToken.readData( m_instream );
				}
				else
				{
					if ( shDataType != 0 &&
										shDataType != m_lastToken.getType() )
					{
						m_lastMesg = new EssMessage( 1040004, 6 );
						throw new IOException(
							"Invalid structure type.  An application protocol error might exist between server and client processes." );
					}
					o = m_lastToken.readData( m_instream );
				}
			}
		} // while bLoop

		return o;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// method to return the Struct at the current buffer position
    //
    // shType: the type of struct expected
	//////////////////////////////////////////////////////////////////////////
	public Object adNetReceiveStruct( short shType ) throws IOException
	{
		return adNetReceiveStruct( shType, null );
	}
	public Object adNetReceiveStruct( short shType, Connection conn ) throws IOException
	{
		Object oRc = null;
		short shActType = 0;  // the actual type received

		///////
		// Read the type and size of the struct identifier
		///////
		oRc = (Short)adNetReceiveData( (short) 50 );
		if ( oRc == null )
            return null; // No error: count returned is 0

        short shX = m_instream.readSwapsafeShort();
        m_instream.readSwapsafeShort();

		///////
		// Perform adjustment if necessary for endian difference
		///////
		if ( shX == 85 )
        {
             shX = 88;
        }
        else if ( shX == 88 )
        {
            shX = 85;
        }
        
        if ( shX == 86 )
        {
             shX = 89;
        }
        else if ( shX == 89 )
        {
            shX = 86;
        }

        shActType = shX;
        if ( shActType != shType )
        {
			m_lastMesg = new EssMessage( 1040004, 6 );
			throw new IOException(
			  "Invalid structure type.  An application protocol error might exist between server and client processes." );
        }

		///////
		// Read in the binary struct values generally for strings
		///////
        oRc = EssNetToken.readStruct( m_instream, shActType, conn );

		return oRc;
	}

	//////////////////////////////////////////////////////////////////////////
	// method to disconnect from the server
	//////////////////////////////////////////////////////////////////////////
	public void reqDisconnect()
		throws EssMAPIException, IOException
	{
		int nErrorCode = 0;

		if ( this.getIfConnected() ) {

			sendDisconnectRequest();
		
			nErrorCode = receiveResponse2();
			if ( nErrorCode != 0 )
				throw new EssMAPIException( m_lastMesg );
			else if ( m_receiveHeader.getStatus() != 0 )
				throw new EssMAPIException( m_receiveHeader.getStatus() );
		}
	}

	public void sendTestSpeedRequest( byte[] dataBlob ) throws IOException
	{
		try
		{
			if ( m_header == null || m_req == null )
				return ;
		
			EssByteArrayOutputStream bos = null;
			EssDataOutputStream dos = null;
			EssNetPacketHeader netPacketHeader = null;
			EssNetRequest essNetReq = null;
			
			bos = new EssByteArrayOutputStream();
			dos = new EssDataOutputStream(bos, false, null);
			m_header.writeToDataStream( dos );
			m_req.writeToDataStream( dos );
	
			///////
			// Append the packet data to the request
			///////
			if ( dataBlob != null && dataBlob.length > 0 )
			{
				dos.write( dataBlob, 0, dataBlob.length );
			}
				
			byte[] reqData = bos.toByteArray();
			bos.reset();
	
			netPacketHeader = new EssNetPacketHeader( 
				(short) 0x00ff, (short) 12, 0,
				(short) 0, (short) 0, (short) 0, (short) 1 );
			essNetReq = new EssNetRequest((short)100, (short)8, 
				(short)10040, 0, (short)2048);
			netPacketHeader.writeToDataStream( dos );
			essNetReq.writeToDataStream( dos );
			byte[] discnReq = bos.toByteArray(); // Disconnect Request
			
			Socket socket;
			OutputStream os;
			InputStream is;
			EssByteArrayInputStream bis;
			EssDataInputStream dis;
			String[] sa;
			EssNetToken netToken;
			byte[] buf = new byte[300];
			long s = System.currentTimeMillis();

			for (int j = 0; j < 100; j++) {

			socket = new Socket( InetAddress.getLocalHost(), getPort() );
			try
			{
			socket.setTcpNoDelay( false ); // to USE Nagle's delay algorithm
			os = socket.getOutputStream();
			is = socket.getInputStream();
			os.write( reqData );
			os.flush();

			is.read( buf, 0, 16 );
	
			bis = new EssByteArrayInputStream( buf );
			dis = new EssDataInputStream(bis, false, null);
	
			netPacketHeader.readFromDataStream( dis );
			if ( netPacketHeader.getStatus() != 0 )
			{
				break;
			}

			int n = netPacketHeader.getLength();
			if ( n == 0 )
			{
				break;
			}
			if ( n < 0 || n > buf.length - 16 )
			{
				break;
			}
			is.read( buf, 16, n );
	
			sa = new String[netPacketHeader.getTokens()];
			netToken = new EssNetToken();
			for ( int i = 0; i < netPacketHeader.getTokens(); i++ )
			{
				sa[i] = (String) netToken.readTokenAndData( dis );
			}

			os.write( discnReq );
			os.flush();
		
			n = is.read( buf, 0, 16 );
		
			is.close();
			os.close();
			socket.close();

			}
			finally
			{
				socket.close();
			}

			} // for loop

			System.in.read();

		} 
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("ERROR:  " + e.getMessage());
		}
	}
	
	private static void readFully( InputStream is, byte[] b, int off, int len ) throws IOException
	{
		while ( len > 0 )
		{
			int n = is.read( b, off, len );
			if ( n < 0 )
				throw new IOException( "receiveresponse : Corrupt input stream. " );
			off += n;
			len -= n;
		}
	}

	public static native void sendEdsData( int height, byte[] data );
	public static native byte[] recvEdsData();
}
