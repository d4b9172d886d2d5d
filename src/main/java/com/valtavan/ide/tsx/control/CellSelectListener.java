/*
 * Handles mouse and keyboard input on the content panel while cells are being selected rather than
 * edited. Keys move the active cell, jump to content edges with Ctrl, extend the selection with
 * Shift, page by fixed steps, and start editing when a printable character is typed. A mouse press
 * sets the active cell or stretches the last selected area, a drag extends the selection from the
 * active cell, and a release ends the region selection. Content is judged by whether a cell's
 * expression string passes StringUtils.isValidString. With editable false, keys, typing and drags
 * do nothing, and presses and releases only offer the popup.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.tsx.GVTsx;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * 单元格选择状态监听器。监听鼠标事件和键盘事件
 *
 */
public class CellSelectListener implements MouseMotionListener, MouseListener, KeyListener
{
	//Page down Page up key scroll line number
	private final int ROW_PAGE_STEP = 20;
	/**
	 * Ctrl+PageUp/PageDown move by this many columns; plain PageUp/PageDown move by ROW_PAGE_STEP
	 * rows.
	 */
	private final int COL_PAGE_STEP = 10;

	//direction
	private final byte DIRECTION_DOWN = 2;
	/**
	 * Direction codes passed to findNextCellInDirection; only their distinctness matters.
	 */
	private final byte DIRECTION_LEFT = 3;
	private final byte DIRECTION_RIGHT = 4;
	private final byte DIRECTION_UP = 1;

	private TsxControl control;
	private ContentPanel panel;

	/**
	 * When false, key presses, typing and drags are ignored, and mouse presses and releases only
	 * show the popup.
	 */
	private boolean editable = true;
	/**
	 * 构造函数
	 * @param control TsxControl 控件
	 * @param panel ContentPanel 内容容器
	 * @param editable boolean
	 */
	public CellSelectListener(TsxControl control, ContentPanel panel,
			boolean editable) {
		this.control = control;
		this.panel = panel;
		this.editable = editable;
	}
	
	/**
	 * 构造函数
	 * @param control TsxControl 控件
	 * @param panel ContentPanel 内容面板
	 */
	public CellSelectListener( TsxControl control, ContentPanel panel ) 
	{
		this(control, panel, true);
	}
	
	/**
	 * 取得行尾不存在内容的单元格数量(包括空格)
	 * @param row int 目标行
	 * @return int 从目标行的最后一列开始向前判断连续没有内容的单元格数量
	 */
	private int countTrailingEmptyCols( int row )
	{
		// Scans from the last column leftwards. With 10 columns and the last content in column 7
		// the result is 3; an empty row gives the full column count.
		TableCellSet ics = control.getCellSet();

		int colCount = ics.getColCount();
		for ( int c = colCount; c >= 1; --c ) {
			NormalCell nc = (NormalCell) ics.getCell( row, c );
			String expStr = nc.getExpString();
			if ( StringUtils.isValidString( expStr ) ) {
				return colCount - c;
			}
		}
		return colCount;
	}
	
	/**
	 * 取得在下不存在内容的单元格数量(包括空格)
	 * @param col int 目标列
	 * @return int 从目标列的最后一个行开始向上判断连续没有内容的单元格数量
	 */
	private int countTrailingEmptyRows( int col )
	{
		// Same scan as countTrailingEmptyCols, upwards through a column: 20 rows with the last
		// content in row 18 gives 2.
		TableCellSet ics = control.getCellSet();

		int rowCount = ics.getRowCount();
		for ( int r = rowCount; r >= 1; --r ) {
			NormalCell nc = (NormalCell) ics.getCell( r, col );
			String expStr = nc.getExpString();
			if ( StringUtils.isValidString( expStr ) ) {
				return rowCount - r;
			}
		}
		return rowCount;
	}
	
