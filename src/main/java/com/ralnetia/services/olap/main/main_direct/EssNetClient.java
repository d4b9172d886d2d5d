package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.grid.grid_direct.EssGAPIDir;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssMessageEx;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.system.EnvVars;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * This is a network client. All the higher layers interface to the network through this class.
 * @hidden
 */

public class EssNetClient implements Cloneable
{
	static int DEFAULT_AGENT_PORT				= 1423;
	static int DEFAULT_MY_OLAP_AGENT_PORT		= 4321;
	public static final short COPYBUFSIZE = 1000;
	protected static final int MAXSIZE			= 2048;
	protected static int NETRETRYCOUNT			= 600;
	protected static int NETDELAY				= 200;
	protected static int NETCONNECTRETRY		= 3;
	protected static boolean   NETDEBUG		    = false;
	protected static int NETSOCKETTIMEOUT		= 200;
	protected static int NETCONNECTTIMEOUT		= 10000;
	protected static Object sync = new Object();


	protected int						m_argsCount		= -1;
	protected EssNetPacketHeader        m_header	   	= new EssNetPacketHeader();
	protected EssNetPacketHeader        m_receiveHeader	= new EssNetPacketHeader();

	protected EssNetToken               m_lastToken	   	= new EssNetToken();
	protected EssMessage                m_lastMesg	   	= new EssMessage();
	protected EssNetRequest             m_req	= new EssNetRequest();

	protected EssDataOutputStream						m_outstream;
    protected EssDataInputStream						m_instream;

    protected EssByteArrayOutputStream                         m_bos 		= new EssByteArrayOutputStream(MAXSIZE);
    
	protected byte[]									m_buf 		= new byte[MAXSIZE];
    
	protected EssByteArrayInputStream m_bis 		= new EssByteArrayInputStream(m_buf);
    protected Socket 					socket			= null;
	protected boolean                   m_bConnected;

    /**
     * specifies If Ralnetia Server is native or not,  Default value is obtained
     * from Constants.getIfNative()
     */
	protected boolean 					m_isServerNative = Constants.getIfNative();	

	/**
	 * server native charset
	 */
    protected String 					m_charset = Constants.getEncoding();

    
    // MyOLAP
    protected boolean 					m_bMyOlapEnabled = false;

    protected int 						m_port;

    // Agent Port
    protected int 						m_agentPort			= DEFAULT_AGENT_PORT;

    protected int 						m_myOlapAgentPort	= DEFAULT_MY_OLAP_AGENT_PORT;
    // MyOLAP end

	protected static byte[] discdata;

	protected short			 m_ulonglongSize=4;	
	
