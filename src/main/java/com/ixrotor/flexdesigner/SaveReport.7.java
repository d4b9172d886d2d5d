package com.ixrotor.flexdesigner;
import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.BackGraphConfig;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.ExportConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.PrintSetup;
import com.ixbeto.report4.usermodel.input.CheckBox;
import com.ixbeto.report4.usermodel.input.CustomEditStyle;
import com.ixbeto.report4.usermodel.input.DDCalendar;
import com.ixbeto.report4.usermodel.input.DDDataWindow;
import com.ixbeto.report4.usermodel.input.DDListBox;
import com.ixbeto.report4.usermodel.input.InputProperty;
import com.ixbeto.report4.usermodel.input.RadioBox;
import com.ixbeto.report4.usermodel.input.UploadFile;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixrotor.flexdesigner.vo.DDCheckBox;
import com.ixrotor.flexdesigner.vo.DDCustom;
import com.ixrotor.flexdesigner.vo.DDExtendEditStyle;
import com.ixrotor.flexdesigner.vo.DDTree;
import com.ixrotor.flexdesigner.vo.DDTreeNode;
import com.ixrotor.flexdesigner.vo.DDUpLoadFile;
import com.ixrotor.flexdesigner.vo.DataWin;
import com.ixrotor.flexdesigner.vo.ExtendEditStyle;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.flexdesigner.vo.SingleSelection;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts designer value objects such as ReportXML into report4 model settings on a
 * ReportDefine2.
 */
public class SaveReport {
	
	private static final String _$5 = "com.ixbeto.report5.flash.FlashChart";
	private static final String _$4 = "com.ixbeto.report5.svg.SvgChart";
	private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";
	private static String[] _$2 = {"categoryExpStr", "targetPictureStr"};
	// custom property key under which an unconverted edit config is stored
	private static final byte _$1 = (byte) 0x6b;
	
	/**
	 * Builds a new PrintSetup from the designer's string fields and replaces the report's print
	 * setup. Every numeric field read must parse, or the matching parse call throws.
	 */
	private void _$2(ReportXML report, ReportDefine2 rd2) {
		PrintSetup ps = new PrintSetup();
		ps.setBottomMargin(Float.parseFloat(report.getBottomMargin()));
		ps.setLeftMargin(Float.parseFloat(report.getLeftMargin()));
		ps.setTopMargin(Float.parseFloat(report.getTopMargin()));
		ps.setRightMargin(Float.parseFloat(report.getRightMargin()));
		ps.setHAlign(Byte.parseByte(report.getHalign()));
		ps.setVAlign(Byte.parseByte(report.getValign()));
		ps.setOrientation(Byte.parseByte(report.getOrientation()));
		ps.setZoomMode(Byte.parseByte(report.getZoomMode()));
		String paperStyle = report.getPaperStyle();
		ps.setPagerStyle(Byte.parseByte(paperStyle));
		// Paper style "0" skips every paper setting. "1" adds layout and rows per page, "2" adds
		// group header repeat and column count. Any non-zero style sets the paper, and paper "256"
		// also takes explicit width and height.
		if(!"0".equals(paperStyle)){
			if("1".equals(paperStyle)){
				ps.setLayout(Byte.parseByte(report.getLayout()));
				// Column and row counts are parsed as bytes before widening, so values outside
				// -128..127 throw NumberFormatException.
				ps.setLayoutColNum((short)Byte.parseByte(report.getLayoutColNum()));
				ps.setLayoutRowNum((short)Byte.parseByte(report.getLayoutRowNum()));
				ps.setRowNumPerPage(Integer.parseInt(report.getPageRowNum()));
			}else if("2".equals(paperStyle)){
				ps.setGroupHeaderColumnRepeated(!"0".equals(report.getGroupHeaderColumnRepeated()));
				ps.setTableColumnNum(Short.valueOf(report.getPaperColumnNum()));
			}
			ps.setPaper(Short.parseShort(report.getPaper()));
			if("256".equals(report.getPaper())){
				ps.setPaperHeight(Float.parseFloat(report.getPaperHeight()));
				ps.setPaperWidth(Float.parseFloat(report.getPaperWidth()));
			}
		}
		ps.setPageHeaderAndFooterYMode(Byte.parseByte(report.getPageHeaderAndFooterYMode()));
		ps.setTitleYMode(Byte.parseByte(report.getTitleYMode()));
		ps.setPageHeaderAndFooterXMode(Byte.parseByte(report.getPageHeaderAndFooterXMode()));
		ps.setTitleXMode(Byte.parseByte(report.getTitleXMode()));
		ps.setRowTableHeaderAndFooterMode(Byte.parseByte(report.getRowTableHeaderAndFooterMode()));
		ps.setColTableHeaderAndFooterMode(Byte.parseByte(report.getColTableHeaderAndFooterMode()));
		// Only the exact text "true" enables printing the background; a null value throws
		// NullPointerException here.
		ps.setBackGraphPrinted(report.getBackgraphPrinted().equals("true"));
		rd2.setPrintSetup(ps);
	}

