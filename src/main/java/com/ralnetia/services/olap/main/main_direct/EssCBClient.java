/*
 * Base client for a request and response protocol in which each operation opens a connection
 * through the shared net context, sends a command tagged with the login id, checks the status with
 * ReceiveResponse, reads any payload and then closes the connection. Login must run first: it
 * stores the net context, host and port, sends a DSN/UID/PWD connect string and keeps the login id
 * the server returns. IsLoggedIn treats any id of zero or more as a live session. ReceiveResponse
 * records the server's error number and message and throws when the number is nonzero. All strings
 * are encoded with one charset, resolved once and cached in a static field.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.IOException;

/*
 *   File Name: EssCBClient.java
 */

//CBClient class
class EssCBClient 
{
	/**
	 * Stays null until Login assigns it, so request methods called before Login fail on this
	 * field.
	 */
	protected EssDTNetClient	m_psNetCtx;
	
	/**
	 * Negative means no session; Login stores the server's id here, and Logout and failed logins
	 * reset it to -1. Every request carries it.
	 */
	protected int				m_loginId;
	protected String			m_strCBHostName;
	protected String			m_strCBUserName;
	protected String			m_strCBPassword;
	
	protected short				m_nCBPort;
	protected String			m_strLastServerErrMsg;
	protected int				m_nLastServerErrNum;

	/**
	 * Encoding name shared by all instances, resolved on the first getNativeCharset call.
	 */
	private static String		s_nativeCharset;

	/**
	 * Counts live instances: raised by the constructor and lowered by finalize.
	 */
	protected static int		m_nClients;

	EssCBClient() 
	{
		 // Clear internal members
		m_loginId = -1;
		m_strCBHostName = null;
		m_strCBUserName = null;
		m_strCBPassword = null;
		// Default port, which Logout restores.
		m_nCBPort = 3388;

		m_nClients++;
		
	}

	protected void finalize() throws Throwable
	{
		// Logout may throw, so the finally block still lowers the instance count and calls the
		// superclass finalizer.
		try {
		if(IsLoggedIn())		
			Logout();
		} finally {
		m_nClients--;
		super.finalize();
		}
	}
	
	void Connect() throws IOException, EssMAPIException 
	{
		m_psNetCtx.connect(m_strCBHostName, m_nCBPort, true, getNativeCharset());
	}

	void Disconnect() 
	{
		m_psNetCtx.close();
	}

	 /**
	  * For example, host h, user u and password p give "DSN=h;UID=u;PWD=p;". The result is null
	  * when not logged in.
	  */
	 String GetConnect()
	{
		String pszConnectInfo = null;

		if(IsLoggedIn()) 
		{
			// DSN=%s;UID=%s;PWD=%s;
			StringBuffer sbConnect = new StringBuffer();

			sbConnect.append("DSN=");
			sbConnect.append(m_strCBHostName);
			sbConnect.append(";UID=");
			sbConnect.append(m_strCBUserName);
			sbConnect.append(";PWD=");
			sbConnect.append(m_strCBPassword);
			sbConnect.append(";");
			pszConnectInfo=sbConnect.toString();
		}

		return pszConnectInfo;
	}

	int GetLastServerErrNum() 
	{
		return m_nLastServerErrNum;
	}

	String GetLastServerErrMsg() 
	{
		return m_strLastServerErrMsg;
	}

	String GetHostName() 
	{
		return m_strCBHostName;
	}

	int GetLoginId()
	{
		return m_loginId;
	}
	/**
	 * Sends nCmd with value 0, checks the status, then reads one value of type 6. If none arrives
	 * the result is 0, and the connection is closed on every path.
	 */
	int GetLongValue(int nCmd) throws  IOException, EssMAPIException 
	{
		int nData = 0;
		Object lRetVal;

		Connect();
		try {
		m_psNetCtx.adNetSendRequest(nCmd /* command */, 0 /* value */, m_loginId);
		ReceiveResponse();
		// Read the returned value
		lRetVal = m_psNetCtx.adNetReceiveData((short) 6);
		if (lRetVal != null)
			nData = ((Integer)lRetVal).intValue();
		} finally {
		Disconnect();
		}
		return nData;
	}

	EssNetClient GetNetCtx()
	{
		return m_psNetCtx;
	}

	short GetPort() 
	{
		return m_nCBPort;
	}

