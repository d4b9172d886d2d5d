package com.ralnetia.api.datasource;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssIterator;

/**
 * An application of an OLAP server.
 */
public interface IEssOlapApplication
{
    String getName();

    /**
     * @return  The cubes (databases) of the application (IEssCube).
     */
    IEssIterator getCubes() throws EssException;

    IEssCube getCube(String name) throws EssException;
}
