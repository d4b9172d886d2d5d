package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.EssGDataRange;

import java.io.Serializable;

/**
 * The trees a split query builds from a grid: the column tree (m_pRoot), the row tree
 * (m_pRowRoot) and the text cells (m_pTextRoot), the cursors used while they are built, the
 * first data cell, and the action ranges. The per-dimension arrays are indexed by dimension
 * number - 1.
 */
class EssGSSTreeInfo implements Serializable
{
    EssSSTree m_pRoot;
    EssSSTree m_pRowRoot;
    EssSSTree m_pTextRoot;

    EssSSTree m_pCurRow;
    EssSSTree m_pPrevRow;
    EssSSTree m_pCurNode;
    EssSSTree m_pCurRowNode;
    EssSSTree m_pCurTextNode;

    int m_lCurRow;
    int m_lCurCol;
    int m_lFirstMemberRow;
    int m_lFirstMemberCol;
    int m_lMaxCol;
    int m_lTitleRow;
    int m_lDataRow;
    int m_lDataCol;

    EssGDataRange[] m_pRange;
    int m_wRangeItems;

    int[] m_auxcmi;
    int[] m_pLowGen;
    int[] m_pMemRow;
    int[] m_pMemOrgCol;
    int[] m_pOutRowDimIndex;
    boolean[] m_pfColumn;
}
