/*
 * Carries one user or group record of the server's security as plain read-only data. The public
 * constructor sets all sixteen fields at once, and the package-private no-argument constructor
 * leaves every field at its default (null, false or 0). That no-argument constructor is also the
 * one EssUSERINFOEX reaches through its implicit super call, so making it private would stop the
 * subclass from compiling. No accessor checks or changes a value, so nulls and zeros pass through
 * unchanged.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A user (or group) of the OLAP server's security: the application and database it is connected to,
 * its access, and its login history.
 */
public class EssUSERINFO implements Serializable
{
    private String m_name;
    private String m_appName;
    private String m_dbName;
    private boolean m_logIn;
    private short m_type;
    /**
     * Access levels are int here, while EssUSERAPP and EssUSERDB keep theirs as long, so comparing
     * across these records widens the int.
     */
    private int m_access;
    private int m_maxAccess;
    private int m_expiration;
    private long m_lastLogin;
    private long m_dbConnectTime;
    private int m_failCount;
    private long m_loginId;
    private String m_description;
    private String m_eMailID;
    private boolean m_lockedOut;
    private boolean m_pwdChgNow;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    EssUSERINFO()
    {
    }

    /**
     * Arguments go to the fields in declaration order without any check, so a null name or a
     * negative count is stored as given.
     */
    public EssUSERINFO(String name, String appName, String dbName, boolean logIn, short type,
                       int access, int maxAccess, int expiration, long lastLogin, long dbConnectTime,
                       int failCount, long loginId, String description, String eMailID,
                       boolean lockedOut, boolean pwdChgNow)
    {
        m_name = name;
        m_appName = appName;
        m_dbName = dbName;
        m_logIn = logIn;
        m_type = type;
        m_access = access;
        m_maxAccess = maxAccess;
        m_expiration = expiration;
        m_lastLogin = lastLogin;
        m_dbConnectTime = dbConnectTime;
        m_failCount = failCount;
        m_loginId = loginId;
        m_description = description;
        m_eMailID = eMailID;
        m_lockedOut = lockedOut;
        m_pwdChgNow = pwdChgNow;
    }

    public String getName()
    {
        return m_name;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public boolean IsLogIn()
    {
        return m_logIn;
    }

    public short getType()
    {
        return m_type;
    }

    public int getAccess()
    {
        return m_access;
    }

    public int getMaxAccess()
    {
        return m_maxAccess;
    }

    public int getExpiration()
    {
        return m_expiration;
    }

    public long getLastLogin()
    {
        return m_lastLogin;
    }

    public long getDbConnectTime()
    {
        return m_dbConnectTime;
    }

    public int getFailCount()
    {
        return m_failCount;
    }

    public long getLoginId()
    {
        return m_loginId;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getEMailID()
    {
        return m_eMailID;
    }

    public boolean IsLockedOut()
    {
        return m_lockedOut;
    }

    public boolean IsPwdChgNow()
    {
        return m_pwdChgNow;
    }
}
