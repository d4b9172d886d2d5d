/*
 * Keeps the client side of a session that logs into a server, lists its reports, runs one of them
 * and then pages through either its rows or the filter values of one column. All server work goes
 * through the EssCBAttributes client in m_pDTClient. The required call order is SetConnection,
 * then Open, then ExecuteReport, then GetColumns or GetAttributes, then repeated GetData or
 * GetFilterData calls. Progress is kept as bit flags in m_lState. While the data bit or the filter
 * bit is set, a fetch is still in progress: it blocks the other kind of fetch and any new
 * ExecuteReport until a call returns nothing. Close empties every list, zeroes the flags and logs
 * out.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssDTAPIATTR;
import com.ralnetia.services.olap.main.EssDTAPICOLUMN;
import com.ralnetia.services.olap.main.EssDTAPIDATAArray;
import com.ralnetia.services.olap.main.EssDTAPIINFO;
import com.ralnetia.services.olap.main.EssDTAPIREPORT;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class EssDTConnection {
    public static final int ESS_DT_BASE_STATE = 1;
    /**
     * Bits ORed into m_lState, each tested by one Is... method below; m_lState of 0 means nothing
     * has been set up.
     */
    public static final int ESS_DT_OPEN_STATE = 1;
    public static final int ESS_DT_GETREPORT_STATE = 2;
    public static final int ESS_DT_GETDATA_STATE = 4;
    public static final int ESS_DT_GETFILTERDATA_STATE = 8;
    public static final int ESS_DT_SETCONNECTION_STATE = 16;
    public static final int ESS_DT_EXECUTE_STATE = 32;
    /**
     * Selectors for GetStringInfo and GetIntInfo; the values 1 and 2 are also tested as bits of
     * m_uPrompt by Open, SetInfo and SetPrompt.
     */
    public static final int ESS_DTAPI_OLAPISVR_INFO = 1;
    public static final int ESS_DTAPI_PROMPT_INFO = 2;
    public static final int ESS_DTAPI_DATASOURCE_INFO = 4;
    protected int m_lState;
    /**
     * Server part of the universe string, read by SetAIS as ';'-separated DSN=, UID= and PWD=
     * entries, or taken whole as the server name.
     */
    protected String m_sAis;
    /**
     * Datasource part of the universe string; SetConnection and SetInfo rewrite its UID= and PWD=
     * entries.
     */
    protected String m_sDatasource;
    protected List m_slComments;
    protected String m_sUniverse;
    protected short m_uPrompt;
    protected EssCBAttributes m_pDTClient;
    protected List m_lAttributes;
    protected List m_lReports;
    /**
     * Index into m_lReports of the report chosen by ExecuteReport, and used again by GetData.
     */
    protected int m_uCurrentReport;
    protected EssDTAPIDATAArray m_lData;
    protected List m_lFilterData;
    protected List m_lFilterDescConditions;
    protected int m_nCurrentRowIndex;
    /**
     * Column views built by GetColumns; while this is null, GetAttributes and GetData use
     * m_lAttributes unchanged, in its stored order.
     */
    protected List m_ppColumns;
    protected boolean m_bAdNetInitDone;
    protected EssDTNetClient m_NetCtx;
    protected short m_nCBPort;
    protected String m_strCBServerName;


    public EssDTConnection() throws IOException {
        m_lState = 0;
        m_sAis = null;
        m_sDatasource = null;
        m_pDTClient = null;

        m_ppColumns = null;
        m_bAdNetInitDone = false;
        m_pDTClient = new EssCBAttributes();
        m_strCBServerName = "CUBEBLDR";
        m_nCBPort = 3388;
        // Must run while m_bAdNetInitDone is still false, or InitAdNetInit returns at once and
        // m_NetCtx, later passed to Login, is never created.
        InitAdNetInit();
        m_bAdNetInitDone = true;
        m_slComments = new ArrayList();
        m_lReports = new ArrayList();
        m_lAttributes = new ArrayList();
        m_lData = new EssDTAPIDATAArray();
    }

    /**
     * Null is dropped, so an attribute's position in the list is its column index for GetColumns,
     * ColumnToAttribute and GetFilterData.
     */
    void AddAttribute(EssDTAPIATTR attr) {
        if (attr != null) {
            m_lAttributes.add(attr);
        }
    }

    void AddReport(EssDTAPIREPORT report) {
        if (report != null) {
            m_lReports.add(report);
        }
    }

    /**
     * Because the flags and m_slComments are both reset, a later Open fails with 1192024 unless
     * SetConnection is called again first.
     */
    public void Close() throws IOException, EssMAPIException {
        if (m_ppColumns != null) {
            m_ppColumns.clear();
        }
        if (m_lData != null) {
            m_lData.clear();
        }
        if (m_lFilterData != null) {
            m_lFilterData.clear();
        }
        m_lAttributes.clear();
        m_lReports.clear();
        m_slComments.clear();
        m_sUniverse = null;
        m_uPrompt = 0;
        m_sDatasource = null;
        m_sAis = null;
        m_lState = 0;
        m_uCurrentReport = 0;
        m_pDTClient.Logout();
    }

    /**
     * Writes the column's display, sort and filter settings back onto the stored attribute at the
     * column's index and returns that same object. The result is null when the index is past the
     * end or the slot is empty.
     */
    protected EssDTAPIATTR ColumnToAttribute(EssDTAPICOLUMN pColumn) throws EssMAPIException {
        if (pColumn == null) {
            throw new EssMAPIException(1192001);
        }
        EssDTAPIATTR pAttr = null;
        if (pColumn.getColumnIndex() < m_lAttributes.size()) {
            EssDTAPIATTR pTempAttr = (EssDTAPIATTR) m_lAttributes.get(pColumn.getColumnIndex());
            if (pTempAttr != null) {
                pAttr = pTempAttr;
                pAttr.setDispOrder(pColumn.getDisplayOrder());
                pAttr.setSortOrder(pColumn.getSortOrder());
                pAttr.setSortSequence(pColumn.getSortSequence());
                pAttr.setFilterOnly(pColumn.getFilterOnly() ? 1 : 0);
                pAttr.setFilter(pColumn.getFilter());
            }
        }
        return pAttr;
    }

    public void ExecuteReport(int nRIndex) throws IOException, EssMAPIException {
        if (!IsOpen()) {
            throw new EssMAPIException(1192021);
        }
        // Accepts only indexes 0 to size-1 of the report list loaded by Open.
        if (nRIndex < 0 || nRIndex > m_lReports.size() - 1) {
            throw new EssMAPIException(1192008);
        }
        // A paged fetch still in progress blocks switching reports.
        if (IsMoreFilterData() || IsMoreData()) {
            throw new EssMAPIException(1192021);
        }
        m_uCurrentReport = nRIndex;
        // Both lists are reset so that GetDTAttributes fills an empty attribute list and the next
        // GetColumns rebuilds columns from the new attributes.
        m_lAttributes.clear();
        m_ppColumns = null;
        EssDTAPIREPORT pTdtReport = (EssDTAPIREPORT) m_lReports.get(nRIndex);
        m_pDTClient.GetDTAttributes(this, pTdtReport);
        m_lState |= ESS_DT_EXECUTE_STATE;
    }

    /**
     * Once columns exist, returns a new list ordered by the columns. Displayed columns come first,
     * by display order 1 to n, followed by filter-only hidden columns in column order; hidden
     * columns that are not filter-only are left out. For example, orders 2, 1 and 0 with the third
     * filter-only give the attributes of columns 1, 0 and 2.
     */
    public List GetAttributes() throws EssMAPIException {
        if (!IsReportExecuted()) {
            throw new EssMAPIException(1192021);
        }
        if (m_ppColumns == null) {
            return m_lAttributes;
        }
        long nShowCtr = 0;
        long nFilterCtr = 0;
        long i = 0;
        for (i = 0; i < m_ppColumns.size(); i += 1) {
            EssDTAPICOLUMN pCol = (EssDTAPICOLUMN) m_ppColumns.get((int) i);
            if (pCol.getDisplayOrder() > 0) {
                nShowCtr += 1;
            } else if (pCol.getFilterOnly()) {
                nFilterCtr += 1;
            }
        }
        // At least one column must have a display order above 0.
        if (nShowCtr < 1) {
            throw new EssMAPIException(1192025);
        }
        List pplAttributes = new ArrayList((int) (nFilterCtr + nShowCtr));
        // Display orders must run 1 to n with no gap. With orders 1 and 3, n is 2, no column has
        // 2, and the call throws 1192027.
        for (i = 0; i < nShowCtr; i += 1) {
            int j = 0;
            for (j = 0; j < m_ppColumns.size(); j++) {
                EssDTAPICOLUMN pCol = (EssDTAPICOLUMN) m_ppColumns.get(j);
                if (pCol.getDisplayOrder() == i + 1) {
                    // Because i grows by one and a match breaks the inner loop, inserting at index
                    // i appends.
                    pplAttributes.add((int) i, ColumnToAttribute(pCol));
                    break;
                }
            }
            if (j == m_ppColumns.size()) {
                throw new EssMAPIException(1192027);
            }
        }
        i = nShowCtr;
        for (int j = 0; j < m_ppColumns.size(); j++) {
            EssDTAPICOLUMN pCol = (EssDTAPICOLUMN) m_ppColumns.get(j);
            if (pCol.getFilterOnly() && pCol.getDisplayOrder() < 1) {
                pplAttributes.add((int) i, ColumnToAttribute(pCol));
                i++;
            }
        }
        return pplAttributes;
    }

    /**
     * Builds one column per attribute on the first call after ExecuteReport or Open and reuses it
     * afterwards. The returned array holds the same column objects as m_ppColumns, so edits a
     * caller makes to them shape what GetAttributes and GetData send next.
     */
    public EssDTAPICOLUMN[] GetColumns() throws EssMAPIException {
        int i = 0;
        EssDTAPICOLUMN[] ppColumns = new EssDTAPICOLUMN[0];
        if (!IsReportExecuted()) {
            throw new EssMAPIException(1192021);
        }
        if (m_ppColumns != null && m_ppColumns.size() > 0) {
            return (EssDTAPICOLUMN[]) m_ppColumns.toArray(ppColumns);
        }
        m_ppColumns = new ArrayList(m_lAttributes.size());
        if (m_lAttributes.size() > 0) {
            for (i = 0; i < m_lAttributes.size(); i++) {
                EssDTAPICOLUMN pCol = new EssDTAPICOLUMN();
                EssDTAPIATTR pAttr = (EssDTAPIATTR) m_lAttributes.get(i);
                // A null attribute still gets a column slot, left with default settings, so later
                // columns keep their indexes.
                if (pAttr != null) {
                    pCol.setColumnIndex(i);
                    pCol.setDisplayOrder(pAttr.getDispOrder());
                    pCol.setViewName(pAttr.getViewName());
                    pCol.setColumnName(pAttr.getAttrName());
                    pCol.setFilter(pAttr.getFilter());
                    pCol.setFilterOnly(pAttr.getFilterOnly() != 0);
                    pCol.setSortOrder(pAttr.getSortOrder());
                    pCol.setSortSequence(pAttr.getSortSequence());
                    pCol.setDatatype(GetDatatype(pAttr.getDataType()));
                }
                m_ppColumns.add(i, pCol);
            }
        }
        return (EssDTAPICOLUMN[]) m_ppColumns.toArray(ppColumns);
    }

    /**
     * Pages through the executed report. The first call, with no data bit set, sends the attribute
     * list and true; later calls send null and false. The bit stays set while rows come back, so
     * callers loop until the method returns null.
     */
    public EssDTAPIDATAArray GetData() throws IOException, EssMAPIException {
        if (!IsReportExecuted()) {
            throw new EssMAPIException(1192021);
        }
        // Blocked while a filter-value fetch is still in progress.
        if (IsMoreFilterData()) {
            throw new EssMAPIException(1192026);
        }
        if (m_uCurrentReport < 0 || m_uCurrentReport >= m_lReports.size()) {
            throw new EssMAPIException(1192008);
        }
        EssDTAPIREPORT pTdtReport = (EssDTAPIREPORT) m_lReports.get(m_uCurrentReport);
        if (pTdtReport == null) {
            throw new EssMAPIException(1192001);
        }
        List pAttrs = null;
        // After the first page, the server already holds the column choice, so no attributes are
        // sent.
        if (!IsMoreData()) {
            if (m_ppColumns != null) {
                pAttrs = GetAttributes();
            } else {
                pAttrs = m_lAttributes;
            }
        }
        EssDTAPIDATAArray pData = null;
        try {
            if (m_lData != null) {
                m_lData.clear();
            }
            m_lData = m_pDTClient.GetDTData(pTdtReport, pAttrs, m_nCurrentRowIndex, !IsMoreData());
            if (m_lData != null && m_lData.getColCount() != 0 && m_lData.getRowCount() != 0) {
                pData = m_lData;
            } else {
                pData = null;
            }
        } catch (EssMAPIException mapie) {
            // A failed fetch clears the data bit so that ExecuteReport or GetFilterData can run
            // afterwards.
            m_lState &= ~ESS_DT_GETDATA_STATE;
            throw mapie;
        } catch (IOException ioe) {
            m_lState &= ~ESS_DT_GETDATA_STATE;
            throw ioe;
        }
        // An empty page, one with zero rows or zero columns, ends the paging: the bit is cleared
        // and null is returned.
        if (pData != null && pData.getColCount() > 0L && pData.getRowCount() > 0L) {
            m_lState |= ESS_DT_GETDATA_STATE;
        } else {
            m_lState &= ~ESS_DT_GETDATA_STATE;
        }
        return pData != null ? pData : null;
    }

    /**
     * Maps the type prefix: "<N>" gives 8, "<C>" gives 10, and anything else, null included, gives
     * 11.
     */
    protected short GetDatatype(String uDatatype) {
        if (IsTypeNum(uDatatype)) {
            return 8;
        }
        if (IsTypeChar(uDatatype)) {
            return 10;
        }
        return 11;
    }

    /**
     * Pages through the filter values of one column, read from the attribute at the column's
     * index, the same way GetData pages rows. The first call passes true, and the loop ends when
     * an empty list comes back as null.
     */
    public List GetFilterData(EssDTAPICOLUMN pCol) throws IOException, EssMAPIException {
        if (!IsReportExecuted()) {
            throw new EssMAPIException(1192021);
        }
        if (IsMoreData()) {
            throw new EssMAPIException(1192026);
        }
        List pData = null;
        try {
            if (m_lFilterData != null) {
                m_lFilterData.clear();
            }
            // The index is checked inside the try, so a bad column also clears the filter bit
            // before 1192028 propagates.
            if (pCol == null || pCol.getColumnIndex() < 0 || pCol.getColumnIndex() >= m_lAttributes.size()) {
                throw new EssMAPIException(1192028);
            }
            EssDTAPIATTR pAttr = (EssDTAPIATTR) m_lAttributes.get(pCol.getColumnIndex());
            m_lFilterData = m_pDTClient.GetDTFilterData(pAttr, !IsMoreFilterData());
            pData = m_lFilterData.size() == 0 ? null : m_lFilterData;
        } catch (IOException ioe) {
            m_lState &= ~ESS_DT_GETFILTERDATA_STATE;
            throw ioe;
        } catch (EssMAPIException mapie) {
            m_lState &= ~ESS_DT_GETFILTERDATA_STATE;
            throw mapie;
        }
        if (pData != null && pData.size() > 0) {
            m_lState |= ESS_DT_GETFILTERDATA_STATE;
        } else {
            m_lState &= ~ESS_DT_GETFILTERDATA_STATE;
        }
        return pData != null ? pData : null;
    }

    /**
     * Replaces the stored conditions with the client's list and returns null when that list is
     * empty; no state flag is checked or changed.
     */
    public List GetFilterDescAndConditions() throws IOException, EssMAPIException {
        List fvconditions = null;
        try {
            if (m_lFilterDescConditions != null) {
                m_lFilterDescConditions.clear();
            }
            m_lFilterDescConditions = m_pDTClient.GetFilterDescAndConditions();
            fvconditions = m_lFilterDescConditions.size() == 0 ? null : m_lFilterDescConditions;
        } catch (EssMAPIException mapie) {
            throw mapie;
        } catch (IOException ioe) {
            throw ioe;
        }
        return fvconditions != null ? fvconditions : null;
    }

    /**
     * Reports the current DSN, UID and server name for prompting; before SetConnection it returns
     * an info object with no values set.
     */
    protected EssDTAPIINFO GetInfo() {
        EssDTAPIINFO pInfo = new EssDTAPIINFO();
        if (IsInitialized()) {
            pInfo.setDatasource(GetValue(m_sDatasource, "DSN="));
            pInfo.setUsername(GetValue(m_sDatasource, "UID="));
            pInfo.setHisName(GetValue(m_sAis, "DSN="));
            // If the AIS string has no "DSN=" or one with an empty value, the whole AIS string
            // becomes the name.
            if (pInfo.getHisName() == null || pInfo.getHisName().length() == 0) {
                pInfo.setHisName(m_sAis);
            }
            pInfo.setInputOption(m_uPrompt);
        }
        return pInfo;
    }

    protected int GetIntInfo(String sConn, int nType) throws EssMAPIException {
        int value = 0;
        int offset = 0;
        String temp = null;
        switch (nType) {
            case ESS_DTAPI_PROMPT_INFO:
                if ((offset = sConn.indexOf("@@SYSDTPROMPT=")) == -1) {
                    throw new EssMAPIException(1192013);
                }
                temp = sConn.substring(offset + "@@SYSDTPROMPT=".length());
                if ((offset = temp.indexOf("\n")) != -1) {
                    temp = temp.substring(0, offset);
                }
                value = Integer.parseInt(temp);
                break;
            default:
                throw new EssMAPIException(1192009);
        }
        return value;
    }

    protected String GetStringInfo(String sConn, int nType) throws EssMAPIException {
        int offset = -1;
        String value = null;
        switch (nType) {
            case ESS_DTAPI_OLAPISVR_INFO:
                if ((offset = sConn.indexOf("@@SYSSERVER=")) == -1) {
                    throw new EssMAPIException(1192013);
                }
                value = sConn.substring(offset + "@@SYSSERVER=".length(), sConn.length());
                break;
            case ESS_DTAPI_DATASOURCE_INFO:
                if ((offset = sConn.indexOf("@@SYSSOURCE=")) == -1) {
                    throw new EssMAPIException(1192013);
                }
                value = sConn.substring(offset + "@@SYSSOURCE=".length(), sConn.length());
                break;
            default:
                throw new EssMAPIException(1192009);
        }
        // Cut the value off before the next "@@SYS" entry
        if (value != null && (offset = value.indexOf("@@SYS")) != -1) {
            // The offset minus one also drops the separator character in front of the next tag.
            // For a value of "DSN=h;UID=u\n@@SYSSOURCE=...", the tag is at offset 12, so the
            // result is "DSN=h;UID=u".
            value = value.substring(0, offset - 1);
        }
        return value;
    }

    /**
     * Returns a new array of the reports loaded by Open.
     */
    public EssDTAPIREPORT[] GetReports() throws EssMAPIException {
        if (!IsOpen()) {
            throw new EssMAPIException(1192021);
        }
        EssDTAPIREPORT[] ppReports = new EssDTAPIREPORT[0];
        return (EssDTAPIREPORT[]) m_lReports.toArray(ppReports);
    }

    /**
     * Returns the text after the token up to the next ';' or the end of the string, or null when
     * the token is absent. For example, ("DSN=srv:9000;UID=u", "DSN=") gives "srv:9000".
     */
    protected String GetValue(String stgSource, String stgToken) {
        String stgReturn = null;
        int i = stgSource.indexOf(stgToken);
        if (i >= 0) {
            int iStart = i + stgToken.length();
            String stg = stgSource;
            for (i = iStart; i < stgSource.length(); i++) {
                if (stg == null) {
                    continue;
                }
                if (stg.charAt(i) == ';') {
                    break;
                }
            }
            stgReturn = stgSource.substring(iStart, i);
        }
        return stgReturn;
    }

    /**
     * Creates the network context only on the first call; the flag makes later calls return true
     * without a new one.
     */
    protected boolean InitAdNetInit() throws IOException {
        int nServerTS = 0;
        if (m_bAdNetInitDone) {
            return true;
        }
        m_NetCtx = new EssDTNetClient();
        m_bAdNetInitDone = true;
        return m_bAdNetInitDone;
    }

    public void Open() throws IOException, EssMAPIException {
        // Set before the open check, so even a rejected second Open leaves an empty column list,
        // which GetColumns then rebuilds.
        m_ppColumns = new ArrayList();
        if (IsOpen()) {
            throw new EssMAPIException(1192021);
        }
        m_lReports.clear();
        // Needs either stored comments or the SetConnection bit.
        if (m_slComments.isEmpty() && !IsInitialized()) {
            throw new EssMAPIException(1192024);
        }
        SetAIS();
        String connInfo = m_sDatasource;
        // The datasource string goes to the server only when the prompt bit with value 2 is set;
        // otherwise null is sent.
        if ((m_uPrompt & ESS_DTAPI_PROMPT_INFO) != ESS_DTAPI_PROMPT_INFO) {
            connInfo = null;
        }
        m_pDTClient.GetDTReports(this, m_slComments.size(), m_sUniverse, m_slComments, connInfo);
        m_uCurrentReport = 0;
        m_lState |= ESS_DT_OPEN_STATE;
    }

    /**
     * Deletes the token and its value through the following ';'. For example,
     * ("DSN=d;PWD=x;UID=u", "PWD=") gives "DSN=d;UID=u". When the token is the last entry, the
     * text before it is kept, including its separator.
     */
    protected String RemoveValue(String stgSource, String stgToken) {
        int iStart = 0;
        String stgReturn = stgSource;
        int i = stgSource.indexOf(stgToken);
        if (i >= 0) {
            if (i >= 0) {
                stgReturn = stgSource.substring(0, i);
            }
            iStart = i + stgToken.length();
            String stg = stgSource;
            for (i = iStart; i < stgSource.length(); i++) {
                if (stg == null) {
                    continue;
                }
                if (stg.charAt(i) == ';') {
                    break;
                }
            }
            if (i < stgSource.length() - 1) {
                stgReturn = stgReturn + stgSource.substring(i + 1);
            }
        }
        return stgReturn;
    }

    /**
     * Passes the cancel to the client without checking any state flag.
     */
    public void ServerCancel() throws IOException, EssMAPIException {
        m_pDTClient.DTServerCancel();
    }

    /**
     * Logs in using the server, user and password parsed from m_sAis. If neither DSN= nor UID= has
     * a value, the whole AIS string is used as the server.
     */
    protected void SetAIS() throws IOException, EssMAPIException {
        String sServer = null;
        String sUsername = null;
        String sPassword = null;
        if (IsOpen()) {
            throw new EssMAPIException(1192021);
        }
        if (m_sAis == null || m_sAis.length() == 0) {
            throw new EssMAPIException(1192014);
        }
        sServer = GetValue(m_sAis, "DSN=");
        sUsername = GetValue(m_sAis, "UID=");
        sPassword = GetValue(m_sAis, "PWD=");
        if ((sServer == null || sServer.length() <= 0) && (sUsername == null || sUsername.length() <= 0)) {
            sServer = m_sAis;
        }
        // Reached only when UID= has a value but DSN= is absent.
        if (sServer == null) {
            throw new EssMAPIException(1192014);
        }
        // Split an optional ":port" suffix off the server name
        int iColon = sServer.indexOf(":");
        // For "host:9000", the server becomes "host" and the port 9000. Short.parseShort throws
        // NumberFormatException for text that is not a number or above 32767.
        if (iColon != -1) {
            String httpPort = sServer.substring(iColon + 1);
            sServer = sServer.substring(0, sServer.length() - httpPort.length() - 1);
            m_nCBPort = Short.parseShort(httpPort);
        } else {
            m_nCBPort = 3388;
        }
        m_pDTClient.Login(m_NetCtx, sServer, m_nCBPort, sUsername, sPassword);
    }

    /**
     * Appends the comments to any already stored, so repeated calls accumulate them. It then
     * splits the universe string into the server part, the prompt bits and the datasource part; a
     * missing tag throws 1192013.
     */
    public void SetConnection(String[] pComments, String sUniverse) throws EssMAPIException {
        if (pComments == null || sUniverse == null || pComments.length == 0) {
            throw new EssMAPIException("");
        }
        for (int i = 0; i < pComments.length; i++) {
            String comment = pComments[i];
            m_slComments.add(comment);
        }
        m_sUniverse = sUniverse;
        int nPrompt = 0;
        m_sAis = GetStringInfo(m_sUniverse, ESS_DTAPI_OLAPISVR_INFO);
        nPrompt = GetIntInfo(m_sUniverse, ESS_DTAPI_PROMPT_INFO);
        m_sDatasource = GetStringInfo(m_sUniverse, ESS_DTAPI_DATASOURCE_INFO);
        m_uPrompt = (short) nPrompt;
        // With that prompt bit set, the stored password is dropped; SetInfo appends a PWD= entry
        // again in the same case.
        if ((m_uPrompt & ESS_DTAPI_PROMPT_INFO) == ESS_DTAPI_PROMPT_INFO) {
            m_sDatasource = RemoveValue(m_sDatasource, "PWD=");
        }
        m_lState |= ESS_DT_SETCONNECTION_STATE;
    }

    /**
     * Stores the caller's own list reference and then hands it to the client.
     */
    public void SetFilterDescAndConditions(List pFvconditions) throws IOException, EssMAPIException {
        try {
            m_lFilterDescConditions = pFvconditions;
            m_pDTClient.SetFilterDescAndConditions(m_lFilterDescConditions);
        } catch (IOException ioe) {
            throw ioe;
        } catch (EssMAPIException mapie) {
            throw mapie;
        }
    }

    /**
     * Applies values entered at a prompt, and does nothing before SetConnection. Prompt bit 1
     * replaces the server part with "DSN=" plus the name. Prompt bit 2 replaces UID= only when a
     * non-empty username is given, and always replaces PWD=.
     */
    public void SetInfo(EssDTAPIINFO pInfo) {
        if (pInfo == null || !IsInitialized()) {
            return;
        }
        String temp = null;
        String pwdInfo = null;
        if ((m_uPrompt & ESS_DTAPI_OLAPISVR_INFO) == ESS_DTAPI_OLAPISVR_INFO) {
            m_sAis = "DSN=" + pInfo.getHisName();
        }
        if ((m_uPrompt & ESS_DTAPI_PROMPT_INFO) == ESS_DTAPI_PROMPT_INFO) {
            if (pInfo.getUsername() != null && pInfo.getUsername().length() > 0) {
                m_sDatasource = RemoveValue(m_sDatasource, "UID=");
                temp = ";UID=" + pInfo.getUsername();
                m_sDatasource += temp;
            }
            m_sDatasource = RemoveValue(m_sDatasource, "PWD=");
            pwdInfo = ";PWD=" + pInfo.getPassword();
            m_sDatasource += pwdInfo;
        }
    }

    /**
     * Turns on both prompt bits, so Open sends the datasource string and SetInfo applies both the
     * server and the credential parts.
     */
    public void SetPrompt() {
        m_uPrompt |= ESS_DTAPI_OLAPISVR_INFO|ESS_DTAPI_PROMPT_INFO;
    }

    /**
     * True after SetConnection until Close.
     */
    protected boolean IsInitialized() {
        return (m_lState & ESS_DT_SETCONNECTION_STATE) == ESS_DT_SETCONNECTION_STATE;
    }

    /**
     * True while GetData pages remain.
     */
    protected boolean IsMoreData() {
        return (m_lState & ESS_DT_GETDATA_STATE) == ESS_DT_GETDATA_STATE;
    }

    /**
     * True while GetFilterData pages remain.
     */
    protected boolean IsMoreFilterData() {
        return (m_lState & ESS_DT_GETFILTERDATA_STATE) == ESS_DT_GETFILTERDATA_STATE;
    }

    /**
     * True after Open until Close.
     */
    protected boolean IsOpen() {
        return (m_lState & ESS_DT_OPEN_STATE) == ESS_DT_OPEN_STATE;
    }

    /**
     * True after ExecuteReport until Close.
     */
    protected boolean IsReportExecuted() {
        return (m_lState & ESS_DT_EXECUTE_STATE) == ESS_DT_EXECUTE_STATE;
    }

    /**
     * The type prefix tests below return false for null.
     */
    protected boolean IsTypeChar(String sDatatype) {
        return sDatatype != null ? sDatatype.startsWith("<C>") : false;
    }

    protected boolean IsTypeDateTime(String sDatatype) {
        return sDatatype != null ? sDatatype.startsWith("<T>") : false;
    }

    protected boolean IsTypeNum(String sDatatype) {
        return sDatatype != null ? sDatatype.startsWith("<N>") : false;
    }
}
