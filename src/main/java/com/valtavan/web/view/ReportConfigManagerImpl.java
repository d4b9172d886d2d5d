/*
 * Parses the application's XML configuration into name/value settings, JDBC and JNDI data source
 * models, and two ordered maps of analysis expressions, all held by one shared instance. Until
 * setInputStream succeeds, the getters return empty maps, an empty model and null settings. Each
 * load reads only the root element's direct children into new collections and swaps them in after
 * the whole document is read.
 */
package com.valtavan.web.view;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DM应用配置文件（XML）的读取：
 * <pre>
 * &lt;dmConfig&gt;
 *   &lt;config&gt;&lt;name&gt;dmHome&lt;/name&gt;&lt;value&gt;/WEB-INF/dm&lt;/value&gt;&lt;/config&gt;
 *   &lt;ds name="demo"&gt;&lt;dbType&gt;...&lt;/dbType&gt;&lt;driver&gt;...&lt;/driver&gt;&lt;url&gt;...&lt;/url&gt;...&lt;/ds&gt;
 *   &lt;jndi-ds name="demo2"&gt;&lt;dbType&gt;...&lt;/dbType&gt;&lt;jndiPrefix&gt;java:comp/env/&lt;/jndiPrefix&gt;&lt;/jndi-ds&gt;
 *   &lt;analyzeExp&gt;&lt;name&gt;同比&lt;/name&gt;&lt;exp&gt;x.(~/x[-1])&lt;/exp&gt;&lt;/analyzeExp&gt;
 *   &lt;analyzeExp4Aggre&gt;&lt;name&gt;...&lt;/name&gt;&lt;exp&gt;...&lt;/exp&gt;&lt;/analyzeExp4Aggre&gt;
 * &lt;/dmConfig&gt;
 * </pre>
 * 数据源的子元素名即JDBCDsConfigModel、JNDIDsConfigModel的字段名
 */
public class ReportConfigManagerImpl implements IReportConfigManager {
	private static ReportConfigManagerImpl instance = new ReportConfigManagerImpl();

	private Map params = new HashMap();
	private ReportConfigModel model = new ReportConfigModel();
	private Map analyzeExps = new LinkedHashMap();
	private Map analyzeExps4Aggre = new LinkedHashMap();

	private ReportConfigManagerImpl() {
	}

	public static IReportConfigManager getInstance() {
		return instance;
	}

	/**
	 * 读入配置，替换以前读入的内容
	 */
	public synchronized void setInputStream(InputStream is) throws Exception {
		if (is == null) {
			throw new Exception("No report config file!");
		}
		Document doc;
		try {
			// The stream is closed in finally, so it is released even when parsing throws; a parse
			// failure leaves the earlier configuration in place.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} finally {
			is.close();
		}
		Map newParams = new HashMap();
		ReportConfigModel newModel = new ReportConfigModel();
		Map exps = new LinkedHashMap(), exps4Aggre = new LinkedHashMap();
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Text, comment and other non-element nodes between the top-level entries are skipped,
			// and unknown tag names are ignored.
			if (!(nodes.item(i) instanceof Element)) continue;
			Element e = (Element) nodes.item(i);
			String tag = e.getTagName();
			if ("config".equals(tag)) {
				newParams.put(childText(e, "name"), childText(e, "value"));
			} else if ("ds".equals(tag)) {
				newModel.putDsValue(e.getAttribute("name"), (JDBCDsConfigModel) fill(new JDBCDsConfigModel(), e));
			} else if ("jndi-ds".equals(tag)) {
				newModel.putJndiDsValue(e.getAttribute("name"), (JNDIDsConfigModel) fill(new JNDIDsConfigModel(), e));
			} else if ("analyzeExp".equals(tag)) {
				// A repeated name overwrites the earlier value, and in a LinkedHashMap it keeps
				// the position of its first appearance.
				exps.put(childText(e, "name"), childText(e, "exp"));
			} else if ("analyzeExp4Aggre".equals(tag)) {
				exps4Aggre.put(childText(e, "name"), childText(e, "exp"));
			}
		}
		// The four fields are assigned only here, so an exception from fill leaves all of them
		// unchanged rather than half replaced.
		params = newParams;
		model = newModel;
		analyzeExps = exps;
		analyzeExps4Aggre = exps4Aggre;
	}

	public String getInitParameter(String name) {
		return (String) params.get(name);
	}

	public ReportConfigModel getReportConfigModel() {
		return model;
	}

	/**
	 * 配置的循环型分析计算式：标题 -> 表达式
	 */
	public Map getAnalyzeExps() {
		return analyzeExps;
	}

	/**
	 * 配置的聚合型分析计算式：标题 -> 表达式
	 */
	public Map getAnalyzeExps4Aggre() {
		return analyzeExps4Aggre;
	}

	// 子元素的文本，没有该子元素时返回null
	private static String childText(Element e, String name) {
		// getElementsByTagName searches all descendants, so a nested element of the same name can
		// match; the first one in document order wins.
		NodeList nl = e.getElementsByTagName(name);
		if (nl.getLength() == 0) return null;
		return nl.item(0).getTextContent().trim();
	}

	// 按子元素名给同名的公共字段赋值
	private static Object fill(Object bean, Element e) throws Exception {
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (!(n instanceof Element)) continue;
			Field f;
			try {
				// getField finds public fields only; child elements without a matching field are
				// skipped, and each matched field gets the trimmed text, so <url> jdbc:x </url>
				// sets url to jdbc:x.
				f = bean.getClass().getField(((Element) n).getTagName());
			} catch (NoSuchFieldException x) {
				continue;
			}
			f.set(bean, n.getTextContent().trim());
		}
		return bean;
	}
}
