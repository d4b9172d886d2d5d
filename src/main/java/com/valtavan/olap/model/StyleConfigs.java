/*
 * Keeps custom cell styles in static collections, read from customStyle.xml in the designer/tmp
 * folder under the user's home: configs keyed by title, and titles in file order. The static
 * initializer loads them once, on first use of the class. Calling load again replaces both
 * collections before reading. Errors are printed and swallowed, keeping any entries added before
 * the failure.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.ide.common.XMLFile;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Description: 自定义配置样式</p>
 *
 */
public class StyleConfigs{

	private static HashMap styleConfigs = new HashMap();
	private static ArrayList styleTitles = new ArrayList();

	static {
		try {
			load();
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a title that was not loaded.
	 */
	public static StyleConfig getStyleConfig(String title) {
		return (StyleConfig)styleConfigs.get(title);
	}
	
	/**
	 * A title repeated in the file is listed twice here, while the map keeps only the last config
	 * for it.
	 */
	public static String[] getStyleTitles() {
		if (styleTitles == null) {
			return new String[0];
		}
		
		String[] s = new String[styleTitles.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = (String) styleTitles.get(i);
		}
		return s;
	}
	
	public static void load() throws Exception{
		styleTitles = new ArrayList();
		styleConfigs = new HashMap();
		try {
			XMLFile xml = new XMLFile(System.getProperty("user.home") + File.separator + "designer"
					+ File.separator + "tmp" + File.separator + "customStyle.xml");
			Section s = xml.listElement("root");
			for (int i = 0; i < s.size(); i++) {
				// Each child element of root is one style, and its fields are read by path, such
				// as root/<child>/title.
				String title = xml.getAttribute("root/" + s.get(i) + "/title");
				String backColor = xml.getAttribute("root/" + s.get(i) + "/backColor");
				String bold = xml.getAttribute("root/" + s.get(i) + "/bold");
				String fontName = xml.getAttribute("root/" + s.get(i) + "/fontName");
				String fontSize = xml.getAttribute("root/" + s.get(i) + "/fontSize");
				String foreColor = xml.getAttribute("root/" + s.get(i) + "/foreColor");
				String align = xml.getAttribute("root/" + s.get(i) + "/align");
				String italic = xml.getAttribute("root/" + s.get(i) + "/italic");
				String underline = xml.getAttribute("root/" + s.get(i) + "/underline");
				String valign = xml.getAttribute("root/" + s.get(i) + "/valign");
				
				// Children without a title are skipped, and empty attributes keep the StyleConfig
				// defaults. Colors are decimal ints for Color(int), e.g. "16711680" is 0xFF0000,
				// which is red. Bold, italic and underline are true only for exactly "1".
				if (title != null) {
					StyleConfig sc = new StyleConfig();
					sc.setTitle(title);
					if (backColor.length() > 0) sc.setBackColor(new Color(Integer.parseInt(backColor)));
					sc.setBold("1".equals(bold)?true:false);
					if (fontName.length() > 0) sc.setFontName(fontName);
					if (fontSize.length() > 0) sc.setFontSize(Short.parseShort(fontSize));
					if (foreColor.length() > 0) sc.setForeColor(new Color(Integer.parseInt(foreColor)));
					if (align.length() > 0) sc.setHAlign(Byte.parseByte(align));
					sc.setItalic("1".equals(italic)?true:false);
					sc.setUnderline("1".equals(underline)?true:false);
					if (valign.length() > 0) sc.setVAlign(Byte.parseByte(valign));
					
					styleTitles.add(title);
					styleConfigs.put(title, sc);
				}
			}
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}

}
