package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * A view on a cube of an OLAP server opened through the middle tier: its grid, the options of its
 * operations and the operations.
 */
public interface IEssCubeView
{
    /**
     * Languages of a retrieve query: report scripts.
     */
    public static enum EEssQueryGrammar
    {
        RALNETIA
    }

    /**
     * How member names are indented in the grid (the cube view property indentStyle).
     */
    public static enum EEssIndentStyle
    {
        NONE, SUB_ITEMS, TOTALS
    }

    IEssGridView getGridView() throws EssException;

    void performOperation(IEssOperation operation) throws EssException;

    void close() throws EssException;

    <T extends IEssOperation> T createIEssOpRetrieve() throws EssException;

    <T extends IEssOperation> T createIEssOpZoomIn() throws EssException;

    <T extends IEssOperation> T createIEssOpZoomOut() throws EssException;

    <T extends IEssOperation> T createIEssOpKeepOnly() throws EssException;

    <T extends IEssOperation> T createIEssOpRemoveOnly() throws EssException;

    <T extends IEssOperation> T createIEssOpPivot() throws EssException;

    <T extends IEssOperation> T createIEssOpReport() throws EssException;

    <T extends IEssOperation> T createIEssOpLock() throws EssException;

    <T extends IEssOperation> T createIEssOpUnlock() throws EssException;

    <T extends IEssOperation> T createIEssOpUpdate() throws EssException;

    void setIndentStyle(EEssIndentStyle style) throws EssException;

    void setSuppressMissing(boolean suppress) throws EssException;

    void setSuppressZero(boolean suppress) throws EssException;

    void setSuppressUnderscore(boolean suppress) throws EssException;

    void setRepeatMemberNames(boolean repeat) throws EssException;

    void setIncludeSelection(boolean include) throws EssException;

    void setAliasNames(boolean aliasNames) throws EssException;

    void setAliasTable(String aliasTable) throws EssException;
}
