package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Holds an object a call fills in for its caller.
 */
public class EssObjectContainer implements Serializable
{
    private Object m_object;

    public EssObjectContainer()
    {
    }

    public void setObject(Long object)
    {
        m_object = object;
    }

    public Object getObject()
    {
        return m_object;
    }
}
