/*
 * Base for the role manager's modal dialogs, owned by ROLE.CURR. A subclass constructor adds rows
 * with addRow and calls showDialog last; because the dialog is modal, that call returns only once
 * the dialog closes. OK calls the subclass's ok(), which must dispose the dialog itself on
 * success, while Cancel just disposes. send posts a serialised Request to the server and returns
 * its Response, or null after telling the user why.
 */
package com.valtavan.ide.role.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.remote.Request;
import com.valtavan.server.remote.Response;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 角色管理器的模式对话框：左边标签右边输入的若干行，下面确定、取消按钮
 */
abstract class RmDialog extends JDialog {
	JPanel panel = new JPanel(new GridBagLayout());
	JButton jBOK = new JButton(RmMsg.getMessage("ls_1"));
	JButton jBCancel = new JButton(RmMsg.getMessage("up_2"));

	RmDialog(String title) {
		// Modal is true, so setVisible in showDialog blocks. Anything a constructor does after
		// showDialog runs only after the dialog has closed.
		super(ROLE.CURR, title, true);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	/**
	 * 在第row行加上标签和输入组件
	 */
	void addRow(int row, String labelKey, Component c) {
		// Labels go in column 0 and inputs in column 1 of the given row.
		panel.add(new JLabel(RmMsg.getMessage(labelKey)), GM.getGBC(row, 0));
		panel.add(c, GM.getGBC(row, 1, true));
	}

	/**
	 * 居中显示，关闭后返回
	 */
	void showDialog() {
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
		pack();
		GM.centerWindow(this);
		setVisible(true);
	}

	/**
	 * 按下确定按钮，处理完后自己关闭对话框
	 */
	abstract void ok();

	/**
	 * 把请求发给服务器的remoteDMServer，取回应答；失败时提示原因
	 * @param url String 服务器地址
	 * @return 成功时返回应答，否则返回null
	 */
	Response send(String url, Request req) {
		Response res;
		try {
			URLConnection uc = new URL(url + "/remoteDMServer").openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			// The request is fully written and the stream closed before getInputStream is called,
			// so the whole request is sent before the reply is read.
			ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());
			try {
				oos.writeObject(req);
			} finally {
				oos.close();
			}
			ObjectInputStream ois = new ObjectInputStream(uc.getInputStream());
			try {
				res = (Response) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, RmMsg.getMessage("ls_11"));
			return null;
		}
		// The server's own rejection text in clause is shown as is, and the caller gets null just
		// as for a transport failure.
		if (res.state != Response.STATE_OK) {
			JOptionPane.showMessageDialog(this, res.clause);
			return null;
		}
		return res;
	}
}
