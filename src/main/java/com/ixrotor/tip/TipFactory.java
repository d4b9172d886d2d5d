/*
 * Loads named hint texts from an XML file under the configured page directory and serves them by
 * name. getTips reads the file anew on each call and wraps the name-to-text map in a Tips object,
 * and query returns a Tip whose content is never null.
 */
package com.ixrotor.tip;

import com.fendavik.config.utils.GezConfigUtil;
import com.ixbeto.mis2.util.ReadConfInfo;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 提示信息：读自 conf_dictionary 目录下的 flexdesigner/designer/config/tips.xml，
 * 每项为 &lt;tip name="提示名"&gt;提示内容&lt;/tip&gt;
 */
public class TipFactory {

	private static final String CONFIG = "flexdesigner/designer/config/tips.xml";

	/**
	 * 取全部提示
	 */
	public static Tips getTips() {
		Map<String, String> tips = new HashMap<String, String>();
		String dir = ReadConfInfo.getPropery("conf_dictionary");
		// A missing conf_dictionary setting gives a path starting with "/". A document that cannot
		// be loaded yields an empty Tips rather than an error.
		Document doc = GezConfigUtil.loadXMLConfig((dir == null ? "" : dir) + "/" + CONFIG);
		if (doc != null) {
			for (Object o : doc.getRootElement().getChildren("tip")) {
				Element e = (Element) o;
				// The text is trimmed, and when two tips share a name the later one replaces the
				// earlier.
				tips.put(e.getAttributeValue("name"), e.getTextTrim());
			}
		}
		return new Tips(tips);
	}

	/**
	 * 一组提示
	 */
	public static class Tips {
		private final Map<String, String> tips;

		Tips(Map<String, String> tips) {
			this.tips = tips;
		}

		/**
		 * 按名称查提示，没有此提示时内容为空串
		 */
		public Tip query(String name) {
			// An unknown name still gives a Tip, carrying the asked name and empty content.
			String content = tips.get(name);
			return new Tip(name, content == null ? "" : content);
		}
	}

	/**
	 * 一条提示
	 */
	public static class Tip {
		private final String name;
		private final String content;

		Tip(String name, String content) {
			this.name = name;
			this.content = content;
		}

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}
	}
}
