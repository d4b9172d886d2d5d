/*
 * Converts between CSS style-sheet text and CellStyle objects kept in a map keyed by selector.
 * readFrom reads a whole stream, cuts it into selector-and-body rules, has CellStyle parse each
 * body, and stores every non-empty style under each selector token. getCssStrs goes the other way,
 * turning each stored entry back into a rule through getRule.
 */
package com.valtavan.cellset;

import com.valtavan.common.Sentence;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class CSS {
	/**
	 * Raw map from selector string to CellStyle; readFrom can put one CellStyle instance under
	 * several keys.
	 */
	private Map styles = new HashMap();

	/**
	 * Builds one rule such as "td.x {\n...}\n", writing each property with a default for missing
	 * values (font size 12, widths 0.0, colors 0) and marking every declaration !important.
	 */
	private String getRule(String klass, CellStyle cellStyle) {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(klass).append(" {\n");
		try {
			// A null style still yields an empty rule, "klass {\n}\n".
			if (cellStyle != null) {
				// 字体参数设置
				// 字体
				
				strBuff.append("font-family").append(":")
						.append(cellStyle.getFontName(null)).append(" !important;\n");
				// 字号
				
				strBuff.append("font-size").append(":").append(cellStyle.getFontSize((short)12))
						.append("px !important;\n");
				// 是否加粗
				
				strBuff.append("font-weight").append(":")
						.append(cellStyle.getBold(false) ? "bold" : "normal").append(" !important;\n");
				// 是否斜体
				
				strBuff.append("font-style").append(":")
						.append(cellStyle.getItalic(false) ? "italic" : "normal").append(" !important;\n");
				// 是否有下划线
				
				strBuff.append("text-decoration").append(":")
						.append(cellStyle.getUnderline(false) ? "underline" : "none").append(" !important;\n");
				// 文本缩进
				
				strBuff.append("text-indent").append(":").append(cellStyle.getIndent(0.0F))
						.append("px !important;\n");

				// 字体颜色
				
				strBuff.append("color").append(":")
						.append(CellStyleUtils.getHexValue(cellStyle.getForeColor(0))).append(" !important;\n");
				// 处理背景颜色
				
				strBuff.append("background-color").append(":")
						.append(CellStyleUtils.getHexValue(cellStyle.getBackColor(0))).append(" !important;\n");
				// 表格边框颜色与样式
				// 底部
				
				strBuff.append("border-bottom-color").append(":")
						.append(CellStyleUtils.getHexValue(cellStyle.getBBColor(0))).append(" !important;\n");
				// 左边
				
				strBuff.append("border-left-color").append(":")
						.append(CellStyleUtils.getHexValue(cellStyle.getLBColor(0))).append(" !important;\n");
				// 右边
				
				strBuff.append("border-right-color").append(":")
						.append(CellStyleUtils.getHexValue(cellStyle.getRBColor(0))).append(" !important;\n");
				// 上边
				
				strBuff.append("border-top-color").append(":")
						.append(CellStyleUtils.getHexValue(cellStyle.getTBColor(0))).append(" !important;\n");

				// 底部
				
				strBuff.append("border-bottom-style").append(":")
						.append(CellStyleUtils.getBorderStyleStr(cellStyle.getBBStyle((byte)0))).append(" !important;\n");
				// 底部宽
				
				strBuff.append("border-bottom-width").append(":")
						.append(cellStyle.getBBWidth(0.0F)).append("px !important;\n");
				// 左边
				
				strBuff.append("border-left-style").append(":")
						.append(CellStyleUtils.getBorderStyleStr(cellStyle.getLBStyle((byte)0))).append(" !important;\n");
				// 左边宽
				
				strBuff.append("border-left-width").append(":")
						.append(cellStyle.getLBWidth(0.0F)).append("px !important;\n");
				// 右边宽
				
				strBuff.append("border-right-width").append(":")
						.append(cellStyle.getRBWidth(0.0F)).append("px !important;\n");
				// 右边
				
				strBuff.append("border-right-style").append(":")
						.append(CellStyleUtils.getBorderStyleStr(cellStyle.getRBStyle((byte)0))).append(" !important;\n");
				// 上边
				
				strBuff.append("border-top-style").append(":")
						.append(CellStyleUtils.getBorderStyleStr(cellStyle.getTBStyle((byte)0))).append(" !important;\n");
				// 上边宽
				
				strBuff.append("border-top-width").append(":")
						.append(cellStyle.getTBWidth(0.0F)).append("px !important;\n");

				// 垂直对齐
				
				strBuff.append("vertical-align").append(":")
						.append(CellStyleUtils.getVTextAlignStr(cellStyle.getVAlign((byte)0))).append(" !important;\n");
				// 水平对齐
				
				strBuff.append("text-align").append(":")
						.append(CellStyleUtils.getHTextAlignStr(cellStyle.getHAlign((byte)0))).append(" !important;\n");
			}

			strBuff.append("}\n");
		} catch (Exception e) {
			// On an exception the partial text is returned without the closing brace.
			e.printStackTrace();
		} 
		return strBuff.toString();
	}

	/**
	 * Returns null for a selector that was never stored.
	 */
	public CellStyle getCellStyle(String cls) {
		return (CellStyle)styles.get(cls);
	}

	/**
	 * Concatenates one rule per entry; the order follows HashMap iteration, so it is not the
	 * insertion order.
	 */
	public String getCssStrs() {
		StringBuffer buff = new StringBuffer();
		for (Iterator keys = styles.keySet().iterator(); keys.hasNext();) {
			String key = keys.next().toString();
			CellStyle style = (CellStyle) styles.get(key);
			String rule = getRule(key, style);
			buff.append(rule);
		}
		return buff.toString();
	}
	
	/**
	 * Returns the live map, so changes through it change this CSS.
	 */
	public Map getMap(){
		return styles;
	}
	
	/**
	 * Reads a.css as GBK, prints the style for one selector, then prints every entry.
	 */
	public static void main(String[] args) throws Exception{
		CSS css = CSS.readFrom(new FileInputStream("a.css"), "gbk");
		CellStyle cs = css.getCellStyle("A.v14-tab-link-selected:visited");
		System.out.println(cs);
		Map styles = css.getMap();
		for (Iterator keys = styles.keySet().iterator(); keys.hasNext();) {
			Object key = keys.next();
			System.out.println(key+": "+styles.get(key));
		}
	}

	/**
	 * The result is null when no rule yields a non-empty style.
	 */
	public static CSS readFrom(InputStream in, String charSetName) {
		try {
			Reader reader = new InputStreamReader(in, charSetName);
			StringBuffer total = new StringBuffer(512);
			char[] buf = new char[512];
			// Reads 512 characters at a time until read returns -1, so the whole text is in memory
			// before parsing.
			for (int i = 0; (i = reader.read(buf)) >= 0;) {
				total.append(buf, 0, i);
			}

			String text = total.toString();
			int len = text.length();
			CSS css = null;
			int right;
			// right is always set before from = right + 1 runs, because the body either sets it or
			// leaves through break or throw.
			for (int from = 0; from < len; from = right + 1) {
				int left = total.indexOf("{", from);
				if (left == -1) {
					break;
				}
				String cls = text.substring(from, left).trim();
				// scanBrace is given the index of "{" and its result is used as the index of the
				// closing brace; -1 aborts the whole parse.
				right = Sentence.scanBrace(text, left);
				if (right == -1) {
					throw new RuntimeException("lost }");
				}
				String s = text.substring(left + 1, right).trim();
				CellStyle st = new CellStyle();
				st.fill(s);
				// Rules whose body gives an empty style are dropped, and their selectors are not
				// stored.
				if (!st.isNull()) {
					// Splits the selector text only on whitespace, so "td th" gives two keys that
					// share the same CellStyle object.
					StringTokenizer tokenizer = new StringTokenizer(cls,
							" \r\n\t\f");
					while (tokenizer.hasMoreTokens()) {
						String cl = tokenizer.nextToken().trim();
						if (cl.length() == 0)
							continue;
						// The CSS is created lazily at the first stored selector.
						if (css == null) {
							css = new CSS();
						}
						css.setCellStyle(cl, st);
					}

				}
			}

			return css;
		} catch (Throwable e) {
			// Every failure, including an unreadable charset name or a missing "}", reaches the
			// caller as one RuntimeException.
			e.printStackTrace();
			throw new RuntimeException("error when read CSS", e);
		}
	}

	/**
	 * put replaces any earlier style for the same key, so in readFrom a later rule for a selector
	 * overrides an earlier one.
	 */
	public void setCellStyle(String cls, CellStyle cs) {
		styles.put(cls, cs);
	}

	/**
	 * Counts distinct selector keys, not rules.
	 */
	public int size() {
		return styles.size();
	}
}
