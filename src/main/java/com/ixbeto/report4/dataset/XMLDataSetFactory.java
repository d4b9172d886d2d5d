/*
 * Parses an XML file into a data set. Names and type codes under the colname and coltype elements
 * define the columns, and each row element supplies one row of converted values. The whole
 * document is read, and the stream closed, before any column is built. Values are converted
 * through BuiltinDataSetFactory, so blank text in a non-string column becomes null.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixbeto.report4.util.ReportUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import static com.valtavan.common.Types.*;

/**
 * XML文件数据集工厂。文件的格式为：
 * &lt;rows&gt;&lt;colname&gt;&lt;col&gt;列名&lt;/col&gt;…&lt;/colname&gt;&lt;coltype&gt;&lt;col&gt;字段类型&lt;/col&gt;…&lt;/coltype&gt;
 * &lt;row&gt;&lt;col&gt;值&lt;/col&gt;…&lt;/row&gt;…&lt;/rows&gt;，
 * 字段类型：1数值，2日期，3日期时间，4时间，其余为串
 */
public class XMLDataSetFactory implements IDataSetFactory {
	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		XMLDataSetConfig xdsc = (XMLDataSetConfig) dsc;
		DataSet ds = new DataSet(xdsc.getName());
		String encoding = xdsc.getEncoding() == null ? "UTF-8" : xdsc.getEncoding();
		Element root;
		try (InputStream is = ReportUtils.getInputStream(xdsc.getFileName(), ctx)) {
			SAXReader reader = new SAXReader();
			// A document containing a DOCTYPE declaration is rejected by the parser and reported
			// as a data set error.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = reader.read(new InputStreamReader(is, encoding)).getRootElement();
		} catch (Exception e) {
			throw DataSet.error(xdsc.getName(), e);
		}
		List names = children(root.element("colname"));
		List fieldTypes = children(root.element("coltype"));
		byte[] types = new byte[names.size()];
		for (int c = 0; c < types.length; c++) {
			// A column without a matching coltype entry, or with an unknown code, becomes a string
			// column: coltype entries "1" and "2" under three names give decimal, date and string.
			String ft = c < fieldTypes.size() ? ((Element) fieldTypes.get(c)).getTextTrim() : "";
			types[c] = "1".equals(ft) ? DT_DECIMAL : "2".equals(ft) ? DT_DATE
					: "3".equals(ft) ? DT_DATETIME : "4".equals(ft) ? DT_TIME : DT_STRING;
			ds.addCol(((Element) names.get(c)).getText(), BuiltinDataSetFactory.getSQLType(types[c]));
		}
		List rows = retrieve ? root.elements("row") : null;
		for (int r = 0; rows != null && r < rows.size(); r++) {
			List values = children((Element) rows.get(r));
			Row row = ds.addRow();
			// Col elements beyond the declared names are ignored, and a short row leaves its
			// remaining cells null.
			for (int c = 0; c < values.size() && c < types.length; c++) {
				try {
					row.setData(c + 1, BuiltinDataSetFactory.getProperData(types[c], ((Element) values.get(c)).getText()));
				} catch (IllegalArgumentException e) {
					throw DataSet.error(xdsc.getName(), e);
				}
			}
		}
		return ds;
	}

	private static List children(Element e) {
		// A missing element yields an empty list, so a file without colname gives a data set with
		// no columns.
		return e == null ? java.util.Collections.EMPTY_LIST : e.elements("col");
	}
}