	static
	{
		try
		{
			EssByteArrayOutputStream bos = new EssByteArrayOutputStream();
			EssDataOutputStream outstream = new EssDataOutputStream(bos,false,null);
			EssNetPacketHeader header = new EssNetPacketHeader((short)0xff, (short)12, 0, (short)0, (short)0, (short)0,(short) 1);
			EssNetRequest req = new EssNetRequest((short)100, (short)8, (short)10040, 0, (short)MAXSIZE);

			header.writeToDataStream(outstream);
			req.writeToDataStream(outstream);

			discdata = bos.toByteArray();

            NETRETRYCOUNT    = RalnetiaProperties.getInstance().getIntValue("olap.server.netRetryCount");
            NETCONNECTRETRY	 = RalnetiaProperties.getInstance().getIntValue("olap.server.netConnectRetry");
            NETDELAY         = RalnetiaProperties.getInstance().getIntValue("olap.server.netDelay");
            NETDEBUG         = RalnetiaProperties.getInstance().getBooleanValue("olap.server.netDebug");
            NETSOCKETTIMEOUT = RalnetiaProperties.getInstance().getIntValue("olap.server.netSocketTimeOut");
            NETCONNECTTIMEOUT= RalnetiaProperties.getInstance().getIntValue("olap.server.netConnectTimeOut");
		}
		catch (EssException ex) {
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

    /** Constructor
     */
	public EssNetClient() throws IOException
	{
		m_outstream = new EssDataOutputStream(m_bos, m_isServerNative, m_charset);
        m_instream = new EssDataInputStream(m_bis, m_isServerNative, m_charset);        
	}
    
    /**
     * Sets the ULongLong datatype size
     */

	public void setULongLongSize(short sz)
	{
		m_ulonglongSize = sz;
	}
	
	public short getULongLongSize()
	{
		return m_ulonglongSize;
	}

    void setAgentPort(int port) {
        if (m_bMyOlapEnabled)
            m_myOlapAgentPort = port;
        else
            m_agentPort = port;

    }

    public int getAgentPort() {
        if (m_bMyOlapEnabled)
            return m_myOlapAgentPort;
        else
            return m_agentPort;
    }

    Socket getSocket(){
        return socket;
    }

    protected Connection m_ownerconn;

    public void setOwnerConnection(Connection conn){
        m_ownerconn = conn;
    }

    public Connection getOwnerConnection(){
        return m_ownerconn;
    }
	
    /** Connects to Ralnetia server
     * @param host - hostname
     * @param port - portnumber
     * @param isNative  - true.if native platform
     * @param charset  - Character Set
     */
	public void connect(String host, int port, boolean isNative, String charset)
			throws java.io.IOException, EssMAPIException {

		if (host == null || host.length() == 0 || port <= 0) {
			m_lastMesg = new EssMessage(1042015, 4, host, null);
			throw new EssMAPIException(m_lastMesg);
		}

		if (m_bConnected && socket != null) {
			socket.close();
		}

		int i=0;

		while (i < NETCONNECTRETRY) {
			try {
				InetSocketAddress sockAddr = new InetSocketAddress(host, port);
				socket = new Socket();
				socket.connect(sockAddr, NETCONNECTTIMEOUT);
				m_bConnected = true;
				break;
			}
			catch (UnknownHostException ex) {
				throw new EssMAPIException(new EssMessage(1042003, 4,
						"11001", host));
			}
			catch (IOException ex) {
				if (i == (NETCONNECTRETRY - 1))
					throw new EssMAPIException(new EssMessage(1042006, 4,
							"10061", host + ":" + port));
				// delay
				try { Thread.sleep(NETDELAY); } catch (InterruptedException iex) { }
			}
			i++;
		}

		// disable Nagle's algorithm
		socket.setTcpNoDelay(true);
		socket.setSoLinger(false, 0);


		socket.setSoTimeout(NETSOCKETTIMEOUT);


		setIfServerIsNative(isNative);
	   	setNativeCharset(charset);

		init();

	}
	
	/** Connects to Ralnetia server
	 * @param host - hostname
	 * @param port - portnumber
	 */
	public void connect(String host, int port) throws java.io.IOException,
		EssMAPIException {
		// get the default platform info
		connect(host, port, Constants.getIfNative(), Constants.getEncoding());
	}
	
	
	void init()
	{
		m_bos			= new EssByteArrayOutputStream (MAXSIZE);
		m_buf 			= new byte[MAXSIZE];
		m_bis 			= new EssByteArrayInputStream(m_buf);
		m_outstream     = new EssDataOutputStream(m_bos, m_isServerNative, m_charset);
		m_instream      = new EssDataInputStream(m_bis, m_isServerNative, m_charset);
		m_outstream.reset();
		m_header.reset();
		m_receiveHeader.reset();
		m_lastToken.reset();
		m_lastMesg.reset();
		m_req.reset();
	}
	
	protected void resetBuffersAndStreams()
	{
		 m_buf = null;
		 m_bis = null;
		 m_bos=null;
		 m_outstream=null;
		 m_instream=null;
	}
	
	public void resetReadBuffer()
	{
		 m_buf = null;
		 m_bis = null;
	}
	
	void initO()
	{
		m_bos			= new EssByteArrayOutputStream (MAXSIZE);
		m_buf 			= new byte[MAXSIZE];
		m_bis 			= new EssByteArrayInputStream(m_buf);
		m_outstream     = new EssDataOutputStream(m_bos, m_isServerNative, m_charset);
		m_instream      = new EssDataInputStream(m_bis, m_isServerNative, m_charset);
		m_outstream.reset();
		m_header		= new EssNetPacketHeader();
		m_receiveHeader = new EssNetPacketHeader();
		m_lastToken		= new EssNetToken();
		m_lastMesg		= new EssMessage();
		m_req			= new EssNetRequest();
	}

	/**
	 * This method is to close the connection; errors while closing are ignored.
	 */
	public void close()
	{
		try {
			socket.close();
		}
		catch (Exception ex) {
		}
		m_bConnected = false;
	}


	protected int getPort()
	{
		if (socket.getPort()==0) return m_port;
		return socket.getPort();
	}


	/**
	 * This method is to get the data input stream  *
	 *@return            InputStream
	 */
	public EssDataInputStream getDataInputStream()
	{
		return m_instream;
	}

	/**
	 * This method is to get the data output stream  *
	 *@return            OutputStream
	 */
	public EssDataOutputStream getDataOutputStream()
	{
		return m_outstream;
	}

	/** If server is native
	 * @return boolean is server is native
	 */
	public boolean getIfServerIsNative()
	{
		return m_isServerNative;
	}

	/** set if server is native
	 * @param isNative - true, if native
	 */
	public void setIfServerIsNative(boolean isNative)
	{
		m_isServerNative = isNative;
	}

	/**
	 * Client native charset, such as GBK in Chinese Windows, ISO-8859-1 in English Windows, SHJIS in Japanese Windows platform
	 * @param charset Client native charset
	 */
	public void setNativeCharset(String charset)
	{
		m_charset = charset;
	}

	/**
	 * Get Client native charset.
	 * @return Client native charset
	 */
	public String getNativeCharset()
	{
		return m_charset;
	}

	public byte[] getByteArrayInputStreamBuffer()
	{
		return m_buf;
	}
	
	/**
	 * Returns ByteArrayInputStream used for reading from socket.
	 * @hidden
	 * @return ByteArrayInputStream ByteArrayInputStream
	 */
	public EssByteArrayInputStream getByteArrayInputStream()
	{
		return m_bis;
	}

	/**
	 * This method is to set the network packet header  *@param  header
	 * the new header
	 */
	protected void setHeader(EssNetPacketHeader header)
	{
		m_header = header;
		m_argsCount	= m_header.getNoOfArgs();
	}

	/**
	 * This method is to set the network packet header from the number of
	 * arguments and tokens
	 */
	protected void setHeader(int noOfArgs, int noOfTokens)
	{
		m_header.setLength(m_outstream.count()-16);
		m_header.setNoOfArgs(noOfArgs);
		m_header.setTokens(noOfTokens);
		m_argsCount	= noOfArgs;
	}

	/**
	 * This method is to set receive header  *
	 *@param  receiveHeader
	 *            The new receiveHeader value
	 */
	protected void setReceiveHeader(EssNetPacketHeader receiveHeader)
	{
		m_receiveHeader = receiveHeader;
	}

	/**
	 * This method is to set the request details  *
	 *@param  req
	 *            The new request value
	 */
	protected void setRequest(EssNetRequest req)
	{
		m_req = req;
	}
	
	protected void setRequest(int reqID,int reqLoginID)
	{
		m_req.setReqCode(reqID);
		m_req.setReqLoginid(reqLoginID);
	}

	/**
	 * This method is to get the requst  *
	 *@return    NetRequest
	 */
	EssNetRequest getRequest()
	{
		return m_req;
	}

	/**
	 * This method is to get the nethader  *
	 *@return     NetHeader
	 */
	protected EssNetPacketHeader getHeader()
	{
		return m_header;
	}

	/**
	 * This method is to get received headers  *
	 *@return  NetHeader
	 */
	public EssNetPacketHeader getReceiveHeader()
	{
		return m_receiveHeader;
	}

	/**
	 * This method is to set the last message  *
	 *@param  mesg
	 *            The new last message value
	 */
	protected void setLastMesg(EssMessage mesg)
	{
		m_lastMesg = mesg;
	}

	/**
	 * This method is to get the last message  *
	 *@return    EssMessage
	 */
	public EssMessage getLastMesg()
	{
		return m_lastMesg;
	}

	/**
	 * This method is to get the last token  *
	 *@return    NetToken
	 */
	protected EssNetToken getLastToken()
	{
		return m_lastToken;
	}

	/**
	 * This method is to set the last token  *
	 *@param  tk
	 *            The new last token value
	 */
	protected void setLastToken(EssNetToken tk)
	{
		m_lastToken = tk;
	}

	protected void sendRequest() throws java.io.IOException
	{
		if (m_header != null && m_req != null) {
			m_outstream.mark(0);

			// Write out the pkt...
			m_header.writeToDataStream(m_outstream);
			m_req.writeToDataStream(m_outstream);

			OutputStream oStream = socket.getOutputStream();

			m_bos.writeTo(oStream);

			oStream.flush();
		}
	}

	protected int getTokenLength(Serializable data, int type)
	{
		int len = 0;

		switch (type) {
			case 1:
			case 2:
			case 9:
				len = 1;
				break;
			case 3:
			case 4:
				len = 2;
				break;
			case 5:
			case 6:
			case 7:
			case 11:
            case 14:
				len = 4;
				break;
			case 8:
				len = 8;
				break;
			case 10:
				if (data == null) {
					len = 1;
				}
				else if (data instanceof String) {
					// the length depends on the string and on the encoding
					len  = EssUtils.getLength((String) data, m_isServerNative, m_charset) + 1;
				}
				// In case we are using this method outside String.
				else if (data instanceof byte[]) {
					len = ((byte[]) data).length;
				}
				break;
			case 16:
				if (data == null) {
					len = 1;
				}
				else if (data instanceof String) {
					// the length depends on the string and on the encoding
					len  = EssUtils.getLength((String) data, true, Constants.getEncoding()) + 1;
				}
				// In case we are using this method outside String.
				else if (data instanceof byte[]) {
					len = ((byte[]) data).length;
				}
				break;
            case 18:
				len = m_ulonglongSize;
				break;
			case 100:
				len = 12;
				break;
		}
		return len;
	}

	/**
	 * This method is to send the network requests  *
	 *@param  req
	 *            request code
	 *@param  nargs
	 *            number of arguments
	 */
	public void adNetSendRequest(int req, int nargs, int loginid)
			throws java.io.IOException, EssMAPIException
	{
		m_req.setReqCode(req);
		m_req.setReqLoginid(loginid);
		m_outstream.mark(16);    // do not send header
		m_req.writeToDataStream(m_outstream);

		//Make the request into token
		m_header.setLength(12);
		m_header.setNoOfArgs(nargs);
		m_header.m_nTokens = 1;

		if (nargs==0) {
			//Write header,  used to send single request only.
			m_header.setCont(0);
			protocolSend();
			m_header.reset();    // can't send cont so reset it.
		} else {
			m_argsCount = nargs; //set arg count
		}

	}

	public void setArgsCount(int val)
	{
		m_argsCount = val;
		m_header.setNoOfArgs(val);
		m_outstream.mark(16);	// dont send header
	}

	public void sendDisconnectRequest() throws java.io.IOException, EssMAPIException
	{
		try {
			if (m_bConnected) {
				OutputStream oStream = socket.getOutputStream();

				m_bos.reset();
				m_instream.reset();

				m_outstream.write(discdata);
				if (NETDEBUG) {
					int discinputcount = discdata.length;
					System.out.println ("\n\nNETDEBUG ouput: "+discinputcount+" bytes");
					EnvVars.printhex(discdata);
				}
				m_bos.writeTo(oStream);
				oStream.flush();

				m_bConnected = false;
			}
		} catch (java.io.IOException ex) {
			if (ex instanceof SocketException) {
				throw new EssMAPIException(1042017, 4,
						EssMessage.getLocalizedMessageString("1042017"));
			}
			else
			{
				throw ex;
			}
		}

	}
    
    
    public boolean getIfConnected()
    {
        return  m_bConnected;
    }

	protected void sendData(byte [] data) throws IOException
	{
		if (data != null && data.length > 0) {
			m_outstream.write(data, 0, data.length);
			OutputStream oStream = socket.getOutputStream();

			m_bos.writeTo(oStream);
			oStream.flush();
		}
	}

	/**
	 * This method is to send the data to the network client  *
	 *@param  data
	 *            data to send
	 *@param  dataType
	 *            token type of the data
	 *@param  dataSize
	 *            size of the data, 0 to compute it
	 */
	public void adNetSendData(Serializable data, int dataType, int dataSize) throws java.io.IOException, EssMAPIException
	{
		adNetSendDataLocal(data, dataType, dataSize );
	}

	protected void adNetSendDataLocal(Serializable data, int dataType, int dataSize ) throws java.io.IOException, EssMAPIException
	{
		int	tokenLength = 0, len = 0, pos = 0;
		EssNetToken tk = new EssNetToken();

		if (data != null || dataType == 10) {
            
			// Try to write to the stream. If stream is full, send it
			// out with a BCONT and then write.
			if (m_argsCount == 0)
				throw new EssMAPIException(1040002);

			len = dataSize;
			if (len == 0)
				len = getTokenLength(data, dataType);


			tokenLength = len + 4; // Account for type and length.

			int remainingPacketLength = 2032 - m_header.m_Length;

			// huge data
			// if it will not fit into one packet, we need to send it in multiple packets
			// and use the huge data token
			if (tokenLength > 2032)
			{
				//if there isnt enough room left in this packet just send it
				if(remainingPacketLength <20)
				{
						sendContinue();
						remainingPacketLength = 2032;
					}

				// ESS_CHUNK_T struct containing the required type and actual length
				ESS_CHUNK_T chunk = new ESS_CHUNK_T(13, 6);
				chunk.m_datatype=(short)dataType;
				chunk.m_datasize=len;
				
				chunk.writeToDataStream(m_outstream);
				m_header.m_Length += 10;   // add type and sizeof ESS_CHUNK_T
				m_header.m_nTokens++;
				remainingPacketLength -= 10; // account for type and sizeof ESS_CHUNK_T
				pos = 0;
				
				// send chunks of data in huge data tokens
				while (tokenLength > remainingPacketLength) {
					//subtract size of subsequent headers and tk's
					remainingPacketLength -= 4;
					int size = remainingPacketLength;

					tk.setType(13); // change type and send
					tk.setSize(size);
					tk.writeToDataStream(m_outstream);

					if(data!=null && data instanceof String && dataType == 10)
					{
						byte[] strbytes = EssUtils.getBytes((String)
									data, m_isServerNative, m_charset);
						data = new byte[len];
						System.arraycopy(strbytes, 0, data, 0, strbytes.length);
					}
					
					if(data!=null && data instanceof byte[])
						m_outstream.write((byte[])data, pos , size);
					else if(data!=null)
						throw new EssMAPIException(EssMessage.getLocalizedMessageString("Too_large_data_not_supported_yet"));

					m_header.m_Length += (4 + size);
					m_header.m_nTokens++;
					pos += size;
					len-=size;
					sendContinue();
					remainingPacketLength = 2032;
					tokenLength = len + 4;
				}
				// send remaining data as last huge data chunk
				dataType = 13;

			}// end if HugeData


			// SMALL DATA:
			//if we used up all the space on previous chunking we may need to send out another packet
			if (tokenLength > remainingPacketLength) { // bcont
				sendContinue();
			}

			tk.setType(dataType);
			tk.setSize(len);

			if(dataType != 12 && dataType != 13 && dataType != 50){
				tk.writeTokenAndData(m_outstream, data);
			}else{
				tk.writeToDataStream(m_outstream);
				if(len > 0){
					m_outstream.write((byte[])data, pos, len);
				}
			}
			m_header.m_Length += len + 4;
			m_header.m_nTokens++;
			
			

			// If the args count is not -1, that means that it is being used
			// as a counter and has been initialized to something by sendreq.
			if (m_argsCount != -1) {
				m_argsCount--;
			}

		}
		

		if ((data == null  && dataType == 0) ||m_argsCount == 0) {
			// Write header,
			//for fixed no of args or null-terminated list of args
			m_header.setCont(0);
			protocolSend();
			m_header.reset();    // can't send cont so reset it.
		}

	}

	/**
	 * This method is to send a struct to the network client  *
	 *@param  data
	 *            struct to send
	 *@param  type
	 *            struct type
	 */
	public void adNetSendStruct(Serializable data, int type) throws java.io.IOException, EssMAPIException
	{			

		byte[] structdata = EssNetToken.writeStruct(type, data, m_isServerNative, m_charset);
		adNetSendData(structdata, 50, structdata.length);
	}

	/**
	 * This method is to send continue to the data  *
	 *@exception  java.io.IOException
	 */
	protected void sendContinue() throws java.io.IOException, EssMAPIException
	{
		// Write header
		m_header.setCont(1);

		m_outstream.mark(0);    // send header also
		m_header.writeToDataStream(m_outstream);

		protocolSend();

		m_outstream.reset();
		m_outstream.mark(16);
		m_header.reset();
	}

	
	/**
	 * This method is to send huge data to the network client  *
	 *@param  data
	 *            data to send
	 *@param  type
	 *            token type of the data
	 */
	public void adNetSendHugeData(byte [] data, short type) throws java.io.IOException, EssMAPIException
	{
		adNetSendHugeDataLocal(data, type);	
	}

	
	protected void adNetSendHugeDataLocal(byte [] data, short type) throws java.io.IOException, EssMAPIException
	{
		int	tokenLength = 0, len = 0, pos = 0;

		m_outstream.reset();
		m_outstream.mark(16);    // normal case
		m_req.writeToDataStream(m_outstream);
		EssNetToken tk = new EssNetToken();

		if (data!=null) {
		
		len = data.length;
		tokenLength = len + 4; // Account for type and length.
		int remainingPacketLength = 2032 - m_header.m_Length;
		// if it will not fit into one packet, we need to send it in multiple packets
		// and use the huge data token
		if(tokenLength > 2032)
		{
				//if there isnt enough room left in this packet just send it
				if(remainingPacketLength <20)
				{
						sendContinue();
						remainingPacketLength = 2032;
					}
				ESS_CHUNK_T chunk = new ESS_CHUNK_T(13, 6);
				chunk.m_datatype=type;
				chunk.m_datasize=len;
				chunk.writeToDataStream(m_outstream);
				
				m_header.m_Length += 10;   // add type and sizeof ESS_CHUNK_T
				m_header.m_nTokens++;
				remainingPacketLength -= 10; // account for type and sizeof ESS_CHUNK_T
				//set starting pos to start at begining of data
				pos = 0;
				while (tokenLength > remainingPacketLength) {
					//subtract size of subsequent headers and tk's
					remainingPacketLength-=4;
					int size = remainingPacketLength;

					tk.setType(13); // change type and send
					tk.setSize(size);
					tk.writeToDataStream(m_outstream);
					m_outstream.write(data, pos , size);
					m_header.m_Length += (4 + size);
					m_header.m_nTokens++;
					pos += size;
					len-=size;
					sendContinue();
					remainingPacketLength = 2032;
					tokenLength = len + 4;
				}
				type = 13;  // send remaining data as last hugedata chunk
			}// end if HugeData

		// SMALL DATA:
		//if we used up all the space on previous chunking we may need to send out another packet
		if (tokenLength > remainingPacketLength) { // bcont
			sendContinue();
		}

		tk.setType(type);
		tk.setSize(len);
		//if there is data write it
		tk.writeToDataStream(m_outstream);
		if(len > 0)
		{
			m_outstream.write(data, pos, len);
		}
			m_header.m_Length += len + 4;
			m_header.m_nTokens++;
		}

		

		m_header.setCont(0);
		protocolSend();
	}

	
	public byte [] adNetHugeDataGetAsByteArray(byte [] data, short type) throws java.io.IOException, EssMAPIException
	{
		int	tokenLength = 0, len = 0, pos = 0;

		m_outstream.reset();
		m_outstream.mark(16);    // normal case
		m_req.writeToDataStream(m_outstream);
		EssNetToken tk = new EssNetToken();

		if (data!=null) {

		len = data.length;
		tokenLength = len + 4; // Account for type and length.
		int remainingPacketLength = 2032 - m_header.m_Length;
		// if it will not fit into one packet, we need to send it in multiple packets
		// and use the huge data token
		if(tokenLength > 2032)
		{
				//if there isnt enough room left in this packet just send it
				if(remainingPacketLength <20)
				{
						sendContinue();
						remainingPacketLength = 2032;
					}
				ESS_CHUNK_T chunk = new ESS_CHUNK_T(13, 6);
				chunk.m_datatype=type;
				chunk.m_datasize=len;
				chunk.writeToDataStream(m_outstream);
				m_header.m_Length += 10;   // add type and sizeof ESS_CHUNK_T
				m_header.m_nTokens++;
				remainingPacketLength -= 10; // account for type and sizeof ESS_CHUNK_T
				//set starting pos to start at begining of data
				pos = 0;
				while (tokenLength > remainingPacketLength) {
					//subtract size of subsequent headers and tk's
					remainingPacketLength-=4;
					int size = remainingPacketLength;

					tk.setType(13); // change type and send
					tk.setSize(size);
					tk.writeToDataStream(m_outstream);
					m_outstream.write(data, pos , size);
					m_header.m_Length += (4 + size);
					m_header.m_nTokens++;
					pos += size;
					len-=size;
					sendContinue();
					remainingPacketLength = 2032;
					tokenLength = len + 4;
				}
				type = 13;  // send remaining data as last hugedata chunk
			}// end if HugeData

		// SMALL DATA:
		//if we used up all the space on previous chunking we may need to send out another packet
		if (tokenLength > remainingPacketLength) { // bcont
			sendContinue();
		}

		tk.setType(type);
		tk.setSize(len);
		//if there is data write it
		tk.writeToDataStream(m_outstream);
		if(len > 0)
		{
			m_outstream.write(data, pos, len);
		}
		m_header.m_Length += len + 4;
		m_header.m_nTokens++;
		}

		m_header.setCont(0);
		m_outstream.mark(0);
		m_header.writeToDataStream(m_outstream);
		return m_bos.toByteArray();
	}
	

	protected void protocolSend() throws java.io.IOException, EssMAPIException
	{
		try {
			m_outstream.mark(0);
			m_header.writeToDataStream(m_outstream);

			if(m_bos.getPos()>0)
			{
				java.io.OutputStream oos = socket.getOutputStream();
				if (NETDEBUG) {
					byte discinput [] = m_bos.toByteArray();
					int discinputcount = discinput.length;
					System.out.println ("\n\nNETDEBUG ouput: "+discinputcount+" bytes");
					EnvVars.printhex(discinput);
				}
				m_bos.writeTo(oos);
				oos.flush();
			}

			//reset buffers for future use
			 m_outstream.reset();

		} catch (java.io.IOException ex) {
			if (ex instanceof SocketException) {
				throw new EssMAPIException(1042017, 4,
						EssMessage.getLocalizedMessageString("1042017"));
			}
			else
			{
				throw ex;
			}
		}

	}

	
	public void adNetSendResponse(int status, int nargs)
			throws java.io.IOException, EssMAPIException
	{

		// set header to be sent.
		m_header.setStatus(status);
		m_header.setNoOfArgs(nargs);
		m_argsCount = nargs;

		if (nargs == 0) {
			// Write header
			protocolSend();
		}
	}


	/**
	 * This method is to receive the response from the network  *@exception  IOException
	 *  @exception  EssMAPIException
	 * @return The response
	 */

	protected int receiveResponse() throws java.io.IOException, EssMAPIException
	{
		int status = 0;
		int recvbytes, i;

			int length = 0;
			InputStream iStream = socket.getInputStream();

			for (i = 0; i < NETRETRYCOUNT; i++) {
				recvbytes = readFrom(iStream, m_buf, length, 16-length);

				length += recvbytes;
				
				if (length >= 16) {
					
					break;
				}

				Thread.yield();
			}

			if (length < 16) {
				throw new EssMAPIException(1042017);
			}

			m_bis.reset(0);

			// get the length of the response
			m_receiveHeader.readFromDataStream(m_instream);
			if (m_receiveHeader == null) {
				throw new java.io.IOException("receiveresponse : Corrupt input stream. ");
			}

			short bodylen = m_receiveHeader.getLength();

			if (bodylen < 0) {
				throw new java.io.IOException("receiveresponse : Corrupt input stream. ");
			}

			if (bodylen == 0) {
				return 0;
			}

			if(bodylen > (m_buf.length-16))
			{
				byte[] temp = m_buf;
				m_buf = new byte[bodylen+16];
				System.arraycopy(temp, 0, m_buf, 0, 16);
				m_bis.setBuffer(m_buf);
			}

			for (i = 0, length = 0; i < NETRETRYCOUNT; i++) {
				recvbytes = readFrom(iStream, m_buf, 16+length, bodylen-length);
				
				length += recvbytes;
				
				if (length >= bodylen) {
					break;
				}

				Thread.yield();
			}

			if(length < bodylen) throw new EssMAPIException(1042017);
			
			length += 16;
			
			if(m_receiveHeader.getCont() != 0)
			{
				EssNetPacketHeader tempheader = new EssNetPacketHeader();
				
				byte[] bufxhdr = new byte[16];
				EssDataInputStream instream = new EssDataInputStream(new EssByteArrayInputStream(bufxhdr), m_isServerNative, m_charset);
				do
				{
					readFromUntilLength(iStream, bufxhdr, 0, 16);

					tempheader.readFromDataStream(instream);
					if (tempheader.getStatus() != 0) {
						m_receiveHeader.setStatus(tempheader.getStatus());
						throw new java.io.IOException("receiveresponse : Corrupt input stream. " + "Error: " + tempheader.getStatus());
					}

					bodylen = tempheader.getLength();
					if (bodylen < 0) {
						throw new java.io.IOException("receiveresponse : Corrupt input stream. ");
					}
	
					if(bodylen + length >(m_buf.length))
					{
						byte[] temp = m_buf;
						m_buf = new byte[length +bodylen];
						System.arraycopy(temp, 0, m_buf, 0, length);
					}
					
					readFromUntilLength(iStream, m_buf, length, bodylen);
					
					m_receiveHeader.setTokens(m_receiveHeader.getTokens()+tempheader.getTokens());
				
					instream.reset();
					
					length += bodylen;
				} while (tempheader.getCont() != 0);
				m_bis.setBuffer(m_buf);
				m_bis.setCount(length);
				instream.close();
				
			}
			// Read the body of the response
			m_lastToken.readFromDataStream(m_instream);
			while(m_lastToken!=null && (m_lastToken.getType() == 200|| m_lastToken.getType() == 201))
			{
			if (m_lastToken.getType() == 200) {
				// Get the last message
				m_receiveHeader.decrementTokens();
				m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);
			} else if (m_lastToken.getType() == 201) {
				m_receiveHeader.decrementTokens();
				EssMessageEx msgex = (EssMessageEx) m_lastToken.readData(m_instream);
				m_lastMesg.setErrorNo(msgex.getMessageNo());
				m_lastMesg.setMsgLevel(msgex.getSeverityLevel());
				m_lastMesg.setArgs(msgex.getParameterValue());
			}

			// If the message is too serious, stop everything
			if (m_lastMesg.getMsgLevel() >= 4) {
				// Disconnect at this point.
				this.sendDisconnectRequest();
				return m_lastMesg.getErrorNo();
			}
			m_lastToken.readFromDataStream(m_instream);
		}
		
		

		return status;
	}

	
	public int adNetReceiveResponse() throws EssMAPIException, java.io.IOException
	{
		return receiveResponse2();
	}

	protected boolean readPackage() throws EssMAPIException, java.io.IOException
	{
		int recvbytes, i;
		try {
			int length = 0;
			InputStream iStream = socket.getInputStream();

			for (i = 0; i < NETRETRYCOUNT; i++) {
				recvbytes = readFrom(iStream, m_buf, length, 16-length);
				length += recvbytes;
				m_bis.setCount(length);
				if (length >= 16) {
					break;
				}

				Thread.yield();
			}

			if (length < 16) {
				throw new EssMAPIException(1042017, 4, EssMessage.getLocalizedMessageString("1042017"));
			}

			m_bis.reset(0);

			// get the length of the response
			m_receiveHeader.readFromDataStream(m_instream);
			if (m_receiveHeader == null) {
				throw new java.io.IOException("receiveresponse : Corrupt input stream. ");
			}

			short bodylen = m_receiveHeader.getLength();

			if (bodylen < 0) {
				throw new java.io.IOException("receiveresponse : Corrupt input stream. ");
			}

			if (bodylen == 0) {
				return false;
			}

			if(bodylen > (m_buf.length-16))
			{
				byte[] temp = m_buf;
				m_buf = new byte[bodylen+16];
				System.arraycopy(temp, 0, m_buf, 0, 16);
				m_bis.setBuffer(m_buf);
			}

			for (i = 0, length = 0; i < NETRETRYCOUNT; i++) {
				recvbytes = readFrom(iStream, this.m_buf, 16+length, bodylen-length);
				length += recvbytes;
				m_bis.setCount(length+16);


				if (length >= bodylen) {
					break;
				}

				Thread.yield();
			}

			if(length < bodylen) throw new EssMAPIException(1042017, 4, EssMessage.getLocalizedMessageString("1042017"));

			// Read the body of the response
			m_lastToken.readFromDataStream(m_instream);

			return true;
		} 
		catch (java.io.IOException ex) {
			if (ex instanceof SocketException) {
				throw new EssMAPIException(1042017, 4, EssMessage.getLocalizedMessageString("1042017"));
			}
			else
			{
				throw ex;
			}
		}		
	}

	
	protected int receiveResponse2() throws EssMAPIException, java.io.IOException
	{
		int status = 0;
		boolean readData = true;
		boolean msg = false;

		if (readPackage()) {
			while(m_lastToken!=null)
			{
					if(m_lastToken.getType() != 200 && m_lastToken.getType() != 201)
					{
						if(m_receiveHeader.getStatus()==0)
							break;
						// skip data tokens until a message token is found
						do
						{
							m_receiveHeader.decrementTokens();
							m_instream.skip(m_lastToken.getSize());
							m_lastToken.readFromDataStream(m_instream);
							readData= true;
						}while(m_lastToken.getType()!=200&& m_lastToken.getType()!=201&&m_receiveHeader.hasTokens());
					}

					if (m_lastToken.getType() == 200) {
						msg = true;
						// Get the last message
						m_receiveHeader.decrementTokens();
						m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);
						readData = false;
						//Add ess err 1020019 message into ownerconn so they can be display in logfile
						if (m_lastMesg != null && m_lastMesg.getErrorNo() == 1020019 && this.m_ownerconn instanceof EssGConnection)
						{
							try{
								if((Boolean)EssGAPIDir.getGridOption((EssGConnection)this.m_ownerconn, (short)51))
								{
									((EssGConnection)this.m_ownerconn).addUnknownMbrMessage(m_lastMesg.getArg1());
								}
							}catch(Exception e)
							{
							}
						}

					} else if (m_lastToken.getType() == 201) {
						msg = true;
						m_receiveHeader.decrementTokens();
						EssMessageEx msgex = (EssMessageEx) m_lastToken.readData(m_instream);
						m_lastMesg.setErrorNo(msgex.getMessageNo());
						m_lastMesg.setMsgLevel(msgex.getSeverityLevel());
						m_lastMesg.setArgs(msgex.getParameterValue());
					}

					// If the message is too serious, stop everything
					if (m_lastMesg.getMsgLevel() >= 4) {
						// Disconnect at this point.
						this.sendDisconnectRequest();
						return m_lastMesg.getErrorNo();
					}
					if(m_instream.available()>0)
					{
						m_lastToken.readFromDataStream(m_instream);
						readData = true; 
						continue;
					}
					if(!msg||m_receiveHeader.getCont()<=0) break;
					//receive further packets, till error is seen.
					if(!readPackage())
						return 0;
					readData = true;
			}
			if (readData)
			{
				m_bis.setPos(m_bis.getPos()-4);
			}
		}
		return status;
	}

