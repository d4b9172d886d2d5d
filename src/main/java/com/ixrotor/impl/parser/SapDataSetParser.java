/*
 * Builds a dataset descriptor for the designer from Base64-encoded request parameters and returns
 * it Base64-encoded. The old config XML from "content" is parsed into a jdom element only to read
 * its parameter list. The new descriptor is built with dom4j, which is why both Element types
 * appear fully or partly qualified. It is a root holding one datasource element whose attributes
 * come from the decoded names, an alias lookup in the default language, inherited helpers for
 * parameters and columns, and a fixed factory class name. main prints the Base64 decoding of a
 * fixed literal.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.ColInfoBase;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;

import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.jdom.Element;

public class SapDataSetParser extends AbstractDataSetParser {

	@SuppressWarnings("rawtypes")
	@Override
	public String getDataSetInfoFromV5Designer(HttpServletRequest request, List<ColInfoBase> aFields) throws Exception {
		String content = Base64Util.Base64Decode("content", request);
		InputStream is = getStringStream(content);
		// Only the parameter list is taken from this old root (see getParamsList below); the rest
		// of the old config is not carried over.
		Element rootOld = getDataSetConfigRootElement(is);

		String dataSetName = Base64Util.Base64Decode("dataSetName", request);
		String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
		String dataSetType = Base64Util.Base64Decode("dataSetType", request);

		AliasManager am = AliasManager.getInstance();
		// The default language is used both for the dataset alias here and for the column aliases
		// added further down.
		String lang = am.getDefAlias();

		IAliasManager aliasMgr = AliasManagerUtils.newAliasManager();

		DataManagerUtils.newDBManager();

		// The alias is resolved by data source name, dataset name and language together.
		String dataSetAlias = aliasMgr.getDataSetAlias(dataSourceName, dataSetName, lang);

		Document document = DocumentHelper.createDocument();
		org.dom4j.Element rootNew = document.addElement("root");
		org.dom4j.Element dataSourceElement = rootNew.addElement("datasource");

		// Only an empty alias falls back to the raw name: with alias "" and dataset "orders", both
		// name and value become "orders".
		dataSourceElement.addAttribute("name", "".equals(dataSetAlias) ? dataSetName : dataSetAlias);
		dataSourceElement.addAttribute("value", dataSetName);
		dataSourceElement.addAttribute("dataSourceName", dataSourceName);
		dataSourceElement.addAttribute("type", dataSetType);
		// 添加参数列表
		List<String> paramsList = getParamsList(rootOld);
		// 添加sql，填充参数值属性
		addParamToDataSourceElement(dataSourceElement, paramsList);
		dataSourceElement.addAttribute("sql", "");
		// This is the same factory class name that SapPreview puts on its config, so descriptors
		// and previews resolve to one factory.
		dataSourceElement.addAttribute("className", "com.fendavik.dataSet.factory.SAPDataSetFactory");

		// Columns come from the caller's aFields and not from the old XML, using the same language
		// and names as the alias lookup above.
		addColumnToDataSourceElement(lang, dataSourceName, dataSetName, dataSourceElement, aFields);

		// The whole document is serialized with asXML and encoded, matching the Base64 convention
		// used for the request parameters.
		return Base64Util.Base64Encode(document.asXML());
	}

	public static void main(String[] args) {
		System.out
				.println(Base64Util
						.Base64Decode(
								"PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4KPHJvb3Q_PGRhdGFzb3VyY2UgbmFtZT0i6Ieq5a6a5LmJ5pWw5o2u6ZuGIiB2YWx1ZT0i6Ieq5a6a5LmJ5pWw5o2u6ZuGIiBkYXRhU291cmNlTmFtZT0i5YW25LuW5pWw5o2u5rqQIiB0eXBlPSJjdXN0b20iIHBhcmFtTmFtZT0iIiBkYXRhVHlwZT0iIiBwYXJhbVZhbHVlPSIiIHBhcmFtRGVzYz0iIiBwYXJhbVR5cGU9IiIgcGFyYW1Nb2RlPSIiIHNob3dJbkNvbW1vblF1ZXJ5PSJ0cnVlIiBpc0RzUGFyYW09InRydWUiIHBhcmFtRXhwPSIiIGVkaXRTdHlsZT0iIiBvdXRQdXROYW1lPSIiIHNxbD0iIiBjbGFzc05hbWU9ImRhdGFTZXQuTXlEYXRhU2V0Ij48Y29sdW1uIHZhbHVlPSLorqLljZVJRCIgdHlwZT0iMTEiIG5hbWU9IuiuouWNlUlEIiBkaXNUeXBlPSIiIGRpc1JlZmVyRGF0YVNldD0iIiBkaXNEZWZpbmU9IiIgZWRpdG9yPSIiIGVkaXRvckFyZz0iIiBlZGl0b3JDb25maWc9IiIgZWRpdG9yQ29uZmlnQXJnPSIiLz48Y29sdW1uIHZhbHVlPSLov5DotKfotLkiIHR5cGU9IjExIiBuYW1lPSLov5DotKfotLkiIGRpc1R5cGU9IiIgZGlzUmVmZXJEYXRhU2V0PSIiIGRpc0RlZmluZT0iIiBlZGl0b3I9IiIgZWRpdG9yQXJnPSIiIGVkaXRvckNvbmZpZz0iIiBlZGl0b3JDb25maWdBcmc9IiIvPjwvZGF0YXNvdXJjZT48L3Jvb3Q_"));
	}
}