	private void _$1(ReportXML report, ReportDefine2 rd2,String fileName) {
		// 背景图设置
		String urlStr = report.getBackgroundUrlOrClass();
		// Without a URL or class name no BackGraphConfig is set, and any existing one is left
		// unchanged.
		if (!"".equals(urlStr) && null != urlStr) {
			BackGraphConfig backGraphConfig = new BackGraphConfig();
			// Display mode is 11 only for "11", otherwise 10; type is 0 only for "0", otherwise 1.
			if("11".equals(report.getBackgroundDispMode())){
				backGraphConfig.setDispMode((byte)11);
			}else{
				backGraphConfig.setDispMode((byte)10);
			}
			if("0".equals(report.getBackgroundType())){
				backGraphConfig.setType((byte)0);
			}else {
				backGraphConfig.setType((byte)1);
			}
			backGraphConfig.setURLOrClassName(urlStr);
			backGraphConfig.setImageBytes(report.getBackgroundImgByteArray());
			// 设置为背景图
			rd2.setBackGraphConfig(backGraphConfig);
		}
	}
	
	private void _$1(ReportXML report, ReportDefine2 rd2) {
		ExportConfig expConfig = new ExportConfig();
		// Every flag defaults to true unless the value is exactly "false", so a null or missing
		// value turns the option on.
		expConfig.setExcelHiddenColExported(!"false".equals(report.getExportHiddenCol()));
		expConfig.setExcelHiddenRowExported(!"false".equals(report.getExportHiddenRow()));
		// Passwords pass through PwdUtils.encrypt before they reach the export config.
		expConfig.setExcelFilePassword(PwdUtils.encrypt(report.getDocPassword()));
		expConfig.setPDFOwnerPassword(PwdUtils.encrypt(report.getOwnerPassword()));
		expConfig.setPDFAssembly(!"false".equals(report.getDocPerm()));
		expConfig.setPDFCopy(!"false".equals(report.getCopyPerm()));
		expConfig.setPDFDegradedPrinting(!"false".equals(report.getPrintPerm()));
		expConfig.setPDFFillIn(!"false".equals(report.getInputPerm()));
		expConfig.setPDFModifyAnnotations(!"false".equals(report.getEditAndDocPerm()));
		expConfig.setPDFModifyContents(!"false".equals(report.getEditDoc()));
		expConfig.setPDFScreenReaders(!"false".equals(report.getCommentVisit()));
		expConfig.setPDFUserPassword(PwdUtils.encrypt(report.getUserPassword()));
		expConfig.setExcelURLExported(!"false".equals(report.getExportLink()));
		expConfig.setFullyPaged(!"false".equals(report.getPageMark()));
		expConfig.setToWordFooterArea(!"false".equals(report.getToWordFooterArea()));
		rd2.setExportConfig(expConfig);
	}
	
	/**
	 * Returns the first area in list order whose inclusive row and column bounds contain the cell,
	 * or null. With overlapping areas, list order decides.
	 */
	private Area _$3(int rowindex, short colindex, List areas){
		for(int i=0; i<areas.size(); i++){
			Area area = (Area)areas.get(i);
			if(rowindex>=area.getBeginRow() && rowindex<=area.getEndRow() && colindex>=area.getBeginCol() && colindex<=area.getEndCol()){
				return area;
			}
		}
		return null;
	}
	
