package com.ralnetia.server.plugins.tcpip;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.IRalnetia;
import com.ralnetia.server.framework.EssRequestManager;
import com.ralnetia.server.framework.EssServerFramework;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The frontend daemon for hosting Ralnetia services that accepts
 * client connections over TCP/IP (optionally secured with TLS).<br><br>
 * This class uses a thread pool only if the user configures it to do so. Otherwise,
 * a new thread handles each accepted connection.
 */
public class RalnetiaEnterprise
{
	/** keeps the accept loop running */
	private boolean m_listening = true;
	/** main server socket */
	private ServerSocket m_serverSock;

	/**
	 * Host name to bind to; null or empty binds all local addresses. Only read when TLS is off.
	 */
	private String m_hostName = null;
	/** the listen port */
	private int m_port = 5001;
	/** the max length of pending connection */
	private int m_backlog = 1000;
	/**  option to use a thread pool */
	private boolean m_useThreadPool = false;
	/** thread pool initial capacity */
	private int m_initialCapacity = 10;
	/** thread pool maximum request queue size */
	private int m_maxReqQueueSize = 1000;
	/** whether to wait when the request queue is full */
	private boolean m_waitIfQueueFull = false;
	/** ssl option */
	private boolean m_sslEnabled = false;
	/** HTTP listener option */
	public static boolean s_httpListener = false;
	/** enables buffered socket I/O */
	public static boolean s_bufferedSocketIO = false;
	/** allows a thread per session */
	public static boolean s_allowThreadPerSession = true;
	/** Thread pool handler */
	private EssRequestManager m_reqMgr;
	/** the ralnetia server framework in use */
	public static EssServerFramework s_frameWork = null;