	protected int receiveResponse3(boolean receiveAll)throws EssMAPIException, java.io.IOException
	{
		int status =0;
		if(receiveAll)
		{
			try
			{
				status = receiveResponse2();
				if(status!=0)
					throw new EssMAPIException(m_lastMesg);
				status = m_receiveHeader.getStatus();
				if(status!=0)
					throw EssMAPIException.create(status);
			}catch (java.io.IOException e)
			{
				throw new EssMAPIException(e.getMessage());
			}
		}else
		{
			status = receiveResponse2();
		}
		return status;
	}
	
	protected int adNetReceiveHugeDataOrg(int required_type) throws java.io.IOException, EssMAPIException
	{
		int 		x 		    	= 0;
		ESS_CHUNK_T  	chunk 	   = null;
		int			total_len		=0;
		// Read the body of the response
		while (m_lastToken != null && (m_lastToken.getType() == 200 || m_lastToken.getType() == 201)) {
			if (m_lastToken.getType() == 200) {
				// Get the last message
				m_receiveHeader.decrementTokens();
				m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);
			} else if (m_lastToken.getType() == 201) {
				m_receiveHeader.decrementTokens();
				EssMessageEx msgex = (EssMessageEx) m_lastToken.readData(m_instream);
				m_lastMesg.setErrorNo(msgex.getMessageNo());
				m_lastMesg.setMsgLevel(msgex.getSeverityLevel());
				m_lastMesg.setArgs(msgex.getParameterValue());
			}
			// If the message is too serious, stop everything
			if (m_lastMesg.getMsgLevel() >= 4) {
				// Disconnect at this point.
				this.sendDisconnectRequest();
				return m_lastMesg.getErrorNo();
			}
			m_lastToken.readFromDataStream(m_instream);
		}

