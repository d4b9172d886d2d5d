/*
 * Writes a pivot (grouping) table as HTML. A title row is written first, with cell widths copied
 * from the table's visible columns, and then the table itself is produced by
 * HtmlOlap.generateTable. When all records are requested, every record of the series is listed
 * instead. Output goes straight to the PrintWriter, in chunks.
 */
package com.valtavan.web.view.group;

import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.GroupCell;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.web.view.olap.HtmlOlap;

import java.io.PrintWriter;

import javax.servlet.http.HttpSession;

/**
 * 把数据透视表格生成HTML：标题行加分组表格，分组格的id为格名，可以展开、收拢；
 * 没有分组时只显示前GroupModelConfig.maxRow条记录，全部显示时列出所有记录
 */
public class HtmlGroup {
	private GroupModel model;

	private PrintWriter out;

	public HtmlGroup(GroupModel model, PrintWriter out) {
		this.model = model;
		this.out = out;
	}

	public void generateHtml(HttpSession session, boolean all) throws Exception {
		GroupModelConfig config = model.getGroupModelConfig();
		if (all) {
			writeAll(config);
			return;
		}
		CellSetEx cs = model.getDisplayCellSet(true);
		// A title is written only when the top-left cell is a GroupCell that carries a header cell
		// set.
		if (cs.getCell(1, 1) instanceof GroupCell) {
			CellSetEx title = ((GroupCell) cs.getCell(1, 1)).getGroupHeaderCellSet();
			if (title != null) writeTitle(cs, title);
		}
		// No CubeModel is passed, because only generateTable is used and it works from the given
		// cell set; 0, 0 means nothing is sticky.
		HtmlOlap table = new HtmlOlap(null);
		table.setWriter(out);
		table.generateTable(cs, 0, 0);
		int count = config.getSeries(true).count();
		// The notice appears only when there are no group columns and the record count exceeds
		// maxRow; for example, 1200 records with a maxRow of 1000 gives "1200 … 1000" plus a link
		// to groupShowAll.
		if (config.getGroupColumns() == null && count > GroupModelConfig.maxRow) {
			out.write("<div class='groupMore'>共有数据(" + count + ")条，显示了前(" + GroupModelConfig.maxRow
					+ ")条。<a href='javascript:void(0);' onclick='groupShowAll();'>显示全部</a></div>");
		}
		out.flush();
	}

	// 标题行：与分组表格的可见列对齐
	private void writeTitle(CellSetEx cs, CellSetEx title) {
		StringBuffer sb = new StringBuffer("<table class='olapTable groupTitle' cellspacing=0 cellpadding=0><tr>");
		// The loop stops at the smaller of the two column counts, so an extra title column is
		// never read.
		for (int c = 1; c <= cs.getColCount() && c <= title.getColCount(); c++) {
			ColCellEx cc = cs.getColCell(c);
			if (cc != null && !cc.isVisible()) continue;
			// The width defaults to 80px when there is no column cell or its width is not
			// positive, which matches HtmlOlap.colWidth.
			int w = cc == null || cc.getWidth() <= 0 ? 80 : Math.round(cc.getWidth());
			sb.append("<th class='olapHeader' style='width:").append(w).append("px'>")
					.append(escape(title.getCubeCell(1, c).getDispText())).append("</th>");
		}
		out.write(sb.append("</tr></table>").toString());
	}

	// 全部记录：显示的各列依次列出
	private void writeAll(GroupModelConfig config) {
		Sequence table = config.getSeries(true);
		String[] cols = config.getOrderedColumns();
		// With no ordered columns, every field of the record structure is listed in its own order.
		if (cols == null) cols = table.dataStruct().getAllFieldNames();
		java.util.List hides = java.util.Arrays.asList(config.getHideColumns() == null ? new String[0]
				: config.getHideColumns());
		StringBuffer sb = new StringBuffer("<table class='olapTable' cellspacing=0 cellpadding=0><tr>");
		for (int j = 0; j < cols.length; j++) {
			if (!hides.contains(cols[j])) sb.append("<th class='olapHeader'>").append(escape(cols[j])).append("</th>");
		}
		sb.append("</tr>\n");
		for (int i = 1; i <= table.length(); i++) {
			Record r = (Record) table.get(i);
			sb.append("<tr>");
			for (int j = 0; j < cols.length; j++) {
				if (hides.contains(cols[j])) continue;
				Object v = r.getFieldValue(cols[j]);
				sb.append("<td>").append(v == null ? "" : escape(v.toString())).append("</td>");
			}
			sb.append("</tr>\n");
			// The buffer is written out each time it passes 5000 characters, so a large table is
			// never held in memory as a whole.
			if (sb.length() > 5000) {
				out.write(sb.toString());
				sb.setLength(0);
			}
		}
		out.write(sb.append("</table>").toString());
		out.flush();
	}

	/**
	 * Replaces & first, so that the entities added afterwards are not escaped a second time; null
	 * becomes an empty string.
	 */
	private static String escape(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
