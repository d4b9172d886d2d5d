/*
 * Lets a user compose a free-form filter expression in a text area by typing, double-clicking a
 * column name, or pressing an operator button; the last two both go through insert at the caret.
 * The constructor only builds the layout. The column list and operator buttons are filled by init,
 * so setColNames must come before init, and init must come before the dialog is shown. init looks
 * up operators() at run time, so a subclass can swap in a different operator set. close records
 * the window dimension through GM before disposing.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * 自由书写过滤表达式：双击列名或按运算符按钮，在光标处插入；init后显示
 */
public class DialogRQExpFree extends DialogBase {
	private String[] colNames;
	JTextArea textExp = new JTextArea();
	JList listCols = new JList();
	JPanel panelOperators = new JPanel(new GridLayout(0, 4, 2, 2));

	public DialogRQExpFree() {
		super(IdeCommonMessage.get().getMessage("dialogrqexpfree.title"), ModalityType.APPLICATION_MODAL);
		textExp.setFont(GC.font);
		textExp.setLineWrap(true);
		listCols.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// getSelectedValue is null when nothing is selected, so a double click then
				// inserts nothing.
				if (e.getClickCount() == 2 && listCols.getSelectedValue() != null) {
					insert(listCols.getSelectedValue().toString());
				}
			}
		});

		JPanel left = new JPanel(new BorderLayout());
		left.add(new JLabel(mm.getMessage("dialogrqexpfree.columns")), BorderLayout.NORTH);
		left.add(new JScrollPane(listCols), BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout(0, 3));
		right.add(new JScrollPane(textExp), BorderLayout.CENTER);
		JPanel ops = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ops.add(panelOperators);
		right.add(ops, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		// Gives the column list a 140-pixel-wide pane; the rest of the 560-pixel width goes to the
		// expression.
		split.setDividerLocation(140);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(560, 340);
		GM.centerWindow(this);
		GM.loadWindowSize(this);
	}

	/**
	 * The window size is kept for the next time, whichever way the dialog closes.
	 */
	void close() {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * The operators offered as buttons; each is inserted with a space on both sides.
	 */
	String[] operators() {
		return new String[] {"==", "!=", ">", ">=", "<", "<=", "&&", "||", "!", "(", ")", "\"\""};
	}

	/**
	 * Fills the column list and the operator buttons; call it after setColNames.
	 */
	public void init() {
		listCols.setListData(colNames == null ? new String[0] : colNames);
		// Clearing first lets init run more than once without doubling the buttons.
		panelOperators.removeAll();
		String[] ops = operators();
		for (int i = 0; i < ops.length; i++) {
			final String op = ops[i];
			JButton b = new JButton(op);
			b.setMargin(new java.awt.Insets(1, 4, 1, 4));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pressing ">=" inserts " >= ", keeping the operator apart from the text on
					// either side.
					insert(" " + op + " ");
				}
			});
			panelOperators.add(b);
		}
	}

	/**
	 * Replaces the selection, or inserts at the caret, and gives the focus back to the text.
	 */
	void insert(String text) {
		textExp.replaceSelection(text);
		textExp.requestFocus();
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}

	public void setExpression(String exp) {
		textExp.setText(exp);
	}

	public String getExpression() {
		return textExp.getText();
	}
}
