/*
 * Edits a field Description in a modal dialog. setDescription fills the caption, format and
 * validity fields and selects the combo entry for the current edit style's type. The combo
 * listener and the configure button keep the working editStyle in step with that type.
 * getDescription builds a fresh Description from the widgets. Without a prior setDescription, the
 * result has no name or table columns.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.Calendar;
import com.valtavan.dm.Description;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.PasswordBox;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 编辑字段说明(Description)：标题、显示格式、合法性表达式和编辑风格。
 * 字段名和对应的表列由调用者设置，原样保留
 */
public class DialogDescription extends DialogBase {
	/** 没有编辑风格 */
	private static final byte NO_STYLE = 127;

	/**
	 * Passed only to the reference-list style dialog opened for type 7.
	 */
	private EditRefList refList;
	private Description description;
	/**
	 * Working style for the selected type, or null when none is configured. configStyle replaces
	 * it, the combo listener drops it, and getDescription reads it.
	 */
	private EditStyle editStyle;
	JTextField jTFCaption = new JTextField();
	JTextField jTFFormat = new JTextField();
	JTextField jTFValidity = new JTextField();
	JComboBoxEx jCBStyle = new JComboBoxEx();
	JButton jBStyle = new JButton();

	/**
	 * @param refList 下拉框编辑风格可以引用的编辑引用
	 */
	public DialogDescription(EditRefList refList) {
		super(IdeCommonMessage.get().getMessage("dialogdescription.title"), ModalityType.APPLICATION_MODAL);
		this.refList = refList;
		Vector codes = new Vector(), disps = new Vector();
		// Style type codes offered in the combo. Each display text comes from the key "editstyle."
		// plus the code, so type 3 reads "editstyle.3".
		byte[] types = {NO_STYLE, 1, 2, 3, 4, 5, 7};
		for (int i = 0; i < types.length; i++) {
			codes.add(new Byte(types[i]));
			disps.add(mm.getMessage("editstyle." + types[i]));
		}
		jCBStyle.x_setData(codes, disps);
		// The combo starts at no style, which is why the configure button also starts disabled.
		jCBStyle.x_setSelectedCodeItem(new Byte(NO_STYLE));
		jCBStyle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A style of another type is dropped when the user picks a new type.
				if (editStyle != null && editStyle.getEditStyleType() != selectedType()) editStyle = null;
				jBStyle.setEnabled(configurable(selectedType()));
			}
		});
		jBStyle.setText(mm.getMessage("dialogdescription.config"));
		jBStyle.setEnabled(false);
		jBStyle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configStyle();
			}
		});

		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(mm.getMessage("dialogdescription.caption")), GM.getGBC(1, 1));
		p.add(jTFCaption, GM.getGBC(1, 2, true));
		p.add(new JLabel(mm.getMessage("dialogdescription.format")), GM.getGBC(2, 1));
		p.add(jTFFormat, GM.getGBC(2, 2, true));
		p.add(new JLabel(mm.getMessage("dialogdescription.validity")), GM.getGBC(3, 1));
		p.add(jTFValidity, GM.getGBC(3, 2, true));
		p.add(new JLabel(mm.getMessage("dialogdescription.editstyle")), GM.getGBC(4, 1));
		JPanel style = new JPanel(new BorderLayout(3, 0));
		style.add(jCBStyle, BorderLayout.CENTER);
		style.add(jBStyle, BorderLayout.EAST);
		p.add(style, GM.getGBC(4, 2, true));
		p.add(new JPanel(), GM.getGBC(5, 1, false, true));

		getContentPane().add(p, BorderLayout.CENTER);
		setSize(420, 220);
		GM.centerWindow(this);
	}

	private byte selectedType() {
		return ((Byte) jCBStyle.x_getSelectedItem()).byteValue();
	}

	/**
	 * The password box has nothing to set, and "none" is no style.
	 */
	private static boolean configurable(byte type) {
		return type != NO_STYLE && type != 2;
	}

	void configStyle() {
		IDialogEditStyle dlg;
		// Type 2 and NO_STYLE reach the default branch and return without opening a dialog,
		// matching configurable().
		switch (selectedType()) {
		case 1:
			dlg = new DialogInputBox();
			break;
		case 3:
			dlg = new DialogDDCB(true);
			break;
		case 4:
			dlg = new DialogDDCalendar(true);
			break;
		case 5:
			dlg = new DialogRadioBox(true);
			break;
		case 7:
			dlg = new DialogDDObject(refList);
			break;
		default:
			return;
		}
		// The current style, possibly null, is the dialog's starting point.
		dlg.setEditStyle(editStyle);
		((JDialog) dlg).show();
		// The result is read once show() returns. Any other outcome leaves editStyle as it was.
		if (dlg.getOption() == JOptionPane.OK_OPTION) editStyle = dlg.getEditStyle();
	}

	/**
	 * @param desc 要编辑的说明，null时新建
	 */
	public void setDescription(Description desc) {
		// A null argument starts from an empty Description, whose name and columns getDescription
		// then copies.
		description = desc == null ? new Description() : desc;
		jTFCaption.setText(description.getCaption());
		jTFFormat.setText(description.getFormat());
		jTFValidity.setText(description.getValidity());
		// editStyle is set before the combo changes. If that change reaches the combo listener,
		// the style's own type matches the selection and the style is kept.
		editStyle = description.getEditStyle();
		jCBStyle.x_setSelectedCodeItem(new Byte(editStyle == null ? NO_STYLE : editStyle.getEditStyleType()));
		jBStyle.setEnabled(configurable(selectedType()));
	}

	/**
	 * A new Description with the edited values and the name and table columns of the one set.
	 * A calendar that was not configured is the default calendar, a password box needs no settings.
	 */
	public Description getDescription() {
		Description desc = new Description();
		if (description != null) {
			desc.setName(description.getName());
			desc.setTableCols(description.getTableCols());
		}
		desc.setCaption(text(jTFCaption));
		desc.setFormat(text(jTFFormat));
		desc.setValidity(text(jTFValidity));
		// The selected type decides the final style. Password box (2) always gets a new
		// PasswordBox. Calendar (4) with nothing configured gets a default Calendar. No style
		// gives null. Other types pass editStyle through, which is null when an input box,
		// drop-down or radio style was picked but never configured.
		EditStyle es = editStyle;
		byte type = selectedType();
		if (type == 2) es = new PasswordBox();
		else if (type == 4 && es == null) es = new Calendar();
		else if (type == NO_STYLE) es = null;
		desc.setEditStyle(es);
		return desc;
	}

	private static String text(JTextField tf) {
		String s = tf.getText();
		// An empty field becomes null, so the property is cleared rather than set to "".
		// Whitespace is kept as typed.
		return s == null || s.length() == 0 ? null : s;
	}
}
