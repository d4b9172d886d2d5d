/*
 * Backs a grid expression editor. It holds the current selection as rectangles, selected row
 * numbers and selected column numbers, and turns user actions into AtomicCell or AtomicGex
 * commands. Those actions include clearing, merging, bordering, hiding, resizing, commenting
 * expressions and structural edits. Most public actions gather their commands and pass them to the
 * UndoManager as one batch, so the whole change can be undone in one step. Reads go straight to
 * the cell set owned by the EditControl, and CellSetParser answers the merge and visibility
 * questions. Callers must keep selectedRects, selectedRows, selectedCols and selectState current
 * before calling an action, because most methods read these fields instead of taking parameters.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.common.Area;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.gex2.AtomicCell;
import com.valtavan.ide.gex2.AtomicGex;
import com.valtavan.ide.gex2.GMGex;
import com.valtavan.ide.gex2.GVGex;
import com.valtavan.ide.gex2.UndoManager;
import com.valtavan.ide.gex2.dialog.DialogExpression;
import com.valtavan.ide.gex2.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Each instance creates and owns one EditControl and one UndoManager in its constructor. The
 * GexControlListener registered there is given this editor, so control events come back to this
 * object.
 */
public class GexEditor {

    //clearType类型
	/**清除表格中的固定值和表达式*/
    public static final byte CLEAR = 0;
    /**清除表格中的表达式*/
    public static final byte CLEAR_EXP = 1;
    /**清除表格中的固定值*/
    public static final byte CLEAR_VAL = 2;

    //复制、剪切状态的5种类型
    /**粘贴单元格时选项*/
    public static final byte PASTE_OPTION_NORMAL = 0;
    /**粘贴为整行选项*/
    public static final byte PASTE_OPTION_INSERT_ROW = 1;
    /**粘贴为整列选项*/
    public static final byte PASTE_OPTION_INSERT_COL = 2;
    /**向下推*/
    public static final byte PASTE_OPTION_PUSH_BOTTOM = 3;
    /**向右推*/
    public static final byte PASTE_OPTION_PUSH_RIGHT = 4;

    //热键的类型
    /**Ctrl + Insert 键*/
    public static final byte HK_CTRL_INSERT = 2;
    /**Alt + Insert 键*/
    public static final byte HK_ALT_INSERT = 3;

    /**表格组件*/
    private EditControl editControl;
    /**
     * Written only through setDataChanged, which also pushes the same flag to the project tab.
     */
    private boolean dataChanged = false;
    /**数据编辑器侦听器*/
	private IEditorListener gexListener;

    /**
     * Loaded once in the constructor. It is shown when a merge, or a paste of a merged area, would
     * cut across a merged area that the target rectangle cannot contain whole.
     */
    private String mergeErrorMessage;
    private MessageManager messageManager = IdeGexMessage.get();

    /**
     * Selection mode read by delete, getProperty and getDisplayProperty. State 1 uses cell data
     * only, 3 adds data from the first entry of selectedRows, 4 from the first entry of
     * selectedCols, and 2 adds both. copy also stores it in the clipboard selection.
     */
    public byte selectState = 1;
    /**
     * Created last in the constructor. Every batch sent through executeCmd or undoManager.doing is
     * recorded here, so canUndo, undo and redo work on those batches.
     */
    public UndoManager undoManager;

    /**被选中的行坐标id的列表*/
    public Vector selectedRows;
    /**被选中的列坐标id的列表*/
    public Vector selectedCols;
    //被选中的区域列表
    public Vector selectedRects;

    /**
     * 初始化编辑器
     */
    public GexEditor(Context context) {
        // The three selection lists start empty, so isNoSelection is true and getSelectedRect
        // returns null until something fills selectedRects.
        selectedRects = new Vector();
        selectedCols = new Vector();
        selectedRows = new Vector();

        // The text is looked up once here, so pasteLevelCells and mergeRect show the same warning
        // without another lookup.
        mergeErrorMessage = messageManager.getMessage("gexeditor.mergeerror");

        //创建组件
        editControl = new EditControl(ConfigOptions.iRowCount, ConfigOptions.iColCount, true);
        //为格的行高及列宽指定默认值
        this.initDefaultSizes();
        //绘制组件
        editControl.draw();

        // The listener is attached only after initDefaultSizes has written default row heights and
        // column widths and the control has been drawn, so those setup writes happen before it is
        // registered.
        GexControlListener qcl = new GexControlListener(this);
        editControl.addEditorListener(qcl);

        // setContext only forwards to the EditControl. The UndoManager is built after it and
        // receives this editor, so it is ready before any action method can run.
        this.setContext(context);
        undoManager = new UndoManager(this);
    }

    /**
     * 增加分组
     */
    public void addBand() {
        // Wraps the first selected rectangle, or null when nothing is selected, in an AtomicGex of
        // type ADD_BAND and runs it through the undo manager. The structural change itself is
        // carried out by AtomicGex. The other band, column, child and slave actions below follow
        // this same pattern and differ only in the type constant.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.ADD_BAND);
        executeCmd(ag);
    }

    /**
     * 增加下级点
     */
    public void addChild() {
        // Same pattern as addBand, with the ADD_CHILD type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.ADD_CHILD);
        executeCmd(ag);
    }

    /**
     * 增加列
     */
    public void addCol() {
        // Same pattern as addBand, with the ADD_COL type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.ADD_COL);
        executeCmd(ag);
    }

    /**
     * 为网格编辑器添加一个数据编辑器侦听器
     * @param listener
     */
    public void addGexListener(IEditorListener listener) {
        // Only one listener is kept. A second call replaces the first instead of adding to it.
        this.gexListener = listener;
    }

    /**
     * 粘贴单元格范围
     *
     * @param from LevelMatrix
     * @param to LevelMatrix
     * @param fromMatrix Matrix
     * @param cmds Vector
     * @param parser CellSetParser
     * @param pasteFormat boolean
     * @return boolean
     */
    private boolean pasteLevelCells(LevelMatrix from, LevelMatrix to,
                                    Matrix fromMatrix, Vector cmds,
                                    CellSetParser parser,
                                    boolean pasteFormat) {
        // Fills every target position of 'to' from 'from' and wraps source positions with modulo,
        // so a smaller source is tiled over a larger target. With 2 source rows and 5 target rows,
        // target positions 0 to 4 read source positions 0, 1, 0, 1, 0. Expression writes and
        // clears are only queued in cmds for the caller to execute. Merged areas, however, are
        // adjusted on the control at once. On a merge conflict it shows a warning and returns
        // false; commands queued before that point stay in cmds.
        CalcCellSet cellSet = editControl.getCellSet();

        for (int i = 0; i < to.rows.size(); i++) {
            for (int j = 0; j < to.cols.size(); j++) {

                // The positions stored in from.rows and from.cols are used as row and column
                // indexes into fromMatrix, so the lookup is by matrix position and not by sheet
                // position.
                CalcNormalCell nc = (CalcNormalCell)
                                    fromMatrix.get(from.rows.getInt(i % from.rows.size()),
                                                   from.cols.getInt(j %
                        from.cols.size()));
                // The target positions come from to.rows and to.cols and are used directly as row
                // and column numbers in the cell set.
                int row = to.rows.getInt(i);
                int col = to.cols.getInt(j);
                // An empty source position clears the target's expression through an AtomicCell
                // in cmds, like the other paste commands.
                if (nc == null) {
                    AtomicCell clearCmd = new AtomicCell(cellSet.getCell(row, col));
                    clearCmd.setProperty(AtomicCell.CELL_EXP);
                    clearCmd.setValue(null);
                    cmds.add(clearCmd);
                    continue;
                }
                //源格为合并格时，目标位置已在合并区内则跳过
                if (parser.isMerged(nc.getRow(), nc.getCol())) {
                    // The source cell starts a merge. If the target already lies inside a merged
                    // area, the position is skipped below. Otherwise the source merged area is
                    // moved by the offset from source cell to target and tested with canMergeRect.
                    // Example: a merge at rows 2 to 3, columns 1 to 2, anchored at (2,1) and
                    // pasted to (5,4) is tested as rows 5 to 6, columns 4 to 5.
                    if (!parser.inMergedArea(row, col,
                                             editControl.getMergedAreas())) {
                        //复制区内完整合并区
                        Area mergedArea = parser.getMergedArea(nc.getRow(),
                                nc.getCol());
                        if (mergedArea != null) {
                            CellRect tmpRect = new CellRect(mergedArea);
                            tmpRect.offset(row - nc.getRow(), col - nc.getCol());
                            if (!canMergeRect(tmpRect)) {

                                javax.swing.JOptionPane.
                                        showMessageDialog(GV.appFrame,
                                        mergeErrorMessage,
                                        messageManager.getMessage(
                                        "gexeditor.prompt"),
                                        javax.swing.JOptionPane.WARNING_MESSAGE);
                                return false;
                            }
                        }
                    } else {

                        // The target already sits inside a merged area, so nothing is written
                        // there and its current expression stays.
                        continue;
                    }
                }
                // The expression and the merge counts are both read from this clone and not from
                // the matrix cell.
                CalcNormalCell ncClone = (CalcNormalCell) nc.deepClone();

                //为了Undo，这里改用AtomicCell修改cell
                CalcNormalCell targetCell =
                                            cellSet.getCell(row, col);
                String exp = ncClone.getExpString();
                // The expression is written with CELL_EXP, the same property clearRect uses for
                // expressions, so the caller can run the whole paste as one undoable step.
                AtomicCell cmd = new AtomicCell(targetCell);
                cmd.setProperty(AtomicCell.CELL_EXP);
                cmd.setValue(exp);
                cmds.add(cmd);
                // Only a cell that spans more than one row or column changes the control's merged
                // areas. This change is applied at once and is not part of cmds.
                if (ncClone.getRowMergedCount() > 1 ||
                    ncClone.getColMergedCount() > 1) {
                    editControl.adjustMergedAreas(targetCell.getRow(),
                            targetCell.getCol(),
                            ncClone.getRowMergedCount(),
                            ncClone.getColMergedCount());
                }
            }
        }
        return true;
    }

    /**
     * 增加同层点
     */
    public void addSlave() {
        // Same pattern as addBand, with the ADD_SLAVE type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.ADD_SLAVE);
        executeCmd(ag);
    }

    /**
     * 增加同级点，拷贝上一格的计算表达式
     */
    public void addSlaveAfterSub() {
        // Same pattern as addBand, with the ADD_SLAVE_AFTERSUB type. Per the Javadoc, that action
        // copies the previous cell's expression into the new node.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.ADD_SLAVE_AFTERSUB);
        executeCmd(ag);
    }

