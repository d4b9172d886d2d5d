/*
 * Edits the spreadsheet held by an EditControl. Each change is built as IAtomicCmd objects,
 * gathered into a Vector and run through executeCmds: cell text, properties, borders, row and
 * column insertion or removal, visibility, sizes and paste. executeCmds flags the data as changed,
 * revalidates and repaints the control, and notifies the registered listener. The selection is
 * read from the public fields selectState, selectedRows, selectedCols and selectedRects, and the
 * first rectangle is treated as the current target. Copying stores a CellSelection in the shared
 * GVDM.cellSelection and its text form on the system clipboard; pasting compares that text with
 * the clipboard to choose between pasting cells and pasting a plain object. Border queries read
 * each cell's CellProperty and compare the values across a rectangle.
 */
package com.valtavan.ide.olap.dm;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.cellset.datamodel.PgmNormalCell;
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
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.dfx.dialog.DialogExpression;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.olap.GMOLAP;
import com.valtavan.ide.olap.dm.base.CellSelection;
import com.valtavan.ide.olap.dm.control.CellSelectListener;
import com.valtavan.ide.olap.dm.control.CellSetParser;
import com.valtavan.ide.olap.dm.control.ControlUtils;
import com.valtavan.ide.olap.dm.control.DMControl;
import com.valtavan.ide.olap.dm.control.EditControl;
import com.valtavan.ide.olap.dm.resources.IdeDMMessage;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.RowCellEx;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * 主要的电子表格编辑器
 * 本类可以提供编辑电子表格所需要的主要操作方法
 */
public class DMEditor {

    /**
     * Modes for clear(): CLEAR replaces each selected rectangle with blank cells through one
     * SET_RECT command, while CLEAR_EXP and CLEAR_VAL set only the expression or only the value of
     * every cell to null.
     */
    public static final byte CLEAR = 0;
    public static final byte CLEAR_EXP = 1;
    public static final byte CLEAR_VAL = 2;

    /**
     * Options for the three-argument paste. Any option other than PASTE_OPTION_NORMAL shrinks the
     * selection to its top-left cell and makes room of the copied block's size before the cells
     * are pasted.
     */
    public static final byte PASTE_OPTION_NORMAL = 0;
    public static final byte PASTE_OPTION_INSERT_ROW = 1;
    public static final byte PASTE_OPTION_INSERT_COL = 2;
    public static final byte PASTE_OPTION_PUSH_BOTTOM = 3;
    public static final byte PASTE_OPTION_PUSH_RIGHT = 4;

    /**
     * Keys understood by insertByKey; the push paste options reuse HK_ALT_ENTER for pushing down
     * and HK_CTRL_INSERT for pushing right.
     */
    public static final byte HK_CTRL_ENTER = 0;
    public static final byte HK_ALT_ENTER = 1;
    public static final byte HK_CTRL_INSERT = 2;
    public static final byte HK_ALT_INSERT = 3;
    public static final byte HK_SHIFT_INSERT = 4;

    /**
     * Grid control that owns the cell set; every command in this class is created against it, and
     * cell reads go through it or its dm.
     */
    private EditControl editControl;

  /**
   * Selection kind: 1 is a cell range, 3 is whole rows, 4 is whole columns, and 2 is handled by
   * getProperty as rows and columns together. delete, copyRect and getProperty branch on these
   * codes.
   */
  public byte selectState = 1;
  /**
   * Numbers of the selected whole rows; buildProperty and setProperty cast the elements to
   * Integer, so rows must be stored as Integer.
   */
  public Vector selectedRows;
  /**
   * Numbers of the selected whole columns; buildProperty, setColumnWidth and setProperty cast the
   * elements to Short, so columns must be stored as Short even though setColumnVisible reads them
   * only as Number.
   */
  public Vector selectedCols;
  /**
   * CellRect objects of the selection. The first is the working target, and more than one counts
   * as a multi-selection, which copy, cut, insert and paste refuse.
   */
  public Vector selectedRects;

    /**
     * Set to true by every nonempty command batch; nothing in this class resets it.
     */
    public boolean isDataChanged = false;

    /**
     * Only one listener is kept; it is told after each executed batch.
     */
    private IDMEditorListener dmListener;

	/**
	 * Warning shown by pasteCells and fillMergedTargets when a copied merged block cannot be
	 * placed at the target.
	 */
	private String mergeWarning;

	private MessageManager messages = IdeDMMessage.get();

  /**
     * 构造电子表格编辑器
     *
     * @param defineContext Context 运算环境
     * @param isPgm boolean
     */
  public DMEditor(Context defineContext, boolean isPgm) {
        // The selection lists start empty, so isNoSelection stays true until a caller adds a
        // rectangle to selectedRects.
        selectedRects = new Vector();
        selectedCols = new Vector();
        selectedRows = new Vector();

    mergeWarning = "1.合并格的首格不能为空白格。\r\n" + "2.合并格之间不能重叠。\r\n";

        // The grid gets the configured row and column counts; default sizes are applied before the
        // first draw so the initial paint already uses the configured row height and column width.
        editControl = new EditControl(ConfigOptions.iRowCount.intValue(), ConfigOptions.iColCount.intValue(),true, false);
        new CellSetParser(editControl.getCellSet());
        applyDefaultSizes();
        editControl.draw();
        // The control listener is handed this editor, so control events can work on the same
        // selection fields.
        DMControlListener qcl = new DMControlListener(this);
        editControl.addEditorListener(qcl);
        setContext(defineContext);
  }

    /**
     * Replaces any earlier listener rather than adding a second one.
     */
    public void addDMListener(IDMEditorListener dmListener) {
        this.dmListener = dmListener;
    }

    /**
     * 依次执行修改命令，然后刷新控件并通知侦听器
     * @param cmds IAtomicCmd的列表
     */
    public void executeCmds(Vector cmds) {
        // A null or empty batch returns before the flag, revalidation, repaint and notification,
        // so a caller whose loops produced no command causes no visible effect.
        if (cmds == null || cmds.isEmpty()) {
            return;
        }
        // Commands run in list order, so later entries can rely on earlier ones, as in pasteCells,
        // where rows and columns are appended before the PASTE command.
        for (int i = 0; i < cmds.size(); i++) {
            ((IAtomicCmd) cmds.get(i)).execute();
        }
        isDataChanged = true;
        // Revalidation lets the panel pick up a changed row or column count before the repaint.
        if (editControl.getContentPanel() != null) {
            editControl.getContentPanel().revalidate();
        }
        editControl.repaint();
        if (dmListener != null) {
            dmListener.commandExecuted();
        }
    }

    /**
     * Wraps one command in a batch so it gets the same flag, repaint and notification as a list.
     */
    public void executeCmd(IAtomicCmd cmd) {
        Vector cmds = new Vector();
        cmds.add(cmd);
        executeCmds(cmds);
    }

