/*
 * Converts the report model sent by the designer front end (ReportXML) into a ReportDefine2
 * definition and writes it as a Java-serialized .raq file through an IDataWriter. It also builds
 * common-query JSON and saves complex-report entity and resource records. createRAQByReportXML
 * runs the conversion in a fixed order: export, print, input and column settings, then cells, then
 * parameters and macros, and last data sets and update properties. Many results are also kept as
 * JSON or Base64 text in the report's custom property map. Cell conversion hands off to chart,
 * barcode, picture, sub-report and input-style helpers, and private text and XML data sets are
 * written as side files with descriptors under the data-set directory. The class has no instance
 * fields, only static constants, so every call works only on the objects passed to it.
 */
package com.ixrotor.flexdesigner;
import com.ixbeto.report4.model.CellLocation;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.input.CustomRelation;
import com.ixbeto.report4.usermodel.input.FlowVar;
import com.ixbeto.report4.usermodel.input.InputProperty;
import com.ixbeto.report4.usermodel.input.ProcRelation;
import com.ixbeto.report4.usermodel.input.RelationParams;
import com.ixbeto.report4.usermodel.input.TableRelation;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.CustomerRelation;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.flexdesigner.vo.TableRelations;
import com.ixrotor.flexdesigner.vo.UpdateProperty;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.CustomReportUtils;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.ObjectUtils;
import com.ixrotor.utils.SampleDataWriter;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.BarcodeProperty;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.CellGraphConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.IRowCell;
import com.ixbeto.report4.usermodel.SubReportConfig;
import com.ixbeto.report4.usermodel.SubReportMetaData;
import com.ixbeto.report4.usermodel.SubRptProperty;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixrotor.flexdesigner.vo.BarCodeVO;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.DDTree;
import com.ixrotor.flexdesigner.vo.DisplayPictureInfoVO;
import com.ixrotor.flexdesigner.vo.RowXML;
import com.ixrotor.flexdesigner.vo.SubReportInfoVO;
import com.ixrotor.fendavik.res.ResourceDAO;
import com.ixrotor.tools.RAQTo16Color;
import java.util.Set;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.IColCell;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixrotor.flexdesigner.vo.ColXML;
import com.ixrotor.flexdesigner.vo.DMGraphProp;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.utils.NGRPathUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixbeto.report4.usermodel.graph.GraphCategory;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import flex.messaging.FlexContext;
import java.io.StringReader;
import javax.servlet.http.HttpServletRequest;
import org.jdom.input.SAXBuilder;
import org.json.JSONException;
import org.xml.sax.InputSource;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphArg;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.dmgraph.DMParamValues;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import java.io.ByteArrayInputStream;
import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.usermodel.BackGraphConfig;
import com.ixbeto.report4.usermodel.ExportConfig;
import com.ixbeto.report4.usermodel.PrintSetup;
import com.ixbeto.report4.usermodel.input.CheckBox;
import com.ixbeto.report4.usermodel.input.CustomEditStyle;
import com.ixbeto.report4.usermodel.input.DDCalendar;
import com.ixbeto.report4.usermodel.input.DDDataWindow;
import com.ixbeto.report4.usermodel.input.DDListBox;
import com.ixbeto.report4.usermodel.input.RadioBox;
import com.ixbeto.report4.usermodel.input.UploadFile;
import com.ixrotor.flexdesigner.vo.DDCheckBox;
import com.ixrotor.flexdesigner.vo.DDCustom;
import com.ixrotor.flexdesigner.vo.DDExtendEditStyle;
import com.ixrotor.flexdesigner.vo.DDTreeNode;
import com.ixrotor.flexdesigner.vo.DDUpLoadFile;
import com.ixrotor.flexdesigner.vo.DataWin;
import com.ixrotor.flexdesigner.vo.ExtendEditStyle;
import com.ixrotor.flexdesigner.vo.SingleSelection;
import com.ixrotor.common.loadresource.SourceUtil;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.flexdesigner.commonquery.DesignerToCommonQuery;
import java.io.FileInputStream;
import com.fendavik.exception.FendavikException;
import com.fendavik.resource.entity.service.ComplexReportEntityService;
import com.fendavik.resource.entity.service.IEntityService;
import com.fendavik.resource.service.ComplexReportResourceService;
import com.fendavik.resource.service.IResourceService;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.schedule.utils.RequestUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import org.xml.sax.EntityResolver;

/**
 * 保存报表
 * 1.从ReportXML对象中提取数据,生成ReportDefine2对象
 * 2.写入到指定路径上
 * 
 */
public class SaveReport {
	/**
	 * Custom graph class that setSvgGraph puts on a GraphProperty, together with the parameter
	 * text built by buildSvgChartParam.
	 */
	private static final String SVG_CHART_CLASS = "com.ixbeto.report5.svg.SvgChart";
	// custom property key under which an unconverted edit config is stored
	private static final byte EDIT_CONFIG_KEY = 107;
	
	/**
	 * Opens a writer from IOManagerUtils, passes it to the overload that takes a writer, and
	 * closes it in the finally block. Any failure, including one from the inner save, is printed
	 * and rethrown as a RuntimeException. The name returned is the argument as passed: still
	 * Base64-encoded and without the .raq suffix and leading slash that the inner overload adds.
	 */
	public String save(ReportXML report,String fileName,String appPath,String curmodel,String sys_docType,
			String filePath) throws Exception{
		IDataWriter dw = null;
		try{
			dw = IOManagerUtils.getWriter();
			save(report, fileName, appPath, curmodel, sys_docType, filePath,dw);
			dw.close();
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			if(dw != null){
				dw.close();
			}
		}
		return fileName;
	}
	
	/**
	 * Same flow as save, but with a SampleDataWriter, and a failure is printed and turned into a
	 * null return instead of an exception. Before saving, the path is made relative. For example,
	 * if getAppPhyPath() returns C:/app/, then C:\app\reports becomes C:/app/reports and then
	 * reports. The prefix is removed only when getAppPhyPath() uses the same slash form.
	 */
	public String saveOpenReport(ReportXML report,String fileName,String appPath,String curmodel,String sys_docType,
			String filePath) {
		IDataWriter dw = null;
		try{
			dw = new SampleDataWriter();
			// replaceAll takes a regex, so this pattern matches one literal backslash, and every
			// backslash becomes a forward slash.
			filePath = filePath.replaceAll("\\\\", "/");
			filePath = filePath.replace(PathUtils.getAppPhyPath(), "");
			save(report, fileName, appPath, curmodel, sys_docType, filePath,dw);
			dw.close();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(dw != null){
				dw.close();
			}
		}
		return fileName;
	}
	
