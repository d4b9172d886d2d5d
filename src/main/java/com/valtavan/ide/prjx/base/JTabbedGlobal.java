/*
 * Hosts the project grid tab plus optional variable and space tabs, and forwards nearly every
 * file, project and sheet operation to the JTableFile grid panel. After construction only the grid
 * tab is shown. The variable table and space tree already exist, but they are attached on demand
 * through toggleTab, which removes a tab whose title is present and adds it otherwise. showTab
 * builds on toggleTab: it adds a missing tab and then selects it, and it runs after a grid is
 * created or opened and after a space is opened. Opening or closing a space also refreshes both
 * panels' menus and the current sheet held in GVPrjx.appSheet.
 */
package com.valtavan.ide.prjx.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.ParamTreeNode;
import com.valtavan.ide.dsm.DSM;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * 全局页签面板：网格、变量和空间页
 *
 */
public class JTabbedGlobal extends JTabbedPane {
  /**
   * The grid tab is added first in the constructor, so it sits at 0. toggleTab always inserts the
   * variable tab at 1, right after the grid.
   */
  public static final byte INDEX_GRID = 0; // 网格页的位置
  public static final byte INDEX_DEX = 1; // 变量页的位置

  /**
   * Titles are the keys that toggleTab and showTab use to find tabs. The variable title is a fixed
   * literal, and the grid and space titles come from the message resources. setPrjxName can rename
   * the grid tab, so its shown title may differ from gridTitle.
   */
  private final String variantTitle;
  private final String gridTitle;
  private final String spaceTitle;

  private MessageManager messageManager;
  private JTableFile gridPanel = new JTableFile();
  /**
   * Stays null until spaceEditor() first runs, and is then reused.
   */
  private DSM spaceEditor;
  private JTreeSpace spaceTree = new JTreeSpace();
  private JTableDir varTable = new JTableDir();

