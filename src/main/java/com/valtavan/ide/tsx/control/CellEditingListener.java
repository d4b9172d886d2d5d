/*
 * Handles key presses while a cell's text editor has focus, moving the active cell or editing the
 * editor text. Tab, Enter and the arrow keys move the active cell through the control, and each
 * ends by consuming the event. Left, Right, Up and Down leave the editor only when the caret is
 * already at the relevant edge; otherwise they return unconsumed so the caret moves normally. Up
 * and Down share lastCaretPosition, so each one compares the caret with where the previous Up or
 * Down press left it. keyReleased forwards the editor's current text to the control for keys other
 * than Escape and Enter.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.PRJX;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * 单元格编辑状态监听器,监听键盘事件
 *
 */
public class CellEditingListener implements KeyListener{
	private TsxControl control;
	private ContentPanel panel;
	//record last caretPosition
	private transient int lastCaretPosition = 0;

	/**
	 * 构造函数
	 * @param control TsxControl 控件
	 * @param panel ContentPanel 内容面板
	 */
	public CellEditingListener(TsxControl control, ContentPanel panel)
	{
		this.control = control;
		this.panel = panel;
	}

	/**
	 * 实现KeyListener 的接口
	 * 处理按下的键事件
	 * @param e KeyEvent
	 * @return void
	 */
	public void keyPressed( KeyEvent e )
	{
		int key = e.getKeyCode();  
		
		switch( key )
		{
			case KeyEvent.VK_TAB:
			{
				if( e.isShiftDown() ){
					control.scrollToArea( control.toLeftCell() );
				}else if(e.isControlDown()){
					((PRJX)GV.appFrame).showNextSheet();
				}else{
					// Columns are counted from 1, so with 10 columns a Tab in column 10 submits
					// the editor before moving right; in other columns the move happens without an
					// explicit submit.
					int curCol = control.getActiveCell().getCol();
					if(curCol == control.tsx.getColCount()){
						control.getContentPanel().submitEditor();
					}
					control.scrollToArea( control.toRightCell() );
				}
				break;
			}
			case KeyEvent.VK_ENTER:
			{
				if(e.isControlDown()){
					// Ctrl+Enter only returns focus to the panel and leaves the active cell where
					// it is.
					panel.requestFocus();
				}else if ( e.isAltDown() && e.getSource() instanceof JTextComponent ) {
					JTextComponent ta = (JTextComponent)e.getSource();
					// Alt+Enter splits the text at the caret: for "ab" with the caret at 1 this
					// gives "a\nb" with the caret at 2.
					int c = ta.getCaretPosition();
					try {
						String head = ta.getText( 0, c);
						String end = ta.getText( c, ta.getText().length() - c);
						ta.setText( head + "\n" + end );
						ta.requestFocus();
						//光标移到新插入的换行符之后
						ta.setCaretPosition( c+1 );
					} catch ( BadLocationException ex ) {
						;//不可能的
					}

				} else if( e.isShiftDown() ) {
					//移到上一个单元格
					control.scrollToArea( control.toUpCell() );
				}else{
					// A plain Enter commits the editor, when there is an active cell, before
					// moving down.
					if(control.getActiveCell() != null){
						control.getContentPanel().submitEditor();
					}
					control.scrollToArea( control.toDownCell() );
				}
				
				break;
			}
			case KeyEvent.VK_ESCAPE:
			{
				if ( e.getSource() instanceof JTextComponent ) {
					JTextComponent ta = (JTextComponent)e.getSource();
					// Escape discards the typed text by reloading the cell's stored expression,
					// showing GC.NULL when none is stored; focus goes back to the panel whatever
					// the event source is.
					NormalCell nc = (NormalCell) control.tsx.getCell( control.getActiveCell().getRow(), control.getActiveCell().getCol() );
					String value = nc.getExpString();
					value = ( value == null?GC.NULL : value );
					ta.setText( value );
				}
				panel.requestFocus();
				break;
			}
			//如果按下的是左键,而且光标在输入域最左边,则编辑域自动退出
			case KeyEvent.VK_LEFT:
			{
				if ( e.getSource() instanceof JTextComponent ) {
					JTextComponent tal = (JTextComponent)e.getSource();
					// At caret 0 the editor is left to the left; otherwise the method returns
					// without consuming, so the text component moves the caret.
					if ( tal.getCaretPosition() == 0 ) {						
						control.scrollToArea( control.toLeftCell() );						
					} else {
						return;
					}
				}
				break;
			}
			//如果按下的是上键,而且光标在按的时候没有发生过移动(在输入域的第一行),则编辑域自动退出
			case KeyEvent.VK_UP:
			{
				if ( e.getSource() instanceof JTextComponent ) {
					JTextComponent tau = (JTextComponent)e.getSource();
					// The cell changes only when the caret equals the recorded value. For example,
					// with lastCaretPosition 0 and the caret at 5, the first Up records 5 and
					// returns; if the caret is still 5 at the next Up, the cell moves up and the
					// record resets to 0.
					if ( tau.getCaretPosition() == lastCaretPosition ) {						
						control.scrollToArea( control.toUpCell() );
						lastCaretPosition = 0;
					} else {
						lastCaretPosition = tau.getCaretPosition();
						return;
					}
				}
				break;
			}
			//如果按下的是右键,而且光标在输入域最右的一个位置,则编辑域自动退出
			case KeyEvent.VK_RIGHT:
			{
				if ( e.getSource() instanceof JTextComponent ) {
					JTextComponent tar = (JTextComponent)e.getSource();
					// The caret is at the end only when it equals the text length; for "abc" that
					// is 3.
					if ( tar.getCaretPosition() == tar.getText().length() ) {						
						control.scrollToArea( control.toRightCell() );
					} else {
						return;
					}
				}
				break;
			}
			//如果按下的是下键,而且光标在按的时候没有发生过移动(在输入域的最后一行),则编辑域自动退出
			case KeyEvent.VK_DOWN:
			{
				if ( e.getSource() instanceof JTextComponent ) {
					JTextComponent tad = (JTextComponent)e.getSource();
					if ( tad.getCaretPosition() == lastCaretPosition ) {						
						control.scrollToArea( control.toDownCell() );
						lastCaretPosition = 0;						
					} else {
						lastCaretPosition = tad.getCaretPosition();
						return;
					}
				}
				break;
			}
			default:
				// Keys without a case return unconsumed, leaving them to normal text handling.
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
		// Undefined characters and Ctrl or Alt combinations send no update.
		if( !Character.isDefined( e.getKeyChar() ) ) return;
		if( e.isControlDown() ) return;
		if( e.isAltDown() ) return;
		int key = e.getKeyCode();  
		
		switch( key )
		{
			case KeyEvent.VK_ESCAPE:
				//keyPressed完成了
			case KeyEvent.VK_ENTER:
				//keyPressed完成了
			    break;
			default:
				// The source is cast to a text component without a check, and the whole text is
				// sent on every other key release.
				String text = ( (JTextComponent)e.getSource() ).getText();
				control.fireEditorInputing( text );
		}
		
	}

	/**
	 * 实现KeyListener 的接口
	 * 处理输入事件
	 * @param e KeyEvent
	 * @return void
	 */
	public void keyTyped(KeyEvent e) {
	}
}
