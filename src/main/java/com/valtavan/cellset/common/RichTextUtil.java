/*
 * Turns tagged rich text into styled fragments and lays them out in a box. getRichTextElements
 * scans the text once and keeps a stack of Style copies. Each known opening tag pushes the current
 * style and works on a copy, and each closing tag pops back. Text between tags is flushed as a
 * RichTextElement carrying the style in force at that point. getRichTextLineList measures these
 * fragments with font metrics, splits them into RichTextLine rows when wrapping, then shifts each
 * line for horizontal alignment and stacks the lines for vertical alignment.
 */
package com.valtavan.cellset.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * 富文本的解析与排版。富文本是带如下标签的文本（标签不分大小写）：
 * <pre>
 * &lt;b&gt;加粗&lt;/b&gt;  &lt;i&gt;斜体&lt;/i&gt;  &lt;u&gt;下划线&lt;/u&gt;  &lt;sub&gt;下标&lt;/sub&gt;  &lt;sup&gt;上标&lt;/sup&gt;
 * &lt;font face="宋体" size="12" color="#FF0000"&gt;...&lt;/font&gt;
 * &lt;p lineheight="20"&gt;...&lt;/p&gt; 段落，行高为磅数；写成"150%"时为字号的百分比
 * &lt;br&gt; 换行
 * </pre>
 * 实体&amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;nbsp;换成相应字符。不认识的标签当作普通文字。
 * 对齐方式的取值与CellStyleUtils相同：水平0左1中2右，垂直0上1中2下。
 */
public class RichTextUtil {
	// 脚本类型
	public static final byte RICH_SCRIPT_NORMAL = 0;
	public static final byte RICH_SCRIPT_SUB = 1; // 下标
	public static final byte RICH_SCRIPT_SUPER = 2; // 上标

	// 上下标相对基线的偏移
	public static final int RICH_SCRIPT_RISE = 3;
	// 上下标的字号与正常字号之比
	public static final float RICH_SCRIPT_ZOOM = 0.7f;

	// 段落行高的方式
	public static final byte RICH_PARA_NONE = 0; // 行高是磅数，0表示按文字高度
	public static final byte RICH_PARA_SETMUL = 1; // 行高是字号的百分比

	private static final String[][] ENTITIES = {
		{"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&nbsp;", " "}, {"&amp;", "&"}};

	private RichTextUtil() {
	}

	// 解析时的当前样式，遇到标签时压栈
	private static class Style implements Cloneable {
		String tag; // 打开这个样式的标签
		String fontName;
		short fontSize;
		int fontColor;
		boolean isBold, isItalic, isUnderline;
		byte scriptType = RICH_SCRIPT_NORMAL;
		int lineHeight;
		byte multi = RICH_PARA_NONE;