	static {
		// Runs once at class load, before main. A framework failure ends the process with status
		// 1, so the constructor reads s_frameWork without a null check.
		try {
			// initialize the server framework
			s_frameWork = new EssServerFramework(IRalnetia.EEssOrbPluginType.TCPIP,
					IRalnetia.EEssOrbPluginType.sm_fromString("Direct"));
		}
		catch (EssException e) {
			DsfLoggingService.sm_logError (e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * The main method for the Ralnetia tcp/ip server daemon
	 * @param args	ignored
	 */
	public static void main(String args[])
	{
		try {
			// The constructor reads s_frameWork, so it must run before stop() clears it.
			RalnetiaEnterprise server = new RalnetiaEnterprise();
			// Blocks on this thread for as long as the accept loop runs; main only goes on if
			// start() throws.
			server.start();    // run the Ralnetia server forever
		}
		catch (IOException e) {
			// Mostly a failure to bind the listen port or resolve the host name.
			System.out.println (DsfResourceBundle.sm_getString ("Could_not_create_server_socket") + ": " + e.getMessage());
			System.exit(1);
		}
		catch (EssException e) {
			DsfLoggingService.sm_logError (e);
			System.exit(1);
		}
		catch (Exception e) {
			DsfLoggingService.sm_logError (e.getMessage());
			System.exit(1);
		}
	}

	/** Stops the main service daemon. */
	public static void stop(String module)
	{
		// Only the framework is terminated here; the accept loop and its server socket are not
		// touched.
		try {
			DsfLoggingService.sm_logInfo ("\n" + DsfResourceBundle.sm_getString ("Stopping_server."));
			if (s_frameWork != null) {
				s_frameWork.terminate();
				// Cleared so that a second stop() is a no-op.
				s_frameWork = null;
			}
		} catch (Exception e) {
			System.out.println(DsfResourceBundle.sm_getString ("Error") + ": " + e.getMessage());
		}
	}


	/** constructs the Ralnetia tcp/ip server from the framework configuration */
	public RalnetiaEnterprise() throws EssException
	{
		m_hostName = s_frameWork.m_engCxt.config.getStringValue("server.tcpip.host");
		m_port = s_frameWork.m_engCxt.config.getIntValue("server.tcpip.port");
		m_backlog = s_frameWork.m_engCxt.config.getIntValue("server.tcpip.backlog");
		m_useThreadPool = s_frameWork.m_engCxt.config.getBooleanValue("server.tcpip.threadPool.enable");
		m_initialCapacity = s_frameWork.m_engCxt.config.getIntValue("server.tcpip.threadPool.size");
		m_maxReqQueueSize = s_frameWork.m_engCxt.config.getIntValue("server.tcpip.maxReqQueueSize");
		m_waitIfQueueFull = s_frameWork.m_engCxt.config.getBooleanValue("server.tcpip.waitIfQueueFull");
		m_sslEnabled = s_frameWork.m_engCxt.config.getBooleanValue("server.tcpip.ssl.enable");
		s_httpListener = s_frameWork.m_engCxt.config.getBooleanValue("server.tcpip.httpListener.enable");
		s_bufferedSocketIO = s_frameWork.m_engCxt.config.getBooleanValue("server.tcpip.bufferedSocketIO");

		// m_reqMgr exists only when the pool is enabled; start() tests the same flag before using
		// it.
		if (m_useThreadPool) {
			// initialize the Ralnetia server thread pool
			DsfLoggingService.sm_logInfo ("\n" + DsfResourceBundle.sm_getString ("Setting_up_thread_pool_with_initial_capacity_of_threads") + " " + m_initialCapacity);
			m_reqMgr = new EssRequestManager(m_initialCapacity, m_maxReqQueueSize, m_waitIfQueueFull);
		}
	}

	public int getPort(){
		return m_port;
	}

	/**
	 * Binds the Ralnetia server socket and then accepts incoming
	 * connections in a loop on the calling thread.
	 *
	 * @exception IOException	thrown when cannot bind to the port
	 */
	public void start() throws IOException
	{
		// Reset so that the finally block only closes a socket opened by this call.
		m_serverSock = null;
		try {
			// create the server socket to listen on
			if (!m_sslEnabled) {
				// An empty host name is treated like null, giving the wildcard bind below.
				if ((m_hostName != null) && (m_hostName.length() != 0)) {
					m_serverSock = new ServerSocket( m_port, m_backlog, InetAddress.getByName(m_hostName));
				} else {
					m_serverSock = new ServerSocket( m_port, m_backlog);
				}
			}
			else {
				DsfLoggingService.sm_logInfo ("\n" + DsfResourceBundle.sm_getString ("Setting_up_Secure_Socket_Layer_(TLS)"));
				// The TLS socket gets the same port and backlog but no bind address.
				m_serverSock = EssSecureSocketLayer.getServerSocketFactory ("TLS").createServerSocket(m_port, m_backlog);
			}
			// Only logged here; the flag is read elsewhere as a static.
			if (s_httpListener) {
				DsfLoggingService.sm_logInfo ("\n" + DsfResourceBundle.sm_getString ("Setting_up_HTTP_listener"));
			}
			DsfLoggingService.sm_logInfo ("\n" + DsfResourceBundle.sm_getString ("Listening_on_port") + " " + getPort() + "...\n");
			DsfLoggingService.sm_logInfo ("\n" + DsfResourceBundle.sm_getString ("Services_are_ready.Waiting_for_requests..."));
			// infinite session loop
			while (m_listening) {
				// Errors for one connection are caught inside the loop so that a failed accept or
				// handoff does not stop the listener. Throwable also catches Errors.
				Socket clientSocket = null;
				try {
					// wait for connection
		  			clientSocket = m_serverSock.accept();
		  			if (clientSocket != null) {
		  				// Disables Nagle's algorithm so small request and response messages are
		  				// sent without delay.
		  				clientSocket.setTcpNoDelay(true);
			  			// submit requests to the thread pool if configured
						if (m_useThreadPool) {
							m_reqMgr.submitRequest(clientSocket);
						} else {
			    			// create a thread of execution to handle clientSocket
				            new EssClientServerThread(clientSocket, m_sslEnabled).start();
						}
		  			}
				}
				catch (IOException e) {
			 		System.out.println (DsfResourceBundle.sm_getString ("Connection_dropped") + "?: " + e.getMessage());
			 		closeClientSocket(clientSocket);
				}
				catch (Throwable e) {
			 		System.out.println (DsfResourceBundle.sm_getString ("Error") + ": " + e.getMessage());
			 		closeClientSocket(clientSocket);
				}
			}
		}
		finally {
			// cleanup before we exit
			if (m_serverSock != null) {
		 		System.out.println (DsfResourceBundle.sm_getString ("Closing_server_socket"));
				// Runs however the loop ends, but not if the socket was never created.
				m_serverSock.close();
				m_serverSock = null;
			}
		}
	}

	/** Closes an accepted client socket that was not handed off. */
	private static void closeClientSocket(Socket clientSocket)
	{
		if (clientSocket != null) {
			try {
				clientSocket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Closes the server socket if it is still open.
	 */
	protected void finalize() throws Throwable
	{
		// Fallback close if start() never reached its finally block.
		super.finalize();
		if (m_serverSock != null) {
	 		System.out.println (DsfResourceBundle.sm_getString ("Closing_server_socket"));
			m_serverSock.close();
			m_serverSock = null;
		}
	}
}
