/*
 * Splits a report cell set into printable pages and builds one cell set per page, with the head
 * rows and head columns repeated on every page. Each constructor measures the head area and works
 * out the width and height left for body cells (pageW, pageH). The config constructors do this by
 * handing their display cell set to the cell-set constructor. createPages cuts the body columns
 * and rows into bands that fit those sizes and stores one PageData range per pair of bands.
 * getPageCount builds the pages on first use, and getPage needs them to exist before it copies the
 * head and body cells of one page into a new cell set.
 */
package com.valtavan.dm.print;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.Area;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.GroupCell;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.RowCellEx;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 构造成页之类
 */
public class PageBuilder {
    /**
     * Null until createPages runs. Pages are ordered by row band first and then by column band
     * within it, so index = rowBand * columnBandCount + columnBand.
     */
    private ArrayList pages; // 页面列表，每个元素是一个PageData
    private CellSetEx cellSet; // 要打印的报表
    private PageFormat pageFormat;
    private PrintSetup printSetup;
    private int headColCount, headRowCount;
    /**
     * Used only when pageType is 2, where it supplies the head rows of every page in place of
     * cellSet. The height of its first row is what gets taken off pageH.
     */
    private CellSetEx groupHeaderCellSet; // 分组打印头部的可印表
    /**
     * Stays 0 when the first constructor meets an empty cell set, because that constructor returns
     * before choosing a mode.
     */
    private int pageType; // 1-标准 2-分组打印
    /**
     * Imageable width minus the widths of the head columns. createPages breaks column bands
     * against this value.
     */
    double pageW = 0;
    /**
     * Imageable height minus the head: the head rows of cellSet in standard mode, or the single
     * group header row in group mode.
     */
    double pageH = 0;

    /**
     * The headColCount argument is kept only in group mode; standard mode replaces it with the
     * merged extent of cell (1,1). In standard mode cellSet is also changed in place.
     */
    public PageBuilder(CellSetEx cse, PageFormat pf, int headColCount) {
        cellSet = cse;
        // A null page format falls back to the default one from a new PrintSetup.
        if (pf == null) {
            PrintSetup ps = new PrintSetup();
            pf = ps.getPageFormat();
        }
        this.pageFormat = pf;

        this.headColCount = headColCount;

        // For an empty cell set this leaves pageType, headRowCount, pageW and pageH all at 0.
        if (this.cellSet.getColCount() == 0 || this.cellSet.getRowCount() == 0)
            return;

        // Cell (1,1) decides the mode: a GroupCell there means group printing, and anything else
        // means standard printing.
        CubeCell cc = (CubeCell) cellSet.getCell(1, 1);
        if (cc instanceof GroupCell) {
            GroupCell gc = (GroupCell) cellSet.getCell(1, 1);
            pageType = 2; // 分组打印
            groupHeaderCellSet = gc
                    .getGroupHeaderCellSet();

            // When the group cell has no header set, a one-row header is built from the columns of
            // cellSet. Each header cell uses the column name as both expression and value, and
            // each header column copies the width of its cellSet column so the header lines up
            // with the body.
            if (groupHeaderCellSet == null) {
                groupHeaderCellSet = new CellSetEx(1, cellSet.getColCount());
                for (int i = 1; i <= cellSet.getColCount(); i++) {
                    GroupCell tmp = new GroupCell();
                    tmp.setRow(1);
                    tmp.setCol((short) i);
                    tmp.setExpString(cellSet.getColCell((short) i)
                            .getColName());
                    tmp.setValue(tmp.getExpString());
                    groupHeaderCellSet.getColCell(i).setWidth(
                            cellSet.getColCell(i).getWidth());
                    groupHeaderCellSet.setCell(1, i, tmp);
                }
            }

            // The group header is one row kept outside cellSet, so row 1 of cellSet stays body
            // data.
            headRowCount = 1;
            pageW = pf.getImageableWidth();

            for (int i = 1; i <= this.headColCount; i++) {
                pageW -= cellSet.getColCell(i).getWidth();
            }

            pageH = pf.getImageableHeight() - groupHeaderCellSet.getRowCell(1)
                    .getHeight();

        } else { // 标准打印
            pageType = 1;
            // Each removal loop runs from the end down to index 1, so removing one index never
            // shifts an index still to be checked. The removals change cellSet in place.

            // 去除隐藏行
            for (int i = cellSet.getRowCount(); i >= 1; i--) {
                if (!((RowCellEx) cellSet.getRowCell(i)).isVisible()) {
                    cellSet.removeRow(i);
                }
            }
            // 去除隐藏列
            for (int i = cellSet.getColCount(); i >= 1; i--) {
                if (!cellSet.getColCell(i).isVisible()) {
                    cellSet.removeCol(i);
                }
            }

            // The merged area of the top-left cell sets the head size. For example, a merge ending
            // at row 2, column 3 gives headRowCount 2 and headColCount 3, and those rows and
            // columns are subtracted from the page size below. An unmerged corner gives 1 and 1.
            if (cc.isMerged()) {
                headRowCount = cc.getMergedArea().getEndRow();
                this.headColCount = cc.getMergedArea().getEndCol();
            } else {
                headRowCount = 1;
                this.headColCount = 1;
            }
            pageW = pf.getImageableWidth();
            pageH = pf.getImageableHeight();

            for (int i = 1; i <= this.headColCount; i++) {
                pageW -= cellSet.getColCell(i).getWidth();
            }
            for (int i = 1; i <= headRowCount; i++) {
                pageH -= cellSet.getRowCell(i).getHeight();
            }
        }
    }