	/**
	 * 从指定行中,判断第一个含有内容或者公式单元格所在列
	 * @param row int 指定行
	 * @return int 返回第一个含有内容或者公式单元格所在列
	 */
	private int firstValidCol( int row )
	{
		// An empty row gives 1, the same result as content in column 1.
		TableCellSet ics = control.getCellSet();
		
		for ( int c = 1; c <= ics.getColCount(); ++c ) {
			NormalCell nc = (NormalCell) ics.getCell( row, c );
			String expStr = nc.getExpString();
			if ( StringUtils.isValidString( expStr ) ) {
				return c;
			}
		}
		
		return 1;
	}
	
	/**
	 * 按指定方向找到下一个单元格
	 * @param pos CellLocation 当前单元格位置
	 * @param direction byte 指定方向
	 * @return CellLocation 下一个单元格位置
	 */
	private CellLocation findNextCellInDirection( CellLocation pos, byte direction )
	{
		// Ctrl+arrow jump: walks from the neighbour cell and stops at the first cell with content
		// unless both of its neighbours also have content, so it lands on the edge of a run. With
		// content in rows 3 to 6, moving down from row 1 stops at 3; from row 3, rows 4 and 5 are
		// skipped and it stops at 6. With no stop it goes to the first or last row or column.
		TableCellSet ics = control.getCellSet();

		int row = pos.getRow();
		int col = pos.getCol();
		NormalCell nc;
		NormalCell ncHead, ncTail;
		
		int newr = row;
		int newc = col;
		switch ( direction ) {
		
		//up
		case DIRECTION_UP:
			newr = 1;
			for ( int r = row - 1; r >= 1; -- r ) {
				nc = (NormalCell) ics.getCell( r, col );
				String strx = nc.getExpString();
				if ( StringUtils.isValidString( strx ) ) {
					// Row 1 is accepted without a neighbour test; the row below always exists here
					// because r is less than the starting row.
					if ( r - 1 >= 1 ) {
						ncHead = (NormalCell) ics.getCell( r - 1, col );
						ncTail = (NormalCell) ics.getCell( r + 1, col );
						
						String strHead = ncHead.getExpString();
						String strTail = ncTail.getExpString();
						if ( StringUtils.isValidString( strHead ) && 
								StringUtils.isValidString( strTail )) {
							continue;
						}
					}
					newr = r;
					break;
				}
			}
			break;
			
		//down
		case DIRECTION_DOWN:
			newr = ics.getRowCount();
			for ( int r = row + 1; r <= ics.getRowCount(); ++r ) {
				nc = (NormalCell) ics.getCell( r, col );
				String strx = nc.getExpString();
				
				if ( StringUtils.isValidString( strx ) ) {
					// The last row is accepted without a neighbour test; r - 1 is never below the
					// starting row.
					if ( r + 1 <= ics.getRowCount() ) {
						ncHead = (NormalCell) ics.getCell( r - 1, col );
						ncTail = (NormalCell) ics.getCell( r + 1, col );
						
						String strHead = ncHead.getExpString();
						String strTail = ncTail.getExpString();
						if ( StringUtils.isValidString( strHead ) && 
								StringUtils.isValidString( strTail ) ) {
							continue;
						}
					}
					
					newr = r;
					break;
				}	
			}
			break;
			
		//left
		case DIRECTION_LEFT:
			newc = 1;
			for ( int c = col - 1; c >= 1; -- c ) {
				nc = (NormalCell) ics.getCell( row, c );
				String strx = nc.getExpString();
				
				if ( StringUtils.isValidString( strx ) ) {
					if ( c - 1 >= 1 ) {
						ncHead = (NormalCell) ics.getCell( row, c - 1 );
						ncTail = (NormalCell) ics.getCell( row, c + 1 );
						
						String strHead = ncHead.getExpString();
						String strTail = ncTail.getExpString();
						if ( StringUtils.isValidString( strHead ) && 
								StringUtils.isValidString( strTail ) ) {
							continue;
						}
					}
					
					newc = c;
					break;
				}
			}
			break;
			
		//right
		case DIRECTION_RIGHT:
			newc = ics.getColCount();
			for ( int c = col + 1; c <= ics.getColCount(); ++c ) {
				nc = (NormalCell) ics.getCell( row, c );
				String strx = nc.getExpString();
				if ( StringUtils.isValidString( strx ) ) {
					if ( c + 1 <= ics.getColCount() ) {
						ncHead = (NormalCell) ics.getCell( row, c - 1 );
						ncTail = (NormalCell) ics.getCell( row, c + 1 );
						
						String strHead = ncHead.getExpString();
						String strTail = ncTail.getExpString();
						if ( StringUtils.isValidString( strHead ) && 
								StringUtils.isValidString( strTail ) ) {
							continue;
						}
					}
					
					newc = c;
					break;
				}
			}
			break;
		default:
			break;
		}
		
		// The other coordinate is kept, and an unknown direction returns the starting position
		// unchanged.
		return new CellLocation( newr, newc );
		
	}
	
