/*
 * Turns user edits on an EditControl grid (clearing, copy, cut and paste, row and column insertion
 * and deletion, merging, borders, sizes, visibility and notes) into AtomicCell and AtomicGex
 * commands and hands them to undoManager.doing, so that each change can be undone. Almost every
 * method reads the shared selection state held in the public fields selectedRects, selectedRows,
 * selectedCols and selectState, so those fields must be current before a method is called. copy
 * stores a CellSelection and puts text on the system clipboard. paste pastes whole cells when the
 * stored systemClip still equals the clipboard text, and otherwise parses the clipboard text into
 * a matrix. Level paste pairs source and target cells by the levels of their row and column
 * headers.
 */
package com.valtavan.ide.gex.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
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
import com.valtavan.ide.gex.AtomicCell;
import com.valtavan.ide.gex.AtomicGex;
import com.valtavan.ide.gex.GMGex;
import com.valtavan.ide.gex.GVGex;
import com.valtavan.ide.gex.UndoManager;
import com.valtavan.ide.gex.dialog.DialogExpression;
import com.valtavan.ide.gex.resources.IdeGexMessage;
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
 * 报表设计的单元格编辑功能控制。
 * */

public class GexEditor  {

    /**设置属性常量*/
    public static final byte CLEAR = 0;//清除表达式和值
    /**
     * clear() routes CLEAR to clearRectCells, which replaces whole cells, and routes CLEAR_EXP and
     * CLEAR_VAL to clearRect with exp set to true or false. Any other byte leaves the cells
     * unchanged.
     */
    public static final byte CLEAR_EXP = 1;//清除表达式
    public static final byte CLEAR_VAL = 2;//清除值
    /**
     * These key codes share values with the paste options: 0x3 equals PASTE_OPTION_PUSH_BOTTOM and
     * 0x2 equals PASTE_OPTION_INSERT_COL. shiftCells switches on HK_CTRL_INSERT and
     * PASTE_OPTION_PUSH_BOTTOM, so through hotKeyInsert a key of 3 pushes cells down and a key of
     * 2 pushes them right.
     */
    public static final byte HK_ALT_INSERT = 0x3;
    public static final byte HK_CTRL_INSERT = 0x2;

    /** 选取区域的标记类型。 */
    public byte selectState = 1;

    /**
     * Every option except NORMAL is handled in insertSelected before the cells are pasted.
     * PASTE_OPTION_PUSH_RIGHT never reaches shiftCells as 4; insertSelected passes HK_CTRL_INSERT
     * in its place.
     */
    public static final byte PASTE_OPTION_NORMAL = 0;
    public static final byte PASTE_OPTION_INSERT_ROW = 1;
    public static final byte PASTE_OPTION_INSERT_COL = 2;
    public static final byte PASTE_OPTION_PUSH_BOTTOM = 3;
    public static final byte PASTE_OPTION_PUSH_RIGHT = 4;

    /** 格子编辑控制界面 */
    private EditControl editControl;

    /** 数据是否已经修改了 */
    private boolean dataChanged = false;
    /** 编辑格子控制界面事件的处理类 */
    private IEditorListener gexListener;
    /** 表格编辑器的资源。 */
    private MessageManager messages = IdeGexMessage.get();
    /** 选取区域 */
    public Vector selectedRects = new Vector();

    /** 选取散列列矩形。 */
    public Vector selectedCols = new Vector();

    /** 选取散列行矩形。 */
    public Vector selectedRows = new Vector();

    /**
     * Loaded once in the constructor and shown whenever a pasted or selected merged area fails
     * canMergeRect.
     */
    private String mergeErrorMessage;

    /** 报表编辑的重做和撤消操作管理器。 */
    public UndoManager undoManager;

    /**
     * 形成一个表格编辑。
     * @param context, 计算上下文。
     */
    public GexEditor(Context context) {
        // The steps run in order: the control is built, default sizes are applied before the first
        // draw, the control listener is attached, the context is set, and the undo manager is
        // created last. undoManager is null until the constructor finishes, so no command can run
        // during construction.
        mergeErrorMessage = messages.getMessage("gexeditor.mergeerror");
        // 初始化编辑控制界面
        editControl = new EditControl(ConfigOptions.iRowCount,
                                      ConfigOptions.iColCount, true);
        // Sets every row height and column width from ConfigOptions before draw(), so the first
        // paint already uses the configured sizes.
        applyDefaultSizes();
        editControl.draw();
        // The listener receives this editor, so control events can call back into the editing
        // methods here.
        GexControlListener qcl = new GexControlListener(this);
        editControl.addEditorListener(qcl);
        setContext(context);
        undoManager = new UndoManager(this);
    }

    /**
     * 增加对报表编辑控制过程的侦听。
     * @param listener, 增加对gex的侦听器。
     */
    public void addGexListener(IEditorListener listener) {
        // Only one listener is kept; a second call replaces the first.
        gexListener = listener;
    }

    /**
     * 用来级别填写单元格。
     * @param  from  源单元格的级别矩阵。
     * @param  to  目标区域的级别矩阵。
     * @param  fromMatrix  源区域的单元格。
     * @param  cmds  用于做原子操作的单元格。
     * @param  parser  用来解析对象的数据源。
     * @param  pasteFormat  是否粘贴格式。
     * @return  true  粘贴成功。
     */
    private boolean fillLevelCells(LevelMatrix from, LevelMatrix to,
                                   Matrix fromMatrix, Vector cmds,
                                   CellSetParser parser, boolean pasteFormat) {
        // Writes into cmds the commands that copy each source cell of one level group onto each
        // target cell of the matching group. Source positions are indexes into fromMatrix, while
        // target positions are real row and column numbers in the edited sheet.
        CellSet cellSet = editControl.getCellSet();
        // 粘贴单元格数据
        for (int i = 0; i < to.rows.size(); i++) {

            // The source is tiled over the target by modulo. With source rows [0,1] and target
            // rows [5,6,7], target row 7 (i=2) reads source index 2%2=0, so the first source row
            // repeats.
            for (int j = 0; j < to.cols.size(); j++) {
                // 注意：从级别矩阵到原始的矩阵之间的转换
                NormalCell nc = (NormalCell) fromMatrix.get(from.rows.getInt(i %
                        from.rows.size()),
                        from.cols.getInt(j % from.cols.size()));
                // 粘贴单元格
                int row = to.rows.getInt(i);
                // row and col are sheet coordinates, so the offset row - nc.getRow() moves a cell
                // from its source position to its target position.
                int col = to.cols.getInt(j);
                //数据源单元格为空的情况，删除目标单元格的表达式
                if (nc == null) {
                    // An empty source cell clears the target cell's expression. This is added to
                    // cmds like the other paste commands.
                    AtomicCell clearCmd = new AtomicCell(cellSet.getCell(row, col));
                    clearCmd.setProperty((byte) 1);
                    clearCmd.setValue(null);
                    cmds.add(clearCmd);
                } else {
                    // When parser reports the source cell's position as merged, a target already
                    // inside a merged area is skipped. Otherwise the merged area is moved to the
                    // target and must pass canMergeRect before any cell is written.
                    if (parser.isMerged(nc.getRow(), nc.getCol())) {
                        //处于被归并区域中的单元格，回到归并区域的主格子中，用来判别是否正处于归并区域
                        if (parser.inMergedArea(row, col, editControl.getMergedAreas()))
                            continue;

                        // getMergedArea can return null, and then the cell is pasted without the
                        // merge check.
                        Area mergedArea = parser.getMergedArea(nc.getRow(), nc.getCol());
                        if (mergedArea != null) {
                            // Offset example: an area covering rows 2-3 and columns 1-2, copied
                            // from cell (2,1) to (10,4), is shifted by (8,3) to rows 10-11 and
                            // columns 4-5, and that rectangle is tested.
                            CellRect tmpRect = new CellRect(mergedArea);
                            //偏移归并区域，直接判断这个区域是否已经被归并
                            tmpRect.offset(row - nc.getRow(), col - nc.getCol());
                            if (!canMergeRect(tmpRect)) {
                                JOptionPane.showMessageDialog(GV.appFrame,
                                                              mergeErrorMessage,
                                                              messages.getMessage("gexeditor.prompt"),
                                                              JOptionPane.WARNING_MESSAGE);
                                // Returning false makes levelPaste stop without executing any of
                                // the commands gathered so far, so a failed merge check leaves the
                                // sheet unchanged.
                                return false;
                            }
                        }
                    }

                    //单元格深拷贝
                    NormalCell ncClone = (NormalCell) nc.deepClone();
                    // The source cell is deep-cloned because adjustCell changes the cell it is
                    // given, and the same source cell can be tiled onto several targets by the
                    // modulo above.
                    NormalCell targetCell = (NormalCell) cellSet.getCell(row, col);
                    //调整单元格
                    editControl.gex.adjustCell(cellSet, (INormalCell) ncClone,
                                               row - nc.getRow(),
                                               col - nc.getCol());
                    // The expression is read after adjustCell, so the target gets the adjusted
                    // text and not the source's original text.
                    String exp = ncClone.getExpString();
                    //填写设置单元格表达式
                    AtomicCell cmd =
                            new AtomicCell(targetCell); //调整过的单元格
                    // Property 1 is the code clearRect uses for expressions; this command writes
                    // the adjusted expression into the target cell.
                    cmd.setProperty((byte) 1);
                    cmd.setValue(exp);
                    cmds.add(cmd);

                    // Property 5 carries the whole cloned CellProperty, so formatting is copied
                    // only when pasteFormat is set. The merge counts below are read from cp in
                    // either case.
                    CellProperty cp = ncClone.getCellProperty();
                    if (pasteFormat) {
                        cmd = new AtomicCell(targetCell);
                        cmd.setProperty((byte) 5);
                        cmd.setValue(cp);
                        cmds.add(cmd);
                    }
                    // For a span larger than one cell, the merged areas are adjusted at once
                    // through editControl and not through cmds. This happens before levelPaste
                    // executes the gathered commands.
                    if(cp.getRowMergedCount() > 1 || cp.getColMergedCount() > 1) {
                        editControl.adjustMergedAreas(targetCell.getRow(), targetCell.getCol(), cp.getRowMergedCount(), cp.getColMergedCount());
                    }

                }
            }
        }
        return true;
    }

    /**
     * 调整几个选中的列为最大的宽度。
     */
    public void adjustColWidth() {
        // Nothing happens when no column is selected. Hidden columns are skipped, and the width of
        // each remaining column goes into one Vector passed to executeCmd.
        if (selectedCols == null || selectedCols.size() == 0) {
            return;
        }
        Vector cmds = new Vector();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int i = 0; i < selectedCols.size(); i++) {
            int col = ((Number) selectedCols.get(i)).intValue();
            if (!parser.isColVisible(col)) {
                continue;
            }
            //获取当前列中的最大宽度。
            float width = GMGex.getMaxCellWidth(editControl.getCellSet(), col);

            // Property 100 is the column-width key named in getSelectionProperty's documentation.
            // The value is the widest cell width that GMGex measured for the column.
            ColCell cell = (ColCell) editControl.getCellSet().getColCell(col);

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty((byte) 100);
            ac.setValue(new Float(width));
            cmds.add(ac);
        }

