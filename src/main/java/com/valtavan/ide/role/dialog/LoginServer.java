package com.valtavan.ide.role.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.remote.ManagerLoginRequest;
import com.valtavan.server.remote.Request;
import com.valtavan.server.remote.Response;

import java.awt.BorderLayout;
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * 用管理密码登录服务器，登录后可以上传、下载用户和应用。
 * 服务器地址记在主配置的server@url中
 */
public class LoginServer extends JDialog {
	JTextField jTFUrl = new JTextField(30);
	JPasswordField jPFPwd = new JPasswordField(30);
	JButton jBOK = new JButton(RmMsg.getMessage("ls_1"));
	JButton jBCancel = new JButton(RmMsg.getMessage("up_2"));

	public LoginServer() {
		super(ROLE.CURR, RmMsg.getMessage("mb_19"), true);
		final Element server = Utils.getChildElement(ROLE.CURR.confElement, "server");
		jTFUrl.setText(server.getAttributeValue("url"));
		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(RmMsg.getMessage("ls_2")), GM.getGBC(0, 0));
		p.add(jTFUrl, GM.getGBC(0, 1, true));
		p.add(new JLabel(RmMsg.getMessage("ls_3")), GM.getGBC(1, 0));
		p.add(jPFPwd, GM.getGBC(1, 1, true));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String url = jTFUrl.getText().trim();
				String pwd = new String(jPFPwd.getPassword());
				ManagerLoginRequest req = new ManagerLoginRequest();
				req.password = pwd;
				Response res = send(url, req);
				if (res == null) return;
				if (res.state != Response.STATE_OK) {
					JOptionPane.showMessageDialog(LoginServer.this, res.clause);
					return;
				}
				server.setAttribute("url", url);
				ROLE.CURR.pwd = pwd;
				ROLE.CURR.loginServer = true;
				dispose();
				JOptionPane.showMessageDialog(ROLE.CURR, RmMsg.getMessage("ls_4"));
			}
		});
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
		pack();
		GM.centerWindow(this);
		setVisible(true);
	}

	/**
	 * 把请求发给服务器的remoteDMServer，取回应答
	 * @param url String 服务器地址
	 * @return 连不上服务器时提示后返回null
	 */
	static Response send(String url, Request req) {
		try {
			URLConnection uc = new URL(url + "/remoteDMServer").openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());
			oos.writeObject(req);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(uc.getInputStream());
			try {
				return (Response) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(ROLE.CURR, RmMsg.getMessage("ls_11"));
			return null;
		}
	}
}
