/*
 * Provides the grid drill-through operations on top of EssMAPIDir, passing handles and native
 * errors straight through. Handles are not tested for zero and native exceptions are not
 * rewrapped, except that handle setup in dtRequestDrillThrough still rethrows setup failures.
 * Native column, report, info and data results are copied field by field into the grid-side
 * header, report, info and data types. A handle comes from dtRequestDrillThrough, which first
 * appends this connection's server, user, password, application and database to the linked
 * object's connection string before passing it to DTAPISetConnection.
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
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;

import java.io.IOException;
import java.util.ArrayList;

class EssGDTAPIDir {

  static long dtBeginDrillThrough(EssGConnection connection, EssGDataRange[] range) throws EssMAPIException 
    { return dtRequestDrillThrough(connection, range); }

  /**
   * Calls EssMAPIDir directly with no zero-handle check, so its exceptions, including IOException,
   * reach the caller unchanged.
   */
  static void dtConnect(long buf) throws IOException, EssMAPIException 
    { EssMAPIDir.DTAPIConnect(buf); }

  static void dtEndDrillThrough(long buf) throws EssMAPIException 
    { EssMAPIDir.DTAPIExit(buf); }

  static void dtExecuteReport(long buf, long reportID) throws EssMAPIException 
    { EssMAPIDir.DTAPIExecuteReport(buf, reportID); }

  
  /**
   * Flattens one native batch into rows*cols cells read through a single running index, so the
   * native data array must hold at least that many entries. It returns null when there is no batch
   * or either count is zero, which is the signal dtGetData stops on.
   */
  static EssGDTData[] dtGetDataN(EssGConnection connection, long buf) throws EssMAPIException {
    EssGDTData[]         retData = null;
    EssDTAPIDATAArray    dtapiDataArr = null;
    EssDTAPIDATA[]       dtapiData = null;
    EssGDTData[]         gdtData = null;
    int                  rows = 0;
    int                  cols = 0;

    dtapiDataArr = EssMAPIDir.DTAPIGetData(buf);
    
    if (dtapiDataArr == null) return retData;

    rows = dtapiDataArr.getRowCount();
    cols = dtapiDataArr.getColCount();

    if ((rows * cols) == 0) return retData;

    gdtData = new EssGDTData[rows * cols];

    int x = 0;
    dtapiData = dtapiDataArr.getData();
    // Loop over returned data and create EssGDTData
    for(int r = 0; r < rows; r++)
      for(int c = 0; c < cols; c++){
        gdtData[x] = new EssGDTData();
        gdtData[x].setRow(dtapiData[x].getRowIdx());
        gdtData[x].setColumn(dtapiData[x].getColumnIdx());
        gdtData[x].setData(dtapiData[x].getData());
        x++;
      }
    return gdtData;  
  }

  /**
   * Keeps pulling batches through dtGetDataN until one comes back null or empty, growing the
   * result by copying. A first batch of 40 cells followed by one of 10 yields a 50-cell array with
   * the 10 at the end, and the result is null when nothing arrives.
   */
  static EssGDTData[] dtGetData(EssGConnection connection, long buf) throws EssMAPIException 
  {
    EssGDTData[] curData    = dtGetDataN(connection, buf); // first batch of data cells

    EssGDTData[] data = null;
    while(curData != null && curData.length > 0) {
			if(data == null) {  // first time thru
				data = curData;
			}
			else {
        EssGDTData[] newData = new EssGDTData[data.length + curData.length];
				System.arraycopy(data, 0, newData, 0, data.length);
				System.arraycopy(curData, 0, newData, data.length, curData.length);
				data = newData;
        curData = null;
			}
			curData = dtGetDataN(connection, buf);
		} //while
    return data;  
  }

  /**
   * Each native column becomes an EssGDTHeader at the same index, with the column name stored as
   * its data. A null or empty native result gives null.
   */
  static EssGDTHeader[] dtGetHeader(EssGConnection connection, long buf) throws EssMAPIException 
  {
    EssGDTHeader[]         retHeaders = null;
    EssDTAPICOLUMN[]       dtapiHeaders = null;
    int                    len = 0;

    dtapiHeaders = EssMAPIDir.DTAPIGetColumns(buf);
    if (dtapiHeaders == null || dtapiHeaders.length == 0) return retHeaders;
    
    /** Translate DT/API classes into GRID classes **/
    len = dtapiHeaders.length;
    retHeaders = new EssGDTHeader[len];
    for (int i = 0; i < len; i++){
      retHeaders[i] = new EssGDTHeader();
      retHeaders[i].setColIndex(dtapiHeaders[i].getColumnIndex());
      retHeaders[i].setDataType(dtapiHeaders[i].getDatatype());
      retHeaders[i].setViewName(dtapiHeaders[i].getViewName());
      retHeaders[i].setData(dtapiHeaders[i].getColumnName());
    }
    return retHeaders;
  }

  static EssGDTInfo dtGetInfo(long buf) throws EssMAPIException{
    EssDTAPIINFO dtapiinfo = null;
    EssGDTInfo   gridinfo  = null;

    dtapiinfo = EssMAPIDir.DTAPIGetInfo(buf);
    // Returns null when the native layer has no info for the handle.
    if (dtapiinfo != null) gridinfo = new EssGDTInfo(dtapiinfo);
    return gridinfo;
  }

  static EssGDataRange[] dtGetReportData(EssGConnection connection, long buf) throws EssMAPIException 
  { 
    EssGDataRange[] range = null;
    return range;
  }

  /**
   * Creates one EssGDTReport per native report in native order. len is assigned inside the
   * condition only when the array is non-null.
   */
  static EssGDTReport[] dtListReports(EssGConnection connection, long buf) throws EssMAPIException {
    EssGDTReport[]      retReports = null;
    EssDTAPIREPORT[]    dtapiReports = null;
    int                 len = 0;

    dtapiReports = EssMAPIDir.DTAPIGetReports(buf);

    if (dtapiReports == null || ((len = dtapiReports.length) == 0)) return retReports;
    
    retReports = new EssGDTReport[len];
    for (int i = 0; i < len; i++){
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
   * Requires a connected connection or throws error 1030001, then uses the EMC array and
   * connection string of the first linked object of type 5. No linked objects, or no type-5
   * object, sets the connection state to 6 and throws. A null or empty EMC or a null connection
   * string sets state 6 and returns 0.
   */
  static long dtRequestDrillThrough(EssGConnection connection, EssGDataRange[] range) throws EssMAPIException {
    EssGLinkedObject   lobj = null;
    ArrayList          linkedobjs = null;
    EssGLROAISDT       glroaisdt = null;
    String[]           EMC = null;
    String             dacConn = null;
    long               buf = 0;
    if(connection != null && connection.isConnected()){
      linkedobjs = connection.getLinkedObjects();

      //search for LRO
      if(linkedobjs == null || linkedobjs.size() == 0){
        connection.setState((short) 6);
        throw new EssMAPIException(EssMessage.ESSG_ERR_NOLROSAVAILABLE,
								   4,
								   EssMessage.getLocalizedMessageString("ESSG_STR_NOLROAVAILABLE"));
      }
      // look for the first linked object of type 5
      for(int i=0; i<linkedobjs.size(); i++){
        lobj = (EssGLinkedObject)linkedobjs.get(i);
        if(lobj.getUsLinkObjType() == 5){
          glroaisdt =(EssGLROAISDT)lobj.getLro();
          break;
        }
      }//for
        if(glroaisdt == null){
          connection.setState((short) 6);
          throw new EssMAPIException(EssMessage.ESSG_ERR_NOLROSAVAILABLE,
									 4,
									 EssMessage.getLocalizedMessageString("ESSG_STR_NOLROAVAILABLE"));
        }

        EMC = glroaisdt.getEMC();
        dacConn = glroaisdt.getConnection();

        if(EMC == null || EMC.length == 0 || dacConn == null) {
          connection.setState((short) 6);
          return buf;
        }

        // append the Ralnetia target of this connection to the LRO connection string
        StringBuffer tmp = new StringBuffer(dacConn);
        // The connection string gains a @@SYSTARGET segment of semicolon-separated pairs ending in
        // a newline. For server s1, user u, password p, application A and database D it adds
        // "@@SYSTARGET=DSN=s1;UID=u;PWD=p;APP=A;DBN=D;\n", and a null value is written as "null"
        // by StringBuffer.append.
        tmp.append("@@SYSTARGET=DSN=");
        tmp.append(connection.getServerName());
        tmp.append(";UID=");
        tmp.append(connection.getUserName());
        tmp.append(";PWD=");
        tmp.append(connection.getPassword());
        tmp.append(";APP=");
        tmp.append(connection.getAppName());
        tmp.append(";DBN=");
        tmp.append(connection.getDbName());
        tmp.append(";\n");
        dacConn = tmp.toString();

        // get connection to desired provider LRO
        try {
          // The connection is set only on a non-zero handle. If setting it fails, the handle is
          // released and any error from that release is dropped, so the setup failure is the one
          // rethrown.
          buf = EssMAPIDir.DTAPIInit(0);
          if(buf != 0){
            EssMAPIDir.DTAPISetConnection(buf, EMC, dacConn);
          }
        } catch (EssMAPIException err) {
          if (buf != 0) {
            try {
              EssMAPIDir.DTAPIExit(buf);
            } catch (EssMAPIException exitErr) {
              // keep the original error
            }
          }
          throw new EssMAPIException(err.getErrorNo(), 4, err.getErrorMessage());
        }
    }
    else{
        throw new EssMAPIException(1030001);
    }
    return buf;
  }

  /**
   * Copies the grid info fields into a new native info object, leaving constructor defaults when
   * info is null, and passes it with an unchecked handle.
   */
  static void dtSetInfo(long buf, EssGDTInfo info) throws EssMAPIException
  {
    EssDTAPIINFO dtapiinfo = new EssDTAPIINFO();
    if (info != null)
    {
      dtapiinfo.setHisName(info.getHisName());
      dtapiinfo.setDatasource(info.getDataSource());
      dtapiinfo.setUsername(info.getUsername());
      dtapiinfo.setPassword(info.getPassword());
      dtapiinfo.setInputOption(info.getInputOption());
    }
    EssMAPIDir.DTAPISetInfo(buf, dtapiinfo);
  }

}
