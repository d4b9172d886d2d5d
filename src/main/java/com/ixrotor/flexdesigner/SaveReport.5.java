package com.ixrotor.flexdesigner;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphArg;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.dmgraph.DMParamValues;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.DMGraphProp;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.NGRPathUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveReport {
	private static final String _$5 = "com.ixbeto.report5.flash.FlashChart";
	private static final String _$4= "com.ixbeto.report5.svg.SvgChart";
	private static final String _$3= "com.ixrotor.custom.graph.GISMapChart";
	private static final byte _$1 = 107;
	
	/**
	 * Only the first seryNum entries are read. A shorter array throws JSONException.
	 */
	private GraphSery[] _$1(JSONArray seryArray, int seryNum) throws JSONException{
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
	private INormalCell _$1(INormalCell inc, CellXML cellXML) {		
		// The image array is cleared before the graph property is rebuilt.
		_$1(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();
		String jsonStr = "";
		JSONObject jsonobj = null,jsonobj1 = null;
		JSONArray categoryArr = null,categoryArr1 = null;
		JSONArray extPropArray = null;
		JSONArray extPropertyArray = null;
		
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				//two category groups are separated by -_-
				if(jsonStr.indexOf("-_-") != -1){
					jsonobj = new JSONObject(jsonStr.split("-_-")[0]);
					categoryArr = jsonobj.getJSONArray("categories");
					if(jsonStr.split("-_-").length>1){
						jsonobj1 = new JSONObject(jsonStr.split("-_-")[1]);
						categoryArr1 = jsonobj1.getJSONArray("categories");
					}else{
						categoryArr1 = null;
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
				// The chart is built from extProp arguments only when there are no categories.
				// Otherwise it is generated from the categories.
				if(categoryArr == null && extPropArray!=null){
					//handle DMGArgs
					DMGraphProperty dmg = new DMGraphProperty();
					dmg.setDMGraphArgs(_$2(extPropArray));
					dmg.setChartName(dmgp.getGraphType());
					dmg.setImageType(Byte.parseByte(dmgp.getImageType()));
					inc.setDMGraphProperty(dmg);
				}else{
					DMGraphProperty dmg = null;
					if(categoryArr1 == null){
						dmg = dmgp.generateDMGGraphProperty(categoryArr, dmgp.getGraphType(), dmgp.getImageType());
					}else{
						dmg = dmgp.generateDMGGraphPropertyColLine(categoryArr, categoryArr1, dmgp.getGraphType(), dmgp.getImageType());
					}
					//添加扩展属性到dmg的arguments
					_$1(extPropertyArray, dmg);
					inc.setDMGraphProperty(dmg);
				}
				// This must run after inc.setDMGraphProperty, because it writes the parameter
				// values into cell.getDMGraphProperty(). If the try block above throws before that
				// call, this step is skipped.
				_$1(inc,dmgp);		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return inc;
	}
	
	/**
	 * Existing arguments come first and the extra ones follow in array order. A null array leaves
	 * dmg unchanged. A non-numeric "type" throws NumberFormatException, which is not a
	 * JSONException.
	 */
	private void _$1(JSONArray extPropertyArray,DMGraphProperty dmg) throws JSONException{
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
	
	private DMGraphArg[] _$2(JSONArray extPropArray) throws JSONException{
		List<DMGraphArg> rlt = new ArrayList<DMGraphArg>();
		for (int i = 0; i < extPropArray.length(); i++) {
			JSONObject jsObject = extPropArray.getJSONObject(i);
			DMGraphArg arg = new DMGraphArg();
			// Here rqprop becomes the argument name and name becomes its title. This differs from
			// extPropertyArray, which uses name and title.
			arg.setArgName(jsObject.getString("rqprop"), jsObject.getString("name"), Integer.valueOf(jsObject.getString("type")));
			arg.setExp(jsObject.getString("exp"));
			rlt.add(arg);
		}	
		return rlt.toArray(new DMGraphArg[0]);
	}

	private void _$1(CellXML cellXML) {
		cellXML.setImgarray(null);
	}
	
	private static String[] _$2 = {"categoryExpStr","targetPictureStr"};
	
	/**
	 * This quotes each chart parameter by the type of the first entry in the type list with the
	 * same name. Names with no match are kept only if listed in _$2.
	 */
	private void _$1(INormalCell cell, DMGraphProp dmgp) throws JSONException {
		DMParamValues dmParamValues = new DMParamValues();
		List paramValues = dmgp.getParamValues();
		List paramTypeValues = _$5(dmgp.getGraphType());
		for(int m=0;m<paramValues.size();m++){
			PropertyVO pvo = (PropertyVO)paramValues.get(m);
			for(int n=0;n<paramTypeValues.size();n++){
				String tempValue = pvo.getValue();
				PropertyVO pvo2 = (PropertyVO)paramTypeValues.get(n);
				if(pvo2.getName().equals(pvo.getName())&&!"CategoriesExp".equals(pvo2.getName())){
					if("1".equals(pvo2.getType())){ //如果是字符型则在两边加"",则整个字符串都将转为字符串
						if(tempValue.startsWith("\"")&& tempValue.endsWith("\"")){
							//不处理
						}else if(tempValue.startsWith("=")||tempValue.startsWith("@")||(tempValue.startsWith("[")&&tempValue.endsWith("]"))){//已是表达式
							if(!tempValue.startsWith("[")&& !tempValue.endsWith("]")){ //对于[]型
								dmParamValues.put("exp_"+ pvo.getName(), "\"" + tempValue.substring(0, 1) + "\"");
								tempValue = tempValue.substring(1);
							}
						}else{						 
							// A plain string like abc becomes "abc", so it is read as a literal.
							tempValue = "\"" + tempValue+ "\"";
						}						
					}
					else if(("5".equals(pvo2.getType())||"50".equals(pvo2.getType()))
							&&(!"legendfile".equals(pvo2.getName())||!"".equals(tempValue))){//如果是下拉框则判断是否是数值型的，如果不是则在两边加""
						if("legendfile".equals(pvo2.getName())&&!"".equals(tempValue)){
							tempValue = "\"" + tempValue+ "\"";
						}else if("legendlocate".equals(pvo2.getName())&&"".equals(tempValue)){
							
						}else if("titlelocate".equals(pvo2.getName())){
							// titlelocate is stored as a plain integer, so "03" becomes "3". A
							// non-numeric value throws NumberFormatException.
							tempValue = Integer.parseInt(pvo.getValue()) + "";
						}else if(!_$8(tempValue)){
					    	if(!(tempValue.startsWith("\"")&& tempValue.endsWith("\""))) 
					    		tempValue = "\"" + tempValue+ "\""; 
					    }
					}
					if("timeminValue".equals(pvo2.getName()) || "timemaxValue".equals(pvo2.getName())){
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
					if(_$9(pvo.getName())){
						dmParamValues.put(pvo.getName(), tempValue);
					}
				}
			}
		}
		cell.getDMGraphProperty().setParamValues(dmParamValues);
	}
	
	/**
	 * This is true only for names listed in _$2.
	 */
	private boolean _$9(String value){
		boolean rlt = false;
		for (String temp: _$2) {
			if(temp.equals(value)){
				rlt = true;
				break;
			}
		}
		return rlt;
	}
	
	/**
	 * Anything Double.parseDouble accepts counts, such as 1e3 or NaN. Null or bad input gives
	 * false.
	 */
	private boolean _$8(String s){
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
	private com.ixbeto.report4.usermodel.DataSetConfig _$4(ReportDefine2 rd2, DataSetConfig dsc) {
		//把DataSetConfig赋值给ProcDataSetConfig
		ProcDataSetConfig pdsc = new ProcDataSetConfig();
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
			// Dataset parameters always carry a leading @, so "id" is added as "@id".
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
			// Report parameters are matched by name, and the first one with a name wins. The
			// metadata is created if absent and stored back after each parameter.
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
				
				// An empty data type or parameter type defaults to 0 on the report parameter.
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
			rd2.setParamMetaData(pmd);
		}
		return pdsc;
	}

	/**
	 * 创建txt数据集
	 */
	private com.ixbeto.report4.usermodel.DataSetConfig _$7(DataSetConfig dsc, String reportName) {
		//把DataSetConfig赋值给TxtDataSetConfig
		TxtDataSetConfig tdsc = new TxtDataSetConfig();
		tdsc.setName(dsc.getName());
		tdsc.setEncoding("UTF-8");
		tdsc.setDataSourceName(dsc.getDataSourceName());
		String fileName = "";
		// For a private role, a file name is generated and its files are written unless a file
		// name was given. Other roles use the given name as is.
		if("private".equals(dsc.getRoleType())){
			fileName = _$6(dsc,reportName);
		}else{
			fileName = dsc.getFileName();
		}
		tdsc.setFileName(fileName);
		return tdsc;
	}
	private String _$6(DataSetConfig dsc,String reportName){
		String rlt = "";
		// "sales.raq" becomes "sales", giving <dir>sales_<source>_<name>_txt.txt.
		reportName = reportName.endsWith(".raq")?reportName.substring(0, reportName.length()-4):reportName;
		if(dsc.getFileName() != null && !"".equals(dsc.getFileName())){
			rlt = dsc.getFileName();
		}else{
			rlt = NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + "_txt"+ ".txt";	
			String xmlFilePath =  NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + ".xml";
			String baseDir = PathUtils.getAppPhyPath() + NGRPathUtils.getDataSetXMLFilePath();
			// Both target files must resolve inside the data set directory. Otherwise nothing is
			// written and the call throws.
			if(!_$10(baseDir, PathUtils.getAppPhyPath()+rlt) || !_$10(baseDir, PathUtils.getAppPhyPath()+xmlFilePath)){
				throw new IllegalArgumentException("Invalid data set file name: " + reportName);
			}
			// rlt is relative to the application, so it is prefixed for writing. _$4 takes the
			// relative path and adds the prefix itself. The relative form is also what goes into
			// the descriptor and is returned.
			_$2(dsc, PathUtils.getAppPhyPath()+rlt);
			_$4(dsc,xmlFilePath);
		}
		return rlt;
	}
	
	private String _$5(DataSetConfig dsc,String reportName){
		String rlt = "";
		reportName = reportName.endsWith(".raq")?reportName.substring(0, reportName.length()-4):reportName;
		if(dsc.getFileName() != null && !"".equals(dsc.getFileName())){
			rlt = dsc.getFileName();
		}else{
			rlt = NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + "_xml"+ ".xml";
			String xmlFilePath =  NGRPathUtils.getDataSetXMLFilePath() + reportName +"_"+dsc.getDataSourceName() + "_" + dsc.getName() + ".xml";
			String baseDir = PathUtils.getAppPhyPath() + NGRPathUtils.getDataSetXMLFilePath();
			if(!_$10(baseDir, PathUtils.getAppPhyPath()+rlt) || !_$10(baseDir, PathUtils.getAppPhyPath()+xmlFilePath)){
				throw new IllegalArgumentException("Invalid data set file name: " + reportName);
			}
			_$3(dsc, PathUtils.getAppPhyPath()+rlt);
			_$4(dsc,xmlFilePath);
		}
		return rlt;
	}
	
	private boolean _$10(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added to the base so that a base of /a/ds accepts /a/ds/x but not
			// /a/ds2/x. If canonicalising fails, the path is rejected.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void _$4(DataSetConfig dsc,String filePath){
		FileOutputStream out = null;
		try {
			File txtFile = new File(PathUtils.getAppPhyPath()+filePath);
			// After delete, the FileOutputStream below creates the file again, so the old content
			// is always replaced.
			if(!txtFile.exists()){
				txtFile.createNewFile();
			}else{
				txtFile.delete();
			}
			out=new FileOutputStream(txtFile);
			String result = "<dataset name=\"" + dsc.getName() +"\" datasource=\"" + dsc.getDataSourceName() +"\" type=\"txt\" version=\"1.0\">";
			// getBytes() here uses the platform default charset, while _$3 and _$2 write UTF-8.
			out.write(result.getBytes());
			result = "< file>" + filePath + "< /file>";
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
	
	private void _$3(DataSetConfig dsc,String filePath){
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
			writer.write(_$5(dsc));
			writer.write(_$4(dsc));
			writer.write(_$3(dsc));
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
	
	private String _$5(DataSetConfig dsc){
		StringBuffer rlt = new StringBuffer();
		rlt.append("<colname>");
		for (int i = 0; i < dsc.getColtitles().size(); i++) {
			rlt.append("<col>"+((PropertyVO)dsc.getColtitles().get(i)).getValue() +"</col>");
		}
		rlt.append("</colname>");
		return rlt.toString();
	}
	
	private String _$4(DataSetConfig dsc){
		StringBuffer rlt = new StringBuffer();
		rlt.append("<coltype>");
		for (int i = 0; i < dsc.getColtitles().size(); i++) {
			rlt.append("<col>"+((PropertyVO)dsc.getColtitles().get(i)).getType() + "</col>");
		}	
		rlt.append("</coltype>");
		return rlt.toString();
	}
	
	private String _$3(DataSetConfig dsc){
		StringBuffer rlt = new StringBuffer();
		for (int i = 0; i < dsc.getValues().size(); i++) {
			// Each value string is one row and each tab separates a column. String.split drops
			// trailing empty fields, so "a\tb\t" gives two columns whatever the title count.
			String[] valueArray = ((String)dsc.getValues().get(i)).split("\t");
			rlt.append("<row>");
			for (int j = 0; j < valueArray.length; j++) {
				rlt.append("<col>"+ valueArray[j]+"</col>");
			}
			rlt.append("</row>");
		}
		return rlt.toString();
	}
	
	private void _$2(DataSetConfig dsc,String filePath){
		FileOutputStream out = null;
		try {
			File txtFile = new File(filePath);
			if(!txtFile.exists()){
				txtFile.createNewFile();
			}else{
				txtFile.delete();
			}
			out=new FileOutputStream(txtFile);
			out.write(_$7(dsc.getXmlInfo()).getBytes("UTF-8"));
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
	
	private String _$7(String xmlInfo){
		String rlt = "";
		InputStream is = null;
		try {
			is = _$6(xmlInfo);
			SAXBuilder builder = new SAXBuilder(false);
			//no external entities or DTDs are loaded
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(new InputStreamReader(is, "UTF-8"));
			Element rootElement = doc.getRootElement();
			// The text of the <content> child is what gets written. If parsing fails, the result
			// stays "".
			rlt = rootElement.getChildText("content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}
}
