/*
 * Builds the IDE's main window and opens each data file in its own maximised internal sheet on a
 * desktop pane. The left side of a split pane holds the desktop, the right side an add-ons tab
 * pane, and a tool panel sits above both. openSheetFile chooses the sheet class from the file
 * extension and from the type of the object loaded from that file. Every open method first looks
 * for a sheet already open under the same trimmed name and brings it forward instead of opening a
 * second one. The frame, menu, toolbar, value table and data sources are shared with other code
 * through the static fields of GV and GVMsr. main and main0 handle startup: argument parsing,
 * licence, splash image, configuration, look and feel and a Java version check come before the
 * frame is built.
 */
package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.Console;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.LookAndFeelManager;
import com.valtavan.ide.common.ProjectConfig;
import com.valtavan.ide.common.control.SplashWindow;
import com.valtavan.ide.msr.base.JTabbedAddOns;
import com.valtavan.ide.msr.base.JTableValue;
import com.valtavan.ide.msr.base.PanelValueBar;
import com.valtavan.ide.msr.model.MsrEmptyMatrix;
import com.valtavan.ide.msr.model.MsrTableMatrix;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.ide.msr.mtxg.DataBaseUpdate;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.mtxg.MatrixUpdate;
import com.valtavan.ide.msr.mtxg.TableUpdate;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtx.IMtxMatrix;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.MtxExportMatrix;
import com.valtavan.olap.mtx.MtxLogicMatrix;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.MtxgExport;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * MSR集成开发环境的主窗体，根据文件类型(mtxg、msrg、msr、mtx)打开不同的sheet。
 */

public class MSR extends com.valtavan.ide.common.AppFrame {
  /**
   * Message source used for the window subtitle and the startup dialogs.
   */
  private MessageManager mm = IdeMsrMessage.get();
  private MenuMsr menuMsr;

  /**
   * Holds the current toolbar as its only child at index 0; changeMenuAndToolBar relies on that
   * index when it swaps toolbars.
   */
  private JPanel toolPanel = new JPanel();
  private JSplitPane splitPane;
  private JTabbedAddOns tabAddons;
  private JPanel valuePanel;
  /**
   * The value table and value bar are published through GVMsr in the constructor, so that
   * closeSheet can clear or disable them when the last sheet closes.
   */
  private JTableValue tableValue = new JTableValue();
  private PanelValueBar valueBar = new PanelValueBar();
  /**
   * Menu bar this frame currently shows; onWindowActivated copies it back into the global
   * GV.appMenu.
   */
  private AppMenu currentMenu;

  //主窗体比例
  private static final double MAIN_RATIO = 0.75;

  /**
   * Width in pixels of the split pane divider.
   */
  public static final int SPLIT_WIDTH = 8;
  /**
   * Default divider position, 75% of the screen width truncated to an int; a 1920-pixel-wide
   * screen gives 1440.
   */
  public static final int mainPos = new Double(Toolkit.getDefaultToolkit().getScreenSize().getWidth()
                                               * MAIN_RATIO).intValue();

  //后台任务是否已启动
  private boolean taskStarted = false;

  //窗体隐藏后在后台运行的任务
  Runnable backgroundTask = new Runnable() {
    // Runs on the thread that onWindowClosing starts when the window is hidden; once it has run,
    // taskStarted stops later closes from starting another thread.
    public void run() {
      taskStarted = true;
    }
  };

  /**
   * 构造函数
   */
  public MSR() {
    // No file and no semantic file are passed, so startAutoRecent has nothing to open
    // automatically.
    this(null, null);
  }

