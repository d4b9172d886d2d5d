/*
 * Chooses a data set preview implementation from the value Base64Util.Base64Decode reads for
 * "dsType" on the request, and passes the same request to its constructor. The type names match
 * those of the parser factory, but "sql" and "builtIn" have no preview here.
 */
package com.ixrotor.factory;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.impl.preview.ComplexSQLPreview;
import com.ixrotor.impl.preview.CustomerPreview;
import com.ixrotor.impl.preview.ExcelPreview;
import com.ixrotor.impl.preview.ProcPreview;
import com.ixrotor.impl.preview.SapPreview;
import com.ixrotor.impl.preview.TXTPreview;
import com.ixrotor.impl.preview.XMLPreview;
import com.ixrotor.interfaces.ADataSetPreview;

import javax.servlet.http.HttpServletRequest;

public class CreateDataSetPreview {
	public static ADataSetPreview create(HttpServletRequest request){
		String dataSetType = Base64Util.Base64Decode("dsType",request); // 数据集类型
		if("complex_sql".equals(dataSetType)) {// 复杂数据集
			return new ComplexSQLPreview(request);
		} else if("proc".equals(dataSetType)) { // 存储过程数据集
			return new ProcPreview(request);
		} else if ("txt".equals(dataSetType)) { // TXT数据集
			return new TXTPreview(request);
		} else if ("xml".equals(dataSetType)) { // XML/JS数据集
			return new XMLPreview(request);
		} else if ("custom".equals(dataSetType)) { // 自定义数据集
			return new CustomerPreview(request);
		} else if ("excel".equals(dataSetType)) { // excel数据集
			return new ExcelPreview(request);
		} else if ("sap".equals(dataSetType)) { // sap数据集
			return new SapPreview(request);
		}
		// Null comes back for "sql", "builtIn", null or any unknown type, so callers must check
		// the result before use.
		return null;
	}
}
