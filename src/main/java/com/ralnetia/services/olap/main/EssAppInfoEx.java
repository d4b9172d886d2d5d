/*
 * Holds application details like EssAPPInfo, but with no database count or name list, and its
 * connection-count accessors are named setNumConnections and getNumConnections. Values come in
 * through the constructors or setters. Unless Constants.getDirectOnly() returns true, class
 * initialization calls the native initFIDs.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssAppInfoEx implements Serializable {

    /**
     * Name and Server start empty, AppLocale stays null, and the numeric fields stay 0.
     */
    public EssAppInfoEx() {
	Name = "";
	Server = "";
    }

	public EssAppInfoEx(String name, String server, short status, short type, String appLocale, short numConnections, long elapsedTime, short storage) {
		Name = name;
		Server = server;
		Status = status;
		AppType = type;
		AppLocale = appLocale;
		nConnects = numConnections;
		ElapsedAppTime = elapsedTime;
		StorageType = storage;
	}

    public void setName(String name) {
		Name = name;
    }

    public String getName() {
		return Name;
    }

    public void setServer(String server) {
		Server = server;
    }

    public String getServer() {
		return Server;
    }

    public void setStatus(short status) {
		Status = status;
    }

    public short getStatus() {
		return Status;
    }

    public void setAppType(short type) {
	AppType = type;
    }

    public short getAppType() {
		return AppType;
    }

    public void setAppLocale(String appLocale) {
	AppLocale = appLocale;
    }

    public String getAppLocale() {
	return AppLocale;
    }

	public void setNumConnections(short n) {
		nConnects = n;
    }

    public short getNumConnections() {
	return nConnects;
    }

	public void setElapsedAppTime(long time) {
		ElapsedAppTime = time;
    }

    public long getElapsedAppTime() {
		return ElapsedAppTime;
    }

    public short getStorageType() {
		return StorageType;
    }

    public void setStorageType(short st) {
		StorageType = st;
    }
	
	private static native void initFIDs();
	
	static {
		// This is skipped when direct-only mode is on, so the native method is then never called.
		if(!Constants.getDirectOnly())
			initFIDs();
    }

    public void printContents() {
		// Only name, server, status, connections and elapsed time are printed; type, locale and
		// storage type are left out.
		System.out.println(Name + "   " + Server + "   " + Status + "   " + nConnects + "   " + ElapsedAppTime + "   ");
    }

    private String Name;
    private String Server;
    private short Status;
    private short AppType;
    private String AppLocale;
    private short nConnects;
    private long ElapsedAppTime;
    private short StorageType;
}
