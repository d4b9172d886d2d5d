package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssDTAPIATTR;
import com.ralnetia.services.olap.main.EssDTAPIDATA;
import com.ralnetia.services.olap.main.EssDTAPIDATAArray;
import com.ralnetia.services.olap.main.EssDTAPIHEADER;
import com.ralnetia.services.olap.main.EssDTAPIREPORT;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
 *   File Name: EssCBAttributes.java
 */

class EssCBAttributes extends EssCBClient
{
	int m_lMaxElements;

	/**
	 * Sends command 20018 with no payload on a fresh connection. A nonzero server status makes
	 * ReceiveResponse throw EssMAPIException.
	 */
	void DTServerCancel() throws IOException, EssMAPIException{

		Connect();
		try {
		m_psNetCtx.adNetSendRequest(20018, 0, m_loginId);
		ReceiveResponse();
		} finally {
		Disconnect();
		}

	}

	/**
	 * Opens its own connection. The header is copied field by field from psReport, and every
	 * attribute returned is appended to psParent until the server sends a null.
	 */
	void GetDTAttributes(EssDTConnection psParent, EssDTAPIREPORT psReport) throws IOException, EssMAPIException{

		EssDTAPIHEADER 	hdrPS = null;
		EssDTAPIATTR 	attrPS = null;

		// Connect to the DrillThrough server.
		Connect();
		try {

		// Send the REPORT_HEADER request.
		m_psNetCtx.adNetSendRequest(20039 /* command */, 1 /* value */, m_loginId);

		// Send the report header.
		hdrPS = new EssDTAPIHEADER();
		hdrPS.setReportId(psReport.getReportId());
		hdrPS.setName(psReport.getName());
		hdrPS.setCustomize(psReport.getCustomize());
		hdrPS.setRowGoverner(psReport.getRowGoverner());
		hdrPS.setTimeGoverner(psReport.getTimeGoverner());

		// Send the report header for report_header command
		m_psNetCtx.adNetSendHeaderStruct(hdrPS);

		// Receive the response.
		ReceiveResponse();

		// Receive all the attributes.
		while(true){
			// Any exception while reading ends the list just as a null does. Attributes already
			// added stay with psParent.
			try{
				// Receive the attributes as they come back.
				attrPS = m_psNetCtx.adNetReceiveAttributeStruct();

				// What to do if we exit early.
				if(attrPS == null)
					break;

				// Add the attribute.
				psParent.AddAttribute(attrPS);
			}
			catch(Exception e){
				break;
			}
		}

		// Cleanup.
		} finally {
		Disconnect();
		}
	}