    /**
     * Uses the display cell set of a cube model whose dataChanged is overridden to do nothing.
     */
    public PageBuilder(BaseConfig config) throws Exception {
        CubeModel model = new CubeModel(config) {
            public void dataChanged() {
            }
        };
        this.cellSet = model.getDisplayCellSet();
        // A config without a print setup gets a default one, and its page format drives the
        // layout.
        printSetup = config.getPrintSetup();
        if (printSetup == null) {
            printSetup = new PrintSetup();
        }
        pageFormat = printSetup.getPageFormat();
        CubeCell cc = (CubeCell) cellSet.getCell(1, 1);
        if (cc != null && cc.isMerged()) {
            this.headColCount = cc.getMergedArea().getEndCol();
        } else
            this.headColCount = 1;
        // The temporary builder works on this same cellSet object, so the hidden rows and columns
        // it removes are gone here too. Only its layout fields are copied over, and pages stays
        // null.
        PageBuilder built = new PageBuilder(this.cellSet, pageFormat, this.headColCount);
        // 采用布局计算的结果
        headColCount = built.headColCount;
        headRowCount = built.headRowCount;
        groupHeaderCellSet = built.groupHeaderCellSet;
        pageType = built.pageType;
        pageW = built.pageW;
        pageH = built.pageH;
    }

    public PageBuilder(GroupModelConfig config) throws Exception {
        GroupModel model = new GroupModel() {
            public void dataChanged() {
            }
        };
        model.setGroupModelConfig(config);
        cellSet = model.getDisplayCellSet();
        printSetup = config.getPrintSetup();
        if (printSetup == null) {
            printSetup = new PrintSetup();
        }
        pageFormat = printSetup.getPageFormat();

        // The head width is the number of group columns, plus one when there are both group
        // columns and calculated columns; for example, 2 group columns with any calc columns give
        // 3. This count only takes effect when cell (1,1) is a GroupCell, because standard mode
        // recomputes it.
        headColCount = config.getGroupColumns() == null ? 0 : config
                .getGroupColumns().length;
        if (headColCount > 0 && config.getCalcColumns() != null
                && config.getCalcColumns().length > 0) {
            headColCount++;
        }
        PageBuilder built = new PageBuilder(this.cellSet, pageFormat, this.headColCount);
        // 采用布局计算的结果
        headColCount = built.headColCount;
        headRowCount = built.headRowCount;
        groupHeaderCellSet = built.groupHeaderCellSet;
        pageType = built.pageType;
        pageW = built.pageW;
        pageH = built.pageH;
    }

