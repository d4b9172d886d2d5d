/*
 * Base for building a DataSetConfig from a V5 report definition. Its helpers map report parameter
 * types to common-query value types and attach those declared dataset parameters that the SQL
 * dataset actually uses.
 */
package com.ixrotor.flexdesigner.interfaces;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixrotor.flexdesigner.impl.V5DataSetConfigTool;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.managers.DataSetTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类提供V4/V5的数据集配置信息，并把相应的数据封装到v6的DataSetConfig对象中。
 * 参数说明： ReportDefine define : V5报表的格式。
 * */
public abstract class AbstractV5DataSetConfig extends V5DataSetConfigTool {
	/**
	 * 返回由v⑸数据集配置信息转换而来数据集bean
	 * @param rDef:报表对象
	 * @return 返回由v⑸数据集配置得到的DataSetConfig对象，此时作为V6的ParamQuery参数
	 * */
	public abstract DataSetConfig getV5DataSetConfig(ReportDefine rDef)throws Exception;
	/**
	 * 由矩形报表获取通用查询的参数数据类型
	 * @param dataType:报表的参数数据类型
	 * @return int 
	 * */
	protected int getCommonQueryValuetype(int dataType)
	{
		// Types 8, 10 and 9 map to 2, 3 and 4, types 1 to 7 map to 1, and anything else, including
		// 0, maps to 0. For example, 10 yields 3 and 5 yields 1.
		if (dataType == 8)
		  dataType = 2;
		else if (dataType == 10)
		  dataType = 3;
		else if (dataType == 9) {
		  dataType = 4;
		}
		else if ((dataType == 1) || 
	    (dataType == 2) || 
	    (dataType == 3) || 
	    (dataType == 4) || 
	    (dataType == 5) || 
	    (dataType == 6) || 
	    (dataType == 7))
		  dataType = 1;
		else {
		  dataType = 0;
		}
		return dataType;
	}
	/**
	 * 把参数信息附着到dscXML中，目前实现时，仅配置上查询展示==false即可。
	 * @param dscXML:需要添加参数的数据集回显bean
	 * @param sqlDSC:提供参数表达式的SQL数据集配置
	 * @param xmlInfo:数据集的xml信息
	 * **/
	protected void addDataSetParam(DataSetConfig dscXML,SQLDataSetConfig sqlDSC,String xmlInfo){
		//读取数据集中定义的参数列表
		List<Param> paramList = new ArrayList<Param>();
		try {
			// A parse failure leaves the list empty, so no parameter matches and dscXML ends up
			// with an empty list.
			paramList = DataSetTools.getDataSetParams(xmlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		int pc = sqlDSC.getParamCount();
		
		List<Param> pl = new ArrayList<Param>();
		// Parameters are kept in SQL order and unmatched expressions are dropped. An expression
		// that is repeated adds the same Param object twice.
		for( int i = 0; i < pc; i++){	
			String pe = sqlDSC.getParamExp(i);
			
			Param tempPa = findMatchingParam(pe, paramList);
			if(tempPa != null)
				pl.add(tempPa);
		}	
		
		dscXML.setParams(pl);
	}
	
	
	private Param findMatchingParam(String pe, List<Param> paramList){
		if(pe == null || "".equals(pe)) return null;
		
		Param returnP = null;
		
		// The first declared parameter whose expression equals pe wins. A parameter with an empty
		// expression is matched by its name, and that name is written back as its expression.
		int pc = paramList.size();
		for( int i = 0; i < pc; i++){
			Param tp = paramList.get(i);
			String tempParamExp =  tp.getParamExp();
			
			if(tempParamExp == null || "".equals(tempParamExp)){
				tempParamExp = tp.getParamName();
				tp.setParamExp(tempParamExp);
			}
			
			if(tp != null && pe.equals(tempParamExp)){
				returnP = tp;
				break;
			}
		}
		
		return returnP;
	}
}
