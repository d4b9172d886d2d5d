/*
 * Paints one Page of the list model as a grid of cells inside a Swing panel, and keeps a single
 * live editor component over the active cell. draw() must run whenever the page changes: it
 * rebuilds the parser and sizes the per-cell coordinate arrays. paint() fills those arrays, then
 * draws backgrounds, edit-style or image content, borders, the XOR record highlight and the dashed
 * copy-area rectangle. It then submits the editor and re-places it through initEditor. When an
 * editor stops, commitEditorValue and setCellValue write the value to the list model, reload the
 * page and redraw. Input-method text is routed into the text editor.
 */
package com.valtavan.ide.dwx.control.run;

import com.valtavan.app.common.AppUtil;
import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.RowID;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellBorder;
import com.valtavan.ide.common.escontrol.CellAppr;
import com.valtavan.ide.common.escontrol.ESInputBoxEditor;
import com.valtavan.ide.common.escontrol.ESJComboBoxTableEditor;
import com.valtavan.ide.common.escontrol.ESUtil;
import com.valtavan.ide.common.escontrol.ICellComponent;
import com.valtavan.ide.dwx.GMDwx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.text.JTextComponent;

/**
 * ContentPanel是Page的内容画板。
 * 实现了InputMethodListener, InputMethodRequests, 用于接收输入法的文字。
 * 
 */
public class ContentPanel extends JPanel implements InputMethodListener, InputMethodRequests {
	//border向右下的偏移位置(横向和纵向偏移量)
	private static int borderInset = 1;
	
	//选定区背景色
	private static Color xorColor = new Color(0x33,0,0x33);
	
	/**
	 * Shared by every painted cell and by the editor component, so each use sets foreground,
	 * background and font before apply; otherwise the previous cell's look would carry over.
	 */
	private static CellAppr cellAppr=new CellAppr();//用于编辑器组件
	
	//拷贝区域虚框线，每次绘制时交替使用
	BasicStroke bs;
	/**
	 * paint swaps bs between these two dash patterns on each repaint that has a copy area, so the
	 * dashed rectangle changes between successive paints.
	 */
	public static BasicStroke bs1 = new BasicStroke(2.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0F, new float[]{4.0F}, 0.0F);
	public static BasicStroke bs2 = new BasicStroke(2.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0F, new float[]{5.0F}, 0.0F);
	
	PageControl control;
	
	/**
	 * Used whenever the active cell has no edit style; it gets cellEditorListener once, in the
	 * constructor.
	 */
	private CellEditor inputBoxEditor;
	/**
	 * Editor for the current active cell, or null when that cell is hidden or not an ordinary
	 * cell; commitEditorValue and submitEditor read from it.
	 */
	private CellEditor activeEditor;
	//编辑控件
	private JComponent editorComponent;
	/**
	 * Editors keyed by EditStyle, built once per style; only at creation do they get
	 * cellEditorListener, so reusing them avoids duplicate commits.
	 */
	private HashMap editorCache = new HashMap();
	
	//绘制起始行列位置
	int startRow = 1;
	int startCol = 1;
	//绘制结束行列位置
	int endRow;
	int endCol;
	
	//记录每个单元格的x和w及y和h,用于向控件提供绝对位置关系
	int[][] cellX;
	/**
	 * Indexed [row][col] from 1, sized count+1 by draw. They are zeroed at the start of each paint
	 * and filled only for cells the paint loop reaches, so a 0 means the cell was not laid out in
	 * the last paint.
	 */
	int[][] cellW;
	int[][] cellY;
	int[][] cellH;

	/**
	 * Loaded lazily on the first paint and passed to drawEditStyleCell for every edit-style cell.
	 */
	private EditRefList editRefList;
	
	DataListParser parser;
	
	//编辑单元格
	private int editRow = 0;
	/**
	 * Cell the current editorComponent was built for; the initial 0,0 lies outside the 1-based
	 * grid, so the first initEditor call always builds a component.
	 */
	private int editCol = 0;
	
	private CellEditingListener cellEditingListener;	// 对编辑组件按键监听
	
	private EditorRightClicked editorRightClicked ; // 对编辑组件右击
	
	private CellEditorListener cellEditorListener;
	