	EssDTAPIDATAArray GetDTData(EssDTAPIREPORT psReport, List attrsPsList, int nData, boolean rowHdrReq)	throws IOException, EssMAPIException
	 {

		EssDTAPIATTR attrPS = null;

        EssDTAPIDATAArray result = new EssDTAPIDATAArray();
        int iRow = 0;
        int nSetRow = 0;
        int iCol = 0;
        int nCols = 0;
        int nRows = 0;
        Object oDataValue = null;

		// Are we going to fetch the row header data.
		if(rowHdrReq) {
            // With a row header the count is the attribute list plus one, because a blank
            // attribute carrying only the report id goes first; e.g. 3 attributes give nData 4.
            nData = attrsPsList.size() + 1;
            nSetRow = 0;
		}
		else {
            // Without a row header nothing is sent, and the caller's nData becomes the row offset
            // instead. The first cell read is numbered nData+1 because iRow is raised before it is
            // stored.
            nSetRow = nData;
            nData = 0;
		}

        // Connect to the data store
        Connect();
        try {

        // The count travels as a short value on the request.
        m_psNetCtx.adNetSendRequest(20043 /* command */,
                                (short)nData /* value */,
                                m_loginId);

        // Send any outstanding attributes
        if(nData > 0) {
            // Send the row header
            attrPS = new EssDTAPIATTR();
            attrPS.setReportId(psReport.getReportId());
            m_psNetCtx.adNetSendAttributeStruct(attrPS);
            for(int x=0; x<attrsPsList.size(); x++) {
                // Send the remaining attributes
                m_psNetCtx.adNetSendAttributeStruct((EssDTAPIATTR) (attrsPsList.get(x)));
            }


        }

        // Receive the response
        ReceiveResponse();

        // Read the first long to find out how many items are comming back
        Object recvData = null;
        recvData = m_psNetCtx.adNetReceiveData((short) 5);

		// The first integer is the number of items that follow, the column count included. Zero
		// leaves the result empty, with no row or column count set.
		int lData = ((Integer)recvData).intValue();

        // Did we get anything back
        if(lData != 0) {

            // Read the number of columns
            nCols = ((Integer)m_psNetCtx.adNetReceiveData((short) 5)).intValue();

            if(lData !=0 && nCols != 0)
            {
                // lData also counts the column-count item, hence the minus one; e.g. lData 13 with
                // nCols 4 gives nRows (13-1)/4 = 3.
                nRows = (lData-1)/nCols;  // minus 1 due to the nCols comes with it.
            }
            else
            {
                nRows =0;
            }

            // Did we get anything other than a zero.
            if(nRows != 0) {
                // Read the data back from the server
                iRow = nSetRow;
                iCol = 0;
                List dtapiDataList= new ArrayList();
                EssDTAPIDATA dataPS;
                // Cells arrive row by row until a null ends them. iCol wraps at nCols, and each
                // wrap starts a new row. The stored row count is nRows from the header, not the
                // number of rows actually read.
                while( (oDataValue = m_psNetCtx.adNetReceiveData((short) 16)) != null)
                {

					// Increment to the next row
					if(iCol == 0)
						iRow++;

                    dataPS = new EssDTAPIDATA();
                    dataPS.setColumnIdx(iCol);
                    dataPS.setRowIdx(iRow);
                    // Text is cut at the first null byte, and an empty cell is stored as null.
                    dataPS.setData(getStringFromByteArray((byte[])oDataValue));

                    dtapiDataList.add(dataPS);
                    // Increment to the next column
                    iCol++;
                    if(iCol == nCols)
                        iCol = 0;

                }

                EssDTAPIDATA[] dtapiDatas = (EssDTAPIDATA [])(dtapiDataList.toArray(new EssDTAPIDATA[0]));

                result.setColCount(nCols);
                result.setRowCount(nRows);
                result.setData(dtapiDatas);

            }
        }

        } finally {
        // Clean up
        Disconnect();
        }

        return result;

	}
	 /**
	 * The byteScr may end with a null byte; the string is cut off at the
	 * first null character, and an empty result becomes null.
	 *
	 * @param	byteScr	the byte array data read from server
	 * @return the string, or null
	 */

	private String getStringFromByteArray(byte[] byteScr)
	{
		String scr=null;
		int pos;

		if(byteScr!=null)
		{
			// The bytes are decoded with getNativeCharset(), as used for sending. For example,
			// bytes 'a','b',0,'x' give "ab", and a lone 0 byte gives null.
			scr=new String(byteScr, Charset.forName(String.valueOf(getNativeCharset())));
			pos =scr.indexOf('\0');
			if (pos>=0)
				scr = scr.substring(0, pos);

			if(scr.length()==0)
				scr=null;

		}
		return scr;
	}

	/**
	 * Builds a field by field copy of a report header. An attribute is
	 * copied but null is returned for it; any other object is returned as is.
	 */
	private Object SwapStruct(Object structOut)
	{
		Object objectIn;

		if(structOut==null)
			return null;

		objectIn = null;

		if(structOut instanceof EssDTAPIHEADER){
			EssDTAPIHEADER tempSource = (EssDTAPIHEADER)structOut;
			EssDTAPIHEADER tempDest = new EssDTAPIHEADER();
			tempDest.setReportId(tempSource.getReportId());
			tempDest.setName(tempSource.getName());
			tempDest.setCustomize(tempSource.getCustomize());
			tempDest.setRowGoverner(tempSource.getRowGoverner());
			tempDest.setTimeGoverner(tempSource.getTimeGoverner());
			objectIn = (Object)tempDest;
		}
		else if(structOut instanceof EssDTAPIATTR){
			EssDTAPIATTR tempSource = (EssDTAPIATTR)structOut;
			EssDTAPIATTR tempDest = new EssDTAPIATTR();
			tempDest.setReportId(tempSource.getReportId());
			tempDest.setViewId(tempSource.getViewId());
			tempDest.setAttrId(tempSource.getAttrId());
			tempDest.setDispOrder(tempSource.getDispOrder());
			tempDest.setSortOrder(tempSource.getSortOrder());
			tempDest.setSortSequence(tempSource.getSortSequence());
			tempDest.setFilterOnly(tempSource.getFilterOnly());
		}
		else
			objectIn=structOut;

		return objectIn;
	}

