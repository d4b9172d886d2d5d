/*
 * Reads the formula editor's function configuration XML and returns parts of it as compact XML
 * strings or a JSON array. Each public method parses the file afresh through load and finds a
 * category with findType's depth-first search. It gathers that category's functions, including
 * those in nested groups, through functionsOf. It then copies them into new elements that toXML
 * renders. No state is kept between calls, and an unreadable file raises IllegalStateException.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公式编辑器的函数信息，读自函数配置文件（functions.xml）：
 * <pre>
 * &lt;functions&gt;
 *   &lt;type name="数学函数"&gt;                       函数类别，类别下可再分组（type）
 *     &lt;function name="abs()" exp="abs(x)" description="..."/&gt;
 *   &lt;/type&gt;
 *   &lt;vars&gt;&lt;var name="..." description="..."/&gt;&lt;/vars&gt;   公式中可用的变量
 * &lt;/functions&gt;
 * </pre>
 * 类别或函数不存在时返回空的列表。
 */
public class FormularUtil {

	/** 函数配置文件在 conf_dictionary 目录下的位置 */
	private static final String DEFAULT_CONFIG = "flexdesigner/designer/config/functions.xml";

	/**
	 * 一个类别的函数树（保留类别下的分组），如分类函数
	 */
	public static String getFuncsStr(String type, String fileName, String path) {
		// When no category matches, an empty type element carrying the requested name is returned
		// instead of failing.
		Element category = findType(load(fileName, path), type);
		return toXML(category == null ? new Element("type").setAttribute("name", type) : (Element) category.clone());
	}

	/**
	 * 一个类别的全部函数（不分组）：&lt;functions type="类别"&gt;&lt;function .../&gt;...&lt;/functions&gt;
	 */
	public static String getFuncsStrByType(String type, String fileName, String path) {
		Element result = new Element("functions").setAttribute("type", type);
		for (Element f : functionsOf(findType(load(fileName, path), type))) {
			// The clone is a parentless copy; JDOM will not add an element that already belongs to
			// the parsed document.
			result.addContent((Element) f.clone());
		}
		return toXML(result);
	}

	/**
	 * 一个类别的全部函数的JSON数组：[{"name","exp","description"}...]，如排序函数
	 */
	public static String getFuncsStrByType2(String type, String fileName, String path) {
		JSONArray result = new JSONArray();
		for (Element f : functionsOf(findType(load(fileName, path), type))) {
			// Missing attributes become empty strings, so every JSON object carries all three
			// keys.
			result.put(new JSONObject().put("name", f.getAttributeValue("name", ""))
					.put("exp", f.getAttributeValue("exp", "")).put("description", f.getAttributeValue("description", "")));
		}
		return result.toString();
	}

	/**
	 * 按JSON选出的函数：{"type":"名称","detail":[{"类别":"ALL"或"函数1()||函数2()"}...]}，
	 * 返回 &lt;functions type="名称"&gt;&lt;type name="类别"&gt;&lt;function .../&gt;...&lt;/type&gt;...&lt;/functions&gt;
	 */
	public static String getFuncsStrByJSON(String jsonParam, String fileName, String path) {
		JSONObject json = new JSONObject(jsonParam);
		Element root = load(fileName, path);
		Element result = new Element("functions").setAttribute("type", json.optString("type"));
		JSONArray detail = json.optJSONArray("detail");
		// A missing or non-array detail gives an empty functions element.
		for (int i = 0; detail != null && i < detail.length(); i++) {
			JSONObject item = detail.getJSONObject(i);
			for (String type : item.keySet()) {
				String names = item.getString(type);
				// For example "abs()||max()" splits into abs() and max(), which are matched
				// exactly against each function's name attribute.
				List<String> wanted = Arrays.asList(names.split("\\|\\|"));
				Element category = new Element("type").setAttribute("name", type);
				for (Element f : functionsOf(findType(root, type))) {
					// The literal ALL takes every function of the category, nested groups
					// included.
					if ("ALL".equals(names) || wanted.contains(f.getAttributeValue("name"))) {
						category.addContent((Element) f.clone());
					}
				}
				// The category element is added even when nothing matched or the category does not
				// exist, so each requested key appears in the output.
				result.addContent(category);
			}
		}
		return toXML(result);
	}

	/**
	 * 公式中可用的变量：&lt;vars&gt;&lt;var .../&gt;...&lt;/vars&gt;，读自应用的函数配置文件
	 */
	public static String getVarListString() {
		File config = new File(PathUtils.getAppPhyPath() + "/" + ReadConfInfo.getPropery("conf_dictionary"),
				DEFAULT_CONFIG);
		// Only a vars element directly under the root is read; the path is split into name and
		// parent because load joins them again.
		Element vars = load(config.getName(), config.getParent()).getChild("vars");
		return toXML(vars == null ? new Element("vars") : (Element) vars.clone());
	}

	private static Element load(String fileName, String path) {
		try {
			SAXBuilder sax = new SAXBuilder();
			// Turning off external general and parameter entities keeps the parser from resolving
			// entity references to outside files or URLs.
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sax.build(new File(path, fileName));
			return doc.getRootElement();
		} catch (Exception e) {
			// Any parse or I/O failure surfaces as an unchecked exception that keeps the cause.
			throw new IllegalStateException("读函数配置文件" + fileName + "出错：" + e.getMessage(), e);
		}
	}

	/** 按名称找类别，也找分组中的类别 */
	private static Element findType(Element parent, String name) {
		// A category is checked before its own subgroups, and the first match in document order
		// wins, so a duplicate name resolves to its earliest occurrence.
		for (Object o : parent.getChildren("type")) {
			Element type = (Element) o;
			if (name.equals(type.getAttributeValue("name"))) {
				return type;
			}
			Element sub = findType(type, name);
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	/** 类别及其分组中的全部函数，按配置文件中的顺序 */
	private static List<Element> functionsOf(Element type) {
		List<Element> result = new ArrayList<Element>();
		if (type != null) {
			for (Object o : type.getChildren()) {
				Element e = (Element) o;
				if ("function".equals(e.getName())) {
					result.add(e);
				} else if ("type".equals(e.getName())) {
					// Recursing in place keeps file order: type A holding f1, group B with f2,
					// then f3 yields f1, f2, f3.
					result.addAll(functionsOf(e));
				}
			}
		}
		return result;
	}

	private static String toXML(Element e) {
		// Only the element itself is written, with no XML declaration and with whitespace trimmed.
		return new XMLOutputter(Format.getCompactFormat()).outputString(e);
	}
}
