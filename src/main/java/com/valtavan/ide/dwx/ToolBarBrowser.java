/*
 * Builds the toolbar for the list-browsing page as three groups of command buttons and sends each
 * click, by its command id, to GMDwx.executeCmd. Each button is kept in buttonHolder under its
 * command id. setBarEnabled walks that map to switch all the buttons together.
 */
package com.valtavan.ide.dwx;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * 数据清单浏览界面的工具条：保存、打印，记录的复制、插入、增加、删除，以及检索、排序、过滤、复原。
 * 命令都交给GMDwx.executeCmd，由浏览页面执行
 */
public class ToolBarBrowser extends PrjxAppToolBar {
  /**
   * The action command holds the numeric command id. Any failure, including text that does not
   * parse as a short, goes to GM.showException and is not thrown out of the event thread.
   */
  private ActionListener dwxListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        GMDwx.executeCmd(Short.parseShort(e.getActionCommand()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  public ToolBarBrowser() {
    add(getDwxButton(GCPrjx.iFILE_SAVE, GCDwx.FILE_UPDATE));
    add(getDwxButton(GCDwx.iFILE_PRINT, GCDwx.FILE_PRINT));
    addSeparator(seperator);
    add(getDwxButton(GCDwx.iCOPY, GCDwx.COPY));
    add(getDwxButton(GCDwx.iINSERT_ROW, GCDwx.INSERT_ROW));
    add(getDwxButton(GCDwx.iADD_ROW, GCDwx.ADD_ROW));
    add(getDwxButton(GCDwx.iDELETE_ROW, GCDwx.DELETE));
    addSeparator(seperator);
    add(getDwxButton(GCDwx.iRUN_RETRIEVE, GCDwx.RUN_RETRIEVE));
    add(getDwxButton(GCDwx.iRUN_SORT, GCDwx.RUN_SORT));
    add(getDwxButton(GCDwx.iRUN_FILTER, GCDwx.RUN_FILTER));
    add(getDwxButton(GCDwx.iRUN_RESET, GCDwx.RUN_RESET));
  }

  private JButton getDwxButton(short cmdId, String menuId) {
    JButton b = getButton(cmdId, menuId, IdeDwxMessage.get().getMessage("menu." + menuId),
        dwxListener);
    // Registering the button here is what lets setBarEnabled reach it later.
    buttonHolder.put(new Short(cmdId), b);
    return b;
  }

  public void setBarEnabled(boolean enabled) {
    for (Iterator it = buttonHolder.values().iterator(); it.hasNext();) {
      ((AbstractButton) it.next()).setEnabled(enabled);
    }
  }
}
