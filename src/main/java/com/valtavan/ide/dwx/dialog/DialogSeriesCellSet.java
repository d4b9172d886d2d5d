/*
 * Modal dialog that edits a cell-set series setting made of a file name and an expression.
 * setSeriesConfig fills the two text fields from a CellSetSeriesConfig. The "..." buttons let the
 * user pick a file through chooseFile or edit the expression in DialogExpression. OK refuses an
 * empty file name, then records OK_OPTION and disposes. Callers read getOption first and then
 * getSeriesConfig, which copies the current field text into the stored config object.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.series.CellSetSeriesConfig;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DialogSeriesCellSet extends JDialog implements IDialogSeriesConfig {
  GridBagLayout gridBagLayout1;
  private ISeriesConfig seriesConfig;
  JButton jBCancel;
  JButton jBExp;
  JButton jBName;
  JButton jBOK;
  JLabel jLabel1;
  JLabel jLabel3;
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  /**
   * Starts as CANCEL_OPTION and changes only in jBOK_actionPerformed, so the Cancel button and the
   * window close both report cancellation.
   */
  private int option;
  JTextField textExp;
  JTextField textName;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  public DialogSeriesCellSet() {
    super(GV.appFrame, "\u7f51\u683c\u5e8f\u8868", true);
    jBOK = new JButton();
    jBCancel = new JButton();
    jLabel1 = new JLabel();
    textName = new JTextField();
    jLabel3 = new JLabel();
    textExp = new JTextField();
    jBName = new JButton();
    jBExp = new JButton();
    gridBagLayout1 = new GridBagLayout();
    option = JOptionPane.CANCEL_OPTION;
    try {
      jbInit();
      setSize(400, 120);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception ex) {
      GM.showException(ex);
    }
  }

  private void closeDialog() {
    GM.setWindowDimension(this);
    this.dispose();
  }

  public int getOption() {
    return option;
  }

  public ISeriesConfig getSeriesConfig() {
    // Creates a new config only when none was set; otherwise it writes into the object passed to
    // setSeriesConfig, so the caller's config changes in place. The casts hold because
    // setSeriesConfig stores only CellSetSeriesConfig instances.
    if (seriesConfig == null)
      seriesConfig = new CellSetSeriesConfig();
    ( (CellSetSeriesConfig) seriesConfig).setFileName(textName.getText());
    ( (CellSetSeriesConfig) seriesConfig).setExp(textExp.getText());
    return seriesConfig;
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  void jBExp_actionPerformed(ActionEvent e) {
    DialogExpression de = new DialogExpression();
    de.setExp(textExp.getText());
    de.show();
    // The field changes only when the expression dialog reports OK; otherwise the typed text stays
    // as it was.
    if (de.getOption() == JOptionPane.OK_OPTION) {
      textExp.setText(de.getExp());
    }
  }

  void jBName_actionPerformed(ActionEvent e) {
    chooseFile(textName, "dfx");
  }

  void jBOK_actionPerformed(ActionEvent e) {
    // When StringUtils.isValidString rejects the name, the dialog stays open and option keeps its
    // cancel value.
    if (!StringUtils.isValidString(textName.getText())) {
      JOptionPane.showMessageDialog(GV.appFrame,
          "\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a\u3002");
      return;
    }

    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  private void jbInit() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("\u786e\u5b9a(O)");
    jBOK.addActionListener(new DialogSeriesCellSet_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("\u53d6\u6d88(C)");
    jBCancel.addActionListener(new
                               DialogSeriesCellSet_jBCancel_actionAdapter(this));
    // The default close is disabled so the window adapter sends closing through this_windowClosing
    // and closeDialog, like Cancel.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogSeriesCellSet_this_windowAdapter(this));
    jLabel1.setText("\u6587\u4ef6\u540d");
    jLabel3.setToolTipText(
        "\u591a\u4e2a\u8868\u8fbe\u5f0f\u5199\u6210\u8ba1\u7b97\u5e8f\u5217\u8868\u8fbe\u5f0f");
    jLabel3.setText("\u8868\u8fbe\u5f0f");
    textExp.setToolTipText(
        "\u591a\u4e2a\u8868\u8fbe\u5f0f\u5199\u6210\u8ba1\u7b97\u5e8f\u5217\u8868\u8fbe\u5f0f");
    jBName.setText("...");
    jBName.addActionListener(new DialogSeriesCellSet_jBName_actionAdapter(this));
    jBExp.setText("...");
    jBExp.addActionListener(new DialogSeriesCellSet_jBExp_actionAdapter(this));
    jPanel1.setLayout(gridBagLayout1);
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jLabel1, GM.getGBC(1, 1));
    jPanel1.add(textName, GM.getGBC(1, 2, true));
    jPanel1.add(jBName, GM.getGBC(1, 3));
    jPanel1.add(jLabel3, GM.getGBC(3, 1));
    jPanel1.add(textExp, GM.getGBC(3, 2, true));
    jPanel1.add(jBExp, GM.getGBC(3, 3));
    jPanel1.add(new JPanel(), GM.getGBC(4, 1, false, true));
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
  }

  private void chooseFile(JTextField jText, String ext) {
    String path = jText.getText();

    // Default name is the first token of the current path without directory and extension
    String defaultName;
    // The default name comes from the first whitespace-separated token. For example, with "/" as
    // the separator, "/data/report.dfx" gives slash 5 and dot 12, so the name becomes "report".
    // Without a separator or a dot, the whole token is kept.
    if (StringUtils.isValidString(path)) {
      StringTokenizer st = new StringTokenizer(path);
      defaultName = path;
      if (st.hasMoreTokens()) {
        defaultName = st.nextToken();
      }
      int slash = defaultName.lastIndexOf(System.
                                          getProperty("file.separator"));
      int dot = defaultName.lastIndexOf(".");
      if (slash > -1 && dot > -1) {
        defaultName = defaultName.substring(slash + 1, dot);
      }
    }
    else {
      // An empty or invalid path gives the chooser an empty default name.
      defaultName = "";
    }

    File f = GM.dialogSelectFile(ext, GV.lastDirectory,
                                 "\u6253\u5f00", defaultName);
    // A cancelled chooser returns null, which leaves the field and lastDirectory unchanged.
    if (f == null) {
      return;
    }

    String sfile = f.getAbsolutePath();
    // The chosen file's folder is stored globally, so the next chooser opens in it.
    GV.lastDirectory = f.getParent();

    jText.setText(sfile);
  }

  public void setSeriesConfig(ISeriesConfig isc) {
    // A null config or one of another type is ignored, which leaves the fields and the stored
    // config untouched.
    if (isc == null)
      return;
    if (! (isc instanceof CellSetSeriesConfig))
      return;

    seriesConfig = isc;
    CellSetSeriesConfig csc = (CellSetSeriesConfig) isc;
    textName.setText(csc.getFileName());
    textExp.setText(csc.getExp());
  }

  /**
   * Closing the window behaves exactly like Cancel.
   */
  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

}