    /**
     * 依据打印设置进行成页
     * 
     * @throws Exception
     */
    public void createPages() throws Exception {
        // Columns are added to a running width until the next one would pass pageW. That column
        // then starts a new band, with its own width as the new total. For example, with pageW
        // 100, headColCount 1 and columns 2 to 4 each 40 wide, the points are 2, 4 and 5, giving
        // bands 2–3 and 4–4.
        double curr = 0;
        ArrayList colPoints = new ArrayList(); // 切分列号
        colPoints.add(new Integer(headColCount + 1));
        for (int i = headColCount + 1; i <= cellSet.getColCount(); i++) {
            if (curr + cellSet.getColCell(i).getWidth() > pageW) {
                colPoints.add(new Integer(i));
                curr = cellSet.getColCell(i).getWidth();
            } else
                curr = curr + cellSet.getColCell(i).getWidth();
        }
        // This point lies one past the last column, so every band can end one before the next
        // point.
        colPoints.add(new Integer(cellSet.getColCount() + 1));

        curr = 0;
        ArrayList rowPoints = new ArrayList(); // 切分行号
        // Standard mode skips the head rows held inside cellSet. In group mode the head lives in
        // groupHeaderCellSet, so body rows start at row headRowCount, which is 1.
        int headRow = pageType == 1 ? headRowCount + 1 : headRowCount;
        rowPoints.add(new Integer(headRow));
        for (int i = headRow; i <= cellSet.getRowCount(); i++) {
            if (curr + cellSet.getRowCell(i).getHeight() > pageH) {
                rowPoints.add(new Integer(i));
                curr = cellSet.getRowCell(i).getHeight();
            } else
                curr = curr + cellSet.getRowCell(i).getHeight();
        }
        rowPoints.add(new Integer(cellSet.getRowCount() + 1));

        pages = new ArrayList();
        // Builds one PageData for each pair of row band and column band, with rows as the outer
        // loop, so the page count is (rowPoints - 1) * (colPoints - 1).
        for (int i = 0; i < rowPoints.size() - 1; i++) {
            for (int j = 0; j < colPoints.size() - 1; j++) {
                PageData pd = new PageData();
                pd.startCol = ((Integer) colPoints.get(j)).intValue();
                pd.startRow = ((Integer) rowPoints.get(i)).intValue();
                pd.endCol = ((Integer) colPoints.get(j + 1)).intValue() - 1;
                pd.endRow = ((Integer) rowPoints.get(i + 1)).intValue() - 1;
                pages.add(pd);
            }
        }
    }

    /**
     * Builds a standalone copy: the content is deep-cloned, the merge gets a fresh Area, and the
     * listed format fields are copied. The value is set to the display text, so the page shows the
     * formatted text rather than the raw value. A GroupCell source comes back wrapped as a
     * GroupCell.
     */
    private CubeCell copyCell(CubeCell cc) {
        CubeCell ccNew = new CubeCell((INormalCell) cc.deepClone());

        if (cc.isMerged()) {
            Area a = new Area();
            a.setBeginCol(cc.getMergedArea().getBeginCol());
            a.setBeginRow(cc.getMergedArea().getBeginRow());
            a.setEndCol(cc.getMergedArea().getEndCol());
            a.setEndRow(cc.getMergedArea().getEndRow());
            ccNew.setMergedArea(a);
        }
        ccNew.setTempletConfig(cc.getTemplet());
        ccNew.setExpString(cc.getExpString());
        ccNew.setFontName(cc.getFontName());
        ccNew.setFontSize(cc.getFontSize());
        ccNew.setCol(cc.getCol());
        ccNew.setRow(cc.getRow());
        ccNew.setForeColor(cc.getForeColor());
        ccNew.setFormat(cc.getFormat());
        ccNew.setHAlign(cc.getHAlign());
        ccNew.setItalic(cc.isItalic());
        ccNew.setBold(cc.isBold());
        ccNew.setUnderline(cc.isUnderline());

        ccNew.setValue(cc.getDispText());

        ccNew.setNeedCalc(cc.isNeedCalc());

        if (cc instanceof GroupCell) {
            return new GroupCell(ccNew);
        } else
            return ccNew;

    }

