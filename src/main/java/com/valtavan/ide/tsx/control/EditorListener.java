package com.valtavan.ide.tsx.control;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 表网格控件上发生的编辑事件的监听器，由TsxControl通知
 */
public interface EditorListener {
  /**
   * 单元格的值改变
   * @return 值被接受时返回true；别名列等不能修改时返回false
   */
  boolean cellValueChanged(int row, int col, Object newVal);

  /**
   * 列宽拖动改变
   * @param vectColumn 改变宽度的各列(Integer)
   */
  boolean columnWidthChange(Vector vectColumn, float nWidth);

  /**
   * 行高拖动改变
   * @param vectRow 改变高度的各行(Integer)
   */
  boolean rowHeightChange(Vector vectRow, float nHeight);

  /**
   * 选择区域改变
   * @param vectRegion 选中的区域(Area)
   * @param selectedRows 整行选中的行
   * @param selectedColumns 整列选中的列
   * @param selectedAll 是否点了左上角全选
   * @param keyEvent 是否由按键引起
   */
  void regionsSelect(Vector vectRegion, Vector selectedRows, Vector selectedColumns,
                     boolean selectedAll, boolean keyEvent);

  /**
   * 右击
   * @param clickPlace 1角，2列首，3行首，4格子
   */
  void rightClicked(MouseEvent e, int clickPlace);

  void doubleClicked(MouseEvent e);

  /**
   * 编辑框中正在输入
   */
  void editorInputing(String text);

  void mouseMove(int row, int col);
}
