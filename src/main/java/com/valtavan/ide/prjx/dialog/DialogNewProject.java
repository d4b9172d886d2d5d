/*
 * A modal dialog that collects a new project's name and parent directory. The constructor builds a
 * grid with the name field, a label with a browse button, and a wrapping path area. It then
 * suggests a default name, sizes the dialog and applies localized texts. OK checks that both a
 * name and a path were given before it marks the dialog confirmed, while Cancel and the close box
 * only close it. Afterwards the caller checks getOption and reads getName and getPath, which joins
 * the path and name and adds the project extension.
 */
package com.valtavan.ide.prjx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DialogNewProject extends JDialog {
  JPanel jPanel2 = new JPanel();
  JButton jBOK;
  JButton jBCancel;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  /**
   * Becomes OK_OPTION only after both inputs pass validation in the OK handler.
   */
  private int option = JOptionPane.CLOSED_OPTION;
  JPanel jPanel1;
  JLabel jLabel1;
  GridBagLayout gridBagLayout1;
  JTextField textName;
  JLabel jLabel2;
  JTextArea textPath;
  JButton jBPath;

  private MessageManager prjxMessage;
  private MessageManager commonMessage;

  public DialogNewProject() {
    super(GV.appFrame, "New Project", true);
    jBOK = new JButton();
    jBCancel = new JButton();
	option = JOptionPane.CLOSED_OPTION;
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    gridBagLayout1 = new GridBagLayout();
    textName = new JTextField();
	jLabel2 = new JLabel();
    textPath = new JTextArea();
    jBPath = new JButton();
	
	prjxMessage = IdePrjxMessage.get();
	commonMessage = IdeCommonMessage.get();
	
    try {
      initComponents();
      initValues();

      setSize(350, 150);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      applyTexts();
    }
    catch(Exception e) {
      GM.showException(e);
    }
  }

  /**
   * Overrides Component.getName, so for this dialog it returns the typed project name instead of
   * the component's name.
   */
  public String getName() {
    return textName.getText();
  }

  public int getOption() {
    return option;
  }
  
  /**
   * Combines the chosen directory and name through GMPrjx.getFilePath and then appends ".prjx".
   * For the name "prjx1" the result ends in "prjx1.prjx".
   */
  public String getPath() {
	  String path = textPath.getText();
	  String name = textName.getText();
	  String filePath = GMPrjx.getFilePath(path, name);
	  
	  return filePath + "." + "prjx";
  }
  
  // Default project name, avoiding the name of the currently open project
  private void initValues() {
	  String pre = "prjx";
	  // Concatenation yields "prjx1". Only the currently open project is checked, and only once,
	  // so the fallback is always "prjx2".
	  String name = pre + 1;
	  if (name.equals(GVPrjx.tabGlobal.getProjectName())) {
		  name = pre + 2;
	  }
	  textName.setText(name);
	  
	  // Lets long directory paths wrap inside the scrolled area instead of scrolling sideways.
	  textPath.setLineWrap(true);
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    GM.setWindowDimension(this);
    dispose();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    // The name is checked first and the path second. Each failure shows a message and returns,
    // leaving the dialog open with option unchanged.
    if (!StringUtils.isValidString(textName.getText())) {
      JOptionPane.showMessageDialog(GV.appFrame, prjxMessage.getMessage("dialognewproject.inputname"));
      return;
    }
    
    if (!StringUtils.isValidString(textPath.getText())) {
        JOptionPane.showMessageDialog(GV.appFrame, prjxMessage.getMessage("dialognewproject.selectpath"));
        return;
    }

    option = JOptionPane.OK_OPTION;
    GM.setWindowDimension(this);
    dispose();
  }
  
  void jBPath_actionPerformed(ActionEvent e) {
	  // The chooser opens at the last used directory. A null result, such as a cancelled chooser,
	  // keeps the current path.
	  String newPath = GM.dialogSelectDirectory(GV.lastDirectory);
	  if (newPath != null) {
		  textPath.setText(newPath);
	  }
  }

  private void initComponents() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("OK");
    jBOK.addActionListener(new DialogNewProject_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("Cancel");
    jBCancel.addActionListener(new DialogNewProject_jBCancel_actionAdapter(this));
    this.addWindowListener(new DialogNewProject_this_windowAdapter(this));
    jLabel1.setText("Project Name");
    jPanel1.setLayout(gridBagLayout1);
	jLabel2.setText("Project Path");
	jBPath.setText("...");
	jBPath.addActionListener(new DialogNewProject_jBPath_actionAdapter(this));
	
    this.getContentPane().add(jPanel2,   BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    this.getContentPane().add(jPanel1,  BorderLayout.CENTER);
    jPanel1.add(jLabel1,       GM.getGBC(1, 1));
    jPanel1.add(textName,  GM.getGBC(1, 2, true));
    
    // Puts the path label and the browse button in one panel so the button sits at the label's
    // right end, and that panel spans two grid columns.
    JPanel panel = new JPanel();
    panel.setLayout( new BorderLayout());
    panel.add(jLabel2, BorderLayout.CENTER);
    panel.add(jBPath, BorderLayout.EAST);
	
    GridBagConstraints gbc = GM.getGBC(2, 1, true );
    gbc.gridwidth = 2;
    jPanel1.add(panel,  gbc);
    
    gbc = GM.getGBC(3, 1, true, true );
    gbc.gridwidth = 2;
    // The path area is wrapped in a scroll pane so wrapped text longer than the visible area can
    // still be reached.
    jPanel1.add(new JScrollPane(textPath),  gbc);
  }
  
	private void applyTexts() {
		setTitle(prjxMessage.getMessage("dialognewproject.title"));
		jBOK.setText(commonMessage.getMessage("button.ok"));
        jBCancel.setText(commonMessage.getMessage("button.cancel"));
        jLabel1.setText(prjxMessage.getMessage("dialognewproject.name"));
        jLabel2.setText(prjxMessage.getMessage("dialognewproject.path"));
	}

  void this_windowClosing(WindowEvent e) {
    GM.setWindowDimension(this);
    dispose();
  }
}
