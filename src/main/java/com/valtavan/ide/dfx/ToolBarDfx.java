/*
 * Builds the program cellset tool bar: shared new and open buttons, the project save button, a
 * gap, then run and reset buttons whose clicks parse the action command as a command number for
 * GMPrjx.executeCmd and show any failure.
 */
package com.valtavan.ide.dfx;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.dfx.resources.IdeDfxMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * 程序网格的工具条：新建、打开、保存，执行和清除执行结果
 */
public class ToolBarDfx extends PrjxAppToolBar {
  private MessageManager dfxMessages = IdeDfxMessage.get();

  private ActionListener commandListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        // The action command must be the command number as decimal text, or parseShort throws and
        // the error is shown.
        GMPrjx.executeCmd(Short.parseShort(e.getActionCommand()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  public ToolBarDfx() {
    add(getCommonButton((short) 5, "file.new"));
    add(getCommonButton((short) 10, "file.open"));
    add(getPrjxButton(GCPrjx.iFILE_SAVE, GCPrjx.FILE_SAVE));
    add(Box.createRigidArea(seperator));
    add(getDfxButton(MenuDfx.iRUN, "program.run", "exec"));
    add(getDfxButton(MenuDfx.iRESET, "program.reset", "clear"));
  }

  /**
   * 程序网格命令的按钮，提示文字同菜单项，图标为m_<icon>.gif
   */
  private JButton getDfxButton(short cmdId, String menuId, String icon) {
    JButton b = getButton(cmdId, icon, dfxMessages.getMessage("menu." + menuId), commandListener);
    // Registered under its number so setButtonEnabled can find the button later.
    buttonHolder.put(new Short(cmdId), b);
    return b;
  }

  /**
   * 有程序网格时才能执行和清除结果
   */
  public void setBarEnabled(boolean enabled) {
    // Only run and reset follow the flag; the file buttons are left as they are.
    setButtonEnabled(MenuDfx.iRUN, enabled);
    setButtonEnabled(MenuDfx.iRESET, enabled);
  }
}