   /**
    * Fills one target level group from the source group with the same row and column levels,
    * adding commands to cmds without running them. Target positions are sheet rows and columns,
    * while source positions are indexes into fromMatrix. Indexes wrap with modulo, so a smaller
    * source repeats over a larger target: with two source rows and five target rows, target
    * indexes 0 to 4 read source indexes 0, 1, 0, 1, 0. Returns false after a warning when a merged
    * block cannot be placed, and levelPaste then runs none of the gathered commands.
    */
   private boolean fillMergedTargets(LevelMatrix from, LevelMatrix to, Matrix fromMatrix, Vector cmds, CellSetParser parser) {
       CellSet mm = editControl.getCellSet();


      for (int i = 0; i < to.rows.size(); i++) {
          for (int j = 0; j < to.cols.size(); j++) {
             NormalCell nc = (NormalCell)fromMatrix.get(from.rows.getInt(i % from.rows.size()), from.cols.getInt(j % from.cols.size()));
             int row = to.rows.getInt(i);
             int col = to.cols.getInt(j);
             // An empty source position clears the target cell through a command.
             if (nc == null) {
                 AtomicDM aq = new AtomicDM(editControl);
                 aq.setType(AtomicDM.SET_RECT);
                 CellRect clearRect = new CellRect(row, col, 1, 1);
                 aq.setRect(clearRect);
                 // SET_RECT skips null positions, so a blank cell of the cell set's type is put.
                 INormalCell blank = mm instanceof PgmCellSet ? (INormalCell) new PgmNormalCell() : new CalcNormalCell();
                 blank.setCellSet(mm);
                 aq.setValue(buildMatrix(clearRect, blank));
                 cmds.add(aq);
             }
             else {
              // Merge status is looked up at the position recorded in the copied cell, using the
              // parser of this editor's cell set.
              if (parser.isMerged(nc.getRow(), nc.getCol())) {
                 if (parser.inMergedArea(row, col, editControl.getMergedAreas())) {
                    //合并格不能复制到格内, 直接忽略
                    continue;
                }
                else {
                    // The merged area is shifted by the distance from source to target and must
                    // pass canMergeRect. For example, an area spanning rows 2 to 3 and columns 1
                    // to 2, copied from (2,1) to (5,4), is tested as rows 5 to 6 and columns 4 to
                    // 5.
                    Area mergedArea = parser.getMergedArea(nc.getRow(), nc.getCol());
                    if (mergedArea != null) {
                        CellRect tmpRect = new CellRect(mergedArea);
                        tmpRect.offset(row - nc.getRow(), col - nc.getCol());
                        if (!canMergeRect(tmpRect)) {
                            JOptionPane.showMessageDialog(GV.appFrame, mergeWarning, "提示", JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }
                }
              }


              // The clone is adjusted instead of the source cell, so references move by the same
              // row and column offset while the copied selection stays unchanged.
              NormalCell ncClone = (NormalCell)nc.deepClone();
              // The target cell is fetched while the batch is being built, and both commands below
              // are bound to that object.
              NormalCell targetCell = (NormalCell)mm.getCell(row, col);
              editControl.getCellSet().adjustCell(nc.getCellSet(), ncClone, row- nc.getRow(), col - nc.getCol());
              String exp = ncClone.getExpString();
              AtomicCell cmd = new AtomicCell(targetCell);

              //表达式
              cmd.setProperty(AtomicCell.CELL_EXP);
              cmd.setValue(exp);
              cmds.add(cmd);

              //单元格属性
              CellProperty cp = ncClone. getCellProperty();
              cmd = new AtomicCell(targetCell);
              cmd.setProperty(AtomicCell.CELL_PROPERTY);
              cmd.setValue(cp);
              cmds.add(cmd);

              //属性中带有合并格时, 需要自行调整合并格区域
              if (cp.getRowMergedCount() > 1 || cp.getColMergedCount() > 1) {
                  // This adjustment takes effect at once, while commands are still being collected
                  // rather than when the batch runs, and it stays in place even if a later
                  // position makes the method return false.
                  editControl.adjustMergedAreas(targetCell.getRow(),
                                                targetCell.getCol(),
                                                cp.getRowMergedCount(),
                                                cp.getColMergedCount());
              }
             }
          }
      }

      return true;
  }

  /**
   * 追加指定的列数
   * @param cols	列的个数
   */
  public void appendCols(int cols) {
      // The rectangle starts at the current last column and is inserted after it, so the new
      // columns go at the end; row 1 with height 1 only gives the rectangle a valid row.
      CellRect cr = new CellRect(1, editControl.dm.getColCount(), 1, cols);
      insertCol(cr, false);

  }

  /**
   * 追加指定的行数
   * @param rows	行的个数
   */
  public void appendRows(int rows) {
      // The rectangle starts at the current last row and is inserted after it, so the new rows go
      // at the bottom; column 1 with width 1 only gives the rectangle a valid column.
      CellRect cr = new CellRect(editControl.dm.getRowCount(), 1, rows, 1);
      insertRow(cr, false);
  }

  /**
   * 判断是否可以将指定的区域合并
   * 当区域内的合并格在指定区域外时, 不能执行合并
   * 如果在指定区域内, 则需要继续判断
   * @param cr CellRect
   * @return boolean
   */
  public boolean canMergeRect(CellRect cr) {
      int T = cr.getBeginRow();
      int B = cr.getEndRow();
      int L = cr.getBeginCol();
      int R = cr.getEndCol();

        // Setting 9 keeps the whole rectangle and scans row by row from the top-left, so the first
        // element is the top-left cell. A cell object already met is skipped, and only the first
        // empty position is kept.
        Vector cells = this.getRectCells(cr, (byte) 9);
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int i = 0; i < cells.size(); i++) {
            CalcNormalCell nc = (CalcNormalCell) cells.get(i);

            //第一个即被合并的格是空的, 不能进行相关操作
            if (i == 0 && nc == null) {
                return false;
            }

            //当前格不为空, 且不是合并格的子格时才继续判断

            if (nc != null && !parser.isMerged(nc.getRow(), nc.getCol())) {
                Area area = parser.getInMergedArea(nc.getRow(), nc.getCol(), editControl.getMergedAreas());
                if (area != null) {
                    int tt = area.getBeginRow();
                    int bb = area.getEndRow();
                    int ll = area.getBeginCol();
                    int rr = area.getEndCol();

                    // Example: for rows 2 to 4 and columns 1 to 3, an area covering rows 3 to 5
                    // gives bb = 5 > B = 4, so the rectangle cannot be merged.
                    if (tt < T || bb > B || ll < L || rr > R) {
                        return false;
                    }
                }
            }
        }
        return true;
  }

    /**
     * 取是否可以进行粘贴
     * @return boolean
     */
    public boolean canPaste() {
        // A copy made in this editor is checked first, then valid clipboard text, then an object
        // placed by copyValue. Valid text alone makes this true, even though paste uses text only
        // to match a copy made here.
        if (GVDM.cellSelection != null) {
            return true;
        }

        //是否可以进行单元格文本的粘贴
        if (StringUtils.isValidString(GM.clipBoard())) {
            return true;
        }
        if (getClipCellValue() != null) {
            return true;
        }
        return false;
    }


  /**
   * 清除选中的选中区域内的内容
   * @param clearType byte  CLEAR:全部清除
                            CLEAR_EXP: 清除表达式
                            CLEAR_VAL: 清除值
   */
  public boolean clear(byte clearType) {
      // Each rectangle is cleared with its own batch, so clearing several rectangles repaints and
      // notifies once per rectangle; an unknown clearType changes nothing but still returns true.
      if (this.isNoSelection()) {
          return false;
      }

        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);
            switch (clearType) {
                case CLEAR:
                    clearRectContent(rect);
                    break;
                case CLEAR_EXP:
                    clearRect(rect, true);
                    break;
                case CLEAR_VAL:
                    clearRect(rect, false);
                    break;
            }
        }
      return true;
  }

    /**
     * One command per position sets either the expression or the value to null, and the batch runs
     * at once.
     */
    private void clearRect(CellRect rect, boolean exp) {
        CellSet cs = editControl.dm.getCellSet();
        Vector cmds = new Vector();

        for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
            for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                INormalCell nc = cs.getCell(r, c);
                AtomicCell ac = new AtomicCell(nc);
                ac.setProperty(exp ? AtomicCell.CELL_EXP :
                               AtomicCell.CELL_VALUE);
                ac.setValue(null);
                cmds.add(ac);
            }
        }
        executeCmds(cmds);
    }


    /**
     * A null map stays null so getProperty can tell that no cell is shown; otherwise a deep copy
     * is returned.
     */
    private IByteMap copyByteMap(IByteMap aMap) {
        if (aMap == null) {
            return null;
        }
        return (IByteMap) aMap.deepClone();
    }


    /**
     * Plain copy and cut do not force both header kinds; only levelCopy passes true.
     */
    private boolean copyRect(boolean isCutStatus, boolean toExp) {
        return copyRect(isCutStatus, toExp, false);
    }

    /**
     * 复制当前选择的区域
     */
    private boolean copyRect(boolean isCutStatus, boolean toExp, boolean levelCopy) {
        // No selection, or more than one rectangle, stops the copy before GVDM.cellSelection is
        // touched, so an earlier copy stays available.
        if (isNoSelection()) {
            return false;
        }

        if (isMultiSelection()) {
          JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.copymore"));
          return false;
        }

        CellRect cr = this.getSelectedRect();
        Matrix matrix;

        // Expression copy reads values through CalcCellSet and builds new cells whose expressions
        // come from CalcCellSet.toCellExpression applied to those values.
        if (toExp) { //转为序列
            CalcCellSet ccs = (CalcCellSet) editControl.dm.getCellSet();

            // A single cell holding a Sequence is spread into one column, one cell per element.
            // Elements are read from index 1, so a sequence of length 3 fills matrix rows 0 to 2.
            // Any other single-cell value, including null, cancels the copy.
            if (cr.getEndRow() == cr.getBeginRow() && cr.getEndCol() == cr.getBeginCol()) {
                INormalCell nc = ccs.getCell(cr.getEndRow(), cr.getEndCol());
                Object value = nc == null ? null : nc.getValue();
                if (value == null) {
                    return false;
                }

                if (!(value instanceof Sequence)) {
                    return false;
                }

                Sequence s = (Sequence) value;
                matrix = new Matrix(s.length(), 1);
                for (int i = 1; i <= s.length(); i++) {
                    CalcNormalCell tmp = new CalcNormalCell();
                    String exp = CalcCellSet.
                            toCellExpression(s.get(i),
                                             editControl.getCellSet().getContext());
                    tmp.setExpString(exp);
                    tmp.setValue(s.get(i));
                    matrix.set(i - 1, 0, tmp);
                }
            } else {
                // Several cells become one cell holding a Sequence. A single row or a single
                // column gives a flat list, while a block gives a list of row lists, so a 2 by 3
                // range yields two sequences of three values.
                matrix = new Matrix(1, 1);
                CalcNormalCell pnc = new CalcNormalCell();
                Sequence s = new Sequence();
                if (cr.getBeginRow() == cr.getEndRow()) {
                    for (int i = cr.getBeginCol(); i <= cr.getEndCol(); i++) {
                        s.add(ccs.getCell(cr.getBeginRow(), i).getValue());
                    }
                }
                else {
                    for (int i = cr.getBeginRow(); i <= cr.getEndRow(); i++) {
                        if (cr.getEndCol()!=cr.getBeginCol()) {
                            Sequence childSeries = new Sequence();
                            for (int j=cr.getBeginCol();j<=cr.getEndCol();j++) {
                                childSeries.add(ccs.getCell(i, j).getValue());
                            }
                            s.add(childSeries);
                        }
                        else {
                            s.add(ccs.getCell(i,cr.getBeginCol()).getValue());
                        }

                    }
                }
                pnc.setValue(s);
                pnc.setExpString(CalcCellSet.
                                 toCellExpression(s,
                                                  editControl.getCellSet().getContext()));
                matrix.set(0, 0, pnc);
            }

        } else {
            matrix = getRectMatrix(cr);
        }

        // This replaces the shared selection that paste, levelPaste and canPaste read.
        GVDM.cellSelection = new CellSelection(matrix, cr);

        //添加字段头部信息
        CellSet cellSet = editControl.dm.getCellSet();
        ArrayList headers = new ArrayList();
        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        // Row headers are added before column headers, and levelPaste splits the list at the
        // matrix row count, so this order must be kept. Hidden rows and columns are left out.
        if (selectState == 3 || levelCopy) {
            for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
                if (parser.isRowVisible(r)) {
                    headers.add(cellSet.getRowCell(r));
                  }
            }
        }

        if (selectState == 4 || levelCopy) {
            for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
                if (parser.isColVisible(c)) {
                    headers.add(cellSet.getColCell(c));
                }
            }
        }

        if (!headers.isEmpty()) {
            GVDM.cellSelection.headerCellList = headers;
        }

        // The cut flag lets pasteCells treat a paste back into the same control differently;
        // nothing is removed from the sheet here.
        if (isCutStatus) {
            GVDM.cellSelection.setCutStatus();
        }

        // The clipboard text is also stored as systemClip. paste later compares the clipboard with
        // it to know whether this selection is still the last thing copied.
        String strCS = GMOLAP.getCellSelectionString(matrix);
        GM.clipBoard(strCS);
        GVDM.cellSelection.systemClip = strCS;

        editControl.setAreaSelection(editControl, getSelectedRect(), GVDM.cellSelection);

        return true;
    }


    /**
     * 拷贝
     * return boolean   true:操作成功
     */
    public boolean copy(boolean toExp) {
        return copyRect(false, toExp);
    }

    /**
     * 复制值
     */
    public boolean copyValue() {
        // Puts the raw value of the first selected cell on the system clipboard as a
        // TransferableObject and drops any cell selection, so a later paste takes the pasteObject
        // path. An empty cell or a null value copies nothing and returns false.
        if (isNoSelection()) {
          return false;
        }


        if (isMultiSelection()) {
          JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.copymore"));
          return false;
        }

        INormalCell cell = editControl.dm.getCell(getSelectedRect().getBeginRow(),getSelectedRect().getBeginCol());
        Object value = cell == null ? null : cell.getValue();
        if (value == null) {
            return false;
        }

        TransferableObject to = new TransferableObject(value);
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        cb.setContents(to, null);

        // Clearing the shared selection keeps paste from treating an older cell copy as current.
        GVDM.cellSelection = null;
        editControl.clearSelectedArea();
        editControl.repaint();

        return true;

    }

    /**
     * 剪切区域内容
     * @return boolean
     * return boolean   true:操作成功
     */

    public boolean cut() {
      // The multi-selection check runs here so cut shows its own message; copyRect would otherwise
      // show the copy message.
      if (isMultiSelection()) {
          JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.cutmore"),
                                        messages.getMessage("public.prompt"),
                                        JOptionPane.WARNING_MESSAGE);
          return false;
      }
      if (!copyRect(true, false)) {
          return false;
      }

      return true;
    }

    /**
     * 删除单元格或者行列，依所选的状态而定
     * @return boolean   true: 可以删除区域
     */
    public boolean delete() {
      // A cell selection (1) only clears content and keeps rows and columns. Whole columns (4) or
      // whole rows (3) are refused when every one is selected, for example five of five columns.
      // For any other state deleteSelected builds no command, so nothing is removed.
      if (selectState == 1) {
          clear(CLEAR);
          return true;
      }
      else {
          CellSet cellSet = editControl.dm.getCellSet();
          int TOTAL_ROWS = cellSet.getRowCount();
          int TOTAL_COLS = cellSet.getColCount();

          //不能删其他所有列
          if (selectState == 4) {
              if (TOTAL_COLS == selectedCols.size()) {
                  JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.notdelallcol"),
                                                messages.getMessage("public.prompt"),
                                                JOptionPane.WARNING_MESSAGE);
                  return false;
              }
          }
          else if (selectState == 3) { //不能删其他所有行
              if (TOTAL_ROWS == selectedRows.size()) {
                  JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.notdelallrow"),
                                                messages.getMessage("public.prompt"),
                                                JOptionPane.WARNING_MESSAGE);
                  return false;
              }
          }
      }

      deleteSelected();

      return true;
    }

    private void deleteSelected() {
        Vector cmds = new Vector();

        // One remove command is built per rectangle, and all of them run in one batch.
        for (int i = 0; i < selectedRects.size(); i++) {
            CellRect rect = (CellRect) selectedRects.get(i);
            switch (selectState) {
                case 3:
                    AtomicDM aqr = new AtomicDM(editControl);
                    // REMOVE_ROW (3) and REMOVE_COL (4) match the selectState codes of whole
                    // rows and whole columns.
                    aqr.setType(AtomicDM.REMOVE_ROW);
                    aqr.setRect(rect);
                    cmds.add(aqr);
                    break;
                case 4:
                    AtomicDM aqc = new AtomicDM(editControl);
                    aqc.setType(AtomicDM.REMOVE_COL);
                    aqc.setRect(rect);
                    cmds.add(aqc);
                    break;
            }
        }
        executeCmds(cmds);

        // If the first selected rectangle now reaches past the smaller sheet, the selection is
        // cleared. For example, with 10 rows and rows 9 to 10 removed, an end row of 10 exceeds
        // the new count of 8.
        CellRect rect = getSelectedRect();
        if (rect != null) {
            CellSet cs = editControl.getCellSet();
            if (rect.getEndRow() > cs.getRowCount() ||
                rect.getEndCol() > cs.getColCount()) {
                editControl.clearSelectedAreas();
            }
        }
    }

    /**
     * 弹出表达式编辑对话框编辑当前格的表达式
     */
    public void dialogExpEditor() {
        if (isNoSelection()) {
            return;
        }

        // Only the expression of the top-left cell of the first rectangle is edited; a null
        // expression is shown as empty text.
        CellRect cr = (CellRect) selectedRects.get(0);
        int row = cr.getBeginRow();
        int col = cr.getBeginCol();
        INormalCell nc = editControl.dm.getCell(row, col);
        String exp = nc.getExpString();
        DialogExpression dee = new DialogExpression();
        if (exp == null) {
            exp = "";
        }
        dee.setExp(exp, editControl.dm.getCellSet());

        String[] colNames = null;
        ParamList paras = editControl.getCellSet().getParamList();
        if (paras != null) {
            colNames = new String[paras.count()];
            for (int i = 0; i < paras.count(); i++) {
                Param p = paras.get(i);
                colNames[i] = p.getName();
            }
        }

        dee.show();
        // Only an OK result writes the new text, and it goes through a command so it follows the
        // normal batch path.
        if (dee.getOption() != JOptionPane.OK_OPTION) {
            return;
        }
        exp = dee.getExp();
        AtomicCell ac = new AtomicCell(nc);
        ac.setProperty(AtomicCell.CELL_EXP);
        ac.setValue(exp);
        executeCmd(ac);
    }

