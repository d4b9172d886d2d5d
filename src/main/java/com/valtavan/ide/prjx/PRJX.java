/*
 * Builds and runs the IDE's main window. main0 reads the command line and sets the locale,
 * licence, splash, configuration and look and feel, then constructs the frame. The frame has a
 * global tab on the left, a desktop of internal sheet frames in the middle and a value or property
 * area on the right, and it publishes its parts through the shared GV and GVPrjx fields. Sheets
 * open into the desktop by type, and changeComponent swaps in a menu, toolbar and right-hand panel
 * chosen by the menu's type. Closing asks the global tab and every sheet first, saves
 * configuration and closes data sources, then exits the JVM or only disposes the frame, as
 * exitOnClose says.
 */
package com.valtavan.ide.prjx;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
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
import com.valtavan.ide.common.control.JTabbedParam;
import com.valtavan.ide.common.control.SplashWindow;
import com.valtavan.ide.dfx.MenuDfx;
import com.valtavan.ide.dfx.SheetDfx;
import com.valtavan.ide.dwx.MenuBrowser;
import com.valtavan.ide.dwx.MenuDwx;
import com.valtavan.ide.dwx.SheetBrowser;
import com.valtavan.ide.dwx.SheetDwx;
import com.valtavan.ide.dwx.base.TableProperty;
import com.valtavan.ide.gex2.MenuGex;
import com.valtavan.ide.gex2.SheetGex;
import com.valtavan.ide.prjx.base.JTabbedGlobal;
import com.valtavan.ide.prjx.base.JTableValue;
import com.valtavan.ide.prjx.base.PanelValueBar;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;
import com.valtavan.ide.tsx.SheetTsx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;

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
 * The main class of report IDE program, it is subclass of {@link AppFrame}
 * <tt>PRJX</tt> is also used as a container of internal frames
 */

public class PRJX extends AppFrame {
	/** the split width of main sash *
	 * */
	public static final int SPLIT_WIDTH = 8;
	/**
	 * The initial width of main sash left part(global tab)
	 * Now, <tt>POS_MAIN = 25% screen width</tt>
	 */
	public static final int POS_MAIN = new Double(0.25 * Toolkit.getDefaultToolkit().getScreenSize().getWidth()).intValue();
	/**
	 * Used only relative to POS_MAIN: the right split begins where the main split's left part
	 * ends, so its divider goes at posSplitRight - POS_MAIN.
	 */
	private final int posSplitRight = new Double(0.75 * Toolkit.getDefaultToolkit().getScreenSize().getWidth()).intValue();
	/**
	 * Starting divider of bottomSplit, which is shown only after changeComponent puts the trace
	 * tab under the value or property panel.
	 */
	private final int posBottom = new Double(0.5 * Toolkit.getDefaultToolkit().getScreenSize().getHeight()).intValue();
	/**
	 * Holds the global tab on the left and rightSplit on the right; swapLeftTab collapses and
	 * restores its left part.
	 */
	private JSplitPane mainSplit = new JSplitPane();
	/**
	 * Holds the desktop on the left and sheetPanel on the right; swapRightTab toggles it between
	 * its maximum and last divider positions.
	 */
	private JSplitPane rightSplit = new JSplitPane();
	/**
	 * Two stacked slots: the main toolbar at index 0 and the property bar at index 1.
	 * changeComponent replaces them by these indexes.
	 */
	private JPanel toolPanel = new JPanel();
	private JSplitPane bottomSplit = new JSplitPane();
	/** It contains bottomSplit and <tt>panelValue</tt>  */
	private JPanel sheetPanel = new JPanel();
	/**
	 * Created in the constructor, published as GVPrjx.tabParam, and shown only in the lower half
	 * of bottomSplit.
	 */
	private JTabbedParam tabParam;
	/**
	 * The menu bar last given to this frame; onWindowActivated copies it back into GV.appMenu so
	 * the shared menu follows the active frame.
	 */
	private AppMenu appMenu;

	/**
	 * Construct an empty instance
	 */
	public PRJX() {
		// No file or semantic file is opened, and closing ends the JVM.
		this(null, null);
	}

