/*
 * Edits the CONST parameters of a ParamList in a table. setParamList loads one row per constant
 * and keeps each original value and its shown text in a hidden column. verify checks names against
 * whatever setParamList and setSpaceManager last supplied; with neither set, only the column check
 * runs. getParamList builds a new list from the other parameters plus the rows. The add and delete
 * buttons first commit any cell still being edited.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.common.Types;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 编辑参数列表中的常量(种类3)。值按单元格常量写成串：串加引号，数值、日期按其格式；
 * 确定时再解析回值。列表中的其它参数原样保留
 */
public class DialogEditConst extends DialogBase {
	/**
	 * Column 0 is the row index column. COL_OLD holds {original value, shown text} for rows that
	 * came from the list.
	 */
	private static final int COL_NAME = 1, COL_VALUE = 2, COL_OLD = 3;

	private ParamList paramList;
	private SpaceManager spaceManager;
	private final String nameTitle = mm.getMessage("public.name");
	JTableEx tableConst = new JTableEx(new String[] {mm.getMessage("dialogargument.index"), nameTitle,
			mm.getMessage("dialogargument.value"), "old"});
	JButton jBAdd = new JButton();
	JButton jBDelete = new JButton();

	public DialogEditConst() {
		super(IdeCommonMessage.get().getMessage("dialogeditconst.title"), ModalityType.APPLICATION_MODAL);
		tableConst.setIndexCol(0);
		// The hidden column keeps each row's original value and the text it was shown as.
		tableConst.setColumnVisible("old", false);
		jBAdd.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_add.gif"));
		jBAdd.setToolTipText(mm.getMessage("dialogargument.add"));
		jBAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableConst.acceptText();
				// A new row gets a name unique in the name column, built from the prefix "const".
				// It has no old entry, so getParamList parses its value.
				int row = tableConst.addRow();
				tableConst.data.setValueAt(GM.getTableUniqueName(tableConst, COL_NAME, "const"), row, COL_NAME);
				tableConst.selectRow(row);
			}
		});
		jBDelete.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_delete.gif"));
		jBDelete.setToolTipText(mm.getMessage("dialogargument.delete"));
		jBDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableConst.acceptText();
				tableConst.deleteSelectedRows();
			}
		});
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		tools.add(jBAdd);
		tools.add(jBDelete);

		JPanel center = new JPanel(new BorderLayout());
		center.add(tools, BorderLayout.NORTH);
		center.add(new JScrollPane(tableConst), BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		setSize(480, 320);
		GM.centerWindow(this);
	}

	/**
	 * Names must be given and differ from each other, from the other parameters of the list and
	 * from the parameters of the spaces.
	 */
	boolean verify() {
		tableConst.acceptText();
		if (!tableConst.verifyColumnData(COL_NAME, nameTitle)) return false;
		for (int i = 0; i < tableConst.getRowCount(); i++) {
			// Names are trimmed here, the same form getParamList stores.
			String name = ((String) tableConst.data.getValueAt(i, COL_NAME)).trim();
			Param p = paramList == null ? null : paramList.get(name);
			// A name equal to another constant of the list is allowed, since those constants are
			// the ones being replaced. Only a non-constant parameter counts as a clash.
			boolean used = p != null && p.getKind() != Param.CONST;
			if (used || (spaceManager != null && spaceManager.getParam(name) != null)) {
				// The clashing row is selected so the user can see which name to change.
				tableConst.selectRow(i);
				JOptionPane.showMessageDialog(this, mm.getMessage("dialogargument.existname", name));
				return false;
			}
		}
		return true;
	}

	public void setParamList(ParamList pl) {
		paramList = pl;
		tableConst.removeAllRows();
		for (int i = 0; pl != null && i < pl.count(); i++) {
			Param p = pl.get(i);
			// Non-constant parameters are skipped here. getParamList copies them back from
			// paramList.
			if (p.getKind() != Param.CONST) continue;
			String text = constText(p.getValue());
			// The index cell is left null for the table's index column.
			tableConst.addRow(new Object[] {null, p.getName(), text, new Object[] {p.getValue(), text}});
		}
	}

	/**
	 * A value that cannot be written as a constant (a sequence, say) is shown by its display text.
	 */
	private static String constText(Object value) {
		try {
			// If export throws, the display text is used instead. That text is also stored as the
			// old text, so an untouched row keeps its original object instead of parsing display
			// text.
			return Variant.toExportString(value);
		} catch (RuntimeException e) {
			return GM.renderValueText(value);
		}
	}

	/**
	 * 用于判断常量名是否与空间中的参数重名
	 */
	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	/**
	 * A new list: the other parameters of the list set, then the constants of the table. A value
	 * whose text is unchanged keeps its original object, others are parsed: "12" gives 12 and
	 * "\"12\"" the string 12.
	 */
	public ParamList getParamList() {
		tableConst.acceptText();
		ParamList pl = new ParamList();
		for (int i = 0; paramList != null && i < paramList.count(); i++) {
			Param p = paramList.get(i);
			// Each other parameter is copied with new Param(p), so the result holds new Param
			// objects.
			if (p.getKind() != Param.CONST) pl.add(new Param(p));
		}
		// The user-changeable flag is carried over only when a list was set.
		if (paramList != null) pl.setUserChangeable(paramList.isUserChangeable());
		for (int i = 0; i < tableConst.getRowCount(); i++) {
			String name = ((String) tableConst.data.getValueAt(i, COL_NAME)).trim();
			String text = (String) tableConst.data.getValueAt(i, COL_VALUE);
			Object[] old = (Object[]) tableConst.data.getValueAt(i, COL_OLD);
			Object value;
			// Text equal to the stored text, with null matching null, keeps the original object.
			// For example, a date shown as its constant text and left alone returns the same date
			// object. Rows added in this dialog have no old entry and are always parsed.
			if (old != null && (text == null ? old[1] == null : text.equals(old[1]))) value = old[0];
			else value = Variant.parse(text, true, Types.DT_DEFAULT);
			pl.add(new Param(name, Param.CONST, value));
		}
		return pl;
	}
}
