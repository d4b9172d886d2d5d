/*
 * Renders one page of a list model as an HTML fragment whose divs carry JavaScript object literals
 * for a client grid. generateHtml walks the page's cells. For each cell it gets a display string
 * from formatValue and a CSS class index from styleIndex. The focused cell also gets an editor
 * key, whose definition styleToJson writes out later. The style and editor maps are filled during
 * the cell pass and emitted afterwards, so the data array refers to indices that the later css and
 * editors blocks define. writeOut sends output either to the supplied Writer or into a buffer
 * returned as a string.
 */
package com.valtavan.web.view.list;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.PageCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.CellLocation;
import com.valtavan.common.Logger;
import com.valtavan.dm.Calendar;
import com.valtavan.dm.CheckBox;
import com.valtavan.dm.Context;
import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.RadioBox;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.dm.WhereEdit;
import com.valtavan.expression.Expression;

import java.awt.Color;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * 负责生成列表展现的页面数据
 */
public class HtmlList {

    /**
     * Taken from pageControl once in the constructor; the methods read this field rather than
     * asking pageControl again.
     */
    private ListModel listModel;
    private PageControl pageControl;
    /**
     * When null, writeOut collects output in a buffer and generateHtml returns it; otherwise
     * output is streamed and generateHtml returns null.
     */
    private Writer writer = null;

    public HtmlList(PageControl pageControl, Writer writer) {
        this.pageControl = pageControl;
        listModel = pageControl.getListModel();
        this.writer = writer;
    }

