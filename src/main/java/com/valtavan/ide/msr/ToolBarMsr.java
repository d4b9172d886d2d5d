/*
 * Builds a non-floating toolbar whose buttons each carry their command number as the action
 * command string. One shared listener parses that number back and hands it to GMMsr.executeCmd.
 * Buttons are kept in a map keyed by command number so setBarEnabled and setButtonEnabled can
 * reach them later. The constructor ends by disabling the save, save-all and execute buttons.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * MSR的工具条：新建、打开、保存和执行；按钮按下时交给GMMsr.executeCmd执行
 */
public class ToolBarMsr extends JToolBar {
  private static final long serialVersionUID = 1L;

  /** 命令号(Short) -> 按钮 */
  private HashMap buttonHolder = new HashMap();

  /** 有活动的内部窗口时才能用的按钮 */
  private static final short[] SHEET_BUTTONS = {GCMsr.iFILE_SAVE, GCMsr.iFILE_SAVEALL,
      GCMsr.iFILE_EXECUTE};

  /**
   * Any Throwable from parsing or running the command is shown to the user instead of escaping
   * into the event thread.
   */
  private ActionListener commandListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        GMMsr.executeCmd(Short.parseShort(e.getActionCommand()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  public ToolBarMsr() {
    setFloatable(false);
    add(getButton(GCMsr.iNEW_MTXG, GCMsr.NEW_MTXG));
    add(getButton(GCMsr.iNEW_EXPORT, GCMsr.NEW_EXPORT));
    add(getButton(GCMsr.iUPDATE_SQL, GCMsr.UPDATE_SQL));
    add(getButton(GCMsr.iUPDATE_TABLE, GCMsr.UPDATE_TABLE));
    add(getButton(GCMsr.iUPDATE_MTX, GCMsr.UPDATE_MTX));
    addSeparator(new Dimension(8, 24));
    add(getButton(GCMsr.iFILE_OPEN, GCMsr.FILE_OPEN));
    add(getButton(GCMsr.iFILE_SAVE, GCMsr.FILE_SAVE));
    add(getButton(GCMsr.iFILE_SAVEALL, GCMsr.FILE_SAVEALL));
    addSeparator(new Dimension(8, 24));
    add(getButton(GCMsr.iFILE_EXECUTE, GCMsr.FILE_EXECUTE));
    // The bar starts with no active sheet, so only the new, update and open buttons work until
    // setBarEnabled(true) is called.
    setBarEnabled(false);
  }

  /**
   * 按钮的图标为菜单项的图标(m_<menuId的最后一节>.gif)，没有图标时显示菜单项的文字
   */
  private JButton getButton(short cmdId, String menuId) {
    String tip = IdeMsrMessage.get().getMessage("menu." + menuId);
    // The icon name is the text after the last dot, so "a.b.save" gives "save". With no dot,
    // lastIndexOf returns -1 and the whole id is used.
    ImageIcon icon = GM.getMenuImageIcon(menuId.substring(menuId.lastIndexOf('.') + 1));
    JButton b = icon != null ? new JButton(icon) : new JButton(tip);
    b.setToolTipText(tip);
    b.setActionCommand(Short.toString(cmdId));
    b.setMargin(new Insets(2, 2, 2, 2));
    // Not focusable, so clicking a button leaves keyboard focus where it was.
    b.setFocusable(false);
    b.addActionListener(commandListener);
    buttonHolder.put(new Short(cmdId), b);
    return b;
  }

  /**
   * 有无活动的内部窗口时启用或禁用保存、执行等按钮；新建和打开总能用
   */
  public void setBarEnabled(boolean enabled) {
    for (int i = 0; i < SHEET_BUTTONS.length; i++) {
      setButtonEnabled(SHEET_BUTTONS[i], enabled);
    }
  }

  public void setButtonEnabled(short cmdId, boolean enabled) {
    AbstractButton b = (AbstractButton) buttonHolder.get(new Short(cmdId));
    // Command numbers with no button are ignored.
    if (b != null) b.setEnabled(enabled);
  }
}
