/*
 * Receives events from the table control and applies them to a TsxEditor. It writes edited values
 * into the cell set and marks the data changed, passes new column widths and row heights to the
 * editor, and turns a region selection into rectangles and a selection-state code. Right-clicks go
 * on to the editor's own listener. The expand, move, paste and shrink hooks accept every request
 * without acting.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.Area;
import com.valtavan.dm.Table;
import com.valtavan.ide.common.control.CellRect;

import java.awt.event.MouseEvent;
import java.util.Vector;

public class TsxControlListener implements EditorListener {
  TsxEditor editor;

  public TsxControlListener(TsxEditor editor) {
    this.editor = editor;
  }

  public boolean cellRegionExpand(Area area, int nColumnExpand,
                                  int nRowExpand) {
    return true;
  }

  public boolean cellRegionMove(Area area, int nRowPos, int nColumnPos) {
    return true;
  }

  public boolean cellRegionPaste(Area area, int nRowPos, int nColumnPos) {
    return true;
  }

  public boolean cellRegionShrink(Area area, int nColumnShrink,
                                  int nRowShrink) {
    return true;
  }

  public boolean cellValueChanged(int row, int col, Object newVal) {
    TableCellSet ics =  editor.getComponent().tsx;
    Table t = ics.getTable();
    // A column is an alias when its index is greater than the normal field count. Example: with 5
    // normal fields, column 6 is an alias.
    boolean isAlias = col > t.dataStruct().getNormalFieldCount();

    //控制别名列只读
    if(isAlias ){
       return false;
    }

    /**
     * 只有非别名列才允许编辑
     */
    NormalCell nc = (NormalCell)ics.getCell(row, col);
    // The value is set on the cell, the cell is written back, and only then is the editor marked
    // as changed.
    nc.setValue(newVal);

    ics.setCell(row, col, nc);

    editor.setDataChanged(true, false);
    return true;
  }

  public boolean columnWidthChange(Vector vectColumn, float nWidth) {
    ControlUtils.clearWrapBuffer();
    // The given Vector becomes the editor's selected columns before the width is applied, so the
    // new width goes to those columns.
    editor.selectedCols = vectColumn;
    editor.setColumnWidth(nWidth);

    return true;
  }


  public void doubleClicked(MouseEvent e) {
  }

  public void editorInputing(String text) {

  }

  public TsxEditor getEditor() {
    return editor;
  }

  public void mouseMove(int row, int col) {
  }


  public void regionsSelect(Vector vectRegion, Vector selectedRows,
                            Vector selectedColumns, boolean selectedAll,
                            boolean keyEvent) {
    // Null areas are skipped when the rectangles are rebuilt. Checked in order: no areas gives -1,
    // corner gives 2, any columns give 4, any rows give 3, and anything else gives 1.
    editor.selectedRects.clear();
    for (int i = 0; i < vectRegion.size(); i++) {
      Area a = (Area) vectRegion.get(i);

      if (a != null) {
        editor.selectedRects.add(new CellRect(a));
      }
    }
    editor.selectedCols = selectedColumns;
    editor.selectedRows = selectedRows;

    if (vectRegion.isEmpty()) {
      editor.selectState = -1;
    }
    else if (selectedAll) {
      editor.selectState = 2;
    }
    else if (selectedColumns.size() > 0) {
      editor.selectState = 4;
    }
    else if (selectedRows.size() > 0) {
      editor.selectState = 3;
    }
    else {
      editor.selectState = 1;
    }

    editor.getTsxListener().selectStateChanged(editor.selectState, keyEvent);
  }

  public void rightClicked(MouseEvent e, int clickPlace) {
    // clickPlace is not passed on; only the source component and the click coordinates are.
    editor.getTsxListener().rightClicked(e.getComponent(), e.getX(), e.getY());
  }

  public boolean rowHeightChange(Vector vectRow, float nHeight) {
    ControlUtils.clearWrapBuffer();
    editor.selectedRows = vectRow;
    editor.setRowHeight(nHeight);

    return true;
  }

  public void scrollBarMoved() {
  }


}
