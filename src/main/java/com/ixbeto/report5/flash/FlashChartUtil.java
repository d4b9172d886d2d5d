/*
 * Turns a chart cell of a report definition into a Flash chart setup by appending rows and columns
 * to reportDefine. It then writes either a graph cell whose GraphProperty names a custom chart
 * class, or a merged row whose expression calls LoadFlashChart with a chart type and an XML name.
 * The source cell is found by parsing dmGraphCellPos into a row and column. Type and sort are
 * decided from its DMGraphProperty when present, otherwise from its GraphProperty, by chart name
 * or type byte and by series count. The instance methods read reportDefine and dmGraphCellPos, so
 * they need the two-argument constructor.
 */
package com.ixbeto.report5.flash;

import com.ixbeto.report4.model.CellLocation;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IRowCell;
import com.ixbeto.report4.usermodel.dmgraph.CategoryDefine;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphCategory;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphCategory;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FlashChartUtil {
    private ReportDefine reportDefine = null;
    private String dmGraphCellPos = null;
    /**
     * Cache of the cell at dmGraphCellPos, filled by locateDmGraphCell; getFlashChartType fills it
     * only when null, getFlashChartSort refills it on every call.
     */
    private INormalCell dmGraphCell = null;

    private int tempCount = 0;

    /**
     * 单系列统计图
     */
    public static final byte GRAPH_SORT_SINGLE_SERIES = 1;
    /**
     * 多系列统计图
     */
    public static final byte GRAPH_SORT_MULTI_SERIES = 2;
    /**
     * 双轴统计图
     */
    public static final byte GRAPH_SORT_DUAL_Y = 3;

    /**
     * Matched exactly by isDualAxisChart against the trimmed chart name of a DMGraphProperty.
     */
    private String[] dualAxisChartNames
             = {"双轴折线图",
                "双轴柱图",
                "双轴柱线图",
                "双轴堆积柱线图"};

    /**
     * Type bytes that getFlashChartSort treats as dual-axis when the cell has only a
     * GraphProperty.
     */
    private byte[] dualYGraphTypes = {20, 21};

    /**
     * The second argument is a cell position string for CellLocation.parse, not a cell object.
     */
    public FlashChartUtil(ReportDefine _rd, String dmGraphCell) {
        reportDefine = _rd;
        dmGraphCellPos = dmGraphCell;
    }

    /**
     * Leaves reportDefine and dmGraphCellPos null, so only the static copy method works without
     * the other constructor.
     */
    public FlashChartUtil() {
    }

    /**
     * Builds a graph cell from the DM graph definition at dmGraphCellPos. Preconditions: that cell
     * has a DMGraphProperty with at least one category. v4Cates holds one entry per category
     * define of the first category.
     */
    public void addV4GraphCell(String xmlName) {
        CellLocation loc = CellLocation.parse(dmGraphCellPos);
        int dfxRow = loc.getRow();
        short dfxCol = loc.getCol();

        //想获得DMGraphProperty只能使用dfx单元格
        INormalCell dfxGraphCell =  reportDefine.getCell(dfxRow, dfxCol);
        DMGraphProperty prop = dfxGraphCell.getDMGraphProperty();
        DMGraphCategory[] cates = prop.getDMGraphCategories();

        // Rows and columns are appended before the counts are read, so the graph cell placed at
        // getRowCount and getColCount lies in the newly added last row and column.
        reportDefine.addCol();
        reportDefine.addCol();
        reportDefine.addRow();
        reportDefine.addRow();

        int v4GraphRow = reportDefine.getRowCount();
        short v4GraphCol = reportDefine.getColCount();

        INormalCell v4GraphCell = reportDefine.getCell(v4GraphRow, v4GraphCol);
        // An existing expression map is reused so its other entries survive; a new ByteMap is made
        // only when the cell has none.
        IByteMap iMap = v4GraphCell.getExpMap();
        if (iMap == null)
        {
            iMap = new ByteMap();
        }
        // Key 40 is the same expression key that addFlashChartCell fills with its LoadFlashChart
        // call.
        iMap.put((byte) 40, "graph()");
        v4GraphCell.setExpMap(iMap);
        v4GraphCell.setCellType((byte) -61);

        GraphProperty gp = new GraphProperty();
        // Type -1 together with a custom class hands the drawing to the named class, which reads
        // the custom parameter string set below.
        gp.setType((byte) -1);
        gp.setCustomClass("com.ixbeto.report5.flash.FlashChart");

        // getFlashChartSort relocates dmGraphCell from the same position, so it classifies the
        // same cell read above as dfxGraphCell.
        byte graphSort = getFlashChartSort();
        //单系列统计图标志位1
        //多系列标志位2
        //双轴统计图标志位3
        gp.setCustomParam(graphSort  + ";" + xmlName + ";" + "1;1;0");
        // Sized from the first category's defines, so cates must have at least one element or the
        // index throws.
        GraphCategory[] v4Cates = new GraphCategory[cates[0].getCategoryDefines().length];

        GraphSery[] v4Serys = null;
        // Only the first category's defines are read. The other categories are not used.
        DMGraphCategory everyCate = cates[0];
        CategoryDefine[] cateDefines = everyCate.getCategoryDefines();

            // Each category define becomes one GraphCategory at the same index, keeping the
            // category expression.
            for (int i = 0; i < cateDefines.length; i++) {
                String cateExp  = cateDefines[i].getCategory();
                v4Cates[i] = new GraphCategory();
                v4Cates[i].setCategory(cateExp);
                HashMap seryMap = cateDefines[i].getSeryDefine();
                Set keys = seryMap.keySet();
                Iterator keyIt = keys.iterator();
                // With one key, v4Serys becomes that key's array. With several keys, the array
                // left is from the last key the HashMap iterator yields.
                while(keyIt.hasNext()){
                    Object keyName = keyIt.next();
                    v4Serys = (GraphSery[])seryMap.get(keyName);
                }

                v4Cates[i].setSeries(v4Serys);
            }

        // The categories are attached to gp before gp is set on the cell, so the cell receives the
        // complete property.
        gp.setCategories(v4Cates);
        v4GraphCell.setGraphProperty(gp);
    }


    public void addFlashChartCell(String xmlName) {
        // A single new row is appended; its index is the row count read next.
        reportDefine.addRow();
        int fcRow = reportDefine.getRowCount();
        int colNum = reportDefine.getColCount();
        // The area spans column 1 to the last column of the new row, and every cell in that row
        // gets it, so the row acts as one merged cell.
        Area area = new Area(fcRow, (short)1, fcRow, (short)colNum);
        for (short i = 1; i <= colNum; i++) {
            INormalCell cell = reportDefine.getCell(fcRow, i);
            cell.setMergedArea(area);
        }
        INormalCell fcCell = reportDefine.getCell(fcRow, (short) 1);
        fcCell.setCellType((byte) -58);

        //更新单元格值
        String flashChartTye = getFlashChartType();
        // For type MSColumn2D and xmlName "a.xml" this builds
        // LoadFlashChart('MSColumn2D','a.xml').
        String fcValue = "LoadFlashChart('" + flashChartTye + "','" + xmlName + "')";

        //更新单元格表达式
        IByteMap fcIMap = fcCell.getExpMap();
        if (fcIMap == null) {
            fcIMap = new ByteMap();
        }
        // The same string is stored both as the expression under key 40 and as the cell's value.
        fcIMap.put((byte) 40, fcValue);
        fcCell.setExpMap(fcIMap);
        fcCell.setValue(fcValue);
        
        IRowCell fcRowCell = reportDefine.getRowCell(fcRow);
        fcRowCell.setRowHeight((float)300.0);
    }
    
    /**
     * Maps a DM chart name to a LoadFlashChart type string. Comparing with the literal first means
     * a null or unknown name falls through to Column2D. hasMultipleSeries runs before any name
     * test, so it needs a first category even for names that ignore it. The names differ, so at
     * most one branch sets chartType. Names without a single/multi split map to one type whatever
     * the series count.
     */
    private String getChartTypeByName(DMGraphProperty dp){
        String chartType = "Column2D";
        String chartName = dp.getChartName();
        boolean isDfxMultiSery = hasMultipleSeries(dp);
        if("柱图".equals(chartName)){
            if(isDfxMultiSery){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_COLUMN_2D;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_COLUMN_2D;
            }
        }
        if("三维柱图".equals(chartName)){
            if(isDfxMultiSery){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_COLUMN_3D;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_COLUMN_3D;
            }
        }
        if("堆积柱图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_COLUMN_2D;
        if("三维堆积柱图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_COLUMN_2D;
        if("条形图".equals(chartName)){
            if(isDfxMultiSery){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_BAR_2D;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_BAR_2D;
            }
        }
        if("三维条形图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_MS_BAR_3D;
        if("堆积条形图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_BAR_2D;
        if("三维堆积条形图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_BAR_3D;
        if("饼图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_PIE_2D;
        if("三维饼图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_PIE_3D;
        if("线图".equals(chartName)){
            if(isDfxMultiSery){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_LINE;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_LINE;
            }
        }
        if("区域图".equals(chartName)){
            if(isDfxMultiSery){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_AREA;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_AREA;
            }
        }
        if("三维区域图".equals(chartName))
            chartType = LoadFlashChart.GRAPH_TYPE_MS_AREA;
        return chartType;
    }
    
    /**
     * Same table as getChartTypeByName, but keyed on the GraphProperty type byte; a byte not
     * listed leaves Column2D. hasMultipleSeries needs at least one category.
     */
    private String getChartTypeByType(GraphProperty gp){
        String chartType = "Column2D";
        byte gt = gp.getType();
        boolean isMulti = hasMultipleSeries(gp);
        if(gt == 7){
            if(isMulti){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_COLUMN_2D;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_COLUMN_2D;
            }
        }
        if(gt == 8){
            if(isMulti){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_COLUMN_3D;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_COLUMN_3D;
            }
        }
        if(gt == 10)
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_COLUMN_2D;
        if(gt == 11)
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_COLUMN_2D;
        if(gt == 2){
            if(isMulti){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_BAR_2D;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_BAR_2D;
            }
        }
        if(gt == 3)
            chartType = LoadFlashChart.GRAPH_TYPE_MS_BAR_3D;
        if(gt == 5)
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_BAR_2D;
        if(gt == 6)
            chartType = LoadFlashChart.GRAPH_TYPE_STACKED_BAR_3D;
        if(gt == 13)
            chartType = LoadFlashChart.GRAPH_TYPE_PIE_2D;
        if(gt == 17)
            chartType = LoadFlashChart.GRAPH_TYPE_PIE_3D;
        if(gt == 12){
            if(isMulti){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_LINE;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_LINE;
            }
        }
        if(gt == 1){
            if(isMulti){
                chartType = LoadFlashChart.GRAPH_TYPE_MS_AREA;
            }
            else{
                chartType = LoadFlashChart.GRAPH_TYPE_AREA;
            }
        }
        if(gt == 15)
            chartType = LoadFlashChart.GRAPH_TYPE_MS_AREA;
        return chartType;
    }

    /**
     * The DMGraphProperty path wins whenever it is non-null; only otherwise is the GraphProperty
     * type byte used.
     */
    public String getFlashChartType() {
        String chartType = "Column2D";
        if (dmGraphCell == null)
            locateDmGraphCell();

        DMGraphProperty dp = dmGraphCell.getDMGraphProperty();
        if (dp != null)
        {
            chartType = getChartTypeByName(dp);
        }
        else {
            GraphProperty gp = dmGraphCell.getGraphProperty();
            chartType = getChartTypeByType(gp);
        }
        return chartType;
    }

    /**
     * Reads only the first DM category. More than one define, or zero defines, gives true through
     * the else branch. Exactly one define gives true only if some series array in its map has more
     * than one entry. For example, one define whose map holds arrays of lengths 1 and 3 returns
     * true.
     */
    private boolean hasMultipleSeries(DMGraphProperty dp) {

        boolean rlt = false;
        DMGraphCategory[] cates = dp.getDMGraphCategories();
        DMGraphCategory everyCate = cates[0];
        CategoryDefine[] cateDefines = everyCate.getCategoryDefines();
        if(cateDefines.length == 1){
            for (int i = 0; i < cateDefines.length; i++) {
                CategoryDefine cateDf = cateDefines[i];
                HashMap seryMap = cateDf.getSeryDefine();
                Set keys = seryMap.keySet();
                Iterator keyIt = keys.iterator();
                while (keyIt.hasNext()) {
                    Object keyName = keyIt.next();
                    GraphSery[] v4Serys =
                            (GraphSery[]) seryMap.get(keyName);
                    if(v4Serys.length > 1){
                        rlt = true;
                        break;
                    }
                }
            }
        }
        else{
            rlt = true;
        }
        return rlt;
    }

    /**
     * Exact, case-sensitive comparison; getFlashChartSort trims the name before calling.
     */
    private boolean isDualAxisChart(String chartName) {
        boolean rlt = false;
        for (int i = 0; i < dualAxisChartNames.length; i++) {
            if (chartName.equals(dualAxisChartNames[i])) {
                rlt = true;
                break;
            }
        }
        return rlt;
    }

    private boolean isDualYType(byte gpType) {
        boolean rlt = false;
        for (int i = 0; i < dualYGraphTypes.length; i++) {
            if (gpType == dualYGraphTypes[i]) {
                rlt = true;
                break;
            }
        }
        return rlt;
    }

    /**
     * More than one category counts as multi-series on its own; with one category the series count
     * decides. An empty categories array makes cates[0] throw.
     */
    private boolean hasMultipleSeries(GraphProperty gp) {
        boolean isMultiSeries = false;
        GraphCategory[] cates = gp.getCategories();

        if (cates.length > 1) {
            isMultiSeries = true;
        }
        else {
            GraphCategory cate = cates[0];
            GraphSery[] series = cate.getSeries();
            if (series.length > 1) {
                isMultiSeries = true;
            }
        }
        return isMultiSeries;
    }

    /**
     * The dual-axis check comes first, so a dual-axis chart with several series returns
     * GRAPH_SORT_DUAL_Y, not GRAPH_SORT_MULTI_SERIES. Only the DMGraphProperty chart name is
     * trimmed here.
     */
    public byte getFlashChartSort() {
        locateDmGraphCell();
        DMGraphProperty dp = dmGraphCell.getDMGraphProperty();
        if (dp != null) {
            String chartName = dp.getChartName().trim();
            if (isDualAxisChart(chartName)) {
                return GRAPH_SORT_DUAL_Y;
            }
            else if (hasMultipleSeries(dp)) {
                return GRAPH_SORT_MULTI_SERIES;
            }
            else
            {
                return GRAPH_SORT_SINGLE_SERIES;
            }

        }
        else {
            GraphProperty gp = dmGraphCell.getGraphProperty();
            byte gpType = gp.getType();
            if (isDualYType(gpType)) {
                return GRAPH_SORT_DUAL_Y;
            }
            if (hasMultipleSeries(gp)) {
                return GRAPH_SORT_MULTI_SERIES;
            }
            else {
                return GRAPH_SORT_SINGLE_SERIES;
            }
        }
    }

    /**
     * Returns true without copying when PathUtils.getAppPhyPath() is null, and also after a full
     * copy. Returns false when any exception is thrown in between.
     */
    public static boolean copy(String from, String to) {
        InputStream is = null;
        OutputStream os = null;
        IDataWriter writer = null;
        IDataReader reader = null;

        try {
        	//非应用中运行时，直接运行不作拷贝处理
        	String appPath = PathUtils.getAppPhyPath();
        	if(appPath != null){	
        		reader = IOManagerUtils.getReader();
        		writer = IOManagerUtils.getWriter();
        		is = reader.getInputStream(from);
                os = writer.getOutputStream(to);
                BufferedInputStream bin = new BufferedInputStream(is);
                BufferedOutputStream bout = new BufferedOutputStream(os);
                int c;
                // Copies byte by byte; the buffered wrappers keep this from hitting the underlying
                // streams once per byte.
                while ((c = bin.read()) != -1) {
                    bout.write(c);
                }
                bin.close();
                bout.close();
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // Closing in finally releases the raw streams, writer and reader even when the copy
            // loop throws.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
            	writer.close();
            }
            if (reader != null) {
            	reader.close();
            }
        }
        return true;
    }

    /**
     * Prints a timestamp, the calling class's simple name and the message to standard output. The
     * pattern's kk gives hours 1 to 24.
     */
    private void printLog(String info) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        String timePrefix = "[" + sdf.format(new java.util.Date()) + "]";
        Exception e = new Exception();
        // Index 0 of a fresh exception's stack is printLog itself, so index 1 is its caller.
        StackTraceElement ste = e.getStackTrace()[1];
        String className = ste.getClassName();
        // Keeps the text after the last dot, so a.b.Foo becomes Foo.
        className = className.substring(className.lastIndexOf(".") + 1);
        String infoPrefix = " " + className + " - ";
        System.out.println(timePrefix + infoPrefix + info);
    }

    private void locateDmGraphCell() {
        CellLocation loc = CellLocation.parse(dmGraphCellPos);
        int dmGraphRow = loc.getRow();
        short dmGraphCol = loc.getCol();
        // Overwrites any cached cell with the one currently at dmGraphCellPos.
        dmGraphCell = reportDefine.getCell(dmGraphRow, dmGraphCol);
    }

    public static void main(String[] args) {
        String sss = "D:\\softLoad\\runqian455fc\\designer";
        // Prints the string up to, not including, its last backslash; with no backslash,
        // lastIndexOf returns -1 and substring(0, -1) throws.
        int pos = sss.lastIndexOf("\\");
        System.out.println(sss.substring(0, pos));
    }
}
