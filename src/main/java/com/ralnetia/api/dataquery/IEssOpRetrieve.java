package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * Operation that fills the data cells of the grid, or with a query makes the grid from it.
 */
public interface IEssOpRetrieve extends IEssOperation
{
    void setQuery(String query, IEssCubeView.EEssQueryGrammar grammar) throws EssException;
}