	/**
	 * 取得指定行中有内容的单元格的最后一个列
	 * @param row int 指定行
	 * @return int 指定行中有内容的单元格的最后一个列
	 */
	public int getUsedCols( int row )
	{
		TableCellSet ics = control.getCellSet();

		int colCount = ics.getColCount();
		// Last column with content, or 0 for an empty row: 10 columns with 3 empty trailing cells
		// gives 7.
		return colCount - countTrailingEmptyCols( row );
	}

	/**
	 * 取得指定列中有内容的单元格的最后一个行
	 * @param col int 指定列
	 * @return int 指定列中有内容的单元格的最后一个行
	 */
	public int getUsedRows( int col )
	{
		TableCellSet ics = control.getCellSet();
			
		int rowCount = ics.getRowCount();
		// Last row with content in the column, or 0 when the column is empty.
		return rowCount - countTrailingEmptyRows( col );
	}

	/**
	 * 实现KeyListener 的接口
	 * 处理按下的键事件(对应keyPressed)
	 * @param e KeyEvent
	 * @return void
	 */
	public void keyPressed(KeyEvent e) {
		// Nothing happens without editing, an active cell or an editor found on the control.
		if( !editable ) return;
		
		CellLocation activeCell = control.getActiveCell();
		if(activeCell == null) return;
		int curCol = activeCell.getCol();
		int curRow = activeCell.getRow();
		TableCellSet ics = control.getCellSet();
		TsxEditor editor = ControlUtils.extractTsxEditor(control);
		if( editor == null ) return;
	
		CellLocation pos;
		int key = e.getKeyCode();  
		switch( key ){
			case KeyEvent.VK_TAB:
				if( e.isShiftDown() ){
					control.scrollToArea( control.toLeftCell() );
				} else if( e.isControlDown() ) {
					((PRJX)GV.appFrame).showNextSheet();
				} else {
					control.scrollToArea( control.toRightCell() );
				}
				break;
			case KeyEvent.VK_ENTER:
				if( e.isShiftDown() ){
					control.scrollToArea( control.toUpCell() );
				} else {
					control.scrollToArea( control.toDownCell() );
				}
				break;
			case KeyEvent.VK_UP:
				if( e.isShiftDown() ) {
					control.selectToUpCell();
				} else if( e.isControlDown() ) {
					// setActiveCell returns the area that is then scrolled into view.
					control.scrollToArea( control.setActiveCell( findNextCellInDirection( activeCell, DIRECTION_UP ) ) );
				} else {
					control.scrollToArea( control.toUpCell() );
				}
				break;
			case KeyEvent.VK_DOWN:
				if( e.isShiftDown() ){
					control.selectToDownCell();
				} else if( e.isControlDown() ) {
					control.scrollToArea( control.setActiveCell( findNextCellInDirection( activeCell, DIRECTION_DOWN ) ) );
				} else {
					control.scrollToArea( control.toDownCell() );
				}
				break;
				
			case KeyEvent.VK_LEFT:
				if( e.isShiftDown() ){
					control.selectToLeftCell();
				} else if( e.isControlDown() ) {
					control.scrollToArea( control.setActiveCell( findNextCellInDirection( activeCell, DIRECTION_LEFT ) ) );
				} else {
					control.scrollToArea( control.toLeftCell() );
				}
				break;
			case KeyEvent.VK_RIGHT:
				if( e.isShiftDown() ){
					control.selectToRightCell();
				} else if( e.isControlDown() ) {
					control.scrollToArea( control.setActiveCell( findNextCellInDirection( activeCell, DIRECTION_RIGHT ) ) );
				} else {
					control.scrollToArea( control.toRightCell() );
				}
				break;
			case KeyEvent.VK_PAGE_UP:
				if ( e.isControlDown() ) {
					// With curCol 15, Ctrl+PageUp goes to column 5; with curCol 8 only the
					// horizontal bar moves to 0 and the active cell stays.
					if ( curCol - COL_PAGE_STEP >= 1 ) {
						control.scrollToArea( control.setActiveCell( new CellLocation( curRow, curCol - COL_PAGE_STEP ) ) );
					} else {
						control.getHorizontalScrollBar().setValue( 0 );
					}
				} else {
					if ( curRow - ROW_PAGE_STEP >= 1 ) {
						control.scrollToArea( control.setActiveCell( new CellLocation( curRow - ROW_PAGE_STEP, curCol ) ) );
					} else {
						control.getVerticalScrollBar().setValue( 0 );
					}
				}
				break;
			case KeyEvent.VK_PAGE_DOWN:
				if ( e.isControlDown() ) {
					if( curCol + COL_PAGE_STEP <= ics.getColCount() ){
						// deltaW keeps the active column at the same distance from the view edge:
						// with offset 400 and bar 300 it is 100, and after the move the bar is set
						// to the new column's offset minus 100.
						int deltaW = panel.getColOffset( curCol ) - control.getHorizontalScrollBar().getValue();
						control.scrollToArea( control.setActiveCell( new CellLocation( curRow, curCol + COL_PAGE_STEP ) ) );
						control.getHorizontalScrollBar().setValue( panel.getColOffset( curCol + COL_PAGE_STEP ) - deltaW );
					} else {
						JScrollBar sb = control.getHorizontalScrollBar();
						sb.setValue( sb.getMaximum() );
					}
				} else {
					if( curRow + ROW_PAGE_STEP <= ics.getRowCount() ){
						int deltaH = panel.getRowOffset( curRow ) - control.getVerticalScrollBar().getValue();
						control.scrollToArea( control.setActiveCell( new CellLocation( curRow + ROW_PAGE_STEP, curCol ) ) );
						control.getVerticalScrollBar().setValue( panel.getRowOffset( curRow + ROW_PAGE_STEP ) - deltaH );
					} else {
						// Within one step of the end only the bar scrolls to its maximum; the
						// active cell does not move.
						JScrollBar sb = control.getVerticalScrollBar();
						sb.setValue( sb.getMaximum() );
					}
				}
				break;
			case KeyEvent.VK_HOME:
				if ( e.isControlDown() ) {
					pos = new CellLocation( 1, 1 );
				} else {
					//已在行首有内容的列上时,跳到第一列
					int firstCol = firstValidCol( curRow );
					// Home toggles: with content starting in column 4, column 7 goes to 4 and
					// column 4 goes to 1.
					if ( curCol == firstCol ) firstCol = 1;
					pos = new CellLocation( curRow, firstCol );
				}
				
				control.scrollToArea( control.setActiveCell( pos ) );
				break;
			case KeyEvent.VK_END:
				if ( e.isControlDown() ) {
					// Ctrl+End uses the grid's size, not the last cell with content.
					pos = new CellLocation( ics.getRowCount(), ics.getColCount() );
				} else {
					pos = new CellLocation( curRow, ics.getColCount() );
				} 
				control.scrollToArea( control.setActiveCell( pos ) );
				break;
			case KeyEvent.VK_ESCAPE:
				//清除本程序放入系统剪切板的内容
				if ( GVTsx.cellSelection.systemClip.equals( GM.clipBoard() ) ) {
					GM.clipBoard( null );
				}
				control.resetCellSelection( null );
				break;
			case KeyEvent.VK_F2:
				// F2 moves focus into the editor without changing its text.
				panel.getEditorComponent().requestFocus();
				break;
			default:
				return;
		}
		e.consume();
	}

