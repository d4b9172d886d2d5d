/*
 * A fixed property toolbar that shows the selected cell's name and one line of its text, and edits
 * that text in a borderless multi-line window laid over the text field. A mouse press on the
 * enabled text field shows and positions the window, and losing focus hides it and copies its text
 * back into the field. Each insert or remove in the editor starts a DelayTask for this toolbar
 * unless b_PreventAction is set, which is how programmatic text changes avoid being treated as
 * edits. Subclasses supply refresh, setTextEditorText and textEdited.
 */
package com.valtavan.ide.prjx;

import com.valtavan.common.IByteMap;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GV;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 属性条的基类：左边是选中格子的名字，右边是格子的文字。
 * 单击文字框时在它上面弹出多行的文字编辑窗口(textWindow)，其中的修改停顿200毫秒后交给textEdited
 */
public abstract class ToolBarPropertyBase extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** 为true时文字的改变来自程序，不是用户的编辑 */
	public boolean b_PreventAction = false;
	/** 编辑器的选择状态 */
	protected byte selectState;
	/** 选中区域的名字，如A1或A1-C3 */
	protected JTextField cellName = new JTextField();
	/** 格子的文字，只显示一行 */
	protected JTextField cellExp = new JTextField();
	/** 编辑窗口中的多行文字 */
	protected JTextArea textEditor = new JTextArea();
	/** 编辑窗口当前使用的字体 */
	protected Font textEditorFont = null;
	/** 编辑窗口 */
	protected JWindow textWindow;

	/** 编辑窗口最多显示的行数 */
	private static final int MAX_LINES = 8;

	public ToolBarPropertyBase() {
		setFloatable(false);
		cellName.setEditable(false);
		cellName.setPreferredSize(new Dimension(90, 22));
		cellName.setMaximumSize(new Dimension(90, 22));
		cellExp.setEditable(false);
		cellExp.setPreferredSize(new Dimension(300, 22));
		add(cellName);
		addSeparator();
		add(cellExp);

		// The window is owned by the application frame, and the editor sits in a scroll pane so
		// text longer than the window's height can still be scrolled.
		textWindow = new JWindow(GV.appFrame);
		textWindow.getContentPane().add(new JScrollPane(textEditor));
		textEditor.setFont(GC.font);
		textEditorFont = GC.font;
		textEditor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			// Attribute changes are ignored; only inserted or removed text counts as an edit.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		cellExp.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A disabled text field never opens the editor, so setEnabled(false) also blocks
				// editing through the mouse.
				if (!cellExp.isEnabled()) return;
				// The window must be visible first, because resetTextWindow returns at once while
				// it is hidden.
				textWindow.setVisible(true);
				resetTextWindow();
				textEditor.requestFocus();
			}
		});
		textEditor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				textWindow.setVisible(false);
				// The whole multi-line text goes back into the one-line field, so cellExp always
				// shows what the editor last held.
				cellExp.setText(textEditor.getText());
			}
		});
	}

	private void changed() {
		// Programmatic changes made with b_PreventAction set start no DelayTask.
		if (!b_PreventAction) new DelayTask(this).start();
	}

	/**
	 * 清空格子名字和文字，不当作编辑
	 */
	public void initProperties() {
		// The previous flag is restored instead of cleared, so a caller that had already set
		// b_PreventAction keeps it set.
		boolean old = b_PreventAction;
		b_PreventAction = true;
		cellName.setText("");
		cellExp.setText("");
		textEditor.setText("");
		b_PreventAction = old;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		cellExp.setEnabled(enabled);
		// The editor follows the enabled state too, in case the window is already open when the
		// bar is disabled.
		textEditor.setEditable(enabled);
	}

	/**
	 * 编辑窗口显示时让它盖住文字框，高度随行数增加；主窗口移动、改变大小后调用
	 */
	public void resetTextWindow() {
		if (!textWindow.isVisible()) return;
		// getLocationOnScreen throws when the component is not showing, so the window is hidden
		// instead.
		if (!cellExp.isShowing()) {
			textWindow.setVisible(false);
			return;
		}
		textEditorFont = textEditor.getFont();
		Point p = cellExp.getLocationOnScreen();
		// The height follows the line count, clamped to 1..MAX_LINES; for example 12 lines with a
		// 16-pixel font give 8 * 16 + 8 = 136, and it is never lower than the text field's height.
		int lines = Math.min(Math.max(textEditor.getLineCount(), 1), MAX_LINES);
		int h = lines * textEditor.getFontMetrics(textEditor.getFont()).getHeight() + 8;
		textWindow.setBounds(p.x, p.y, cellExp.getWidth(), Math.max(h, cellExp.getHeight()));
		textWindow.validate();
	}

	/**
	 * 按选中的格子刷新
	 * @param selectState 编辑器的选择状态
	 * @param values 格子的属性，键1为文字
	 */
	public abstract void refresh(byte selectState, IByteMap values);

	/**
	 * 程序设置格子的文字
	 */
	public abstract void setTextEditorText(String text);

	/**
	 * 用户在编辑窗口中改了文字
	 */
	public abstract void textEdited();
}
