/*
 * A modal dialog that asks the user which kind of cellset to create. The constructor builds the
 * widgets and then applies the project's privileges: options the project may not use are hidden,
 * and the first allowed option is preselected. It then sizes the dialog, swaps in localized texts
 * and binds the default buttons. The caller shows the dialog and then reads getOption and getKind.
 * OK, Cancel and the window's close box all save the window size and dispose, and only OK changes
 * the option away from CLOSED_OPTION.
 */
package com.valtavan.ide.prjx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.ProjectConfig;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DialogNewCellSet extends JDialog {
  JPanel jPanel2 = new JPanel();
  JButton jBOK;
  JButton jBCancel;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel1;
  TitledBorder titledBorder1;
  VerticalFlowLayout verticalFlowLayout2;
  JRadioButton jRBDfx;
  JRadioButton jRBGex;
  JRadioButton jRBTsx;
  JRadioButton jRBDwx;
  ButtonGroup buttonGroup1;
  Border border1;
  /**
   * Stays CLOSED_OPTION unless OK is pressed, so Cancel and the close box both read as "not
   * confirmed".
   */
  private int option = JOptionPane.CLOSED_OPTION;
  private MessageManager prjxMessage;
  private MessageManager commonMessage;

  public DialogNewCellSet() {
    super(GV.appFrame, "New Cellset", true);
    jBOK = new JButton();
    jBCancel = new JButton();
    jPanel1 = new JPanel();
    verticalFlowLayout2 = new VerticalFlowLayout();
    jRBDfx = new JRadioButton();
    jRBGex = new JRadioButton();
    jRBTsx = new JRadioButton();
    jRBDwx = new JRadioButton();
    buttonGroup1 = new ButtonGroup();
    
	// Both message managers must exist before applyTexts runs later in the constructor.
	prjxMessage = IdePrjxMessage.get();
	commonMessage = IdeCommonMessage.get();
    
    // Any exception here is shown to the user rather than thrown, so the dialog can still be
    // returned half built.
    try {
      initComponents();
      initPrivileges();

      setSize(350, 200);
      // Replaces the English texts set in initComponents with localized ones, so it must come
      // after that call.
      applyTexts();
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    }
    catch(Exception e) {
      GM.showException(e);
    }
  }

  // Kinds: 1 program, 2 GExcel, 3 table, 4 data list
  public byte getKind() {
    // Hidden radio buttons cannot be picked by the user, so only allowed kinds can come back,
    // except for the fallback below.
    if (jRBGex.isSelected()) return 2;
    if (jRBTsx.isSelected()) return 3;
    if (jRBDwx.isSelected()) return 4;
    
    // Also reached when no option is selected at all, for example when the project grants none of
    // the four privileges.
    return 1;
  }

  public int getOption() {
    return option;
  }
  
  private void initPrivileges() {
    jRBDfx.setVisible(ProjectConfig.hasPrivilege(ProjectConfig.POS_DFX));
    jRBGex.setVisible(ProjectConfig.hasPrivilege(ProjectConfig.POS_GEX));
    jRBTsx.setVisible(ProjectConfig.hasPrivilege(ProjectConfig.POS_TSX));
    jRBDwx.setVisible(ProjectConfig.hasPrivilege(ProjectConfig.POS_DWX));

    
    // The preselection follows a fixed priority of program, GExcel, table, then data list. If only
    // the GEX and DWX privileges are granted, the GExcel option starts selected. If none is
    // granted, nothing is selected.
    if (ProjectConfig.hasPrivilege(ProjectConfig.POS_DFX)) {
      jRBDfx.setSelected(true);
    } else if (ProjectConfig.hasPrivilege(ProjectConfig.POS_GEX)) {
      jRBGex.setSelected(true);
    } else if (ProjectConfig.hasPrivilege(ProjectConfig.POS_TSX)) {
      jRBTsx.setSelected(true);
    } else if (ProjectConfig.hasPrivilege(ProjectConfig.POS_DWX)) {
      jRBDwx.setSelected(true);
    }
  }

  /**
   * Leaves option untouched, so the caller sees CLOSED_OPTION.
   */
  void jBCancel_actionPerformed(ActionEvent e) {
    GM.setWindowDimension(this);
    dispose();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    // Set before dispose so the value is in place when the modal show call returns to the caller.
    option = JOptionPane.OK_OPTION;
    GM.setWindowDimension(this);
    dispose();
  }

  private void initComponents() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    titledBorder1 = new TitledBorder(border1,"Kind");
    jRBDwx.setText("Data list");
    jRBTsx.setText("Table cellset");
    jRBGex.setText("GExcel cellset");
    jRBDfx.setText("Program cellset");
    jPanel1.setLayout(verticalFlowLayout2);
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("OK");
    jBOK.addActionListener(new DialogNewCellSet_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("Cancel");
    jBCancel.addActionListener(new DialogNewCellSet_jBCancel_actionAdapter(this));
    this.addWindowListener(new DialogNewCellSet_this_windowAdapter(this));
    jPanel1.setBorder(titledBorder1);
    this.getContentPane().add(jPanel2,  BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jRBDfx, null);
    jPanel1.add(jRBGex, null);
    jPanel1.add(jRBTsx, null);
    jPanel1.add(jRBDwx, null);
    // The order in which buttons join the group differs from the panel order, but it only matters
    // for mutual exclusion, not for display.
    buttonGroup1.add(jRBDfx);
    buttonGroup1.add(jRBGex);
    buttonGroup1.add(jRBDwx);
    buttonGroup1.add(jRBTsx);
  }
  
  private void applyTexts() {
		setTitle(prjxMessage.getMessage("dialognewcellset.title"));
		jBOK.setText(commonMessage.getMessage("button.ok"));
	    jBCancel.setText(commonMessage.getMessage("button.cancel"));
	    
	    titledBorder1.setTitle(prjxMessage.getMessage("dialognewcellset.kind"));
	    jRBDwx.setText(prjxMessage.getMessage("dialognewcellset.datalist"));
	    jRBTsx.setText(prjxMessage.getMessage("dialognewcellset.tablecs"));
	    jRBGex.setText(prjxMessage.getMessage("dialognewcellset.gexcel"));
	    jRBDfx.setText(prjxMessage.getMessage("dialognewcellset.programcs"));
  }

  /**
   * Behaves exactly like Cancel.
   */
  void this_windowClosing(WindowEvent e) {
    GM.setWindowDimension(this);
    dispose();
  }
}
