/*
 * Paints a rectangular range of a CalcCellSet's cells (background, text, borders, selection
 * highlight, copy-source outline, page boundary) and keeps a text editor over the active cell.
 * During paint each drawn cell's pixel rectangle is stored in cellX/cellY/cellW/cellH. initEditor
 * later reads those rectangles to place the editor, so it needs a prior paint. paint itself calls
 * submitEditor and then initEditor, which pushes pending text to the GexControl and keeps the
 * caret across repaints. The cell set and its CellSetParser are shared by every method and must be
 * replaced together through setCellSet.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellBorder;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.prjx.GMPrjx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.awt.print.PageFormat;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Serves as its own InputMethodListener and InputMethodRequests, so in editing mode committed
 * input-method text is routed into the cell editor.
 */
public class ContentPanel extends JPanel
  implements InputMethodListener, InputMethodRequests {
  /**
   * Values for displayWindowType: paint takes the visible rectangle from the viewport for
   * SINGLE_EDITOR, the column header for MULTI_EDITOR and the row header for 3. MULTI_EDITOR is
   * also the editorType value that initEditor sets.
   */
  public static final int MULTI_EDITOR = 2;
  public static final int SINGLE_EDITOR = 1;

  /**
   * XOR colour used to invert selected cells so the cell contents still show through the
   * highlight.
   */
  private static Color xorColor = new Color(51, 0, 51);

  /**
   * When true, paint skips rows and columns outside the view rectangle chosen by
   * displayWindowType.
   */
  boolean onlyDrawCellInWin;
  /**
   * 1-based inclusive cell range to draw. Editing mode resets it to the whole sheet on each paint,
   * and getPreferredSize clamps the end values to the sheet size.
   */
  int startRow, endRow;
  int startCol, endCol;
  int rememberedRow = 0, rememberedCol = 0;
  boolean editable;
  /**
   * In editing mode paint clears the area and draws the whole sheet, adds a second border pass and
   * draws page-boundary lines. The constructor also installs input-method and editing listeners
   * instead of ShowEditorListener.
   */
  boolean isEditing; //确定画主表还是副表
  private boolean drawPaperSize = true; //是否显示纸张的边界
  /**
   * Text last loaded into or submitted from the editor. submitEditor fires an input event only
   * when the editor text differs from it.
   */
  private String lastText = "";

  CalcCellSet cellSet;
  /**
   * Wraps cellSet for sizes, styles and merge lookups and must be rebuilt whenever cellSet
   * changes.
   */
  CellSetParser parser;
  JScrollPane jsp;
  /**
   * Set only when the scroll pane is a GexControl. Selection, merges, the active cell and input
   * events all come through it, and many methods return early when it is null.
   */
  GexControl control;

  private int displayWindowType = SINGLE_EDITOR;

  private JTextField singleLineEditor;
  private JTextArea  multiLineEditor;

  /**
   * Component currently laid over the active cell. initEditor always assigns the multi-line editor
   * here.
   */
  public  JComponent editor;
  public  int editorType;

  /**
   * Alternates between bs1 and bs2 on every paint that has a copy source, so the dash length of
   * the outline changes between 4 and 5 with each repaint.
   */
  BasicStroke bs = null;

  /**
   * Pixel rectangles of cells drawn in the last paint, indexed [row][col] from 1 and sized
   * rowCount+1 by colCount+1. A cellX of 0 means the cell was not drawn, because drawn cells start
   * at x=1.
   */
  int[][] cellX;
  int[][] cellY;
  int[][] cellW;
  int[][] cellH;

  /**
   * 2-pixel dashed strokes with dash lengths 4 and 5, swapped on each repaint for the copy-source
   * outline.
   */
  public static BasicStroke bs1 = new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_MITER, 1, new float[] {4}, 0);
  public static BasicStroke bs2 = new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_MITER, 1, new float[] {5}, 0);

  /**
   * ContentPanel
   *
   * @param cs CalcCellSet
   * @param startRow int
   * @param endRow int
   * @param startCol int
   * @param endCol int
   * @param isEditing boolean
   * @param isOnlyDrawCellInWin boolean
   * @param jsp JScrollPane
   * @param isEditable boolean
   * @param applet JApplet
   * @param appmap String
   * @param mouseOnLinkColor Color
   */
  public ContentPanel(CalcCellSet cs, int startRow, int endRow, int startCol,
                      int endCol, boolean isEditing, boolean isOnlyDrawCellInWin,
                      JScrollPane jsp, boolean isEditable,
                      JApplet applet, String appmap, Color mouseOnLinkColor,
                      int displayWindowType, boolean isMainPanel) {
    // Same as the full constructor with isCube false.
    this(cs, startRow, endRow, startCol, endCol, isEditing,
         isOnlyDrawCellInWin, jsp, isEditable, applet, appmap, mouseOnLinkColor, displayWindowType, isMainPanel, false);
  }

  /**
   * ContentPanel
   *
   * @param cs CalcCellSet
   * @param startRow int
   * @param endRow int
   * @param startCol int
   * @param endCol int
   * @param isEditing boolean
   * @param isOnlyDrawCellInWin boolean
   * @param jsp JScrollPane
   * @param isEditable boolean
   * @param applet JApplet
   * @param appmap String
   * @param mouseOnLinkColor Color
   * @param isCube boolean
   */
  public ContentPanel(CalcCellSet cs, int startRow, int endRow, int startCol,
                      int endCol, boolean isEditing, boolean isOnlyDrawCellInWin,
                      JScrollPane jsp, boolean isEditable,
                      JApplet applet, String appmap, Color mouseOnLinkColor,
                      int displayWindowType,boolean isMainPanel, boolean isCube) {
    cellSet = cs;
    parser = new CellSetParser(cellSet);
    this.startRow = startRow;
    this.endRow = endRow;
    this.startCol = startCol;
    this.endCol = endCol;
    this.isEditing = isEditing;
    onlyDrawCellInWin = isOnlyDrawCellInWin;
    this.jsp = jsp;
    // Any other scroll pane leaves control null, which disables selection, merges and editing
    // support.
    if(jsp instanceof GexControl){
      control = (GexControl)jsp;
    }

    this.editable = isEditable;

    this.displayWindowType = displayWindowType;

    // One extra row and column because cells are addressed from 1, leaving index 0 unused.
    int rows = cs.getRowCount()+1;
    int cols = cs.getColCount()+1;

    cellX = new int[rows][cols];
    cellW = new int[rows][cols];
    cellY = new int[rows][cols];
    cellH = new int[rows][cols];

    // Null layout so the bounds given to the editor by initEditor are kept rather than recomputed
    // by a layout manager.
    setLayout(null);

    // Editors exist only for editable panels; initEditor and resizeEditor do nothing otherwise.
    if (editable) {
      singleLineEditor = new JTextField();
      singleLineEditor.setVisible(false);

      multiLineEditor = new JTextArea();
      GMPrjx.initTextEditor(multiLineEditor);

      //改变编辑框大小的事件监听
      multiLineEditor.addKeyListener(new KeyAdapter(){
        public void keyReleased(KeyEvent e) {
          resizeEditor();
        }
      });

      add(singleLineEditor);
      add(multiLineEditor);

      // A non-editing panel only listens for clicks that bring up an editor. An editing panel
      // enables input methods so composed text reaching the panel is copied into the editor by
      // inputMethodTextChanged.
      if(!isEditing){
        this.addMouseListener(new ShowEditorListener(this));
      }else{
        enableInputMethods(true);
        this.addInputMethodListener(this);

        // One listener handles keys from both editors, because initEditor can swap which editor is
        // active.
        CellEditingListener lis = new CellEditingListener(control, this);

        singleLineEditor.addKeyListener(lis);
        multiLineEditor.addKeyListener(lis);

        //右键菜单
        EditorRightClicked erc = new EditorRightClicked(control);
        singleLineEditor.addMouseListener(erc);
        multiLineEditor.addMouseListener(erc);

        //编辑框中双击转发给面板的鼠标监听
        MouseAdapter ma = new MouseAdapter(){
          public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
              MouseListener[] ml = ContentPanel.this.getMouseListeners();
              if(ml == null) return;
              for (int i = 0; i < ml.length; i++) {
                ml[i].mouseClicked(e);
              }
            }
          }
        };
        singleLineEditor.addMouseListener(ma);
        multiLineEditor.addMouseListener(ma);
      }
    }
  }

  /**
   * Resets every recorded rectangle to 0 so cells not drawn in this paint read as undrawn in the
   * later passes and in initEditor.
   */
  private void clearCellPositions(){
    for(int i=0;i<cellX.length;i++){
      for(int j=0;j<cellX[i].length;j++){
        cellX[i][j] = 0;
        cellY[i][j] = 0;
        cellW[i][j] = 0;
        cellH[i][j] = 0;
      }
    }
  }

  /**
   * dispose
   */
  public void dispose() {
    cellSet = null;
    jsp = null;

    cellX = null;
    cellY = null;
    cellW = null;
    cellH = null;

    singleLineEditor = null;
    multiLineEditor = null;

    editor = null;
  }

  /**
   * 显示数据输入标记
   * @param g 画笔
   * @param x int
   * @param y int
   */
  public static void drawFlag(Graphics g, int x, int y) {
    Color oldColor = g.getColor();

    g.setColor(Color.white);
    g.setXORMode(new Color(255, 0, 0));

    int[] x1 = {
        x, x, x + 10};
    int[] y1 = {
        y, y + 10, y};
    g.fillPolygon(x1, y1, 3);

    g.setPaintMode();
    g.setColor(oldColor);
  }

  /**
   * Handles a cell of the control's merged areas only when that area begins above drawStartRow or
   * left of drawStartCol, meaning its first cell was not painted. Drawing happens once, at the
   * cell that is both the area's or the first drawn row and the area's or the first drawn column.
   * Width and height add the visible columns and rows from there to the area end, capped at
   * endCol/endRow. Example: rows 3–6 merged, drawing from row 5 with heights of 20 gives h=40.
   * With isFlagCell the background and text are skipped and only the border is drawn. The text is
   * taken from the area's top-left cell.
   */
  private void drawMergedCell(int row, int col, int drawStartRow, int drawStartCol,
                        float scale,Graphics g, int x, int y,boolean isFlagCell){
    Area merged = parser.getInMergedArea(row, col, control.getMergedAreas());

    if (merged != null && (merged.getBeginRow() < drawStartRow || merged.getBeginCol() < drawStartCol)) {

      if ((row == merged.getBeginRow() || row == drawStartRow) &&
          (col == merged.getBeginCol() || col == drawStartCol)) {
        int mergeEndCol;
        int w = 0;
        if(merged.getEndCol() > endCol){
          mergeEndCol = endCol;
        }else
          mergeEndCol = merged.getEndCol();

        for (int c = col; c <= mergeEndCol; c++) {  
          if (parser.isColVisible(c)){
            w += parser.getColWidth(c);
          }
        }

        int h = 0;
        int mergeEndRow;
        if(merged.getEndRow() > endRow )
          mergeEndRow = endRow;
        else
          mergeEndRow = merged.getEndRow();
        for (int r = row; r <= mergeEndRow; r++) {
          if (parser.isRowVisible(r))
            h += parser.getRowHeight(r);
        }
        if(!isFlagCell){
          Color bkcolor = parser.getBackColor(row, col);
          g.setColor(bkcolor);
          g.fillRect(x, y, w, h);
        }
        CellStyle cs = parser.getCell(row, col).getSourceCell().
            createCellStyleFormCell();
        CellBorder.setEnv(g, cs, row, col,parser.getRowCount(),parser.getColCount(),isFlagCell);
        CellBorder.drawBorder(x, y, w, h);

        if(!isFlagCell)
          drawCellText(parser.getDispText(merged.getBeginRow(), merged.getBeginCol()), g, row, col, x, y, w, h, scale);
      }
    }
  }

  /**
   * Collects font, alignment, colour, underline and indent for (row, col) and hands the layout to
   * ControlUtils.drawText.
   */
  private void drawCellText(String txt, Graphics g, int row, int col, int x, int y,
                            int w, int h,  float scale) {
    Font font = parser.getFont(row, col);
    byte halign = parser.getHAlign(row, col);
    byte valign = parser.getVAlign(row, col);
    Color c = parser.getForeColor(row, col);
    boolean isUnder = parser.isUnderline(row, col);
    int indent = parser.getIndent(row,col);
    ControlUtils.drawText(g, txt, x, y, w, h, isUnder, halign, valign, font, c, indent);
  }

  /**
   * Draws the parser's display text of the cell itself.
   */
  private void drawCellText(Graphics g, int row, int col, int x, int y, int w,
                            int h, float scale) {
    String txt = parser.getDispText(row, col);
    drawCellText(txt,g,row,col,x,y,w,h,scale);
  }

  /**
   * 获取某列之前各列的总宽度
   * @param col int
   * @return int
   */
  public int getColOffset(int col) {
    int w = 0;
    for (int c = 1; c < col; c++) {
      w += parser.getColWidth(c);
    }
    return w;
  }

  /**
   * 获取某行之前各行的总高度
   * @return int
   * @param row int
   */
  public int getRowOffset(int row) {
    int h = 0;
    for (int r = 1; r < row; r++) {      
      h += parser.getRowHeight(r);
    }
    return h;
  }

  /**
   * Entries in the selection may be CellRect or Area; null entries are skipped. The first area
   * that contains the cell decides the result.
   */
  private boolean isSelected(int row, int col){
    if(control == null)return false;
    Vector areas = control.getSelectedAreas();
    for (int i = 0; i < areas.size(); i++) {
      Object one = areas.get(i);
      if(one == null) continue;
      
      Area a;
      if(one instanceof CellRect)
        a=((CellRect)one).getArea();
      else
        a=(Area)one;
      
      if(a.contains(row, col))
        return true;
    }        
    return false;
  }

  /**
   * paint
   *
   * @param g Graphics
   */
  public void paint(Graphics g) {
    // Works on a copy of the Graphics so colour, XOR mode and stroke changes stay local; the copy
    // is disposed at the end.
    g = g.create();
    float scale = 1;
    int x, y;
    int rows = cellSet.getRowCount()+1;
    int cols = cellSet.getColCount()+1;
    // Reallocates the position arrays when the sheet has gained or lost rows or columns since the
    // last paint, so indexing by current row/col stays in bounds.
    if(cols != cellX[0].length || rows != cellX.length){
      cellX = new int[rows][cols];
      cellW = new int[rows][cols];
      cellY = new int[rows][cols];
      cellH = new int[rows][cols];
    }

    clearCellPositions();

    // Always false here, so the clear, fill and dispose branches that test it always run.
    boolean isContainer=false;

    x = 0;
    y = 1;

    // Editing draws the whole sheet, so the configured range is overwritten with rows 1..rowCount
    // and cols 1..colCount.
    if (this.isEditing) {
      if(!isContainer)
        g.clearRect(0, 0, 999999, 999999);
      startCol = 1;
      startRow = 1;
      endRow = rows - 1;
      endCol = cols - 1;
    }

    Rectangle displayWin = null;
    // If displayWindowType matches none of the three cases, displayWin stays null.
    if (onlyDrawCellInWin) {
      if( this.displayWindowType==SINGLE_EDITOR)
        displayWin = jsp.getViewport().getViewRect();
      else if(this.displayWindowType==MULTI_EDITOR)
        displayWin = jsp.getColumnHeader().getViewRect();
      else if(this.displayWindowType==3)
        displayWin = jsp.getRowHeader().getViewRect();
    }
    // Whites out either the visible window or the preferred size, each 5 pixels larger, before
    // cells are drawn.
    if(!isEditing && !isContainer){
      g.setColor(Color.white);
      if(this.onlyDrawCellInWin)
        g.fillRect(displayWin.x,displayWin.y,displayWin.width+5,displayWin.height+5);
      else {
        Dimension d = getPreferredSize();
        g.fillRect(0,0,d.width+5,d.height+5);
      }
    }

    // Skips whole visible rows lying above the window top while advancing y. Example: heights of
    // 20, y=1 and a window top of 45 skip rows 1 and 2 (y becomes 41) and start at row 3, which
    // reaches 61.
    int drawStartRow = startRow;
    if(displayWin!=null && displayWin.y>=0){ //防止画线越界出错
      int firstRow;
      for (firstRow = startRow; firstRow < endRow; firstRow++) {
        if (!parser.isRowVisible(firstRow)) continue;
        
        int rowHeight = parser.getRowHeight(firstRow);
        if (y + rowHeight > displayWin.y) {
          break;
        }
        else
          y += rowHeight;
      }
      drawStartRow = firstRow;

      // A merged area that covers firstRow but begins on an earlier row would otherwise be cut
      // off. The start backs up to the begin row needing the largest pull-back (heights of rows
      // r1..firstRow-1), and y moves up by the same amount.
      int backY = 0;
      for (int c = startCol; c <= endCol; c++) {
        if (parser.isMerged(firstRow, c)) {
          if (parser.isMergedLeftCell(firstRow, c, isEditing)) {
            int r1 = parser.getMergedArea(firstRow, c).getBeginRow();
            if (r1 != firstRow) {
              int tmpY = 0;
              for (int r = r1; r < firstRow; r++) {
                tmpY += parser.getRowHeight(r);
              }
              if (tmpY > backY) {
                backY = tmpY;
                drawStartRow = r1;
              }
            }
          }
        }
      }
      y -= backY;
    }

    // 0 means no column drawn yet. It becomes the first drawn column, which drawMergedCell and the
    // copy outline use as the left clip.
    int drawStartCol = 0;    

    // holdY restarts the editing border pass at the same y; tmpY restarts the overflowing-text
    // pass.
    int holdY = y;
    int tmpY = y;
    // First pass draws fills, text and borders. Rows below the window end the loop, and hidden
    // rows are skipped without advancing y.
    for (int r = drawStartRow; r <= endRow; r++) {
      if (displayWin!=null && y >= displayWin.y + displayWin.height) {
        break;
      }
      if (!parser.isRowVisible(r)) continue;
      
      x = 1;
      for (int c = startCol; c <= endCol; c++) {
        if (displayWin!=null && x >= displayWin.x + displayWin.width) {
          break;
        }
        if (!parser.isColVisible(c)) continue;

        int colWidth = parser.getColWidth(c);
        // Non-first cells of a merge only advance x; the merge's first cell is drawn once with the
        // full merged width and height.
        if (parser.isMerged(r, c) && !parser.isMergedFirstCell(r,c,false)) {
          x += colWidth;
          continue;
        }

        int width = parser.getMergedWidth(r, c, false,scale);
        int height = parser.getMergedHeight(r, c, false, scale);
        // Cells lying wholly left of or above the window are not drawn but still advance x,
        // keeping later columns aligned.
        if (displayWin!=null && (x + width) <= displayWin.x) {
          x += colWidth;
          continue;
        } else if (displayWin!=null && (y + height) <=  displayWin.y) {
          x += colWidth;
          continue;
        }

        if (drawStartCol==0)
          drawStartCol = c;
        // Positions are recorded before drawing so the selection highlight, the later passes, the
        // copy outline and initEditor can use them.
        cellX[r][c] = x;
        cellW[r][c] = width;
        cellY[r][c] = y;
        cellH[r][c] = height;

        boolean isMerged = false;
        if(control!=null)
          isMerged = parser.inMergedArea(r,c, control.getMergedAreas());
        // Cells in the control's merged areas go to drawMergedCell. When bDispOutCell is set, text
        // is left to the later pass so it can spill into empty neighbours. In editing mode the
        // border environment gets isEditing as its flag.
        if (!isMerged) {
          Color bkcolor = parser.getBackColor(r, c);
          g.setColor(bkcolor);
          g.fillRect(x, y, width, height);          
          if(!ConfigOptions.bDispOutCell)
            drawCellText(g, r, c, x, y, width, height, scale);  

          CellStyle cs = parser.getCell(r, c).getSourceCell().createCellStyleFormCell();
          CellBorder.setEnv(g, cs, r, c,parser.getRowCount(),parser.getColCount(),this.isEditing);
          CellBorder.drawBorder(x, y, width, height);
        }
        else {
          drawMergedCell(r, c, drawStartRow, drawStartCol, scale, g, x, y, this.isEditing);
        }

        // XOR fill over the recorded rectangle inverts the already drawn cell instead of hiding
        // it.
        if (isSelected(r,c)){
          g.setColor(Color.black);
          g.setXORMode(ContentPanel.xorColor);
          g.fillRect(cellX[r][c],cellY[r][c],cellW[r][c],cellH[r][c]);
          g.setPaintMode();
        }

        x += colWidth;
      }
      y += parser.getRowHeight(r);
    }

    // Editing second pass draws borders again over the first pass. It uses the same row/column
    // walk and window tests, then applies the merge and neighbour adjustments below.
    if(this.isEditing){
      drawStartCol = 0;
      y = holdY;
      tmpY = y;
      for (int r = drawStartRow; r <= endRow; r++) {
        if (displayWin!=null && y >= displayWin.y + displayWin.height) {
          break;
        }
        if (!parser.isRowVisible(r)) continue;
        
        x = 1;
        for (int c = startCol; c <= endCol; c++) {
          if (displayWin!=null && x >= displayWin.x + displayWin.width) {
            break;
          }
          if (!parser.isColVisible(c)) continue;
          
          int colWidth = parser.getColWidth(c);
          if (parser.isMerged(r, c) && !parser.isMergedFirstCell(r,c,false)) {
            x += colWidth;
            continue;
          }

          int width = parser.getMergedWidth(r, c, false,scale);
          int height = parser.getMergedHeight(r, c, false, scale);
          if (displayWin!=null && (x + width) <= displayWin.x) {
            x += colWidth;
            continue;
          } else if (displayWin!=null && (y + height) <=  displayWin.y) {
            x += colWidth;
            continue;
          }

          if (drawStartCol==0)
            drawStartCol = c;

          boolean isMerged = false;
          if(control!=null)
            isMerged = parser.inMergedArea(r,c, control.getMergedAreas());
          if (!isMerged) {
            //获得一个矩形范围的组合格,包括背景,边框,字体格式
            CalcNormalCell cnc = (CalcNormalCell)parser.getCell(r, c).deepClone();
            // A merged cell takes its bottom and right borders from the merge's bottom-right cell.
            // Example: 2 rows by 3 columns starting at (4,2) reads cell (5,4).
            if (parser.isMerged(r, c)) {
              int rmc = cnc.getRowMergedCount();
              int cmc = cnc.getColMergedCount();
              int mapRow = r + rmc -1;
              int mapCol = c + cmc -1;
              if(mapRow <= parser.getRowCount() && mapCol <= parser.getColCount()) {
                CalcNormalCell mapCp = parser.getCell(mapRow,mapCol);
                cnc.setBBStyle(mapCp.getBBStyle());
                cnc.setBBWidth(mapCp.getBBWidth());
                cnc.setBBColor(mapCp.getBBColor());
                cnc.setRBStyle(mapCp.getRBStyle());
                cnc.setRBWidth(mapCp.getRBWidth());
                cnc.setRBColor(mapCp.getRBColor());
              }
            }
            CellStyle cs = cnc.getSourceCell().createCellStyleFormCell();
            CellStyle upcs = null;
            // Neighbour styles are null at the sheet edges. The four neighbours are passed to
            // GM.getCellStyleCareDouble together with the cell's own style to settle the style
            // that is drawn.
            if(r>1) upcs = parser.getCell(r-1,c).getSourceCell().createCellStyleFormCell();
            CellStyle downcs = null;
            if(r<parser.getRowCount()) downcs = parser.getCell(r+1,c).getSourceCell().createCellStyleFormCell();
            CellStyle leftcs = null;
            if(c>1) leftcs = parser.getCell(r,c-1).getSourceCell().createCellStyleFormCell();
            CellStyle rightcs = null;
            if(c<parser.getColCount()) rightcs = parser.getCell(r,c+1).getSourceCell().createCellStyleFormCell();
            cs = GM.getCellStyleCareDouble(cs, upcs, downcs, leftcs, rightcs);

            CellBorder.setEnv(g, cs, r, c,parser.getRowCount(),parser.getColCount(),false);
            CellBorder.drawBorder(x, y, width, height);
          }
          else
            drawMergedCell(r, c, drawStartRow, drawStartCol, scale, g, x, y,false);

          x += colWidth;
        }
        y += parser.getRowHeight(r);
      }
    }

    // drawEndRow and drawEndCol bound the copy outline. They stay endRow/endCol, and drawStartCol
    // stays 0, unless the overflowing-text pass below runs.
    int drawEndRow = endRow;
    drawStartCol = 0;
    int drawEndCol = endCol;
    // Text pass for bDispOutCell: draws text over the first pass using widths that may reach
    // across empty neighbour cells.
    if (ConfigOptions.bDispOutCell) {
      y = tmpY;
      for (int r = drawStartRow; r <= endRow; r++) {
        if ((displayWin!=null && y >= displayWin.y + displayWin.height) ) {
          drawEndRow = r;
          break;
        }
        for (int c = startCol; c <= endCol; c++) {          
          // Cells with no recorded position were not drawn in the first pass and get no text.
          if (cellX[r][c] == 0)
            continue;

          if (drawStartCol==0)
            drawStartCol = c;
          drawEndCol = c;

          boolean isMerged = false;
          if(control!=null)
            isMerged = parser.inMergedArea(r,c,control.getMergedAreas());
          if(!isMerged){
            int height = parser.getMergedHeight(r, c, isEditing, scale);
            int w = parser.getMergedWidth(r, c, isEditing, scale);
            int pw = this.getPaintableWidth(r, c); //可能超越合并格
            int px = cellX[r][c];
            int py = cellY[r][c];

            byte halign = parser.getHAlign(r,c);

            //如果靠右,要调正绘制位置
            if(halign == 2){
              px = px + w - pw;
            }

            drawCellText(g, r, c, px, py, pw, height, scale);

          }
        }

        y += parser.getRowHeight(r);
      }
    }

    // Dashed blue outline around the control's copy source area, clipped to the drawn range.
    if (control!=null&&control.getCopySourceArea()!=null) {
      if(bs == bs1){
        bs = bs2;
      }else{
        bs = bs1;
      }

      Area copyArea = control.getCopySourceArea();

      int ir,ic,w,h;

      int copyBeginRow = copyArea.getBeginRow();
      int copyEndRow = copyArea.getEndRow();
      int copyBeginCol = copyArea.getBeginCol();
      int copyEndCol = copyArea.getEndCol();

      ir = -1;
      ic = -1;

      // An area starting before the drawn range begins its outline at the absolute value of the
      // panel's own x/y offset in its parent rather than at a recorded cell position.
      if(copyBeginRow < drawStartRow){
        copyBeginRow = drawStartRow;
        ir = new Double(Math.abs(getY())).intValue();
      }
      if(copyBeginCol < drawStartCol){
        copyBeginCol = drawStartCol;
        ic = new Double(Math.abs(getX())).intValue();
      }

      if(ir == -1)
        ir = cellY[copyBeginRow][copyBeginCol];
      if(ic == -1)
        ic = cellX[copyBeginRow][copyBeginCol];

      h = -1;
      w = -1;
      // An area running past the last drawn row or column takes the panel's full height or width.
      if(copyEndRow > drawEndRow){
        h =  new Double(getBounds().getMaxY()-getBounds().getMinY()).intValue();
      }
      if(copyEndCol > drawEndCol){
        w =  new Double(getBounds().getMaxX()-getBounds().getMinX()).intValue();
      }

      // Otherwise the size spans from the start to the far edge of the end cell. Example: start
      // x=1, end column at x=121 with w=60 gives 121-1+60=180.
      if(w == -1)
        w = cellX[copyBeginRow][copyEndCol] - ic + cellW[copyBeginRow][copyEndCol];
      if(h == -1)
        h = cellY[copyEndRow][copyBeginCol] - ir + cellH[copyEndRow][copyBeginCol];

      Graphics2D g2 = (Graphics2D)g;
      g2.setColor(Color.blue);
      BasicStroke bsBak = (BasicStroke)g2.getStroke();
      g2.setStroke(bs);
      g2.drawRect(ic,ir,w,h);
      g2.setStroke(bsBak);
    }

    // Submits pending editor text before repositioning the editor, then restores the caret at the
    // returned position. A value of -1 is ignored by setCaret.
    int p = this.submitEditor();
    this.initEditor(p,false);

    // Dashed dark-grey lines mark the right and bottom edges of the printable area of the page
    // format. They are skipped when either size reaches 50000.
    if (isEditing){
      PrintSetupCalc ps = new PrintSetupCalc();
      PageFormat pf = new PageFormat();
      if(ps!=null )
          pf = ps.getPageFormat();
      int ww = (int) ( (pf.getImageableWidth()-1) * scale);
      int hh = (int) ( (pf.getImageableHeight()-1) * scale);

      if(ww<50000 && hh<50000) {
        Graphics2D g2d = (Graphics2D)g;
        Stroke bsOld = g2d.getStroke();
        float[] dash = {2.0f, 2.0f};
        BasicStroke bs=new BasicStroke(0.75f, BasicStroke.CAP_BUTT,
                      BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);
        g2d.setColor(Color.darkGray);
        g2d.setStroke(bs);
        g2d.drawLine(ww,0,ww,hh);
        g2d.drawLine(0,hh,ww,hh);
        g2d.setStroke(bsOld);
      }
    }

    if(!isContainer)
      g.dispose();
  }

  /**
   * 获取可绘制的实际宽(也可能大于合并格)
   * 主要是看它右边有没有内容(如果内容为空且高度不够,可能超越右边格)
   * @param r int
   * @param c int
   * @return int
   */
  public int getPaintableWidth(int r, int c) {
    int pw = parser.getMergedWidth(r, c, isEditing, 1);
    if(control != null && this.control.getActiveCell()!=null && isActiveCell(control.getActiveCell(), r, c))
      return pw;

    String drawText = ControlUtils.getCellText(this.cellSet, r, c, true);
    int indent = parser.getIndent(r,c);
    float rw = parser.getColWidth(c) - indent;
    float rh = parser.getRowHeight(r);
    float th = ControlUtils.getStringHeight(drawText, rw, parser.getFont(r, c));
    if (rh > th)
      return pw;

    byte halign = parser.getHAlign(r, c);
    if (halign == 0) {
      for (int cc = c + 1; cc <= cellSet.getColCount(); cc++) {
        CalcNormalCell ncp = cellSet.getCell(r, cc);
        String dt = ncp.getExpString();
        if (StringUtils.isValidString(dt)) {
          break;
        }
        pw += parser.getColWidth(cc);
      }
      return pw;
    }
    else if (halign == 2) {
      for (int cc = c - 1; cc >= 1; cc--) {
        CalcNormalCell ncp = cellSet.getCell(r, cc);
        String dt = ncp.getExpString();
        if (StringUtils.isValidString(dt)) {
          break;
        }
        pw += parser.getColWidth(cc);
      }
      return pw;
    }

    return pw;
  }

  /**
   * Recomputes the editor size for its current text without moving it. Height never shrinks below
   * the current height, and setSize runs only when something changed. Requires an active cell.
   */
  private void resizeEditor(){
    if( editor==null || control==null ) return;
      
    Rectangle srcRect = editor.getBounds();
    String editingText = ((JTextComponent)editor).getText();
    int r=control.getActiveCell().getRow(), c=control.getActiveCell().getCol();
    int x = srcRect.x;
    int y = srcRect.y;
    int w = getEditableWidth(editingText,r,c);
    int h = getEditorHeight(editingText,r,c);

    if(h < srcRect.height)
      h = srcRect.height;

    if(w != srcRect.width || h != srcRect.height){
      editor.invalidate();
      editor.setSize(w,h);
      editor.validate();
    }   
  }

  /**
   * 获取可编辑的宽度
   * @param r int
   * @param c int
   * @return int
   */
  public int getEditableWidth(String drawText, int r, int c) {
    int w = parser.getMergedWidth(r, c, true, 1);
    if(!ConfigOptions.bDispOutCell)
      return w-3;
    int tw = ControlUtils.getStringMaxWidth(drawText, GC.font);

    for (int cc = c + 1; cc <= cellSet.getColCount(); cc++) {
      CalcNormalCell ncp = cellSet.getCell(r, cc);
      String editingText = ncp.getExpString();
      if (StringUtils.isValidString(editingText)) {
        break;
      }
      if (w > tw + 5)
        break;
      if (!parser.inMergedArea(r,cc, control.getMergedAreas()))
        w += parser.getMergedWidth(r, cc, true, 1);
    }

    return w-3;
  }

  /**
   * If the wrapped text is taller than the cell, height becomes the text height plus one line,
   * minus 3. Example: th=50, h=20 and a line height of 16 give 63.
   */
  private int getEditorHeight(String drawText,int r,int c){
    int h = parser.getMergedHeight(r, c, true, 1);
    int w = getEditableWidth(drawText,r,c);
    float th = ControlUtils.getStringHeight(drawText, w-5, GC.font);
    FontMetrics fm = ControlUtils.fg.getFontMetrics(GC.font);
    int linH = fm.getHeight();

    if (th > h) {
      h = (int) (th) + linH;
    }

    return h - 3;
  }

  /**
   * InitEditor
   *
   * @param p int
   * @param isAll boolean
   */
  public void initEditor(int p,boolean isAll) {
    if(!editable || control==null) return;
    if (control.getActiveCell() == null) {
      return;
    }

    //窗口不活动时不能显示
    Container c = this.getParent();
    // Walks up to the nearest JInternalFrame and stops if that frame is not selected; without such
    // a frame the editor is shown.
    while (c != null) {
      if (c instanceof JInternalFrame) {
        if(((JInternalFrame)c).isSelected()){
          break;
        }else{
          return;
        }        
      }
      else
        c = c.getParent();
    }

    int r = control.getActiveCell().getRow();
    int col = control.getActiveCell().getCol();
    if (r > cellSet.getRowCount() || col > cellSet.getColCount())
      return;
    // An active cell in a hidden row or column is cleared rather than edited.
    if (!parser.isRowVisible(r) || !parser.isColVisible(col)) {
      control.setActiveCell(null); //当前单元格不在可见的行列中
      return;
    }

    editorType = this.MULTI_EDITOR;
    editor = multiLineEditor;

    String drawText = ControlUtils.getCellText(cellSet, r, col, this.isEditing);

    int w = getEditableWidth(drawText,r,col);
    int h = getEditorHeight(drawText,r,col);
    if(cellY[r][col]>0 && cellX[r][col]>0)
      editor.setBounds(cellX[r][col] + 2, cellY[r][col] + 2, w, h);

    // Focus is requested only for non-editing panels.
    if (!isEditing){
      editor.requestFocus();
    }

    if ( (editor instanceof JTextField || editor instanceof JTextArea) && isAll) {
      ( (JTextComponent) editor).setText(drawText);
      lastText = drawText;
      ( (JTextComponent) editor).setEditable(true);
    }
    //保持在当前的光标位置上
    setCaret(p,drawText);

    // Horizontal alignment codes 0, 1 and 2 map to left, centre and right for a JTextField editor.
    byte align = parser.getHAlign(r, col);
    if (editor instanceof JTextField) {
      JTextField cmp = (JTextField) editor;
      if (align == 0)
        cmp.setHorizontalAlignment(JTextField.LEFT);
      else if (align == 1)
        cmp.setHorizontalAlignment(JTextField.CENTER);
      else if (align == 2) {
        cmp.setHorizontalAlignment(JTextField.RIGHT);
      }
    }

    // Vertical alignment codes 0, 1 and 2 map to top, centre and bottom.
    byte valign = parser.getVAlign(r, col);
    if (valign == 0) {
      editor.setAlignmentY(editor.TOP_ALIGNMENT);
    }
    else if (valign == 1) {
      editor.setAlignmentY(editor.CENTER_ALIGNMENT);
    }
    else if (valign == 2) {
      editor.setAlignmentY(editor.BOTTOM_ALIGNMENT);
    }

    editor.setBackground(parser.getBackColor(r, col));
    editor.setForeground(parser.getForeColor(r, col));
    editor.setFont(parser.getFont(r, col));
    editor.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));
  }

  private boolean isActiveCell(CellLocation cp, int r, int c){
    return (cp.getRow()==r && cp.getCol()==c);
  }

  //读取单元格, 不能计算，只能用原值
  public void reloadEditorText(){
    CellLocation cp = this.control.getActiveCell();
    if(cp==null)return;
    String t = ControlUtils.getCellText(cellSet, cp.getRow(), cp.getCol(), this.isEditing);

    if ( editor instanceof JTextField || editor instanceof JTextArea) {

      int p = ( (JTextComponent) editor).getCaretPosition();
      ( (JTextComponent) editor).setText(t);
      setCaret(p,t);
    }
  }

  /**
   * 提交单元格输入，并触发输入事件
   * @return int
   */
  public int submitEditor() {
    if(control==null || editor == null || !editor.isVisible()) return -1;

    String t = ((JTextComponent) editor).getText();
    int p = ((JTextComponent) editor).getCaretPosition();
    if (!t.equals(lastText)) {
      lastText = t;      

      if(isEditing){
        try {
          control.fireCellTextInput(control.getActiveCell(), t);
        }catch (Exception ex) {
          GM.showException(ex);
        }        
      }      
    }
    return p;
  }

  /**
   * Positions at or below 0 or beyond the text length leave the caret where setText put it.
   */
  private void setCaret(int p, String t){
    int len = t.length();
    if (p <= 0 || p > len)
      return;
    ( (JTextComponent) editor).setCaretPosition(p);
  }

  /**
   * 设置计算结果报表
   * @param newCellSet CalcCellSet
   */
  public void setCellSet(CalcCellSet newCellSet) {
    cellSet = newCellSet;
    parser = new CellSetParser(cellSet);

    this.repaint();
  }
  
  /**
   * 设置是否显示纸张边界
   * @param draw boolean
   */
  public void setDrawPaperSize(boolean draw) {
    drawPaperSize = draw;
  }

  /**
   * 获取绘制组件的首选大小。
   * @return
   */
  public Dimension getPreferredSize() {
    if (this.endCol > cellSet.getColCount()) {
        endCol = cellSet.getColCount();
    }
    if (this.endRow > cellSet.getRowCount()) {
        endRow = cellSet.getRowCount();
    }
    
    int width = 0, height = 0;    
    
    for (int c = this.startCol; c <= endCol; c++) {
      width += parser.getColWidth(c);    
    }
    
    for (int r = startRow; r <= endRow; r++) {
      height += parser.getRowHeight(r);      
    }

    if (this.isEditing && drawPaperSize) {
      PrintSetupCalc ps = new PrintSetupCalc();
      PageFormat pf = new PageFormat();
      if (ps != null)
        pf = ps.getPageFormat();

      float scale = 1f;
      int ww = (int) (pf.getImageableWidth() * scale);
      int hh = (int) (pf.getImageableHeight() * scale);
      if (width < ww)
        width = ww;
      if (height < hh)
        height = hh;
    }

    return new Dimension(width + 2, height + 2);
  }

  /**
   * caretPositionChanged
   *
   * @param event InputMethodEvent
   */
  public void caretPositionChanged(InputMethodEvent event) {

  }

  /**
   * inputMethodTextChanged
   *
   * @param event InputMethodEvent
   */
  public void inputMethodTextChanged(InputMethodEvent event) {

    AttributedCharacterIterator text = null;
    int commitedCharacterCount = event.getCommittedCharacterCount();
    text = event.getText();

    String str = "";
    if (text != null) {
      char c = text.first();
      while (commitedCharacterCount-- > 0) {
        str += c;
        c = text.next();
      }
      if (editor != null && editor instanceof JTextComponent) {
        ((JTextComponent) editor).setText(str);
        editor.requestFocus();
      }
    }
    event.consume();
  }

  /**
   * getInputMethodRequests
   *
   * @return InputMethodRequests
   */
  public InputMethodRequests getInputMethodRequests() {
    return this;
  }

  /**
   * getLocationOffset
   *
   * @param x int
   * @param y int
   * @return TextHitInfo
   */
  public TextHitInfo getLocationOffset(int x, int y) {
    return null;
  }

  /**
   * getTextLocation
   *
   * @param offset TextHitInfo
   * @return Rectangle
   */
  public Rectangle getTextLocation(TextHitInfo offset) {
    return new Rectangle(0, 0);
  }

  /**
   * getInsertPositionOffset
   *
   * @return int
   */
  public int getInsertPositionOffset() {
    return 0;
  }

  /**
   * getSelectedText
   *
   * @param attributes Attribute[]
   * @return AttributedCharacterIterator
   */
  public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.
      Attribute[] attributes) {
    return null;
  }

  /**
   * getCommittedText
   *
   * @param beginIndex int
   * @param endIndex int
   * @param attributes Attribute[]
   * @return AttributedCharacterIterator
   */
  public AttributedCharacterIterator getCommittedText(int beginIndex,
      int endIndex,
      AttributedCharacterIterator.Attribute[] attributes) {
    return null;
  }

  /**
   * getCommittedTextLength
   *
   * @return int
   */
  public int getCommittedTextLength() {
    return 0;
  }

  /**
   * cancelLatestCommittedText
   *
   * @param attributes Attribute[]
   * @return AttributedCharacterIterator
   */
  public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.
      Attribute[] attributes) {
    return null;
  }

  /**
   * getControl
   *
   * @return GexControl
   */
  public GexControl getControl() {
    return control;
  }

  /**
   * getEditor
   *
   * @return JComponent
   */
  public JComponent getEditor() {
    return editor;
  }
}
