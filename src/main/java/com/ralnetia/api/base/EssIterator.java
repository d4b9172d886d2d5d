package com.ralnetia.api.base;

/**
 * A list of client API objects read by index.
 */
public class EssIterator implements IEssIterator
{
    private final Object[] m_objects;

    public EssIterator(Object[] objects)
    {
        m_objects = (objects == null) ? new Object[0] : objects;
    }

    public int getCount()
    {
        return m_objects.length;
    }

    public Object getAt(int index)
    {
        return m_objects[index];
    }
}