/**
 * 按粘贴选项在目标区域插入行列或推移已有内容
 * @param rect CellRect
 * @param option byte
 * @return boolean
 */
    private boolean applyInsertOption(final CellRect rect, byte option) {

        // Inserts rows or columns before rect, or pushes existing content down or right to free
        // rect, which already has the copied block's size. A push that throws is reported and
        // returns false, so no cells are pasted.
        switch (option) {
            case PASTE_OPTION_INSERT_ROW:
                insertRow(rect, true);
                break;
            case PASTE_OPTION_INSERT_COL:
                insertCol(rect, true);
                break;
            case PASTE_OPTION_PUSH_BOTTOM:
                try {
                    insertByKey(HK_ALT_ENTER, rect);
                } catch (Exception x) {
                    JOptionPane.showMessageDialog(GV.appFrame,"当前位置的列数不够！");
                    return false;
                }
                break;
            case PASTE_OPTION_PUSH_RIGHT:
                try {
                    insertByKey(HK_CTRL_INSERT, rect);
                } catch (Exception x) {
                    JOptionPane.showMessageDialog(GV.appFrame,"当前位置的行数不够！");
                    return false;
                }
                break;
        }
        return true;
    }


   //生成特定元素的Matrix
    private Matrix buildMatrix(CellRect rect, Object value) {
        // Each position gets its own deep clone, so SET_RECT receives distinct cell objects; a
        // value that is not an INormalCell gives a matrix of nulls.
        Matrix matrix;
        matrix = new Matrix(rect.getRowCount(), rect.getColCount());

        for (int r=0; r<rect.getRowCount(); r++ ) {
            for (int c=0; c<rect.getColCount(); c++ ) {

                if (value instanceof INormalCell) {
                    INormalCell nc = (INormalCell)value;
                    matrix.set(r, c, nc.deepClone());
                }
                else {
                    matrix.set(r, c, null);
                }


            }
         }
         return matrix;
     }

    /**
     * Builds, without running it, an ADD_COL command placed after the last column; getAppendRows
     * does the same for rows.
     */
    public IAtomicCmd getAppendCols(int cols) {
        return getInsertCol(false, new CellRect(1, editControl.dm.getColCount(), 1, cols));
    }

    public IAtomicCmd getAppendRows(int rows) {
        return getInsertRow(false, new CellRect(editControl.dm.getRowCount(), 1, rows, 1));
    }

    /**
     * The list holds one deep copy of the given column's header cell and serves as the insert
     * command's value.
     */
    private ArrayList getOneColCells(int col) {
        ArrayList oneColCells = new ArrayList();
        CellSet ics = editControl.dm.getCellSet();

        IColCell cc = (IColCell)ics.getColCell(col).deepClone();
        oneColCells.add(cc);

        return oneColCells;
    }

    /**
     * The list holds one deep copy of the given row's header cell and serves as the insert
     * command's value.
     */
    private ArrayList getOneRowCells(int row) {
        ArrayList oneRowCells = new ArrayList();
            IRowCell rc = (IRowCell)editControl.dm.getRowCell(row).deepClone();
            oneRowCells.add(rc);

        return oneRowCells;
    }
/**
 * 取得下边框的信息
 *
 * @param cp CellLocation
 * @return BorderDefine
 */
private BorderDefine bottomBorder(CellLocation cp) {
    return bottomBorder(cp.getRow(), cp.getCol());
}

/**
 * 取得下边框的信息
 *
 * @param r int
 * @param c int
 * @return BorderDefine
 */