	/**
	 * 实现KeyListener 的接口
	 * 处理键释放事件
	 * @param e KeyEvent
	 * @return void
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * 实现KeyListener 的接口
	 * 处理键入字符事件
	 * @param e KeyEvent
	 * @return void
	 */
	public void keyTyped(KeyEvent e) {
		if( !editable ) return;
		char c = e.getKeyChar();
		if(!Character.isDefined(c)) return;
		if(e.isControlDown()) return;
		if(e.isAltDown()) return;
		// Escape, newline, backspace and tab are left to keyPressed or ignored.
		if(c=='\033' || c=='\n' || c=='\b' || c=='\t') return;

		Component comp = panel.getEditorComponent();
		if( comp == null ) return;

		// Typing replaces the editor's whole text with the typed character.
		if ( comp instanceof JTextComponent ) {
			comp.requestFocus();
			String text = String.valueOf( e.getKeyChar() );
			( (JTextComponent)comp ).setText( text );
		}
	}
	
	/**
	 * 实现MouseListener 的接口
	 * 处理鼠标单击事件
	 * @param e MouseEvent
	 * @return void
	 */
	public void mouseClicked( MouseEvent e )
	{
		// Only a left-button double click is reported.
		if( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 ){
			control.fireDoubleClicked(e);
		}
	}

