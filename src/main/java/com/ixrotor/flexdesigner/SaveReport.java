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

/**
 * 保存报表
 * 1.从ReportXML对象中提取数据,生成ReportDefine2对象
 * 2.写入到指定路径上
 * 
 */
public class SaveReport {
	private static final String _$5 = "com.ixbeto.report5.flash.FlashChart";
	private static final String _$4 = "com.ixbeto.report5.svg.SvgChart";
	private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";
	private static String[] _$2 = new String[] { "categoryExpStr","targetPictureStr" };
	private static final byte _$1 = 107;
	
	public String save(ReportXML report,String fileName,String appPath,String curmodel,String sys_docType,
			String filePath) throws Exception{
		IDataWriter dw = null;
		try{
			dw = IOManagerUtils.getWriter();
			save(report, fileName, appPath, curmodel, sys_docType, filePath,dw);
			// close also runs in finally, so on success the writer is closed twice and close must
			// tolerate a repeated call.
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
	
	public String saveOpenReport(ReportXML report,String fileName,String appPath,String curmodel,String sys_docType,
			String filePath) {
		IDataWriter dw = null;
		try{
			dw = new SampleDataWriter();
			// Backslashes become forward slashes, and then every occurrence of the application
			// path string is removed, not only a leading one.
			filePath = filePath.replaceAll("\\\\", "/");
			filePath = filePath.replace(PathUtils.getAppPhyPath(), "");
			save(report, fileName, appPath, curmodel, sys_docType, filePath,dw);
			dw.close();
		}catch (Exception e) {
			e.printStackTrace();
			// Unlike save, a failure here is reported by returning null rather than by throwing,
			// so callers must check for null.
			return null;
		}finally{
			if(dw != null){
				dw.close();
			}
		}
		return fileName;
	}
	
	public String save(ReportXML report,String fileName,String appPath,String curmodel,String sys_docType,
			String filePath,IDataWriter dw) throws Exception{
		// The incoming name is Base64 encoded. The decoded name goes to createRAQByReportXML
		// before the suffix and slash are added, so the report is built with the bare name.
		fileName = Base64Util.Base64Decode(fileName);
		OutputStream os = null;
		ObjectOutputStream oos = null;
		try{
			Context ctx = new Context();			
			ReportDefine2 rd2 = createRAQByReportXML(report, fileName, ctx);
			// Example: "sales/q1" becomes "/sales/q1.raq". filePath is joined directly in front of
			// this, so it should not end with a separator.
			fileName = fileName.endsWith(".raq")?fileName:fileName+".raq";
			fileName = fileName.startsWith("/")?fileName:"/"+fileName;
			// Runs only after the ".raq" suffix and leading slash are added, so the exact name
			// about to be written is checked; a name with any ".." segment is refused before an
			// output stream is opened.
			if(_$11(fileName)){
				throw new IllegalArgumentException("Invalid file name: "+fileName);
			}
			os = dw.getOutputStream(filePath+fileName);
			oos = new ObjectOutputStream(os);
			oos.writeObject(rd2);
			oos.close();
			os.close();
			return fileName;
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public ReportDefine2 createRAQByReportXML(ReportXML report,String fileName,Context ctx) throws Exception{
		int colCount = report.getCols().size();
		int rowCount = report.getRows().size();
		ReportDefine2 rd2 = new ReportDefine2(rowCount,colCount);
		Map customPropertiesMap = rd2.getCustomProperties() == null ? new HashMap() : rd2.getCustomProperties();
		try{
			// These report values are strings. A null or non-numeric value, or one outside the
			// byte range, throws NumberFormatException, which is wrapped by the catch below.
			rd2.setUnit(Byte.parseByte(report.getReportUnit()));
			rd2.setDispRatio(Integer.parseInt(report.getDispRatio()));
			rd2.setReportType(Byte.parseByte(report.getReportType()));

			customPropertiesMap.put("mobileForwardResID", report.getMobileForwardResID());
			customPropertiesMap.put("templatePath", report.getTemplatePath());
			rd2.setCustomProperties(customPropertiesMap);

			_$1(report, rd2);
			_$2(report, rd2);
			_$5(report, rd2);
			customPropertiesMap.put("updateSubmitType", report.getUpdateSubmitType());
			customPropertiesMap.put("offInputReport", report.getOffInputReport());
			_$1(report, colCount, rd2);
			_$1(report, colCount, rowCount, rd2, fileName);
			_$1(report, rd2, fileName);
			_$4(report, rd2);
			_$3(report, rd2);

			CustomReportUtils.setCommonQuery2Macro(rd2, fileName, 3);
			// This rewrites each dataset's SQL in place, replacing macro placeholders with their
			// relation names, so it must run before any later step that reads the dataset SQL.
			customPropertiesMap.put("macroMapping", _$6(report));
			customPropertiesMap.put("paramMapping", _$7(report));
			_$1(report, rd2, fileName, ctx);
			customPropertiesMap.put("dataSetConfigJSON", _$5(report));
			if (report.getCommonQuery() != null && !"".equals(report.getCommonQuery())) {
				// The regex matches two literal backslashes and the replacement yields one, so
				// every doubled backslash collapses, e.g. a\\b becomes a\b.
				customPropertiesMap.put("commonQuery",report.getCommonQuery().replaceAll("\\\\\\\\",	"\\\\"));
			}
			rd2.setNotes(report.getNotes());
			_$6(report, rd2);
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
	private void _$6(ReportXML report, ReportDefine2 rd2) {
		Map cp = rd2.getCustomProperties();
		if(cp == null)
			cp = new HashMap();
		cp.put("accessParams", report.getAccessParams());
		cp.put("updatePropList", ObjectUtils.parseObject2Data(report.getUpdatePropList()));
			
		List updatelist = report.getUpdatePropList();				
		Iterator iter = updatelist.iterator();
			
		while(iter.hasNext()){
			UpdateProperty u = (UpdateProperty)iter.next();
			String cellname = u.getUpdateCell();
			CellLocation cl = CellLocation.parse(cellname);
			INormalCell rdcell = rd2.getCell(cl.getRow(),cl.getCol());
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
			// Model 1 means a table relation and 2 a procedure relation; any other value is
			// treated as a custom relation. The cast throws if the relation object does not match
			// its model.
			if(u.getModel() == 1){
				TableRelations r = (TableRelations)u.getRelation();
				com.ixbeto.report4.usermodel.input.TableRelations rr = new com.ixbeto.report4.usermodel.input.TableRelations();
				rr.setDataSourceName(r.getDataSourceName());
				rr.setSchema(r.getSchema());
				rr.setTableName(r.getTableName());
				rr.setUpdateUnmodified(r.getUpdateUnmodified());				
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
			// The input property and update list may be new instances created above, so both are
			// attached back to the cell for every entry.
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
	private void _$1(ReportDefine2 rd, String flag){
		MacroMetaData macroMD = rd.getMacroMetaData();
		int count = macroMD.getMacroCount();
		for(int i=0;i<count;i++){
			Macro macro = macroMD.getMacro(i);
			// This only prints each macro name, the flag and the macro value, and does not change
			// the report.
			System.out.println(macro.getMacroName()+"="+flag+"="+macro.getMacroValue());
		}
	}

	/** 
	 * 提交参数配置
	 * */
	private String _$7(ReportXML reportXML) {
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
							jsonObject.put("paramName",_$10(param.getParamName()));
							jsonObject.put("paramExp",_$10(param.getParamExp()));
							jsonObject.put("description",_$10(param.getDescription()));
							jsonObject.put("dataType",_$10(param.getDataType()));
							jsonObject.put("precision",_$10(param.getPrecision()));
							jsonObject.put("nullAble",_$10(param.getNullAble()));
							jsonObject.put("format",_$10(param.getFormat()));
							jsonObject.put("value",_$10(param.getValue()));
							jsonObject.put("paramType",_$10(param.getParamType()));
							jsonObject.put("paramMode",_$10(param.getParamMode()));
							jsonObject.put("outPutName",_$10(param.getOutPutName()));
							// Booleans are turned into "true" or "false" strings. Every field goes
							// through _$10, so a null or literal "null" is stored as an empty
							// string.
							jsonObject.put("showInCommonQuery",_$10(param.isShowInCommonQuery()+""));
							jsonObject.put("dsParam",_$10(param.isDsParam()+""));
							jsonObject.put("editStyleStr",_$10(param.getEditStyleStr()));
							jsonObject.put("editStyle",_$10(param.getEditStyle()));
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

	// 路径中含有上级目录段时返回true
	private static boolean _$11(String name) {
		// Both slash kinds separate segments, and each segment is trimmed, so " .. " also counts.
		// For example, "/a/../b.raq" is rejected while "/a..b.raq" is accepted.
		String[] segments = name.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i].trim())) {
				return true;
			}
		}
		return false;
	}

	// null或"null"返回空串
	private String _$10(String value) {
		String rlt = "";
		if(value != null && !"null".equals(value)){
			rlt = value;
		}
		return rlt;
	}

	/** 
	 * 宏字段配置和宏关系配置
	 * */
	private String _$6(ReportXML reportXML) {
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
								// Every occurrence is replaced, e.g. ${org} with relation dept
								// becomes ${dept}. This changes the DataSetConfig held by the
								// ReportXML, not a copy.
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

	private void _$5(ReportXML report, ReportDefine2 rd2) {
		rd2.setInput(Byte.parseByte(report.getInputType()));
		rd2.setSubmit(Byte.parseByte(report.getSubmitType()));
		Logger.debug("对填报方式"+rd2.getInput()+","+"提交方式"+rd2.getSubmit()+"," +
				"流水号[");
		FlowVar flowVars = new FlowVar();
		int count = report.getFlowVarArrayCollection().size();
		for (int i = 0; i < count; i++) {
			com.ixrotor.flexdesigner.vo.FlowVar fv = (com.ixrotor.flexdesigner.vo.FlowVar) report
					.getFlowVarArrayCollection().get(i);
			// The variable type string must parse as a byte or the whole save fails.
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
	 * @param flag
	 */
	private void _$1(String type, INormalCell cell, byte flag) {
		byte tbstyle = Byte.parseByte(type);
		if (tbstyle != 80) {
			// Flag 0 sets the top border, 1 the left, 2 the bottom and 3 the right; any other flag
			// changes nothing.
			if (flag == 0) {
				cell.setTBStyle(tbstyle);
			} else if (flag == 1) {
				cell.setLBStyle(tbstyle);
			} else if (flag == 2) {
				cell.setBBStyle(tbstyle);
			} else if (flag == 3) {
				cell.setRBStyle(tbstyle);
			}
		}
	}
}
