/*
 * Turns a cross-analysis cell set into an HTML table, either with sticky header rows and columns
 * or as a single scrolling table. generateTable walks the visible rows and columns and records
 * pixel offsets for sticky cells. It asks cellHtml for every cell that stands alone or starts a
 * merged area. cellHtml combines the cell's own look from style with the condition-based look from
 * condStyle. All text goes through appendOut, which flushes to the optional writer in chunks, so
 * setWriter must be called before generating if the output should stream.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.olap.model.GroupCell;
import com.valtavan.olap.model.GroupTreeNode;
import com.valtavan.olap.model.RowCellEx;

import java.awt.Color;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把交叉分析的显示表格生成HTML表格<br>
 * 单元格的id为格名（如A1），页面的操作凭格名找到单元格；合并格只在左上角输出，
 * 隐藏的行列不输出；维节点的表头格带展开/收拢标记，值格可以钻取明细
 */
public class HtmlOlap {
	/**
	 * Read only by generate; generateTable never touches it, which is why null is acceptable for
	 * callers that use only generateTable.
	 */
	private CubeModel model;

	private Writer writer;

	public HtmlOlap(CubeModel model) {
		this.model = model;
	}

	/**
	 * 设置输出目标，设置后生成的HTML边生成边写出，返回值只是最后未写出的部分
	 */
	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * 生成表头固定的表格：表头行和表头列在滚动时停留在原处
	 */
	public String generateHtml(HttpServletRequest request) throws Exception {
		return generate(true);
	}

	/**
	 * 生成单个表格，整体滚动
	 */
	public String generateHtmlAsOneTable(HttpServletRequest request) throws Exception {
		return generate(false);
	}

	/**
	 * 追加内容，缓冲超过5000字符时写出到writer
	 */
	private void appendOut(StringBuffer sb, String str) throws Exception {
		sb.append(str);
		// Chunks are written only when a writer is set; without one, the whole table stays in the
		// buffer and is returned.
		if (writer != null && sb.length() > 5000) {
			writer.write(sb.toString());
			writer.flush();
			sb.setLength(0);
		}
	}

