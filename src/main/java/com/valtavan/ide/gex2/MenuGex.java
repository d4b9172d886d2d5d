/*
 * Builds the grid editor's main menu bar: file, edit, format, level and tool menus, an optional
 * project menu, and the window and help menus. Items made here carry a short command id that the
 * shared listener reads back from the item's name and sends to GMGex.executeCmd. That method
 * handles file import, file export and the draw switch itself and passes other ids to the current
 * sheet. Items are also registered in AppMenu.menuItems by id, which lets code elsewhere enable
 * them and lets PopupGex clone them. The ids listed by getMenuItems are set disabled once the bar
 * is built.
 */
package com.valtavan.ide.gex2;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.gex2.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.PrjxAppMenu;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * <p>Description: 集算器的主菜单</p>
 * 
 */
public class MenuGex extends PrjxAppMenu {

  /**
   * This field initializer runs before the constructor body, so the messages are ready when
   * newMenu is first called.
   */
  private MessageManager messages = IdeGexMessage.get();

  /**
   * Kept as a field so setBreakPage and isBreakPage can reach the check box.
   */
  private JCheckBoxMenuItem breakPageItem;

  /**
   * One listener shared by every item built through createMenuItem.
   */
  private ActionListener commandListener = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      String menuId="";
      try{
        JMenuItem mi = (JMenuItem) e.getSource();
        menuId=mi.getName();
        // If the item's name is not a valid short, parseShort throws NumberFormatException, which
        // is reported like any command error.
        short cmdId = Short.parseShort(menuId);
        GMGex.executeCmd(cmdId);
      }
      catch (Exception ex) {
        // Failures from any command are passed to GM.showException and do not escape
        // actionPerformed.
        GM.showException(ex);
      }
    }
  };

  public MenuGex() {
    JMenu temp = null;
    JMenu menu = getCommonMenuItem("file", 'F', true);
    menu.add(newCommonMenuItem((short) 5, "file.new", 'N', Event.CTRL_MASK, true));
    menu.add(newCommonMenuItem((short) 10, "file.open", 'O', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE, "file.close", 's', Event.CTRL_MASK));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE_ALL, "file.closeall", 'C',
                             Event.META_MASK));
    menu.addSeparator();
    // This is the item that GMGex.enabledSave turns on after an edit.
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVE, "file.save", 'S', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVEAS, "file.saveas", 'A', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVEALL, "file.saveall", 'V', Event.META_MASK,
                             true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_DELETE, "file.delete", 'D', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_REOPEN, "file.reopen", 'R', Event.META_MASK, true));        
    menu.addSeparator();
    // The import submenu holds both import and export of text and Excel; GMGex.executeCmd handles
    // these ids itself and never passes them to the sheet.
    temp = newMenu("file.import", 'I', false);
    // 本级子菜单
    temp.add(newMenuItem(GCGex.iFILE_LOADTXT, "file.loadtxt", 'L', Event.META_MASK, true));
    temp.add(newMenuItem( GCGex.iFILE_EXPORTTXT, "file.exporttxt", 'E', Event.META_MASK, false));
    temp.add(newMenuItem(GCGex.iFILE_EXPORTTXT_VALUE, "file.exporttxtvalue", 'V', Event.META_MASK,false));
    temp.addSeparator();
    temp.add(newMenuItem(GCGex.iFILE_IMPORT_EXCEL, "file.importexcel", 'C', Event.META_MASK, true));
    temp.add(newMenuItem( GCGex.iFILE_EXPORT_EXCEL, "file.exportexcel", 'X', Event.META_MASK, false));
    menu.add(temp);    
    menu.addSeparator();
    menu.add(newMenuItem(GCGex.iFILE_PRINTSETUP, "file.printsetup", 'T', Event.META_MASK, true));
    menu.add(newMenuItem(GCGex.iFILE_PRINT, "file.print", 'P', Event.CTRL_MASK, true));
    menu.addSeparator();
    // The recent-file and recent-connection submenus come from the base class.
    menu.add(getRecentFile());
    menu.add(getRecentConn());
    menu.addSeparator();
    menu.add(newCommonMenuItem((short) 50, "file.quit", 'X', Event.META_MASK, true));
    add(menu);

    menu = newMenu("edit", 'E',true);
    menu.add(newMenuItem(GCGex.iUNDO, "edit.undo", 'Z', Event.CTRL_MASK, true));
    menu.add(newMenuItem(GCGex.iREDO, "edit.redo", 'Y', Event.CTRL_MASK, true));
    menu.addSeparator();
    // Submenus are built with isMain false, while top-level menus pass true.
    temp = newMenu("edit.slave", 'S', false);
    temp.add(newMenuItem(GCGex.iINSERT_SLAVE, "edit.insertslave", 'I', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iADD_SLAVE, "edit.addslave", 'A', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iADD_SLAVE_AFTERSUB,
                         "edit.addslaveaftersub", 'S', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iREMOVE_SLAVE, "edit.removeslave", 'R', Event.META_MASK));
    menu.add(temp);
    menu.add(newMenuItem(GCGex.iADD_CHILD, "edit.addchild", 'H', Event.META_MASK));
    menu.add(newMenuItem(GCGex.iREMOVE_MASTER, "edit.removemaster", 'M', Event.META_MASK));
    temp = newMenu("edit.editcol", 'L', false);
    temp.add(newMenuItem(GCGex.iINSERT_COL, "edit.insertcol", 'C', Event.META_MASK,true));
    temp.add(newMenuItem(GCGex.iADD_COL, "edit.addcol", 'I', Event.CTRL_MASK,true));
    temp.add(newMenuItem(GCGex.iREMOVE_COL, "edit.removecol", 'R', Event.META_MASK));

    temp.addSeparator();
    temp.add(newMenuItem(GCGex.iINSERT_PEERCOL,
                         "edit.insertpeercol", 'P', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iREMOVE_PEERCOL,
                         "edit.removepeercol", 'M', Event.META_MASK));
    menu.add(temp);
    temp = newMenu("edit.band", 'B', false);
    temp.add(newMenuItem(GCGex.iINSERT_BAND, "edit.insertband", 'I', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iADD_BAND, "edit.addband", 'A', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iREMOVE_BAND, "edit.removeband", 'R', Event.META_MASK));
    menu.add(temp);
    menu.addSeparator();
    menu.add(newMenuItem(GCGex.iVIEW_SETUP, "edit.viewsetup", 'W', Event.META_MASK));
    // The raw id 6157 must match the case in GMGex.executeCmd, which handles it without reaching
    // the sheet.
    menu.add(newMenuItem((short) 6157, "edit.switch", 'X', Event.META_MASK));
    add(menu);

    // The outer format menu contains a submenu made with the same key, so both show the text of
    // menu.format.
    menu = newMenu("format",'G', true);
    temp = newMenu("format", 'F', false);
    temp.add(newMenuItem(GCGex.iROW_HEIGHT, "format.rowheight", 'H', Event.META_MASK,true));
    temp.add(newMenuItem(GCGex.iROW_ADJUST, "format.rowadjust", 'R', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iROW_HIDE, "format.rowhide", 'I', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iROW_VISIBLE, "format.rowvisible", 'V', Event.META_MASK));
    temp.addSeparator();
    temp.add(newMenuItem(GCGex.iCOL_WIDTH, "format.colwidth", 'W', Event.META_MASK,true));
    temp.add(newMenuItem(GCGex.iCOL_ADJUST, "format.coladjust", 'C', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iCOL_HIDE, "format.colhide", 'D', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iCOL_VISIBLE, "format.colvisible", 'S', Event.META_MASK));
    menu.add(temp);
    menu.add(newMenuItem(GCGex.iFORMAT_FONT, "format.font", 'T', Event.META_MASK,true));
    menu.add(newMenuItem(GCGex.iFORMAT_BORDER, "format.border", 'B', Event.META_MASK,true));
    menu.add(newMenuItem(GCGex.iFORMAT_SECTION, "format.section", 'S', Event.META_MASK));

    // This is built by hand as a check box, yet it is registered under its id like the other items
    // so shared enabling finds it. Its action goes straight to the current sheet, not through
    // GMGex.executeCmd.
    breakPageItem = new JCheckBoxMenuItem(messages.getMessage("menu.format.breakpage"));
    breakPageItem.setMnemonic('P');
    breakPageItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        try {
          GVGex.appSheet.executeCmd(GCGex.iFORMAT_BREAKPAGE);
        }
        catch (Exception ex) {
          GM.showException(ex);
        }
      }
    });
    AppMenu.menuItems.put(GCGex.iFORMAT_BREAKPAGE, breakPageItem);
    menu.add(breakPageItem);
    menu.addSeparator();

    menu.add(newMenuItem(GCGex.iFORMAT_DISPLAY, "format.display", 'F', Event.META_MASK,true));

    menu.add(newMenuItem(GCGex.iFORMAT_CONDITION, "format.condition", 'C', Event.META_MASK));
    menu.addSeparator();
    temp = newMenu("format.mergemenu", 'M', false);
    temp.add(newMenuItem(GCGex.iMERGE, "format.merge", 'M', Event.META_MASK,true));
    // 拆分菜单项不显示
    JMenuItem split = newMenuItem(GCGex.iSPLIT, "format.split", 'S',
                                   Event.META_MASK);

    // The hidden split item is still registered under iSPLIT and stays in getMenuItems, so lookups
    // by that id still find it.
    split.setVisible(false);
    temp.add(split);
    temp.add(newMenuItem(GCGex.iMERGE_SUBLEVEL, "format.mergesublevel", 'L',
                         Event.META_MASK));
    temp.add(newMenuItem(GCGex.iMERGE_EMPTYVALUE,
                         "format.mergeemptyvalue", 'E', Event.META_MASK));
    temp.add(newMenuItem(GCGex.iMERGE_SAMEVALUE,
                         "format.mergesamevalue", 'A', Event.META_MASK));
    menu.add(temp);
    add(menu);

    menu = newMenu("level", 'L',true);
    menu.add(newMenuItem(GCGex.iLEVEL_UP, "level.up", 'U', Event.META_MASK));
    menu.add(newMenuItem(GCGex.iLEVEL_DOWN, "level.down", 'D', Event.META_MASK,true));
    menu.add(newMenuItem(GCGex.iLEVEL_HIDE,
                         "level.hide", 'H', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMenuItem(GCGex.iLEVEL_SORT, "level.sort", 'S', Event.META_MASK,true));
    JMenu group = newMenu("level.group", 'G', false);
    group.add(newMenuItem(GCGex.iLEVEL_GROUP_EQUAL, "level.groupequal", 'V', Event.META_MASK,true));
    group.add(newMenuItem(GCGex.iLEVEL_GROUP_CON,
                         "level.groupcon", 'C', Event.META_MASK));
    group.add(newMenuItem(GCGex.iLEVEL_GROUP_ENUM,"level.groupenum", 'E', Event.META_MASK));
    menu.add(group);
    JMenu filter = newMenu("level.filter", 'F', false);
    filter.add(newMenuItem(GCGex.iLEVEL_FILTER_EXP, "level.filterexp", 'E', Event.META_MASK,true));
    filter.add(newMenuItem(GCGex.iLEVEL_FILTER_SEQ, "level.filterseq", 'S', Event.META_MASK));
    filter.add(newMenuItem(GCGex.iLEVEL_CONDEL,"level.condel", 'C', Event.META_MASK));
    menu.add(filter);
    menu.add(newMenuItem(GCGex.iLEVEL_EXPAND, "level.expand", 'E', Event.META_MASK));
    menu.add(newMenuItem(GCGex.iLEVEL_TRANSPOSE, "level.transpose", 'T', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMenuItem(GCGex.iLEVEL_PASTESAME,
                         "level.pastesame", 'C', Event.META_MASK,true));
    menu.add(newMenuItem(GCGex.iLEVEL_PASTESUB,
                         "level.pastesub",'B', Event.META_MASK));
    add(menu);

    menu = newMenu("tool", 'T',true);
    menu.add(newMenuItem(GCGex.iCALC_AREA,
                         "tool.calcarea", 'x', Event.CTRL_MASK));
    menu.add(newMenuItem( GCGex.iCLEAR_VALUE,"tool.clearvalue", 'V', Event.META_MASK));
    // Calc area and recalc both use the key 'x'; they differ only in mask, CTRL_MASK versus 0.
    menu.add(newMenuItem(GCGex.iRECALC, "tool.recalc", 'x',0,true));
    menu.addSeparator();
    menu.add(newPrjxMenuItem( GCPrjx.iSWAP_LEFTTAB,
                             "env.swapgridtab", '1', Event.CTRL_MASK));
    menu.add(newPrjxMenuItem( GCPrjx.iSWAP_RIGHTTAB, "env.swapvaluetab", '2', Event.CTRL_MASK));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCPrjx.iDATA_SOURCE,"env.datasource", 'S', Event.META_MASK, true));
    menu.add(newMenuItem(GCGex.iLOAD_DB, "tool.loaddb",'D', Event.META_MASK));
    menu.add(newCommonMenuItem((short) 110,"configure.options",'O', Event.META_MASK, true));
    // The console item exists only if bIdeConsole is true when the menu is built; a later change
    // to the flag needs a new MenuGex.
    if(ConfigOptions.bIdeConsole)  {
        menu.addSeparator();
        menu.add(newCommonMenuItem((short) 115,"configure.console",'A', Event.META_MASK));
    }
    add(menu);
    if (GMPrjx.isTestVersion()) {
      // 测试版本显示项目管理菜单
      add(getPrjxMenu());
    }
    // 定义窗口菜单
    tmpLiveMenu = getWindowMenu();
    add(tmpLiveMenu);
    add(getHelpMenu());
    // Every id in getMenuItems starts disabled; ids not listed, such as undo, redo and the slave
    // and band items, keep the state GM.getMenuItem gave them.
    setEnable(getMenuItems(),false);
    resetLiveMenu();
  }

  /**
   * Menu titles use the key "menu." plus menuId; isMain is passed through to GM.getMenuItem.
   */
  private JMenu newMenu(String menuId, char mneKey,boolean isMain) {
    String menuText = messages.getMessage("menu." + menuId);
    return GM.getMenuItem(menuText, mneKey,isMain);
  }

  /**
   * The constructor's disable pass uses this array, so an id left out of it is not disabled there;
   * the array is rebuilt on each call.
   */
  public short[] getMenuItems() {
     short[] menus = new short[] {GCPrjx.iFILE_SAVE,
                           GCPrjx.iFILE_SAVEAS,
                           GCGex.iFILE_PRINT,  GCGex.iFILE_PRINTSETUP,                             GCGex.iROW_HEIGHT,
                           GCGex.iROW_ADJUST,
                           GCGex.iROW_HIDE,                                                                                        GCGex.iROW_VISIBLE,
                           GCGex.iCOL_WIDTH,
                           GCGex.iCOL_ADJUST,                                                                                                                                             GCGex.iCOL_HIDE,
                           GCGex.iCOL_VISIBLE,
                           GCGex.iFORMAT_FONT,
                           GCGex.iFORMAT_BORDER,                                                                                           GCGex.iFORMAT_SECTION,
                           GCGex.iFORMAT_DISPLAY,                                                                                                                                               GCGex.iFORMAT_CONDITION,
                           GCGex.iFORMAT_BREAKPAGE,
                           GCGex.iMERGE,     GCGex.iSPLIT,                                                                                                                    GCGex.iMERGE_SUBLEVEL,
                           GCGex.iMERGE_EMPTYVALUE,
                           GCGex.iMERGE_SAMEVALUE,
                           GCGex.iLEVEL_UP,   GCGex.iLEVEL_DOWN,                          GCGex.iLEVEL_HIDE,                              GCGex.iLEVEL_SORT,
                           GCGex.iLEVEL_GROUP_EQUAL,                                                            GCGex.iLEVEL_GROUP_CON,                                                                 GCGex.iLEVEL_GROUP_ENUM,
                           GCGex.iLEVEL_FILTER_EXP,
                           GCGex.iLEVEL_FILTER_SEQ,                                                                                                                                            GCGex.iLEVEL_EXPAND,
                           GCGex.iLEVEL_TRANSPOSE,
                           GCGex.iLEVEL_CONDEL,
                           GCGex.iLEVEL_PASTESAME,    GCGex.iLEVEL_PASTESUB,
                           GCGex.iCALC_AREA,
                           GCGex.iCLEAR_VALUE,
                           GCGex.iRECALC,        GCGex.iLOAD_DB
    };
    return menus;
  }

  private JMenuItem newMenuItem(short cmdId, String menuId, char mneKey,
                                 int mask,boolean hasIcon) {
    // A menuId with a dot after its first character is looked up as "menu." plus menuId; otherwise
    // the id string itself is the text, for example "abc" shows as abc.
    String menuText=menuId;
    if(menuText.indexOf('.')>0)
       menuText = messages.getMessage("menu." + menuId);
    return createMenuItem(cmdId, menuId, mneKey, mask, hasIcon, menuText);
  }

  private JMenuItem newMenuItem(short cmdId, String menuId, char mneKey,
                                 int mask) {
    // This four-argument form makes an item without an icon.
    return newMenuItem(cmdId,menuId,mneKey,mask,false);
  }


  private JMenuItem createMenuItem(short cmdId, String menuId, char mneKey,
                                 int mask,boolean hasIcon, String menuText) {
    // Every item made here gets commandListener and is put into AppMenu.menuItems under cmdId.
    JMenuItem mItem = GM.getMenuItem(cmdId,menuId, mneKey, mask,hasIcon,menuText);
    mItem.addActionListener(commandListener);
    AppMenu.menuItems.put(cmdId, mItem);
    return mItem;
  }


  /**
   * Calling setSelected does not fire the action listener, so this syncs the check mark without
   * sending iFORMAT_BREAKPAGE again.
   */
  public void setBreakPage(boolean isBreakPage) {
    this.breakPageItem.setSelected(isBreakPage);
  }

  /**
   * 分页菜单项是否选中；选中它时先改变选中状态再执行6227，所以这是要设置的状态
   */
  public boolean isBreakPage() {
    return breakPageItem.isSelected();
  }

}
