/*
 * Toolbar holding a single copy button that asks the shared value table GVMsr.tableValue to copy
 * its contents; clicking does nothing while no table is set.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.GVMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 值表格上方的按钮条：把值表格(GVMsr.tableValue)的内容复制到剪贴板
 */
public class PanelValueBar extends JPanel {
  private static final long serialVersionUID = 1L;

  private JButton copy = new JButton(IdeMsrMessage.get().getMessage("panelvaluebar.copy"));

  public PanelValueBar() {
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));
    copy.setIcon(GM.getMenuImageIcon("copy"));
    copy.setMargin(new Insets(1, 4, 1, 4));
    copy.setFocusable(false);
    copy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (GVMsr.tableValue != null) GVMsr.tableValue.copyValue();
      }
    });
    add(copy);
    // The bar starts disabled. This call runs the override below, which works because the button
    // field is initialized before the constructor body runs.
    setEnabled(false);
  }

  /**
   * In Swing, disabling a JPanel does not disable its children, so the button is switched together
   * with the panel.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    copy.setEnabled(enabled);
  }
}
