/*
 * Reads XML configuration kept under the application's WEB-INF folder. loadServletProp turns each
 * servlet element of the servlet config into a GezServletEntry keyed by its name. getJNDIPrefix
 * looks up one name/value pair in the report config, and commonLoadXml parses any XML file given
 * its full path.
 */
package com.ixrotor.common.loadresource;

import com.fendavik.config.utils.GezConfigUtil;
import com.ixrotor.common.servlet.GezServletEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 读取应用 WEB-INF 下的资源配置
 */
public class SourceUtil {

	/** 通用组件servlet配置：&lt;servlets&gt;&lt;servlet name class sort&gt;&lt;param name value/&gt;... */
	private static final String SERVLET_CONFIG = "WEB-INF/gezServlets.xml";

	/** 报表配置：&lt;reportConfig&gt;&lt;config&gt;&lt;name/&gt;&lt;value/&gt;&lt;/config&gt;... */
	private static final String REPORT_CONFIG = "WEB-INF/reportConfig.xml";

	/**
	 * 读取通用组件servlet配置
	 *
	 * @return 配置名 → servlet配置实体，配置文件不存在时为空
	 */
	public static Map<String, GezServletEntry> loadServletProp() {
		Map<String, GezServletEntry> result = new HashMap<String, GezServletEntry>();
		Document doc = GezConfigUtil.loadXMLConfig(SERVLET_CONFIG);
		// When loadXMLConfig returns null, the empty map is returned instead of failing.
		if (doc != null) {
			List servlets = doc.getRootElement().getChildren("servlet");
			for (int i = 0; i < servlets.size(); i++) {
				GezServletEntry entry = new GezServletEntry((Element) servlets.get(i));
				// Entries with the same name attribute overwrite each other, so the last one in
				// the file wins.
				result.put(entry.getName(), entry);
			}
		}
		return result;
	}

	/**
	 * 取报表配置中的JNDI前缀（JNDIPrefix），没有配置时为null
	 */
	public static String getJNDIPrefix() {
		Document doc = GezConfigUtil.loadXMLConfig(REPORT_CONFIG);
		if (doc == null) {
			return null;
		}
		List configs = doc.getRootElement().getChildren();
		for (int i = 0; i < configs.size(); i++) {
			Element config = (Element) configs.get(i);
			// Only the first config element whose name child reads JNDIPrefix is used; its value
			// child may itself be absent, which gives null.
			if ("JNDIPrefix".equals(config.getChildText("name"))) {
				return config.getChildText("value");
			}
		}
		return null;
	}

	/**
	 * 读取XML文件（完整路径），不解析外部实体
	 *
	 * @throws Exception 文件不存在或不是合法的XML时
	 */
	public static Document commonLoadXml(String path) throws Exception {
		SAXBuilder sax = new SAXBuilder();
		// With both features off, external entities declared in a DOCTYPE are neither fetched nor
		// expanded while parsing.
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return sax.build(new File(path));
	}
}
