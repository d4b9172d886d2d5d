/*
 * Reacts to edits on a SheetBrowser's browsing grid. Any value change marks the sheet as changed,
 * column resizes are stored in the list model and redrawn, right clicks open the sheet's menu, and
 * picture cells take the bytes of a chosen image file. Double clicks, typing and mouse moves do
 * nothing.
 */
package com.valtavan.ide.dwx.control.run;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.dwx.SheetBrowser;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/**
 * 浏览网格的事件：修改了值的页面算作已修改，右击弹出浏览菜单，双击图片格子换图片
 */
public class ListControlListener implements EditorListener {
  private SheetBrowser sheet;

  public ListControlListener(SheetBrowser sheet) {
    this.sheet = sheet;
  }

  public void cellValueChanged(int row, int col, Object newVal) {
    // The new value is not compared with the old one, so any reported change counts.
    sheet.setChanged(true);
  }

  /**
   * 新列宽记到清单中，以后的各页都用它
   */
  public void columnWidthChange(Vector vectColumn, float width) {
    ListControl control = sheet.getControl();
    for (int i = 0; i < vectColumn.size(); i++) {
      // Each entry is a column number, and every listed column gets the same width.
      control.getListModel().setWidth(((Number) vectColumn.get(i)).intValue(), width);
    }
    control.draw();
  }

  /**
   * The browsing grid has no row header, so nothing resizes rows.
   */
  public void rowHeightChange(Vector vectRow, float height) {
  }

  public void doubleClicked(MouseEvent e) {
  }

  public void editorInputing(String text) {
  }

  public void mouseMove(int row, int col) {
  }

  /**
   * 选一个图片文件，它的内容作为格子的值
   */
  public void pictureEdit(int row, int col) {
    File f = GM.dialogSelectFile("jpg,jpeg,gif,png");
    // A null file means the dialog was cancelled, and the cell is left unchanged.
    if (f == null) return;
    try {
      sheet.getControl().getContentPanel().setCellValue(row, col, Files.readAllBytes(f.toPath()));
    } catch (Exception x) {
      GM.showException(x);
    }
  }

  public void rightClicked(MouseEvent e, int clickPlace) {
    // clickPlace is ignored, and the point is in the coordinates of the event's component.
    sheet.rightClicked(e.getComponent(), e.getX(), e.getY());
  }
}
