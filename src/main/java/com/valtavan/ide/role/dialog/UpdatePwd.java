package com.valtavan.ide.role.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.remote.ModifyPwdRequest;
import com.valtavan.server.remote.Response;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * 修改已登录服务器的管理密码
 */
public class UpdatePwd extends JDialog {
	JPasswordField jPFOld = new JPasswordField(20);
	JPasswordField jPFNew = new JPasswordField(20);
	JPasswordField jPFConfirm = new JPasswordField(20);
	JButton jBOK = new JButton(RmMsg.getMessage("up_1"));
	JButton jBCancel = new JButton(RmMsg.getMessage("up_2"));

	public UpdatePwd() {
		super(ROLE.CURR, RmMsg.getMessage("mb_21"), true);
		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(RmMsg.getMessage("up_3")), GM.getGBC(0, 0));
		p.add(jPFOld, GM.getGBC(0, 1, true));
		p.add(new JLabel(RmMsg.getMessage("up_4")), GM.getGBC(1, 0));
		p.add(jPFNew, GM.getGBC(1, 1, true));
		p.add(new JLabel(RmMsg.getMessage("up_5")), GM.getGBC(2, 0));
		p.add(jPFConfirm, GM.getGBC(2, 1, true));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String pwd = new String(jPFNew.getPassword());
				if (!pwd.equals(new String(jPFConfirm.getPassword()))) {
					JOptionPane.showMessageDialog(UpdatePwd.this, RmMsg.getMessage("up_6"));
					return;
				}
				ModifyPwdRequest req = new ModifyPwdRequest();
				req.oldPwd = new String(jPFOld.getPassword());
				req.password = pwd;
				String url = Utils.getChildElement(ROLE.CURR.confElement, "server").getAttributeValue("url");
				Response res = LoginServer.send(url, req);
				if (res == null) return;
				if (res.state != Response.STATE_OK) {
					JOptionPane.showMessageDialog(UpdatePwd.this, res.clause);
					return;
				}
				ROLE.CURR.pwd = pwd;
				dispose();
				JOptionPane.showMessageDialog(ROLE.CURR, RmMsg.getMessage("up_7"));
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
}
