/*
 * Modal dialog that edits a list's update type with its update property, plus model and record
 * listener class names. The caller passes a DataList and Context to setProperty, shows the dialog,
 * checks getOption, and reads a ByteMap from getProperty. Changing the type combo box replaces
 * updateProperty with a blank object of that type. The Configure button opens the matching
 * sub-dialog through IDialogUpdateProperty to edit it. The loading flag mutes the combo box
 * handler while the code itself fills or selects items, so a loaded property is not overwritten.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.DfxUpdateProperty;
import com.valtavan.cellset.datalist.TableUpdateProperty;
import com.valtavan.cellset.datalist.UpdateProperty;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *    列表属性对话框
 *
 */
public class DialogDwxProperty extends JDialog {
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel4 = new JLabel();
  JComboBoxEx jCBTypes = new JComboBoxEx();
  JButton jBUpdate = new JButton();
  JLabel jLabel6 = new JLabel();
  JTextField textModel = new JTextField();
  JLabel jLabel7 = new JLabel();
  JTextField textRecord = new JTextField();

  /**
   * Only jBOK_actionPerformed sets OK, so Cancel and the window close button leave CANCEL_OPTION.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  /**
   * True during the constructor and during setProperty. While it is set, jCBTypes_actionPerformed
   * returns without touching updateProperty.
   */
  private boolean loading = false;
  /**
   * Replaced by a type change, by a confirmed sub-dialog, or by setProperty. It may be null, and
   * getProperty stores it as it is.
   */
  private UpdateProperty updateProperty;
  /**
   * Stored only by setProperty and used only to build DialogTableUpdateProperty; it is null if
   * setProperty was never called.
   */
  private Context context;

  // 更新类型代码
  private final byte typeNone = -1;
  private final byte typeTable = 0;
  private final byte typeDfx = 1;
  
  public DialogDwxProperty() {
    super(GV.appFrame, "列表属性", true);
    
    try {
      loading = true; // 初始化期间屏蔽类型下拉框事件
      initComponents();
      setupTypes();
      this.setSize(400, 140);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception ex) {
      GM.showException(ex);
    } finally {
      // Cleared in finally, so user selections reach the handler even if setup threw.
      loading = false;
    }
  }

  private void closeDialog() {
    GM.setWindowDimension(this);
    dispose();
  }

  /**
   * Codes and names are parallel by index: -1 pairs with the blank label, 0 with the table entry,
   * 1 with the DFX entry. Changing one list requires changing the other.
   */
  private Vector typeCodes() {
    Vector v = new Vector();
    v.add(new Byte(typeNone));
    v.add(new Byte(typeTable));
    v.add(new Byte(typeDfx));
    return v;
  }

  private Vector typeNames() {
    Vector v = new Vector();
    v.add("");
    v.add("更新数据库表");
    v.add("集算器更新属性");
    return v;
  }

  public int getOption() {
    return option;
  }

  /**
   * Builds a new map on each call. Blank listener fields are stored as null; for example, an empty
   * model field puts null under key 104. The update property is stored even if it is an
   * unconfigured blank object from a type switch.
   */
  public IByteMap getProperty() {
    IByteMap bm = new ByteMap();

    bm.put((byte) 101, updateProperty);
    bm.put((byte) 104, StringUtils.isValidString(textModel.getText()) ? textModel.getText() : null);
    bm.put((byte) 105, StringUtils.isValidString(textRecord.getText()) ? textRecord.getText() : null);
    return bm;
  }

  /**
   * A null property, or any type other than the two checked, maps to typeNone.
   */
  private byte typeOf(UpdateProperty up) {
    if (up instanceof TableUpdateProperty) {
      return typeTable;
    }
    else if(up instanceof DfxUpdateProperty) {
    	return typeDfx;
    }
    else {
      return typeNone;
    }
  }

  private void setupTypes() {
    jCBTypes.x_setData(typeCodes(), typeNames());
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    // OK does no validation; every field is accepted as it stands.
    option = JOptionPane.OK_OPTION;

    closeDialog();
  }

