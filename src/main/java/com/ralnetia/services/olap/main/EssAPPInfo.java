/*
 * Holds descriptive data for one application: its name, server, status, type, locale, connection
 * count, elapsed time, database count, storage type and a Vector of database names. The fields are
 * set through the constructors or setters and read back through getters. When the class is
 * initialized, a static block calls the native initFIDs unless Constants.getDirectOnly() returns
 * true. The database count and the name list are stored separately, and nothing keeps the two in
 * step.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;
import java.util.Vector;

public class EssAPPInfo implements Serializable {

    /**
     * Name and Server start empty and DbNames starts as an empty Vector, while AppLocale stays
     * null and the numeric fields stay 0.
     */
    public EssAPPInfo() {
	Name = "";
	Server = "";
	DbNames = new Vector();
    }


	public EssAPPInfo(String name, String server, short status, short type, String appLocale, short numConnections, long elapsedTime, short numDb, short storage) {
		Name = name;
		Server = server;
		Status = status;
		AppType = type;
		AppLocale = appLocale;
		nConnects = numConnections;
		ElapsedAppTime = elapsedTime;
		nDbs = numDb;
		StorageType = storage;
		DbNames = new Vector();
	}

	/**
	 * The names are copied one by one into a new Vector, and a null array leaves it empty; nDbs
	 * comes from numDb, not from the array length.
	 */
	public EssAPPInfo(String name, String server, short status, short type, String appLocale, short numConnections, long elapsedTime, short numDb, short storage, String dbNames[]) {
		Name = name;
		Server = server;
		Status = status;
		AppType = type;
		AppLocale = appLocale;
		nConnects = numConnections;
		ElapsedAppTime = elapsedTime;
		nDbs = numDb;
		StorageType = storage;
		DbNames = new Vector();
		if(dbNames != null)
		{
			for(int i = 0; i < dbNames.length; i++)
				DbNames.addElement(dbNames[i]);

		}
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

	/**
	 * This writes the same field as setConnects.
	 */
	public void nConnects(short n) {
		nConnects = n;
    }

    public void setConnects(short n) {
	nConnects = n;
    }

    public short getnConnects() {
	return nConnects;
    }

	public void setElapsedAppTime(long time) {
		ElapsedAppTime = time;
    }

    public long getElapsedAppTime() {
	return ElapsedAppTime;
    }

    public void setnDbs(short n) {
	nDbs = n;
    }

    public short getnDbs() {
	return nDbs;
    }

    public void setStorageType(short type) {
	StorageType = type;
    }

    public short getStorageType() {
	return StorageType;
    }

	/**
	 * The name is appended with no duplicate check, and nDbs is not changed.
	 */
	public void addDBNames(String dbName) {
		DbNames.addElement(dbName);
    }

	/**
	 * This returns the object's own Vector, not a copy, so a caller's changes to it show up here.
	 */
	public Vector getDBNames() {
		return DbNames;
    }

	private static native void initFIDs();

	static {
		// initFIDs runs once, at class initialization, and only when direct-only mode is off.
		if(!Constants.getDirectOnly())
			initFIDs();
    }

	public void printInfo() {
		// The names print in the Vector's own toString form, such as [a, b].
		System.out.println(Name + " " + Server + "  " + nConnects + "  " + DbNames + "   " + ElapsedAppTime);
    }

    private String Name;
    private String Server;
    private short Status;
    private short AppType;
    private String AppLocale;
    private short nConnects;
    private long ElapsedAppTime;
    private short nDbs;
    private short StorageType;
    private Vector DbNames;
}
