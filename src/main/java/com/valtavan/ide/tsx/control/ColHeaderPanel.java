/*
 * Paints the column header strip of a TsxControl and keeps the control's cellX and cellW arrays,
 * which ColHeaderListener hit-tests against, in step with the column widths. updateColumnBounds
 * and paintComponent both lay columns out left to right from x = 1, give hidden columns zero
 * width, and index the arrays by column number with slot 0 unused. The header is 25 pixels times
 * the scale high and at least as wide as a default page's imageable width.
 */
package com.valtavan.ide.tsx.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.HashSet;

import javax.swing.JPanel;

public class ColHeaderPanel extends JPanel {
  private TsxControl control;
  private boolean editable = true;

  CellSetParser parser;

  public ColHeaderPanel(TsxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
    parser = new CellSetParser(control.tsx);
    updateColumnBounds();
    int h = (int)(25.0F * control.scale);
    setPreferredSize(new Dimension(
        (int) getPreferredSize().getWidth(), h + 1));
  }
  public ColHeaderPanel(TsxControl control) {
    this(control, true);
  }

  public Dimension getPreferredSize(){
    int width=0;
    // Adds up visible model widths, truncating after each addition; a total narrower than the
    // default PageFormat imageable width times scale is raised to it.
    for(short col=1;col<=control.tsx.getColCount();col++){
      if(parser.isColVisible(col)){
        width = (int)(width + control.tsx.getColCell(col).getWidth());
      }
    }
    PageFormat pf = new PageFormat();
    int ww = (int)(pf.getImageableWidth() * control.scale);
    if(width<ww){
      width = ww;
    }

    int h = (int)(25.0F * control.scale);
    return new Dimension(width+2,h+1);
  }

  private void updateColumnBounds() {
    int cols = control.tsx.getColCount() + 1;
    // Reallocates only when the column count has changed.
    if (control.cellX == null || cols != control.cellX.length) {
      control.cellX = new int[cols];
      control.cellW = new int[cols];
    }
    for (short i = 1; i < cols; i++) {
      // Example: column 1 at x 1 with width 60, column 2 at 61 with width 80, so column 3 starts
      // at 141; a hidden column has width 0, so the next one starts at the same x.
      if (i == 1) {
        control.cellX[i] = 1;
      }
      else {
        control.cellX[i] = control.cellX[i - 1] + control.cellW[i - 1];
      }
      if(!parser.isColVisible(i)){
        control.cellW[i] = 0;
      }
      else{
        control.cellW[i] = (int) control.tsx.getColCell(i).getWidth();
      }
    }
  }

  public void paintComponent(Graphics g) {
    // Draws on a copy of the Graphics, disposed at the end, so state changes do not reach the
    // caller.
    g = g.create();
    int h = (int)(25.0F * control.scale);
    g.clearRect(0, 0, 999999, h + 1);

    // Bounds are recomputed on every paint, so the header follows width changes made during a
    // resize drag.
    int cols = control.tsx.getColCount() + 1;
    if(cols!=control.cellX.length){
      control.cellX = new int[cols];
      control.cellW = new int[cols];
    }

    Rectangle r = control.getViewport().getViewRect();
    HashSet selectedCols = ControlUtils.listSelectedCols(control.getSelectedAreas());
    for (int i = 1; i < cols; i++) {
      if (i == 1) {
        control.cellX[i] = 1;
      }
      else {
        control.cellX[i] = control.cellX[i - 1] + control.cellW[i - 1];
      }

      if (!parser.isColVisible(i)) {
        control.cellW[i] = 0;
      }
      else {
        control.cellW[i] = (int) control.tsx.getColCell(i).getWidth();
      }
      // Columns left of the view are still laid out but not drawn; the first column starting at or
      // past the right edge ends the loop, since later ones lie further right.
      if (control.cellX[i] + control.cellW[i] > r.x) { //only headers inside the visible view are painted
        if (control.cellX[i] >= r.x + r.width) {
          break;
        }

        Color bkColor;
        bkColor = Color.lightGray;
        String label = control.tsx.getColName(i);
        //if select colheader of col
        int flag = 0;
        if(selectedCols.contains(new Integer(i))){
          flag = 1;
        }
        for (int k = 0; k < control.m_selectedCols.size(); k++) {
          if (i == ((Integer) control.m_selectedCols.get(k)).shortValue()) {
            flag = 2;
            break;
          }
        }

        int x = control.cellX[i];
        int w = control.cellW[i];
        //adjust the grid between cols
        if(i>1){
          x++;w--;
        }
        if(w>0){
          ControlUtils.drawHeader(g, x, 0, w, h, label, control.scale, bkColor, flag, editable);
        }
      }
    }

    //set layout preferred
    setPreferredSize(new Dimension(
        (int) getPreferredSize().getWidth(), h + 1));
    g.dispose();
  }

}