    /**
     * 调整列宽
     */
    public void adjustColWidth() {
        // Does nothing when no columns are selected. Each visible selected column gets one
        // COL_WIDTH command, using the width GMGex.getMaxCellWidth computes from that column's
        // cells. Hidden columns are skipped and keep their stored width. All commands run as one
        // undo step.
        if (selectedCols == null || selectedCols.size() == 0) {
            return;
        }

        Vector cmds = new Vector();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int i = 0; i < selectedCols.size(); i++) {
            int col = ((Number) selectedCols.get(i)).intValue();
            if (parser.isColVisible(col)) {
                float width = GMGex.getMaxCellWidth(
                        editControl.getCellSet(), col);
                CalcColCell cell =
                        editControl.getCellSet().getColCell(col);

                AtomicCell ac = new AtomicCell(cell);
                ac.setProperty(AtomicCell.COL_WIDTH);
                ac.setValue(new Float(width));
                cmds.add(ac);
            }
        }
        this.executeCmd(cmds);
    }

    /**
     * 调整行高
     */
    public void adjustRowHeight() {
        // Row counterpart of adjustColWidth. Each visible selected row gets the height
        // GMGex.getMaxCellHeight computes, and hidden rows are skipped. All commands run as one
        // undo step.
        if (selectedRows == null || selectedRows.size() == 0) {
            return;
        }

        Vector cmds = new Vector();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int i = 0; i < selectedRows.size(); i++) {
            int row = ((Number) selectedRows.get(i)).intValue();
            if (parser.isRowVisible(row)) {
                float height = GMGex.getMaxCellHeight(
                        editControl.getCellSet(), row);
                CalcRowCell cell = editControl.getCellSet().getCalcRowCell(row);

                AtomicCell ac = new AtomicCell(cell);
                ac.setProperty(AtomicCell.ROW_HEIGHT);
                ac.setValue(new Float(height));
                cmds.add(ac);
            }
        }
        this.executeCmd(cmds);
    }

    /**
     * 指定的区域是否可以合并。即区域小于合并区域或不合并
     *
     * @param cr CellRect
     */
    public boolean canMergeRect(CellRect cr) {
        // A rectangle can be merged only when every merged area touched by its cells lies fully
        // inside it. Cells are gathered with setting 9, which covers every position and keeps each
        // distinct cell once. A null at the first position rejects the merge at once; later nulls
        // are skipped. Example: for rows 2 to 4, columns 1 to 3, a merged area at rows 4 to 5
        // reaching into row 4 fails, because its bottom row 5 is greater than B = 4.
        int T = cr.getBeginRow(), B = cr.getEndRow(), L = cr.getBeginCol(),
                R = cr.getEndCol();
        //检测区域是否有重叠的合并单元
        Vector cells =
                getRectCells(cr, (byte) 9);
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        for (int i = 0; i < cells.size(); i++) {
            CalcNormalCell nc = (CalcNormalCell) cells.get(i);
            if (i == 0 && nc == null) {
                return false;
            }
            if (nc == null) {
                continue;
            }

            // A cell for which parser.isMerged is true is checked against its own merged area.
            //在需合并区之内部分的单元格不检测
            Area area = parser.isMerged(nc.getRow(), nc.getCol())
                    ? parser.getMergedArea(nc.getRow(), nc.getCol())
                    : parser.getInMergedArea(nc.getRow(), nc.getCol(),
                                               editControl.getMergedAreas());
            // The area found for the cell, whether it starts there or merely contains it, must not
            // reach past any of T, B, L or R.
            if (area != null) {
                int tt = area.getBeginRow(), bb = area.getEndRow(),
                        ll = area.getBeginCol(), rr = area.getEndCol();
                if (tt < T || bb > B || ll < L || rr > R) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 获得粘贴的状态
     * @return boolean
     */
    public boolean canPaste() {
        // Pasting is offered when the editor-wide selection object in GVGex is set, or when the
        // system clipboard holds text that StringUtils.isValidString accepts. Either one is
        // enough.
        if (GVGex.cellSelection != null) {
            return true;
        }
        if (StringUtils.isValidString(GM.clipBoard())) {
            return true;
        }
        return false;
    }

    /**
     * 重做
     * @return boolean
     */
    public boolean canRedo() {
        return undoManager.canRedo();
    }

    /**
     * 撤消
     * @return boolean
     */
    public boolean canUndo() {
        return undoManager.canUndo();
    }

    /**
     * 清空
     * @return boolean
     */
    public boolean clear(byte clearType) {
        // Returns false when nothing is selected. Each selected rectangle is cleared by clearRect,
        // and every clearRect call records its own undo batch. CLEAR on one rectangle therefore
        // records two steps: expressions first, then values. An unknown clearType changes nothing
        // but still returns true.
        if (isNoSelection()) {
            return false;
        }
        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);
            switch (clearType) {
            case CLEAR:
                clearRect(rect, true);
                clearRect(rect, false);
                break;
            case CLEAR_EXP:
                clearRect(rect, true);
                break;
            case CLEAR_VAL:
                clearRect(rect, false);
                break;
            default:
            }
        }
        return true;
    }

    /**
     * 清空区域单元格
     *
     * @param rect CellRect
     * @param exp 为true时清空表达式，否则清空值
     */
    private void clearRect(CellRect rect, boolean exp) {
        // The batch goes straight to undoManager.doing, so each call is one undo step independent
        // of other clearRect calls. Null cells are passed to AtomicCell as they are.
        CalcCellSet cs = editControl.gex;
        Vector cmds = new Vector();

        // Every position in the rect is set to null under CELL_EXP for the expression or CELL_VALUE for
        // the value, as one command list.
        for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
            for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                CalcNormalCell nc = cs.getCell(r, c);
                //为了Undo，这里改用AtomicCell修改cell
                AtomicCell ac = new AtomicCell(nc);
                ac.setProperty(exp ? AtomicCell.CELL_EXP : AtomicCell.CELL_VALUE);
                ac.setValue(null);
                cmds.add(ac);
            }
        }
        this.undoManager.doing(cmds);
    }

    private IByteMap cloneByteMap(IByteMap aMap) {
        // Null is passed through, so getProperty can report that there is no display cell.
        // Otherwise getProperty merges further maps into the result of deepClone.
        if (aMap == null) {
            return null;
        }
        return (IByteMap) aMap.deepClone();
    }

    /**
     * 复制指定区域的cell
     * @param isCutStatus boolean
     * @param valueCopy boolean
     * @return boolean
     */
    public boolean copy(boolean isCutStatus, boolean valueCopy) {
        // Returns false when nothing is selected, and after a message when more than one rectangle
        // is selected. The first rectangle's cells become a Matrix, wrapped in a CellSelection in
        // GV.cellSelection. The stored selection also gets the visible row and column header
        // cells, the current selectState and, for a cut, the cut status. Its text form goes to the
        // system clipboard and is kept in systemClip. Finally the control is told to show the new
        // selection.
        if (isNoSelection()) {
            return false;
        }

        if (isMultiSelection()) {

            javax.swing.JOptionPane.
                    showMessageDialog(GV.appFrame,
                                      messageManager.getMessage(
                                              "gexeditor.multicopy"));
            return false;
        }

        CellRect cr = getSelectedRect();
        Matrix matrix = this.getRectMatrix(cr);
        GV.cellSelection = new CellSelection(
                matrix, cr, editControl.getCellSet(), valueCopy);

        CalcCellSet cellSet = editControl.gex;
        ArrayList headers = new ArrayList();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        // Hidden rows are left out, so the header list can be shorter than the rectangle. Rows 2
        // to 5 with row 3 hidden give three row header cells.
        for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
            if (parser.isRowVisible(r)) {
                headers.add(cellSet.getCalcRowCell(r));
            }
            // The same list object is assigned on every pass, so the field holds the complete list
            // once the loop ends.
            GV.cellSelection.rowHeaderList = headers;
        }
        headers = new ArrayList();
        for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
            if (parser.isColVisible(c)) {
                headers.add(cellSet.getColCell(c));
            }
            GV.cellSelection.colHeaderList = headers;
        }
        //copy时的选择状态
        GV.cellSelection.setSelectState(selectState);
        // A cut is recorded only as a status on the stored selection. No cells are cleared here.
        if (isCutStatus) {
            GV.cellSelection.setCutStatus();
        }

        // The system clipboard receives only the text form. The structured matrix, headers and
        // state stay in GV.cellSelection.
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();//系统剪贴板
        String strCS = GM.getCellSelectionString(matrix, valueCopy);
        cb.setContents(new StringSelection(strCS), null);
        GV.cellSelection.systemClip = strCS;
        this.editControl.resetCellSelection(GV.cellSelection);
        return true;
    }

    /**
     * 复制
     * @return boolean
     */
    public boolean copy() {
        // A plain copy: not a cut, and valueCopy is false.
        return copy(false, false);
    }

    /**
     * 剪切
     * @return boolean
     */
    public boolean cut() {
        // Refuses more than one rectangle with a warning. copy's own result is not passed back, so
        // cut returns true whenever the multi-selection check passes.
        if (isMultiSelection()) {

            javax.swing.JOptionPane.
                    showMessageDialog(GV.appFrame,
                                      messageManager.getMessage(
                                              "gexeditor.multicut"),
                                      messageManager.getMessage(
                                              "gexeditor.prompt"),
                                      javax.swing.JOptionPane.WARNING_MESSAGE);
            return false;
        }
        copy(true, false);
        return true;
    }

    /**
     * 删除
     * @return boolean
     */
    public boolean delete() {
        // In state 1 the selected rectangles are fully cleared, expressions and values, and the
        // method returns true. In states 3 and 4 it compares the selection size with the sheet's
        // row or column count. Selecting every column in state 4, or every row in state 3, shows a
        // warning and returns false. Example: a sheet with 10 columns and all 10 selected in state
        // 4 returns false. Any other case returns true.
        if (selectState == 1) {

            clear(GexEditor.CLEAR);
            return true;
        } else {
            CalcCellSet cellSet = editControl.gex;

            int TOTAL_ROWS = cellSet.getRowCount();
            int TOTAL_COLS = cellSet.getColCount();

            if (selectState == 4) {
                if (TOTAL_COLS == selectedCols.size()) {
                    JOptionPane.showMessageDialog(GV.appFrame,
                                                  messageManager
                                                          .getMessage(
                            "gexeditor.delallcol"),
                            messageManager.getMessage("gexeditor.prompt"),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            } else if (selectState == 3) {
                if (TOTAL_ROWS == selectedRows.size()) {
                    JOptionPane.showMessageDialog(GV.appFrame,
                                                  messageManager
                                                          .getMessage(
                            "gexeditor.delallrow"),
                            messageManager.getMessage("gexeditor.prompt"),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 初始化表达式编辑框
     */
    public void dialogExpEditor() {
        // Opens the expression dialog seeded with the top-left cell of the first rectangle, using
        // an empty string when that cell has no expression. After OK, the returned expression is
        // written to every cell that ControlUtils.listSelectedCells reports. Each write may be
        // followed by a row-height command. All of it runs as one undo step. Any other dialog
        // option leaves the sheet unchanged.
        if (isNoSelection()) {
            return;
        }
        CellRect cr = (CellRect) selectedRects.get(0);
        //被选择框的左上坐标
        int row = cr.getBeginRow();
        int col = cr.getBeginCol();
        CalcNormalCell nc = editControl.gex.getCell(row, col);
        String exp = nc.getExpString();

        DialogExpression dee = new DialogExpression();
        if (exp == null) {
            exp = "";
        }
        dee.setExp(exp,editControl.gex);
        String[] colNames = null;
        ParamList paras = editControl.gex.getParamList();
        if (paras != null) {
            colNames = new String[paras.count()];
            for (int i = 0; i < paras.count(); i++){
            	Param p = paras.get(i);
            	colNames[i] = p.getName();
            }
            
        }
              
        dee.show();
        if (dee.getOption() != JOptionPane.OK_OPTION) {
            return;
        }
        exp = dee.getExp();

        Vector cmds = new Vector();
        Vector cells = ControlUtils.listSelectedCells(selectedRects);

        for (int i = 0; i < cells.size(); i++) {
            CellLocation cp = (CellLocation) cells.get(i);
            nc = editControl.gex.getCell(cp.getRow(), cp.getCol());

            AtomicCell ac = new AtomicCell(nc);
            ac.setProperty(AtomicCell.CELL_EXP);
            ac.setValue(exp);
            cmds.add(ac);

            // A null from getCellHeightCmd means no height change is queued for this cell.
            // Otherwise the height command follows the expression command in the same batch.
            ac = GexControlListener.getCellHeightCmd(editControl, cp.getRow(), cp.getCol(), exp);
            if (ac != null) {
                cmds.add(ac);
            }
        }
        this.executeCmd(cmds);
    }

    /**
     * 执行一个原子操作
     * @param aCell IAtomicCmd
     * @return boolean
     */
    public boolean executeCmd(IAtomicCmd aCell) {
        // Always returns true. The command runs inside undoManager.doing and is recorded there as
        // one step.
        undoManager.doing(aCell);
        return true;
    }

    /**
     * 执行一组原子操作
     * @param cmds Vector
     * @return boolean
     */
    public boolean executeCmd(Vector cmds) {
        // Always returns true. The whole vector is handed to undoManager.doing as one step, and an
        // empty vector is handed over as well.
        undoManager.doing(cmds);
        return true;
    }

    /**
     * 创建一个指定尺寸的矩阵(区域)。
     *
     * @param rect CellRect
     * @param value Object
     * @return Matrix
     */
    private Matrix createRectMatrix(CellRect rect, Object value) {
        // Builds a matrix the size of rect. When value is a CalcNormalCell, each slot holds a
        // separate deepClone of it; otherwise every slot is null. Matrix positions start at 0
        // wherever rect starts. Example: a rectangle of 2 rows by 3 columns gives six separate
        // clones.
        Matrix matrix = new Matrix(rect.getRowCount(), rect.getColCount());

        for (int r = 0; r < rect.getRowCount(); r++) {
            for (int c = 0; c < rect.getColCount(); c++) {
                if (value instanceof CalcNormalCell) {
                    CalcNormalCell nc = (CalcNormalCell) value;
                    matrix.set(r, c, nc.deepClone());
                } else {
                    matrix.set(r, c, null);
                }
            }
        }
        return matrix;
    }

    /**
     * 生成只含指定列首格副本的列表。
     *
     * @param col int
     * @return ArrayList
     */
    private ArrayList getColCellList(int col) {
        // The list holds the result of deepClone on the column's header cell, not the live cell in
        // the sheet, and always has exactly one entry.
        ArrayList oneCalcColCells = new ArrayList();
        CalcCellSet ics = editControl.gex;

        CalcColCell cc = (CalcColCell) ics.getColCell(col).deepClone();
        oneCalcColCells.add(cc);
        return oneCalcColCells;
    }

    /**
     * 生成只含指定行首格副本的列表。
     *
     * @param row int
     * @return ArrayList
     */
    private ArrayList getRowCellList(int row) {
        // Row counterpart of getColCellList: one entry, made by deepClone of the row's header
        // cell.
        ArrayList oneCalcRowCells = new ArrayList();
        CalcRowCell rc = (CalcRowCell) editControl.gex.getCalcRowCell(row).
                             deepClone();
        oneCalcRowCells.add(rc);
        return oneCalcRowCells;
    }

    /**
     * 为参数单元格设置指定属性的边框(即上、下、左、右，可以处在合并单元格的内部)
     * @param nc CalcNormalCell
     * @param property byte
     * @param border BorderDefine
     * @param careMerge boolean
     * @return Vector
     */
    public Vector getBorderAtomics(CalcNormalCell nc, byte property,
                                   BorderDefine border,
                                   boolean careMerge) {
        // Builds the commands that set one side of a cell's border. It first resets the shared
        // edge on the neighbouring cell to style 0, so the two cells do not draw different lines
        // on one edge. Property 51 resets the left neighbour's right border, 52 the right
        // neighbour's left border, 53 the upper neighbour's bottom border and 54 the lower
        // neighbour's top border. Any other property skips the neighbour step. The last command
        // always sets property on the cell itself.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        Vector cmds = new Vector();
        int row = nc.getRow(), col = nc.getCol();
        // Style 0 is the value written to neighbours. getRectSetBorder uses the same style-0
        // border to mean "remove the line".
        BorderDefine emptyBd = new BorderDefine();
        emptyBd.setStyle((byte) 0);
        CalcNormalCell activeCp = parser.getCell(row, col);
        Area area;
        CalcNormalCell tmpCp;
        AtomicCell ar;
        switch (property) {
        case 51: //设置左边界线之前先设置其左一格的右边界
            // Columns are numbered from 1, so column 1 has no left neighbour to reset. The
            // neighbour is also left alone when its facing border already has style 0, or matches
            // this cell's current left border in style, color and width.
            if (col > 1) {
                tmpCp = parser.getCell(row, col - 1);
                if (tmpCp.getRBStyle() == 0 ||
                    (activeCp.getLBStyle() == tmpCp.getRBStyle() &&
                     activeCp.getLBColor() == tmpCp.getRBColor() &&
                     activeCp.getLBWidth() == tmpCp.getRBWidth())) {
                    //相互重叠
                    ;
                } else {
                    area = parser.getInMergedArea(row, col - 1,
                                                  editControl.getMergedAreas());
                    // With careMerge, a neighbour inside a merged area whose right edge is col - 1
                    // has the whole right side of that area reset through getSetBorder with
                    // careMerge false, so the recursive call does not look at merges again.
                    // Example: a merge at rows 3 to 5, columns 1 to 2, beside a cell in column 3
                    // resets the right border of column 2 on rows 3 to 5.
                    if (careMerge && area != null && area.getEndCol() == col - 1) {
                        //左一格处在以其为右边界的合并区内，则设置整个合并区的右边框
                        cmds.addAll(getSetBorder(emptyBd, (byte) 4,
                                                 new CellRect(area), false));
                    } else {
                        ar = new AtomicCell(parser.getCell(row,
                                col - 1));
                        ar.setProperty(AtomicCell.CELL_RIGHTBORDER);
                        ar.setValue(emptyBd);
                        cmds.add(ar);
                    }
                }
            }
            break;
        case 52: //设置右边界线之前先设置其右一格的左边界
            // getColCount is used as the last column number, so the last column has no right
            // neighbour. The merge case mirrors the left side and uses the area's first column and
            // setting 3.
            if (col < parser.getColCount()) {
                tmpCp = parser.getCell(row, col + 1);
                if (tmpCp.getLBStyle() == 0 ||
                    (activeCp.getRBStyle() == tmpCp.getLBStyle() &&
                     activeCp.getRBColor() == tmpCp.getLBColor() &&
                     activeCp.getRBWidth() == tmpCp.getLBWidth())) {
                    //相互重叠
                    ;
                } else {
                    area = parser.getInMergedArea(row, col + 1,
                                                  editControl.getMergedAreas());
                    if (careMerge && area != null && area.getBeginCol() == col + 1) {
                        cmds.addAll(getSetBorder(emptyBd, (byte) 3,
                                                 new CellRect(area), false));
                    } else {
                        ar = new AtomicCell(parser.getCell(row,
                                col + 1));
                        ar.setProperty(AtomicCell.CELL_LEFTBORDER);
                        ar.setValue(emptyBd);
                        cmds.add(ar);
                    }
                }
            }
            break;
        case 53: //设置上边界线之前先设置其上一格的下边界
            // Rows are numbered from 1, so row 1 has no upper neighbour. A merged area whose
            // bottom row is row - 1 has its whole bottom side reset through setting 2.
            if (row > 1) {
                tmpCp = parser.getCell(row - 1, col);
                if (tmpCp.getBBStyle() == 0 ||
                    (activeCp.getTBStyle() == tmpCp.getBBStyle() &&
                     activeCp.getTBColor() == tmpCp.getBBColor() &&
                     activeCp.getTBWidth() == tmpCp.getBBWidth())) {
                    //相互重叠
                    ;
                } else {
                    area = parser.getInMergedArea(row - 1, col,
                                                  editControl.getMergedAreas());
                    if (careMerge && area != null && area.getEndRow() == row - 1) {
                        cmds.addAll(getSetBorder(emptyBd, (byte) 2,
                                                 new CellRect(area), false));
                    } else {
                        ar = new AtomicCell(parser.getCell(row - 1,
                                col));
                        ar.setProperty(AtomicCell.CELL_BOTTOMBORDER);
                        ar.setValue(emptyBd);
                        cmds.add(ar);
                    }
                }
            }
            break;
        case 54: //设置下边界线之前先设置其下一格的上边界
            // The last row has no lower neighbour. A merged area starting at row + 1 has its whole
            // top side reset through setting 1.
            if (row < parser.getRowCount()) {
                tmpCp = parser.getCell(row + 1, col);
                if (tmpCp.getTBStyle() == 0 ||
                    (activeCp.getBBStyle() == tmpCp.getTBStyle() &&
                     activeCp.getBBColor() == tmpCp.getTBColor() &&
                     activeCp.getBBWidth() == tmpCp.getTBWidth())) {
                    //相互重叠
                    ;
                } else {
                    area = parser.getInMergedArea(row + 1, col,
                                                  editControl.getMergedAreas());
                    if (careMerge && area != null && area.getBeginRow() == row + 1) {
                        cmds.addAll(getSetBorder(emptyBd, (byte) 1,
                                                 new CellRect(area), false));
                    } else {
                        ar = new AtomicCell(parser.getCell(row + 1,
                                col));
                        ar.setProperty(AtomicCell.CELL_TOPBORDER);
                        ar.setValue(emptyBd);
                        cmds.add(ar);
                    }
                }
            }
            break;
        }
        // The requested border goes on the cell itself after any neighbour commands, so when the
        // list runs in order the neighbour is reset first.
        ar = new AtomicCell(parser.getCell(row, col));
        ar.setProperty(property);
        ar.setValue(border);
        cmds.add(ar);
        return cmds;
    }

    /**
     * 为参数单元格设置指定属性的边框(即上、下、左、右，可以处在合并单元格的内部)
     * @param nc CalcNormalCell
     * @param property byte
     * @param border BorderDefine
     * @return Vector
     */
    public Vector getBorderAtomics(CalcNormalCell nc, byte property,
                                   BorderDefine border) {
        // The merge-aware form, with careMerge set to true.
        return getBorderAtomics(nc, property, border, true);
    }

    /**
     * 获取bottom边框
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine getBottomBorder(CellLocation cp) {
        return getBottomBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 获取bottom边框
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine getBottomBorder(int r, int c) {
        // Copies the bottom border's color, style and width into a new BorderDefine, so
        // getRectBorder compares borders with BorderDefine.equals and not by cell identity. The
        // cell must not be null.
        BorderDefine bd = new BorderDefine();
        CalcNormalCell nc = editControl.gex.getCell(r, c);
        bd.setColor(nc.getBBColor());
        bd.setStyle(nc.getBBStyle());
        bd.setWidth(nc.getBBWidth());
        return bd;
    }

    /**
     * 取当前选择的指定类别属性(格的值和表达式、行高或列宽)
     * @param type byte
     * @return IByteMap
     */
    private IByteMap getSelectionProperty(byte type) {
        // Type 3 puts the first selected row's height under ROW_HEIGHT. Type 4 puts the first selected
        // column's width under COL_WIDTH. Type 1 puts the display cell's value under CELL_VALUE and its
        // expression under CELL_EXP. Type 1 returns null when there is no display cell. Empty row or
        // column lists leave the map empty.
        IByteMap bm = new ByteMap();
        // Unknown types fall through and return the empty map, not null.
        switch (type) {
        case 3:
            if (!selectedRows.isEmpty()) {
                CalcRowCell rc = editControl.gex.getCalcRowCell(
                        ( (Integer) selectedRows.get(0)).intValue());
                bm.put(AtomicCell.ROW_HEIGHT,
                       new Float(rc.getHeight()));
            }
            break;
        case 4:
            if (!selectedCols.isEmpty()) {
                CalcColCell cc = editControl.gex.getColCell(
                        ((Integer) selectedCols.get(0)).intValue());
                bm.put(AtomicCell.COL_WIDTH,
                       new Float(cc.getWidth()));
            }
            break;
        case 1: //cell前景属性功能的入口
            CalcNormalCell nc = getDisplayCell();
            if (nc == null) {
                return null;
            }
            bm.put(AtomicCell.CELL_VALUE, nc.getValue());
            bm.put(AtomicCell.CELL_EXP, nc.getExpString());
            break;
        }
        return bm;
    }

    /**
     * 按类别构建属性表(行高或列宽)。
     */
    private IByteMap buildTypeProperty(byte type) {
        // Has the same shape as getSelectionProperty but stores height and width under the raw
        // keys 3 and 4. For type 1 it only checks that a display cell exists, then returns the
        // empty map. It reads the first selected row or column without checking for emptiness, so
        // types 3 and 4 need a non-empty list.
        IByteMap bm = new ByteMap();

        CalcNormalCell nc;

        switch (type) {
        case 3:
        {
        	CalcRowCell rc = editControl.gex.getCalcRowCell((Integer) selectedRows.get(0));
            bm.put((byte) 3,new Float(rc.getHeight()));
            break; 
        }
        case 4:
        {
        	CalcColCell cc = editControl.gex.getColCell((Integer) selectedCols.get(0));
            bm.put((byte) 4
                    ,new Float(cc.getWidth()));
            break;
        }
        case 1: //cell前景属性功能的入口
        {
            nc = getDisplayCell();
            if (nc == null) {
                return null;
            }
            break;
        }
        }
        return bm;
    }

    /**
     * 获取选择器对象
     * @return CellSelectListener
     */
    private CellSelectListener getCellSelectListener() {
        // Relies on the first mouse listener of the content panel being the CellSelectListener;
        // the cast fails with any other listener in that slot.
        return (CellSelectListener) editControl.getContentPanel().getMouseListeners()[0];
    }

    /**
     * 返回表格组件
     * @return GexControl
     */
    public GexControl getComponent() {
        // Returns the same object as getEditControl, typed as GexControl.
        return editControl;
    }

    /**
     * 获取diagonal边框
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine getDiagonalBorder(int r, int c) {
        // A null cell leaves bd in the state new BorderDefine() gives it, so getRectBorder can
        // still compare diagonals at empty positions.
        BorderDefine bd = new BorderDefine();
        CalcNormalCell nc = editControl.gex.getCell(r, c);
        if (nc != null) {
            bd.setColor(nc.getDiagonalColor());
            bd.setStyle(nc.getDiagonalStyle());
            bd.setWidth(nc.getDiagonalWidth());
        }
        return bd;
    }

    /**
     * 获取diagonal边框
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine getDiagonalBorder(CellLocation cp) {
        return getDiagonalBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 取得显示格
     * @return CalcNormalCell
     */
    public CalcNormalCell getDisplayCell() {
        // Scans the first rectangle row by row, left to right, and returns the first non-null
        // cell. An exception from getCell is ignored and the scan moves on. Returns null when
        // nothing is selected or when every position is null.
        if (isNoSelection()) {
            return null;
        }
        CellRect cr = (CellRect) selectedRects.get(0);

        CalcNormalCell nc = null;
        for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
            for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
                try {
                    nc = editControl.gex.getCell(r, c);
                } catch (Exception x) {}
                if (nc != null) {
                    return nc;
                }
            }
        }
        return null;
    }

    
    public IByteMap getDisplayProperty() {
    // Starts from GMGex.getCellByteMap of the display cell and merges in data depending on
    // selectState. State 3 adds the first selected row's header map, state 4 the first selected
    // column's, and state 2 both, row first. On a key shared by both, the column value wins in
    // state 2. If the cell map is null nothing is merged and null is returned, and any other state
    // returns null.
    IByteMap bm = null;
    IByteMap temp = null;
    CalcNormalCell nc = getDisplayCell();
    switch (selectState) {
    case 1:
    	bm = GMGex.getCellByteMap(nc);
        break;
    case 2: //对可用属性求结果集
        bm = GMGex.getCellByteMap(nc);
        if (bm != null) {
        	CalcRowCell rc = editControl.gex.getCalcRowCell((Integer) selectedRows.get(0));
        	CalcColCell cc = editControl.gex.getColCell((Integer) selectedCols.get(0));
        	temp = GMGex.getCellByteMap(rc);
            if (temp != null) {
                bm.putAll(temp);
            }
            temp = GMGex.getCellByteMap(cc);
            if (temp != null) {
            	bm.putAll(temp);
            }
        }
        break;
    case 3:
        bm = GMGex.getCellByteMap(nc);
        if (bm != null) {
        	CalcRowCell rc = editControl.gex.getCalcRowCell((Integer) selectedRows.get(0));
            
            temp = GMGex.getCellByteMap(rc);
            
            if (temp != null) {
                bm.putAll(temp);
            }
        }
        break;
    case 4:
        bm = GMGex.getCellByteMap(nc);
        if (bm != null) {
        	CalcColCell cc = editControl.gex.getColCell((Integer) selectedCols.get(0));
            
            temp = GMGex.getCellByteMap(cc);
            if (temp != null) {
                bm.putAll(temp);
            }
        }
        break;
    }
    return bm;
}

    /**
     * 获得编辑框对象
     * @return GexControl
     */
    public GexControl getEditControl() {
        return editControl;
    }

    public IEditorListener getGexListener() {
        return gexListener;
    }

    /**
     * 获取指定单元格的left边框
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine getLeftBorder(CellLocation cp) {
        return getLeftBorder(cp.getRow(), cp.getCol());
    }

    private BorderDefine getLeftBorder(int r, int c) {
        // Reads the left border's color, style and width into a new BorderDefine. As with the
        // other side getters except the diagonal one, the cell must not be null.
        BorderDefine bd = new BorderDefine();
        CalcNormalCell cp = editControl.gex.getCell(r, c);
        bd.setColor(cp.getLBColor());
        bd.setStyle(cp.getLBStyle());
        bd.setWidth(cp.getLBWidth());
        return bd;
    }

    /**
     * 按边框设置类别收集区域中的单元格或其位置(CellLocation对象)。
     * 顺序为按行排序，行内按左到右顺序
     * @param rect CellRect
     * @param setting byte
     * @param bGetCell 为true时返回单元格，否则返回位置
     * @return Vector
     */
    @SuppressWarnings("unchecked")
	private Vector collectRectCells(CellRect rect, byte setting,
                                    boolean bGetCell) {
        // Narrows rect to the band a border setting touches, then walks it row by row. Setting 1
        // keeps the first row, 2 the last row, 3 the first column and 4 the last column. Setting 5
        // drops the last row and 6 drops the last column; other settings keep the whole rectangle.
        // Example: rows 3 to 6, columns 2 to 4 with setting 5 walks rows 3 to 5. Returns null when
        // rect is null.
        if (null == rect) {
            return null;
        }
        Vector cells = new Vector();
        Vector poss = new Vector();

        int RB = rect.getBeginRow();
        int RE = rect.getEndRow();
        int CB = rect.getBeginCol();
        int CE = rect.getEndCol();

        if (setting == 5) {
            RE = rect.getEndRow() - 1;
        } else if (setting == 6) {
            CE = rect.getEndCol() - 1;
        } else if (setting == 1) {
            RE = rect.getBeginRow();
        } else if (setting == 2) {
            RB = rect.getEndRow();
        } else if (setting == 3) {
            CE = rect.getBeginCol();
        } else if (setting == 4) {
            CB = rect.getEndCol();
        }

        for (int r = RB; r <= RE; r++) {
            for (int c = CB; c <= CE; c++) {
                CellLocation cp = new CellLocation(r, c);
                CalcNormalCell nc = editControl.gex.
                                    getCell(r, c);
                // A cell equal to one already collected is skipped, so a cell reached at several
                // positions is kept once, at its first position. The positions list skips the same
                // entries, so the two lists stay aligned.
                if (cells.contains(nc)) {
                    continue;
                }
                // For settings 5 and 6 null cells are dropped. For other settings the first null
                // is kept, and later nulls are skipped by the contains check above.
                if ( ! (setting == 6 ||
                        setting == 5) ||
                    nc != null) { //若为区域内部边框，则只选择有效边框
                    cells.add(nc);
                    poss.add(cp);
                }
            }
        }
        if (bGetCell) {
            return cells;
        }
        return poss;
    }

    /**
     * 在List中查找匹配的LevelMatrix，如果找到，则返回该对象，否则返回null。
     *
     * @param list ArrayList
     * @param rowLevel int
     * @param colLevel int
     * @return LevelMatrix
     */
    private LevelMatrix findLevelMatrix(ArrayList list, int rowLevel,
                                        int colLevel) {
        // Linear search that returns the first matrix whose two levels both match.
        // buildLevelMatrices adds a new matrix only when this returns null, so it keeps one matrix
        // per level pair.
        LevelMatrix matrix;
        for (int i = 0; i < list.size(); i++) {
            matrix = (LevelMatrix) list.get(i);
            if (matrix.rowLevel == rowLevel && matrix.colLevel == colLevel) {
                return matrix;
            }
        }
        return null;
    }


    /**
     * 查找或生成可操作的矩阵
     *
     * @param CalcRowCells ArrayList
     * @param CalcColCells ArrayList
     * @param index boolean
     * @return ArrayList
     */
    private ArrayList buildLevelMatrices(ArrayList CalcRowCells,
                                         ArrayList CalcColCells, boolean index) {
        // Groups row and column header cells by their pair of levels. Each pair gets one
        // LevelMatrix that collects the rows and columns meeting at that pair, each stored once.
        // With index true it stores list positions, otherwise the sheet row and column numbers.
        // Example: row cells at levels 0, 1 and 1 with one column cell at level 0 give matrix
        // (0,0) with row 0 and matrix (1,0) with rows 1 and 2, each with column 0.
        ArrayList matrixList = new ArrayList();
        int rowLevel = -1, colLevel = -1;
        CalcRowCell CalcRowCell;
        CalcColCell CalcColCell;
        LevelMatrix matrix;

        for (int i = 0; i < CalcRowCells.size(); i++) {
            CalcRowCell = (CalcRowCell) CalcRowCells.get(i);
            rowLevel = CalcRowCell.getLevel();

            for (int j = 0; j < CalcColCells.size(); j++) {
                CalcColCell = (CalcColCell) CalcColCells.get(j);
                colLevel = CalcColCell.getLevel();

                matrix = findLevelMatrix(matrixList, rowLevel, colLevel);
                if (matrix == null) {
                    matrix = new LevelMatrix(rowLevel, colLevel);
                    matrixList.add(matrix);
                }

                int row = (index) ? i : CalcRowCell.getRow();
                int col = (index) ? j : CalcColCell.getCol();
                if (!matrix.rows.containsInt(row)) {
                    matrix.rows.addInt(row);
                }
                if (!matrix.cols.containsInt(col)) {
                    matrix.cols.addInt(col);
                }
            }
        }
        return matrixList;
    }

    /**
     * 列表中的最大值
     *
     * @param data Vector
     * @return int
     */
    private int maxOf(Vector data) {
        // Needs a non-empty list, because the first element seeds the maximum. Entries are read as
        // Number, so any numeric wrapper works.
        int max = ((Number) data.get(0)).intValue(), v;
        for (int i = 0; i < data.size(); i++) {
            v = ((Number) data.get(i)).intValue();
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /**
     * 列表中的最小值
     *
     * @param data Vector
     * @return int
     */
    private int minOf(Vector data) {
        // Needs a non-empty list, because the first element seeds the minimum.
        int min = ((Number) data.get(0)).intValue(), v;
        for (int i = 0; i < data.size(); i++) {
            v = ((Number) data.get(i)).intValue();
            if (v < min) {
                min = v;
            }
        }
        return min;
    }

    /**
     * 获取当前选择状态下的属性
     * @return IByteMap
     */
    public IByteMap getProperty() {
    // Each state starts from a clone of the type 1 map, which holds the display cell's value and
    // expression. Row height, column width or both are then merged into it. With no display cell
    // the result is null, and an unknown state also gives null. Example: state 2 with a row and a
    // column selected returns CELL_VALUE, CELL_EXP, ROW_HEIGHT and COL_WIDTH.
    IByteMap bm = null;
    switch (selectState) {
    case 1:
        bm = cloneByteMap(getSelectionProperty((byte) 1));
        break;
    case 2: //对可用属性求结果集
        bm = cloneByteMap(getSelectionProperty((byte) 1));
        if (bm != null) {
            bm.putAll(getSelectionProperty((byte) 3));

            bm.putAll(getSelectionProperty((byte) 4));
        }
        break;
    case 3:
        bm = cloneByteMap(getSelectionProperty((byte)1));//获得多选格的值和表达式属性
        if (bm != null) {
            bm.putAll(getSelectionProperty((byte) 3));
        }
        break;
    case 4:
        bm = cloneByteMap(getSelectionProperty((byte) 1));
        if (bm != null) {
            bm.putAll(getSelectionProperty((byte) 4));
        }
        break;
    }
    return bm;
}

    /**
     * 取区域中指定类别的公共边框，不一致时返回null
     * @param rect CellRect
     * @param setting byte
     * @return BorderDefine
     */
    public BorderDefine getRectBorder(CellRect rect, byte setting) {
        // Returns a clone of the border shared by every checked cell, or null as soon as one
        // differs. Settings 1 to 4 check the top, bottom, left or right edge. Setting 5 checks the
        // bottom borders of every row except the last, and 6 the right borders of every column
        // except the last. Setting 9 needs all four sides of every cell to equal the top-left
        // cell's top border. Setting 10 compares diagonals. Returns null when rect is null.
        if (null == rect) {
            return null;
        }

        BorderDefine border = null;
        BorderDefine TB, BB, LB, RB;
        int r, c;
        switch (setting) {
        case 1:
            border = getTopBorder(rect.getLeftTopPos());
            for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                TB = getTopBorder(rect.getBeginRow(), c);
                if (!TB.equals(border)) {
                    return null;
                }
            }
            break;
        case 2:
            border = getBottomBorder(rect.getLeftBottomPos());
            for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                BB = getBottomBorder(rect.getEndRow(), c);
                if (!BB.equals(border)) {
                    return null;
                }
            }
            break;

        case 3:
            border = getLeftBorder(rect.getLeftTopPos());

            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                LB = getLeftBorder(r, rect.getBeginCol());
                if (!LB.equals(border)) {
                    return null;
                }
            }
            break;
        case 4:
            border = getRightBorder(rect.getRightTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                RB = getRightBorder(r, rect.getEndCol());
                if (!RB.equals(border)) {
                    return null;
                }
            }
            break;

        case 5: //区域内部水平
            border = getBottomBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r < rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    BB = getBottomBorder(r, c);
                    if (!BB.equals(border)) {
                        return null;
                    }
                }
            }
            break;

        case 6: //区域内部垂直
            border = getRightBorder(rect.getLeftTopPos());

            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c < rect.getEndCol(); c++) {
                    RB = getRightBorder(r, c);
                    if (!RB.equals(border)) {
                        return null;
                    }
                }
            }
            break;

        case 8: //外框
            border = getTopBorder(rect.getLeftTopPos());
            // The outer frame reuses the single-side cases recursively. Each side must be uniform
            // and equal to the side checked before it, so all four sides share one border, and
            // that border is what gets cloned.
            TB = getRectBorder(rect, (byte) 1);
            border = TB;
            if (TB == null) {
                return null;
            }
            BB = getRectBorder(rect, (byte) 2);
            if (BB == null || !BB.equals(TB)) {
                return null;
            }
            LB = getRectBorder(rect, (byte) 3);
            if (LB == null || !LB.equals(BB)) {
                return null;
            }
            RB = getRectBorder(rect, (byte) 4);
            if (RB == null || !RB.equals(LB)) {
                return null;
            }
            break;
        case 9:
            border = getTopBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {

                    TB = getTopBorder(r, c); //上边界
                    if (!TB.equals(border)) {
                        return null;
                    }
                    BB = getBottomBorder(r, c); //下边界
                    if (!BB.equals(border)) {
                        return null;
                    }
                    LB = getLeftBorder(r, c); //左边界
                    if (!LB.equals(border)) {
                        return null;
                    }
                    RB = getRightBorder(r, c); //右边界
                    if (!RB.equals(border)) {
                        return null;
                    }
                }
            }
            break;
        case 10:

            border = getDiagonalBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    TB = getDiagonalBorder(r, c);
                    if (!TB.equals(border)) {
                        return null;
                    }
                }
            }
            break;

        }

        return (BorderDefine) border.clone();
    }

    /**
     * 按边框设置类别收集区域中的单元格(CalcNormalCell对象)。
     * 顺序为按行排序，行内按左到右顺序
     * @param rect CellRect
     * @param setting byte
     * @return Vector
     */
    public Vector getRectCells(CellRect rect, byte setting) {
        // Cell form of collectRectCells. canMergeRect calls it with setting 9.
        return collectRectCells(rect, setting, true);
    }

    /**
     * 收集指定区域中的单元格的位置
     * @param rect CellRect
     * @param setting byte
     * @return Vector
     */
    private Vector getRectPositions(CellRect rect, byte setting) {
        // Position form of collectRectCells. getSetBorder uses it and looks each cell up again
        // through the parser.
        return collectRectCells(rect, setting, false);
    }

    /**
     * 取当前区域将要设置的边框属性
     * @param settingBorder BorderDefine
     * @param rect CellRect
     * @param setting byte
     * @return BorderDefine
     */
    public BorderDefine getRectSetBorder(BorderDefine settingBorder,
                                         CellRect rect,
                                         byte setting) {
        // Turns a border choice into a toggle. Setting 0 always gives a style-0 border. If the
        // rectangle has no common border on that side, the requested border is returned. If the
        // common border already equals the requested one, a style-0 border is returned, so
        // applying the result removes the line. Example: the top edge already carries border B and
        // B is chosen for setting 1, so the style-0 border comes back.
        BorderDefine noneBorder = new BorderDefine();
        noneBorder.setStyle((byte) 0);

        if (setting == 0) {
            return noneBorder;
        }
        BorderDefine publicBorder = getRectBorder(rect, setting);
        if (publicBorder == null) {
            return settingBorder; //无公共边线,返回将要设置的类型
        }
        if (settingBorder.equals(publicBorder)) {
            return noneBorder; // 返回将要删除的类型
        }

        return settingBorder; //返回将要设置的类型
    }

    /**
     * 获取right边框
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine getRightBorder(CellLocation cp) {
        return getRightBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 获取right边框
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine getRightBorder(int r, int c) {
        // Reads the right border's color, style and width. The inner-vertical and frame checks in
        // getRectBorder compare these copies.
        BorderDefine bd = new BorderDefine();
        CalcNormalCell cp = editControl.gex.getCell(r, c);
        bd.setColor(cp.getRBColor());
        bd.setStyle(cp.getRBStyle());
        bd.setWidth(cp.getRBWidth());
        return bd;
    }

    /**
     * 取区域中单元格组成的矩阵。
     *
     * @param rect CellRect
     * @return Matrix
     */
    private Matrix getRectMatrix(CellRect rect) {
        // copy stores this matrix in the clipboard selection and also turns it into clipboard
        // text.
        return GMGex.getMatrixCells(editControl.gex, rect);
    }

    /**
     * 返回选择的区域
     * @return CellRect
     */
    public CellRect getSelectedRect() {
        // Only the first rectangle counts. addBand, copy, note and the other single-rectangle
        // actions ignore any further rectangles.
        if (selectedRects == null || selectedRects.isEmpty()) {
            return null;
        }
        return (CellRect) selectedRects.get(0);
    }

    /**
     * 返回选择的区域列表
     * @return Vector
     */
    public Vector getSelectedRects() {
        // Returns the field itself, not a copy, so changes a caller makes to it change this
        // editor's selection.
        return this.selectedRects;
    }

    /**
     * 画边框
     * @param border BorderDefine
     * @param setting byte
     * @param rect CellRect
     * @param careMerge boolean
     * @return Vector
     */
    @SuppressWarnings("unchecked")
	public Vector getSetBorder(BorderDefine border, byte setting, CellRect rect,
                               boolean careMerge) {
        // Collects the commands that draw border on rect. A border with style -11 returns an empty
        // list.
        Vector cmds = new Vector();
        if (border.getStyle() == -11) {
            return cmds;
        }
        // Settings 0 and 9 apply all four sides to every position. Settings 1 to 6 map to one side
        // property: 1 to 53, 2 and 5 to 54, 3 to 51, 4 and 6 to 52, applied over the band that
        // collectRectCells selects. Setting 10 sets diagonals.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        Vector poss;
        CellLocation cp;
        byte setType;
        switch (setting) {
        case 0:
        case 9: //获取区域所有边线
            poss = getRectPositions(rect, setting);

            for (int i = 0; i < poss.size(); i++) {
                cp = (CellLocation) poss.get(i);
                // Positions in a hidden row or column, and null cells, are skipped, so no border
                // command targets them.
                if (isCellIgnoreable(parser, cp)) {
                    continue;
                }

                CalcNormalCell bc = parser.getCell(cp.getRow(), cp.getCol());
                // Sides go in the order top, bottom, left, right. Each side also resets its
                // neighbour's facing border, so two cells next to each other in the rectangle can
                // both appear in the list more than once.
                cmds.addAll(getBorderAtomics(bc, (byte) 53, border,
                                             careMerge));
                cmds.addAll(getBorderAtomics(bc, (byte) 54, border,
                                             careMerge));
                cmds.addAll(getBorderAtomics(bc, (byte) 51, border,
                                             careMerge));
                cmds.addAll(getBorderAtomics(bc, (byte) 52, border,
                                             careMerge));

            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5: //区域内部水平
        case 6: //区域内部垂直
        {

            poss = getRectPositions(rect, setting);

            // Null comes back only when rect is null. Example for setting 5 on rows 2 to 4: bottom
            // borders are set on rows 2 and 3, and through 54 the top borders of rows 3 and 4 are
            // reset.
            if (poss == null) {
                return cmds;
            }
            setType = 0; //编译要求必须被初始化
            if (setting == 1) {
                setType = 53;
            }
            if (setting == 2 ||
                setting == 5) {
                setType = 54;
            }
            if (setting == 3) {
                setType = 51;
            }
            if (setting == 4 ||
                setting == 6) {
                setType = 52;
            }
            for (int i = 0; i < poss.size(); i++) {
                cp = (CellLocation) poss.get(i);
                if (isCellIgnoreable(parser, cp)) {
                    continue;

                }
                CalcNormalCell bc = parser.getCell(cp.getRow(), cp.getCol());

                cmds.addAll(getBorderAtomics(bc, setType, border, careMerge));

            }
            break;
        }
        case 8:
        {
            //外框
            Vector cmd;
            // The frame is built side by side through the three-argument overload, which always
            // passes careMerge true. Setting 7 and unknown settings produce an empty list.
            cmd = getSetBorder(border, (byte) 1, rect);
            cmds.addAll(cmd);
            cmd = getSetBorder(border, (byte) 2, rect);
            cmds.addAll(cmd);
            cmd = getSetBorder(border, (byte) 3, rect);
            cmds.addAll(cmd);
            cmd = getSetBorder(border, (byte) 4, rect);
            cmds.addAll(cmd);

            break;

        }
        case 10: //斜线
            poss = getRectPositions(rect, setting);
            for (int i = 0; i < poss.size(); i++) {
                cp = (CellLocation) poss.get(i);
                if (isCellIgnoreable(parser, cp)) {
                    continue;
                }
                // Diagonals do not touch neighbours, so one command per cell is enough.
                cmds.add(getDiagonalAtomic(parser.getCell(cp.getRow(), cp.getCol()), border));
            }
            break;
        }
        return cmds;
    }

    //设置单元格斜线的命令，执行后返回恢复原斜线的命令
    private IAtomicCmd getDiagonalAtomic(final CalcNormalCell nc, final BorderDefine border) {
        // Each execute first records the cell's current diagonal in a new command of the same
        // kind, then writes the new diagonal and returns that record. Running the returned command
        // restores the old diagonal and in turn returns a command that reapplies the new one,
        // which gives undo and redo without extra state.
        return new IAtomicCmd() {
            public IAtomicCmd execute() {
                IAtomicCmd undo = getDiagonalAtomic(nc, new BorderDefine(nc.getDiagonalStyle(), nc.getDiagonalColor(), nc.getDiagonalWidth()));
                nc.setDiagonalStyle(border.getStyle());
                nc.setDiagonalColor(border.getColor());
                nc.setDiagonalWidth(border.getWidth());
                return undo;
            }
        };
    }

    public Vector getSetBorder(BorderDefine border, byte setting, CellRect rect) {
        // The merge-aware form, with careMerge set to true. The frame case of the four-argument
        // method builds each side through this form.
        return getSetBorder(border, setting, rect, true);
    }

    /**
     * 获取top边框
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine getTopBorder(CellLocation cp) {
        return getTopBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 获取top边框
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine getTopBorder(int r, int c) {
        // Reads the top border's color, style and width. getRectBorder uses this for the top edge
        // and as the reference in setting 9.
        BorderDefine bd = new BorderDefine();
        CalcNormalCell cp = editControl.gex.getCell(r, c);
        bd.setColor(cp.getTBColor());
        bd.setStyle(cp.getTBStyle());
        bd.setWidth(cp.getTBWidth());
        return bd;
    }

    /**
     * 设置显示层次
     * @param viewLevel int
     * @return IAtomicCmd
     */
    public IAtomicCmd getViewLevelCmd(int viewLevel) {
        // Builds the command without running it. The caller decides whether to pass it to
        // executeCmd. No rectangle is set, so the command does not depend on the selection.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setType(AtomicGex.VIEW_LEVEL);
        ag.setValue(new Integer(viewLevel));
        return ag;
    }

    /**
     * 设置可视层次
     * @param viewMasterLevels int[]
     * @return IAtomicCmd
     */
    public IAtomicCmd getViewMasterLevelsCmd(int[] viewMasterLevels) {
        // Also returned without running, with the level array passed to setValue as given.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setType(AtomicGex.VIEW_MASTER_LEVELS);
        ag.setValue(viewMasterLevels);
        return ag;
    }

    //按热键计算已用格的源区域和目标区域
    private void insertAtUsedArea(byte key, CellRect rect) {
        // For the key, computes a source rectangle from the selection's start to the furthest used
        // cell, and a target just past the selection. HK_CTRL_INSERT takes the largest used column
        // over the selected rows. Example: rows 2 to 3, columns 4 to 5, with a used column of 9
        // gives a source at row 2, column 4, with 2 rows and 6 columns, and a target at column 6.
        // HK_ALT_INSERT works downward with used rows. No rectangle is built when the furthest
        // used position lies before the selection.
        int beginCol = rect.getBeginCol(),
            beginRow = rect.getBeginRow();
        int maxUsedCol, usedCol, maxUsedRow, usedRow;
        CellRect srcRect, tarRect;
        switch (key) {
        case HK_CTRL_INSERT: //向右移动本行的已用格
            maxUsedCol = 0;
            for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                usedCol = getCellSelectListener().getUsedCols(r);
                if (usedCol > maxUsedCol) {
                    maxUsedCol = usedCol;
                }
            }
            if (maxUsedCol >= rect.getBeginCol()) {
                srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(),
                                   rect.getRowCount(),
                                   maxUsedCol - rect.getBeginCol() + 1);
                tarRect = new CellRect(rect.getBeginRow(), rect.getEndCol() + 1,
                                   rect.getRowCount(),
                                   maxUsedCol - rect.getBeginCol() + 1);
            }
            break;
        case HK_ALT_INSERT: //向下移动本列的已用格
            maxUsedRow = 0;
            for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                usedRow = getCellSelectListener().getUsedRows(c);
                if (usedRow > maxUsedRow) {
                    maxUsedRow = usedRow;
                }

            }
            if (maxUsedRow >= rect.getBeginRow()) {
                srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(),
                                  maxUsedRow - rect.getBeginRow() + 1,
                                  rect.getColCount());
                tarRect = new CellRect(rect.getEndRow() + 1, rect.getBeginCol(),
                                  maxUsedRow - rect.getBeginRow() + 1,
                                  rect.getColCount());
            }
            break;
        }
    }

    //处理插入热键
    public void hotKeyInsert(byte key) {
        // Returns when there is no active cell. rect stays null when the control has no selected
        // area, and insertAtUsedArea reads rect directly, so it needs a selected area.
        CellLocation activeCell = editControl.getActiveCell();
        if (activeCell == null) {
            return;
        }
        CellRect rect = null;
        if (editControl.getSelectedAreas().size() > 0) {
            Area a = editControl.getSelectedArea(0);
            rect = new CellRect(a);
        }
        insertAtUsedArea(key, rect);
    }

    /**
     * 设置默认的尺寸
     */
    private void setDefaultSize(Object ic) {
        // Objects of other types are ignored.
        if (ic instanceof CalcRowCell) {
            CalcRowCell rc = (CalcRowCell) ic;
            rc.setHeight(ConfigOptions.fRowHeight);
        } else if (ic instanceof CalcColCell) {
            CalcColCell cc = (CalcColCell) ic;
            cc.setWidth(ConfigOptions.fColWidth);
        }
    }

    /**
     * 设置行高与列宽的默认值
     */
    private void initDefaultSizes() {
        // Rows and columns are numbered from 1 up to their counts. The sizes are written directly
        // to the header cells before the undo manager exists, so this startup sizing is not an
        // undoable step.
        int rows = editControl.gex.getRowCount();
        int cols = editControl.gex.getColCount();
        CalcRowCell rc;
        CalcColCell cc;
        for (int r = 1; r <= rows; r++) {
            rc = editControl.gex.getCalcRowCell(r);
            setDefaultSize(rc);
        }
        for (int c = 1; c <= cols; c++) {
            cc = editControl.gex.getColCell(c);
            setDefaultSize(cc);
        }
    }

    /**
     * 插入分组
     */
    public void insertBand() {
        // Same pattern as addBand, with the INSERT_BAND type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.INSERT_BAND);
        executeCmd(ag);
    }

    /**
     * 插入列
     */
    public void insertCol() {
        // Same pattern as addBand, with the INSERT_COL type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.INSERT_COL);
        executeCmd(ag);
    }

    /**
     * 插入平行列
     */
    public void insertPeerCol() {
        // Same pattern as addBand, with the INSERT_PEERCOL type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.INSERT_PEERCOL);
        executeCmd(ag);
    }

    /**
     * 插入行
     */
    public void insertSlave() {
        // Same pattern as addBand, with the INSERT_SLAVE type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.INSERT_SLAVE);
        executeCmd(ag);
    }

    /**
     * 单元格忽略检测：
     * 1。被隐藏的单元格忽略;
     * 2。空单元格忽略;
     * @param parser CellSetParser
     * @param row int
     * @param col int
     * @return boolean
     */
    public boolean isCellIgnoreable(CellSetParser parser, int row, int col) {
        //排除隐藏单元
        if (!parser.isRowVisible(row) || !parser.isColVisible(col)) {
            // Visibility is checked first, so a hidden position counts as ignorable without the
            // cell being fetched.
            return true;
        }
        CalcNormalCell cell = editControl.getCellSet().getCell(row, col);
        if (cell == null) {
            return true;
        }
        return false;
    }

    /**
     * 单元格是否可忽略。
     *
     * @param parser CellSetParser
     * @param cp CellLocation
     * @return boolean
     */
    public boolean isCellIgnoreable(CellSetParser parser, CellLocation cp) {
        return isCellIgnoreable(parser, cp.getRow(), cp.getCol());
    }

    /**
     * 是否为多选
     * @return boolean
     */
    private boolean isMultiSelection() {
        // setCellBorder and setProperty accept several rectangles. copy, cut and note refuse them
        // through this check.
        if (selectedRects.size() > 1) {

            return true;
        }
        return false;
    }

    /**
     * 是否没有选择框
     * @return boolean
     */
    private boolean isNoSelection() {
        // selectedRects is created in the constructor, so this check never meets a null list.
        if (selectedRects.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 区域内各格是否已合并
     * @param rect CellRect
     * @return boolean
     */
    public boolean isRectMerged(CellRect rect) {
        // True when every non-null cell in rect either starts a merge or lies inside a merged
        // area. Any plain cell gives false at once. A rectangle whose positions are all null
        // counts as merged. mergeRect uses the result to choose between merging and splitting.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int r = 0; r < rect.getRowCount(); r++) {
            for (int c = 0; c < rect.getColCount(); c++) {
                CalcNormalCell cell = editControl.getCellSet().
                                      getCell(r + rect.getBeginRow(),
                                              c + rect.getBeginCol());
                if (cell == null) {
                    continue;
                } else if (!parser.isMerged(cell.getRow(), cell.getCol()) &&
                           !parser.inMergedArea(cell.getRow(), cell.getCol(), editControl.getMergedAreas())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 合并区域
     * @return boolean
     */
    public boolean merge() {
        // This local holds the same list as the field of the same name.
        java.util.Vector selectedRects = this.getSelectedRects();
        return mergeRect(selectedRects);
    }

    /**
     * 合并或拆分各区域
     * @param rects Vector
     * @return boolean
     */
    public boolean mergeRect(Vector rects) {
        // Warns and returns false when no rectangle is given. A single rectangle of one cell
        // returns false with no message.
        if (rects == null || rects.size() == 0) {

            javax.swing.JOptionPane.
                    showMessageDialog(GV.appFrame,
                                      messageManager.getMessage(
                                              "gexeditor.selectrect"));
            return false;
        }

        if (rects.size() == 1) {
            CellRect rect = (CellRect) rects.get(0);
            if (rect.getBeginRow() == rect.getEndRow() &&
                rect.getBeginCol() == rect.getEndCol()) {
                return false;
            }
        }

        // Each rectangle becomes its own undo batch, and single cells in a multi-rectangle
        // selection are skipped. When a rectangle cannot be merged, the warning is shown and the
        // loop stops. It returns true if earlier rectangles were already processed (i > 0), and
        // false if the first one fails.
        for (int i = 0; i < rects.size(); i++) {
            Vector cmds = new Vector();
            CellRect rect = (CellRect) rects.get(i);

            if (rect.getRowCount() == 1 && rect.getColCount() == 1) {
                continue;
            }

            if (!canMergeRect(rect)) {

                javax.swing.JOptionPane.showMessageDialog(GV.appFrame,
                        mergeErrorMessage,
                        messageManager.getMessage("gexeditor.prompt"),
                        javax.swing.JOptionPane.WARNING_MESSAGE);
                if (i > 0) {
                    return true;
                } else {
                    return false;
                }
            }

            // 为了Undo改用AtomicCell修改cell。
            if (isRectMerged(rect)) { //如果已完全是合并区，则合并命令定义为拆分
                // Split: every cell in the rectangle gets merge counts {1, 1}, so the area becomes
                // single cells again. Expressions and borders are left as they are.
                CalcNormalCell cell;
                AtomicCell cmd;
                int[] counts;
                for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                        cell=editControl.getCellSet().getCell(r, c);
                        cmd = new AtomicCell(cell);
                        cmd.setProperty(AtomicCell.CELL_MERGE);
                        counts = new int[] {
                          1, 1};
                        cmd.setValue(counts);
                        cmds.add(cmd);
                    }
                }
            } else { //合并
                // Merge: the top-left cell gets the row and column counts. For rows 4 to 5,
                // columns 1 to 3 that is {2, 3}, and each of the other five cells has its
                // expression cleared.
                CalcNormalCell cell;
                AtomicCell cmd;
                int[] counts;
                for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                        cell=editControl.getCellSet().getCell(r, c);
                        cmd = new AtomicCell(cell);
                        if (r == rect.getBeginRow() && c == rect.getBeginCol()) {
                            //左上角开始的格保存表达式，其他单元表达式为空
                            cmd.setProperty(AtomicCell.CELL_MERGE);
                            counts = new int[] {
                              rect.getRowCount(), rect.getColCount()};
                            cmd.setValue(counts);
                        } else {
                        	cmd.setProperty(AtomicCell.CELL_EXP);
                        	cmd.setValue(null);
                        }
                        cmds.add(cmd);
                    }
                }

                //合并时四周边框处理：
                //如果一边上各格的边框颜色、格式、线宽不完全相同，则此边全部取消。
                CellSetParser parser = new CellSetParser(editControl.gex);
                // Border cleanup, one outer side at a time. If any cell on a side differs from
                // that side's first cell in color, style or width, every cell on the side gets a
                // style-0 border with its own color and width. This goes through getBorderAtomics,
                // so the neighbour's facing border is reset too. A uniform side is left unchanged.
                int row, col;
                //左边界
                row = rect.getBeginRow();
                col = rect.getBeginCol();
                CalcNormalCell leftCell = parser.getCell(row, col), tmpCell;
                boolean diffBorder = false;
                // Left side: each lower row is compared with the first row's left border, and the
                // loop stops at the first difference.
                for (int r = rect.getBeginRow() + 1; r <= rect.getEndRow(); r++) {
                    tmpCell = parser.getCell(r, col);
                    if (leftCell.getLBColor() != tmpCell.getLBColor() ||
                        leftCell.getLBStyle() != tmpCell.getLBStyle() ||
                        leftCell.getLBWidth() != tmpCell.getLBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                if (diffBorder) {
                    for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                    	tmpCell = parser.getCell(r, col);
                        
                        cmds.addAll(getBorderAtomics(tmpCell,
                                                     (byte) 51,
                                                     new BorderDefine((byte) 0,
                                tmpCell.getLBColor(),
                                tmpCell.getLBWidth())));
                    }
                }
                //右边界
                row = rect.getBeginRow();
                col = rect.getEndCol();
                CalcNormalCell rightCell = parser.getCell(row, col);
                diffBorder = false;
                // Right side, in the same way, using the last column's right borders.
                for (int r = rect.getBeginRow() + 1; r <= rect.getEndRow(); r++) {
                    tmpCell = parser.getCell(r, col);
                    if (rightCell.getRBColor() != tmpCell.getRBColor() ||
                        rightCell.getRBStyle() != tmpCell.getRBStyle() ||
                        rightCell.getRBWidth() != tmpCell.getRBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                if (diffBorder) {
                    for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                    	tmpCell = parser.getCell(r, col);
                        cmds.addAll(getBorderAtomics(tmpCell,
                                                     (byte) 52,
                                                     new BorderDefine((byte) 0,
                                tmpCell.getRBColor(),
                                tmpCell.getRBWidth())));
                    }
                }

                //上边
                row = rect.getBeginRow();
                col = rect.getBeginCol();
                CalcNormalCell topCell = parser.getCell(row, col);
                diffBorder = false;
                // Top side: each later column in the first row is compared with the first column's
                // top border.
                for (int c = rect.getBeginCol() + 1; c <= rect.getEndCol(); c++) {
                	tmpCell = parser.getCell(row, c);
                    if (topCell.getTBColor() != tmpCell.getTBColor() ||
                        topCell.getTBStyle() != tmpCell.getTBStyle() ||
                        topCell.getTBWidth() != tmpCell.getTBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                if (diffBorder) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    	tmpCell = parser.getCell(row, c);
                        cmds.addAll(getBorderAtomics(tmpCell,
                                                     (byte) 53,
                                                     new BorderDefine((byte) 0,
                                tmpCell.getTBColor(),
                                tmpCell.getTBWidth())));
                    }
                }

                //下边
                row = rect.getEndRow();
                col = rect.getBeginCol();
                CalcNormalCell bottomCell = parser.getCell(row, col);
                diffBorder = false;
                // Bottom side: the last row's bottom borders, compared column by column.
                for (int c = rect.getBeginCol() + 1; c <= rect.getEndCol(); c++) {
                	tmpCell = parser.getCell(row, c);
                    if (bottomCell.getBBColor() != tmpCell.getBBColor() ||
                        bottomCell.getBBStyle() != tmpCell.getBBStyle() ||
                        bottomCell.getBBWidth() != tmpCell.getBBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                if (diffBorder) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    	tmpCell = parser.getCell(row, c);
                        cmds.addAll(getBorderAtomics(tmpCell,
                                                     (byte) 54,
                                                     new BorderDefine((byte) 0,
                                tmpCell.getBBColor(),
                                tmpCell.getBBWidth())));
                    }
                }

            }
            
            // Runs once per rectangle, so when a later rectangle fails, the merges already done
            // stay recorded as separate undo steps.
            this.executeCmd(cmds);
        }
        return true;
    }

    /**
     * 注释或取消注释选择区域的表达式
     * @return boolean
     */
    public boolean note() {
        // Refuses more than one rectangle. Toggles a leading "//" on every non-null expression of
        // the first rectangle, cell by cell. "//A1+1" becomes "A1+1" and "A1+1" becomes "//A1+1",
        // so in a mixed rectangle the commented cells are uncommented and the others commented.
        // Only two characters are removed, so "////x" becomes "//x". Cells with no expression get
        // no command. If none had one, it returns false and records nothing.
        if (isMultiSelection()) {

            javax.swing.JOptionPane.
                    showMessageDialog(GV.appFrame,
                                      messageManager.getMessage(
                                              "gexeditor.notemore"),
                                      messageManager.getMessage(
                                              "gexeditor.prompt"),
                                      javax.swing.JOptionPane.WARNING_MESSAGE);
            return false;
        }

        CellRect rect = getSelectedRect();
        Vector cmds = new Vector();
        for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
            for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
                INormalCell cell = editControl.gex.getCell(row, col);

                AtomicCell ac = new AtomicCell(cell);
                ac.setProperty(AtomicCell.CELL_EXP);
                String exp = cell.getExpString();

                if (exp != null) {
                    if (exp.startsWith("//")) { //去掉注释符号
                        exp = exp.substring(2);
                    } else { //加上注释符号
                        exp = new StringBuffer().append("//").append(exp).toString();
                    }
                    ac.setValue(exp);

                    cmds.add(ac);
                }
            }
        }
        if (cmds.isEmpty()) {
            return false;
        } else {
            this.executeCmd(cmds);
            return true;
        }
    }

    /**
     * 重做
     * @return boolean
     */
    public boolean redo() {
        // Returns false when there is nothing to redo.
        if (undoManager.canRedo()) {
            undoManager.redo();
            return true;
        }
        return false;
    }

    /**
     * 刷新指针
     */
    public void refreshCursor() {
        // Acts on the shared editor in GVGex, not on this instance, and sets the cursor on the
        // parent container of its component: a hand while brushing, the default cursor otherwise.
        // That editor's component needs a parent.
        if (GVGex.bIsBrushing) {
            GVGex.gexEditor.getComponent().getParent().setCursor(
                    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            GVGex.gexEditor.getComponent().getParent().setCursor(Cursor.
                    getDefaultCursor());
        }
    }

    /**
     * 删除分组
     */
    public void removeBand() {
        // Same pattern as addBand, with the REMOVE_BAND type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.REMOVE_BAND);
        executeCmd(ag);
    }

    /**
     * 删除列
     */
    public void removeCol() {
        // Same pattern as addBand, with the REMOVE_COL type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.REMOVE_COL);
        executeCmd(ag);
    }

    /**
     * 删除组头点（上级点）
     */
    public void removeMaster() {
        // Same pattern as addBand, with the REMOVE_MASTER type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.REMOVE_MASTER);
        executeCmd(ag);
    }

    /**
     * 删除平行列
     */
    public void removePeerCol() {
        // Same pattern as addBand, with the REMOVE_PEERCOL type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.REMOVE_PEERCOL);
        executeCmd(ag);
    }

    /**
     * 删除行(同层点)
     */
    public void removeSlave() {
        // Same pattern as addBand, with the REMOVE_SLAVE type.
        AtomicGex ag = new AtomicGex(editControl);
        ag.setRect(getSelectedRect());
        ag.setType(AtomicGex.REMOVE_SLAVE);
        executeCmd(ag);
    }

    /**
     * 设置边框
     * @param setDefine HashMap
     * @return boolean
     */
    public boolean setCellBorder(HashMap setDefine) {
        // For each selected rectangle it reads seven keys: BT top, BB bottom, BL left, BR right,
        // BH inner horizontal, BV inner vertical and BD diagonal. All commands for all rectangles
        // run as one undo step. getSetBorder reads each value's style first, so every key must map
        // to a BorderDefine.
        Vector cmds = new Vector();

        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);
            //Top边框
            BorderDefine bd = (BorderDefine) setDefine.get("BT");
            cmds.addAll(getSetBorder(bd, (byte) 1,
                                     rect));

            //Bottom边框
            bd = (BorderDefine) setDefine.get("BB");
            cmds.addAll(getSetBorder(bd, (byte) 2,
                                     rect));

            //Left边框
            bd = (BorderDefine) setDefine.get("BL");
            cmds.addAll(getSetBorder(bd, (byte) 3,
                                     rect));

            //Right边框
            bd = (BorderDefine) setDefine.get("BR");
            cmds.addAll(getSetBorder(bd, (byte) 4,
                                     rect));

            //水平边框
            bd = (BorderDefine) setDefine.get("BH");
            cmds.addAll(getSetBorder(bd, (byte) 5,
                                     rect));

            //垂直边框
            bd = (BorderDefine) setDefine.get("BV");
            cmds.addAll(getSetBorder(bd, (byte) 6,
                                     rect));

            //斜线边框
            bd = (BorderDefine) setDefine.get("BD");
            cmds.addAll(getSetBorder(bd, (byte) 10,
                                     rect));

        }
        this.undoManager.doing(cmds);
        return true;
    }

    /**
     * 设置网格集合
     */
    public boolean setCellSet(CalcCellSet cellSet) throws Exception {
        // Always returns true. Any exception from the control propagates to the caller, and the
        // redraw happens only after the new cell set is in place.
        editControl.setCellSet(cellSet);
        editControl.draw();
        return true;
    }

    /**
     * 设置列可显示/隐藏
     *
     * @param visible boolean
     */
    public void setColumnVisible(boolean visible) {

        // Does nothing when no columns are selected. When showing, hidden columns at the edges
        // come back too: if every column before the lowest selected one is hidden, all of them are
        // added, and likewise after the highest selected one. Example: 8 columns, 3 and 4
        // selected, 1 and 2 hidden, 6 visible gives 1, 2, 3, 4. Hiding acts only on the selected
        // columns.
        if (selectedCols == null || selectedCols.size() == 0) {
            return;
        }

        IntArrayList list = new IntArrayList();
        if (visible) {
            int col = minOf(selectedCols);
            if (col > 1) {
                boolean allHideBefore = true;
                CalcColCell cc;
                for (int i = 1; i < col; i++) {
                    cc = editControl.gex.getColCell(i);
                    if (cc.isVisible()) {
                        allHideBefore = false;
                        break;
                    }
                }
                if (allHideBefore) {
                    for (int i = 1; i < col; i++) {
                        list.addInt(i);
                    }
                }
            }

            int endCol = editControl.gex.getColCount();

            col = maxOf(selectedCols);

            if (col < endCol) {
                boolean allHideBehind = true;
                CalcColCell cc;
                for (int i = col + 1; i <= endCol; i++) {
                    cc = editControl.gex.getColCell(i);
                    if (cc.isVisible()) {
                        allHideBehind = false;
                        break;
                    }
                }
                if (allHideBehind) {
                    for (int i = col + 1; i <= endCol; i++) {
                        list.addInt(i);
                    }
                }
            }
        }
        for (int c = 0; c < selectedCols.size(); c++) {
            int col = ( (Number) selectedCols.get(c)).intValue();
            list.addInt(col);
        }

        setColumnsVisible(list, visible);

    }

    /**
     * 设置列宽
     *
     * @param newWidth float
     */
    public void setColumnWidth(float newWidth) {
        // Hidden columns are skipped, as in adjustColWidth. Every visible selected column gets
        // newWidth in one undo step. Entries of selectedCols are cast to Integer here.
        Vector cmds = new Vector();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int c = 0; c < selectedCols.size(); c++) {
            int col = ((Integer) selectedCols.get(c)).intValue();
            if (parser.isColVisible(col)) {
                CalcColCell cell =
                        editControl.getCellSet().getColCell(col);
                AtomicCell ac = new AtomicCell(cell);
                ac.setProperty(AtomicCell.COL_WIDTH);
                ac.setValue(new Float(newWidth));
                cmds.add(ac);
            }
        }
        this.executeCmd(cmds);
    }

    /**
     * 设置列可显示/隐藏
     *
     * @param columns IntArrayList
     * @param visible boolean
     */
    public void setColumnsVisible(IntArrayList columns, boolean visible) {
        // Every listed column gets COL_VISIBLE in one undo step, hidden or not.
        Vector cmds = new Vector();
        // The list is not deduplicated, so a column listed twice gets two commands in the batch.
        for (int i = 0; i < columns.size(); i++) {
            int col = columns.getInt(i);
            CalcColCell cell =
                    editControl.getCellSet().getColCell(col);
            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty(AtomicCell.COL_VISIBLE);
            ac.setValue(Boolean.valueOf(visible));
            cmds.add(ac);
        }
        this.executeCmd(cmds);
    }

    /**
     * 设置上下文
     * @param context Context
     */
    public void setContext(Context context) {
        editControl.setContext(context);
    }

    /**
     * 设置数据是否已修改
     * @param isDataChanged boolean
     */
    public void setDataChanged(boolean isDataChanged) {
        // Also forwards the flag to the project tab held in GVPrjx.tabGlobal, which must be set.
        this.dataChanged = isDataChanged;
        GVPrjx.tabGlobal.setDataChanged(isDataChanged);
    }

    public void setEditingText(String text) {
    	 // Expects the content panel's editor to be a JTextArea. The text replaces the editor's
    	 // content directly, without creating a command.
    	 JTextArea ta = (JTextArea)editControl.getContentPanel().getEditor();
    	 ta.setText(text);
       
    }

    /**
	 * 为表格设置属性。
	 */
	public boolean setProperty(byte type, byte property, Object value) {
		// type selects the target. For 1 and 2 it is every position from
		// ControlUtils.listSelectedCells, skipping hidden or null cells; for 3 the selected rows'
		// header cells; for 4 the selected columns' header cells. property and value go to
		// AtomicCell unchanged. An unknown type sends an empty batch and still returns true, as
		// does a selection that yields no commands.
		if (isNoSelection()) {
			return false;
		}
		Vector cmds = new Vector();

		Vector cells = ControlUtils.listSelectedCells(selectedRects);

		
		CellSetParser parser = new CellSetParser(editControl.getCellSet());

		Object cell;
		switch (type) {
		case 1:
		case 2:
			for (int i = 0; i < cells.size(); i++) {
				CellLocation cp = (CellLocation) cells.get(i);
				if (isCellIgnoreable(parser, cp)) {
					continue;
				}
				AtomicCell ac = new AtomicCell(editControl.gex.getCell(cp.getRow(), cp
						.getCol()));
				ac.setProperty(property);
				ac.setValue(value);
				cmds.add(ac);
				// For cell targets with property 0 or 1, a row-height command computed from the
				// text of value may follow, in the same batch.
				if (property == 1 || property == 0) {
					ac = GexControlListener.getCellHeightCmd(editControl, cp
							.getRow(), cp.getCol(), String.valueOf(value));
					if (ac != null) {
						cmds.add(ac);
					}
				}
			}
			break;
		case 3:
			for (int r = 0; r < selectedRows.size(); r++) {
				cell = editControl.getCellSet().getCalcRowCell(
						((Integer) selectedRows.get(r)).intValue());
				if (cell == null) {
					continue;
				}
				AtomicCell ac = new AtomicCell(cell);
				ac.setProperty(property);
				ac.setValue(value);
				cmds.add(ac);
			}
			break;
		case 4:
			for (int c = 0; c < selectedCols.size(); c++) {
				cell = editControl.getCellSet().getColCell(
						((Integer) selectedCols.get(c)).intValue());
				if (cell == null) {
					continue;
				}
				AtomicCell ac = new AtomicCell(cell);
				ac.setProperty(property);
				ac.setValue(value);
				cmds.add(ac);
			}
			break;
		}
		this.undoManager.doing(cmds);
		return true;
	}

    /**
     * 设置行高。
     *
     * @param newHeight float
     */
    public void setRowHeight(float newHeight) {
        // Hidden rows are skipped. Every visible selected row gets newHeight in one undo step.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        Vector cmds = new Vector();

        for (int r = 0; r < selectedRows.size(); r++) {
            int row = ((Number) selectedRows.get(r)).intValue();
            if (parser.isRowVisible(row)) {
                CalcRowCell cell =
                        editControl.getCellSet().getCalcRowCell(row);
                AtomicCell ac = new AtomicCell(cell);
                ac.setProperty(AtomicCell.ROW_HEIGHT);
                ac.setValue(new Float(newHeight));
                cmds.add(ac);
            }
        }
        this.executeCmd(cmds);
    }

    /**
     * 设置行可显示/隐藏
     *
     * @param visible boolean
     */
    public void setRowVisible(boolean visible) {
        // Row counterpart of setColumnVisible: when showing, fully hidden runs of rows before the
        // first and after the last selected row are added, and everything goes through
        // setRowsVisible as one undo step.
        if (selectedRows == null || selectedRows.size() == 0) {
            return;
        }

        IntArrayList list = new IntArrayList();
        if (visible) {
            int row = minOf(selectedRows);
            if (row > 1) {
                boolean allHideBefore = true;
                CalcRowCell rc;
                for (int i = 1; i < row; i++) {
                    rc = editControl.gex.getCalcRowCell(i);
                    if (rc.isVisible()) {
                        allHideBefore = false;
                        break;
                    }
                }
                if (allHideBefore) {
                    for (int i = 1; i < row; i++) {
                        list.addInt(i);
                    }
                }
            }

            int endRow = editControl.gex.getRowCount();
            row = maxOf(selectedRows);
            if (row < endRow) {
                boolean allHideBehind = true;
                CalcRowCell rc;
                for (int i = row + 1; i <= endRow; i++) {
                    rc = editControl.gex.getCalcRowCell(i);
                    if (rc.isVisible()) {
                        allHideBehind = false;
                        break;
                    }
                }
                if (allHideBehind) {
                    for (int i = row + 1; i <= endRow; i++) {
                        list.addInt(i);
                    }
                }
            }
        }

        for (int i = 0; i < selectedRows.size(); i++) {
            int row = ((Number) selectedRows.get(i)).intValue();
            list.addInt(row);
        }

        setRowsVisible(list, visible);
    }

    /**
     * 设置行可显示/隐藏
     *
     * @param rows IntArrayList
     * @param visible boolean
     */
    public void setRowsVisible(IntArrayList rows, boolean visible) {
        // Every listed row gets ROW_VISIBLE in one undo step.
        Vector cmds = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            int row = rows.getInt(i);
            CalcRowCell cell =
                    editControl.getCellSet().getCalcRowCell(row);
            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty(AtomicCell.ROW_VISIBLE);
            ac.setValue(Boolean.valueOf(visible));
            cmds.add(ac);
        }
        this.executeCmd(cmds);
    }

    /**
     * 撤消
     */
    public boolean undo() {

        // The active cell is saved before the undo and set back afterwards, so after an undo the
        // active cell is the one from before it.
        if (undoManager.canUndo()){
            CellLocation cp = this.editControl.getActiveCell();
            undoManager.undo();
            editControl.setActiveCell(cp);
            return true;
        }
        return false;
    }

    /**
     * 用于粘贴操作的层次矩阵：记录同一行层次、列层次下的行列索引。
     */
    class LevelMatrix {
        /**
         * The level pair this matrix groups. buildLevelMatrices matches on both values.
         */
        int rowLevel; // 行层次
        int colLevel; // 列层次
        /**
         * Row and column positions, each stored once in insertion order. pasteLevelCells reads
         * them by position and wraps source positions with modulo.
         */
        IntArrayList rows = new IntArrayList(); // row索引
        IntArrayList cols = new IntArrayList(); // column索引

        public LevelMatrix(int rowLevel, int colLevel) {
            this.rowLevel = rowLevel;
            this.colLevel = colLevel;
        }

    }

}
