/*
 * Holds the server, application, database, username and password for a grid connection, and is the
 * type that EssGAPI's native getLinkedPartitionDesc returns. Each field is set through a
 * constructor or setter and read back unchanged.
 */
package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.main.Constants;

import java.io.Serializable;

public class EssGConnectInfo implements Serializable
{
  private String Server;
  private String Application;
  private String Database;
  private String Username;
  private String Password;

	static {
		// Runs once at class load, so the native initFIDs is never called in direct-only mode.
		if (!Constants.getDirectOnly()) // not running in direct only mode.
		{
			initFIDs();
		}
    }

  /**
   * Starts every field as an empty string, so getters return non-null until a setter stores null.
   */
  public EssGConnectInfo()
  {
     this.Server = "";
     this.Application = "";
     this.Database = "";
     this.Username = "";
     this.Password = "";
  }
  /**
   * Stores the arguments as given, nulls included, with no checks.
   */
  public EssGConnectInfo(String server, String application, String database, String username, String password)
  {
     this.Server = server;
     this.Application = application;
     this.Database = database;
     this.Username = username;
     this.Password = password;
  }
  public void setServer(String server)
  {
     this.Server = server;
  }
  public String getServer()
  {
    return this.Server;
  }
  public void setApplication(String application)
  {
    this.Application = application;
  }
  public String getApplication()
  {
    return this.Application;
  }
  public void setDatabase(String database)
  {
    this.Database = database;
  }
  public String getDatabase()
  {
    return this.Database;
  }
  public void setUsername(String username)
  {
	  this.Username = username;
  }
  public String getUsername()
  {
    return this.Username;
  }
  public void setPassword(String password)
  {
    this.Password = password;
  }
  public String getPassword()
  {
    return this.Password;
  }
  private static native void initFIDs();

}
