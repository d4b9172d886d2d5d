/*
 * Builds a preview of a dataset from Base64-encoded request parameters. getDataSet decodes the
 * names, function expression, parameters and columns into a SAPDataSetConfig with a fixed factory
 * class name. It passes that config, a fresh Context and a CustomDataSetFactory to the inherited
 * getDataSet. getPreviewResult builds that dataset and adds a row count taken from "size".
 * getContext separately fills a Context from a Param list, choosing per parameter between
 * expression evaluation, a session attribute or a typed conversion. The request captured at
 * construction is the only state the methods share.
 */
package com.ixrotor.impl.preview;

import com.fendavik.dataSet.config.SAPDataSetConfig;
import com.ixbeto.report4.dataset.CustomDataSetFactory;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.Types;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.interfaces.ADataSetPreview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * SAP 数据集预览的实现
 */
public class SapPreview extends ADataSetPreview {

	/**
	 * Every decode in this class reads its parameters from this request, so an instance serves
	 * only the request it was built for.
	 */
	private HttpServletRequest request;

	public SapPreview(HttpServletRequest request) {
		this.request = request;
	}

	public static void main(String[] args) throws ClassNotFoundException {

		// Throws ClassNotFoundException when the factory class is absent from the classpath, so
		// the marker line prints only when the class loads.
		Class<?> c1 = Class.forName("com.fendavik.dataSet.factory.SAPDataSetFactory");
		c1.getInterfaces();
		System.out.println("0000000");
	}

	public DataSet getDataSet() {
		// 解析参数
		String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
		String sapDataSourceName = Base64Util.Base64Decode("sapDataSourceName", request);
		String funcExp = Base64Util.Base64Decode("funcExp", request);
		String params = Base64Util.Base64Decode("params", request);
		// Entries are separated by "_|_", with name and value split on ";": "a;1_|_b" gives {a=1,
		// b=""}, "a;1;2" keeps only 1, and a repeated name keeps the later value.
		String[] paramArray = params.split("_\\|_");
		Map paramMap = new HashMap();
		for (int i = 0; i < paramArray.length; i++) {
			String[] tempArray = paramArray[i].split(";");
			paramMap.put(tempArray[0], tempArray.length>1?tempArray[1]:"");
		}
		
		
		String columns = Base64Util.Base64Decode("columns", request);
		// Same entry format as the params string, giving a map from the column's first field to
		// its second.
		String[] columnsArray = columns.split("_\\|_");
		Map columnsMap = new HashMap();
		for (int i = 0; i < columnsArray.length; i++) {
			String[] tempArray = columnsArray[i].split(";");
			columnsMap.put(tempArray[0], tempArray.length>1?tempArray[1]:""); 
		}

		CustomDataSetFactory cdsf = new CustomDataSetFactory();
		SAPDataSetConfig csdc = new SAPDataSetConfig(sapDataSourceName, funcExp, paramMap, columnsMap);
		String dsName = Base64Util.Base64Decode("dsName", request); // 数据集名称
		String className = "com.fendavik.dataSet.factory.SAPDataSetFactory";
		// A missing or empty dsName falls back to a fixed preview name, so the config always has a
		// name.
		if (dsName == null || "".equals(dsName)) {
			dsName = "预览数据集";
		}
		csdc.setName(dsName);
		csdc.setFactoryClass(className);
		csdc.setDataSourceName(dataSourceName);
		// Empty argument arrays; parameter values travel in paramMap instead.
		csdc.setArgNames(new String[] {});
		csdc.setArgValues(new String[] {});

		// A new Context with no values set; getContext is not used on this path.
		Context ctx = new Context();

		return this.getDataSet(ctx, csdc, cdsf);
	}

	public List<Param> getSqlParamList() {
		Base64Util.Base64Decode("params", request);
		List<Param> sqlParamList = new ArrayList<Param>();

		return sqlParamList;
	}

	public Map<String, Macro> getMacroMap() {

		return null;
	}

	public StringBuffer getPreviewResult() {
		DataSet ds = this.getDataSet();
		String sizeStr = Base64Util.Base64Decode("size", request);
		// A missing or empty size leaves 0; non-numeric text throws NumberFormatException from
		// parseInt.
		int size = 0;
		if (sizeStr != null && !"".equals(sizeStr)) {
			size = Integer.parseInt(sizeStr);
		}
		return this.getPreviewResult(ds, size);
	}
	
	

	public Context getContext(List<Param> sqlParamList, Map<String, Macro> macroMap, String defDataSourceName) {
		Context ctx = new Context();
		// 为数据集参数赋值
		int paramCount = sqlParamList.size();
		for (int i = 0; i < paramCount; i++) {
			Param tempParam = sqlParamList.get(i);
			// Both types must be numeric strings; a parse failure here is outside the try below
			// and propagates to the caller.
			byte paramType = Byte.parseByte(tempParam.getParamType());
			byte dataType = Byte.parseByte(tempParam.getDataType());
			String paramName = tempParam.getParamName();
			String paramValue = tempParam.getValue();
			// Type 1 evaluates the value as an expression in this same context and stores the
			// result's string form.
			if (paramType == 1) {
				Expression param = new Expression(ctx, tempParam.getValue());
				Object result = Variant2.getValue(param.calculate(ctx, false), false, false);
				ctx.setParamValue(paramName, result.toString());
			} else if (paramType == 2) {
				// Type 2 ignores the value and copies the session attribute with the parameter's
				// own name; getSession() creates a session if none exists.
				ctx.setParamValue(paramName, this.request.getSession().getAttribute(paramName));
			} else {
				try {
					// An empty value is converted as null for the given data type; a failed
					// conversion is printed and leaves the parameter unset.
					if (!"".equals(paramValue)) {
						ctx.setParamValue(paramName, Types.getProperData(dataType, paramValue));
					} else {
						ctx.setParamValue(paramName, Types.getProperData(dataType, null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ctx;
	}

}
