/*
 * Builds the base menu bar shown before any module is open. It holds a File menu, an environment
 * menu whose space items follow the POS_DSM privilege, a project menu only for test versions, and
 * the window and help menus. Its common ids 5, 10, 50, 110 and 115 are handled directly in
 * GMPrjx.executeCmd.
 */
package com.valtavan.ide.prjx;

import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.ProjectConfig;

import java.awt.Event;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MenuBase extends PrjxAppMenu
{
 //---------------------------------------------------------------
 public short[] getMenuItems()
 {
  // No ids are listed, so the setEnable call at the end of the constructor disables nothing.
  return new short[]
              {
              };
 }

 //---------------------------------------------------------------
 public MenuBase()
 {
   // add  file menu //文件菜单

   // new menuItem //新建菜单
   JMenu menuItem = getCommonMenuItem("file", 'F', true);

   menuItem.add(this.newCommonMenuItem((short) 5, "file.new", 'N', Event.CTRL_MASK, true));

   JMenuItem openItem = this.newCommonMenuItem((short) 10, "file.open", 'O', Event.CTRL_MASK, true);
   menuItem.add(openItem);
   menuItem.addSeparator();
   menuItem.add(getRecentFile());
   menuItem.add(getRecentConn());
   menuItem.addSeparator();

   // Quit uses META_MASK, while New and Open use CTRL_MASK.
   menuItem.add(this.newCommonMenuItem((short) 50, "file.quit", 'X', Event.META_MASK, true));
   add(menuItem);

   // env menu //环境菜单
   menuItem = getPrjxMenuItem(GCPrjx.ENV, 'N', true);

   JMenuItem varVisibleItem = newPrjxMenuItem(GCPrjx.iVAR_VISIBLE
       , GCPrjx.VAR_VISIBLE, 'T', Event.META_MASK);
   // The variables item is visible only with the POS_G_VAR privilege.
   varVisibleItem.setVisible(
       ProjectConfig.hasPrivilege(ProjectConfig.POS_G_VAR));
   menuItem.add(varVisibleItem);

   // This one POS_DSM check sets the visibility of the space visible, load, close, param and
   // editor items, the recent-spaces submenu and the separator after them. The data source and
   // options items are always shown.
   boolean b = ProjectConfig.hasPrivilege(ProjectConfig.POS_DSM);
   JMenuItem spaceVisibleItem = newPrjxMenuItem(GCPrjx.iSPACE_VISIBLE
       , GCPrjx.SPACE_VISIBLE, 'V', Event.META_MASK,  false);
   spaceVisibleItem.setVisible(b);
   menuItem.add(spaceVisibleItem);
   JMenuItem spaceLocalItem = newPrjxMenuItem(GCPrjx.iSPACE_LOCAL, GCPrjx.SPACE_LOCAL, 'L', Event.META_MASK, true);
   spaceLocalItem.setVisible(b);
   menuItem.add(spaceLocalItem);
   JMenuItem obj = newPrjxMenuItem(GCPrjx.iSPACE_CLOSE, GCPrjx.SPACE_CLOSE, 'C', Event.META_MASK);
   menuItem.add(obj);
   obj.setVisible(b);
   obj = newPrjxMenuItem(GCPrjx.iSPACE_PARAM, GCPrjx.SPACE_PARAM, 'P', Event.META_MASK, false);
   menuItem.add(obj);
   obj.setVisible(b);

   JMenu spaceMenu = this.getRecentSpaces();
   menuItem.add(spaceMenu);
   spaceMenu.setVisible(b);

   if(b) {
     menuItem.addSeparator();
   }

   JMenuItem ds = newPrjxMenuItem(GCPrjx.iDATA_SOURCE, GCPrjx.DATA_SOURCE, 'S', Event.META_MASK, true);
   menuItem.add(ds);
   obj = newPrjxMenuItem(GCPrjx.iSPACE_EDITOR, GCPrjx.SPACE_EDITOR, 'E', Event.META_MASK, true);
   obj.setVisible(b);
   menuItem.add(obj);

   menuItem.add(this.newCommonMenuItem((short) 110, "configure.options", 'O', Event.META_MASK, true));
   // The console item and its separator are added only if ConfigOptions.bIdeConsole is set when
   // the menu is built.
   if(ConfigOptions.bIdeConsole)
   {
     menuItem.addSeparator();
     menuItem.add(this.newCommonMenuItem((short) 115, "configure.console", 'A', Event.META_MASK));
   }
   add(menuItem);
   //--------------------------
   if(GMPrjx.isTestVersion())
     add(this.getPrjxMenu());
   //添加窗口菜单
   tmpLiveMenu = getWindowMenu();
   // resetLiveMenu is called only after every top-level menu has been added.
   add(tmpLiveMenu);
   //添加帮助菜单
   add(getHelpMenu());
   this.setEnable(getMenuItems(), false);
   resetLiveMenu();
 }
}