	/**
	 * True only when the cell is the top-left corner of the first containing area; covered cells
	 * and cells outside every area give false.
	 */
	private boolean _$2(int rowindex, short colindex, List areas){
		for(int i=0; i<areas.size(); i++){
			Area area = (Area)areas.get(i);
			if(rowindex>=area.getBeginRow() && rowindex<=area.getEndRow() && colindex>=area.getBeginCol() && colindex<=area.getEndCol()){
				if(rowindex==area.getBeginRow() && colindex==area.getBeginCol()){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when any area contains the cell, whether or not it is the corner.
	 */
	private boolean _$1(int rowindex, short colindex, List areas){
		for(int i=0; i<areas.size(); i++){
			Area area = (Area)areas.get(i);
			if(rowindex>=area.getBeginRow() && rowindex<=area.getEndRow() && colindex>=area.getBeginCol() && colindex<=area.getEndCol()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies designer input settings into a new report4 InputProperty. The cell is used only for
	 * its custom property map.
	 */
	private InputProperty _$2(INormalCell cell, com.ixrotor.flexdesigner.vo.InputProperty inputProperty){
		InputProperty rlt = new InputProperty();
		rlt.setInputType((byte)inputProperty.getInputType());
		rlt.setEditStyle((byte)inputProperty.getEditStyle());
		rlt.setWritable(inputProperty.getWritable());
		rlt.setEmptyIsNull(inputProperty.getEmptyIsNull());
		rlt.setWritableExp(inputProperty.getWritableExp());
		rlt.setAutoCalc(inputProperty.getAutoCalc());
		rlt.setFlowExp(inputProperty.getFlowExp());
		
		Object editConfig = null;
		if(inputProperty.getEditStyle()==2){//下拉列表
			DDListBox llb = new DDListBox();
			com.ixrotor.flexdesigner.vo.DDListBox lb = (com.ixrotor.flexdesigner.vo.DDListBox)inputProperty.getEditConfig();
			llb.setCanEmpty(lb.getAllowNullValue());
			llb.setEditable(lb.getAllowEdit());
			llb.setInputNewValue(lb.getAllowNewValue());
			llb.setMultiSelect(lb.getAllowMulChoose());
			llb.setUseRQ(lb.getControlEnhance());
			JSONArray itemsSelectArray = new JSONArray();
			// disValueArray is indexed with the code array's index and must be at least as long. A
			// non-empty selectValueArray must be too, or the loop throws
			// ArrayIndexOutOfBoundsException.
			for(int i=0;i<lb.getCodeValueArray().length;i++){
				llb.setItem(lb.getCodeValueArray()[i], lb.getDisValueArray()[i]);
				if(lb.getSelectValueArray().length>0){
					itemsSelectArray.put(lb.getSelectValueArray()[i]);
				}
			}
			JSONObject additional = new JSONObject();
			// If a put fails, the error is only printed and the partly filled object is still
			// stored below.
			try {
				additional.put("items", itemsSelectArray);
				additional.put("props", lb.getExtendsJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			llb.setAdditionalEditProps(additional.toString());
			editConfig = llb;
		}else if(inputProperty.getEditStyle()==3){//数据列表
			DDDataWindow ddw = new DDDataWindow();
			DataWin dw = (DataWin)inputProperty.getEditConfig();
			ddw.setCanEmpty(dw.getAllowNullValue());
			ddw.setCodeColName(dw.getRealColName());
			ddw.setDispColName(dw.getDisColName());
			ddw.setDsName(dw.getDataSetName());
			ddw.setDsFilter(dw.getGetNumExp());
			ddw.setEditable(dw.getAllowEdit());
			ddw.setFilterCellName(dw.getRelationCells());
			ddw.setFilterExp(dw.getRelationExp());
			ddw.setInputNewValue(dw.getAllowNewValue());
			ddw.setMultiSelect(dw.getAllowMulChoose());
			ArrayList sortDescList = new ArrayList();
			for(String desc:dw.getSortDescArray()){
				// Only the exact text "允许" yields true; any other value yields false.
				sortDescList.add(Boolean.valueOf(desc.equals("允许")?true:false));
			}
			ddw.setSortDescList(sortDescList);
			ArrayList sortExpList = new ArrayList();
			for(String exp:dw.getSortExpArray()){
				sortExpList.add(exp);
			}
			ddw.setSortExpList(sortExpList);
			ddw.setUseRQ(dw.getControlEnhance());
			// Both page values must be numeric strings, otherwise NumberFormatException aborts the
			// conversion.
			ddw.setPerPageRowCount(Integer.parseInt(dw.getPageIndex()));
			ddw.setMaxPageCount(Integer.parseInt(dw.getMaxPageCount()));
			ddw.setAdditionalEditProps(dw.getExtendsJson());
			editConfig = ddw;
		}else if(inputProperty.getEditStyle()==4){//复选框
			CheckBox ccb = new CheckBox();
			DDCheckBox cb = (DDCheckBox)inputProperty.getEditConfig();
			ccb.setLabel(cb.getTitleValue());
			ccb.setOffValue(cb.getOffValue());
			ccb.setOnValue(cb.getOnValue());
			ccb.setLabelLocation((byte)cb.getAlignValue());
			editConfig = ccb;
		}else if(inputProperty.getEditStyle()==5){//单选框
			RadioBox ssc = new RadioBox();
			SingleSelection sc = (SingleSelection)inputProperty.getEditConfig();
			ssc.setColumns(sc.getColCount());
			for(int i=0;i<sc.getCodeValueArray().length;i++){
				ssc.setItem(sc.getCodeValueArray()[i], sc.getDisValueArray()[i]);
			}
			editConfig = ssc;
		}else if(inputProperty.getEditStyle()==6){//日历
			DDCalendar ddc = new DDCalendar();
			com.ixrotor.flexdesigner.vo.DDCalendar dc = (com.ixrotor.flexdesigner.vo.DDCalendar)inputProperty.getEditConfig();
			ddc.setType((byte)dc.getCalendarType());
			ddc.setEmptyAsNow(dc.getEmptyAsNow());
			ddc.setAdditionalEditProps(dc.getExtendsJson());
			editConfig = ddc;
		}else if(inputProperty.getEditStyle()==7){//上传
			UploadFile llf = new UploadFile();
			DDUpLoadFile lf = (DDUpLoadFile)inputProperty.getEditConfig();
			llf.setFileNameCol(lf.getColumnNameValue());
			llf.setRight(Short.valueOf(lf.getPerValue()));
			ArrayList extList = new ArrayList();
			for(String ext:lf.getExtNameArray()){
				extList.add(ext);
			}
			llf.setExtNames(extList);
			editConfig = llf;
		}else if(inputProperty.getEditStyle()==8){//树
			com.ixbeto.report4.usermodel.input.DDTree ddr = new com.ixbeto.report4.usermodel.input.DDTree();
			DDTree dr = (DDTree)inputProperty.getEditConfig();
			ddr.setHeight((short)dr.getTreeHeight());
			ddr.setLoopLastNode(dr.getLoopLastNode());
			ddr.setMultiSelect(dr.getMultiSelect());
			ddr.setOnlySelectLeaf(dr.getOnlySelectLeaf());
			ddr.setRootTitle(dr.getRootValue());
			ddr.setAutoMatch(dr.getAutomaticMatch());
			ddr.setFilterMatch(dr.getFilterMatch());
			ddr.setAsyncLoad(dr.getAsynchronousLoading());
			ddr.setWidth((short)dr.getTreeWidth());
			JSONObject ddtreeJo = new JSONObject();
			
			try {
				// The puts are chained, so one failing put skips the keys after it. ddtreeJo is
				// still stored with whatever was added.
				ddtreeJo.put("childSelect", dr.getChildSelectWhenMultiSelect())
				.put("canSearch", dr.getCanSearch())
				.put("searchLeafOnly", dr.getSearchLeafOnly())
				.put("loadPart", dr.getLoadPart())
				.put("loadCount", dr.getLoadCount());
				JSONArray nodesAdditionalProp = new JSONArray();
				for(DDTreeNode dtn:dr.getTreeNodeArray()){
					JSONObject node = new JSONObject();
					node.put("parentCol", dtn.getParentCol());
					node.put("isFilterSourceSelected", dtn.getIsFilterSourceSelected());
					if(dtn.getFilterSource()!=null&&dtn.getFilterSource().size()>0){
						JSONArray filterSources = new JSONArray();
						for(String filterSource:dtn.getFilterSource()){
							// Each entry must have at least three "-_-" separated parts, or arr[2]
							// throws ArrayIndexOutOfBoundsException. Part 0 is ignored, so
							// "x-_-ds1-_-id>3" gives filterSource "ds1" and filterExp "id>3".
							String[] arr = filterSource.split("-_-");
							JSONObject jo = new JSONObject();
							jo.put("filterSource", arr[1]);
							jo.put("filterExp", arr[2]);
							filterSources.put(jo);
						}
						
						node.put("dynamicFilters", filterSources);
					}
					node.put("dataSource", dtn.getDataSource());
					nodesAdditionalProp.put(node);
				}
				ddtreeJo.put("nodesAdditionalProp", nodesAdditionalProp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ddr.setAdditionalEditProps(ddtreeJo.toString());
			
			// This loop and the JSON loop above both walk getTreeNodeArray() in the same order.
			// Entry i of nodesAdditionalProp therefore describes node i of nodesList, so keep the
			// two loops in step.
			ArrayList nodesList = new ArrayList();
			for(DDTreeNode dtn:dr.getTreeNodeArray()){
				com.ixbeto.report4.usermodel.input.DDTreeNode ddtn = new com.ixbeto.report4.usermodel.input.DDTreeNode();
				ddtn.setCodeColName(dtn.getRealCol());
				ddtn.setDispColName(dtn.getDisCol());
				ddtn.setDsName(dtn.getDataSetName());
				ddtn.setWhere(dtn.getFilterExp());
				ArrayList descList = new ArrayList();
				String exp = dtn.getExpValueArray();
				String sort = dtn.getSortValueArray();
				String[] expArray,sortArray;
				if(exp!=null){
					// "a-_-b" gives the sort expressions ["a","b"]. A null value leaves the node's
					// sort list unset rather than empty.
					expArray = exp.split("-_-");
					ArrayList sortList = new ArrayList();
					for(String s:expArray){
						sortList.add(s);
					}
					ddtn.setSortExpList(sortList);
				}
				if(sort!=null){
					sortArray = sort.split("-_-");
					for(String s:sortArray){
						// Same rule as the data list sort flags: "允许" is true, everything else
						// false.
						descList.add(Boolean.valueOf(s.equals("允许")?true:false));
					}
					ddtn.setSortDescList(descList);
				}
				nodesList.add(ddtn);
			}
			ddr.setNodes(nodesList);
			editConfig = ddr;
		}else if(inputProperty.getEditStyle()==12){//自定义
			CustomEditStyle ddc = new CustomEditStyle();
			DDCustom dc = (DDCustom)inputProperty.getEditConfig();
			ddc.setJsFunctionHide(dc.getHideJS());
			ddc.setJsFunctionShow(dc.getShowJS());
			editConfig = ddc;
		}else if(inputProperty.getEditStyle()==101){//扩展输入方式
			ExtendEditStyle eesV4 = new ExtendEditStyle();
			DDExtendEditStyle eesV5 = (DDExtendEditStyle)inputProperty.getEditConfig();
			eesV4.setEditProps(eesV5.getEditProps());
			editConfig = eesV4;
		}
		
		// Edit styles with no branch above leave editConfig null. Any front-end config they carry
		// is put, unconverted, into the cell's custom property map under key _$1, and the returned
		// property gets a null edit config.
		if(editConfig==null){
			Object ipedit = inputProperty.getEditConfig();
			if (ipedit!=null) {								
				IByteMap cpm = cell.getCustomPropertiesMap();
				if(cpm == null){
					cpm = new ByteMap();
				}
				cpm.put(_$1, ipedit);
			}
		}
		rlt.setEditConfig(editConfig);
		
		ArrayList validityList = new ArrayList();
		// Validity rules are copied one-to-one in list order.
		for(com.ixrotor.flexdesigner.vo.Validity v:inputProperty.getValidateList()){
			Validity vv = new Validity();
			vv.setCheckNoDelay(v.getCheckNoDelay());
			vv.setExp(v.getExp());
			vv.setPrompt(v.getPrompt());
			validityList.add(vv);
		}
		rlt.setValidityList(validityList);
		return rlt;
	}

	/**
	 * Collects one entry per property of every group in the JSON from _$4. A missing "groups",
	 * "properties", "propName", "defaultValue" or "inputType" throws JSONException.
	 */
	private List _$5(String graphType) throws JSONException {
		String jsonStr = _$4(graphType);
		List list = new ArrayList();
		JSONObject jsonObj = new JSONObject(jsonStr);
		JSONArray jsonArr = jsonObj.getJSONArray("groups");
		for (int j = 0; j < jsonArr.length(); j++) {
			JSONObject jsonObj1 = jsonArr.getJSONObject(j);
			JSONArray jsonArr1 = jsonObj1.getJSONArray("properties");
			for (int k = 0; k < jsonArr1.length(); k++) {
				JSONObject jsonObj2 = jsonArr1.getJSONObject(k);
				list.add(_$1(jsonObj2.getString("propName"),
						jsonObj2.getString("defaultValue"), jsonObj2
								.getString("inputType")));
			}
		}
		return list;
	}
	

}
