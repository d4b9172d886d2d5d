/*
 * Static helpers shared by IDE panels: GridBag constraints, error reporting, path-keyed icon
 * caching, menu items, clipboard access, dialogs, JDBC metadata listings and table editor setup.
 * Icons are kept in one shared map keyed by the path as given. In a headless environment the
 * clipboard falls back to a static string and error dialogs are skipped after logging. Window
 * sizes and column formats are written as attributes on the XML of ConfigFile.getConfigFile(), and
 * nothing here writes that file to disk. Dialogs are parented to the focused window, falling back
 * to GV.appFrame, and an approved file choice updates GV.lastDirectory.
 */
package com.valtavan.ide.common;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.CellLocation;
import com.valtavan.common.DateFormatFactory;
import com.valtavan.common.Logger;
import com.valtavan.common.Matrix;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.Env;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.escontrol.ESUtil;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * IDE公用的静态方法：布局、窗口、图标、剪贴板、路径和字体等。
 * 服务器端也调用其中一部分，所以类装载时不创建任何图形对象，无图形环境时各方法照常可用。
 */
public class GM {
	/** 已装载的图标，按路径缓存 */
	private static HashMap icons = new HashMap();
	/** 无图形环境时代替系统剪贴板 */
	private static String clipText = null;

	/** 边框设置代码对应的图标名：0无，1上，2下，3左，4右，5内横线，6内竖线，7斜线，8外框，9全部 */
	private static final String[] BORDER_ICONS = {"B_NONE", "B_T", "B_B", "B_L", "B_R", "B_H", "B_V",
			"B_DIAGONAL", "B_RECT", "B_PLUS"};

	/** 列的显示格式在配置文件中的位置 */
	private static final String FORMAT_NODE = ConfigFile.ROOT + "/FORMATS";

	/** 窗口尺寸在配置文件中的位置 */
	private static final String WINDOW_NODE = ConfigFile.ROOT + "/WINDOW/";

	/**
	 * 网格布局约束，行列从1开始
	 */
	public static GridBagConstraints getGBC(int row, int col) {
		// Delegates with no expansion and a 3-pixel inset, so the component stretches across its
		// cell width but its column gets no spare space.
		return getGBC(row, col, false, false);
	}

	/**
	 * @param hExpand 是否横向扩展
	 */
	public static GridBagConstraints getGBC(int row, int col, boolean hExpand) {
		return getGBC(row, col, hExpand, false);
	}

	/**
	 * @param vExpand 是否纵向扩展
	 */
	public static GridBagConstraints getGBC(int row, int col, boolean hExpand, boolean vExpand) {
		return getGBC(row, col, hExpand, vExpand, 3);
	}