  /**
   * 创建页签面板
   */
  public JTabbedGlobal() {
	  super();
	// Messages must be loaded before the titles are read below. Only the grid tab is added here,
	// so the variable and space tabs start hidden.
	messageManager = IdePrjxMessage.get();
    gridTitle = messageManager.getMessage("jtabbedglobal.tabgrid");
    variantTitle = "Variant";
    spaceTitle = messageManager.getMessage("jtabbedglobal.tabspace");
    spaceEditor = null;

    try {
    	addTab(gridTitle,gridPanel);
        // A zero minimum size lets containers that respect minimum sizes shrink this pane to
        // nothing.
        setMinimumSize(new Dimension(0,0));
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  /**
   * 关闭项目
   * @return boolean
   */
  public boolean closeProject() {
    return gridPanel.closeProject();
  }

  /**
   * 关闭空间
   */
  public void closeSpace() {
    // With no space manager the method stops. When the manager holds zero spaces, spaceVisible
    // toggles the space tab (removing it while it is shown), and the menus and current sheet are
    // refreshed.
    spaceTree.closeSpace();
    // 如果关闭后SpaceManager中无空间，就不再显示页面。
    if (spaceTree.getSpaceManager() == null) {
      return;
    }
	if (spaceTree.getSpaceManager().count() == 0) {
      spaceVisible();
      refreshMenu();
      if(GVPrjx.appSheet != null)	GVPrjx.appSheet.refresh();
    }
  }

  /**
   * 关闭指定页面
   * @param gp IPrjxSheet
   */
  public void disposeSheet(IPrjxSheet gp) {
    gridPanel.disposeSheet(gp);
  }

  /**
   * 程序结束
   * @return boolean
   */
  public boolean exit() {
    return gridPanel.exit();
  }

  /**
   * 导出为Excel文件
   * @return boolean
   */
  public boolean exportExcel() {
    return gridPanel.exportExcel();
  }

  /**
   * 导出为文本文件
   * @return boolean
   */
  public boolean exportText(boolean isForOldVersion) {
    return gridPanel.exportText(isForOldVersion);
  }
  public boolean exportText() {
    return exportText(false);
  }

  /**
   * 取得项目名称
   * @return String
   */
  public String getProjectName() {
    return gridPanel.getProjectName();
  }

  /**
   * 取得网格对应文件设置的打开密码
   * @param gp IPrjxSheet
   * @return String
   */
  public String getSheetPassword(IPrjxSheet gp) {
    return gridPanel.getSheetPassword(gp);
  }

  /**
   * 取得空间管理器
   * @return SpaceManager
   */
  public SpaceManager getSpaceManager() {
    return spaceTree.getSpaceManager();
  }

  /**
   * 取得空间树结构
   * @return ParamTreeNode
   */
  public ParamTreeNode getSpaceTreeRoot() {
    return spaceTree.getSpaceTreeRoot();
  }

  /**
   * 导入Excel文件
   * @return boolean
   */
  public boolean importExcel() {
    return gridPanel.importExcel();
  }

  /**
   * 导入文本文件
   * @param ansiStyle byte
   * @return boolean
   */
  public boolean importText(byte ansiStyle) {
    return gridPanel.importText(ansiStyle);
  }

  /**
   * 指定页相对于打开时的文件内容有没有修改过
   * @param gp IPrjxSheet
   * @return boolean
   */
  public boolean isSheetChanged(IPrjxSheet gp) {
    return gridPanel.isSheetChanged(gp);
  }

  /**
   * 创建新的网格
   */
  public void newGrid() {
    if (gridPanel.newGrid()) {
      // The title is read at position 0 rather than taken from gridTitle, because setPrjxName may
      // have renamed that tab. showTab then finds it by that title and only selects it.
      showTab(getTitleAt(INDEX_GRID), gridPanel);
    }
  }

  /**
   * 创建新的应用项目
   */
  public void newProject() {
    gridPanel.newProject();
  }

  /**
   * 打开指定文件
   * @param fileName String
   */
  public void open(String fileName) {
    // Unlike open(), this catches failures, including errors, and shows them instead of letting
    // them propagate.
    try {
      if (gridPanel.open(fileName)) {
        showTab(getTitleAt(INDEX_GRID), gridPanel);
      }
    } catch (Throwable exc) {
      GM.showException(exc);
    }
  }

  /**
   * 打开选择的文件
   */
  public void open() {
    if (gridPanel.open()) {
      showTab(getTitleAt(INDEX_GRID), gridPanel);
    }
  }

  /**
   * 打开指定的项目
   * @param fileName String
   * @return boolean
   */
  public boolean openProject(String fileName) {
    return gridPanel.openProject(fileName);
  }
  
  public boolean openProject() {
	  return gridPanel.openProject();
  }

  /**
   * 打开指定的空间
   * @param fileName String
   * @param ansiDfxStyle boolean
   */
  public void openSpace(String fileName, boolean ansiDfxStyle) {
    // Only a successful open shows and selects the space tab and refreshes the menus and current
    // sheet.
    if (spaceTree.openSpace(fileName, ansiDfxStyle)) {
      showTab(spaceTitle, spaceTree);
      refreshMenu();
      if(GVPrjx.appSheet!=null)	GVPrjx.appSheet.refresh();
    }
  }

  /**
   * 打开文件选择页面来选择要打开的空间
   * @param isDfx boolean
   */
  public void openSpace(boolean isDfx) {
    if (spaceTree.openSpace(isDfx)) {
      showTab(spaceTitle, spaceTree);
      refreshMenu();
      if(GVPrjx.appSheet!=null)	GVPrjx.appSheet.refresh();
      // This variant also resets the frame's run status, which the file-name variant does not do.
      GV.appFrame.resetRunStatus();
  }
}

  /**
   * 更新本组件中的菜单
   */
  public void refreshMenu() {
    gridPanel.refreshMenu();
    spaceTree.refreshMenu();
  }

  /**
   * Reloads the variable table from the session parameters, selects the last row, and repaints.
   */
  public void refreshVarTable() {
	varTable.refreshTable();
	varTable.repaint();
}

  /**
   * 删除网格项目对应的文件
   * @return boolean
   */
  public boolean remove() {
    return gridPanel.remove();
  }

  /**
   * 重新打开网格文件
   */
  public void reopen() {
    gridPanel.reopen();
  }

  /**
   * 保存主面板
   * @return boolean
   */
  public boolean save() {
    return gridPanel.save();
  }

  /**
   * 全部保存
   * @return boolean
   */
  public boolean saveAll() {
    return gridPanel.saveAll();
  }

  /**
   * 文件另存为操作
   * @return boolean
   */
  public boolean saveAs() {
    return gridPanel.saveAs();
  }

  /**
   * 保存为可执行文件
   * @return boolean
   */
  public boolean saveExe() {
    return gridPanel.saveExe();
  }

  /**
   * 保存项目文件
   * @return boolean
   */
  public boolean saveProject() {
    return gridPanel.saveProject();
  }

  /**
   * 设置指定页是否被修改过
   * @param gp IPrjxSheet
   * @param isChanged boolean
   */
  public void setDataChanged(IPrjxSheet gp, boolean isChanged) {
    gridPanel.setDataChanged(gp,isChanged);
  }

  /**
   * 设置当前页是否被修改过
   * @param isChanged boolean
   */
  public void setDataChanged(boolean isChanged) {
    // Acts on whichever sheet GVPrjx.appSheet currently holds.
    setDataChanged(GVPrjx.appSheet,isChanged);
  }
  
  /**
   * 设置项目名称，去掉.prjx后缀后作为网格页标题
   * @param prjxName String
   */
  public void setPrjxName(String prjxName) {
	  // An empty or invalid name falls back to the resource grid title. Otherwise a .prjx suffix,
	  // in any case, is cut off: "Demo.PRJX" has length 9, so substring(0, 9 - 1 - 4) gives
	  // "Demo". A name without the suffix is used as given.
	  if(!StringUtils.isValidString(prjxName)){
		  prjxName = gridTitle;
	  }else if(prjxName.toLowerCase().endsWith(".prjx")){
		  prjxName = prjxName.substring(0, prjxName.length()-1-"prjx".length());
	  }
	    this.setTitleAt(INDEX_GRID, prjxName);
  }
  
  /**
   * 设置网格对应文件的打开密码
   * @param gp IPrjxSheet
   * @param password String
   */
  public void setSheetPassword(IPrjxSheet gp, String password) {
    gridPanel.setSheetPassword(gp, password);
  }

  /**
   * 切换到指定名称的页面，如果不存在则先显示
   * @param title String
   * @param com JComponent
   */
  private void showTab(String title, JComponent com) {
    // A missing title means the component is not attached yet, so toggleTab adds it. The component
    // is then selected in either case.
    if (indexOfTab(title) < 0) {
      toggleTab(title, com);
    }
    this.setSelectedComponent(com);
  }

  /**
   * 显示空间编辑器
   */
  public void spaceEditor() {
    // The editor window is built on first use. Later calls only show it, bring it to the front and
    // call startAutoRecent again.
    if (spaceEditor == null) {
      spaceEditor = new DSM("", false);
      GM.setWindowToolSize(spaceEditor);
    }
    spaceEditor.show();
    spaceEditor.toFront();
    spaceEditor.startAutoRecent();
  }

  /**
   * 空间参数操作
   */
  public void spaceParam() {
    spaceTree.spaceParam();
  }

  /**
   *　控制空间树的显示与否
   */
  public void spaceVisible() {
    // Each call flips the space tab: it is removed when present, and appended and selected when
    // absent.
    toggleTab(spaceTitle, spaceTree);
  }


  /**
   * 加入/删除指定名称的页面
   * @param title String
   * @param com JComponent
   */
  private void toggleTab(String title, JComponent com) {
    // Tabs are matched by title. The variable tab is inserted at INDEX_DEX so it stays next to the
    // grid, other tabs go to the end, and in both cases the new tab is selected. If a tab with the
    // title already exists, it is removed instead.
    int idx = indexOfTab(title);
    if (idx < 0) {
    	if(title.equals(variantTitle)){
    		insertTab(title, null, com, title, JTabbedGlobal.INDEX_DEX);
    		this.setSelectedIndex(JTabbedGlobal.INDEX_DEX);
    	}else{
    		addTab(title, com);
    		this.setSelectedIndex(getTabCount()-1);
    	}
    } else {
      removeTabAt(idx);
    }
  }
  
  /**
   * Flips the variable tab in and out of the pane at position 1.
   */
  public void varVisible() {
    toggleTab(variantTitle, varTable);
  }
}
