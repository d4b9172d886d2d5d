/*
 * Builds the editing panel shown for one selected tree node, choosing its content from the node's
 * position, its text and, for space nodes, a numeric type code. Plain nodes get a label or a
 * single table in a scroll pane; data space nodes get a vertical split pane with a definition
 * table above and a value table below, filled by refreshValues. The value table's four buttons
 * edit the selected ValueControl's role list and value list at the same index, so both lists stay
 * in step. saveTable pushes any half-finished cell edit into its table's model.
 */
package com.valtavan.ide.role;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.ide.role.table.ConstantDataStructTable;
import com.valtavan.ide.role.table.ConstantDateTable;
import com.valtavan.ide.role.table.ConstantFloatTable;
import com.valtavan.ide.role.table.ConstantIntTable;
import com.valtavan.ide.role.table.ConstantPmtTable;
import com.valtavan.ide.role.table.ConstantRecordTable;
import com.valtavan.ide.role.table.ConstantSeriesTable;
import com.valtavan.ide.role.table.DataSourceTable;
import com.valtavan.ide.role.table.ParamTable;
import com.valtavan.ide.role.table.RoleTable;
import com.valtavan.ide.role.table.TableObjectTable;
import com.valtavan.ide.role.table.UserTable;
import com.valtavan.ide.role.table.ValuesTable;
import com.valtavan.ide.role.tree.RmTree;
import com.valtavan.ide.role.tree.SpaceTreeNode;
import com.valtavan.server.RoleSet;
import com.valtavan.server.ValueControl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class MainPanel extends JPanel {
	/**
	 * The constructor sets the top component and refreshValues sets the bottom one, so the pane
	 * only shows values once refreshValues has run.
	 */
	private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	/**
	 * Each table field is created only by the constructor branch for its node, so most stay null;
	 * saveTable checks every one for null before use.
	 */
	public ConstantDataStructTable constantDataStructTable; //常量数据结构表格

	public ConstantIntTable constantIntTable;
	
	public ConstantDateTable constantDateTable;

	public ConstantFloatTable constantFloatTable;

	public ConstantSeriesTable constantSeriesTable;

	public ConstantRecordTable constantRecordTable;

	public ConstantPmtTable constantPmtTable;
	
	public DataSourceTable dataSourceTable;
	
	public TableObjectTable tableObjectTable;
	
	public ParamTable paramTable;

	public RoleTable roleTable;

	public UserTable userTable;

	public ValuesTable valuesTable;

	/**
	 * Buttons are recreated on every refreshValues call, so these fields always hold the set
	 * currently on screen.
	 */
	public JButton addBut, delBut, upBut, downBut;

	/**
	 * Shared layout instance: label branches use it for the whole panel, while refreshValues uses
	 * it for the button column and changes its alignment.
	 */
	private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();

	/**
	 * Dispatch order matters: the root check comes first, then fixed node names, and anything else
	 * is cast to SpaceTreeNode and chosen by type.
	 */
	public MainPanel(DefaultMutableTreeNode node) {
		this.setLayout(new BorderLayout());
		// A null node or level 0, the tree root, shows only a label with the application's name
		// attribute.
		if (node == null || node.getLevel() == 0) {
			this.setLayout(verticalLayout);
			JLabel jl = new JLabel(RmMsg.getMessage("mp_1")
					+ ROLE.APP.appXml.getAttribute("name").getValue());
			this.add(jl);
		}

		else if (RmTree.NODE_ROLE.equals(node.toString())) {
			roleTable = new RoleTable();
			JScrollPane jsp = new JScrollPane(roleTable);
			this.add(jsp);
		}else if(RmTree.NODE_USER.equals(node.toString())){
			userTable = new UserTable();
			JScrollPane jsp = new JScrollPane(userTable);
			this.add(jsp);
		}
		else if(RmTree.NODE_DS.equals(node.toString())){
			dataSourceTable = new DataSourceTable();
			JScrollPane jsp = new JScrollPane(dataSourceTable);
			this.add(jsp);
		}
		else if(RmTree.NODE_SPACES.equals(node.toString())){
			this.setLayout(verticalLayout);
			JLabel jl = new JLabel(RmMsg.getMessage("mp_2"));
			this.add(jl);
		}
		else {
			// Any node not matched above is assumed to be a SpaceTreeNode. A type with no branch
			// here, such as 1, leaves the panel empty.
			SpaceTreeNode spaceNode = (SpaceTreeNode) node;
			if (spaceNode.type == 0) {
				this.setLayout(verticalLayout);
				JLabel jl = new JLabel(RmMsg.getMessage("mp_3") + spaceNode.toString());
				this.add(jl);
			} 
			else if (spaceNode.type == 2) {
				constantDataStructTable = new ConstantDataStructTable();
				splitPane.setLeftComponent(new JScrollPane(constantDataStructTable));
				
				ValueControl vc = null;
				// The initial value list comes from the table's last row. Column 4 holds an
				// Object[] whose element 1 is the ValueControl. With 3 rows this reads
				// getValueAt(2, 4).
				int count = constantDataStructTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantDataStructTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				// With an empty table vc stays null, so the lower half shows an empty value table
				// with no heading.
				refreshValues(vc);				
			} 
			else if (spaceNode.type == 3) {
				paramTable = new ParamTable();
				splitPane.setLeftComponent(new JScrollPane(paramTable));
				
				ValueControl vc = null;
				int count = paramTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) paramTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);
			} 
			else if (spaceNode.type == 4) {
				this.setLayout(verticalLayout);
				JLabel jl = new JLabel(RmMsg.getMessage("mp_4")
						+ spaceNode.getParent().toString() + ")");
				this.add(jl);
			} 
			
			else if (spaceNode.type == 5) {
				constantIntTable = new ConstantIntTable();
				splitPane.setLeftComponent(new JScrollPane(constantIntTable));
				
				ValueControl vc = null;
				int count = constantIntTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantIntTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);
			} 
			else if (spaceNode.type == 10) {
				constantDateTable = new ConstantDateTable();
				splitPane.setLeftComponent(new JScrollPane(constantDateTable));
				
				ValueControl vc = null;
				int count = constantDateTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantDateTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);				
			} 
			
			else if (spaceNode.type == 6) {
				constantFloatTable = new ConstantFloatTable();
				splitPane.setLeftComponent(new JScrollPane(constantFloatTable));
				
				ValueControl vc = null;
				int count = constantFloatTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantFloatTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);
			}
			
			else if (spaceNode.type == 7) {
				constantSeriesTable = new ConstantSeriesTable();
				splitPane.setLeftComponent(new JScrollPane(constantSeriesTable));
				
				ValueControl vc = null;
				int count = constantSeriesTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantSeriesTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);
			} 
		
			else if (spaceNode.type == 8) {
				constantRecordTable = new ConstantRecordTable();
				splitPane.setLeftComponent(new JScrollPane(constantRecordTable));
				
				ValueControl vc = null;
				int count = constantRecordTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantRecordTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);
			} 
			
			else if (spaceNode.type == 9) {
				constantPmtTable = new ConstantPmtTable();
				splitPane.setLeftComponent(new JScrollPane(constantPmtTable));
				
				ValueControl vc = null;
				int count = constantPmtTable.getRowCount();
				if(count > 0){
					Object[] os = (Object[]) constantPmtTable.getModel().getValueAt(count - 1, 4);
					vc = (ValueControl)os[1];
				}
				refreshValues(vc);
			} 
		}
	}

	/**
	 * 刷新右边的参数值表格
	 * 
	 * @param vc
	 */
	public void refreshValues(ValueControl vc) {
		// Each call builds new buttons and a new bottom component, replacing whatever bottom
		// component the split pane held.
		addBut = new JButton(RmMsg.getMessage("mb_12"));
		delBut = new JButton(RmMsg.getMessage("mb_13"));
		upBut = new JButton(RmMsg.getMessage("mb_14"));
		downBut = new JButton(RmMsg.getMessage("mb_15"));

		JPanel values = new JPanel();
		values.setLayout(new BorderLayout());
		// The heading naming the ValueControl appears only when there is one; the table is built
		// even for null.
		if (vc != null) {
			values.add(new JLabel(RmMsg.get().getMessage("mp_5", vc.getName())), BorderLayout.NORTH);
		}
		valuesTable = new ValuesTable(vc);
		values.add(new JScrollPane(valuesTable), BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		// Alignment 0 is set on the shared layout object, which also affects any container already
		// using it.
		verticalLayout.setAlignment(0);
		buttons.setLayout(verticalLayout);
		buttons.add(addBut);
		buttons.add(delBut);
		buttons.add(upBut);
		buttons.add(downBut);
		values.add(buttons, BorderLayout.EAST);

		splitPane.setRightComponent(values);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(1);
		// The divider is placed 450 pixels from the top, with a 1-pixel divider.
		splitPane.setDividerLocation(450);
		splitPane.setContinuousLayout(true);
		// These branches keep the BorderLayout set at the start of the constructor, so the split
		// pane fills the panel's center.
		this.add(splitPane);
		//按钮监听器
		addBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adding needs a ValueControl to hold the new entry; with none the click does
				// nothing.
				if (vc == null) {
					return;
				}
				// A new RoleSet and an empty string value are appended at the same index of the
				// two lists, matching the row appended to the table below.
				RoleSet rs = new RoleSet();
				vc.getRoles().add(rs);
				Object value = "";
				vc.getValues().add(value);
				// The handlers reach the table through the application's right panel rather than
				// this instance, so they act on whichever MainPanel is currently shown there.
				ROLE.APP.rightPanel.mainPanel.valuesTable.appendRow(value.toString(), rs);
				ROLE.APP.rightPanel.mainPanel.valuesTable.refreshButtons();
				ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
			}
		});
		delBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected row index removes the same position from both lists and the table.
				int i = ROLE.APP.rightPanel.mainPanel.valuesTable.getSelectedRow();
				vc.getRoles().remove(i);
				vc.getValues().remove(i);
				ROLE.APP.rightPanel.mainPanel.valuesTable.removeCurrentRow();
				// If the last row was removed, the selection moves up one. With 3 rows and row 2
				// deleted, the count becomes 2, so row 1 is selected. Otherwise the row that moved
				// into index i is selected.
				if (i == ROLE.APP.rightPanel.mainPanel.valuesTable.getRowCount()) {
					i--;
				}
				ROLE.APP.rightPanel.mainPanel.valuesTable
						.getSelectionModel().setSelectionInterval(i, i);
				ROLE.APP.rightPanel.mainPanel.valuesTable.refreshButtons();
				ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
			}
		});
		upBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected entry swaps with the one above in both lists and in the table.
				int count = ROLE.APP.rightPanel.mainPanel.valuesTable.getSelectedRow();
				Object movedRole = vc.getRoles().get(count);
				Object neighbourRole = vc.getRoles().get(count - 1);
				Object movedValue = vc.getValues().get(count);
				Object neighbourValue = vc.getValues().get(count - 1);
				vc.getRoles().set(count - 1, movedRole);
				vc.getRoles().set(count, neighbourRole);
				vc.getValues().set(count - 1, movedValue);
				vc.getValues().set(count, neighbourValue);
				ROLE.APP.rightPanel.mainPanel.valuesTable.shiftRowUp(count);
				// Column 0 shows 1-based positions, so both swapped rows are relabelled. For
				// selected row 3, row 2 becomes "3" and row 3 becomes "4".
				ROLE.APP.rightPanel.mainPanel.valuesTable.setValueAt(count + "", count - 1, 0);
				ROLE.APP.rightPanel.mainPanel.valuesTable.setValueAt((count + 1) + "",
						count, 0);
				ROLE.APP.rightPanel.mainPanel.valuesTable.refreshButtons();
				ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
			}
		});
		downBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected entry swaps with the one below in both lists and in the table.
				int count = ROLE.APP.rightPanel.mainPanel.valuesTable.getSelectedRow();
				Object movedRole = vc.getRoles().get(count);
				Object neighbourRole = vc.getRoles().get(count + 1);
				Object movedValue = vc.getValues().get(count);
				Object neighbourValue = vc.getValues().get(count + 1);
				vc.getRoles().set(count + 1, movedRole);
				vc.getRoles().set(count, neighbourRole);
				vc.getValues().set(count + 1, movedValue);
				vc.getValues().set(count, neighbourValue);
				ROLE.APP.rightPanel.mainPanel.valuesTable.shiftRowDown(count);
				// Relabels both rows with 1-based positions. For selected row 1, row 1 becomes "2"
				// and row 2 becomes "3".
				ROLE.APP.rightPanel.mainPanel.valuesTable.setValueAt((count + 1) + "", count, 0);
				ROLE.APP.rightPanel.mainPanel.valuesTable.setValueAt((count + 2) + "",
						count + 1, 0);
				ROLE.APP.rightPanel.mainPanel.valuesTable.refreshButtons();
				// Each edit ends with ButtonFactory.changeBut for the save command with true.
				ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
			}
		});
	}
	
	/**
	 * Writes the editor's current value into the cell being edited in the role, user, value and
	 * data-structure tables. It reads the value without stopping the edit, so typed text reaches
	 * the model before it is read.
	 */
	public void saveTable(){
		if(roleTable != null && roleTable.isEditing()){
			roleTable.setValueAt(roleTable.getCellEditor().getCellEditorValue(), roleTable.getEditingRow(), roleTable.getEditingColumn());
		}
		if(userTable != null && userTable.isEditing()){
			userTable.setValueAt(userTable.getCellEditor().getCellEditorValue(), userTable.getEditingRow(), userTable.getEditingColumn());
		}
		if(valuesTable != null && valuesTable.isEditing()){
			valuesTable.setValueAt(valuesTable.getCellEditor().getCellEditorValue(), valuesTable.getEditingRow(), valuesTable.getEditingColumn());
		}
		if(constantDataStructTable != null && constantDataStructTable.isEditing()){
			constantDataStructTable.setValueAt(constantDataStructTable.getCellEditor().getCellEditorValue(), constantDataStructTable.getEditingRow(), constantDataStructTable.getEditingColumn());
		}
	}
}
