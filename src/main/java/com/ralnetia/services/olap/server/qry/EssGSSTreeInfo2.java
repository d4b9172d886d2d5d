package com.ralnetia.services.olap.server.qry;

import java.io.Serializable;

/**
 * The column tree (m_pRoot) and row tree (m_pRowRoot) of a spreadsheet whose cells carry outline
 * information (EssSSTree2).
 */
class EssGSSTreeInfo2 implements Serializable
{
    EssSSTree2 m_pRoot;
    EssSSTree2 m_pRowRoot;
}