	/**
	 * @param inset 四周的间隔
	 */
	public static GridBagConstraints getGBC(int row, int col, boolean hExpand, boolean vExpand,
			int inset) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
		gbc.gridx = col;
		// The anchor only matters when the cell is taller than the component, because the fill
		// below already makes it span the cell horizontally.
		gbc.anchor = GridBagConstraints.WEST;
		// Fill is never NONE: a component always stretches across its cell width, and vExpand adds
		// vertical stretching too.
		gbc.fill = vExpand ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		// A weight of 1 gives the column or row a share of spare space; when every weight in a
		// direction is 0, GridBagLayout centres the whole grid instead.
		gbc.weightx = hExpand ? 1 : 0;
		gbc.weighty = vExpand ? 1 : 0;
		gbc.insets = new Insets(inset, inset, inset, inset);
		return gbc;
	}

	/**
	 * 记录异常或提示信息，有图形环境时再用对话框显示
	 * @param e 异常或提示文字
	 */
	public static void showException(Object e) {
		String msg;
		if (e instanceof Throwable) {
			Throwable t = (Throwable) e;
			// toString is used when there is no message, so for example a bare
			// NullPointerException still shows its class name.
			msg = t.getMessage() == null ? t.toString() : t.getMessage();
			Logger.error(msg, t);
		} else {
			msg = String.valueOf(e);
			Logger.error(msg);
		}
		// Logging comes first so the message is kept on a server without a display, where
		// showMessageDialog would throw HeadlessException.
		if (GraphicsEnvironment.isHeadless()) return;
		// With no active window the parent is null, and Swing then centres the dialog on the
		// screen.
		JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				msg, IdeCommonMessage.get().getMessage("public.prompt"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * 只把异常写入日志
	 */
	public static void writeLog(Throwable t) {
		// t must not be null; the logged text is its message, or its toString when the message is
		// null.
		Logger.error(t.getMessage() == null ? t.toString() : t.getMessage(), t);
	}

	/**
	 * 按类路径资源装载图标，找不到资源时按文件路径装载
	 * @return 都找不到时返回null
	 */
	public static ImageIcon getImageIcon(String path) {
		// A null path is rejected before it is used as a map key and in getResource.
		if (path == null) return null;
		// Only hits skip the lookup; a failed lookup is not cached, so a missing icon is searched
		// for again on every call.
		ImageIcon icon = (ImageIcon) icons.get(path);
		if (icon != null) return icon;
		// Class-relative lookup: a path beginning with '/', such as one built on
		// GC.PATH_RESOURCES, is resolved from the classpath root.
		URL url = GM.class.getResource(path);
		if (url != null) {
			icon = new ImageIcon(url);
		} else if (new File(path).isFile()) {
			icon = new ImageIcon(path);
		} else {
			return null;
		}
		// The icon is cached under the path string exactly as given, so two spellings of one file
		// are cached twice.
		icons.put(path, icon);
		return icon;
	}

	/**
	 * 边框设置代码对应的图标
	 */
	public static ImageIcon getImageIcon(byte borderSetting) {
		// Codes outside 0..9 give null rather than an ArrayIndexOutOfBoundsException; for example,
		// code 8 loads B_RECT.gif from the resources folder.
		if (borderSetting < 0 || borderSetting >= BORDER_ICONS.length) return null;
		return getImageIcon(GC.PATH_RESOURCES + BORDER_ICONS[borderSetting] + ".gif");
	}

	/**
	 * 菜单图标，文件为resources目录下的m_<name>.gif
	 */
	public static ImageIcon getMenuImageIcon(String name) {
		return getImageIcon(GC.PATH_RESOURCES + "m_" + name + ".gif");
	}

	/**
	 * 菜单
	 * @param text 显示的文字
	 * @param mne 助记符
	 * @param isMain 是否是菜单条上的顶层菜单；子菜单带空白图标以与菜单项对齐
	 */
	public static JMenu getMenuItem(String text, char mne, boolean isMain) {
		JMenu menu = new JMenu(text);
		menu.setMnemonic(mne);
		if (!isMain) menu.setIcon(getMenuImageIcon("blank"));
		return menu;
	}

	/**
	 * 菜单项，名字为命令号，菜单的侦听器据此执行命令
	 * @param menuId 菜单的资源名，如"file.new"，图标为m_<最后一节>.gif
	 * @param mne 助记符，也是快捷键的键
	 * @param mask 快捷键的修饰键(Event.CTRL_MASK等)，Event.META_MASK表示没有快捷键
	 * @param hasIcon 是否有自己的图标，没有时用空白图标
	 * @param text 显示的文字
	 */
	public static JMenuItem getMenuItem(short cmdId, String menuId, char mne, int mask,
			boolean hasIcon, String text) {
		JMenuItem item = new JMenuItem(text);
		// The command number travels as the component name, for example 101 becomes "101", for the
		// menu listener to parse back.
		item.setName(Short.toString(cmdId));
		item.setMnemonic(mne);
		// The char widens to an int key code, so it is read as a VK_ constant: 'S' (83) is VK_S
		// and with CTRL_MASK gives Ctrl+S, so the mnemonic must be an uppercase letter or a digit
		// to name the intended key.
		if (mask != Event.META_MASK) item.setAccelerator(KeyStroke.getKeyStroke(mne, mask));
		// The icon name is the part of menuId after its last dot: "file.new" gives m_new.gif; with
		// no dot, lastIndexOf returns -1 and the whole id is used.
		ImageIcon icon = hasIcon ? getMenuImageIcon(menuId.substring(menuId.lastIndexOf('.') + 1)) : null;
		// An item without its own icon, or whose icon file is not found, gets the blank icon so
		// its text stays aligned with the other items.
		item.setIcon(icon != null ? icon : getMenuImageIcon("blank"));
		return item;
	}

	/**
	 * 拖放时使用的光标
	 */
	public static Cursor getDndCursor() {
		ImageIcon icon = getImageIcon(GC.PATH_RESOURCES + "dnd_cursor.gif");
		// The dnd_cursor.gif resource must exist, since a null icon makes icon.getImage() throw
		// NullPointerException.
		return Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), new Point(0, 0), "cur");
	}

	/**
	 * 取剪贴板中的文字
	 * @return 剪贴板中没有文字时返回null
	 */
	public static String clipBoard() {
		// Headless mode returns the text last stored by clipBoard(Object), which is null until
		// something is set.
		if (GraphicsEnvironment.isHeadless()) return clipText;
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Non-text content such as an image gives null rather than a conversion error.
			if (!cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) return null;
			return (String) cb.getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把对象的文字放到剪贴板，null清空剪贴板中的文字
	 */
	public static void clipBoard(Object value) {
		String text = value == null ? "" : value.toString();
		if (GraphicsEnvironment.isHeadless()) {
			// Headless: a null value stores null so a later read returns null, while with a
			// display an empty string is placed on the system clipboard.
			clipText = value == null ? null : text;
			return;
		}
		StringSelection ss = new StringSelection(text);
		// The selection object is also passed as its own owner, since StringSelection implements
		// ClipboardOwner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}

	/**
	 * 安装目录下的路径转为绝对路径；已存在的绝对路径原样返回
	 * @param path 相对安装目录的路径，如"/designer/tmp/report.log"
	 */
	public static String getAbsolutePath(String path) {
		if (path == null) return null;
		File f = new File(path);
		// Only an absolute path that exists is kept as it is; otherwise the path is joined under
		// GV.installDirectory, so with install directory /opt/app, "/designer/config" becomes
		// /opt/app/designer/config when it does not exist at the root.
		if (f.isAbsolute() && f.exists()) return f.getAbsolutePath();
		return new File(GV.installDirectory, path).getAbsolutePath();
	}

	/**
	 * 系统中可用的字体名
	 */
	public static String[] getFontNames() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	/**
	 * 字号下拉框，代码值为Short型的磅值
	 */
	public static JComboBoxEx getFontSizes() {
		// Fixed list of point sizes; each code is a Short and its display text is the same number,
		// for example code 12 shows "12".
		short[] sizes = {5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
		Vector codes = new Vector();
		Vector disps = new Vector();
		for (int i = 0; i < sizes.length; i++) {
			codes.add(new Short(sizes[i]));
			disps.add(Short.toString(sizes[i]));
		}
		JComboBoxEx combo = new JComboBoxEx();
		combo.x_setData(codes, disps);
		return combo;
	}

	private static String windowPath(Component c) {
		// One entry per component class, shared by all its instances; '$' in nested class names
		// becomes '_', as in Foo$Dlg to Foo_Dlg, since '$' is not a legal character in an XML
		// element name.
		return WINDOW_NODE + c.getClass().getName().replace('$', '_');
	}

	/**
	 * 把组件当前的尺寸(窗口还有位置)记入配置文件，随配置文件保存
	 */
	public static void setWindowDimension(Component c) {
		ConfigFile cf = ConfigFile.getConfigFile();
		// Without a user config file or a component, nothing is recorded.
		if (cf == null || c == null) return;
		XMLFile xml = cf.xmlFile();
		String path = windowPath(c);
		xml.setAttribute(path + "/width", Integer.toString(c.getWidth()));
		xml.setAttribute(path + "/height", Integer.toString(c.getHeight()));
		// Only windows store x and y; other components are placed by their parent, so only their
		// size is kept.
		if (c instanceof Window) {
			xml.setAttribute(path + "/x", Integer.toString(c.getX()));
			xml.setAttribute(path + "/y", Integer.toString(c.getY()));
		}
	}

	/**
	 * 按配置文件中记下的尺寸(窗口还有位置)设置组件；没有记录时不变
	 */
	public static void loadWindowSize(Component c) {
		ConfigFile cf = ConfigFile.getConfigFile();
		if (cf == null || c == null) return;
		XMLFile xml = cf.xmlFile();
		String path = windowPath(c);
		try {
			String w = xml.getAttribute(path + "/width");
			String h = xml.getAttribute(path + "/height");
			// Both width and height must be present; an entry with only one of them is ignored.
			if (w == null || h == null) return;
			Dimension d = new Dimension(Integer.parseInt(w), Integer.parseInt(h));
			// A table's kept height is that of its rows (0 when it had none) and is not used.
			if (d.width <= 0 || d.height <= 0 && !(c instanceof JTable)) return;
			c.setSize(d);
			// A table takes its height from its rows; a kept one would hide the rows past it.
			if (c instanceof JComponent && !(c instanceof JTable)) ((JComponent) c).setPreferredSize(d);
			String x = xml.getAttribute(path + "/x");
			String y = xml.getAttribute(path + "/y");
			// The position is restored only for windows, and only when both coordinates were
			// saved.
			if (c instanceof Window && x != null && y != null) {
				c.setLocation(Integer.parseInt(x), Integer.parseInt(y));
			}
		} catch (NumberFormatException e) {
			// A damaged entry leaves the component as it is.
		}
	}

	/**
	 * 工具窗口取屏幕的七成大小并居中
	 */
	public static void setWindowToolSize(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1920x1080 screen gives a 1344x756 window; the int cast drops any
		// fractional pixel.
		w.setSize((int) (screen.width * 0.7), (int) (screen.height * 0.7));
		centerWindow(w);
	}

	/**
	 * 窗口在屏幕上居中
	 */
	public static void centerWindow(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Clamped at 0 so a window larger than the screen keeps its top-left corner on screen
		// instead of moving to negative coordinates.
		w.setLocation(Math.max(0, (screen.width - w.getWidth()) / 2),
				Math.max(0, (screen.height - w.getHeight()) / 2));
	}

	/**
	 * 回车按下确定按钮，Esc按下取消按钮
	 */
	public static void setDialogDefaultButton(RootPaneContainer dlg, JButton ok, final JButton cancel) {
		if (ok != null) dlg.getRootPane().setDefaultButton(ok);
		if (cancel == null) return;
		String key = "dialog.cancel";
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire from any component in the dialog, not only from
		// the root pane.
		dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), key);
		// doClick runs the cancel button's own listeners, so Escape acts like a mouse click on it
		// and does nothing while the button is disabled; the fixed key means a second call on the
		// same dialog replaces this action.
		dlg.getRootPane().getActionMap().put(key, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel.doClick();
			}
		});
	}

	/**
	 * 字符串排序
	 * @param asc 是否升序
	 */
	public static void sort(Vector v, final boolean asc) {
		Collections.sort(v, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Elements are compared as String.valueOf text ignoring case, so null sorts as
				// "null"; negating the result gives descending order, and elements that compare
				// equal keep their order because the sort is stable.
				int c = String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
				return asc ? c : -c;
			}
		});
	}

	/**
	 * 值的显示文字：序列显示前3个成员，其它值按Variant转成串
	 */
	public static String renderValueText(Object value) {
		// A fresh set tracks the sequences open on the current path, so a sequence that contains
		// itself does not recurse forever.
		return renderValueText(value, new HashSet());
	}

	private static String renderValueText(Object value, HashSet shown) {
		if (value == null) return "";
		if (value instanceof Sequence) {
			// A value that contains itself is shown by its own text instead of being opened again.
			if (!shown.add(value)) return value.toString();
			Sequence s = (Sequence) value;
			StringBuffer sb = new StringBuffer("[");
			// Sequences are 1-based and only the first three members are shown: five members 1..5
			// render as "[1,2,3,...]", while two members render as "[1,2]".
			int count = Math.min(s.length(), 3);
			for (int i = 1; i <= count; i++) {
				if (i > 1) sb.append(',');
				sb.append(renderValueText(s.get(i), shown));
			}
			if (s.length() > count) sb.append(",...");
			// Removed on the way back so a sequence that appears twice side by side, rather than
			// nested, is expanded both times.
			shown.remove(value);
			return sb.append(']').toString();
		}
		// Each non-sequence value, including any inside a sequence, becomes text through
		// Variant.toString.
		return Variant.toString(value);
	}

	/**
	 * 单元格名，如第1行第3列为C1
	 */
	public static String getCellID(int row, int col) {
		return CellLocation.getCellId(row, col);
	}

	/**
	 * 设置或清除一个二进制位
	 * @param pos 位序号，从0开始
	 */
	public static long setBitByPos(long value, byte pos, boolean on) {
		// pos should be 0..63, because Java uses only the low six bits of a long shift count, so
		// 64 acts like 0; value 5 (binary 101) with pos 1 on gives 7, and with pos 0 off gives 4.
		long bit = 1L << pos;
		return on ? value | bit : value & ~bit;
	}

	/**
	 * 让计算环境按数据源名找到列表中的数据源：原先登记的会话工厂都换成列表中各数据源的
	 * @param model 数据源列表，null时只清除
	 */
	public static void resetEnvDataSource(DataSourceListModel model) {
		// The registry is emptied first, so names no longer in the list stop resolving, and a null
		// model leaves it empty.
		Env.getDBSessionFactories().clear();
		if (model == null) return;
		for (int i = 0; i < model.size(); i++) {
			DataSource ds = (DataSource) model.getElementAt(i);
			try {
				// Each data source is registered under its own name; the session factory is
				// created here, so a failure for one entry does not stop the rest of the loop.
				Env.setDBSessionFactory(ds.getName(), ds.getDBInfo().createSessionFactory());
			} catch (Exception e) {
				// A data source whose driver is missing stays in the list but is not registered.
				writeLog(e);
			}
		}
	}

	/**
	 * 剪贴板上的文字转为矩阵：换行分行，制表符分列，矩阵宽度为最宽的一行；
	 * 末尾的换行(电子表格复制时带上的)不算一行
	 */
	public static Matrix string2Matrix(String s) {
		// Windows and old Mac line ends are normalised first: "a\tb\r\nc" becomes "a\tb\nc".
		String text = s.replace("\r\n", "\n").replace('\r', '\n');
		// Only one trailing newline is dropped, so "a\n\n" still gives two lines, the second
		// empty.
		if (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
		// Limit -1 keeps empty trailing fields and lines, so "a\t\tb\t" has four columns, and an
		// empty string gives one row with one empty cell.
		String[] lines = text.split("\n", -1);
		String[][] cells = new String[lines.length][];
		// Starts at 1 so the matrix always has at least one column.
		int cols = 1;
		for (int r = 0; r < lines.length; r++) {
			cells[r] = lines[r].split("\t", -1);
			cols = Math.max(cols, cells[r].length);
		}
		// Short rows leave their missing trailing cells unset; "a\tb\nc" gives a 2x2 matrix whose
		// cell (1,1) is never set.
		Matrix m = new Matrix(lines.length, cols);
		for (int r = 0; r < lines.length; r++) {
			for (int c = 0; c < cells[r].length; c++) {
				m.set(r, c, cells[r][c]);
			}
		}
		return m;
	}

	/**
	 * 合并相邻格子的边框：某边没有边框时用相邻格子对着的那条边，相邻格子的那条边是双线时也用它，
	 * 这样共用的边只需由一个格子画出(见CellBorder)
	 * @param cs 格子的样式，在它上面修改后返回
	 * @param up 上方格子的样式，没有时为null；down、left、right同
	 */
	public static CellStyle getCellStyleCareDouble(CellStyle cs, CellStyle up, CellStyle down,
			CellStyle left, CellStyle right) {
		// The upper cell's bottom edge faces this cell's top edge; its style, width and colour are
		// copied together so both cells describe the shared edge the same way. cs is changed in
		// place.
		if (up != null && takeOther(cs.getTBStyle((byte) 0), up.getBBStyle((byte) 0))) {
			cs.setTBStyle(up.getBBStyle((byte) 0));
			cs.setTBWidth(up.getBBWidth(1));
			cs.setTBColor(up.getBBColor(0));
		}
		if (down != null && takeOther(cs.getBBStyle((byte) 0), down.getTBStyle((byte) 0))) {
			cs.setBBStyle(down.getTBStyle((byte) 0));
			cs.setBBWidth(down.getTBWidth(1));
			cs.setBBColor(down.getTBColor(0));
		}
		if (left != null && takeOther(cs.getLBStyle((byte) 0), left.getRBStyle((byte) 0))) {
			cs.setLBStyle(left.getRBStyle((byte) 0));
			cs.setLBWidth(left.getRBWidth(1));
			cs.setLBColor(left.getRBColor(0));
		}
		if (right != null && takeOther(cs.getRBStyle((byte) 0), right.getLBStyle((byte) 0))) {
			cs.setRBStyle(right.getLBStyle((byte) 0));
			cs.setRBWidth(right.getLBWidth(1));
			cs.setRBColor(right.getLBColor(0));
		}
		return cs;
	}

	// Line style 0 is no border and 4 is a double line.
	private static boolean takeOther(byte own, byte other) {
		// Take the neighbour's edge when it has a line and this one has none, or when it is double
		// and this one is not: own 1 with other 4 gives true, own 4 with other 1 gives false, and
		// other 0 always gives false.
		return other != 0 && (own == 0 || (other == 4 && own != 4));
	}

	/**
	 * 列的显示格式，记在配置文件中
	 * @return 没有设置时返回null
	 */
	public static String getColumnFormat(String colName) {
		ConfigFile cf = ConfigFile.getConfigFile();
		if (cf == null || colName == null) return null;
		XMLFile xml = cf.xmlFile();
		// Each child listed under FORMAT_NODE has name and format attributes; the first whose name
		// matches exactly wins.
		Section names = xml.listElement(FORMAT_NODE);
		for (int i = 0; i < names.size(); i++) {
			String p = FORMAT_NODE + "/" + names.get(i) + "/";
			if (colName.equals(xml.getAttribute(p + "name"))) return xml.getAttribute(p + "format");
		}
		return null;
	}

	/**
	 * 记下列的显示格式，随配置文件保存；格式为空时去掉
	 */
	public static void saveFormat(String colName, String format) {
		ConfigFile cf = ConfigFile.getConfigFile();
		if (cf == null || colName == null) return;
		XMLFile xml = cf.xmlFile();
		Section names = xml.listElement(FORMAT_NODE);
		for (int i = 0; i < names.size(); i++) {
			String node = FORMAT_NODE + "/" + names.get(i);
			if (!colName.equals(xml.getAttribute(node + "/name"))) continue;
			// A valid format overwrites the matching entry, and an invalid one deletes the whole
			// element, so getColumnFormat then returns null for that column.
			if (StringUtils.isValidString(format)) xml.setAttribute(node + "/format", format);
			else xml.delete(node);
			return;
		}
		// With no existing entry, an invalid format adds nothing.
		if (!StringUtils.isValidString(format)) return;
		// New element names are F<n>, starting at the child count plus one and skipping taken
		// names: with F1 and F3 present, n starts at 3, F3 is taken, so F4 is used.
		int n = names.size() + 1;
		while (names.containsSection("F" + n)) n++;
		xml.newElement(FORMAT_NODE, "F" + n);
		xml.setAttribute(FORMAT_NODE + "/F" + n + "/name", colName);
		xml.setAttribute(FORMAT_NODE + "/F" + n + "/format", format);
	}

	/**
	 * 选择一个要打开的文件，从最近使用的目录开始
	 * @param exts 逗号分隔的扩展名，如"msr,mtx"
	 * @return 取消时返回null
	 */
	public static File dialogSelectFile(String exts) {
		return dialogSelectFile(exts, GV.lastDirectory, null, null);
	}

	/**
	 * @param dir 开始的目录，空时用最近使用的目录
	 * @param title 对话框标题，也是确认按钮的文字；为null时是打开对话框
	 * @param defaultName 缺省的文件名
	 * @return 取消时返回null；输入的文件名没有扩展名时加上第一个扩展名
	 */
	public static File dialogSelectFile(String exts, String dir, String title, String defaultName) {
		JFileChooser fc = newFileChooser(exts, dir);
		// The default name is placed in the chooser's starting directory so it appears in the name
		// field.
		if (StringUtils.isValidString(defaultName)) fc.setSelectedFile(new File(fc.getCurrentDirectory(), defaultName));
		// A title switches to a custom dialog in which the title also labels the approve button.
		int option = title == null ? fc.showOpenDialog(activeWindow()) : fc.showDialog(activeWindow(), title);
		if (option != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return null;
		File f = fc.getSelectedFile();
		String[] es = splitExts(exts);
		// Only a name with no dot at all gets the first extension: with exts "msr,mtx", "report"
		// becomes "report.msr", while "my.report" is kept as it is.
		if (es.length > 0 && f.getName().indexOf('.') < 0) f = new File(f.getPath() + "." + es[0]);
		// The folder is remembered for the next chooser, and only after an approved choice.
		GV.lastDirectory = f.getParent();
		return f;
	}

	/**
	 * 选择多个要打开的文件
	 * @return 取消时返回null
	 */
	public static File[] dialogSelectFiles(String exts) {
		JFileChooser fc = newFileChooser(exts, GV.lastDirectory);
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(activeWindow()) != JFileChooser.APPROVE_OPTION) return null;
		File[] files = fc.getSelectedFiles();
		if (files == null || files.length == 0) return null;
		// Only the first selected file's folder is remembered.
		GV.lastDirectory = files[0].getParent();
		return files;
	}

	/**
	 * 选择目录
	 * @return 取消时返回null
	 */
	public static String dialogSelectDirectory(String dir) {
		return dialogSelectDirectory(dir, activeWindow());
	}

	public static String dialogSelectDirectory(String dir, Component parent) {
		return dialogSelectDirectory(dir, parent, null, null);
	}

	/**
	 * @param title 对话框标题，为null时用缺省标题
	 * @param owner 没有parent时对话框的属主
	 */
	public static String dialogSelectDirectory(String dir, Component parent, String title, Component owner) {
		// A blank dir falls back to the last used folder; choosing a directory here does not
		// update GV.lastDirectory.
		JFileChooser fc = new JFileChooser(StringUtils.isValidString(dir) ? dir : GV.lastDirectory);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (title != null) fc.setDialogTitle(title);
		if (fc.showOpenDialog(parent != null ? parent : owner) != JFileChooser.APPROVE_OPTION
				|| fc.getSelectedFile() == null) return null;
		return fc.getSelectedFile().getAbsolutePath();
	}

	/**
	 * 选择日期
	 * @param date 开始时的日期，yyyy-MM-dd，不合法或为空时为今天
	 * @return yyyy-MM-dd格式的日期，取消时返回null
	 */
	public static String dialogSelectDate(String date) {
		// The same pattern parses the starting date and formats the result, so the returned text
		// uses the pattern it was given in.
		SimpleDateFormat df = new SimpleDateFormat(DateFormatFactory.DATE_FORMAT);
		Date d = new Date();
		try {
			if (StringUtils.isValidString(date)) d = df.parse(date);
		} catch (java.text.ParseException e) {
			// An unreadable date starts the chooser at today.
		}
		// No minimum or maximum is set; the spinner steps by one day.
		JSpinner spinner = new JSpinner(new SpinnerDateModel(d, null, null, java.util.Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, DateFormatFactory.DATE_FORMAT));
		int option = JOptionPane.showConfirmDialog(activeWindow(), spinner,
				IdeCommonMessage.get().getMessage("public.prompt"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (option != JOptionPane.OK_OPTION) return null;
		return df.format((Date) spinner.getValue());
	}

	/**
	 * 在多行文字框中编辑表格的一格，确定后写回表格
	 */
	public static void dialogEditTableText(JTableEx table, int row, int col) {
		Object val = table.getValueAt(row, col);
		JTextArea text = new JTextArea(val == null ? "" : val.toString(), 8, 40);
		text.setLineWrap(true);
		int option = JOptionPane.showConfirmDialog(activeWindow(), new JScrollPane(text),
				table.getColumnName(col), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (option != JOptionPane.OK_OPTION) return;
		table.acceptText();
		table.setValueAt(text.getText(), row, col);
	}

	private static JFileChooser newFileChooser(String exts, String dir) {
		JFileChooser fc = new JFileChooser(dir);
		final String[] es = splitExts(exts);
		if (es.length > 0) {
			// The filter's description is the extension string as given, for example "msr,mtx";
			// the extensions themselves were trimmed, so "msr, mtx" still matches .mtx files.
			fc.setFileFilter(new FileNameExtensionFilter(exts, es));
		}
		return fc;
	}

	private static String[] splitExts(String exts) {
		if (!StringUtils.isValidString(exts)) return new String[0];
		String[] es = exts.split(",");
		for (int i = 0; i < es.length; i++) es[i] = es[i].trim();
		return es;
	}

	private static Window activeWindow() {
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// Falls back to the main frame when no window of this application has focus.
		return w != null ? w : GV.appFrame;
	}

	/**
	 * 把当前活动数据源的模式名列到下拉框中，第一项为空，表示缺省模式
	 */
	public static void loadSchemas(JComboBox combo) {
		combo.removeAllItems();
		// The empty first item stands for the default schema, and getRealSchema turns it back into
		// null.
		combo.addItem("");
		Connection con = activeConnection(GV.dsActive);
		// A data source that is missing, closed, OLAP or not backed by JDBC leaves only the empty
		// item.
		if (con == null) return;
		try {
			ResultSet rs = con.getMetaData().getSchemas();
			try {
				while (rs.next()) combo.addItem(rs.getString(1));
			} finally {
				// The result set is closed even when adding an item fails; errors are shown to the
				// user instead of being thrown.
				rs.close();
			}
		} catch (Exception e) {
			showException(e);
		}
	}

	/**
	 * 下拉框中选中的模式名
	 * @return 选中空项时返回null，表示缺省模式
	 */
	public static String getRealSchema(Object item) {
		// Trims, so " dbo " becomes "dbo"; a null or blank item becomes null, which JDBC metadata
		// reads as no schema filter.
		return StringUtils.isValidString(item) ? item.toString().trim() : null;
	}

	/**
	 * 当前活动数据源中某模式下的表名
	 * @param withSchema 表名前是否加模式名
	 */
	public static Vector listSchemaTables(String schema, boolean withSchema) {
		return listTableNames(GV.dsActive, withSchema, schema, false);
	}

	/**
	 * 数据源中的表名，按名字排序
	 * @param withSchema 表名前是否加模式名
	 * @param schema 模式名，null时为所有模式
	 * @param withViews 是否也列出视图
	 * @return 数据源未连接或出错时没有成员
	 */
	public static Vector listTableNames(DataSource ds, boolean withSchema, Object schema, boolean withViews) {
		Vector names = new Vector();
		Connection con = activeConnection(ds);
		if (con == null) return names;
		// Views are listed only on request; "TABLE" and "VIEW" are standard JDBC table types.
		String[] types = withViews ? new String[] {"TABLE", "VIEW"} : new String[] {"TABLE"};
		try {
			// Tables are limited to the connection's current catalog, and the null name pattern
			// matches every table.
			ResultSet rs = con.getMetaData().getTables(con.getCatalog(), getRealSchema(schema), null, types);
			try {
				while (rs.next()) {
					String sch = rs.getString("TABLE_SCHEM");
					String name = rs.getString("TABLE_NAME");
					// For example, schema "dbo" and table "orders" give "dbo.orders"; a database
					// that reports no schema gives the bare name.
					names.add(withSchema && StringUtils.isValidString(sch) ? sch + "." + name : name);
				}
			} finally {
				rs.close();
			}
		} catch (Exception e) {
			showException(e);
		}
		// Sorted ascending ignoring case, also after an error, so a partial list is still ordered.
		sort(names, true);
		return names;
	}

	private static Connection activeConnection(DataSource ds) {
		// Null means there is no usable JDBC connection: the data source is absent, closed or
		// OLAP, or its session is some other kind of object.
		if (ds == null || ds.isClosed() || ds.isOLAP()) return null;
		Object sess = ds.getDBSession().getSession();
		return sess instanceof Connection ? (Connection) sess : null;
	}

	/**
	 * 表格某列中未用过的名字：前缀后接最小的正整数
	 * @param col 模型中的列号
	 */
	public static String getTableUniqueName(JTableEx table, int col, String prefix) {
		HashSet names = new HashSet();
		// Reads table.data by model row and column; values "F1" and "F3" with prefix "F" give
		// "F2".
		for (int r = 0; r < table.data.getRowCount(); r++) {
			Object v = table.data.getValueAt(r, col);
			if (v != null) names.add(v.toString());
		}
		int i = 1;
		while (names.contains(prefix + i)) i++;
		return prefix + i;
	}

	/**
	 * 下拉表格所用的表：纯排列时每条记录一行，列为各普通字段和"元素"列(记录本身)，否则只有"元素"一列。
	 * newRef得到表的编码列和显示列：编码列取原引用的，没有时为元素列；显示列取原引用的，
	 * 没有时为各普通字段(纯排列)或元素列
	 * @param series 下拉的序列
	 * @param origin 编辑引用中的列表引用
	 * @param newRef 填入本表的编码列和显示列
	 * @return 原引用的显示列不在表中时返回null
	 */
	public static JTableEx getSeriesTable(Sequence series, ListRef origin, ListRef newRef) {
		final String colElement = "元素";
		int count = series.length();
		// For a sequence that is not purely records, each member goes as it is into a single
		// element column.
		if (!series.isPurePmt()) {
			JTableEx table = new JTableEx(new String[] {colElement});
			for (int i = 1; i <= count; i++) {
				table.addRow(new Object[] {series.get(i)});
			}
			newRef.setCodeColName(colElement);
			newRef.setDispColNames(new String[] {colElement});
			return table;
		}

		// Columns are the normal fields in field order followed by the element column, so fields
		// id and name give three columns.
		String[] fields = series.dataStruct().getNormalFieldNames();
		Section colNames = new Section(fields);
		colNames.addSection(colElement);
		String[] dispCols = origin.getDispColNames();
		// Checked before building anything, so an unknown display column returns null and leaves
		// newRef unchanged.
		for (int i = 0; dispCols != null && i < dispCols.length; i++) {
			if (!colNames.containsSection(dispCols[i])) return null;
		}
		JTableEx table = new JTableEx(colNames.toStringArray());
		for (int i = 1; i <= count; i++) {
			Record r = (Record) series.get(i);
			Object[] row = new Object[fields.length + 1];
			// A null member leaves every field cell null and also puts null in its element cell,
			// but its row is still added.
			for (int j = 0; r != null && j < fields.length; j++) {
				row[j] = r.getFieldValue(j);
			}
			row[fields.length] = r;
			table.addRow(row);
		}
		// When origin has no code column, the element column is used, so the code value is the
		// record itself.
		newRef.setCodeColName(StringUtils.isValidString(origin.getCodeColName()) ? origin.getCodeColName() : colElement);
		// With no display columns in origin, all normal fields are shown.
		newRef.setDispColNames(dispCols != null ? dispCols : fields);
		return table;
	}

	/**
	 * 复制的格子转为放到系统剪贴板上的文字：制表符分列，换行分行，末行后不加换行；
	 * 格子中的制表符和换行换成空格，这样粘贴到别处时行列不变
	 * @param matrix 格子，可有空格子
	 * @param isValue 为true时取格子的值，否则取表达式
	 */
	public static String getCellSelectionString(Matrix matrix, boolean isValue) {
		// A null matrix gives null rather than an empty string.
		if (matrix == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < matrix.getRowSize(); r++) {
			if (r > 0) sb.append('\n');
			for (int c = 0; c < matrix.getColSize(); c++) {
				if (c > 0) sb.append('\t');
				INormalCell cell = (INormalCell) matrix.get(r, c);
				// An empty cell adds no text, but its tab is still written so columns stay
				// aligned: cells a, empty, c give "a\t\tc".
				if (cell == null) continue;
				String text = isValue ? Variant.toExportString(cell.getValue()) : cell.getExpString();
				// CR is removed, then tab and LF become spaces, so "x\r\ny" becomes "x y" and
				// stays in one cell when pasted.
				if (text != null) sb.append(text.replace("\r", "").replace('\t', ' ').replace('\n', ' '));
			}
		}
		return sb.toString();
	}

	/**
	 * 按语义空间数据字典中字段的编辑风格设置表格各列的编辑器和显示器：
	 * 字段先按描述名、没有描述名时按字段名在各空间的字典中查找，后打开的空间优先
	 * @param fieldNames 字段名
	 * @param descNames 字段的描述名，可为null
	 * @param table 表格，第i个字段在第i列
	 * @param ctx 计算下拉列表所用的上下文，下拉列表引用各空间的编辑引用
	 * @param spaceManager 空间，为null时不设置
	 * @param count 设置前几个字段
	 * @return 有单选框风格的列时返回true，这时行要高一些
	 */
	public static boolean setEditStyle(String[] fieldNames, String[] descNames, JTableEx table,
			Context ctx, SpaceManager spaceManager, int count) {
		if (spaceManager == null || fieldNames == null) return false;
		boolean hasRadio = false;
		EditRefList refs = new EditRefList();
		// Edit references from all spaces are merged into one list passed to every column's editor
		// and renderer, so a dropdown may use a reference defined in any space.
		for (int s = 0; s < spaceManager.count(); s++) {
			EditRefList l = spaceManager.get(s).getEditRefList();
			for (int j = 0; l != null && j < l.count(); j++) refs.add(l.get(j));
		}
		for (int i = 0; i < count && i < fieldNames.length; i++) {
			// The description name is used when one is given and valid for this index; otherwise
			// the field name is looked up.
			String name = descNames != null && i < descNames.length && StringUtils.isValidString(descNames[i])
					? descNames[i] : fieldNames[i];
			EditStyle es = null;
			// Scans from the last space backwards and stops at the first dictionary entry that has
			// a non-null edit style.
			for (int s = spaceManager.count() - 1; s >= 0 && es == null; s--) {
				Dictionary dict = spaceManager.get(s).getDictionary();
				Description desc = dict == null ? null : dict.get(name);
				if (desc != null) es = desc.getEditStyle();
			}
			// A field with no edit style keeps the column's current editor and renderer.
			if (es == null) continue;
			TableColumn tc = table.getColumn(i);
			tc.setCellEditor((TableCellEditor) ESUtil.getEditStyleEditor(es, ctx, refs, null));
			tc.setCellRenderer((TableCellRenderer) ESUtil.getEditStyleComponent(es, ctx, refs, null));
			// The return value is true when any styled column has style type 5.
			hasRadio |= es.getEditStyleType() == 5;
		}
		return hasRadio;
	}

	/**
	 * 表的各列名，按列的次序
	 * @param db 数据库对象，其会话为JDBC连接
	 * @param table 表名
	 * @param schema 模式名，null时为缺省模式
	 * @return 会话不是JDBC连接时没有成员
	 * @throws Exception 读数据库元数据出错时
	 */
	public static String[] listColumnNames(DBObject db, String table, String schema) throws Exception {
		Vector names = new Vector();
		Object sess = db.getDbSession().getSession();
		if (sess instanceof Connection) {
			Connection con = (Connection) sess;
			// The table name is a JDBC pattern, so '_' and '%' in it act as wildcards; JDBC orders
			// the rows by ordinal position within a table, which gives the column order.
			ResultSet rs = con.getMetaData().getColumns(con.getCatalog(), getRealSchema(schema), table, null);
			// Unlike listTableNames, metadata errors are thrown to the caller, and the result set
			// is still closed.
			try {
				while (rs.next()) names.add(rs.getString("COLUMN_NAME"));
			} finally {
				rs.close();
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}
}
