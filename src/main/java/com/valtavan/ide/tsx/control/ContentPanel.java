/*
 * Draws a table cell set as a grid of painted cells and lays one live editor component over the
 * active cell. paint zeroes and refills the per-cell layout arrays cellX, cellY, cellW and cellH
 * for the rows and columns it walks. It draws backgrounds, edit-style components, borders, the XOR
 * selection highlight and a dashed copy-source frame. It then commits the current editor through
 * submitEditor and places it again through initEditor, which reads those arrays. Each column uses
 * the shared text box editor if it has no edit style, or a per-style cached editor otherwise;
 * stopped edits reach commitEditorValue, which passes real changes to the control.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.ide.common.control.CellBorder;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.escontrol.ESInputBoxEditor;
import com.valtavan.ide.common.escontrol.ESJComboBoxTableEditor;
import com.valtavan.ide.common.escontrol.ESUtil;
import com.valtavan.ide.common.escontrol.ICellComponent;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.tsx.PopupTsx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.text.JTextComponent;

public class ContentPanel extends JPanel implements InputMethodListener, InputMethodRequests {
	/**
	 * Inclusive 1-based row and column range that paint walks; it starts as the whole cell set,
	 * and getPreferredSize pulls the end values down if the cell set has since shrunk.
	 */
	int startRow, endRow;
	int startCol, endCol;

	int rememberedRow = 0;
	int rememberedCol = 0;

	/**
	 * One-pixel inset used for background fills, the editor border thickness, the editor bounds
	 * and the starting x and y in paint.
	 */
	private static int offset = 1;

	/**
	 * Colour passed to setXORMode when the selection highlight is drawn over a selected cell.
	 */
	private static Color xorColor = new Color(0x33, 0x0, 0x33);

	// variable to speed up drawing. they contain the layout bounds of controls
	int[][] cellX, cellY, cellW, cellH;

	/**
	 * Owning control; it supplies the cell set (tsx), the active cell, the selected areas, the
	 * copy-source area and the viewport.
	 */
	TsxControl control;
	private CellEditor inputBoxEditor;
	/**
	 * Maps each EditStyle to the editor built for it, so an editor is created and given
	 * editorListener only once per style.
	 */
	private HashMap editorCache = new HashMap();

	private CellEditor activeEditor;
	/**
	 * Component currently added to the panel as the editor; it can stay non-null while
	 * activeEditor is null, but it is hidden in that case.
	 */
	private JComponent editorComponent;
	private CellEditingListener cellEditingListener;
	private EditorRightClicked editorRightClickListener;
	private javax.swing.event.CellEditorListener editorListener;

	/**
	 * Fetched once here and used when painting edit-style cells; initEditor asks GMPrjx for a
	 * fresh list when it builds an editor.
	 */
	private EditRefList editRefList;
	/**
	 * Cell that last received an editor; both start at 0, which initEditor never accepts as a
	 * cell, so its first accepted call always takes a new component.
	 */
	private int lastEditCol = 0;
	private int lastEditRow = 0;

	CellSetParser parser;

	public ContentPanel(TsxControl control) {
		this.control = control;
		TableCellSet cellSet = control.tsx;

		editRefList = GMPrjx.getTotalEditRefList(null);

		parser = new CellSetParser(cellSet);
		this.startRow = 1;
		this.endRow = cellSet.getRowCount();

		this.startCol = 1;
		this.endCol = cellSet.getColCount();

		// Arrays get one extra row and column so 1-based row and column numbers index them
		// directly; index 0 is left unused.
		cellX = new int[cellSet.getRowCount() + 1][cellSet.getColCount() + 1];
		cellW = new int[cellSet.getRowCount() + 1][cellSet.getColCount() + 1];
		cellY = new int[cellSet.getRowCount() + 1][cellSet.getColCount() + 1];
		cellH = new int[cellSet.getRowCount() + 1][cellSet.getColCount() + 1];

		// No layout manager: the editor component is positioned only by the setBounds call in
		// initEditor.
		this.setLayout(null);

		// The panel takes input method events itself and serves as its own InputMethodRequests
		// through getInputMethodRequests.
		enableInputMethods(true);
		addInputMethodListener(this);

		cellEditingListener = new CellEditingListener(control, this);
		editorRightClickListener = new EditorRightClicked(control);

		// Every editor gets this listener: a stopped edit is committed, and a cancelled edit has
		// nothing to write back.
		editorListener = new javax.swing.event.CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				commitEditorValue();
			}

			public void editingCanceled(ChangeEvent e) {
			}
		};

		// One text box editor is shared by all columns that have no edit style.
		inputBoxEditor = new ESInputBoxEditor();
		inputBoxEditor.addCellEditorListener(editorListener);
	}

	public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
		return null;
	}

	public void caretPositionChanged(InputMethodEvent event) {
	}

	/**
	 * A zero entry means the cell was not laid out in the current paint; initEditor and the
	 * copy-mark drawing depend on that.
	 */
	private void clearCellBounds() {
		for (int i = 0; i < cellX.length; i++) {
			for (int j = 0; j < cellX[i].length; j++) {
				cellX[i][j] = 0;
				cellY[i][j] = 0;
				cellW[i][j] = 0;
				cellH[i][j] = 0;
			}
		}
	}

	/**
	 * put all fields to null, so they can be gc
	 */
	public void dispose() {
		parser = null;
		control = null;
		cellX = null;
		cellY = null;
		cellW = null;
		cellH = null;
		activeEditor = null;
		editorComponent = null;
		cellEditingListener = null;
		editorRightClickListener = null;
		editorListener = null;
		editorCache.clear();
		ESUtil.clearBuffer();
	}

	/**
	 * The component from ESUtil is sized to the cell and painted via SwingUtilities.paintComponent
	 * without staying in the panel. A JPanel is laid out first and each child is painted at the
	 * cell origin plus its own position. Any other component is inset by one pixel per side, e.g.
	 * a cell at x=10, w=50 paints at x=11 with width 48.
	 */
	private void paintEditStyleCell(EditStyle es, Graphics g, int row, int col, int x, int y, int w, int h) {
		ICellComponent cc = ESUtil.getEditStyleComponent(es, control.getContext(),
				editRefList, control.tsx.getColFormat(col));
		NormalCell bc = parser.getCell(row, col);
		Component c = cc.getCellComponent(bc.getValue());

		if (c instanceof JComponent) {
			((JComponent) c).setBorder(BorderFactory.createEmptyBorder());
		}
		c.setBounds(x, y, w, h);
		
		if (c instanceof JPanel) {
			Container ct = (Container) c;
			ct.doLayout();
			Component[] subcs = ct.getComponents();
			for (int i = 0; i < subcs.length; i++) {
				Component sc = subcs[i];
				int xx = x + sc.getX();
				int yy = y + sc.getY();
				int ww = sc.getWidth();
				int hh = sc.getHeight();
				
				SwingUtilities.paintComponent(g, sc, this,
						xx, yy, ww, hh);
			}
		} else {
			SwingUtilities.paintComponent(g, c, this,
					x + 1, y + 1, w - 2, h - 2);
		}
		g.setPaintMode(); // 必须复原从而允许重写XOR方式
	}

	/**
	 * Text style comes entirely from the parser's per-cell font, alignments, colour, underline and
	 * indent, with wrapping switched on.
	 */
	private void drawCellText(String text, Graphics g, int row, int col, int x, int y, int w, int h, float scale) {
		Font font = parser.getFont(row, col);
		byte halign = parser.getHAlign(row, col);
		byte valign = parser.getVAlign(row, col);
		java.awt.Color c = parser.getForeColor(row, col);
		boolean isTextWrap = true;
		boolean underLine = parser.isUnderline(row, col);
		int indent = parser.getIndent(row, col);

		ControlUtils.drawText(g, text, x, y, w, h, underLine, halign, valign, font, c, indent, isTextWrap);
	}

	/**
	 * Fills the cell background inside the one-pixel offset and then draws the parser's display
	 * text on top.
	 */
	private void drawCellText(Graphics g, int row, int col, int x, int y, int w, int h, float scale) {
		java.awt.Color bkcolor = parser.getBackColor(row, col);

		g.setColor(bkcolor);
		g.fillRect(x + offset, y + offset, w - offset, h - offset);

		String text = parser.getDispText(row, col);
		drawCellText(text, g, row, col, x, y, w, h, scale);
	}

	/**
	 * Returns early if the panel was disposed or there is no active cell. Nothing is written when
	 * the editor value or its string form equals the old value.
	 */
	private void commitEditorValue() {
		if (control == null || control.getActiveCell() == null) return;
		
		CellLocation cl = control.getActiveCell(); 
		INormalCell bc = control.tsx.getCell(cl.toString());
		Object oldVal = bc.getValue();
		Object newVal = activeEditor.getCellEditorValue();
		String newStringVal = null;
		newStringVal = ((ICellComponent) activeEditor).getStringValue();

		// 新值和原值都是空
		if (oldVal == null && newVal == null) return;
		// 新值和原值是相同的对象
		if (oldVal != null && (oldVal.equals(newVal) || oldVal.equals(newStringVal))) return;
		//当原值是数字，而新值也是数字时，应该进行数字比较，而不是对象（包含数据类型）比较
		if (oldVal instanceof Number && newVal instanceof Number) {
			// Numbers compare by double value, so an old Integer 5 and a new Double 5.0 count as
			// unchanged.
			if (((Number) oldVal).doubleValue() == ((Number) newVal).doubleValue()) {
				return;
			}
		}

		// The model is not written directly; the change goes through the control.
		setCellValue(cl.getRow(), cl.getCol(), newVal);
	}

	/**
	 * Sum of the widths of columns 1 to col-1, e.g. widths 40 and 60 give 100 for column 3; column
	 * 1 or lower gives 0.
	 */
	public int getColOffset(int col) {
		int x = 0;
		for (int c = 1; c < col; c++) {
			int w = parser.getColWidth(c);
			x += w;
		}
		return x;
	}

	public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
		return null;
	}

	public int getCommittedTextLength() {
		return 0;
	}

	public TsxControl getControl() {
		return control;
	}

	public JComponent getEditorComponent() {
		return editorComponent;
	}

	public InputMethodRequests getInputMethodRequests() {
		return this;
	}

	public int getInsertPositionOffset() {
		return 0;
	}

	public TextHitInfo getLocationOffset(int x, int y) {
		return null;
	}

	/**
	 * Clamps the end indices, then adds up the widths and heights of the range plus two pixels for
	 * the outer edge.
	 */
	public Dimension getPreferredSize() {
		if (endCol > control.tsx.getColCount()) {
			endCol = control.tsx.getColCount();
		}
		if (endRow > control.tsx.getRowCount()) {
			endRow = control.tsx.getRowCount();
		}

		int width = 0;
		for (int col = startCol; col <= endCol; col++) {
			width += parser.getColWidth(col);
		}
		int height = 0;
		for (int row = startRow; row <= endRow; row++) {
			height += parser.getRowHeight(row);
		}

		return new Dimension(width + 2, height + 2);
	}

	/**
	 * Sum of the heights of rows 1 to row-1; row 1 or lower gives 0.
	 */
	public int getRowOffset(int row) {
		int h = 0;
		for (int r = 1; r < row; r++) {
			h += parser.getRowHeight(r);
		}
		return h;
	}

	public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
		return null;
	}

	/**
	 * Gives the input method a zero-size rectangle at the panel origin, whatever the offset.
	 */
	public java.awt.Rectangle getTextLocation(TextHitInfo offset) {
		return new java.awt.Rectangle(0, 0);
	}

	/**
	 * 创建/设置当前的投入编辑器
	 * @param caretPos
	 * @param loadText
	 */
	public void initEditor(int caretPos, boolean loadText) {
		int row;
		int col;

		// Without an active cell, any existing editor is hidden.
		CellLocation focusCell = control.getActiveCell();
		if (focusCell == null) {
			if (editorComponent != null) {
				activeEditor = null;
				editorComponent.setVisible(false);
			}
			return;
		}

		row = focusCell.getRow();
		col = focusCell.getCol();

		// Cells outside the drawn range or in hidden rows or columns get no editor.
		if (row > endRow || col > endCol || row < 1 || col < 1) {
			activeEditor = null;
			if (editorComponent != null) editorComponent.setVisible(false);
			return;
		}

		NormalCell bc = parser.getCell(row, col);

		if (!parser.isRowVisible(row) || !parser.isColVisible(col)) {
			activeEditor = null;
			if (editorComponent != null) editorComponent.setVisible(false);
			return;
		}
		// Looks for an enclosing JInternalFrame; if the frame exists but is not selected, the
		// method returns and leaves the current editor state as it is.
		Container c = this.getParent();
		while (c != null && !(c instanceof JInternalFrame)) {
			c = c.getParent();
		}
		if (c != null && !((JInternalFrame) c).isSelected()) return;

		Object val = bc.getValue();

		EditStyle es = control.tsx.getEditStyle(col);
		if (es == null) {
			activeEditor = inputBoxEditor; // 文本框编辑器
		} else {
			activeEditor = (CellEditor) editorCache.get(es);
			// First use of this style: build its editor and register the commit listener once.
			if (activeEditor == null) {
				activeEditor = ESUtil.getEditStyleEditor(es, control.getContext(),
						GMPrjx.getTotalEditRefList(null), control.tsx.getColFormat(col));
				editorCache.put(es, activeEditor);
				activeEditor.addCellEditorListener(editorListener);
			}
		}

		// Kept so a component change can be detected further down.
		JComponent oldComponent = editorComponent;
		if (lastEditRow != row || lastEditCol != col) { //当重复编辑同一个cell时，为了保持编辑，重用前编辑控件
			// A DefaultCellEditor is treated as wrapping a JTextField; byte[] values show as empty
			// text.
			if (activeEditor instanceof DefaultCellEditor) {
				editorComponent = (JComponent) ((DefaultCellEditor) activeEditor).getComponent();
				if (val != null) {
					if (val instanceof byte[]) {
						((JTextField) editorComponent).setText("");
					} else {
						((JTextField) editorComponent).setText(val.toString());
					}
				} else {
					((JTextField) editorComponent).setText("");
				}
			} else {
				editorComponent = (JComponent) ((ICellComponent) activeEditor).getCellComponent(val);
			}
		}
		// With loadText false, as paint passes it, text already typed in the editor survives; true
		// replaces it with the cell value, makes it editable and focuses it.
		if (editorComponent instanceof JTextComponent) {

			String text;
			if (val != null) {
				if (val instanceof byte[]) {
					text = "";
				} else {
					text = val.toString();
				}
			} else {
				text = "";
			}
			if (loadText) {
				((JTextComponent) editorComponent).setText(text);
				((JTextComponent) editorComponent).setEditable(true);
				((JTextComponent) editorComponent).requestFocus();
			}
			setEditorCaret(caretPos, text);
		}
		lastEditRow = row;
		lastEditCol = col;

		// Runs only on a component change: listeners are removed before being added so they are
		// never doubled, the old component is hidden and the new one is added.
		if (oldComponent != editorComponent) {
			editorComponent.removeKeyListener(cellEditingListener);
			editorComponent.addKeyListener(cellEditingListener);
			editorComponent.removeMouseListener(editorRightClickListener);
			editorComponent.addMouseListener(editorRightClickListener);
			editorComponent.setBorder(BorderFactory.createLineBorder(Color.darkGray, offset));

			if (oldComponent != null) oldComponent.setVisible(false);
			editorComponent.setVisible(true);
			this.add(editorComponent);
		}

		int w = parser.getColWidth(col);
		int h = parser.getRowHeight(row);

		// Bounds are set only when paint recorded positive coordinates; paint starts x and y at
		// offset, so any cell it reached qualifies. E.g. x=101, w=60 gives the editor x=102, width
		// 58.
		if (cellY[row][col] > 0 && cellX[row][col] > 0) {
			editorComponent.setVisible(true);
			editorComponent.setBounds(cellX[row][col] + offset, cellY[row][col] + offset, w - 2 * offset, h - 2 * offset);
		}
	}

	/**
	 * Only the committed characters at the start of the text are copied and replace the text
	 * editor's content; uncommitted composed text is dropped. The event is consumed either way.
	 */
	public void inputMethodTextChanged(InputMethodEvent event) {
		int count = event.getCommittedCharacterCount();
		AttributedCharacterIterator text = event.getText();

		String t = "";
		if (text != null) {
			char c = text.first();
			while (count-- > 0) {
				t += String.valueOf(c);
				c = text.next();
			}

			if (activeEditor != null && editorComponent instanceof JTextComponent) {
				((JTextComponent) editorComponent).setText(t);
				((JTextComponent) editorComponent).requestFocus();
			}
		}

		event.consume();
	}

	/**
	 * Selected areas may be CellRect or plain Area entries; null entries are skipped.
	 */
	private boolean isCellSelected(int row, int col) {
		if (control == null) return false;
		Vector areas = control.getSelectedAreas();
		int i;
		for (i = 0; i < areas.size(); i++) {
			Object one = areas.get(i);
			if (one == null) continue;
			Area a;
			if (one instanceof CellRect) {
				a = ((CellRect) one).getArea();
			} else {
				a = (Area) one;
			}
			if (a.contains(row, col)) return true;
		}
		return false;
	}

	/**
	 * Two dashed strokes with different dash lengths; paint switches between them on each pass, so
	 * the copy frame's dashes shift.
	 */
	static public BasicStroke bs1 = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {4f}, 0f);
	static public BasicStroke bs2 = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {5f}, 0.0f);
	BasicStroke currentStroke = null;

	public void paint(Graphics g) {
		// Works on a copy of the Graphics so mode and stroke changes do not leak; the copy is
		// disposed at the end.
		g = g.create();
		java.awt.Rectangle displayWin = control.getViewport().getViewRect();

		g.setColor(java.awt.Color.white);
		g.fillRect(displayWin.x, displayWin.y,
				displayWin.width + 5, displayWin.height + 5);

		clearCellBounds();

		int rows = control.tsx.getRowCount() + 1;
		int cols = control.tsx.getColCount() + 1;
		// If the cell set changed size, the layout arrays are rebuilt to match.
		if (cols != cellX[0].length || rows != cellX.length) {
			cellX = new int[rows][cols];
			cellW = new int[rows][cols];
			cellY = new int[rows][cols];
			cellH = new int[rows][cols];
		}

		int drawStartRow, drawEndRow;
		int drawStartCol, drawEndCol;

		int x = 0;
		int y = offset;
		int colWidth;

		// draw cells
		drawStartRow = startRow;
		// Skips rows above the view. With visible rows 20 high and view y=45, y goes 1, 21, 41;
		// row 3 reaches 61 > 45, so drawing starts at row 3 with y=41. Hidden rows add no height.
		if (displayWin != null && displayWin.y >= 0) {
			int i;
			for (i = startRow; i < endRow; i++) {
				if (parser.isRowVisible(i)) {
					int rh = parser.getRowHeight(i);
					if (y + rh > displayWin.y) break;
					y += rh;
				}
			}
			drawStartRow = i;
		}

		drawStartCol = 0;
		// top of the first drawn row
		int firstRowY = y;
		for (int row = drawStartRow, col; row <= endRow; row++) {
			if (displayWin != null) {
				if (y >= displayWin.y + displayWin.height)
					break;
			}
			if (!parser.isRowVisible(row))
				continue;
			x = offset;
			// Cells left of or above the view and hidden columns still record bounds and advance
			// x; they only skip painting.
			for (col = startCol; col <= endCol; col++) {
				if (displayWin != null) {
					if (x >= displayWin.x + displayWin.width)
						break;
				}

				boolean ignorePaint = false;
				if (!parser.isColVisible(col))
					ignorePaint = true;

				colWidth = parser.getColWidth(col);
				int w = parser.getColWidth(col);
				int h = parser.getRowHeight(row);

				if (displayWin != null && x + w <= displayWin.x)
					ignorePaint = true;
				if (displayWin != null && y + h <= displayWin.y)
					ignorePaint = true;
				if (drawStartCol == 0)
					drawStartCol = col;
				cellX[row][col] = x;
				cellW[row][col] = w;
				cellY[row][col] = y;
				cellH[row][col] = h;

				if (!ignorePaint) {
					EditStyle editStyle = control.tsx.getEditStyle(col);
					java.awt.Color bkcolor = parser.getBackColor(row, col);
					g.setColor(bkcolor);
					g.fillRect(x + offset, y + offset, w - offset, h - offset);
					paintEditStyleCell(editStyle, g, row, col, x, y, w, h);

					CellProperty cp = parser.getCellProperty(row, col);
					CellBorder.setEnv(g, cp.createCellStyleFormCell(), row, col,
							parser.getRowCount(), parser.getColCount(), true);
					CellBorder.drawBorder(x, y, w, h);
				}

				// Selection is XOR-filled even when the cell's own painting was skipped.
				if (isCellSelected(row, col)) {
					g.setColor(java.awt.Color.black);
					g.setXORMode(xorColor);
					g.fillRect(x, y, w, parser.getRowHeight(row));
					g.setPaintMode();
				}
				x += colWidth;
			} // for(col
			y += parser.getRowHeight(row);
		} // for(row

		// Second pass finds the first row below the view and the first and last columns with
		// recorded bounds, which clip the copy frame.
		drawEndRow = endRow;
		drawStartCol = 0;
		drawEndCol = endCol;
		y = firstRowY;
		// find actual widths and heights
		for (int row = drawStartRow, col; row <= endRow; row++) {
			if (displayWin != null) {
				if (y >= displayWin.y + displayWin.height) {
					drawEndRow = row;
					row--;
					break;
				}
			}
			for (col = startCol; col <= endCol; col++) {
				if (cellX[row][col] != 0) {
					if (drawStartCol == 0)
						drawStartCol = col;
					drawEndCol = col;
				}
			}
			y += parser.getRowHeight(row);
		}

		// draw copy mark
		if (control != null && control.getCopySourceArea() != null) {
			if (currentStroke == bs1) currentStroke = bs2;
			else currentStroke = bs1;

			Area a = control.getCopySourceArea();

			int copyBeginRow = a.getBeginRow();
			int copyEndRow = a.getEndRow();
			int copyBeginCol = a.getBeginCol();
			int copyEndCol = a.getEndCol();

			x = -1;
			y = -1;

			if (copyBeginRow < drawStartRow) {
				copyBeginRow = drawStartRow;
				y = new Double(Math.abs(getY())).intValue();
			}
			if (copyBeginCol < drawStartCol) {
				copyBeginCol = drawStartCol;
				x = new Double(Math.abs(getX())).intValue();
			}

			if (y == -1) {
				y = cellY[copyBeginRow][copyBeginCol];
			}
			if (x == -1) {
				x = cellX[copyBeginRow][copyBeginCol];
			}

			int w = -1;
			int h = -1;
			if (copyEndRow > drawEndRow) {
				h = new Double(this.getBounds().getMaxY() - this.getBounds().getMinY()).intValue();
			}
			if (copyEndCol > drawEndCol) {
				w = new Double(this.getBounds().getMaxX() - this.getBounds().getMinX()).intValue();
			}
			if (w == -1) {
				w = cellX[copyBeginRow][copyEndCol] - x + cellW[copyBeginRow][copyEndCol];
			}
			if (h == -1) {
				h = cellY[copyEndRow][copyBeginCol] - y + cellH[copyEndRow][copyBeginCol];
			}

			Graphics2D g2 = (Graphics2D) g;

			g2.setColor(java.awt.Color.blue);
			BasicStroke stroke = (BasicStroke) g2.getStroke();
			g2.setStroke(currentStroke);
			g2.drawRect(x, y, w, h);
			g2.setStroke(stroke);
		}

		// The current editor is committed first and then placed again, using its caret position so
		// the caret stays put.
		int caretPos = submitEditor();
		initEditor(caretPos, false);

		if (editorComponent != null && editorComponent.isVisible()) {
			boolean b = true;
			// The UI is not refreshed while a combo box popup or the PopupTsx popup is showing;
			// the caret is read before updateUI and set back after it.
			if (editorComponent instanceof ESJComboBoxTableEditor){
				ESJComboBoxTableEditor esj = (ESJComboBoxTableEditor)editorComponent;
				
				ComboBoxUI cbu = esj.getUI();
				b = !cbu.isPopupVisible(null);
			}
			if (b) {
				int pos = -1;
				if (editorComponent instanceof JTextComponent) {
					pos = ((JTextComponent) editorComponent).getCaretPosition();
				}

				if (!PopupTsx.popupShowing) {
					editorComponent.updateUI();
				}
				if (pos >= 0) {
					((JTextComponent) editorComponent).setCaretPosition(pos);
				}
			}
		}

		g.dispose();
	}

	/**
	 * Loads the active cell's model value into the current editor again; for non-default editors
	 * getCellComponent is called for that purpose and its return value is not used.
	 */
	public void reloadEditorText() {
		CellLocation focusCell = control.getActiveCell();
		if (focusCell == null || activeEditor == null) {
			return;
		}

		int row = focusCell.getRow();
		int col = focusCell.getCol();

		NormalCell bc = parser.getCell(row, col);
		Object val = bc.getValue();

		if (activeEditor instanceof DefaultCellEditor) {
			if (val != null) {
				if (val instanceof byte[]) {
					((JTextField) editorComponent).setText("");
				} else {
					((JTextField) editorComponent).setText(val.toString());
				}
			} else {
				((JTextField) editorComponent).setText("");
			}
		} else {
			((ICellComponent) activeEditor).getCellComponent(val);
		}
	}

	/**
	 * Only positions from 0 up to length-1 are applied; for "abc", position 3 leaves the caret
	 * where it was.
	 */
	private void setEditorCaret(int caretPosition, String newText) {
		int len = newText.length();

		if (caretPosition >= 0 && caretPosition < len) {
			((JTextComponent) editorComponent).setCaretPosition(caretPosition);
		}
	}

	/**
	 * Nothing is written here; the new value is passed to the control as a change event.
	 */
	public void setCellValue(int row, int col, Object newVal) {
		control.fireCellValueChanged(new CellLocation(row, col), newVal);
	}

	/**
	 * 提交编辑器对单元格内容的修改
	 * @return int
	 */
	public int submitEditor() {
		// Returns -1 when there is nothing to submit. Otherwise stopCellEditing, which on a
		// standard CellEditor notifies listeners, reaches commitEditorValue through
		// editorListener.
		if (control == null || activeEditor == null || !editorComponent.isVisible()) return -1;

		int p = -1;
		if (editorComponent instanceof JTextComponent) {
			p = ((JTextComponent) editorComponent).getCaretPosition();
		}
		activeEditor.stopCellEditing();

		return p;
	}
}