    public CellSetEx getCellSet() {
        return cellSet;
    }

    public int getHeadColCount() {
        return headColCount;
    }

    /**
     * 获得指定页码的可印表，包括复制过去的头部
     * 
     * @param pageNo
     *            int
     * @return CellSetEx
     */
    public CellSetEx getPage(int pageNo) {
        // pageNo is a zero-based index into pages, which must already exist through createPages or
        // getPageCount. The new set is as tall as the head rows plus the page's rows and as wide
        // as the head columns plus the page's columns. One cells map is shared by all four copies,
        // so a merged source cell met in several areas maps to a single copy.
        PageData pd = (PageData) pages.get(pageNo);
        HashMap cells = new HashMap();
        CellSetEx cse = null;
        cse = new CellSetEx(headRowCount + pd.endRow - pd.startRow + 1,
                headColCount + pd.endCol - pd.startCol + 1);

        // 拷贝左上角区域
        PageData targetArea = new PageData();
        targetArea.startCol = 1;
        targetArea.startRow = 1;
        targetArea.endCol = headColCount;
        targetArea.endRow = headRowCount;

        PageData originArea = new PageData();
        originArea.startCol = 1 ;
        originArea.startRow = 1;
        originArea.endCol = headColCount;
        originArea.endRow = headRowCount;

        // In standard mode the corner and the top band come from cellSet; in group mode they come
        // from groupHeaderCellSet.
        copyArea(cse, targetArea, pageType == 1 ? cellSet : groupHeaderCellSet,
                originArea, cells);

        // 拷贝上部区域
        targetArea = new PageData();
        // The page's columns go right after the head columns. For example, with 1 head column,
        // page columns 5 to 8 land in columns 2 to 5.
        targetArea.startCol = headColCount + 1;
        targetArea.startRow = 1;
        targetArea.endCol = headColCount + 1 + pd.endCol - pd.startCol;
        targetArea.endRow = headRowCount;

        originArea = new PageData();
        originArea.startCol = pd.startCol;
        originArea.startRow = 1;
        originArea.endCol = pd.endCol;
        originArea.endRow = headRowCount;

        copyArea(cse, targetArea, pageType == 1 ? cellSet : groupHeaderCellSet,
                originArea, cells);

        // 拷贝左侧区域
        targetArea = new PageData();
        // The head columns of the page's rows go below the head rows.
        targetArea.startCol = 1;
        targetArea.startRow = headRowCount + 1;
        targetArea.endCol = headColCount;
        targetArea.endRow = headRowCount + 1 + pd.endRow - pd.startRow;

        originArea = new PageData();
        originArea.startCol = 1;
        originArea.startRow = pd.startRow;
        originArea.endCol = headColCount;
        originArea.endRow = pd.endRow;

        copyArea(cse, targetArea, cellSet, originArea, cells);

        // 拷贝中间区域
        targetArea = new PageData();
        targetArea.startCol = headColCount + 1;
        targetArea.startRow = headRowCount + 1;
        targetArea.endCol = headColCount + 1 + pd.endCol - pd.startCol;
        targetArea.endRow = headRowCount + 1 + pd.endRow - pd.startRow;

        // The page range itself is the source, placed at the bottom right of the new set.
        copyArea(cse, targetArea, cellSet, pd, cells);

        return cse;
    }