		if(m_lastToken.getType() == 13)
		{
			chunk = new ESS_CHUNK_T(m_lastToken.getType(),m_lastToken.getSize());
			chunk.readDataFromStream(m_instream);
			if(required_type!=0 && required_type!=chunk.m_datatype)
			{
				// not the type that we want so get out
				throw new EssMAPIException(1040004);
			}
			byte[] temp = new byte[m_buf.length];
			m_lastToken.readFromDataStream(m_instream);
			if(m_lastToken.getType()==13)
			{
				while(m_lastToken.getType()==13)
				{
					checkBounds(m_buf, m_bis.getPos(), m_lastToken.getSize());
					checkBounds(temp, x, m_lastToken.getSize());
					System.arraycopy(m_buf, m_bis.getPos(), temp, x, m_lastToken.getSize());
					x += m_lastToken.getSize();
					m_bis.setPos(m_bis.getPos()+ m_lastToken.getSize());
					if(m_bis.available()<=0) break;
					m_lastToken.readFromDataStream(m_instream);
				}
				if(m_lastToken.getType()!=13)
				{
					total_len = m_bis.getCount()-m_bis.getPos()+4;
					checkBounds(temp, x, total_len);
					System.arraycopy(m_buf, m_bis.getPos()-4, temp, x, total_len);
				}
				
				// set correct buffer...
				m_buf = temp;
				m_bis.setBuffer(m_buf);
				m_bis.setPos(0);
				m_bis.setCount(x + total_len);
				m_lastToken.setType(chunk.m_datatype);
				return 0;
			}else
			{
				return 0;
			}
		}else // token is not a ESS_NET_CHUNK
		{
			if(required_type!= 0 && required_type!=m_lastToken.getType())
			{
				throw new EssMAPIException(1040004);
			}
			return 0;
		}

	}

	public int adNetReceiveHugeData(int required_type) throws EssMAPIException, java.io.IOException
	{
		return adNetReceiveHugeDataLocal(required_type);
	}

	protected int adNetReceiveHugeDataLocal(int required_type) throws EssMAPIException, java.io.IOException
	{
		int		x 	= 0 ;
		byte [] strbuf = null;
		EssNetToken tk  = new EssNetToken();

		if(m_receiveHeader.m_nTokens==0)
		{
			if(m_receiveHeader.getCont()==0)
			{
				return 0;
			}

				receiveResponse2();

		}
		m_receiveHeader.m_nTokens--;
		tk.readFromDataStream(m_instream);
		int total_len=0;
		
		if(tk.getType() == 13)
		{
			ESS_CHUNK_T chunk = new ESS_CHUNK_T(m_lastToken.getType(),m_lastToken.getSize());
			chunk.readDataFromStream(m_instream);
			
			if(required_type!=0 && required_type!=chunk.m_datatype)
			{
				// not the type that we want so get out
				throw new EssMAPIException(1040004);
			}
			if(chunk.m_datasize>0)
			{
				strbuf = new byte[((chunk.m_datasize/MAXSIZE)+2)*MAXSIZE];
			}
			tk.readFromDataStream(m_instream);
			
			while(tk.getType()==13)
			{
				if (chunk.m_datasize != -1)
					checkBounds(strbuf, x, tk.getSize());
				else if (tk.getSize() < 0)
					throw new EssMAPIException(1042017);
				if(chunk.m_datasize ==-1)
				{    // we dont know the total length - EDS procedure returned huge data.
					byte[] temp = strbuf;
					strbuf = new byte[x + tk.getSize()];
					if(temp != null)
						System.arraycopy(temp, 0, strbuf, 0, temp.length);
					
				}
				m_instream.read(strbuf, x, tk.getSize());
				x += tk.getSize();
				m_receiveHeader.m_nTokens--;
				if(m_receiveHeader.m_nTokens>0 || m_receiveHeader.getCont()==0 || (chunk.m_datasize != -1 && x>=chunk.m_datasize)) break;
				
					receiveResponse2();

				tk.readFromDataStream(m_instream);
			}
			
			
			if(m_receiveHeader.hasTokens() && x ==chunk.m_datasize)
			{
				total_len = m_receiveHeader.getLength()-m_bis.getPos()+16;
				checkBounds(strbuf, x, total_len);
				System.arraycopy(m_buf, m_bis.getPos(), strbuf, x, total_len);
			}
			// set correct buffer...
			
			m_buf = strbuf;
			m_bis.setBuffer(m_buf);
			m_bis.setPos(0);
			m_bis.setCount(x+total_len);
			m_lastToken.setType(chunk.m_datatype);
			m_instream.setSwap(false);
			return x;
	}

	else // token is not a ESS_NET_CHUNK
	{

		if(required_type!= 0 && required_type!=tk.getType())
		{
			throw new EssMAPIException(1040004);
		}
		m_instream.setSwap(false);
		return 0;
	}

	}

	public Object adNetReceiveData(short required_type) throws EssMAPIException, java.io.IOException
	{
		return adNetReceiveDataLocal(required_type);
	}

	
	protected Object adNetReceiveDataLocal(short required_type) throws EssMAPIException, java.io.IOException
	{
		int x = 0; 
		Object data = null;
		ESS_CHUNK_T chunk = null;
		boolean gotit=true;

		while (gotit) 
		{
			if(!m_receiveHeader.hasTokens())
			{
				if(m_receiveHeader.getCont()==0)
				{
					return null;
				}
				else
				{
					if(receiveResponse2()!=0 || m_receiveHeader.getStatus()!=0)
							throw new EssMAPIException(m_receiveHeader.getStatus());
				}
			}
			m_lastToken.readFromDataStream(m_instream);
			m_receiveHeader.decrementTokens();

			if (m_lastToken.getType() == 200) {
				// Get the last message
				m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);
				// If the message is too serious, stop everything
				if (m_lastMesg.getMsgLevel() >= 4) {
					// Disconnect at this point.
					this.sendDisconnectRequest();
					throw new java.io.IOException(m_lastMesg.getMessage());
				}
				continue; // skip err messages
			} else if (m_lastToken.getType() == 201) {
				EssMessageEx msgex = (EssMessageEx) m_lastToken.readData(m_instream);
				m_lastMesg.setErrorNo(msgex.getMessageNo());
				m_lastMesg.setMsgLevel(msgex.getSeverityLevel());
				m_lastMesg.setArgs(msgex.getParameterValue());
				// If the message is too serious, stop everything
				if (m_lastMesg.getMsgLevel() >= 4) {
					// Disconnect at this point.
					this.sendDisconnectRequest();
					throw new java.io.IOException(m_lastMesg.getMessage());
				}
				continue; // skip err messages
			}
			data = null;

			byte[] temp = null;

			if (m_lastToken.getType() == 13) {

				// receive huge data: first read in the chunk token details because
				// it says what was in the huge data chunks
				chunk = new ESS_CHUNK_T(m_lastToken.getType(),m_lastToken.getSize());
				chunk.readDataFromStream(m_instream);
				
				// check the type is what we want
				if (required_type!=0 && required_type !=chunk.m_datatype) {
					m_lastMesg = new EssMessage(1040004, 4);
					throw new EssMAPIException(1040004);
				}
				if(chunk.m_datasize!=-1)
				{
					temp = new byte[((chunk.m_datasize/MAXSIZE)+2)*MAXSIZE];
				}

				m_lastToken.readFromDataStream(m_instream);
				while (m_lastToken.getType() == 13) {

					//reading big data
					if (chunk.m_datasize != -1)
						checkBounds(temp, x, m_lastToken.getSize());
					else if (m_lastToken.getSize() < 0)
						throw new EssMAPIException(1042017);
					if(chunk.m_datasize ==-1)
					{    // we dont know the total length - EDS procedure returned huge data.
						byte[] previous = temp;
						temp = new byte[x + m_lastToken.getSize()];
						if(previous != null)
							System.arraycopy(previous, 0, temp, 0, previous.length);
					}

					m_instream.read(temp, x, m_lastToken.getSize());
					x += m_lastToken.getSize();

					m_receiveHeader.decrementTokens();
					if (m_receiveHeader.getTokens() > 0 || m_receiveHeader.getCont() == 0 || (chunk.m_datasize != -1 && x>=chunk.m_datasize))
						break;
					if(receiveResponse2()!=0 || m_receiveHeader.getStatus()!=0)
						throw new EssMAPIException(m_receiveHeader.getStatus());


					m_lastToken.readFromDataStream(m_instream);
				}

				int temp_pos = 0;
				if (m_receiveHeader.hasTokens() &&x ==   chunk.m_datasize) {
					temp_pos = m_receiveHeader.getLength()-m_bis.getPos()+16;
					checkBounds(temp, x, temp_pos);
					System.arraycopy(m_buf, m_bis.getPos(), temp, x, temp_pos);
				}
				// prevent copying of the byte buffer, it helps avoid unnecessary memory activity.
				m_buf = temp;
				m_bis.setBuffer(m_buf);
				m_bis.setPos(0);
				m_bis.setCount(x + temp_pos);
				m_lastToken.setType(chunk.m_datatype);
				m_lastToken.setSize(x);
				data = m_lastToken.readData(m_instream);

			} else {

				if (required_type==16)
				{
					m_lastToken.setType(16);
				}
					
				if ((required_type==0) || (required_type==m_lastToken.getType())) {
				data = (Object) m_lastToken.readData(m_instream);
				} else {
					m_lastMesg = new EssMessage(1040004, 4);
					throw new EssMAPIException(1040004);
				}

			}
			break;
		}
		return data;
	}

	/**
	 * This method receives all data response in one Shot
	 */
	public byte[] adNetReceiveRemainingDataInOneShot() throws EssMAPIException, java.io.IOException
	{
		int x = 0;
		byte[] tempmainbuffer = new byte[10000]; // initial buffer size
		int size=0;
		boolean gotit=true;

		while (gotit) 
		{
			if(m_receiveHeader.hasTokens())
			{
				size = m_receiveHeader.getLength()-m_bis.getPos()+16;
				System.arraycopy(m_buf, m_bis.getPos(), tempmainbuffer, x, size);
				x+=size;
				m_receiveHeader.setTokens(0);
				continue;
			}
			else if(m_receiveHeader.getCont()==0)
			{
				break;
			}	
			else
			{
				if(receiveResponse2()!=0 || m_receiveHeader.getStatus()!=0)
					throw new EssMAPIException(m_receiveHeader.getStatus());
				if((x + m_receiveHeader.getLength())>tempmainbuffer.length)
				{					
					byte[] temp = tempmainbuffer;
					tempmainbuffer = new byte[tempmainbuffer.length*2];
					System.arraycopy(temp, 0, tempmainbuffer, 0, temp.length);
					
				}
			}
		
			m_lastToken.readFromDataStream(m_instream);
			m_receiveHeader.decrementTokens();

			// check message token against the expected token
			if (m_lastToken.getType() == 200) {
				// Get the last message
				m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);
				// If the message is too serious, stop everything
				if (m_lastMesg.getMsgLevel() >= 4) {
					// Disconnect at this point.
					this.sendDisconnectRequest();
					throw new java.io.IOException(m_lastMesg.getMessage());
				}
				continue; // skip err messages
			} else if (m_lastToken.getType() == 201) {
				// Get the last message
				EssMessageEx msgex = (EssMessageEx) m_lastToken.readData(m_instream);
				m_lastMesg.setErrorNo(msgex.getMessageNo());
				m_lastMesg.setMsgLevel(msgex.getSeverityLevel());
				m_lastMesg.setArgs(msgex.getParameterValue());
				// If the message is too serious, stop everything
				if (m_lastMesg.getMsgLevel() >= 4) {
					// Disconnect at this point.
					this.sendDisconnectRequest();
					throw new java.io.IOException(m_lastMesg.getMessage());
				}
				continue; // skip err messages
			}

			byte[] temp = null;
			if (m_lastToken.getType() == 13) {

				// receive huge data ...
				int tempwritepos = 0;
				ESS_CHUNK_T chunk = new ESS_CHUNK_T(m_lastToken.getType(),m_lastToken.getSize());
				chunk.readDataFromStream(m_instream);
				
					if(chunk.m_datasize !=-1)
					{    
					temp = new byte[((chunk.m_datasize/MAXSIZE)+2)*MAXSIZE];
				}
				
					m_lastToken.readFromDataStream(m_instream);
				while (m_lastToken.getType() == 13) {

					if (chunk.m_datasize != -1)
						checkBounds(temp, tempwritepos, m_lastToken.getSize());
					else if (m_lastToken.getSize() < 0)
						throw new EssMAPIException(1042017);
					// we dont know the total length - EDS proc could return huge data.
					if(chunk.m_datasize ==-1)
					{
						byte[] previous = temp;
						temp = new byte[tempwritepos + m_lastToken.getSize()];
						if(previous != null)
							System.arraycopy(previous, 0, temp, 0, previous.length);
					}

					m_instream.read(temp, tempwritepos, m_lastToken.getSize());
					tempwritepos += m_lastToken.getSize();
					
					m_receiveHeader.decrementTokens();
					if (m_receiveHeader.getTokens() > 0 || m_receiveHeader.getCont() == 0 || (chunk.m_datasize != -1 && tempwritepos >= chunk.m_datasize)){
						break;
					}
					else if(receiveResponse2()==0 && m_receiveHeader.getStatus()==0)
					{
						m_lastToken.readFromDataStream(m_instream);
					
					}else{
						if(m_lastMesg!=null)
							throw new EssMAPIException(m_lastMesg);
						else
							throw new IOException(EssMessage.getLocalizedMessageString("Protocol_error"));											
					}	
					
				}

				int temp_pos = 0;
				if (m_receiveHeader.hasTokens() && (tempwritepos  ==  chunk.m_datasize) ) {
					temp_pos = m_receiveHeader.getLength()-m_bis.getPos()+16;
					checkBounds(temp, tempwritepos, temp_pos);
					System.arraycopy(m_buf, m_bis.getPos(), temp, tempwritepos, temp_pos);
				}

				if ((x + temp.length) > (tempmainbuffer.length)) {
					byte [] a = tempmainbuffer;	  // expand buffer.
					tempmainbuffer = new byte[tempmainbuffer.length*2];
					System.arraycopy(a, 0, tempmainbuffer, 0, a.length);
				}

				System.arraycopy(temp, 0, tempmainbuffer, x, tempwritepos + temp_pos);
				x += tempwritepos + temp_pos;
			} else {
				System.arraycopy(m_buf, 16, tempmainbuffer, x, m_receiveHeader.getLength());
				x += m_receiveHeader.getLength();
				m_receiveHeader.setTokens(0);
			}

		}

		byte[] temp = new byte[x];
		System.arraycopy(tempmainbuffer, 0, temp, 0, x);
		return temp;

	}

	public byte [] adNetReceiveStringAsByteArray(short required_type)
			throws EssMAPIException, java.io.IOException
	{
		return receiveStringAsByteArray(required_type);
	}

	
	
	
	protected byte [] receiveStringAsByteArray(short required_type)
			throws EssMAPIException, java.io.IOException
	{
		int x = 0;
		byte [] buf = null;
		ESS_CHUNK_T chunk = null;
		
		if (required_type!=10)
		{
			throw new EssMAPIException(EssMessage.getLocalizedMessageString("Only_string_datatype_can_be_retrieved_as_byte_array"));
		}

		boolean gotit=true;

		while (gotit) 
		{
			if(!m_receiveHeader.hasTokens())
			{
				if(m_receiveHeader.getCont()==0)
				{
					return null;
				}
				else
				{
					if(receiveResponse2()!=0 || m_receiveHeader.getStatus()!=0)
							throw new EssMAPIException(m_receiveHeader.getStatus());
				}
			}
			
			m_lastToken.readFromDataStream(m_instream);
			m_receiveHeader.decrementTokens();

			// check message token against the expected token
			if (m_lastToken.getType() == 200) {
				// Get the last message
				m_lastMesg = (EssMessage) m_lastToken.readData(m_instream);
				// If the message is too serious, stop everything
				if (m_lastMesg.getMsgLevel() >= 4) {
					// Disconnect at this point.
					this.sendDisconnectRequest();
					throw new java.io.IOException(m_lastMesg.getMessage());
				}
				continue; // skip err messages
			} else if (m_lastToken.getType() == 201) {
				// Get the last message
				EssMessageEx msgex = (EssMessageEx) m_lastToken.readData(m_instream);
				m_lastMesg.setErrorNo(msgex.getMessageNo());
				m_lastMesg.setMsgLevel(msgex.getSeverityLevel());
				m_lastMesg.setArgs(msgex.getParameterValue());
				// If the message is too serious, stop everything
				if (m_lastMesg.getMsgLevel() >= 4) {
					// Disconnect at this point.
					this.sendDisconnectRequest();
					throw new java.io.IOException(m_lastMesg.getMessage());
				}
				continue; // skip err messages
			}

			buf = null;

			byte[] temp = null;

			if (m_lastToken.getType() == 13) {

				// receive huge data: first read in the chunk token details because
				// it says what was in the huge data chunks
				chunk = new ESS_CHUNK_T(m_lastToken.getType(),m_lastToken.getSize());
				chunk.readDataFromStream(m_instream);

	
				if(chunk.m_datatype==16 && required_type==10)
					required_type=16;

				
				// check the type is what we want
				if (required_type!=0 && required_type !=chunk.m_datatype) {
					m_lastMesg = new EssMessage(1040004, 6);
					throw new EssMAPIException(1040004);
				}

					if(chunk.m_datasize!=-1)
				{
					temp = new byte[((chunk.m_datasize/MAXSIZE)+2)*MAXSIZE];
				}

					
					m_lastToken.readFromDataStream(m_instream);
					
					while (m_lastToken.getType() == 13) {

					if (chunk.m_datasize != -1)
						checkBounds(temp, x, m_lastToken.getSize());
					else if (m_lastToken.getSize() < 0)
						throw new EssMAPIException(1042017);
					if(chunk.m_datasize ==-1)
					{    // we dont know the total length - EDS proc could return huge data.
						byte[] previous = temp;
						temp = new byte[x + m_lastToken.getSize()];
						if(previous != null)
							System.arraycopy(previous, 0, temp, 0, previous.length);
					}

					m_instream.read(temp, x, m_lastToken.getSize());
					x += m_lastToken.getSize();

					m_receiveHeader.decrementTokens();
					if (m_receiveHeader.getTokens() > 0 || m_receiveHeader.getCont() == 0 || (chunk.m_datasize != -1 && x>=chunk.m_datasize))
						break;
					
					if(receiveResponse2()==0 && m_receiveHeader.getStatus()==0)
					{ 
						m_lastToken.readFromDataStream(m_instream);
					}
					else
					{
						if(m_lastMesg!=null)
							throw new EssMAPIException(m_lastMesg);
						else
							throw new IOException(EssMessage.getLocalizedMessageString("Protocol_error"));											
					}
				}

				int temp_pos = 0;
					if (m_receiveHeader.hasTokens() && x ==chunk.m_datasize) {
					temp_pos =  m_receiveHeader.getLength()-m_bis.getPos()+16;
					checkBounds(temp, x, temp_pos);
					System.arraycopy(m_buf, m_bis.getPos(), temp, x, temp_pos);
				}

				// prevent copying of the byte buffer, it helps avoid unnecessary memory activity.
				m_buf = temp;
				m_bis.setBuffer(m_buf);
				m_bis.setPos(0);
				m_bis.setCount(x + temp_pos);
				m_lastToken.setType(101);
				m_lastToken.setSize(x);
				return (byte[]) m_lastToken.readData(m_instream);
			} else {

				if (m_lastToken.getType() == 16)
					m_lastToken.setType(10);
				if ((required_type==0) || (required_type==m_lastToken.getType())) {
					m_lastToken.setType(101);
					return (byte[]) m_lastToken.readData(m_instream);
				} else {
					m_lastMesg = new EssMessage(1040004, 6);
					throw new EssMAPIException(1040004);
				}
			}

		}
		return buf;
	}
	
	/**
	 * This method is to receive the struct from the network client  *
	 * exception  IOException
	 * @return     The struct value
	 */
	public Object adNetReceiveStruct(short required_type) throws EssMAPIException, java.io.IOException
	{
		short type_of_struct = 0;

		if ((Short) adNetReceiveData((short) 50) == null) {
			return null;
		}

		type_of_struct = m_instream.readSwapsafeShort();

		// skip the size of the struct
		if (Constants.ESS_API_VERSION < Constants.ESS_API_VERSION_700) {
			m_instream.readSwapsafeShort();
		} else {
			m_instream.readSwapsafeInt();
		}

		// swap these struct types the other way round
		if (type_of_struct == 85) {
			type_of_struct = 88;
		} else if (type_of_struct == 88) {
			type_of_struct = 85;
		}
		if (type_of_struct == 86) {
			type_of_struct = 89;
		} else if (type_of_struct == 89) {
			type_of_struct = 86;
		}

		
		if(type_of_struct != required_type)
		{
			m_lastMesg = new EssMessage(1040004, 6);
			throw new EssMAPIException(1040004);
		}
	
		return EssNetToken.readStruct(m_instream, type_of_struct,m_ownerconn);
		
	}


	/**
	 * Sends a disconnect request and checks the server's response.
	 *@hidden
	 */
	public void reqDisconnect() throws java.io.IOException, EssMAPIException
	{
		if (this.getIfConnected()) {
			this.sendDisconnectRequest();        // don't send any data

			if(this.receiveResponse2()!=0)
				throw new EssMAPIException(m_lastMesg);
			int status = m_receiveHeader.getStatus();
				if(status!=0)
					throw EssMAPIException.create(status);
		}
	}

	/*
	 ************* TEST METHOD FOR BENCHMARKING **************************
	 */
	protected void sendTestSpeedRequest(byte [] data) throws java.io.IOException
	{
		try {
		if (m_header != null && m_req != null) {

			// Write out the pkt...
			EssByteArrayOutputStream bos = new EssByteArrayOutputStream();
			EssDataOutputStream dos = new EssDataOutputStream(bos, m_isServerNative, m_charset);

			m_header.writeToDataStream(dos);
			m_req.writeToDataStream(dos);

			if (data != null && data.length > 0) {
				dos.write(data, 0, data.length);
			}
			byte[] buf = bos.toByteArray();
			bos.reset();
			
			EssNetPacketHeader disconnPktHead = new EssNetPacketHeader((short)0xff, (short)12, 0, (short)0, (short)0, (short)0,(short) 1);
			EssNetRequest disconnRequest = new EssNetRequest((short)100, (short)8, (short)10040, 0, (short)MAXSIZE);

			disconnPktHead.writeToDataStream(dos);
			disconnRequest.writeToDataStream(dos);

			byte[] disconData = bos.toByteArray();
			
			byte[] tempBuf = new byte[300];
			for(int i=0;i<100;i++)
			{
			Socket sock= new Socket(InetAddress.getLocalHost(),getPort());
			try {
			sock.setTcpNoDelay(false);
			OutputStream os = sock.getOutputStream();
			InputStream is = sock.getInputStream();
			
			os.write(buf);
			os.flush();
			is.read(tempBuf, 0, 16);
			EssByteArrayInputStream bis = new EssByteArrayInputStream(tempBuf);
			EssDataInputStream instream = new EssDataInputStream(bis, m_isServerNative, m_charset);					
			
			disconnPktHead.readFromDataStream(instream);
			
			if(disconnPktHead.getStatus() != 0 || disconnPktHead.getLength()==0) break;
			is.read(tempBuf, 16, disconnPktHead.getLength());
			
			
			String[] toks = new String[disconnPktHead.getTokens()];
			EssNetToken token = new EssNetToken();
			for(int j =0; j< disconnPktHead.getTokens(); j++)
			{
				toks[j] = (String)token.readTokenAndData(instream);				
			}
			os.write(disconData);
			os.flush();
			is.read(tempBuf, 0, 16);
			is.close();
			os.close();
			sock.close();
			} finally {
				sock.close();
			}
			}
				System.in.read();			
		}
		}catch(Exception e )
		{
			e.printStackTrace();
			System.out.println("ERROR: " + " " + e.getMessage());

		}
	}


	protected static native void sendEdsData(int type, byte[] data);

	protected static native byte[] recvEdsData();

	////////////////////////////////////
	// MyOLAP
	////////////////////////////////////

	public boolean isMyOlapEnabled() {
	    return m_bMyOlapEnabled;
	}

	public void setMyOlapEnabled(boolean bEnable) {
	    m_bMyOlapEnabled = bEnable;
	}

	////////////////////////////////////
	// MyOLAP end
	////////////////////////////////////

	volatile boolean cancelOperation = false;
	protected int readFrom(InputStream iStream, byte[] buff, int offset, int len) throws java.io.IOException
	{
		int bytesRead = 0;
		try
		{
			while (this.cancelOperation)Thread.yield();
			int n = iStream.read(buff, offset, len);
			if (n < 0)
				throw new SocketException("Connection closed");
			bytesRead += n;
		}
			catch (SocketTimeoutException soex) { }
		return bytesRead;
	}
	
	private static void checkBounds(byte[] buf, int offset, int len) throws EssMAPIException
	{
		if (buf == null || len < 0 || offset < 0 || offset > buf.length - len)
			throw new EssMAPIException(1042017);
	}

	protected int readFromUntilLength(InputStream iStream, byte[] buff, int offset, int len) throws java.io.IOException, EssMAPIException
	{
		int bytesRead = 0;
		for(int i=0;i<NETRETRYCOUNT;i++)
		{
			try
			{
				while (this.cancelOperation)Thread.yield();
				int n = iStream.read(buff, offset + bytesRead, len - bytesRead);
				if (n < 0)
					throw new SocketException("Connection closed");
				bytesRead += n;
			}
			catch (SocketTimeoutException soex) { }
			if(bytesRead>=len) break;
			Thread.yield();
		}
		if(bytesRead<len) throw new EssMAPIException(1042017);
		return bytesRead;
	
	}
	
	
	/***
	 * Returns a copy of this client with its own streams and buffers.
	 */
	EssNetClient copy() throws EssMAPIException
	{
		EssNetClient client = null;
		try {
			client = (EssNetClient) this.clone();
			client.initO();
		}
		catch (CloneNotSupportedException kcnsex) {
			throw new EssMAPIException(kcnsex.getMessage());
		}
		return client;
	}
	
	void setCancelOperation(boolean val)
	{
		this.cancelOperation = val;
		m_bos.setCancelOperation(val);
	}
	
	
}
