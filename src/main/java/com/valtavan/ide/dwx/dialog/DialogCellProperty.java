/*
 * Modal dialog, owned by the application frame, that gathers a cell's font, alignment, border and
 * edit style on four tabs. The caller fills the tabs with setProperty, shows the dialog, then
 * checks getOption and on OK reads getProperty, getBorderSetting and getEditStyle. The OK button,
 * the Cancel button and the window's close box all end in close, which records the option, saves
 * the window's size and disposes the dialog.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.EditStyle;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.dwx.base.PanelAlign;
import com.valtavan.ide.dwx.base.PanelBorder;
import com.valtavan.ide.dwx.base.PanelEditStyle;
import com.valtavan.ide.dwx.base.PanelFont;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 单元格属性：字体、对齐、边框和编辑风格四页
 */
public class DialogCellProperty extends JDialog {
  private MessageManager mm = IdeDwxMessage.get();
  private PanelFont panelFont = new PanelFont();
  private PanelAlign panelAlign = new PanelAlign();
  private PanelBorder panelBorder = new PanelBorder();
  private PanelEditStyle panelEditStyle = new PanelEditStyle();
  private JButton jBOK = new JButton();
  private JButton jBCancel = new JButton();
  /**
   * Starts as cancel, so a dialog closed any way other than OK reports cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;

  public DialogCellProperty() {
    super(GV.appFrame, "", true);
    try {
      jbInit();
      // The size is set before centering because centering uses it.
      setSize(520, 420);
      GM.centerWindow(this);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception e) {
      // Setup errors are shown rather than thrown, so construction always returns.
      GM.showException(e);
    }
  }

  public int getOption() {
    return option;
  }

  /**
   * 显示格子现有的属性；边框按该格子的四边、下边(横线)、右边(竖线)和斜线
   */
  public void setProperty(NormalCell nc) {
    panelFont.setProperty(nc);
    panelAlign.setProperty(nc);
    panelEditStyle.setEditStyle(nc.getEditStyle());
    // Codes 1 to 4 are top, bottom, left and right, and each BorderDefine bundles the cell's
    // style, color and width for that side.
    panelBorder.setInitBorder((byte) 1, new BorderDefine(nc.getTBStyle(), nc.getTBColor(), nc.getTBWidth()));
    panelBorder.setInitBorder((byte) 2, new BorderDefine(nc.getBBStyle(), nc.getBBColor(), nc.getBBWidth()));
    panelBorder.setInitBorder((byte) 3, new BorderDefine(nc.getLBStyle(), nc.getLBColor(), nc.getLBWidth()));
    panelBorder.setInitBorder((byte) 4, new BorderDefine(nc.getRBStyle(), nc.getRBColor(), nc.getRBWidth()));
    panelBorder.setInitBorder((byte) 5, new BorderDefine(nc.getBBStyle(), nc.getBBColor(), nc.getBBWidth()));
    panelBorder.setInitBorder((byte) 6, new BorderDefine(nc.getRBStyle(), nc.getRBColor(), nc.getRBWidth()));
    panelBorder.setInitBorder((byte) 10, new BorderDefine(nc.getDiagonalStyle(),
        nc.getDiagonalColor(), nc.getDiagonalWidth()));
    // Runs after every initial border is set, so the preview shows all of them.
    panelBorder.redrawDemo();
  }

  /**
   * 字体页和对齐页的属性，键同AtomicCell的格子属性
   */
  public IByteMap getProperty() {
    IByteMap bm = new ByteMap();
    bm.putAll(panelFont.getProperty());
    // Align entries are added after font entries and win if a key appears in both.
    bm.putAll(panelAlign.getProperty());
    return bm;
  }

  /**
   * 边框页的设置：BT上、BB下、BL左、BR右、BH内部横线、BV内部竖线、BD斜线
   */
  public HashMap getBorderSetting() {
    return panelBorder.getBorderSetting();
  }

  public EditStyle getEditStyle() {
    return panelEditStyle.getEditStyle();
  }

  private void close(int option) {
    this.option = option;
    // The window size is saved before dispose, while the window still has it.
    GM.setWindowDimension(this);
    dispose();
  }

  private void jbInit() throws Exception {
    setTitle(mm.getMessage("dialogcellproperty.title"));
    JTabbedPane tabs = new JTabbedPane();
    tabs.add(mm.getMessage("dialogcellproperty.font"), panelFont);
    tabs.add(mm.getMessage("dialogcellproperty.align"), panelAlign);
    tabs.add(mm.getMessage("dialogcellproperty.border"), panelBorder);
    tabs.add(mm.getMessage("dialogcellproperty.editstyle"), panelEditStyle);
    jBOK.setText(mm.getMessage("button.ok"));
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(JOptionPane.OK_OPTION);
      }
    });
    jBCancel.setText(mm.getMessage("button.cancel"));
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(JOptionPane.CANCEL_OPTION);
      }
    });
    // Closing from the title bar is routed through close, so the option and window size are
    // handled the same way as for Cancel.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(JOptionPane.CANCEL_OPTION);
      }
    });
    // The buttons stack vertically on the east side of the tabs.
    JPanel buttons = new JPanel(new VerticalFlowLayout());
    buttons.add(jBOK);
    buttons.add(jBCancel);
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.EAST);
  }
}
