/*
 * Wraps the native drill-through calls in EssMAPI for grid callers, working on a long handle that
 * dtRequestDrillThrough or dtBeginDrillThrough obtains from DTAPIInit. Methods that pass a handle
 * to the native layer first refuse a zero handle with an invalid-handle exception. Any native
 * failure is rethrown as a new EssMAPIException with the same error number and message. Native
 * column, report, info and data objects are copied field by field into the grid-side EssGDTHeader,
 * EssGDTReport, EssGDTInfo and EssGDTData types. dtEndDrillThrough hands the handle to DTAPIExit.
 */
package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGLROAISDT;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.main.EssDTAPICOLUMN;
import com.ralnetia.services.olap.main.EssDTAPIDATA;
import com.ralnetia.services.olap.main.EssDTAPIDATAArray;
import com.ralnetia.services.olap.main.EssDTAPIINFO;
import com.ralnetia.services.olap.main.EssDTAPIREPORT;
import com.ralnetia.services.olap.main.EssMAPI;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;

import java.util.ArrayList;

class EssGDTAPI {

    /**
     * Delegates entirely to dtRequestDrillThrough, so it shares that method's checks, its
     * connection state changes and its return of 0 when the linked object lacks connection
     * details.
     */
    static long dtBeginDrillThrough(EssGConnection connection, EssGDataRange[] range) throws EssMAPIException {
        return dtRequestDrillThrough(connection, range);
    }

