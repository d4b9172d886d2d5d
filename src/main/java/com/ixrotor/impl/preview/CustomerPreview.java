/*
 * Previews a custom dataset by checking that the requested class is a dataset factory, then
 * passing the parameter names and values to CustomDataSetFactory as arguments.
 */
package com.ixrotor.impl.preview;

import com.ixbeto.report4.dataset.CustomDataSetFactory;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.interfaces.ADataSetPreview;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义数据集预览：请求参数 className 为数据集工厂类（须实现IDataSetFactory），各参数名和值作为工厂的参数
 */
public class CustomerPreview extends ADataSetPreview {

	public CustomerPreview(HttpServletRequest request) {
		super(request);
	}

	public DataSet getDataSet() {
		String className = param("className");
		try {
			// Class.forName with initialize false loads the class through this class's loader
			// without running its static initialisers, so only the type check happens here.
			if (!IDataSetFactory.class.isAssignableFrom(Class.forName(className, false, getClass().getClassLoader()))) {
				// The check fails before any config is built.
				throw new IllegalArgumentException("不是数据集工厂类：" + className);
			}
		} catch (ClassNotFoundException e) {
			// A class that cannot be found is reported as IllegalArgumentException with the cause
			// kept.
			throw new IllegalArgumentException("数据集工厂类不存在：" + className, e);
		}
		CustomDataSetConfig dsc = new CustomDataSetConfig();
		dsc.setName(dsName());
		dsc.setDataSourceName(param("dataSourceName"));
		dsc.setFactoryClass(className);
		List<Param> params = getSqlParamList();
		String[] names = new String[params.size()];
		String[] values = new String[params.size()];
		// names and values are parallel arrays, and index i of each comes from the i-th request
		// parameter.
		for (int i = 0; i < names.length; i++) {
			names[i] = params.get(i).getParamName();
			values[i] = params.get(i).getValue();
		}
		dsc.setArgNames(names);
		dsc.setArgValues(values);
		return getDataSet(getContext(params, getMacroMap(), dsc.getDataSourceName()), dsc, new CustomDataSetFactory());
	}
}
