/*
 * Shows the view for one tree node: a MainPanel with that node's tables on the left and a
 * RolePanel of role checkboxes on the right, in a split pane. The roles shown at first come from
 * the last row of the table that matches the node's kind. For user and data-source nodes the kind
 * is found by the node's text. For other nodes it is found by the SpaceTreeNode type code.
 * refreshRoles swaps in a new RolePanel for another role list and keeps the divider where it is.
 */
package com.valtavan.ide.role;

import com.valtavan.ide.role.tree.RmTree;
import com.valtavan.ide.role.tree.SpaceTreeNode;
import com.valtavan.server.EntryControl;
import com.valtavan.server.User;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class RightPanel extends JPanel {
	public MainPanel mainPanel; //当前展示主窗口
	public RolePanel rolePanel; //显示角色面板
	JSplitPane splitPane = new JSplitPane();
	
	public RightPanel(DefaultMutableTreeNode node) {
		setLayout(new BorderLayout());
		// This must come before getRolesOf, which reads the tables of mainPanel.
		mainPanel = new MainPanel(node); //创建主面板
		
		splitPane.setLeftComponent(mainPanel);
		rolePanel = new RolePanel(getRolesOf(node));
		splitPane.setRightComponent(new JScrollPane(rolePanel));
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(6);
		// The role panel starts 600 pixels from the left edge.
		splitPane.setDividerLocation(600);
		splitPane.setContinuousLayout(true);
		add(splitPane);
	}
	
	/**
	 * Returns null for a null node, an empty table, a node that is neither named user or data
	 * source nor a SpaceTreeNode, or an unhandled type code; RolePanel then shows nothing.
	 */
	private ArrayList getRolesOf(DefaultMutableTreeNode node) {
		if(node==null)return null;
		int count = 0;
		if (RmTree.NODE_USER.equals(node.toString())) {
			// Only the last row is read: with 3 rows, row index 2 is used.
			count = mainPanel.userTable.getRowCount();
			if(count>0)
				return ((User)mainPanel.userTable.getModel().getValueAt(count-1, 5)).getRoles();
        } else if (RmTree.NODE_DS.equals(node.toString())) {
            count = mainPanel.dataSourceTable.getRowCount();
            if(count>0)
            	return (ArrayList)mainPanel.dataSourceTable.getModel().getValueAt(count-1, 3);
        } else {
	        SpaceTreeNode spaceNode = null;
    		try{
    			spaceNode = (SpaceTreeNode)node;
    		}catch(Exception x){
    			// A node that is not a SpaceTreeNode yields no roles instead of an error.
    			return null;
    		}
	        // Types 0 and 4 are matched but return no roles.
	        if(spaceNode.type==0){//根
	        }else if(spaceNode.type==2){//表对象
            	count = mainPanel.constantDataStructTable.getRowCount();
            	if(count>0){
                	// For every space table, column 4 holds an array whose first element is the
                	// EntryControl that carries the roles.
                	Object os[] = (Object[])mainPanel.constantDataStructTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
            	}
	        }else if(spaceNode.type==3){//参数
               	count = mainPanel.paramTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.paramTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }else if(spaceNode.type==4){//数组值对象
            }else if(spaceNode.type==5){//整数值对象
               	count = mainPanel.constantIntTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.constantIntTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }else if(spaceNode.type==6){//浮点数值对象
               	count = mainPanel.constantFloatTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.constantFloatTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }else if(spaceNode.type==10){//日期值对象
               	count = mainPanel.constantDateTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.constantDateTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }else if(spaceNode.type==7){//序列值对象
               	count = mainPanel.constantSeriesTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.constantSeriesTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }else if(spaceNode.type==8){//纪录值对象
               	count = mainPanel.constantRecordTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.constantRecordTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }else if(spaceNode.type==9){//表格值对象
               	count = mainPanel.constantPmtTable.getRowCount();
               	if(count>0){
                	Object os[] = (Object[])mainPanel.constantPmtTable.getModel().getValueAt(count-1, 4);
                	EntryControl ec = (EntryControl)os[0];
            		return ec.getRoles();
               	}
            }
        }
		return null;
	}
	
	/**
	 * 更新角色面板
	 * @param roles
	 */
	public void refreshRoles(ArrayList roles){
		rolePanel = new RolePanel(roles);
		splitPane.setRightComponent(new JScrollPane(rolePanel));
		// Setting the divider to its own current value keeps it in place after the right side is
		// replaced.
		splitPane.setDividerLocation(splitPane.getDividerLocation());		
		ROLE.CURR.show();		
	}
}