	/**
	 * Same sequence as GetLongValue, but reads a type 16 value and casts it to String.
	 */
	String GetStringValue(int nCmd) throws IOException, EssMAPIException 
	{
		String strValue;
		Connect();
		try {
		m_psNetCtx.adNetSendRequest(nCmd /* command */, 0/* value */, m_loginId);
		ReceiveResponse();
		strValue = (String) m_psNetCtx.adNetReceiveData((short) 16);
		} finally {
		Disconnect();
		}
		return strValue;
	}

	boolean Login(EssDTNetClient netClient, String pszHost,
			short sPort, String pszUser, String pszPassword)
			throws IOException, EssMAPIException 
	
	{
		boolean bRc = true;
		Object result;
		// A second call while logged in keeps the existing session and ignores the new arguments.
		if(IsLoggedIn())
			return true;
		m_psNetCtx = netClient;
		if (m_psNetCtx == null) 
		{
			return false;
		}

		m_strCBHostName = pszHost;
		m_nCBPort = sPort;
		
		try 
		{
			// A connect failure is rethrown as an IOException carrying only the message. Error
			// 1042006 is first replaced by a localized connect error naming host:port.
			Connect();
		} 
		catch (Exception e) 
		{
			Throwable ex = e;
			if (e instanceof EssMAPIException) 
			{
				EssMAPIException em = (EssMAPIException) e;
				if (em.getErrorNo() == 1042006) 
				{
					ex = new EssMAPIException(
							10061,
							4,
							EssMessage
									.getLocalizedMessageString(
											"AIS_Connect_Error",
											new Object[] {
													"10061",
													m_strCBHostName + ':'
															+ m_nCBPort }));
					ex.setStackTrace(em.getStackTrace());
				}
			}
			throw new IOException(ex.getMessage());
		}
		
		try {
			StringBuffer GetConnect = new StringBuffer();
			// DSN=%s;UID=%s;PWD=%s;
			GetConnect.append("DSN=");
			// Null or empty parts stay blank; for example, a null user gives "DSN=h;UID=;PWD=p;".
			if (m_strCBHostName != null && m_strCBHostName.length() > 0)
				GetConnect.append(m_strCBHostName);
			GetConnect.append(";");
			GetConnect.append("UID=");
			if (pszUser != null && pszUser.length() > 0)
				GetConnect.append(pszUser);
			GetConnect.append(";");
			GetConnect.append("PWD=");
			if (pszPassword != null && pszPassword.length() > 0)
				GetConnect.append(pszPassword);
			GetConnect.append(";");

			String strConnection = GetConnect.toString();

			// for logon request send SHORT and STRING
			m_psNetCtx.adNetSendRequest(20003 /* command */,
					(short) 1 /* value */, m_loginId);

			m_psNetCtx.adNetSendData(EssUtils.getBytes(strConnection + "\0", true, getNativeCharset()), 16, 0);

			//Receive Response
			ReceiveResponse();

			//Get Data from the response;
			result = m_psNetCtx.adNetReceiveData((short) 11);
			// When no id comes back, m_loginId keeps its negative value, so true is returned while
			// IsLoggedIn stays false.
			if(result!=null)
				m_loginId = ((Integer)result).intValue();

			Disconnect();
			// Remember the login details
			m_strCBHostName = pszHost;
			m_strCBUserName = pszUser;
			m_strCBPassword = pszPassword;
		}
		catch(IOException ioE)
		{
			// The id is reset before Logout runs, so Logout skips its server command and only
			// clears the stored details. The caller gets false instead of an exception.
			m_loginId = -1;
			Disconnect();
			Logout();
			bRc = false;
		}
		catch(EssMAPIException msg)
		{
			m_loginId = -1;
			Disconnect();
			Logout();
			bRc = false;
		}
		
		return bRc;
}

	protected boolean IsLoggedIn() 
	{
		return (m_loginId >= 0);
	}

	boolean Logout() throws IOException, EssMAPIException 
	{
		boolean bRc = true;
		if (IsLoggedIn())
			// Tell the server to disconnect from the provider
			SendCmdString(20004, null);
		// Force the name and password to null so we can not re-login
		m_loginId = -1;
		m_strCBHostName = null;
		m_strCBUserName = null;
		m_strCBPassword = null;
		m_nCBPort = 3388;
		return bRc;
	}

