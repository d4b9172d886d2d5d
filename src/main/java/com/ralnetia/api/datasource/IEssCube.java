package com.ralnetia.api.datasource;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.metadata.IEssMember;
import com.ralnetia.api.metadata.IEssMemberSelection;

/**
 * A cube (database) of an application of an OLAP server.
 */
public interface IEssCube
{
    String getName();

    /**
     * @param type  Object type: 2 calc scripts, 4 report scripts, 8 rules files.
     * @return  The file objects of the cube of that type (IEssOlapFileObject).
     */
    IEssIterator getOlapFileObjects(int type) throws EssException;

    /**
     * Calculates the cube and waits until it is done.
     *
     * @param isScript  The text is the calc script itself; otherwise it names a calc script
     *                  object of the cube.
     */
    void calculate(boolean isScript, String calcScript) throws EssException;

    String[] getAliasTableNames() throws EssException;

    /**
     * @return  The dimensions (IEssDimension), in outline order.
     */
    IEssIterator getDimensions() throws EssException;

    IEssMember getMember(String name) throws EssException;

    IEssMemberSelection openMemberSelection(String name) throws EssException;
}
