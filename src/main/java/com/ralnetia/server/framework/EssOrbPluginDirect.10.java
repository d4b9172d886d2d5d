package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.api.dataquery.EssGridRange;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.EssGValueWithFields;
import com.ralnetia.services.olap.main.EssMAPIException;
import java.io.Serializable;
import java.util.Vector;

public class EssOrbPluginDirect extends EssOrbPlugin {

	/**
	 * Supplies the cluster-mode flag and the connection for cube view operations.
	 */
	private HASSession m_session;
	
	/**
	 * These three code lists must be populated before any of the static lookups run.
	 */
	private static int[] s_reconnectRetryOnSameSvcCompErrCodes;

	private static int[] s_retryOnSameSvcCompErrCodes;

	private static int[] s_retryOnNextSvcCompErrCodes;

	
	/**
	 * Sends the cube view properties to the grid as grid options (the short values are the option ids).
	 * When old properties are given, only the options that changed are sent.
	 */
	public void setCubeViewProperties(Object viewCtx, EssCubeViewProperties newCvProps, EssCubeViewProperties oldCvProps) throws EssException {
		try {
			if (oldCvProps != null) {
				if (newCvProps.emptyGridError != oldCvProps.emptyGridError)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)21, newCvProps.emptyGridError);
				if (newCvProps.drillLevel != oldCvProps.drillLevel)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)1, newCvProps.drillLevel+1);
				if (newCvProps.indentStyle != oldCvProps.indentStyle)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)5, newCvProps.indentStyle+1);
				// Alias tables compare case-insensitively and are sent only when both sides are
				// non-null, so a change to or from null sends nothing.
				if	(newCvProps.aliasTable != null &&
					oldCvProps.aliasTable != null &&
					(!newCvProps.aliasTable.equalsIgnoreCase(oldCvProps.aliasTable)))
					EssOlapDataQueryService.setGridOption(viewCtx, (short)11, newCvProps.aliasTable);
				if (newCvProps.aliasNames !=oldCvProps.aliasNames)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)10, newCvProps.aliasNames);
				if (newCvProps.enableDatalessNavigation != oldCvProps.enableDatalessNavigation)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)23, newCvProps.enableDatalessNavigation);
				if (newCvProps.latest != oldCvProps.latest)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)18, newCvProps.latest);
				if (newCvProps.latestMember != null && oldCvProps.latestMember != null &&
					!newCvProps.latestMember.equalsIgnoreCase(oldCvProps.latestMember))
					EssOlapDataQueryService.setGridOption(viewCtx, (short)19, newCvProps.latestMember);
				if (newCvProps.includeSelection!= oldCvProps.includeSelection)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)2, newCvProps.includeSelection);
				if (newCvProps.repeatMemberNames != oldCvProps.repeatMemberNames) 
					EssOlapDataQueryService.setGridOption(viewCtx, (short)15, newCvProps.repeatMemberNames) ;
				if	(newCvProps.withinSelectedGroup != oldCvProps.withinSelectedGroup)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)4, newCvProps.withinSelectedGroup);
				if	(newCvProps.selectionOnly != oldCvProps.selectionOnly)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)3,newCvProps.selectionOnly) ;
				if (newCvProps.suppressMissing != oldCvProps.suppressMissing)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)6, newCvProps.suppressMissing);
				if (newCvProps.suppressUnderscore != oldCvProps.suppressUnderscore)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)8, newCvProps.suppressUnderscore);
				if (newCvProps.suppressZeros != oldCvProps.suppressZeros)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)7, newCvProps.suppressZeros);
				if (newCvProps.useBothForRowDims != oldCvProps.useBothForRowDims)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)14, newCvProps.useBothForRowDims);
				// Failures on this option and on options 25 to 33 are swallowed so the remaining
				// options are still sent; option 51 has no such guard and its failure ends the
				// call.
				try {
					if (newCvProps.enableHybridAnalysis != oldCvProps.enableHybridAnalysis)
						EssOlapDataQueryService.setGridOption(viewCtx, (short)24, newCvProps.enableHybridAnalysis);
				} catch (Throwable t) {
				}
				if (newCvProps.displayUnknownMembers != oldCvProps.displayUnknownMembers)
					// Display unknown members option
					EssOlapDataQueryService.setGridOption(viewCtx, (short)51, newCvProps.displayUnknownMembers);
					
				if (newCvProps.formulas != oldCvProps.formulas) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)25, newCvProps.formulas);
					} catch (Throwable t) {
					}
				}
				if (newCvProps.formulaZoom != oldCvProps.formulaZoom) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)26, newCvProps.formulaZoom);
					} catch (Throwable t) {
					}
				}
			
				if (newCvProps.formulaKarOnly != oldCvProps.formulaKarOnly) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)27, newCvProps.formulaKarOnly);
					} catch (Throwable t) {
					}
				}
			
				if (newCvProps.formulaFill != oldCvProps.formulaFill) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)28, newCvProps.formulaFill);
					} catch (Throwable t) {
					}
				}
				if (newCvProps.uniqueNameOnly != oldCvProps.uniqueNameOnly) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)32, newCvProps.uniqueNameOnly);
					} catch (Throwable t) {
					}
				}
				if (newCvProps.memberAndUniqueName != oldCvProps.memberAndUniqueName) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)33, newCvProps.memberAndUniqueName);
					} catch (Throwable t) {
					}
				}
				
			} else {

				// Empty Grid Error processing
				EssOlapDataQueryService.setGridOption(viewCtx, (short)21, newCvProps.emptyGridError);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)1, newCvProps.drillLevel+1);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)5, newCvProps.indentStyle+1);
				if	(newCvProps.aliasTable != null)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)11, newCvProps.aliasTable);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)10, newCvProps.aliasNames);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)23, newCvProps.enableDatalessNavigation);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)18, newCvProps.latest);
				if  (newCvProps.latestMember != null)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)19, newCvProps.latestMember);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)2, newCvProps.includeSelection);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)15, newCvProps.repeatMemberNames);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)4, newCvProps.withinSelectedGroup);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)3, newCvProps.selectionOnly);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)6, newCvProps.suppressMissing);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)8, newCvProps.suppressUnderscore);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)7, newCvProps.suppressZeros);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)14, newCvProps.useBothForRowDims);
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)24, newCvProps.enableHybridAnalysis);
				} catch (Throwable t) {
				}

				// Display unknown members option
				EssOlapDataQueryService.setGridOption(viewCtx, (short)51, newCvProps.displayUnknownMembers);

				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)25, newCvProps.formulas);
				} catch (Throwable t) {
				}
			
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)26, newCvProps.formulaZoom);
				} catch (Throwable t) {
				}
			
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)27, newCvProps.formulaKarOnly);
				} catch (Throwable t) {
				}
			
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)28, newCvProps.formulaFill);
				} catch (Throwable t) {
				}
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)32, newCvProps.uniqueNameOnly);
				} catch (Throwable t) {
				}
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)33, newCvProps.memberAndUniqueName);
				} catch (Throwable t) {
				}
			}	
		} catch (Exception ex) {
			// Every failure, including those from the unguarded options, is rethrown as the
			// wrapped OLAP exception.
			throw ex_olap(getMethodName(131076), ex);
		}
	}


	public Vector convEssGValueArrArr_to_Vector(EssGValue[][] gvaluearrarr, 
								String[] dimNames, int[][] mbrNumsPtr, boolean getFields) throws Exception {
		
		Vector			rsltVector = new Vector(5);
		int				mbrInfo[][] = null;
		short			dimNo[][] = null;
		int				reportNo = gvaluearrarr == null ? 0 : gvaluearrarr.length;
		// Column count comes from the first row, so every row must be at least that long; a null
		// input yields zero-size arrays.
		int				numMembers = reportNo > 0 ? gvaluearrarr[0].length : 0;
		int				returnAttribArr[][] = new int[reportNo][numMembers];
		byte 			returnCellTypeArr[][] = new byte[reportNo][numMembers];
		String 			returnStringArr[][] = new String[reportNo][numMembers];
		EssDatatype 		cellType;
		Serializable 	value;
		
		if (getFields) {
			// When getFields is false, mbrInfo and dimNo go into the result as null.
			mbrInfo = new int[reportNo][numMembers];
			dimNo = new short[reportNo][numMembers];
		}
		

		for (int r=0; r<reportNo; r++)
			for (int m=0; m<numMembers; m++) {
			
				EssGValue my_gval;
				
				/* populate the attrib array */
				if (gvaluearrarr[r][m] == null) continue;

				returnAttribArr[r][m] = gvaluearrarr[r][m].getAttributesValue();				
				returnCellTypeArr[r][m] = (byte)gvaluearrarr[r][m].getCellTypebyValue();
				
				cellType = gvaluearrarr[r][m].getCellType();
				 my_gval = gvaluearrarr[r][m];
				
				if (getFields){
					// cells of type 22 carry member info and dimension number
					if (returnCellTypeArr[r][m] == 22) {
						mbrInfo[r][m] = ((EssGValueWithFields)gvaluearrarr[r][m]).getMbrInfo();
						dimNo[r][m] = ((EssGValueWithFields)gvaluearrarr[r][m]).getDimno();
						// This string can be overwritten by the cell-type branch that follows.
						returnStringArr[r][m] = (String)my_gval.getValue();
					}
				}
				if (cellType == EssDatatype.BLANK) {
					returnStringArr[r][m]="";
				}
				else if (cellType == EssDatatype.MEMBER || 
						 cellType == EssDatatype.MEMBEREX) {
					returnStringArr[r][m]=(String)my_gval.getValue();	
				}
				else if (cellType == EssDatatype.DOUBLE){
					returnStringArr[r][m]=((Double)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.LONG) {
					returnStringArr[r][m]=((Long)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.ZERO) {
					// Zero cells become an empty string here, whereas the String conversion writes
					// "0".
					returnStringArr[r][m]="";
				}
				else if (cellType == EssDatatype.MISSING) {
					// Missing cells keep their attribute and type but leave the string null.
					continue;
				}
				else {  /* EssDatatype.STRING */
					value=my_gval.getValue();
					if (value != null && value instanceof String)
						returnStringArr[r][m]=(String)my_gval.getValue();
					else
						returnStringArr[r][m]="";
				}
				
			}
			
			// The outer for loop's only body is the inner loop, so these adds run once, after
			// every cell has been converted.
			rsltVector.addElement(returnAttribArr);
			rsltVector.addElement(returnCellTypeArr);
			rsltVector.addElement(returnStringArr);
			
			// Callers read the result by position: attributes, cell types, strings, dimNames,
			// mbrNumsPtr, mbrInfo, dimNo, always seven elements.
			rsltVector.addElement(dimNames);
			rsltVector.addElement(mbrNumsPtr);
			
			rsltVector.addElement(mbrInfo);
			rsltVector.addElement(dimNo);
			
			return rsltVector;
			
	}
	
	public int[][] convFormulaInfoToIntArrArr(EssGFormulaInfo[] formulaInfos) {
		int length = formulaInfos == null ? 0 : formulaInfos.length;
		// Null and empty input both give null rather than an empty array.
		if (length == 0)
			return null;
			
		// Each row holds start row, start column, row count, column count, anchor, operation count
		// and type, in that order.
		int[][] rc = new int[length][7];
		for (int i=0; i<length; i++) {
			EssGDataRange dataRange = formulaInfos[i].getSourceRange();
			rc[i][0] = (int)dataRange.getStartRow();
			rc[i][1] = (int)dataRange.getStartColumn();
			rc[i][2] = (int)dataRange.getNumRows();
			rc[i][3] = (int)dataRange.getNumColumns();
			rc[i][4] = (int)formulaInfos[i].getUlAnchor();
			rc[i][5] = (int)formulaInfos[i].getUlNumOperations();
			rc[i][6] = formulaInfos[i].getUsType();
		}
		return rc;
	}

	public Vector convGetRows2_to_Vector(Object[] results, String[] dimNames) throws Exception {
		Vector rc = new Vector(4);
		// The first three results are put in reverse order, so results needs at least three
		// elements.
		rc.addElement(results[2]);
		rc.addElement(results[1]);
		rc.addElement(results[0]);
		rc.addElement(dimNames);
		return rc;	
	}

	
	/**
	 * Converts a 2D array of EssGValue objects into a String of cell values, one per line,
	 * followed by the CellData and Root end tags.
	 */

	public String convEssGValueArrArr_to_String(EssGValue[][] gvaluearrarr) throws Exception {

		// Needs a non-null array with at least one row; cells must be non-null, and the column
		// count comes from the first row.
		int				reportNo = gvaluearrarr.length;
		int				numMembers = gvaluearrarr[0].length;
		int				returnAttribArr[][] = new int[reportNo][numMembers];
		byte 			returnCellTypeArr[][] = new byte[reportNo][numMembers];
		String 			returnStringArr[][] = new String[reportNo][numMembers];
		EssDatatype 		cellType;
		
		StringBuffer sProps = new StringBuffer();
		sProps.append("");

		for (int r = 0; r < reportNo; r++) {

			for (int m=0; m<numMembers; m++) {

				EssGValue my_gval;
				
				/* populate the attrib array */
				returnAttribArr[r][m] = gvaluearrarr[r][m].getAttributesValue();
				
				/* populate the type array */
				returnCellTypeArr[r][m] = (byte)gvaluearrarr[r][m].getCellTypebyValue();
				
				cellType = gvaluearrarr[r][m].getCellType();
				my_gval = gvaluearrarr[r][m];

				if (cellType == EssDatatype.BLANK) {
					returnStringArr[r][m]="";
				}
				else if (cellType == EssDatatype.MEMBER) {
					returnStringArr[r][m]=(String)my_gval.getValue();	
				}
				else if (cellType == EssDatatype.DOUBLE){
					returnStringArr[r][m]=((Double)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.LONG) {
					returnStringArr[r][m]=((Long)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.ZERO) {
					returnStringArr[r][m]="0";
				}
				else {  /* EssDatatype.STRING */
					Object value = my_gval.getValue();
					if (value != null && value instanceof String)
						returnStringArr[r][m]=(String)my_gval.getValue();
					else
						returnStringArr[r][m]="";
				}

			sProps.append(returnStringArr[r][m] + "\n");

			}
		
		}
		
		// Only the closing tags are appended; the caller supplies the opening markup.
		sProps.append("</CellData></Root>");

		return sProps.toString();

	}



	public Serializable performCubeViewOperation(int viewID,
													  boolean breakHold,
													  String[][] columnHeadings,
													  byte[][] selection,
													  int[][] attributes,
													  short[][] alias,
													  short operationType,
													  EssGridRange[] dataRanges,
													  Serializable data,
													  int options
													
	) throws EssException {
		Object viewCtx = null;
		Object hisViewCtx = null;
		Object viewGrid = null;

		// Verify that the connection is not a cluster one.
		// This check is only applicable for operations that have a potential to modify data
		if (m_session.isClusterMode() &&
			(operationType == 9 ||
			 operationType == 6 ||
			 operationType == 7 ||
			 operationType == 33 ||
			 operationType == 34 ||
			 operationType == 38 ||
			 operationType == 40 ))
		{
			throw new EssException ("Write operations are not currently allowed in cluster mode.");
		}

		Object connection2 = m_session.getCubeViewContext(true).getConnection();
		Object connection = connection2;
		// The main context handle is recorded before delegating so that later calls on this plugin
		// use the current login.
		m_lastLoginIdCtx = EssOlapDataQueryService.getMainContextHandle (connection);		

		// breakHold only prints a message; it does not change how the operation runs.
		if (breakHold)
			System.out.println("\nUsing values from data query cache...");

		return performCubeViewOperation_internal(connection, columnHeadings, selection, attributes, alias,
				operationType, dataRanges, data, options);
	}


	private Serializable hisDrillThrough(short operationType,
		      Object viewCtx,
		      String[][] columnHeadings,
		      byte[][] selection,
		      EssGridRange[] dataRanges,
		      int options
	) throws Exception{
		
		Vector hisResult = new Vector(6);
		long inst;
		EssGDataRange [] gDataRanges;

		gDataRanges = convEssGridRangeArrayToEssGDataRangeArray(dataRanges);
		// The drill must be set up, sent and performed on the view before a drill-through instance
		// can be requested from it.
		EssOlapDataQueryService.beginDrillOrLink(viewCtx,gDataRanges,0);
		EssOlapDataQueryService.sendData(viewCtx, convStringArrayArrayToEssGValueArrayArray(columnHeadings,selection,null,null));
		EssOlapDataQueryService.performOperation(viewCtx);
		// Every dt call below uses this instance handle until dtEndDrillThrough releases it.
		inst = EssOlapDataQueryService.dtRequestDrillThrough(viewCtx,gDataRanges);
		

		try{
			//Fill 1st Dimension of the Report
			EssGDTInfo info = EssOlapDataQueryService.dtGetInfo(inst);
				
			String [] hisDetails = new String[4];
			hisDetails[0] = info.getHisName();
			hisDetails[1] = info.getDataSource();
			hisDetails[2] = info.getUsername();
			hisDetails[3]="" + info.getInputOption();
			// Positions 0 and 1 are always filled; positional add needs every earlier index
			// present.
			hisResult.add(0, hisDetails);

			EssOlapDataQueryService.dtConnect(inst);
			EssGDTReport[] reports = EssOlapDataQueryService.dtListReports(viewCtx,inst);
			
			String [][] displayReports = new String[reports.length][5];
		
			hisResult.add(1,displayReports);
		
			if (reports != null){

				for (int i=0; i< reports.length; i++){
					displayReports[i][0] = (reports[i].getName()); 
					displayReports[i][1] = "" + reports[i].getRowGoverner();
					displayReports[i][2] = "" + reports[i].getTimeGoverner();
					displayReports[i][3] = "" + reports[i].getCustomize();
					displayReports[i][4] = "" + reports[i].getReportId();
				}
			
				// An options value of -1 only lists the reports; any other value is the report to
				// execute, and it fills positions 2 to 5.
				if (options != -1) {
					//execute selected Report
					EssOlapDataQueryService.dtExecuteReport(inst,options);
					
					//Fill 2nd Dimension of the Report
					EssGDTHeader[] headers = EssOlapDataQueryService.dtGetHeader(viewCtx,inst);
					
					String [] sHeaders = null;
					int [] iHeaders = null;
					String [] dims = null;
					
					if (headers != null){
						 sHeaders = new String[headers.length];
						 iHeaders = new int[headers.length];
						 dims = new String[headers.length];
						for (int i=0; i < headers.length; i++){
							sHeaders[i]=headers[i].getData();
							// map the drill-through data type to a column type code
							if (headers[i].getDataType() == 0)
								iHeaders[i] = 3;
							else if (headers[i].getDataType() == 1)
								iHeaders[i] = 5;
							else if (headers[i].getDataType() == 2)
								iHeaders[i] = 7;
				               else if (headers[i].getDataType() == 8)
				            	   iHeaders[i] = 6;
				               else if (headers[i].getDataType() == 11)
				            	   iHeaders[i] = 9;
							else   
								iHeaders[i]=7;
							dims[i]=headers[i].getViewName();
						}
					}
					hisResult.add(2, sHeaders);//Header Name
					hisResult.add(3, iHeaders);//Header Data Type				
					hisResult.add( 4, dims);//Dimension Name

					//Fill 3rd Dimension of the Report
					EssGDTData[] data = EssOlapDataQueryService.dtGetData(viewCtx,inst);
					String [][] display_header_data = (String [][])null;
					
					if (data != null){
						// Rows are whole multiples of the header count, so leftovers are dropped;
						// for example 10 values under 3 headers give 3 rows and the tenth value is
						// ignored.
						int data_rows = data.length/headers.length;
						int headerNum = headers.length;
						int total = data.length;
						
						display_header_data = new String[data_rows][headerNum];
						int tempcount = 0;
						out:
						for (int i = 0; i< data_rows; i++){
							for (int j= 0; j < headerNum; j++){
								// This guard stops the fill once all values are consumed, leaving
								// later cells null.
								if(tempcount < total){
									display_header_data[i][j] = data[tempcount].getData();
									tempcount++;
								}
								else
									break out;
							}
						}
					}
					hisResult.add( 5,display_header_data);//Report Data
				}
				// On success, the instance and the view operation are ended only when reports were
				// returned.
				EssOlapDataQueryService.dtEndDrillThrough(inst);
				EssOlapDataQueryService.endOperation(viewCtx);
			}
			return hisResult;
		}catch(EssMAPIException ex){
			// Only an EssMAPIException triggers this cleanup; other exceptions propagate without
			// ending the drill-through.
			EssOlapDataQueryService.dtEndDrillThrough(inst);
			EssOlapDataQueryService.endOperation(viewCtx);
			throw ex;
		}
	}




	/**
	 * Linear scan of the same-component retry codes.
	 */
	public static boolean isRetryOnSameSvcCompError(int errorCode) {

		for (int i = 0; i < s_retryOnSameSvcCompErrCodes.length; i++)
			if (s_retryOnSameSvcCompErrCodes[i] == errorCode)
				return true;

		return false;
	}



	public static boolean isReconnectRetryOnSameSvcCompError(int errorCode) {

		for (int i = 0; i < s_reconnectRetryOnSameSvcCompErrCodes.length; i++)
			if (s_reconnectRetryOnSameSvcCompErrCodes[i] == errorCode)
				return true;

		return false;
	}		



	public static boolean isRetryOnNextSvcCompError(int errorCode) {

		// Any code that allows a retry on the same component also allows moving to the next one.
		if (isRetryOnSameSvcCompError (errorCode) ||
			isReconnectRetryOnSameSvcCompError (errorCode)
		   )

			return true;

		for (int i = 0; i < s_retryOnNextSvcCompErrCodes.length; i++)
			if (s_retryOnNextSvcCompErrCodes[i] == errorCode)
				return true;

		return false;
	}


}
