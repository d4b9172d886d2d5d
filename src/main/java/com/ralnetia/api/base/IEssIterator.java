package com.ralnetia.api.base;

/**
 * A read-only list of client API objects (applications, cubes, members...), read by index.
 */
public interface IEssIterator
{
    /**
     * @return  Number of objects in the list.
     */
    int getCount();

    /**
     * @param   i_index     Position, from 0 to getCount() - 1.
     * @return  The object at that position.
     */
    Object getAt(int i_index);
}
