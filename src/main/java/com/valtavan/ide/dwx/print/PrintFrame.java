/*
 * A modal print-preview dialog that lays out the pages a PageBuilder produces, lets the user page
 * through them, zoom, align, filter odd or even pages and shrink content to the paper's width or
 * height, then sends the chosen pages to a PrinterJob. rebuildPages derives shrinkScale and
 * scaledPageFormat and replaces pageBuilder. buildBook then wraps each built page in a PrintPage,
 * keeps it in book and parks it in the hidden pageHost. goToPage moves one page into pageContainer
 * inside reportPane. getDefinedPages drives navigation, the page-number combo and setBookPages,
 * which copies the selected pages into a fresh Book for printing.
 */
package com.valtavan.ide.dwx.print;

import com.valtavan.cellset.common.PrintSetup;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * State is shared between the Swing handlers and the public setters, so each setter ends by
 * repopulating or rebuilding what depends on it.
 */
public class PrintFrame extends JDialog implements ActionListener {

  /**
   * Page-filter codes held in pageType; getDefinedPages selects no pages for any other value.
   */
  public static byte PAGE_ALL = 0;
  public static byte PAGE_ODD = 1;
  public static byte PAGE_EVEN = 2;

  /**
   * Explicitly chosen 1-based page numbers as Integer; when non-empty this set overrides pageType
   * in getDefinedPages.
   */
  private HashSet printablePages;
  /**
   * 0 left, 1 center, 2 right, which matches alignCombo's item order, so setSelectedIndex(hAlign)
   * picks the matching label.
   */
  private byte hAlign;
  private JComboBox alignCombo;
  private boolean showAlign;
  public JButton closeButton;
  /**
   * 1-based number of the page on screen; its index in book is currPageNo - 1.
   */
  private int currPageNo;
  /**
   * Preview zoom factor, where 1.0 shows the page at 100%.
   */
  public double currScale;
  private JScrollPane reportPane;
  private JPanel pageContainer;
  private JButton firstPageButton = new JButton();
  private int initHeight;
  private int initWidth;
  private JComboBox pageNoCombo;
  /**
   * Parent for every PrintPage not currently shown; goToPage moves pages between here and
   * pageContainer, since adding a Swing component to a new parent removes it from the old one.
   */
  private JPanel pageHost;
  private boolean maximized;
  private PrinterJob printerJob;
  private JButton lastPageButton;
  private MessageManager msg;
  private JButton nextPageButton;
  private Dimension normalSize;
  private int pageCount;
  private JLabel pageLabel;
  private JButton pageSetupButton;
  private PageBuilder pageBuilder;
  private PageFormat pageFormat;
  private JButton prevPageButton = new JButton();
  private Book book;
  private JButton printButton;
  private byte pageType;
  private JComboBox pageTypeCombo;
  private JComboBox scaleCombo;
  /**
   * -1 means no override; any other value replaces the hAlign read from PrintSetup in initFrame.
   */
  private byte fixedAlign;
  /**
   * 0 no shrink, 1 fit width, 2 fit height; the same order as shrinkCombo's items.
   */
  private byte zoomMode;
  private JComboBox shrinkCombo;
  /**
   * Ratio of imageable size to content size; it is pushed to every page before printing so
   * oversized content lands on the real paper.
   */
  private double shrinkScale;
  /**
   * pageFormat enlarged by 1/shrinkScale; pages are laid out and previewed against this format.
   */
  private PageFormat scaledPageFormat;
  private byte vAlign;
  private JButton zoomInButton;
  private JButton zoomOutButton;

