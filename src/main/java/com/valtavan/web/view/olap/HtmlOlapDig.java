/*
 * Renders the drill-down record sequence for one row/column cell of a cube as an HTML page. The
 * constructor fetches the sequence from the cube configuration once. generateHtml then emits a
 * header-row table, followed by data tables of at most 5000 rows each, and calls a page script
 * after each data table so the header cells widen to match the columns. Output accumulates in a
 * StringBuffer. If setWriter was called before generateHtml, the buffer goes to the writer
 * whenever it passes 5000 characters and again at the end, so the returned string holds only the
 * last unflushed part; with no writer the whole page is returned.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeTreeNode;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * 用来将钻取出来的数据变成HTML
 */
public class HtmlOlapDig
{

	/**
	 * Optional sink; while null, appendOut keeps everything in the buffer and nothing is written
	 * out.
	 */
	private Writer writer;

	private Sequence sequence;

	public HtmlOlapDig(CubeModel cubeModel, CubeTreeNode row, CubeTreeNode col,
			String field, String typeName) throws Throwable
	{
		// Loaded once here; generateHtml reads the count, the data structure and 1-based records
		// from this sequence.
		sequence = cubeModel.getConfig().getDrillSeries(row, col, field, typeName);

	}

	/**
	 * 追加内容，缓冲超过5000字符时写出到writer
	 */
	private void appendOut(StringBuffer sb, String str) throws Exception
	{
		sb.append(str);
		if (writer == null)
			return;
		// The check runs after appending, so a flush happens just past the threshold: e.g. 4990
		// buffered plus 20 appended writes 5010 characters and empties the buffer.
		if (sb.length() > 5000)
		{
			writer.write(sb.toString());
			writer.flush();
			sb.setLength(0);
		}
	}

