/*
 * Static helpers behind the spreadsheet editor's commands. A dispatcher runs file import/export
 * and the text-draw toggle itself and hands every other code to the active sheet. Readers turn a
 * selection into a matrix of cells and a single cell, row or column into a byte-keyed property
 * map. Other helpers measure the widest or tallest text in a column or row, and one builds the
 * list of commands for a block move. The matrix and visible-rect helpers read the cell set through
 * a fresh CellSetParser, so hidden rows and columns are skipped. Shared state lives in the GV,
 * GVPrjx and GVGex globals, and the editor, menu, toolbar and active sheet must be set before
 * enabledSave or executeCmd is called.
 */
package com.valtavan.ide.gex;

import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Where;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.common.dialog.DialogExpRow;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.gex.control.CellSetParser;
import com.valtavan.ide.gex.control.GexEditor;
import com.valtavan.ide.gex.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JOptionPane;

public class GMGex extends GMPrjx {
  public GMGex() {
  }

  /**
   * 能否粘帖
   * @return boolean
   */
  public static boolean canPaste() {
    // Pasting is allowed whenever an internal copy is held in GV.cellSelection. Otherwise it is
    // allowed only when the system clipboard text passes StringUtils.isValidString.
    if (GV.cellSelection != null) {
      return true;
    }
    if (!StringUtils.isValidString(GM.clipBoard())) {
      return false;
    }
    return true;
  }