	public PRJX(String autoOpenFileName , String autoOpenSemantic) {
		// Closing this frame ends the JVM.
		this(autoOpenFileName, autoOpenSemantic, true);
	}

	/**
	 * Read by exit(): true calls System.exit, false only disposes this frame.
	 */
	private boolean exitOnClose = true;
	/**
	 * Guarded by the PRJX.class lock; onWindowClosing reads it so it does not start another poller
	 * while one is running.
	 */
	private boolean reportThreadStarted = false;
	/**
	 * Runs while the window is hidden under "com.ixbeto.report.c". It polls every 200 ms until
	 * that property is anything but "false", or until reading it throws. It then shows the frame
	 * again if internal frames remain, or ends the JVM if none do.
	 */
	Runnable exitRunner = new Runnable() {
		public void run() {
			synchronized (PRJX.class) {
				reportThreadStarted = true;
			}
			while(true){
				try {
					// A missing property reads as "false" through the default, so the loop keeps
					// polling until the property is set to some other value.
					if(!System.getProperty("com.ixbeto.report.c", ""+false).equals(""+false))break;
					try {
						// An interrupt is swallowed, so only the property or an exception ends the
						// wait.
						Thread.sleep(200);
					} catch (InterruptedException e2) {
					}
				} catch (Exception e1) {
					break;
				}
			}
			synchronized (PRJX.class) {
				reportThreadStarted = false;
				// If sheets were opened while the frame was hidden, the IDE stays alive and
				// reappears instead of exiting.
				if(desk.getAllFrames().length!=0){
					try{
						show();
					}catch(Throwable t){}
					return;
				}
			}
			// Reached only when the desktop has no internal frames left.
			System.exit(0);
		}
	};
	
	/**
	 * Construct the instance with the default 
	 * @param autoOpenFileName the filename to open automatically
	 * @param sem the semantic file to open automatically
	 */
	public PRJX(String autoOpenFileName , String sem, boolean exitOnClose) {
		// The project config and file extension names are reset before any component below is
		// built.
		ProjectConfig.getConfig().loadConfig();
		GVPrjx.resetFileExtNames();
		this.exitOnClose = exitOnClose;
		try {
			setProgramPart((byte) 1);
			// In integration mode, unless the user is an inner user or report4.ide is set, the
			// frame exits before any UI is built. With exitOnClose true this ends the JVM.
			if(!GVPrjx.innerUser && GMPrjx.isReportIntegration() && System.getProperty("report4.ide")==null){
				exit();
				return;
			}
			// A shared field that other IDE code reads; onWindowActivated sets it again whenever
			// this frame gains focus.
			GV.appFrame = this;
			// The menu objects are created and dropped here; only their construction matters at
			// this point.
			new MenuDfx();
			new MenuGex();
			GVPrjx.tableProperty = new TableProperty();
			GV.autoOpenFileName = autoOpenFileName;//file need auto open
			GV.autoOpenSemantic = sem;//semantic file auto open
			ConfigOptions.load((byte) 1);
			GV.dsModel=new DataSourceListModel();
			
			// Environment data sources fill the new model; closeAll later closes any of them still
			// open.
			GM.resetEnvDataSource(GV.dsModel);
			if(ConfigOptions.bIdeConsole){
				GV.consoleTextArea=new JTextArea();
				new Console(GV.consoleTextArea);
			}
			
			JTabbedGlobal global = new JTabbedGlobal();
			GVPrjx.tabGlobal = global;
			// Saved sizes are restored here for the global tab and the value table; closeAll
			// writes them back with setWindowDimension.
			GM.loadWindowSize(global);
			PanelValueBar valueBar;
			JPanel panelValue;
			JTableValue table = new JTableValue();
			GVPrjx.tableValue = table;
			GM.loadWindowSize(GVPrjx.tableValue);
			valueBar = new PanelValueBar();
			GVPrjx.valueBar = valueBar;
			panelValue = new JPanel();
			GVPrjx.panelValue = panelValue;
			panelValue.setLayout(new BorderLayout());
			panelValue.add(new JScrollPane(table), BorderLayout.CENTER);
			panelValue.add(valueBar, BorderLayout.NORTH);
			// A zero minimum size lets the surrounding splits collapse the value panel completely.
			panelValue.setMinimumSize(new Dimension(0, 0));
			PrjxAppMenu amenu = GVPrjx.getBaseMenu();
			GV.appMenu = amenu;
			appMenu = amenu;
			// The same menu object goes into GV.appMenu, the appMenu field and the frame's menu
			// bar.
			this.setJMenuBar(GV.appMenu);
			GVPrjx.appTool = GVPrjx.getBaseTool();
			ToolBarProperty tbp = new ToolBarProperty();
			GVPrjx.toolBarProperty = tbp;
			// Index 0 holds the toolbar and index 1 the property bar; changeComponent depends on
			// this order.
			toolPanel.setLayout(new GridLayout(2, 1));
			toolPanel.add(GVPrjx.appTool);
			toolPanel.add(GVPrjx.toolBarProperty);
			desk = new JDesktopPane();
			desk.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
			desk.revalidate();

			mainSplit.setOneTouchExpandable(true);
			mainSplit.setDividerSize(SPLIT_WIDTH);
			mainSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			rightSplit.add(desk, JSplitPane.LEFT);
			rightSplit.setOneTouchExpandable(true);
			rightSplit.setDividerSize(SPLIT_WIDTH);
			rightSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			rightSplit.setDividerLocation(posSplitRight - POS_MAIN);
			if (ConfigOptions.bWindowSize) {
				// The right divider leaves room for both saved widths, the two dividers and the borders
				// of the main split, right of the right split and round the table, so the global tab and
				// the table come back at their saved widths.
				Insets m = mainSplit.getInsets(), r = rightSplit.getInsets(), s = ((JScrollPane) table.getParent().getParent()).getInsets();
				// With a 1600-pixel screen, saved widths of 300 and 250 and zero insets: 1600 -
				// 300 - 250 - 16 = 1034.
				rightSplit.setDividerLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - global.getWidth() - table.getWidth()
						- 2 * SPLIT_WIDTH - m.left - m.right - r.right - s.left - s.right));
				// The left inset is added so the global tab ends up at exactly its saved width.
				mainSplit.setDividerLocation(m.left + global.getWidth());
			} else {
				// The right split starts after the left part, so its divider is measured from
				// there: 1200 - 400 = 800 leaves the last quarter of a 1600-pixel screen for values.
				rightSplit.setDividerLocation(posSplitRight - POS_MAIN);
				mainSplit.setDividerLocation(POS_MAIN);
			}
			