	/**
	 * Converts and writes one report through the given writer and returns the normalized name, for
	 * example /sales/q1.raq. It does not close the writer; the caller keeps that job.
	 */
	public String save(ReportXML report,String fileName,String appPath,String curmodel,String sys_docType,
			String filePath,IDataWriter dw) throws Exception{
		// The incoming name is Base64 text. It is decoded first, and this decoded form, before any
		// suffix or slash is added, is what the conversion and the chart and data-set file names
		// see.
		fileName = Base64Util.Base64Decode(fileName);
		OutputStream os = null;
		ObjectOutputStream oos = null;
		try{
			Context ctx = new Context();			
			// The definition is built before the name is normalized, so the helpers receive, for
			// example, sales/q1 rather than /sales/q1.raq. The helpers that build file names strip
			// a .raq suffix themselves.
			ReportDefine2 rd2 = createRAQByReportXML(report, fileName, ctx);
			// Normalization example: sales/q1 becomes sales/q1.raq and then /sales/q1.raq. A name
			// that already ends in .raq or starts with / keeps that part unchanged.
			fileName = fileName.endsWith(".raq")?fileName:fileName+".raq";
			fileName = fileName.startsWith("/")?fileName:"/"+fileName;
			// The check runs after normalization, so any .. segment, with either slash kind, is
			// rejected before a stream is opened. The catch below then wraps the
			// IllegalArgumentException in a RuntimeException.
			if(hasParentSegment(fileName)){
				throw new IllegalArgumentException("Invalid file name: "+fileName);
			}
			// The path is joined by plain concatenation: /reports plus /sales/q1.raq gives
			// /reports/sales/q1.raq. A trailing slash on filePath therefore gives a doubled slash.
			os = dw.getOutputStream(filePath+fileName);
			oos = new ObjectOutputStream(os);
			// The whole ReportDefine2 graph is written with Java serialization. Every object
			// reachable from it, including values placed in the custom property maps, must be
			// Serializable or the write throws NotSerializableException.
			oos.writeObject(rd2);
			// Closing the object stream also closes the writer's underlying stream; the writer
			// itself is left to the caller.
			oos.close();
			os.close();
			return fileName;
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sizes the definition from the designer's column and row lists. fillCells reads cell j of
	 * every row for each j below the column count, so each row must carry at least that many
	 * cells. Any Throwable from the steps is printed and rethrown as a RuntimeException, so one
	 * bad number string aborts the whole conversion.
	 */
	public ReportDefine2 createRAQByReportXML(ReportXML report,String fileName,Context ctx) throws Exception{
		int colCount = report.getCols().size();
		int rowCount = report.getRows().size();
		ReportDefine2 rd2 = new ReportDefine2(rowCount,colCount);
		// The custom property map is put on the definition before the fill steps run.
		// fillParamsAndMacros and the chart helpers read it back through getCustomProperties, and
		// fillParamsAndMacros uses it without a null check.
		Map customPropertiesMap = rd2.getCustomProperties() == null ? new HashMap() : rd2.getCustomProperties();
		try{
			// Unit, display ratio and report type arrive as numeric strings. Byte.parseByte
			// accepts only -128 to 127, so a larger, empty or non-numeric value throws and ends
			// the save.
			rd2.setUnit(Byte.parseByte(report.getReportUnit()));
			rd2.setDispRatio(Integer.parseInt(report.getDispRatio()));
			rd2.setReportType(Byte.parseByte(report.getReportType()));

			customPropertiesMap.put("mobileForwardResID", report.getMobileForwardResID());
			customPropertiesMap.put("templatePath", report.getTemplatePath());
			rd2.setCustomProperties(customPropertiesMap);

			fillExportConfig(report, rd2);
			fillPrintSetup(report, rd2);
			fillInputAndFlowVars(report, rd2);
			customPropertiesMap.put("updateSubmitType", report.getUpdateSubmitType());
			customPropertiesMap.put("offInputReport", report.getOffInputReport());
			// Columns are filled before cells. Both use 1-based indexes on the definition, while
			// the designer lists are 0-based.
			fillColumns(report, colCount, rd2);
			fillCells(report, colCount, rowCount, rd2, fileName);
			fillBackGraph(report, rd2, fileName);
			// Parameters and macros come after the cells and before the data sets.
			// fillParamsAndMacros replaces the parameter and macro metadata with new objects, and
			// the data-set builders then add their own parameters and macros to that new metadata,
			// so those additions are not lost.
			fillParamsAndMacros(report, rd2);
			fillTotalValids(report, rd2);

			// Runs after fillParamsAndMacros, so the macro metadata it receives is the one just
			// built from the designer's macros.
			CustomReportUtils.setCommonQuery2Macro(rd2, fileName, 3);
			// buildMacroMappingJson also rewrites each data set's SQL, replacing ${macro} with
			// ${relation}. It must run before fillDataSets so that the SQL, complex-SQL and
			// procedure configs are built from the rewritten text.
			customPropertiesMap.put("macroMapping", buildMacroMappingJson(report));
			customPropertiesMap.put("paramMapping", buildParamMappingJson(report));
			fillDataSets(report, rd2, fileName, ctx);
			// The summary describes the designer's data sets, not the converted configs, so a set
			// that fillDataSets skipped as a duplicate name still appears here.
			customPropertiesMap.put("dataSetConfigJSON", buildDataSetConfigJson(report));
			if (report.getCommonQuery() != null && !"".equals(report.getCommonQuery())) {
				// Each pair of backslashes in the saved query becomes one; for example, the text
				// a\\b is stored as a\b.
				customPropertiesMap.put("commonQuery",report.getCommonQuery().replaceAll("\\\\\\\\",	"\\\\"));
			}
			rd2.setNotes(report.getNotes());
			// Update properties go last because they attach to the input properties that fillCells
			// has already set on the cells, and they append to those properties rather than
			// replace them.
			fillUpdateProperties(report, rd2);
		}catch(Throwable e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return rd2;
	}

	/**
	 * 将更新属性写入对应单元格的填报属性
	 *
	 * @param report
	 * @param rd2
	 * @return void
	 */
	private void fillUpdateProperties(ReportXML report, ReportDefine2 rd2) {
		Map cp = rd2.getCustomProperties();
		if(cp == null)
			cp = new HashMap();
		// accessParams and the update list are stored in the definition's custom property map; the
		// list is first converted with ObjectUtils.parseObject2Data. The conversion below also
		// writes each entry onto its cell.
		cp.put("accessParams", report.getAccessParams());
		cp.put("updatePropList", ObjectUtils.parseObject2Data(report.getUpdatePropList()));
			
		// Each entry names its target cell in cell-name form, which CellLocation.parse turns into
		// a row and a column. Several entries for the same cell build up in that cell's update
		// list in list order.
		List updatelist = report.getUpdatePropList();				
		Iterator iter = updatelist.iterator();
			
		while(iter.hasNext()){
			UpdateProperty u = (UpdateProperty)iter.next();
			String cellname = u.getUpdateCell();
			CellLocation cl = CellLocation.parse(cellname);
			INormalCell rdcell = rd2.getCell(cl.getRow(),cl.getCol());
			// When the cell already has an input property and update list, they are reused, so new
			// entries go after whatever fillCells or earlier passes of this loop put there.
			InputProperty rdip = rdcell.getInputProperty();
			if(rdip == null)
				rdip = new InputProperty();	
			ArrayList rduplist = rdip.getUpdateList();
			if(rduplist == null)
				rduplist = new ArrayList();
			com.ixbeto.report4.usermodel.input.UpdateProperty uu = new com.ixbeto.report4.usermodel.input.UpdateProperty();			
			uu.setMode((byte)u.getModel());
			uu.setName(u.getName());
			Object relation = null;
			// Mode 1 builds table relations with one TableRelation per field, mode 2 builds a
			// stored-procedure relation, and any other mode builds a custom class relation. The
			// designer relation object is cast to the matching type, so a mismatch throws
			// ClassCastException.
			if(u.getModel() == 1){
				TableRelations r = (TableRelations)u.getRelation();
				com.ixbeto.report4.usermodel.input.TableRelations rr = new com.ixbeto.report4.usermodel.input.TableRelations();
				rr.setDataSourceName(r.getDataSourceName());
				rr.setSchema(r.getSchema());
				rr.setTableName(r.getTableName());
				rr.setUpdateUnmodified(r.getUpdateUnmodified());				
				// Each field relation copies its database function, field name and primary-key
				// flag. Its parameters are added again one by one, with the parameter type
				// narrowed to a byte.
				for(int i=0;i<r.getRelationArray().length;i++){
					TableRelation tt = new TableRelation();
					com.ixrotor.flexdesigner.vo.TableRelation t = r.getRelationArray()[i];
					tt.setDbFunction(t.getDbFunction());
					tt.setFieldName(t.getFieldName());
					tt.setPrimaryKey(t.getIsPrimaryKey());
					RelationParams rrp = new RelationParams();
					com.ixrotor.flexdesigner.vo.RelationParams rp = t.getRelationParamsArray();
					for(int k=0;k<rp.getParamArray().length;k++){
						rrp.addParam(rp.getParamArray()[k].getName(),(byte)rp.getParamArray()[k].getType());
					}
					tt.setRelationParams(rrp);
					rr.addRelation(tt);
				}
				relation = rr;
			}else if(u.getModel() == 2){						
				ProcRelation pp = new ProcRelation();
				com.ixrotor.flexdesigner.vo.ProcRelation p = (com.ixrotor.flexdesigner.vo.ProcRelation)u.getRelation();
				pp.setDataSourceName(p.getDataSourceName());
				pp.setProcExp(p.getProExp());
				RelationParams rrp = new RelationParams();
				com.ixrotor.flexdesigner.vo.RelationParams rp = p.getRelationParams();
				for(int k=0;k<rp.getParamArray().length;k++){
					rrp.addParam(rp.getParamArray()[k].getName(),(byte)rp.getParamArray()[k].getType());
				}
				pp.setRelationParams(rrp);
				relation = pp;
			}else{
				CustomRelation cc = new CustomRelation();
				CustomerRelation c = (CustomerRelation)u.getRelation();
				cc.setClassName(c.getClassName());
				cc.setDsName(c.getDataSourceName());
				for(int i=0;i<c.getParamArray().length;i++){
					cc.addParam(c.getParamArray()[i]);
				}
				relation=cc;
			}
			uu.setRelation(relation);
			rduplist.add(uu);
			// The list and the property are set back on the cell on every pass, which keeps them
			// when they were newly created above.
			rdip.setUpdateList(rduplist);
			rdcell.setInputProperty(rdip);
		}
	}

	/**
	 *
	 * method for test macros status
	 *
	 * @param rd
	 * @param flag
	 * @return void
	 */
	private void printMacros(ReportDefine2 rd, String flag){
		MacroMetaData macroMD = rd.getMacroMetaData();
		int count = macroMD.getMacroCount();
		for(int i=0;i<count;i++){
			Macro macro = macroMD.getMacro(i);
			System.out.println(macro.getMacroName()+"="+flag+"="+macro.getMacroValue());
		}
	}

	/** 
	 * 提交参数配置
	 * */
	private String buildParamMappingJson(ReportXML reportXML) {
		// Produces an object keyed by data-set name whose value is an array of that set's submit
		// parameters, for example {"ds1":[{"paramName":"p1",...}]}. A set with no parameters gets
		// no key. Exceptions are printed and the JSON built so far is returned.
		JSONObject rlt = new JSONObject();
		List datasets = reportXML.getDatasets();
		try{
			if(datasets != null && datasets.size()>0 ){
				Iterator iter = datasets.iterator();
				while(iter.hasNext()){
					DataSetConfig dsc = (DataSetConfig)iter.next();
					List paramsList = dsc.getParams();//当前数据集的提交参数
					if(paramsList != null && paramsList.size()>0 ){
						JSONArray jsonArray = new JSONArray();
						Iterator iterSub = paramsList.iterator();
						while(iterSub.hasNext()){
							Param param = (Param)iterSub.next();//当前提交参数
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("paramName",nullToEmpty(param.getParamName()));
							jsonObject.put("paramExp",nullToEmpty(param.getParamExp()));
							jsonObject.put("description",nullToEmpty(param.getDescription()));
							jsonObject.put("dataType",nullToEmpty(param.getDataType()));
							jsonObject.put("precision",nullToEmpty(param.getPrecision()));
							jsonObject.put("nullAble",nullToEmpty(param.getNullAble()));
							jsonObject.put("format",nullToEmpty(param.getFormat()));
							jsonObject.put("value",nullToEmpty(param.getValue()));
							jsonObject.put("paramType",nullToEmpty(param.getParamType()));
							jsonObject.put("paramMode",nullToEmpty(param.getParamMode()));
							jsonObject.put("outPutName",nullToEmpty(param.getOutPutName()));
							// Booleans are turned into "true" or "false" strings. Every field goes
							// through nullToEmpty, so a null or literal "null" is stored as an empty
							// string.
							jsonObject.put("showInCommonQuery",nullToEmpty(param.isShowInCommonQuery()+""));
							jsonObject.put("dsParam",nullToEmpty(param.isDsParam()+""));
							jsonObject.put("editStyleStr",nullToEmpty(param.getEditStyleStr()));
							jsonObject.put("editStyle",nullToEmpty(param.getEditStyle()));
							jsonArray.put(jsonObject);
						}
						// A later data set with the same name overwrites this entry, because
						// JSONObject.put replaces an existing key.
						rlt.put(dsc.getName(), jsonArray);
					}
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
			return rlt.toString();
	}

	// 路径中含有上级目录段时返回true
	private static boolean hasParentSegment(String name) {
		// Splits on both slash kinds and compares trimmed segments. So /a/../b.raq and /a/ ..
		// /b.raq are caught, while /a..b.raq is not.
		String[] segments = name.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i].trim())) {
				return true;
			}
		}
		return false;
	}

	// null或"null"返回空串
	private String nullToEmpty(String value) {
		String rlt = "";
		if(value != null && !"null".equals(value)){
			rlt = value;
		}
		return rlt;
	}

	/** 
	 * 宏字段配置和宏关系配置
	 * */
	private String buildMacroMappingJson(ReportXML reportXML) {
		// Builds an object keyed by data-set name that lists each set's macro fields. As a side
		// effect it rewrites that set's SQL: if macro m1 is related to region, every ${m1} in the
		// SQL becomes ${region}. A missing relation is stored as an empty string and leaves the
		// SQL unchanged. Errors are printed and the partial JSON is returned, possibly after some
		// SQL has already been rewritten.
		JSONObject rlt = new JSONObject();
		List datasets = reportXML.getDatasets();
		try{
			if(datasets != null && datasets.size()>0 ){
				Iterator iter = datasets.iterator();
				while(iter.hasNext()){
					DataSetConfig dsc = (DataSetConfig)iter.next();
					List macrosList = dsc.getMacros();//当前数据集的宏字段
					if(macrosList != null && macrosList.size()>0 ){
						JSONArray jsonArray = new JSONArray();
						Iterator iterSub = macrosList.iterator();
						while(iterSub.hasNext()){
							com.ixrotor.flexdesigner.vo.Macro macroXML =(com.ixrotor.flexdesigner.vo.Macro)iterSub.next();//当前宏字段
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("name",macroXML.getMacroName());
							jsonObject.put("desc",macroXML.getDescription());
							jsonObject.put("editStyle",macroXML.getEditStyle());
							jsonObject.put("type",macroXML.getType());
							jsonObject.put("value",macroXML.getValue());
							jsonObject.put("isShowInCommonQuery",macroXML.isShowInCommonQuery()+"");
							String relation = macroXML.getRelation();
							relation = (relation == null)? "":relation;
							jsonObject.put("relation",relation);
							if(!"".equals(relation)){
								// String.replace works on literal text, not a regex, so the
								// ${name} token is matched exactly as written.
								dsc.setSql(dsc.getSql().replace("${"+macroXML.getMacroName()+"}","${"+relation+"}"));
								Logger.debug("宏关系替换:${"+macroXML.getMacroName()+"}," +
										"${"+relation+"}");
							}
							jsonArray.put(jsonObject);
						}
						rlt.put(dsc.getName(), jsonArray);
					}
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		return rlt.toString();
	}

	/**
	 * Input and submit modes are numeric strings parsed to bytes. Every designer flow variable
	 * goes into one FlowVar with its name, initial value and byte type. The debug calls before,
	 * inside and after the loop together list the variable names in brackets.
	 */
	private void fillInputAndFlowVars(ReportXML report, ReportDefine2 rd2) {
		rd2.setInput(Byte.parseByte(report.getInputType()));
		rd2.setSubmit(Byte.parseByte(report.getSubmitType()));
		Logger.debug("对填报方式"+rd2.getInput()+","+"提交方式"+rd2.getSubmit()+"," +
				"流水号[");
		FlowVar flowVars = new FlowVar();
		int count = report.getFlowVarArrayCollection().size();
		for (int i = 0; i < count; i++) {
			com.ixrotor.flexdesigner.vo.FlowVar fv = (com.ixrotor.flexdesigner.vo.FlowVar) report
					.getFlowVarArrayCollection().get(i);
			flowVars.setVar(fv.getVarName(), fv.getVarInitValue(), Byte
					.parseByte(fv.getVarType()));
			Logger.debug(fv.getVarName()+",");
		}
		rd2.setFlowVar(flowVars);
		Logger.debug("]进行了保存");
	}

	/**
	 * 设置边框线型,线型值为80时不设置
	 * 
	 * @param type
	 * @param cell
	 * @param side
	 */
	private void setBorderStyle(String type, INormalCell cell, byte side) {
		// The type string must parse as a byte. The value 80 is skipped, so the cell keeps
		// whatever style that side already has.
		byte tbstyle = Byte.parseByte(type);
		if (tbstyle != 80) {
			// Side 0 sets the top border, 1 the left, 2 the bottom and 3 the right; any other side
			// changes nothing.
			if (side == 0) {
				cell.setTBStyle(tbstyle);
			} else if (side == 1) {
				cell.setLBStyle(tbstyle);
			} else if (side == 2) {
				cell.setBBStyle(tbstyle);
			} else if (side == 3) {
				cell.setRBStyle(tbstyle);
			}
		}
	}

/*
 * 将前台的参数信息和模板信息序列化到服务器端.
 */


	/**
	 * 向报表定义中填充数据源、单元格、区域等信息
	 * 
	 * @param report
	 *            信息模板
	 * @param colCount
	 *            模板列
	 * @param rowCount
	 *            模板行
	 * @param rd2
	 *            报表定义
	 */
	private void fillCells(ReportXML report, int colCount, int rowCount, ReportDefine2 rd2, String fileName) {
		// Holds the merged areas found during the row-by-row walk. Each area is created by its
		// top-left cell and found again by the cells it covers, which come later in the walk.
		List<Area> areas = new ArrayList<Area>();
		// If a global style list exists, its first entry becomes the report style. A cell with a
		// plain style name later sets the report style to GetStyle.getGlobalStyleName().
		if (GlobalStyleUtil.getStyleList().size() > 0) {
			rd2.setReportStyleName(GlobalStyleUtil.getStyleList().get(0));
		}
		for (int i = 0; i < rowCount; i++) {
			RowXML rowXML = (RowXML) report.getRows().get(i);
			// Rows and columns in the definition are 1-based, so designer row i maps to row i + 1.
			IRowCell rowCell = rd2.getRowCell(i + 1);
			// Row expressions go into the row's expression map under fixed keys: 0 for the type, 5
			// for header level, 2 for visibility, 1 for height and 3 for page break. Each is
			// written only when non-empty, while the plain values are always set.
			IByteMap rowExpMap = rowCell.getExpMap(true);
			rowCell.setRowType(Byte.parseByte(rowXML.getType()));
			if (!(rowXML.getTypeExp() == null || "".equals(rowXML.getTypeExp()))) {
				rowExpMap.put((byte) 0, rowXML.getTypeExp());
			}
			if (!(rowXML.getHeaderLevel() == null || "".equals(rowXML.getHeaderLevel()))) {
				rowCell.setGroupHeaderLevel(Byte.parseByte(rowXML.getHeaderLevel()));
			}
			if (!(rowXML.getHeaderLevelExp() == null || "".equals(rowXML.getHeaderLevelExp()))) {
				rowExpMap.put((byte) 5, rowXML.getHeaderLevelExp());
			}
			// Boolean settings arrive as strings. Anything other than exactly "true", including
			// null, becomes false.
			rowCell.setRowVisible("true".equals(rowXML.getRowVisible()));
			if (!(rowXML.getRowVisibleExp() == null || "".equals(rowXML.getRowVisibleExp()))) {
				rowExpMap.put((byte) 2, rowXML.getRowVisibleExp());
			}
			// The height must parse as a float; a null or empty height throws.
			rowCell.setRowHeight(Float.parseFloat(rowXML.getHeight()));
			if (!(rowXML.getHeightExp() == null || "".equals(rowXML.getHeightExp()))) {
				rowExpMap.put((byte) 1, rowXML.getHeightExp());
			}
			rowCell.setAdjustRowH("true".equals(rowXML.getRowPageFill()));
			if (!(rowXML.getRowPageFillExp() == null || "".equals(rowXML.getRowPageFillExp()))) {
				rowCell.setAdjustRowHExp(rowXML.getRowPageFillExp());
			}
			rowCell.setBreakPage("true".equals(rowXML.getRowPage()));
			if (!(rowXML.getRowPageExp() == null || "".equals(rowXML.getRowPageExp()))) {
				rowExpMap.put((byte) 3, rowXML.getRowPageExp());
			}
			for (int j = 0; j < colCount; j++) {
				INormalCell cell = rd2.getCell(i + 1, (short) (j + 1));
				CellXML cellXML = (CellXML) rowXML.getCells().get(j);
				IByteMap expMap = cell.getExpMap(true);
				// A cell marked blank is removed from the definition and gets no area, style or
				// expression.
				if ("true".equals(cellXML.getBlankCell())) {
					cell = null;
					rd2.setCell(i + 1, (short) (j + 1), cell);
				} else {
					// The first cell of a span in the walk creates an Area that ends at i +
					// rowSpan and j + colSpan in 1-based terms. For example, designer cell (2, 0)
					// with rowSpan 2 and colSpan 3 covers rows 3 to 4 and columns 1 to 3. Later
					// spanning cells inside it reuse that area.
					if (Integer.parseInt(cellXML.getRowSpan()) > 1 || Integer.parseInt(cellXML.getColSpan()) > 1) {
						Area area = findArea(i + 1, (short) (j + 1), areas);
						if (area == null) {
							area = new Area();
							area.setBeginRow(i + 1);
							area.setBeginCol((short) (j + 1));
							area.setEndRow(i + Integer.parseInt(cellXML.getRowSpan()));
							area.setEndCol((short) (j + Integer.parseInt(cellXML.getColSpan())));
							areas.add(area);
						}
						cell.setMergedArea(area);
						// A spanning cell that is not the top-left corner of its area stops here
						// and keeps only the merged-area link. Cells that report a span of 1 skip
						// this check entirely.
						if (!isAreaCorner(i + 1, (short) (j + 1), areas)) {
							continue;
						}
					}
					setBorderAndDiagonal(i, j, cell, cellXML);
					String dispAlias = cellXML.getDispAlias();
					if (dispAlias != null && !("".equals(dispAlias))) {
						// Names such as the display alias are stored as quoted string expressions,
						// so the alias Total is kept as "Total" with the quotes. An empty value
						// puts null under the key. Keys 100 to 103 follow the same rule.
						expMap.put((byte) 100, "\"" + dispAlias + "\"");
					} else {
						expMap.put((byte) 100, null);
					}
					String datasourceName = cellXML.getCurDatasourceName();
					if (datasourceName != null && !("".equals(datasourceName))) {
						expMap.put((byte) 101, "\"" + datasourceName + "\"");
					} else {
						expMap.put((byte) 101, null);
					}
					String datasetName = cellXML.getCurDatasetName();
					if (datasetName != null && !("".equals(datasetName))) {
						expMap.put((byte) 102, "\"" + datasetName + "\"");
					} else {
						expMap.put((byte) 102, null);
					}
					String datasetFieldName = cellXML.getCurDatasetFieldName();
					if (datasetFieldName != null && !("".equals(datasetFieldName))) {
						expMap.put((byte) 103, "\"" + datasetFieldName + "\"");
					} else {
						expMap.put((byte) 103, null);
					}
					String freedomCellGuideDatasource = cellXML.getFreedomCellGuideDatasource();
					if (freedomCellGuideDatasource != null && !("".equals(freedomCellGuideDatasource))) {
						// Double quotes inside the guide data source are turned into single quotes
						// so the text can sit inside the surrounding double-quoted expression; for
						// example, a="b" is stored as "a='b'".
						freedomCellGuideDatasource = freedomCellGuideDatasource.replace("\"", "'");
						expMap.put((byte) 105, "\"" + freedomCellGuideDatasource + "\"");
					} else {
						expMap.put((byte) 105, null);
					}
					String freedomCommonQueryCondition = cellXML.getFreedomCommonQueryCondition();
					if (freedomCommonQueryCondition != null && !("".equals(freedomCommonQueryCondition))) {
						freedomCommonQueryCondition = freedomCommonQueryCondition.replace("\"", "'");
						expMap.put((byte) 106, "\"" + freedomCommonQueryCondition + "\"");
					} else {
						expMap.put((byte) 106, null);
					}
					com.ixrotor.flexdesigner.vo.InputProperty inputProperty = cellXML.getInputProperty();
					if (inputProperty != null) {
						// For edit style 8, the tree config's relation cells go under expression
						// key 113. The edit config is cast to DDTree, so any other type there
						// throws.
						if (inputProperty.getEditStyle() == 8) {
							expMap.put((byte) 113, ((DDTree) inputProperty.getEditConfig()).getRelationCells());
						}
						// This runs before convertInputProperty, so the cell already has a custom
						// property map when that method looks one up.
						saveInputCheckProperties(cell, inputProperty);
						cell.setInputProperty(convertInputProperty(cell, inputProperty));
						// 生成前台录入界面JS自动计算函数处理
						String JsFunc = GenUnLineValidFunc.getAutoCalcJSFunc(cellXML);
						// The validity list built by convertInputProperty is replaced here. A
						// non-empty auto-calculation function gives a single immediate check with
						// that function as its expression; otherwise the designer checks are
						// copied again with their delay flag, expression and prompt.
						ArrayList<Validity> validityList = new ArrayList<Validity>();
						if (!"".equals(JsFunc)) {
							validityList = buildAutoCalcValidity(cell, inputProperty, JsFunc);
						} else {
							for (com.ixrotor.flexdesigner.vo.Validity v : inputProperty.getValidateList()) {
								Validity vv = new Validity();
								vv.setCheckNoDelay(v.getCheckNoDelay());
								vv.setExp(v.getExp());
								vv.setPrompt(v.getPrompt());
								validityList.add(vv);
							}
						}
						cell.getInputProperty().setValidityList(validityList);
					}
					if (cellXML.getValue() != null && !("".equals(cellXML.getValue()))) {
						// Carriage returns become line feeds, so a CR LF pair in a\r\nb turns into
						// two line feeds, a\n\nb.
						String tempValue = cellXML.getValue().replaceAll("\r", "\n");
						cell.setValue(tempValue);
					}
					// Expression strings are compared only with the empty string, so a null
					// expression is still written under its key.
					if (!("".equals(cellXML.getValueExp()))) {
						expMap.put((byte) 40, cellXML.getValueExp());
					}
					if (!("".equals(cellXML.getFormat()))) {
						cell.setFormat(cellXML.getFormat());
					}
					if (!("".equals(cellXML.getFormatExp()))) {
						expMap.put((byte) 49, cellXML.getFormatExp());
					}
					if (!("".equals(cellXML.getDisplay()))) {
						cell.setDispValue(cellXML.getDisplay());
					}
					if (!("".equals(cellXML.getDisplayExp()))) {
						expMap.put((byte) 41, cellXML.getDisplayExp());
					}
					cell.setVisible("true".equals(cellXML.getVisible()));
					if (!("".equals(cellXML.getVisibleExp()))) {
						expMap.put((byte) 48, cellXML.getVisibleExp());
					}
					cell.setRowHidden("true".equals(cellXML.getHideRow()));
					if (!("".equals(cellXML.getHideRowExp()))) {
						expMap.put((byte) 50, cellXML.getHideRowExp());
					}
					cell.setColHidden("true".equals(cellXML.getHideCol()));
					if (!("".equals(cellXML.getHideColExp()))) {
						expMap.put((byte) 51, cellXML.getHideColExp());
					}
					// Colors are converted from the designer's color text to the report's numeric
					// color by RAQTo16Color.getRAQColorNum; the same is done for the background
					// below.
					if (cellXML.getForeColor() != null) {
						cell.setForeColor(RAQTo16Color.getRAQColorNum(cellXML.getForeColor()));
					}
					if (!("".equals(cellXML.getForeColorExp()))) {
						expMap.put((byte) 52, cellXML.getForeColorExp());
					}
					// 重新获取背景色
					if (cellXML.getBackColor() != null) {
						cell.setBackColor(RAQTo16Color.getRAQColorNum(cellXML.getBackColor()));
					}
					if (!("".equals(cellXML.getBackColorExp()))) {
						expMap.put((byte) 53, cellXML.getBackColorExp());
					}
					if (cellXML.getAdjustType() != null) {
						cell.setAdjustSizeMode(Byte.parseByte(cellXML.getAdjustType()));
					}
					if (!("".equals(cellXML.getAdjestTypeExp())) && cellXML.getAdjestTypeExp() != null) {
						expMap.put((byte) 37, cellXML.getAdjestTypeExp());
					}
					if (cellXML.getAutoEnter() != null) {
						cell.setTextWrap("true".equals(cellXML.getAutoEnter()));
					}
					if (!("".equals(cellXML.getAutoEnterExp()))) {
						expMap.put((byte) 27, cellXML.getAutoEnterExp());
					}
					if (cellXML.getHalign() != null) {
						cell.setHAlign(Byte.parseByte(cellXML.getHalign()));
					}
					if (!("".equals(cellXML.getHalignExp()))) {
						expMap.put((byte) 22, cellXML.getHalignExp());
					}
					if (cellXML.getValign() != null) {
						cell.setVAlign(Byte.parseByte(cellXML.getValign()));
					}
					if (!("".equals(cellXML.getValignExp()))) {
						expMap.put((byte) 23, cellXML.getValignExp());
					}
					if (cellXML.getIndent() != null) {
						cell.setIndent(Float.parseFloat(cellXML.getIndent()));
					}
					if (!("".equals(cellXML.getIndentExp()))) {
						expMap.put((byte) 42, cellXML.getIndentExp());
					}
					if (cellXML.getFontName() != null) {
						// A font name that is present but empty becomes Dialog. A null name leaves
						// the cell's default font.
						cell.setFontName("".equals(cellXML.getFontName()) ? "Dialog" : cellXML.getFontName());
					}
					if (!("".equals(cellXML.getFontNameExp()))) {
						expMap.put((byte) 43, cellXML.getFontNameExp());
					}
					if (cellXML.getFontSize() != null) {
						cell.setFontSize(Short.parseShort(cellXML.getFontSize()));
					}
					if (!("".equals(cellXML.getFontSizeExp()))) {
						expMap.put((byte) 44, cellXML.getFontSizeExp());
					}
					if (cellXML.getBold() != null) {
						cell.setBold("true".equals(cellXML.getBold()));
					}
					if (!("".equals(cellXML.getBoldExp()))) {
						expMap.put((byte) 45, cellXML.getBoldExp());
					}
					if (cellXML.getItalic() != null) {
						cell.setItalic("true".equals(cellXML.getItalic()));
					}
					if (!("".equals(cellXML.getItalicExp()))) {
						expMap.put((byte) 46, cellXML.getItalicExp());
					}
					if (cellXML.getUnderline() != null) {
						cell.setUnderline("true".equals(cellXML.getUnderline()));
					}
					if (!("".equals(cellXML.getUnderlineExp()))) {
						expMap.put((byte) 47, cellXML.getUnderlineExp());
					}
					if (cellXML.getExtendType() != null) {
						cell.setExtendMode(Byte.parseByte(cellXML.getExtendType()));
					}
					if (!("".equals(cellXML.getExtendTypeExp()))) {
						expMap.put((byte) 28, cellXML.getExtendTypeExp());
					}
					if (!("".equals(cellXML.getLeftHead()))) {
						cell.setLeftHead(cellXML.getLeftHead());
					}
					if (!("".equals(cellXML.getLeftHeadExp()))) {
						expMap.put((byte) 30, cellXML.getLeftHeadExp());
					}
					if (!("".equals(cellXML.getTopHead()))) {
						cell.setTopHead(cellXML.getTopHead());
					}
					if (!("".equals(cellXML.getTopHeadExp()))) {
						expMap.put((byte) 31, cellXML.getTopHeadExp());
					}
					if (!("".equals(cellXML.getHerf()))) {
						cell.setHyperlink(cellXML.getHerf());
					}
					if (!("".equals(cellXML.getHerfExp()))) {
						expMap.put((byte) 54, cellXML.getHerfExp());
					}
					if (!("".equals(cellXML.getShortLinkName()))) {
						// The short link name and the unrelated-link info are wrapped in single
						// quotes and stored under keys -99 and -98.
						expMap.put((byte) (-99), "'" + cellXML.getShortLinkName() + "'");
					}
					if (!("".equals(cellXML.getUnRelationLinkXMLInfo()))) {
						expMap.put((byte) (-98), "'" + cellXML.getUnRelationLinkXMLInfo() + "'");
					}
					if (!("".equals(cellXML.getTarget()))) {
						cell.setHyperlinkWindow(cellXML.getTarget());
					}
					if (!("".equals(cellXML.getTargetExp()))) {
						expMap.put((byte) 55, cellXML.getTargetExp());
					}
					if (cellXML.getStretch() != null) {
						cell.setStretchWhenPaged("true".equals(cellXML.getStretch()));
					}
					if (!("".equals(cellXML.getStretchExp()))) {
						expMap.put((byte) 35, cellXML.getStretchExp());
					}
					if (cellXML.getPageAfterRow() != null) {
						cell.setBreakPageAfterRow("true".equals(cellXML.getPageAfterRow()));
					}
					if (!("".equals(cellXML.getPageAfterRowExp()))) {
						expMap.put((byte) 33, cellXML.getPageAfterRowExp());
					}
					if (cellXML.getPageAfterCol() != null) {
						cell.setBreakPageAfterCol("true".equals(cellXML.getPageAfterCol()));
					}
					if (!("".equals(cellXML.getPageAfterColExp()))) {
						expMap.put((byte) 34, cellXML.getPageAfterColExp());
					}
					if (cellXML.getCellSplit() != null) {
						cell.setSplitted("true".equals(cellXML.getCellSplit()));
					}
					if (!("".equals(cellXML.getCellSplitExp()))) {
						expMap.put((byte) 32, cellXML.getCellSplitExp());
					}
					if (!("".equals(cellXML.getVarName()))) {
						cell.setVarName(cellXML.getVarName());
					}
					if (!("".equals(cellXML.getVarNameExp()))) {
						expMap.put((byte) 56, cellXML.getVarNameExp());
					}
					if (!("".equals(cellXML.getHtmlEvent()))) {
						cell.setHTMLEvent(cellXML.getHtmlEvent());
					}
					if (!("".equals(cellXML.getHtmlEventExp()))) {
						expMap.put((byte) 83, cellXML.getHtmlEventExp());
					}
					if (!("".equals(cellXML.getTip()))) {
						cell.setTip(cellXML.getTip());
					}
					if (!("".equals(cellXML.getTipExp()))) {
						expMap.put((byte) 57, cellXML.getTipExp());
					}
					if (!("".equals(cellXML.getNotes()))) {
						cell.setNotes(cellXML.getNotes());
					}
					if (!("".equals(cellXML.getNotesExp()))) {
						expMap.put((byte) 81, cellXML.getNotesExp());
					}
					if (cellXML.getCanEditWhenPrint() != null) {
						cell.setModified("true".equals(cellXML.getCanEditWhenPrint()));
					}
					if (!("".equals(cellXML.getCanEditWhenPrintExp()))) {
						expMap.put((byte) 80, cellXML.getCanEditWhenPrintExp());
					}
					if (cellXML.getExportExcelStyle() != null) {
						cell.setToExcelMode(Byte.parseByte(cellXML.getExportExcelStyle()));
					}
					if (!("".equals(cellXML.getExportExcelStyleExp()))) {
						expMap.put((byte) 99, cellXML.getExportExcelStyleExp());
					}
					// The cell type is set here, before the type checks below read it back from
					// the cell.
					if (cellXML.getDataType() != null) {
						cell.setCellType(Byte.parseByte(cellXML.getDataType()));
					}

					// Type -62 cells take the designer image bytes as their value. For chart
					// cells, the chart helpers clear those bytes on the designer cell through
					// initCellXML.
					if (cell.getCellType() == (byte) (-62) && cellXML.getImgarray() != null) {
						cell.setValue(cellXML.getImgarray());
					}
					// Chart cells (types -55 and -61) are routed by graph type: custom HTML
					// graphs, names containing 自定义FLASH, other names containing FLASH, names
					// containing GIS, and everything else as a DM graph. The 自定义FLASH test must
					// come before the general FLASH test, because those names also contain FLASH.
					// Every branch except the last sets type -61.
					if (cell.getCellType() == (byte) (-55) || cell.getCellType() == (byte) (-61)) {
						String gt = cellXML.getDmGraphProperty().getGraphType();
						if (DesignerUtils.isCustomGraph(gt)) {
							cell = setHtmlGraph(cell, cellXML);
							cell.setCellType((byte) (-61)); // - 61
							String cellvalue = cellXML.getValueExp();
							// The custom HTML graph uses its expression with dmgraph renamed to
							// graph, so dmgraph(A1) becomes graph(A1). The rewritten text is also
							// written back to the designer cell.
							cellvalue = cellvalue.replace("dmgraph", "graph");
							cellXML.setValueExp(cellvalue);
							expMap.put((byte) 40, cellXML.getValueExp());
						} else if (gt.toUpperCase().indexOf("自定义FLASH") != -1) {
							cell = setSvgGraph(rd2, cell, cellXML, fileName);
							cell.setCellType((byte) (-61)); // - 61
							expMap.put((byte) 40, cellXML.getValueExp());
						} else if (gt.toUpperCase().indexOf("FLASH") != -1) {
							cell = setFlashGraph(rd2, cell, cellXML, fileName);
							cell.setCellType((byte) (-61)); // - 61
							// This branch stores graph() instead of the cell's own expression. Any
							// arguments that expression had were already appended to the custom
							// parameter by setFlashGraph.
							expMap.put((byte) 40, "graph()");
						} else if ((gt.toUpperCase()).indexOf("GIS") != -1) {
							cell = setGisMapGraph(cell, cellXML);
							cell.setCellType((byte) (-61)); // - 61
							expMap.put((byte) 40, cellXML.getValueExp());
						} else {
							cell = setDMGraph(cell, cellXML);
							expMap.put((byte) 40, cellXML.getValueExp());
						}
					}
					// A layer graph config is attached when a URL or class name is set, with layer
					// order and type narrowed to bytes. The display-picture block below can
					// replace it with its own CellGraphConfig.
					if (!("".equals(cellXML.getUrlOrClassName())) && null != cellXML.getUrlOrClassName()) {
						CellGraphConfig cgc = new CellGraphConfig();
						cgc.setURLOrClassName(cellXML.getUrlOrClassName());
						cgc.setOrder((byte) cellXML.getLayerType());
						cgc.setImageBytes(cellXML.getCgcImageByteArray());
						cgc.setType((byte) cellXML.getConfigType());
						cell.setCellGraphConfig(cgc);
					}
					// Barcode settings are numeric strings parsed one by one, so any empty or
					// non-numeric field throws and aborts the save.
					if (cellXML.getBarCodeVO() != null) {
						BarCodeVO bcd = cellXML.getBarCodeVO();
						BarcodeProperty bp = new BarcodeProperty();
						bp.setAngle(Integer.parseInt(bcd.getRotations()));
						bp.setBaseLinePosition(baseLinePosition(bcd));
						bp.setCharGapWidth(Double.parseDouble(bcd.getCharactorGap()));
						// Checksum mode and image format are shifted by one from the designer's
						// 0-based index; for example, index 0 becomes 1.
						bp.setCheckSumMode(Byte.parseByte((Integer.parseInt(bcd.getCheckModule()) + 1) + ""));
						bp.setCode128CodeSet(code128CodeSet(bcd));
						bp.setCustomClassName(bcd.getSelfBarcodeType());
						bp.setCustomParam(bcd.getSelfBarcodeParam());
						bp.setDisplayCheckSum(Boolean.parseBoolean(bcd.getShowCheck()));
						bp.setDisplayStartStop(Boolean.parseBoolean(bcd.getShowStartStop()));
						bp.setEncoderType(bcd.getBarCodeChatactor());
						bp.setFontName(bcd.getFontFam());
						bp.setFontSize(Double.parseDouble(bcd.getWordSize()));
						bp.setHeight(Double.parseDouble(bcd.getHeights()));
						bp.setImageFormat(Byte.parseByte((Integer.parseInt(bcd.getPicFormat()) + 1) + ""));
						bp.setModuleWidth(Double.parseDouble(bcd.getModuleWidth()));
						bp.setQRContent(bcd.getContend());
						bp.setQuietZone(Double.parseDouble(bcd.getSilentZone()));
						bp.setShortBarHeight(Double.parseDouble(bcd.getShortHeight()));
						// The text position is 1 when the designer value is 1, and 2 for any other
						// number.
						if (Integer.valueOf(bcd.getCharacter()).intValue() == 1) {
							bp.setTextPosition((byte) 1);
						} else {
							bp.setTextPosition((byte) 2);
						}
						bp.setType(barcodeType(bcd.getBarCodeType(), bcd));
						bp.setValue(bcd.getDataValues());
						bp.setWideFactor(Double.parseDouble(bcd.getWidthCoefficient()));
						cell.setBarcodeProperty(bp);
						cell.setCellType((byte) (-57)); // 条形码类型
						// The barcode replaces the cell's expression map with a new map that holds
						// only barcode() under key 40. Expressions set above for this cell are not
						// in the new map.
						IByteMap bm = new ByteMap();
						bm.put((byte) 40, "barcode()");
						cell.setExpMap(bm);
					}

					if (cellXML.getDisplayPictureInfo() != null) {
						DisplayPictureInfoVO dpiv = cellXML.getDisplayPictureInfo();
						// When cell layers are on, the picture settings add a CellGraphConfig,
						// replacing any set from urlOrClassName above.
						if (dpiv.isCellLayers()) {
							CellGraphConfig cgc = new CellGraphConfig();
							cgc.setURLOrClassName(dpiv.getUrlOrClassName());
							cgc.setOrder(cellXML.getDisplayPictureInfo().getLayerPicPosTypeByType());
							cgc.setType(cellXML.getDisplayPictureInfo().getLayerPicTypeByType());
							cell.setCellGraphConfig(cgc);
						}
						if (dpiv.isPicColumnFlag()) {
							// Picture type "0" makes an image cell (-62) whose key-40 expression
							// is one of two forms. With no data set, it is the URL with its first
							// character removed when the URL contains "=", so =A1 becomes A1. With
							// a data set, it is dataset.field. Other picture types make a type -63
							// cell that holds the file URL.
							if ("0".equals(dpiv.getPictureType())) {
								cell.setCellType((byte) (-62));
								cell.setValue("");
								if ("".equals(dpiv.getDataSetName())) {
									expMap.add((byte) 40, dpiv.getPicUrlOrClassName().indexOf("=") != -1 ? dpiv
											.getPicUrlOrClassName().substring(1) : dpiv.getPicUrlOrClassName());
								} else {
									expMap.add(
											(byte) 40,
											new StringBuilder(String.valueOf(dpiv.getDataSetName())).append(".").append(
													String.valueOf(dpiv.getPicUrlOrClassName())).toString());
								}
							} else {
								cell.setCellType((byte) (-63));
								cell.setValue(dpiv.getPicFileUrlOrClassName());
							}
						}
					}

					String styleLibName = cellXML.getStyleLibName();
					if (styleLibName != null && !("".equals(styleLibName))) {
						expMap.put((byte) 104, "\"" + styleLibName + "\"");
					} else {
						expMap.put((byte) 104, null);
					}

					// Extended style values are joined as key:value with no separator, in key-set
					// order; for example, font=@f and size=12 give font:@fsize:12. A value whose
					// text after the first character equals a parameter name, such as @f for
					// parameter f, sets the cell style name to that parameter's value.
					Map<String, String> styleExp = new HashMap<String, String>();
					String styleStr = "";
					styleExp = cellXML.getExtendValues();
					if (styleExp != null && !styleExp.isEmpty()) {
						List params = report.getParams();
						Set<String> key = styleExp.keySet();
						for (Iterator<String> it = key.iterator(); it.hasNext();) {
							String s = it.next();
							for (int z = 0; z < params.size(); z++) {
								Param p = (Param) params.get(z);
								if (!"".equals(styleExp.get(s))
										&& p.getParamName().equals(styleExp.get(s).substring(1))) {
									cellXML.setStyleName(p.getValue());
								}
							}
							styleStr += s + ":" + styleExp.get(s);
						}
						expMap.put((byte) (112), "\"" + styleStr + "\"");
					} else {
						expMap.put((byte) (112), null);
					}

					String style_name = cellXML.getStyleName();
					// Style names starting with _private are ignored. A name starting with = is an
					// expression, stored without the = under key 86. Any other name sets the cell
					// style and switches the report style to the global style name.
					if (style_name != null && !("".equals(style_name)) && !(style_name.startsWith("_private"))) {
						if (!(style_name.startsWith("="))) {
							rd2.setReportStyleName(GetStyle.getGlobalStyleName());
							cell.setCellStyleName(style_name);
						} else {
							expMap.put((byte) 86, style_name.substring(1));
						}
					}

					// 追加子报表配置的序列化
					SubReportInfoVO subr = cellXML.getSubReportInfo();
					// The sub-report config is added to the definition's sub-report metadata,
					// which is created on first use. The cell becomes a sub-report cell with
					// subreport() as its expression.
					if (subr != null) {
						SubReportMetaData subReportMd = rd2.getSubReportMetaData();
						if (subReportMd == null) {
							subReportMd = new SubReportMetaData();
						}
						SubReportConfig subConfig = new SubReportConfig();
						subConfig.setName(subr.getName());
						subConfig.setURL(subr.getPath());
						subConfig.setURLType(subr.v5PathType2V4());
						// For URL type 3, the path comes from a resource ID: the resource map's
						// serverResPath is appended to the application's physical path and
						// replaces the designer path.
						if (subConfig.getURLType() == 3) {
							String resID = subr.getResID();
							Map map = ResourceDAO.getResMap(resID);
							String url = PathUtils.getAppPhyPath() + map.get("serverResPath");
							subConfig.setURLType((byte) 3);
							subConfig.setURL(url);
						}
						subReportMd.addSubReportConfig(subConfig);
						rd2.setSubReportMetaData(subReportMd);

						SubRptProperty srp = new SubRptProperty();
						List subparams = subr.getParamArrayCollection();
						List<String> paramnames = new ArrayList<String>();
						List<String> paramexps = new ArrayList<String>();
						// Each sub-report parameter is a map with paramName and valueExp. Names
						// and expressions are kept as parallel arrays in list order.
						Iterator<Map> iter = subparams.iterator();
						while (iter.hasNext()) {
							Map subparam = iter.next();
							paramnames.add((String) subparam.get("paramName"));
							paramexps.add((String) subparam.get("valueExp"));
						}
						srp.setArgExps(paramexps.toArray(new String[0]));
						srp.setArgNames(paramnames.toArray(new String[0]));
						srp.setName(subr.getName());
						srp.setType(subr.v5RefType2V4());
						cell.setSubRptProperty(srp);
						cell.setCellType((byte) (-60));
						expMap.put((byte) 40, "subreport()");
					}

					// Designer-only settings travel in the cell's custom property map under fixed
					// byte keys, so they are saved with the definition. Each value must be
					// serializable for the final write.
					IByteMap cpm = cell.getCustomPropertiesMap();
					if (cpm == null) {
						cpm = new ByteMap();
					}
					cpm.add((byte) 114, cellXML.getHyperInfo());
					// 增加irreg_gp
					cpm.add((byte) (-110), cellXML.getIrregularGroupVO());
					cpm.add((byte) (-111), cellXML.getIrregularGroupExp());
					cpm.add((byte) 116, cellXML.getSubReportInfo());
					cpm.add((byte) 117, cellXML.getBackcolorguidset());
					cpm.add((byte) 119, cellXML.getDisplayPictureInfo());
					cpm.add((byte) 120, cellXML.getFollowexpandcells());
					cpm.add((byte) 125, cellXML.getDisplayValueInfo());
					cpm.add((byte) 115, cellXML.getAlarmInfos());
					cpm.add((byte) 126, cellXML.getIndexName());
					String privInfos = cellXML.getPrivInfos();
					cpm.add((byte) 127, privInfos);
					cpm.add((byte) (-127), cellXML.getCellSementic());
					if (cellXML.getGuideInfo() != null) {
						// joinGuideInfo flattens the guide info into one string separated by _|_.
						cpm.add((byte) (-65), joinGuideInfo(cellXML.getGuideInfo()));
					}
					cpm.add((byte) 121, cellXML.getStyleDataVoidInput());
					cpm.add((byte) 122, cellXML.getStyleListVoidInput());
					cpm.add((byte) 123, cellXML.getSpecialEffect());
					if (cellXML.getDmGraphProperty() != null) {
						cpm.add((byte) 124, cellXML.getDmGraphProperty().getGraphDefaultStyle());
					}
					if (cellXML.getDmGraphProperty() != null) {
						cpm.add((byte) (-124), cellXML.getDmGraphProperty().getGraphDefaultColor());
					}
					cell.setCustomPropertiesMap(cpm);
				}
			}
		}
	}


/*
 * 报表转xml.
 * 由ReportXML(报表信息的封装),读取报表,将信息封装入XML
 */

	/**
	 * 单元格样式设置中的边框设置包括：边框颜色，边框类型，边框粗细三种属性以字符串类型返回，在此方法中解析设置给模板 颜色设置的格式为：四条边框颜色用“,”分开
	 * 类型格式为：四条边各自边框类型也用“,”分开 粗细格式为;四条边边框粗细程度用“,”分开
	 * 斜线属性包括：颜色，类型和粗细与上面的边框属性一一对应
	 * 
	 * @param row int
	 * @param col int
	 * @param cell INormalCell
	 * @param cellBorderDiagonalSetting CellXML
	 */
	private void setBorderAndDiagonal(int row, int col, INormalCell cell,
			CellXML cellBorderDiagonalSetting) {
		{
			// 处理边框颜色
			String[] color = null;
			// Border colors are applied only when exactly four comma-separated values are given,
			// in top, left, bottom, right order, such as c1,c2,c3,c4. Any other count leaves all
			// four sides unchanged.
			if (cellBorderDiagonalSetting.getBorderColor() != null) {
				color = cellBorderDiagonalSetting.getBorderColor().split(",");
				if (color.length == 4) {
					cell.setTBColor(RAQTo16Color.getRAQColorNum(color[0]));
					cell.setLBColor(RAQTo16Color.getRAQColorNum(color[1]));
					cell.setBBColor(RAQTo16Color.getRAQColorNum(color[2]));
					cell.setRBColor(RAQTo16Color.getRAQColorNum(color[3]));
				}
			}
			// 处理边框类型
			String[] type = null;
			if (cellBorderDiagonalSetting.getBorderType() != null) {
				// Types are applied one per value, for as many values as are given. The index
				// selects the side in setBorderStyle, so a fifth or later value changes nothing.
				type = cellBorderDiagonalSetting.getBorderType().split(",");
				int len = type.length;
				for (int i = 0; i < len; i++) {
					this.setBorderStyle(type[i], cell, (byte) i);
				}
			}
			// 处理边框粗细
			String[] width = null;
			if (cellBorderDiagonalSetting.getBorderWidth() != null) {
				width = cellBorderDiagonalSetting.getBorderWidth().split(",");
				// Widths, like colors, need exactly four values, and each must parse as a float.
				if (width.length == 4) {
					cell.setTBWidth(Float.parseFloat(width[0]));
					cell.setLBWidth(Float.parseFloat(width[1]));
					cell.setBBWidth(Float.parseFloat(width[2]));
					cell.setRBWidth(Float.parseFloat(width[3]));
				}
			}
			// 处理斜线颜色
			if (cellBorderDiagonalSetting.getDiagonalColor() != null) {
				cell.setDiagonalColor(RAQTo16Color.getRAQColorNum(cellBorderDiagonalSetting
						.getDiagonalColor()));
			}
			// 处理斜线类型
			if (cellBorderDiagonalSetting.getDiagonalStyle() != null) {
				cell.setDiagonalStyle(Byte.parseByte(cellBorderDiagonalSetting.getDiagonalStyle()));
			}
			// 处理斜线粗细
			if (cellBorderDiagonalSetting.getDiagonalWidth() != null) {
				cell.setDiagonalWidth(Float.parseFloat(cellBorderDiagonalSetting.getDiagonalWidth()));
			}
		}
	}

	// 用xml保存图表配置信息
	private void fillCustomProperties(Map configMap, DMGraphProp dmgp, String fileName) {
		// Writes the chart's parameters as attributes of a single graph element, for example
		// <graph title="Sales" />, with null or "null" values turned into empty strings. A
		// repeated name keeps its last value. The pretty-printed XML declares GBK and is stored
		// Base64-encoded in the report's custom map under graphconfig_ plus the cell name.
		List paramList = dmgp.getParamValues();
		Element root = new Element("graph");
		Document doc = new Document(root);
		// 添加图表属性的xml配置信息
		for (int i = 0; i < paramList.size(); i++) {
			PropertyVO pvo = (PropertyVO) paramList.get(i);
			String tempValue = pvo.getValue();
			if (tempValue == null || "null".equals(tempValue)) {
				tempValue = "";
			}
			root.setAttribute(pvo.getName(), tempValue);
		}
		// 将xml转为string的代码
		Format format = Format.getPrettyFormat();
		format.setEncoding("GBK");
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// An IOException while writing to the in-memory stream is ignored, and whatever was
		// written is kept.
		try {
			xmlout.output(doc, bo);
		} catch (IOException ioe) {
		}
		String xmlString = bo.toString();
		// 用BASE64编码字符串
		xmlString = Base64Util.Base64Encode(xmlString);
		configMap.put("graphconfig_" + dmgp.getCellName(), xmlString);

		IDataWriter idw = null;
		try {
			// After the map entry is made, any existing per-cell file name_cell.xml in the
			// complex-report directory is deleted. An empty file name skips this step, errors
			// during the delete are swallowed, and the writer is always closed.
			if (fileName == null || "".equals(fileName)) {
				return;
			}
			idw = IOManagerUtils.getWriter();
			String file = NGRPathUtils.getComplexReportRaqFilePath() + this.buildCellXmlName(fileName, dmgp.getCellName());
			if (!idw.fileExists(file)) {
				return;
			}
			idw.deleteFile(file);
		} catch (Exception e) {

		} finally {
			if (idw != null) {
				idw.close();
			}
		}
	}

	// 把左侧引导创建的表中的一些组件信息拼接为以"_|_"分隔的字符串
	private String joinGuideInfo(Map<String, String> guideInfo) {
		// Joins 28 guide values in a fixed order with _|_ between them, so position rather than
		// name identifies each value. A missing key contributes the text null, and a null or empty
		// map gives an empty string. For example, with only customTypes=1 set, the result starts
		// 1_|_null_|_null.
		StringBuffer rlt = new StringBuffer();
		if (guideInfo != null && guideInfo.size() > 0) {
			rlt.append(guideInfo.get("customTypes") + "_|_");
			rlt.append(guideInfo.get("kmSelectedAllCheckBox") + "_|_");
			rlt.append(guideInfo.get("kmExpandComboBox") + "_|_");
			rlt.append(guideInfo.get("kmGroupCheckBox") + "_|_");
			rlt.append(guideInfo.get("kmTreeValue") + "_|_");
			rlt.append(guideInfo.get("valueYear") + "_|_");
			rlt.append(guideInfo.get("yearTextInput") + "_|_");
			rlt.append(guideInfo.get("valueMonth") + "_|_");
			rlt.append(guideInfo.get("quarter") + "_|_");
			rlt.append(guideInfo.get("listMonthText") + "_|_");
			rlt.append(guideInfo.get("ymExpandComboBox") + "_|_");
			rlt.append(guideInfo.get("orgComboBox") + "_|_");
			rlt.append(guideInfo.get("orgExpandComboBox") + "_|_");
			rlt.append(guideInfo.get("orgGroupCheckBox") + "_|_");
			rlt.append(guideInfo.get("orgSelectedAllCheckBox") + "_|_");
			rlt.append(guideInfo.get("orgVBoxValue") + "_|_");
			rlt.append(guideInfo.get("valueFollow") + "_|_");
			rlt.append(guideInfo.get("valueColumns") + "_|_");
			rlt.append(guideInfo.get("cellTextInput") + "_|_");
			rlt.append(guideInfo.get("kmTextInput") + "_|_");
			rlt.append(guideInfo.get("companyTextInput") + "_|_");
			rlt.append(guideInfo.get("careerLineTextInput") + "_|_");
			rlt.append(guideInfo.get("areaTextInput") + "_|_");
			rlt.append(guideInfo.get("subAreaTextInput") + "_|_");
			rlt.append(guideInfo.get("projectTextInput") + "_|_");
			rlt.append(guideInfo.get("serviceTypeTextInput") + "_|_");
			rlt.append(guideInfo.get("conditionValue") + "_|_");
			rlt.append(guideInfo.get("sumTypeComboBox"));
		}
		return rlt.toString();
	}

	/**
	 * @param cell INormalCell
	 * @return ArrayList
	 */
	private ArrayList<Validity> buildAutoCalcValidity(INormalCell cell, com.ixrotor.flexdesigner.vo.InputProperty inputProperty,
			String JsFunc) {
		// Returns a one-element list that holds the auto-calculation function as an immediate
		// check. It prompts with the custom error tip when getCheckIfErrorTips is "true", and with
		// a fixed default message otherwise.
		ArrayList<Validity> validList = new ArrayList<Validity>();
		Validity v = new Validity();
		v.setCheckNoDelay(true);
		v.setExp(JsFunc);

		// 提示信息
		if ("true".equals(inputProperty.getCheckIfErrorTips())) {
			v.setPrompt(inputProperty.getCheckErrorTips());
		} else {
			v.setPrompt("输入错误，请重新输入！");
		}

		validList.add(v);
		return validList;
	}

	// 生成列定义
	private void fillColumns(ReportXML report, int colCount, ReportDefine2 rd2) {
		// Designer column i becomes column i + 1. The width must parse as a float and the type as
		// a byte. Expression keys 10 (type), 12 (visibility), 11 (width) and 13 (page break) are
		// written only when non-empty.
		for (int i = 0; i < colCount; i++) {
			// 取第i列的列信息
			ColXML colXML = (ColXML) report.getCols().get(i);
			// 生成列定义，类型，列宽
			IColCell colCell = rd2.getColCell((short) (i + 1));
			IByteMap colExpMap = colCell.getExpMap(true);
			colCell.setColType(Byte.parseByte(colXML.getType()));
			if (colXML.getTypeExp() != null && !"".equals(colXML.getTypeExp())) {
				colExpMap.put((byte) 10, colXML.getTypeExp());
			}
			// 列可见/列宽
			colCell.setColVisible("true".equals(colXML.getColVisible()));
			if (colXML.getColVisibleExp() != null && !"".equals(colXML.getColVisibleExp())) {
				colExpMap.put((byte) 12,
						colXML.getColVisibleExp());
			}
			colCell.setColWidth(Float.parseFloat(colXML.getWidth()));
			if (colXML.getWidthExp() != null && !"".equals(colXML.getWidthExp())) {
				colExpMap.put((byte) 11,
						colXML.getWidthExp());
			}
			// 分页标记
			colCell.setBreakPage("true".equals(colXML.getColPage()));
			if (colXML.getColPageExp() != null && !"".equals(colXML.getColPageExp())) {
				colExpMap.put((byte) 13,
						colXML.getColPageExp());
			}
		}
	}

	/**
	 * 判断数据集是否存在
	 * 
	 * @param dsc DataSetConfig
	 * @return boolean
	 */
	private boolean dataSetExists(DataSetConfig dsc, ReportDefine2 rd2) {
		// Matches by exact, case-sensitive name against the metadata currently on the definition;
		// if there is no metadata yet, nothing exists. fillDataSets uses this to drop repeated
		// names.
		String currname = dsc.getName();
		DataSetMetaData dsmd = rd2.getDataSetMetaData();
		if (dsmd == null) {
			return false;
		}
		int count = dsmd.getDataSetConfigCount();
		for (int i = 0; i < count; i++) {
			if (dsmd.getDataSetConfig(i).getName().equals(currname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Produces {"dsFeature":[...]} with one object per designer data set; an empty list gives
	 * {"dsFeature":[]}. A null resID becomes an empty string, and any other null field is left
	 * out, because JSONObject.put with null removes the key.
	 */
	private String buildDataSetConfigJson(ReportXML reportXML) {
		JSONObject rlt = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		List datasets = reportXML.getDatasets();
		try {
			if (datasets != null && datasets.size() > 0) {

				DataSetConfig dsc;
				Iterator iter = datasets.iterator();
				while (iter.hasNext()) {
					dsc = (DataSetConfig) iter.next();
					String roleType = dsc.getRoleType();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("resID", dsc.getResID() == null ? "" : dsc.getResID());
					jsonObject.put("name", dsc.getName());
					jsonObject.put("dataSourceName", dsc.getDataSourceName());
					jsonObject.put("roleType", roleType);
					jsonObject.put("xmlInfo", dsc.getXmlInfo());
					jsonObject.put("normalSQL", dsc.getNormalSQL());
					jsonObject.put("complexSQL", dsc.getComplexSQL());
					jsonArray.put(jsonObject);
				}
			}
			rlt.put("dsFeature", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt.toString();
	}

	// 生成数据集
	private void fillDataSets(ReportXML report, ReportDefine2 rd2, String fileName, Context ctx) {
		// Builds one metadata object and puts it on the definition after every add, so
		// dataSetExists sees the earlier sets from this same list and skips a later set with a
		// name already used. The designer type string chooses the builder, and an unrecognized
		// type is treated as a custom set described by its XML info. The txt and xml builders may
		// write side files for private sets.
		com.ixbeto.report4.usermodel.DataSetConfig ds = null;

		List datasets = report.getDatasets();
		if (datasets != null && datasets.size() > 0) {
			DataSetConfig dsc;
			DataSetMetaData dsmd = new DataSetMetaData();

			Iterator iter = datasets.iterator();
            while(iter.hasNext()) {
                dsc = (DataSetConfig)iter.next();
                if (!this.dataSetExists(dsc, rd2)) {
                    if ("sql".equals(dsc.getType())) {
                        ds = this.createSQLDataSetConfig(dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("complex_sql".equals(dsc.getType())) {
                        ds = this.createCSQLDataSetConfig(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("proc".equals(dsc.getType())) {
                        ds = this.createProcDataSetConfig(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("txt".equals(dsc.getType())) {
                        ds = this.createTxtDataSetConfig(dsc, fileName);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("xml".equals(dsc.getType())) {
                        ds = this.createXmlDataSetConfig(dsc, fileName);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("custom".equals(dsc.getType())) {
                        ds = this.createCustomDataSetConfig(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("sap".equals(dsc.getType())) {
                        ds = this.createSapDataSetConfig(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("excel".equals(dsc.getType())) {
                        ds = this.createExcelDataSetConfig(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("builtIn".equals(dsc.getType())) {
                        ds = this.createBuiltinDataSetConfig(dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else {
                        ds = this.createDataSetConfig(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    }
                }
            }
		}
	}

	/**
	 * Builds a custom data set with a fixed factory class. Its arguments are the parameters, then
	 * the macros, then one last slot named xmlInfo. With two parameters and one macro, the arrays
	 * have four entries and xmlInfo sits at index 3.
	 */
	private com.ixbeto.report4.usermodel.DataSetConfig createSapDataSetConfig(ReportDefine2 rd2, DataSetConfig dsc) {
		CustomDataSetConfig cdsc = new CustomDataSetConfig();
		cdsc.setName(dsc.getName());
		cdsc.setDataSourceName(dsc.getDataSourceName());
		cdsc.setFactoryClass("com.fendavik.dataSet.factory.SAPDataSetFactory");
		List<Param> paramList = dsc.getParams();
		List<com.ixrotor.flexdesigner.vo.Macro> macroList = dsc.getMacros();
		ParamMetaData pmd = rd2.getParamMetaData();
		MacroMetaData mmd = rd2.getMacroMetaData();
		if (pmd == null)
			pmd = new ParamMetaData();
		int size = 0;
		if (null != paramList) {
			size += paramList.size();
		}
		if (null != macroList) {
			size += macroList.size();
		}
		// 末位留给xmlInfo
		size++;
		String argNames[] = new String[size];
		String argValues[] = new String[size];
		int index = 0;
		if (paramList != null) {
			for (Iterator pi = paramList.iterator(); pi.hasNext();) {
				Param param = (Param) pi.next();
				argNames[index] = param.getParamName();
				argValues[index++] = param.getValue();
				String name = param.getParamName();
				// A parameter joins the report's parameter metadata only if no parameter with that
				// name is there yet; its type fields must parse as bytes.
				if (pmd.getParam(name) == null) {
					com.ixbeto.report4.usermodel.Param pa = new com.ixbeto.report4.usermodel.Param();
					pa.setParamName(name);
					pa.setDescription(param.getDescription());
					pa.setParamType(Byte.parseByte(param.getParamType()));
					pa.setValue(param.getValue());
					pa.setDataType(Byte.parseByte(param.getDataType()));
					pmd.addParam(pa);
				}
			}
		}
		if (macroList != null) {
			String macroName, macroValue, relation;
			for (Iterator pi = macroList.iterator(); pi.hasNext();) {
				com.ixrotor.flexdesigner.vo.Macro macro = (com.ixrotor.flexdesigner.vo.Macro) pi.next();
				macroName = macro.getMacroName();
				macroValue = macro.getValue();
				relation = macro.getRelation();
				argNames[index] = macro.getMacroName();
				// A macro's argument value is its relation when the relation is the empty string's
				// opposite, that is, set; an empty relation falls back to the macro's own value.
				argValues[index++] = "".equals(relation) ? macroValue : relation;
				// Macros join the report's macro metadata under the same first-wins rule. That
				// metadata is read without a null check, so a data set with macros needs macro
				// metadata already on the definition.
				if (mmd.getMacro(macroName) == null) {
					Macro ma = new Macro();
					ma.setMacroName(macroName);
					ma.setType(Byte.parseByte(macro.getType()));
					ma.setMacroValue(macroValue);
					mmd.addMacro(ma);
				}
			}
		}
		argNames[index] = "xmlInfo";
		argValues[index] = dsc.getXmlInfo();
		cdsc.setArgNames(argNames);
		cdsc.setArgValues(argValues);
		// Only the parameter metadata is set back; the macro metadata was changed in place.
		rd2.setParamMetaData(pmd);
		return cdsc;
	}

/*
 * 接收、保存报表的方法
 * 
 */

	private final static String FLASH_CHART_CLASS = "com.ixbeto.report5.flash.FlashChart";

	/**
	 * Custom class used by setGisMapGraph; its parameter is the conf_gis_path setting read through
	 * ReadConfInfo.
	 */
	private static final String GIS_MAP_CHART_CLASS = "com.ixrotor.custom.graph.GISMapChart";

	// 图表属性字段名称
	private static String[] CHART_FIELD_NAMES = { "categoryExpStr",
			"targetPictureStr" };

	// 单元格自定义属性中存放图表JSON字符串的key
	private static final byte CUSTOM_GRAPH_JSON_KEY = 107;

	/**
	 * 根据Xml创建DataSetConfig对象
	 * 
	 * @param rd2
	 * @param dsc
	 * @return
	 */
	private com.ixbeto.report4.usermodel.DataSetConfig createDataSetConfig(
			ReportDefine2 rd2, DataSetConfig dsc) {

		// Builds a custom data set from the designer's XML description. The root's
		// customDataSetClass attribute names the factory, and the field attributes under
		// structures/fieldStructure become a single comma-joined targetFields argument, for
		// example id,name,amount.
		String datasetName = dsc.getName();
		String dataSourceName = dsc.getDataSourceName();
		// 解析参数、目标集的信息
		String params = "";
		String macros = "";
		String targetFields = "";
		String xmlStr = dsc.getXmlInfo();
		StringReader sr = new StringReader(xmlStr);
		InputSource is = new InputSource(sr);
		Document doc = new Document();
		// External general and parameter entities and external DTD loading are turned off, so the
		// description is parsed without fetching outside resources.
		try {
			SAXBuilder builder = new SAXBuilder();
			// 禁止加载外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = builder.build(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Element root = doc.getRootElement();
		// 解析各个参数
		if (root.getChild("parameters") != null) {
			Element paramsElt = root.getChild("parameters");
			List paramsList = paramsElt.getChildren("parameter");
			for (int f = 0; f < paramsList.size(); f++) {
				Element param = (Element) paramsList.get(f);
				String paramName = param.getText();
				String newParamName = paramName;
				if (paramName.indexOf("@") == 0) {
					newParamName = paramName.substring(1, paramName.length());
				}
				params += newParamName + "=" + param.getAttributeValue("defaultValue");
				if (f != paramsList.size() - 1) {
					params += ";";
				}
			}
		}
		// 解析宏的数据
		if (root.getChild("macros") != null) {
			Element macrosElt = root.getChild("macros");
			List macrosList = macrosElt.getChildren("macro");
			for (int f = 0; f < macrosList.size(); f++) {
				Element macro = (Element) macrosList.get(f);
				String macroName = macro.getText();
				String newmacroName = macroName;
				if (macroName.indexOf("@") == 0) {
					newmacroName = macroName.substring(1, macroName.length());
				}
				macros += newmacroName + "=" +macro.getAttributeValue("defaultValue"); 
				if (f != macrosList.size() - 1) {
					macros += ";";
				}
			}
		}
		// 解析目标集的字段信息
		if (root.getChild("structures") != null) {
			Element structElt = root.getChild("structures");
			List fieldList = structElt.getChildren("fieldStructure");
			// Fields are joined with commas and no trailing comma. A fieldStructure with no field
			// attribute adds the text null.
			for (int f = 0; f < fieldList.size(); f++) {
				Element field = (Element) fieldList.get(f);
				targetFields += field.getAttributeValue("field");
				if (f != fieldList.size() - 1) {
					targetFields += ",";
				}
			}
		}
		// 构造CustomDataSetConfig
		CustomDataSetConfig cdsc = new CustomDataSetConfig(); // 构建数据集对象
		// The factory class, one argument and the set's name and data source are all the resulting
		// config holds.
		cdsc.setFactoryClass(root.getAttributeValue("customDataSetClass"));
		// 构造自定义数据集对象中的自定义参数：参数的名字和值
		String[] argNames = { "targetFields" };
		String[] argValues = { targetFields };
		cdsc.setArgNames(argNames);
		cdsc.setArgValues(argValues);
		// 数据集对象名称
		cdsc.setName(datasetName);
		cdsc.setDataSourceName(dataSourceName);
		return cdsc;
	}

	/**
	 * 设定GIS地图图表属性
	 * @param inc
	 * @param cellXML
	 * @return
	 */
	private INormalCell setGisMapGraph(INormalCell inc, CellXML cellXML) {
		// Clears the designer image bytes, then reads the categories array from the chart JSON. If
		// the JSON cannot be parsed or has no categories, the cell gets a graph property with only
		// type and image format. Otherwise categories, the GIS class and its configured parameter
		// are added. A null chart property leaves the cell untouched.
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		String jsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				jsonobj = new JSONObject(jsonStr);
				categoryArr = jsonobj.getJSONArray("categories");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			GraphProperty gp = new GraphProperty();
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));
			if(categoryArr == null){
				inc.setGraphProperty(gp);
				return inc;
			}
			int categoryNum = categoryArr.length();
			// 设定categories【GraphCategory[]】
			gp.setCategories(buildCategories(categoryArr, categoryNum));
			// 设定自定义类
			gp.setCustomClass(GIS_MAP_CHART_CLASS);
			gp.setCustomParam(ReadConfInfo.getPropery("conf_gis_path"));
			inc.setGraphProperty(gp);
		}
		return inc;
	}
	
	/**
	 * 设计器端扩展，供导出时使用
	 * @param dmgp
	 * 
	 */
	private void addExportParams(DMGraphProp dmgp) {
		HttpServletRequest request = FlexContext.getHttpRequest();
		String[] paramsNameArray = new String[] { "exportEnabled",
				"exportAtClient","exportShowMenuItem","exportHandler","exportAction","exportCallback" };
		String [] paramsValueArray = new String[]{"1","0","0","http://localhost:"+request.getServerPort()+""+request.getContextPath()+"/DirectPrintServlet","save","fcExportCallback"};
		for (int i = 0; i < paramsNameArray.length; i++) {
			PropertyVO extVO = new PropertyVO();
			extVO.setName(paramsNameArray[i]);
			extVO.setValue(paramsValueArray[i]);
			dmgp.getParamValues().add(extVO); 
		}
	}

	/**
	 * 设定SVG图表属性
	 * 
	 * @param inc
	 * @param cellXML
	 * @param fileName
	 * @return
	 */
	private INormalCell setSvgGraph(ReportDefine2 rd2,
			INormalCell inc, CellXML cellXML, String fileName) {
		// A .raq suffix is dropped so the chart file name uses the bare report name; for example,
		// sales.raq with cell B3 gives sales_B3.xml.
		if (fileName.endsWith(".raq")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		// 1.解析Json返回对象
		String jsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		JSONArray extPropArray = null;
		String showPattern = "flash";
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				jsonobj = new JSONObject(jsonStr);
				if(jsonobj.has("categories")){
					categoryArr = jsonobj.getJSONArray("categories");
				}
				if(jsonobj.has("extProp")){
					extPropArray = jsonobj.getJSONArray("extProp");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 2.如果有扩展属性需要保存到报表文件中
			if (extPropArray != null) {
				// The extProp entry named showPattern carries a Base64 value that replaces the
				// default flash; a malformed entry is printed and skipped. The whole extProp array
				// is then Base64-encoded and added as one more parameter, so it ends up in the XML
				// that fillCustomProperties stores.
				for(int i=0;i<extPropArray.length();i++){
					try {
						JSONObject extObj = extPropArray.getJSONObject(i);
						if (extObj.getString("name").equals("showPattern")) {
							showPattern = Base64Util.Base64Decode(extObj.getString("value"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				PropertyVO extVO = new PropertyVO();
				extVO.setName("extProp");
				extVO.setValue(Base64Util.Base64Encode(extPropArray
						.toString()));
				dmgp.getParamValues().add(extVO);
			}
			
			// Export parameters are appended before fillCustomProperties, so they are part of the
			// stored chart XML.
			addExportParams(dmgp);
			//保存map属性
			Map customMap = rd2.getCustomProperties();
			if(customMap == null){
				customMap=new HashMap<String, String>();
			}
			fillCustomProperties(customMap, dmgp, fileName);
			rd2.setCustomProperties(customMap);
			
			// 2.取得聚合属性
			GraphProperty gp = new GraphProperty();
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));
			// 设定自定义类
			gp.setCustomClass(SVG_CHART_CLASS);
			// The parameter comes from buildSvgChartParam, for example 1;<complex-report
			// dir>sales_B3.xml;<graph type>;flash.
			String param = buildSvgChartParam(fileName,dmgp.getCellName(),dmgp.getGraphType(),showPattern);
			gp.setCustomParam(param);
			// 处理图表动态分组的情况
			if(categoryArr == null){
				// When the JSON has no categories, a single default category is used and null
				// values are ignored.
				gp.setIgnoreNull(true);
				gp.setCategories(createDefaultCategories());
				inc.setGraphProperty(gp);
			}
		}
		return inc;
	}

	/**
	 * 设定Html图表属性
	 * 
	 * @param inc
	 * @param cellXML
	 * @return
	 */
	private INormalCell setHtmlGraph(INormalCell inc, CellXML cellXML) {
		// 0.取得图表类型
		String graphType = cellXML.getDmGraphProperty().getGraphType();
		// Builds an HTML-rendered custom graph. Categories come from the data JSON, or a single
		// default category when the JSON is empty or has no categories. A configuration string is
		// built from the chart parameters, and a custom parameter names the chart's script and
		// style resources. A JSON copy of type, configuration and data is stored in the cell's
		// custom map. The graph type is read before the image bytes are cleared.
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		String dataJsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		if (dmgp != null) {
			try {
				dataJsonStr = dmgp.getJsonStr();
				if (dataJsonStr != null && !"".equals(dataJsonStr)) {
					jsonobj = new JSONObject(dataJsonStr);
					categoryArr = jsonobj.getJSONArray("categories");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GraphProperty gp = new GraphProperty();
			// 设定categories【GraphCategory[]】
			if (categoryArr != null) {
				int categoryNum = categoryArr.length();
				gp.setCategories(buildCategories(categoryArr, categoryNum));
			} else {
				gp.setIgnoreNull(true);
				gp.setCategories(createDefaultCategories());
			}
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));

			// 3.1.填充图表属性值（图表样式JSON格式数据）入参
			StringBuffer param = new StringBuffer();
			List valueList = dmgp.getParamValues();
			// The configuration is JSON-like text built by hand. Each name is quoted and each
			// value is inserted as is, except that an empty value becomes "" and a value starting
			// with = is quoted. For example, size=12, color="red" and ref==A1 give
			// {"size":12,"color":"red","ref":"=A1"}.
			param.append("{");
			for (int i = 0; i < valueList.size(); i++) {
				PropertyVO pvo = new PropertyVO();
				pvo = (PropertyVO) valueList.get(i);
				String name = pvo.getName();
				String value = pvo.getValue();
				param.append("\"" + name + "\":");
				if ("".equals(value)) {
					value = "\"\"";
				}
				if (value.startsWith("=")) {
					value = "\"" + value + "\"";
				}
				param.append(value);
				if (i != valueList.size() - 1) {
					param.append(",");
				}
			}
			param.append("}");

			// 3.2.设定自定义类
			gp.setCustomClass("com.fendavik.view.graph.CommonCustomGraphHtml");
			// The custom parameter is seven fields joined by semicolons, with the second left
			// empty: class;;graph type;js file;js class;instance class;css file. Each is looked up
			// by DesignerUtils.getCustomProperty for this graph type.
			gp.setCustomParam(DesignerUtils
					.getCustomProperty(graphType, "class")
					+ ";"
					+ ";"
					+ graphType
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType, "jsFileName")
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType, "jsClassName")
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType,
							"instanceClass")
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType, "cssFileName"));
			inc.setGraphProperty(gp);
			// 4.填充数据组装JSON格式数据入参
			JSONObject graphJsonObj = new JSONObject();
			// The stored JSON has chartType, config (the text built above) and data (the raw chart
			// JSON string). A failure here is printed, and the keys added so far are kept.
			try {
				graphJsonObj.put("chartType", graphType);
				graphJsonObj.put("config", param);
				graphJsonObj.put("data", dataJsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 5.将JSONobject放入自定义属性中
			IByteMap customPropExp = inc.getCustomPropertiesMap();
			if (customPropExp == null) {
				customPropExp = new ByteMap();
			}
			// 使用107作为key存放JSON字符串
			customPropExp.add(CUSTOM_GRAPH_JSON_KEY, graphJsonObj.toString());
			// The JSON text goes under CUSTOM_GRAPH_JSON_KEY, which has the same value, 107, as
			// the EDIT_CONFIG_KEY that convertInputProperty uses. Setting the map back keeps a
			// newly created one.
			inc.setCustomPropertiesMap(customPropExp);
		}

		return inc;
	}

	/**
	 * 设定FLASH图表属性
	 * 
	 * @param inc
	 * @param cellXML
	 * @param fileName
	 * @return
	 */
	private INormalCell setFlashGraph(ReportDefine2 rd2,
			INormalCell inc, CellXML cellXML, String fileName) {
		// Prepares the chart the same way as setSvgGraph: the .raq suffix is dropped, extProp is
		// Base64-encoded into the parameters, export parameters are added, and the parameters are
		// written to the report's custom map by fillCustomProperties.
		if (fileName.endsWith(".raq")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		// 1.解析Json返回对象
		String jsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		JSONArray extPropArray = null;
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				jsonobj = new JSONObject(jsonStr);
				if(jsonobj.has("categories")){
					categoryArr = jsonobj.getJSONArray("categories");
				}
				if(jsonobj.has("extProp")){
					extPropArray = jsonobj.getJSONArray("extProp");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 2.如果有扩展属性需要保存到报表文件中
			if (extPropArray != null) {
				PropertyVO extVO = new PropertyVO();
				extVO.setName("extProp");
				extVO.setValue(Base64Util.Base64Encode(extPropArray
						.toString()));
				dmgp.getParamValues().add(extVO);
			}
			addExportParams(dmgp);
			//保存map属性
			Map customMap = rd2.getCustomProperties();
			if(customMap == null){
				customMap=new HashMap<String, String>();
			}
			fillCustomProperties(customMap, dmgp, fileName);
			rd2.setCustomProperties(customMap);
			
			// 2.取得聚合属性
			GraphProperty gp = new GraphProperty();
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));
			// 设定自定义类
			gp.setCustomClass(FLASH_CHART_CLASS);
			String valueExp = cellXML.getValueExp();
			int openParen = valueExp.indexOf("(");
			int closeParen = valueExp.indexOf(")");

			if ((openParen + 1) == closeParen) {// 表达式括号内没有参数
				gp.setCustomParam(buildFlashChartParam(fileName,
						dmgp.getCellName(), dmgp.getGraphType()));
			} else {// 括号内的参数以"@"追加到入参之后
				String param = valueExp.substring(openParen + 1, closeParen);
				String cpresult = buildFlashChartParam(fileName,
						dmgp.getCellName(), dmgp.getGraphType());
				cpresult = cpresult + "@" + param;
				gp.setCustomParam(cpresult);
			}
			// 处理Flash图表动态分组的情况
			if(categoryArr == null){
				// Without categories in the JSON, a single default category is used and null
				// values are ignored; otherwise the categories are built from the JSON.
				gp.setIgnoreNull(true);
				gp.setCategories(createDefaultCategories());
				inc.setGraphProperty(gp);
			}
			else{
				// 设定categories【GraphCategory[]】
				int categoryNum = categoryArr.length();
				gp.setCategories(buildCategories(categoryArr, categoryNum));
				inc.setGraphProperty(gp);				
			}
		}
		return inc;
	}

	/**
	 * 构造单元格图表的xml文件名：报表名_单元格编码.xml
	 * 
	 * @param fileName
	 * @param cellName
	 * @return
	 */
	private String buildCellXmlName(String fileName, String cellName) {
		// For example, sales and B3 give sales_B3.xml. The chart parameter builders use the same
		// file_cell.xml pattern.
		return new StringBuffer().append(fileName).append("_").append(cellName)
				.append(".xml").toString();
	}

	/**
	 * 构造并返回自定义图表类SvgChart的入参
	 * 
	 * @param fileName
	 *            [报表文件名]
	 * @param cellName
	 *            [单元格编码]
	 * @param graphType
	 *            [图表类型]
	 * @param showPattern
	 *            [展现方式]
	 * 
	 * @return
	 */
	private String buildSvgChartParam(String fileName, String cellName,
			String graphType,String showPattern) {
		// 判断当前图形是否为自定义FLASH地图
		String type = "";
		// Both branches give type 1. The result is type;path;graph type;show pattern, where the
		// path is the complex-report directory from NGRPathUtils followed by file_cell.xml; for
		// example, 1;<dir>sales_B3.xml;<type>;flash.
		if ("自定义FLASH地图".equals(graphType)){
			type = "1";
		}else{
			type =  "1";
		}
		return new StringBuffer(type).append(";")
				.append(NGRPathUtils.getComplexReportRaqFilePath() + fileName).append("_").append(cellName).append(".xml")
				.append(";")
				//图表类型
				.append(graphType)
				.append(";")
				.append(showPattern).toString();
	}
	
	/**
	 * 构造并返回自定义图表类FlashChart的入参
	 * 
	 * @param fileName
	 *            [报表文件名]
	 * @param cellName
	 *            [单元格编码]
	 * @param graphType
	 *            [图表类型，决定入参中的类型编号]
	 * 
	 * @return
	 */
	private String buildFlashChartParam(String fileName, String cellName,
			String graphType) {
		// 根据图表类型确定类型编号
		String type = "";
		// Maps the graph type name to a code from 1 to 7 by exact, case-sensitive match, with
		// FLASH and Flash spellings as listed; any name not listed gets 3. The result is
		// code;<dir>file_cell.xml;1;1;0;graph type, for example
		// 6;<dir>sales_B3.xml;1;1;0;二维FLASH仪表盘图.
		if ("三维FLASH饼图".equals(graphType) || "二维FLASH饼图".equals(graphType)
				|| "三维FLASH柱形图".equals(graphType)|| "二维FLASH柱形图".equals(graphType)
				|| "二维Flash区域图".equals(graphType)|| "二维Flash条形图".equals(graphType)
				|| "二维FLASH环形图".equals(graphType)|| "三维FLASH环形图".equals(graphType)){
			type = "1";
		}else if("二维FLASH堆积柱形图".equals(graphType)|| "三维FLASH堆积柱形图".equals(graphType)
				|| "二维FLASH簇状柱形图".equals(graphType)|| "三维FLASH簇状柱形图".equals(graphType)
				|| "二维Flash堆积条形图".equals(graphType)|| "三维Flash堆积条形图".equals(graphType)
				|| "二维Flash簇状条形图".equals(graphType)|| "三维Flash簇状条形图".equals(graphType)
				|| "二维Flash折线图".equals(graphType) || "二维FLASH滚动多线图".equals(graphType)
				|| "二维FLASH格子图".equals(graphType) || "二维FLASH滚动列柱图".equals(graphType)){
			type = "2";
		} else if("二维Flash散点图".equals(graphType)){
			type = "4";
		}else if("二维FLASH多系列堆积柱图".equals(graphType) || "二维FLASH多系列双Y轴堆积柱线柱图".equals(graphType)){
			type = "5";
		}else if("二维FLASH仪表盘图".equals(graphType)){
			type = "6";
		}else if("FLASH气泡图".equals(graphType)){
			type = "7";
		}else{
			type = "3";
		}
		return new StringBuffer(type).append(";")
				.append(NGRPathUtils.getComplexReportRaqFilePath() + fileName).append("_").append(cellName).append(".xml")
				.append(";1;1;0;")
				.append(graphType).toString();
	}

	/**
	 * 创建只含一个默认分类的GraphCategory[]数组
	 * 
	 * @return
	 */
	private GraphCategory[] createDefaultCategories() {
		// One category with one series, all expressions set to =1. Used when the chart JSON
		// supplies no categories.
		GraphCategory[] gcArray = new GraphCategory[1];
		GraphCategory gc = new GraphCategory();
		gc.setCategory("=1");
		GraphSery[] gsArray = new GraphSery[1];
		GraphSery gs = new GraphSery();
		gs.setName("=1");
		gs.setExp("=1");
		gs.setTipsExp("=1");
		gsArray[0] = gs;
		gc.setSeries(gsArray);
		gcArray[0] = gc;
		return gcArray;
	}

	/**
	 * 创建多个分类小节点数据
	 * 
	 * @param categoryArr
	 * @param categoryNum
	 * @return
	 */
	private GraphCategory[] buildCategories(JSONArray categoryArr,
			int categoryNum) {
		// Fills one slot per JSON category with its categoryExp and series. If a category lacks a
		// key, the error is printed and that slot stays null, while the other slots are still
		// built.
		GraphCategory[] gcArray = new GraphCategory[categoryNum];
		for (int i = 0; i < categoryNum; i++) {
			GraphCategory gc = new GraphCategory();
			JSONObject category = null;
			JSONArray seryArray = null;
			try {
				category = categoryArr.getJSONObject(i);
				// 设定category
				gc.setCategory(category.getString("categoryExp"));

				// 设定Sery
				seryArray = category.getJSONArray("sery");
				int seryNum = seryArray.length();
				gc.setSeries(buildSeries(seryArray, seryNum));

				gcArray[i] = gc;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gcArray;

	}

	/**
	 * Each series needs name, exp and tip keys; a missing key throws a JSONException, which
	 * buildCategories catches.
	 */
	private GraphSery[] buildSeries(JSONArray seryArray, int seryNum) throws JSONException{
		GraphSery[] gsArray = new GraphSery[seryNum];
		for(int j = 0;j<seryNum;j++){
			GraphSery gs = new GraphSery();
			JSONObject sery = seryArray.getJSONObject(j);
			gs.setName(sery.getString("name"));
			gs.setExp(sery.getString("exp"));
			gs.setTipsExp(sery.getString("tip"));
			gsArray[j] = gs;
		}
		return gsArray;
	}
	/**
	 * 应用DMGraphProperty，同时生成新的图形
	 * */
	private INormalCell setDMGraph(INormalCell inc, CellXML cellXML) {		
		// The chart JSON is either a single object or two objects separated by -_-. In the
		// two-part form both parts must have categories, and the second drives a column-line
		// graph. extProp and extPropertyArray are read only from the single-object form.
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();
		String jsonStr = "";
		JSONObject jsonobj = null,secondJsonObj = null;
		JSONArray categoryArr = null,secondCategoryArr = null;
		JSONArray extPropArray = null;
		JSONArray extPropertyArray = null;
		
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				//two category groups are separated by -_-
				if(jsonStr.indexOf("-_-") != -1){
					// String.split drops trailing empty strings, so a trailing -_- with nothing
					// after it leaves one part and no second category array.
					jsonobj = new JSONObject(jsonStr.split("-_-")[0]);
					categoryArr = jsonobj.getJSONArray("categories");
					if(jsonStr.split("-_-").length>1){
						secondJsonObj = new JSONObject(jsonStr.split("-_-")[1]);
						secondCategoryArr = secondJsonObj.getJSONArray("categories");
					}else{
						secondCategoryArr = null;
					}
				}else{
					jsonobj = new JSONObject(jsonStr);
					if(jsonobj.has("categories")){
						categoryArr = jsonobj.getJSONArray("categories");
					}
					
					if(jsonobj.has("extProp")){
						extPropArray = jsonobj.getJSONArray("extProp");
					}
					
					if(jsonobj.has("extPropertyArray")){
						extPropertyArray = jsonobj.getJSONArray("extPropertyArray");
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// With no categories but an extProp array, the graph is built only from the
				// arguments listed in extProp. Otherwise the designer property generates a single
				// or column-line graph, and the extPropertyArray entries are appended as extra
				// arguments.
				if(categoryArr == null && extPropArray!=null){
					//handle DMGArgs
					DMGraphProperty dmg = new DMGraphProperty();
					dmg.setDMGraphArgs(buildGraphArgs(extPropArray));
					dmg.setChartName(dmgp.getGraphType());
					dmg.setImageType(Byte.parseByte(dmgp.getImageType()));
					inc.setDMGraphProperty(dmg);
				}else{
					DMGraphProperty dmg = null;
					if(secondCategoryArr == null){
						dmg = dmgp.generateDMGGraphProperty(categoryArr, dmgp.getGraphType(), dmgp.getImageType());
					}else{
						dmg = dmgp.generateDMGGraphPropertyColLine(categoryArr, secondCategoryArr, dmgp.getGraphType(), dmgp.getImageType());
					}
					//添加扩展属性到dmg的arguments
					appendExtGraphArgs(extPropertyArray, dmg);
					inc.setDMGraphProperty(dmg);
				}
				// Parameter values are converted in both cases. A JSONException from any step is
				// printed, and the cell keeps what was set before it.
				setGraphParamValues(inc,dmgp);		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return inc;
	}
	
	/**
	 * Existing arguments come first, followed by one argument per entry built from name, title,
	 * numeric type and exp. The array is set after every entry, so the final array holds all of
	 * them; an error partway leaves the entries added up to that point.
	 */
	private void appendExtGraphArgs(JSONArray extPropertyArray,DMGraphProperty dmg) throws JSONException{
	    //appends the extra series arguments to the existing graph arguments
	    if(extPropertyArray != null){
	        List<DMGraphArg> argList = new ArrayList<DMGraphArg>();
	        DMGraphArg[] graphArgArray = dmg.getDMGraphArgs();
	        if(graphArgArray == null){
	            graphArgArray = new DMGraphArg[0];
	        }
	        for (int i = 0; i < graphArgArray.length; i++) {
	            argList.add(graphArgArray[i]);
	        }
	        for(int m = 0;m<extPropertyArray.length();m++){
                JSONObject object = extPropertyArray.getJSONObject(m);
                DMGraphArg arg = new DMGraphArg();
                arg.setArgName(object.getString("name"), object.getString("title"), Integer.valueOf(object.getString("type")));
                arg.setExp(object.getString("exp"));
                argList.add(arg);
                dmg.setDMGraphArgs(argList.toArray(new DMGraphArg[0]));
            }
	    }
	}
	
	/**
	 * Each extProp entry supplies rqprop, name, type as a numeric string, and exp. A missing key
	 * or a non-numeric type throws.
	 */
	private DMGraphArg[] buildGraphArgs(JSONArray extPropArray) throws JSONException{
		List<DMGraphArg> rlt = new ArrayList<DMGraphArg>();
		for (int i = 0; i < extPropArray.length(); i++) {
			JSONObject jsObject = extPropArray.getJSONObject(i);
			DMGraphArg arg = new DMGraphArg();
			arg.setArgName(jsObject.getString("rqprop"), jsObject.getString("name"), Integer.valueOf(jsObject.getString("type")));
			arg.setExp(jsObject.getString("exp"));
			rlt.add(arg);
		}	
		return rlt.toArray(new DMGraphArg[0]);
	}

	/**
	 * Clears the designer cell's image bytes; each chart helper calls this before reading the
	 * chart property.
	 */
	private void initCellXML(CellXML cellXML) {
		cellXML.setImgarray(null);
	}
	
	
	/**
	 * This quotes each chart parameter by the type of the first entry in the type list with the
	 * same name. Names with no match are kept only if listed in CHART_FIELD_NAMES.
	 */
	private void setGraphParamValues(INormalCell cell, DMGraphProp dmgp) throws JSONException {
		DMParamValues dmParamValues = new DMParamValues();
		List paramValues = dmgp.getParamValues();
		// The type list is read from this graph type's PropertiesDefine JSON file on every call.
		List paramTypeValues = loadChartPropertyTypes(dmgp.getGraphType());
		for(int m=0;m<paramValues.size();m++){
			PropertyVO pvo = (PropertyVO)paramValues.get(m);
			for(int n=0;n<paramTypeValues.size();n++){
				String tempValue = pvo.getValue();
				PropertyVO typePvo = (PropertyVO)paramTypeValues.get(n);
				// CategoriesExp never matches and is not a chart field name, so it is left out.
				// The first matching type entry decides the conversion and ends the inner loop.
				if(typePvo.getName().equals(pvo.getName())&&!"CategoriesExp".equals(typePvo.getName())){
					// For type 1 values: text already in double quotes stays as is. Text starting
					// with = or @ has its first character stored separately, quoted, under
					// exp_<name>, and the rest is kept, so =A1 gives exp_title "=" and value A1.
					// Text in [ ] stays whole. Anything else is wrapped in quotes, so Sales
					// becomes "Sales".
					if("1".equals(typePvo.getType())){ //如果是字符型则在两边加"",则整个字符串都将转为字符串
						if(tempValue.startsWith("\"")&& tempValue.endsWith("\"")){
							//不处理
						}else if(tempValue.startsWith("=")||tempValue.startsWith("@")||(tempValue.startsWith("[")&&tempValue.endsWith("]"))){//已是表达式
							if(!tempValue.startsWith("[")&& !tempValue.endsWith("]")){ //对于[]型
								dmParamValues.put("exp_"+ pvo.getName(), "\"" + tempValue.substring(0, 1) + "\"");
								tempValue = tempValue.substring(1);
							}
						}else{						 
							tempValue = "\"" + tempValue+ "\"";
						}						
					}
					else if(("5".equals(typePvo.getType())||"50".equals(typePvo.getType()))
							&&(!"legendfile".equals(typePvo.getName())||!"".equals(tempValue))){//如果是下拉框则判断是否是数值型的，如果不是则在两边加""
						// For drop-down types 5 and 50, skipped for an empty legendfile: a
						// non-empty legendfile is quoted, an empty legendlocate stays empty, and
						// titlelocate is parsed as an integer again, so 03 becomes 3. Other
						// non-numeric values are quoted unless already quoted, and numeric text
						// such as 12.5 stays bare.
						if("legendfile".equals(typePvo.getName())&&!"".equals(tempValue)){
							tempValue = "\"" + tempValue+ "\"";
						}else if("legendlocate".equals(typePvo.getName())&&"".equals(tempValue)){
							
						}else if("titlelocate".equals(typePvo.getName())){
							tempValue = Integer.parseInt(pvo.getValue()) + "";
						}else if(!isNumeric(tempValue)){
					    	if(!(tempValue.startsWith("\"")&& tempValue.endsWith("\""))) 
					    		tempValue = "\"" + tempValue+ "\""; 
					    }
					}
					// Time bounds are stored only when non-empty. minValue and maxValue always get
					// an entry, and an empty one becomes the quoted empty string "".
					if("timeminValue".equals(typePvo.getName()) || "timemaxValue".equals(typePvo.getName())){
						if(tempValue != null && !"".equals(tempValue))
						dmParamValues.put(pvo.getName(), tempValue);
					}else if("minValue".equals(pvo.getName())||"maxValue".equals(pvo.getName())){
						if(tempValue != null && !"".equals(tempValue))
						dmParamValues.put(pvo.getName(), tempValue);
						else
						dmParamValues.put(pvo.getName(), "\"\"");
					}else{//其余的直接添加
						dmParamValues.put(pvo.getName(), tempValue);
					}
					break;
				}else{
					if(isChartFieldName(pvo.getName())){
						dmParamValues.put(pvo.getName(), tempValue);
					}
				}
			}
		}
		cell.getDMGraphProperty().setParamValues(dmParamValues);
	}
	
	/**
	 * This is true only for names listed in CHART_FIELD_NAMES.
	 */
	private boolean isChartFieldName(String value){
		boolean rlt = false;
		for (String temp: CHART_FIELD_NAMES) {
			if(temp.equals(value)){
				rlt = true;
				break;
			}
		}
		return rlt;
	}
	
	/**
	 * Anything Double.parseDouble accepts counts as numeric, such as 12, -0.5, 1e3, NaN or
	 * Infinity. Empty text and null do not.
	 */
	private boolean isNumeric(String s){
		boolean isNumber = true;
	    try{
	       Double.parseDouble(s);
	    }catch(Exception e){
	       isNumber = false;
	    }
	    return isNumber;		
	}

	/**
	 * 创建存储过程数据集
	 */
	private com.ixbeto.report4.usermodel.DataSetConfig createProcDataSetConfig(ReportDefine2 rd2, DataSetConfig dsc) {
		//把DataSetConfig赋值给ProcDataSetConfig
		ProcDataSetConfig pdsc = new ProcDataSetConfig();
		// Copies name, data source, procedure text and listener class. Begin and end rows are set
		// only when non-empty.
		pdsc.setName(dsc.getName());
		pdsc.setDataSourceName(dsc.getDataSourceName());
		pdsc.setSQL(dsc.getSql());
		pdsc.setListenerClass(dsc.getDataSetFactoryName());
		if(dsc.getBeginRow() != null && !"".equals(dsc.getBeginRow())){
			pdsc.setBeginRow(dsc.getBeginRow());
		}
		if(dsc.getEndRow() != null && !"".equals(dsc.getEndRow())){
			pdsc.setEndRow(dsc.getEndRow());
		}
		List paramList = dsc.getParams();
		//参数
		for (Iterator pi = paramList.iterator(); pi.hasNext();) {
			Param param = (Param)pi.next();
			String dsParamStr = param.getParamExp();
			// A parameter expression gets a leading @ when it has none, so p1 becomes @p1. Data
			// type and mode must parse as bytes.
			if(!dsParamStr.startsWith("@")){
				dsParamStr = "@" + dsParamStr;
			}
			//将参数加到数据集
			pdsc.addParam(dsParamStr, 
					Byte.parseByte(param.getDataType()), 
					Byte.parseByte(param.getParamMode()), 
					param.getOutPutName());
			//将参数加到报表主类
			ParamMetaData pmd = rd2.getParamMetaData();
			if(pmd == null){
				pmd = new ParamMetaData();
			}
			// Each parameter name is added to the report parameters once, found by a linear scan.
			// A new entry gets data type 0 when its data type is empty, and parameter type 0 when
			// that is null or empty.
			boolean has = false;
			int hasCount = pmd.getParamCount();
			if(hasCount > 0){
				for (int i = 0; i < hasCount; i++) {
					com.ixbeto.report4.usermodel.Param p = pmd.getParam(i);
					if(p.getParamName().equals(param.getParamName())){
						has = true;
						break;
					}
				}
			}
			if(!has){
				com.ixbeto.report4.usermodel.Param paramRq = new com.ixbeto.report4.usermodel.Param();
				paramRq.setParamName(param.getParamName());
				paramRq.setValue(param.getValue());
				
				byte type = 0;
				if(!"".equals(param.getDataType())){
					type = Byte.parseByte(param.getDataType());
				}
				paramRq.setDataType(type);
				byte paramType = 0;
				if(param.getParamType() != null && !"".equals(param.getParamType())){
					paramType = Byte.parseByte(param.getParamType());
				}
				paramRq.setParamType(paramType);
				pmd.addParam(paramRq);
			}
			// The metadata is set back after every parameter, which also attaches a newly created
			// object on the first pass.
			rd2.setParamMetaData(pmd);
		}
		return pdsc;
	}

	/**
	 * 创建txt数据集
	 */
	private com.ixbeto.report4.usermodel.DataSetConfig createTxtDataSetConfig(DataSetConfig dsc, String reportName) {
		//把DataSetConfig赋值给TxtDataSetConfig
		TxtDataSetConfig tdsc = new TxtDataSetConfig();
		// Text sets are read as UTF-8. A private set gets a generated file written next to its
		// descriptor; any other role uses the file name given by the designer.
		tdsc.setName(dsc.getName());
		tdsc.setEncoding("UTF-8");
		tdsc.setDataSourceName(dsc.getDataSourceName());
		String fileName = "";
		if("private".equals(dsc.getRoleType())){
			fileName = txtDataSetFileName(dsc,reportName);
		}else{
			fileName = dsc.getFileName();
		}
		tdsc.setFileName(fileName);
		return tdsc;
	}
	/**
	 * An explicit file name wins, and nothing is written. Otherwise, for report sales, source db
	 * and set s1, the data goes to <dir>sales_db_s1_txt.txt and the descriptor to
	 * <dir>sales_db_s1.xml, where <dir> is NGRPathUtils.getDataSetXMLFilePath(). A report name
	 * with slashes puts the files in subdirectories; that is allowed only while both paths stay
	 * inside the directory, otherwise an IllegalArgumentException aborts the save.
	 */
	private String txtDataSetFileName(DataSetConfig dsc,String reportName){
		String rlt = "";
		reportName = reportName.endsWith(".raq")?reportName.substring(0, reportName.length()-4):reportName;
		if(dsc.getFileName() != null && !"".equals(dsc.getFileName())){
			rlt = dsc.getFileName();
		}else{
			rlt = NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + "_txt"+ ".txt";	
			String xmlFilePath =  NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + ".xml";
			String baseDir = PathUtils.getAppPhyPath() + NGRPathUtils.getDataSetXMLFilePath();
			if(!isInsideDir(baseDir, PathUtils.getAppPhyPath()+rlt) || !isInsideDir(baseDir, PathUtils.getAppPhyPath()+xmlFilePath)){
				throw new IllegalArgumentException("Invalid data set file name: " + reportName);
			}
			// rlt is relative to the application, so it is prefixed for writing. writeDataSetDescriptor takes the
			// relative path and adds the prefix itself. The relative form is also what goes into
			// the descriptor and is returned.
			writeTxtDataFile(dsc, PathUtils.getAppPhyPath()+rlt);
			writeDataSetDescriptor(dsc,xmlFilePath);
		}
		return rlt;
	}
	
	/**
	 * Same scheme as txtDataSetFileName, with the data file named <dir>sales_db_s1_xml.xml. The
	 * descriptor name has no type part, so a text set and an XML set with the same report, source
	 * and name use the same descriptor file.
	 */
	private String xmlDataSetFileName(DataSetConfig dsc,String reportName){
		String rlt = "";
		reportName = reportName.endsWith(".raq")?reportName.substring(0, reportName.length()-4):reportName;
		if(dsc.getFileName() != null && !"".equals(dsc.getFileName())){
			rlt = dsc.getFileName();
		}else{
			rlt = NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + "_xml"+ ".xml";
			String xmlFilePath =  NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + ".xml";
			String baseDir = PathUtils.getAppPhyPath() + NGRPathUtils.getDataSetXMLFilePath();
			if(!isInsideDir(baseDir, PathUtils.getAppPhyPath()+rlt) || !isInsideDir(baseDir, PathUtils.getAppPhyPath()+xmlFilePath)){
				throw new IllegalArgumentException("Invalid data set file name: " + reportName);
			}
			writeXmlDataFile(dsc, PathUtils.getAppPhyPath()+rlt);
			writeDataSetDescriptor(dsc,xmlFilePath);
		}
		return rlt;
	}
	
	/**
	 * Canonical paths resolve .. segments and symbolic links before the comparison. The base gets
	 * a trailing separator for the prefix test, so with base /app/ds the path /app/ds/a.xml passes
	 * and /app/ds2/a.xml does not. Any IOException counts as outside.
	 */
	private boolean isInsideDir(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void writeDataSetDescriptor(DataSetConfig dsc,String filePath){
		FileOutputStream out = null;
		try {
			File txtFile = new File(PathUtils.getAppPhyPath()+filePath);
			// An existing file is deleted and a missing one is created; either way the stream
			// opened next starts with an empty file.
			if(!txtFile.exists()){
				txtFile.createNewFile();
			}else{
				txtFile.delete();
			}
			out=new FileOutputStream(txtFile);
			String result = "<dataset name=\"" + dsc.getName() +"\" datasource=\"" + dsc.getDataSourceName() +"\" type=\"txt\" version=\"1.0\">";
			// getBytes() here uses the platform default charset, while writeXmlDataFile and writeTxtDataFile write UTF-8.
			out.write(result.getBytes());
			result = "<file>" + filePath + "</file>";
			out.write(result.getBytes());
			result = "</dataset>";
			out.write(result.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the private data as UTF-8 XML in the form
	 * <rows><colname>…</colname><coltype>…</coltype><row>…</row>…</rows>. Errors are printed;
	 * closing the writer also closes the file stream.
	 */
	private void writeXmlDataFile(DataSetConfig dsc,String filePath){
		FileOutputStream out = null;
		OutputStreamWriter writer = null;
		try {
			File txtFile = new File(filePath);
			if(!txtFile.exists()){
				txtFile.createNewFile();
			}else{
				txtFile.delete();
			}
			out=new FileOutputStream(txtFile);
			writer = new OutputStreamWriter(out,"UTF-8");
			String result = "<rows>";
			writer.write(result);
			writer.write(buildColNamesXml(dsc));
			writer.write(buildColTypesXml(dsc));
			writer.write(buildRowsXml(dsc));
			result = "</rows>";
			writer.write(result);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(writer != null){
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One col element per column title, holding the title's value, for example
	 * <colname><col>id</col><col>name</col></colname>. buildColTypesXml walks the same titles in
	 * the same order and writes their types.
	 */
	private String buildColNamesXml(DataSetConfig dsc){
		StringBuffer rlt = new StringBuffer();
		rlt.append("<colname>");
		for (int i = 0; i < dsc.getColtitles().size(); i++) {
			rlt.append("<col>"+((PropertyVO)dsc.getColtitles().get(i)).getValue() +"</col>");
		}
		rlt.append("</colname>");
		return rlt.toString();
	}
	
	private String buildColTypesXml(DataSetConfig dsc){
		StringBuffer rlt = new StringBuffer();
		rlt.append("<coltype>");
		for (int i = 0; i < dsc.getColtitles().size(); i++) {
			rlt.append("<col>"+((PropertyVO)dsc.getColtitles().get(i)).getType() + "</col>");
		}	
		rlt.append("</coltype>");
		return rlt.toString();
	}
	
	/**
	 * Each value entry is one tab-separated row, and every field is escaped and wrapped in col; so
	 * a<TAB>b&c gives <row><col>a</col><col>b&amp;c</col></row>. String.split drops trailing empty
	 * fields, so a row ending in tabs loses those empty columns.
	 */
	private String buildRowsXml(DataSetConfig dsc){
		StringBuffer rlt = new StringBuffer();
		for (int i = 0; i < dsc.getValues().size(); i++) {
			String[] valueArray = ((String)dsc.getValues().get(i)).split("\t");
			rlt.append("<row>");
			for (int j = 0; j < valueArray.length; j++) {
				rlt.append("<col>"+ escapeXml(valueArray[j])+"</col>");
			}
			rlt.append("</row>");
		}
		return rlt.toString();
	}

	/**
	 * The & is replaced first, so the & in the entities added for < and > is not escaped a second
	 * time. Quotes are left unchanged, which is enough for element text.
	 */
	private static String escapeXml(String s){
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Writes the text of the content element of the designer's XML info as UTF-8, replacing any
	 * existing file. Errors are printed, not thrown.
	 */
	private void writeTxtDataFile(DataSetConfig dsc,String filePath){
		FileOutputStream out = null;
		try {
			File txtFile = new File(filePath);
			if(!txtFile.exists()){
				txtFile.createNewFile();
			}else{
				txtFile.delete();
			}
			out=new FileOutputStream(txtFile);
			out.write(readContentText(dsc.getXmlInfo()).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Parses the XML info with external entities and external DTD loading off, and returns the
	 * text of the root's content child. Any failure, including empty XML info for which
	 * toInputStream returns null, leaves the result empty; a document without a content element
	 * yields null.
	 */
	private String readContentText(String xmlInfo){
		String rlt = "";
		InputStream is = null;
		try {
			is = toInputStream(xmlInfo);
			SAXBuilder builder = new SAXBuilder(false);
			//no external entities or DTDs are loaded
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(new InputStreamReader(is, "UTF-8"));
			Element rootElement = doc.getRootElement();
			rlt = rootElement.getChildText("content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}



    /**
     * 将一个字符串转化为输入流
     */
    private static InputStream toInputStream(String sInputString) {
        // Returns a UTF-8 byte stream of the text, or null when the text is null or only
        // whitespace.
        if (sInputString != null && !sInputString.trim().equals("")) {
            try {
                return new ByteArrayInputStream(sInputString
                        .getBytes("UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 生成XML数据集配置
     */
    private com.ixbeto.report4.usermodel.DataSetConfig createXmlDataSetConfig(DataSetConfig dsc, String reportName) {
        // XML sets are read as UTF-8. The file name set here from the designer is overwritten
        // below by the chosen branch, which generates files for private sets as xmlDataSetFileName
        // describes.
        XMLDataSetConfig xdsc = new XMLDataSetConfig();
        xdsc.setName(dsc.getName());
        xdsc.setDataSourceName(dsc.getDataSourceName());
        xdsc.setEncoding("UTF-8");
        xdsc.setFileName(dsc.getFileName());

        String fileName = "";
        if ("private".equals(dsc.getRoleType())) {
            fileName = xmlDataSetFileName(dsc, reportName);
        } else {
            fileName = dsc.getFileName();
        }
        xdsc.setFileName(fileName);
        return xdsc;
    }

    /**
     * The factory class comes from the designer's class name. The arguments are all parameters
     * followed by all macros, with no extra slot, so three parameters and two macros give five
     * entries. Parameters and macros join the report metadata only when their name is not there
     * yet, as in createSapDataSetConfig.
     */
    private com.ixbeto.report4.usermodel.DataSetConfig createCustomDataSetConfig(ReportDefine2 rd2, DataSetConfig dsc) {
        //自定义
        CustomDataSetConfig cdsc = new CustomDataSetConfig();

        cdsc.setName(dsc.getName());
        cdsc.setDataSourceName(dsc.getDataSourceName());
        cdsc.setFactoryClass(dsc.getClassName());

        List<Param> paramList = dsc.getParams();
        List<com.ixrotor.flexdesigner.vo.Macro> macroList = dsc.getMacros();

        ParamMetaData pmd = rd2.getParamMetaData();
        MacroMetaData mmd = rd2.getMacroMetaData();
        if (pmd == null)
            pmd = new ParamMetaData();

        int size = 0;
        if (null != paramList) {
            size += paramList.size();
        }
        if (null != macroList) {
            size += macroList.size();
        }
        String[] argNames = new String[size];
        String[] argValues = new String[size];
        int index = 0;
        if (paramList != null) {
            Iterator pi = paramList.iterator();
            while (pi.hasNext()) {
                Param param = (Param) pi.next();
                argNames[index] = param.getParamName();
                argValues[index++] = param.getValue();

                //为空才添加进rq.pmd
                if (pmd.getParam(param.getParamName()) == null) {
                    com.ixbeto.report4.usermodel.Param pa = new com.ixbeto.report4.usermodel.Param();
                    pa.setParamName(param.getParamName());
                    pa.setDescription(param.getDescription());
                    pa.setParamType(Byte.parseByte(param.getParamType()));
                    pa.setValue(param.getValue());

                    //添加数据类型
                    pa.setDataType(Byte.parseByte(param.getDataType()));

                    pmd.addParam(pa);
                }
            }
        }
        if (macroList != null) {
            Iterator pi = macroList.iterator();
            while (pi.hasNext()) {
                com.ixrotor.flexdesigner.vo.Macro macro = (com.ixrotor.flexdesigner.vo.Macro) pi.next();
                String macroName = macro.getMacroName();
                String macroValue = macro.getValue();
                String relation = macro.getRelation();
                argNames[index] = macro.getMacroName();
                //如果关联值为空,则使用macro内容替换
                argValues[index++] = "".equals(relation) ? macroValue : relation;
                if (mmd.getMacro(macroName) == null) {
                    Macro ma = new Macro();
                    ma.setMacroName(macroName);
                    ma.setType(Byte.parseByte(macro.getType()));
                    ma.setMacroValue(macroValue);
                    mmd.addMacro(ma);
                }
            }
        }
        cdsc.setArgNames(argNames);
        cdsc.setArgValues(argValues);
        rd2.setParamMetaData(pmd);

        return cdsc;
    }

    /**
     * Uses a fixed "excel" data-set factory and passes only the parameters as arguments. With a
     * null parameter list the config gets no arguments and the report's parameter metadata is left
     * unchanged.
     */
    private com.ixbeto.report4.usermodel.DataSetConfig createExcelDataSetConfig(ReportDefine2 rd2, DataSetConfig dsc) {
        //自定义
        CustomDataSetConfig cdsc = new CustomDataSetConfig();

        cdsc.setName(dsc.getName());
        cdsc.setDataSourceName(dsc.getDataSourceName());
        cdsc.setFactoryClass("com.ixrotor.impl.dataset.ExcelDataSet");

        List paramList = dsc.getParams();
        ParamMetaData pmd = rd2.getParamMetaData();
        if (pmd == null)
            pmd = new ParamMetaData();

        int size = 0;
        if (null != paramList) {
            size = paramList.size();
            String[] argNames = new String[size];
            String[] argValues = new String[size];
            int index = 0;
            Iterator pi = paramList.iterator();
            while (pi.hasNext()) {
                Param param = (Param) pi.next();
                argNames[index] = param.getParamName();
                argValues[index++] = param.getValue();

                //为空才添加进rq.pmd
                if (pmd.getParam(param.getParamName()) == null) {
                    com.ixbeto.report4.usermodel.Param pa = new com.ixbeto.report4.usermodel.Param();
                    pa.setParamName(param.getParamName());
                    pa.setDescription(param.getDescription());
                    pa.setParamType(Byte.parseByte(param.getParamType()));
                    pa.setValue(param.getValue());

                    //添加数据类型
                    pa.setDataType(Byte.parseByte(param.getDataType()));

                    pmd.addParam(pa);
                }
            }

            cdsc.setArgNames(argNames);
            cdsc.setArgValues(argValues);
            rd2.setParamMetaData(pmd);
        }
        return cdsc;
    }

    /**
     * 生成内建数据集配置
     */
    private com.ixbeto.report4.usermodel.DataSetConfig createBuiltinDataSetConfig(DataSetConfig dsc) {
        // Column names and types are paired by index over the type list, so the name list must be
        // at least as long, and each type must parse as a byte. Rows are lists of strings copied
        // into a grid as wide as the type list: a shorter row leaves null cells at the end, and a
        // longer row throws ArrayIndexOutOfBoundsException.
        BuiltinDataSetConfig bidsc = new BuiltinDataSetConfig();
        bidsc.setName(dsc.getName());
        bidsc.setDataSourceName(dsc.getDataSourceName());

        List colNameXML = dsc.getColNames();
        List colTypeXML = dsc.getColTypes();
        String[] colNames = new String[colTypeXML.size()];
        byte[] colTypes = new byte[colTypeXML.size()];
        for (int i = 0; i < colTypeXML.size(); i++) {
            String type = (String) colTypeXML.get(i);
            colTypes[i] = Byte.parseByte(type);
            colNames[i] = (String) colNameXML.get(i);
        }
        bidsc.setColNames(colNames);
        bidsc.setColTypes(colTypes);

        List values = dsc.getValues();
        String[][] values2RAQ = new String[values.size()][colTypeXML.size()];
        for (int i = 0; i < values.size(); i++) {
            List rowValues = (List) values.get(i);
            for (int j = 0; j < rowValues.size(); j++) {
                values2RAQ[i][j] = (String) rowValues.get(j);
            }
        }
        bidsc.setValues(values2RAQ);
        return bidsc;
    }

    /**
     * Complex SQL sets take their SQL, listener class and optional begin and end rows from the
     * designer, and their parameters through addSqlParams.
     */
    private CSQLDataSetConfig createCSQLDataSetConfig(ReportDefine2 rd2, DataSetConfig dsc) {
        CSQLDataSetConfig sqlDsc = new CSQLDataSetConfig();
        sqlDsc.setName(dsc.getName());
        sqlDsc.setDataSourceName(dsc.getDataSourceName());
        sqlDsc.setSQL(dsc.getSql());
        sqlDsc.setListenerClass(dsc.getDataSetFactoryName());
        if (dsc.getBeginRow() != null && !"".equals(dsc.getBeginRow()))
            sqlDsc.setBeginRow(dsc.getBeginRow());
        if (dsc.getEndRow() != null && !"".equals(dsc.getEndRow()))
            sqlDsc.setEndRow(dsc.getEndRow());
        List paramList = dsc.getParams();

        addSqlParams(sqlDsc, paramList);

        return sqlDsc;
    }

    private void inlineParamsInMacros(List paramList, MacroMetaData mmd) {
        // 宏值中引用的非数据集参数替换为参数表达式
        if (paramList != null && mmd != null) {
            for (int i = 0; i < mmd.getMacroCount(); i++) {
                Macro macro = mmd.getMacro(i);
                //宏:字符替换型
                if (macro.getType() == 1) {
                    String macroValue = macro.getMacroValue();
                    Iterator pi = paramList.iterator();
                    while (pi.hasNext()) {
                        Param param = (Param) pi.next();
                        if (param.isDsParam()) continue;
                        String paramName = param.getParamName();
                        if (macroValue.indexOf("@" + paramName) != -1) {
                            macroValue = macroValue.replaceAll(Pattern.quote("@" + paramName) + "(?![\\p{L}\\p{N}_])", param.getParamExp());
                            macro.setMacroValue(macroValue);
                        }
                    }
                }
            }
        }
    }

    private String inlineParams(List paramList, String paramExp) {
        String rlt = paramExp;
        Iterator pi = paramList.iterator();
        while (pi.hasNext()) {
            Param param = (Param) pi.next();
            if (param.isDsParam()) continue;

            String paramName = "@" + param.getParamName();
            if (rlt.indexOf(paramName) != -1) {
                rlt = rlt.replaceAll(Pattern.quote(paramName) + "(?![\\p{L}\\p{N}_])"
                        , "(" + ("".equals(param.getParamExp()) ? param.getValue() : param.getParamExp()) + ")");
            }
        }

        return rlt.toString();
    }

    /**
     * Only data-set parameters are added, in list order. Each uses its expression, or its value
     * when the expression is empty. For parameter type 1 the other parameters it references are
     * inlined first. The data type must parse as a byte, and the parameter type must not be null.
     */
    private void addSqlParams(SQLDataSetConfig sqlDsc, List paramList) {
        if (paramList != null) {
            Iterator pi = paramList.iterator();
            while (pi.hasNext()) {
                Param param = (Param) pi.next();
                if (!param.isDsParam())
                    continue;

                String dsParamStr = param.getParamExp();
                if ("".equals(dsParamStr))
                    dsParamStr = param.getValue();

                if (param.getParamType().equals("1"))
                    dsParamStr = inlineParams(paramList, dsParamStr);

                sqlDsc.addParam(dsParamStr, Byte.valueOf(param.getDataType()));
            }
        }
    }

    /**
     * The schema 全部 is stored as an empty schema; any other schema is kept as given.
     */
    private com.ixbeto.report4.usermodel.DataSetConfig createSQLDataSetConfig(DataSetConfig dsc) {
        com.ixbeto.report4.usermodel.DataSetConfig sqlDsc = new SQLDataSetConfig();
        sqlDsc.setName(dsc.getName());
        sqlDsc.setDataSourceName(dsc.getDataSourceName());
        ((SQLDataSetConfig) sqlDsc).setSQL(dsc.getSql());
        ((SQLDataSetConfig) sqlDsc).setSchema("全部".equals(dsc.getSchema()) ? "" : dsc.getSchema());
        addSqlParams((SQLDataSetConfig) sqlDsc, dsc.getParams());
        return sqlDsc;
    }

    /**
     * 填写xml参数和定义参数
     */
    @SuppressWarnings("unchecked")
    private void fillParamsAndMacros(ReportXML report, ReportDefine2 rd2) {
        // Existing paramFeature and macroFeature entries are decoded from Base64 and added to, so
        // calling this again on the same map makes those arrays longer.
        List params = report.getParams();
        List macros = report.getMacros();
        Map customerProMap = rd2.getCustomProperties();

        //参数处理
        JSONArray paramArray = null;
        JSONArray macroArray = null;
        try {
            if (customerProMap.get("paramFeature") == null) {
                paramArray = new JSONArray();
            } else {
                paramArray = new JSONArray(Base64Util.Base64Decode(customerProMap.get("paramFeature").toString()));
            }
            if (customerProMap.get("macroFeature") == null) {
                macroArray = new JSONArray();
            } else {
                macroArray = new JSONArray(Base64Util.Base64Decode(customerProMap.get("macroFeature").toString()));
            }
            if (params != null && params.size() > 0) {
                // A new ParamMetaData replaces whatever the definition had. Each designer
                // parameter is added in list order and summarized in paramFeature as a JSON string
                // element rather than a nested object.
                ParamMetaData pmd = new ParamMetaData();
                Param v5Param;
                for (Iterator iter = params.iterator(); iter.hasNext(); ) {
                    JSONObject paramObj = new JSONObject();
                    v5Param = (Param) iter.next();
                    paramObj.put("isShowInCommonQuery", v5Param.isShowInCommonQuery());
                    paramObj.put("editStyle", v5Param.getEditStyle());
                    paramObj.put("paramName", v5Param.getParamName());
                    // paramType and dataType must parse as bytes. A failure is a
                    // NumberFormatException, which this method's JSONException handler does not
                    // catch, so it ends the whole conversion.
                    paramObj.put("paramType", Byte.parseByte(v5Param.getParamType()));
                    paramObj.put("dataType", Byte.parseByte(v5Param.getDataType()));
                    paramArray.put(paramObj.toString());

                    com.ixbeto.report4.usermodel.Param paramRq = new com.ixbeto.report4.usermodel.Param();
                    paramRq.setParamName(v5Param.getParamName());
                    paramRq.setDescription(v5Param.getDescription());
                    paramRq.setDataType(Byte.parseByte(v5Param.getDataType()));
                    // Precision and scale are optional. Nullable is true only for the exact string
                    // "true".
                    if (v5Param.getPrecision() != null) {
                        paramRq.setPrecision(Short.parseShort(v5Param.getPrecision()));
                    }
                    if (v5Param.getScale() != null) {
                        paramRq.setScale(Short.parseShort(v5Param.getScale()));
                    }
                    paramRq.setNullable("true".equals(v5Param.getNullAble()));
                    paramRq.setFormat(v5Param.getFormat());
                    paramRq.setValue(v5Param.getValue());


                    if (v5Param.getParamType() != null) paramRq.setParamType(Byte.parseByte(v5Param.getParamType()));
                    pmd.addParam(paramRq);
                }
                rd2.setParamMetaData(pmd);
                // paramFeature is rewritten only when the report has parameters.
                customerProMap.put("paramFeature", Base64Util.Base64Encode(paramArray.toString()));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //宏处理:数据集过滤条件中的宏名为"数据集名_macro"
        if (macros != null && macros.size() > 0) {
            List<String> dataSetNameList = new ArrayList<String>();
            List datasets = report.getDatasets();
            if (datasets != null && datasets.size() > 0) {
                DataSetConfig dsc;
                for (Iterator iter = datasets.iterator(); iter.hasNext(); ) {
                    dsc = (DataSetConfig) iter.next();
                    // Names in the form <data set>_macro, with the data-set name trimmed, mark
                    // filter macros; for example, set orders gives orders_macro. Those macros are
                    // saved with the fixed value ' 2=2 ', spaces included, instead of the designer
                    // value.
                    dataSetNameList.add(dsc.getName().trim() + "_macro");
                }
            }//end if
            MacroMetaData mmd = new MacroMetaData();
            for (Iterator iter = macros.iterator(); iter.hasNext(); ) {
                com.ixrotor.flexdesigner.vo.Macro macroXML = (com.ixrotor.flexdesigner.vo.Macro) iter.next();
                JSONObject macroObj = new JSONObject();
                try {
                    macroObj.put("isShowInCommonQuery", macroXML.isShowInCommonQuery());
                    macroObj.put("macroName", (Object) macroXML.getMacroName());
                    String editStyle = macroXML.getEditStyle();
                    if (editStyle == null || "null".equals(editStyle)) {
                        editStyle = "";
                    }
                    macroObj.put("editStyle", editStyle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Macro macroRq = new Macro();
                macroRq.setDescription(macroXML.getDescription());
                macroRq.setMacroName(macroXML.getMacroName());
                // A macro with an empty name is skipped after its JSON summary is built but before
                // it is added, so it appears in neither macroFeature nor the metadata.
                if ("".equals(macroXML.getMacroName())) {
                    continue;
                }
                //如果是数据集过滤条件中的宏则macro中的值为"2=2"
                if (dataSetNameList.contains(macroXML.getMacroName())) {
                    macroRq.setMacroValue(" 2=2 ");
                } else {
                    macroRq.setMacroValue(macroXML.getValue());
                }
                macroRq.setType(Byte.parseByte(macroXML.getType()));
                macroArray.put(macroObj.toString());
                mmd.addMacro(macroRq);
            }
            customerProMap.put("macroFeature", Base64Util.Base64Encode(macroArray.toString()));
            // The macro metadata is replaced only when the report has macros; otherwise the
            // definition keeps whatever macro metadata it had.
            rd2.setMacroMetaData(mmd);
        }
        rd2.setCustomProperties(customerProMap);
    }

    /**
     * Stores all report-level checks as a JSON array string under totalValid, one object per check
     * built by genJsonFromVa. An empty list gives [].
     */
    private void fillTotalValids(ReportXML report, ReportDefine2 rd2) {
        List totalValids = report.getTotalValids();
        JSONArray ja = new JSONArray();
        Map totalValidMap = rd2.getCustomProperties();
        if (rd2.getCustomProperties() == null) {
            totalValidMap = new HashMap();
        }
        for (int i = 0; i < totalValids.size(); i++) {
            com.ixrotor.flexdesigner.vo.Validity va = (com.ixrotor.flexdesigner.vo.Validity) totalValids.get(i);
            ja.put(genJsonFromVa(va));
        }
        totalValidMap.put("totalValid", ja.toString());
        rd2.setCustomProperties(totalValidMap);
    }

    /**
     * Copies thirteen check fields into a JSON object. Null fields are left out by JSONObject.put,
     * and a JSON error returns the object built so far.
     */
    public JSONObject genJsonFromVa(com.ixrotor.flexdesigner.vo.Validity va) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("exp", va.getExp());
            jo.put("prompt", va.getPrompt());
            jo.put("checkNoDelay", va.getCheckNoDelay());
            jo.put("forceSubmit", va.getForceSubmit());
            jo.put("validType", va.getValidType());
            jo.put("foreColor", va.getForeColor());
            jo.put("backColor", va.getBackColor());
            jo.put("lineStyle", va.getLineStyle());
            jo.put("borderColor", va.getBorderColor());
            jo.put("lineType", va.getLineType());
            jo.put("lineWide", va.getLineWide());
            jo.put("sefJs", va.getSefJs());
            jo.put("faultCellType", va.getFaultCellType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

	
	
	/**
	 * Margins, alignment, orientation, zoom and the header, footer and title modes are numeric
	 * strings parsed on every call, so each must be present.
	 */
	private void fillPrintSetup(ReportXML report, ReportDefine2 rd2) {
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
		// Paper style 0 skips the layout and paper settings. Style 1 adds layout, grid counts and
		// rows per page; style 2 adds the repeated group-header flag and the table column count.
		// Any non-zero style sets the paper, with width and height only for paper 256.
		if(!"0".equals(paperStyle)){
			if("1".equals(paperStyle)){
				ps.setLayout(Byte.parseByte(report.getLayout()));
				// Layout column and row counts are parsed as bytes before widening, so each must
				// be between -128 and 127.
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
		// Background printing is on only for the exact string "true".
		ps.setBackGraphPrinted(report.getBackgraphPrinted().equals("true"));
		rd2.setPrintSetup(ps);
	}

	/**
	 * A background is attached only for a non-empty URL or class name. Display mode is 11 only for
	 * "11" and 10 otherwise; type is 0 only for "0" and 1 otherwise. The image bytes are stored
	 * with it.
	 */
	private void fillBackGraph(ReportXML report, ReportDefine2 rd2,String fileName) {
		// 背景图设置
		String urlStr = report.getBackgroundUrlOrClass();
		if (!"".equals(urlStr) && null != urlStr) {
			BackGraphConfig backGraphConfig = new BackGraphConfig();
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
	
	/**
	 * Every export flag is true unless its designer value is exactly "false", so a missing value
	 * turns it on. The Excel and PDF passwords are stored after PwdUtils.encrypt.
	 */
	private void fillExportConfig(ReportXML report, ReportDefine2 rd2) {
		ExportConfig expConfig = new ExportConfig();
		expConfig.setExcelHiddenColExported(!"false".equals(report.getExportHiddenCol()));
		expConfig.setExcelHiddenRowExported(!"false".equals(report.getExportHiddenRow()));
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
	 * Returns the first area whose inclusive row and column bounds contain the 1-based position,
	 * or null if none does.
	 */
	private Area findArea(int rowindex, short colindex, List areas){
		for(int i=0; i<areas.size(); i++){
			Area area = (Area)areas.get(i);
			if(rowindex>=area.getBeginRow() && rowindex<=area.getEndRow() && colindex>=area.getBeginCol() && colindex<=area.getEndCol()){
				return area;
			}
		}
		return null;
	}
	
	/**
	 * Looks only at the first area that contains the position, and is true only when the position
	 * is that area's top-left cell. A position in no area is not a corner.
	 */
	private boolean isAreaCorner(int rowindex, short colindex, List areas){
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
	
	private boolean isInArea(int rowindex, short colindex, List areas){
		for(int i=0; i<areas.size(); i++){
			Area area = (Area)areas.get(i);
			if(rowindex>=area.getBeginRow() && rowindex<=area.getEndRow() && colindex>=area.getBeginCol() && colindex<=area.getEndCol()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Converts the designer input settings into the report's InputProperty: the common flags
	 * first, then an edit config chosen by edit style (2 list box, 3 data window, 4 check box, 5
	 * radio box, 6 calendar, 7 upload, 8 tree, 12 custom, 101 extended). Each branch casts the
	 * designer's edit config to its own type, so a config of the wrong type throws.
	 */
	private InputProperty convertInputProperty(INormalCell cell, com.ixrotor.flexdesigner.vo.InputProperty inputProperty){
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
			// List-box items pair code and display values by index. Selected values are read at
			// the same index, but only when the selected array is non-empty, so it must then be as
			// long as the code list. The selected values and the extension JSON go into the
			// additional props as {"items":[...],"props":...}.
			for(int i=0;i<lb.getCodeValueArray().length;i++){
				llb.setItem(lb.getCodeValueArray()[i], lb.getDisValueArray()[i]);
				if(lb.getSelectValueArray().length>0){
					itemsSelectArray.put(lb.getSelectValueArray()[i]);
				}
			}
			JSONObject additional = new JSONObject();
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
			// A sort direction is true only for the word 允许 and false otherwise, and sort
			// expressions are copied in order. Rows per page and maximum page count must parse as
			// integers.
			ArrayList sortDescList = new ArrayList();
			for(String desc:dw.getSortDescArray()){
				sortDescList.add(Boolean.valueOf(desc.equals("允许")?true:false));
			}
			ddw.setSortDescList(sortDescList);
			ArrayList sortExpList = new ArrayList();
			for(String exp:dw.getSortExpArray()){
				sortExpList.add(exp);
			}
			ddw.setSortExpList(sortExpList);
			ddw.setUseRQ(dw.getControlEnhance());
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
			// The upload permission value is parsed as a short.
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
			
			// Tree options that DDTree has no fields for go into an additional-props JSON: child
			// select, search and partial-load settings, and one entry per node with parent column,
			// filter-source flag, data source and dynamic filters. Each filter source is split on
			// -_- and parts 1 and 2 become source and expression, so x-_-ds1-_-a>1 gives source
			// ds1 and expression a>1.
			try {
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
				// Node sort expressions and sort directions are strings separated by -_-, and a
				// direction is true only for 允许. A null string leaves that list unset.
				if(exp!=null){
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
		// is put, unconverted, into the cell's custom property map under key EDIT_CONFIG_KEY, and the returned
		// property gets a null edit config.
		if(editConfig==null){
			Object ipedit = inputProperty.getEditConfig();
			if (ipedit!=null) {								
				IByteMap cpm = cell.getCustomPropertiesMap();
				if(cpm == null){
					cpm = new ByteMap();
				}
				cpm.put(EDIT_CONFIG_KEY, ipedit);
			}
		}
		rlt.setEditConfig(editConfig);
		
		// The designer checks are copied with delay flag, expression and prompt; fillCells then
		// sets its own list on the cell in place of this one.
		ArrayList validityList = new ArrayList();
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
	 * Collects one entry per property of every group in the JSON from readChartPropertiesDefine. A missing "groups",
	 * "properties", "propName", "defaultValue" or "inputType" throws JSONException.
	 */
	private List loadChartPropertyTypes(String graphType) throws JSONException {
		String jsonStr = readChartPropertiesDefine(graphType);
		List list = new ArrayList();
		JSONObject jsonObj = new JSONObject(jsonStr);
		JSONArray jsonArr = jsonObj.getJSONArray("groups");
		for (int j = 0; j < jsonArr.length(); j++) {
			JSONObject groupObj = jsonArr.getJSONObject(j);
			JSONArray propertyArr = groupObj.getJSONArray("properties");
			for (int k = 0; k < propertyArr.length(); k++) {
				JSONObject propertyObj = propertyArr.getJSONObject(k);
				// Each entry holds propName as its name, defaultValue as its value and inputType
				// as its type, which setGraphParamValues compares against the chart parameters.
				list.add(newPropertyVO(propertyObj.getString("propName"),
						propertyObj.getString("defaultValue"), propertyObj
								.getString("inputType")));
			}
		}
		return list;
	}

	/**
	 * 读取图形属性定义文件
	 * @param graphType
	 * @return
	 */
	private String readChartPropertiesDefine(String graphType){
		
		// The definition file sits under the application's physical path, at the location
		// chartPropertiesDefinePath builds from the graph type.
		String filePath = PathUtils.getAppPhyPath() + chartPropertiesDefinePath(graphType);
		String jsonStr = "";
		jsonStr = readFile(filePath);
		return jsonStr;
	}
	/**
	 * 读取文件内容
	 * @param filePath
	 * @return
	 */
	private String readFile(String filePath){
		// Reads the whole file as UTF-8, one character at a time. A missing or unreadable file is
		// printed and yields an empty string, which new JSONObject in loadChartPropertyTypes then
		// rejects.
		File f = new File(filePath);
		StringBuffer result = new StringBuffer();
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
			int i = 0;
			while ((i = isr.read()) != -1) {
				result.append((char)i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return result.toString();
	}
	
	private static PropertyVO newPropertyVO(String name,String value,String type){
		PropertyVO pvo = new PropertyVO();
		pvo.setName(name);
		pvo.setValue(value);
		pvo.setType(type);
		return pvo;
	}

	/**
	 * 组装PropertiesDefine_*.json文件的路径
	 * @param graphtType
	 * @return
	 */
	private static String chartPropertiesDefinePath(String graphtType){
		// With File.separator between the parts, 饼图 gives
		// /mis2/flexdesigner/designer/config/PropertiesDefine_pie.json on a system that uses
		// slashes.
		StringBuffer sb = new StringBuffer();
		
		String suffix = chartTypeSuffix(graphtType);
		sb.append(File.separator).append("mis2").append(File.separator).append("flexdesigner").append(File.separator)
			.append("designer").append(File.separator).append("config").append(File.separator)
			.append("PropertiesDefine_"+suffix+".json");
		return sb.toString();
	}
	
	/**
	 * Exact, case-sensitive match from graph type name to file suffix. Any unlisted name,
	 * including null, falls back to col.
	 */
	private static String chartTypeSuffix(String graphtType){
		String suffix = "";
		if("柱图".equals(graphtType)){
			suffix = "col";
		}else if("堆积柱图".equals(graphtType)){
			suffix = "colPiled";
		}else if("百分比堆积柱图".equals(graphtType)){
			suffix = "colPiledPercent";
		}else if("双轴多系列柱线图".equals(graphtType)){
			suffix = "colLine";
		}else if("二维FLASH滚动列柱图".equals(graphtType)){
			suffix = "ScrollColumn2D";
		}else if("三维柱图".equals(graphtType)){
			suffix = "col3D";
		}else if("三维簇状柱图".equals(graphtType)){
			suffix = "col3Dcluster";
		}else if("三维堆积柱图".equals(graphtType)){
			suffix = "col3Dpiled";
		}else if("线图".equals(graphtType)){
			suffix = "line";
		}else if("三维线图".equals(graphtType)){
			suffix = "line3D";
		}else if("饼图".equals(graphtType)){
			suffix = "pie";
		}else if("三维饼图".equals(graphtType)){
			suffix = "pie3D";
		}else if("条形图".equals(graphtType)){
			suffix = "bar";
		}else if("堆积条形图".equals(graphtType)){
			suffix = "barPiled";
		}else if("三维条形图".equals(graphtType)){
			suffix = "bar3D";
		}else if("三维簇状条形图".equals(graphtType)){
			suffix = "bar3Dclust";
		}else if("三维堆积条形图".equals(graphtType)){
			suffix = "bar3Dpiled";
		}else if("区域图".equals(graphtType)){
			suffix = "area";
		}else if("三维区域图".equals(graphtType)){
			suffix = "area3D";
		}else if("点图".equals(graphtType)){
			suffix = "dot";
		}else if("三维FLASH饼图".equals(graphtType)){
			suffix = "pieFlash3D";
		}else if("二维FLASH饼图".equals(graphtType)){
			suffix = "pieFlash2D";
		}else if("三维FLASH柱形图".equals(graphtType)){
			suffix = "colFlash3D";
		}else if("二维FLASH堆积柱形图".equals(graphtType)){
			suffix = "stcolFlash2D";
		}else if("二维Flash区域图".equals(graphtType)){
			suffix = "areaFlash2D";
		}else if("二维FLASH双轴柱形图".equals(graphtType)){
			suffix = "collineFlash2D";
		}else if("二维Flash条形图".equals(graphtType)){
			suffix = "barFlash2D";
		}else if("二维Flash散点图".equals(graphtType)){
			suffix = "scatterFlash2D";
		}else if("二维Flash折线图".equals(graphtType)){
			suffix = "lineFlash2D";
		}else if("二维FLASH滚动多线图".equals(graphtType)){
			suffix = "lineSMFlash2D";
		}else if("三维FLASH簇状柱形图".equals(graphtType)){
			suffix = "mscolFlash3D";
		}else if("三维FLASH双轴柱形图".equals(graphtType)){
			suffix = "collineFlash3D";
		}else if("二维FLASH环形图".equals(graphtType)){
			suffix = "doughnutFlash2D";
		}else if("三维FLASH环形图".equals(graphtType)){
			suffix = "doughnutFlash3D";
		}else if("三维FLASH堆积柱形图".equals(graphtType)){
			suffix = "stcolFlash3D";
		}else if("二维FLASH簇状柱形图".equals(graphtType)){
			suffix = "mscolFlash2D";
		}else if("三维Flash堆积条形图".equals(graphtType)){
			suffix = "stbarFlash3D";
		}else if("二维Flash簇状条形图".equals(graphtType)){
			suffix = "msbarFlash2D";
		}else if("三维Flash簇状条形图".equals(graphtType)){
			suffix = "msbarFlash3D";
		}else if("三维FLASH百分比堆积柱点图".equals(graphtType)){
			suffix = "bfstzdFlash3D";
		}else if("二维FLASH多系列堆积柱图".equals(graphtType)){
			suffix = "colStackedMSeryFlash2D";
		}else if("二维FLASH单轴堆积柱线图".equals(graphtType)){
			suffix = "StackedColumnLineFlash2D";
		}else if("二维FLASH多系列双Y折线柱图".equals(graphtType)){
			suffix = "lineDYFlash2D";
		}else if("二维FLASH多系列双Y轴堆积柱线柱图".equals(graphtType)){
			suffix = "colStackedMSeryLineFlash2D";
		}else if("二维FLASH仪表盘图".equals(graphtType)){
			suffix = "angularGauge";
		}else if("二维FLASH格子图".equals(graphtType)){
			suffix = "marimekko";
		}else if("雷达图".equals(graphtType)){
			suffix = "radar";
		}else if("工字图".equals(graphtType)){
			suffix = "gongzi";
		}else if("仪表盘".equals(graphtType)){
			suffix = "dashboard";
		}else if("里程碑".equals(graphtType)){
			suffix = "mileStone";
		}else if("全距图".equals(graphtType)){
			suffix = "range";
		}else if("时间走势图".equals(graphtType)){
			suffix = "timeTrend";
		}else if("时序状态图".equals(graphtType)){
			suffix = "timeState";
		}else if("自定义FLASH地图".equals(graphtType)){
			suffix = "flashMap";
		}else if("FLASH气泡图".equals(graphtType)){
			suffix = "flashBubble";
		}else{
			suffix = "col";
		}
		
		return suffix;
	}
	
	/**
	 * Copies 23 designer defaults from the JSON into the matching children of the properties
	 * element in reportPropConfig.xml, then rewrites the file as pretty-printed UTF-8. A missing
	 * JSON key or XML child throws before anything is written, and all errors are printed, not
	 * thrown.
	 */
	public void saveReportInitProp(String propJson){
		JSONObject prop = null;
		try {
			prop = new JSONObject(propJson);
			String xmlpath = PathUtils.getAppPhyPath() + NGRPathUtils.getSWFPath() + "flexdesigner/designer/config/reportPropConfig.xml";
			Document doc = SourceUtil.commonLoadXml(xmlpath);
			
			org.jdom.Element root = doc.getRootElement();
			
			org.jdom.Element pe = root.getChild("properties");
			String[] arr = {"dispRadio","paperStyle","unit","printderic",
					"topMar","bottomMar","leftMar","rightMar","rowNum",
					"colNum","rowHeight","colWidth","fontName","fontSize",
					"indent","align","valign","forecolor","backcolor","bold",
					"italic","underline","sizeMode"};
			int len = arr.length;
			for (int i = 0; i < len; i++) {
				pe.getChild(arr[i]).setText(prop.getString(arr[i]));
			}
			XMLOutputter output = new XMLOutputter();
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			output.setFormat(f);
			FileOutputStream fo = new FileOutputStream(xmlpath);
			output.output(doc, fo);
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存输入属性
	 * 
	 * @param cell
	 * @param inputProperty
	 */
	private void saveInputCheckProperties(INormalCell cell, com.ixrotor.flexdesigner.vo.InputProperty inputProperty) {
		// Stores the designer's check settings in the cell's custom map under fixed negative keys,
		// creating the map when there is none, and sets the map back on the cell.
		IByteMap cellMap = cell.getCustomPropertiesMap();
		if (null == cellMap)
			cellMap = new ByteMap();
		cellMap.add((byte) -49, inputProperty.getIfOffLineReport());// 离线汇总数据
		cellMap.add((byte) -50, inputProperty.getCheckAllowDataTypes());// 允许输入哪些字符
		cellMap.add((byte) -51, inputProperty.getCheckDataTypes());// 字符个数
		cellMap.add((byte) -52, inputProperty.getCheckIgnoreNull());// 允许空值
		cellMap.add((byte) -53, inputProperty.getCheckArrows());// 输入数值比较
		cellMap.add((byte) -54, inputProperty.getCheckMax());// 最大值
		cellMap.add((byte) -55, inputProperty.getCheckMin());// 最小值
		cellMap.add((byte) -56, inputProperty.getCheckComeFrom());// 合法值来源描述
		cellMap.add((byte) -57, inputProperty.getCheckIfErrorTips());// 是否允许自定义出错提示
		cellMap.add((byte) -58, inputProperty.getCheckErrorTips());// 自定义出错提示
		cellMap.add((byte) -59, inputProperty.getSelfAllowDataType());// 输入字符范围
		cellMap.add((byte) -61, inputProperty.getAutoCountType());// 汇总类别
		cellMap.add((byte) -62, inputProperty.getAutoAction());// 输入范围
		cellMap.add((byte) -63, inputProperty.getHaveSelfCheck());// 是否自定义审核公式
		cellMap.add((byte) -64, inputProperty.getParamCheck());// 使用[A-Z]自定义参数
		cellMap.add((byte) -66, inputProperty.getEditStyleOnly());// 只读
		cellMap.add((byte) -67, inputProperty.getifOffLine());// 是否允许输入离线数据
		cellMap.add((byte) -68, inputProperty.getTypeAndValidate());// 类型及值检验
		cell.setCustomPropertiesMap(cellMap);
	}
	/**
	 * 获得条形码专有属性baseLineStationCode
	 * @param bcd
	 * @return
	 */
	private byte code128CodeSet(BarCodeVO bcd){
		// Reads the same base-line field as baseLinePosition. Values 0, 1 and 2 pass through, any
		// other number gives 3, and non-numeric text throws.
		if(Integer.valueOf(bcd.getBaseLineStation())==0){
			return 0;
		}else if(Integer.valueOf(bcd.getBaseLineStation())==1){
			return 1;
		}else if(Integer.valueOf(bcd.getBaseLineStation())==2){
			return 2;
		}else{
			return 3;
		}
	}
	/**
	 * 获得条形码专有属性baseLineCode
	 * @param bcd
	 * @return
	 */
	private byte baseLinePosition(BarCodeVO bcd){
		// A value of 1 gives 1; any other number gives 2.
		if(Integer.valueOf(bcd.getBaseLineStation())==1){
			return 1;
		}else{
			return 2;
		}
	}
	/**
	 * 获得条形码专有属性typeCode
	 * @param index
	 * @param bcd
	 * @return
	 */
	private byte barcodeType(String index, BarCodeVO bcd){
		// For barcode type "1", the sub-type gives 2 (sub-type 0), 3 (sub-type 1) or -1 (anything
		// else). Every other barcode type gives 0.
		if(index.equals("1")){
			if(Integer.valueOf(bcd.getTypes())==0){
				return 2;
			}else if(Integer.valueOf(bcd.getTypes())==1){
				return 3;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Builds the common-query JSON text. It holds width and height, an empty btnGroups array when
	 * the report has no saved query, a groups array with the parameter-and-macro group followed by
	 * one group per supported SQL data set, and an errorTip listing unsupported sets. With compare
	 * set, filters and settings from the saved query are merged in. A failure before the text is
	 * complete is printed and null is returned.
	 */
	public String createCommonQuery(ReportXML reportXML, boolean compare){
		StringBuffer sb = new StringBuffer();
		String tempResult = null;
		String errorTip = "";
		try {
			sb.append("{");
			/**1、添加宽、高到json中*/
			sb.append(DesignerToCommonQuery.buildWidthHeightJson());
			sb.append(",");
			/**2、没有通用查询配置时添加空的按钮组**/
			if(reportXML.getCommonQuery() == null || "".equals(reportXML.getCommonQuery())){
				sb.append("\"btnGroups\":[],");
			}
			sb.append("\"groups\"").append(":").append("[");
			/**3、获取参数和宏的json元素*/
			String paramAndMacroJson = buildParamAndMacroJson(reportXML);
			if(!"".equals(paramAndMacroJson)){
				sb.append(paramAndMacroJson).append(",");
			}
			errorTip = appendDataSetFilters(reportXML, sb);
			// trimTrailing returns a new buffer, so the result is reassigned. This drops the comma
			// left by the last data-set group, or by the parameter group when no data set added
			// one.
			sb = trimTrailing(sb, ",");
			sb.append("]");
			// The error tip is placed between quotes without escaping.
			sb.append(",\"errorTip\":" + "\"" + errorTip + "\"");
			sb.append("}");
			
			tempResult = sb.toString();
			
			if(compare){
				/**4、与报表中已有的通用查询配置对比*/
				tempResult = mergeSavedCommonQuery(tempResult, reportXML.getCommonQuery());
			}
			System.out.println(tempResult);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempResult;
	}
	
	/**
	 * 去掉末尾的指定符号
	 * @param sb
	 * @param symbol
	 * @return
	 */
	private StringBuffer trimTrailing(StringBuffer sb, String symbol){
		// Removes one trailing occurrence of the symbol, so a,b, becomes a,b. A new buffer is
		// returned and the argument is left unchanged, so a callee that reassigns its own
		// parameter does not change the caller's buffer.
		if(sb != null && sb.toString().endsWith(symbol)){
			return new StringBuffer(sb.toString().substring(0, sb.toString().length() - symbol.length()));
		}
		return sb;
	}
	
	/**
	 * Only parameters flagged for common query with parameter type 0 become filters. The edit
	 * style is Base64 text that decodes to editor, editor argument, config and config argument
	 * separated by -_-. With four parts, an empty editor argument falls back to the parameter
	 * value, so e-_--_-c-_-a uses the value. split drops a trailing empty part, so e-_-a-_-c-_-
	 * has three parts and only the value is used. Position fields are -1, and the data type must
	 * parse as an integer.
	 */
	private List<Filter> paramFilters(ReportXML reportXML) {
		List<Filter> tempParamList = new ArrayList<Filter>();
		List<Param> paramsList = reportXML.getParams();
		if (null != paramsList && paramsList.size() > 0) {
			Iterator<Param> iter = paramsList.iterator();
			while (iter.hasNext()) {
				Param param = iter.next();
				if (param.isShowInCommonQuery() && 0 == Byte.parseByte(param.getParamType())) {
					Filter f = new Filter();
					String editStyle = param.getEditStyle();
					String paramValue = param.getValue();
					String desc = param.getDescription();
					String paramName = param.getParamName();
					String dataType = param.getDataType();
					if(!"".equals(editStyle)){
						editStyle =Base64Util.Base64Decode(editStyle);
						String[] editStyles=editStyle.split("-_-");
						if(editStyles.length==4){
							f.setEditor(editStyles[0]);
							editStyles[1] = "".equals(editStyles[1]) ? paramValue : editStyles[1];// 编辑器参数为空时取参数值
							f.setEditorArg(editStyles[1]);
							f.setEditorConfig(editStyles[2]);
							f.setEditorConfigArg(editStyles[3]);
						}else{
							f.setEditorArg(param.getValue());
						}
					}else{
						f.setEditorArg(param.getValue());
					}
					f.setName(param.getParamName());
					f.setTitle(((desc == null) || ("".equals(desc)))?paramName:desc);
					f.setCondition("1");
					f.setCol(-1);
					f.setRow(-1);
					f.setLeftBrace(0);
					f.setRightBrace(0);
					f.setDataType(Integer.parseInt(dataType));
					f.setCompare(1);
					f.setWidth(-1);
					f.setHeight(-1);
					tempParamList.add(f);
				}
			}
		}
		return tempParamList;
	}

	// 将报表中在通用查询里显示的宏转换为查询条件
	private List<Filter> macroFilters(ReportXML reportXML) {
		// Same conversion as paramFilters, applied to macros shown in common query with macro type
		// 0, with the filter data type fixed at 11.
		List<Filter> tempMacroList = new ArrayList<Filter>();
		List<com.ixrotor.flexdesigner.vo.Macro> macroList = reportXML.getMacros();
		if (macroList != null && macroList.size() > 0) {
			for (Iterator<com.ixrotor.flexdesigner.vo.Macro> iter = macroList.iterator(); iter.hasNext();) {
				com.ixrotor.flexdesigner.vo.Macro v5Macro = iter.next();
				if (v5Macro.isShowInCommonQuery()
						&& 0 == Byte
								.parseByte(v5Macro.getType())) {
					Filter f = new Filter();
					String editStyle = v5Macro.getEditStyle();
					String macroName = v5Macro.getMacroName();
					String desc = v5Macro.getDescription();
					String macroValue = v5Macro.getValue();
					f.setName(macroName);
					f.setTitle((desc == null || "".equals(desc)) ? macroName : desc);
					f.setCondition("1");
					if (!"".equals(editStyle)) {
						// 编辑风格为Base64编码，解码后以"-_-"分隔为编辑器、参数、配置、配置参数
						editStyle = Base64Util.Base64Decode(editStyle);
						String[] editStyles = editStyle.split("-_-");
						if (editStyles.length == 4) {
							f.setEditor(editStyles[0]);
							f.setEditorArg(("".equals(editStyles[1])) ? macroValue
									: editStyles[1]);
							f.setEditorConfig(editStyles[2]);
							f.setEditorConfigArg(editStyles[3]);
						} else {
							f.setEditorArg(macroValue);
						}
					} else {
						f.setEditorArg(macroValue);
					}

					f.setCol(-1);
					f.setRow(-1);
					f.setLeftBrace(0);
					f.setRightBrace(0);
					f.setDataType(11);
					f.setCompare(1);
					f.setWidth(-1);
					f.setHeight(-1);

					tempMacroList.add(f);
				}
			}
		}
		return tempMacroList;
	}

	// 生成参数分组的JSON，无条件时返回空串
	private String buildParamGroupJson(List<Filter> fList) throws JSONException {
		// Wraps the filters in one group named 参数 whose dataSource is the text undefined. With no
		// filters the group is dropped and an empty string is returned, which createCommonQuery
		// then leaves out.
		JSONObject tjoGroup = new JSONObject();
		tjoGroup.put("name", "参数");
		tjoGroup.put("title", "参数和宏");
		tjoGroup.put("dataSource", "undefined");

		JSONArray ja = buildFilterArray(fList);
		if (ja.length() == 0)
			return "";
		tjoGroup.put("filters", ja);

		return tjoGroup.toString();
	}

	/**
	 * One JSON object per filter, in list order. A data type of 0 is written as 11, and width and
	 * height are always 300 and 30 instead of the filter's own values.
	 */
	private JSONArray buildFilterArray(List<Filter> fList) throws JSONException {
		JSONArray jaFilters = new JSONArray();
		for (int j = 0; j < fList.size(); j++) {
			Filter f = fList.get(j);
			JSONObject joFilter = new JSONObject();
			joFilter.put("name", f.getName());
			joFilter.put("title", f.getTitle());
			joFilter.put("compare", f.getCompare());
			joFilter.put("dataType", f.getDataType() == 0 ? 11 : f.getDataType());
			joFilter.put("editor", f.getEditor());
			joFilter.put("condition", f.getCondition());
			joFilter.put("editorArg", f.getEditorArg());
			joFilter.put("editorConfig", f.getEditorConfig());
			joFilter.put("editorConfigArg", f.getEditorConfigArg());
			joFilter.put("leftBrace", f.getLeftBrace());
			joFilter.put("rightBrace", f.getRightBrace());
			joFilter.put("logic", f.getLogic());
			joFilter.put("row", f.getRow());
			joFilter.put("col", f.getCol());
			joFilter.put("width", 300);
			joFilter.put("height", 30);

			jaFilters.put(joFilter);
		}
		return jaFilters;
	}

	private String buildParamAndMacroJson(ReportXML reportXML) throws JSONException {
		List<Filter> fList = collectFilters(reportXML);
		return buildParamGroupJson(fList);
	}

	/**
	 * The result feeds buildParamGroupJson, so parameters and macros end up in one group.
	 */
	private List<Filter> collectFilters(ReportXML reportXML) {
		List<Filter> paramList = new ArrayList<Filter>();
		// Entries from paramFilters come first, then the macros shown in common query.
		paramList.addAll(paramFilters(reportXML));
		paramList.addAll(macroFilters(reportXML));
		return paramList;
	}

	// 宏名 -> 表信息列表（数据源、模式、表别名、表名、字段、宏别名）
	private Map<String, List<String[]>> parseMacroTables(JSONArray macroArray)
			throws JSONException {
		Map<String, List<String[]>> rlt = new HashMap<String, List<String[]>>();
		for (int i = 0; i < macroArray.length(); i++) {
			JSONObject subObject = (JSONObject) macroArray.get(i);
			String marcoName = subObject.getString("macro");
			String macroAlias = subObject.getString("macroAlias");
			JSONArray tableArray = subObject.getJSONArray("tables");
			List<String[]> tableList = new ArrayList<String[]>();
			for (int j = 0; j < tableArray.length(); j++) {
				String tableInfo[] = new String[6];
				JSONObject tableObject = (JSONObject) tableArray.get(j);
				tableInfo[0] = tableObject.getString("source");
				tableInfo[1] = tableObject.getString("schema");
				tableInfo[2] = tableObject.getString("tableAlias");
				tableInfo[3] = tableObject.getString("table");
				if (tableObject.has("fields")) {
					tableInfo[4] = tableObject.getString("fields");
					tableInfo[4] = tableInfo[4] == null ? "" : tableInfo[4];
				} else {
					tableInfo[4] = "";
				}
				tableInfo[5] = macroAlias;
				tableList.add(tableInfo);
			}
			rlt.put(marcoName, tableList);
		}
		return rlt;
	}

	// 解析XML流并返回根节点，解析失败返回null；流总会被关闭
	private Element parseRootElement(InputStream is) {
		// Besides turning off external entities, the resolver answers every entity lookup,
		// including an external DTD named in a DOCTYPE, with empty content.
		Document doc = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			doc = builder.build(new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！");
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (doc != null) {
			return doc.getRootElement();
		}
		return null;
	}

	// 把SQL类数据集的查询条件JSON追加到sb，返回不支持的数据集提示
	private String appendDataSetFilters(ReportXML reportXML, StringBuffer sb)
			throws JSONException {
		String errorTip = "";
		List datasets = reportXML.getDatasets();
		InputStream is = null;
		try {
			if (datasets != null) {
				int size = datasets.size();
				for (int i = 0; i < size; i++) {
					DataSetConfig dsc = (DataSetConfig) datasets.get(i);
					String xmlInfo = dsc.getXmlInfo();
					String complexSQL = dsc.getComplexSQL();
					is = toInputStream(xmlInfo);
					Element rootElement = parseRootElement(is);
					String dataSourceName = dsc.getDataSourceName();
					String dataSetName = dsc.getName();
					if ("complex_sql".equals(rootElement.getAttributeValue("type")) || "sql".equals(rootElement.getAttributeValue("type"))) {
						// 复杂SQL数据集须有条件宏文件或复杂SQL才支持通用查询
						if("complex_sql".equals(rootElement.getAttributeValue("type"))) {
							// The condition-macro file is looked up as the data-set directory plus
							// <source>.<set>.json, for example db.orders.json. The writer used for
							// the check is closed right after it.
							IDataWriter writer = IOManagerUtils.getWriter();
							boolean macroFileExist;
							try {
								macroFileExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
							} finally {
								writer.close();
							}
							if(!macroFileExist && "".equals(dsc.getComplexSQL())) {
								errorTip += "复杂SQL数据集[" + dataSetName
										+ "]不包含条件宏,不支持通用查询;";
								continue;
							}
						}
						String tempFieldJson = CommonQueryTools.buildDataSetJson(rootElement, complexSQL, RequestUtil.getRequest());
						// Each non-empty group is followed by a comma. The trimTrailing call below
						// changes only this method's local buffer reference, so createCommonQuery
						// removes the final comma itself.
						sb.append(tempFieldJson);
						if (!"".equals(tempFieldJson))
							sb.append(",");
					} else {
						errorTip += "非SQL类型数据集[" + dataSetName + "]不支持通用查询;";
					}
				}
				sb = trimTrailing(sb, ",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return errorTip;
	}

	// 将已保存结果中的条件与设置合并到新结果
	private String mergeSavedCommonQuery(String newRlt, String savedRlt) {
		// With no saved query, the new text is returned as is. Groups are matched by both name and
		// dataSource, and the first saved match merges its filters. Top-level display settings
		// found in the saved query are then copied over, with a null btnGroups becoming an empty
		// array. On any error the unmerged new text is returned.
		try {
			if (savedRlt == null || "".equals(savedRlt))
				return newRlt;
			JSONObject newRltObj = new JSONObject(newRlt);
			JSONObject savedRltObj = new JSONObject(savedRlt);

			JSONArray newJSONArray = newRltObj.getJSONArray("groups");
			JSONArray savedJSONArray = savedRltObj.getJSONArray("groups");

			for (int i = 0; i < newJSONArray.length(); i++) {
				JSONObject newSubObject = newJSONArray.getJSONObject(i);
				String newDataSetName = newSubObject.getString("name");
				String newDataSourceName = newSubObject
						.getString("dataSource");
				for (int j = 0; j < savedJSONArray.length(); j++) {
					JSONObject savedSubObject = savedJSONArray
							.getJSONObject(j);
					String savedDataSetName = savedSubObject.getString("name");
					String savedDataSourceName = savedSubObject
							.getString("dataSource");
					if (!newDataSetName.equals(savedDataSetName)
							|| !newDataSourceName.equals(savedDataSourceName))
						continue;
					mergeSavedFilters(newSubObject, savedSubObject);
					break;
				}
			}
			if (savedRltObj.has("btnGroups")) {
				if (savedRltObj.isNull("btnGroups")) {
					newRltObj.put("btnGroups", new JSONArray());
				} else {
					JSONArray btnGroupsObj = savedRltObj
							.getJSONArray("btnGroups");
					newRltObj.put("btnGroups", btnGroupsObj);
				}
			}
			if (savedRltObj.has("lines")) {
				newRltObj.put("lines", savedRltObj.getString("lines"));
			}
			if (savedRltObj.has("conditionNum")) {
				newRltObj.put("conditionNum",
						savedRltObj.getString("conditionNum"));
			}
			if (savedRltObj.has("conditionDefaultWidth")) {
				newRltObj.put("conditionDefaultWidth",
						savedRltObj.getString("conditionDefaultWidth"));
			}
			if (savedRltObj.has("conditionDefaultHeight")) {
				newRltObj.put("conditionDefaultHeight",
						savedRltObj.getString("conditionDefaultHeight"));
			}
			if (savedRltObj.has("queryMode")) {
				newRltObj.put("queryMode", savedRltObj.getString("queryMode"));
			}
			if (savedRltObj.has("hasCondition")) {
				newRltObj.put("hasCondition",
						savedRltObj.getString("hasCondition"));
			}
			if (savedRltObj.has("version")) {
				newRltObj.put("version", savedRltObj.getString("version"));
			}
			if (savedRltObj.has("fieldfontSize")) {
				newRltObj.put("fieldfontSize",
						savedRltObj.getString("fieldfontSize"));
			}
			if (savedRltObj.has("fieldnameWidth")) {
				newRltObj.put("fieldnameWidth",
						savedRltObj.getString("fieldnameWidth"));
			}
			if (savedRltObj.has("autoSubmit")) {
				newRltObj.put("autoSubmit",
						savedRltObj.getString("autoSubmit"));
			}
			if (savedRltObj.has("allowHistory")) {
				newRltObj.put("allowHistory",
						savedRltObj.getString("allowHistory"));
			}
			if (savedRltObj.has("manualPanelSize")) {
				newRltObj.put("manualPanelSize",
						savedRltObj.getString("manualPanelSize"));
			}
			if (savedRltObj.has("manualPanelWidth")) {
				newRltObj.put("manualPanelWidth",
						savedRltObj.getString("manualPanelWidth"));
			}
			if (savedRltObj.has("manualPanelHeight")) {
				newRltObj.put("manualPanelHeight",
						savedRltObj.getString("manualPanelHeight"));
			}
			newRlt = newRltObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRlt;
	}

	// 保留仍存在的已保存条件，再追加新增条件
	private void mergeSavedFilters(JSONObject newSubObject, JSONObject savedSubObject)
			throws JSONException {
		// For example, with saved filters a and b and new filters b and c, the result is the saved
		// b followed by the new c. Saved settings for b survive and a is dropped.
		JSONArray newJSONArray = newSubObject.getJSONArray("filters");
		JSONArray oldJSONArray = savedSubObject.getJSONArray("filters");
		JSONArray filterArray = new JSONArray();
		for (int i = 0; i < oldJSONArray.length(); i++) {
			JSONObject oldJSONObject = oldJSONArray.getJSONObject(i);
			String oldName = oldJSONObject.getString("name");
			for (int j = 0; j < newJSONArray.length(); j++) {
				JSONObject newJSONObject = newJSONArray.getJSONObject(j);
				String newName = newJSONObject.getString("name");
				if (!newName.equals(oldName))
					continue;
				filterArray.put(oldJSONObject);
				break;
			}
		}
		for (int j = 0; j < newJSONArray.length(); j++) {
			boolean existFlag = false;
			JSONObject newJSONObject = newJSONArray.getJSONObject(j);
			String newName = newJSONObject.getString("name");
			for (int i = 0; i < oldJSONArray.length(); i++) {
				JSONObject oldJSONObject = oldJSONArray.getJSONObject(i);
				String oldName = oldJSONObject.getString("name");
				if (!newName.equals(oldName))
					continue;
				existFlag = true;
			}
			if (!existFlag) {
				filterArray.put(newJSONObject);
			}
		}
		newSubObject.put("filters", filterArray);
	}

	/**
	 * The entity is written first. A FendavikException there aborts the save as a RuntimeException,
	 * and the resource record is not written.
	 */
	public String saveComplexReport(Map data, ReportXML reportxml, String flag) {
		try {
			String entityOperResult = "";
			boolean isRDSaved = false;
			// The designer model is put into the data map, so the entity service receives it along
			// with the request fields.
			data.put("reportXML", reportxml);
			IEntityService ies = new ComplexReportEntityService();
			String resId = "";
			JSONObject jo = new JSONObject();
			try {
				if ("add".equals(flag)) {
					resId = ies.add(data);
				} else {
					resId = ies.update(data);
				}
				try {
					jo.put("resId", resId);
					jo.put("modifyTime", System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entityOperResult = jo.toString();
				isRDSaved = true;
			} catch (FendavikException e) {
				e.printStackTrace();
				isRDSaved = false;
				throw new RuntimeException(e);
			}
			if (isRDSaved) {
				Object usemodelObj = data.get("usemodel");
				// A missing usemodel counts as integrat. The resource record is skipped for alone,
				// and for calls whose isFromCombineReport is the string "true".
				String usemodel = (usemodelObj == null) ? "integrat" : usemodelObj.toString();
				if (!"alone".equals(usemodel)
						&& !"true".equals(data.get("isFromCombineReport"))) {
					if ("add".equals(flag)) {
						// A new record gets create and modify dates equal to the current time and
						// the current user as creator. An update needs an id that parses as an
						// integer, and gets a new modify date and modify user.
						data.put("createDate", currentTime());
						data.put("modifyDate", data.get("createDate"));
						data.put("creator", RequestUtil.getUserId());
					} else {
						data.put("id", Integer.parseInt(data.get("id")
								.toString()));
						data.put("modifyDate", currentTime());
						data.put("modifyUser", RequestUtil.getUserId());
					}
					IResourceService irs = new ComplexReportResourceService();
					try {
						if ("add".equals(flag)) {
							irs.add(data);
						} else {
							irs.update(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
			// Outside combined-report calls, the returned resId is replaced by the map's id, or by
			// fileName when there is no id, so the caller receives something like
			// {"resId":"42","modifyTime":...}.
			if (data.get("isFromCombineReport") == null) {
				if (data.get("id") != null) {
					resId = data.get("id").toString();
				} else {
					resId = data.get("fileName").toString();
				}
				try {
					jo.put("resId", resId);
					jo.put("modifyTime", System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entityOperResult = jo.toString();
			}
			return entityOperResult;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void printMap(Map data) {
		Set keySet = data.keySet();
		for (Iterator iter = keySet.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			System.out.println(key + "=====" + data.get(key));
		}
	}

	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss in the default time zone, with a new
	 * formatter on each call.
	 */
	private String currentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
}
