/*
 * Asks for a server URL and the manager password, then sends a ManagerLoginRequest through
 * RmDialog.send. Only after a successful reply does it store the URL in the config's server
 * element and record the password and the logged-in flag on ROLE.CURR, where UpdatePwd later reads
 * them.
 */
package com.valtavan.ide.role.dialog;

import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.remote.ManagerLoginRequest;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * 用管理密码登录服务器，登录后可以上传、下载用户和应用。
 * 服务器地址记在主配置的server@url中
 */
public class LoginServer extends RmDialog {
	JTextField jTFUrl = new JTextField(30);
	JPasswordField jPFPwd = new JPasswordField(30);
	/**
	 * Field initialisers run before the constructor body, so this element exists (created if
	 * absent) before the URL field is filled. ROLE.CURR must already be set.
	 */
	Element server = Utils.getChildElement(ROLE.CURR.confElement, "server");

	public LoginServer() {
		super(RmMsg.getMessage("mb_19"));
		jTFUrl.setText(server.getAttributeValue("url"));
		addRow(0, "ls_2", jTFUrl);
		addRow(1, "ls_3", jPFPwd);
		showDialog();
	}

	void ok() {
		String url = jTFUrl.getText().trim();
		ManagerLoginRequest req = new ManagerLoginRequest();
		req.password = new String(jPFPwd.getPassword());
		// send has already shown the error. The dialog stays open for a retry and nothing is
		// saved.
		if (send(url, req) == null) return;
		server.setAttribute("url", url);
		ROLE.CURR.pwd = req.password;
		ROLE.CURR.loginServer = true;
		dispose();
		JOptionPane.showMessageDialog(ROLE.CURR, RmMsg.getMessage("ls_4"));
	}
}
