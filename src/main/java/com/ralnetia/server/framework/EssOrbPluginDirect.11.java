package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.dataquery.EssGridRange;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGLROInfo;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssLOGIN;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.xml.EssXMLToGrid;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Vector;

public class EssOrbPluginDirect extends EssOrbPlugin {
    private HASSession m_session;
    public static EssEngineContext s_engCxt;

    public static boolean s_direct = false;

    static boolean s_localized;

    private static long s_hInst    = 0;

    // guards conditional retrieve and conditional zoom-in when not running direct
    public static Boolean s_condRetrieve_and_condZoomIn_Lock = new Boolean(true);

    // Builds the data directory path for the given object name and makes sure
    // that it stays inside the data directory.
    private static String dataDirFileName(String dataDir, String objName) throws IOException, EssException {
        String fileName = dataDir + "/" + objName;
        String basePath = new File(dataDir + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (objName == null || !new File(fileName).getCanonicalPath().startsWith(basePath)) {
            throw new EssException("Invalid object name: " + objName);
        }
        return fileName;
    }

    // Parameters: 
    // strValuesToSend : Strings to be sent to the server
    // byteValues : binary values that come with strings
    // intValues : integer values to be sent to the server
    // shortValues : short values to be sent to the server
    // operation : the code of the operation
    // ranges : EssGridRange array (array of EssGridRange)
    // arg1 : operation specific parameters
    // arg2 : operation specific parameters
	private Serializable performCubeViewOperation_internal(Object handle, 
														   String[][] strValuesToSend, 
														   byte[][] byteValues, 
														   int[][] intValues,
														   short[][] shortValues,
														   short operation, 
														   EssGridRange[] ranges, 
														   Serializable arg1, 
														   int arg2) throws EssException {
		EssGDataRange drange;
		String[] memberNamesScalars = null;
		
		try {
			
			// raw MDX query
			if (operation == 17) {
				return EssOlapDataQueryService.performRawMdxQuery(handle,  m_session.getAppName(), m_session.getCubeName(), arg1);
			}
			
			// drill through
			if (operation == 31) {
				return hisDrillThrough(operation, handle, strValuesToSend, byteValues, ranges, arg2);
			}

			// calculate
			if (operation == 14 || operation == 15) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_calculate"));
				EssOlapDataQueryService.calcUsingMainApi(handle,  m_session.getAppName(), m_session.getCubeName(), (String)arg1, operation);
				return null;
			}

			// member selection
			if (operation == 42) {
				return EssOlapDataQueryService.performMemberSelection(handle,  m_session.getAppName(), m_session.getCubeName(), arg1);
			}

			// execute report on server
			if (operation == 37) {
				EssLOGIN login = EssOlapMainService.Login(s_hInst, "localhost", "admin",  "password");
				EssOlapMainService.SetActive(login.getHCtx(), "Sample", "Basic");
				EssOlapMainService.BeginReport(login.getHCtx(), true, false); 
				EssOlapMainService.SendString(login.getHCtx(), (String)arg1); 
				EssOlapMainService.EndReport(login.getHCtx());
				String xmlExec = "";
				String strval;
				while ((strval = EssOlapMainService.GetString(login.getHCtx())) != null) xmlExec = xmlExec + strval;
				EssOlapMainService.Logout(login.getHCtx());

				EssGValue[][] grid = EssXMLToGrid.getGrid(xmlExec);

				memberNamesScalars = null;
				int[][] formulaInfoIntArrArr = null;

				java.util.Vector resultsOld = convEssGValueArrArr_to_Vector(grid, memberNamesScalars, formulaInfoIntArrArr, (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				resultsOld.addElement(xmlExec);
				return resultsOld;
			}

			// create LRO
			if (operation == 33) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_create_lro."));
				File tempFile = null;
				try {
					EssGDataRange[] lroRanges = convEssGridRangeArrayToEssGDataRangeArray(ranges);
					EssGLRODesc lroDesc = new EssGLRODesc();
					lroDesc.setUsername((String)getPropertyValue("UserName"));
					Serializable[] atts = (Serializable[])arg1;
					lroDesc.setUsLinkObjType((short)arg2);
					if ((short)arg2 == 2) {
					    lroDesc.setNote((String)atts[0]);
					} else {
						EssGLROInfo lroInfo = new EssGLROInfo();
					    if (atts[2] != null) {
							String fileName = dataDirFileName(s_engCxt.config.getStringValue("system.dataDir"),
								(String)atts[1]);
							tempFile = new File(fileName);
							RandomAccessFile randomObj = new RandomAccessFile(tempFile, "rw");
					        randomObj.write((byte[])atts[2]);
							atts[1] = fileName;
							randomObj.close();
					    }
					    lroInfo.setDesc((String)atts[0]);
					    lroInfo.setObjName((String)atts[1]);
					    lroDesc.setLroInfo(lroInfo);
					}
					lroDesc.setLastUpdate((long) (System.currentTimeMillis() / 1000));
					EssOlapDataQueryService.beginCreateLRO(handle, lroRanges, lroDesc, 16L);
					EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
							   intValues, shortValues));
					EssOlapDataQueryService.performOperation(handle);
					EssOlapDataQueryService.endOperation(handle);
					return null;
				} finally {
					if (tempFile != null) {
						try {
							tempFile.delete();
						} catch (Throwable e) {
							System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_temporary_file") + " " + e.getMessage());
						}
					}
				}
			}

			// delete LROs of the given ranges
			if (operation == 34) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_delete_lros."));
				EssOlapDataQueryService.beginDeleteLROs(handle, convEssGridRangeArrayToEssGDataRangeArray(ranges));
				EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
						   intValues, shortValues));
				EssOlapDataQueryService.performOperation(handle);
				EssOlapDataQueryService.endOperation(handle);
				return null;
			}

			// delete one LRO
			if (operation == 38) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_delete_lros."));
				EssOlapDataQueryService.deleteLRO(handle,  arg2);
				return null;
			}

			// drill across
			if (operation == 41) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_drill_across"));
				Object secondGridH = EssOlapDataQueryService.newGrid(handle);
				EssGDataRange[] sourceRange = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssGValue[][] aToSend = convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
						   intValues, shortValues);
				EssOlapDataQueryService.beginDrillAcross(handle, secondGridH, arg2, sourceRange, 0L);
				EssOlapDataQueryService.sendData(handle,  aToSend);
				String[] drillMemberName = EssOlapDataQueryService.performOperation(handle);
		
			    drange = EssOlapDataQueryService.getResults(handle);
			    EssGValue[][] values = EssOlapDataQueryService.getRows(handle,  drange);
		        
			    EssOlapDataQueryService.endOperation(handle);

			    // grid without formula
			    int[][] formulaInfoIntArrArr = null;
			    
				return convEssGValueArrArr_to_Vector(values, drillMemberName, formulaInfoIntArrArr,
						  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				
			}


			// update LRO
			if (operation == 40) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_update_lro"));
				File tempFile = null;
				try {
					Serializable[] atts = (Serializable[])arg1;
					String strDesc = (String)atts[0];
					String strObjName = (String)atts[1];
					byte[] blobObjContent = (byte[])atts[2];
					short usLinkObjType = ((Short)atts[3]).shortValue();
					long lID = arg2;
					EssGLRODesc lroDesc = new EssGLRODesc();
					lroDesc.setUsLinkObjType(usLinkObjType);
					lroDesc.setUsername((String)getPropertyValue("UserName"));
					lroDesc.setLastUpdate((long) (System.currentTimeMillis() / 1000));
					long option = 3L;
					if (usLinkObjType == 2) {
					    lroDesc.setNote(strDesc);
					} else {
					    if (blobObjContent != null) {
							String fileName = dataDirFileName(s_engCxt.config.getStringValue("system.dataDir"),
								strObjName);
							tempFile = new File(fileName);
							RandomAccessFile randomObj2 = new RandomAccessFile(tempFile, "rw");
					        randomObj2.write((byte[])blobObjContent);
							strObjName = fileName;
							randomObj2.close();
					    }
						EssGLROInfo lroInfo = lroDesc.getLroInfo();
					    lroInfo.setDesc(strDesc);
					    lroInfo.setObjName(strObjName);
					}
					EssOlapDataQueryService.updateLRO(handle, lID, lroDesc, option);
					return null;
				} finally {
					if (tempFile != null) {
						try {
							tempFile.delete();
						} catch (Throwable e) {
							System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_temporary_file") + " " + e.getMessage());
						}
					}
				}
			}

			// get LRO contents
			if (operation == 39) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_get_lro"));
				Vector v = new Vector(1);
				File tempFile = null;
				try {
					String tempFileName = s_engCxt.config.getStringValue("system.dataDir") + "/" + getNextNumber();
					EssOlapDataQueryService.getLRO(handle, arg2, tempFileName, 1L);
					tempFile = new File(tempFileName);
					RandomAccessFile randomObj = new RandomAccessFile(tempFile, "r");
					byte[] byteArray = new byte[(int)(randomObj.length())]; 
				    randomObj.readFully(byteArray);
					randomObj.close();
					v.addElement(byteArray);
				} finally {
					 if (tempFile != null) {
						try {
							tempFile.delete();
						} catch (Throwable e) {
							System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_file_Error") + " " + e.getMessage());
						}
					 }
				}
				return v;
			}

			// data point
			if (operation == 36) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_data_point."));
				EssOlapDataQueryService.beginDataPoint(handle,  ranges[0].getStartRow(), ranges[0].getStartColumn());

				EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
						   intValues, shortValues));

				EssOlapDataQueryService.performOperation(handle);
				EssGDataPointResults results =  EssOlapDataQueryService.getDataPointResults(handle);
				
				String[] result = new String[results.getMembers().length];

				if (results != null) {
					for (int i=0; i < results.getMembers().length; i++) {
						result[i] = results.getMembers()[i];	
					}
				}

				EssOlapDataQueryService.endOperation(handle);

				java.util.Vector resultVec = new Vector(1);
				resultVec.addElement(result);
				return resultVec;
			}		

			// drill or link
			if (operation == 35) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_drill_or_link."));
				EssLinkedObject[] drillLinkObjArr = performDrillOrLink(handle, strValuesToSend, byteValues, ranges);

				memberNamesScalars = null;

				if (drillLinkObjArr != null)
				    for (int i = 0; i < drillLinkObjArr.length; i++)
					if ((memberNamesScalars = drillLinkObjArr[i].getMemberCombination()) != null &&
					    memberNamesScalars.length > 0)
					    break;

                java.util.Vector r = new java.util.Vector(2);
				r.addElement(drillLinkObjArr);
				r.addElement(memberNamesScalars);
				return r;
			}		

			// conditional retrieve
			if (operation == 12) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_conditional_retrieve"));
				
		        int andOr = arg2;
		        
		        if (s_direct == false){
					synchronized(s_condRetrieve_and_condZoomIn_Lock){
				        EssOlapDataQueryService.beginConditionalRetrieve(handle, (String)arg1, andOr);

						if (strValuesToSend != null) {
							EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues));
						} else {
							EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
						}

						memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
				        drange = EssOlapDataQueryService.getResults(handle);
				        EssGValue[][] values = EssOlapDataQueryService.getRows(handle,  drange);
				        
				        EssOlapDataQueryService.endOperation(handle);

				        // grid without formula
				        int[][] formulaInfoInt2DimArr = null;
				        
						return convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoInt2DimArr,
								  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
					}
		        }
		        else{
		        	   EssOlapDataQueryService.beginConditionalRetrieve(handle, (String)arg1, andOr);

		        	    if (strValuesToSend != null) {
		        	     EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
		         		   intValues, shortValues));
		        	    } else {
		        		 EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
		        	    }

		        	    memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
		        	    drange = EssOlapDataQueryService.getResults(handle);
		        	    EssGValue[][]values = EssOlapDataQueryService.getRows(handle,  drange);
		        		        
		        	    EssOlapDataQueryService.endOperation(handle);

		        	    // grid without formula
		        	    int[][] formulaInfoInt2DimArr = null;
		        		        
		        		return convEssGValueArrArr_to_Vector(values,  memberNamesScalars, formulaInfoInt2DimArr,
		        				  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
		        }
			}
			
			// conditional zoom-in
			if (operation == 13) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_conditional_zoom-in."));
			
				EssGDataRange[] zoomArr = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				drange = zoomArr[0];
				int andOr = arg2;

		        if (s_direct == false){
					synchronized(s_condRetrieve_and_condZoomIn_Lock){
						EssOlapDataQueryService.beginConditionalZoomIn(handle,  drange, (String)arg1, andOr);
				
						if (strValuesToSend != null) {
							EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues));
						} else {
							EssOlapDataQueryService.sendData(handle, (EssGValue[][]) null);       	
						}

						memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
						drange = EssOlapDataQueryService.getResults(handle);
						EssGValue[][]values = EssOlapDataQueryService.getRows(handle,  drange);
				        
				        EssOlapDataQueryService.endOperation(handle);

				        // grid without formula
				        int[][] formulaInfoInt2DimArr = null;
					        
				        return  convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoInt2DimArr,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
					}
		        }
		        else{
		        		EssOlapDataQueryService.beginConditionalZoomIn(handle,  drange, (String)arg1, andOr);
						
						if (strValuesToSend != null) {
							EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues));
						} else {
							EssOlapDataQueryService.sendData(handle, (EssGValue[][]) null);       	
						}

						memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
						drange = EssOlapDataQueryService.getResults(handle);
						EssGValue[][]values = EssOlapDataQueryService.getRows(handle,  drange);
				        
				        EssOlapDataQueryService.endOperation(handle);

				        // grid without formula
				        int[][] formulaInfoInt2DimArr = null;
					        
				        return  convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoInt2DimArr,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
		        }
			}

			// cascading report
			if (operation == 16) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_cascading_report."));
			
				EssGDataRange[] rangeArr = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				String[] inputParam = (String[])arg1;
				String list = inputParam[8];
				String[] memberNamesArr = EssObject.convStrToStrArr(list, ",");

				long[]	alias = new long[rangeArr.length];
				for (int i = 0; i < alias.length; i++) {
					alias[i] = Long.parseLong(memberNamesArr[i]);
				}
				
				EssGCascadeInfo info = new EssGCascadeInfo(new Boolean(inputParam[0]), new Boolean(inputParam[1]), alias, inputParam[3], inputParam[4], inputParam[5], inputParam[6], inputParam[7]); 
				EssOlapDataQueryService.beginCascade(handle,  rangeArr, info, arg2);

				if (strValuesToSend != null) {
					EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
							   intValues, shortValues));
				} else {
					EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
				}

				memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
				int cascadeCount = EssOlapDataQueryService.getNumberOfCascadeReports(handle);

				EssGValue[][] valuesArr;
				Serializable[] valuesArrArr = new Serializable[cascadeCount];
				for (int i = 0; i < cascadeCount; i++) {
					valuesArr = EssOlapDataQueryService.getCascadeReport(handle,  i);
					valuesArrArr[i] = convEssGValueArrArr_to_Vector(valuesArr, memberNamesScalars, (int[][]) null,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				}
				EssOlapDataQueryService.endOperation(handle);
			    return valuesArrArr;	
			}
			
			if (operation == 1) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_retrieve"));
				EssOlapDataQueryService.beginRetrieve(handle,  arg2);
			}
			else if (operation == 0) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_report"));
				String[] params = (String[])arg1;
				if (params[1].equalsIgnoreCase("true")) {
					String reportString = EssOlapDataQueryService.execReportUsingMainApi(handle, params[0], true, null, null);
					java.util.Vector report = new java.util.Vector(1);
					report.addElement(reportString);
					return report;
				} else {
					EssOlapDataQueryService.beginReport(handle,  params[0], arg2);
				}
			}
			else if (operation == 11) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_report_file"));
				String[] params = (String[])arg1; 
				if (params[1].equalsIgnoreCase("true")) {
					String repFileString = EssOlapDataQueryService.execReportUsingMainApi(handle, params[0], false, m_session.getAppName(), m_session.getCubeName());
					java.util.Vector repFileRet = new java.util.Vector(1);
					repFileRet.addElement(repFileString);
					return repFileRet;
				} else {
					EssOlapDataQueryService.beginReportFile(handle,  params[0], arg2);
				}
			}
			else if (operation == 4) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_zoom-in."));
				EssOlapDataQueryService.beginZoomIn(handle,  convEssGridRangeArrayToEssGDataRangeArray(ranges), arg2);
			}
			else if (operation == 5) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_zoom-out."));
				EssOlapDataQueryService.beginZoomOut(handle,  convEssGridRangeArrayToEssGDataRangeArray(ranges), arg2);
			}
			else if (operation == 8)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_pivot"));
				EssGDataRange[] drangeX = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssOlapDataQueryService.beginPivot(handle,  drangeX[0], drangeX[1], arg2);
			}
			else if (operation == 2) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_keep-only"));
				EssGDataRange[] keepArr = convEssGridRangeArrayToEssGDataRangeArray(ranges);

				if (EssOlapDataQueryService.s_localOp == true) {
					EssGValue[][] results = EssOlapDataQueryService.performLocalKeepOnly(handle, keepArr, arg2, convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
							   intValues, shortValues));
					return convEssGValueArrArr_to_Vector(results, memberNamesScalars, (int[][]) null,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				}

				EssOlapDataQueryService.beginKeepOnly(handle,  keepArr, arg2);
			}
			else if (operation == 3)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_remove-only"));
				EssOlapDataQueryService.beginRemoveOnly(handle,  convEssGridRangeArrayToEssGDataRangeArray(ranges), arg2);
			}
			else if (operation == 9)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_update"));
				convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssOlapDataQueryService.beginUpdate(handle,  arg2);
			}
			else if (operation == 6)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_lock."));
				convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssOlapDataQueryService.beginLock(handle);
			}
			else if (operation == 7)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_unlock."));
				EssOlapDataQueryService.unlock(handle);
				return null;
			}
			else if (operation == 10)
			{
				throw new EssException(DsfResourceBundle.sm_getString("Operation_not_supported."));
			}
			else
			{
				throw new EssException(DsfResourceBundle.sm_getString("Invalid_operation"));
			}  			

			// For report, we don't need to send any data		 
			if (operation != 0 && operation != 11)
			{
			    if (strValuesToSend != null)
			    {
					EssGValue[][] valuesToSendArgAdjusted = null;

					if (strValuesToSend != null) {
						if (operation == 9) {
							valuesToSendArgAdjusted = convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues, true);
						} else {
							valuesToSendArgAdjusted = convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues);
						}
					}
					
					EssOlapDataQueryService.sendData(handle,  valuesToSendArgAdjusted);
			    }
			    else
			    {
					EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
			    }
			}

			memberNamesScalars = EssOlapDataQueryService.performOperation(handle);

		    // update and lock return no grid
		    if (operation == 9 ||
		    	operation == 6)
			{
				EssOlapDataQueryService.endOperation(handle);
				return memberNamesScalars;
		    }
	        int[][] formulaInfoIntArr = null;
	        Object[] rowsObjArr;
        	EssGDataRange dRes;

	        boolean getFormulas = true;
            if (getFormulas)
            {
            	Object[] drResultsArr = EssOlapDataQueryService.getResultsEx(handle);
            	dRes = (EssGDataRange)drResultsArr[0];

		        EssGFormulaInfo[] formulaInfoArr = (EssGFormulaInfo[])drResultsArr[1];

		        formulaInfoIntArr = convFormulaInfoToIntArrArr(formulaInfoArr);
            }
		    else {
		        dRes = EssOlapDataQueryService.getResults(handle);
		    }
		    
            int approach_i = 0;
            if (approach_i == 0)
            {
            	EssGValue[][] values = EssOlapDataQueryService.getRows(handle,  dRes);
                EssOlapDataQueryService.endOperation(handle);

				// pass down formulaInfoArr, value
				return convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoIntArr,
						  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
             } else if (approach_i == 1) {
				// approach 1
            	System.out.println(DsfResourceBundle.sm_getString("data_query_performance_option_1"));
            
            	rowsObjArr =  EssOlapDataQueryService.getRowsAsObjectArraydblAsStringOrDouble(handle, dRes, true);            	
            	EssOlapDataQueryService.endOperation(handle);

				return convGetRows2_to_Vector(rowsObjArr, memberNamesScalars);
            } else {
                throw new EssException(DsfResourceBundle.sm_getString("Performance_option_not_supported."));
            	
            }
		}
		catch (EssMAPIException e) {
			throw new EssException(4, 
					(s_localized == false ? DsfResourceBundle.sm_getString("Cannot_perform_cube_view_operation._OLAP_error"): "") + "(" + e.getErrorNo() + "): " + e.getErrorMessage(), e.getErrorNo(), e.getErrorMessage());
		} catch (Throwable t) {
			if (t instanceof OutOfMemoryError) {
				throw new EssException(DsfResourceBundle.sm_getString("Cannot_perform_cube_view_operation._Out_of_memory_error."));
			} else {
				throw new EssException((s_localized == false ? DsfResourceBundle.sm_getString("Cannot_perform_cube_view_operation._OLAP_error") : "") +
					t.getMessage());
			}
		}
	}


}
