package com.valtavan.ide.prjx;

import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.ProjectConfig;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MenuBase extends PrjxAppMenu
{
 //---------------------------------------------------------------
 public short[] getMenuItems()
 {
  // Empty, so the setEnable call at the end of the constructor disables nothing.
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

   // Ids 5, 10, 50, 110 and 115 must match the built-in cases in GMPrjx.executeCmd.
   menuItem.add(this.newCommonMenuItem((short) 5, "file.new", 'N', 2, true));

   JMenuItem openItem = this.newCommonMenuItem((short) 10, "file.open", 'O', 2, true);
   menuItem.add(openItem);
   menuItem.addSeparator();
   menuItem.add(getRecentFile());
   menuItem.add(getRecentConn());
   menuItem.addSeparator();

   menuItem.add(this.newCommonMenuItem((short) 50, "file.quit", 'X', 4, true));
   add(menuItem);

   // env menu //环境菜单
   menuItem = getPrjxMenuItem(GCPrjx.ENV, 'N', true);

   JMenuItem varVisibleItem = newPrjxMenuItem(GCPrjx.iVAR_VISIBLE
       , GCPrjx.VAR_VISIBLE, 'T', 4);
   // Privilege 13 alone decides whether the variable-visibility item shows.
   varVisibleItem.setVisible(
       ProjectConfig.hasPrivilege((byte) 13));
   menuItem.add(varVisibleItem);

   // Privilege 10 gates every space item, the recent-spaces menu and the space editor. The data
   // source and options items always show.
   boolean b = ProjectConfig.hasPrivilege((byte) 10);
   JMenuItem spaceVisibleItem = newPrjxMenuItem(GCPrjx.iSPACE_VISIBLE
       , GCPrjx.SPACE_VISIBLE, 'V', 4,  false);
   spaceVisibleItem.setVisible(b);
   menuItem.add(spaceVisibleItem);
   JMenuItem spaceLocalItem = newPrjxMenuItem(GCPrjx.iSPACE_LOCAL, GCPrjx.SPACE_LOCAL, 'L', 4, true);
   spaceLocalItem.setVisible(b);
   menuItem.add(spaceLocalItem);
   JMenuItem obj = newPrjxMenuItem(GCPrjx.iSPACE_CLOSE, GCPrjx.SPACE_CLOSE, 'C', 4);
   menuItem.add(obj);
   obj.setVisible(b);
   obj = newPrjxMenuItem(GCPrjx.iSPACE_PARAM, GCPrjx.SPACE_PARAM, 'P', 4, false);
   menuItem.add(obj);
   obj.setVisible(b);

   JMenu spaceMenu = this.getRecentSpaces();
   menuItem.add(spaceMenu);
   spaceMenu.setVisible(b);

   // The separator is added only when the space items show, so no divider stands alone.
   if(b) {
     menuItem.addSeparator();
   }

   JMenuItem ds = newPrjxMenuItem(GCPrjx.iDATA_SOURCE, GCPrjx.DATA_SOURCE, 'S', 4, true);
   menuItem.add(ds);
   obj = newPrjxMenuItem(GCPrjx.iSPACE_EDITOR, GCPrjx.SPACE_EDITOR, 'E', 4, true);
   obj.setVisible(b);
   menuItem.add(obj);

   menuItem.add(this.newCommonMenuItem((short) 110, "configure.options", 'O', 4, true));
   // The console item exists only when bIdeConsole is set when this menu is built.
   if(ConfigOptions.bIdeConsole)
   {
     menuItem.addSeparator();
     menuItem.add(this.newCommonMenuItem((short) 115, "configure.console", 'A', 4));
   }
   add(menuItem);
   //--------------------------
   if(GMPrjx.isTestVersion())
     add(this.getPrjxMenu());
   //添加窗口菜单
   tmpLiveMenu = getWindowMenu();
   add(tmpLiveMenu);
   //添加帮助菜单
   add(getHelpMenu());
   this.setEnable(getMenuItems(), false);
   resetLiveMenu();
 }
}
