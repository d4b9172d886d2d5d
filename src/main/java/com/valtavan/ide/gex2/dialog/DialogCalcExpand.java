/*
 * A modal dialog that lets the user pick, from the column numbers passed to the constructor, an
 * ordered list of columns to expand, plus up to four expand flags. The constructor builds the
 * widgets, lays them out in jbInit, fills the left list, then replaces the built-in captions with
 * localized messages. Buttons and double-clicks move names between the left list and the right
 * list, and the small adapter classes forward each event to a package-private handler here. After
 * the dialog closes, the caller reads getOption, getExpandColumns and getOpts; option stays at
 * cancel unless OK passes its check.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.CellLocation;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DialogCalcExpand extends JDialog {
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout1;
    BorderLayout borderLayout2;
    BorderLayout borderLayout3;
    JButton jBOK;
    JButton jBCancel;
    GridBagLayout gridBagLayout1;
    JPanel jPanel7;
    JLabel jLabel1;
    JPanel jPanel6;
    JScrollPane jScrollPane1;
    JButton jBAdd;
    JListEx listAvailable;
    JScrollPane jSPSelect;
    JListEx listSelect;
    /**
     * Starts as CANCEL_OPTION, so closing by the window box or by Cancel reports cancel; only
     * jBOK_actionPerformed changes it to OK_OPTION.
     */
    private int option = JOptionPane.CANCEL_OPTION;
    JPanel jPanel8;
    JButton jBAll;
    JLabel jLabel2;
    JButton jBClear;
    JButton jBDelete;
    JPanel jPanel4;
    GridLayout gridLayout1;
    JPanel jPanel5;
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout2;
    JCheckBox jCBOpt1;
    JCheckBox jCBOpts;
    JPanel jPanel3;
    JCheckBox jCBOptc;
    JCheckBox jCBOptf;
    private MessageManager messages;
    
    public DialogCalcExpand(int []cols) {
        super(GV.appFrame, "展开", true);
        jBOK = new JButton();
        jBCancel = new JButton();
        jPanel3 = new JPanel();
        borderLayout1 = new BorderLayout();
        jPanel4 = new JPanel();
        verticalFlowLayout2 = new VerticalFlowLayout();
        listAvailable = new JListEx();
        jBDelete = new JButton();
        borderLayout2 = new BorderLayout();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jLabel1 = new JLabel();
        jPanel7 = new JPanel();
        jBAll = new JButton();
        jLabel2 = new JLabel();
        jBClear = new JButton();
        gridBagLayout1 = new GridBagLayout();
        jPanel8 = new JPanel();
        jPanel5 = new JPanel();
        jBAdd = new JButton();
        jSPSelect = new JScrollPane();
        borderLayout3 = new BorderLayout();
        listSelect = new JListEx();
        gridLayout1 = new GridLayout();
        jCBOpt1 = new JCheckBox();
        jCBOpts = new JCheckBox();
        jCBOptc = new JCheckBox();
        jCBOptf = new JCheckBox();

        messages = IdeGexMessage.get();

        try {
            this.setSize(440, 350);
            // jbInit sets hard-coded captions, so applyMessages must run after it to replace them;
            // if it ran first, the localized texts would be overwritten.
            jbInit();
            setAvailableColumns(cols);
            GM.setDialogDefaultButton(this, jBOK, jBCancel);
            applyMessages();
        } catch (Exception ex) {
            GM.showException(ex);
        }
    }

    /**
     * 将可用列表中选中的列移到选出列表中
     */
    private void addSelectedColumns() {
        // 没选时提示选择要增加的列
        if (listAvailable.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "请选择要增加的列。");
            return;
        }

        // 将选中且尚未选出的列加到选出列表的后面
        Section exist = new Section(listSelect.totalItems());
        // Both lists are read as item strings and wrapped in Section so each selected entry can be
        // tested against the entries already chosen; exist is taken once, before the loop.
        Section select = new Section(listAvailable.selectedItems());
        for (int i = 0; i < select.size(); i++) {
            // Entries already on the right are skipped, so pressing > twice on the same column
            // adds it only once; new ones go at the end, keeping the earlier order.
            if(!exist.containsSection(select.getSection(i))){
            	listSelect.data.addElement(select.getSection(i));
            }
        }
    }

    private void selectAllColumns() {
    	// Replaces the right list rather than merging into it: every available column is placed
    	// there in left-list order, and any order the user made is dropped.
    	listSelect.setListData(listAvailable.totalItems());
    }

    private void closeDialog() {
        // Only disposes the window; option keeps its value, so the caller can still read it and
        // the chosen columns after the modal dialog returns.
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * 从选出列表中删除选中的列
     */
    private void deleteSelectedColumns() {
        String strs = listSelect.totalItems();
        // When the right list's item string fails the validity check there is nothing to delete,
        // so the method returns without the prompt below.
        if (!StringUtils.isValidString(strs)) {
        	return;
        }
        
        // 没选时提示选择要删除的列
        if (listSelect.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "请选择要删除的列。");
            return;
        }

        listSelect.removeSelectedItems();
    }

    private void clearSelectedColumns() {
    	// Empties the right list by giving it an empty item string.
    	listSelect.setListData("");
    }
    
	/**
	 * Parses each right-list entry back into a column number with CellLocation.parseCol, in the
	 * order shown; returns null rather than an empty array when nothing is chosen, so callers must
	 * check for null.
	 */
	public int [] getExpandColumns(){
		int count = listSelect.data.size();
		if (count==0) {
			return null;
		}
		
		int []cols = new int[count];
		for (int i = 0; i < count; i++) {
			String col = (String)listSelect.data.getElementAt(i);
			cols[i] = CellLocation.parseCol(col);
		}
		
		return cols;
	}
	
	/**
	 * 当确定键时该函数返回0，取消时返回2
	 */
	public int getOption() {
        return option;
    }
    
    /**
     * 获得选择的展开选项
     */
    public String getOpts() {
    	// Appends one letter per ticked box in the fixed order 1, s, f, c; for example, with
    	// jCBOpt1 and jCBOptc ticked the result is "1c", and with none ticked it is empty.
    	String opts = "";
    	if (jCBOpt1.isSelected()) {
    		opts += "1";
    	}
    	if (jCBOpts.isSelected()) {
    		opts += "s";
    	}
    	if (jCBOptf.isSelected()) {
    		opts += "f";
    	}
    	if (jCBOptc.isSelected()) {
    		opts += "c";
    	}
    	
    	return opts;
    }

	/**
	 * 设置可用列表中的字段列表
     * @param cols Availble column list
	 */		
	private void setAvailableColumns(int []cols) {
        // A null or empty array leaves the left list as built, with nothing for the user to pick.
        if (cols == null || cols.length == 0) {
            return;
        }

		Vector colNames = new Vector();
		for (int i = 0; i < cols.length; i++) {
			// Column numbers are shown as the names produced by CellLocation.toCol, in the order
			// given.
			colNames.add(CellLocation.toCol(cols[i]));
		}
		
		listAvailable.setListData(colNames);
	}
	
    private void setButtonSize(JButton button) {
    	// A small margin and a fixed 25 by 22 size keep the four arrow buttons compact in their
    	// vertical column.
    	button.setMargin(new Insets(2, 2, 2, 2));
    	button.setPreferredSize(new Dimension(25, 22));
    }