private BorderDefine bottomBorder(int r, int c) {
    // Copies the bottom-border color, style and width from the cell's CellProperty into a new
    // BorderDefine. The cell must exist and be a NormalCell, and getRectBorder compares these
    // objects with equals.
    BorderDefine bd = new BorderDefine();
    NormalCell nc = (NormalCell)editControl.dm.getCellSet().getCell(r, c);

    CellProperty cp = nc.getCellProperty();

    bd.setColor(cp.getBBColor());
    bd.setStyle(cp.getBBStyle());
    bd.setWidth(cp.getBBWidth());


    return bd;
}

    /**
     * 取得某属性信息
     * @param type byte
     * @return IByteMap
     */
    private IByteMap buildProperty(byte type) {
        // Keys used are 0 for the value and 1 for the expression of the shown cell, 101 for the
        // height of the first selected row, and 100 for the width of the first selected column.
        // Only the cell case returns null, when no cell is shown; an empty row or column list
        // gives an empty map.
        IByteMap bm =  new ByteMap();
        INormalCell nc ;

        switch (type) {
            case 1: //单元格
                nc = getDisplayCell();
                if (nc == null) {
                    return null;
                }

                bm.put((byte) 0, nc.getValue());
                bm.put((byte) 1, nc.getExpString());

                break;
            case 3: //行

                //只取了选择的区域的第一行的信息
                if (!this.selectedRows.isEmpty()){
                    IRowCell rc = editControl.dm.getRowCell((Integer) selectedRows.get(0));
                    bm.put((byte) 101, new Float(rc.getHeight()));

                }

                break;
            case 4: //列
                if(!this.selectedCols.isEmpty()){
                    IColCell cc=editControl.dm.getColCell(((Short)selectedCols.get(0)).intValue());
                    bm.put((byte) 100, new Float(cc.getWidth()) );
                }
                break;
        }

        return bm;
    }

    /**
     * Puts the height of the first selected row under key 3 or the width of the first selected
     * column under key 4. The cell case returns an empty map, or null when no cell is shown.
     */
    private IByteMap buildPropertyInfo(byte type) {
        IByteMap bm =  new ByteMap();
        NormalCell nc ;

        switch (type) {
            case 1:
                nc = (NormalCell) this.getDisplayCell();
                if (nc == null) {
                    return null;
                }

                nc.getCellProperty();
                break;
            case 3:
                IRowCell rc = editControl.dm.getRowCell((Integer) selectedRows.get(0));
                bm.put((byte) 3, new Float(rc.getHeight()));

                break;
            case 4:
                IColCell cc=editControl.dm.getColCell(((Short)selectedCols.get(0)).intValue());
                bm.put((byte) 4, new Float(cc.getWidth()) );
                break;
        }

        return bm;
    }
    /**
     * The first mouse listener of the content panel must be the CellSelectListener; insertByKey
     * uses it for used-area counts and block moves.
     */
    private CellSelectListener getCellSelectListener() {
       return (CellSelectListener)editControl.getContentPanel().getMouseListeners()[0];
    }

    /**
     * 得到系统剪切板中的暂存内容，类型为object
     * @return Object
     */
    public static Object getClipCellValue() {
        // Returns the clipboard data in TransferableObject.objectFlavor, or null when the
        // clipboard is empty or cannot supply that flavor; this is how an object from copyValue is
        // found.
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();

        Transferable contents = clip.getContents(null);
        if (contents == null)
            return null;

        try {
            return contents.getTransferData(TransferableObject.objectFlavor);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 取得编辑组件
     * @return DMControl
     */
    public DMControl getComponent() {
        return this.editControl;
    }

    public IDMEditorListener getDMListener() {
      return dmListener;
    }
    /**
     * 取得斜线边框的信息
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine diagonalBorder(int r, int c) {
        // Unlike the other border readers, this accepts a missing cell and then returns an empty
        // BorderDefine; the cell is read as a CalcNormalCell.
        BorderDefine bd = new BorderDefine();
        CalcNormalCell nc = (CalcNormalCell)editControl.dm.getCell(r, c);
        if (nc != null) {
          bd.setColor(nc.getCellProperty().getDiagonalColor());
          bd.setStyle(nc.getCellProperty().getDiagonalStyle());
          bd.setWidth(nc.getCellProperty().getDiagonalWidth());
        }
        return bd;
    }

    /**
     * 取得斜线边框的信息
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine diagonalBorder(CellLocation cp) {
        return diagonalBorder(cp.getRow(), cp.getCol());
    }

    /**
     * Returns the first non-null cell of the first rectangle, scanning row by row. For the range
     * (2,2) to (3,3) with both cells of row 2 empty, the result is the cell at (3,2). Lookups that
     * throw count as empty, and null means no cell was found.
     */
    public INormalCell getDisplayCell() {
        if (this.isNoSelection()) {
          return null;
        }

        CellRect cr = (CellRect) selectedRects.get(0);

        INormalCell nc = null;

        for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
            for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
                try {
                    nc = editControl.dm.getCell(r, c);
                } catch (Exception x) {
                }
                if (nc != null) return nc;
            }
        }
        return null;
    }

    /**
     * 取得显示属性
     * @return IByteMap
     */
    public IByteMap getDisplayProperty() {
        IByteMap bm = null;
        IByteMap temp = null;
        INormalCell nc = getDisplayCell();

        return bm;
    }


    public DMControl getEditControl() {
        return editControl;
    }

    //在给定区域插入列，insertBefore指示
    //在指定区域之前插入或之后
    public IAtomicCmd getInsertCol(boolean insertBefore, CellRect rect) {
         // insertBefore selects INSERT_COL, otherwise ADD_COL; the value carries a copy of the
         // header of the rectangle's first column.
         AtomicDM aq = new AtomicDM(editControl);
         if (insertBefore)
             aq.setType(AtomicDM.INSERT_COL);
         else
             aq.setType(AtomicDM.ADD_COL);
         aq.setRect(rect);

         ArrayList oneColCells = getOneColCells(rect.getBeginCol());
         aq.setValue(oneColCells);
         return aq;
    }

    //在给定区域插入行，insertBefore指示
    //在指定区域之前插入或之后
    public AtomicDM getInsertRow(boolean insertBefore, CellRect rect) {
        // insertBefore selects INSERT_ROW, otherwise ADD_ROW; the value carries a copy of the
        // header of the rectangle's first row.
        AtomicDM aq = new AtomicDM(editControl);
        if (insertBefore)
            aq.setType(AtomicDM.INSERT_ROW);
        else
            aq.setType(AtomicDM.ADD_ROW);

        ArrayList oneRowCells = getOneRowCells(rect.getBeginRow());
        aq.setValue(oneRowCells);
        aq.setRect(rect);
        return aq;
    }

    /**
     * 取得左边框的信息
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine leftBorder(CellLocation cp) {
        return leftBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 取得左边框的信息
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine leftBorder(int r, int c) {
        // Copies the left-border color, style and width of the cell, which must exist and be a
        // NormalCell.
        BorderDefine bd = new BorderDefine();

        CellProperty cp = ((NormalCell) editControl.dm.getCellSet().getCell(r, c)).
                                                                    getCellProperty();
        bd.setColor(cp.getLBColor());
        bd.setStyle(cp.getLBStyle());
        bd.setWidth(cp.getLBWidth());
        return bd;


    }

    /**
     * 取得某区域对上，下，左，右的边框的集合
     *
     * @param rect CellRect 某区域
     * @param setting byte
     * @param bGetCell boolean true:返回单元格, false:返回单元格位置
     */
    private Vector collectRectCells(CellRect rect, byte setting, boolean bGetCell){
        // Narrows the scan by setting: 1 reads the top row, 2 the bottom row, 3 the left column
        // and 4 the right column. Setting 5 reads every row but the last and 6 every column but
        // the last, so inner lines are read as bottom or right borders; for rows 2 to 4, setting 5
        // scans rows 2 and 3. Other settings scan the whole rectangle. Cells and positions are
        // kept in step.
        if(null == rect)
           return null;

        Vector cells = new Vector();
        Vector poss = new Vector();

        int RB = rect.getBeginRow();
        int RE = rect.getEndRow();
        int CB = rect.getBeginCol();
        int CE = rect.getEndCol();

        if(setting == 5)//内部横线
           RE = rect.getEndRow() - 1;
        else if(setting == 6)//内部竖线
           CE = rect.getEndCol() - 1;
        else if(setting == 1)//上边框
           RE = rect.getBeginRow();
        else if(setting == 2)//下边框
           RB = rect.getEndRow();
        else if(setting == 3)//左边框
           CE = rect.getBeginCol();
        else if(setting == 4)//右边框
           CB = rect.getEndCol();

        for(int r = RB; r <= RE; r++){
            for(int c = CB; c <= CE; c++){
               CellLocation cp = new CellLocation(r,c);

               INormalCell nc = editControl.dm.getCell(r, c);

               // A cell object already listed is skipped together with its position. Because
               // contains also matches null, only the first empty position is kept for settings
               // other than 5 and 6.
               if (cells.contains(nc)) {
                 continue;
               }

               // The inner-line settings drop empty positions entirely.
               if ((setting == 5 || setting == 6) && nc == null) {
                 continue;
               }
               cells.add(nc);
               poss.add(cp);

            }
        }
        if(bGetCell){
           return cells;
        }else{
           return poss;
        }
    }

    /**
     * Groups the rows and columns whose headers share one row level and one column level. rows and
     * cols hold either sheet numbers or matrix indexes, depending on how buildLevelMatrices was
     * called, and never contain duplicates.
     */
    class LevelMatrix {
        int rowLevel;
        int colLevel;
        IntArrayList rows;
        IntArrayList cols;

        public LevelMatrix(int rowLevel, int colLevel) {
            rows = new IntArrayList();
            cols = new IntArrayList();
            this.rowLevel = rowLevel;
            this.colLevel = colLevel;
        }


    }

    /**
     * Linear search on both levels; returns null when no group matches.
     */
    private LevelMatrix findLevelMatrix(ArrayList list, int rowLevel, int colLevel) {
        for (int i = 0; i < list.size(); i++) {
            LevelMatrix matrix = (LevelMatrix) list.get(i);
            if (matrix.rowLevel == rowLevel && matrix.colLevel == colLevel)
                return matrix;
        }

        return null;
    }

    /**
     * Pairs every row header with every column header and files the pair's row and column under
     * the group for their two levels, creating groups in first-seen order. With index true,
     * positions are list indexes; otherwise they are sheet row and column numbers. For example,
     * row levels 0, 1, 1 and column levels 0, 0 in index mode give group (0,0) with rows [0] and
     * cols [0,1], and group (1,0) with rows [1,2] and cols [0,1].
     */
    private ArrayList buildLevelMatrices(ArrayList rowCells, ArrayList colCells, boolean index) {
      ArrayList matrixList = new ArrayList();

      int rowLevel = -1;
      int colLevel = -1;

      for (int i = 0; i < rowCells.size(); i++) {
        IRowCell rowCell = (IRowCell) rowCells.get(i);
        rowLevel = rowCell.getLevel();

        for (int j = 0; j < colCells.size(); j++) {
          IColCell colCell = (IColCell) colCells.get(j);

          colLevel = colCell.getLevel();

          LevelMatrix matrix = findLevelMatrix(matrixList, rowLevel, colLevel);
          if (matrix == null) {
            matrix = new LevelMatrix(rowLevel, colLevel);
            matrixList.add(matrix);
          }

          int row = index? i:rowCell.getRow();
          int col = index? j:colCell.getCol();
          if (!matrix.rows.containsInt(row))
            matrix.rows.addInt(row);
          if (!matrix.cols.containsInt(col))
            matrix.cols.addInt(col);
        }
      }
      return matrixList;
    }

    /**
     * 取得此电子表格所在位置的显示属性
     * @return IByteMap
     */
    public IByteMap getProperty() {
        // Starts from the cell map and adds row keys for state 3, column keys for state 4 and both
        // for state 2. When no cell is shown the result is null in every state, and any other
        // state also returns null.
        IByteMap bm = null;
        switch (selectState) {
            case 1:
                bm = copyByteMap(buildProperty((byte) 1));
                break;
            case 2:
                bm = copyByteMap(buildProperty((byte) 1));
                if (bm != null) {
                    bm.putAll(buildProperty((byte) 3));
                    bm.putAll(buildProperty((byte) 4));
                }
                break;
            case 3:
               bm = copyByteMap(buildProperty((byte) 1));
               if (bm != null) {
                  bm.putAll(buildProperty((byte) 3));
               }
               break;
            case 4:
               bm = copyByteMap(buildProperty((byte) 1));
               if (bm != null) {
                   bm.putAll(buildProperty((byte) 4));
               }
               break;
        }

        return bm;
    }

     /**
      * Returns a copy of the border shared by every position the setting covers, or null as soon
      * as one differs. For setting 1 on row 2, columns 1 to 3, the top borders of (2,2) and (2,3)
      * are compared with that of (2,1).
      */
     private BorderDefine getRectBorder(CellRect rect, byte setting){
         if(null == rect)
            return null;

         BorderDefine border = null; //左右上下边框属性
         BorderDefine TB;
         BorderDefine BB;
         BorderDefine LB;
         BorderDefine RB;

         int r,c;

         switch(setting){
          case 1: //上边框
              border = this.topBorder(rect.getLeftTopPos());
              for(c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
                  TB = topBorder(rect.getBeginRow(), c);
                  if(!TB.equals(border)){
                      return null;
                  }
              }
               break;
          case 2: //下边框
              border = this.bottomBorder(rect.getLeftBottomPos());
              for(c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
                   BB = this.bottomBorder(rect.getEndRow(), c);
                   if(!BB.equals(border)){
                      return null;
                   }
              }
                break;
          case 3: //左边框
              border = this.leftBorder(rect.getLeftTopPos());
              for(r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
                   LB = this.leftBorder(r, rect.getBeginCol());
                   if(!LB.equals(border)){
                      return null;
                   }
              }
                break;
          case 4: //右边框
              border = this.rightBorder(rect.getRightTopPos());
              for(r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
                   RB = this.rightBorder(r, rect.getEndCol());
                   if(!RB.equals(border)){
                      return null;
                   }
              }
                break;
          // Inner horizontal lines are read as the bottom borders of every row but the last.
          case 5: //内部横线
              border = this.bottomBorder(rect.getLeftTopPos());
              for(r = rect.getBeginRow(); r < rect.getEndRow(); r++){
                  for(c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
                     BB = this.bottomBorder(r,c);
                     if(!BB.equals(border)){
                        return null;
                     }
                 }
              }
              break;
          // Inner vertical lines are read as the right borders of every column but the last.
          case 6: //内部竖线
              border = this.rightBorder(rect.getLeftTopPos());
              for(r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
                  for(c = rect.getBeginCol(); c < rect.getEndCol(); c++){
                     RB = this.rightBorder(r, c);
                     if(!RB.equals(border)){
                         return null;
                     }
                  }
              }
              break;
          // The outside counts as uniform only when each side is uniform and all four sides equal
          // one another.
          case 8: //外部边框
              border = this.topBorder(rect.getLeftTopPos());
              TB = getRectBorder(rect, (byte) 1);
              border = TB;
              if(TB == null)  //判断上边框是否均相同
                  return null;
              BB = getRectBorder(rect, (byte) 2);
              if(BB==null || !BB.equals(TB))//判断下边框是否均相同
                  return null;
              LB = getRectBorder(rect, (byte) 3);
              if(LB==null || !LB.equals(BB))//判断左边框是否均相同
                  return null;
              RB = getRectBorder(rect, (byte) 4);
              if(RB==null || !RB.equals(LB))//判断右边框是否均相同
                  return null;
              break;
          // Every side of every cell must equal the top border of the top-left cell.
          case 9: //所选区域全部边框
              border = this.topBorder(rect.getLeftTopPos());
              for(r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
                  for(c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
                          TB = this.topBorder(r,c);
                          if(!TB.equals(border)){
                             return null;
                          }
                          BB = this.bottomBorder(r,c);
                          if(!BB.equals(border)){
                             return null;
                          }
                          LB = this.leftBorder(r,c);
                          if(!LB.equals(border)){
                             return null;
                          }
                          RB = this.rightBorder(r,c);
                          if(!RB.equals(border)){
                             return null;}
                  }
              }
              break;
           case 10: //斜线
               border = this.diagonalBorder(rect.getLeftTopPos());
               for(r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
                    for(c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
                       TB = this.diagonalBorder(r, c);
                       if(!TB.equals(border)){
                           return null;
                       }
                   }
               }
              break;

          }

          return (BorderDefine)border.clone();
     }

    /**
     * 取得某区域对上，下，左，右的边框的集合
     *
     * @param rect CellRect 某区域
     * @param setting byte
     */
    public Vector getRectCells(CellRect rect, byte setting){
      return collectRectCells(rect, setting, true);
    }

    private Vector collectRectPositions(CellRect rect, byte setting){
      return collectRectCells(rect, setting, false);
    }

    /**
     * 取得界面上边框属性
     *
     * @param settingBorder BorderDefine 要设置的边框属性
     * @param rect CellRect 矩形选择区域
     * @param setting byte  选择的边框
     */
     public BorderDefine getRectSetBorder(BorderDefine settingBorder, CellRect rect, byte setting){
         // Works as a toggle. When the rectangle already shares exactly the requested border, a
         // style-0 border is returned, so applying the same border again removes it. A mixed or
         // different border returns the requested one, and setting 0 returns the style-0 border.
         BorderDefine noneBorder = new BorderDefine();
         noneBorder.setStyle((byte)0);

         if (setting == 0) { //0表示清除边框设置
             return noneBorder;
         }

         BorderDefine publicBorder = this.getRectBorder(rect, setting);
         if (publicBorder == null) {//如果返回为空，则表示边框未统一
             return settingBorder;
         }

         if (settingBorder.equals(publicBorder)) {
             return noneBorder;
         }
         else {
             return settingBorder;
         }
    }

    /**
     * 取得右边框的信息
     * @param cp CellLocation
     * @return BorderDefine
     */
    private BorderDefine rightBorder(CellLocation cp) {
        return rightBorder(cp.getRow(), cp.getCol());
    }

    /**
     * 取得右边框的信息
     * @param r int
     * @param c int
     * @return BorderDefine
     */
    private BorderDefine rightBorder(int r, int c) {
        BorderDefine bd = new BorderDefine();
        CellProperty cp = ((NormalCell) editControl.dm.getCellSet().getCell(r, c)).
                                                                    getCellProperty();
        bd.setColor(cp.getRBColor());
        bd.setStyle(cp.getRBStyle());
        bd.setWidth(cp.getRBWidth());
        return bd;


    }

    /**
     * 取得当前所选的区域矩阵
     * @param rect
     * @return Matrix
     */
    private Matrix getRectMatrix(CellRect rect) {
        // Matrix position (r, c) holds a deep copy of the sheet cell at (begin row + r, begin
        // column + c); empty positions stay null.
        Matrix matrix = new Matrix(rect.getRowCount(), rect.getColCount());
        for (int r = 0; r < rect.getRowCount(); r++) {
            for (int c = 0; c < rect.getColCount(); c++) {
                INormalCell nc = editControl.dm.getCell(rect.getBeginRow() + r, rect.getBeginCol() + c);
                matrix.set(r, c, nc == null ? null : nc.deepClone());
            }
        }
        return matrix;
    }

    /**
     * 取得当前选择的区域
     * @return CellRect
     */
    public CellRect getSelectedRect() {
       // The stored rectangle itself is returned, so a caller that resizes it, as pasteCells does,
       // changes the selection too.
       if (this.selectedRects != null && !selectedRects.isEmpty()) {
           return (CellRect) selectedRects.get(0);
       }
      return null;
    }

    /**
     * 取得当前所有选择的区域
     * @return Vector
     */
    public Vector getSelectedRects() {
      // The live list is returned, so changes to it change the selection.
      return this.selectedRects;
    }

    /**
     * 取得需要设置的边框的集合
     *
     * @param border BorderDefine 要设置的边框属性
     * @param setting byte 要设置的类型
     * @param rect CellRect 选择的区域
     */
    public Vector getSetBorder(BorderDefine border,byte setting,CellRect rect){
        // Builds border commands without running them. A border with style -11 gives null and no
        // commands, and positions in hidden rows or columns or without a cell are skipped.
        Vector cmds=new Vector();

        if(border.getStyle()==-11)
           return null;

        CellSetParser parser = new CellSetParser(editControl.getCellSet());

         switch(setting){
            case 0:   //无边框
            // For settings 0 and 9, each visible cell gets four commands (top, bottom, left and
            // right), made by cloning the first command and changing only its property.
            case 9:   //所选区域全部边框
                Vector poss =this.collectRectPositions(rect, setting);
                for (int i = 0; i < poss.size(); i++) {
                   CellLocation cp = (CellLocation) poss.get(i);
                   if(this.isCellHidden(parser, cp)){
                      continue;
                   }

                   AtomicCell ar =
                      new AtomicCell(editControl.dm.getCell(cp.getRow(), cp.getCol()));
                   ar.setProperty(AtomicCell.CELL_TOPBORDER); //上部
                   ar.setValue(border);
                   cmds.add(ar);

                   ar = (AtomicCell) ar.clone();
                   ar.setProperty(AtomicCell.CELL_BOTTOMBORDER); //下部
                   cmds.add(ar);

                   ar = (AtomicCell) ar.clone();
                   ar.setProperty(AtomicCell.CELL_LEFTBORDER); //左边
                   cmds.add(ar);

                   ar = (AtomicCell) ar.clone();
                   ar.setProperty(AtomicCell.CELL_RIGHTBORDER); //右边
                   cmds.add(ar);

               }
               break;
          case 1:   //上边
          case 2:   //下边
          case 3:   //左边
          case 4: //右边
          case 5:   //内部横线
          case 6: //内部竖线
                  poss =this.collectRectPositions(rect, setting);
                  if(poss == null)
                     return cmds;
                  // Each side setting maps to one property code: 1 to 53, 2 and 5 to 54, 3 to 51,
                  // and 4 and 6 to 52. Inner lines are therefore written on the same sides that
                  // getRectBorder reads them from.
                  byte setType = 0;
                  if(setting == 1)
                     setType = 53;

                  if(setting == 2 || setting ==  5)
                     setType = 54;

                  if(setting == 3)
                     setType = 51;

                  if(setting == 4 || setting == 6)
                     setType = 52;

                  for (int i = 0; i < poss.size(); i++) {
                     CellLocation cp = (CellLocation) poss.get(i);
                     if(this.isCellHidden(parser, cp)){
                        continue;
                     }

                     AtomicCell ar =
                         new AtomicCell(editControl.dm.getCell(cp.getRow(), cp.getCol()));
                        ar.setProperty(setType);
                        ar.setValue(border);
                        cmds.add(ar);
                  }
                  break;

           // The outer border is the four single-side settings built recursively and concatenated.
           case 8:   //外部边框
                Vector cmd = this.getSetBorder(border,(byte) 1, rect);
                cmds.addAll(cmd);
                cmd = this.getSetBorder(border,(byte) 2, rect);
                cmds.addAll(cmd);
                cmd = this.getSetBorder(border,(byte) 3, rect);
                cmds.addAll(cmd);
                cmd = this.getSetBorder(border,(byte) 4, rect);
                cmds.addAll(cmd);
                break;
     }
     return cmds;
  }

   /**
   * 取得上边框的信息
   * @param cp CellLocation
   * @return BorderDefine
   */
  private BorderDefine topBorder(CellLocation cp) {
    return topBorder(cp.getRow(), cp.getCol());
  }

  /**
   * 取得上边框的信息
   * @param r int
   * @param c int
   * @return BorderDefine
   */
  private BorderDefine topBorder(int r, int c) {
    // Copies the top-border color, style and width of the cell, which must exist and be a
    // NormalCell.
    BorderDefine bd = new BorderDefine();

    CellProperty cp = ((NormalCell)editControl.dm.getCellSet().getCell(r, c)).getCellProperty();
    bd.setColor(cp.getTBColor());
    bd.setStyle(cp.getTBStyle());
    bd.setWidth(cp.getTBWidth());

    return bd;
  }

  /**
   * 按热键在指定区域插入
   * @param key byte
   * @param rect CellRect
   */
    private void insertByKey(byte key, CellRect rect) {
    // Opens space at rect. Block moves through CellSelectListener.moveRect happen at once, while
    // commands gathered in cmds run in one batch at the end.
    Vector cmds = new Vector();
    int curCol = rect.getBeginCol();
    int curRow = rect.getBeginRow();
    CellSet ics = editControl.getCellSet();

    CellRect srcRect, tarRect;
    switch (key) {
      case HK_CTRL_ENTER: //Ctrl+Enter
        // Ctrl+Enter inserts a row before the current row, then empties the expressions of the
        // cells left of the current column. Those cells are looked up now, before the insert runs.
        cmds.add(getInsertRow(true, new CellRect(curRow, curCol, 1, 1)));

        //将选择区域的同行格清空
        srcRect = new CellRect(curRow, 1, 1, curCol - 1);
        tarRect = new CellRect(curRow, 1, 1, curCol - 1);
        for (int c = 1; c <= curCol - 1; c++) {
          AtomicCell ac = new AtomicCell(ics.getCell(curRow,
              c));
          ac.setProperty(AtomicCell.CELL_EXP);
          ac.setValue("");
          cmds.add(ac);
        }
        // The scroll happens before the batch below has run.
        editControl.scrollToArea(editControl.toDownCell());

        break;

      case HK_ALT_ENTER: //Alt+Enter

        // Alt+Enter finds the lowest used row over the rectangle's columns. If it reaches the
        // rectangle, the rows from the rectangle's top down to that row shift down by the
        // rectangle's height; for rows 3 to 4 in column 2 with row 7 used, rows 3 to 7 move to
        // rows 5 to 9. No command is added, so the final batch is empty.
        int maxUsedRow = 0;
        for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
          int usedRow = getCellSelectListener().getUsedRows(c);
          if (usedRow > maxUsedRow) {
            maxUsedRow = usedRow;
          }
        }

        if (maxUsedRow >= rect.getBeginRow()) {
          srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(), maxUsedRow - rect.getBeginRow() + 1, rect.getColCount());
          tarRect = new CellRect(rect.getEndRow() + 1, rect.getBeginCol(), maxUsedRow - rect.getBeginRow() + 1, rect.getColCount());

          getCellSelectListener().moveRect(srcRect, tarRect, false);
        }


        break;
      case HK_CTRL_INSERT: //Ctrl+Insert

        // Ctrl+Insert does the same sideways, shifting columns right by the rectangle's width.
        int maxUsedCol = 0;
        for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
          int usedCol = getCellSelectListener().getUsedCols(r);
          if (usedCol > maxUsedCol) {
            maxUsedCol = usedCol;
          }
        }

        if (maxUsedCol >= rect.getBeginCol()) {
          srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(), rect.getRowCount(), maxUsedCol - rect.getBeginCol() + 1);
          tarRect = new CellRect(rect.getBeginRow(), rect.getEndCol() + 1, rect.getRowCount(), maxUsedCol - rect.getBeginCol() + 1);
          getCellSelectListener().moveRect(srcRect, tarRect, false);

        }

        break;

      case HK_ALT_INSERT: //Alt+Insert
        maxUsedRow = 0;

        // Alt+Insert on a single cell widens the rectangle to the whole row.
        if (rect.getBeginRow() == rect.getEndRow() && rect.getBeginCol() == rect.getEndCol()) {
          rect = new CellRect(rect.getBeginRow(), 1, 1, ics.getColCount());
        }

        for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
          int usedRow = getCellSelectListener().getUsedRows(c);
          if (usedRow > maxUsedRow) {
            maxUsedRow = usedRow;
          }
        }

        // The rectangle's content is captured before the move and written back with SET_RECT
        // afterwards, so the rectangle holds its former cells again once the block has been
        // shifted.
        Matrix matrix = getRectMatrix(rect);
        if (maxUsedRow >= rect.getBeginRow()) {
          srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(), maxUsedRow - rect.getBeginRow() + 1, rect.getColCount());
          tarRect = new CellRect(rect.getEndRow() + 1, rect.getBeginCol(), maxUsedRow - rect.getBeginRow() + 1, rect.getColCount());
          getCellSelectListener().moveRect(srcRect, tarRect, false);

        }
        AtomicDM aq = new AtomicDM(editControl);
        aq.setType(AtomicDM.SET_RECT);
        aq.setRect(rect);
        aq.setValue(matrix);
        cmds.add(aq);

        break;


      // Shift+Insert pushes right and restores the rectangle in the same way, but it does not
      // widen a single cell.
      case HK_SHIFT_INSERT: //Shift+Insert
        maxUsedCol = 0;
        for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
          int usedCol = getCellSelectListener().getUsedCols(r);
          if (usedCol > maxUsedCol) {
            maxUsedCol = usedCol;
          }
        }
        matrix = getRectMatrix(rect);

        if (maxUsedCol >= rect.getBeginCol()) {
          srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(), rect.getRowCount(), maxUsedCol - rect.getBeginCol() + 1);
          tarRect = new CellRect(rect.getBeginRow(), rect.getEndCol() + 1, rect.getRowCount(), maxUsedCol - rect.getBeginCol() + 1);
          getCellSelectListener().moveRect(srcRect, tarRect, false);

        }
        aq = new AtomicDM(editControl);
        aq.setType(AtomicDM.SET_RECT);
        aq.setRect(rect);
        aq.setValue(matrix);
        cmds.add(aq);

        break;
      }
      executeCmds(cmds);
  }

    /**
     * 热键插入时用
     * @param key byte
     */
    public void hotKeyInsert(byte key) {

       // Does nothing without an active cell; the rectangle comes from the control's first
       // selected area.
       CellLocation activeCell = editControl.getActiveCell();
       if (activeCell == null) return;
       CellRect cr = null;


       if (editControl.getSelectedAreas().size() > 0) {
           Area a = editControl.getSelectedArea(0);
           cr = new CellRect(a);
       }
      insertByKey(key, cr);
   }

    /**
     * Row headers get the configured height and column headers the configured width; any other
     * object is ignored.
     */
    private void applySize(Object ic) {
        if (ic instanceof IRowCell) {
            IRowCell rc = (IRowCell)ic;
				rc.setHeight(ConfigOptions.fRowHeight.floatValue());
        }
        else if (ic instanceof IColCell) {
            IColCell cc = (IColCell)ic;
				cc.setWidth(ConfigOptions.fColWidth.floatValue());
        }

    }

    /**
     * Headers are numbered from 1, so both loops run up to the count inclusive.
     */
    private void applyDefaultSizes() {
        int rows = editControl.dm.getRowCount();
        int cols = editControl.dm.getColCount();
        for (int r = 1; r <= rows; r++) {
            IRowCell rc = editControl.dm.getRowCell(r);
			applySize(rc);
        }

        for (int c = 1; c <= cols; c++) {
            IColCell cc = editControl.dm.getColCell(c);
			applySize(cc);
        }


    }

  /**
   * 在当前激活的电子表格的激活单元格的左边/右边插入列
   * @param insertBefore boolean                 true:在左边插入列
                                                 false:在右边插入列
   */
  public boolean insertCol(boolean insertBefore) {
      // Without a selection the column is placed relative to column 1 across all rows; several
      // rectangles are refused.
      CellRect rect;

      if (this.isNoSelection()) {
         rect = new CellRect(1, 1, editControl.dm.getRowCount(), 1);
      }
      else {
          if (isMultiSelection()) {
              JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage(
                      "dmeditor.insertmore"));
              return false;
          }
          else {
              rect = this.getSelectedRect();
          }
      }

      return insertCol(rect, insertBefore);
  }


    /**
     * Builds the insert and runs it at once; the result is always true.
     */
    public boolean insertCol(CellRect rect, boolean insertBefore) {
        executeCmd(getInsertCol(insertBefore, rect));
        return true;
    }

    public boolean insertRow(CellRect rect, boolean insertBefore) {
        executeCmd(getInsertRow(insertBefore, rect));
        return true;
    }

    /**
     * 在当前激活的电子表格的激活单元格的上边/下边插入行
     * @param insertBefore boolean                 true:在上边插入行
                                                 false:在下边插入行
     */
    public boolean insertRow(boolean insertBefore) {
        // Without a selection the row is placed relative to row 1 across all columns; several
        // rectangles are refused.
        int cc = editControl.dm.getColCount();
        CellRect rect;

        if (this.isNoSelection()) {
            rect = new CellRect(1, 1, 1, cc);
        }
        else {
            if (isMultiSelection()) {
                JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.insertmore"));
                return false;
            }
            else {
                rect = this.getSelectedRect();
            }
        }

        return insertRow(rect, insertBefore);
    }


    /**
     * A position counts as hidden when its row or column is not visible or no cell object exists
     * there; the border and property setters skip such positions.
     */
    private boolean isCellHidden(CellSetParser parser, CellLocation cp) {
        if (!parser.isRowVisible(cp.getRow()) || !parser.isColVisible(cp.getCol()))
            return true;

        INormalCell cell = editControl.getCellSet().getCell(cp.getRow(), cp.getCol());
        if (cell == null)
            return true;

        return false;
    }

   private boolean isMultiSelection() {
      return this.selectedRects.size() > 1;
   }

   private boolean isNoSelection() {
      return this.selectedRects.isEmpty();
   }

   /**
    * 判断指定矩形中是否存在未合并的合并格
    * 如果存在, 则返回false, 否则返回true
    * @param rect CellRect
    * @return boolean
    */
   public boolean isRectMerged(CellRect rect) {
       // Walks offsets from the rectangle's corner and returns false at the first existing cell
       // that is neither a merge head nor inside a merged area; an empty rectangle, or one with no
       // cells, gives true.
       CellSetParser parser = new CellSetParser(editControl.getCellSet());

       for (int r = 0; r < rect.getRowCount(); r++) {
           for (int c = 0; c < rect.getColCount(); c++) {
               INormalCell cell =
                       editControl.getCellSet().getCell(r + rect.getBeginRow(),
                       c + rect.getBeginCol());

               if (cell != null &&
                   (!parser.isMerged(cell.getRow(), cell.getCol()) &&
                    !parser.inMergedArea(cell.getRow(), cell.getCol(),
                                         editControl.getMergedAreas())))
                   return false;
           }
       }
       return true;
   }

   /**
    * 按层次做横向复制
    */
   public boolean levelCopy() {
       // Records both row and column headers, whatever selectState is, so that levelPaste can
       // group the copy by level.
       return copyRect(false, false, true);
   }

   /**
    * 按层次做横向粘贴
    * 剪切板中前半部分包含行头, 后半部分包含列头
    * @return boolean
    */
   public boolean levelPaste() {
       // Pastes by header level. The copied rows and columns and the target's visible rows and
       // columns are grouped by (row level, column level), and each target group is filled from
       // the source group with the same levels. Target groups without a source counterpart are
       // left alone, and nothing runs when any group fails or no command results.
       CellRect rect = getSelectedRect();
       if (rect == null) {
           JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.notselecttarget"));
           return false;
       }

       CellSelection cs = GVDM.cellSelection;
       if (cs == null)
           return false;

       DMControl srcControl = editControl.getAreaSelectionControl();
       CellSet cellSet = editControl.getCellSet();
       CellSetParser csp = new CellSetParser(cellSet);

       ArrayList headList = cs.headerCellList;
       Matrix fromMatrix = cs.matrix;

       // The header list must hold exactly one entry per matrix row followed by one per matrix
       // column.
       if (headList == null || fromMatrix == null
               || headList.size() != fromMatrix.getRowSize() + fromMatrix.getColSize())
           return false;

       //构造源数据的按层次的矩阵组
       ArrayList rowCells = new ArrayList();
       ArrayList colCells = new ArrayList();

       for (int i = 0; i < headList.size(); i++) {
           if (i < fromMatrix.getRowSize())
               rowCells.add(headList.get(i));
           else
               colCells.add(headList.get(i));
       }


       // Source groups use matrix indexes, because fillMergedTargets reads fromMatrix with them.
       ArrayList srcList = buildLevelMatrices(rowCells, colCells, true);


       //构造目标区域的按层次的矩阵组
       rowCells = new ArrayList();
       colCells = new ArrayList();
       for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
           if (csp.isRowVisible(row))
               rowCells.add(cellSet.getRowCell(row));
       }
       for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
           if (csp.isColVisible(col))
               colCells.add(cellSet.getColCell(col));
       }
       // Target groups use sheet numbers and leave hidden rows and columns out.
       ArrayList tarList = buildLevelMatrices(rowCells, colCells, false);

       Vector cmds = new Vector();
       for (int i = 0; i < tarList.size(); i++) {
           LevelMatrix to = (LevelMatrix) tarList.get(i);
           LevelMatrix from = findLevelMatrix(srcList, to.rowLevel, to.colLevel);
           if (from != null && !fillMergedTargets(from, to, fromMatrix, cmds, csp))
               return false;

       }

       if (cmds.isEmpty()) {
           return false;
       }
       executeCmds(cmds);

       // The merged areas are reset on the shared editor's control after the batch runs.
       GVDM.dmEditor.getComponent().resetMergedAreas();

       // The copy marker is drawn again on the source control, so the copied area stays marked.
       editControl.setAreaSelection(srcControl, cs.rect, cs);

       return true;
   }

    public void merge() {
        Vector selectedRects = this.getSelectedRects();

        mergeRect(selectedRects);
    }

    public void mergeRect(Vector rects) {
    }

      /**
       * Uses the plain option, so nothing is inserted or pushed first.
       */
      public boolean paste(boolean isAdjustSelf, boolean isAltPaste) {
          return paste(isAdjustSelf, isAltPaste, PASTE_OPTION_NORMAL);
      }

      public boolean paste(boolean isAdjustSelf, boolean isAltPaste, byte pasteOption) {
          int curRow = 1;
          int curCol = 1;

          // Any other option shrinks the selection to its top-left cell. With the plain option
          // curRow and curCol stay 1, but targetArea is used only in the other cases.
          if (pasteOption != PASTE_OPTION_NORMAL) {
              CellRect cr = getSelectedRect();
              this.selectedRects.clear();

              curRow = cr.getBeginRow(); curCol = cr.getBeginCol();
              this.selectedRects.add(new CellRect(curRow, curCol, 1, 1));
          }


          if (isMultiSelection()) {
            JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.pastemore"));
                  return false;
          }

          CellRect targetArea = new CellRect(curRow, curCol, 1, 1);

          // Cells are pasted only while the recorded text still equals the clipboard text or
          // clipboard object; if something else was copied meanwhile, the cell copy is ignored.
          if (GVDM.cellSelection != null) {
              Object clip = GVDM.cellSelection.systemClip;
              if (clip.equals(GM.clipBoard()) ||
                      clip.equals(getClipCellValue())) { //可以粘贴单元格

                  // The room made before pasting matches the copied rectangle's row and column
                  // counts.
                  if (pasteOption != PASTE_OPTION_NORMAL) {
                    targetArea.setRowCount(GVDM.cellSelection.rect.getRowCount());
                    targetArea.setColCount(GVDM.cellSelection.rect.getColCount());

                     if (!applyInsertOption(targetArea, pasteOption)) {
                         return false;
                     }
                 }

                  return pasteCells(isAdjustSelf, isAltPaste);
              }
          }

          // Otherwise an object placed by copyValue becomes the value of each target cell; plain
          // text alone pastes nothing and returns false.
          Object o = getClipCellValue();
          if (o != null) {
              return pasteObject(o);
          }

          return false;

      }


    /**
     * 将复制的单元格区域粘贴到当前选择区域中
     */
    private boolean pasteCells(boolean isAdjustSelf, boolean isAltPaste) {
        // Runs one batch: append commands if the sheet is too small, then a PASTE command carrying
        // the whole CellSelection. Before that, merged cells in the copy are checked against the
        // target, and any failure returns false with nothing run.
        Vector cmds = new Vector();
        CellRect targetRect = getSelectedRect();
        if (targetRect == null) {
            JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.notselecttarget"));
            return false;
        }

        CellSelection cs = GVDM.cellSelection;
        if (cs == null) {
            return false;
        }

        CellSetParser parser = new CellSetParser(editControl.getCellSet());
        DMControl srcControl = editControl.getAreaSelectionControl();

        // The flags travel inside the CellSelection that becomes the PASTE command's value.
        cs.setAdjustSelf(isAdjustSelf);
        cs.setAltPaste(isAltPaste);

        // The selection rectangle itself is resized to the copied block's size.
        targetRect.setColCount(cs.matrix.getColSize());
        targetRect.setRowCount(cs.matrix.getRowSize());

        // A cut pasted back into the same control skips growing the sheet and the merge checks.
        if (srcControl != editControl || !cs.isCutStatus()) {
            // Hidden rows from the target start to the end of the sheet are added to the needed
            // height. For example, with 20 rows, a 4-row paste at row 18 ends at row 21; one
            // hidden row in 18 to 20 gives 21 + 1 > 20, so two rows are appended.
            int hideRowCount = 0;
            //换算出实际粘贴区域的行、列数目
            for (int r = targetRect.getBeginRow();
                 r <= editControl.dm.getRowCount(); r++) {
                if (!parser.isRowVisible(r))
                    hideRowCount++;
            }

            //当区域不够时追加行
            if (targetRect.getEndRow() + hideRowCount >
                editControl.dm.getRowCount()) {
                int addRowCount =
                        targetRect.getEndRow() + hideRowCount -
                        editControl.dm.getRowCount();
                cmds.add(getAppendRows(addRowCount));
            }

            // Columns are counted the same way, with hidden columns from the target start added to
            // the needed width.
            int hideColCount = 0;
            for (int c = targetRect.getBeginCol();
                 c <= editControl.dm.getColCount(); c++) {
                if (!parser.isColVisible(c))
                    hideColCount++;
            }

            //当区域不够时追加列
            if (targetRect.getEndCol() + hideColCount >
                editControl.dm.getColCount()) {
                int addColCount =
                        targetRect.getEndCol() + hideColCount -
                        editControl.dm.getColCount();
            cmds.add(getAppendCols(addColCount));
        }

            // A single selected cell is widened to the copied block's size, while a larger
            // selection is walked whole, so the copy repeats over it.
            Area area = editControl.getSelectedArea(0);

            if (area.getEndRow() == area.getBeginRow() && area.getBeginCol() == area.getEndCol()) {
                 area = new Area(targetRect.getBeginRow(), targetRect.getBeginCol(),
                                 targetRect.getEndRow(), targetRect.getEndCol());
            }

            int rc = -1; //当前行数
           int rows = editControl.getCellSet().getRowCount();
           int cols = editControl.getCellSet().getColCount();


           // Only visible rows and columns advance rc and cc, and positions beyond the current
           // sheet count as visible because they are about to be appended. The copied cell is read
           // at (rc mod rows, cc mod columns), so a 2 by 2 copy over four visible rows reads rows
           // 0, 1, 0, 1.
           for (int row = area.getBeginRow(); row <= area.getEndRow(); row++) {
               if (row > rows || parser.isRowVisible(row)) { //不包括隐藏行
                  rc++;
                  int cc = -1; //当前列数
                  for (int col = area.getBeginCol(); col <= area.getEndCol();
                       col++) {

                      if (col > cols || parser.isColVisible(col)) { //不包括隐藏列
                          cc ++;

                          INormalCell nc = (INormalCell)(cs.matrix).get(rc %
                                  targetRect.getRowCount(),
                                  cc % targetRect.getColCount());

                          // Only merge heads need checking; plain or empty copied cells pass.
                          if (nc == null ||
                              !parser.isMerged(nc.getRow(), nc.getCol())) {
                              continue;
                          }

                          //当粘贴区域中包括合并格后判断是否合法


                          // 如果当前位置已经在合并格中, 直接忽略合并格的粘贴
                          if (parser.inMergedArea(row, col, editControl.getMergedAreas())) {
                              continue;
                          }

                          //判断该合并格是否能复制到目标位置
                          Area mergedArea = parser.getMergedArea(nc.getRow(), nc.getCol());

                          // The shifted area must be mergeable at its new place, otherwise the
                          // whole paste is abandoned.
                          if (mergedArea != null) {
                              CellRect tmpRect = new CellRect(mergedArea);
                              tmpRect.offset(row - nc.getRow(), col - nc.getCol());
                              if (!canMergeRect(tmpRect)) {
                                 JOptionPane.showMessageDialog(GV.appFrame, mergeWarning, "提示", JOptionPane.WARNING_MESSAGE);
                                 return false;
                              }

                          }
                      }
                  }
              }
          }
        }
        else { //剪切状态下的粘贴, 清空剪切板
            GM.clipBoard(null);

        }

           // The PASTE command follows any append commands in the same batch, so the sheet is
           // already large enough when it runs.
           AtomicDM ar = new AtomicDM(editControl);

           ar.setType(AtomicDM.PASTE);
           ar.setRect(targetRect);
           ar.setValue(cs);
           cmds.add(ar);
           executeCmds(cmds);

        // The copied area is marked again on the source control.
        editControl.setAreaSelection(srcControl, cs.rect, cs);

        return true;
    }

    /**
     * 将对象粘贴到当前选择区域中
     */
    private boolean pasteObject(Object o) {
        // Every existing cell of the first selected rectangle gets the same object as its value in
        // one batch. Empty positions are skipped, and true is returned even if no cell changed.
        CellRect targetRect = getSelectedRect();
        if (targetRect == null) {
            JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.notselecttarget"));
            return false;
        }

        Vector cmds = new Vector();
        int beginRow = targetRect.getBeginRow();
        int endRow = targetRect.getEndRow();
        int beginCol = targetRect.getBeginCol();
        int endCol = targetRect.getEndCol();

        for (int r = beginRow; r <= endRow; r++) {
            for (int c = beginCol; c <= endCol; c++) {
                INormalCell nc = editControl.dm.getCell(r, c);

                if (nc != null) {
                    AtomicCell ac = new AtomicCell(nc);
                    ac.setProperty(AtomicCell.CELL_VALUE);
                    ac.setValue(o);
                    cmds.add(ac);
                }
            }
        }
        executeCmds(cmds);

        return true;
    }


    /**
     * 判断当前系统剪切板中是否有内容
     */
    private boolean hasClipText() {
        // Reports a missing target with a message before looking at the clipboard; otherwise it is
        // true only for valid text.
        CellRect targetRect = getSelectedRect();
        if (targetRect == null) {
            JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dmeditor.notselecttarget"));
            return false;
        }

        String data = GM.clipBoard();
        if (!StringUtils.isValidString(data))
            return false;
        return true;
    }
    //刷新光标
    public void refreshCursor() {
        // Acts on the parent of the shared editor's component, which need not be this instance.
        GVDM.dmEditor.getComponent().getParent().setCursor(Cursor.getDefaultCursor());
    }
    //清除矩形区域的内容
    private boolean clearRectContent(CellRect rect) {
        // Overwrites the rectangle with blank cells of the cell set's own kind, one deep copy per
        // position, in a single SET_RECT command. It returns false only when nothing is selected
        // at all.
        if (this.isNoSelection())
            return false;

        AtomicDM aq = new AtomicDM(editControl);
        aq.setType(AtomicDM.SET_RECT);
        aq.setRect(rect);

        INormalCell nc;

        if (editControl.dm.getCellSet() instanceof PgmCellSet) {
            nc = new PgmNormalCell();
        }
        else {
            nc =new CalcNormalCell();
        }

        // The blank template is attached to the current cell set before buildMatrix copies it.
        nc.setCellSet(editControl.dm.getCellSet());
        aq.setValue(this.buildMatrix(rect, nc));
        executeCmd(aq);

        return true;
    }

    /**
     * Swaps the control's cell set and redraws. Unlike the constructor, it applies no default
     * sizes and leaves the selection fields as they are.
     */
    public boolean setCellSet(CellSet cellSet) throws Exception {
        this.editControl.setCellSet(cellSet);
        new CellSetParser(cellSet);

        editControl.draw();

        return true;
    }

    /**
     * 设置当前选择列为可视状态
     * @param visible boolean
     */
    public void setColumnVisible(boolean visible) {
        // Converts the selected column numbers, read as Number, into the list form
        // setColumnsVisible takes.
        IntArrayList list = new IntArrayList();

        for (int c = 0; c < selectedCols.size(); c++) {
            int col = ( (Number) selectedCols.get(c)).intValue();
            list.addInt(col);
        }

        setColumnsVisible(list, visible);
    }

    /**
     * Builds one width command per visible selected column and runs them as one batch; hidden
     * columns keep their width.
     */
    public void setColumnWidth(float newWidth) {
        Vector cmds = new Vector();

        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        for (int c = 0; c < selectedCols.size(); c++) {
            int col = ( (Short) selectedCols.get(c)).intValue();
            if (!parser.isColVisible(col))
                continue;

            IColCell cell = editControl.getCellSet().getColCell(col);

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty(AtomicCell.COL_WIDTH);
            ac.setValue(new Float(newWidth));
            cmds.add(ac);
        }
        executeCmds(cmds);
    }

    /**
     * 设置指定列为可视状态
     * @param columns IntArrayList                 要显示或隐藏的列集合
     * @param visible boolean
     */
    public void setColumnsVisible(IntArrayList columns, boolean visible) {
        // A header that is not yet a ColCellEx is wrapped and stored in the cell set right away,
        // outside any command, so the visibility command acts on the wrapper.
        Vector cmds = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            int col = columns.getInt(i);

            IColCell cell = editControl.getCellSet().getColCell(col);
            if (!(cell instanceof ColCellEx)) {
                cell = new ColCellEx(cell);
                editControl.getCellSet().setColCell(col, cell);
            }

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty(AtomicCell.COL_VISIBLE);
            ac.setValue(new Boolean(visible));
            cmds.add(ac);
        }
        executeCmds(cmds);
    }

    /**
     * 设置运算环境
     * @param ctx Context
     */
    public void setContext(Context ctx) {
        editControl.setContext(ctx);
    }

    /**
     * 设置输入区域文字
     * @param text String
     */
    public void setEditingText(String text) {
        // The content panel's editor must be a JTextArea. The text is set directly, not through a
        // command, so isDataChanged is left as it was.
        JTextArea ta = (JTextArea) editControl.getContentPanel().getEditor();
        ta.setText(text);
    }


    /**
     * 属性设置
     * @param type byte                     1,2：单元格属性设置、3：行、4：列
     * @param property byte
     * @param value Object
     * @return boolean   false：取消，不能设置属性
     */
    public boolean setProperty(byte type, byte property, Object value) {
        // Types 1 and 2 set the property on every visible cell of all selected rectangles; types 3
        // and 4 set it on the headers of the selected rows or columns. Everything runs as one
        // batch, and the result is false only without a selection.
        if (this.isNoSelection())
            return false;

        Vector cmds = new Vector();
        Vector cells = ControlUtils.listSelectedCells(selectedRects);

        Object cell;
        CellSetParser parser = new CellSetParser(editControl.getCellSet());

        switch (type) {
            case 1:
            case 2:

                for (int i = 0; i < cells.size(); i++) {
                    CellLocation cp = (CellLocation) cells.get(i);
                    if (isCellHidden(parser, cp))
                        continue;
                    AtomicCell ac = new AtomicCell(editControl.dm.getCell(cp.getRow(), cp.getCol()));
                    ac.setProperty(property);
                    ac.setValue(value);
                    cmds.add(ac);

                    // For property codes 0 and 1, the command from
                    // DMControlListener.getCellHeightCmd, built from the value's string form, is
                    // appended when one is returned.
                    if (property == 1 ||
                        property == 0) {
                        ac = DMControlListener.getCellHeightCmd(editControl,
                                cp.getRow(), cp.getCol(), String.valueOf(value));
                        if (ac != null)
                            cmds.add(ac);
                    }
                }
                break;
            case 3:  //行
                // Row headers here are taken for every selected row, hidden or not, unlike
                // setRowHeight.
                for (int r = 0; r < selectedRows.size(); r++) {
                    cell = editControl.getCellSet().getRowCell( ( (Integer)selectedRows.get(
                            r)).intValue());
                    if (cell != null) {
                        AtomicCell ac = new AtomicCell(cell);
                        ac.setProperty(property);
                        ac.setValue(value);
                        cmds.add(ac);
                    }

                }
                break;
            case 4:  //列
                for (int c = 0; c < selectedCols.size(); c++) {
                    cell = editControl.getCellSet().getColCell( ( (Short) selectedCols.get(
                            c)).intValue());
                    if (cell != null) {
                        AtomicCell ac = new AtomicCell(cell);
                        ac.setProperty(property);
                        ac.setValue(value);
                        cmds.add(ac);
                    }
                }
                break;
        }
        executeCmds(cmds);

        return true;

    }

  /**
   * 设置行高
   * @param newHeight float
   */
  public void setRowHeight(float newHeight) {

    // Hidden rows are skipped and keep their height; row numbers are read as Number, and all
    // commands run as one batch.
    CellSetParser parser = new CellSetParser(editControl.getCellSet());
    Vector cmds = new Vector();
      for (int r = 0; r < this.selectedRows.size(); r++) {
        int row = ((Number) selectedRows.get(r)).intValue();
        if (parser.isRowVisible(row)) {
          IRowCell cell = editControl.getCellSet().getRowCell(row);
          AtomicCell ac = new AtomicCell(cell);
          ac.setProperty(AtomicCell.ROW_HEIGHT);
          ac.setValue(new Float(newHeight));
          cmds.add(ac);
        }
      }
      executeCmds(cmds);
  }

    /**
     * 设置当前选择行为可视状态
     * @param visible boolean
     */
    public void setRowVisible(boolean visible) {
        // Converts the selected row numbers, read as Number, into the list form setRowsVisible
        // takes.
        IntArrayList list = new IntArrayList();

        for (int i = 0; i < selectedRows.size(); i++) {
            int row = ( (Number) selectedRows.get(i)).intValue();

            list.addInt(row);
        }

        setRowsVisible(list, visible);
    }

    /**
     * 设置行的可视状态
     * @param rows IntArrayList                 要显示或隐藏的行集合
     * @param visible boolean
     */
    public void setRowsVisible(IntArrayList rows, boolean visible) {
        // A header that is not yet a RowCellEx is wrapped and stored in the cell set right away,
        // outside any command, so the visibility command acts on the wrapper.
        Vector cmds = new Vector();

        for (int i = 0; i < rows.size(); i++) {
            int row = rows.getInt(i);

            IRowCell cell = editControl.getCellSet().getRowCell(row);
            if (!(cell instanceof RowCellEx)) {
                cell = new RowCellEx(cell);
                editControl.getCellSet().setRowCell(row, cell);
            }

            AtomicCell ac = new AtomicCell(cell);
            ac.setProperty(AtomicCell.ROW_VISIBLE);
            ac.setValue(new Boolean(visible));
            cmds.add(ac);
        }
        executeCmds(cmds);
    }

}