        // When every selected column is hidden, an empty Vector is still passed to executeCmd.
        executeCmd(cmds);
    }

    /**
     * 调整几个选中的行的行高为最大的。
     */
    public void adjustRowHeight() {
        // Same pattern as adjustColWidth, for rows: hidden rows are skipped, and each visible
        // selected row gets property 101 (row height, per getSelectionProperty's key list) set to
        // the tallest cell height that GMGex measured.
        if (selectedRows == null || selectedRows.size() == 0) {
            return;
        }
        Vector cmds = new Vector();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int i = 0; i < selectedRows.size(); i++) {
            int row = ((Number) selectedRows.get(i)).intValue();
            if (!parser.isRowVisible(row)) {
                continue;
            }
            float height = GMGex.getMaxCellHeight(editControl.getCellSet(), row);

            RowCell cell = (RowCell) editControl.getCellSet().getRowCell(row);

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty((byte) 101);
            ac.setValue(new Float(height));
            cmds.add(ac);

        }
        executeCmd(cmds);
    }

    /**
     * 在后面扩展列数
     * @param cols 要添加的列数，>0才起作用
     */
    public void appendCols(int cols) {
        // The rectangle starts at the current last column, is cols wide and is inserted after it.
        // With 10 columns, appendCols(3) builds a rect at column 10 with width 3, so columns 11-13
        // appear. The insertion runs through undoManager at once.
        CellRect rect = new CellRect(1, editControl.gex.getColCount(), 1, cols);
        insertCol(rect, false);
    }

    /**
     * 在后面扩展行数
     * @param rows 要添加的行数，>0才起作用
     */
    public void appendRows(int rows) {
        // Unlike getAppendRows alone, this executes the command at once as its own undo step.
        executeCmd(getAppendRows(rows));
    }

    /**
     * 判断设置的cr区域是否可以被归并。
     * @return boolean true 可以被归并， false 不能被归并
     */
    public boolean canMergeRect(CellRect cr) {
        // A rectangle can be merged only when every merged area it touches lies wholly inside it.
        // For example, rect rows 2-4 and columns 2-4, with cell (3,3) inside an area spanning rows
        // 3-5, gives bb=5 > B=4, so the result is false.
        int T = cr.getBeginRow();
        int B = cr.getEndRow();
        int L = cr.getBeginCol();
        int R = cr.getEndCol();

        // Setting 9 takes the whole rectangle. collectRectCells keeps each cell object once and
        // keeps at most one null, so a null entry after index 0 is skipped below.
        Vector cells = getRectCells(cr, (byte) 9);
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        for(int i = 0; i < cells.size(); i++) {
            CalcNormalCell nc = (CalcNormalCell) cells.get(i);
            // If the top-left position yields no cell, the rectangle is rejected at once.
            if(i == 0 && nc == null) {
                return false;
            }

            // A cell for which isMerged is true is checked against its own merged area. Other
            // cells are looked up in the merged area that holds them.
            if(nc == null) {
                continue;
            }
            // A cell for which isMerged is true is measured by its own area. Any other cell is
            // measured by the merged area that contains it, if there is one.
            Area area = parser.isMerged(nc.getRow(), nc.getCol())
                    ? parser.getMergedArea(nc.getRow(), nc.getCol())
                    : parser.getInMergedArea(nc.getRow(), nc.getCol(), editControl.getMergedAreas());//处于被归并区域
            if(area != null) {
                int tt = area.getBeginRow();
                int bb = area.getEndRow();
                int ll = area.getBeginCol();
                int rr = area.getEndCol();

                // An area reaching past any edge of the rectangle would be cut in two by the
                // merge, so the merge is refused.
                if(tt < T || bb > B || ll < L || rr > R) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断粘贴操作是否可以执行。
     * @return boolean true 可以执行此粘贴操作， false 不可以执行此粘贴操作。
     */
    public boolean canPaste() {
        // Either a stored cell selection or non-empty clipboard text is enough. paste itself
        // decides later which of the two it uses.
        if (GVGex.cellSelection != null) {
            return true;
        }
        if (StringUtils.isValidString(GM.clipBoard())) {
            return true;
        }
        return false;
    }

    /**
     * 判断重做是否可以执行。
     * @return boolean true 可以执行此重做操作， false 不可以执行此重做操作。
     */
    public boolean canRedo() {
        return undoManager.canRedo();
    }

    /**
     * 判断撤销是否可以执行。
     * @return boolean true 可以执行此撤销操作， false 不可以执行此撤销操作。
     */
    public boolean canUndo() {
        return undoManager.canUndo();
    }

    /**
     * 清除单元格表达式值。
     * @param clearType: 要清除的东西。
     *     0 表达式和值都清除
     *     1 只清除表达式
     *     2 只清除值
     */
    public boolean clear(byte clearType) {
        // Each selected rectangle is cleared with its own call into undoManager, so several
        // rectangles give several command submissions.
        if (isSelectionEmpty()) {
            return false;
        }

        // 删除单元格的表达式和值
        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);
            switch (clearType) {
            case CLEAR:

                this.clearRectCells(rect);
                break;

            case CLEAR_EXP:
                this.clearRect(rect, true);
                break;

            case CLEAR_VAL:
                this.clearRect(rect, false);
                break;

            // An unknown clearType clears nothing, yet the method still returns true once a
            // selection exists.
            default:
            }
        }
        return true;
    }

    /**
     * Builds one AtomicCell per position, including hidden or null cells, with value null.
     * Property 1 clears the expression and property 0 clears the value, and the whole rectangle
     * goes to undoManager in one call.
     */
    private void clearRect(CellRect rect, boolean exp) {
        CellSet cs = editControl.gex;
        NormalCell nc;
        AtomicCell ac;
        Vector cmds = new Vector();
        for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
            for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                nc = (NormalCell) cs.getCell(r, c);
                ac = new AtomicCell(nc);
                ac.setProperty(exp ? (byte) 1 :
                               (byte) 0);
                ac.setValue(null);
                cmds.add(ac);
            }
        }
        undoManager.doing(cmds);
    }

    /**
     * Returns an independent deep copy, so callers of getProperty can change the map without
     * touching the map it was built from. A null map stays null.
     */
    private IByteMap copyByteMap(IByteMap aMap) {
        if (aMap == null) {
            return null;
        }
        return (IByteMap) aMap.deepClone();
    }

    /**
     * 拷贝选取区域中的单元格到剪贴板。
     */
    public boolean copy(boolean isCutStatus, boolean valueCopy) {
        // Copying needs exactly one selected rectangle. The CellSelection stored in
        // GV.cellSelection keeps the matrix, the rectangle, the source cell set and the valueCopy
        // flag, and the steps below add header lists, the selection state and the clipboard text.
        if (isSelectionEmpty()) {
            return false;
        }
        if (hasMultipleRects()) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.multicopy")); //不支持对同一区域进行多重拷贝操作。
            return false;
        }
        CellRect cr = getSelectedRect();
        Matrix matrix = getRectMatrix(cr);
        GV.cellSelection = new CellSelection(matrix,
                                             cr,
                                             editControl.getCellSet(), valueCopy);
        // 将Cellselect的选中状态也存放进去,

        CellSet cellSet = editControl.gex;

        // Only visible rows and columns get header cells, in sheet order. levelPaste reads these
        // lists as the source side of its level matrices.
        ArrayList headers = new ArrayList();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
            if (parser.isRowVisible(r))
                headers.add(cellSet.getRowCell(r));
            GV.cellSelection.rowHeaderList = headers;
        }
        headers = new ArrayList();
        for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
            if (parser.isColVisible(c))
                headers.add(cellSet.getColCell(c));
            GV.cellSelection.colHeaderList = headers;
        }
        // The selection state is stored so that pasteCells can compare it with the state at paste
        // time when it picks the area to check for merges.
        GV.cellSelection.setSelectState(selectState);
        // The cut flag makes a later paste into the same cell set move the cells instead of
        // copying them.
        if (isCutStatus) {
            GV.cellSelection.setCutStatus();
        }

        // The text form of the matrix goes on the system clipboard, and the same string is kept in
        // systemClip. paste later compares the two to tell whether the clipboard still holds this
        // copy.
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        String strCS = GM.getCellSelectionString(matrix, valueCopy);
        cb.setContents(new StringSelection(strCS), null);
        GV.cellSelection.systemClip = strCS;
        editControl.resetCellSelection(GV.cellSelection);
        return true;
    }

    /**
     * 拷贝选取区域中的单元格到剪贴板。
     */
    public boolean copy() {
        return copy(false, false);
    }

    /**
     * 剪切选取区域中的单元格到剪贴板。
     */
    public boolean cut() {
        // Multiple rectangles are refused here with a warning. Otherwise the result of copy is not
        // checked, so an empty selection still returns true.
        if (hasMultipleRects()) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.multicut"), messages.getMessage("gexeditor.prompt"),
                                          JOptionPane.WARNING_MESSAGE); //不支持同时对多重区域进行剪切操作。
            return false;
        } else {
            // copy(true, false) marks the selection as cut and keeps cell content, so a later
            // paste into this sheet moves the cells.
            copy(true, false);
            return true;
        }
    }

    /**
     * 删除单元格或删除行列。
     * @return boolean 是否成功删除。
     */
    public boolean delete() {
        // State 1 is a cell selection, so deleting only clears expressions and values. Rows and
        // columns are kept.
        if (selectState == 1) {
            clear(CLEAR); //删除单元格表达式和值
            return true;
        }
        // In state 4 the column count is compared with the number of selected columns, and in
        // state 3 the row count with the number of selected rows. Deleting every column or every
        // row is refused with a warning.
        CellSet cellSet = editControl.gex;
        int TOTAL_ROWS = cellSet.getRowCount();
        int TOTAL_COLS = cellSet.getColCount();

        if (selectState == 4) {
            if (TOTAL_COLS == selectedCols.size()) {
                JOptionPane.showMessageDialog(GV.appFrame,
                                              messages.getMessage("gexeditor.delallcol"), messages.getMessage("gexeditor.prompt"),
                                              JOptionPane.WARNING_MESSAGE); //不能删除全部的列。
                return false;
            }
        } else if (selectState == 3) {
            if (TOTAL_ROWS == selectedRows.size()) {
                JOptionPane.showMessageDialog(GV.appFrame,
                                              messages.getMessage("gexeditor.delallrow"), messages.getMessage("gexeditor.prompt"),
                                              JOptionPane.WARNING_MESSAGE); //不能删除全部的行。
                return false;
            }
        }
        // Any other state, such as 2, reaches deleteSelectedRects, which builds no commands for
        // it.
        deleteSelectedRects();
        return true;
    }

    /**
     * 删除选中的区域。删除行或列。
     */
    private void deleteSelectedRects() {
        // Each selected rectangle becomes one AtomicGex whose type equals selectState: 3 deletes
        // rows and 4 deletes columns. All of them go to undoManager in one call.
        Vector cmds = new Vector();
        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);
            switch (selectState) {
            case 3:
                AtomicGex aqr = new AtomicGex(editControl);
                aqr.setType((byte) 3);
                aqr.setRect(rect);
                cmds.add(aqr);
                break;
            case 4:
                AtomicGex aqc = new AtomicGex(editControl);
                aqc.setType((byte) 4);
                aqc.setRect(rect);
                cmds.add(aqc);
                break;
            }
        }
        undoManager.doing(cmds); // 删除区域操作

        // 清理可能无效的选取区域
        CellRect rect = getSelectedRect();
        // After deletion the first rectangle may point past the shrunken sheet. For example, with
        // 10 rows and rows 8-10 deleted, 7 rows remain, the end row 10 exceeds 7, and the selected
        // areas are cleared.
        if (rect != null) {
            CellSet cs = editControl.getCellSet();
            if (rect.getEndRow() > cs.getRowCount() ||
                rect.getEndCol() > cs.getColCount()) {
                editControl.clearSelectedAreas();
            }
        }
    }

    /**
     * 显示表达式编辑框。
     */
    public void dialogExpEditor() {
        // The dialog starts from the top-left cell of the first rectangle, with a null expression
        // shown as empty text.
        if (isSelectionEmpty()) {
            return;
        }
        // 取一个单元格
        CellRect cr = (CellRect) selectedRects.get(0);
        int row = cr.getBeginRow();
        int col = cr.getBeginCol();
        NormalCell nc = (NormalCell) editControl.gex.getCell(row, col);
        String exp = nc.getExpString();

        //显示单元格表达式编辑框
        DialogExpression dee = new DialogExpression();

        if (exp == null) {
            exp = "";
        }
        dee.setExp(exp, editControl.gex);
        String[] colNames = null;
        ParamList paras = editControl.gex.getParamList();
        if (paras != null) {
            colNames = new String[paras.count()];
            for (int i = 0; i < paras.count(); i++) {
                Param p = paras.get(i);
                colNames[i] = p.getName();
            }
        }
        dee.show();
        // Only an OK result continues. Any other result leaves every cell unchanged.
        if (dee.getOption() != JOptionPane.OK_OPTION) {
            return;
        }

        // 为选择的格子填写单元格表达式
        exp = dee.getExp();
        // The entered expression goes to every position in all selected rectangles, each paired
        // with an optional row-height command, and all of it runs as one executeCmd call.
        Vector cmds = new Vector();
        Vector cells = ControlUtils.listSelectedCells(selectedRects);
        for (int i = 0; i < cells.size(); i++) {
            CellLocation cp = (CellLocation) cells.get(i);
            nc = (NormalCell) editControl.gex.getCell(cp.getRow(), cp.getCol());
            // 为执行原子操作准备一个操作单元,并将执行表达式改变
            AtomicCell ac = new AtomicCell(nc);
            ac.setProperty((byte) 1);
            ac.setValue(exp);
            cmds.add(ac);

            // 同时为设置表达式的单元格调整等高宽度的操作。
            ac = GexControlListener.getCellHeightCmd(editControl,
                    cp.getRow(), cp.getCol(), exp);
            // getCellHeightCmd can return null, and then no height command is added for that cell.
            if (ac != null) {
                cmds.add(ac);
            }
        }
        executeCmd(cmds);
    }

    /**
     * 执行某一个单元格命令。
     * @param aCell IAtomicCmd 单元格命令定义。
     * @return boolean 是否成功执行了。
     */
     public boolean executeCmd(IAtomicCmd aCell) {
        // The result is always true; whatever undoManager.doing does is not reflected in the
        // return value.
        undoManager.doing(aCell); //执行单元格命令。
        return true;
    }

    /**
     * 执行多个单元格命令。
     * @param cmds Vector 要执行的单元格命令。
     * @return boolean 是否成功执行。
     */
    public boolean executeCmd(Vector cmds) {
        undoManager.doing(cmds);
        return true;
    }

    /**
     * Makes room before a paste with an option. GV.cellSelection is read first and, when resumeCs
     * is true, written back after the insertion, so the pasteCells call that follows reads the
     * selection held before the insert. PASTE_OPTION_NORMAL matches no case and inserts nothing.
     */
    private boolean insertSelected(CellRect rect, byte option, boolean resumeCs) {
        CellSelection cs = GV.cellSelection;
        switch (option) {
        case PASTE_OPTION_INSERT_ROW:
            insertRow(rect, true);
            break;

        case PASTE_OPTION_INSERT_COL:
            insertCol(rect, true);
            break;

        // An exception from shiftCells is turned into a message and false, and paste then returns
        // without pasting.
        case PASTE_OPTION_PUSH_BOTTOM:
            try {
                shiftCells(PASTE_OPTION_PUSH_BOTTOM, rect);
            } catch (Exception x) {
                JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.notenoughcol"));
                return false;
            }
            break;

        // Push-right is done by shiftCells under the HK_CTRL_INSERT key.
        case PASTE_OPTION_PUSH_RIGHT:
            try {
                shiftCells(HK_CTRL_INSERT, rect);
            } catch (Exception x) {
                JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.notenoughrow"));
                return false;
            }
            break;
        }

        if (resumeCs)
            GV.cellSelection = cs; //插入后，将粘贴区域重新赋值给GV.cellselection。
        return true;
    }

    private boolean insertSelected(CellRect rect, byte option) {
        return insertSelected(rect, option, false);
    }

    /**
     * Builds a matrix the size of rect. Each slot gets its own deep clone of value when it is a
     * NormalCell, so no two positions share a cell object. Any other value fills the matrix with
     * null.
     */
    private Matrix buildClearMatrix(CellRect rect, Object value) {
        Matrix matrix = new Matrix(rect.getRowCount(), rect.getColCount());
        NormalCell nc;
        for (int r = 0; r < rect.getRowCount(); r++) {
            for (int c = 0; c < rect.getColCount(); c++) {
                if (value instanceof NormalCell) {
                    nc = (NormalCell) value;
                    matrix.set(r, c, nc.deepClone());
                } else {
                    matrix.set(r, c, null);
                }
            }
        }
        return matrix;
    }

    /**
     * Only builds the command. pasteCells adds it to its command list, so the appended columns and
     * the paste are submitted in one call.
     */
    public IAtomicCmd getAppendCols(int cols) {
        return this.getInsertCol(false,new CellRect(1, editControl.gex.getColCount(), 1, cols));
    }


    /**
     * Same as getAppendCols but for rows: a rectangle at the current last row, rows tall, inserted
     * after.
     */
    public IAtomicCmd getAppendRows(int rows) {
        return this.getInsertRow(false,new CellRect(editControl.gex.getRowCount(), 1, rows, 1));
    }


    /**
     * The header is deep-cloned, so the template given to an insert command does not change when
     * the original column header is edited later.
     */
    private ArrayList getColHeaderCells(int col) {
        ArrayList oneColCells = new ArrayList();
        CellSet ics = editControl.gex;
        //取得列的数据和格式的复制
        ColCell cc = (ColCell) ics.getColCell(col).deepClone();
        oneColCells.add(cc);
        return oneColCells;
    }

    private ArrayList getRowHeaderCells(int row) {
        ArrayList oneRowCells = new ArrayList();
        RowCell rc = (RowCell) editControl.gex.getRowCell(row).deepClone();
        oneRowCells.add(rc);
        return oneRowCells;
    }

    /**
     * 返回操作单元格属性的原子命令集。
     * @param nc, 要画边线的单元格。
     * @param property, 要设置的边线属性。
     * @param border, 设置的边线。
     * @param careMerge, 是否处理合并的单元格
     * @return 单元格格式属性修改的原子命令集。
     */
    public Vector getBorderAtomics(NormalCell nc, byte property,
                                   BorderDefine border, boolean careMerge) {
        // Setting one side of a cell also clears the facing side of its neighbour, so the two
        // borders don't both draw on the shared edge. The neighbour is left alone when its facing
        // side has style 0, or when it already matches the cell's current side in style, color and
        // width. The command for the cell itself is always added last.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        Vector cmds = new Vector();
        int row, col;
        row = nc.getRow();
        col = nc.getCol();
        // Style 0 is used as the empty border for neighbours; the color and width of emptyBd are
        // left at their defaults.
        BorderDefine emptyBd = new BorderDefine();
        emptyBd.setStyle((byte) 0);
        CellProperty activeCp = parser.getCellProperty(row, col);
        CellProperty tmpCp;
        AtomicCell ar;
        switch (property) {
        // 设置左边线时
        case 51:

            // Column 1 has no left neighbour, so only the cell's own command is built.
            if (col > 1) {
                tmpCp = parser.getCellProperty(row, col - 1);
                if (tmpCp.getRBStyle() == 0)
                    break;
                // Left-side example: when setting 51 on (3,5), neighbour (3,4) is cleared on its
                // side 52 unless that side has style 0 or already equals the left side of (3,5).
                if ((activeCp.getLBStyle() == tmpCp.getRBStyle()) &&
                        (activeCp.getLBColor() == tmpCp.getRBColor()) &&
                        (activeCp.getLBWidth() == tmpCp.getRBWidth()))
                    break;

                Area area = parser.getInMergedArea(row, col - 1, editControl.getMergedAreas());
                // When the neighbour is the last column of a merged area, the whole right edge of
                // that area is cleared through getSetBorder with careMerge false, so the call does
                // not enter this merge handling again.
                if (careMerge && area != null) {
                    int endCol = area.getEndCol();
                    if (endCol == col - 1) {
                        cmds.addAll(getSetBorder(emptyBd,
                                                        (byte) 4, new CellRect(area), false));
                        break;
                    }
                }

                ar = new AtomicCell(parser.getCell(row, col - 1));
                ar.setProperty((byte) 52);
                ar.setValue(emptyBd);
                cmds.add(ar);
            }
            break;

        // 设置右边线时
        case 52:

            // The last column has no right neighbour.
            if (col < parser.getColCount()) {
                tmpCp = parser.getCellProperty(row, col + 1);
                if (tmpCp.getLBStyle() == 0)
                    break;
                if ((activeCp.getRBStyle() == tmpCp.getLBStyle()) &&
                        (activeCp.getRBColor() == tmpCp.getLBColor()) &&
                        (activeCp.getRBWidth() == tmpCp.getLBWidth())) {
                    break;
                }
                // 若处于归并区域
                Area area = parser.getInMergedArea(row, col + 1, editControl.getMergedAreas());
                // When the neighbour starts a merged area, the area's whole left edge (setting 3)
                // is cleared.
                if (careMerge && area != null) {
                    int beginCol = area.getBeginCol();
                    if (beginCol == col + 1) {
                        cmds.addAll(getSetBorder(emptyBd,
                                (byte) 3,
                                new CellRect(area), false));
                        break;
                    }
                }
                // 要操作的单元格
                ar = new AtomicCell(parser.getCell(row, col + 1));
                ar.setProperty((byte) 51);
                ar.setValue(emptyBd);
                cmds.add(ar);
            }
            break;

        // getSetBorder maps setting 1 (top) to 53 and setting 2 (bottom) to 54. This case clears
        // the bottom side, 54, of the cell above.
        case 53:
            // Row 1 has no upper neighbour.
            if (row > 1) {
                tmpCp = parser.getCellProperty(row - 1, col);
                if (tmpCp.getBBStyle() == 0)
                    break;
                if ((activeCp.getTBStyle() == tmpCp.getBBStyle()) &&
                        (activeCp.getTBColor() == tmpCp.getBBColor()) &&
                        (activeCp.getTBWidth() == tmpCp.getBBWidth()))
                    break;

                Area area = parser.getInMergedArea(row - 1, col, editControl.getMergedAreas());
                if (careMerge && area != null) {
                    int endRow = area.getEndRow();
                    if (endRow == row - 1) {
                        cmds.addAll(getSetBorder(emptyBd,
                                (byte) 2,
                                new CellRect(area), false));
                        break;
                    }
                }
                ar = new AtomicCell(parser.getCell(row - 1, col));
                ar.setProperty((byte) 54);
                ar.setValue(emptyBd);
                cmds.add(ar);
            }
            break;

        // For 54 the neighbour below loses its top side, 53, or, when it starts a merged area,
        // that area's whole top edge (setting 1).
        case 54:
            if (row < parser.getRowCount()) {
                tmpCp = parser.getCellProperty(row + 1, col);
                if (tmpCp.getTBStyle() == 0)
                    break;
                if ((activeCp.getBBStyle() == tmpCp.getTBStyle()) &&
                        (activeCp.getBBColor() == tmpCp.getTBColor()) &&
                        (activeCp.getBBWidth() == tmpCp.getTBWidth()))
                    break;

                // 若处于归并区域
                Area area = parser.getInMergedArea(row + 1, col, editControl.getMergedAreas());
                if (careMerge && area != null) {
                    int beginRow = area.getBeginRow();
                    if (beginRow == row + 1) {
                        cmds.addAll(getSetBorder(emptyBd,
                                (byte) 1,
                                new CellRect(area), false));
                        break;
                    }
                }
                // 要操作的单元格
                ar = new AtomicCell(parser.getCell(row + 1, col));
                ar.setProperty((byte) 53);
                ar.setValue(emptyBd);
                cmds.add(ar);
            }
            break;
        }

        // The requested side is always set on the cell itself, even when no neighbour command was
        // needed. An unknown property code reaches only this step.
        ar = new AtomicCell(parser.getCell(row, col));
        ar.setProperty(property);
        ar.setValue(border);
        cmds.add(ar);
        return cmds;
    }

    /**
     * 返回操作单元格属性的原子命令集。
     * @param nc, 要画边线的单元格。
     * @param property, 要设置的边线属性。
     * @param border, 设置的边线。
     * @return 单元格格式属性修改的原子命令集。
     */
    public Vector getBorderAtomics(NormalCell nc, byte property, BorderDefine border) {
        // Merged neighbours are handled by default.
        return getBorderAtomics(nc, property, border, true);
    }

    private BorderDefine getBottomBorder(CellLocation cp) {
        return getBottomBorder(cp.getRow(), cp.getCol());
    }

    /**
     * The cell at (r,c) must exist, because its property is read without a null check; the result
     * is a fresh BorderDefine holding the cell's bottom side.
     */
    private BorderDefine getBottomBorder(int r, int c) {
        BorderDefine bd = new BorderDefine();
        NormalCell nc = (NormalCell) editControl.gex.getCell(r, c);
        CellProperty cp = nc.getCellProperty();
        bd.setColor(cp.getBBColor());
        bd.setStyle(cp.getBBStyle());
        bd.setWidth(cp.getBBWidth());
        return bd;
    }

    /**
     * 得到选取的区域的字节集合。
     * @param type, 类型。1 单元格，3 行，4 列。
     * @return 字节集合。这个方法返回的 Map 的 Key 有：
     *     0   : 单元格值。
     *     1   : 单元格表达式。
     *     101 : 行高。
     *     100 : 列宽。
     */
    private IByteMap getSelectionProperty(byte type) {
        // Type 1 reads the display cell and returns null when there is none, which makes
        // getProperty return null. Types 3 and 4 read only the first selected row or column and
        // leave the map empty when none is selected.
        IByteMap bm = new ByteMap();
        switch (type) {
        case 1:
            NormalCell nc = getDisplayCell();
            if (nc == null)
                return null;
            bm.put((byte) 0, nc.getValue());
            bm.put((byte) 1, nc.getExpString());
            break;

        case 3:
            if (!selectedRows.isEmpty()) {
                RowCell rc = (RowCell) editControl.gex.getRowCell((Integer)
                        selectedRows.get(0));
                bm.put((byte) 101, new Float(rc.getHeight()));
            }
            break;

        case 4:
            if (!selectedCols.isEmpty()) {
                ColCell cc = (ColCell) editControl.gex.getColCell((Integer)
                        selectedCols.get(0));
                bm.put((byte) 100, new Float(cc.getWidth()));
            }
            break;
        }
        return bm;
    }

    private IByteMap getSelectionByteMap(byte type) {
        IByteMap bm = new ByteMap();
        switch (type) {
        case 1:
            NormalCell nc = getDisplayCell();
            if (nc == null)
                return null;
            CellProperty cp = (CellProperty) nc.getCellProperty();
            bm = GMGex.getCellByteMap(cp);
            break;

        case 3:
            RowCell rc = (RowCell) editControl.gex.getRowCell((Integer)
                    selectedRows.get(0));
            bm.put((byte) 3, new Float(rc.getHeight()));
            break;

        case 4:
            ColCell cc = (ColCell) editControl.gex.getColCell((Integer)
                    selectedCols.get(0));
            bm.put((byte) 4, new Float(cc.getWidth()));
            break;
        }
        return bm;
    }

    /**
     * The cast needs the first mouse listener on the content panel to be a CellSelectListener.
     * shiftCells uses it for used-cell counts and block moves.
     */
    private CellSelectListener getCellSelectListener() {
        return (CellSelectListener) editControl.getContentPanel().
                getMouseListeners()[0];
    }

    /**
     * Returns the same object as getEditControl.
     */
    public GexControl getComponent() {
        return editControl;
    }

    /**
     * Unlike the other side getters, this checks for a missing cell and then returns a default
     * BorderDefine.
     */
    private BorderDefine getDiagonalBorder(int r, int c) {
        BorderDefine bd = new BorderDefine();
        CalcNormalCell nc = (CalcNormalCell) editControl.gex.getCell(r, c);
        if (nc != null) {
            bd.setColor(nc.getCellProperty().getDiagonalColor());
            bd.setStyle(nc.getCellProperty().getDiagonalStyle());
            bd.setWidth(nc.getCellProperty().getDiagonalWidth());
        }
        return bd;
    }

    private BorderDefine getDiagonalBorder(CellLocation cp) {
        return getDiagonalBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 返回选取区域中用来显示的单元格。
     * @return 选取区域中用来显示的单元格。没有时返回空。
     * @see getProperty
     */
    public NormalCell getDisplayCell() {
        // Scans the first rectangle row by row and returns the first non-null cell. An exception
        // from getCell, such as for a position outside the sheet, is ignored and the scan goes on.
        if (isSelectionEmpty()) {
            return null;
        }
        CellRect cr = (CellRect) selectedRects.get(0);
        // 取cr中第一个不为空的格子
        NormalCell nc = null;
        for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
            for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
                try {
                    nc = (NormalCell) editControl.gex.getCell(r, c);
                } catch (Exception x) {
                }
                if (nc != null) {
                    return nc;
                }
            }
        }
        return null;
    }

    /**
     * 获得显示单元格在格子实际的属性。
     * @return 实际的属性。
     */
    public IByteMap getDisplayProperty() {
        // The cell's own map is the base. Row and column maps are merged over it according to
        // selectState, so a key present in both takes the header's value. An unknown state returns
        // null.
        IByteMap bm = null, temp = null;
        NormalCell nc = getDisplayCell();
        switch (selectState) {
        case 1:

            bm = GMGex.getCellByteMap(nc);
            break;

        // State 2 merges the first selected row's map and then the first selected column's map, so
        // for a shared key the column wins.
        case 2:
            bm = GMGex.getCellByteMap(nc);
            if (bm != null) {
                RowCell rc = (RowCell) editControl.gex.getRowCell((Integer)
                        selectedRows.get(0));
                ColCell cc = (ColCell) editControl.gex.getColCell((Integer)
                        selectedCols.get(0));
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
                RowCell rc = (RowCell) editControl.gex.getRowCell((Integer)
                        selectedRows.get(0));
                temp = GMGex.getCellByteMap(rc);
                if (temp != null) {
                    bm.putAll(temp);
                }
            }
            break;

        case 4:
            bm = GMGex.getCellByteMap(nc);
            if (bm != null) {
                ColCell cc = (ColCell) editControl.gex.getColCell((Integer)
                        selectedCols.get(0));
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
     * 返回格子编辑界面。
     * @return  格子编辑界面。
     */
    public GexControl getEditControl() {
        return editControl;
    }

    /**
     * 返回格子编辑的侦听器。
     * @return 事件的监听者。
     */
    public IEditorListener getGexListener() {
        return gexListener;
    }

    /**
     * 插入一个选中区域的列。
     * @param insertBefore, 是否在开始插入。
     * @param rect, 区域。
     */
    public IAtomicCmd getInsertCol(boolean insertBefore, CellRect rect) {
        // Only builds the command: type 2 inserts before the rectangle and type 8 after it. The
        // template is a clone of the header of the rectangle's first column.
        AtomicGex aq = new AtomicGex(editControl);

        // 设置AtomicGex属性。
        if (insertBefore) { //在开始插入
            aq.setType((byte) 2);
        }
        else { //在后面插入
            aq.setType((byte) 8);
        }

        aq.setRect(rect);
        // The inserted columns take their settings from this single cloned header.
        ArrayList oneColCells = getColHeaderCells(rect.getBeginCol());
        aq.setValue(oneColCells); //插入列的样板

        return aq;
    }

    /**
     * 插入一个选中区域的行。
     * @param insertBefore, 是否在开始插入。
     * @param rect, 区域。
     */
    public AtomicGex getInsertRow(boolean insertBefore, CellRect rect) {
        // Row counterpart of getInsertCol: type 1 inserts before and type 7 after, with the first
        // row's header cloned as the template.
        AtomicGex aq = new AtomicGex(editControl);
        if (insertBefore) {

            aq.setType((byte) 1);
        }
        else {
            aq.setType((byte) 7);
        }

        ArrayList oneRowCells = getRowHeaderCells(rect.getBeginRow());
        aq.setValue(oneRowCells); //插入行的样板
        aq.setRect(rect); //插入位置的区域
        return aq;
    }

    private BorderDefine getLeftBorder(CellLocation cp) {
        return getLeftBorder(cp.getRow(), cp.getCol());
    }

    /**
     * The cell at (r,c) must exist; its left side is copied into a new BorderDefine.
     */
    private BorderDefine getLeftBorder(int r, int c) {
        BorderDefine bd = new BorderDefine();
        CellProperty cp = ( (NormalCell) editControl.gex.getCell(r, c)).
                          getCellProperty();
        bd.setColor(cp.getLBColor());
        bd.setStyle(cp.getLBStyle());
        bd.setWidth(cp.getLBWidth());
        return bd;
    }

    /**
     * Narrows the rectangle to the part a border setting touches and returns either the cells or
     * their positions. The two lists are filled in step, so index i of one matches index i of the
     * other. Settings 0, 8, 9 and 10 use the whole rectangle.
     */
    private Vector collectRectCells(CellRect rect, byte setting,
                                    boolean getCells) {
        if (null == rect)
            return null;

        Vector cells = new Vector();
        Vector poss = new Vector();
        int RB = rect.getBeginRow(); //区域起始行
        int RE = rect.getEndRow(); //区域结束行
        int CB = rect.getBeginCol(); //区域起始列
        int CE = rect.getEndCol(); //区域结束列

        if (setting == 1) { //顶行
            RE = RB;
        }
        else if (setting == 2) { //底行
            RB = RE;
        }
        else if (setting == 3) { //左列
            CE = CB;
        }
        else if (setting == 4) { //右列
            CB = CE;
        }
        else if (setting == 5) { //行间线
            // For inner horizontal lines the last row is dropped. Rows 2-4 give rows 2-3, whose
            // bottom sides are the lines between rows.
            RE = rect.getEndRow() - 1;
        }
        else if (setting == 6) { //列间线
            CE = rect.getEndCol() - 1;
        }

        CellLocation cp;
        NormalCell nc;
        for (int r = RB; r <= RE; r++) {
            for (int c = CB; c <= CE; c++) {
                cp = new CellLocation(r, c);
                nc = (NormalCell)editControl.gex.getCell(r, c);
                // A cell object seen at an earlier position is not added again. Settings 5 and 6
                // drop null cells, while the other settings keep only the first null, because
                // contains(null) is true after that.
                if(!cells.contains(nc)   && ((setting != 5 && setting != 6) || nc != null)) {
                    cells.add(nc);
                    poss.add(cp);
                }
            }
        }
        // getRectCells takes the cells and getRectPositions takes the positions, from the same
        // scan.
        if (getCells)
            return cells;
        else
            return poss;
    }

    /**
     * Linear search for the group with the given level pair; null means the other side has no such
     * pair.
     */
    private LevelMatrix findLevelMatrix(ArrayList list, int rowLevel, int colLevel){
        for(int i = 0; i < list.size(); i++) {
            LevelMatrix matrix = (LevelMatrix)list.get(i);
            if(matrix.rowLevel == rowLevel && matrix.colLevel == colLevel) {
                return matrix;
            }
        }
        return null;
    }

    /**
     * Groups every pair of row header and column header by its (row level, column level) pair.
     * Each group keeps the distinct rows and columns in first-seen order. For example, row levels
     * [1,2] with column levels [1] give groups (1,1) with rows [0] and (2,1) with rows [1].
     */
    private ArrayList buildLevelMatrices(ArrayList rowCells, ArrayList colCells, boolean index) {
        ArrayList matrixList = new ArrayList();

        int rowLevel = -1;
        int colLevel = -1;

        for(int i = 0; i < rowCells.size(); i++) {
            RowCell rowCell = (RowCell)rowCells.get(i);
            rowLevel = rowCell.getLevel();
            for(int j = 0; j < colCells.size(); j++) {
                ColCell colCell = (ColCell)colCells.get(j);
                colLevel = colCell.getLevel();

                LevelMatrix matrix = findLevelMatrix(matrixList, rowLevel, colLevel);
                if(matrix == null) {
                    matrix = new LevelMatrix(rowLevel, colLevel);
                    matrixList.add(matrix);
                }

                //index 表示只使用清单中的位置作为级别矩阵
                int row = index ? i : rowCell.getRow();
                // index is true for the copied source, whose positions address the copied matrix,
                // and false for the target, whose positions are real sheet numbers.
                int col = index ? j : colCell.getCol();

                // Rows and columns are kept as separate lists, so a group stands for the cross
                // product of its rows and columns.
                if(!matrix.rows.containsInt(row)) {
                    matrix.rows.addInt(row);
                }

                if(!matrix.cols.containsInt(col)) {
                    matrix.cols.addInt(col);
                }
            }
        }
        return matrixList;
    }

    /**
     * One level group: the row level and column level it stands for, and the rows and columns that
     * carry that pair.
     */
    class LevelMatrix {
        int rowLevel, colLevel;
        IntArrayList rows = new IntArrayList(), cols = new IntArrayList();

        public LevelMatrix(int rowLevel, int colLevel) {
            this.rowLevel = rowLevel;
            this.colLevel = colLevel;
        }
    }

    /**
     * data must not be empty, because element 0 seeds the result. Callers check for an empty
     * selection first.
     */
    private int maxValue(Vector data) {
        int max = ((Number) data.get(0)).intValue();
        int v;
        for (int i = 0; i < data.size(); i++) {
            v = ((Number) data.get(i)).intValue();
            if (v > max)
                max = v;
        }
        return max;
    }

    /**
     * Same precondition as maxValue: element 0 seeds the minimum.
     */
    private int minValue(Vector data) {
        int min = ((Number) data.get(0)).intValue();
        int v;
        for (int i = 0; i < data.size(); i++) {
            v = ((Number) data.get(i)).intValue();
            if (v < min)
                min = v;
        }
        return min;
    }

    /**
     * Like getDisplayProperty, but built from getSelectionProperty: the value and expression of
     * the display cell, plus the height of the first selected row and the width of the first
     * selected column where selectState calls for them. No display cell gives null even for row or
     * column selections.
     */
    public IByteMap getProperty() {
        IByteMap bm = null;
        switch (selectState) {
        case 1:

            bm = copyByteMap(this.getSelectionProperty((byte) 1));
            break;

        case 2:

            bm = copyByteMap(this.getSelectionProperty((byte) 1));
            if (bm != null) {
                bm.putAll(this.getSelectionProperty((byte) 3));
                bm.putAll(this.getSelectionProperty((byte) 4));
            }

            break;

        case 3:

            bm = copyByteMap(this.getSelectionProperty((byte) 1));
            if (bm != null) {
                bm.putAll(this.getSelectionProperty((byte) 3));
            }

            break;

        case 4:

            bm = copyByteMap(this.getSelectionProperty((byte) 1));
            if (bm != null) {
                bm.putAll(this.getSelectionProperty((byte) 4));
            }
            break;
        }
        return bm;
    }

    /**
     * 返回区域边上所有的某一边。
     * @param rect 区域。
     * @param setting 指定的位置。
     */
    public BorderDefine getRectBorder(CellRect rect, byte setting) {
        // Returns the border shared by the whole chosen side of the rectangle, or null as soon as
        // one cell differs. For setting 1 every cell in the top row must have the same top side as
        // the top-left cell.
        if (null == rect)
            return null;
        BorderDefine border = null;
        BorderDefine TB, BB, LB, RB;
        int r, c;

        switch (setting) {
        case 1: //返回顶边线
            border = getTopBorder(rect.getLeftTopPos());
            for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                TB = getTopBorder(rect.getBeginRow(), c);
                if (!TB.equals(border))
                    return null;
            }
            break;

        case 2: //底边线
            border = getBottomBorder(rect.getLeftBottomPos());
            for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                BB = getBottomBorder(rect.getEndRow(), c);
                if (!BB.equals(border))
                    return null;
            }
            break;

        case 3: //左边线
            border = getLeftBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                LB = getLeftBorder(r, rect.getBeginCol());
                if (!LB.equals(border))
                    return null;
            }
            break;

        case 4: //右边线
            border = getRightBorder(rect.getRightTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                RB = getRightBorder(r, rect.getEndCol());
                if (!RB.equals(border))
                    return null;
            }
            break;

        case 5: //行间线
            // Inner horizontal lines: the bottom sides of all rows except the last must equal the
            // top-left cell's bottom side.
            border = getBottomBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r < rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    BB = getBottomBorder(r, c);
                    if (!BB.equals(border))
                        return null;
                }
            }
            break;

        case 6: //列间线
            border = getRightBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c < rect.getEndCol(); c++) {
                    RB = getRightBorder(r, c);
                    if (!RB.equals(border))
                        return null;
                }
            }

            break;

        // The outer frame is uniform only when each side is uniform on its own and all four sides
        // are equal to each other.
        case 8: //外框
            border = getTopBorder(rect.getLeftTopPos());
            TB = getRectBorder(rect, (byte) 1);
            border = TB;
            if (TB == null)
                return null;
            BB = getRectBorder(rect, (byte) 2);
            if (BB == null || !BB.equals(TB))
                return null;
            LB = getRectBorder(rect, (byte) 3);
            if (LB == null || !LB.equals(BB))
                return null;
            RB = getRectBorder(rect, (byte) 4);
            if (RB == null || !RB.equals(LB))
                return null;
            break;

        case 9: //所有的边线
            // Every side of every cell must equal the top-left cell's top side.
            border = getTopBorder(rect.getLeftTopPos());
            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    TB = getTopBorder(r, c);
                    if (!TB.equals(border))
                        return null;
                    BB = getBottomBorder(r, c);
                    if (!BB.equals(border))
                        return null;
                    LB = getLeftBorder(r, c);
                    if (!LB.equals(border))
                        return null;
                    RB = getRightBorder(r, c);
                    if (!RB.equals(border))
                        return null;
                }
            }
            break;

        case 10: //斜线
            // Diagonals are compared with the null-safe getter, so missing cells count as a
            // default border.
            border = getDiagonalBorder(rect.getLeftTopPos());

            for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {

                for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                    TB = getDiagonalBorder(r, c);

                    if (!TB.equals(border))
                        return null;
                }

            }
            break;
        }
        // A clone is returned, so callers cannot change the BorderDefine objects built here.
        return (BorderDefine) border.clone();
    }

    /**
     * 取选定区域中的单元格。
     * @param rect, 要取的区域。
     * @param setting, 取得方式。
     * @return 选定区域中的单元格。
     */
    public Vector getRectCells(CellRect rect, byte setting) {
        return this.collectRectCells(rect, setting, true);
    }

    /**
     * 返回指定区域中的单元格的位置。
     * @param rect,区域。
     * @param setting,类型。
     */
    private Vector getRectPositions(CellRect rect, byte setting){
        return this.collectRectCells(rect, setting, false);
    }

    /**
     * 取得区域某一方要设置的边线。
     * @param settingBorder, 要设的边线定义。
     * @param rect, 区域。
     * @param setting, 设位置。
     * @return 与区域现有边线相同时返回无边线，否则返回要设的边线定义。
     */
    public BorderDefine getRectSetBorder(BorderDefine settingBorder, CellRect rect,
                                				byte setting) {
        // Makes border buttons toggle. Setting 0 always gives no border. If the side already
        // carries exactly settingBorder everywhere, the result is no border, so applying it twice
        // removes it. Otherwise, including mixed sides, settingBorder is returned.
        BorderDefine noneBorder = new BorderDefine();
        noneBorder.setStyle((byte) 0);

        if (setting == 0)
            return noneBorder;

        BorderDefine publicBorder = this.getRectBorder(rect, setting);
        if (publicBorder == null)
            return settingBorder;
        if (settingBorder.equals(publicBorder))
            return noneBorder;
        return settingBorder;
    }

    private BorderDefine getRightBorder(CellLocation cp) {
        return getRightBorder(cp.getRow(), cp.getCol());
    }

    /**
     * The cell at (r,c) must exist; its right side is copied into a new BorderDefine.
     */
    private BorderDefine getRightBorder(int r, int c) {
        BorderDefine bd = new BorderDefine();
        CellProperty cp = ( (NormalCell) editControl.gex.getCell(r, c)).
                          getCellProperty();
        bd.setColor(cp.getRBColor());
        bd.setStyle(cp.getRBStyle());
        bd.setWidth(cp.getRBWidth());
        return bd;
    }

    private Matrix getRectMatrix(CellRect rect) {
        return GMGex.getMatrixCells(editControl.gex,
                                            (CellRect) rect);
    }

    /**
     * 返回拖动选择的区域。
     * @return 拖动选择的区域。没有选择时返回空。
     */
    public CellRect getSelectedRect() {
        // Only the first rectangle is returned, even when several are selected.
        if (selectedRects == null || selectedRects.isEmpty()) {
            return null;
        }
        CellRect r = (CellRect) selectedRects.get(0);
        return r;
    }

    /**
     * 取得选中的多个拖动区域。
     */
    public Vector getSelectedRects() {
        // The live shared vector is returned, so changes made by the caller change this editor's
        // selection.
        return selectedRects;
    }

    /**
     * Builds border commands for one setting over a rectangle. Hidden and null positions are
     * skipped, and each remaining position goes through getBorderAtomics, which also clears the
     * neighbours' facing sides. A style of -11 returns null, and addSetBorder skips a null result.
     */
    public Vector getSetBorder(BorderDefine border, byte setting,
                                		CellRect rect, boolean careMerge) {
        Vector cmds = new Vector();

        if (border.getStyle() == -11) {
            return null;
        }
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        Vector poss;
        CellLocation cp;
        switch (setting) {

        // Settings 9 and 0 set all four sides of every position, with 0 taking its border from the
        // caller like 9.
        case 9: //画框
        case 0: // 取消
            poss = getRectPositions(rect, setting);
            for (int i = 0; i < poss.size(); i++) {
                cp = (CellLocation) poss.get(i);
                if (isCellIgnoreable(parser, cp))
                    continue;
                NormalCell bc;
                bc = parser.getCell(cp.getRow(), cp.getCol());
                cmds.addAll(getBorderAtomics(bc, (byte) 53,
                                      border, careMerge));
                cmds.addAll(getBorderAtomics(bc, (byte) 54,
                                      border, careMerge));
                cmds.addAll(getBorderAtomics(bc, (byte) 51,
                                      border, careMerge));
                cmds.addAll(getBorderAtomics(bc, (byte) 52,
                                      border, careMerge));
            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5: //行间
        case 6: //列间

            poss = this.getRectPositions(rect, setting);
            if (poss == null)
                return cmds;
            // Side codes: 1 gives 53 and 3 gives 51. 2 and 5 give 54, because inner horizontal
            // lines are the bottom sides of all rows but the last. 4 and 6 give 52 for the same
            // reason with columns.
            byte setType = 0;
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
            if (setting == 4
                || setting == 6) {
                setType = 52;
            }

            for (int i = 0; i < poss.size(); i++) {
                cp = (CellLocation) poss.get(i);
                if (isCellIgnoreable(parser, cp))
                    continue;
                cmds.addAll(this.getBorderAtomics(parser.getCell(cp.getRow(), cp.getCol()), setType,
                        border, careMerge));
            }
            break;

        // The frame is four single-side calls through the overload with careMerge true, whatever
        // careMerge this call received.
        case 8:
            Vector cmd = getSetBorder(border, (byte) 1, rect);
            cmds.addAll(cmd);

            cmd = getSetBorder(border, (byte) 2, rect);
            cmds.addAll(cmd);

            cmd = getSetBorder(border, (byte) 3, rect);
            cmds.addAll(cmd);

            cmd = getSetBorder(border, (byte) 4, rect);
            cmds.addAll(cmd);
            break;
        default:
        }
        return cmds;
    }

    public Vector getSetBorder(BorderDefine border, byte setting,
                            		CellRect rect) {
        // Merged neighbours are handled by default.
        return getSetBorder(border, setting, rect, true);
    }

    private BorderDefine getTopBorder(CellLocation cp) {
        return getTopBorder(cp.getRow(), cp.getCol());
    }

    /**
     * The cell at (r,c) must exist; its top side is copied into a new BorderDefine.
     */
    private BorderDefine getTopBorder(int r, int c) {
        BorderDefine bd = new BorderDefine();
        CellProperty cp = ( (NormalCell) editControl.gex.getCell(r, c)).
                          getCellProperty();
        bd.setColor(cp.getTBColor());
        bd.setStyle(cp.getTBStyle());
        bd.setWidth(cp.getTBWidth());
        return bd;
    }

    // 下右方向移动格子
    private void shiftCells(byte key, CellRect rect) {
        rect.getBeginCol();
        rect.getBeginRow();
        CellRect srcRect;
        CellRect tarRect;
        int maxUsedCol;
        int maxUsedRow;
        // Moves the occupied block that begins at the rectangle one rectangle-width right, or one
        // rectangle-height down. An unrecognised key moves nothing.
        switch (key) {
        case HK_CTRL_INSERT: //向右推移
            // Finds the largest used-column value over the rectangle's rows. Nothing moves when no
            // row reaches the rectangle's first column.
            maxUsedCol = 0;
            for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                int usedCol = getCellSelectListener().getUsedCols(r);
                if (usedCol > maxUsedCol)
                    maxUsedCol = usedCol;
            }
            if (maxUsedCol >= rect.getBeginCol()) {
                // Example: rect rows 2-3 and columns 3-4 with the largest used column 6. The
                // source is columns 3-6, four wide, and the target starts at column 5, so columns
                // 5-8 receive it and columns 3-4 are freed.
                srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(),
                                       rect.getRowCount(),
                                       maxUsedCol - rect.getBeginCol() + 1);
                tarRect = new CellRect(rect.getBeginRow(), rect.getEndCol() + 1,
                                       rect.getRowCount(),
                                       maxUsedCol - rect.getBeginCol() + 1);
                getCellSelectListener().moveRect(srcRect, tarRect, false);
            }
            break;
        case PASTE_OPTION_PUSH_BOTTOM: //向下推移
            // Same as the right push, with the largest used-row value over the rectangle's
            // columns. For rect rows 4-5 with used rows up to 7, rows 4-7 move to rows 6-9.
            maxUsedRow = 0;
            for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                int usedRow = getCellSelectListener().getUsedRows(c);
                if (usedRow > maxUsedRow)
                    maxUsedRow = usedRow;
            }
            if (maxUsedRow >= rect.getBeginRow()) {
                srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(),
                                       maxUsedRow - rect.getBeginRow() + 1,
                                       rect.getColCount());
                tarRect = new CellRect(rect.getEndRow() + 1, rect.getBeginCol(),
                                       maxUsedRow - rect.getBeginRow() + 1,
                                       rect.getColCount());
                getCellSelectListener().moveRect(srcRect, tarRect, false);
            }
            break;
        }
    }

    // 按热键移动选中区域的单元格
    public void hotKeyInsert(byte key) {
        CellLocation activeCell = editControl.getActiveCell();
        if (activeCell == null)
            return;

        CellRect rect = null;
        // 获得选择区域
        if (editControl.getSelectedAreas().size() > 0) {
            // The rectangle comes from the control's first selected area, not from selectedRects.
            // The active-cell check comes first, and with no active cell the method returns at
            // once.
            Area a = (Area) editControl.getSelectedArea(0);
            rect = new CellRect(a);
        }

        // 执行移动
        shiftCells(key, rect);
    }

    /**
     * Only row and column headers change; any other object is ignored.
     */
    private void applyDefaultSize(Object ic) {
        if (ic instanceof RowCell) {
            RowCell rc = (RowCell) ic;
            rc.setHeight(ConfigOptions.fRowHeight);
        } else if (ic instanceof ColCell) {
            ColCell cc = (ColCell) ic;
            cc.setWidth(ConfigOptions.fColWidth);
        }
    }

    /**
     * Row and column numbers start at 1 and run to the current counts.
     */
    private void applyDefaultSizes() {
        int rows = editControl.gex.getRowCount();
        int cols = editControl.gex.getColCount();
        RowCell rc;
        ColCell cc;
        for (int r = 1; r <= rows; r++) {
            rc = (RowCell) editControl.gex.getRowCell(r);
            applyDefaultSize(rc);
        }
        for (int c = 1; c <= cols; c++) {
            cc = (ColCell) editControl.gex.getColCell(c);
            applyDefaultSize(cc);
        }
    }

    /**
     * 插入列操作。
     * @param insertBefore, 是否在开始插入。
     * @return boolean true 插入成功， false 插入不成功。
     */
    public boolean insertCol(boolean insertBefore) {
        CellRect rect;
        if (isSelectionEmpty()) {
            // With no selection, one column is inserted at column 1, spanning every row.
            rect = new CellRect(1, 1, editControl.gex.getRowCount(), 1);
        }
        else {
            if (this.hasMultipleRects()) {
                JOptionPane.showMessageDialog(GV.appFrame,
                                              messages.getMessage("gexeditor.cantinsert")); //不能为多个区域分别插入列。
                return false;
            }
            rect = getSelectedRect();
        }

        return this.insertCol(rect, insertBefore);
    }

    /**
     * 插入列操作。
     * @param insertBefore, 是否在开始插入。
     * @return boolean true 插入成功， false 插入不成功。
     */
    public boolean insertCol(CellRect rect,boolean insertBefore) {
        // The insertion runs at once and always reports success.
        this.undoManager.doing(this.getInsertCol(insertBefore, rect));
        return true;
    }

    /**
     * 插入行操作。
     * @param insertBefore, 是否在开始插入。
     * @return boolean true 插入成功， false 插入不成功。
     */
    public boolean insertRow(CellRect rect, boolean insertBefore) {
        // The insertion runs at once and always reports success.
        this.undoManager.doing(this.getInsertRow(insertBefore,rect));
        return true;
    }

    /**
     * 插入行操作。
     * @param insertBefore, 是否在开始插入。
     * @return boolean true 插入成功， false 插入不成功。
     */
    public boolean insertRow(boolean insertBefore) {
        int cc = editControl.gex.getColCount();

        CellRect rect;
        if (isSelectionEmpty()) {

            // With no selection, one row is inserted at row 1, spanning every column.
            rect = new CellRect(1, 1, 1, cc);
        }
        else {
            if (this.hasMultipleRects()) {
                JOptionPane.showMessageDialog(GV.appFrame,
                                              messages.getMessage("gexeditor.cantinsert")); //不能为多个区域分别插入行。
                return false;
            }

            rect = getSelectedRect();
        }

        return this.insertRow(rect, insertBefore);
    }

    /**
     * 判断单元格是否可以忽略不处理，例如隐藏的单元格
     */
    public boolean isCellIgnoreable(CellSetParser parser, int row, int col) {
        // Hidden rows or columns and empty positions are left out of border and property commands.
        if (!parser.isRowVisible(row) || !parser.isColVisible(col)) {
            return true;
        }
        NormalCell cell = (NormalCell) editControl.getCellSet().getCell(row, col);
        if(cell == null) {
            return true;
        }
        return false;
    }

    public boolean isCellIgnoreable(CellSetParser parser, CellLocation cp) {
        return isCellIgnoreable(parser, cp.getRow(), cp.getCol());
    }

    /**
     * 判断是否有多个选定区域。
     */
    private boolean hasMultipleRects() {
        return selectedRects.size() > 1;
    }

    private boolean isSelectionEmpty() {
        return selectedRects.isEmpty();
    }

    /**
     * 判断区域中的单元格是否被归并过了。
     * @param rect: 要判断的区域。
     * @return : true 全部被归并。
     */
    public boolean isRectMerged(CellRect rect) {
        // True when every non-null cell in the rectangle is either the head of a merged area or
        // inside one. A rectangle holding only null cells also counts as merged. mergeRect uses
        // this to decide between merging and unmerging.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        NormalCell cell;
        for (int r = 0; r < rect.getRowCount(); r++)
            for (int c = 0; c < rect.getColCount(); c++) {
                cell = (NormalCell) editControl.getCellSet().getCell(r +
                        rect.getBeginRow(), c + rect.getBeginCol());
                if (cell == null)
                    continue;
                if (!parser.isMerged(cell.getRow(), cell.getCol()) &&
                    !parser.inMergedArea(cell.getRow(), cell.getCol(), editControl.getMergedAreas()))
                    return false;
            }
        return true;
    }

    /**
     * 级别粘贴的命令。
     * @param pasteFormat: 是否粘贴格式
     */
    public boolean levelPaste(boolean pasteFormat) {
        // Level paste copies from the stored CellSelection only between target cells whose row and
        // column header levels match a source group. Target headers come from the visible rows and
        // columns of the first selected rectangle.
        CellRect rect = getSelectedRect();
        if (rect == null) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.selecttarget")); //没有选择粘贴的地方。
            return false;
        }
        CellSelection cs = GV.cellSelection;
        if (cs == null)
            return false;
        ICellSet srcCellSet = cs.srcCellSet;

        CellSet cellSet = editControl.getCellSet();
        CellSetParser csp = new CellSetParser(cellSet);

        Matrix fromMatrix = cs.matrix;
        // Selections without header lists cannot be matched by level, so nothing is pasted.
        if (cs.rowHeaderList == null || cs.colHeaderList == null)
            return false;

        ArrayList rowCells = cs.rowHeaderList;
        ArrayList colCells = cs.colHeaderList;

        //源的级别矩阵
        ArrayList srcList = this.buildLevelMatrices(rowCells, colCells, true);

        //目标级别矩阵
        rowCells = new ArrayList();
        colCells = new ArrayList();

        for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
            if (!csp.isRowVisible(row))continue;

            rowCells.add(cellSet.getRowCell(row));
        }

        for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
            if (!csp.isColVisible(col))continue;

            colCells.add(cellSet.getColCell(col));
        }

        // Target groups use real sheet numbers, because fillLevelCells writes into the sheet at
        // those positions.
        ArrayList tarList = this.buildLevelMatrices(rowCells, colCells, false);

        Vector cmds = new Vector();
        LevelMatrix from, to;
        for (int i = 0; i < tarList.size(); i++) {
            to = (LevelMatrix) tarList.get(i);
            // A target level pair that has no source group is left untouched.
            from = this.findLevelMatrix(srcList, to.rowLevel, to.colLevel);
            if (from == null) {
                continue;
            }

            if (!this.fillLevelCells(from, to, fromMatrix, cmds,csp, pasteFormat))
                return false;
        }

        //没有可粘贴的内容
        if (cmds.isEmpty()) {
            // No command means nothing matched, and the result is false, without an undo entry.
            return false;
        }
        this.executeCmd(cmds);
        //粘贴完后，可能会使加载进来的区域归并
        GVGex.gexEditor.getComponent().resetMergedAreas();
        // The merged areas of the global GVGex.gexEditor are rebuilt after the commands run, since
        // pasted cells can carry merges, and then the stored selection is shown again.
        editControl.resetCellSelection(cs);
        return true;
    }

    /**
     * 单元格归并。
     * @return 是否成功。
     */
    public boolean merge() {
        // Merges or unmerges the live selection vector.
        Vector selectedRects = getSelectedRects();
        return mergeRect(selectedRects);
    }

    /**
     * 归并区域。
     * @return 是否成功。
     */
    public boolean mergeRect(Vector rects) {
        // A lone one-cell rectangle returns false without a message. Among several rectangles,
        // one-cell ones are skipped.
        if (rects == null || rects.size() == 0) {
            JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.selectrect"));
            return false;
        }

        //只划取一个格子
        if (rects.size() == 1) {
            CellRect rect = (CellRect)rects.get(0);
            if (rect.getBeginRow() == rect.getEndRow() &&
                rect.getBeginCol() == rect.getEndCol()) {
                return false;
            }
        }

        // Each rectangle is executed on its own, so when rectangle i fails canMergeRect, the ones
        // before it stay merged and the result is i > 0.
        for (int i = 0; i < rects.size(); i++) {
            Vector cmds = new Vector();
            CellRect rect = (CellRect) rects.get(i);

            //区域只有一个单元格,跳过
            if (rect.getRowCount() == 1 && rect.getColCount() == 1) {
                continue;
            }

            if (!this.canMergeRect(rect)) {
                JOptionPane.showMessageDialog(GV.appFrame,
                                              mergeErrorMessage,
                                              messages.getMessage("gexeditor.prompt"),
                                              JOptionPane.WARNING_MESSAGE);

                //归并失败时，如果已经归并成功第一个则认为成功
                return i > 0;
            }

            NormalCell cell;
            AtomicCell cmd;
            int[] counts;
            // 如果已经是一个归并区,则取消归并，否则归并区域
            if (this.isRectMerged(rect)) {
                // Already merged: every cell gets property 79 with counts {1,1}, which undoes the
                // merge.
                for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol();c++) {
                        cell = (NormalCell) editControl.getCellSet().getCell(r,c);
                        cmd = new AtomicCell(cell);
                        cmd.setProperty((byte) 79);
                        counts = new int[] {1, 1};
                        cmd.setValue(counts);
                        cmds.add(cmd);
                    }
                }
            }
            else {
                for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++)
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol();
                         c++) {
                        cell = (NormalCell) editControl.getCellSet().getCell(r,
                            c);
                        cmd = new AtomicCell(cell);
                        // The top-left cell gets property 79 with the rectangle's row and column
                        // counts. For a 2x3 rectangle the counts are {2,3}, and every other cell
                        // has its expression cleared.
                        if (r == rect.getBeginRow() && c == rect.getBeginCol()) {
                            cmd.setProperty((byte) 79);
                            counts = new int[] {rect.getRowCount(), rect.getColCount()};
                            cmd.setValue(counts);
                        }
                        else {
                            cmd.setProperty((byte) 1);
                            cmd.setValue(null);
                        }
                        cmds.add(cmd);
                    }

                // The parser reads the sheet before any merge command runs, so the edge cells are
                // compared in their current state.
                CellSetParser parser = new CellSetParser(editControl.gex);
                int row = rect.getBeginRow();
                int col = rect.getBeginCol();
                CalcNormalCell leftCell = parser.getCell(row, col);
                // If the left sides down the first column are not all equal to the top-left
                // cell's, each of them is set to style 0 while keeping its own color and width.
                // The right, top and bottom edges below follow the same pattern.
                boolean diffBorder = false;
                CalcNormalCell tmpCell;
                for (int r = rect.getBeginRow() + 1; r <= rect.getEndRow(); r++) {
                    tmpCell = parser.getCell(r, col);
                    if (leftCell.getCellProperty().getLBColor() != tmpCell.getCellProperty().getLBColor() ||
                        leftCell.getCellProperty().getLBStyle() != tmpCell.getCellProperty().getLBStyle() ||
                        leftCell.getCellProperty().getLBWidth() != tmpCell.getCellProperty().getLBWidth()) {

                        diffBorder = true;
                        break;
                    }
                }
                //单元格之间的边线不一致，划边线
                if (diffBorder) {
                    for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                        tmpCell = parser.getCell(r, col);
                        // getBorderAtomics also clears the facing side of each neighbour outside
                        // the rectangle, with the default merge handling.
                        cmds.addAll(getBorderAtomics(tmpCell, (byte) 51,
                            new BorderDefine((byte) 0, tmpCell.getCellProperty().getLBColor(), tmpCell.getCellProperty().getLBWidth())));
                    }
                }

                // Right edge: the right sides down the last column are compared with the top-right
                // cell's.
                row = rect.getBeginRow();
                col = rect.getEndCol();
                CalcNormalCell rightCell = parser.getCell(row, col);
                diffBorder = false;
                for (int r = rect.getBeginRow() + 1; r <= rect.getEndRow(); r++) {
                    tmpCell = parser.getCell(r, col);
                    if (rightCell.getCellProperty().getRBColor() != tmpCell.getCellProperty().getRBColor() ||
                        rightCell.getCellProperty().getRBStyle() != tmpCell.getCellProperty().getRBStyle() ||
                        rightCell.getCellProperty().getRBWidth() != tmpCell.getCellProperty().getRBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                //单元格之间的边线不一致，划边线
                if (diffBorder) {
                    for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                        tmpCell = parser.getCell(r, col);
                        cmds.addAll(getBorderAtomics(tmpCell, (byte) 52,
                            new BorderDefine((byte) 0, tmpCell.getCellProperty().getRBColor(), tmpCell.getCellProperty().getRBWidth())));
                    }
                }

                // Top edge: the top sides along the first row are compared with the top-left
                // cell's.
                row = rect.getBeginRow();
                col = rect.getBeginCol();
                CalcNormalCell topCell = parser.getCell(row, col);
                diffBorder = false;
                for (int c = rect.getBeginCol() + 1; c <= rect.getEndCol(); c++) {
                    tmpCell = parser.getCell(row, c);
                    if (topCell.getCellProperty().getTBColor() != tmpCell.getCellProperty().getTBColor() || topCell.getCellProperty().getTBStyle() != tmpCell.getCellProperty().getTBStyle() ||
                        topCell.getCellProperty().getTBWidth() != tmpCell.getCellProperty().getTBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                //单元格之间的边线不一致，划边线
                if (diffBorder) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                        tmpCell = parser.getCell(row, c);
                        cmds.addAll(getBorderAtomics(tmpCell, (byte) 53,
                            new BorderDefine((byte) 0, tmpCell.getCellProperty().getTBColor(), tmpCell.getCellProperty().getTBWidth())));
                    }
                }

                // Bottom edge: the bottom sides along the last row are compared with the
                // bottom-left cell's.
                row = rect.getEndRow();
                col = rect.getBeginCol();
                CalcNormalCell bottomCell = parser.getCell(row, col);
                diffBorder = false;
                for (int c = rect.getBeginCol() + 1; c <= rect.getEndCol(); c++) {
                    tmpCell = parser.getCell(row, c);
                    if (bottomCell.getCellProperty().getBBColor() != tmpCell.getCellProperty().getBBColor() ||
                        bottomCell.getCellProperty().getBBStyle() != tmpCell.getCellProperty().getBBStyle() ||
                        bottomCell.getCellProperty().getBBWidth() != tmpCell.getCellProperty().getBBWidth()) {
                        diffBorder = true;
                        break;
                    }
                }
                //单元格之间的边线不一致，划边线
                if (diffBorder) {
                    for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                        tmpCell = parser.getCell(row, c);
                        cmds.addAll(getBorderAtomics(tmpCell, (byte) 54,
                            new BorderDefine((byte) 0, tmpCell.getCellProperty().getBBColor(), tmpCell.getCellProperty().getBBWidth())));
                    }
                }
            }
            // The merge and border commands of this rectangle are submitted together, before the
            // next rectangle is checked.
            executeCmd(cmds);
        }
        return true;
    }

    /**
     * 给选中的单元格加注解。
     * @return 是否成功。
     * */
    public boolean note() {
        // Toggles a comment prefix on the expression of each cell in the first selected rectangle.
        // Cells with no expression are skipped, and the result is false when no command was built.
        if (hasMultipleRects()) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.notemore"), messages.getMessage("gexeditor.prompt"),
                                          JOptionPane.WARNING_MESSAGE);
            return false;
        }
        CellRect rect = getSelectedRect();
        Vector cmds = new Vector();
        INormalCell cell;
        AtomicCell ac;
        String exp;
        for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
            for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
                cell = editControl.gex.getCell(row, col);
                ac = new AtomicCell(cell);
                ac.setProperty((byte) 1);
                exp = cell.getExpString();
                if (exp == null)
                    continue;

                //原来已经是//开头表达式,去掉//即为注解的取消
                if (exp.startsWith("//"))
                    exp = exp.substring(2);
                else //注解添加，在表达式前加/
                    exp = "/" + exp;
                // An expression starting with "//" loses those two characters; any other gets one
                // "/" in front. For example, "//x" becomes "x" and "A1" becomes "/A1".
                ac.setValue(exp);
                cmds.add(ac);
            }
        }

        if (cmds.isEmpty())
            return false;
        executeCmd(cmds);
        return true;
    }

    /**
     * 从剪贴板中复制单元格。
     * @param pasteFormat, 是否粘帖格式。
     * @param pasteOption, 粘帖类型。
     * @return boolean true 粘帖成功， false 粘帖不成功。
     */
    public boolean paste(boolean pasteFormat, byte pasteOption) {
        // curRow and curCol stay at 1 for a plain paste, where targetArea is not used.
        int curRow = 1, curCol = 1;

        // For an option paste the selection becomes one cell at the top-left of the current
        // selection, so the inserted space and the paste both start there.
        if (pasteOption != PASTE_OPTION_NORMAL) {
            CellRect cr = getSelectedRect();
            selectedRects.clear();
            curRow = cr.getBeginRow();
            curCol = cr.getBeginCol();
            selectedRects.add(new CellRect(curRow, curCol, 1, 1));
        }
       
        CellRect targetArea;
        // This check can only fail for a plain paste, since an option paste has just reduced the
        // selection to one rectangle.
        if (hasMultipleRects()) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.multipaste"));
            return false;
        }
        targetArea = new CellRect(curRow, curCol, 1, 1);

        if (GVGex.cellSelection != null) {
            Object clip = GVGex.cellSelection.systemClip;
            // The stored cells are pasted only while the clipboard still holds the exact text this
            // editor put there. Otherwise the clipboard text is pasted as plain text.
            if (clip.equals(GM.clipBoard())) {
                // The inserted space matches the copied rectangle. Copying 3x2 cells and pasting
                // with PASTE_OPTION_INSERT_ROW at (5,2) inserts before rows 5-7 and columns 2-3.
                if (pasteOption != PASTE_OPTION_NORMAL) {
                    targetArea.setRowCount(GVGex.cellSelection.rect.getRowCount());
                    targetArea.setColCount(GVGex.cellSelection.rect.getColCount());
                    // resumeCs is true, so GV.cellSelection is put back after the insertion for
                    // pasteCells to read.
                    if(!insertSelected(targetArea, pasteOption, true)){
                        return false;
                    }
                    // optionPaste true stops pasteCells from re-showing the selection after an
                    // option paste.
                    return pasteCells(pasteFormat, true);
                } else {
                    return pasteCells(pasteFormat);
                }
            }
        }
        if (StringUtils.isValidString(GM.clipBoard())) {
            if (pasteOption != PASTE_OPTION_NORMAL) {
                String data = GM.clipBoard();  //默认粘贴区域为matrix范围
                if (StringUtils.isValidString(data)) {
                    // For text, the parsed matrix sets the size of the space to insert, and
                    // pasteText then parses the clipboard again.
                    Matrix matrix = GMGex.string2Matrix(data);
                    targetArea.setRowCount(matrix.getRowSize());
                    targetArea.setColCount(matrix.getColSize());
                    if(!insertSelected(targetArea, pasteOption)){
                        //插入失败，取消粘贴
                        return false;
                    }
                }
            }
            return pasteText();
        }
        return false;
    }

    /**
     * 从剪贴板中复制单元格。
     * @param pasteFormat 是否粘帖格式。
     */
    public boolean paste(boolean pasteFormat) {
        // Plain paste with the format flag as given.
        return paste(pasteFormat, (byte) 0);
    }

    public boolean paste(byte pasteOption) {
        // Option paste that always includes formatting.
        return paste(true, pasteOption);
    }

    /**
     * 粘帖所有的单元格。
     */
    public boolean paste() {
        // Plain paste, format included.
        return paste( (byte) 0);
    }

    private boolean pasteCells(boolean pasteFormat, boolean optionPaste)  {
        // Pastes the stored CellSelection at the first selected rectangle. All commands (any added
        // rows and columns, the merge-checked paste, or the move for a cut) go to undoManager in
        // one call.
        CellSelection cs = GV.cellSelection; //获得要粘贴的内容
        if (cs == null) {
            return false;
        }
        //获得选中的目标区域
        CellRect targetRect = getSelectedRect();
        if (targetRect == null) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.selecttarget")); //没有选择粘贴的地方。
            return false;
        }

        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        
        ICellSet srcCellSet = cs.srcCellSet;
        CellSetParser srcParser = new CellSetParser((CellSet)srcCellSet);
        // targetRect is the object stored in selectedRects, so resizing it here also resizes the
        // shared selection to the copied size.
        targetRect.setColCount(cs.matrix.getColSize());
        targetRect.setRowCount(cs.matrix.getRowSize());
        //源数据集与当前格子一致且源数据来自剪切，则为转移操作，
        //否则为复制(matrix 中有值)
        boolean isCut = (srcCellSet == editControl.getCellSet() && cs.isCutStatus());

        // A cut from this same sheet becomes a move, built by GMGex.getMoveRectCmd, after which
        // null is handed to GM.clipBoard. Any other source copies the matrix.
        Vector cmds = new Vector();
        if (!isCut) {
            //如果没有足够的空间，则补充空间
            //对于隐藏过的格子不需要补充空间
            int hideRowCount = 0;
            // Hidden rows from the target row to the end of the sheet are counted, and the paste
            // asks for that many more rows.
            for (int r = targetRect.getBeginRow(); r <= editControl.gex.getRowCount(); r++) {
                if (!parser.isRowVisible(r)) {
                    hideRowCount++;
                }
            }
            if (targetRect.getEndRow() + hideRowCount > editControl.gex.getRowCount()) {
                // Example: 20 rows, target rows 18-21 and one hidden row from row 18 on give
                // 21+1-20 = 2 appended rows. The append command comes first in cmds, so it runs
                // before the paste.
                int addRowCount = targetRect.getEndRow() + hideRowCount - editControl.gex.getRowCount();
                // 增加相应的行数
                cmds.add(getAppendRows(addRowCount));
            }

            // Columns are handled the same way as rows, with hidden columns from the target column
            // onward counted in.
            int hideColCount = 0;
            for (int c = targetRect.getBeginCol(); c <= editControl.gex.getColCount(); c++) {
                if (!parser.isColVisible(c)) {
                    hideColCount++;
                }
            }
            if (targetRect.getEndCol() + hideColCount > editControl.gex.getColCount()) {
                int addColCount = targetRect.getEndCol() + hideColCount - editControl.gex.getColCount();
                // 增加相应的列数
                cmds.add(getAppendCols(addColCount));
            }

            //判断是否能粘贴(没有部分归并的单元格)
            Area area = (Area) editControl.getSelectedArea(0); //选择粘贴数据的区域
            // The merge check covers the target rectangle when one cell is selected. For a larger
            // selection it covers the target only when the selection states match and exactly one
            // row or one column is selected; otherwise it covers the selected area itself.
            if (area.getEndRow() == area.getBeginRow() && area.getBeginCol() == area.getEndCol()) {
                area = new Area(targetRect.getBeginRow(), targetRect.getBeginCol(),
                                       targetRect.getEndRow(), targetRect.getEndCol());
            } else { //若不是一个格子，只允许在行数或者列数为一的情况下
                if (selectState == cs.selectState) {
                    if (selectState == 3 && selectedRows.size() == 1) {
                        area = new Area(targetRect.getBeginRow(), targetRect.getBeginCol(),
                                               targetRect.getEndRow(), targetRect.getEndCol());
                    }
                    else if (selectState == 4 && selectedCols.size() == 1) {
                        area = new Area(targetRect.getBeginRow(), targetRect.getBeginCol(),
                                               targetRect.getEndRow(), targetRect.getEndCol());
                    }
                }
            }
            // rc and cc count only visible positions, so hidden rows and columns do not use up
            // rows or columns of the matrix.
            int rc = -1;
            int rows = editControl.getCellSet().getRowCount();
            int cols = editControl.getCellSet().getColCount();
            for (int row = area.getBeginRow(); row <= area.getEndRow(); row++) {
                // Rows beyond the current count are skipped, since the appended rows do not exist
                // until the commands run.
                if (row > rows || !srcParser.isRowVisible(row))continue; //当前页没有的行不需要做计算
                rc++;
                int cc = -1;
                for (int col = area.getBeginCol(); col <= area.getEndCol(); col++) {
                    if (col > cols || !srcParser.isColVisible(col))continue; //当前页没有的列不需要做计算
                    cc++;
                    // The copied matrix is tiled by modulo. With a 2-row copy, the third visible
                    // row checked (rc=2) reads matrix row 0.
                    NormalCell nc = (NormalCell)cs.matrix.get(rc % targetRect.getRowCount(), cc % targetRect.getColCount());
                    if (nc == null) {
                        continue;
                    }

                    // The merged area is looked up through the target parser at the source cell's
                    // position, shifted to the target position, and checked with canMergeRect. A
                    // failure ends the paste before any command runs.
                    if (srcParser.isMerged(nc.getRow(), nc.getCol()) && !parser.inMergedArea(row, col, editControl.getMergedAreas())) {
                        Area mergedArea = parser.getMergedArea(nc.getRow(), nc.getCol());
                        if (mergedArea != null) {
                            CellRect tmpRect = new CellRect(mergedArea);
                            //偏移归并区域，直接判断这个区域是否已经被归并
                            tmpRect.offset(row - nc.getRow(), col - nc.getCol());
                            if (!canMergeRect(tmpRect)) {
                                JOptionPane.showMessageDialog(GV.appFrame,
                                    mergeErrorMessage,
                                    messages.getMessage("gexeditor.prompt"),
                                    JOptionPane.WARNING_MESSAGE);
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            //剪切通过移动单元格的命令实现
            cmds = GMGex.getMoveRectCmd(this, (CellRect) cs.rect, targetRect);
            // 清除剪贴板
            GM.clipBoard(null);
        }

        // The format flag is stored in the shared CellSelection, where the type-14 command reads
        // it.
        cs.setPasteFormat(pasteFormat);
        //执行粘贴数据的原子操作
        AtomicGex ar = new AtomicGex(editControl);
        // The type-14 command carries the selection and the resized rectangle. It is added last,
        // after any row or column growth.
        ar.setType((byte) 14);
        ar.setRect(targetRect);
        ar.setValue(cs);
        cmds.add(ar);

        undoManager.doing(cmds);
        // The copied selection is shown again only for a plain copy-paste, not after a move or an
        // option paste.
        if (!isCut && !optionPaste) {
            editControl.resetCellSelection(cs);
        }
        return true;
    }

    private boolean pasteCells(boolean pasteFormat) {
        return pasteCells(pasteFormat, false);
    }

    private boolean pasteText() {
        // 获得选中的目标区域
        CellRect targetRect = getSelectedRect();
        // Pastes parsed clipboard text at the first selected rectangle, resizing that shared
        // rectangle to the text matrix.
        if (targetRect == null) {
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("gexeditor.selecttarget")); //没有选择粘贴的地方。

            return false;
        }

        String data = GM.clipBoard();
        if (!StringUtils.isValidString(data)) {
            return false;
        }
        // The clipboard is read again here, so text that changed since paste checked it is what
        // gets pasted.
        Matrix matrix = GMGex.string2Matrix(data);

        //调整目标区大小
        targetRect.setColCount(matrix.getColSize());
        targetRect.setRowCount(matrix.getRowSize());

        // 如果没有足够的空间，则补充空间
        if (targetRect.getEndRow() > editControl.gex.getRowCount()) { // 是否超出了现有的行
            // Unlike pasteCells, missing rows and columns are appended through appendRows and
            // appendCols, each its own undo step, before the type-15 paste command runs.
            int addRowCount = targetRect.getEndRow() - editControl.gex.getRowCount();
            // 增加相应的行数
            appendRows(addRowCount);
        }
        if (targetRect.getEndCol() > editControl.gex.getColCount()) {// 是否超出了现有的列
            int addColCount = targetRect.getEndCol() - editControl.gex.getColCount();
            // 增加相应的列数
            appendCols(addColCount);
        }

        //粘贴
        AtomicGex ar = new AtomicGex(editControl);
        // The parsed matrix and the target rectangle go to undoManager as one type-15 command.
        ar.setType((byte) 15);
        ar.setRect(targetRect);
        ar.setValue(matrix);
        undoManager.doing(ar);
        return true;
    }

    /**
     * 重做操作。
     * @return boolean true 执行成功， false 执行不成功。
     */
    public boolean redo() {
        // The result is false when there is nothing to redo.
        if (undoManager.canRedo()) {
            undoManager.redo();

            return true;
        }
        return false;
    }
    public void refreshCursor(){
        // In brush mode the parent of the global editor's component shows a hand cursor; otherwise
        // the default cursor is used.
        if (GVGex.bIsBrushing) {
            GVGex.gexEditor.getComponent().getParent().
                   setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else {
            GVGex.gexEditor.getComponent().getParent().
                   setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * 删除一个区域的内容。
     * @param rect CellRect 区域定义。
     * @return boolean true 删除成功， false 删除不成功。
     */
    private boolean clearRectCells(CellRect rect) {
        // One type-13 command replaces every position of the rectangle with a fresh empty cell
        // bound to this sheet, so expression, value and format are reset together.
        if (isSelectionEmpty()) {
            return false;
        }
        AtomicGex aq = new AtomicGex(editControl);
        aq.setType((byte) 13);
        aq.setRect(rect);

        // This cell is only a template; buildClearMatrix stores a separate clone of it at each
        // position.
        NormalCell nc = new CalcNormalCell();
        nc.setCellSet(editControl.gex);
        aq.setValue(this.buildClearMatrix(rect, nc));
        undoManager.doing(aq); //执行原子操作
        return true;
    }

    /**
     * 设置矩形的边定义。
     * @param setDefine, 设置的定义集合。
     * @return boolean  true  设置成功。
     */
    public boolean setCellBorder(HashMap setDefine) {
        // Keys BT, BB, BL, BR, BH, BV and BD map to settings 1, 2, 3, 4, 5, 6 and 10. Each
        // rectangle gets every side that has an entry, and all commands go to undoManager in one
        // call.
        Vector cmds = new Vector();
        BorderDefine bd;
        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);

            //设置边线属性
            bd = (BorderDefine) setDefine.get("BT");
            addSetBorder(cmds, bd, (byte) 1, rect);

            bd = (BorderDefine) setDefine.get("BB");
            addSetBorder(cmds, bd,
                                                 (byte) 2, rect);

            bd = (BorderDefine) setDefine.get("BL");
            addSetBorder(cmds, bd, (byte) 3, rect);

            bd = (BorderDefine) setDefine.get("BR");
            addSetBorder(cmds, bd, (byte) 4, rect);

            bd = (BorderDefine) setDefine.get("BH");
            addSetBorder(cmds, bd,
                                                 (byte) 5, rect);

            bd = (BorderDefine) setDefine.get("BV");
            addSetBorder(cmds, bd,
                                                 (byte) 6, rect);

            bd = (BorderDefine) setDefine.get("BD");
            addSetBorder(cmds, bd,
                                                 (byte) 10, rect);

        }
        undoManager.doing(cmds);
        return true;
    }

    /**
     * A missing entry or a null command list adds nothing.
     */
    private void addSetBorder(Vector cmds, BorderDefine bd, byte setting, CellRect rect) {
        if (bd == null) {
            return;
        }
        Vector v = this.getSetBorder(bd, setting, rect);
        if (v != null) {
            cmds.addAll(v);
        }
    }

    /**
     * 设置格子内容。
     * @param cellSet CellSet 格子内容。
     * @throws Exception
     * @return boolean 是否成功设置。
     */
    public boolean setCellSet(CellSet cellSet) throws Exception {
        // The new cell set is drawn at once; exceptions from either step reach the caller.
        editControl.setCellSet(cellSet);
        editControl.draw();
        return true;
    }

    /**
     * 设置选中列的可见属性。
     * @param visible boolean true 显示， false 隐藏。
     * */
    public void setColumnVisible(boolean visible) {
        // Makes the selected columns visible or hidden. When showing them, the columns before the
        // lowest selected one are added only if each of them reports getVisible() equal to 1, and
        // the columns after the highest selected one follow the same rule.
        if (selectedCols == null || selectedCols.size() == 0) {
            return;
        }

        IntArrayList list = new IntArrayList();
        int col, endCol, i;
        ColCell cc;
        // Example: with columns 4 and 5 selected and columns 1-3 all reporting 1, the list becomes
        // 1, 2, 3, then anything added behind, then 4 and 5.
        if (visible) {
            col = minValue(selectedCols);
            // 选择的列前方有隐藏的列
            if (col > 1) {
                boolean allHideBefore = true;
                for (i = 1; i < col; i++) {
                    cc = (ColCell) editControl.gex.getColCell(i);
                    if (cc.getVisible() != 1) {
                        allHideBefore = false;
                        break;
                    }
                }
                // 前方的需要一起显示出来
                if (allHideBefore) {
                    for (i = 1; i < col; i++) {
                        list.addInt(i);
                    }
                }
            }

            // maxValue needs a non-empty list, which the check at the top of the method ensures.
            endCol = editControl.gex.getColCount();
            col = maxValue(selectedCols);
            // 后方有需要一起显示出来的列
            if (col < endCol) {
                boolean allHideBehind = true;
                for (i = col + 1; i <= endCol; i++) {
                    cc = (ColCell) editControl.gex.getColCell(i);
                    if (cc.getVisible() != 1) {
                        allHideBehind = false;
                        break;
                    }
                }
                if (allHideBehind) {
                    for (i = col + 1; i <= endCol; i++) {
                        list.addInt(i);
                    }
                }
            }

        }
        // The selected columns are always included, both when showing and when hiding.
        for (int c = 0; c < selectedCols.size(); c++) {
            col = ((Number) selectedCols.get(c)).intValue();
            list.addInt(col);
        }


        this.setColumnsVisible(list, visible);
    }

    /**
     * 设置选择的区域的列宽。
     * @param newWidth float 新列宽。
     */
    public void setColumnWidth(float newWidth) {
        // Hidden columns keep their width, and all other selected columns get property 100 in one
        // executeCmd call.
        Vector cmds = new Vector();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int c = 0; c < selectedCols.size(); c++) {

             // The elements are read as Integer here, where other methods read them as Number.
             int col = ((Integer) selectedCols.get(c)).intValue();
             if(!parser.isColVisible(col)){
                 continue;
             }
             ColCell cell = (ColCell) editControl.getCellSet().getColCell(col);
             AtomicCell ac = new AtomicCell(cell);
             ac.setProperty((byte) 100);
             ac.setValue(new Float(newWidth));
             cmds.add(ac);
         }

         executeCmd(cmds);
    }

    /**
     * 设置列的可见属性。
     * @param columns, 列。
     * @param visible: 是否可见。
     */
    public void setColumnsVisible(IntArrayList columns, boolean visible) {
        // Every listed column gets property 103 with the flag, hidden or not, in one executeCmd
        // call.
        Vector cmds = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            int col = columns.getInt(i);
            ColCell cell = (ColCell) editControl.getCellSet().getColCell(col);

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty((byte) 103);
            ac.setValue(new Boolean(visible));
            cmds.add(ac);
        }
        executeCmd(cmds);
    }

    /**
     * 设置计算所用的上下文。
     * @param context 计算所用的上下文。
     */
    public void setContext(Context context) {
        // The context is passed straight to the edit control.
        editControl.setContext(context);
    }

    /**
     * 设置数据是否已经修改。
     * @param isDataChanged, 为 true 修改了。
     */
    public void setDataChanged(boolean isDataChanged) {
        dataChanged = isDataChanged;
        // The flag is also forwarded to GVPrjx.tabGlobal, so the project tab shows the same
        // changed state.
        GVPrjx.tabGlobal.setDataChanged(isDataChanged);
    }

    /**
     * 设置内容编辑时所编辑的文本。
     * @param text 文本。
     */
    public void setEditingText(String text) {
        // The content panel's editor must be a JTextArea, or the cast fails.
        JTextArea ta = (JTextArea)editControl.getContentPanel().getEditor();
        ta.setText(text);
    }

    /**
     * 设置选中区域的属性。
     * @param type, 设置的类型
     *     1, 2 单元格。
     *     3 行。
     *     4 列。
     * @param property, 设置的属性。
     * @param value, 属性的值。
     * @return boolean true 设置成功， false 设置不成功。
     */
    public boolean setProperty(byte type, byte property, Object value) {
        // Types 1 and 2 write to every visible, non-null position in all selected rectangles. Type
        // 3 writes to the selected rows' headers and type 4 to the selected columns' headers, with
        // no visibility check. All commands are submitted in one call.
        if (isSelectionEmpty())
            return false;

        Vector cmds = new Vector();

        // 获得选中的单元格
        Vector cells = ControlUtils.listSelectedCells(selectedRects);
        AtomicCell ac;
        Object cell;
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        switch (type) {
        case 1:
        case 2:
            for (int i = 0; i < cells.size(); i++) {
                CellLocation cp = (CellLocation) cells.get(i);

                if (isCellIgnoreable(parser, cp))
                    continue;

                cell = editControl.gex.getCell(cp.getRow(), cp.getCol());
                ac = new AtomicCell(cell);
                ac.setProperty(property);
                ac.setValue(value);
                cmds.add(ac);

                // 设置表达式或值时同时调整合适的行高
                if (property == 1 || property == 0) {
                    // For property 1 or 0 the new value is turned into text with String.valueOf,
                    // and a row-height command is added when getCellHeightCmd returns one.
                    ac =
                            GexControlListener.getCellHeightCmd(editControl,
                            cp.
                            getRow(),
                            cp.getCol(),
                            String.valueOf(value));
                    if (ac != null) {
                        cmds.add(ac);
                    }
                }
            }
            break;


        case 3:
            for (int r = 0; r < selectedRows.size(); r++) {
                cell = editControl.getCellSet().getRowCell( ( (Integer)
                        selectedRows.get(r)).
                        intValue());
                // A missing row header is skipped instead of producing a command.
                if (cell == null)
                    continue;
                ac = new AtomicCell(cell);
                ac.setProperty(property);
                ac.setValue(value);
                cmds.add(ac);
            }
            break;
        case 4:
            for (int c = 0; c < selectedCols.size(); c++) {
                cell = editControl.getCellSet().getColCell( ( (Integer)
                        selectedCols.get(c)).
                        intValue());
                if (cell == null)
                    continue;
                ac = new AtomicCell(cell);
                ac.setProperty(property);
                ac.setValue(value);
                cmds.add(ac);
            }
            break;

        }

        undoManager.doing(cmds);
        return true;
    }

    /**
     * 设置选中的行高。
     * @param newHeight float 新的行高。
     */
    public void setRowHeight(float newHeight) {
        // Hidden rows keep their height, and all other selected rows get property 101 in one
        // executeCmd call.
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        Vector cmds = new Vector();
        for (int r = 0; r < selectedRows.size(); r++) {
            int row = ((Number) selectedRows.get(r)).intValue();
            if (!parser.isRowVisible(row)) {
                continue;
            }

            RowCell cell = (RowCell) editControl.getCellSet().getRowCell(row);
            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty((byte) 101);
            ac.setValue(new Float(newHeight));
            cmds.add(ac);
        }
        executeCmd(cmds);
    }

    /**
     * 设置选中行的可见属性。
     * @param visible boolean true 显示， false 不显示。
     * */
    public void setRowVisible(boolean visible) {
        if (selectedRows == null || selectedRows.size() == 0) {
            return;
        }

        IntArrayList list = new IntArrayList();
        int i, row, endRow;
        RowCell rc;

        // Row counterpart of setColumnVisible: when showing, the rows before or after the
        // selection are added only if every one of them reports getVisible() equal to 1.
        if (visible) {
            row = minValue(selectedRows);
            // 选择的行前方有隐藏的行
            if (row > 1) {
                boolean allHideBefore = true;
                for (i = 1; i < row; i++) {
                    rc = (RowCell) editControl.gex.getRowCell(i);
                    if (rc.getVisible() != 1) {
                        allHideBefore = false;
                        break;
                    }
                }
                // 前方的需要一起显示出来
                if (allHideBefore) {
                    for (i = 1; i < row; i++) {
                        list.addInt(i);
                    }
                }
            }

            endRow = editControl.gex.getRowCount();
            row = maxValue(selectedRows);
            // 后方有需要一起显示出来的行
            if (row < endRow) {
                boolean allHideBehind = true;
                for (i = row + 1; i <= endRow; i++) {
                    rc = (RowCell) editControl.gex.getRowCell(i);
                    if (rc.getVisible() != 1) {
                        allHideBehind = false;
                        break;
                    }
                }
                if (allHideBehind) {
                    for (i = row + 1; i <= endRow; i++) {
                        list.addInt(i);
                    }
                }
            }

        }
        // The selected rows are always included, both when showing and when hiding.
        for (i = 0; i < selectedRows.size(); i++) {
            row = ( (Number) selectedRows.get(i)).intValue();
            list.addInt(row);
        }
        this.setRowsVisible(list, visible);
    }

    /**
     * 设置行的可见属性。
     * @param rows, 行。
     * @param visible: 是否可见。
     */
    public void setRowsVisible(IntArrayList rows, boolean visible) {
        // Every listed row gets property 104 with the flag in one executeCmd call.
        Vector cmds = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            int row = (int) rows.getInt(i);
            RowCell cell = (RowCell) editControl.getCellSet().getRowCell(row);

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty((byte) 104);
            ac.setValue(new Boolean(visible));
            cmds.add(ac);
        }

        executeCmd(cmds);
    }

    /**
     * 撤销操作。
     */
    public boolean undo() {
        if (undoManager.canUndo()) {
            // The active cell is saved before the undo and restored afterwards, so undoing keeps
            // the cursor where the user left it.
            CellLocation cp = editControl.getActiveCell(); // 保存当前位置
            undoManager.undo(); // 执行撤销操作
            editControl.setActiveCell(cp); // 恢复单元格位置。
            return true;
        }
        return false;
    }


}
