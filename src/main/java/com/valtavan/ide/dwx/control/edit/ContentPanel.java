/*
 * Paints the data list design grid and hosts the single-cell text editor. Each paint resets the
 * per-cell position tables cellX, cellY, cellW and cellH, then makes two passes over the visible
 * rows and columns. The first records positions and fills backgrounds and text, and the second
 * draws borders. After that it XORs the selected cells, outlines the copy source and moves the
 * editor onto the active cell. ControlUtils.lookupCellPosition and drawCopyArea read those tables,
 * so they reflect the last paint. Editing goes through initEditor, reloadEditorText and
 * submitEditor, and the panel answers input method requests itself so committed composed text
 * reaches the editor.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * 数据清单设计网格的内容面板：画格子的底色、表达式、边框、选区和复制区域，
 * 活动格子上放一个多行编辑框。打印时也用它画一页(不可编辑)。
 */
public class ContentPanel extends JPanel implements InputMethodListener, InputMethodRequests {
  /**
   * With black as the paint colour, XOR mode swaps black and this colour and shifts every other
   * pixel by the same bits, so text under a selection stays readable.
   */
  private static Color xorColor = new Color(51, 0, 51);

  /**
   * bs1 and bs2 differ only in dash length (4 vs 5); drawCopyArea switches between them on each
   * paint so the dashes appear to move.
   */
  public static BasicStroke bs1 = new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER, 1, new float[] {4}, 0);
  public static BasicStroke bs2 = new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER, 1, new float[] {5}, 0);
  /**
   * The stroke used by the last drawCopyArea call; it starts null, so the first call picks bs1.
   */
  private BasicStroke bs = null;

  public DataList dataList;
  DataListParser parser;
  DwxControl control;

  /**
   * In design mode both paint and getPreferredSize reset these to the whole list, so the
   * constructor values only matter when not editing.
   */
  int startRow, endRow, startCol, endCol;
  /** 在合并区域中移动时记住的行列，离开该区域时从这里继续 */
  int rememberedRow = 0, rememberedCol = 0;
  /** 设计状态：画全部行列、显示表达式和网格线 */
  boolean isEditing;
  /** 只画视口中的格子 */
  boolean onlyDrawCellInWin;
  boolean editable;

  private JTextArea editor;
  /** 编辑框中最后装入或提交的文字，文字变了才提交 */
  private String lastText = "";

  /** 上次绘制时各格子的位置，行列下标从1开始，没画的格子为0 */
  int[][] cellX;
  int[][] cellY;
  int[][] cellW;
  int[][] cellH;

  /**
   * @param dl 数据清单
   * @param startRow 起始行
   * @param endRow 结束行
   * @param startCol 起始列
   * @param endCol 结束列
   * @param isEditing 是否设计状态
   * @param isOnlyDrawCellInWin 是否只画视口中的格子
   * @param control 所属的控件
   * @param isEditable 是否可编辑
   * @param applet 网页中的小程序，数据清单不用
   * @param appmap 小程序的映射，数据清单不用
   * @param mouseOnLinkColor 鼠标在超链接上时的颜色，数据清单不用
   * @param displayWindowType 1为按控件的视口确定可视区
   * @param isMainPanel 是否主面板，数据清单只有主面板
   */
  public ContentPanel(DataList dl, int startRow, int endRow, int startCol, int endCol,
                      boolean isEditing, boolean isOnlyDrawCellInWin, DwxControl control,
                      boolean isEditable, Component applet, String appmap,
                      Color mouseOnLinkColor, int displayWindowType, boolean isMainPanel) {
    this.dataList = dl;
    this.parser = new DataListParser(dl, isEditing);
    this.startRow = startRow;
    this.endRow = endRow;
    this.startCol = startCol;
    this.endCol = endCol;
    this.isEditing = isEditing;
    this.onlyDrawCellInWin = isOnlyDrawCellInWin;
    this.control = control;
    this.editable = isEditable;
    // A null layout lets initEditor place the editor with setBounds over the active cell.
    setLayout(null);
    // The tables are (rowCount+1) by (colCount+1) so that 1-based row and column numbers index
    // them directly; row 0 and column 0 stay unused.
    allocCellPositions();

    // The editor exists only when the panel is both editable and in design mode; every editor
    // method returns early when it is null.
    if (editable && isEditing) {
      editor = new JTextArea();
      editor.setLineWrap(true);
      editor.setVisible(false);
      editor.addKeyListener(new CellEditingListener(control, this));
      // Right click on the editor shows the same popup as on the cell.
      editor.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
          showPopup(e);
        }

        private void showPopup(MouseEvent e) {
          if (e.isPopupTrigger()) ContentPanel.this.control.fireRightClicked(e, 4);
        }
      });
      add(editor);
      // The panel receives input method events itself and forwards committed text to the editor in
      // inputMethodTextChanged.
      enableInputMethods(true);
      addInputMethodListener(this);
    }
  }

  private void allocCellPositions() {
    int rows = dataList.getRowCount() + 1;
    int cols = dataList.getColCount() + 1;
    cellX = new int[rows][cols];
    cellY = new int[rows][cols];
    cellW = new int[rows][cols];
    cellH = new int[rows][cols];
  }

  /**
   * After this, paint returns at once because dataList is null, and the editor methods return
   * early because editor and control are null.
   */
  public void dispose() {
    dataList = null;
    parser = null;
    control = null;
    editor = null;
    cellX = cellY = cellW = cellH = null;
  }

  public JComponent getEditor() {
    return editor;
  }

  /**
   * 某列之前各列的总宽度
   */
  public int getColOffset(int col) {
    int w = 0;
    for (int c = 1; c < col; c++) {
      w += parser.getColWidth(c);
    }
    return w;
  }

  /**
   * 某行之前各行的总高度
   */
  public int getRowOffset(int row) {
    int h = 0;
    for (int r = 1; r < row; r++) {
      h += parser.getRowHeight(r);
    }
    return h;
  }

  public Dimension getPreferredSize() {
    // In design mode this also rewrites the range fields as a side effect, so measuring always
    // covers the whole list.
    if (isEditing) {
      startRow = 1;
      startCol = 1;
      endRow = dataList.getRowCount();
      endCol = dataList.getColCount();
    }
    int w = 0, h = 0;
    // Example: column widths 80+60 and row heights 20+20 give a preferred size of 142 x 42.
    for (int c = startCol; c <= endCol; c++) w += parser.getColWidth(c);
    for (int r = startRow; r <= endRow; r++) h += parser.getRowHeight(r);
    // Cells start at x 1 and y 1, so the panel is two pixels larger than the grid.
    return new Dimension(w + 2, h + 2);
  }

  private boolean isSelected(int row, int col) {
    // A panel that is not editable, or has no control (printing), never shows a selection.
    if (control == null || !editable) return false;
    Vector areas = control.getSelectedAreas();
    for (int i = 0; i < areas.size(); i++) {
      Area a = (Area) areas.get(i);
      if (a != null && a.contains(row, col)) return true;
    }
    return false;
  }

  private ArrayList mergedAreas() {
    return control == null ? null : control.getMergedAreas();
  }

  public void paint(Graphics g) {
    if (dataList == null) return;
    int rows = dataList.getRowCount() + 1;
    int cols = dataList.getColCount() + 1;
    // The list may have grown or shrunk since the last paint.
    if (cellX.length != rows || cellX[0].length != cols) {
      allocCellPositions();
    } else {
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          cellX[r][c] = cellY[r][c] = cellW[r][c] = cellH[r][c] = 0;
        }
      }
    }
    if (isEditing) {
      startRow = 1;
      startCol = 1;
      endRow = rows - 1;
      endCol = cols - 1;
    }

    Rectangle win = null;
    if (onlyDrawCellInWin && control != null) {
      win = control.getViewport().getViewRect();
    }
    g.setColor(Color.white);
    Dimension d = getPreferredSize();
    // The fill reaches 5 pixels past the area so no stale pixels remain at the edges.
    if (win != null) g.fillRect(win.x, win.y, win.width + 5, win.height + 5);
    else g.fillRect(0, 0, d.width + 5, d.height + 5);

    // Pass 1 lays out every cell and paints background and text; pass 2 paints the borders so a
    // neighbour's fill cannot cover a shared edge.
    ArrayList merged = mergedAreas();
    for (int pass = 1; pass <= 2; pass++) {
      int y = 1;
      for (int r = startRow; r <= endRow; r++) {
        // Hidden rows and columns are skipped without advancing y or x, so they take no space and
        // their table entries stay 0.
        if (!parser.isRowVisible(r)) continue;
        int rh = parser.getRowHeight(r);
        int x = 1;
        for (int c = startCol; c <= endCol; c++) {
          if (!parser.isColVisible(c)) continue;
          int cw = parser.getColWidth(c);
          // Without a control there is no merged list, so coverage is worked out from the cells'
          // own merge data instead.
          boolean covered = parser.inMergedArea(r, c, merged)
              || (merged == null && isCoveredByMerge(r, c));
          // Covered cells record only their own column and row size and are not painted; the
          // others record the span given by getMergedWidth and getMergedHeight, so one fill covers
          // the whole block.
          int w = covered ? cw : parser.getMergedWidth(r, c, false, 1);
          int h = covered ? rh : parser.getMergedHeight(r, c, false);
          if (pass == 1) {
            cellX[r][c] = x;
            cellY[r][c] = y;
            cellW[r][c] = w;
            cellH[r][c] = h;
          }
          // Cells are drawn when their rectangle overlaps the view rectangle; with no view, every
          // cell is drawn.
          boolean inWin = win == null || (x < win.x + win.width && x + w > win.x
              && y < win.y + win.height && y + h > win.y);
          if (!covered && inWin) {
            if (pass == 1) {
              g.setColor(parser.getBackColor(r, c));
              g.fillRect(x, y, w, h);
              ControlUtils.drawCellText(g, parser, parser.getDispValue(r, c), r, c, x, y, w, h);
            } else {
              drawBorder(g, r, c, x, y, w, h);
            }
          }
          // x advances by the cell's own column width, not the merged width, so the next column
          // keeps its own position after a merged block.
          x += cw;
        }
        y += rh;
      }
    }

    // The selection is painted in XOR mode so the content stays readable.
    for (int r = startRow; r <= endRow; r++) {
      for (int c = startCol; c <= endCol; c++) {
        // This skips cells that were not laid out this paint (hidden or out of range) and covered
        // cells, whose area is already XORed through the block's recorded size.
        if (cellW[r][c] == 0 || parser.inMergedArea(r, c, merged)) continue;
        if (isSelected(r, c)) {
          g.setColor(Color.black);
          g.setXORMode(xorColor);
          g.fillRect(cellX[r][c], cellY[r][c], cellW[r][c], cellH[r][c]);
          g.setPaintMode();
        }
      }
    }

    drawCopyArea(g);

    // The editor follows its cell, which may have moved after rows or columns changed.
    if (editor != null && editor.isVisible()) {
      // The caret position is kept and the text is not reloaded, so typing in progress survives a
      // repaint.
      initEditor(editor.getCaretPosition(), false);
    }
    // Children are painted after the grid so the editor lies on top of its cell.
    super.paintChildren(g);
  }

  /**
   * 没有控件(打印)时按格子本身的合并数判断是否被合并区域覆盖
   */
  private boolean isCoveredByMerge(int row, int col) {
    // Checks every cell in the rectangle from (1,1) to (row,col) except the cell itself; row 3,
    // col 2 means 5 lookups, so the cost grows with row times col.
    for (int r = 1; r <= row; r++) {
      for (int c = 1; c <= col; c++) {
        if (r == row && c == col) continue;
        Area a = parser.getMergedArea(r, c);
        if (a != null && a.contains(row, col)) return true;
      }
    }
    return false;
  }

  private void drawBorder(Graphics g, int r, int c, int x, int y, int w, int h) {
    // The cell is cloned so the bottom and right border overrides below do not change the stored
    // cell.
    BaseCell bc = (BaseCell) parser.getCell(r, c).deepClone();
    Area area = parser.getMergedArea(r, c);
    if (area != null) {
      // A merged block takes its bottom and right borders from its bottom-right cell.
      BaseCell last = parser.getCell(area.getEndRow(), area.getEndCol());
      bc.setBBStyle(last.getBBStyle());
      bc.setBBWidth(last.getBBWidth());
      bc.setBBColor(last.getBBColor());
      bc.setRBStyle(last.getRBStyle());
      bc.setRBWidth(last.getRBWidth());
      bc.setRBColor(last.getRBColor());
    }
    int rowCount = parser.getRowCount(), colCount = parser.getColCount();
    CellStyle style = bc.createCellStyleFormCell();
    // Styles of the four neighbours, null at the list edges, are given to
    // GM.getCellStyleCareDouble together with this cell's style.
    CellStyle up = r > 1 ? parser.getCell(r - 1, c).createCellStyleFormCell() : null;
    CellStyle down = r < rowCount ? parser.getCell(r + 1, c).createCellStyleFormCell() : null;
    CellStyle left = c > 1 ? parser.getCell(r, c - 1).createCellStyleFormCell() : null;
    CellStyle right = c < colCount ? parser.getCell(r, c + 1).createCellStyleFormCell() : null;
    style = GM.getCellStyleCareDouble(style, up, down, left, right);
    // The far corner of a merged block, or the cell itself, goes to CellBorder with the list size
    // and the design flag.
    int lastRow = area == null ? r : area.getEndRow();
    int lastCol = area == null ? c : area.getEndCol();
    CellBorder.setEnv(g, style, lastRow, lastCol, rowCount, colCount, isEditing);
    CellBorder.drawBorder(x, y, w, h);
  }

  /**
   * 复制的源区域画成虚线框，每次绘制交替线型，看上去在流动
   */
  private void drawCopyArea(Graphics g) {
    if (control == null) return;
    Area a = control.getCopySourceArea();
    // An area reaching past the current tables, for example after rows were deleted, is not
    // outlined.
    if (a == null || a.getEndRow() >= cellX.length || a.getEndCol() >= cellX[0].length) return;
    bs = bs == bs1 ? bs2 : bs1;
    // Builds the bounding box of the drawn cells in the area; for example, cells at x 1 width 80
    // and x 81 width 60 give x1=1 and x2=141, a 140-pixel-wide frame.
    int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = 0, y2 = 0;
    for (int r = a.getBeginRow(); r <= a.getEndRow(); r++) {
      for (int c = a.getBeginCol(); c <= a.getEndCol(); c++) {
        if (cellW[r][c] == 0) continue;
        x1 = Math.min(x1, cellX[r][c]);
        y1 = Math.min(y1, cellY[r][c]);
        x2 = Math.max(x2, cellX[r][c] + cellW[r][c]);
        y2 = Math.max(y2, cellY[r][c] + cellH[r][c]);
      }
    }
    // x2 stays 0 when no cell of the area was drawn this paint, so nothing is outlined.
    if (x2 == 0) return;
    Graphics2D g2 = (Graphics2D) g;
    java.awt.Stroke old = g2.getStroke();
    g2.setColor(Color.blue);
    g2.setStroke(bs);
    g2.drawRect(x1, y1, x2 - x1, y2 - y1);
    g2.setStroke(old);
  }

  /**
   * 把编辑框放到活动格子上
   * @param p 光标位置，不在文字范围内时不动
   * @param loadText 是否重新装入格子的表达式
   */
  public void initEditor(int p, boolean loadText) {
    // The editor is hidden when there is no active cell or the active cell is hidden, but left as
    // it is when the frame is unselected or the cell lies past the list.
    if (editor == null || control == null) return;
    CellLocation cp = control.getActiveCell();
    if (cp == null) {
      editor.setVisible(false);
      return;
    }
    // The editor shows only in the selected sheet; without an enclosing frame it always shows.
    Container parent = getParent();
    while (parent != null) {
      if (parent instanceof JInternalFrame) {
        if (!((JInternalFrame) parent).isSelected()) return;
        break;
      }
      parent = parent.getParent();
    }
    int r = cp.getRow(), c = cp.getCol();
    if (r > dataList.getRowCount() || c > dataList.getColCount()) return;
    if (!parser.isRowVisible(r) || !parser.isColVisible(c)) {
      editor.setVisible(false);
      return;
    }
    // Cells start at x 1, so 0 means the cell was not laid out last paint; the editor then keeps
    // its old bounds.
    if (cellX[r][c] > 0) {
      int w = parser.getMergedWidth(r, c, false, 1);
      int h = parser.getMergedHeight(r, c, false);
      // The editor sits one pixel inside the cell on each side: an 80 x 20 cell at (1,1) gives an
      // editor at (2,2) sized 78 x 18, and the size never drops below 1.
      editor.setBounds(cellX[r][c] + 1, cellY[r][c] + 1, Math.max(w - 2, 1), Math.max(h - 2, 1));
    }
    String text = editor.getText();
    // Without loading, the caret is checked against the text already in the editor.
    if (loadText) {
      text = parser.getDispValue(r, c);
      editor.setText(text);
      lastText = text;
    }
    setCaret(p, text);
    editor.setBackground(parser.getBackColor(r, c));
    editor.setForeground(parser.getForeColor(r, c));
    editor.setFont(parser.getFont(r, c));
    editor.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));
  }

  /**
   * 重新装入活动格子的文字，保持光标位置
   */
  public void reloadEditorText() {
    // lastText is reset to the reloaded text, so the next submitEditor reports nothing unless the
    // user changes it again.
    if (editor == null || control == null || control.getActiveCell() == null) return;
    CellLocation cp = control.getActiveCell();
    String t = parser.getDispValue(cp.getRow(), cp.getCol());
    int p = editor.getCaretPosition();
    editor.setText(t);
    lastText = t;
    setCaret(p, t);
  }

  /**
   * 提交编辑框中的文字：文字变了时通知控件有输入
   * @return 光标位置，没有可提交的编辑框时为-1
   */
  public int submitEditor() {
    if (control == null || editor == null || !editor.isVisible()) return -1;
    String t = editor.getText();
    int p = editor.getCaretPosition();
    // lastText is updated first, so a failing input is not submitted again on the next call.
    if (!t.equals(lastText)) {
      lastText = t;
      CellLocation cp = control.getActiveCell();
      // Outside design mode a change is only recorded in lastText and not reported to the control.
      if (isEditing && cp != null) {
        try {
          control.fireCellTextInput(cp, t);
        } catch (Exception ex) {
          // A failing input is shown to the user and the caret position is still returned.
          GM.showException(ex);
        }
      }
    }
    return p;
  }

  private void setCaret(int p, String t) {
    // Positions outside 0 to the text length are ignored; for example, p 10 on a 4-character text
    // leaves the caret where it was.
    if (p < 0 || p > t.length()) return;
    editor.setCaretPosition(p);
  }

  public void inputMethodTextChanged(InputMethodEvent event) {
    AttributedCharacterIterator text = event.getText();
    int count = event.getCommittedCharacterCount();
    if (text != null && editor != null) {
      // Only committed characters are taken; they replace the editor text, as typing a key does.
      StringBuffer sb = new StringBuffer();
      char ch = text.first();
      // Exactly the committed count of characters is read from the start of the iterator; the
      // uncommitted rest is dropped.
      while (count-- > 0) {
        sb.append(ch);
        ch = text.next();
      }
      if (sb.length() > 0) {
        editor.setText(sb.toString());
        editor.requestFocus();
      }
    }
    // The event is consumed even when there is no editor.
    event.consume();
  }

  public void caretPositionChanged(InputMethodEvent event) {
  }

  /**
   * The panel answers its own requests; the methods below give fixed empty answers: a zero-size
   * rectangle at the origin, no offsets and no text.
   */
  public InputMethodRequests getInputMethodRequests() {
    return this;
  }

  public Rectangle getTextLocation(TextHitInfo offset) {
    return new Rectangle(0, 0);
  }

  public TextHitInfo getLocationOffset(int x, int y) {
    return null;
  }

  public int getInsertPositionOffset() {
    return 0;
  }

  public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
      AttributedCharacterIterator.Attribute[] attributes) {
    return null;
  }

  public int getCommittedTextLength() {
    return 0;
  }

  public AttributedCharacterIterator cancelLatestCommittedText(
      AttributedCharacterIterator.Attribute[] attributes) {
    return null;
  }

  public AttributedCharacterIterator getSelectedText(
      AttributedCharacterIterator.Attribute[] attributes) {
    return null;
  }
}