	/**
	 * 实现MouseMotionListener 的接口
	 * 处理鼠标拖移事件
	 * @param e MouseEvent
	 * @return void
	 */
	public void mouseDragged( MouseEvent e )
	{
		if( !editable ) return;

		extendSelection( e.getX(), e.getY() );
	}

	/**
	 * 实现MouseListener 的接口
	 * 处理鼠标进入事件
	 * @param e MouseEvent
	 * @return void
	 */
	public void mouseEntered( MouseEvent e )
	{
	}

	/**
	 * 实现MouseListener 的接口
	 * 处理鼠标退出事件
	 * @param e MouseEvent
	 * @return void
	 */
	public void mouseExited( MouseEvent e )
	{
	}

	/**
	 * 实现MouseMotionListener 的接口
	 * 处理鼠标移动事件
	 * @param e MouseEvent
	 * @return void
	 */
	public void mouseMoved( MouseEvent e )
	{
		// Every move clears the tooltip and reports row and column -1.
		int r = -1;
		int c = -1;
		
		panel.setToolTipText( null );
		
		control.fireMouseMove(r, c);
	}
	
	/**
	 * 实现MouseListener 的接口
	 * 处理鼠标按键事件
	 * @param e MouseEvent
	 * @return void
	 */
	public void mousePressed( MouseEvent e )
	{
		if( !editable ) {
			showPopup( e );
			return;
		}
		
		// acceptText is called before the click changes the active cell.
		control.acceptText();
		CellLocation pos = ControlUtils.lookupCellPosition( e.getX(), e.getY(), panel );
		if ( pos == null ) return;
		
		//正在选择单元格时,只需设置活动格
		if ( control.isSelectingCell() ) {
			// While cells are being picked only the active cell changes, and the selection is left
			// alone.
			control.setActiveCell( pos );
			return;
		}
		
		boolean isCellSelected = false;
		// A right click inside an existing selection keeps that selection, so the popup acts on
		// it.
		for ( int i = 0; i < control.getSelectedAreas().size(); ++i ) {
			Area a = control.getSelectedArea( i );
			if ( a != null && a.contains( pos.getRow(), pos.getCol() ) ) {
				isCellSelected = true;
				break;
			}
		}
		
		// A left click, or any button outside the selection, replaces or extends the selection.
		if ( e.getButton() == MouseEvent.BUTTON1 || !isCellSelected ) {
			//取得最后一个单元格选择位置
			Area a = null;
			if ( !control.getSelectedAreas().isEmpty() ) {
				a = control.getSelectedArea( -1 );
			}
			
			//清除所有的选择区,Ctrl除外
			if ( !e.isControlDown() ) control.clearSelectedArea(); 
			
			//有shift,在最后一个选择区域上拉伸
			if ( e.isShiftDown() && a != null ) {
				// Each bound on the click's side moves to the click: rows 2-5 and columns 2-4 with
				// a click at row 7, column 1 become rows 2-7 and columns 1-4; a click inside
				// shrinks the end bounds.
				int startRow = a.getBeginRow(), endRow = a.getEndRow(),
					startCol = a.getBeginCol(), endCol = a.getEndCol();
				
				if ( pos.getRow() <= startRow ) {
					startRow = pos.getRow();
				} else {
					endRow = pos.getRow();
				}
				
				if ( pos.getCol() <= startCol ) {
					startCol = pos.getCol();
				} else {
					endCol = pos.getCol();
				}

				a = new Area( startRow, startCol, endRow, endCol );
				control.addSelectedArea( a, true );

				ControlUtils.scrollToVisible( control.getViewport(), control, pos.getRow(), pos.getCol() );
				control.repaint();
			} else {
				//select cell
				panel.rememberedRow = pos.getRow();
				panel.rememberedCol = pos.getCol();
				
				a = new Area( pos.getRow(), pos.getCol(), pos.getRow(), pos.getCol() );
				// The area added is the one returned by setActiveCell.
				a = control.setActiveCell( pos );
				control.addSelectedArea( a, false );

				control.repaint();
				
				panel.requestFocus();
			}
		}

		showPopup( e );	
	}

