/*
 * Modal dialog that gathers the parameters for a filter or delete: either a free-text expression
 * or, in sequence mode, a count or a percentage, plus a layer number, a "sub-layer below" flag and
 * option letters. The two constructor flags fix the layout and the title. jbInit builds the
 * controls, initState sets the defaults, and setTexts then applies the message texts. A caller
 * seeds the values through the setters, shows the dialog, then reads getOption and the getters.
 * OK, Cancel and the window close all end in closeDialog, and only OK changes option.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

public class DialogCalcFilter extends JDialog
{
  ButtonGroup bg = new ButtonGroup();

  /**
   * Only picks the title and the text of the reverse checkbox; it does not change the layout.
   */
  private boolean isFilter;
  /**
   * Picks which controls jbInit lays out and what type getFilter returns.
   */
  private boolean isSeq;
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  JLabel jLabel1 = new JLabel();
  JTextArea textFilter = new JTextArea();
  JLabel jLabel2 = new JLabel();
  /**
   * The layer number starts at 0, and 0 is also its minimum.
   */
  JSpinner jSLayer = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
  JCheckBox jCBSubDown = new JCheckBox();
  JCheckBox jCBReverse = new JCheckBox();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JPanel jPanel3 = new JPanel();
  /**
   * Holds an Integer from 1 upward, so getFilter returns an Integer in count mode.
   */
  JSpinner jSCount = new JSpinner(new SpinnerNumberModel(new Integer(1),
      new Integer(1), new Integer(Integer.MAX_VALUE), new Integer(1)));
  /**
   * Holds a Double from 0.0 to 100.0 with step 1.0, shown next to a " %" label.
   */
  JSpinner jSScale = new JSpinner(new SpinnerNumberModel(new Double(1.0),
      new Double(0.0), new Double(100.0), new Double(1.0)));
  JRadioButton jRBCount = new JRadioButton("按位置取");
  JRadioButton jRBScale = new JRadioButton("按比例取");
  JCheckBox jCBBack = new JCheckBox("从后往前取");
  private MessageManager messages = IdeGexMessage.get();
  JLabel label1 = new JLabel(messages.getMessage("dialogcalcfilter.count"));
  JLabel label2 = new JLabel(" %");
  /**
   * Stays CANCEL_OPTION unless OK is pressed, so Cancel and closing the window both read as a
   * cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;

  public DialogCalcFilter(boolean isFilter, boolean isSeq)
  {
    super(GV.appFrame, "", true);
    try
    {
      this.isFilter = isFilter;
      this.isSeq = isSeq;
      jbInit();
      initState();

      // The non-sequence layout is taller, 300 against 200, to make room for the expression text
      // area.
      setSize(400, isSeq ? 200 : 300);
      if (isFilter) {
        if (isSeq) {
          setTitle(messages.getMessage("dialogcalcfilter.seqfilter"));
        } else {
          setTitle(messages.getMessage("dialogcalcfilter.confilter"));
        }
      } else {
        setTitle(messages.getMessage("dialogcalcfilter.condelete"));
      }

      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      // Runs after jbInit, so the message texts replace the labels set while building the
      // controls.
      setTexts();
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  private void closeDialog()
  {
    GM.setWindowDimension(this);
    dispose();
  }

  /**
   * In sequence mode it returns the Integer count or the Double percentage, depending on the
   * selected radio button; otherwise it returns the expression String.
   */
  public Object getFilter() {
    if (isSeq) {
      if (jRBCount.isSelected()) {
        return jSCount.getValue();
      }
      return jSScale.getValue();
    }
    return textFilter.getText();
  }

  public int getLayer() {
    return ((Number)jSLayer.getValue()).intValue();
  }

  public int getOption() {
    return option;
  }

  /**
   * Builds the option letters in a fixed order: both boxes checked gives "xz", neither gives "".
   * jCBBack is not laid out outside sequence mode, but if setOpts selected it there, "z" is still
   * added.
   */
  public String getOpts() {
    String opt = "";
    if (jCBReverse.isSelected()) opt = opt + "x";
    if (jCBBack.isSelected()) opt = opt + "z";

    return opt;
  }

  private void initState() {
    textFilter.setLineWrap(true);
    // Count mode is the default, so updateEnabled disables the scale spinner and its label.
    jRBCount.setSelected(true);
    updateEnabled();
  }

  public boolean isSubDown()
  {
    return jCBSubDown.isSelected();
  }

  void jBCancel_actionPerformed(ActionEvent e)
  {
    closeDialog();
  }

  void jBOK_actionPerformed(ActionEvent e)
  {
    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  void jRBCount_actionPerformed(ActionEvent e)
  {
    updateEnabled();
  }

  void jRBScale_actionPerformed(ActionEvent e)
  {
    updateEnabled();
  }

  private void jbInit()
    throws Exception
  {
    jRBCount.addActionListener(new DialogCalcFilter_jRBCount_actionAdapter(this));
    jRBScale.addActionListener(new DialogCalcFilter_jRBScale_actionAdapter(this));
    // The group makes the two radio buttons mutually exclusive.
    bg.add(jRBCount);
    bg.add(jRBScale);
    jPanel2.setLayout(verticalFlowLayout1);
    jPanel1.setLayout(gridBagLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogCalcFilter_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogCalcFilter_jBCancel_actionAdapter(this));
    jLabel1.setText("过滤表达式");
    jLabel2.setText("层序号");
    jCBSubDown.setText("子层在下方");
    jCBReverse.setText(isFilter ? messages.getMessage("dialogcalcfilter.reversefilter") : messages.getMessage("dialogcalcfilter.reversedelete"));
    jPanel3.setLayout(gridBagLayout2);

    // Closing the window goes through the window adapter to closeDialog rather than straight to
    // dispose, and option is left as cancel.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new DialogCalcFilter_this_windowAdapter(this));
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);

    // One row, with as many columns as checkboxes are added.
    JPanel panelOpt = new JPanel(new GridLayout(1, 0));
    if (isSeq) {
      panelOpt.add(jCBSubDown);
      panelOpt.add(jCBBack);
      panelOpt.add(jCBReverse);

      jPanel1.add(jRBCount, GM.getGBC(1, 1));
      jPanel1.add(jSCount, GM.getGBC(1, 2, true));
      jPanel1.add(label1, GM.getGBC(1, 3));
      jPanel1.add(jRBScale, GM.getGBC(2, 1));
      jPanel1.add(jSScale, GM.getGBC(2, 2, true));
      jPanel1.add(label2, GM.getGBC(2, 3));
      jPanel1.add(jLabel2, GM.getGBC(3, 1));

      // This spinner spans two columns, those of the value spinners and their unit labels.
      GridBagConstraints gbc = GM.getGBC(3, 2, true);
      gbc.gridwidth = 2;
      jPanel1.add(jSLayer, gbc);

      gbc = GM.getGBC(4, 1, true);
      // The options row spans all three columns.
      gbc.gridwidth = 3;
      jPanel1.add(panelOpt, gbc);

      jPanel1.add( new JPanel(), GM.getGBC(5, 1, false, true));
    } else {
      // The non-sequence layout leaves out the "from the back" checkbox.
      panelOpt.add(jCBSubDown);
      panelOpt.add(jCBReverse);

      JPanel panelExp = new JPanel();
      panelExp.setLayout(new GridBagLayout());
      panelExp.add(jLabel1, GM.getGBC(1, 1, true));
      jScrollPane1.getViewport().add(textFilter, null);
      panelExp.add(jScrollPane1, GM.getGBC(2, 1, true, true));

      jPanel1.add(panelExp, GM.getGBC(1, 1, true, true));

      jPanel3.add(jLabel2, GM.getGBC(1, 1));
      jPanel3.add(jSLayer, GM.getGBC(1, 2, true));
      jPanel1.add(jPanel3, GM.getGBC(2, 1, true));
      jPanel1.add(panelOpt, GM.getGBC(3, 1, true));
    }
  }

  private void setTexts()
  {
    jBOK.setText(messages.getMessage("button.ok"));
    jBCancel.setText(messages.getMessage("button.cancel"));
    jLabel1.setText(messages.getMessage("dialogcalcfilter.filterexp"));
    jLabel2.setText(messages.getMessage("dialogcalcfilter.level"));
    jCBSubDown.setText(messages.getMessage("dialogcalcfilter.subdown"));
    jRBCount.setText(messages.getMessage("dialogcalcfilter.seqcount"));
    jRBScale.setText(messages.getMessage("dialogcalcfilter.seqscale"));
    jCBBack.setText(messages.getMessage("dialogcalcfilter.seqback"));
  }

  private void updateEnabled()
  {
    // Enables the spinner and label of the chosen mode and disables those of the other mode.
    boolean isCount = jRBCount.isSelected();
    jSCount.setEnabled(isCount);
    label1.setEnabled(isCount);
    jSScale.setEnabled(!isCount);
    label2.setEnabled(!isCount);
  }

  public void setFilter(Object filter) {
    // A null filter leaves every control unchanged.
    if (filter == null) return;

    if (isSeq) {
      // The runtime type chooses the mode: setFilter(5) selects count mode with 5, and
      // setFilter(12.5) selects scale mode with 12.5. Any other type only refreshes the enabled
      // state.
      if ((filter instanceof Integer)) {
        jSCount.setValue(filter);
        jRBCount.setSelected(true);
      } else if ((filter instanceof Double)) {
        jSScale.setValue(filter);
        jRBScale.setSelected(true);
      }
      // Needed because setSelected called from code fires no action event, so the radio listeners
      // would not update the enabled state.
      updateEnabled();
    } else if (StringUtils.isValidString(filter)) {
      textFilter.setText((String)filter);
    }
  }

  public void setLayer(int layer)
  {
    jSLayer.setValue(new Integer(layer));
  }

  public void setOpts(String opt) {
    if (!StringUtils.isValidString(opt)) return;

    // It only turns boxes on and never clears them. A search for each letter makes the order
    // irrelevant, so "zx" acts like "xz".
    if (opt.indexOf("x") > -1) jCBReverse.setSelected(true);
    if (opt.indexOf("z") > -1) jCBBack.setSelected(true);
  }

  public void setSubDown(boolean isSubDown)
  {
    jCBSubDown.setSelected(isSubDown);
  }

  /**
   * Closing from the title bar acts the same as Cancel.
   */
  void this_windowClosing(WindowEvent e)
  {
    closeDialog();
  }
}
