package com.valtavan.common;

import java.io.Serializable;

/**
 * Settings for an Ralnetia sign-on. The port defaults to 5001 and the domain to "ralnetia".
 */
public class RalnetiaConfig extends DBInfo implements Cloneable, Serializable {
	public static int PLUGIN_TYPE_TCPIP = 0; // the pure Java TCP/IP plug-in (default)
	public static int PLUGIN_TYPE_CORBA = 3; // the CORBA plug-in
	public static int PLUGIN_TYPE_EJB = 4; // the EJB plug-in

	private String serverIP; // 数据库服务器地址
	private String user;
	private String password;
	private String domain = "ralnetia";
	private String olapServer;
	/**
	 * Passed to the Ralnetia API as an ORB plug-in type, so it should hold one of the PLUGIN_TYPE
	 * values.
	 */
	private int pluginType = PLUGIN_TYPE_TCPIP;
	private int port = 5001;

	public RalnetiaConfig() {
		super(101);
	}

	/**
	 * 拷贝另一个EssbaseConfig对象
	 * 
	 * @param config
	 */
	public RalnetiaConfig(RalnetiaConfig config) {
		// Every field is copied, so setter calls on either object after the copy do not affect the
		// other.
		super(config);
		this.serverIP = config.serverIP;
		this.user = config.user;
		this.password = config.password;
		this.domain = config.domain;
		this.olapServer = config.olapServer;
		this.pluginType = config.pluginType;
		this.port = config.port;
	}

	/**
	 * The factory keeps this object, not a copy, so later setter changes apply to sessions it
	 * opens afterwards.
	 */
	public ISessionFactory createSessionFactory() throws Exception {
		return new RalnetiaSessionFactory(this);
	}

	/**
	 * 取Essbase域
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * 取OLAP服务器
	 */
	public String getOlapServer() {
		return olapServer;
	}

	/**
	 * 取口令
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 取连接模式
	 * 
	 * @return int
	 */
	public int getPluginType() {
		return pluginType;
	}

	/**
	 * 取端口
	 * 
	 * @return int
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 取服务器地址
	 * 
	 * @return String
	 */
	public String getServerIP() {
		return serverIP;
	}

	/**
	 * 取用户名
	 * 
	 * @return String
	 */
	public String getUser() {
		return user;
	}

	/**
	 * 置Essbase域
	 * 
	 * @param domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * 置OLAP服务器
	 * 
	 * @param olapServer
	 */
	public void setOlapServer(String olapServer) {
		this.olapServer = olapServer;
	}

	/**
	 * 置口令
	 * 
	 * @param password
	 *            String
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 置连接模式
	 * 
	 * @param pluginType
	 *            int
	 */
	public void setPluginType(int pluginType) {
		this.pluginType = pluginType;
	}

	/**
	 * 置端口
	 * 
	 * @param port
	 *            int
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 置服务器地址
	 * 
	 * @param server
	 *            String
	 */
	public void setServerIP(String server) {
		this.serverIP = server;
	}

	/**
	 * 置用户名
	 * 
	 * @param user
	 *            String
	 */
	public void setUser(String user) {
		this.user = user;
	}

}
