/*
 * Modal dialog that lists the .xml files of one folder, sorted by name, and returns the chosen
 * file name without its folder. The folder comes from the owning DialogParamInput:
 * getDefineDir(false) at construction and getDefineDir(true) when the folder button is pressed,
 * and a null or empty answer to the button leaves the current list unchanged. OK requires a
 * selection; the caller reads getOption and getDefine after the dialog closes.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.GM;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * 选择统计图参数定义文件：列出定义文件夹中的xml文件，可以改选文件夹
 */
public class DialogSelectParamDefine extends JDialog implements ActionListener {

	/**
	 * Kept so the folder button can ask the same owner for a new folder.
	 */
	private DialogParamInput owner;
	private int option = JOptionPane.CANCEL_OPTION;
	private String define;

	private JLabel dirLabel = new JLabel();
	private JList fileList = new JList();
	private JButton dirButton, okButton, cancelButton;

	public DialogSelectParamDefine(DialogParamInput owner) {
		super(owner, "选择参数定义文件", true);
		this.owner = owner;
		setSize(400, 350);

		dirButton = createButton("文件夹(D)", 'D');
		okButton = createButton("确定(O)", 'O');
		cancelButton = createButton("取消(C)", 'C');
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click on an item goes through okButton, so the same selection check and
				// result handling apply.
				if (e.getClickCount() == 2 && fileList.getSelectedValue() != null) {
					okButton.doClick();
				}
			}
		});

		JPanel top = new JPanel(new BorderLayout());
		top.add(dirLabel, BorderLayout.CENTER);
		top.add(dirButton, BorderLayout.EAST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(fileList), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		GM.setDialogDefaultButton(this, okButton, cancelButton);

		// Without a stored folder the owner asks for one first.
		listFiles(owner.getDefineDir(false));
		setLocationRelativeTo(owner);
	}

	private JButton createButton(String caption, char mnemonic) {
		JButton btn = new JButton(caption);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.setMnemonic(mnemonic);
		btn.addActionListener(this);
		return btn;
	}

	/**
	 * 列出文件夹中的定义文件（*.xml），按名称排序
	 */
	private void listFiles(String dir) {
		String[] names = null;
		// A null or empty folder skips the listing; File.list also returns null when the path is
		// not a readable directory, and both cases end as an empty list.
		if (dir != null && dir.length() > 0) {
			dirLabel.setText(dir);
			names = new File(dir).list((d, name) -> name.toLowerCase().endsWith(".xml"));
		}
		if (names == null) {
			names = new String[0];
		}
		Arrays.sort(names);
		fileList.setListData(names);
		// The first file is preselected so OK works without a click; with no files nothing is
		// selected and OK shows a message instead of closing.
		if (names.length > 0) {
			fileList.setSelectedIndex(0);
		}
	}

	public int getOption() {
		return option;
	}

	/**
	 * 选中的定义文件名，不含文件夹
	 */
	public String getDefine() {
		return define;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == dirButton) {
			String dir = owner.getDefineDir(true);
			if (dir != null && dir.length() > 0) {
				listFiles(dir);
			}
		} else if (src == okButton) {
			define = (String) fileList.getSelectedValue();
			if (define == null) {
				JOptionPane.showMessageDialog(this, "请选择参数定义文件!");
				return;
			}
			option = JOptionPane.OK_OPTION;
			dispose();
		} else if (src == cancelButton) {
			dispose();
		}
	}
}
