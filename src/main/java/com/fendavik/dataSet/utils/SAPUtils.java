/*
 * Connects to SAP, checks and runs RFC functions, and reads SAP data-source login settings from an
 * XML file. A client from getConnection is already connected; runRFC disconnects it when done, so
 * each run needs a fresh connection, while testRFC leaves it connected.
 */
package com.fendavik.dataSet.utils;

import com.fendavik.config.utils.GezConfigUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONObject;

/**
 * SAP数据集用到的SAP连接、RFC函数调用和SAP数据源配置。
 * SAP数据源配置在应用的 mis2/custom/sapDataSourceConfig.xml 中，每个
 * &lt;sapdatasource name ashost client user password sysnr lang/&gt; 是一个SAP数据源。
 */
public class SAPUtils {

	private static final String CONFIG = "mis2/custom/sapDataSourceConfig.xml";

	/**
	 * 按登录参数连接SAP系统
	 */
	public static JCO.Client getConnection(String ashost, String client, String user, String password, String sysnr,
			String lang) {
		JCO.Client c = JCO.createClient(client, user, password, lang, ashost, sysnr);
		c.connect();
		return c;
	}

	/**
	 * SAP系统中是否有此RFC函数
	 */
	public static boolean testRFC(JCO.Client client, String rfc) {
		if (rfc == null || rfc.trim().length() == 0) {
			return false;
		}
		try {
			// A new repository is made on each call; a null template and a JCO error both count as
			// absent, and the error is only printed.
			return new JCO.Repository("SAPRep", client).getFunctionTemplate(rfc.trim()) != null;
		} catch (JCO.Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 执行RFC函数，用后断开连接
	 * 
	 * @param params 函数的输入参数，参数名为空的不传
	 * @return 函数的表参数
	 */
	public static JCO.ParameterList runRFC(JCO.Client client, IFunctionTemplate ft, Map params) {
		JCO.Function function = ft.getFunction();
		try {
			if (params != null) {
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					// Keys are trimmed and blank keys skipped; values are passed untrimmed, with
					// null sent as an empty string.
					String name = e.getKey() == null ? "" : e.getKey().toString().trim();
					if (name.length() > 0) {
						function.getImportParameterList().setValue(e.getValue() == null ? "" : e.getValue().toString(), name);
					}
				}
			}
			client.execute(function);
			// Only table parameters are returned, not export parameters.
			return function.getTableParameterList();
		} finally {
			client.disconnect();
		}
	}

	/**
	 * SAP数据源的登录参数：ashost、client、user、password、sysnr、lang
	 * 
	 * @throws IllegalArgumentException 没有此SAP数据源时
	 */
	public static JSONObject getSAPConfig(String sapDataSourceName) {
		Document doc = GezConfigUtil.loadXMLConfig(CONFIG);
		// A missing or unreadable config file counts as having no data sources, so it ends in the
		// same exception as an unknown name.
		for (Object o : doc == null ? new java.util.ArrayList() : doc.getRootElement().getChildren("sapdatasource")) {
			Element e = (Element) o;
			// Elements without a name compare as empty; the first match wins when names repeat.
			if (e.getAttributeValue("name", "").equals(sapDataSourceName)) {
				JSONObject config = new JSONObject();
				for (Object a : e.getAttributes()) {
					// Every attribute is copied, name included: name="A" ashost="h" gives
					// {"name":"A","ashost":"h"}.
					config.put(((Attribute) a).getName(), ((Attribute) a).getValue());
				}
				return config;
			}
		}
		throw new IllegalArgumentException("SAP数据源不存在：" + sapDataSourceName);
	}
}