	/**
	 * A null attribute throws 1192006 before any connection is made. The request value is fixed at
	 * 1 because exactly one attribute struct follows it.
	 */
	List GetDTFilterData(EssDTAPIATTR psAttr, boolean canBeTruncated) throws IOException, EssMAPIException
	{
		int nData;
	    int nCol;
	    int nRow;
	    List  psStringList = new ArrayList();
		String datum = null;

	    if(psAttr == null)
            throw new EssMAPIException(1192006);

	    // Connect to the data store
	    Connect();
	    try {

	    // Send the filter request command
	    // So far all the filters are assumed to be single based only
	    //
		nData = 1;
	    m_psNetCtx.adNetSendRequest(20044 /* command */, nData /* value */, m_loginId);

		EssDTAPIATTR attrPS = new EssDTAPIATTR();

		attrPS.setAttrId(psAttr.getAttrId());
		attrPS.setAttrName(psAttr.getAttrName());
		attrPS.setDataType(psAttr.getDataType());
		attrPS.setDispOrder(psAttr.getDispOrder());
		attrPS.setFilter(psAttr.getFilter());
		attrPS.setFilterOnly(psAttr.getFilterOnly());
		attrPS.setReportId(psAttr.getReportId());
		attrPS.setSortOrder(psAttr.getSortOrder());
		attrPS.setSortSequence(psAttr.getSortSequence());
		attrPS.setViewId(psAttr.getViewId());
		attrPS.setViewName(psAttr.getViewName());

	  // Send the filter data
		m_psNetCtx.adNetSendAttributeStruct(attrPS);

	  // Receive the response
	    ReceiveResponse();

	  // Read the first long to find out how many items are coming back, this is
	  // followed by the 1st filter entry, and so on.
	    nData = 0;
	    nCol = 0;
	    nRow = 0;

		int lData = ((Integer)m_psNetCtx.adNetReceiveData((short) 5)).intValue();
		if(lData != 0) {

			// Read the number of columns
			nCol = ((Integer)m_psNetCtx.adNetReceiveData((short) 5)).intValue();
			if(lData !=0 && nCol != 0) {
				// nRow only decides whether anything is read. Strings are then read until a null,
				// and all of them are returned whatever nRow is; e.g. lData 6 with nCol 1 gives
				// nRow 5.
				nRow = (lData-1)/nCol;
			}
			else {
				nRow = 0;
			}

			 // Did we get anything other than a zero.
	 		if(nRow != 0) {
			  // Read all the string data back from the server
				//
				// keep reading till Data is null
				//
				while((datum = (String) m_psNetCtx.adNetReceiveData((short) 16)) != null)
				{
					psStringList.add(datum);
				}
	       }
	    }

		// Cleanup.
	    } finally {
	    Disconnect();
	    }

		return psStringList;
	}