	/**
	 * Null layout because the editor component is positioned by hand with setBounds in initEditor.
	 */
	public ContentPanel(PageControl control) {
		this.control = control;
		setLayout(null);
		// Input methods are enabled with this panel as listener and request handler, so IME text
		// arrives through inputMethodTextChanged.
		this.enableInputMethods(true);
		addInputMethodListener(this);
		this.addMouseWheelListener(new MouseWheelListener(){
			public void mouseWheelMoved(MouseWheelEvent e) {
				// The wheel moves by bands, clamped to 1..band count; for example, start band 3
				// with rotation -5 gives -2, which becomes 1.
				int rotation = e.getWheelRotation();
				int startBand = panel.getPage().getStartBandSeq();
				int band = rotation + startBand;
				if(band<1) band = 1;
				if(band>panel.getListModel().getBandCount()) band = panel.getListModel().getBandCount();
				panel.getPageControl().gotoPage(band);
			}
			private final ContentPanel panel = ContentPanel.this;
		});
		
		cellEditingListener = new CellEditingListener(control, this);
		editorRightClicked = new EditorRightClicked(control);
		cellEditorListener = new CellEditorListener() {
			//取消编辑
			public void editingCanceled(ChangeEvent e) {
			}
			
			//结束编辑
			public void editingStopped(ChangeEvent e) {
				// Stopping an editor commits its value; cancelling leaves the cell untouched.
				commitEditorValue();
			}
		};
		//输入框编辑器
		inputBoxEditor = new ESInputBoxEditor();
		inputBoxEditor.addCellEditorListener(cellEditorListener);
	}
	