  /**
   * The call order matters: initFrame reads zoomMode and alignment from PrintSetup and creates
   * reportPane and pageHost, and initComponents uses those values to preselect its combos.
   * pageFormat must be set before rebuildPages reads it, and buildBook needs the rebuilt
   * pageBuilder. Failures are printed and rethrown to the caller.
   */
  public PrintFrame(PageBuilder pb) throws Throwable {
    super(GV.appFrame);
    nextPageButton = new JButton();
    lastPageButton = new JButton();
    zoomOutButton = new JButton();
    zoomInButton = new JButton();
    pageSetupButton = new JButton();
    printButton = new JButton();
    closeButton = new JButton();
    currPageNo = 1;
    currScale = 1.0;
    hAlign = 1;
    vAlign = 1;
    fixedAlign = -1;
    showAlign = true;
    pageType = PAGE_ALL;
    zoomMode = 0;
    shrinkScale = 1.0;
    initWidth = 700;
    initHeight = 560;
    printablePages = new HashSet();
    msg = IdeDwxMessage.get();
    setModal(true);

    try {
      pageBuilder = pb;
      initFrame("");
      pageFormat = pb.getPageFormat();
      initComponents();
      rebuildPages();
      buildBook();
      fitDisplayScale();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Every control registers this dialog as its listener, so the handler dispatches on which widget
   * fired the event.
   */
  public void actionPerformed(ActionEvent e) {
    JComponent source = (JComponent)e.getSource();

    if (source.equals(pageNoCombo)) {
      try {
        // Items are page numbers as text; a null or non-numeric selection, such as while
        // refreshPageNoCombo empties the combo, is swallowed.
        int pageNo = Integer.parseInt(pageNoCombo.getSelectedItem().toString());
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
    } else if (source.equals(zoomInButton)) {
      // The new percentage is rounded up and written into the editable scaleCombo, whose own
      // branch below reparses it; for example, 1.0 becomes 1.5 and "150%".
      currScale = currScale * 1.5;
      String scale = String.valueOf((int) Math.ceil(currScale * 100)) + "%";
      scaleCombo.setSelectedItem(scale);
    } else if (source.equals(zoomOutButton)) {
      // 0.667 roughly undoes a 1.5 zoom: 1.5 × 0.667 = 1.0005, which rounds up to "101%" and is
      // reparsed as 1.01.
      currScale = currScale * 0.667;
      String scale = String.valueOf((int) Math.ceil(currScale * 100)) + "%";
      scaleCombo.setSelectedItem(scale);
    } else if (source.equals(scaleCombo)) {
      String selectedRatio = scaleCombo.getSelectedItem().toString();
      if (selectedRatio.equals(msg.getMessage("printframe.wholepage"))) {
        // Fits the scaled page into the visible viewport, leaving 20 px horizontally and 10 px
        // vertically; the smaller ratio keeps both directions visible. With a 560×500 view and a
        // 595×842 page, hScale is 540/595 ≈ 0.91, vScale is 490/842 ≈ 0.58, and 0.58 is used.
        Rectangle r = reportPane.getViewport().getViewRect();
        int pfWidth = (int) scaledPageFormat.getWidth();
        int pfHeight = (int) scaledPageFormat.getHeight();
        double hScale = (r.width - 20) * 1. / pfWidth;
        double vScale = (r.height - 10) * 1. / pfHeight;
        currScale = Math.min(hScale, vScale);
        changeDisplayScale();
      } else {
        try {
          // Drops the last character, expected to be '%', so "75%" gives 0.75; unparsable text
          // leaves currScale unchanged, but the page is still redrawn.
          currScale = Double.parseDouble(selectedRatio.substring(0, selectedRatio.length() - 1)) / 100;
        } catch (Exception ex) {
        }
        changeDisplayScale();
      }
    } else if (source.equals(alignCombo)) {
      // Maps the localized label back to an alignment code; an unrecognised label keeps the
      // previous hAlign.
      String selectedAlign = alignCombo.getSelectedItem().toString();
      if (selectedAlign.equals(msg.getMessage("printframe.center"))) {
        hAlign = 1;
      } else if (selectedAlign.equals(msg.getMessage("printframe.left"))) {
        hAlign = 0;
      } else if (selectedAlign.equals(msg.getMessage("printframe.right"))) {
        hAlign = 2;
      }

      setHorizontalAlign(hAlign);
      changeDisplayScale();
    } else if (source.equals(pageTypeCombo)) {
      // Switching to odd or even first jumps to page 1 or 2, using the new pageType. The current
      // page is then re-shown after the combo is refilled, so with "all" the view stays on the
      // same page.
      byte oldSetting = this.pageType;
      String s = pageTypeCombo.getSelectedItem().toString();
      if (s.equals(msg.getMessage("printframe.all"))) {
        pageType = PrintFrame.PAGE_ALL;
      } else if (s.equals(msg.getMessage("printframe.odd"))) {
        pageType = PrintFrame.PAGE_ODD;
        if (oldSetting != this.pageType) {
          goToPage(1); // 从第 1 页开始
        }
      } else if (s.equals(msg.getMessage("printframe.even"))) {
        pageType = PrintFrame.PAGE_EVEN;
        if (oldSetting != this.pageType) {
          goToPage(2); // 从第 2 页开始
        }
      }
      int shownPage = currPageNo;
      refreshPageNoCombo();
      goToPage(shownPage);
    } else if (source.equals(shrinkCombo)) {
      // A new shrink mode changes scaledPageFormat, so every page is rebuilt; errors are shown in
      // a dialog rather than thrown.
      String s = shrinkCombo.getSelectedItem().toString();
      if (s.equals(msg.getMessage("printframe.none"))) {
        zoomMode = 0;
      } else if (s.equals(msg.getMessage("printframe.width"))) {
        zoomMode = 1;
      } else if (s.equals(msg.getMessage("printframe.height"))) {
        zoomMode = 2;
      }

      try {
        rebuildPages();
        buildBook();
      } catch (Throwable ex) {
        GM.showException(ex);
      }
    } else if (source.equals(pageSetupButton)) {
      // Remembers the imageable size in whole points so pages are rebuilt only when the printable
      // area really changes; pageDialog returns the original format when the user cancels.
      int imageWidth = (int) pageFormat.getImageableWidth();
      int imageHeight = (int) pageFormat.getImageableHeight();

      if (printerJob == null) {
        printerJob = PrinterJob.getPrinterJob();
      }
      pageFormat = printerJob.pageDialog(pageFormat);

      // 如果可打印区域改变了，则刷新页
      if (imageWidth != (int) pageFormat.getImageableWidth() ||
          imageHeight != (int) pageFormat.getImageableHeight()) {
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
   * Each button gets a fixed 85×25 size, this dialog as its listener and its own grid row.
   */
  private void addButton(JPanel panel, JButton button, String text, int row, Font font) {
    button.setText(text);
    button.setFont(font);
    button.setPreferredSize(new Dimension(85, 25));
    button.setMargin(new Insets(1, 5, 1, 5));
    button.addActionListener(this);
    panel.add(button, gbc(row));
  }

  /**
   * Builds the right-hand control column as a one-column GridBagLayout in which row increments per
   * control, so the on-screen order follows the code order.
   */
  private void initComponents() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    int row = 0;

    // 页信息
    Font font = new Font(msg.getMessage("printframe.font"), Font.PLAIN, 12);
    pageLabel = new JLabel();
    pageLabel.setFont(font);
    panel.add(pageLabel, gbc(row++));

    JPanel gotoPanel = new JPanel();
    JLabel label1 = new JLabel(msg.getMessage("printframe.label1"));
    label1.setFont(font);
    gotoPanel.add(label1);

    pageNoCombo = new JComboBox();
    pageNoCombo.setFont(font);
    pageNoCombo.setPreferredSize(new Dimension(50, 20));
    pageNoCombo.addActionListener(this);
    gotoPanel.add(pageNoCombo);

    JLabel label2 = new JLabel(msg.getMessage("printframe.page"));
    label2.setFont(font);
    gotoPanel.add(label2);
    // Composite rows use a 3 px top margin instead of the default 6.
    panel.add(gotoPanel, gbc(row++, 3));

    // 上下页等按钮
    addButton(panel, firstPageButton, msg.getMessage("printframe.firstpage"), row++, font); //首页
    addButton(panel, prevPageButton, msg.getMessage("printframe.prevpage"), row++, font); // 上页
    addButton(panel, nextPageButton, msg.getMessage("printframe.nextpage"), row++, font); // 下页
    addButton(panel, lastPageButton, msg.getMessage("printframe.lastpage"), row++, font); // 尾页

    // 放大
    addButton(panel, zoomInButton, msg.getMessage("printframe.zoomin"), row++, font); // 放大
    // 缩小
    addButton(panel, zoomOutButton, msg.getMessage("printframe.zoomout"), row++, font); // 缩小

    JPanel ratioPanel = new JPanel();
    JLabel label3 = new JLabel(msg.getMessage("printframe.scale"));
    label3.setFont(font);
    ratioPanel.add(label3);
    // Editable so that any percentage, typed or set by the zoom buttons, can be shown; index 0 is
    // the whole-page entry, which buildBook selects.
    scaleCombo = new JComboBox(new String[] {
                               msg.getMessage("printframe.wholepage"), "50%", "75%", "100%", "150%", "200%"});
    scaleCombo.setFont(font);
    scaleCombo.setEditable(true);
    scaleCombo.setPreferredSize(new Dimension(55, 20));
    scaleCombo.addActionListener(this);
    ratioPanel.add(scaleCombo);
    panel.add(ratioPanel, gbc(row++, 3));

    if (showAlign) { // 水平位置
      JPanel alignPanel = new JPanel();
      JLabel labelAlign = new JLabel(msg.getMessage("printframe.halign"));
      labelAlign.setFont(font);
      alignPanel.add(labelAlign);
      alignCombo = new JComboBox(new String[] { msg.getMessage("printframe.left"),
                                 msg.getMessage("printframe.center"), msg.getMessage("printframe.right")});
      alignCombo.setSelectedIndex(hAlign);
      alignCombo.setFont(font);
      alignCombo.setPreferredSize(new Dimension(55, 20));
      alignCombo.addActionListener(this);
      alignPanel.add(alignCombo);
      panel.add(alignPanel, gbc(row++, 0));
    }

    // 打印页选项
    JPanel printedPagesPanel = new JPanel();
    JLabel labelPages = new JLabel(msg.getMessage("printframe.prevpage"));
    labelPages.setFont(font);
    printedPagesPanel.add(labelPages);
    pageTypeCombo = new JComboBox(new String[] { msg.getMessage("printframe.all"),
                                  msg.getMessage("printframe.odd"), msg.getMessage("printframe.even")});
    pageTypeCombo.setFont(font);
    pageTypeCombo.setPreferredSize(new Dimension(55, 20));
    pageTypeCombo.addActionListener(this);
    printedPagesPanel.add(pageTypeCombo);
    panel.add(printedPagesPanel, gbc(row++, 0));

    // 缩放选项
    JPanel shrinkPanel = new JPanel();
    JLabel labelShrink = new JLabel(msg.getMessage("printframe.shrink"));
    labelShrink.setFont(font);
    shrinkPanel.add(labelShrink);
    shrinkCombo = new JComboBox(new String[] { msg.getMessage("printframe.none"),
                                msg.getMessage("printframe.width"), msg.getMessage("printframe.height")});
    shrinkCombo.setFont(font);
    shrinkCombo.setPreferredSize(new Dimension(55, 20));
    // Guards the index so an out-of-range zoomMode from PrintSetup leaves the first item selected.
    if (zoomMode >= 0 && zoomMode <= 2) {
      shrinkCombo.setSelectedIndex(zoomMode);
    }
    // The listener is registered after setSelectedIndex, so the preselection fires no rebuild
    // before the book exists.
    shrinkCombo.addActionListener(this);
    shrinkPanel.add(shrinkCombo);
    panel.add(shrinkPanel, gbc(row++, 0));

    // 页设置
    addButton(panel, pageSetupButton, msg.getMessage("printframe.pagesetup"), row++, font); // 页设置

    // 打印
    addButton(panel, printButton, msg.getMessage("printframe.print"), row++, font); // 打印

    // 关闭
    addButton(panel, closeButton, msg.getMessage("printframe.close"), row++, font); // 关闭

    // A trailing empty panel with weighty 1 takes up the spare height, which keeps the controls
    // packed at the top.
    GridBagConstraints gbc = gbc(row);
    gbc.weighty = 1.0;
    panel.add(new JPanel(), gbc);

    getContentPane().add(panel, BorderLayout.EAST);
  }

  /**
   * 后台打印
   * @throws Exception
   */
  public void backgroundPrinting() throws Exception {
    // Non-modal so that show() returns instead of blocking, and placed off-screen while
    // directPrint prints without a printer dialog and then disposes the dialog.
    setModal(false);
    setLocation( -1000, -1000);
    show();
    directPrint(false);
  }

  // 改变报表的显示比例
  public void changeDisplayScale() {
    // Negative scales are ignored; zero is still applied.
    if(currScale < 0) return;

    // The preferred size equals the scaled page size times the zoom, so the scroll bars match the
    // zoomed page; setting the view again makes the viewport lay out anew.
    setScale(book, currScale);
    pageContainer.setPreferredSize(new Dimension((int) (scaledPageFormat.getWidth() * currScale),
                                                 (int) (scaledPageFormat.getHeight() * currScale)));
    reportPane.getViewport().setView(pageContainer);
  }

  /**
   * 清除所有可打印的页
   */
  public void clearPrintablePages() {
    printablePages.clear();
  }

  private GridBagConstraints gbc(int row) {
    return gbc(row, 6);
  }

  /**
   * Every control sits in column 0, centered in one cell, with 5 px side insets and no stretching.
   */
  private GridBagConstraints gbc(int row, int topMargin) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = row;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(topMargin, 5, 0, 5);
    return gbc;
  }

  // 重建
  private void rebuildPages() throws Throwable {
    DataList dl = pageBuilder.getDataList();

    if (zoomMode == 0) {
      scaledPageFormat = pageFormat;
      shrinkScale = 1.0;
    } else {
      if (zoomMode == 1) {
        int w = 0;
        for (int i = 1; i <= dl.getColCount(); ++i) {
          w += dl.getColCell(i).getWidth();
        }

        w += 2; // 加 2 位修正
        shrinkScale = pageFormat.getImageableWidth() / w;
      } else if (zoomMode == 2) {
        int h = 0;
        for (int i = 1; i <= dl.getRowCount(); ++i) {
          h += dl.getRowCell(i).getHeight();
        }

        h += 2; // 加 2 位修正
        shrinkScale = pageFormat.getImageableHeight() / h;
      }

      //scale onscreen print page size as well
      scaledPageFormat = createScaledFormat(1.0/shrinkScale);
    }

    pageBuilder = new PageBuilder(dl, pageBuilder.getPrintSetup(), scaledPageFormat, pageBuilder.getContext());

    // Only the builder's pages are recreated here; buildBook must follow to rebuild the PrintPage
    // objects from it.
    pageBuilder.createPages();
  }  

  /**
   * 直接打印
   * @param needSelectPrinter boolean
   * @throws Exception
   */
  public void directPrint(boolean needSelectPrinter) throws Exception {
    // Behaves like print, but the printer dialog is optional; when no print service exists it
    // shows a message and returns, leaving the dialog open.
    PrinterJob job = printerJob;
    PrintService[] pservices = PrinterJob.lookupPrintServices();
    if (pservices.length == 0) {
      JOptionPane.showMessageDialog(this, msg.getMessage("printframe.printnotfind"));
      return;
    }
    if (printerJob == null) {
      printerJob = PrinterJob.getPrinterJob();
    }

    // Installs only the selected pages, then sets shrinkScale on every page in the full book, so
    // printing uses the paper scale instead of the preview zoom.
    setBookPages();
    setScale(book, shrinkScale);

    try {
      if (needSelectPrinter) {
        if (printerJob.printDialog()) {
          printerJob.print();
        }
      } else {
        // Print errors are printed and passed on to the caller; the dialog closes either way.
        printerJob.print();
      }
    } catch (Exception exc) {
      exc.printStackTrace();
      hide();
      dispose();
      throw exc;
    }

    hide();
    dispose();
  }

  /**
   * Also releases each PrintPage held in book.
   */
  public void dispose() {
    super.dispose();
    pageBuilder = null;
    for (int i = 0; i < book.getNumberOfPages(); ++i) {
      ( (PrintPage) book.getPrintable(i)).dispose();
    }
  }

  /**
   * Relies on goToPage putting a single PrintPage as the first child of the panel in the viewport.
   */
  private PrintPage getCurrentPrintPage() {
    JPanel panel = (JPanel)reportPane.getViewport().getView();
    return (PrintPage)panel.getComponent(0);
  }

  /**
   * Returns 1-based page numbers in ascending order. Explicit numbers outside 1..page count are
   * dropped. Otherwise pageType decides: with 5 pages, odd gives 1, 3, 5 and even gives 2, 4; an
   * unknown type gives an empty list.
   */
  private ArrayList getDefinedPages() {
    ArrayList pages = new ArrayList();

    if (!printablePages.isEmpty()) {
      for (int i = 0; i < book.getNumberOfPages(); ++i) {
        Integer ii = new Integer(i + 1);
        if (printablePages.contains(ii)) {
          pages.add(ii);
        }
      }

      // 返回指定的可打印页
      return pages;
    } else {
      // 没有指定的可打印页，则按类型号设置
      if (pageType == PAGE_ALL) { // 所有的页都要打印
        for (int i = 0; i < book.getNumberOfPages(); ++i) {
          pages.add(new Integer(i + 1));
        }

        return pages;
      } else if (pageType == PAGE_ODD) { // 所有奇数页都要打印
        for (int i = 0; i < book.getNumberOfPages(); i += 2) {
          pages.add(new Integer(i + 1));
        }

        return pages;
      } else if (pageType == PAGE_EVEN) { // 所有偶数页都要打印
        for (int i = 1; i < book.getNumberOfPages(); i += 2) {
          pages.add(new Integer(i + 1));
        }

        return pages;
      } else { // 没有要打印的页
        return pages;
      }
    }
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
   * Multiplies both the paper size and the imageable rectangle by scale; at 1.5 a 600×800 paper
   * becomes 900×1200. The orientation is copied, because the Paper holds portrait coordinates
   * whatever the orientation.
   */
  private PageFormat createScaledFormat(double scale) {
    PageFormat pageformat = new PageFormat();
    Paper paper = new Paper();

    // 计算缩放后的大小
    Paper p = pageFormat.getPaper();
    paper.setSize(p.getWidth()*scale, p.getHeight()*scale);

    // 计算缩放后的可打印区大小
    double x = p.getImageableX()*scale;
    double y = p.getImageableY()*scale;
    double w = p.getImageableWidth()*scale;
    double h = p.getImageableHeight()*scale;
    paper.setImageableArea(x, y, w, h);

    pageformat.setPaper(paper);
    pageformat.setOrientation(pageFormat.getOrientation());

    return pageformat;
  }

  /**
   * Needs at least one defined page; get(0) on an empty list throws IndexOutOfBoundsException.
   */
  public boolean goToFirstPage() {
    ArrayList definedPages = getDefinedPages();
    return goToPage( (Integer) definedPages.get(0));
  }

  public boolean goToLastPage() {
    ArrayList definedPages = getDefinedPages();
    return goToPage((Integer)definedPages.get(definedPages.size()-1));
  }

  /**
   * If the current page is not in the defined list, indexOf gives -1, so -1 + 1 moves to the first
   * defined page; with an empty list, -1 < -1 is false and nothing happens.
   */
  public boolean goToNextPage() {
    ArrayList definedPages = getDefinedPages();
    int id = definedPages.indexOf(new Integer(this.currPageNo));

    if (id < definedPages.size() - 1) {
      return goToPage( (Integer) definedPages.get(id + 1));
    } else {
      return false;
    }
  }

  /**
   * Numbers outside the defined list are refused with false.
   */
  public boolean goToPage(int pageNo) {
    ArrayList definedPages = getDefinedPages();

    if (!definedPages.contains(new Integer(pageNo))) {
      return false;
    }

    // 将原来的页移回Host里去
    try {
      // Puts the previously shown page back under pageHost; after a rebuild with fewer pages, the
      // old index can be out of range, and that exception is ignored.
      PrintPage oldPage = (PrintPage) book.getPrintable(currPageNo - 1);
      if(oldPage != null) pageHost.add(oldPage);
    } catch (Exception e) {}

    PrintPage currPage = (PrintPage) book.getPrintable(pageNo - 1);
    // A fresh wrapper panel around the page fills the viewport, and its default layout centers the
    // page.
    pageContainer = new JPanel();
    pageContainer.add(currPage); // 避免reportpane剩余部分被填充的曲线色

    reportPane.getViewport().setView(pageContainer);
    this.repaint();
    currPageNo = pageNo;
    // Shows the absolute page number over the total page count, not the position within the
    // filter; with odd pages of 5, page 3 reads "3/5".
    pageLabel.setText(msg.getMessage("printframe.pageno") + ": " + pageNo + "/" + pageCount);

    // 激活或关闭 首页和上页按钮
    if (pageNo == ( (Integer) definedPages.get(0)).intValue()) {
      this.firstPageButton.setEnabled(false);
      this.prevPageButton.setEnabled(false);
    } else {
      this.firstPageButton.setEnabled(true);
      this.prevPageButton.setEnabled(true);
    }

    if (pageNo == ( (Integer) definedPages.get(definedPages.size() - 1)).intValue()) {
      this.lastPageButton.setEnabled(false);
      this.nextPageButton.setEnabled(false);
    } else {
      this.lastPageButton.setEnabled(true);
      this.nextPageButton.setEnabled(true);
    }

    return true;
  }

  /**
   * A current page at the start of the list (0) or missing from it (-1) returns false.
   */
  public boolean goToPreviousPage() {
    ArrayList definedPages = getDefinedPages();
    int id = definedPages.indexOf(new Integer(this.currPageNo));

    if (id > 0) {
      return goToPage(((Integer)definedPages.get(id - 1)).intValue());
    } else {
      return false;
    }
  }

  /**
   * Opens at 700×560, centered on the screen, with the given name formatted into the title; it
   * also installs resize and double-click handling and creates the scroll pane and the page host.
   */
  private void initFrame(String userUnitName) {
    setSize(initWidth, initHeight);
    setTitle(msg.getMessage("printframe.title", userUnitName));
    Dimension size1 = this.getSize();
    normalSize = this.getSize();
    Dimension screenSize1 = Toolkit.getDefaultToolkit().getScreenSize();
    int newX1 = (screenSize1.width - size1.width) / 2;
    int newY1 = (screenSize1.height - size1.height) / 2;
    setLocation(newX1, newY1);
    this.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        PrintFrame f = (PrintFrame) e.getSource();
        Dimension d = f.getSize();

        // Enforces a minimum of 500×560; setSize raises another resize event, which then passes
        // these checks.
        if (d.width < 500 && d.height < 560) {
          f.setSize(500, 560);
        } else if (d.width < 500) {
          f.setSize(500, d.height);
        } else if (d.height < 560) {
          f.setSize(d.width, 560);
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = f.getSize();
        // The size is kept as normalSize only when it matches neither the screen width nor the
        // screen height, so a maximized size is not remembered.
        if (size.width != screenSize.width && size.height != screenSize.height) {
          f.normalSize = size;
        }
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click toggles between filling the screen and returning to normalSize, centered.
        if (e.getClickCount() == 2) {
          PrintFrame f = (PrintFrame) e.getSource();
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

          if (f.maximized) {
            f.setSize(f.normalSize);
            int newX = (screenSize.width - f.normalSize.width) / 2;
            int newY = (screenSize.height - f.normalSize.height) / 2;
            f.setLocation(newX, newY);
            f.maximized = false;
          } else {
            f.setLocation(0, 0);
            f.setSize(screenSize);
            f.maximized = true;
          }
        }
      }
    });

    // PrintSetup values override the defaults; a null setup keeps no shrink and centered
    // alignment.
    PrintSetup setup = pageBuilder.getPrintSetup();
    if(setup != null) {
      zoomMode = setup.getZoomMode();
      hAlign = setup.getHAlign();
      vAlign = setup.getVAlign();
    }

    if(fixedAlign != -1) {
      hAlign = fixedAlign;
    }

    reportPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    // BorderLayout lays out only the component added last to the center region, reportPane, so
    // pageHost parents the hidden pages without being sized on screen.
    pageHost = new JPanel(); // 存放不显示的page
    pane.add(pageHost);
    pane.add(reportPane);
  }

  /**
   * Rebuilds the pages and the book, showing any failure in a dialog instead of throwing it.
   */
  private void refreshPages() {
    try {
      rebuildPages();
      buildBook();
    } catch (Throwable ex) {
      GM.showException(ex);
    }
  }

  // 根据pageBuilder创建Book
  private void buildBook() throws Exception {
    new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);

    // Pages from the previous build are discarded before the new book is filled.
    pageHost.removeAll(); // 扔掉所有
    book = new Book();
    pageCount = pageBuilder.getPageCount();

    for (int i = 0; i < pageCount; ++i) {
      // Each page is laid out against scaledPageFormat but appended with the real pageFormat, so
      // the printer sees the actual paper size.
      PrintPage page = new PrintPage(pageBuilder, scaledPageFormat, i);
      page.create();
      page.setAlign(hAlign);
      page.setVAlign(vAlign);
      pageHost.add(page);
      book.append(page, pageFormat);
    }

    refreshPageNoCombo();
    // Resets the zoom choice to the whole-page entry after the rebuild.
    scaleCombo.setSelectedIndex(0);
  }

  // 根据页面大小和窗口大小确定合适的显示比例
  private void fitDisplayScale() {
    // Derives the starting zoom from the initial 700×560 window minus 130 and 40 px. A 595×842
    // page gives min(570/595 ≈ 0.96, 520/842 ≈ 0.62) = 0.62.
    int pfWidth = (int) scaledPageFormat.getWidth();
    int pfHeight = (int) scaledPageFormat.getHeight();
    double hScale = (initWidth - 130) * 1. / pfWidth;
    double vScale = (initHeight - 40) * 1. / pfHeight;
    currScale = Math.min(hScale, vScale);
    changeDisplayScale();
  }

  // 根据当前页设置打印机
  private void setBookPages() {
    // A separate Book holds only the defined pages in order, while this.book keeps the full set
    // for the preview; printerJob must already exist.
    ArrayList pages = getDefinedPages();

    // 设置Book内页到打印机
    Book book = new Book();

    for (int i = 0; i < pages.size(); ++i) {
      int pageNo = ((Integer)pages.get(i)).intValue();
      book.append( (PrintPage) this.book.getPrintable(pageNo - 1), pageFormat);
    }

    printerJob.setPageable(book);
  }

  /**
   * 打印
   */
  public void print() {
    // The job is created on first use; if there is no print service, a message is shown and
    // nothing else changes.
    if (printerJob == null) {
      printerJob = PrinterJob.getPrinterJob();
    }

    PrinterJob job = printerJob;
    PrintService[] pservices = PrinterJob.lookupPrintServices();
    if(pservices.length == 0) {
      JOptionPane.showMessageDialog(this, msg.getMessage("printframe.printnotfind"));
      return;
    }

    setBookPages();
    setScale(book, shrinkScale);

    // A confirmed print closes the dialog even if printing fails, and the error is only printed. A
    // cancelled dialog reapplies currScale, because setScale had just switched the pages to
    // shrinkScale.
    if (printerJob.printDialog()) {
      try {
        printerJob.print();
      } catch (Exception exc) {
        exc.printStackTrace();
      }

      hide();
      dispose();
    } else {
      changeDisplayScale();
    }
  }

  /**
   * Refills the combo from getDefinedPages; if the shown page is no longer defined, it jumps to
   * the first defined one, and an empty list leaves the view as it is.
   */
  private void refreshPageNoCombo() {
    pageNoCombo.removeAllItems();
    ArrayList pages = getDefinedPages();

    for (int i = 0; i < pages.size(); ++i) {
      pageNoCombo.addItem(String.valueOf(pages.get(i)));
    }

    if(!pages.isEmpty() && !pages.contains(new Integer(currPageNo))) {
      goToPage((Integer)pages.get(0));
    }
  }

  /**
   * Takes a percentage; for example, 75 becomes 0.75.
   */
  public void setDisplayScale(int dispScale) {
    currScale = dispScale*1.0f/100;
    changeDisplayScale();
  }

  /**
   * Any code other than 0 or 2 becomes 1 (center). Only the pages are updated; callers redraw
   * afterwards, as actionPerformed does with changeDisplayScale.
   */
  public void setHorizontalAlign(byte align) {
    if (align != 0 && align != 2) {
      align = 1;
    }

    int n = book.getNumberOfPages();
    for(int i = 0; i < n; ++i) {
      ((PrintPage)book.getPrintable(i)).setAlign(align);
    }
  }

  public void setPrintEnabled(boolean enable) {
    printButton.setEnabled(enable);
  }

  // 当改变打印纸或页边距时调用
  public void setPrintPageFormat(PageFormat pf) {
    pageFormat = pf;
    refreshPages();
  }

  /**
   * Expects 0, 1 or 2 as zoomMode does; shrinkCombo is not changed here.
   */
  public void setPrintZoomType(byte zoomType) {
    this.zoomMode = zoomType;
    refreshPages();
  }

  // 根据类型指定可打印页
  public void setPrintablePages(byte type) {
    // Any other code falls back to all pages; the explicit set is cleared so the type takes
    // effect.
    if (type != PrintFrame.PAGE_ODD &&
        type != PrintFrame.PAGE_EVEN) {
      type = PrintFrame.PAGE_ALL;
    }
    pageType = type;
    printablePages.clear();
    refreshPageNoCombo();
  }

  // 指定可打印页范围
  public void setPrintablePages(int beginPage, int endPage) {
    // Adds the inclusive range to any earlier entries; begin > end adds nothing, and numbers
    // beyond the page count are dropped by getDefinedPages.
    for (int i = beginPage; i <= endPage; ++i) {
      printablePages.add(new Integer(i));
    }

    refreshPageNoCombo();
  }

  // 指定可打印页
  public void setPrintablePages(int page) {
    printablePages.add(new Integer(page));
    refreshPageNoCombo();
  }

  public void setPrinterJob(PrinterJob job) {
    printerJob = job;
  }

  /**
   * Pushes one factor to every page: currScale for the preview and shrinkScale for printing.
   */
  public static void setScale(Book book, double shrinkScale) {
    for (int i = 0; i < book.getNumberOfPages(); ++i) {
      PrintPage pp = (PrintPage) book.getPrintable(i);
      pp.setScale(shrinkScale);
    }
  }
}