	/**
	 * cRep arrives as the number of report locations. It is raised by two for the other strings
	 * counted, and by one more when system parameters are sent; e.g. 3 locations plus parameters
	 * give 6.
	 */
	void GetDTReports(EssDTConnection psParent, int cRep, String pszPassword, Collection psMultiReports, String psSysParams) throws IOException, EssMAPIException {

       // Connect to the data store
	    Connect();
	    try {

	        // Two more strings are counted besides the reports.
	        cRep += 2;

		if(psSysParams !=null && psSysParams.length()>0)	{//send SYSSOURCE params only if there is something to send
			// The newline goes on before the "@@SYSSOURCE=" prefix is added, so the sent string is
			// prefix, parameters, newline and a null byte.
			psSysParams += "\n";
			// If we got to here, there is another parameter
			cRep ++;
		}

	        // Send the request for the report list
       		m_psNetCtx.adNetSendRequest(20040, cRep, m_loginId);

	        // Send the password first
			m_psNetCtx.adNetSendData(EssUtils.getBytes(pszPassword + '\0', true, getNativeCharset()), 16, 0);

       		Iterator iterator = psMultiReports.iterator();
        	while(iterator.hasNext()) {
		    	String pszLocation = (String)(iterator.next());
	               // A null location is not allowed
	            if((pszLocation == null)) {
	            	// This throws partway through sending, after the request and the earlier
	            	// strings are already on the connection.
	            	throw new EssMAPIException(1192008);
	            }
				// Send the request to extract the reports
				m_psNetCtx.adNetSendData(EssUtils.getBytes(pszLocation + '\0', true, getNativeCharset()), 16, 0);
	        }
			if(psSysParams !=null && psSysParams.length()>0){

				psSysParams = "@@SYSSOURCE=" + psSysParams;
	        		m_psNetCtx.adNetSendData(EssUtils.getBytes(psSysParams + '\0', true, getNativeCharset()), 16, 0);
			}

			// Send the system language
			psSysParams  = EssMAPIDir.adGlobGetLangString();
			// psSysParams is reused here to hold the language string. The locale line is sent only
			// when that string is non-empty.
			if(psSysParams !=null && psSysParams.length()>0){
				psSysParams = "@@SYSLOCALE=" + psSysParams + "\n";
				m_psNetCtx.adNetSendData(EssUtils.getBytes(psSysParams + '\0', true, getNativeCharset()), 16, 0);
	        }

	    ReceiveResponse();

	    EssDTAPIHEADER objectOut = null;

	    while (true) {

			// Headers are read until a null. Each one becomes a new report passed to psParent.
			objectOut = m_psNetCtx.adNetReceiveHeaderStruct();

	         //What to do if we exit early.
	         if(objectOut == null)
	             break;

	         // All the right values in the hdr to populate the reports
	        EssDTAPIREPORT dtapiReportPS = new EssDTAPIREPORT();
		 dtapiReportPS.setReportId(objectOut.getReportId());
		 dtapiReportPS.setName(objectOut.getName());
		  dtapiReportPS.setCustomize(objectOut.getCustomize());
		  dtapiReportPS.setRowGoverner(objectOut.getRowGoverner());
		  dtapiReportPS.setTimeGoverner(objectOut.getTimeGoverner());
				// Add the current report
				psParent.AddReport(dtapiReportPS);
	    }

	    } finally {
	   // Cleanup.
	    Disconnect();
	    }

	}

	List GetFilterDescAndConditions()throws IOException, EssMAPIException	{


		List fdcList = new ArrayList();


		// Connect to the data store
		Connect();
		try {

		// Request the filter descriptions and conditions
		m_psNetCtx.adNetSendRequest(20178, 0, m_loginId);

		ReceiveResponse();

		Object nData = null;
		int iLen = 0;
		int iIndex = 0;
		int nAttr = 0;

		// nAttr caps the number of strings read, and a null ends the list early.
		nAttr = ((Integer)m_psNetCtx.adNetReceiveData((short) 5)).intValue();

		for(iIndex = 0; iIndex < nAttr; iIndex++) {

			if((nData = m_psNetCtx.adNetReceiveData((short) 16)) == null)
				break;
			fdcList.add((String)nData);
		}

		// Cleanup.
		} finally {
		Disconnect();
		}
		return fdcList;

	}


	void SetFilterDescAndConditions(List fdcList)throws IOException, EssMAPIException {

		// When not logged in, this returns without connecting or sending anything.
		if(!IsLoggedIn())
			return;

		// Connect to the data store
		Connect();
		try {

		// Send the filter descriptions and conditions
		m_psNetCtx.adNetSendRequest(20177, fdcList.size(), GetLoginId());

		// Loop over all the attributes passed in
		Iterator iterator = fdcList.iterator();

        // For each of the attributes in the list send them to the server one by one
		while(iterator.hasNext()) {
			String attrName = (String)(iterator.next());
			// The request count is fdcList.size(), one string per element. A null element is sent
			// as the text "null" by string concatenation.
			m_psNetCtx.adNetSendData(EssUtils.getBytes(attrName + '\0', true, getNativeCharset()), 16, 0);
		}

		// Cleanup.
		} finally {
		Disconnect();
		}
	}


}
