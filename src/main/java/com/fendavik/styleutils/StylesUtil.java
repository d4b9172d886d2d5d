/*
 * Builds global style files from the style rows stored in the database. getAllStyleInfo reads
 * style_name/style_value pairs for one model. defaultStyleGroupWrite2CSS first uses it to pick the
 * default group name, then loads that group's styles. It wraps each value in a named style element
 * under a root, parses the text with string2Doc, and writes the XML and the CSS from
 * transformDocToCss through writerFile. transformDocToCss turns each style's font, text,
 * background and border children into one CSS block whose properties all carry !important.
 */
package com.fendavik.styleutils;

import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.SampleDataWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * 访问数据库的样式操作
 * @ClassName: StylesUtil
 *
 */
public class StylesUtil {
	/**
	 * Combined with conf_pathRoot these give root + sep + "styleManage" + sep + "config" + sep +
	 * file name.
	 */
	private static final String CONFIG_DIR = "config" + File.separator;
	private static final String STYLE_MANAGE_DIR = File.separator + "styleManage" + File.separator;
	
	/**
	 * 将默认样式风格写入 globalTemp.xml 和 globalTemp.css
	 * @return void
	 */
	public static void defaultStyleGroupWrite2CSS(){
		String defaultStyle="";
		Map<String,String> defaultMap=getAllStyleInfo("selectedReportGroup");//获取默认风格
		Iterator<String> iter = defaultMap.keySet().iterator();
		// The loop keeps only the last key. The map is a TreeMap, so the alphabetically greatest
		// style_name under selectedReportGroup wins. With no rows the name stays "".
		while (iter.hasNext()) {	
			defaultStyle=iter.next(); //获取样式风格名
		}
		try {
			String globalFilePathXML = ReadConfInfo.getPropery("conf_pathRoot") + STYLE_MANAGE_DIR + CONFIG_DIR + "globalTemp.xml";
			String globalFilePathCSS = ReadConfInfo.getPropery("conf_pathRoot") + STYLE_MANAGE_DIR + CONFIG_DIR + "globalTemp.css";
			XMLOutputter xo = new XMLOutputter();
			StringBuffer xmlBuilder = new StringBuffer();//生成xml字符串
			Map<String,String> map=getAllStyleInfo(defaultStyle);//按样式风格
			Iterator<String> styleIter = map.keySet().iterator();
			String key="";
			String value="";
			//组装xml内容,stringBuffer
			xmlBuilder.append("<root>");			
			//循环键值，赋值给xml节点.
			while (styleIter.hasNext()) {				
				key=styleIter.next(); //数据库获得的过来的style_name用作style节点的name 
				value=map.get(key);//value 赋给2级节点 					
				xmlBuilder.append("<style name=\"");
				xmlBuilder.append(key);
				xmlBuilder.append("\">");
				// Values are appended raw, so each must be a well-formed XML fragment. If one is
				// not, string2Doc throws, the catch only prints it, and neither file is written.
				xmlBuilder.append(value);
				xmlBuilder.append("</style>");
			}
			xmlBuilder.append("</root>");
			Document doc = new Document();//生成doc
			doc = string2Doc(xmlBuilder.toString());
			String content = xo.outputString(doc);
			// Both outputs are produced before either write, so a failing conversion leaves both
			// files untouched.
			String cssContent = transformDocToCss(doc);
			writerFile(globalFilePathXML, content,"UTF-8");
			// The XML is written as UTF-8 but the CSS as GBK.
			writerFile(globalFilePathCSS, cssContent,"GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 将String转化为doc类
	 * 
	 */
	public static Document string2Doc(String xml) throws Exception {
		StringReader sr = new StringReader(xml);
		InputSource in = new InputSource(sr);
		SAXBuilder sb = new SAXBuilder();
		// 禁止DOCTYPE，防止外部实体注入
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return sb.build(in);
	}
	
	public static void writerFile(String filePath,String content,String toCode){
		IDataWriter dataWriter = null;
		OutputStream os = null;
		try {
			// Any path containing ".css" anywhere, not just as its suffix, goes to
			// SampleDataWriter; every other path uses the writer from IOManagerUtils.
			if(filePath.contains(".css")){
				dataWriter = new  SampleDataWriter();
			}else{
				dataWriter = IOManagerUtils.getWriter();
			}
			os = dataWriter.getOutputStream(filePath);
			// Content is encoded in the given charset. An unknown charset name throws here, and
			// the catch only prints it.
			os.write(content.getBytes(toCode));
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed before its writer. Errors are printed, not rethrown, so callers
			// cannot detect a failed write.
			try {
				if (os != null) {
					os.close();
				}
				if (dataWriter != null) {
					dataWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取style_name,style_value键值对
	 * @param model
	 * @return <style_name, style_value>
	 */
	public static Map<String,String> getAllStyleInfo(String model) {
		// A TreeMap returns style names in sorted order. If rows repeat a style_name, the later
		// row's value replaces the earlier one.
		Map<String,String> map=new TreeMap<String,String>();
		DBAccess dba = null;
		String sql = null;
		List<String> params = new ArrayList<String>();
		params.add(model);
		// The model is bound as a query parameter, not concatenated into the SQL.
		sql = "select style_name,style_value from t_stylefile where style_model=?";
		try {
			dba = new DBAccess();
			ResultSet rs = dba.executeQuery(sql, params);
			while (rs.next()) {
				map.put(rs.getString("style_name"), rs.getString("style_value"));
			}
			rs.close();		
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(dba != null){
				dba.close();
			}
		}
		return map;
	}
	
	public static String transformDocToCss(Document doc) {
		StringBuffer buf = new StringBuffer();
		
		Element rootElem = doc.getRootElement();
		List<Element> styles = rootElem.getChildren();
	
		for (Element elt : styles) {
			String styleName = elt.getAttributeValue("name");
			// The style name is used verbatim as the CSS selector. Example: name "td" with font
			// size 12 gives "td{ \nfont-size:12px !important;\n} \n".
			buf.append(styleName).append("{ \n");
			
			Element font = elt.getChild("font");
			// appendFont and appendText return at once when their element is absent, so those
			// parts may be missing.
			appendFont(font, buf);
		
			Element text = elt.getChild("text");
			appendText(text, buf);
		
			Element bg = elt.getChild("background");
			appendBackground(bg, buf);
	
			Element borders = elt.getChild("borders");
			appendBorders(borders, buf);
			
			buf.append("} \n");
		}
		return buf.toString();
	}
	
	private static void appendFont(Element elt, StringBuffer buf) {
		if (elt == null) {
			return;
		}
	
		String fontFamily = elt.getAttributeValue("family");
		if (fontFamily != null) {
			buf.append("font-family:").append(fontFamily).append(" !important;\n");
		}
	
		String fontSize = elt.getAttributeValue("size");
		if (fontSize != null) {
			// Size gets a "px" suffix and colour a "#" prefix, so font colours are expected as
			// bare hex digits.
			buf.append("font-size:").append(fontSize + "px").append(" !important;\n");
		}
	
		String fontColor = elt.getAttributeValue("color");
		if (fontColor != null) {
			buf.append("color:").append("#" + fontColor).append(" !important;\n");
		}
	
	}
	
	
	
	private static void appendText(Element elt, StringBuffer buf) {
		if (elt == null) {
			return;
		}
	
		String fontWeight = elt.getAttributeValue("bold");
		if (fontWeight != null) {
			// "true"/"false" match case-insensitively and map to the CSS keywords; any other value
			// is copied into the property unchanged. The same rule applies to italic and
			// underline.
			if ("true".equalsIgnoreCase(fontWeight)) {
				buf.append("font-weight: bold").append(" !important;\n");
			} else if ("false".equalsIgnoreCase(fontWeight)) {
				buf.append("font-weight: normal").append(" !important;\n");
			} else {
				buf.append("font-weight:").append(fontWeight).append(" !important;\n");
			}
		}
	
		String fontItalic = elt.getAttributeValue("italic");
		if (fontItalic != null) {
			if ("true".equalsIgnoreCase(fontItalic)) {
				buf.append("font-style: italic").append(" !important;\n");
			} else if ("false".equalsIgnoreCase(fontItalic)) {
				buf.append("font-style: normal").append(" !important;\n");
			} else {
				buf.append("font-style:").append(fontItalic).append(" !important;\n");
			}
		}
	
		String fontUnderline = elt.getAttributeValue("underline");
		if (fontUnderline != null) {
			if ("true".equalsIgnoreCase(fontUnderline)) {
				buf.append("text-decoration: underline").append(" !important;\n");
			} else if ("false".equalsIgnoreCase(fontUnderline)) {
				buf.append("text-decoration: none").append(" !important;\n");
			} else {
				buf.append("text-decoration:").append(fontUnderline).append(" !important;\n");
			}
		}

		String halign = elt.getAttributeValue("halign");
		if (halign != null) {
			// Only these three numeric codes are translated; any other halign text is passed
			// through as the CSS value. valign below follows the same pattern.
			if ("-48".equals(halign) ) {
				buf.append("text-align:left").append(" !important;\n");
			} else if ("-46".equals(halign) ) {
				buf.append("text-align:right").append(" !important;\n");
			} else if ("-47".equals(halign) ) {
				buf.append("text-align:center").append(" !important;\n");
			} else {
				buf.append("text-align:").append(halign).append(" !important;\n");
			}
		}
	
		String valign = elt.getAttributeValue("valign");
		if (valign != null) {
			if ("-30".equals(valign) ) {
				buf.append("vertical-align:bottom").append(" !important;\n");
			} else if ("-31".equals(valign) ) {
				buf.append("vertical-align:middle").append(" !important;\n");
			} else if ("-32".equals(valign) ) {
				buf.append("vertical-align:top").append(" !important;\n");
			} else {
				buf.append("vertical-align:").append(valign).append(" !important;\n");
			}
		}
	
	}
	
	private static void appendBackground(Element elt, StringBuffer buf) {
		String bgColor = elt.getAttributeValue("color");
		String bgColor2 = elt.getAttributeValue("color2");
	
		// A colour is written only when color2 is absent or "-1". Example: color="ffffff",
		// color2="-1" gives background-color:#ffffff; any other color2 emits no background rule.
		if (bgColor2 == null || "-1".equals(bgColor2)) {
			if (bgColor != null) {
				buf.append("background-color:").append("#" + bgColor).append(" !important;\n");
			}
		}
	}
	
	private static void appendBorders(Element elt, StringBuffer buf) {
		// Only "border" children are read, and positions match case-insensitively. Each side emits
		// style, width in px and colour; other "for" values are ignored.
		List<Element> borders = elt.getChildren("border");
		for (Element border : borders) {
			String pos = border.getAttributeValue("for");
			String style = border.getAttributeValue("style");
			String visible = border.getAttributeValue("visible");
			if ("left".equalsIgnoreCase(pos)) {
				buf.append("border-left-style:").append(borderStyle(style, visible)).append(" !important;\n");
				String width = border.getAttributeValue("width");
				buf.append("border-left-width:").append(width + "px").append(" !important;\n");
				String color = border.getAttributeValue("color");
				buf.append("border-left-color:").append(toHexColor(color)).append(" !important;\n");
			} else if ("right".equalsIgnoreCase(pos)) {
				buf.append("border-right-style:").append(borderStyle(style, visible)).append(" !important;\n");
				String width = border.getAttributeValue("width");
				buf.append("border-right-width:").append(width + "px").append(" !important;\n");
				String color = border.getAttributeValue("color");
				buf.append("border-right-color:").append(toHexColor(color)).append(" !important;\n");
			} else if ("top".equalsIgnoreCase(pos)) {
				buf.append("border-top-style:").append(borderStyle(style, visible)).append(" !important;\n");
				String width = border.getAttributeValue("width");
				buf.append("border-top-width:").append(width + "px").append(" !important;\n");
				String color = border.getAttributeValue("color");
				buf.append("border-top-color:").append(toHexColor(color)).append(" !important;\n");
			} else if ("bottom".equalsIgnoreCase(pos)) {
				buf.append("border-bottom-style:").append(borderStyle(style, visible)).append(" !important;\n");
				String width = border.getAttributeValue("width");
				buf.append("border-bottom-width:").append(width + "px").append(" !important;\n");
				String color = border.getAttributeValue("color");
				buf.append("border-bottom-color:").append(toHexColor(color)).append(" !important;\n");
			}
		}
	}
	
	/**
	 * visible="false" forces none whatever the style code. 81 and 85 both give dotted, and
	 * unrecognised codes also fall back to none.
	 */
	private static String borderStyle(String style, String visible) {
		String rlt = "";
		if ("false".equals(visible)) {
			rlt = "none";
		} else if ("84".equals(style)) {
			rlt = "double";
		} else if ("83".equals(style)) {
			rlt = "solid";
		} else if ("82".equals(style)) {
			rlt = "dashed";
		} else if ("81".equals(style) || "85".equals(style)) {
			rlt = "dotted";
		} else {
			rlt = "none";
		}
		return rlt;
	}
	
	private static String toHexColor(String s) {
		// This converts decimal to six-digit RGB hex: 16711680 gives #ff0000, 255 gives #0000ff and -1
		// gives #ffffff. Unlike font and background colours, border colours arrive as decimal.
		int color = Integer.parseInt(s);
		return String.format("#%06x", color & 0xFFFFFF);
	}


	
}