    static void dtConnect(long buf) throws EssMAPIException {
        // A zero handle is rejected before any native call. A native error is caught and rethrown
        // as a new exception that keeps the original error number and message, the pattern each
        // handle method here follows.
        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        } else {
            try {
                EssMAPI.DTAPIConnect(buf);
            } catch (EssMAPIException err) {
                throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
            }
        }
    }

    static void dtEndDrillThrough(long buf) throws EssMAPIException {
        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        } else {
            try {
                EssMAPI.DTAPIExit(buf);
            } catch (EssMAPIException err) {
                throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
            }
        }
    }

    static void dtExecuteReport(long buf, long reportID) throws EssMAPIException {
        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        } else {
            try {
                EssMAPI.DTAPIExecuteReport(buf, reportID);
            } catch (EssMAPIException err) {
                throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
            }
        }
    }

    /**
     * Fetches one batch from DTAPIGetData and flattens it into rows*cols EssGDTData cells, copying
     * each cell's row index, column index and data. It returns null, not an empty array, when the
     * native layer gives no batch or a batch with no rows or no columns, and dtGetData stops
     * looping on that.
     */
    static EssGDTData[] dtGetDataN(EssGConnection connection, long buf) throws EssMAPIException {
        EssGDTData[]         retData = null;
        EssDTAPIDATAArray    dtapiDataArr = null;
        EssDTAPIDATA[]       dtapiData = null;
        EssGDTData[]         gdtData = null;
        int                  rows = 0;
        int                  cols = 0;

        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        }

        try {
            dtapiDataArr = EssMAPI.DTAPIGetData(buf);
        } catch (EssMAPIException err) {
            throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
        }

        if (dtapiDataArr == null) {
            return retData;
        }

        rows = dtapiDataArr.getRowCount();
        cols = dtapiDataArr.getColCount();

        // The product is zero when either count is zero; for example, 3 rows by 0 columns returns
        // null.
        if ((rows * cols) == 0) {
            return retData;
        }

        gdtData = new EssGDTData[rows * cols];
        int x = 0;

        dtapiData = dtapiDataArr.getData();

        // The native cells are read in flat order by the running index x, so the native array must
        // hold at least rows*cols entries; for 2 rows by 3 columns, x runs from 0 to 5. The
        // counters r and c only bound the count, and the stored row and column come from each
        // native cell.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                gdtData[x] = new EssGDTData();
                gdtData[x].setRow(dtapiData[x].getRowIdx());
                gdtData[x].setColumn(dtapiData[x].getColumnIdx());
                gdtData[x].setData(dtapiData[x].getData());
                x++;
            }
        }
        return gdtData;
    }

    /**
     * Calls dtGetDataN on the same handle until it returns null or an empty array, appending each
     * batch after the earlier ones, so the result holds every batch in arrival order, or null if
     * the first call yields nothing. Each append copies the whole array so far; batches of 100,
     * 100 and 50 cells give arrays of 100, 200 and finally 250.
     */
    static EssGDTData[] dtGetData(EssGConnection connection, long buf) throws EssMAPIException {
        EssGDTData[] curData = dtGetDataN(connection, buf);
        EssGDTData[] data = null;

        while (curData != null && curData.length > 0) {

            if (data == null) { // first time thru
                data = curData;
            } else {

                EssGDTData[] newData = new EssGDTData[data.length + curData.length];
                System.arraycopy(data, 0, newData, 0, data.length);
                System.arraycopy(curData, 0, newData, data.length, curData.length);
                data = newData;
                curData = null;
            }
            curData = dtGetDataN(connection, buf);
        }
        return data;
    }

    /**
     * Copies each native column description into an EssGDTHeader at the same array index, storing
     * the column name as the header's data. A null or empty native result gives null.
     */
    static EssGDTHeader[] dtGetHeader(EssGConnection connection, long buf) throws EssMAPIException {
        EssGDTHeader[]         retHeaders = null;
        EssDTAPICOLUMN[]       dtapiHeaders = null;
        int                    len = 0;

        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        }

        try {
            dtapiHeaders = EssMAPI.DTAPIGetColumns(buf);
        } catch (EssMAPIException err) {
            throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
        }

        if (dtapiHeaders == null || dtapiHeaders.length == 0) {
            return retHeaders;
        }

        /** Translate DT/API classes into GRID classes **/
        len = dtapiHeaders.length;
        retHeaders = new EssGDTHeader[len];

        for (int i = 0; i < len; i++) {
            retHeaders[i] = new EssGDTHeader();
            retHeaders[i].setColIndex(dtapiHeaders[i].getColumnIndex());
            retHeaders[i].setDataType(dtapiHeaders[i].getDatatype());
            retHeaders[i].setViewName(dtapiHeaders[i].getViewName());
            retHeaders[i].setData(dtapiHeaders[i].getColumnName());
        }
        return retHeaders;
    }

    /**
     * Wraps the native info object in a new EssGDTInfo, or returns null when the native layer
     * returns none.
     */
    static EssGDTInfo dtGetInfo(long buf) throws EssMAPIException {
        EssDTAPIINFO dtapiinfo = null;
        EssGDTInfo gridinfo = null;

        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        }

        try {
            dtapiinfo = EssMAPI.DTAPIGetInfo(buf);
        } catch (EssMAPIException err) {
            throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
        }

        if (dtapiinfo != null) {
            gridinfo = new EssGDTInfo(dtapiinfo);
        }
        return gridinfo;
    }

    static EssGDataRange[] dtGetReportData(EssGConnection connection, long buf) throws EssMAPIException {
        EssGDataRange[] range = null;
        return range;
    }

    /**
     * Builds one EssGDTReport per native report in native order, copying the id, customize value,
     * row and time governors and name.
     */
    static EssGDTReport[] dtListReports(EssGConnection connection, long buf)throws EssMAPIException {
        EssGDTReport[]      retReports = null;
        EssDTAPIREPORT[]    dtapiReports = null;
        int                 len = 0;

        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        }

        try {
            dtapiReports = EssMAPI.DTAPIGetReports(buf);
        } catch (EssMAPIException err) {
            throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
        }

        // len is assigned inside the condition only when dtapiReports is non-null, because ||
        // stops at the first true operand, and the result array is then sized from it.
        if ((dtapiReports == null) || (( len = dtapiReports.length ) == 0)) {
            return retReports;
        }
        retReports = new EssGDTReport[len];

        for (int i = 0; i < len; i++) {
            retReports[i] = new EssGDTReport();
            retReports[i].setReportId(dtapiReports[i].getReportId());
            retReports[i].setCustomize(dtapiReports[i].getCustomize());
            retReports[i].setRowGoverner(dtapiReports[i].getRowGoverner());
            retReports[i].setTimeGoverner(dtapiReports[i].getTimeGoverner());
            retReports[i].setName(dtapiReports[i].getName());
        }
        return retReports;
    }

    static short dtReportCount(EssGConnection connection, EssGDataRange[] range) throws EssMAPIException {
        short count = 0;
        return count;
    }

    /**
     * Needs a connected EssGConnection and otherwise throws error 1030001 without touching the
     * connection state. It takes the first linked object of type 5 and uses its EMC array and
     * connection string to open a native drill-through handle. If there are no linked objects, or
     * none of type 5, it sets the connection state to 6 and throws.
     */
    static long dtRequestDrillThrough(EssGConnection connection, EssGDataRange[] range) throws EssMAPIException {
        EssGLinkedObject   lobj = null;
        ArrayList          linkedobjs = null;
        EssGLROAISDT       glroaisdt = null;
        String[]           EMC = null;
        String             dacConn = null;
        long               buf = 0;

        if (connection != null && connection.isConnected()) {
            linkedobjs = connection.getLinkedObjects();

            if (linkedobjs == null || linkedobjs.size() == 0) {
                connection.setState((short) 6);
                throw new EssMAPIException(EssMessage.ESSG_ERR_NOLROSAVAILABLE,
                						   4,
                						   EssMessage.getLocalizedMessageString("ESSG_STR_NOLROAVAILABLE"));
            }
            // look for the first linked object of type 5
            for (int i = 0; i < linkedobjs.size(); i++) {
                lobj = (EssGLinkedObject)linkedobjs.get(i);

                if (lobj.getUsLinkObjType() == 5) {
                    // The cast requires any type-5 linked object to carry an EssGLROAISDT; any
                    // other payload raises ClassCastException.
                    glroaisdt = (EssGLROAISDT)lobj.getLro();
                    break;

                }
            }

            if (glroaisdt == null) {
                connection.setState((short) 6);
                throw new EssMAPIException(EssMessage.ESSG_ERR_NOLROSAVAILABLE,
            							   4,
            							   EssMessage.getLocalizedMessageString("ESSG_STR_NOLROAVAILABLE"));
            }
            EMC = glroaisdt.getEMC();
            dacConn = glroaisdt.getConnection();

            // Missing connection details set state 6 but return 0 instead of throwing. Callers
            // must check for 0, because every handle method here rejects a zero handle.
            if (EMC == null || EMC.length == 0 || dacConn == null) {
                connection.setState((short) 6);
                return buf;

            }

            try {
                // DTAPISetConnection runs only for a non-zero handle, so a zero result from
                // DTAPIInit is returned as is.
                buf = EssMAPI.DTAPIInit(0);
                if (buf != 0) {
                    EssMAPI.DTAPISetConnection(buf, EMC, dacConn);
                }
            } catch (EssMAPIException err) {
                // If DTAPIInit succeeded but setting the connection failed, the handle is released
                // so it does not stay open. An error from that release is swallowed so the caller
                // sees the setup failure.
                if (buf != 0) {
                    try {
                        EssMAPI.DTAPIExit(buf);
                    } catch (EssMAPIException ignored) {
                    }
                }
                throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
            }
        } else {
            throw new EssMAPIException(1030001);
        }
        return buf;
    }

    static void dtSetInfo(long buf, EssGDTInfo info) throws EssMAPIException {
        // The native info object is filled before the handle check, so a zero handle still throws.
        // A null info sends an EssDTAPIINFO holding only its constructor's defaults.
        EssDTAPIINFO dtapiinfo = new EssDTAPIINFO();

        if (info != null) {
            dtapiinfo.setHisName(info.getHisName());
            dtapiinfo.setDatasource(info.getDataSource());
            dtapiinfo.setUsername(info.getUsername());
            dtapiinfo.setPassword(info.getPassword());
            dtapiinfo.setInputOption(info.getInputOption());
        }
        if (buf == 0) {
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        } else {
            try {
                EssMAPI.DTAPISetInfo(buf, dtapiinfo);
            } catch (EssMAPIException err) {
                throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
            }
        }
    }
}