	// 对输入法的支持
	public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
		// The input-method request methods report no text, so the IME keeps composition in its own
		// window.
		return null;
	}

	// 对输入法的支持
	public void caretPositionChanged(InputMethodEvent event) {}

	/**
	 * Requires the arrays allocated by draw; cells skipped in the next paint then read 0 rather
	 * than stale positions.
	 */
	private void clearCellBounds(){
		for(int i=0; i<cellX.length; i++){
			for(int j=0; j<cellX[i].length; j++){
				cellX[i][j]=0;
				cellY[i][j]=0;
				cellW[i][j]=0;
				cellH[i][j]=0;
			}
		}
	}
	
	/**
	 * After this, commitEditorValue, submitEditor and isSelectedCell return early because control
	 * is null.
	 */
	public void dispose(){
		parser = null;
		
		control = null;
		
		cellX = null;
		cellY = null;
		cellW = null;
		cellH = null;
	
		activeEditor = null;
		editorComponent = null;
		
		cellEditingListener = null;
		
		editorRightClicked = null;
		
		cellEditorListener = null;
		
		editorCache.clear();
		
		ESUtil.clearBuffer();
	}
	
	/**
	 * Arrays are count+1 in each dimension so that 1-based indexes up to the row and column counts
	 * fit; the repaint then fills them.
	 */
	public void draw(){
		parser = new DataListParser(getPage(), false);

		endRow = getPage().getRowCount();
		endCol = getPage().getColCount();

		int rows = getPage().getRowCount() + 1;
		int cols = getPage().getColCount() + 1;
		
		cellX = new int[rows][cols];
		cellW = new int[rows][cols];
		cellY = new int[rows][cols];
		cellH = new int[rows][cols];
		this.repaint();
	}

	/**
	 * The editor component is only used as a rubber stamp through SwingUtilities.paintComponent,
	 * not added as a child. A JPanel is laid out and each child is painted at its own offset; any
	 * other component is inset 1 pixel on every side, e.g. x=10,w=50 paints from 11 with width 48,
	 * leaving the border lines visible.
	 */
	private void drawEditStyleCell(EditStyle es, Graphics g, int row, int col, int x, int y, int w, int h){
		BaseCell nc = parser.getCell(row, col);
		ICellComponent cc = ESUtil.getEditStyleComponent(es,  getListModel().getContext(), editRefList, nc.getFormat());
		BaseCell bc = parser.getCell(row, col);

		Component c = cc.getCellComponent(bc.getValue());
		// The component's own border is cleared so only the grid border drawn later shows.
		if (c instanceof JComponent) {
			((JComponent) c).setBorder(BorderFactory.createEmptyBorder());
		}
		c.setBounds(x, y, w, h);
		
		cellAppr.setForeground(AppUtil.getColor(bc.getForeColor()));
		cellAppr.setBackground(AppUtil.getColor(bc.getBackColor()));
		cellAppr.setFont(parser.getFont(row, col));
		cellAppr.apply(c);
		
		if (c instanceof JPanel) {
			Container ct = (Container) c;
			ct.doLayout();
			Component[] subcs = ct.getComponents();
			for (int i=0; i<subcs.length; i++) {
				Component sc = subcs[i];
				int xx = x+sc.getX();
				int yy = y+sc.getY();
				int ww = sc.getWidth();
				int hh = sc.getHeight();	
				SwingUtilities.paintComponent(g, sc, this, xx, yy, ww, hh);
			}
		} else {
			SwingUtilities.paintComponent(g, c, this, x+1, y+1, w-2, h-2);
		}
		g.setPaintMode();
	}
	
	private void drawImageCell(Graphics g, Image image, int row, int col, int x, int y, int w, int h){
		if(image == null){
			return;
		}

		// Image size comes from the parser; alignment 1 centres and 2 right/bottom-aligns, e.g.
		// w=100 and iw=40 gives x+30 centred or x+60 right. An image larger than the cell gets a
		// negative offset and spills past the left or top edge.
		int[] wh = parser.getImageWH(image, row, col);
		int  iw = wh[0];
		int ih = wh[1];
		
		int x1 = x;
		int y1 = y;
		
		//默认左侧对齐，1为居中，2为右对齐
		byte align = parser.getCell(row, col).getHAlign();

		if(align == 1){
			x1 = x+(w-iw)/2;
		}else if(align == 2){
			x1 = x+w-iw;
		}

		//默认顶部对齐，1为垂直居中，2为底部对齐
		byte valign = parser.getCell(row, col).getVAlign();

		if(valign == 1){
			y1 = y+(h-ih)/2;
		}else if(valign == 2){
			y1 = y+h-ih;
		}
		
		g.drawImage(image, x1, y1, iw, ih, null);
	}
	
	//scale是放缩比例
	private void drawCellText(String text, Graphics g, int row, int col, int x, int y, int w, int h, float scale){
		// All text attributes come from the parser for this row and column; drawing is delegated
		// to ControlUtils.drawText over the full cell rectangle.
		Font font = parser.getFont(row, col);
		byte halign = parser.getHAlign(row, col);
		byte valign = parser.getVAlign(row, col);
		Color c = parser.getForeColor(row, col);
		boolean isTextWrap = parser.isTextWrap(row, col);
		boolean underLine = parser.isUnderline(row, col);
		int indent = parser.getIndent(row, col);
		
		ControlUtils.drawText(g, text, x, y, w, h, underLine, halign, valign, font, c, indent, isTextWrap);
	}

	private void drawCellBackgroundAndText(Graphics g, int row, int col, int x, int y, int w, int h, float scale){
		//单元格底色
		Color bkcolor = parser.getBackColor(row, col);
		g.setColor(bkcolor);
		// The fill starts one borderInset right and down, so the top and left border lines stay
		// clear, e.g. x=10,w=50 fills from 11 with width 49.
		g.fillRect(x+borderInset, y+borderInset, w-borderInset, h-borderInset);
		//单元格内容
		String text = parser.getDispValue(row, col);
		drawCellText(text, g, row, col, x, y, w, h, scale);
	}

	/**
	 * 将编辑器中的原子值提交到单元格
	 *
	 */
	private void commitEditorValue() {
		// Without an active cell there is nothing to write.
		if (control==null || control.getActiveCell()==null) {
			return;
		}
		CellLocation cl = control.getActiveCell();

		INormalCell bc = getPage().getCell(cl.toString());
		
		Object oldVal = bc.getValue();
		Object newVal = activeEditor.getCellEditorValue();
		String newStringVal = ((ICellComponent)activeEditor).getStringValue();

		if (oldVal==null && newVal==null) {
			return;
		}
		
		// Unchanged if the old value equals either the editor's object value or its string form,
		// e.g. old "5" against edited text "5". A null old value with a non-null new value falls
		// through and is committed.
		if (oldVal!=null && ( oldVal.equals(newVal) || oldVal.equals(newStringVal) )) {
			return;
		}
		
		//数值类型可能不同，但数值相同时不提交
		if (oldVal instanceof Number && newVal instanceof Number) {
			if (((Number)oldVal).doubleValue() == ((Number)newVal).doubleValue() ) {
				return;
			}
		}

		setCellValue(cl.getRow(), cl.getCol(), newVal);
	}
	
	/**
	 * Sum of the widths of columns 1..col-1: col 1 gives 0, col 3 gives w1+w2.
	 */
	public int getColOffset(int col) {
		int w =0;
		for(int c = 1; c<col; c++)
		{
			w+=parser.getColWidth(c);
		}
		
		return w;
	}

	//对输入法的支持
	public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
			AttributedCharacterIterator.Attribute[] attributes) {
		return null;
	}
	//对输入法的支持
	public int getCommittedTextLength() {
		return 0;
	}

	public PageControl getControl(){
		return control;
	}
	
	public JComponent getEditorComponent() {
		return editorComponent;
	}

	//对输入法的支持
	public InputMethodRequests getInputMethodRequests() {
		return this;
	}

	//对输入法的支持
	public int getInsertPositionOffset() {
		return 0;
	}

	public ListModel getListModel() {
		return control.getListModel();
	}
	
	public TextHitInfo getLocationOffset(int x, int y) {
		//对输入法的支持
		return null;
	}

	public Page getPage() {
		return control.getPage();
	}

	public PageControl getPageControl() {
		return control;
	}
	
	/**
	 * Sums every column width and row height in the drawn range plus 2 pixels, e.g. widths 80,60
	 * and three rows of 20 give 142x62.
	 */
	public Dimension getPreferredSize() {
		int width = 0; 
		for(int col=startCol; col<=endCol; col++){
			width += parser.getColWidth(col);
		}
		
		int height = 0;

		for(int row=startRow; row<=endRow; row++){
			height += parser.getRowHeight(row);
		}
		
		return new Dimension(width+2, height+2);
	}
	
	/**
	 * Same as getColOffset, for rows: heights of rows 1..row-1.
	 */
	public int getRowOffset(int row) {
		//获取该行之前各行的Y偏移量
		int h = 0;
		for(int r=1; r<row; r++){
			h+=parser.getRowHeight(r);
		}
		return h;
	}
	
	//对输入法的支持
	public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
		return null;
	}
	
	public Rectangle getTextLocation(TextHitInfo offset) {
		//对输入法的支持
		return new Rectangle(0, 0);
	}

	/**
	 * caretPos restores the caret after a repaint (-1 when none), and loadText replaces the editor
	 * text from the cell. paint calls this with false, so typing in progress is kept.
	 */
	public void initEditor(int caretPos, boolean loadText) {
		//当前活动单元格
		CellLocation focusCell = control.getActiveCell();

		// Without an active cell the editor is hidden and detached from any cell value.
		if (focusCell==null) {
			if(editorComponent != null){
				activeEditor = null;
				editorComponent.setVisible(false);
			}
			return;
		}
		
		int row = focusCell.getRow();
		int col = focusCell.getCol();

		// 普通单元格才可编辑
		BaseCell bc = parser.getCell(row, col);
		// Only visible cells of type 0 get an editor; others hide it.
		if (!parser.isRowVisible(row) || !parser.isColVisible(col) ||
				!parser.isCellVisible(row, col) ||bc.getType() != 0  ) {
			activeEditor= null;
			if(editorComponent != null) editorComponent.setVisible(false);
			return;
		}
		// 当前页面焦点不在的话，不创建编辑框
		Container container = this.getParent();
		// Walks up to the nearest JInternalFrame; if that frame is not selected the method stops
		// with the editor unchanged. With no such frame the loop ends at null and setup goes on.
		while(container != null){
			if(!(container instanceof JInternalFrame)){
				container = container.getParent();
				continue;				
			}else{
				if(!((JInternalFrame)container).isSelected()){
					return;
				}
			}
			break;
		}

		Object val = bc.getValue();
		EditStyle es = bc.getEditStyle();
		if (es==null) {
			activeEditor = inputBoxEditor;
		} else {
			activeEditor = (CellEditor)editorCache.get(es);
			if (activeEditor==null) {
				// The editor is built against the total edit reference list of the data list and
				// the cell's format.
				activeEditor = ESUtil.getEditStyleEditor(es, getListModel().getContext(), GMDwx.getTotalEditRefList(getListModel().getDataList()), bc.getFormat());
				editorCache.put(es, activeEditor);
				activeEditor.addCellEditorListener(cellEditorListener);//缓存的才绑定事件
			}
		}
		
		// An edit flag of 1 makes the cell editable; any other value keeps the editor read-only.
		boolean editable = bc.getEditable() == 1;
		((ICellComponent)activeEditor).setCellEditable(editable);
		
		//保存旧值
		JComponent oldComponent = editorComponent;	
		
		// 当前单元格与编辑框单元格不一致,重建编辑器的显示控件
		if(editRow!=row || editCol!=col)
		{
			// 获取显示控件，加入到容器中
			if(activeEditor instanceof DefaultCellEditor)
			{
				// The DefaultCellEditor component is used as a JTextField; byte[] values such as
				// images show as empty text.
				editorComponent = (JComponent)((DefaultCellEditor)activeEditor).getComponent();
				
				if(val!=null)
				{
					if(val instanceof byte[])
					{
						((JTextField)editorComponent).setText("");
					}
					else
					{
						((JTextField)editorComponent).setText(val.toString());
					}
				}
				else
				{
					((JTextField)editorComponent).setText("");
				}
			}
			else
			{
				ICellComponent cc = (ICellComponent)activeEditor;
				// Other editors create their component from the cell value.
				editorComponent = (JComponent)cc.getCellComponent(val);
			}
		}
			
		//仅对文本编辑框加载文本
		if(editorComponent instanceof JTextComponent){
			// Same value-to-text rule as above: null and byte[] give an empty string.
			String text;
			if(val != null){
				if(val instanceof byte[]){
					text = "";
				}else{
					text = val.toString();
				}
			}else{
				text = "";
			}

			// Only when loadText is set is the text replaced, made editable and given focus; the
			// caret is reset either way.
			if(loadText){
				((JTextComponent)editorComponent).setText(text);
				((JTextComponent)editorComponent).setEditable(true);
				((JTextComponent)editorComponent).requestFocus();
			}

			//重设编辑框中光标位置
			setEditorCaret(caretPos, text);
		}
		
		//记录单元格所在位置
		editRow = row;
		// Remembering the cell lets later calls with the same active cell reuse the component
		// instead of rebuilding it.
		editCol = col;
		
		// 监听编辑事件
		if(oldComponent != editorComponent)
		{
			// Remove-then-add ensures one listener of each kind even when a cached editor's
			// component comes back.
			editorComponent.removeKeyListener(cellEditingListener);
			editorComponent.addKeyListener(cellEditingListener);
			editorComponent.removeMouseListener(editorRightClicked);
			editorComponent.addMouseListener(editorRightClicked);
			
			//显示编辑框时，设置编辑框样式
			cellAppr.setForeground(AppUtil.getColor(bc.getForeColor()));
			cellAppr.setBackground(AppUtil.getColor(bc.getBackColor()));
			cellAppr.setFont(parser.getFont(row, col));
			cellAppr.apply(editorComponent);
			
			// The dark-gray line border marks the editing cell above the painted grid.
			editorComponent.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));
			if(oldComponent != null){
				oldComponent.setVisible(false);	
			}
			
			//显示编辑器单元格，将其设为可见
			editorComponent.setVisible(true);
			this.add(editorComponent);//显示编辑框
		}
		
		
		// Cells outside the drawn range have no recorded bounds, so the editor is left where it
		// is.
		if(row > endRow || col > endCol)
		{
			//不需要重新定位了
		}
		else
		{
			int w = parser.getMergedWidth(row, col, false, 1.0F);
			int h = parser.getMergedHeight(row, col, false);
			
			//行列变化的时候重新定位。比如插入行、列后
			if(cellY[row][col]>0 && cellX[row][col]>0){
				// Positive coordinates mean the cell was laid out in the last paint; the editor
				// sits 1 pixel inside it, e.g. a cell at x=10 width 50 gives the editor x=11 width
				// 48.
				editorComponent.setVisible(true);
				editorComponent.setBounds(cellX[row][col]+1, cellY[row][col]+1, w-2, h-2);
			}
		}		
	}

	//对输入法的支持
	public void inputMethodTextChanged(InputMethodEvent event) {
		// Only the committed characters are taken; e.g. 2 committed out of 5 gives the first two.
		// They replace the whole editor text rather than inserting at the caret.
		int count = event.getCommittedCharacterCount();
		AttributedCharacterIterator text = event.getText();
		String composedText = "";
		if (text != null) {
			char c = text.first();
			while (count-- > 0) {
				composedText = composedText + String.valueOf(c);
				c = text.next();
			}
			if(activeEditor!=null){
				if(editorComponent instanceof JTextComponent){
				    ((JTextComponent)editorComponent).setText(composedText);
				    ((JTextComponent)editorComponent).requestFocus();
				} 
			}
		}
		// Consumed so the event is not processed further once handled here.
		event.consume();
	}

	private boolean isSelectedCell(int row, int col) {
		if(control==null){
			return false;
		}

		// Selection is per record, so every reached cell of a selected record's row gets
		// highlighted whatever col is.
		return getListModel().isSelectedIndex(recordId(row));
	}
	
		
	public void paint(Graphics g){
		// Built lazily because control's data list is needed; drawEditStyleCell uses it.
		if (editRefList==null) {
			editRefList = GMDwx.getTotalEditRefList(control.getListModel().getDataList());
		}

		//获取当前可视区域
		Rectangle displayWin = control.getViewport().getViewRect();
		
		g.setColor(Color.white);
		// The whole visible window, plus a small margin, is cleared to white before any cell is
		// drawn.
		g.fillRect(displayWin.x, displayWin.y, displayWin.width+5, displayWin.height+5);

		if (getPage()==null || getPage().getRowCount()==0) {
			return;
		}
		
		// Works on a copy so colour, XOR mode and stroke changes don't leak to the caller; the
		// copy is disposed at the end.
		g = g.create();
		clearCellBounds();
		
		//初始化当前绘制y坐标起始点
		int x=0;
		// Drawing starts 1 pixel in, matching the 1-pixel offset of x in each row.
		int y=1;
		
		//行列开始绘制点
		int drawStartRow = startRow;
		
		//确定行列绘制起始位置（大于displayWin.y）
		//只有displayWin.y>=0, 才可以处理
		if(displayWin != null && displayWin.y >= 0){
			//1.1. 获取displayWin.y所在行
			int i = startRow;

			// Skips visible rows that end above the window top. With rows of 20 and
			// displayWin.y=45, y goes 1, 21, 41 and row 3 breaks, so i=3 and y=41. The loop stops
			// at endRow-1, so i is at most endRow.
			for(i=startRow; i<endRow; i++){
				if(!parser.isRowVisible(i)){
					continue;
				}
				
				int rh = parser.getRowHeight(i);

				if(y + rh > displayWin.y)
					break;
				y += rh;
			}
			
			//如果单元格是从下拖动上来，顶在窗口最顶部，需要找出其实际的y坐标
			drawStartRow = i;
			
			// If row i sits inside a merged area begun higher up, drawing starts at that area's
			// first row and y moves up by the heights between. The largest such offset over all
			// columns wins: a merge from row 1 with i=3 and rows of 20 gives backY 40 and y=1.
			int backY = 0;
			
			for(int col=startCol; col<=endCol; col++){
				if( parser.isMerged(i, col) && parser.isMergedLeftCell(i, col, false) ){
					int row1 = parser.getMergedArea(i, col).getBeginRow();
					//当合并单元格的起始是i，则没必要再计算一遍；只有当起始单元格在i之上，才需要重头计算一遍
					if(row1 != i){
						int tmpY = 0;
						
						for(int r=row1; r<i; r++){
							tmpY += parser.getRowHeight(r);
						}
						
						if(tmpY > backY){
							drawStartRow = row1;
							backY = tmpY;
						}						
					}
				}
			}

			//针对这种情况，需要将y减少一个合适的Y值。
			y -= backY;
		}
		
		//列开始绘制点
		int drawStartCol = 0;
		
		//2.循环绘制各单元格
		for(int row = drawStartRow; row <= endRow; row++){
			//超出可视区域下边界则停止绘制
			if(displayWin != null && y >= displayWin.y + displayWin.height){
				// Nothing below the visible window is drawn.
				break;
			}
			
			// Hidden rows are skipped without advancing y, so they take no space.
			if(!parser.isRowVisible(row)){
				continue;
			}

			//初始化绘制x
			x = 1;
			
			for(int col=startCol; col<=endCol; col++){
				//超出可视区域右边界则停止绘制
				if(displayWin != null && x >= displayWin.x + displayWin.width){
					break;
				}
				
				boolean ignorePaint = false;
				
				// Hidden columns are not painted, but their bounds are still recorded and x still
				// advances by their width.
				if(!parser.isColVisible(col)){
					ignorePaint = true;
				}
									
				//列宽
				int colWidth = parser.getColWidth(col);
				
				//阴影格不绘制
				if(parser.isMerged(row, col) && !parser.isMergedFirstCell(row, col, false)){
						// Covered cells of a merge are not painted; the first cell paints the
						// whole merged rectangle.
						ignorePaint = true;
				}
				
				//获取合并宽度和高度，使用原始比例
				int width = parser.getMergedWidth(row, col, false, 1.0F);
				// Merged extents at scale 1.0, so a first cell covers all of its merged rows and
				// columns.
				int height = parser.getMergedHeight(row, col, false, 1.0F);
				
				//单元格范围超出displayWin，不绘制
				if(displayWin != null && x + width <= displayWin.x){
					// Cells that end before the window's left or top edge are not painted, yet
					// still keep their recorded bounds.
					ignorePaint = true;
				}
				
				if(displayWin != null && y + height <= displayWin.y){
					ignorePaint = true;
				}	

				// 第一个绘制的列
				if(drawStartCol==0)
				{
					drawStartCol = col;
				}
				
				// Bounds are recorded for every reached cell, painted or not, for initEditor and
				// the copy rectangle.
				cellX[row][col] = x;
				cellW[row][col] = width;
				cellY[row][col] = y;
				cellH[row][col] = height;

				// A clone, because the border fields are overwritten below for merged cells and
				// the parser's cell must stay as it is.
				BaseCell bc = (BaseCell)parser.getCell(row, col).deepClone();
				
				if(!ignorePaint){
					boolean isMerged = false;
					
					if(control != null){
						// Cells inside control's merged areas are skipped entirely here.
						isMerged = parser.inMergedArea(row, col, control.getMergedAreas() );	
					}
					
					//画单元格的顺序：1.背景色；2.内容；3.边框
					if(!isMerged){
						
						//编辑样式
						EditStyle es = bc.getEditStyle();
						
						//先填充底色
						Color bkcolor = parser.getBackColor(row, col);
						g.setColor(bkcolor);
						g.fillRect(x+borderInset, y+borderInset, width-borderInset, height-borderInset);
						
						// Content is only drawn for visible cells; type 0 goes through the edit
						// style, type 1 decodes byte[] data as an image.
						if(parser.isCellVisible(row, col)){
							byte type = bc.getType();
							
							if(type == 0){
								drawEditStyleCell(es, g, row, col, x, y, width, height);
							} else if(type == 1) {
								Object obj = bc.getValue();
								if(obj != null){
									if(obj instanceof byte[]){
										ImageIcon icon = new ImageIcon((byte[])obj);
										Image image = icon.getImage();
										drawImageCell(g, image, row, col, x, y, width, height);
									}
								}
							} 
						}

						// A merged cell takes its bottom and right borders from its bottom-right
						// cell, e.g. row 2 col 3 merging 2 rows and 3 columns reads row 3 col 5.
						if(parser.isMerged(row, col)){
							//合并单元格取右下角单元格的下、右边框
							int rmc = bc.getRowMergedCount();
							int cmc = bc.getColMergedCount();
							int mapRow = row + rmc - 1;
							int mapCol = col + cmc - 1;
							
							// Guards against a merge count that points past the grid.
							if(mapRow<=parser.getRowCount() && mapCol<=parser.getColCount()){
								BaseCell mapBc = parser.getCell(mapRow, mapCol);
								bc.setBBStyle(mapBc.getBBStyle());
								bc.setBBWidth(mapBc.getBBWidth());
								bc.setBBColor(mapBc.getBBColor());
								bc.setRBStyle(mapBc.getRBStyle());
								bc.setRBWidth(mapBc.getRBWidth());						
								bc.setRBColor(mapBc.getRBColor());
							}
						}
						
						//边框绘制
						CellStyle style = bc.createCellStyleFormCell();
						// Neighbour styles are null at the grid edge; all four go with the cell's
						// style to GM.getCellStyleCareDouble, and the border is drawn from the
						// result.
						CellStyle topStyle = null;
						if(row>1){
							topStyle = parser.getCell(row-1, col).createCellStyleFormCell();
						}
						CellStyle bottomStyle = null;
						if(row<parser.getRowCount()){
							bottomStyle = parser.getCell(row+1, col).createCellStyleFormCell();
						}
						CellStyle leftStyle = null;
						if(col>1){
							leftStyle = parser.getCell(row, col-1).createCellStyleFormCell();
						}
						CellStyle rightStyle = null;
						if(col<parser.getColCount()){
							rightStyle = parser.getCell(row, col+1).createCellStyleFormCell();
						}
						
						style = GM.getCellStyleCareDouble(style, topStyle, bottomStyle, leftStyle, rightStyle);
						CellBorder.setEnv(g, style, row, col, parser.getRowCount(), parser.getColCount(), false);
						CellBorder.drawBorder(x, y, width, height);
					}
				}

				// Drawn even over skipped cells, using one row's height rather than the merged
				// height.
				if(isSelectedCell(row, col)){
					//所选定的高亮单元格及范围
					g.setColor( Color.black );
					// XOR drawing inverts the cell's colours against xorColor instead of covering
					// its content.
					g.setXORMode( xorColor );
					g.fillRect(x, y,width,parser.getRowHeight(row));
					g.setPaintMode();
				}
				
				// x advances by the single column width, not the merged width, so the next column
				// starts in the right place.
				x += colWidth;
			}
			
			//下一行的y坐标
			y += parser.getRowHeight(row);
		}
		
		int drawEndRow = endRow;
		
		drawStartCol = 0;
		int drawEndCol = endCol;
		
		//3. 绘制拷贝区域（虚框线）
		//非空就绘制
		if(control!=null && control.getCopySourceArea()!=null)
		{
			// Alternates bs1 and bs2; the first copy-area paint gets bs1, since bs starts unset.
			if(bs == bs1){
				bs = bs2;				
			}
			else{
				bs = bs1;
			}
			
			Area a = control.getCopySourceArea();

			int copyBeginRow = a.getBeginRow();
			int copyEndRow = a.getEndRow();
			int copyBeginCol = a.getBeginCol();
			int copyEndCol = a.getEndCol();

			x = -1;
			y = -1;
			
			// A copy area that starts above the first drawn row is clamped to it and starts at the
			// panel's absolute y, which for a view scrolled in a viewport is the top of the
			// visible area.
			if(copyBeginRow < drawStartRow){
				copyBeginRow = drawStartRow;
				y = new Double(Math.abs(this.getY())).intValue();				
			}

			if(copyBeginCol < drawStartCol){
				copyBeginCol = drawStartCol;
				x = new Double(Math.abs(this.getX())).intValue();
			}
			
			if(y == -1){
				y = cellY[copyBeginRow][copyBeginCol];
			}

			if(x == -1){
				x = cellX[copyBeginRow][copyBeginCol];				
			}
			
			int w = -1;
			int h = -1;
			
			// An area running past the last drawn row or column stretches to the panel's full
			// height or width.
			if(copyEndRow > drawEndRow){
				h = new Double(getBounds().getMaxY() - getBounds().getMinY()).intValue();
			}
			
			if(copyEndCol > drawEndCol){
				w = new Double(getBounds().getMaxX() - getBounds().getMinX()).intValue();
			}
			
			if(w == -1){
				// Width spans from x to the right edge of the last column, e.g. x=11 and a last
				// column at 111 with width 50 gives 150.
				w = cellX[copyBeginRow][copyEndCol] - x + cellW[copyBeginRow][copyEndCol];
			}
			
			if(h == -1){
				// An end row not laid out in this paint has height 0, so the rectangle runs to the
				// full panel height.
				if(cellH[copyEndRow][copyBeginCol] == 0){
					h = new Double(getBounds().getMaxY() - getBounds().getMinY()).intValue();
				}else{
					h = cellY[copyEndRow][copyBeginCol] - y + cellH[copyEndRow][copyBeginCol];
				}
			}

			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(Color.blue);
			BasicStroke stroke = (BasicStroke)g2.getStroke();
			g2.setStroke(bs);
			g2.drawRect(x, y, w, h);
			// The previous stroke is restored so later drawing on g is solid again.
			g2.setStroke(stroke);
		}
		
		//4.重新显示编辑框，放在画虚框线之后
		initEditor(submitEditor(), false);
		
		//刷新编辑框外观，并保持光标位置
		if(editorComponent != null && editorComponent.isVisible()){
			// The editor has just been submitted and re-placed with its old caret and without
			// reloading text; a visible one is now refreshed.
			boolean refreshEditor = true;
			
			//下拉框弹出时不刷新
			if(editorComponent instanceof ESJComboBoxTableEditor){
				ESJComboBoxTableEditor esj = (ESJComboBoxTableEditor)editorComponent;
				ComboBoxUI cbu = esj.getUI();
				// updateUI is skipped while the combo box popup is open so it stays open.
				refreshEditor = !(cbu.isPopupVisible(null));
			}

			if(refreshEditor){
				int pos = -1;
				if(editorComponent instanceof JTextComponent){
					// updateUI can move the caret, so its position is saved here and restored
					// afterwards.
					pos = ((JTextComponent)editorComponent).getCaretPosition();
				}
				
				editorComponent.updateUI();
			
				if(pos >= 0){
					((JTextComponent)editorComponent).setCaretPosition(pos);
				}
			}
		}

		g.dispose();
	}

	public int recordId(int row) {
		// Maps a page row to its record index in the list model.
		RowID r = getPage().getRowID(row);
		return r.getRecordIndex();
	}

	/**
	 * 只重新改变编辑框单元格值，不重新定义位置
	 */
	public void reloadEditorText(){
		//当前活动单元格
		CellLocation focusCell = control.getActiveCell();
		
		// Only the text is refreshed; position, visibility and editor choice are left to
		// initEditor.
		if(focusCell == null){
			return;
		}
		
		if(activeEditor == null){
			return;
		}
		
		int row = focusCell.getRow();
		int col = focusCell.getCol();
		
		BaseCell bc = parser.getCell(row, col);

		Object val = bc.getValue();

		// A DefaultCellEditor's JTextField gets the value text (empty for null and byte[]). Other
		// editors get getCellComponent called with the value, and the returned component is not
		// used.
		if(activeEditor instanceof DefaultCellEditor){
			if(val != null){
				if(val instanceof byte[]){
					((JTextField)editorComponent).setText("");
				}else{
					((JTextField)editorComponent).setText(val.toString());
				}
			}else{
				((JTextField)editorComponent).setText("");	
			}
		}else{
			ICellComponent cc = (ICellComponent)activeEditor;
			cc.getCellComponent(val);
		}
	}

	/**
	 * Only positions 1..len are applied; 0, -1 from submitEditor, or a position past the text keep
	 * the caret where setText left it. With "abc", 2 puts it after "b" and 5 is ignored.
	 */
	private void setEditorCaret(int caretPosition, String newText){
		int len = newText.length();
		if(caretPosition > 0 && caretPosition <= len){
			((JTextComponent)this.editorComponent).setCaretPosition(caretPosition);
		}
	}
	
	public void setCellValue(int row, int col, Object newVal) {
		//把行号翻译为记录号
		RowID r = getPage().getRowID(row);
		int rec = r.getRecordIndex();
		int srcRow = r.getSourceRow();
	
		String field = getListModel().getField(srcRow, col);
		// A column with no field has nothing to write.
		if (field==null) {
			return;
		}
		
		Object oldVal = getListModel().getRecord(rec).getFieldValue(field);
		try {
			getListModel().modifyRecord(rec, field, newVal);
			// The page is rebuilt from the same start band and draw() recreates the parser and
			// arrays before listeners hear of the change.
			Page newPage = getListModel().gotoBand(getPage().getStartBandSeq());
			control.setPage(newPage);
			draw();
			control.fireCellValueChanged(new CellLocation(row, col),newVal);
		} catch (Exception x) {
			// On any failure the old value is written back; the exception is not rethrown and no
			// change event fires.
			getListModel().modifyRecord(rec, field, oldVal);
		}
	}

	/**
	 * Returns the text caret position before stopping, or -1 when there is no live visible editor
	 * or it is not a text component.
	 */
	public int submitEditor() {
		//只把最新活动的单元格进行提交
		if(control == null){
			return -1;
		}
		
		if(activeEditor == null){
			return -1;
		}
		
		if(!this.editorComponent.isVisible()){
			return  -1;
		}
		
		//记录光标位置后提交编辑框
		int p = -1;
		if(editorComponent instanceof JTextComponent){	
			p = ((JTextComponent)editorComponent).getCaretPosition();
		}
		
		// Stopping notifies the registered cellEditorListener, whose editingStopped runs
		// commitEditorValue.
		activeEditor.stopCellEditing();

		return p;
	}
}
