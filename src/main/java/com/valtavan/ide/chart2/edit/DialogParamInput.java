/*
 * Edits chart parameter values in a modal dialog. New builds an input panel from a chosen
 * parameter definition file, open reads a saved values file and loads its definition, and save
 * writes the panel's values back. Preferences store the last browsing directory under "dir" and
 * the definition directory under "defdir". New and open replace the panel outright, and
 * currentFileName is the save target.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.chartengine.params.PVUtil;
import com.valtavan.chartengine.params.ParamValues;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DialogParamInput extends JDialog implements ActionListener {

	private ParamInputPanel paramPanel;
	private JButton newButton, openButton, saveButton, closeButton;
	
	/**
	 * Null after new, so the next save asks for a path before writing.
	 */
	private String currentFileName;	// 统计图参数的文件名

	/**
	 * Static so getDefinePathName can read "defdir" without an instance.
	 */
	static Preferences prefs = 
					Preferences.userRoot().node("/com/raqsoft/pvs");

	public DialogParamInput(Frame parent) {
		super(parent, true);
		setTitle("绘图参数编辑");
		setSize(800, 550);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Any disposal of the dialog ends the whole process.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});

		newButton = createButton("新建(N)", 'N');
		openButton = createButton("打开(O)", 'O');
		saveButton = createButton("保存(S)", 'S');
		closeButton = createButton("关闭(C)", 'C');
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(newButton);
		p.add(openButton);
		p.add(saveButton);
		p.add(closeButton);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(p, BorderLayout.SOUTH);
		
		// Starts with an empty definition list; save stays disabled until new or open installs a
		// real one.
		paramPanel = new ParamInputPanel(this, new ParamInfoList());
		contentPane.add(paramPanel);
		
		GM.setDialogDefaultButton(this, saveButton, closeButton);

		// The dialog is modal, so show() blocks here until it is hidden.
		show();
		
		saveButton.setEnabled(false);
	}

	private JButton createButton(String caption, char mnemonic) {
		JButton btn = new JButton(caption);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.addActionListener(this);
		btn.setMnemonic(mnemonic);
		return btn;
	}

	public void actionPerformed(ActionEvent e) {
		Object button = e.getSource();
		if (button.equals(newButton)) {
			// New: the chosen definition name is resolved against the stored "defdir" and loaded
			// into a fresh panel.
			DialogSelectParamDefine dialog = new DialogSelectParamDefine(this);
			dialog.show();
			if(dialog.getOption() == JOptionPane.OK_OPTION) {
				String define = dialog.getDefine();
				ParamInfoList pil = null;
				InputStream is = null;
				try {
					is = new FileInputStream(getDefinePathName(define));
					pil = PVUtil.loadParamDefine(is);
				} catch (Throwable t) {
					GM.showException(t);
				} finally {
					// If opening the stream failed, is is still null and close() throws; the empty
					// catch absorbs that.
					try {
						is.close();
					} catch (Exception e2) {}
				}
				// The panel is swapped only when loading succeeded; on failure the old panel and
				// currentFileName stay as they were.
				if (pil != null) {
					getContentPane().remove(paramPanel);
					paramPanel = new ParamInputPanel(this, pil);
					paramPanel.setDefineFileName(define);
					getContentPane().add(paramPanel);
					saveButton.setEnabled(true);
					
					currentFileName = null;
					pack();
				}
			}
		} else if (button.equals(openButton)) {
			// Open: reads the values file, then finds its definition file by the name stored
			// inside it.
			File file = GM.dialogSelectFile("pvs", prefs.get("dir", ""), 
					"打开参数文件", "");
			if (file == null) return;
			// Stores GV.lastDirectory as the starting directory for the next file dialog.
			prefs.put("dir", GV.lastDirectory);
			
			try {
				ParamValues pvs = ParamValues.read(file.getAbsolutePath());
				ParamInfoList pil = null;
				InputStream istream = null;
				try {
					// Tries the remembered definition directory first (getDefineDir(false) prompts
					// only when none is stored), then asks for another directory and tries once
					// more.
					File f = new File(new StringBuffer(String.valueOf(getDefineDir(false)))
							.append(File.separator)
							.append(pvs.getDefineFileName()).toString());
					if (!f.exists()) {
						String defDir = getDefineDir(true);
						f = new File(new StringBuffer(String.valueOf(defDir))
								.append(File.separator)
								.append(pvs.getDefineFileName()).toString());
					}
					if (!f.exists()) {
						throw new Exception("找不到参数定义文件" + pvs.getDefineFileName());
					}
					istream = new FileInputStream(f);
					pil = pvs.toParamInfoList(istream);
				} catch (Exception e2) {
					GM.showException(e2);
				} finally {
					try {
						istream.close();
					} catch (Throwable t) {}
				}
				// Any load error leaves the current panel and save target unchanged.
				if (pil == null) return;
				
				getContentPane().remove(paramPanel);
				paramPanel = new ParamInputPanel(this, pil);
				paramPanel.setDefineFileName(pvs.getDefineFileName());
				getContentPane().add(paramPanel);
				saveButton.setEnabled(true);
				currentFileName = file.getAbsolutePath();
				pack();
			} catch (Exception e2) {
				GM.showException(e2);
			}
		} else if (button.equals(saveButton)) {
			File f;
			// Only the first save after new asks for a path; later saves overwrite the same file
			// without asking.
			if (currentFileName == null) {
				f = GM.dialogSelectFile("pvs", prefs.get("dir", ""), "保存", 
										"");
	
				if (f == null) return;
				currentFileName = f.getAbsolutePath();
				prefs.put("dir", GV.lastDirectory);
			}
			if (currentFileName != null) {
				try {
					ParamValues pvs = paramPanel.getParamValues();
					pvs.writeToFile(currentFileName);
				} catch (Exception e2) {
					GM.showException(e2);
				}
			}
		} else if (button.equals(closeButton)) {
			dispose();
			System.exit(0);
		}
	}
	

	/**
	 * With isSelect true it always prompts; with false it uses the stored "defdir" and prompts
	 * only when that is empty. A non-empty chosen directory replaces the stored one.
	 */
	public String getDefineDir(boolean isSelect) {
		String def = "";
		if(isSelect){
			def = GM.dialogSelectDirectory("", null, "选择统计图参数定义文件夹",
					this);
			if (def != null && def.length() > 0) {
				prefs.put("defdir", def);
			}
		}else{
			def = prefs.get("defdir", "");
			if (def.length() == 0) {
				def = GM.dialogSelectDirectory("", null, "选择统计图参数定义文件夹", this);
				if (def != null && def.length() > 0) {
					prefs.put("defdir", def);
				}
			}
		}
		return def;
	}
	
	/**
	 * For example, with "defdir" set to "/defs" and file "bar.xml" on a system whose separator is
	 * "/", the result is "/defs/bar.xml"; with no stored "defdir" it is "/bar.xml".
	 */
	public static String getDefinePathName(String file) {
		String dir = prefs.get("defdir", "");
		dir = new StringBuffer(dir).append(File.separator).toString();
		return new StringBuffer(dir).append(file).toString();
	}
	
}