  /**
   * 构造函数
   * @param autoOpenFileName String
   * @param autoOpenSemantic String
   */
  public MSR(String autoOpenFileName, String autoOpenSemantic) {
    try {
      // Registers the program part with a localised subtitle before any other setup step runs.
      setProgramPart((byte) 7,
                     mm.getMessage("msr.vicetitle"));

      // Published as the global frame before the rest of the setup runs.
      GV.appFrame = this;

      // Options are loaded here because bIdeConsole and bWindowSize are read further down.
      ConfigOptions.load((byte) 4);

      //如果有自动加载的需要资源，则需要单独给出信息
      GV.autoOpenFileName = autoOpenFileName;
      // Both values are read again by startAutoRecent once the frame is visible; null or blank
      // means nothing is opened.
      GV.autoOpenSemantic = autoOpenSemantic;

      // A fresh data source list is filled from the environment; closeAll later closes every
      // source in it that is still open.
      GV.dsModel = new DataSourceListModel();
      GM.resetEnvDataSource(GV.dsModel);

      // The console text area is created only when the option is on; otherwise GV.consoleTextArea
      // is left as it was.
      if (ConfigOptions.bIdeConsole) {
        GV.consoleTextArea = new JTextArea();
        new Console(GV.consoleTextArea);
      }

      tabAddons = new JTabbedAddOns();

      // The same menu object becomes both the global menu and this frame's currentMenu, so
      // activating the window restores it.
      menuMsr = new MenuMsr();
      GV.appMenu = menuMsr;
      currentMenu = (AppMenu) menuMsr;
      setJMenuBar(menuMsr);

      // The toolbar is kept in GVMsr.appTool so that closeSheet can disable it when no sheet is
      // left.
      GVMsr.appTool = GVMsr.getMSRTool();
      toolPanel.setLayout(new BorderLayout());
      toolPanel.add(GVMsr.appTool);

      // desk is the pane that every sheet opened below is added to and sized from.
      desk = new JDesktopPane();
      desk.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
      desk.revalidate();

      splitPane = new JSplitPane();
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerSize(SPLIT_WIDTH);
      splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      // Restores the saved size of the add-ons pane; its width then decides where the divider
      // goes.
      GM.loadWindowSize(tabAddons);
      // With saved sizes on, the divider leaves exactly the restored add-ons width on the right:
      // screen 1920, add-ons 400 gives position 1520.
      if (ConfigOptions.bWindowSize) {
        splitPane.setDividerLocation((int) (Toolkit.getDefaultToolkit().
                                            getScreenSize().getWidth() -
                                            (double) tabAddons.getWidth()));
      } else {
        // Without saved sizes, the desktop takes mainPos, three quarters of the screen width.
        splitPane.setDividerLocation(mainPos);
      }

      valuePanel = new JPanel();
      GVMsr.tableValue = tableValue;
      valuePanel.setLayout(new BorderLayout());
      valuePanel.add(new JScrollPane(tableValue), BorderLayout.CENTER);
      GVMsr.valueBar = valueBar;
      valuePanel.add(valueBar, BorderLayout.NORTH);
      GVMsr.tabAddons = tabAddons;
      // Desktop on the left and add-ons on the right, chosen by the split pane's string
      // constraints.
      splitPane.add(desk, "left");
      splitPane.add(tabAddons, "right");
      this.getContentPane().add(splitPane, BorderLayout.CENTER);
      this.getContentPane().add(toolPanel, BorderLayout.NORTH);

      // The frame is packed and given its window listener, then registered in GV.allFrames, from
      // which exit() removes it.
      this.pack();
      initWindow();
      GV.allFrames.add(this);
    }
    catch (Throwable e) {
      // Any failure while building the frame is printed, shown in a dialog, and ends the process
      // through exit().
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, e.getMessage());
      this.exit();
    }
  }

  /**
   * 初始化窗体
   */
  private void initWindow() {
    // Disposing is the default; onWindowClosing switches to DO_NOTHING_ON_CLOSE whenever some
    // sheet refuses to close.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    this.setEnabled(true);

    // MSRWindowAdapter receives this frame's window events.
    addWindowListener(new MSRWindowAdapter(this));
  }

  //打开明细报表sheet
  private JInternalFrame openSheetEmpty(MsrEmptyMatrix matrix, String fileName) {
    // Opens an empty-matrix sheet, or a blank one when fileName is null or blank. It returns null
    // in two cases: the file is already open (that sheet is shown), or an error occurred (it is
    // reported).
    try {
      SheetMsrEmpty sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        // Names are trimmed before lookup, so " a.msr" and "a.msr" find the same sheet.
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMsrEmpty(matrix, fileName);
      }
      else {
        sheet = new SheetMsrEmpty(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      // A new sheet starts at the origin with the desktop's current size.
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      // Maximising and selecting happen after desk.add so the frame is already inside the desktop;
      // a vetoed change throws, is reported, and gives null even though the sheet was added.
      sheet.setMaximum(true);
      sheet.setSelected(true);

      // Only named files go into the recent-file menu; blank new sheets are not recorded.
      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //打开只读的表格
  private JInternalFrame openSheetLTable(MsrTableMatrix matrix, String fileName) {
    // Same open-or-reuse sequence as openSheetEmpty, building a SheetMsrLTable from a table
    // matrix.
    try {
      SheetMsrLTable sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMsrLTable(matrix, fileName);
      }
      else {
        sheet = new SheetMsrLTable(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //打SQL更新的sheet
  private JInternalFrame openSheetSql(MsrUpdateMatrix matrix, String fileName) {
    // Same sequence, building a SheetMsrSql; openSheetFile uses it for update matrices whose
    // source type is 2.
    try {
      SheetMsrSql sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMsrSql(matrix, fileName);
      }
      else {
        sheet = new SheetMsrSql(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //更新数据库sheet
  private JInternalFrame openSheetUpdateSql(DataBaseUpdate matrix,
                                            String fileName) {
    // Same sequence, building a SheetUpdateSql for an MSRG database update.
    try {
      SheetUpdateSql sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetUpdateSql(matrix, fileName);
      }
      else {
        sheet = new SheetUpdateSql(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //更新MTX对象
  private JInternalFrame openSheetUpdateMatrix(MatrixUpdate matrix,
                                               String fileName) {
    // Same sequence, building a SheetUpdateMatrix for an MSRG matrix update.
    try {
      SheetUpdateMatrix sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetUpdateMatrix(matrix, fileName);
      }
      else {
        sheet = new SheetUpdateMatrix(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //更新table
  private JInternalFrame openSheetUpdateTable(TableUpdate matrix,
                                              String fileName) {
    // Same sequence, building a SheetUpdateTable for an MSRG table update.
    try {
      SheetUpdateTable sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetUpdateTable(matrix, fileName);
      }
      else {
        sheet = new SheetUpdateTable(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //更新SQL模式的sheet
  private JInternalFrame openSheetMtxSql(MTX matrix, String fileName) {
    // Same sequence, building a SheetMtxSql for an MTX whose logic matrix has a source SQL.
    try {
      SheetMtxSql sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMtxSql(matrix, fileName);
      }
      else {
        sheet = new SheetMtxSql(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //打开导出配置文件
  private JInternalFrame openSheetExport(MtxgExport matrix, String fileName) {
    // Same sequence, building a SheetExport for an MTXG export configuration.
    try {
      SheetExport sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetExport(matrix, fileName);
      }
      else {
        sheet = new SheetExport(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //打开mtxg配置文件
  private JInternalFrame openSheetMtxg(MtxgMatrix matrix, String fileName) {
    // Same sequence, building a SheetMtxg for an MTXG matrix configuration.
    try {
      SheetMtxg sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ((internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMtxg(matrix, fileName);
      }
      else {
        sheet = new SheetMtxg(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //窗体激活时，恢复全局的窗体和菜单
  void onWindowActivated(WindowEvent e) {
    // The global frame and menu are pointed back at this window, then the live and privilege menu
    // states are recomputed for it.
    GV.appFrame = this;
    GV.appMenu = this.currentMenu;
    GV.appMenu.resetLiveMenu();
    GV.appMenu.resetPrivilegeMenu();
  }

  //打开主页面的sheet(source offline)
  private JInternalFrame openSheetPTable(MsrUpdateMatrix matrix, String fileName) {
    // Same sequence, building a SheetMsrPTable; openSheetFile uses it for update matrices whose
    // source type is 1.
    try {
      SheetMsrPTable sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ( (internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMsrPTable(matrix, fileName);
      }
      else {
        sheet = new SheetMsrPTable(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //打开mtx文件,不涉及数据库的配置文件
  private JInternalFrame openSheetMtxExport(MTX matrix, String fileName) {
    // Same sequence, building a SheetMtxExport for an MTX holding an export matrix.
    try {
      SheetMtxExport sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ( (internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMtxExport(matrix, fileName);
      }
      else {
        sheet = new SheetMtxExport(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //窗体关闭时的处理
  void onWindowClosing(WindowEvent e) {
    // Repaints the frame before closing starts, since closing may show dialogs and close data
    // sources.
    this.update(this.getGraphics());

    // Boolean.getBoolean is true only when this system property is set to "true"; in that case the
    // window is hidden instead of the process ending.
    if (Boolean.getBoolean("com.ixbeto.report.c")) {
      if (!this.closeAll()) {
        // A sheet refused to close, so the window must stay open; the close operation is switched
        // so Swing does not dispose it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        return;
      }
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // At most one background thread is started, because backgroundTask sets taskStarted once it
      // runs.
      if (!this.taskStarted) {
        Thread t = new Thread(backgroundTask);
        t.start();
      }
      hide();
    }
    else {
      // Default path: close every sheet, then end the process through exit().
      if (!this.closeAll()) {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        return;
      }
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      exit();
    }
  }

  //打开主页面的sheet
  private JInternalFrame openSheetMtx(MsrUpdateMatrix matrix,
                                      String fileName) {
    // Same sequence, building a SheetMsrMtx; openSheetFile uses it for update matrices whose
    // source type is 3.
    try {
      SheetMsrMtx sheet;
      JInternalFrame internalSheet;

      if (StringUtils.isValidString(fileName)) {
        fileName = fileName.trim();
        if ( (internalSheet = this.getSheet(fileName)) != null) {
          this.showSheet(internalSheet);
          return null;
        }

        sheet = new SheetMsrMtx(matrix, fileName);
      }
      else {
        sheet = new SheetMsrMtx(); //新建sheet
      }

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //打开mtx文件,并进行格式修改
  private JInternalFrame openSheetMtxModify(MTX matrix, String fileName) {
    // Unlike the other open methods, this one has no blank-sheet branch: a null fileName makes
    // trim() throw, which is reported and gives null. openSheetFile uses it as the fallback for
    // MTX files.
    try {
      SheetMtxModify sheet;
      JInternalFrame internalSheet;

      fileName = fileName.trim();
      if ( (internalSheet = this.getSheet(fileName)) != null) {
        this.showSheet(internalSheet);
        return null;
      }

      sheet = new SheetMtxModify(matrix, fileName);

      Dimension dimension = desk.getSize();
      sheet.setBounds(0, 0, dimension.width, dimension.height);
      sheet.show();
      desk.add(sheet);
      sheet.setMaximum(true);
      sheet.setSelected(true);

      if (StringUtils.isValidString(fileName)) {
        ( (MenuMsr) GV.appMenu).refreshRecentFile(fileName);
      }

      return sheet;
    }
    catch (Throwable e) {
      GM.showException(e);
      return null;
    }
  }

  //改变同该类关联的menu和toolbar
  public void changeMenuAndToolBar(JMenuBar newJMenuBar,
                                   JToolBar newJToolBar) {
    // The toolbar must be a ToolBarMsr, or the cast throws. The menu is stored as currentMenu so
    // the next window activation restores it.
    ToolBarMsr newToolBar = (ToolBarMsr) newJToolBar;
    this.currentMenu = (AppMenu) newJMenuBar;
    setJMenuBar(newJMenuBar);
    // The old toolbar at index 0 is replaced, keeping the new one as the tool panel's only child.
    toolPanel.remove(0);
    toolPanel.add(newToolBar, 0);
    // Revalidates so the new menu bar and toolbar are laid out at once.
    this.validate();
  }

  /**
   * 关闭所有文件
   * @return boolean
   */
  public boolean closeAll() {
    // Closes the sheets one at a time; the first one that refuses stops the loop and returns
    // false, and sheets closed before it stay closed.
    JInternalFrame children[] = desk.getAllFrames();
    //逐个关闭，任何一个未关闭则中止
    try {
      for (int i = 0; i < children.length; i++) {
        // Every desktop frame is cast to IMsrSheet; a frame of another type throws, which is
        // reported and returns false.
        if (!closeSheet( (IMsrSheet) children[i])) {
          return false;
        }
      }
    }
    catch (Exception ex) {
      GM.showException(ex);
      return false;
    }

    try {
      // After all sheets are closed, the last directory and the sizes of the add-ons pane and
      // value table are saved to the configuration file.
      ConfigFile config = ConfigFile.getConfigFile();
      config.setAttrValue("fileDirectory", GV.lastDirectory);
      GM.setWindowDimension(GVMsr.tabAddons);
      GM.setWindowDimension(GVMsr.tableValue);

      config.save();
      // Every data source in the list that is still open is closed; null entries and already
      // closed ones are skipped.
      if (GV.dsModel != null) {
        DataSource ds;
        for (int i = 0; i < GV.dsModel.size(); i++) {
          ds = (DataSource) GV.dsModel.getElementAt(i);
          if (ds != null) {
            if (ds.isClosed()) {
              continue;
            }

            ds.close();
          }
        }
      }
    }
    catch (Throwable ex) {
      GM.showException(ex);
    }

    // A failure while saving the configuration or closing data sources is only reported; the
    // result is still true, because all sheets did close.
    return true;
  }

  /**
   * 关闭sheet
   * @param sheet ISheet
   * @param activateNext boolean 指示是否将下一个展示出来
   * @return boolean
   */
  public boolean closeSheet(IMsrSheet sheet, boolean activateNext) {
    // null gives false, as does a sheet whose own close() declines.
    if (sheet == null) {
      return false;
    }

    //进行窗体关闭
    String sheetTitle = sheet.getSheetTitle();
    if (!sheet.close()) {
      return false;
    }
    // The live menu entry is removed under the title read before close() was called.
    GV.appMenu.removeLiveMenu(sheetTitle);

    // The desktop manager takes the frame off the desktop; getAllFrames below no longer includes
    // it.
    desk.getDesktopManager().closeFrame((JInternalFrame) sheet);

    JInternalFrame[] allSheet = desk.getAllFrames();

    //重新调整界面
    if (allSheet.length == 0) {
      changeMenuAndToolBar(GVMsr.getMSRMenu(),
                           GVMsr.getMSRTool());
      GV.appMenu.setEnable( ( (MenuMsr) GV.appMenu).getMenuItems(), false);
      GVMsr.appTool.setBarEnabled(false);
      GVMsr.tableValue.setValue(null);
      GVMsr.valueBar.setEnabled(false);
      GVMsr.appSheet = null;

      tabAddons.setDragEnabled(false);
    }
    else {
      try {
        // When activation is asked for, the first remaining frame in desktop order is shown; any
        // error while showing it is ignored.
        if (activateNext && allSheet.length > 0) {
          this.showSheet(allSheet[0]);
        }
      }
      catch (Exception ex) {}
    }

    return true;
  }

  /**
   * 关闭sheet
   * @param sheet ISheet
   * @return boolean
   */
  public boolean closeSheet(Object sheet) {
    // Entry point for closeAll and other callers: the argument is cast to IMsrSheet and the next
    // sheet is always activated.
    return closeSheet( (IMsrSheet) sheet, true);
  }

  /**
   * 数据库连接建立后的动作
   */
  public void dataSourceConnected() {
    // Called once a database connection exists, so open sheets can refresh their environment.
    GMMsr.refreshSheetEnv();
  }

  /**
   * 退出控制台，防止关闭所有内容。而采取的强制关闭方法。
   * @return boolean
   */
  public boolean exit() {
    // Unregisters the frame and ends the JVM.
    GV.allFrames.remove(this);
    System.exit(0);
    return false;
  }

  /**
   * 获得窗体中所有的内部窗体
   * @return JInternalFrame[]
   */
  public JInternalFrame[] getAllInternalFrames() {
    // Returns the desktop's frames in the order getAllFrames gives them.
    return this.desk.getAllFrames();
  }

  /**
   * 启动入口
   * @param args String[]
   */
  public static void main(String[] args) {
    MSR frame;
    try {
      // main0 builds the frame but does not show it; it is shown here.
      frame = main0(args);
      frame.setVisible(true);
      try {
        // A failure in auto-opening is only printed and does not stop the program.
        frame.startAutoRecent();
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
    catch (Throwable ex) {
      // Any startup failure is shown in a dialog and ends the process.
      JOptionPane.showMessageDialog(null, ex.getMessage());
      ex.printStackTrace();
      System.exit(0);
    }
  }

  /**
   * 启动主窗体
   * @param args String[]
   * @return MSR
   * @throws Throwable
   */
  public static MSR main0(String[] args) throws Throwable {
    // Install directories are reset first, before any configuration file is read.
    AppFrame.resetInstallDirectories();

    // Empty strings mean "not given"; raqFile becomes the file that startAutoRecent opens after
    // startup.
    String fileName = "", semanticFile = "", licFile = "", raqFile = "";

    // Text printed by -help or -? before the process exits.
    final String usage =
        "Usage: com.valtavan.ide.msr.MSR <options> <raqFile>\r\n" +
        "where possible options include:\r\n" +
        "-semantic <fileName>             Specify the default local semantic file to be used\r\n" +
        "-license  <fileName>             Specify the default license file which needed\r\n" +
        "-url <remote design url address> If use remote design, specify the remote server url\r\n" +
        "                                 And now '-semantic' is only point to the remote file name\r\n" +
        "-user <userId>                   The user ID which will login\r\n" +
        "-password <password>             The user's password\r\n" +
        "-help                            Print out these messages\r\n" +
        "-?                               Print out these messages\r\n" +
        "where raqFile option is to specify the default raq file to be openned\r\n" +
        "Example:\r\n" +
        "java com.valtavan.ide.msr.MSR d:\\test.raq      Start IDE with default report file d:\\test.raq\r\n" +
        "java com.valtavan.ide.msr.MSR -license userIde.lic d:\\test.raq\r\n";

    String tmp;

    //单个参数中含有空格时，拆分为多个参数
    if (args.length == 1 && (tmp = args[0].trim()).trim().indexOf(" ") > 0) {
      Section s = new Section(tmp, ' ');
      args = s.toStringArray();
    }

    if (args.length > 0) {
      for (int i = 0; i < args.length; i++) {
        // Options are matched by lower-case prefix, so "-Semantic" and "-semanticFile" both count
        // as -semantic.
        tmp = args[i].toLowerCase();
        // The class name itself may appear among the arguments and is skipped.
        if (tmp.equalsIgnoreCase("com.valtavan.ide.msr.MSR")) {
          continue;
        }

        if (tmp.startsWith("-semantic")) {
          // args[++i] takes the next argument as the value; an option given last without a value
          // throws, and main reports it and exits.
          semanticFile = args[++i];
        }
        else if (tmp.startsWith("-license")) {
          licFile = args[++i];
        }
        else if (tmp.startsWith("-url")) { //静态变量
          // The remote url, user and password are stored in static fields of GV rather than
          // returned.
          GV.auto_url = args[++i];
        }
        else if (tmp.startsWith("-user")) { //静态变量
          GV.auto_user = args[++i];
        }
        else if (tmp.startsWith("-password")) { //静态变量
          GV.auto_pwd = args[++i];
        }
        else if (!tmp.startsWith("-")) {
          // Only the first bare argument is kept as the file to open; later bare arguments are
          // ignored.
          if (!StringUtils.isValidString(raqFile)) {
            raqFile = args[i];
          }
        }
        else if (tmp.startsWith("-help") ||
                 tmp.startsWith("-?")) {
          // Other unknown dash options fall through every branch and are ignored; only -help and
          // -? print usage and exit.
          System.out.println(usage);
          System.exit(0);
        }
      }
    }

    // The licence file given with -license is checked and registered for the program part; a
    // file that fails the check leaves the IDE without that licence.
    if (StringUtils.isValidString(licFile)) {
      try {
        // The licence file from -license is registered for program part 7; a failure is shown, and
        // startup continues.
        com.valtavan.dm.Sequence.setLicenseFile((byte) 7, licFile);
      }
      catch (Throwable x) {
        GM.showException(x);
      }
    }

    ConfigFile config;
    //显示启动画面
    String splashFile;
    // A splash image is shown only when the system configuration exists and names a non-blank
    // splashFile.
    if ( (config = ConfigFile.getSystemConfigFile()) != null &&
        StringUtils.isValidString(splashFile = config.getAttrValue(
        "splashFile"))) {
      // The configured path is resolved to an absolute path.
      String fileStr = GM.getAbsolutePath(splashFile);
      ImageIcon imageIcon = null;
      File file = new File(fileStr);
      // A file that exists on disk is loaded directly; otherwise the name is handed to
      // GM.getImageIcon.
      if (file.exists()) {
        imageIcon = new ImageIcon(fileStr);
      }
      else {
        imageIcon = GM.getImageIcon(splashFile);
      }
      // No icon means no splash window, and startup continues.
      if (imageIcon != null) {
        SplashWindow splashWindow = new SplashWindow(imageIcon.getImage(),
            fileStr, 5000L);
        splashWindow.show();
      }
    }

    // Options are loaded here so the look and feel index is available below.
    ConfigOptions.load((byte) 4);

    // Restores the directory that closeAll saved the last time the IDE closed.
    GV.lastDirectory = ConfigFile.getConfigFile().getAttrValue("fileDirectory");

    try {
      // If the look and feel cannot be set, the error is printed and the default stays in use.
      LookAndFeelManager.setLookAndFeel(ConfigOptions.iLookAndFeel);
    }
    catch (Throwable th) {
      th.printStackTrace();
    }

    //加载配置文件中，用户信息
    ConfigFile.getConfigFile().loadUserInfo();

    //检查当前Java版本
    String version = java.lang.System.getProperty("java.version");
    String home = java.lang.System.getProperty("java.home");
    // The version is compared as a string, character by character: "1.8.0" passes because '8' >
    // '4' at index 2, while "1.4.0" is below "1.4.1" and the program exits after the dialog.
    if (version.compareTo("1.4.1") < 0) {
      JOptionPane.showMessageDialog(null,
                                    IdeMsrMessage.get().getMessage("msr.jdk",
          home, version),
                                    IdeMsrMessage.get().getMessage(
                                        "msr.promopt"), JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    // The frame is built with the parsed file and semantic file, sized to the screen and
    // maximised, but not yet made visible.
    MSR frame = new MSR(raqFile, semanticFile);
    frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
    frame.setExtendedState(frame.MAXIMIZED_BOTH);
    return frame;
  }

  /**
   * 新建导出sheet
   * @return JInternalFrame
   */
  public JInternalFrame newSheetExport() {
    // Passing null for both arguments takes the blank-sheet branch, so the new sheet is not added
    // to the recent-file menu.
    return this.openSheetExport(null, null);
  }

  /**
   * 新建明细表sheet
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMsrEmpty() {
    // Blank empty-matrix sheet, through the same null-argument path.
    return this.openSheetEmpty(null, null);
  }

  /**
   * 新建只读表格
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMsrLTable() {
    return this.openSheetLTable(null, null);
  }

  /**
   * 新建更新MTX配置文件
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMsrMtx() {
    return this.openSheetMtx(null, null);
  }

  /**
   * 新建更新MTX配置文件(系统offline方式)
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMsrPTable() {
    // Blank SheetMsrPTable, through the same null-argument path.
    return this.openSheetPTable(null, null);
  }

  /**
   * 新建SQL的sheet
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMsrSql() {
    return this.openSheetSql(null, null);
  }

  /**
   * 新建MTX导出配置文件
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMtxExport() {
    return this.openSheetMtxExport(null, null);
  }

  /**
   * 新建SQL更新的配置文件
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMtxSql() {
    // Blank SheetMtxSql, through the same null-argument path.
    return this.openSheetMtxSql(null, null);
  }

  /**
   * 新建MTXG配置文件
   * @return JInternalFrame
   */
  public JInternalFrame newSheetMtxg() {
    return this.openSheetMtxg(null, null);
  }

  /**
   * 新建更新MTX配置文件
   * @return JInternalFrame
   */
  public JInternalFrame newSheetUpdateMatrix() {
    return this.openSheetUpdateMatrix(null, null);
  }

  /**
   * 新建更新SQL
   * @return JInternalFrame
   */
  public JInternalFrame newSheetUpdateSql() {
    return this.openSheetUpdateSql(null, null);
  }

  /**
   * 新建更新table
   * @return JInternalFrame
   */
  public JInternalFrame newSheetUpdateTable() {
    return this.openSheetUpdateTable(null, null);
  }

  /**
   * 根据文件后缀名打开不同类型的文件窗口。
   * @param fileName String
   * @return JInternalFrame
   */
  public JInternalFrame openSheetFile(String fileName) {
    // Dispatches on the file extension and then on the loaded object's type; every path that
    // matches no sheet returns null, and load errors are reported before null is returned.
    MTX mtx = null;
    IMtxMatrix iM;
    Object obj;

    // The extension test is case-insensitive and has no dot, so any name ending in these letters
    // matches.
    if (fileName.toLowerCase().endsWith("mtxg")) {
      MTXG mtxg = null;
      try {
        // A read failure is shown and gives null without opening anything.
        mtxg = MTXG.readFile(fileName);
      }
      catch (Throwable ex) {
        GM.showException(ex);
        return null;
      }

      // An MTXG object that is neither a matrix nor an export falls through to the final return
      // null.
      if (mtxg instanceof MtxgMatrix) {
        return openSheetMtxg((MtxgMatrix) mtxg, fileName);
      }
      else if (mtxg instanceof MtxgExport) {
        return openSheetExport((MtxgExport) mtxg, fileName);
      }
    }
    else if (fileName.toLowerCase().endsWith("msrg")) {
      MSRG msrg;
      //磁盘MSRG文件转换为内存中的对象形式
      msrg = MSRG.loadMsrg(fileName);
      // loadMsrg gives null when the file cannot be turned into an object, and nothing is opened.
      if(msrg==null){
        return null;
      }

      //根据源类型分到不同的更新功能模块上面
      if (msrg instanceof DataBaseUpdate) {
        // The MSRG subtype picks the update sheet: database, table or matrix; any other subtype
        // reaches return null.
        return openSheetUpdateSql((DataBaseUpdate) msrg, fileName);
      }
      else if (msrg instanceof TableUpdate) {
        return openSheetUpdateTable((TableUpdate) msrg, fileName);
      }
      else if (msrg instanceof MatrixUpdate) {
        return openSheetUpdateMatrix((MatrixUpdate) msrg, fileName);
      }

    }
    else if (fileName.toLowerCase().endsWith("msr")) {
      //磁盘MSR文件转变为对象
      obj = GMMsr.loadMsr(fileName);
      // loadMsr gives null when the file cannot be loaded.
      if (obj == null) {
        return null;
      }

      //空表
      if (obj instanceof MsrEmptyMatrix) {
        return this.openSheetEmpty( (MsrEmptyMatrix) obj, fileName);
      }
      //更新的表格部分
      else if (obj instanceof MsrUpdateMatrix) {
        MsrUpdateMatrix updateMatrix = (MsrUpdateMatrix) obj;
        // The source type picks the sheet: 1 opens a PTable sheet, 2 an SQL sheet, 3 an MTX sheet;
        // any other value leaves the switch and ends at return null.
        switch (updateMatrix.getSrcType()) {
          case 1:
            return this.openSheetPTable( (MsrUpdateMatrix) obj, fileName);
          case 2:
            return this.openSheetSql( (MsrUpdateMatrix) obj, fileName);
          case 3:
            return this.openSheetMtx( (MsrUpdateMatrix) obj, fileName);
        }
      } //只读表格
      else if (obj instanceof MsrTableMatrix) {
        // A table matrix opens read-only in an LTable sheet.
        return this.openSheetLTable( (MsrTableMatrix) obj, fileName);
      }

    }
    else if (fileName.toLowerCase().endsWith("mtx")) {
      try {
        // MTX read failures are shown and give null.
        mtx = MTX.readFile(fileName);
      }
      catch (Throwable ex) {
        GM.showException(ex);
        return null;
      }

      // A logic matrix with a source SQL opens as an SQL sheet, and an export matrix opens as an
      // export sheet; every other MTX, including a logic matrix without SQL, goes to
      // openSheetMtxModify.
      iM = mtx.getIMatrix();
      if (iM instanceof MtxLogicMatrix) {
        if ( ( (MtxLogicMatrix) iM).getMtxSrcSql() != null) {
          return this.openSheetMtxSql(mtx, fileName);
        }
      }
      else if (iM instanceof MtxExportMatrix) {
        return this.openSheetMtxExport(mtx, fileName);
      }

      return this.openSheetMtxModify(mtx, fileName);
    }

    return null;

  }

  /**
   * 新窗口
   * @param fileName String
   * @param isRefresh boolean
   * @return JInternalFrame
   */
  public JInternalFrame openSpace(String fileName, boolean isRefresh) {
    // The semantic space opens in the add-ons pane; on a refresh the recent-space menu is left
    // unchanged. The result is always null, as no internal frame is created.
    GVMsr.tabAddons.openSpace(fileName, isRefresh);

    if (!isRefresh) {
      GV.appMenu.refreshRecentSpace(fileName);
    }

    return null;
  }

  /**
   * 退出
   */
  public void quit() {
    // Exits only if every sheet agreed to close.
    if (this.closeAll()) {
      this.exit();
    }
  }

  /**
   * 保存所有文件
   * @return boolean
   */
  public boolean saveAll() {
    // Saves the sheets in desktop order; the first one whose save returns false is selected so the
    // user sees it, and the method returns false.
    JInternalFrame children[] = desk.getAllFrames();
    IMsrSheet sheet;
    try {
      for (int i = 0; i < children.length; i++) {
        sheet = (IMsrSheet) children[i];
        if (sheet.save() == false) {
          children[i].setSelected(true);
          return false;
        }
      }
      return true;
    }
    catch (Exception ex) {
      GM.showException(ex);
      return false;
    }
  }

  /**
   * 打开下一个sheet
   */
  public void showNextSheet() {
    // With one frame, that frame is already the one shown, so nothing changes.
    JInternalFrame children[] = desk.getAllFrames();
    if (children.length == 1) { //只有一个子窗口
      return;
    }
    JInternalFrame sheet = getActiveSheet();
    int length = children.length;
    // The index starts at the last frame in desktop order, and the loop assigns the same value;
    // with no frames the index is -1, and the resulting exception is swallowed below.
    int i = length - 1;
    for (int n = 0; n < length; n++) {
      if (children[n].equals(sheet) && n > 0) {
        i = length - 1;
        break;
      }
    }

    try {
      super.showSheet(children[i]);
    }
    catch (Exception ex) {}
  }

  /**
   * 自动加载文件的处理
   */
  public void startAutoRecent() {
    //测试数据源
    try {
      // Opening a session on the auto-connect data source tests it early; any failure is ignored
      // so the remaining steps still run.
      DataSource ds = null;
      if (StringUtils.isValidString(GV.autoConnectDSName) &&
          (ds = GV.dsModel.getDataSource(GV.autoConnectDSName)) != null) {
        ds.getDBSession();
      }
    }
    catch (Throwable t) {
    }

    try {
      // With privilege 10, the auto-open semantic file is opened as a space and the add-ons tab at
      // index 1 is selected; errors are ignored.
      if (ProjectConfig.hasPrivilege((byte) 10)) {
        if (StringUtils.isValidString(GV.autoOpenSemantic)) {
          GVMsr.tabAddons.openSpace(GV.autoOpenSemantic, false);
          GVMsr.tabAddons.setSelectedIndex(1);
        }
      }
    }
    catch (Throwable t) {}

    try {
      // If a previous SQL update of an MTX is being continued, the auto-open file is skipped.
      if (GMMsr.continueSqlUpdateMtx()) { //如果继续上次更新，则返回
        return;
      }

      if (!StringUtils.isValidString(GV.autoOpenFileName)) {
        return;
      }

      // Opens the file given on the command line through the same extension dispatch used for any
      // other file.
      this.openSheetFile(GV.autoOpenFileName);
    }
    catch (Exception ex) {}
  }

}