  /**
   * 对话框 过滤表达式
   * @param oldExp Object
   * @param pmtSeq Sequence
   * @param titles String[]
   * @return Object
   */
  public static Object dialogRQExpFilter(Object oldExp, Sequence pmtSeq, String[] titles) {
    // ConfigOptions.bRowExp picks the row-based condition dialog, which edits a Where, over the
    // free-text dialog, which edits a string. Both branches return Boolean.FALSE on cancel, so
    // callers must tell FALSE apart from a Where or String result.
    if (ConfigOptions.bRowExp) {
      DialogExpRow dlg = new DialogExpRow();
      dlg.setPmt(pmtSeq);
      dlg.setColNames(titles);
      // An oldExp that is not a Where, such as a plain string, opens the row dialog with no
      // condition preset.
      if ((oldExp instanceof Where)) {
        dlg.setWhere((Where) oldExp);
      }
      dlg.init();
      dlg.show();
      if (dlg.getOption() != JOptionPane.OK_OPTION) {
        return Boolean.FALSE;
      }
      return dlg.getWhere();
    }
    else {
      DialogRQExpFree dlg = new DialogRQExpFree();
      if ((oldExp instanceof Where)) {
        // If reading the expression out of the Where fails, the error is printed and the dialog
        // opens without that text.
        try {
          dlg.setExpression( ( (Where) oldExp).getExpress());
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      else {
        // Here anything that is not a Where must be a String or null, because of the cast. Null
        // becomes the empty string before the cast.
        if (oldExp == null) {
          oldExp = "";
        }
        dlg.setExpression( (String) oldExp);
      }
      dlg.setColNames(titles);
      dlg.init();
      dlg.show();
      if (dlg.getOption() != JOptionPane.OK_OPTION) {
        return Boolean.FALSE;
      }
      return dlg.getExpression();
    }
  }

  /**
   * 工具条、文件菜单
   */
  public static void enabledSave() {
    //单元格控制
    ((GexEditor) GVGex.gexEditor).setDataChanged(true);
    // setDataChanged just above runs for any sheet and needs GVGex.gexEditor to be set. The save
    // menu item and toolbar button, both command 2011, are enabled only when the active sheet is a
    // SheetGex.
    if (GVPrjx.appSheet instanceof SheetGex)
    {
      // 2011: 保存命令
      ((MenuGex) GV.appMenu).setMenuEnabled((short) 2011,true);
      ((ToolBarGex) GVPrjx.appTool).setButtonEnabled((short) 2011,true);
    }
  }

  /**
   * 执行命令
   * @param commandCode short
   * @throws Exception
   */
  public static void executeCmd(short commandCode) throws Exception {
    // Only the cases below are handled here. Every other code, including all format and level
    // commands and every edit command except iEDIT_SWITCH, goes to GVPrjx.appSheet.executeCmd, so
    // an active sheet must exist.
    switch (commandCode) {
      case GCGex.iFILE_LOADTXT:
        {
          GVPrjx.tabGlobal.importText((byte) 2);
          break;
        }
      case GCGex.iFILE_EXPORTTXT:
        {
          GVPrjx.tabGlobal.exportText();
          break;
        }
      case GCGex.iFILE_EXPORTTXT_VALUE:
        {
          // The true flag is the only difference from the plain export above. It selects the
          // export of computed results that iFILE_EXPORTTXT_VALUE stands for.
          GVPrjx.tabGlobal.exportText(true);
          break;
        }
      case GCGex.iFILE_IMPORT_EXCEL:
        {
          GVPrjx.tabGlobal.importExcel();
          break;
        }
      case GCGex.iFILE_EXPORT_EXCEL:
        {
          GVPrjx.tabGlobal.exportExcel();
          break;
        }
      case GCGex.iEDIT_SWITCH:
        {
          // The draw mode is a global switch in CellSetParser, so the toggle works without an
          // editor. A repaint happens only when one is open.
          CellSetParser.inverseTextDraw();
          if (GVGex.gexEditor != null) {
            ((GexEditor) GVGex.gexEditor).getComponent().repaint();
          }
          break;
        }
      // The empty case consumes recalc-all so it does not fall through to the sheet's executeCmd.
      case GCGex.iRECALC_ALL:
        {
          // 不做处理
          break;
        }
      default:
        GVPrjx.appSheet.executeCmd(commandCode);
    }
  }

  /**
   * 创建并返回单元格CellProperty小Map
   * 	背景色	 = 0x45
    	粗体	 = 0x3d
    	下边框	 = 0x36
    	字体名	 = 0x47
    	字号	 = 0x49
    	前景色	 = 0x43
    	格式	 = 0xb	0:字符串1:数值
    	缩进	 = 0x4c
    	水平对齐	 = 0x4d
    	斜体	 = 0x3f
    	左边框	 = 0x33
    	合并	 = 0x4f
    	右边框	 = 0x34
    	上边框	 = 0x35
    	下划线	 = 0x41
   * @return ByteMap
   */
  public static ByteMap getCellByteMap(Object cell) {
    // A null cell gives null. A cell of any type other than the three checked below gives an empty
    // map.
    if (cell == null) {
      return null;
    }
    ByteMap bMap = new ByteMap();
    if (cell instanceof CalcNormalCell) {
      CalcNormalCell nCell = (CalcNormalCell) cell;
      CellProperty cellPt = nCell.getCellProperty();
      // Keys are the decimal forms of the hex codes in the table above, for example 69 is 0x45 for
      // back color. Each border is bundled as style, color and width in one BorderDefine.
      bMap.add((byte) 69, new Integer(cellPt.getBackColor()));
      bMap.add((byte) 61, new Boolean(cellPt.isBold()));
      bMap.add((byte) 54, new BorderDefine(cellPt.getBBStyle(),
          cellPt.getBBColor(), cellPt.getBBWidth()));
      bMap.add((byte) 71, cellPt.getFontName());
      bMap.add((byte) 73, new Short(cellPt.getFontSize()));
      bMap.add((byte) 67, new Integer(cellPt.getForeColor()));
      // The format index is taken from the cell itself, not from its CellProperty.
      bMap.add((byte) 11, new Byte(nCell.getTypeFormatIndex()));
      bMap.add((byte) 76, new Float(cellPt.getIndent()));
      bMap.add((byte) 77, new Byte(cellPt.getHAlign()));
      bMap.add((byte) 63, new Boolean(cellPt.isItalic()));
      bMap.add((byte) 51, new BorderDefine(cellPt.getLBStyle(),
          cellPt.getLBColor(), cellPt.getLBWidth()));
      // Merge is stored as an int pair under key 79 (0x4f), with the row merge count first and the
      // column merge count second.
      int[] ims = {
          cellPt.getRowMergedCount(), cellPt.getColMergedCount()};
      bMap.add((byte) 79, ims);
      bMap.add((byte) 52, new BorderDefine(cellPt.getRBStyle(),
          cellPt.getRBColor(), cellPt.getRBWidth()));
      bMap.add((byte) 53, new BorderDefine(cellPt.getTBStyle(),
          cellPt.getTBColor(), cellPt.getTBWidth()));
      bMap.add((byte) 65, new Boolean(cellPt.isUnderline()));
    }
    else if (cell instanceof RowCell) {
      RowCell rCell = (RowCell) cell;
      bMap.add((byte) 101, new Float(rCell.getHeight()));
      bMap.add((byte) 106, new Integer(rCell.getLevel()));
      // This key holds true for hidden, meaning any visibility value other than 1, so both 0 and 2
      // count as hidden. Columns follow the same rule below.
      bMap.add((byte) 104, new Boolean(rCell.getVisible() != 1));
    }
    else if (cell instanceof ColCell) {
      ColCell colCell = (ColCell) cell;
      bMap.add((byte) 100, new Float(colCell.getWidth()));
      bMap.add((byte) 105, new Integer(colCell.getLevel()));
      bMap.add((byte) 103, new Boolean(colCell.getVisible() != 1));
    }
    return bMap;
  }

  /**
   * 获取选区的二维数组
   * @param cellSet CellSet
   * @param cellRect CellRect
   * @return Matrix
   */
  public static Matrix getMatrixCells(CellSet cellSet, CellRect cellRect) {
    // Defaults bNewMem to true, so each returned cell is a deep clone rather than the set's own
    // object.
    return getMatrixCells(cellSet, cellRect, true);
  }

  /**
   * 获取选区的二维数组
   * @param cellSet CellSet
   * @param selectRect CellRect
   * @param bNewMem boolean
   * @return Matrix
   */
  public static Matrix getMatrixCells(CellSet cellSet,
                                   CellRect selectRect,
                                   boolean bNewMem) {
    // The matrix is sized to visible rows and columns only, so null means either no rectangle or
    // one that is fully hidden. For example, rows 3 to 6 with row 4 hidden give three matrix rows.
    if (selectRect == null) {
      return null;
    }
    int iSrcRowCount = 0;
    CellSetParser cParser = new CellSetParser(cellSet);
    for (int i = 0; i < selectRect.getRowCount(); i++) {
      if (cParser.isRowVisible(selectRect.getBeginRow() + i)) {
        iSrcRowCount++;
      }
    }
    int iSrcColCount = 0;
    for (int i = 0; i < selectRect.getColCount(); i++) {
      if (cParser.isColVisible(i + selectRect.getBeginCol())) {
        iSrcColCount++;
      }
    }
    if (iSrcRowCount == 0 || iSrcColCount == 0) {
      return null;
    }
    Matrix cells = new Matrix(iSrcRowCount, iSrcColCount);
    // iDRow and iDCol advance only on visible positions, so the kept cells are packed together. In
    // the example above, source row 3 goes to matrix row 0, row 5 to row 1 and row 6 to row 2.
    for (int iRow = 0, iDRow = 0; iRow < selectRect.getRowCount(); iRow++) {
      int rowSrc = iRow + selectRect.getBeginRow();
      if (!cParser.isRowVisible(rowSrc)) {
        continue;
      }
      for (int iCol = 0, iDCol = 0; iCol < selectRect.getColCount(); iCol++) {
        int colSrc = iCol + selectRect.getBeginCol();
        if (!cParser.isColVisible(colSrc)) {
          continue;
        }
        // Cells in the set are cast to NormalCell, and empty positions stay null in the matrix.
        NormalCell src = (NormalCell) cellSet.getCell(rowSrc, colSrc);
        NormalCell dest;
        if (src == null) {
          dest = null;
        }
        else if (bNewMem) {
          dest = (NormalCell) src.deepClone();
        }
        else {
          dest = src;
        }
        if (dest != null) {
          // The source value is written onto the result after cloning, so the copy carries the
          // source's current value whatever deepClone includes. For a shared cell this writes back
          // the same value.
          dest.setValue(src.getValue());
        }
        if (dest == null) {
          cells.set(iDRow, iDCol, null);
        }
        else {
          cells.set(iDRow, iDCol, dest);
        }
        iDCol ++;
      }
      iDRow ++;
    }
    return cells;
  }

  /**
   * 求出一行单元格中内容的最大高度
   * @param cellSet CellSet
   * @param row int
   * @return float
   */
  public static float getMaxCellHeight(CellSet cellSet, int row) {
    // Rows are 1-based. A null cell set or a row outside 1 to getRowCount() gives -1, and so does
    // a row in which no cell has expression text.
    if (cellSet == null || cellSet.getRowCount() < row || row < 1) {
      return -1.0f;
    }
    CellSetParser cParser = new CellSetParser(cellSet);
    int colCount = cellSet.getColCount();
    float maxHeight = -1f;
    for (int col = 1; col <= colCount; col++) {
      NormalCell tempCell = (NormalCell) cellSet.getCell(row, col);
      if (tempCell == null) {
        continue;
      }
      Font cellFont = cParser.getFont(row, col);
      String cellString = tempCell.getExpString();
      if (cellString == null) {
        continue;
      }
      //取到该单元格的宽度（所在列的宽度）
      float tempMaxHeight =
          ControlUtilsBase.getStringHeight(cellString,
                                           cParser.getColWidth(col), cellFont);
      if (maxHeight < tempMaxHeight) {
        maxHeight = tempMaxHeight;
      }
    }
    return maxHeight;
  }

  /**
   * 求出一列单元格中内容的最大宽度
   * @param cellSet CellSet
   * @param col int
   * @return float
   */
  public static float getMaxCellWidth(CellSet cellSet, int col) {
    // Uses the same bounds rule as getMaxCellHeight, applied to columns. Width is measured from
    // the text and font alone, with no width limit passed in.
    if (cellSet == null || cellSet.getColCount() < col || col < 1) {
      return -1.0f;
    }
    CellSetParser cParser = new CellSetParser(cellSet);
    int rowCount = cellSet.getRowCount();
    float maxWidth = -1f;
    for (int row = 1; row <= rowCount; row++) {
      NormalCell tempCell = (NormalCell) cellSet.getCell(row, col);
      if (tempCell == null) {
        continue;
      }
      String cellString = tempCell.getExpString();
      Font cellFont = cParser.getFont(row, col);
      if (cellString == null) {
        continue;
      }
      //根据String和字体取得String宽度
      float tempMaxWidth = ControlUtilsBase.getStringMaxWidth(cellString,
          cellFont);
      if (maxWidth < tempMaxWidth) {
        maxWidth = tempMaxWidth;
      }
    }
    return maxWidth;
  }

  /**
   * 移动数据
   * @param gexEditor GexEditor
   * @param SrcRect CellRect
   * @param DestRect CellRect
   * @return Vector
   */
  public static Vector getMoveRectCmd(GexEditor gexEditor, CellRect SrcRect,
                                      CellRect DestRect) {
    // A source with no columns yields null rather than an empty vector.
    if (SrcRect.getColCount() == 0) {
      return null;
    }
    Vector cmds = new Vector();
    CellSet cellSet = gexEditor.getComponent().getCellSet();
    //插入列
    int iAppendCol = DestRect.getEndCol() - cellSet.getColCount();
    if (iAppendCol > 0) {
      cmds.add(gexEditor.getAppendCols(iAppendCol));
    }
    //插入行
    int iAppendRow = DestRect.getEndRow() - cellSet.getRowCount();
    if (iAppendRow > 0) {
      cmds.add(gexEditor.getAppendRows(iAppendRow));
    }
    //建立写操作
    Matrix values = getMatrixCells(cellSet, SrcRect);
    CellSelection cellSelection = new CellSelection(values, SrcRect,
                                                    gexEditor.getEditControl().
                                                    getCellSet());
    // The write is the last entry in the vector, after any append steps. It targets DestRect and
    // carries the copied selection as its value.
    AtomicGex atomicGex = new AtomicGex(gexEditor.getComponent());
    atomicGex.setType((byte) 12);
    atomicGex.setRect(DestRect);
    atomicGex.setValue(cellSelection);
    cmds.add(atomicGex);

    return cmds;
  }

  /**
   * 获得垂直方向对齐方式的代码
   * @return Vector
   */
  public static Vector getVAlignCodes() {
    // These codes line up by index with getVAlignDisps: 0 is top, 1 middle and 2 bottom. Change
    // both lists together.
    Vector halignCodes = new Vector();
    // 上、中、下
    halignCodes.add(new Byte((byte) 0));
    halignCodes.add(new Byte((byte) 1));
    halignCodes.add(new Byte((byte) 2));
    return halignCodes;
  }

  /**
   * 获得显示垂直方向对齐方式的字符串
   * @return Vector
   */
  public static Vector getVAlignDisps() {
    MessageManager mm = IdeGexMessage.get();
    Vector halignStrings = new Vector();
    halignStrings.add(mm.getMessage("gmgex.top"));
    halignStrings.add(mm.getMessage("gmgex.middle"));
    halignStrings.add(mm.getMessage("gmgex.bottom"));
    return halignStrings;
  }

  /**
   * 获取实际区域（行或列排除隐藏）
   * @param cellSet CellSet
   * @param cellRect CellRect
   * @param isRow boolean
   * @return CellRect
   */
  public static CellRect getVisibleCellRect(CellSet cellSet, CellRect cellRect,
                                         boolean isRow) {
    // Only the axis chosen by isRow is recounted, including both end positions, and the other
    // count is copied unchanged. For rows 2 to 5 with row 3 hidden and isRow true, the result has
    // a row count of 3.
    int iRowCount = 0;
    int iColCount = 0;
    CellSetParser cParser = new CellSetParser(cellSet);
    if (isRow) {
      for (int i = cellRect.getBeginRow(); i <= cellRect.getEndRow(); i++) {
        if (cParser.isRowVisible(i)) {
          iRowCount++;
        }
      }
    }
    else {
      for (int i = cellRect.getBeginCol(); i <= cellRect.getEndCol(); i++) {
        if (cParser.isColVisible(i)) {
          iColCount++;
        }
      }
    }
    // The returned rect carries only the edge flags and the counts. Its begin row and column are
    // not taken from cellRect.
    CellRect rect = new CellRect();
    rect.setBottom(cellRect.isSetBottom());
    rect.setLeft(cellRect.isSetLeft());
    rect.setRight(cellRect.isSetRight());
    rect.setTop(cellRect.isSetTop());
    if (isRow) {
      rect.setRowCount(iRowCount);
      rect.setColCount(cellRect.getColCount());
    }
    else {
      rect.setColCount(iColCount);
      rect.setRowCount(cellRect.getRowCount());
    }
    return rect;
  }
}
