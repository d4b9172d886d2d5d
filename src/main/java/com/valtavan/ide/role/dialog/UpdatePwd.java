/*
 * Reads old, new and confirmed passwords. On OK it checks that new equals confirm, then sends a
 * ModifyPwdRequest to the server URL that LoginServer stored in the config. Only on success is
 * ROLE.CURR.pwd replaced and the dialog closed.
 */
package com.valtavan.ide.role.dialog;

import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.remote.ModifyPwdRequest;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * 修改已登录服务器的管理密码
 */
public class UpdatePwd extends RmDialog {
	JPasswordField jPFOld = new JPasswordField(20);
	JPasswordField jPFNew = new JPasswordField(20);
	JPasswordField jPFConfirm = new JPasswordField(20);

	public UpdatePwd() {
		super(RmMsg.getMessage("mb_21"));
		addRow(0, "up_3", jPFOld);
		addRow(1, "up_4", jPFNew);
		addRow(2, "up_5", jPFConfirm);
		showDialog();
	}

	void ok() {
		ModifyPwdRequest req = new ModifyPwdRequest();
		req.oldPwd = new String(jPFOld.getPassword());
		req.password = new String(jPFNew.getPassword());
		// A mismatch keeps the dialog open and sends nothing. Two empty new fields count as
		// matching.
		if (!req.password.equals(new String(jPFConfirm.getPassword()))) {
			JOptionPane.showMessageDialog(this, RmMsg.getMessage("up_6"));
			return;
		}
		// The URL is read from the config on each call, using the value LoginServer.ok saved.
		String url = Utils.getChildElement(ROLE.CURR.confElement, "server").getAttributeValue("url");
		if (send(url, req) == null) return;
		ROLE.CURR.pwd = req.password;
		dispose();
		JOptionPane.showMessageDialog(ROLE.CURR, RmMsg.getMessage("up_7"));
	}
}