		Style copy(String tag) {
			try {
				Style s = (Style)clone();
				s.tag = tag;
				return s;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 把富文本拆成样式相同的片段
	 * @param text 富文本
	 * @return RichTextElement的列表，换行处是一个breakLine为true的空片段
	 */
	public static ArrayList getRichTextElements(String text, String fontName, short fontSize,
			int fontColor, boolean isBold, boolean isItalic, boolean isUnderline) {
		ArrayList list = new ArrayList();
		if (text == null) return list;

		Style style = new Style();
		style.fontName = fontName;
		style.fontSize = fontSize;
		style.fontColor = fontColor;
		style.isBold = isBold;
		style.isItalic = isItalic;
		style.isUnderline = isUnderline;
		ArrayList stack = new ArrayList();

		StringBuffer sb = new StringBuffer();
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			// A '<' with no later '>' is plain text; otherwise everything up to the first '>' is
			// taken as the tag body.
			int end = c == '<' ? text.indexOf('>', i) : -1;
			if (end == -1) {
				sb.append(c);
				i++;
				continue;
			}

			String tag = text.substring(i + 1, end).trim();
			if (tag.endsWith("/")) tag = tag.substring(0, tag.length() - 1).trim(); // <br/>
			boolean isClose = tag.startsWith("/");
			String name = (isClose ? tag.substring(1) : tag).trim();
			int space = name.indexOf(' ');
			String attrs = space == -1 ? "" : name.substring(space + 1);
			// Attributes start after the first space, and only the name is lower-cased. Example:
			// "FONT Size=12" gives name "font" and attrs "Size=12".
			name = (space == -1 ? name : name.substring(0, space)).toLowerCase();
			// An unknown tag emits just its '<' and advances one character, so the rest of the tag
			// is read again as ordinary text.
			if (!isKnownTag(name)) {
				sb.append(c);
				i++;
				continue;
			}

			// Text before the tag is flushed with the style still in force, before the tag changes
			// it.
			addElement(list, sb, style, false);
			i = end + 1;
			if (name.equals("br")) {
				addElement(list, sb, style, true);
			} else if (isClose) {
				// 关闭最近的同名标签，其后打开而未关闭的标签一并结束；没有打开过的不管
				if (isOpen(style, stack, name)) {
					while (!name.equals(style.tag)) style = (Style)stack.remove(stack.size() - 1);
					// Example: with b and then i open, the loop pops once to the b style, and this
					// pop returns to the style before b, so i is closed as well.
					style = (Style)stack.remove(stack.size() - 1);
				}
				// A closing p ends the line even when no p was open.
				if (name.equals("p")) addElement(list, sb, style, true);
			} else {
				// The replaced style is pushed, so stack.get(0) is the caller's base style, whose
				// tag is null; for that reason isOpen stops before index 0.
				stack.add(style);
				style = style.copy(name);
				applyTag(style, name, attrs);
			}
		}

		addElement(list, sb, style, false);
		return list;
	}

	private static boolean isOpen(Style style, ArrayList stack, String name) {
		if (name.equals(style.tag)) return true;
		for (int i = stack.size() - 1; i > 0; --i) {
			if (name.equals(((Style)stack.get(i)).tag)) return true;
		}
		return false;
	}

	private static boolean isKnownTag(String name) {
		return name.equals("b") || name.equals("i") || name.equals("u") || name.equals("sub") ||
			name.equals("sup") || name.equals("font") || name.equals("p") || name.equals("br");
	}

	private static void applyTag(Style style, String name, String attrs) {
		if (name.equals("b")) {
			style.isBold = true;
		} else if (name.equals("i")) {
			style.isItalic = true;
		} else if (name.equals("u")) {
			style.isUnderline = true;
		} else if (name.equals("sub")) {
			style.scriptType = RICH_SCRIPT_SUB;
		} else if (name.equals("sup")) {
			style.scriptType = RICH_SCRIPT_SUPER;
		} else if (name.equals("font")) {
			String face = getAttr(attrs, "face");
			if (face != null) style.fontName = face;
			String size = getAttr(attrs, "size");
			// A color starting with '#' goes through Color.decode and is stored as an ARGB int;
			// otherwise it is parsed as a decimal int. Non-numeric sizes, colors or line heights
			// throw NumberFormatException.
			if (size != null) style.fontSize = Short.parseShort(size);
			String color = getAttr(attrs, "color");
			if (color != null) {
				style.fontColor = color.startsWith("#") ? Color.decode(color).getRGB() : Integer.parseInt(color);
			}
		} else if (name.equals("p")) {
			String lh = getAttr(attrs, "lineheight");
			if (lh != null) {
				// Example: lineheight="150%" sets multi to RICH_PARA_SETMUL and lineHeight to 150,
				// while lineheight="20" gives RICH_PARA_NONE and 20.
				if (lh.endsWith("%")) {
					style.multi = RICH_PARA_SETMUL;
					lh = lh.substring(0, lh.length() - 1);
				} else {
					style.multi = RICH_PARA_NONE;
				}
				style.lineHeight = Integer.parseInt(lh.trim());
			}
		}
	}

	// 取标签的属性值，值可以用单引号、双引号括起或不括
	private static String getAttr(String attrs, String name) {
		String lower = attrs.toLowerCase();
		// The search runs on a lower-cased copy, so attribute names match in any case while the
		// returned values keep their case.
		int pos = lower.indexOf(name + "=");
		if (pos == -1) return null;

		int start = pos + name.length() + 1;
		if (start >= attrs.length()) return "";
		char q = attrs.charAt(start);
		if (q == '"' || q == '\'') {
			int end = attrs.indexOf(q, start + 1);
			// An unclosed quote runs to the end of the attributes. Example: size='12' color=red
			// gives "12" for size and "red" for color.
			return attrs.substring(start + 1, end == -1 ? attrs.length() : end);
		}
		int end = attrs.indexOf(' ', start);
		return attrs.substring(start, end == -1 ? attrs.length() : end);
	}

	private static void addElement(ArrayList list, StringBuffer sb, Style style, boolean breakLine) {
		if (sb.length() == 0 && !breakLine) return;
		String text = sb.toString();
		// The &amp; entity is replaced last, so "&amp;lt;" becomes the literal text "&lt;" and not
		// "<".
		for (int i = 0; i < ENTITIES.length; ++i) {
			text = text.replace(ENTITIES[i][0], ENTITIES[i][1]);
		}
		sb.setLength(0);

		RichTextElement e = new RichTextElement(text, style.fontName, style.fontSize, style.fontColor,
			style.isBold, style.isItalic, style.isUnderline, style.scriptType, breakLine, style.lineHeight, style.multi);
		list.add(e);
	}

	/**
	 * 返回画片段所用的字体，上下标的字号缩小
	 * @param e 片段
	 * @return Font
	 */
	public static Font getFont(RichTextElement e) {
		int style = Font.PLAIN;
		if (e.isBold) style |= Font.BOLD;
		if (e.isItalic) style |= Font.ITALIC;
		return new Font(e.fontName, style, e.getDrawSize());
	}

	/**
	 * 把富文本排版到指定大小的区域内
	 * @param text 富文本
	 * @param width 区域宽度
	 * @param height 区域高度，用于垂直对齐
	 * @param hAlign 水平对齐，0左1中2右
	 * @param vAlign 垂直对齐，0上1中2下
	 * @param indent 缩进
	 * @param textWrap 超出宽度时是否折行
	 * @return RichTextLine的列表，行和片段的位置已经算好
	 */
	public static ArrayList getRichTextLineList(String text, int width, int height, byte hAlign,
			byte vAlign, int indent, boolean textWrap, String fontName, short fontSize, int fontColor,
			boolean isBold, boolean isItalic, boolean isUnderline) {
		ArrayList elements = getRichTextElements(text, fontName, fontSize, fontColor, isBold, isItalic, isUnderline);
		// The 1x1 image only supplies a Graphics for FontMetrics; nothing is drawn on it.
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
		int lineWidth = width - indent;

		ArrayList lines = new ArrayList();
		// widths stays parallel to lines: widths.get(i) is the used width of line i, needed later
		// for alignment.
		ArrayList widths = new ArrayList(); // 每行已用的宽度
		RichTextLine line = new RichTextLine();
		int x = 0;
		for (int i = 0, size = elements.size(); i < size; ++i) {
			RichTextElement e = (RichTextElement)elements.get(i);
			if (e.breakLine) {
				if (line.count() == 0) line.addRichTextElement(e); // 空行也要占一行高
				lines.add(line);
				widths.add(new Integer(x));
				line = new RichTextLine();
				x = 0;
				continue;
			}

			FontMetrics fm = g.getFontMetrics(getFont(e));
			String rest = e.text;
			while (rest.length() > 0) {
				int n = rest.length();
				if (textWrap) {
					// 取放得下的最长前缀，行首至少放一个字符
					while (n > 0 && x + fm.stringWidth(rest.substring(0, n)) > lineWidth) --n;
					// Example: with lineWidth 50, x at 30 and "abcd" at 10 per character, n drops
					// to 2, so "ab" stays and "cd" moves to the next line. On a non-empty line
					// where nothing fits, n stays 0 and forces a break.
					if (n == 0 && line.count() == 0) n = 1;
				}

				if (n > 0) {
					String part = rest.substring(0, n);
					// The original element is reused only when its whole text fits at once; any
					// split piece is a copy with breakLine false.
					RichTextElement pe = n == rest.length() && rest == e.text ? e : copy(e, part);
					pe.setDrawX(x);
					line.addRichTextElement(pe);
					x += fm.stringWidth(part);
					rest = rest.substring(n);
				}

				if (rest.length() > 0) {
					lines.add(line);
					widths.add(new Integer(x));
					line = new RichTextLine();
					x = 0;
				}
			}
		}

		// The last line is kept only if it has fragments, so text ending in a break adds no
		// trailing empty line.
		if (line.count() > 0) {
			lines.add(line);
			widths.add(new Integer(x));
		}

		// 水平对齐：移动每个片段；垂直对齐：确定第一行的位置
		int total = getTotalHeight(lines);
		// Example: height 60 and total 20 give y 20 for middle and 40 for bottom; text taller than
		// the box starts at 0.
		int y = vAlign == 1 ? (height - total) / 2 : (vAlign == 2 ? height - total : 0);
		if (y < 0) y = 0;
		for (int i = 0, count = lines.size(); i < count; ++i) {
			RichTextLine l = (RichTextLine)lines.get(i);
			int used = ((Integer)widths.get(i)).intValue();
			// Example: width 100, indent 10, used 40: center shifts by 30, right by 50, and left
			// by the indent, 10. Center ignores the indent.
			int dx = hAlign == 1 ? (width - used) / 2 : (hAlign == 2 ? width - indent - used : indent);
			for (int j = 0; j < l.count(); ++j) {
				RichTextElement e = l.getElement(j);
				e.setDrawX(e.getDrawX() + dx);
			}
			l.setBaseY(y);
			y += l.getLineHeight();
		}

		return lines;
	}

	private static RichTextElement copy(RichTextElement e, String text) {
		RichTextElement c = new RichTextElement(text, e.fontName, e.fontSize, e.fontColor, e.isBold,
			e.isItalic, e.isUnderline, e.scriptType, false, e.lineHeight, e.multi);
		return c;
	}

	/**
	 * 返回各行高度的和
	 * @param lines RichTextLine的列表
	 * @return int
	 */
	public static int getTotalHeight(ArrayList lines) {
		int total = 0;
		for (int i = 0, size = lines == null ? 0 : lines.size(); i < size; ++i) {
			total += ((RichTextLine)lines.get(i)).getLineHeight();
		}
		return total;
	}
}