void jBAdd_actionPerformed(ActionEvent e) {
    addSelectedColumns();
}

void this_windowClosing(WindowEvent e) {
    closeDialog();
}

void jBAll_actionPerformed(ActionEvent e) {
    selectAllColumns();
}

void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
}

void jBClear_actionPerformed(ActionEvent e) {
    clearSelectedColumns();
}

void jBDelete_actionPerformed(ActionEvent e) {
    deleteSelectedColumns();
}

void jBOK_actionPerformed(ActionEvent e) {
    // Refuses to accept while the right list's item string fails the validity check; the dialog
    // stays open and option stays at cancel.
    String strs = listSelect.totalItems();
    if (!StringUtils.isValidString(strs)) {
    	JOptionPane.showMessageDialog(this, "请选择要分组的列。");
    	return;
    }

    // option must be set before closeDialog, since the caller reads it once the modal dialog has
    // gone.
    option = JOptionPane.OK_OPTION;
    closeDialog();
}

private void jbInit() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogCalcExpand_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogCalcExpand_jBCancel_actionAdapter(this));
    
    // The default close is turned off so that the window box goes through the listener below into
    // closeDialog, the same path as Cancel.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new DialogCalcExpand_this_windowAdapter(this));
    jPanel3.setLayout(borderLayout1);
    jPanel4.setLayout(gridLayout1);
    verticalFlowLayout2.setAlignment(1);
    jBDelete.setText("<");
    jBDelete.addActionListener(new DialogCalcExpand_jBDelete_actionAdapter(this));
    jPanel6.setLayout(borderLayout2);
    jLabel1.setText("可选的列");
    jPanel7.setLayout(borderLayout3);
    jBAll.setText(">>");
    jBAll.addActionListener(new DialogCalcExpand_jBAll_actionAdapter(this));
    jLabel2.setText("选出的列");
    jBClear.setText("<<");
    jBClear.addActionListener(new DialogCalcExpand_jBClear_actionAdapter(this));
    jPanel8.setLayout(gridBagLayout1);
    jPanel5.setLayout(verticalFlowLayout2);
    jBAdd.setText(">");
    jBAdd.addActionListener(new DialogCalcExpand_jBAdd_actionAdapter(this));
    listAvailable.addMouseListener(new DialogCalcExpand_listAvailable_mouseAdapter(this));
    listSelect.addMouseListener(new DialogCalcExpand_listSelect_mouseAdapter(this));
    // A two-by-two grid holds the four option check boxes, filled row by row in the order they are
    // added below.
    gridLayout1.setColumns(2);
    gridLayout1.setRows(2);
    jCBOpt1.setText("按照第一列的元素数展开");
    jCBOpt1.addActionListener(new DialogCalcExpand_jCBOpt1_actionAdapter(this));
    jCBOpts.setToolTipText("缺省单值每行都放");
    jCBOpts.setText("单值只放到首行");
    jCBOptc.setToolTipText("缺省产生子行");
    jCBOptc.setText("产生同层子行");
    jCBOptf.setToolTipText("缺省按最小的元素数展开");
    jCBOptf.setText("按照最大的元素数展开");
    jCBOptf.addActionListener(new DialogCalcExpand_jCBOptf_actionAdapter(this));
    // OK and Cancel stack on the right edge; the centre holds the two lists with the arrow buttons
    // between them, above the option grid.
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    this.getContentPane().add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jPanel4, BorderLayout.SOUTH);
    jPanel4.add(jCBOpt1, null);
    jPanel4.add(jCBOptf, null);
    jPanel4.add(jCBOptc, null);
    jPanel4.add(jCBOpts, null);
    jPanel3.add(jPanel8, BorderLayout.CENTER);
    jPanel7.add(jScrollPane1, BorderLayout.CENTER);
    jPanel7.add(jLabel1, BorderLayout.NORTH);
    jPanel8.add(jPanel5,  GM.getGBC(1, 2, false, true));
    jScrollPane1.getViewport().add(listAvailable, null);
    jPanel8.add(jPanel7,  GM.getGBC(1, 1, true, true));
    jPanel5.add(jBAdd, null);
    jPanel5.add(jBDelete, null);
    jPanel5.add(jBAll, null);
    jPanel5.add(jBClear, null);
    jPanel8.add(jPanel6,  GM.getGBC(1, 3, true, true));
    jPanel6.add(jSPSelect, BorderLayout.CENTER);
    jSPSelect.getViewport().add(listSelect, null);
    jPanel6.add(jLabel2, BorderLayout.NORTH);
    
    setButtonSize(jBAdd);
    setButtonSize(jBDelete);
    setButtonSize(jBAll);
    setButtonSize(jBClear);
}

