/*
 * Reads a tab-separated text file into a data set. The first line gives the column names, and all
 * values stay strings in string columns. The file is opened through ReportUtils with the
 * configured encoding or UTF-8, and the reader is closed when the method ends.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.util.ReportUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文本文件数据集工厂：首行为列名，以后每行一条数据，各列以制表符分隔，值都是串
 */
public class TxtDataSetFactory implements IDataSetFactory {
	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		TxtDataSetConfig tdsc = (TxtDataSetConfig) dsc;
		DataSet ds = new DataSet(tdsc.getName());
		String encoding = tdsc.getEncoding() == null ? "UTF-8" : tdsc.getEncoding();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				ReportUtils.getInputStream(tdsc.getFileName(), ctx), encoding))) {
			String line = br.readLine();
			// An empty file yields a data set with no columns and no rows.
			if (line == null) {
				return ds;
			}
			// The -1 limit keeps trailing empty fields, so "a\tb\t" gives three columns, the last
			// with an empty name.
			for (String name : line.split("\t", -1)) {
				ds.addCol(name);
			}
			while (retrieve && (line = br.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				String[] values = line.split("\t", -1);
				Row row = ds.addRow();
				// Fields beyond the header's column count are dropped, and a short line leaves its
				// missing cells null.
				for (int c = 0; c < values.length && c < ds.getColCount(); c++) {
					row.setData(c + 1, values[c]);
				}
			}
		} catch (IOException e) {
			throw DataSet.error(tdsc.getName(), e);
		}
		return ds;
	}
}