			bottomSplit.setOneTouchExpandable(true);
			bottomSplit.setDividerSize(SPLIT_WIDTH);
			bottomSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// bottomSplit is configured here but not placed anywhere until changeComponent adds
			// it.
			bottomSplit.setDividerLocation(posBottom);
			
			tabParam = new PrjxTabbedParam(this); 
			GVPrjx.tabParam = tabParam;
			// At first sheetPanel shows only the value panel; changeComponent rebuilds its
			// contents.
			sheetPanel = new JPanel();
			sheetPanel.setLayout(new BorderLayout());
			sheetPanel.add(panelValue, BorderLayout.CENTER);

			rightSplit.add(sheetPanel, JSplitPane.RIGHT);
			mainSplit.add(global, JSplitPane.LEFT);
			mainSplit.add(rightSplit, JSplitPane.RIGHT);
			this.getContentPane().add(mainSplit, BorderLayout.CENTER);
			this.getContentPane().add(toolPanel, BorderLayout.NORTH);
			global.refreshMenu();
			this.pack();
			// Listeners are attached only after layout and pack, and the frame is then registered
			// in GV.allFrames, which exit() removes it from.
			initListeners();
			GV.allFrames.add(this);
		} catch (Throwable ex) {
			// Any failure while building is reported and leads to exit(), which ends the JVM when
			// exitOnClose is true.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, ex.getMessage());
			exit();
		}
	}

	private void initListeners() {
		// Swing applies the default close operation after the windowClosing listeners run, so
		// onWindowClosing can veto a close by switching it to DO_NOTHING_ON_CLOSE.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setEnabled(true);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				onWindowActivated(e);
			}

			public void windowClosing(WindowEvent e) {
				onWindowClosing(e);
			}
		});
		// The adapter resets the property bar's text window whenever the frame moves or is
		// resized.
		addComponentListener(new PrjxComponentAdapter(this));
	}

	void onWindowActivated(WindowEvent e) {
		GV.appFrame = this;
		GV.appMenu = appMenu;
		GV.appMenu.resetLiveMenu();
		GV.appMenu.resetPrivilegeMenu();
		// If the system clipboard no longer holds what the cell selection recorded, the stale
		// selection is dropped.
		if (GV.cellSelection != null) {
			Object obj = GV.cellSelection.systemClip;
			if (!obj.equals(GM.clipBoard())) {
				GV.cellSelection = null;
			}
		}
	}

	private static void initUserInner() {
		// Any value that StringUtils.isValidString accepts marks an inner user, which lets the
		// constructor skip the integration-mode exit.
		String inner = System.getProperty("user.inner");
		GVPrjx.innerUser = StringUtils.isValidString(inner);
	}

	void onWindowClosing(WindowEvent e) {
		// Under "com.ixbeto.report.c" the frame is hidden rather than disposed, once all sheets
		// have closed. Only one poller thread is started.
		update(getGraphics());
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		if(Boolean.getBoolean("com.ixbeto.report.c")){
			if(closeAll()==false){
				// A refusal leaves the window open because Swing then applies DO_NOTHING_ON_CLOSE.
				this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				return;
			}
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			if(!reportThreadStarted){
				new Thread(exitRunner).start();
			}
			// The frame is hidden rather than disposed, so exitRunner can show it again.
			this.hide();
			return;
		}
		// The global tab is asked first, then the sheets; if either refuses, the window stays
		// open.
		if (!GVPrjx.tabGlobal.exit()) {
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			return;
		}
		if (closeAll() == false) {
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			return;
		}
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		exit();
	}

	/**
	 * 改变PRJX的菜单和工具条
	 */
	public void changeComponent(JMenuBar menubar, JToolBar toolbar, ToolBarPropertyBase bp) {
		// The new toolbar and property bar replace slots 0 and 1 in place. A null bp falls back to
		// the base property bar.
		appMenu = (AppMenu) menubar;
		this.setJMenuBar(menubar);
		toolPanel.remove(0);
		toolPanel.add(toolbar, 0);
		if (bp == null) {
			bp = GVPrjx.getBaseProperty();
		}
		toolPanel.remove(1);
		toolPanel.add(bp, 1);
		GVPrjx.toolBarProperty = bp;
		// sheetPanel is rebuilt for the menu type: for MenuDfx with either privilege, the value
		// panel over the trace tab; for MenuDwx or MenuBrowser, the table property, split with the
		// trace tab only when a privilege is held; otherwise just the value panel.
		sheetPanel.removeAll();
		sheetPanel.setLayout(new BorderLayout());
		
		if(menubar instanceof MenuDfx && (ProjectConfig.hasPrivilege(ProjectConfig.POS_L_CONST) || ProjectConfig.hasPrivilege(ProjectConfig.POS_L_VAR)) ){
			// The divider position is read before the halves are replaced and restored afterwards,
			// so the split keeps its place across swaps.
			int pos = bottomSplit.getDividerLocation();
			//变量观察
			bottomSplit.add(GVPrjx.panelValue, JSplitPane.TOP);
			//跟踪运行
			bottomSplit.add(tabParam, JSplitPane.BOTTOM);
			sheetPanel.add(bottomSplit, BorderLayout.CENTER);
			bottomSplit.setDividerLocation(pos);
		}else if(menubar instanceof MenuDwx || menubar instanceof MenuBrowser){
			if(ProjectConfig.hasPrivilege(ProjectConfig.POS_L_CONST) || ProjectConfig.hasPrivilege(ProjectConfig.POS_L_VAR)){
				int divLocation = bottomSplit.getDividerLocation();
				JScrollPane panel = new JScrollPane(GVPrjx.tableProperty);
				panel.setMinimumSize(new Dimension(0, 0));
				bottomSplit.add(panel, JSplitPane.TOP);
				bottomSplit.add(tabParam, JSplitPane.BOTTOM);
				sheetPanel.add(bottomSplit, BorderLayout.CENTER);
				bottomSplit.setDividerLocation(divLocation);	
			}else{	
				JScrollPane panel = new JScrollPane(GVPrjx.tableProperty);
				panel.setMinimumSize(new Dimension(0, 0));
				sheetPanel.add(panel, BorderLayout.CENTER);
			}
			
		}else{
			sheetPanel.add(GVPrjx.panelValue, BorderLayout.CENTER);
		}
		
		// Relays out the frame after its components were replaced.
		validate();
		
	}

	/**
	 * 改变PRJX的菜单和工具条
	 */
	public void changeMenuAndToolBar(JMenuBar menubar, JToolBar toolbar) {
		changeComponent(menubar, toolbar, null);
	}

	
	/**
	 * 关闭所有内部窗口
	 */
	public boolean closeAll() {
		// Works on a snapshot of the desktop frames and stops at the first sheet that refuses;
		// sheets closed before it stay closed.
		JInternalFrame frames[] = desk.getAllFrames();
		try {
			for (int i = 0; i < frames.length; i++) {
				// A frame that is not an IPrjxSheet throws ClassCastException, which is reported
				// below and returns false.
				IPrjxSheet sheet = (IPrjxSheet) frames[i];
				boolean result = closeSheet(sheet);
				if (result == false) 
					return false;
			}
		} catch (Exception ex) {
			GM.showException(ex);
			return false;
		}
		try {
			// Saving settings happens only once every sheet has closed; failures here are
			// reported, but the method still returns true.
			ConfigFile c = ConfigFile.getConfigFile();
			c.setAttrValue("fileDirectory", GV.lastDirectory);
			GM.setWindowDimension(GVPrjx.tabGlobal);
			GM.setWindowDimension(GVPrjx.tableValue);
			c.save();
			if(GV.dsModel !=null){
				for(int i=0;i<GV.dsModel.size();i++){
					DataSource source= (DataSource)GV.dsModel.getElementAt(i);
					if(source !=null && !source.isClosed()){
						source.close();
					}
				}
			}
		}catch(Throwable e){
			GM.showException(e);
		}
		return true;
	}

	/**
	 * @param destroy if true, show the first remaining sheet
	 */
	public boolean closeSheet(IPrjxSheet sheet, boolean destroy) {
		if (sheet == null) {
			return false;
		}
		// The title is read before closing because the live menu entry is removed by that caption.
		String caption = sheet.getSheetTitle();
		boolean result = sheet.close();
		if (result == false) return false;
		GV.appMenu.removeLiveMenu(caption);
		javax.swing.DesktopManager dm = desk.getDesktopManager();
		dm.closeFrame((JInternalFrame)sheet);
		JInternalFrame[] frames = desk.getAllFrames();
		// When the last sheet closes, the base menu and toolbar are installed and then disabled,
		// and GVPrjx.appSheet is cleared.
		if (frames.length == 0) {
			changeMenuAndToolBar(GVPrjx.getBaseMenu(), GVPrjx.getBaseTool());
			PrjxAppMenu menu = (PrjxAppMenu) GV.appMenu;
			GV.appMenu.setEnable(menu.getMenuItems(), false);
			GVPrjx.appTool.setBarEnabled(false);
			GVPrjx.appSheet = null;
			GVPrjx.tabGlobal.refreshMenu();
		} else {
			try {
				if (destroy == true && frames.length > 0) {
					// Failures while showing the next sheet are ignored; the close has already
					// succeeded.
					showSheet(frames[0]);
				}
			} catch (Exception ex) {
			}
		}
		return true;
	}

	public boolean closeSheet(Object sheet) {
		// Closes the sheet and then shows the first remaining frame.
		return closeSheet((IPrjxSheet) sheet, true);
	}

	public boolean exit() {
		// The frame is removed from GV.allFrames before it exits or is disposed; the return value
		// is false in both cases.
		GV.allFrames.remove(this);
		if(exitOnClose)System.exit(0);
		else{
			this.dispose();
		}
		return false;
	}

	public JInternalFrame[] getAllInternalFrames() {
		return desk.getAllFrames();
	}

	public JInternalFrame getBrowserSheet(String caption) {
		JInternalFrame[] frames = desk.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			String s = frames[i].getTitle();
			// Matches on title suffix: caption "list" finds a SheetBrowser titled "My list". The
			// first match in desktop order wins.
			if (s.endsWith(caption) && frames[i] instanceof SheetBrowser) {
				return frames[i];
			}
		}
		return null;
	}

	/**
	 * 启动IDE界面
	 * @param args
	 */
	public static void main(String[] args) {
		try{
			PRJX prjx = main0(args);
			prjx.setVisible(true);
			try {
				// Failures in the automatic opening are only printed; the IDE stays up.
				prjx.startAutoRecent();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}catch(Throwable e){
			JOptionPane.showMessageDialog(null, e.getMessage());
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	public static PRJX main0(String[] args) throws Throwable {
		String autoFile = "";
		String lastError = "";
		String azimut_file="";
		String license_file="";
		// setLocale runs first and ends the JVM on a bad value before anything else is set up.
		setLocale();
		initUserInner();
		//1. reset the install directories
		AppFrame.resetInstallDirectories();
		//2. get in argument
		String autoSyntax = "";
		String usage = "Usage: com.valtavan.ide.prjx.PRJX <options> <raqFile>\r\n" +
		"where possible options include:\r\n" +
		"-semantic <fileName>             Specify the default local semantic file to be used\r\n"+
		"-license  <fileName>             Specify the default license file which needed\r\n"+
		"-url <remote design url address> If use remote design, specify the remote server url\r\n"+
		"                                 And now '-semantic' is only point to the remote file name\r\n"+
		"-user <userId>                   The user ID which will login\r\n"+
		"-password <password>             The user's password\r\n"+
		"-config                          The project config file\r\n" +
		"-help                            Print out these messages\r\n"+
		"-?                               Print out these messages\r\n"+
		"where raqFile option is to specify the default raq file to be openned\r\n" +
		"Example:\r\n" +
		"java com.valtavan.ide.prjx.PRJX d:\\test.raq      Start IDE with default report file d:\\test.raq\r\n"+
		"java com.valtavan.ide.prjx.PRJX -license userIde.lic d:\\test.raq\r\n";
		// A single argument that contains spaces is split on spaces: "-license a.lic d:\\t.raq"
		// becomes three arguments.
		if ((args.length == 1) && (args[0].trim().indexOf(" ") > 0)) {
			String arg0 = args[0].trim();
			Section sec = new Section(arg0, ' ');
			args = sec.toStringArray();
		}
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// Options are lower-cased and prefix-matched, so "-semanticFile" counts as
				// -semantic. Each option consumes the next argument, and if that argument is
				// missing the array index error leaves main0 and main reports it and exits.
				String s = args[i].toLowerCase();
				if (s.equalsIgnoreCase("com.valtavan.ide.prjx.PRJX")) {
				} else if (s.startsWith("-semantic")) {
					i ++ ;
					autoSyntax = args[i];
				}else if (s.startsWith("-license")) {
					i ++ ;
					license_file = args[i];
				} else if (s.startsWith("-url")) {
					i ++ ;
					GV.auto_url = args[i];
				} else if (s.startsWith("-user")) {
					i ++ ;
					GV.auto_user = args[i];
				} else if (s.startsWith("-password")) {
					i ++ ;
					GV.auto_pwd = args[i];
				} else if (s.startsWith("-config")) {
					i ++ ;
					ProjectConfig.filePath = args[i];
				} else if (!s.startsWith("-")) {
					if(StringUtils.isValidString(autoFile)==false){
						autoFile = args[i];
					}
				} else if(s.startsWith("-help") || s.startsWith("-?")) {
					System.out.println(usage);
					System.exit(0);
				}
			}
		}
		// The licence file given with -license is checked and registered for the program part;
		// a file that fails the check leaves the IDE without that licence.
		if (StringUtils.isValidString(license_file)) {
			try {
				Sequence.setLicenseFile((byte) 1, license_file);
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
		//3.1 show splash window
		ConfigFile cf = ConfigFile.getSystemConfigFile(); 
		String splashFile = "";
		// The splash path is first resolved to an absolute file; if no such file exists, it is
		// loaded through GM.getImageIcon instead.
		if (cf != null && StringUtils.isValidString((splashFile = cf.getAttrValue("splashFile"))) ) {
			ImageIcon icon = null;
			File file = null;
			String fileName = "";
			fileName = GM.getAbsolutePath(splashFile);
			file = new File(fileName);
			if (file.exists()) {
				icon = new ImageIcon(fileName);
			} else {
				icon = GM.getImageIcon(splashFile);
			}
			if (icon != null) {
				SplashWindow w = new SplashWindow(icon.getImage(), fileName, 5000L);
				w.show();
			}
		}
		//3.2 laod configuration
		ConfigOptions.load((byte) 1);
		GV.lastDirectory = ConfigFile.getConfigFile().getAttrValue("fileDirectory");
		try {
			//设置LookAndFeel 
			LookAndFeelManager.setLookAndFeel(ConfigOptions.iLookAndFeel);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		//3.3. set default user
		ConfigFile.getConfigFile().loadUserInfo();
		String version = System.getProperty("java.version");
		String root = System.getProperty("java.home");
		MessageManager mm = IdePrjxMessage.get();
		// The versions are compared as strings: "1.8.0" and "11.0.2" both pass, because '8' > '4'
		// and '1' > '.'.
		if (version.compareTo("1.4.1") < 0) {
			JOptionPane.showMessageDialog(null, 
				mm.getMessage("prjx.jdkversion", Sequence.getProductName((byte) 1), root, version),
				mm.getMessage("public.prompt"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		//4.1 create PRJX
		PRJX prjx = new PRJX(autoFile, autoSyntax, true);
		//4.2 set full screen size
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		prjx.setSize(d);
		// The frame is first sized to the screen, then maximized.
		prjx.setExtendedState(Frame.MAXIMIZED_BOTH);
		return prjx;
	}

	/**
	 * Open the sheet with name/object/type
	 */
	public JInternalFrame openSheet(String caption, Object obj, byte sheetFileType) {
		try {
			// A sheet with the same caption is brought forward and null is returned. So null means
			// already open, an unknown type or a failure.
			JInternalFrame f = getSheet(caption);
			if (f != null) {
				showSheet(f);
				return null;
			}

			JInternalFrame sheet = null;
			// Types 1 to 4 pick the sheet class, and obj must be that type's model. A wrong model
			// type throws ClassCastException, which is shown; any other type number returns null.
			switch (sheetFileType) {
			case 1:
				sheet = new SheetDfx(caption, (CellSet)obj);
				break;
			case 2:
				sheet = new SheetGex(caption, (CalcCellSet)obj);
				break;
			case 3:
				sheet = new SheetTsx(caption, (TableCellSet)obj);
				break;
			case 4:
				sheet = new SheetDwx(caption, (DataList)obj);
			    break;
			}
			if (sheet == null)
				return null;
			
			// The new sheet fills the desktop, is maximized and is selected.
			Dimension d = desk.getSize();
			sheet.setBounds(0, 0, d.width, d.height);
			sheet.show();
			desk.add(sheet);
			sheet.setMaximum(true);
			sheet.setSelected(true);
			return sheet;
		} catch (Throwable ex) {
			GM.showException(ex);
			return null;
		}
	}

	/**
	 * Open a browser sheet
	 */
	public JInternalFrame openSheetBrowser(String caption, ListModel obj) {
		try {
			// Finding an open browser uses the title-suffix match in getBrowserSheet.
			JInternalFrame f = getBrowserSheet(caption);
			if (f != null) {
				showSheet(f);
				return null;
			}

			SheetBrowser sheet = new SheetBrowser(caption, obj);
			Dimension d = desk.getSize();

			sheet.setBounds(0, 0, d.width, d.height);
			sheet.show();
			desk.add(sheet);
			sheet.setMaximum(true);
			sheet.setSelected(true);
			return sheet;
		} catch (Throwable ex) {
			GM.showException(ex);
			return null;
		}
	}

	public JInternalFrame openSheetFile(String filePath) {
		return null;
	}

	public JInternalFrame openSpace(String spaceName, boolean bAuto) {
		GVPrjx.tabGlobal.openSpace(spaceName, bAuto);
		// Only opens the user asked for update the recent list; automatic opens do not.
		if (bAuto == false) {
			GV.appMenu.refreshRecentSpace(spaceName);
		}
		return null;
	}

	public void quit() {
		// Uses the same checks as closing the window, but always exits without hiding.
		if (!GVPrjx.tabGlobal.exit()) {
			return;
		}
		if (closeAll() == true) {
			exit();
		}
	}


	public void resetRunStatus() {
		// Runs only when the auto-reset option is on: SheetDfx sheets are stopped, SheetDwx
		// environments are reset, and other sheets are left alone.
		if (ConfigOptions.bAutoResetAfterEdit) {
			JInternalFrame frames[] = desk.getAllFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof SheetDfx) {
					((SheetDfx) frames[i]).stop();
				} else if(frames[i] instanceof SheetDwx){
					((SheetDwx) frames[i]).resetEnv();
				}
			}
		}
	}

	/**
	 * Sets the default locale from the "user.es" system property;
	 * exits if the property is not a known value.
	 */
	public static void setLocale() {
		String es = System.getProperty("user.es"); 
		boolean landry = false;
		if (StringUtils.isValidString(es)) {
			if (es.equals("00010001")) {
				Locale.setDefault(Locale.CHINA);
				landry = true;
			} else if (es.equals("00090009")) {
				Locale.setDefault(Locale.ENGLISH);
				landry = true;
			}
		}
		if (!landry) {
			JOptionPane.showMessageDialog(null, "The JVM argument is not valid.");
			System.exit(0);
		}
	}

	public void showNextSheet() {
		JInternalFrame[] frames = desk.getAllFrames();
		// With a single frame there is nothing to switch to.
		if (frames.length == 1) return ;
		
		JInternalFrame f = this.getActiveSheet();
		int index = frames.length - 1;
		for (int i = 0, size = frames.length; i < size; i++) {
			if (frames[i].equals(f) && i > 0) {
				index = frames.length - 1; 
				break;
			}
		}
		try {
			super.showSheet(frames[index]);
		} catch (Exception ex) {
		
		}
	}

	public void startAutoRecent() {
		// An auto-open project takes priority, but only in a test version; otherwise the auto-open
		// file is tried. Failures are ignored.
		if(StringUtils.isValidString(GVPrjx.autoOpenPrjxName) && GMPrjx.isTestVersion()){
			//open the project
			try {
				GVPrjx.tabGlobal.openProject(GVPrjx.autoOpenPrjxName);
			} catch (Exception ex) {
			}
		}else if (StringUtils.isValidString(GV.autoOpenFileName)) {
			//open the command define automatically
			try {
				GVPrjx.tabGlobal.open(GV.autoOpenFileName);
			} catch (Exception ex) {
			}
		}
		
		//connect the default ds
		try {
			if(StringUtils.isValidString(GV.autoConnectDSName)){
				DataSource ds = GV.dsModel.getDataSource(GV.autoConnectDSName);
				if(ds!=null){
					// Requesting a session connects the configured default data source at startup.
					ds.getDBSession();
				}
			}
		} catch (Throwable ex) {
		}
		
		//open the semantic file command or semantic file last auto open
		try {
			// The semantic file opens only with the POS_DSM privilege, and the first global tab is
			// then selected.
			if (ProjectConfig.hasPrivilege(ProjectConfig.POS_DSM) ) {
				if(StringUtils.isValidString(GV.autoOpenSemantic)){
					GVPrjx.tabGlobal.openSpace(GV.autoOpenSemantic, false);
					GVPrjx.tabGlobal.setSelectedIndex(0);
				}
			}
			
		} catch (Throwable ex) {
			
		}
	}
	
	public  void swapLeftTab(){
		// Location 1 collapses the global tab; the next call restores the last divider location.
		if(mainSplit.getDividerLocation()>1){
			mainSplit.setDividerLocation(1);
		}else{
			mainSplit.setDividerLocation(mainSplit.getLastDividerLocation());
		}
	}
	
	
	public  void swapRightTab(){
		
		// At the maximum location the right panel is hidden; the call toggles between that and the
		// last location.
		if(rightSplit.getDividerLocation()==rightSplit.getMaximumDividerLocation()){
			rightSplit.setDividerLocation(rightSplit.getLastDividerLocation());
		}else{
			rightSplit.setDividerLocation(rightSplit.getMaximumDividerLocation());
		}
		
	}
	
}
