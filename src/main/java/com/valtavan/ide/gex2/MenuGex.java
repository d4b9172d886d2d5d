package com.valtavan.ide.gex2;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.gex2.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.PrjxAppMenu;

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

  private MessageManager messages = IdeGexMessage.get();

  private JCheckBoxMenuItem breakPageItem;

  private ActionListener commandListener = new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      String menuId="";
      try{
        JMenuItem mi = (JMenuItem) e.getSource();
        menuId=mi.getName();
        // The item's name holds its command id as a decimal string; a name that does not parse is
        // reported through GM.showException like any failing command.
        short cmdId = Short.parseShort(menuId);
        GMGex.executeCmd(cmdId);
      }
      catch (Exception ex) {
        GM.showException(ex);
      }
    }
  };

  public MenuGex() {
    JMenu temp = null;
    JMenu menu = getCommonMenuItem("file", 'F', true);
    menu.add(newCommonMenuItem((short) 5, "file.new", 'N', 2, true));
    menu.add(newCommonMenuItem((short) 10, "file.open", 'O', 2, true));
    menu.add(newPrjxMenuItem((short) 2005, "file.close", 's', 2));
    menu.add(newPrjxMenuItem((short) 2007, "file.closeall", 'C',
                             4));
    menu.addSeparator();
    menu.add(newPrjxMenuItem((short) 2011, "file.save", 'S', 2, true));
    menu.add(newPrjxMenuItem((short) 2013, "file.saveas", 'A', 4, true));
    menu.add(newPrjxMenuItem((short) 2015, "file.saveall", 'V', 4,
                             true));
    menu.add(newPrjxMenuItem((short) 2017, "file.delete", 'D', 4));
    menu.add(newPrjxMenuItem((short) 2019, "file.reopen", 'R', 4, true));        
    menu.addSeparator();
    temp = newMenu("file.import", 'I', false);
    // 本级子菜单
    temp.add(newMenuItem((short) 6033, "file.loadtxt", 'L', 4, true));
    temp.add(newMenuItem( (short) 6034, "file.exporttxt", 'E', 4, false));
    temp.add(newMenuItem((short) 6035, "file.exporttxtvalue", 'V', 4,false));
    temp.addSeparator();
    temp.add(newMenuItem((short) 6036, "file.importexcel", 'C', 4, true));
    temp.add(newMenuItem( (short) 6037, "file.exportexcel", 'X', 4, false));
    menu.add(temp);    
    menu.addSeparator();
    menu.add(newMenuItem((short) 6041, "file.printsetup", 'T', 4, true));
    menu.add(newMenuItem((short) 6043, "file.print", 'P', 2, true));
    menu.addSeparator();
    menu.add(getRecentFile());
    menu.add(getRecentConn());
    menu.addSeparator();
    menu.add(newCommonMenuItem((short) 50, "file.quit", 'X', 4, true));
    add(menu);

    menu = newMenu("edit", 'E',true);
    menu.add(newMenuItem((short) 6101, "edit.undo", 'Z', 2, true));
    menu.add(newMenuItem((short) 6103, "edit.redo", 'Y', 2, true));
    menu.addSeparator();
    temp = newMenu("edit.slave", 'S', false);
    temp.add(newMenuItem((short) 6111, "edit.insertslave", 'I', 4));
    temp.add(newMenuItem((short) 6113, "edit.addslave", 'A', 4));
    temp.add(newMenuItem((short) 6115,
                         "edit.addslaveaftersub", 'S', 4));
    temp.add(newMenuItem((short) 6117, "edit.removeslave", 'R', 4));
    menu.add(temp);
    menu.add(newMenuItem((short) 6121, "edit.addchild", 'H', 4));
    menu.add(newMenuItem((short) 6123, "edit.removemaster", 'M', 4));
    temp = newMenu("edit.editcol", 'L', false);
    temp.add(newMenuItem((short) 6131, "edit.insertcol", 'C', 4,true));
    temp.add(newMenuItem((short) 6137, "edit.addcol", 'I', 2,true));
    temp.add(newMenuItem((short) 6133, "edit.removecol", 'R', 4));

    temp.addSeparator();
    temp.add(newMenuItem((short) 6136,
                         "edit.insertpeercol", 'P', 4));
    temp.add(newMenuItem((short) 6138,
                         "edit.removepeercol", 'M', 4));
    menu.add(temp);
    temp = newMenu("edit.band", 'B', false);
    temp.add(newMenuItem((short) 6141, "edit.insertband", 'I', 4));
    temp.add(newMenuItem((short) 6143, "edit.addband", 'A', 4));
    temp.add(newMenuItem((short) 6145, "edit.removeband", 'R', 4));
    menu.add(temp);
    menu.addSeparator();
    menu.add(newMenuItem((short) 6105, "edit.viewsetup", 'W', 4));
    menu.add(newMenuItem((short) 6157, "edit.switch", 'X', 4));
    add(menu);

    menu = newMenu("format",'G', true);
    // The submenu reuses the "format" key, so it shows the same text as its parent menu.
    temp = newMenu("format", 'F', false);
    temp.add(newMenuItem((short) 6201, "format.rowheight", 'H', 4,true));
    temp.add(newMenuItem((short) 6203, "format.rowadjust", 'R', 4));
    temp.add(newMenuItem((short) 6205, "format.rowhide", 'I', 4));
    temp.add(newMenuItem((short) 6207, "format.rowvisible", 'V', 4));
    temp.addSeparator();
    temp.add(newMenuItem((short) 6211, "format.colwidth", 'W', 4,true));
    temp.add(newMenuItem((short) 6213, "format.coladjust", 'C', 4));
    temp.add(newMenuItem((short) 6215, "format.colhide", 'D', 4));
    temp.add(newMenuItem((short) 6217, "format.colvisible", 'S', 4));
    menu.add(temp);
    menu.add(newMenuItem((short) 6221, "format.font", 'T', 4,true));
    menu.add(newMenuItem((short) 6223, "format.border", 'B', 4,true));
    menu.add(newMenuItem((short) 6225, "format.section", 'S', 4));

    // This is built by hand as a check box, yet it is registered under 6227 like the other items
    // so shared enabling finds it. Its action goes straight to the current sheet, not through
    // GMGex.executeCmd.
    breakPageItem = new JCheckBoxMenuItem(messages.getMessage("menu.format.breakpage"));
    breakPageItem.setMnemonic('P');
    breakPageItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        try {
          GVGex.appSheet.executeCmd((short) 6227);
        }
        catch (Exception ex) {
          GM.showException(ex);
        }
      }
    });
    AppMenu.menuItems.put((short) 6227, breakPageItem);
    menu.add(breakPageItem);
    menu.addSeparator();

    menu.add(newMenuItem((short) 6229, "format.display", 'F', 4,true));

    menu.add(newMenuItem((short) 6231, "format.condition", 'C', 4));
    menu.addSeparator();
    temp = newMenu("format.mergemenu", 'M', false);
    temp.add(newMenuItem((short) 6241, "format.merge", 'M', 4,true));
    // 拆分菜单项不显示
    JMenuItem split = newMenuItem((short) 6243, "format.split", 'S',
                                   4);

    // The split item is still registered and listed in getMenuItems, so it takes part in enabling
    // even though it is never shown.
    split.setVisible(false);
    temp.add(split);
    temp.add(newMenuItem((short) 6245, "format.mergesublevel", 'L',
                         4));
    temp.add(newMenuItem((short) 6247,
                         "format.mergeemptyvalue", 'E', 4));
    temp.add(newMenuItem((short) 6249,
                         "format.mergesamevalue", 'A', 4));
    menu.add(temp);
    add(menu);

    menu = newMenu("level", 'L',true);
    menu.add(newMenuItem((short) 6301, "level.up", 'U', 4));
    menu.add(newMenuItem((short) 6303, "level.down", 'D', 4,true));
    menu.add(newMenuItem((short) 6305,
                         "level.hide", 'H', 4));
    menu.addSeparator();
    menu.add(newMenuItem((short) 6311, "level.sort", 'S', 4,true));
    JMenu group = newMenu("level.group", 'G', false);
    group.add(newMenuItem((short) 6315, "level.groupequal", 'V', 4,true));
    group.add(newMenuItem((short) 6317,
                         "level.groupcon", 'C', 4));
    group.add(newMenuItem((short) 6319,"level.groupenum", 'E', 4));
    menu.add(group);
    JMenu filter = newMenu("level.filter", 'F', false);
    filter.add(newMenuItem((short) 6321, "level.filterexp", 'E', 4,true));
    filter.add(newMenuItem((short) 6323, "level.filterseq", 'S', 4));
    filter.add(newMenuItem((short) 6325,"level.condel", 'C', 4));
    menu.add(filter);
    menu.add(newMenuItem((short) 6331, "level.expand", 'E', 4));
    menu.add(newMenuItem((short) 6341, "level.transpose", 'T', 4));
    menu.addSeparator();
    menu.add(newMenuItem((short) 6351,
                         "level.pastesame", 'C', 4,true));
    menu.add(newMenuItem((short) 6353,
                         "level.pastesub",'B', 4));
    add(menu);

    menu = newMenu("tool", 'T',true);
    menu.add(newMenuItem((short) 6401,
                         "tool.calcarea", 'x', 2));
    menu.add(newMenuItem( (short) 6403,"tool.clearvalue", 'V', 4));
    menu.add(newMenuItem((short) 6405, "tool.recalc", 'x',0,true));
    menu.addSeparator();
    menu.add(newPrjxMenuItem( (short) 4217,
                             "env.swapgridtab", '1', 2));
    menu.add(newPrjxMenuItem( (short) 4219, "env.swapvaluetab", '2', 2));
    menu.addSeparator();
    menu.add(newPrjxMenuItem((short) 2221,"env.datasource", 'S', 4, true));
    menu.add(newMenuItem((short) 6413, "tool.loaddb",'D', 4));
    menu.add(newCommonMenuItem((short) 110,"configure.options",'O', 4, true));
    // This option is read once at construction; changing it later does not add or remove the
    // console item.
    if(ConfigOptions.bIdeConsole)  {
        menu.addSeparator();
        menu.add(newCommonMenuItem((short) 115,"configure.console",'A', 4));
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
    // This runs after every item is created, because it switches off the ids from getMenuItems by
    // looking them up in AppMenu.menuItems.
    setEnable(getMenuItems(),false);
    resetLiveMenu();
  }

  private JMenu newMenu(String menuId, char mneKey,boolean isMain) {
    String menuText = messages.getMessage("menu." + menuId);
    return GM.getMenuItem(menuText, mneKey,isMain);
  }

  public short[] getMenuItems() {
     // Ids listed here start disabled; an item added to the menu but left out of this list is
     // enabled from the start.
     short[] menus = new short[] {2011,
                           2013,
                           6043,  6041,                             6201,
                           6203,
                           6205,                                                                                        6207,
                           6211,
                           6213,                                                                                                                                             6215,
                           6217,
                           6221,
                           6223,                                                                                           6225,
                           6229,                                                                                                                                               6231,
                           6227,
                           6241,     6243,                                                                                                                    6245,
                           6247,
                           6249,
                           6301,   6303,                          6305,                              6311,
                           6315,                                                            6317,                                                                 6319,
                           6321,
                           6323,                                                                                                                                            6331,
                           6341,
                           6325,
                           6351,    6353,
                           6401,
                           6403,
                           6405,        6413
    };
    return menus;
  }

  private JMenuItem newMenuItem(short cmdId, String menuId, char mneKey,
                                 int mask,boolean hasIcon) {
    String menuText=menuId;
    // A menuId with a dot after its first character is a resource key looked up under "menu."; any
    // other menuId is shown as given.
    if(menuText.indexOf('.')>0)
       menuText = messages.getMessage("menu." + menuId);
    return createMenuItem(cmdId, menuId, mneKey, mask, hasIcon, menuText);
  }

  private JMenuItem newMenuItem(short cmdId, String menuId, char mneKey,
                                 int mask) {
    return newMenuItem(cmdId,menuId,mneKey,mask,false);
  }


  private JMenuItem createMenuItem(short cmdId, String menuId, char mneKey,
                                 int mask,boolean hasIcon, String menuText) {
    JMenuItem mItem = GM.getMenuItem(cmdId,menuId, mneKey, mask,hasIcon,menuText);
    mItem.addActionListener(commandListener);
    // Items are registered by command id, so a second item with the same id replaces the first in
    // the map.
    AppMenu.menuItems.put(cmdId, mItem);
    return mItem;
  }


  /**
   * Calling setSelected does not fire the action listener, so this syncs the check mark without
   * sending command 6227 again.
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
