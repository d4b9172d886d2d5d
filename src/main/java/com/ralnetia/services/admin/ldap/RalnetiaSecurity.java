/*
 * Wraps the AgentJNI native library, keeping the instance and login handles between calls so each
 * operation passes the right one. The library loads once when the class is initialized, before any
 * method runs. User and group lists come back as Vectors of entry objects, which the sync methods
 * push into an IAdminService.
 */
package com.ralnetia.services.admin.ldap;

import java.util.Vector;

/**
 * Holds the handles from native calls: hInst from RalnetiaInitialize() and hCtx from
 * RalnetiaLogin(). Order: initialize, login, work, logout, then term.
 */
public class RalnetiaSecurity
{
	String essServer;
	long hInst;
	long hCtx;

	// load the native agent library
	static {
		System.loadLibrary("AgentJNI");
	}
	
	public void RalnetiaInitialize() throws RalnetiaNativeException
	{
		hInst = EssAPIInit();	
	}
	
	public void RalnetiaTerm() throws RalnetiaNativeException
	{
		EssTerm(hInst);
	}
	
	public void RalnetiaLogin(String host, String userid, String password) 
			throws RalnetiaNativeException, EssLoginFailedException
	{
		// The host is recorded before the native login, so it stays set even if login throws.
		this.essServer = host;
		hCtx = EssLogin(hInst,host,userid,password);
	}

	public void RalnetiaLogout() throws RalnetiaNativeException 
	{
		EssLogout(hCtx);
	}
	
	public Vector RalnetiaListUsers() throws RalnetiaNativeException
	{
		return EssListUsers(hInst, hCtx);
	}
	
	public Vector RalnetiaListGroups() throws RalnetiaNativeException
	{
		return EssListGroups(hInst, hCtx);
	}

	/**
	 * Adds each native user with no domain; an existing entry is printed and skipped, while any
	 * other OpFailedException stops the loop with the rest unsynced.
	 */
	public void RalnetiaSynchUsers(IAdminService owner) throws RalnetiaNativeException, OpFailedException
	{
		Vector v = EssListUsers(hInst, hCtx);
		for (int i=0; i<v.size(); i++) {
			UserEntry e = (UserEntry)v.get(i);
			try {
				owner.add( e, null);
			} catch (AlreadyExistsException e1) {
				System.out.println(e1.getMessage());
			}
		}
	}

	/**
	 * Same rules as RalnetiaSynchUsers, applied to groups.
	 */
	public void RalnetiaSynchGroups(IAdminService owner) throws RalnetiaNativeException, OpFailedException
	{
		Vector v = EssListGroups(hInst, hCtx);
		for (int i=0; i<v.size(); i++) {
			GroupEntry e = (GroupEntry)v.get(i);
			try {
				owner.add( e, null);
			} catch (AlreadyExistsException e1) {
				System.out.println(e1.getMessage());
			}
		}
	}
	
	public void RalnetiaAddUser(UserEntry user, String domain)
		throws RalnetiaNativeException
	{
		// The native user name is the UID joined to the domain, so UID u1 in domain sales becomes
		// u1_sales.
		String fullUser = user.getUID()+"_"+domain;
		EssCreateUser(hCtx, fullUser, user.getPassword());
	}
	
	public void RalnetiaDeleteUser(UserEntry user, String domain)
		throws RalnetiaNativeException
	{
		String fullUser = user.getUID()+"_"+domain;
		EssDeleteUser(hCtx, fullUser);
	}

	public void RalnetiaModifyUser(UserEntry user, String domain)
		throws RalnetiaNativeException
	{
		String fullUser = user.getUID()+"_"+domain;
		// Passes the whole entry to the native side rather than a composed name.
		EssSetUser(hCtx, user);
	}

	
	/*	public native methods	*/
	public native long EssAPIInit() throws RalnetiaNativeException;
	/**
	 * Every native call takes handles from earlier EssAPIInit or EssLogin calls, so they must
	 * follow RalnetiaInitialize and, where hCtx is used, RalnetiaLogin.
	 */
	public native void EssTerm(long hInst) throws RalnetiaNativeException;
	public native long EssLogin(long hInst, String host, String userid, String passwd) 
		throws RalnetiaNativeException, EssLoginFailedException;
	public native void EssLogout(long hCtx) throws RalnetiaNativeException;
	public native Vector EssListUsers(long hInst, long hCtx) throws RalnetiaNativeException;
	public native Vector EssListGroups(long hInst, long hCtx) throws RalnetiaNativeException;
	public native void EssCreateUser(long hCtx, String user, String pass) throws RalnetiaNativeException;
	public native void EssDeleteUser(long hCtx, String user) throws RalnetiaNativeException;
	public native void EssSetUser(long hCtx, UserEntry user) throws RalnetiaNativeException;
}
