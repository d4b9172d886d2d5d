package com.valtavan.ide.dwx.control.edit;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 设计网格(DwxControl)的编辑事件监听器，由编辑器把事件转为原子命令
 */
public interface EditorListener {
  /**
   * 格子中输入了文字
   * @param row 行号
   * @param col 列号
   * @param text 输入的文字
   */
  void cellTextInput(int row, int col, String text);

  /**
   * 拖动列头改变了列宽
   * @param vectColumn 改变的列号(Integer)
   * @param width 新列宽
   */
  void columnWidthChange(Vector vectColumn, float width);

  /**
   * 拖动行头改变了行高
   * @param vectRow 改变的行号(Integer)
   * @param height 新行高
   */
  void rowHeightChange(Vector vectRow, float height);

  /**
   * 选择的区域变了
   * @param vectRegion 选中的区域(Area)
   * @param selectedRows 选中的行头(Integer)
   * @param selectedColumns 选中的列头(Integer)
   * @param selectedAll 是否选中了左上角
   * @param keyEvent 是否由键盘引起
   */
  void regionsSelect(Vector vectRegion, Vector selectedRows, Vector selectedColumns,
                     boolean selectedAll, boolean keyEvent);

  /**
   * 右击
   * @param clickPlace 1左上角，2列头，3行头，4格子
   */
  void rightClicked(MouseEvent e, int clickPlace);

  void doubleClicked(MouseEvent e);

  /**
   * 编辑框中正在输入
   */
  void editorInputing(String text);

  /**
   * 鼠标移到了格子上，不在格子上时行列为-1
   */
  void mouseMove(int row, int col);

  void scrollBarMoved();
}