	/**
	 * 实现MouseListener 的接口
	 * 处理鼠标释放事件
	 * @param me MouseEvent
	 * @return void
	 */
	public void mouseReleased( final MouseEvent me )
	{
		if ( !editable ) {
			showPopup( me );
			return;
		}
		
		//正在选择单元格时不做处理
		if ( control.isSelectingCell() )  return;
		
		control.fireRegionSelect(false);
		// Resets the status that extendSelection sets to 1 during a drag.
		control.status = 0;

		Thread t = new Thread() {
			public void run() {
				showPopup( me );
			}
		};
		// run is executed on the event dispatch thread through invokeLater, after the current
		// event is processed.
		SwingUtilities.invokeLater( t );		
	}

	//显示弹出菜单
	void showPopup(MouseEvent e) {
		// Popup triggers differ by platform, so both press and release pass through here.
		if ( e.isPopupTrigger() ) {
			control.fireRightClicked(e, 4);
		}
	}

	/**
	 * 把选择区域从活动格扩展到指定坐标所在的单元格
	 * @param x int 横坐标
	 * @param y int 纵坐标
	 * @return void
	 */		
	private void extendSelection( int x, int y )
	{
		CellLocation pos = ControlUtils.lookupCellPosition( x, y, panel );
		// Nothing changes without a cell under the pointer or an active cell.
		if ( pos == null || control.getActiveCell() == null ) return;
		control.status = 1;
		
		// The rectangle spans from the active cell to the cell under the pointer, in either order,
		// before adjustArea.
		Area area = new Area( control.getActiveCell().getRow(),
							  control.getActiveCell().getCol(),
							  pos.getRow(), pos.getCol() );
		
		area = ControlUtils.adjustArea( area );

		ControlUtils.scrollToVisible( control.getViewport(), control, pos.getRow(), pos.getCol() );
		control.addSelectedArea( area, true );
		control.repaint();
	}
	
}
