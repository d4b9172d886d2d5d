/*
 * Handles the zoom action of a SheetCube. It opens a DialogZoom preset to the selected cell's zoom
 * and applies the new zoom only when the user confirms with OK. With no cell selected it does
 * nothing.
 */
package com.valtavan.ide.olap;

import com.valtavan.ide.olap.dialog.DialogZoom;
import com.valtavan.olap.model.CubeCell;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 透视分析编辑区里单元格放大镜实现的监听类
 */
final class SheetCubeZoomListener implements ActionListener {
  private final SheetCube sheetCube;

  SheetCubeZoomListener(SheetCube sheetCube) {
    this.sheetCube = sheetCube;
  }

  public void actionPerformed(ActionEvent e) {
    CubeCell cell = sheetCube.getSelectedCell();
    if (cell == null) return;
    DialogZoom dz = new DialogZoom();
    dz.setZoom(cell.getZoom());
    dz.show();

    if (dz.getOption() == JOptionPane.OK_OPTION) {
      sheetCube.setZoom(dz.getZoom());
    }
  }
}
