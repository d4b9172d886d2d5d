/*
 * Shows JVM memory figures from Runtime in four read-only fields. A Swing timer calls refresh once
 * a second while the dialog is shown. The GC button requests a collection and refreshes at once.
 * show() starts the timer, and both the close button and closing the window stop it, so a reused
 * instance refreshes only while open.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * 内存窗口：显示虚拟机的最大、已分配、已用和空闲内存，每秒刷新，可以回收垃圾。
 * 一个实例由GV.dialogMemory保存重复使用
 */
public class DialogMemory extends JDialog {
	private MessageManager mm = IdeCommonMessage.get();
	JTextField jTFMax = new JTextField();
	JTextField jTFTotal = new JTextField();
	JTextField jTFUsed = new JTextField();
	JTextField jTFFree = new JTextField();
	JButton jBGC = new JButton();
	JButton jBClose = new JButton();
	private Timer timer;

	public DialogMemory() {
		setTitle(mm.getMessage("dialogmemory.title"));
		setModal(false);
		JPanel p = new JPanel(new GridBagLayout());
		addRow(p, 1, "dialogmemory.max", jTFMax);
		addRow(p, 2, "dialogmemory.total", jTFTotal);
		addRow(p, 3, "dialogmemory.used", jTFUsed);
		addRow(p, 4, "dialogmemory.free", jTFFree);
		jBGC.setText(mm.getMessage("dialogmemory.gc"));
		jBGC.setMnemonic('G');
		jBGC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.gc();
				refresh();
			}
		});
		jBClose.setText(mm.getMessage("button.close"));
		jBClose.setMnemonic('C');
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The timer is stopped before dispose so it does not keep calling refresh for a
				// hidden dialog.
				timer.stop();
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBGC);
		buttons.add(jBClose);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				timer.stop();
			}
		});
		setSize(320, 200);
		GM.centerWindow(this);
		GM.setDialogDefaultButton(this, jBClose, jBClose);
	}

	private void addRow(JPanel p, int row, String key, JTextField field) {
		// The fields only display figures and are right-aligned so the numbers line up.
		field.setEditable(false);
		field.setHorizontalAlignment(JTextField.RIGHT);
		p.add(new JLabel(mm.getMessage(key)), GM.getGBC(row, 1));
		p.add(field, GM.getGBC(row, 2, true));
	}

	/**
	 * Figures in kilobytes, e.g. 1048576 bytes show as "1,024 KB".
	 */
	void refresh() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory(), free = rt.freeMemory();
		jTFMax.setText(kb(rt.maxMemory()));
		jTFTotal.setText(kb(total));
		// Used is allocated minus free. Max can exceed total because the heap may still grow.
		jTFUsed.setText(kb(total - free));
		jTFFree.setText(kb(free));
	}

	private static String kb(long bytes) {
		// Integer division truncates, so 1536 bytes shows as "1 KB". The digit grouping follows
		// the default locale.
		return String.format("%,d KB", new Object[] {new Long(bytes / 1024)});
	}

	/**
	 * Shows the figures of now and keeps them fresh while the window is open. Callers open it with
	 * show(), which setVisible(true) also reaches.
	 */
	public void show() {
		// Refreshing first fills the fields before the timer's first tick a second later.
		refresh();
		timer.start();
		super.show();
	}
}