    /**
     * 返回页数
     * 
     * @return int
     */
    public int getPageCount() {
        // Pages are built on the first call. Any exception is printed and reported as zero pages.
        try {
            if (this.pages == null) {
                createPages();
            }
            return this.pages.size();

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获得用户自定义的PageFormat设置
     * 
     * @return PageFormat
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    public PrintSetup getPrintSetup() {
        return printSetup;
    }

    /**
     * Each source position keeps its offset from the start of the area. targetArea also bounds any
     * merged area copied into it.
     */
    private void copyArea(CellSetEx targetCs, PageData targetArea,
            CellSetEx originCs, PageData originArea, HashMap cells) {
        for (int i = originArea.startRow; i <= originArea.endRow; i++) {
            for (int j = originArea.startCol; j <= originArea.endCol; j++) {
                copyCellTo(targetCs, i - originArea.startRow
                        + targetArea.startRow, j - originArea.startCol
                        + targetArea.startCol, originCs, i, j, targetArea,
                        cells);
            }
        }
    }

    /**
     * 把一个格子的内容复制到新位置，如果是合并格先复制父格，在索引中找到时设父格到新位置即可
     * 
     * @param newCs
     *            目标表
     * @param newRow
     *            新行号
     * @param newCol
     *            新列号
     * @param oldCs
     *            原表
     * @param oldRow
     *            原行号
     * @param oldCol
     *            原列号
     * @param validArea
     *            合并区域的限定范围
     */
    private void copyCellTo(CellSetEx newCs, int newRow, int newCol,
            CellSetEx oldCs, int oldRow, int oldCol, PageData validArea,
            HashMap cells) {

        CubeCell cc = (CubeCell) oldCs.getCell(oldRow, oldCol),ccNew = null;
        if (cc == null)
            return;
        // On the first sighting of a source cell it is copied. The row height and column width are
        // read from the main cellSet at the source position, even when the source is the group
        // header set.
        if (!cells.keySet().contains(cc)) {
            ccNew = copyCell(cc);
            newCs.setCell(newRow, newCol, ccNew);
            newCs.getColCell(newCol).setWidth(
                    cellSet.getColCell(oldCol).getWidth());
            newCs.getRowCell(newRow).setHeight(
                    cellSet.getRowCell(oldRow).getHeight());

            // The merge is shifted by the same offset as the cell and then clamped to the target
            // area. For example, a merge over rows 3 to 6 copied from row 3 to row 2, into a
            // target ending at row 4, shifts to rows 2 to 5 and is clipped to 2 to 4.
            if (ccNew.isMerged()) {
                Area ma = ccNew.getMergedArea();
                Area newArea = new Area();
                newArea
                        .setBeginCol((short) ((ma.getBeginCol() - oldCol + newCol < validArea.startCol) ? validArea.startCol
                                : ma.getBeginCol() - oldCol + newCol));
                newArea
                        .setBeginRow(ma.getBeginRow() - oldRow + newRow < validArea.startRow ? validArea.startRow
                                : ma.getBeginRow() - oldRow + newRow);
                newArea
                        .setEndCol((short) ((ma.getEndCol() - oldCol + newCol > validArea.endCol) ? validArea.endCol
                                : ma.getEndCol() - oldCol + newCol));
                newArea.setEndRow(ma.getEndRow() - oldRow + newRow > validArea.endRow ? validArea.endRow
                        : ma.getEndRow() - oldRow + newRow);
                ccNew.setMergedArea(newArea);
            }
            cells.put(cc, ccNew);
        }
			else {// 从Map中取格子
                // A source cell met again is placed here as well, and the end of its merge moves
                // to this position. copyArea walks rows downward and columns rightward, so the
                // last visit leaves the end at the bottom-right position reached. Row and column
                // are reset to the merge start in source coordinates.
                ccNew = (CubeCell) cells.get(cc);
                newCs.setCell(newRow, newCol, ccNew);
                ccNew.getMergedArea().setEndCol((short) newCol);
                ccNew.getMergedArea().setEndRow(newRow);
                ccNew.setRow(cc.getMergedArea().getBeginRow());
                ccNew.setCol(cc.getMergedArea().getBeginCol());
            }
        
    }
}