void listAvailable_mouseClicked(MouseEvent e) {
    // A left double-click on the available list acts like the > button, adding its current
    // selection.
    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
        addSelectedColumns();
    }
}

void listSelect_mouseClicked(MouseEvent e) {
    // A left double-click on the chosen list acts like the < button, removing its current
    // selection.
    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
        deleteSelectedColumns();
    }
}

void jCBOpt1_actionPerformed(ActionEvent e) {
	// jCBOpt1 and jCBOptf exclude each other: ticking one clears the other, so through clicks
	// getOpts does not return both "1" and "f".
	if (jCBOpt1.isSelected() && jCBOptf.isSelected()) {
		jCBOptf.setSelected(false);
	}
}

void jCBOptf_actionPerformed(ActionEvent e) {
	// Mirror of the jCBOpt1 handler: ticking jCBOptf clears jCBOpt1.
	if (jCBOptf.isSelected() && jCBOpt1.isSelected()) {
		jCBOpt1.setSelected(false);
	}
}


/**
 * The title, captions and tooltips come from the messages bundle by key, replacing the texts set
 * in jbInit; the four arrow buttons keep their symbols.
 */
private void applyMessages() {
    jBOK.setText(messages.getMessage("button.ok"));
    jBCancel.setText(messages.getMessage("button.cancel"));
    setTitle(messages.getMessage("dialogcalcexpand.title"));
    jLabel1.setText(messages.getMessage("dialogcalcexpand.label1"));
    jLabel2.setText(messages.getMessage("dialogcalcexpand.label2"));
    
    jCBOpt1.setText(messages.getMessage("dialogcalcexpand.opt1"));
    jCBOpts.setToolTipText(messages.getMessage("dialogcalcexpand.optstip"));
    jCBOpts.setText(messages.getMessage("dialogcalcexpand.opts"));
    jCBOptc.setToolTipText(messages.getMessage("dialogcalcexpand.optctip"));
    jCBOptc.setText(messages.getMessage("dialogcalcexpand.optc"));
    jCBOptf.setToolTipText(messages.getMessage("dialogcalcexpand.optftip"));
    jCBOptf.setText(messages.getMessage("dialogcalcexpand.optf"));
}
}