	void ReceiveResponse() throws IOException, EssMAPIException 
	{
		Object result = null;
		// Every response starts with a status number, and 0 means success. Otherwise the next
		// value holds the message bytes, decoded with the platform default rather than the native
		// charset; they are stored and thrown together with the number.
		m_psNetCtx.adNetReceiveResponse();
		result = m_psNetCtx.adNetReceiveData((short) 5);
		if (result != null) 
		{
			m_nLastServerErrNum = ((Integer)result).intValue();
			if (m_nLastServerErrNum != 0) 
			{
				result = m_psNetCtx.adNetReceiveData((short) 16);
				if (result != null)
					m_strLastServerErrMsg = new String((byte []) result); // get the error message from a char array;
				throw new EssMAPIException(m_nLastServerErrNum, 4, m_strLastServerErrMsg);
			}
		}
	}

	void SendCmdLong(int nCmd, int value) throws IOException, EssMAPIException 
	{
		 Connect();
		 try {
		 // The request value flags a payload: it is 1 only for a positive value, so 0 or a
		 // negative value sends no integer.
		 m_psNetCtx.adNetSendRequest(nCmd /* command */,(value > 0) ?(short) 1 : (short) 0 /* value */, m_loginId);
		 if(value > 0)
		 	m_psNetCtx.adNetSendData(new Integer(value), 5, 0);
		 ReceiveResponse();
		 } finally {
		 Disconnect();
		 }
	}

	void SendCmdString(int nCmd, String pszData) throws IOException, EssMAPIException 
	{
        // Connect to the data store
		Connect();
		try {

		// Same flag convention: 1 when a null-terminated string follows, otherwise 0.
		m_psNetCtx.adNetSendRequest(nCmd /* command */, pszData != null ? (short) 1 : (short) 0 /* value */, m_loginId);
        // Send the string data (NULL)
        if(pszData!=null)
        	m_psNetCtx.adNetSendData(EssUtils.getBytes(pszData + '\0', true, getNativeCharset()), 16, 0);
        // Receive the response
         ReceiveResponse();

        } finally {
        // Cleanup.
        Disconnect();
        }

  }

	String ServerGetVersion() throws IOException, EssMAPIException 
	{	
		if(!IsLoggedIn())
			return null;
		return GetStringValue(20011);
	}

	void SetEnv(String psODBC, String psSByteOrder, String psGetXtdStr
			) throws IOException, EssMAPIException
	{
		// Each setting that is not null is sent as its own command after one leading "ODBC;" is
		// removed; for example, "ODBC;DSN=x" is sent as "DSN=x".
		String strODBCPrefix = "ODBC;";
		int nPrefixLen = strODBCPrefix.length();

		// If we are not already logged in report the failure
		if(!IsLoggedIn())
			return;

		// Put the ODBC string to the server to be used later
		if(psODBC != null) {
			String strTemp = psODBC;
			if(strTemp.startsWith(strODBCPrefix))
				strTemp = strTemp.substring(nPrefixLen);
			SendCmdString(20007, strTemp);
		}

		// Tell the server the byte swap order between both binaries
		if(psSByteOrder != null) {
			String strTemp = psSByteOrder;
			if(strTemp.startsWith(strODBCPrefix))
				strTemp = strTemp.substring(nPrefixLen);
			SendCmdString(20005, strTemp);
		}

		// Any text information we want to return to the user
		if(psGetXtdStr != null) {
			String strTemp = psGetXtdStr;
			if(strTemp.startsWith(strODBCPrefix))
				strTemp = strTemp.substring(nPrefixLen);
			SendCmdString(20006, strTemp);
		}
	}
	void SetServerError(int nErrorCode, String strError)
	{
		m_strLastServerErrMsg = strError;
		m_nLastServerErrNum = nErrorCode;
	}


	 /**
	  * Takes file.encoding and checks it by encoding a test string. If the name is missing or
	  * unusable, it falls back to Constants.getEncoding(). The chosen name is printed only when
	  * the cache is empty.
	  */
	 static String getNativeCharset()
	{

	    if(s_nativeCharset == null)    {

	    	try
	    	{
	    		String s = System.getProperty("file.encoding");
	    		if(s != null)
	    			s_nativeCharset = s;
	    	}
	    	catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}

			if(s_nativeCharset != null)
			{
				try
				{
					"abc".getBytes(s_nativeCharset);
				}
				catch(Exception _ex)
				{
					_ex.printStackTrace();
					s_nativeCharset = null;
				}
			}
			if(s_nativeCharset == null)
				s_nativeCharset = Constants.getEncoding();
			System.out.println(EssMessage.getLocalizedMessageString("DrillThrough_Native_Charset", s_nativeCharset));
		}

		return s_nativeCharset;
	}
}