	private String generate(boolean fixedHeader) throws Exception {
		int uId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + uId + "; " + " 操作:开始生成交叉分析HTML;");
		CellSetEx cs = model.getDisplayCellSet(true);
		// 表头的行数和列数，固定表头时它们停留在原处
		String html = generateTable(cs, fixedHeader ? model.getRealHModelRows() : 0,
				fixedHeader ? model.getRealVModelCols() : 0);
		Logger.info("ID:" + uId + "; " + " 操作:结束生成交叉分析HTML,行列数为(行×列)" + cs.getRowCount() + "×"
				+ cs.getColCount() + ";");
		return html;
	}

	/**
	 * 把表格生成HTML表格，前hRows行和前vCols列固定不随滚动移动
	 */
	public String generateTable(CellSetEx cs, int hRows, int vCols) throws Exception {
		int rows = cs.getRowCount(), cols = cs.getColCount();
		// Both arrays are indexed from 1, like rows and columns, and hold pixel offsets from the
		// table's top and left edges.
		int[] tops = new int[rows + 1], lefts = new int[cols + 1];
		StringBuffer sb = new StringBuffer(3000);
		int width = 0;
		// lefts[c] is the total width of the visible columns before c; for widths 100, hidden and
		// 80, lefts is 0, 100, 100, and the table is 180px wide.
		for (int c = 1; c <= cols; c++) {
			lefts[c] = width;
			if (isColVisible(cs, c)) width += colWidth(cs, c);
		}
		appendOut(sb, "<table id='olapTable' class='olapTable' cellspacing=0 cellpadding=0 style='width:" + width
				+ "px'>\n<colgroup>");
		for (int c = 1; c <= cols; c++) {
			if (isColVisible(cs, c)) appendOut(sb, "<col style='width:" + colWidth(cs, c) + "px'>");
		}
		appendOut(sb, "</colgroup>\n");
		int height = 0;
		for (int r = 1; r <= rows; r++) {
			// The offset is stored before the visibility check, so a hidden row shares the offset
			// of the next row, and hidden rows add no height.
			tops[r] = height;
			if (!isRowVisible(cs, r)) continue;
			int h = rowHeight(cs, r);
			height += h;
			appendOut(sb, "<tr style='height:" + h + "px'>");
			for (int c = 1; c <= cols; c++) {
				if (!isColVisible(cs, c)) continue;
				CubeCell cc = cs.getCubeCell(r, c);
				if (cc == null) {
					// An empty td keeps the columns of the row aligned when there is no cube cell.
					appendOut(sb, "<td></td>");
					continue;
				}
				Area a = cc.getMergedArea();
				// Only the top-left cell of a merged area is written; the other covered positions
				// are skipped because rowspan and colspan fill them.
				if (a != null && (a.getBeginRow() != r || a.getBeginCol() != c)) continue;
				// -1 marks a cell that is not sticky; only rows up to hRows get a top offset and
				// only columns up to vCols get a left offset.
				appendOut(sb, cellHtml(cs, cc, r, c, a, r <= hRows ? tops[r] : -1, c <= vCols ? lefts[c] : -1));
			}
			appendOut(sb, "</tr>\n");
		}
		appendOut(sb, "</table>\n");
		// Writes out whatever appendOut has not yet flushed; with a writer set, the returned
		// string holds only this last part.
		if (writer != null) {
			writer.write(sb.toString());
			writer.flush();
		}
		return sb.toString();
	}

	/**
	 * 一个单元格：表头格（维节点或指标标题）为th，值格为td；
	 * top、left不小于0时单元格固定在该位置（固定表头）
	 */
	private String cellHtml(CellSetEx cs, CubeCell cc, int r, int c, Area a, int top, int left) {
		StringBuffer sb = new StringBuffer(200);
		boolean isValue;
		Boolean expanded = null; // 可展开时为是否已展开
		if (cc instanceof GroupCell) {
			GroupTreeNode node = ((GroupCell) cc).getGroupTreeNode();
			// For a group cell, having no tree node is what makes it a value cell.
			isValue = node == null;
			if (node != null) expanded = Boolean.valueOf(node.isExpanded());
		} else {
			// A cube cell counts as a value cell when it has an analyze value and at least one of
			// its horizontal or vertical nodes.
			isValue = cc.getAnalyze() != null && (cc.getHNode() != null || cc.getVNode() != null);
			CubeTreeNode node = cc.getCubeTreeNode();
			if (node != null && node.isExpandable()) expanded = Boolean.valueOf(node.isExpanded());
		}
		sb.append(isValue ? "<td" : "<th").append(" id='").append(CellLocation.getCellId(r, c)).append("'");
		sb.append(" class='").append(isValue ? "olapValue" : "olapHeader").append("'");
		if (a != null) {
			int rs = 0, cspan = 0;
			// The spans count only visible rows and columns; a merged area over rows 2–4 with row
			// 3 hidden gives rowspan=2, and a span of 1 is omitted.
			for (int i = a.getBeginRow(); i <= a.getEndRow(); i++) if (isRowVisible(cs, i)) rs++;
			for (int j = a.getBeginCol(); j <= a.getEndCol(); j++) if (isColVisible(cs, j)) cspan++;
			if (rs > 1) sb.append(" rowspan=").append(rs);
			if (cspan > 1) sb.append(" colspan=").append(cspan);
		}
		if (expanded != null) {
			// The ex attribute tells the page whether an expandable node is open (1) or closed
			// (0); the olapFlex span shows "-" or "+" to match.
			sb.append(" ex='").append(expanded.booleanValue() ? 1 : 0).append("'");
		}
		sb.append(" style='").append(style(cc));
		// Conditional styles come after the base style in the same attribute, so their
		// declarations override it.
		if (isValue) sb.append(condStyle(cc));
		if (top >= 0 || left >= 0) {
			// A corner cell, sticky on both axes, gets z-index 3 so it stays above cells that are
			// sticky on only one axis (z-index 2).
			sb.append("position:sticky;z-index:").append(top >= 0 && left >= 0 ? 3 : 2).append(";");
			if (top >= 0) sb.append("top:").append(top).append("px;");
			if (left >= 0) sb.append("left:").append(left).append("px;");
		}
		sb.append("'>");
		if (expanded != null) {
			sb.append("<span class='olapFlex'>").append(expanded.booleanValue() ? "-" : "+").append("</span>");
		}
		String text = cc.getDispText();
		// An empty or null text becomes a non-breaking space so the cell keeps its height.
		sb.append(text == null || text.length() == 0 ? "&nbsp;" : OlapAction.escapeHtml(text));
		sb.append(isValue ? "</td>" : "</th>");
		return sb.toString();
	}

	private static String style(CubeCell cc) {
		StringBuffer sb = new StringBuffer();
		// Single quotes are replaced by spaces because the style attribute is itself enclosed in
		// single quotes.
		if (cc.getFontName() != null) sb.append("font-family:").append(cc.getFontName().replace('\'', ' ')).append(";");
		if (cc.getFontSize() > 0) sb.append("font-size:").append(cc.getFontSize()).append("pt;");
		if (cc.isBold()) sb.append("font-weight:bold;");
		if (cc.isItalic()) sb.append("font-style:italic;");
		if (cc.isUnderline()) sb.append("text-decoration:underline;");
		if (cc.getForeColor() != null) sb.append("color:").append(toHex(cc.getForeColor())).append(";");
		if (cc.getBackColor() != null) sb.append("background-color:").append(toHex(cc.getBackColor())).append(";");
		byte align = cc.getHAlign();
		// An HAlign of 1 maps to center and 2 to right; every other value maps to left.
		sb.append("text-align:").append(align == 1 ? "center" : align == 2 ? "right" : "left").append(";");
		if (cc.getIndent() > 0) sb.append("padding-left:").append(cc.getIndent()).append("px;");
		return sb.toString();
	}

	/**
	 * 条件外观：模板上的各条件（OlapCondAppearAction设置的JSON数组）中，
	 * 以格值为x计算为真的条件给出的样式依次覆盖原样式
	 */
	private static String condStyle(CubeCell cc) {
		String exps = cc.getTemplet().getExps();
		// An empty or missing condition list adds no style.
		if (exps == null || exps.length() == 0) return "";
		StringBuffer sb = new StringBuffer();
		try {
			JSONArray conds = new JSONArray(exps);
			Context ctx = new Context();
			// Each condition expression sees the cell value as parameter x, for example "x>100".
			ctx.setParamValue("x", cc.getValue());
			for (int i = 0; i < conds.length(); i++) {
				JSONObject cond = conds.getJSONObject(i);
				Object result = new Expression(ctx, cond.getString("exp")).calculate(ctx);
				// Only a Boolean true result applies a condition; any other result, including a
				// non-Boolean, skips it.
				if (!Boolean.TRUE.equals(result)) continue;
				// Removes ; ' " < and > so the font name stays a single declaration inside the
				// quoted style attribute.
				String font = cond.optString("font").replaceAll("[;'\"<>]", "");
				if (font.length() > 0) sb.append("font-family:").append(font).append(";");
				if (cond.optInt("size") > 0) sb.append("font-size:").append(cond.optInt("size")).append("pt;");
				if (cond.optBoolean("b")) sb.append("font-weight:bold;");
				if (cond.optBoolean("i")) sb.append("font-style:italic;");
				if (cond.optBoolean("u")) sb.append("text-decoration:underline;");
				// A color is used only when it has the exact form #RRGGBB; any other value is
				// dropped.
				if (cond.optString("color").matches("#[0-9a-fA-F]{6}")) sb.append("color:").append(cond.getString("color")).append(";");
				if (cond.optString("bg").matches("#[0-9a-fA-F]{6}")) sb.append("background-color:").append(cond.getString("bg")).append(";");
			}
		} catch (Exception e) {
			// On a parse or evaluation error the failure is logged, and the styles already
			// collected from earlier conditions are still returned.
			Logger.warn(e.getMessage(), e);
		}
		return sb.toString();
	}

	private static String toHex(Color c) {
		// Keeps the 24 RGB bits and pads them with leading zeros to six digits: blue gives "ff",
		// and "#0000" plus "ff" makes "#0000ff".
		String s = Integer.toHexString(c.getRGB() & 0xffffff);
		return "#000000".substring(0, 7 - s.length()) + s;
	}

	private static boolean isRowVisible(CellSetEx cs, int r) {
		// A row whose row cell is missing or not a RowCellEx counts as visible.
		return !(cs.getRowCell(r) instanceof RowCellEx) || ((RowCellEx) cs.getRowCell(r)).isVisible();
	}

	private static boolean isColVisible(CellSetEx cs, int c) {
		ColCellEx cc = cs.getColCell(c);
		return cc == null || cc.isVisible();
	}

	private static int colWidth(CellSetEx cs, int c) {
		ColCellEx cc = cs.getColCell(c);
		int w = cc == null ? 0 : Math.round(cc.getWidth());
		// A missing column cell or a non-positive width falls back to 80px; rowHeight likewise
		// falls back to 20px.
		return w > 0 ? w : 80;
	}

	private static int rowHeight(CellSetEx cs, int r) {
		int h = cs.getRowCell(r) == null ? 0 : Math.round(cs.getRowCell(r).getHeight());
		return h > 0 ? h : 20;
	}
}
