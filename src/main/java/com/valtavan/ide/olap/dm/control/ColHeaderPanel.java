/*
 * Paints the column header strip of a DMControl and works out its size and column geometry. It
 * writes each column's left x and pixel width into the control's shared cellX and cellW arrays,
 * indexed from 1, which the header listener uses to map mouse positions to columns; columns that
 * CellSetParser reports as hidden get width 0. paintComponent recomputes that layout while drawing
 * only the columns that overlap the viewport, picking each highlight status from the selection.
 * The height is 25 pixels times the control's scale, plus one.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.common.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * 列头显示面板
 *
 */
public class ColHeaderPanel
    extends JPanel{

    /**
     * 多维引擎控制面板
     */
    private DMControl control = null;

    
    /**
    *控制面板是否可编辑
    */
   private boolean editable = true;

  
   /**
    * 构造函数
    */
   public ColHeaderPanel(DMControl control, boolean editable){
       super();
       this.control = control;
       this.editable = editable;
       // The parser must exist before updateColumnLayout and getPreferredSize run, since both ask
       // it whether a column is visible.
       parser = new CellSetParser(control.dm.getCellSet());
       updateColumnLayout();
       int h = (int) (25 * control.scale);
       // Keeps the computed width and sets the height to the scaled header height plus one.
       this.setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), h + 1));
   }

   public ColHeaderPanel(DMControl control){
	   this(control, true);
   }

   
   /**
    * 生成列头名称字符串
    * @param index
    * @return String
    */
   private String columnLabel(int index){
       // Labels come from colLabels, so setColLabel changes them; past 26 two labels are joined,
       // e.g. index 27 gives quotient 1 and remainder 1, so colLabels[0] + colLabels[1], "AB" with
       // the default table.
       if(index < 26) return colLabels[index];
       int quotient = index / 26;
       int remainder = index % 26;
       return colLabels[quotient-1] + colLabels[remainder];
   }

   // 辅助变量，取得必须显示的列
   CellSetParser parser;

   /**
    * 计算面板的首选尺寸
    */
   public Dimension getPreferredSize(){
       // 由于不应显示某些列, 所以必须先针对每一列单独判断其是否可显示, 然后针对可显示的列进行调整
    int width = 0;
    // Sums the model widths of visible columns only, cutting the running total to int at each
    // step.
    for( short col=1; col<=control.dm.getColCount(); col++){
        if( parser.isColVisible(col)){
            width = (int) (width + control.dm.getColCell( col).getWidth());
        }
    }
       int h = (int) (25 * control.scale);
       return new Dimension(width + 2, h + 1);
   }

   /**
    * 单元宽度、坐标计算，高度不用变化。
    */
   private void updateColumnLayout(){
       // The arrays have one slot more than the column count because columns start at index 1;
       // they are replaced only when the count changes.
       int cols = control.dm.getColCount() + 1;
       if (control.cellX == null || cols != control.cellX.length) {
           control.cellX = new int[cols];
           control.cellW = new int[cols];
       }

       for (short i = 1; i < cols; i++) {
           if (i == 1) {
               // Column 1 starts at x 1 and each later column starts where the previous one ends,
               // so hidden columns take no space: widths 80, 0, 60 give x 1, 81, 81.
               control.cellX[i] = 1;
           }
           else {
               control.cellX[i] = control.cellX[i - 1] +
                                  control.cellW[i - 1];
           }
           
           // 判断是否不需要显示, 不显示的列宽度当成 0
           if( !parser.isColVisible(i)) {
               control.cellW[i] = 0;
               continue;
           }
           
           control.cellW[i] = (int) control.dm.getColCell(i).getWidth();
       }
   }


   /**
    * 绘制表格面板
    * @param g
    */
   public void paintComponent(Graphics g){
       int h =(int) (25 * control.scale);
       // Clears the whole header strip with a very wide rectangle before redrawing.
       g.clearRect(0, 0, 999999, h+1);

       int cols = control.dm.getColCount() + 1;
       // Reallocates only when the column count changes; cellX must already be non-null, which the
       // constructor ensures.
       if (cols != control.cellX.length) {
           control.cellX = new int[cols];
           control.cellW = new int[cols];
       }

       // The loop stops at the first column starting right of the view, so cellX and cellW beyond
       // it keep their earlier values.
       Rectangle r = control.getViewport().getViewRect();
       // selectedCols holds columns touched by any selected area; whole columns in m_selectedCols
       // override that with status 2.
       HashSet selectedCols = ControlUtils.listSelectedCols(control.getSelectedAreas());
       for (short i = 1; i < cols; i++) {
           if (i == 1) {
               control.cellX[i] = 1;
           } else {
               control.cellX[i] = control.cellX[i - 1] + control.cellW[i - 1];
           }
           
           // 隐藏的列宽度当成 0
           if( !parser.isColVisible(i)) {
               control.cellW[i] = 0;
           } else {
               control.cellW[i] = (int) control.dm.getColCell(i).getWidth();
           }

           if (control.cellX[i] + control.cellW[i] > r.x) {
               if (control.cellX[i] >= r.x + r.width) {
                   break;
               }

               Color bkColor;
               bkColor = Color.lightGray;
               String label = StringUtils.toExcelLabel(i);

               /** 列状态：
                0. 普通;
                1. 位于选中区域;
                2. 被选中的列;
                3. 列头列.
               */
               int status = 0; //普通列
               // Holds while colLabels[0] is the same String object as the literal "A"; once
               // setColLabel(0, ...) stores another object, every column is drawn with status 3
               // and labelled by columnLabel(i - 1).
               if (columnLabel(0) == "A") { //非行头列
                   if (selectedCols.contains(new Short(i))) {
                       status = 1;
                   }
                   for (int k = 0; k < control.m_selectedCols.size(); k++) {
                       if (i == ((Short) control.m_selectedCols.get(k)).shortValue()) {
                           status = 2;
                           break;
                       }
                   }
               }
               else {
                   label = columnLabel(i - 1);
                   status = 3; //行头列
               }
               int x = control.cellX[i];
               int w = control.cellW[i];

               //留出列间分隔线
               if (i > 1) {
                   // Columns after the first start one pixel later and are one narrower, leaving a
                   // separator line; hidden columns reach width -1 and are skipped.
                   x += 1;
                   w -= 1;
               }
               if(w <= 0) continue;

               ControlUtils.drawHeader(g, x, 0, w, h,
                       label, control.scale, bkColor, status,editable);
           }
       }
       // Keeps the preferred height in step with the current scale on each paint.
       this.setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), h + 1));
   }

   private final String[] colLabels = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

   /** 设置某一列的列标签。
    * */
   public void setColLabel( int index, String label){
       // Indices of 26 or more are ignored.
       if( index>=colLabels.length ) return;
       colLabels[index] = label;
   }
}
