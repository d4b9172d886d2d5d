package com.ralnetia.services.olap.server.qry;

import java.io.Serializable;

/**
 * Output limits and position of a spreadsheet request.
 */
class EssGSSOutput implements Serializable
{
    short m_usVersion;

    int m_lMaxRowOut;

    int m_lMaxColOut;

    int m_lRealRow;

    int m_lRealCol;

    /** Most rows processed in one pass. */
    int m_lMaxProcRow;
}
