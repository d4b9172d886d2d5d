/*
 * Builds a panel with a label and one checkbox for each role defined in the open application. A
 * box is ticked when the given list holds that role's id. Ticking or clearing a box adds or
 * removes the id in that same list. It then enables save and asks each table of the current main
 * panel to update the roles of its selected rows. A null list gives an empty panel.
 */
package com.valtavan.ide.role;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.Role;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RolePanel extends JPanel {
	//角色勾选面板
	public RolePanel(final ArrayList roles) {
		if(roles==null)return;
		this.setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc = GM.getGBC(0,0);
		p.add(new JLabel(RmMsg.getMessage("rp_1")),gbc);
		ArrayList allRoles = ROLE.APP.roles.getRoles().getRoles();
		for(int i=0; i<allRoles.size(); i++){
			Role r = (Role)allRoles.get(i);
			final JCheckBox jcb = new JCheckBox();
			// Index i+1 places each checkbox after the label, which uses index 0.
			gbc = GM.getGBC(i+1, 0, true);
			jcb.setSelected(containsRole(r.getRoleId(), roles));
			jcb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(jcb.isSelected()) {
						// The checkbox text is the role id, set just below, so the shared list
						// gains or loses that id.
						roles.add(jcb.getText());
					} else {
						roles.remove(jcb.getText());
					}
					refreshButtons();
				}
				
				private void refreshButtons() {
					ButtonFactory.changeBut(ButtonFactory.iSAVE, true);//设置保存按钮有效
					MainPanel mp = ROLE.APP.rightPanel.mainPanel;
					if(mp.userTable!=null){
						mp.userTable.changeSelectRowRoles();
					}
					if(mp.dataSourceTable!=null){
						mp.dataSourceTable.changeSelectRowRoles();
					}
					if(mp.tableObjectTable!=null){
						mp.tableObjectTable.changeSelectRowRoles();
					}
					// With rows selected in the values table, only that table is updated;
					// otherwise the parameter and constant tables are all updated together.
					if(mp.valuesTable!=null && mp.valuesTable.getSelectedRows().length>0){
						mp.valuesTable.changeSelectRowRoles();
					}else{//批量修改
						if(mp.paramTable!=null){
							mp.paramTable.changeSelectRowRoles();
						}
						if(mp.constantFloatTable!=null){
							mp.constantFloatTable.changeSelectRowRoles();
						}
						if(mp.constantIntTable!=null){
							mp.constantIntTable.changeSelectRowRoles();
						}
						if(mp.constantDateTable!=null){
							mp.constantDateTable.changeSelectRowRoles();
						}
						if(mp.constantPmtTable!=null){
							mp.constantPmtTable.changeSelectRowRoles();
						}
						if(mp.constantRecordTable!=null){
							mp.constantRecordTable.changeSelectRowRoles();
						}
						if(mp.constantSeriesTable!=null){
							mp.constantSeriesTable.changeSelectRowRoles();
						}
					}
					if(mp.constantDataStructTable!=null){
						mp.constantDataStructTable.changeSelectRowRoles();
					}
				}
			});
			// The text is set before the box can be clicked, so the listener always reads a role
			// id.
			jcb.setText(r.getRoleId());
			p.add(jcb,gbc);
		}
		this.add(p,BorderLayout.NORTH);
	}

	private boolean containsRole(String roleId, ArrayList roles) {
		for(int i=0; i<roles.size(); i++){
			// Elements are compared by their string form, so any object whose toString equals the
			// id counts as a match.
			if(roles.get(i).toString().equals(roleId))return true;
		}
		return false;
	}
}