  // 配置所选类型的更新属性
  void jBUpdate_actionPerformed(ActionEvent e) {
  	IDialogUpdateProperty dup;
    // The final byte fields with constant initializers are compile-time constants, which is what
    // lets them serve as case labels.
    switch (((Byte) jCBTypes.x_getSelectedItem()).byteValue()) {
      case typeNone:
        return;

      case typeTable:
      	// A property of another type is discarded before the sub-dialog opens. If that dialog is
      	// then cancelled, updateProperty stays null.
      	if(!(updateProperty instanceof TableUpdateProperty)) {
      		updateProperty = null;
      	}
        dup = new DialogTableUpdateProperty(context);
        break;
        
      case typeDfx: //DFX
      	if(!(updateProperty instanceof DfxUpdateProperty)) {
      		updateProperty = null;
      	}
      	dup = new DialogDfxUpdateProperty();
        break;
        
        default:
            return;
    }

    dup.setUpdateProperty(updateProperty);
    // Reading getOption right after show relies on the sub-dialog being modal;
    // DialogDfxUpdateProperty is built modal.
    dup.show();
    if (dup.getOption() == JOptionPane.OK_OPTION) {
      // On OK the sub-dialog's fresh object replaces the old one and the button turns blue. On
      // cancel both the property and the color stay as they were.
      updateProperty = dup.getUpdateProperty();
      updateButtonColor(true);
    }
  }

  // 切换类型时重置更新属性
  void jCBTypes_actionPerformed(ActionEvent e) {
    if (loading) {
      return;
    }

    // Any code other than table or DFX, including typeNone, falls to the default and clears the
    // property.
    switch (((Byte) jCBTypes.x_getSelectedItem()).byteValue()) {
      case typeNone:
      default:
        updateProperty = null;
        break;

      case typeTable:
        updateProperty = new TableUpdateProperty();
        break;
        
      case typeDfx: //DFX
        updateProperty = new DfxUpdateProperty();
        break;
    }

    // A freshly created blank property counts as unconfigured, so the button stays black until
    // Configure is confirmed.
    updateButtonColor(false);
  }

  // 初始化界面组件
  private void initComponents() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogDwxProperty_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogDwxProperty_jBCancel_actionAdapter(this));
    jBUpdate.setText("配置");
    jBUpdate.addActionListener(new DialogDwxProperty_jBUpdate_actionAdapter(this));
    jPanel1.setLayout(gridBagLayout1);
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogDwxProperty_this_windowAdapter(this));
    jLabel6.setText("模型事件监听类");
    jLabel7.setText("记录事件监听类");
    jLabel4.setText("更新类型");
    jCBTypes.addActionListener(new DialogDwxProperty_jCBTypes_actionAdapter(this));
    
    // 组织起来
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    jPanel1.add(jLabel4, GM.getGBC(1, 1));
    JPanel panelUpdate = new JPanel();
    panelUpdate.setLayout(new GridBagLayout());
    GridBagConstraints gbc = GM.getGBC(1, 1, true);
    // Zero insets keep the combo box and button flush inside the nested panel.
    gbc.insets = new Insets(0, 0, 0, 0);
    panelUpdate.add(jCBTypes, gbc);
    gbc = GM.getGBC(1, 2);
    gbc.insets = new Insets(0, 0, 0, 0);
    panelUpdate.add(jBUpdate, gbc);
    jPanel1.add(panelUpdate, GM.getGBC(1, 2, true));
    jPanel1.add(jLabel6, GM.getGBC(6, 1));
    jPanel1.add(textModel, GM.getGBC(6, 2, true));
    jPanel1.add(jLabel7, GM.getGBC(7, 1));
    jPanel1.add(textRecord, GM.getGBC(7, 2, true));
    jPanel1.add(new JPanel(), GM.getGBC(8, 1, false, true));
  }

  // 已配置更新属性时按钮文字显示为蓝色
  private void updateButtonColor(boolean hasVal) {
    jBUpdate.setForeground(hasVal ? Color.BLUE : Color.BLACK);
  }

  /**
   * The context is stored before the null check, so Configure can pass it on even when no list is
   * given. Example: a list holding a TableUpdateProperty selects code 0 and colors the button
   * blue, with the handler muted.
   */
  public void setProperty(DataList dl, Context ctx) {
    context = ctx;
    
    if (dl == null) {
      return;
    }

    loading = true; // 装载期间屏蔽类型下拉框事件，避免重置更新属性
    textModel.setText(dl.getModelListener());
    textRecord.setText(dl.getRecordChangeListener());
    updateProperty = dl.getUpdateProperty();

    byte type = typeOf(updateProperty);
    // 修改更新类型按钮颜色
    updateButtonColor(updateProperty != null);

    jCBTypes.x_setSelectedCodeItem(new Byte(type));
    loading = false;
  }

  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

}
