package com.valtavan.ide.dwx.control.run;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 运行界面(PageControl)的编辑事件监听器
 */
public interface EditorListener {
  /**
   * 格子的值被修改
   * @param row 页中的行号
   * @param col 列号
   * @param newVal 新值
   */
  void cellValueChanged(int row, int col, Object newVal);

  void columnWidthChange(Vector vectColumn, float width);

  void rowHeightChange(Vector vectRow, float height);

  void doubleClicked(MouseEvent e);

  void editorInputing(String text);

  void mouseMove(int row, int col);

  /**
   * 双击了图片格子
   */
  void pictureEdit(int row, int col);

  /**
   * 右击
   * @param clickPlace 4为格子
   */
  void rightClicked(MouseEvent e, int clickPlace);
}
