/*
 * Hands data set creation to the factory class named in the definition, loading it by name and
 * creating a fresh instance through its no-argument constructor on every call.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;

/**
 * 自定义数据集工厂：由数据集定义中指定的工厂类生成数据集
 */
public class CustomDataSetFactory implements IDataSetFactory {
	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		IDataSetFactory factory;
		try {
			factory = (IDataSetFactory) Class.forName(dsc.getFactoryClass()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// A missing class, a missing or inaccessible no-argument constructor, or a class that
			// is not an IDataSetFactory all end here under the data set name. Errors thrown by the
			// delegate itself pass through unwrapped.
			throw DataSet.error(dsc.getName(), e);
		}
		return factory.createDataSet(ctx, dsc, retrieve);
	}
}
