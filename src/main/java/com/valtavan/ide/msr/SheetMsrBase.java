/*
 * Base internal frame for every MSR sheet, keeping the file name, whether the file has never been
 * saved, and whether its contents changed. Subclasses supply the extension, the input check and
 * the file writer. save sends a never-saved file to saveAs; otherwise it runs checkData, then
 * writeFile, then clears the changed flag. Each change of that flag updates the shared save menu
 * item and toolbar button, but only while this sheet is the active one (GVMsr.appSheet). close
 * asks whether to save unsaved edits and can keep the frame open.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.io.File;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * MSR各内部窗口的基类：标题就是文件名(新建的为msr_0这样的临时名字)，记着内容是否改过，
 * 负责保存、另存为和关闭时询问保存。子类检查并写出自己的文件
 */
public abstract class SheetMsrBase extends JInternalFrame implements IMsrSheet {
  private static final long serialVersionUID = 1L;

  /**
   * Message source for the texts of dialogs and labels; subclasses use it for theirs too.
   */
  protected MessageManager mm = IdeMsrMessage.get();
  private String fileName;
  /** 新建的还没有保存过，保存时要选文件 */
  private boolean isNewFile;
  /**
   * Set only through setDataChanged, so the save menu item and button follow it.
   */
  private boolean isChanged = false;

  /**
   * @param fileName 打开的文件；新建时为临时名字
   * @param isNewFile 是否是新建的
   */
  protected SheetMsrBase(String fileName, boolean isNewFile) {
    // Title is the file name; the four flags make the frame resizable, closable, maximizable and
    // iconifiable.
    super(fileName, true, true, true, true);
    this.fileName = fileName;
    this.isNewFile = isNewFile;
    // Closing goes through the frame listener and MSR.closeSheet, which asks about unsaved edits.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * @return 文件的扩展名，如"mtxg"
   */
  protected abstract String getFileExt();

  /**
   * 保存前检查输入，不合格时提示并返回false
   */
  protected abstract boolean checkData();

  /**
   * 按当前的定义写文件
   */
  protected abstract void writeFile(String fileName) throws Exception;

  /**
   * 内容改过，保存按钮随之可用
   */
  public void setDataChanged(boolean changed) {
    isChanged = changed;
    refreshSave();
  }

  public boolean isDataChanged() {
    return isChanged;
  }

  /**
   * 改过的内容才能保存
   */
  public void refreshSave() {
    // Only the active sheet may touch the shared menu and toolbar, so edits in a background sheet
    // leave the visible sheet's save state alone.
    if (GVMsr.appSheet != this) return;
    if (GV.appMenu instanceof MenuMsr) ((MenuMsr) GV.appMenu).setMenuEnabled(GCMsr.iFILE_SAVE, isChanged);
    if (GVMsr.appTool != null) GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, isChanged);
  }

  /**
   * 激活后按本窗口设置菜单：能执行的才能执行，参数可以拖进来
   */
  public void refresh() {
    if (GVMsr.appSheet != this) return;
    // canExecute is asked on each refresh; the base returns false, so sheets without an execute
    // command leave it disabled.
    if (GV.appMenu instanceof MenuMsr) ((MenuMsr) GV.appMenu).setMenuEnabled(GCMsr.iFILE_EXECUTE, canExecute());
    if (GVMsr.appTool != null) GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_EXECUTE, canExecute());
    if (GVMsr.tabAddons != null) GVMsr.tabAddons.setDragEnabled(true);
  }

  /**
   * 数据源或语义空间变化后按新的环境刷新
   */
  public void refreshEnv() {
    refresh();
  }

  /**
   * @return 是否有“执行”命令
   */
  protected boolean canExecute() {
    return false;
  }

  /**
   * 本窗口不处理命令，有“执行”命令的子类覆盖。GMMsr把新建命令交给新建前活动的窗口，所以不认识的命令都不理会；
   * 执行命令到了不能执行的窗口时，按本窗口重设菜单
   */
  public void executeCmd(short id) throws Exception {
    // Other commands are ignored. An execute command reaching this sheet just resets the menu,
    // which disables execute again.
    if (id == GCMsr.iFILE_EXECUTE) refresh();
  }

  public String getFileName() {
    return fileName;
  }

  public String getSheetTitle() {
    return getTitle();
  }

  public void setSheetTitle(String title) {
    setTitle(title);
  }

  /**
   * 换文件名，窗口菜单和最近文件随之改变
   */
  public void changeFileName(String name) {
    // Old title is read before the rename so its window-menu entry can be removed.
    String old = getSheetTitle();
    fileName = name;
    // From now on save writes straight to this path without asking.
    isNewFile = false;
    setSheetTitle(name);
    if (GV.appMenu != null) {
      GV.appMenu.removeLiveMenu(old);
      GV.appMenu.addLiveMenu(name);
      GV.appMenu.refreshRecentFile(name);
    }
  }

  public boolean save() {
    // saveAs does its own checkData, so it is not repeated here.
    if (isNewFile) return saveAs();
    if (!checkData()) return false;
    try {
      writeFile(fileName);
    } catch (Throwable t) {
      // Any failure, including Errors, is shown and leaves the changed flag set.
      GM.showException(t);
      return false;
    }
    setDataChanged(false);
    return true;
  }

  public boolean saveAs() {
    if (!checkData()) return false;
    // The default offered name is the last path segment: "msr_0" with extension "msr" becomes
    // "msr_0.msr", while a name that already has a dot is kept as is.
    String defName = new File(fileName).getName();
    if (defName.indexOf('.') < 0) defName += "." + getFileExt();
    File f = GM.dialogSelectFile(getFileExt(), GV.lastDirectory, mm.getMessage("sheetmsr.saveas"), defName);
    if (f == null) return false;
    String name = f.getAbsolutePath();
    // Writing back to this sheet's own path is allowed; a path that another open sheet holds is
    // refused.
    if (!name.equals(fileName) && ((MSR) GV.appFrame).getSheet(name) != null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmsr.fileopened", name));
      return false;
    }
    try {
      writeFile(name);
    } catch (Throwable t) {
      GM.showException(t);
      return false;
    }
    // The rename happens only after a successful write, so a failed write keeps the old name.
    changeFileName(name);
    setDataChanged(false);
    return true;
  }

  /**
   * 改过的先询问保存
   * @return 取消或保存失败时返回false，窗口不关闭
   */
  public boolean close() {
    if (isChanged) {
      int option = JOptionPane.showConfirmDialog(GV.appFrame,
          mm.getMessage("sheetmsr.querysave", getSheetTitle()), mm.getMessage("public.prompt"),
          JOptionPane.YES_NO_CANCEL_OPTION);
      // Cancel or closing the dialog keeps the frame open; NO closes it without saving.
      if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
      // YES saves first; for a new file this opens the save-as dialog, and cancelling it keeps the
      // frame open.
      if (option == JOptionPane.YES_OPTION && !save()) return false;
    }
    // Dropping the active reference stops later refreshes from targeting a closed frame.
    if (GVMsr.appSheet == this) GVMsr.appSheet = null;
    return true;
  }
}
