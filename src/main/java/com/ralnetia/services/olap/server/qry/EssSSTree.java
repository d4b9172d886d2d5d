package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.EssGValue;

import java.io.Serializable;

/**
 * One cell of a spreadsheet tree as a split query builds it from a grid: the cell value and its
 * place, the shift (delta) it gets in the output, and the links within a dimension level
 * (sibling, previous sibling), to the next level (m_lpNextDim) and up (m_lpParent). A split
 * query knows the cells only, not the outline, so its members carry no dimension number.
 */
class EssSSTree implements Serializable
{
    EssGValue m_dataValue;

    int m_lRow;

    int m_lCol;

    int m_lDeltaRow;

    int m_lDeltaCol;

    EssSSTree m_lpSibling;

    EssSSTree m_lpPrevSib;

    EssSSTree m_lpNextDim;

    EssSSTree m_lpParent;

    /** The latest member of a dynamic time series cell; cells of one member share it. */
    EssSSOtlMemberInfo m_pLatest;

    /** A row member repeated on a later row to carry an outer dimension. */
    boolean m_fInternal;

    boolean m_fImplRange;

    boolean m_fGenerated;

    private boolean m_Member;

    private String m_name;

    EssSSTree()
    {
    }

    /**
     * A cell of type 1, 10, 18 or 19 is a member; a string value becomes its name.
     */
    EssSSTree(EssGValue value, int row, int col)
    {
        m_dataValue = value;
        m_lRow = row;
        m_lCol = col;
        int type = value.getCellTypebyValue();
        m_Member = type == 1 || type == 10 || type == 18 || type == 19;
        if (m_Member && value.getValue() instanceof String)
            m_name = (String) value.getValue();
    }

    boolean isMember()
    {
        return m_Member;
    }

    String getMemberName()
    {
        return m_name;
    }

    /**
     * @return  0: the cells carry no dimension number.
     */
    int getDimNo()
    {
        return 0;
    }
}
