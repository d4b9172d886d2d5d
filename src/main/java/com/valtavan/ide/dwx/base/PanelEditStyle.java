/*
 * Lets the user pick an edit style type from a combo box and configure it through a matching
 * dialog. The combo holds Byte codes from GMDwx plus a blank entry coded 127 meaning no style. The
 * configure button opens the dialog for the selected code, and the dialog's result is kept in
 * editStyle when accepted. Picking another type clears editStyle, except while preventChange is
 * set. getEditStyle turns the selected code and the kept style into the result.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.dm.Calendar;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.PasswordBox;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.dialog.DialogDDCB;
import com.valtavan.ide.common.dialog.DialogDDCalendar;
import com.valtavan.ide.common.dialog.DialogDDObject;
import com.valtavan.ide.common.dialog.DialogInputBox;
import com.valtavan.ide.common.dialog.DialogRadioBox;
import com.valtavan.ide.common.dialog.IDialogEditStyle;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.GMDwx;
import com.valtavan.ide.dwx.GVDwx;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelEditStyle extends JPanel {
  /**
   * Code of the blank "no style" entry, matched as case 127 in every switch below.
   */
  private final byte nullTypeCode;

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JButton jBEdit;
  JComboBoxEx jCBType;
  /**
   * Style from setEditStyle or from an accepted dialog; reset to null whenever the user changes
   * type.
   */
  private EditStyle editStyle;
  JLabel jLabel1 = new JLabel();
  /**
   * While true, combo action events do not clear editStyle, so code can change the selection.
   */
  boolean preventChange;

  public PanelEditStyle() {
    jCBType = new JComboBoxEx();
    jBEdit = new JButton();
    preventChange = false;
    nullTypeCode = (byte)127;

    try {
      // Set before initComponents registers the combo listener, because initData then selects an
      // item and fires it.
      preventChange = true;
      initComponents();
      initData();
    } catch (Exception ex) {
      GM.showException(ex);
    } finally {
      preventChange = false;
    }
  }

  //取得编辑风格对象实例
  public EditStyle getEditStyle() {
    // The selected code is a Byte, as inserted into the combo's code list.
    byte type = ((Byte) jCBType.x_getSelectedItem()).byteValue();
    switch (type) {
    case 127:
      return null;
    case 2:
      return new PasswordBox();
    case 4:
      // Code 4 with nothing configured yields a new default Calendar instead of null.
      return editStyle == null ? new Calendar() : editStyle;
    default:
      // Other codes return whatever was configured, which is null if the dialog was never
      // accepted.
      return editStyle;
    }
  }

  //初始化数据
  private void initData() {
    Vector codes = GMDwx.editStyleCodes();
    Vector disps = GMDwx.editStyleDisps();
    Object nullType = new Byte(nullTypeCode);
    // The blank entry goes to index 0 of both vectors so codes and display texts stay paired by
    // index.
    codes.insertElementAt(nullType, 0);
    disps.insertElementAt(" ", 0);

    jCBType.x_setData(codes, disps);
    jCBType.x_setSelectedCodeItem(nullType);
    updateButtonState();
  }

  //配置
  void jBEdit_actionPerformed(ActionEvent e) {
    byte type = ((Byte) jCBType.x_getSelectedItem()).byteValue();
    IDialogEditStyle ides = null;
    switch (type) {
    // Codes 127, 2 and 6, and any code not listed, open no dialog.
    case 127:
    case 2:
    case 6:
      return;
    case 1:
      ides = new DialogInputBox();
      break;
    case 3:
      ides = new DialogDDCB(true);
      break;
    case 4:
      ides = new DialogDDCalendar(true);
      break;
    case 5:
      ides = new DialogRadioBox(true);
      break;
    case 7:
      // Builds the reference list from the data list of the global editor, so GVDwx.dwxEditor must
      // be set.
      EditRefList erList = GMDwx.getTotalEditRefList(GVDwx.dwxEditor.getComponent().dataList);
      ides = new DialogDDObject(erList);
      break;
    default:
      return;
    }

    // The dialog starts from the current style, which may be null.
    ides.setEditStyle(editStyle);
    ((JDialog)ides).show();
    int i = ides.getOption();
    // Only option 0 replaces editStyle; any other result keeps the previous style.
    if (i == 0) {
      editStyle = ides.getEditStyle();
    }
  }

  //修改类型事件
  void jCBType_actionPerformed(ActionEvent e) {
    if (preventChange)
      return;

    // The old configuration belonged to the previous type, so it is dropped.
    editStyle = null;
    updateButtonState();
  }

  private void initComponents() throws Exception {
    jLabel1.setText("类型");
    jBEdit.setMnemonic('0');
    jBEdit.setText("配置");
    jBEdit.addActionListener(new PanelEditStyle_jBEdit_actionAdapter(this));
    jCBType.addActionListener(new PanelEditStyle_jCBType_actionAdapter(this));
    setLayout(gridBagLayout1);
    add(jLabel1, GM.getGBC(1, 1));
    add(jCBType, GM.getGBC(1, 2, true));
    add(jBEdit,  GM.getGBC(1, 3));
    add(new JPanel(),  GM.getGBC(2, 1, false, true));
  }

  /**
   * The button is off for the blank entry and for code 2, the codes getEditStyle answers without
   * any configuration.
   */
  private void updateButtonState() {
    byte type = ((Byte)jCBType.x_getSelectedItem()).byteValue();
    switch (type) {
    case 127:
    case 2:
      jBEdit.setEnabled(false);
      break;
    default:
      jBEdit.setEnabled(true);
    }
  }

  //初始化显示内容
  public void setEditStyle(EditStyle es) {
    this.editStyle = es;
    // A null style is stored, but the combo keeps its current selection.
    if (es == null)
      return;

    // Guards the selection change so the style just stored is not cleared by the combo listener.
    preventChange = true;
    jCBType.x_setSelectedCodeItem(new Byte(es.getEditStyleType()));
    preventChange = false;
    updateButtonState();
  }
}
