/*
 * Describes one request on the OLAP server, or one login with its latest request, as a mutable
 * bean. It is built either empty or through the nine-argument constructor, then read and changed
 * field by field through getters and setters that store values as given, without checks.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A request running on the OLAP server, or a login with its latest request: who, from where, on
 * which database, what and since when.
 */
public class EssRequestInfo implements Serializable
{
    private long m_loginId;
    private String m_userName;
    private String m_loginSourceMachine;
    private String m_appName;
    private String m_dbName;
    /**
     * The request code and the state are kept as plain short codes; the class gives no meaning to
     * their values.
     */
    private short m_dbRequestCode;
    private String m_requestString;
    /**
     * timeStarted, loginTime and dbConnectTime are plain longs that the class never converts or
     * compares.
     */
    private long m_timeStarted;
    private short m_state;
    private long m_loginTime;
    private long m_dbConnectTime;

    /**
     * Leaves the strings null and the numbers 0 until setters fill them.
     */
    public EssRequestInfo()
    {
    }

    /**
     * Sets every field except loginTime and dbConnectTime, which stay 0 unless their setters are
     * called afterwards.
     */
    public EssRequestInfo(long loginId, String userName, String loginSourceMachine, String appName,
                          String dbName, short dbRequestCode, String requestString, long timeStarted,
                          short state)
    {
        m_loginId = loginId;
        m_userName = userName;
        m_loginSourceMachine = loginSourceMachine;
        m_appName = appName;
        m_dbName = dbName;
        m_dbRequestCode = dbRequestCode;
        m_requestString = requestString;
        m_timeStarted = timeStarted;
        m_state = state;
    }

    public long getLoginId()
    {
        return m_loginId;
    }

    public void setLoginId(long loginId)
    {
        m_loginId = loginId;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public void setUserName(String userName)
    {
        m_userName = userName;
    }

    public String getLoginSourceMachine()
    {
        return m_loginSourceMachine;
    }

    public void setLoginSourceMachine(String loginSourceMachine)
    {
        m_loginSourceMachine = loginSourceMachine;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public void setAppName(String appName)
    {
        m_appName = appName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public void setDbName(String dbName)
    {
        m_dbName = dbName;
    }

    public short getDbRequestCode()
    {
        return m_dbRequestCode;
    }

    public void setDbRequestCode(short dbRequestCode)
    {
        m_dbRequestCode = dbRequestCode;
    }

    public String getRequestString()
    {
        return m_requestString;
    }

    public void setRequestString(String requestString)
    {
        m_requestString = requestString;
    }

    public long getTimeStarted()
    {
        return m_timeStarted;
    }

    public void setTimeStarted(long timeStarted)
    {
        m_timeStarted = timeStarted;
    }

    public short getState()
    {
        return m_state;
    }

    public void setState(short state)
    {
        m_state = state;
    }

    /**
     * loginTime and dbConnectTime have setters but no getters, so once written they cannot be read
     * back through this class.
     */
    public void setLoginTime(long loginTime)
    {
        m_loginTime = loginTime;
    }

    public void setDbConnectTime(long dbConnectTime)
    {
        m_dbConnectTime = dbConnectTime;
    }
}
