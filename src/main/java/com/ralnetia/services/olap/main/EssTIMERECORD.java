package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A point in time: the seconds since 1970 (TimeValue) and the same time by its parts.
 */
public class EssTIMERECORD implements Serializable
{
    private long m_timeValue;
    private short m_seconds;
    private short m_minutes;
    private short m_hours;
    private short m_day;
    private short m_month;
    private short m_year;
    private short m_weekday;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssTIMERECORD()
    {
    }

    public long getTimeValue()
    {
        return m_timeValue;
    }

    public short getSeconds()
    {
        return m_seconds;
    }

    public short getMinutes()
    {
        return m_minutes;
    }

    public short getHours()
    {
        return m_hours;
    }

    public short getDay()
    {
        return m_day;
    }

    public short getMonth()
    {
        return m_month;
    }

    public short getYear()
    {
        return m_year;
    }

    public short getWeekday()
    {
        return m_weekday;
    }
}
