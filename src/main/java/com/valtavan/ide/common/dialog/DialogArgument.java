/*
 * Edits the parameters and expression parameters of a ParamList in a table whose rows hold name,
 * kind, value and, in a hidden column, the original Param. setParameter fills the table and
 * remembers the list. On OK, verify checks the rows against that list. getParameter then builds a
 * fresh list from the remembered list's other entries plus the rows. Both verify and getParameter
 * read the remembered list, so setParameter should come first; with no list set, the name check
 * against it is skipped and only the rows are returned.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 编辑参数列表中的参数(种类1，值由用户输入)和表达式参数(种类2，值为表达式)。
 * 列表中的变量和常量原样保留
 */
public class DialogArgument extends DialogBase {
	/**
	 * Column 0 is the index column. COL_PARAM is the column titled "param", which the constructor
	 * hides by that title, so this index and the header array must stay in step.
	 */
	private static final int COL_NAME = 1, COL_KIND = 2, COL_VALUE = 3, COL_PARAM = 4;

	private ParamList paramList;
	/**
	 * Kept in a field because it is both the name column's header and the label verify passes to
	 * verifyColumnData.
	 */
	private final String nameTitle = mm.getMessage("public.name");
	JTableEx tableArg = new JTableEx(new String[] {mm.getMessage("dialogargument.index"), nameTitle,
			mm.getMessage("dialogargument.kind"), mm.getMessage("dialogargument.value"), "param"});
	JCheckBox jCBUserChange = new JCheckBox();
	JButton jBAdd = new JButton();
	JButton jBDelete = new JButton();
	JButton jBUp = new JButton();
	JButton jBDown = new JButton();

	/**
	 * @param fileName 参数所属文件的名称，显示在标题中；null时为全局参数
	 */
	public DialogArgument(String fileName) {
		super(IdeCommonMessage.get().getMessage("dialogargument.title")
						+ (fileName == null ? "" : " - " + fileName), ModalityType.APPLICATION_MODAL);
		tableArg.setIndexCol(0);
		Vector kinds = new Vector(), kindDisps = new Vector();
		kinds.add(new Byte(Param.ARG));
		kinds.add(new Byte(Param.EXP));
		kindDisps.add(mm.getMessage("dialogargument.arg"));
		kindDisps.add(mm.getMessage("dialogargument.exp"));
		tableArg.setColumnDropDown(COL_KIND, kinds, kindDisps);
		// The hidden column keeps each row's original Param, so its edit value survives.
		tableArg.setColumnVisible("param", false);
		jCBUserChange.setText(mm.getMessage("dialogargument.userchange"));

		initButton(jBAdd, "b_add.gif", "dialogargument.add");
		jBAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableArg.acceptText();
				int row = tableArg.addRow();
				// A new row gets a name from GM.getTableUniqueName over the name column with "arg"
				// as base, and kind ARG. Nothing is put in its hidden Param cell, so getParameter
				// gives it no old edit value.
				tableArg.data.setValueAt(GM.getTableUniqueName(tableArg, COL_NAME, "arg"), row, COL_NAME);
				tableArg.data.setValueAt(new Byte(Param.ARG), row, COL_KIND);
				tableArg.selectRow(row);
			}
		});
		initButton(jBDelete, "b_delete.gif", "dialogargument.delete");
		jBDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableArg.acceptText();
				tableArg.deleteSelectedRows();
			}
		});
		initButton(jBUp, "m_shiftup.gif", "dialogargument.up");
		jBUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableArg.acceptText();
				tableArg.shiftUp();
			}
		});
		initButton(jBDown, "m_shiftdown.gif", "dialogargument.down");
		jBDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableArg.acceptText();
				tableArg.shiftDown();
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		tools.add(jBAdd);
		tools.add(jBDelete);
		tools.add(jBUp);
		tools.add(jBDown);
		top.add(jCBUserChange, BorderLayout.WEST);
		top.add(tools, BorderLayout.EAST);

		JPanel center = new JPanel(new BorderLayout());
		center.add(top, BorderLayout.NORTH);
		center.add(new JScrollPane(tableArg), BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		// Default size and centering come before GM.loadWindowSize, so whatever size it applies is
		// not overwritten by them.
		setSize(520, 360);
		GM.centerWindow(this);
		GM.loadWindowSize(this);
	}

	private void initButton(JButton b, String icon, String tip) {
		b.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + icon));
		b.setToolTipText(mm.getMessage(tip));
	}

	/**
	 * The window size is kept for the next time, whichever way the dialog closes.
	 */
	void close() {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Names must be given, differ from each other and from the other parameters of the list.
	 */
	boolean verify() {
		tableArg.acceptText();
		if (!tableArg.verifyColumnData(COL_NAME, nameTitle)) return false;
		// A row whose name matches a parameter or expression parameter of the list passes, because
		// getParameter drops those entries and replaces them with the rows; only a variable or
		// constant of that name stops OK. Names are trimmed, so a row named " x " collides with a
		// constant "x".
		for (int i = 0; paramList != null && i < tableArg.getRowCount(); i++) {
			Param p = paramList.get(((String) tableArg.data.getValueAt(i, COL_NAME)).trim());
			if (p != null && p.getKind() != Param.ARG && p.getKind() != Param.EXP) {
				tableArg.selectRow(i);
				JOptionPane.showMessageDialog(this, mm.getMessage("dialogargument.existname", p.getName()));
				return false;
			}
		}
		return true;
	}

	/**
	 * @param pl 参数列表，其中的参数和表达式参数显示在表格中
	 */
	public void setParameter(ParamList pl) {
		paramList = pl;
		tableArg.removeAllRows();
		// A null list leaves the table empty and the check box cleared.
		jCBUserChange.setSelected(pl != null && pl.isUserChangeable());
		for (int i = 0; pl != null && i < pl.count(); i++) {
			Param p = pl.get(i);
			// Variables and constants are not shown; getParameter copies them back from this same
			// list.
			if (p.getKind() != Param.ARG && p.getKind() != Param.EXP) continue;
			// The index cell is left null and the Param itself goes into the hidden column, so
			// getParameter can later find its edit value.
			tableArg.addRow(new Object[] {null, p.getName(), new Byte(p.getKind()), p.getValue(), p});
		}
	}

	/**
	 * A new list: the variables and constants of the list set, then the rows of the table. A row
	 * keeps the edit value of its original parameter while its kind is unchanged.
	 */
	public ParamList getParameter() {
		tableArg.acceptText();
		ParamList pl = new ParamList();
		for (int i = 0; paramList != null && i < paramList.count(); i++) {
			Param p = paramList.get(i);
			// Variables and constants come first and are added as new Param(p) objects, not the
			// same objects as in the old list.
			if (p.getKind() != Param.ARG && p.getKind() != Param.EXP) pl.add(new Param(p));
		}
		for (int i = 0; i < tableArg.getRowCount(); i++) {
			String name = ((String) tableArg.data.getValueAt(i, COL_NAME)).trim();
			byte kind = ((Byte) tableArg.data.getValueAt(i, COL_KIND)).byteValue();
			Param p = new Param(name, kind, tableArg.data.getValueAt(i, COL_VALUE));
			Param old = (Param) tableArg.data.getValueAt(i, COL_PARAM);
			// The old edit value is kept only while the kind matches: a row loaded as ARG and
			// switched to EXP starts with none, as does any row added with the Add button.
			if (old != null && old.getKind() == kind) p.setEditValue(old.getEditValue());
			pl.add(p);
		}
		pl.setUserChangeable(jCBUserChange.isSelected());
		return pl;
	}
}