	/**
	 * 转义HTML特殊字符
	 */
	private static String escapeHtml(String str)
	{
		if (str == null)
			return null;
		// Replaces the five characters that matter in element text and in single- or double-quoted
		// attributes, such as the href built below.
		StringBuffer out = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '&':
					out.append("&amp;");
					break;
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '\'':
					out.append("&#39;");
					break;
				case '"':
					out.append("&quot;");
					break;
				default:
					out.append(c);
			}
		}
		return out.toString();
	}

	public String generateHtml(HttpServletRequest request, boolean isShowAll,
			String showAllUrl) throws Exception
	{
		// Rows beyond MAX are dropped unless isShowAll is set; the notice with the full-list link
		// appears only when the count exceeds MAX.
		final int MAX = 50000;
		StringBuffer sb = new StringBuffer(3000);
		// Random tag from 0 to 999 that pairs this render's start and end log lines; it is not
		// unique.
		int uId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + uId + "; " + " 操作:开始生成钻取HTML;");

		appendOut(sb, "<html>\n");
		appendOut(sb, "<head>\n");
		appendOut(sb, "<title>示例报表---钻取数据</title>\n");
		appendOut(sb, "<head>\n");
		appendOut(sb, "<script>\n");
		// ajw takes the widest first-row cell per column index across all tables and applies that
		// width to every table's first row, so the split tables line up with the separate header
		// table.
		appendOut(sb, "function ajw() {\n");
		appendOut(sb, "var tables = document.getElementsByTagName('table');\n");
		appendOut(sb, "var max = new Array();\n");
		appendOut(sb, "for (var i=0; i<tables.length; i++) {\n");
		appendOut(sb, "var row = tables[i].rows[0];\n");
		appendOut(sb, "for (var j=0; j<row.cells.length; j++) {\n");
		appendOut(sb, "var cell = row.cells[j];\n");
		appendOut(sb, "if (!max[j]) max[j] = 0;\n");
		appendOut(sb, "max[j] = max[j] > cell.offsetWidth ? max[j] : cell.offsetWidth;\n");
		appendOut(sb, "}\n");
		appendOut(sb, "}\n");
		appendOut(sb, "for (var i=0; i<tables.length; i++) {\n");
		appendOut(sb, "var row = tables[i].rows[0];\n");
		appendOut(sb, "for (var j=0; j<row.cells.length; j++) {\n");
		appendOut(sb, "row.cells[j].style.width = max[j] + 'px';\n");
		appendOut(sb, "}\n");
		appendOut(sb, "}\n");
		appendOut(sb, "}\n");
		appendOut(sb, "</script>\n");
		appendOut(sb, "<body>\n");

		appendOut(sb, "<div style='font-size:12px;padding:5px;height:24px'>"
				+ "共有数据(" + sequence.count() + ")条。");
		if (sequence.count() > MAX && !isShowAll)
		{
			appendOut(sb, "显示了前(" + MAX + ")条。点击<a target='_blank' href='"
					+ escapeHtml(showAllUrl) + "'>显示全部</a>。");
		}
		appendOut(sb, "</div>\n");
		appendOut(sb, "<table style='border-collapse:collapse;font-size:12px;"
				+ "border-color:#B0CCE2;' border=1 cellspacing=0 cellpadding=0>\n");
		// 输出头
		DataStruct ds = sequence.dataStruct();
		String[] fields = ds.getAllFieldNames();
		appendOut(sb, "<tr style='height:24px;'>\n");
		for (int j = 0; j < fields.length; j++)
		{
			appendOut(sb, "<td align='center' "
					+ "style='border:#B0CCE2 1px solid;background-color:#D6E2F1'>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;" + escapeHtml(fields[j])
					+ "&nbsp;&nbsp;&nbsp;&nbsp;</td>\n");
		}
		appendOut(sb, "</tr>\n");
		appendOut(sb, "</table>\n");
		// 输出数据
		for (int i = 1; i <= sequence.count(); i++)
		{
			// Sequence indexes start at 1; without isShowAll the loop stops at row MAX+1.
			if (!isShowAll && i > MAX)
				break;
			// 超过5000行要切表。横向切
			if (i % 5000 == 1)
			{
				// Opens a new table at rows 1, 5001, 10001 and so on, keeping each table to 5000
				// rows.
				appendOut(sb,
						"<table "
								+ "style='border-collapse:collapse;font-size:12px;"
								+ "border-color:#B0CCE2;' borderColor='#B0CCE2' "
								+ "border=1 cellspacing=0 "
								+ "cellpadding=0>\n");
			}

			Record rec = (Record) sequence.get(i);
			appendOut(sb, "<tr>\n");
			for (int j = 0; j < fields.length; j++)
			{
				appendOut(sb, "<td>");
				Object obj = rec.getFieldValue(fields[j]);
				// A nested Record value is printed as its fields joined by spaces, with any commas
				// also turned into spaces.
				if (obj instanceof Record)
				{
					Record r = (Record) obj;
					appendOut(sb, escapeHtml(r.toString(" ").replace(',', ' ')));
				} else
				{
					appendOut(sb, obj == null ? "" : escapeHtml(obj.toString()));
				}
				appendOut(sb, "</td>\n");
			}
			appendOut(sb, "</tr>\n");
			// Closes the table at every 5000th row, at the last row, or at the MAX cutoff; e.g.
			// 12000 rows with isShowAll close at 5000, 10000 and 12000. With no rows, no data
			// table is opened.
			if (i % 5000 == 0 || i == sequence.count()
					|| (!isShowAll && i == MAX))
			{
				appendOut(sb, "</table><script>ajw();</script>\n");
			}
		}
		appendOut(sb, "</body>\n");
		appendOut(sb, "</html>\n");
		// Writes the tail left after the last threshold flush.
		if (writer != null)
		{
			writer.write(sb.toString());
			writer.flush();
		}
		// Logs the full sequence count even when the output stopped at MAX.
		Logger.info("ID:" + uId + "; " + " 操作:生成钻取HTML行列数为(行×列)"
				+ sequence.count() + "×" + fields.length + ";");
		Logger.info("ID:" + uId + "; " + " 操作:结束生成钻取HTML;");
		return sb.toString();
	}

	public void setWriter(Writer writer)
	{
		this.writer = writer;
	}
}
