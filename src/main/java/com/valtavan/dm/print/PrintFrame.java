/*
 * Shows a modal Swing dialog that previews the print pages of a report built from a cell set and
 * sends chosen pages to a printer. Construction runs initFrame, takes the page format, then
 * initComponents, createPages, buildBook and fitToWindow, in that order, because each step reads
 * fields the one before it set. createPages works out the print scale and a scaled page format,
 * buildBook turns every page into a PrintPage held in one Book, and the display scale is applied
 * to those same objects. getDefinedPages decides which page numbers navigation, the page combo and
 * printing use, from an explicit page set or the odd/even/all setting. Printing copies those pages
 * into a second Book for the PrinterJob after setting each page's scale to baseScale.
 */
package com.valtavan.dm.print;

import com.valtavan.common.MessageManager;
import com.valtavan.olap.model.CellSetEx;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashSet;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PrintFrame extends JDialog implements ActionListener {

	/**
	 * Values for pagesType; any other value passed to setPrintablePages(byte) is turned into
	 * PAGE_ALL.
	 */
	public static byte PAGE_ALL = 0;
	public static byte PAGE_ODD = 1;
	public static byte PAGE_EVEN = 2;

	private Book book;
	private PrinterJob printerJob;
	private PageBuilder pageBuilder;
	/**
	 * Screen preview scale applied to every page; 1.0 is 100%. Printing temporarily replaces it
	 * with baseScale.
	 */
	public double currScale = 1;
	private byte hAlign = 1; // 0 左, 1 居中, 2 右
	private byte vAlign = 1;
	private byte defaultAlign = -1; // -1 表示未设置

	private PageFormat pageFormat;
	private JScrollPane reportPane;
	private JPanel pageHolder;
	private JPanel pagePanel;
	private JComboBox pageCombo, scaleCombo, hAlignCombo, printPagesCombo, zoomTypeCombo;
	private boolean showAlign = true;
	/**
	 * Page format the pages are laid out on: equal to pageFormat when zoomType is 1, otherwise
	 * pageFormat enlarged by 1 / baseScale.
	 */
	private PageFormat scaledPageFormat;
	private byte pagesType = PAGE_ALL;
	private int pageCount;

	private byte zoomType = 1; // 1 不缩放, 2 按宽度, 3 按高度
	/**
	 * Scale the pages are set to before printing, so that content laid out on the enlarged
	 * scaledPageFormat shrinks back onto the real paper.
	 */
	private double baseScale = 1;

	private int defaultWidth = 700;
	private int defaultHeight = 560;

	private boolean useAppClassLoader = false;
	private Applet applet = null;

	private MessageManager msg = MessageManager.getManager("com.valtavan.dm.print.print");
	/**
	 * One-based page numbers (Integer) chosen explicitly; while non-empty they take priority over
	 * pagesType.
	 */
	private HashSet selectedPages = new HashSet();

	/**
	 * Last window size that did not fill the screen in either dimension; a double-click restores
	 * it when the dialog is maximized.
	 */
	private Dimension normalSize;
	private boolean maximized;

	private JButton printButton = new JButton();
	private JButton firstPageButton = new JButton();
	private JButton lastPageButton = new JButton();
	private JButton prevPageButton = new JButton();
	private JButton zoomInButton = new JButton();
	private JButton zoomOutButton = new JButton();
	private JButton pageSetupButton = new JButton();
	private JButton nextPageButton = new JButton();
	private JLabel pageMarkLabel;
	public JButton closeButton = new JButton();

	private int currPageNo = 1;

	public PrintFrame(PageBuilder pb, String userUnitName, String appRoot,
	                  Frame owner, Applet applet) throws Throwable {
	    super(owner);
		setModal(true);
		try {
			this.pageBuilder = pb;
			// Only this constructor sets the flag, so only dialogs built through it swap the
			// thread's context class loader in print().
			useAppClassLoader = true;
			this.applet = applet;
			toFront();

			PageFormat savedPf = null;
			initFrame(userUnitName);
			if (savedPf != null) {
				pageFormat = savedPf;
			} else {
				pageFormat = pb.getPageFormat();
			}

			initComponents();
			createPages();
			buildBook();
			fitToWindow();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public PrintFrame(PageBuilder pb, String userUnitName, String appRoot,
	                  Frame owner) throws Throwable {
	    this(pb, userUnitName, appRoot, owner, null);
	}

	/**
	 * Builds the dialog without a unit name in the title and without the class loader change made
	 * by print().
	 */
	public PrintFrame(PageBuilder pb, JFrame owner) throws Throwable {
		super(owner);
		setModal(true);
		try {
			this.pageBuilder = pb;
			initFrame("");
			pageFormat = pb.getPageFormat(); // 保留原页面设置
			initComponents();
			createPages();
			buildBook();
			fitToWindow();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void actionPerformed(ActionEvent e) {
		JComponent source = (JComponent) e.getSource();
		if (source.equals(pageCombo)) {
			try {
				// Parse failures are ignored, so a missing or non-numeric selection leaves the
				// current page in place.
				int pageNo = Integer.parseInt(pageCombo.getSelectedItem().toString());
				goToPage(pageNo);
			} catch (Exception ex) {
			}
		} else if (source.equals(firstPageButton)) {
			goToFirstPage();
		} else if (source.equals(lastPageButton)) {
			goToLastPage();
		} else if (source.equals(prevPageButton)) {
			goToPreviousPage();
		} else if (source.equals(nextPageButton)) {
			goToNextPage();
		} else if (source.equals(zoomInButton)) { // 放大
			// Example: from 1.0 this gives 1.5 and selects "150%"; zooming out from 1.0 gives
			// 0.667, shown as "67%" because ceil(66.7) is 67. The combo's own action then reparses
			// the text, so the page is drawn at 0.67.
			currScale *= 1.5;
			String scale = String.valueOf((int) Math.ceil(currScale * 100)) + "%";
			scaleCombo.setSelectedItem(scale);
		} else if (source.equals(zoomOutButton)) { // 缩小
			currScale *= 0.667;
			String scale = String.valueOf((int) Math.ceil(currScale * 100)) + "%";
			scaleCombo.setSelectedItem(scale);
		} else if (source.equals(scaleCombo)) { // 显示比例选择
			String selectedRatio = scaleCombo.getSelectedItem().toString();
			if (selectedRatio.equals(msg.getMessage("fullpage"))) {
				// Fits a whole page in the visible area, keeping 20 px of width and 10 px of
				// height spare. Example: a 600x400 view and a 595x842 page give 580/595 = 0.975
				// and 390/842 = 0.463, so 0.463 is used.
				Rectangle r = reportPane.getViewport().getViewRect();
				int pfWidth = (int) scaledPageFormat.getWidth();
				int pfHeight = (int) scaledPageFormat.getHeight();
				double hScale = (r.width - 20) * 1.0 / pfWidth, vScale = (r.height - 10) * 1.0 / pfHeight;
				currScale = Math.min(hScale, vScale);
				changeDisplayScale();
			} else {
				try {
					// A trailing "%" sign is dropped. Text that does not parse
					// keeps the previous scale.
					currScale = (Double.parseDouble(selectedRatio.endsWith("%") ? selectedRatio.substring(0, selectedRatio.length() - 1) : selectedRatio)) / 100f;
				} catch (Exception ex) {
				}
				changeDisplayScale();
			}
		} else if (source.equals(hAlignCombo)) {
			String selectedAlign = hAlignCombo.getSelectedItem().toString();
			if (selectedAlign.equals(msg.getMessage("halign.c"))) {
				hAlign = 1;
			} else if (selectedAlign.equals(msg.getMessage("halign.l"))) {
				hAlign = 0;
			} else if (selectedAlign.equals(msg.getMessage("halign.r"))) {
				hAlign = 2;
			}
			setHorizontalAlign(hAlign);
			changeDisplayScale();
		} else if (source.equals(printPagesCombo)) {
			// Changing to odd or even jumps to page 1 or 2 first. getDefinedPages already sees the
			// new pagesType, unless explicit selectedPages override it.
			byte oldSetting = pagesType;
			String s = printPagesCombo.getSelectedItem().toString();
			if (s.equals(msg.getMessage("printpage.1"))) {
				pagesType = PAGE_ALL;
			} else if (s.equals(msg.getMessage("printpage.2"))) {
				pagesType = PAGE_ODD;
				if (oldSetting != pagesType) {
					goToPage(1);
				}
			} else if (s.equals(msg.getMessage("printpage.3"))) {
				pagesType = PAGE_EVEN;
				if (oldSetting != pagesType) {
					goToPage(2);
				}
			}
			refreshPageCombo();
			goToPage(currPageNo);
		} else if (source.equals(zoomTypeCombo)) {
			String s = zoomTypeCombo.getSelectedItem().toString();
			if (s.equals(msg.getMessage("printzoom.1"))) {
				zoomType = 1;
			} else if (s.equals(msg.getMessage("printzoom.2"))) {
				zoomType = 2;
			} else if (s.equals(msg.getMessage("printzoom.3"))) {
				zoomType = 3;
			}
			// A new zoom type changes baseScale and the scaled layout, so the pages and the book
			// are created again, not only redrawn.
			try {
				createPages();
				buildBook();
			} catch (Throwable ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		} else if (source.equals(pageSetupButton)) {
			int imageWidth = (int) pageFormat.getImageableWidth();
			int imageHeight = (int) pageFormat.getImageableHeight();
			if (printerJob == null) {
				printerJob = PrinterJob.getPrinterJob();
			}
			// pageDialog hands back the original format when the user cancels, so the imageable
			// size stays equal and nothing is rebuilt.
			pageFormat = printerJob.pageDialog(pageFormat);
			boolean needSave = false;
			// Sizes are compared in whole points. A change of orientation swaps width and height,
			// so it also counts as a change and the pages are laid out again.
			if ((imageWidth != (int) pageFormat.getImageableWidth())
				|| (imageHeight != (int) pageFormat.getImageableHeight())) {
				needSave = true;
				setPrintPageFormat(pageFormat);
			}    
		} else if (source.equals(printButton)) {
			print();
		} else if (source.equals(closeButton)) {
			hide();
			dispose();
		}
	}

	/**
	 * Adds a fixed 85x25 button to the control column at the given row and routes its clicks to
	 * actionPerformed.
	 */
	private void addButton(JPanel buttonPanel, JButton button, String name, int row, Font font) {
		button.setText(name);
		button.setFont(font);
		button.setPreferredSize(new Dimension(85, 25));
		button.setMargin(new Insets(1, 5, 1, 5));
		button.addActionListener(this);
		buttonPanel.add(button, gridConstraints(row));
	}

	/**
	 * 初始化控制面板
	 */
	private void initComponents() {
		// The controls form a single GridBag column placed on the east side of the content pane,
		// one component per row counted by row.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		int row = 0;

		Font font = new Font(msg.getMessage("font"), Font.PLAIN, 12);

		// 页号条
		pageMarkLabel = new JLabel();
		pageMarkLabel.setFont(font);
		buttonPanel.add(pageMarkLabel,gridConstraints(row++));

		// 转到指定页
		JPanel goPagePanel = new JPanel();
		JLabel goPageLabel1 = new JLabel(msg.getMessage("topage1"));
		goPageLabel1.setFont(font);
		goPagePanel.add(goPageLabel1);
		pageCombo = new JComboBox();
		pageCombo.setFont(font);
		pageCombo.setPreferredSize(new Dimension(50, 20));
		pageCombo.addActionListener(this);
		goPagePanel.add(pageCombo);
		JLabel goPageLabel2 = new JLabel(msg.getMessage("topage2"));
		goPageLabel2.setFont(font);
		goPagePanel.add(goPageLabel2);
		buttonPanel.add(goPagePanel, gridConstraints(row++, 3));

		// 首页
		addButton(buttonPanel, firstPageButton, msg.getMessage("firstpage"), row++, font);

		// 前一页
		addButton(buttonPanel, prevPageButton, msg.getMessage("prevpage"), row++, font);

		// 后一页
		addButton(buttonPanel, nextPageButton, msg.getMessage("nextpage"), row++, font);

		// 末页
		addButton(buttonPanel, lastPageButton, msg.getMessage("lastpage"), row++, font);

		// 放大
		addButton(buttonPanel, zoomInButton, msg.getMessage("zoomin"), row++, font);

		// 缩小
		addButton(buttonPanel, zoomOutButton, msg.getMessage("zoomout"), row++, font);

		// 页面显示比例
		JPanel scalePanel = new JPanel();
		JLabel sLabel = new JLabel(msg.getMessage("scale"));
		sLabel.setFont(font);
		scalePanel.add(sLabel);
		// Editable, so any typed value such as "120" or "120%" reaches the parse branch of
		// actionPerformed.
		scaleCombo = new JComboBox(new String[] { msg.getMessage("fullpage"), "50%", "75%", "100%", "150%", "200%" });
		scaleCombo.setFont(font);
		scaleCombo.setEditable(true);
		scaleCombo.setPreferredSize(new Dimension(55, 20));
		scaleCombo.addActionListener(this);
		scalePanel.add(scaleCombo);
		buttonPanel.add(scalePanel, gridConstraints(row++, 3));

		// 对齐方式选择
		if (showAlign) {
			JPanel alignPanel = new JPanel();
			JLabel alignLabel = new JLabel(msg.getMessage("halign"));
			alignLabel.setFont(font);
			alignPanel.add(alignLabel);
			hAlignCombo = new JComboBox(new String[] {
				msg.getMessage("halign.l"),
				msg.getMessage("halign.c"),
				msg.getMessage("halign.r"),
			});
			// The index matches hAlign because the items are listed left, centre, right for 0, 1,
			// 2. The listener is added afterwards, so this selection fires no action.
			hAlignCombo.setSelectedIndex(hAlign);
			hAlignCombo.setFont(font);
			hAlignCombo.setPreferredSize(new Dimension(55, 20));
			hAlignCombo.addActionListener(this);
			alignPanel.add(hAlignCombo);
			buttonPanel.add(alignPanel, gridConstraints(row++, 0));
		}

		// 打印页面选择
		JPanel printPagesPanel = new JPanel();
		JLabel pLabel = new JLabel(msg.getMessage("printpage"));
		pLabel.setFont(font);
		printPagesPanel.add(pLabel);
		printPagesCombo = new JComboBox(new String[] {
			msg.getMessage("printpage.1"),
			msg.getMessage("printpage.2"),
			msg.getMessage("printpage.3"),
		});
		printPagesCombo.setFont(font);
		printPagesCombo.setPreferredSize(new Dimension(55, 20));
		printPagesCombo.addActionListener(this);
		printPagesPanel.add(printPagesCombo);
		buttonPanel.add(printPagesPanel, gridConstraints(row++, 0));

		// 缩印类型选择
		JPanel zoomPanel = new JPanel();
		JLabel zLabel = new JLabel(msg.getMessage("printzoom"));
		zLabel.setFont(font);
		zoomPanel.add(zLabel);
		zoomTypeCombo = new JComboBox(new String[] {
			msg.getMessage("printzoom.1"),
			msg.getMessage("printzoom.2"),
			msg.getMessage("printzoom.3"),
		});
		zoomTypeCombo.setFont(font);
		zoomTypeCombo.setPreferredSize(new Dimension(55, 20));
		// zoomType may come from PrintSetup in initFrame; values 1 to 3 map to indices 0 to 2.
		if (zoomType <= 3) {
			zoomTypeCombo.setSelectedIndex(zoomType - 1);
		}
		zoomTypeCombo.addActionListener(this);
		zoomPanel.add(zoomTypeCombo);
		buttonPanel.add(zoomPanel, gridConstraints(row++, 0));

		// 页面设置
		addButton(buttonPanel, pageSetupButton, msg.getMessage("pagesetup"), row++, font);

		// 打印
		addButton(buttonPanel, printButton, msg.getMessage("print"), row++, font);

		// 关闭
		addButton(buttonPanel, closeButton, msg.getMessage("close"), row++, font);

		// 底部撑板
		GridBagConstraints gbc = gridConstraints(row);
		gbc.weighty = 1;
		buttonPanel.add(new JPanel(), gbc);

		getContentPane().add(buttonPanel, BorderLayout.EAST);
	}

	/**
	 * 无须选择打印机的打印功能，窗口移到屏幕外显示。
	 */
	public void backgroundPrinting() throws Exception {
		// Non-modal so that show() returns and printing continues, with the dialog placed off
		// screen at -1000,-1000.
		setModal(false);
		setLocation(-1000, -1000);
		show();
		directPrint(false);
	}

	/**
	 * 改变显示比例
	 */
	public void changeDisplayScale() {
		// Negative scales are ignored; zero is not caught here.
		if (currScale < 0) {
			return;
		}
		setScale(book, currScale);
		// The preferred size is the scaled page size, so the scroll pane shows scroll bars once
		// the page is larger than the view.
		pagePanel.setPreferredSize(new Dimension((int) (scaledPageFormat.getWidth() * currScale), 
		                                         (int) (scaledPageFormat.getHeight() * currScale)));
		reportPane.getViewport().setView(pagePanel);
	}

	/**
	 * Empties the explicit page set, so getDefinedPages goes back to using pagesType.
	 */
	public void clearPrintablePages() {
		selectedPages.clear();
	}

	private GridBagConstraints gridConstraints(int row) {
		return gridConstraints(row, 6);
	}

	/**
	 * Every control sits in column 0 with 5 px side insets; topMargin sets the gap above it, 6 px
	 * by default.
	 */
	private GridBagConstraints gridConstraints(int row, int topMargin) {
		GridBagConstraints gri = new GridBagConstraints();
		gri.weightx = 0;
		gri.weighty = 0;
		gri.gridx = 0;
		gri.gridy = row;
		gri.gridwidth = 1; // 占1列
		gri.gridheight = 1; // 占1行
		gri.anchor = GridBagConstraints.CENTER;
		gri.insets = new Insets(topMargin,5,0,5);
		return gri;
	}

	private void createPages() throws Throwable {
		// Column and row cells are indexed from 1 to their counts.
		CellSetEx cs = pageBuilder.getCellSet();
		if (zoomType == 1) {
			scaledPageFormat = pageFormat;
			baseScale = 1;
		} else {
			if (zoomType == 2) {
				// Example for zoomType 2: column widths summing to 1000 plus 2 give 1002; with an
				// imageable width of 468 baseScale is about 0.467, so the scaled format is about
				// 2.14 times larger and one page is as wide as the whole table.
				int w = 0;
				for (int i = 1; i <= cs.getColCount(); i++) {
					w += cs.getColCell(i).getWidth();
				}
				w += 2;
				baseScale = pageFormat.getImageableWidth() / w;
			} else if (zoomType == 3) {
				int h = 0;
				for (int i = 1; i <= cs.getRowCount(); i++) {
					h += cs.getRowCell(i).getHeight();
				}
				h += 2;
				baseScale = pageFormat.getImageableHeight() / h;
			}
			scaledPageFormat = createScaledFormat(1 / baseScale);
		}

		// The builder is replaced by a new one over the same cell set and head column count, laid
		// out on scaledPageFormat; this must precede buildBook, which reads its page count.
		pageBuilder = new PageBuilder(cs, scaledPageFormat, pageBuilder.getHeadColCount());
		pageBuilder.createPages();
	}

	public void directPrint(boolean selectPrinter) throws Exception {
		// Exits with a message when the system reports no print services.
		PrinterJob initPrinterJob = printerJob;
		PrintService[] pss = PrinterJob.lookupPrintServices();
		if (pss.length == 0) {
			JOptionPane.showMessageDialog(this, msg.getMessage("noPrinter"));
			return;
		}

		if (printerJob == null) {
			printerJob = PrinterJob.getPrinterJob();
		}
		fillPrinterBook();
		// Sets the print scale on the shared PrintPage objects; this path does not restore the
		// display scale because the dialog closes afterwards.
		setScale(book, baseScale);
		try {
			if (selectPrinter) {
				// With selectPrinter false the job prints straight to its current printer without
				// a dialog.
				if (printerJob.printDialog()) { // 弹出并继续执行
					printerJob.print();
				}
			} else {
				printerJob.print();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		hide();
		dispose();
	}

	public void dispose() {
		super.dispose();
		pageBuilder = null;
		// Releases every PrintPage of the current book after the window is disposed.
		for (int i = 0; i < book.getNumberOfPages(); i++) {
			((PrintPage) book.getPrintable(i)).dispose();
		}
	}

	private PrintPage getCurrentPrintPage() {
		JPanel holder = (JPanel) reportPane.getViewport().getView();
		return (PrintPage) holder.getComponent(0);
	}

	private ArrayList getDefinedPages() {
		ArrayList al = new ArrayList();
		// Example with 5 pages: PAGE_ODD gives 1, 3, 5, PAGE_EVEN gives 2, 4, and an explicit set
		// {2, 9} gives only 2, since numbers past the page count are skipped. The result is
		// ascending and empty when the book has no pages.
		if (!selectedPages.isEmpty()) {
			for (int i = 0; i < book.getNumberOfPages(); i++) {
				Integer ii = new Integer(i + 1);
				if (selectedPages.contains(ii)) {
					al.add(ii);
				}
			}
		} else if (pagesType == PAGE_ALL) {
			for (int i = 0; i < book.getNumberOfPages(); i++) {
				al.add(new Integer(i + 1));
			}
		} else if (pagesType == PAGE_ODD) {
			for (int i = 0; i < book.getNumberOfPages(); i += 2) {
				al.add(new Integer(i + 1));
			}
		} else if (pagesType == PAGE_EVEN) {
			for (int i = 1; i < book.getNumberOfPages(); i += 2) {
				al.add(new Integer(i + 1));
			}
		}
		return al;
	}

	public PageBuilder getPageBuilder() {
		return pageBuilder;
	}

	public PrinterJob getPrinterJob() {
		return printerJob;
	}

	public JScrollPane getReportPane() {
		return reportPane;
	}

	/**
	 * Multiplies the paper size and imageable area of pageFormat by scale and keeps its
	 * orientation. Example: scale 2 turns 612x792 paper with a 72 pt margin into 1224x1584 with
	 * the imageable area starting at 144.
	 */
	private PageFormat createScaledFormat(double scale) {
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		Paper p = pageFormat.getPaper();

		paper.setSize(p.getWidth() * scale, p.getHeight() * scale);

		double x = p.getImageableX() * scale;
		double y = p.getImageableY() * scale;
		double w = p.getImageableWidth() * scale;
		double h = p.getImageableHeight() * scale;
		paper.setImageableArea(x, y, w, h);

		pf.setPaper(paper);
		pf.setOrientation(pageFormat.getOrientation());
		return pf;
	}

	/**
	 * Relies on at least one defined page; the list is read at index 0 without a check.
	 */
	public boolean goToFirstPage() {
		ArrayList al = getDefinedPages();
		return goToPage(((Integer) al.get(0)).intValue());
	}

	public boolean goToLastPage() {
		ArrayList al = getDefinedPages();
		return goToPage(((Integer) al.get(al.size() - 1)).intValue());
	}

	public boolean goToNextPage() {
		ArrayList al = getDefinedPages();
		// When the current page is not in the list, indexOf gives -1, which is below size - 1, so
		// the call moves to the first defined page.
		int ii = al.indexOf(new Integer(currPageNo));
		if (ii < al.size() - 1) {
			return goToPage(((Integer) al.get(ii + 1)).intValue());
		}
		return false;
	}

	/**
	 * Shows a page only if it is in the defined list; returns false otherwise and leaves the view
	 * unchanged.
	 */
	public boolean goToPage(int pageNo) {
		ArrayList al = getDefinedPages();
		if (!al.contains(new Integer(pageNo))) { // 此页不需要显示
			return false;
		}

		try {
			// Adding the old page back to pageHolder also takes it out of pagePanel, since a
			// component has one parent. An index out of range after a rebuild with fewer pages
			// makes getPrintable throw, which is ignored.
			PrintPage pp = (PrintPage) book.getPrintable(currPageNo - 1);
			if (pp != null) {
				pageHolder.add(pp);
			}
		} catch (Exception e) {
		}

		PrintPage pp = (PrintPage) book.getPrintable(pageNo - 1);
		pagePanel = new JPanel();
		pagePanel.add(pp);

		reportPane.getViewport().setView(pagePanel);
		repaint();
		currPageNo = pageNo;

		// The total shown is pageCount, the number of pages in the book, not the number of defined
		// pages.
		pageMarkLabel.setText(msg.getMessage("pagemark") + pageNo + "/" + pageCount);
		if (pageNo == ((Integer) al.get(0)).intValue()) { // 当前是第一页
			firstPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
		} else {
			firstPageButton.setEnabled(true);
			prevPageButton.setEnabled(true);
		}

		if (pageNo == ((Integer) al.get(al.size() - 1)).intValue()) { // 当前是最后一页
			lastPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
		} else {
			lastPageButton.setEnabled(true);
			nextPageButton.setEnabled(true);
		}
		return true;
	}

	public boolean goToPreviousPage() {
		ArrayList al = getDefinedPages();
		// Returns false both on the first defined page and when the current page is not defined
		// (index -1).
		int ii = al.indexOf(new Integer(currPageNo));
		if (ii > 0) {
			return goToPage(((Integer) al.get(ii - 1)).intValue());
		}
		return false;
	}

	private void initFrame(String userUnitName) {
		// Opens at 700x560 centred on the screen.
		setSize(defaultWidth, defaultHeight);
		setTitle(msg.getMessage("title1") + " -- " + userUnitName +
		         "\u3000" + msg.getMessage("title2"));
		Dimension size = getSize();
		normalSize = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int newX = (screenSize.width - size.width) / 2;
		int newY = (screenSize.height - size.height) / 2;
		setLocation(newX, newY);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				PrintFrame f = (PrintFrame) e.getSource();
				Dimension d = f.getSize();
				// Holds the dialog to at least 500x560, enlarging whichever dimension falls short.
				if (d.width < 500 && d.height < 560) {
					f.setSize(500, 560);
				} else if (d.width < 500) {
					f.setSize(500, d.height);
				} else if (d.height < 560) {
					f.setSize(d.width, 560);
				}

				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension size = f.getSize();
				// A size equal to the screen in either dimension is treated as maximized and not
				// stored, so restoring goes back to the last smaller size.
				if (size.width == screenSize.width
				   || size.height == screenSize.height) {
					return;
				}
				f.normalSize = size;
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// 双击最大化者还原大小
					PrintFrame f = (PrintFrame) e.getSource();
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					if (f.maximized) {
						f.setSize(f.normalSize);
						int newX = (screenSize.width - f.normalSize.width) / 2;
						int newY = (screenSize.height - f.normalSize.height) / 2;
						f.setLocation(newX, newY);
						f.maximized = false;
					} else { // 最大化之
						f.setLocation(0, 0);
						f.setSize(screenSize);
						f.maximized = true;
					}
				}
			}
		});

		// Saved print settings override the default zoom type and alignments; this must happen
		// before initComponents, which selects combo items from them.
		PrintSetup ps = pageBuilder.getPrintSetup();
		if (ps != null) {
			zoomType = ps.getZoomMode();
			hAlign = ps.getHAlign();
			vAlign = ps.getVAlign();
		}
		// A defaultAlign other than -1 wins over the saved horizontal alignment.
		if (defaultAlign != -1) {
			hAlign = defaultAlign;
		}
		reportPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		pageHolder = new JPanel();
		c.add(pageHolder);
		c.add(reportPane);
	}

	/**
	 * Lays the pages out again and rebuilds the book; any failure is shown in a message dialog and
	 * leaves the dialog open.
	 */
	private void rebuildPages() {
		try {
			createPages();
			buildBook();
		} catch (Throwable ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private void buildBook() throws Exception {
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		// Pages start out parented by pageHolder; goToPage moves one at a time into the viewed
		// panel.
		pageHolder.removeAll();
		book = new Book();
		pageCount = pageBuilder.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			// Each page is laid out on the scaled format but appended with the real pageFormat, so
			// the printer receives the actual paper size.
			PrintPage page = new PrintPage(pageBuilder, scaledPageFormat, i);
			page.create();
			page.setAlign(hAlign);
			page.setVAlign(vAlign);
			pageHolder.add(page);
			book.append(page, pageFormat);
		}
		// Refreshing the combo may call goToPage. Selecting index 0, the full-page entry, makes
		// actionPerformed fit the first view to the window.
		refreshPageCombo();
		scaleCombo.setSelectedIndex(0);
	}

	/**
	 * 显示在一页上。
	 */
	private void fitToWindow() {
		int pfWidth = (int) scaledPageFormat.getWidth();
		int pfHeight = (int) scaledPageFormat.getHeight();
		// Leaves 130 px of width and 40 px of height spare from the default dialog size. Example:
		// 570/612 = 0.931 and 520/792 = 0.657 for a 612x792 page, so 0.657 is used.
		double hScale = (defaultWidth - 130) * 1.0 / pfWidth, vScale = (defaultHeight - 40) * 1.0 / pfHeight;
		currScale = Math.min(hScale, vScale);
		changeDisplayScale();
	}

	private void fillPrinterBook() {
		ArrayList al = getDefinedPages();
		// The printer book holds only the defined pages, in ascending order, and shares the
		// PrintPage objects of the preview book.
		Book printerBook = new Book();
		for (int i = 0; i < al.size(); i++) {
			int pageNo = ((Integer) al.get(i)).intValue();
			printerBook.append((PrintPage)book.getPrintable(pageNo - 1), pageFormat);
		}
		printerJob.setPageable(printerBook);
	}

	public void print() {
		if (useAppClassLoader) {
			// An anonymous ClassLoader subclass with no parent argument gets the system class
			// loader as its parent.
			Thread.currentThread().setContextClassLoader(new ClassLoader() {});
		}

		if (printerJob == null) {
			printerJob = PrinterJob.getPrinterJob();
		}
		PrinterJob initPrinterJob = printerJob;
		PrintService[] pss = PrinterJob.lookupPrintServices();
		if (pss.length == 0) {
			JOptionPane.showMessageDialog(this, msg.getMessage("noPrinter"));
			return ;
		}

		fillPrinterBook();
		setScale(book, baseScale);
		// On cancel, changeDisplayScale puts currScale back on the shared pages, undoing the
		// baseScale set just above, and the dialog stays open.
		if (printerJob.printDialog()) { // 弹出并继续执行
			try {
				printerJob.print();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			hide();
			dispose();
		} else {
			changeDisplayScale();
			return ; // 退出并保持界面等待
		}
	}

	private void refreshPageCombo() {
		// The combo lists only defined pages, so choosing an item always reaches a page goToPage
		// accepts.
		pageCombo.removeAllItems();
		ArrayList al = getDefinedPages();
		for (int i = 0; i < al.size(); i++) {
			pageCombo.addItem(String.valueOf(al.get(i)));
		}

		// The page changes only when the current one is no longer defined. With an empty list,
		// the current page stays.
		if (!al.isEmpty() && !al.contains(new Integer(currPageNo))) {
			goToPage(((Integer) al.get(0)).intValue());
		}
	}

	public void setDisplayScale(int dispScale) {
		// Takes a percentage, for example 120 becomes 1.2.
		this.currScale = (dispScale * 1f / 100);
		changeDisplayScale();
	}

	public void setHorizontalAlign(byte align) {
		// Any value other than 0 (left) or 2 (right) becomes 1, centred.
		if (align != 0 && align != 2) { // 默认居中
			align = 1;
		}
		int n = book.getNumberOfPages();
		for (int i = 0; i < n; i++) {
			((PrintPage) book.getPrintable(i)).setAlign(align);
		}
	}

	public void setPrintEnabled(boolean enable) {
		printButton.setEnabled(enable);
	}

	/**
	 * The new format changes both the layout and the paper used when printing, so every page is
	 * rebuilt.
	 */
	public void setPrintPageFormat(PageFormat pf) {
		this.pageFormat = pf;
		rebuildPages();
	}

	public void setPrintZoomType(byte zoomType) {
		this.zoomType = zoomType;
		rebuildPages();
	}

	/**
	 * Clears the explicit page set so the odd/even/all choice takes effect.
	 */
	public void setPrintablePages(byte pagesType) {
		if (pagesType != PAGE_ODD && pagesType != PAGE_EVEN) {
			pagesType = PAGE_ALL;
		}
		this.pagesType = pagesType;
		selectedPages.clear();
		refreshPageCombo();
	}

	/**
	 * Adds every page from beginPage to endPage inclusive and adds nothing when beginPage is
	 * greater. The set grows across calls until clearPrintablePages or setPrintablePages(byte)
	 * empties it.
	 */
	public void setPrintablePages(int beginPage, int endPage) {
		for (int i = beginPage; i <= endPage; i++) {
			selectedPages.add(new Integer(i));
		}
		refreshPageCombo();
	}

	public void setPrintablePages(int page) {
		selectedPages.add(new Integer(page));
		refreshPageCombo();
	}

	public void setPrinterJob(PrinterJob job) {
		this.printerJob = job;
	}

	/**
	 * Applies one scale to every page in the given book; the display and print paths call it with
	 * currScale and baseScale.
	 */
	public static void setScale(Book book, double scale) {
		for (int i = 0; i < book.getNumberOfPages(); i++) {
			PrintPage pp = (PrintPage) book.getPrintable(i);
			pp.setScale(scale);
		}
	}
}