    /**
     * Converts a packed RGB int to a CSS #rrggbb string through java.awt.Color, which ignores the
     * alpha byte; each channel is padded to two hex digits, e.g. 0x0A0B0C gives red "a", padded to
     * "0a", and the result "#0a0b0c".
     */
    private String toHexColor(int color) {
        Color co = new Color(color);
        String r = Integer.toHexString(co.getRed());
        String g = Integer.toHexString(co.getGreen());
        String b = Integer.toHexString(co.getBlue());
        if (r.length() == 1) {
            r = "0" + r;
        }
        if (r.length() > 2) {
            r = (r.substring(r.length() - 2));
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (g.length() > 2) {
            g = (g.substring(g.length() - 2));
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        if (b.length() > 2) {
            b = (b.substring(b.length() - 2));
        }
        return "#" + r + g + b;
    }

    private String jsString(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>' || ch == '&'
                    || ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
                String hex = Integer.toHexString(ch);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private boolean isColMerged(PageCell cell, int col, short rowmount, Page page) {
        if (cell.getColMergedCount() <= 1 && cell.getColMergedCount() <= 1) {
            return false;
        }
        return true;
    }

    /**
     * Builds the full inline CSS for a cell and interns it in styles, keyed by the CSS text. A new
     * style gets the current map size as its index, so indices run 0, 1, 2… in first-seen order
     * with no gaps. generateHtml relies on this when it looks them up by String.valueOf(i). Cells
     * with identical formatting share an index.
     */
    private String styleIndex(PageCell cell, HashMap styles) {
        StringBuffer style = new StringBuffer();
        style.append("border:1px solid #CCCCCC;");
        style.append("font-style:" + (cell.isItalic() ? "italic" : "normal") + ";");
        style.append("font-weight:" + (cell.isBold() ? "bold" : "normal") + ";");
        style.append("font-size:" + cell.getFontSize() + "px;");
        style.append("font-family:" + cell.getFontName() + ";");
        style.append("background-color:" + toHexColor(cell.getBackColor()) + ";");
        style.append("color:" + toHexColor(cell.getForeColor()) + ";");
        // HAlign 2 maps to right, 1 to center and any other value to left.
        if (cell.getHAlign() == 2) {
            style.append("text-align:right;");
        } else if (cell.getHAlign() == 1) {
            style.append("text-align:center;");
        } else {
            style.append("text-align:left;");
        }
        style.append("padding:2px 5px 2px 5px;");

        if (cell.isUnderline()) {
            style.append("text-decoration:underline;");
        }
        String index = null;
        Object obj = styles.get(style.toString());
        if (obj == null) {
            index = String.valueOf(styles.keySet().size());
            styles.put(style.toString(), index);
        } else {
            index = obj.toString();
        }
        return index;
    }

    /**
     * Turns a raw value into the text shown in the grid according to the edit style type; a null
     * style and the types without special handling show the raw string.
     */
    private String formatValue(EditStyle editStyle, String valueStr) {
        if (editStyle == null) {
            return valueStr;
        } else if (editStyle.getEditStyleType() == 1) {
            return valueStr;
        } else if (editStyle.getEditStyleType() == 4) {
            return valueStr;
        } else if (editStyle.getEditStyleType() == 3) {
            // Type 3: the caption is shown only when the value equals the on-value; any other
            // value, including the off-value, shows empty.
            CheckBox boxEdit = (CheckBox) editStyle;
            if (boxEdit.getOnValue().equals(valueStr)) {
                return boxEdit.getCaption();
            }
            return "";
        } else if (editStyle.getEditStyleType() == 7) {
            return valueStr;
        } else if (editStyle.getEditStyleType() == 2) {
            // Type 2 masks the value with one asterisk per character, so "abc" shows as "***".
            String ret = "";
            for (int i = 0; i < valueStr.length(); i++) {
                ret += "*";
            }
            return ret;
        } else if (editStyle.getEditStyleType() == 5) {
            // Type 5 looks the value up in the parallel code and display lists, e.g. codes [1,2]
            // with displays [Yes,No] turn "2" into "No"; an unmatched value is shown as is.
            RadioBox rboxEdit = (RadioBox) editStyle;
            List codes = rboxEdit.getCodes();
            List disps = rboxEdit.getDispValues();
            for (int i = 0; i < codes.size(); i++) {
                if (valueStr.equals(codes.get(i).toString())) {
                    return disps.get(i).toString();
                }
            }
            return valueStr;
        } else if (editStyle.getEditStyleType() == 6) {
            WhereEdit weEdit = (WhereEdit) editStyle;
            return valueStr;
        } else {
            return valueStr;
        }
    }

    /**
     * Describes an edit style as a JavaScript object literal for the client editor. It maps the
     * style type to the client's own type number (1→1, 4→2, 3→3, 7→4, 2→5, 5→6). It returns null
     * for styles it does not describe, and generateHtml then leaves that editor out.
     */
    private String styleToJson(EditStyle editStyle, HttpSession request) {
        if (editStyle.getEditStyleType() == 1) {
            return "{type:1}";
        } else if (editStyle.getEditStyleType() == 4) {
            Calendar calendar = (Calendar) editStyle;
            return "{type:2,calendarType:" + calendar.getType() + "}";
        } else if (editStyle.getEditStyleType() == 3) {
            CheckBox boxEdit = (CheckBox) editStyle;
            return "{type:3,caption:'" + jsString(boxEdit.getCaption()) + "',offValue:'"
                    + jsString(boxEdit.getOffValue()) + "',onValue:'" + jsString(boxEdit.getOnValue()) + "'}";
        } else if (editStyle.getEditStyleType() == 7) {
            DropDownObject downObject = (DropDownObject) editStyle;
            String erName = downObject.getEditRefName();
            EditRefList erList = listModel.getDataList().getEditRefList();
            EditRef er = null;
            Context cxt = listModel.getDataList().getContext();
            // The drop-down's reference is resolved by name from the data list's own EditRefList
            // when it has one, otherwise from the context's semantics.
            if (erList == null) {
                SpaceManager sm = cxt.getSemantics();
                er = sm.getEditRef(erName);
            } else {
                er = erList.get(erName);
            }
            if (er instanceof ListRef) {
                ListRef listRef = (ListRef) er;
                String codeName = listRef.getCodeColName();
                String[] dispNames = listRef.getDispColNames();
                String seriesExp = listRef.getSeriesExp();
                // The list reference's series expression is evaluated in the data list's context;
                // only a Table result produces options, anything else ends in null.
                Expression exp1 = new Expression(cxt, seriesExp);
                Object obj = exp1.calculate(cxt);
                if (obj instanceof Table) {
                    Table dddTable = (Table) obj;
                    String optionsCode = "";
                    String optionsVal = "";
                    // Table records are 1-based. Codes and displays become parallel comma-joined
                    // strings, with several display columns joined by a space. For example,
                    // records (A, Alpha, X) and (B, Beta, Y) with two display columns give codes
                    // "A,B" and disps "Alpha X,Beta Y".
                    for (int count = 1; count <= dddTable.count(); count++) {
                        if (count > 1) {
                            optionsCode += ",";
                            optionsVal += ",";
                        }
                        optionsCode += dddTable.getRecord(count).getFieldValue(codeName);
                        for (int j = 0; j < dispNames.length; j++) {
                            if (j > 0) {
                                optionsVal += " ";
                            }
                            optionsVal += dddTable.getRecord(count).getFieldValue(dispNames[j]);
                        }
                    }
                    return "{type:4,codes:'" + jsString(optionsCode) + "',disps:'" + jsString(optionsVal) + "'}";
                }
            }
            return null;
        } else if (editStyle.getEditStyleType() == 2) {
            return "{type:5}";
        } else if (editStyle.getEditStyleType() == 5) {
            RadioBox rboxEdit = (RadioBox) editStyle;
            List codes = rboxEdit.getCodes();
            List disps = rboxEdit.getDispValues();
            String optionsCode = "";
            String optionsVal = "";
            for (int i = 0; i < codes.size(); i++) {
                if (i > 0) {
                    optionsCode += ",";
                    optionsVal += ",";
                }
                optionsCode += codes.get(i).toString();
                optionsVal += disps.get(i).toString();
            }
            return "{type:6,codes:'" + jsString(optionsCode) + "',disps:'" + jsString(optionsVal) + "'}";
        } else if (editStyle.getEditStyleType() == 6) {
            WhereEdit weEdit = (WhereEdit) editStyle;
            return null;
        } else {
            return null;
        }
    }

    /**
     * Appends to out when no writer was given, otherwise writes straight to the writer and leaves
     * out untouched.
     */
    private void writeOut(StringBuffer out, String str) throws Exception {
        if (writer == null) {
            out.append(str);
            return;
        }
        writer.write(str);
    }

    /**
     * Produces, in order, the list data div, a hidden editors div, a style block and a hidden
     * infos div. Returns the buffered text when no writer was given and null when it streamed. The
     * session argument is only passed on to styleToJson.
     */
    public String generateHtml(HttpSession request) throws Exception {
        // A random number from 0 to 999 tags the start and end log lines of this call so the two
        // can be paired.
        int id = new Double(Math.random() * 1000).intValue();
        Logger.info("ID:" + id + ";  操作:开始获得列表html;");
        // This timestamp also goes into every CSS class name, as list<start>_<index>, so each
        // rendering gets its own class names.
        long start = (new Date()).getTime();

        Page page = pageControl.getPage();
        DataListParser parser = new DataListParser(page);
        ArrayList mas = new ArrayList();
        DataListParser listp = new DataListParser(page);
        // First pass: collect the merged area of every cell the parser reports as merged, so the
        // data pass can tell which cells lie inside an area.
        for (int r = 1; r <= page.getRowCount(); r++) {
            for (int c = 1; c <= page.getColCount(); c++) {
                BaseCell cell = (BaseCell) page.getCell(r, c);
                if (listp.isMerged(cell.getRow(), cell.getCol())) {
                    mas.add(listp.getMergedArea(cell.getRow(), cell.getCol()));
                }
            }
        }

        StringBuffer printWriter = new StringBuffer();

        writeOut(printWriter, "<div style='height:100%;width:100%;' id='list_table_div'>");

        // The data div holds a parenthesized object literal, so the client can evaluate it as one
        // expression; the leading flags are fixed at zero.
        writeOut(printWriter, "({");
        writeOut(printWriter, "topH:0");
        writeOut(printWriter, ",leftH:0");
        writeOut(printWriter, ",newCss:0");
        writeOut(printWriter, ",showHead:0");
        writeOut(printWriter, ",canSelectedHead:0");

        HashMap cssmap = new HashMap();
        HashMap valueEditMap = new HashMap();

        // Only the cell at this focus location gets an editor key, and a row is flagged focused
        // when its record index is among the selected indices.
        CellLocation location = listModel.getPageFocus(page);
        int[] focusrows = listModel.getSelectedIndices();

        writeOut(printWriter, ",data:[");
        for (int r = 1; r <= parser.getRowCount(); r++) {
            // The row's record index, not its page row number, is what gets matched against the
            // selection.
            int ri = page.getRowID(r).getRecordIndex();
            int focus = 0;
            for (int m = 0; m < focusrows.length; m++) {
                if (focusrows[m] == ri) {
                    focus = 1;
                    break;
                }
            }

            if (r != 1) {
                writeOut(printWriter, ",");
            }
            writeOut(printWriter, "[");
            for (int c = 1; c <= parser.getColCount(); c++) {
                if (c != 1) {
                    writeOut(printWriter, ",");
                }
                PageCell pageCell = (PageCell) listp.getCell(r, c);
                Object obj = pageCell.getValue();
                EditStyle editStyle = listp.getCell(r, c).getEditStyle();

                String valueStr = obj == null ? "" : obj.toString();
                String displayStr = formatValue(editStyle, valueStr);
                String cssIndex = styleIndex(pageCell, cssmap);
                String editIndex = null;
                // The focused cell uses the built-in text editor when it has no edit style.
                // Otherwise each distinct EditStyle gets the key edit0, edit1… in first-seen
                // order, and a repeated style reuses its key.
                if (location != null && location.getRow() == r && location.getCol() == c) {
                    if (editStyle == null) {
                        editIndex = "text";
                    } else {
                        Object editIndexObj = valueEditMap.get(editStyle);
                        if (editIndexObj != null) {
                            editIndex = editIndexObj.toString();
                        } else {
                            editIndex = "edit" + valueEditMap.size();
                            valueEditMap.put(editStyle, editIndex);
                        }
                    }
                }

                // A cell inside a merged area writes nothing, leaving an empty slot between commas
                // so column positions stay aligned. Other cells carry rowSpan and colSpan only
                // when they span more than one.
                if (parser.inMergedArea(r, c, mas)) {
                    writeOut(printWriter, "");
                } else {
                    String rowspan = pageCell.isMerged() && pageCell.getRowMergedCount() > 1 ? ",rowSpan:" + pageCell.getRowMergedCount() : "";
                    String colspan = pageCell.isMerged() && pageCell.getColMergedCount() > 1 ? ",colSpan:" + pageCell.getColMergedCount() : "";
                    String v = editStyle != null && editStyle.getEditStyleType() == 2 ? "" : valueStr; // a masked value stays out of the page
                    writeOut(printWriter, "{disV:'" + jsString(displayStr) + "',v:'" + jsString(v) + "',css:" + cssIndex + (editIndex == null ? "" : ",edit:'" + editIndex + "'") + (focus == 1 ? ",focus:1" : "") + rowspan + colspan + "}");
                }
            }
            writeOut(printWriter, "]");
        }
        writeOut(printWriter, "]");

        String rowh = "";
        // Row heights and column widths are floats truncated to ints, e.g. 20.7 becomes 20.
        for (int r = 1; r <= parser.getRowCount(); r++) {
            if (r != 1) {
                rowh += ",";
            }
            rowh += new java.lang.Float(((RowCell) page.getRowCell(r)).getHeight()).intValue();
        }
        writeOut(printWriter, ",rowHeight:[" + rowh + "]");

        String colw = "";
        for (int c = 1; c <= parser.getColCount(); c++) {
            if (c != 1) {
                colw += ",";
            }
            colw += new java.lang.Float(((ColCell) page.getColCell(c)).getWidth()).intValue();
        }
        writeOut(printWriter, ",colWidth:[" + colw + "]");

        // headCss carries the number of distinct styles collected.
        writeOut(printWriter, ",headCss:" + cssmap.size());
        Iterator it = cssmap.keySet().iterator();
        // Inverting the style map gives index→CSS, so the loop below can emit classes in index
        // order, matching the css indices already written in the data.
        HashMap cssCodeMap = new HashMap();
        while (it.hasNext()) {
            Object obj = it.next();
            cssCodeMap.put(cssmap.get(obj), obj);
        }
        String cssText = "<style>";

        writeOut(printWriter, ",css:[");
        for (int i = 0; i < cssmap.keySet().size(); i++) {
            String className = "list" + start + "_" + i;
            cssText += "." + className + "{";
            cssText += cssCodeMap.get(String.valueOf(i)).toString();
            cssText += "}\n";
            if (i != 0) {
                writeOut(printWriter, ",");
            }
            writeOut(printWriter, "'" + className + "'");
        }
        cssText += ".grid_head{text-align:center;vertical-align:middle;background-color:#C2D9F1;}";
        cssText += ".grid_head{text-align:center;vertical-align:middle;background-color:#C2D9F1;}";
        cssText += "#ui-datepicker-div{z-index: 9999999;}";
        cssText += "</style>";
        writeOut(printWriter, "]");

        writeOut(printWriter, "})");

        writeOut(printWriter, "</div>");
        it = valueEditMap.keySet().iterator();

        // The editors object always defines text as type 1; each collected style then adds its
        // key, unless styleToJson returned null for it.
        writeOut(printWriter, "<div id='editors' style='display:none'>({text:{type:1}");
        while (it.hasNext()) {
            EditStyle editstyle = (EditStyle) it.next();
            String code = valueEditMap.get(editstyle).toString();
            String json = styleToJson(editstyle, request);
            if (json != null) {
                writeOut(printWriter, "," + code + ":" + json);
            }
        }

        writeOut(printWriter, "})</div>");

        writeOut(printWriter, cssText);

        // infos carries the band count and the current band, separated by a comma.
        writeOut(printWriter, "<div id='infos' style='display:none;'>" + listModel.getBandCount() + "," + pageControl.getBand() + "</div>");

        Logger.info("ID:" + id + ";  操作:结束获得列表html;");
        return writer == null ? printWriter.toString() : null;
    }
}
