/*
 * Describes one request on a server as nine private values, which the constructor sets once and
 * which are exposed only through getters. The class has no setters, so its values stay as given
 * after construction. No argument is checked, so null strings and any codes or times are returned
 * unchanged.
 */
package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A request running on an OLAP server: the user and the machine it came from, application and cube,
 * request code and text, start time, state and login id.
 */
public class EssOlapRequest implements Serializable
{
    private String m_userName;
    private String m_requestSource;
    private String m_olapApplicationName;
    private String m_cubeName;
    private short m_requestCode;
    private String m_requestString;
    /**
     * requestTime is an int, unlike the long login and connect times of EssOlapConnectionInfo, and
     * this class does not fix its unit.
     */
    private int m_requestTime;
    private short m_requestState;
    private long m_loginId;

    /**
     * The argument order matches the getters; requestCode and requestState are both shorts, so
     * swapping them compiles unnoticed.
     */
    public EssOlapRequest(String userName, String requestSource, String olapApplicationName,
            String cubeName, short requestCode, String requestString, int requestTime,
            short requestState, long loginId)
    {
        m_userName = userName;
        m_requestSource = requestSource;
        m_olapApplicationName = olapApplicationName;
        m_cubeName = cubeName;
        m_requestCode = requestCode;
        m_requestString = requestString;
        m_requestTime = requestTime;
        m_requestState = requestState;
        m_loginId = loginId;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getRequestSource()
    {
        return m_requestSource;
    }

    public String getOlapApplicationName()
    {
        return m_olapApplicationName;
    }

    public String getCubeName()
    {
        return m_cubeName;
    }

    public short getRequestCode()
    {
        return m_requestCode;
    }

    public String getRequestString()
    {
        return m_requestString;
    }

    public int getRequestTime()
    {
        return m_requestTime;
    }

    public short getRequestState()
    {
        return m_requestState;
    }

    public long getLoginId()
    {
        return m_loginId;
    }
}
