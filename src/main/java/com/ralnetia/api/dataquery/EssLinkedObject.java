package com.ralnetia.api.dataquery;

import java.io.Serializable;
import java.util.Date;

/**
 * A linked reporting object found on cells by drill or link: its id, its kind (0 linked
 * partition, 1 cell note, 2 file, 3 URL), description, object (file or URL) name, owner, date and
 * the member combination of its cell.
 */
public class EssLinkedObject implements Serializable
{
    private int m_id;
    private int m_type;
    private String m_description;
    private String m_objectName;
    private String m_owner;
    private Date m_date;
    private String[] m_memberCombination;

    public EssLinkedObject(int id, int type, String description, String objectName, String owner,
            Date date, String[] memberCombination)
    {
        m_id = id;
        m_type = type;
        m_description = description;
        m_objectName = objectName;
        m_owner = owner;
        m_date = date;
        m_memberCombination = memberCombination;
    }

    public int getId()
    {
        return m_id;
    }

    public int getType()
    {
        return m_type;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getObjectName()
    {
        return m_objectName;
    }

    public String getOwner()
    {
        return m_owner;
    }

    public Date getDate()
    {
        return m_date;
    }

    public String[] getMemberCombination()
    {
        return m_memberCombination;
    }
}
