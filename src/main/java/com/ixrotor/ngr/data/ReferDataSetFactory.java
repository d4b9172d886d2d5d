/*
 * Builds a referring data set by passing the referenced definition to that definition's own
 * factory, then copying its columns and rows into a new set under the referring name. An addon
 * filter, when given, is compiled once and evaluated for each row against the context parameters
 * plus that row's fields.
 */
package com.ixrotor.ngr.data;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.dataset.Row;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.Engine;

import java.util.HashMap;

/**
 * 引用数据集工厂：按引用的实际数据集定义生成数据集，名称取引用数据集的名称；
 * 有附加过滤条件（addonFilter，报表表达式，其中的名字为当前行的字段）时只留下条件为真的行
 */
public class ReferDataSetFactory implements IDataSetFactory {

	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		ReferDataSetConfig rdsc = (ReferDataSetConfig) dsc;
		DataSetConfig real = rdsc.getRealDataset();
		DataSet src = Engine.factoryOf(real).createDataSet(ctx, real, retrieve);
		String filter = rdsc.getAddonFilter();
		// With no filter and the same name, the source set is returned as it is, without a copy.
		if ((filter == null || filter.trim().length() == 0) && src.getName() != null
				&& src.getName().equals(rdsc.getName())) {
			return src;
		}
		DataSet ds = new DataSet(rdsc.getName());
		for (int c = 0; c < src.getColCount(); c++) {
			// Column positions in the source start at 0 here, while getColName, getRowData and
			// setData count from 1.
			ds.addCol(src.getColInfo(c).getColName(), src.getColInfo(c).getDataType());
		}
		Context rowCtx = new Context();
		Expression exp = filter == null || filter.trim().length() == 0 ? null : new Expression(rowCtx, filter);
		for (int r = 1; r <= src.getRowCount(); r++) {
			Object[] data = src.getRowData(r);
			if (exp != null) {
				// Row fields are put in after the context parameters, so a field overrides a
				// parameter with the same name.
				HashMap values = new HashMap(ctx.getParamMap(true));
				for (int c = 0; c < data.length; c++) {
					values.put(src.getColName(c + 1), data[c]);
				}
				rowCtx.setParamMap(values);
				// Only Boolean TRUE keeps the row; false, null or any other value drops it.
				// Example: if only source row 2 of three passes, the result has one row, numbered
				// 1.
				if (!Boolean.TRUE.equals(Variant2.getValue(exp.calculate(rowCtx, false), false, false))) {
					continue;
				}
			}
			Row row = ds.addRow();
			for (int c = 0; c < data.length; c++) {
				row.setData(c + 1, data[c]);
			}
		}
		return ds;
	}
}
