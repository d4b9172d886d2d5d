/*
 * A modal print-preview dialog for a cell set: it paginates the sheet through a page builder,
 * wraps each page in a Book, shows one page at a time in a scroll pane and sends a filtered book
 * to a PrinterJob. The constructor runs initDialog, then initComponents, then createPages,
 * rebuildBook and fitDisplayScale. That order matters because initDialog creates the panes and
 * reads zoom and alignment from the print setup before the combos are preselected from them. The
 * fields book, scaledPageFormat, zoomScale and currScale are shared. pageType or printablePages
 * decides, through definedPages, which pages navigation, the page combo and printing use.
 */
package com.valtavan.ide.gex.print;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex.resources.IdeGexMessage;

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
import javax.swing.ScrollPaneConstants;

public class PrintFrameCalc extends JDialog implements ActionListener
{
  /**
   * Codes for pageType. definedPages returns an empty list for any other value, while
   * setPrintablePages(byte) maps other values to PAGE_ALL.
   */
  public static byte PAGE_ALL = 0;
  public static byte PAGE_ODD = 1;
  public static byte PAGE_EVEN = 2;

  /**
   * Explicit 1-based page numbers as Integer objects. While non-empty, this set overrides pageType
   * in definedPages. It grows through setPrintablePages(int) and setPrintablePages(int, int), and
   * is emptied by clearPrintablePages and setPrintablePages(byte).
   */
  private HashSet printablePages;

  private JScrollPane reportPane;
  private JPanel currPanel;
  /**
   * Replaced by a new builder in each createPages call, so it always matches the current
   * scaledPageFormat. dispose sets it to null.
   */
  private PageBuilderCalc pageBuilder;

  private JLabel pageInfoLabel;
  private JComboBox pageNoCombo;
  private JButton firstPageButton = new JButton();
  private JButton prevPageButton = new JButton();
  private JButton nextPageButton = new JButton();
  private JButton lastPageButton = new JButton();
  private JButton zoomOutButton = new JButton();
  private JButton zoomInButton = new JButton();
  private JComboBox scaleCombo;
  private JButton pageSetupButton = new JButton();
  private JButton printButton = new JButton();
  public JButton closeButton = new JButton();

  private JComboBox alignCombo;
  private JComboBox printedPagesCombo;
  private JComboBox shrinkCombo;

  /**
   * Holds every PrintPageCalc that is not currently on screen; goToPage moves pages between this
   * panel and currPanel.
   */
  private JPanel pageHolder;
  /**
   * 1-based number of the page now shown.
   */
  private int currPageNo = 1;
  /**
   * On-screen zoom factor, where 1 means 100%. It is kept apart from zoomScale, which is used for
   * printing.
   */
  public double currScale = 1;

  /**
   * Alignment codes as the alignCombo handler sets them: 0 left, 1 center, 2 right. vAlign is only
   * passed on to pages.
   */
  private byte hAlign = (byte)1;
  private byte vAlign = (byte)1;
  /**
   * -1 means no override. Any other value replaces the setup's horizontal alignment in initDialog.
   */
  private byte alignOverride = -1;
  private boolean showAlign = true;
  private byte pageType = PAGE_ALL;
  /**
   * 1 means no shrink, 2 fit to width, 3 fit to height. shrinkCombo's index is zoomMode - 1.
   */
  private byte zoomMode = 1;

  private Book book;
  private PageFormat pageFormat;
  /**
   * pageFormat enlarged by 1 / zoomScale. Pages are laid out on this larger virtual sheet and
   * shrunk back by zoomScale when printed.
   */
  private PageFormat scaledPageFormat;
  private int pageCount;

  private MessageManager msg;
  /**
   * Factor applied to every page just before printing. It is 1.0 when no shrink mode is active.
   */
  private double zoomScale = 1.0;
  private PrinterJob printerJob;

  /**
   * Starting dialog size. fitDisplayScale also uses it to estimate the visible area before the
   * dialog is laid out.
   */
  private int initialWidth=700;
  private int initialHeight=560;

  /**
   * Last size recorded that was not full-screen, plus the state of the double-click maximize
   * toggle.
   */
  private Dimension normalSize;
  private boolean maximized;

  /**
   * The builder must already know its cell set, print setup and page format, because createPages
   * rebuilds it from those three values.
   */
  public PrintFrameCalc(PageBuilderCalc pb) throws Throwable
  {
    super(GV.appFrame);
    printablePages = new HashSet();
    msg = IdeGexMessage.get();
    setModal(true);

    try
    {
      pageBuilder = pb;
      initDialog("");

      pageFormat = pb.getPageFormat();
      initComponents();

      createPages();
      rebuildBook();
      fitDisplayScale();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // The trace is printed and the exception is rethrown, so the caller still sees that the
      // dialog could not be built.
      throw ex;
    }
  }

  /**
   * One listener serves every control and dispatches by comparing the event source with each
   * field.
   */
  public void actionPerformed(ActionEvent e)
  {
    JComponent source = (JComponent)e.getSource();
    if (source.equals(pageNoCombo))
    {
      try
      {
        // The combo also fires while refreshPageList refills it, and its selection can then be
        // null. Any exception is ignored here, and goToPage rejects numbers outside the defined
        // pages.
        int pageNo = Integer.parseInt(pageNoCombo.getSelectedItem().toString());
        goToPage(pageNo);
      }
      catch (Exception ex)
      {
      }
    }
    else if (source.equals(firstPageButton))
    {
      goToFirstPage();
    }
    else if (source.equals(lastPageButton))
    {
      goToLastPage();
    }
    else if (source.equals(prevPageButton))
    {
      goToPreviousPage();
    }
    else if (source.equals(nextPageButton))
    {
      goToNextPage();
    }
    else if (source.equals(zoomInButton))
    {
      // Only the combo text is updated. Setting the editable combo's selection fires its own
      // action event, and the scaleCombo branch below parses the text back. For example, 1.0
      // becomes 1.5 and shows as "150%". Zooming out from 1.0 gives ceil(66.7) = "67%", which is
      // read back as 0.67.
      currScale *= 1.5;
      String scale = String.valueOf( (int) Math.ceil(currScale * 100)) + "%";
      scaleCombo.setSelectedItem(scale);
    }
    else if (source.equals(zoomOutButton))
    {
      currScale *= 0.667;
      String scale = String.valueOf( (int) Math.ceil(currScale * 100)) + "%";
      scaleCombo.setSelectedItem(scale);
    }
    else if (source.equals(scaleCombo))
    {
      String selectedRatio = scaleCombo.getSelectedItem().toString();
      // "Whole page" fits the scaled page into the visible viewport, leaving 20 pixels of
      // horizontal slack and 10 of vertical slack. The smaller of the two ratios is used, so the
      // whole page fits.
      if (selectedRatio.equals(msg.getMessage("printframecalc.wholepage")))
      {
        Rectangle r = reportPane.getViewport().getViewRect();
        int pfWidth = (int) scaledPageFormat.getWidth();
        int pfHeight = (int) scaledPageFormat.getHeight();

        double hScale = (r.width - 20) * 1.0 / pfWidth;
        double vScale = (r.height - 10) * 1.0 / pfHeight;
        currScale = Math.min(hScale, vScale);
        changeDisplayScale();
      }
      else
      {
        try
        {
          // The last character, normally "%", is cut off before parsing: "75%" gives 0.75. Text
          // that does not parse leaves currScale unchanged, but the view is still redrawn.
          currScale = Double.parseDouble(selectedRatio.substring(0,
              selectedRatio.length() - 1)) / 100;
        }
        catch (Exception ex)
        {
        }
        changeDisplayScale();
      }
    }
    else if (source.equals(alignCombo))
    {
      // Text that matches none of the three labels keeps the previous hAlign.
      String selectedAlign = alignCombo.getSelectedItem().toString();
      if (selectedAlign.equals(msg.getMessage("printframecalc.center")))
      {
        hAlign = (byte)1;
      }
      else if (selectedAlign.equals(msg.getMessage("printframecalc.left")))
      {
        hAlign = (byte)0;
      }
      else if (selectedAlign.equals(msg.getMessage("printframecalc.right")))
      {
        hAlign = (byte)2;
      }
      setHorizontalAlign(hAlign);
      changeDisplayScale();
    }
    else if (source.equals(printedPagesCombo))
    {
      // On a switch to odd or even pages, the view first jumps to page 1 or 2. definedPages
      // already uses the new pageType at that point. refreshPageList then refills the page combo,
      // and the final goToPage redraws the current page.
      byte oldSetting = pageType;
      String s = printedPagesCombo.getSelectedItem().toString();
      if (s.equals(msg.getMessage("printframecalc.all")))
      {
        pageType = PAGE_ALL;
      }
      else if (s.equals(msg.getMessage("printframecalc.odd")))
      {
        pageType = PAGE_ODD;
        if (oldSetting != pageType)
        {
          goToPage(1);
        }
      }
      else if (s.equals(msg.getMessage("printframecalc.even")))
      {
        pageType = PAGE_EVEN;
        if (oldSetting != pageType)
        {
          goToPage(2);
        }
      }
      refreshPageList();
      goToPage(currPageNo);
    }
    else if (source.equals(shrinkCombo))
    {
      String s = shrinkCombo.getSelectedItem().toString();
      if (s.equals(msg.getMessage("printframecalc.none")))
      {
        zoomMode = 1;
      }
      else if (s.equals(msg.getMessage("printframecalc.width")))
      {
        zoomMode = 2;
      }
      else if (s.equals(msg.getMessage("printframecalc.height")))
      {
        zoomMode = 3;
      }

      // A change of shrink mode alters the virtual page size, so the pages are paginated again and
      // the book is rebuilt from scratch.
      try
      {
        createPages();
        rebuildBook();
      }
      catch (Throwable ex)
      {
        GM.showException(ex);
      }
    }
    else if (source.equals(pageSetupButton))
    {
      // The imageable size is compared as whole points before and after the dialog. A dialog that
      // is cancelled returns the original format, and only a change in width or height rebuilds
      // the pages. A margin shift that keeps the size does not rebuild them.
      int imageWidth = (int) pageFormat.getImageableWidth();
      int imageHeight = (int) pageFormat.getImageableHeight();

      if (printerJob == null)
        printerJob = PrinterJob.getPrinterJob();
      pageFormat = printerJob.pageDialog(pageFormat);

      if (imageWidth != (int) pageFormat.getImageableWidth() ||
          imageHeight != (int) pageFormat.getImageableHeight())
      {
        setPrintPageCalcFormat(pageFormat);
      }
    }
    else if (source.equals(printButton))
    {
      print();
    }
    else if (source.equals(closeButton))
    {
      hide();
      dispose();
    }
  }

  /**
   * Every button has a fixed 85 by 25 size and takes its own row in the single-column control
   * panel.
   */
  private void addButton(JPanel panel, JButton button, String text, int row,
                         Font font)
  {
    button.setText(text);
    button.setFont(font);
    button.setPreferredSize(new Dimension(85, 25));
    button.setMargin(new Insets(1, 5, 1, 5));
    button.addActionListener(this);
    panel.add(button, gridConstraints(row));
  }

  /**
   * Builds the control column placed at the dialog's east edge, with one GridBag row per control.
   * Rows with a top margin of 3 or 0 sit closer to the row above than the default margin of 6.
   * alignCombo and shrinkCombo get their listeners only after their initial selection is set, so
   * that preselection fires no action before the book exists.
   */
  private void initComponents()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    int row = 0;
    Font font = new Font(msg.getMessage("printframecalc.font"), Font.PLAIN, 12);

    pageInfoLabel = new JLabel();
    pageInfoLabel.setFont(font);
    panel.add(pageInfoLabel, gridConstraints(row++));

    JPanel gotoPanel = new JPanel();
    JLabel label1 = new JLabel(msg.getMessage("printframecalc.label1"));
    label1.setFont(font);
    gotoPanel.add(label1);
    pageNoCombo = new JComboBox();
    pageNoCombo.setFont(font);
    pageNoCombo.setPreferredSize(new Dimension(50, 20));
    pageNoCombo.addActionListener(this);
    gotoPanel.add(pageNoCombo);
    JLabel label2 = new JLabel(msg.getMessage("printframecalc.page"));
    label2.setFont(font);
    gotoPanel.add(label2);
    panel.add(gotoPanel, gridConstraints(row++, 3));

    addButton(panel, firstPageButton, msg.getMessage("printframecalc.firstpage"), row++, font);
    addButton(panel, prevPageButton, msg.getMessage("printframecalc.prevpage"), row++, font);
    addButton(panel, nextPageButton, msg.getMessage("printframecalc.nextpage"), row++, font);
    addButton(panel, lastPageButton, msg.getMessage("printframecalc.lastpage"), row++, font);
    addButton(panel, zoomInButton, msg.getMessage("printframecalc.zoomin"), row++, font);
    addButton(panel, zoomOutButton, msg.getMessage("printframecalc.zoomout"), row++, font);

    JPanel ratioPanel = new JPanel();
    final JLabel label3 = new JLabel(msg.getMessage("printframecalc.scale"));
    label3.setFont(font);
    ratioPanel.add(label3);
     scaleCombo = new JComboBox(new String[]
                               {msg.getMessage("printframecalc.wholepage"), "50%",
                               "75%", "100%", "150%", "200%"});
     scaleCombo.setFont(font);
     scaleCombo.setEditable(true);
     scaleCombo.setPreferredSize(new Dimension(55, 20));
     scaleCombo.addActionListener(this);
     ratioPanel.add(scaleCombo);
     panel.add(ratioPanel, gridConstraints(row++, 3));

     if (showAlign)
     {
       JPanel alignPanel = new JPanel();
       JLabel label4 = new JLabel(msg.getMessage("printframecalc.halign"));
       label4.setFont(font);
       alignPanel.add(label4);
       alignCombo = new JComboBox(new String[]
                                       {msg.getMessage("printframecalc.left"),
                                       msg.getMessage("printframecalc.center"),
                                       msg.getMessage("printframecalc.right")});
       // hAlign is used directly as the list index, so the item order must stay left, center,
       // right to match codes 0, 1, 2.
       alignCombo.setSelectedIndex(hAlign);
       alignCombo.setFont(font);
       alignCombo.setPreferredSize(new Dimension(55, 20));
       alignCombo.addActionListener(this);
       alignPanel.add(alignCombo);
       panel.add(alignPanel, gridConstraints(row++, 0));
     }

     JPanel printedPagesPanel = new JPanel();
     JLabel label5 = new JLabel(msg.getMessage("printframecalc.prevpage"));
     label5.setFont(font);
     printedPagesPanel.add(label5);
     printedPagesCombo = new JComboBox(new String[]
                                       {msg.getMessage("printframecalc.all"),
                                       msg.getMessage("printframecalc.odd"),
                                       msg.getMessage("printframecalc.even")});
     printedPagesCombo.setFont(font);
     printedPagesCombo.setPreferredSize(new Dimension(55, 20));
     printedPagesCombo.addActionListener(this);
     printedPagesPanel.add(printedPagesCombo);
     panel.add(printedPagesPanel, gridConstraints(row++, 0));

     JPanel shrinkPanel = new JPanel();
     JLabel label6 = new JLabel(msg.getMessage("printframecalc.shrink"));
     label6.setFont(font);
     shrinkPanel.add(label6);
     shrinkCombo = new JComboBox(new String[]
                                 {msg.getMessage("printframecalc.none"),
                                 msg.getMessage("printframecalc.width"), msg.getMessage("printframecalc.height")});
     shrinkCombo.setFont(font);
     shrinkCombo.setPreferredSize(new Dimension(55, 20));
     // Only modes up to 3 have an entry, so any higher mode leaves the combo's default selection.
     if (zoomMode <= 3)
     {
       shrinkCombo.setSelectedIndex(zoomMode - 1);
     }
     shrinkCombo.addActionListener(this);
     shrinkPanel.add(shrinkCombo);
     panel.add(shrinkPanel, gridConstraints(row++, 0));

     addButton(panel, pageSetupButton, msg.getMessage(
         "printframecalc.pagesetup"), row++, font);
     addButton(panel, printButton, msg.getMessage("printframecalc.print"), row++, font);
     addButton(panel, closeButton, msg.getMessage("printframecalc.close"), row++, font);

     // An empty filler with weighty 1 takes up the spare height and keeps the controls packed at
     // the top.
     GridBagConstraints gbc = gridConstraints(row);
     gbc.weighty = 1;
     panel.add(new JPanel(), gbc);

     getContentPane().add(panel, BorderLayout.EAST);
  }

  /**
   * The dialog is shown off-screen and non-modal, so show() does not block. The current book is
   * then printed without a printer dialog, and directPrint disposes the dialog.
   */
  public void backgroundPrinting() throws Exception
  {
    setModal(false);
    setLocation( -1000, -1000);
    show();
    directPrint(false);
  }

  /**
   * A negative scale, which the "whole page" calculation gives when the viewport is narrower than
   * its slack, is ignored. The panel's preferred size is the scaled page times currScale. For
   * example, width 600 at 0.5 gives 300. Setting the view again makes the scroll pane pick up that
   * size.
   */
  public void changeDisplayScale()
  {
    if (currScale < 0)
    {
      return;
    }
    // Each page has a single scale setting. Preview writes currScale into it, and printing later
    // overwrites it with zoomScale.
    setScale(book, currScale);

    currPanel.setPreferredSize(new Dimension(
        (int) (scaledPageFormat.getWidth() * currScale),
        (int) (scaledPageFormat.getHeight() * currScale)));
    reportPane.getViewport().setView(currPanel);
  }

  public void clearPrintablePages()
  {
    printablePages.clear();
  }

  /**
   * Single-column constraints, with the default top margin of 6 pixels.
   */
  private GridBagConstraints gridConstraints(int row)
  {
    return gridConstraints(row, 6);
  }

  private GridBagConstraints gridConstraints(int row, int topMargin)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = row;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(topMargin, 5, 0, 5);
    return gbc;
  }

  /**
   * Chooses the virtual page size for the shrink mode. In fit-width mode, columns totalling 1000
   * plus 2 give 1002. An imageable width of 451 then gives a zoomScale of about 0.45, and the
   * format grows by about 2.22 so the 1002-wide grid fits a single page width. Content smaller
   * than the page gives a zoomScale above 1, which enlarges it.
   */
  private void createPages() throws Throwable
  {
    CellSet cs = pageBuilder.getCellSet();
    if (zoomMode == 1)
    {
      scaledPageFormat = pageFormat;
      zoomScale = 1.0;
    }
    else
    {
      if (zoomMode == 2)
      {
        int w = 0;
        // Cell set columns and rows are numbered from 1, so the loops run up to and including the
        // count.
        for (int i = 1; i <= cs.getColCount(); i++)
        {
          w += cs.getColCell(i).getWidth();
        }

        w += 2;
        zoomScale = pageFormat.getImageableWidth() / w;
      }
      else if (zoomMode == 3)
      {
        int h = 0;
        for (int i = 1; i <= cs.getRowCount(); i++)
        {
          h += cs.getRowCell(i).getHeight();
        }
        h += 2;
        zoomScale = pageFormat.getImageableHeight() / h;
      }
      scaledPageFormat = scaledFormat(1 / zoomScale);
    }

    // A new builder is made over the same cell set and setup but with the virtual format, and it
    // paginates immediately.
    pageBuilder = new PageBuilderCalc(cs, pageBuilder.getPrintSetup(), scaledPageFormat);
    pageBuilder.createPages();
  }

  /**
   * When no print service exists, a message is shown and the method returns with the dialog still
   * open. Otherwise it prints and then disposes the dialog even if printing failed, because print
   * errors are only logged.
   */
  public void directPrint(boolean needSelectPrinter) throws Exception
  {
    PrinterJob job = printerJob;
    PrintService[] pss = PrinterJob.lookupPrintServices();
    if (pss.length==0)
    {
    	JOptionPane.showMessageDialog(this, msg.getMessage("printframecalc.printnotfind"));
    	return;
    }
    if (printerJob == null)
      printerJob = PrinterJob.getPrinterJob();
    buildPrintBook();

    // The print scale replaces the preview scale on every page, which shrinks the enlarged virtual
    // page back onto the real paper.
    setScale(book, zoomScale);

    try
    {
      if (needSelectPrinter)
      {
        if (printerJob.printDialog())
        {
          printerJob.print();
        }
      }
      else
      {
        printerJob.print();
      }
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }

    hide();
    dispose();
  }

  /**
   * Releases each PrintPageCalc in the book after the window itself.
   */
  public void dispose()
  {
    super.dispose();

    pageBuilder = null;
    for (int i = 0; i < book.getNumberOfPages(); i++)
    {
      ( (PrintPageCalc) book.getPrintable(i)).dispose();
    }
  }

  /**
   * The viewport's view is the currPanel that goToPage builds, and its only child is the page on
   * display.
   */
  private PrintPageCalc currentPage()
  {
    JPanel panel = (JPanel) reportPane.getViewport().getView();
    return (PrintPageCalc) panel.getComponent(0);
  }

  /**
   * Returns the 1-based page numbers to navigate and print, in ascending order. Explicit numbers
   * beyond the page count are dropped. With 5 pages, odd gives 1, 3, 5 and even gives 2, 4.
   * Callers that read entry 0 need at least one defined page.
   */
  private ArrayList definedPages()
  {
    ArrayList pages = new ArrayList();
    if (!printablePages.isEmpty())
    {
      for (int i = 0; i < book.getNumberOfPages(); i++)
      {
        Integer ii = new Integer(i + 1);
        if (printablePages.contains(ii))
        {
          pages.add(ii);
        }
      }

      return pages;
    }

    if (pageType == PAGE_ALL)
    {
      for (int i = 0; i < book.getNumberOfPages(); i++)
      {
        pages.add(new Integer(i + 1));
      }

      return pages;
    }
    else if (pageType == PAGE_ODD)
    {
      for (int i = 0; i < book.getNumberOfPages(); i += 2)
      {
        pages.add(new Integer(i + 1));
      }

      return pages;
    }
    else if (pageType == PAGE_EVEN)
    {
      for (int i = 1; i < book.getNumberOfPages(); i += 2)
      {
        pages.add(new Integer(i + 1));
      }

      return pages;
    }
    else
    {
      return pages;
    }
  }

  public PageBuilderCalc getPageBuilderCalc()
  {
    return pageBuilder;
  }

  public PrinterJob getPrinterJob()
  {
    return printerJob;
  }

  public JScrollPane getReportPane()
  {
    return reportPane;
  }

  /**
   * Multiplies the paper and imageable area by scale; a scale of 2 turns 600 by 800 into 1200 by
   * 1600. Orientation is copied after setPaper, because Paper is always described in portrait
   * terms.
   */
  private PageFormat scaledFormat(double scale)
  {
    PageFormat pageformat = new PageFormat();
    Paper paper = new Paper();
    Paper p = pageFormat.getPaper();
    paper.setSize(p.getWidth() * scale, p.getHeight() * scale);

    double x = p.getImageableX() * scale;
    double y = p.getImageableY() * scale;
    double w = p.getImageableWidth() * scale;
    double h = p.getImageableHeight() * scale;
    paper.setImageableArea(x, y, w, h);

    pageformat.setPaper(paper);
    pageformat.setOrientation(pageFormat.getOrientation());
    return pageformat;
  }

  public boolean goToFirstPage()
  {
    ArrayList definedPages = definedPages();
    return goToPage( ( (Integer) definedPages.get(0)).intValue());
  }

  public boolean goToLastPage()
  {
    ArrayList definedPages = definedPages();
    return goToPage( ( (Integer) definedPages.get(definedPages.size() - 1)).
                    intValue());
  }

  /**
   * If the current page is not defined, indexOf returns -1 and this moves to the first defined
   * page.
   */
  public boolean goToNextPage()
  {
    ArrayList definedPages = definedPages();
    int id = definedPages.indexOf(new Integer(currPageNo));
    if (id < definedPages.size() - 1)
    {
      return goToPage( ( (Integer) definedPages.get(id + 1)).intValue());
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns false without changing the view when pageNo is not a defined page.
   */
  public boolean goToPage(int pageNo)
  {
    ArrayList definedPages = definedPages();
    if (!definedPages.contains(new Integer(pageNo)))
    {
      return false;
    }

    try
    {
      // Adding the old page to pageHolder takes it out of currPanel, since a component has only
      // one parent. After a rebuild, currPageNo can exceed the new page count; the resulting
      // exception is ignored.
      PrintPageCalc oldPage = (PrintPageCalc) book.getPrintable(currPageNo - 1);

      if (oldPage != null)
      {
        pageHolder.add(oldPage);
      }
    }
    catch (Exception e)
    {
    }

    PrintPageCalc currPage = (PrintPageCalc) book.getPrintable(pageNo - 1);
    currPanel = new JPanel();
    currPanel.add(currPage);

    reportPane.getViewport().setView(currPanel);
    repaint();

    currPageNo = pageNo;
    // The label shows the total number of pages in the book, not the number of defined pages.
    pageInfoLabel.setText(msg.getMessage("printframecalc.pageno") + ":" + " " + pageNo +
                          "/" + pageCount);

    // The navigation buttons are enabled against the first and last defined page, not page 1 and
    // pageCount.
    if (pageNo == ( (Integer) definedPages.get(0)).intValue())
    {
      firstPageButton.setEnabled(false);
      prevPageButton.setEnabled(false);
    }
    else
    {
      firstPageButton.setEnabled(true);
      prevPageButton.setEnabled(true);
    }

    if (pageNo == ( (Integer) definedPages.get(definedPages.size() - 1)).
        intValue())
    {
      lastPageButton.setEnabled(false);
      nextPageButton.setEnabled(false);
    }
    else
    {
      lastPageButton.setEnabled(true);
      nextPageButton.setEnabled(true);
    }

    return true;
  }

  public boolean goToPreviousPage()
  {
    ArrayList definedPages = definedPages();
    int id = definedPages.indexOf(new Integer(currPageNo));
    if (id > 0)
    {
      return goToPage( ( (Integer) definedPages.get(id - 1)).intValue());
    }
    else
    {
      return false;
    }
  }

  /**
   * The title argument fills the message pattern. The dialog starts at its initial size, centered
   * on the screen.
   */
  private void initDialog(String userUnitName)
  {
    setSize(initialWidth,initialHeight);
    setTitle(msg.getMessage("printframecalc.title", userUnitName));

    Dimension size = getSize();
    normalSize = getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int newX = (screenSize.width - size.width) / 2;
    int newY = (screenSize.height - size.height) / 2;
    setLocation(newX, newY);
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        PrintFrameCalc f = (PrintFrameCalc) e.getSource();
        Dimension d = f.getSize();
          // Resizing never goes below 500 by 560. A size is remembered as normal only when neither
          // dimension equals the screen's, so the maximized state is not recorded.
          if(d.width < 500 && d.height < 560) f.setSize(500, 560);
          else if(d.width < 500) f.setSize(500, d.height);
          else if(d.height < 560) f.setSize(d.width, 560);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = f.getSize();
        if(size.width != screenSize.width && size.height != screenSize.height)
          f.normalSize = size;
      }
    });

    addMouseListener(new MouseAdapter() {
      // A double-click on the dialog toggles between full screen at 0,0 and the remembered normal
      // size, centered again.
      public void mouseClicked(MouseEvent e) {
        if(e.getClickCount()==2)
        {
          PrintFrameCalc f = (PrintFrameCalc) e.getSource();
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

          if(f.maximized)
          {
            f.setSize(f.normalSize);
            int newX = (screenSize.width - f.normalSize.width) / 2;
            int newY = (screenSize.height - f.normalSize.height) / 2;
            f.setLocation(newX, newY);
            f.maximized=false;
          }
          else
          {
            f.setLocation(0, 0);
            f.setSize(screenSize);
            f.maximized=true;

          }
        }

      }
    });

    // Setup values must be read before initComponents, which preselects shrinkCombo and alignCombo
    // from zoomMode and hAlign.
    PrintSetupCalc setup = pageBuilder.getPrintSetup();
    if (setup != null)
    {
      zoomMode = setup.getZoomMode();
      hAlign = setup.getHAlign();
      vAlign = setup.getVAlign();
    }
    if (alignOverride != -1)
    {
      hAlign = alignOverride;
    }
    // pageHolder and reportPane both go to BorderLayout's center slot, where the later one,
    // reportPane, is the one laid out.
    reportPane = new JScrollPane(ScrollPaneConstants.
                                 VERTICAL_SCROLLBAR_AS_NEEDED,
                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());

    pageHolder = new JPanel();
    pane.add(pageHolder);
    pane.add(reportPane);
  }

  /**
   * Same rebuild as the shrink handler, but failures are shown to the user instead of thrown.
   */
  private void refreshPages()
  {
    try
    {
      createPages();
      rebuildBook();
    }
    catch (Throwable ex)
    {
      GM.showException(ex);
    }
  }

  /**
   * Each page is laid out on the virtual scaledPageFormat but appended to the book with the real
   * pageFormat. The printer therefore sees real paper, and zoomScale shrinks the content onto it.
   * Selecting index 0 of the scale combo fires the "whole page" fit.
   */
  private void rebuildBook() throws Exception
  {
    BufferedImage bufferedImage = new BufferedImage(10, 10,
        BufferedImage.TYPE_INT_RGB);

    pageHolder.removeAll();
    book = new Book();
    pageCount = pageBuilder.getPageCount();
    for (int i = 0; i < pageCount; i++)
    {
      PrintPageCalc page = new PrintPageCalc(pageBuilder, scaledPageFormat, i);
      page.create();
      page.setAlign(hAlign);
      page.setVAlign(vAlign);
      pageHolder.add(page);
      book.append(page, pageFormat);
    }

    refreshPageList();
    scaleCombo.setSelectedIndex(0);
  }

  /**
   * Assumes the control column takes about 130 pixels and the borders 40. A 600 by 800 page gives
   * min(570 / 600, 520 / 800) = 0.65.
   */
  private void fitDisplayScale()
  {
    int pfWidth = (int) scaledPageFormat.getWidth();
    int pfHeight = (int) scaledPageFormat.getHeight();
    double hScale = (initialWidth - 130) * 1.0 / pfWidth;
    double vScale = (initialHeight - 40) * 1.0 / pfHeight;
    currScale = Math.min(hScale, vScale);
    changeDisplayScale();
  }

  /**
   * The local book holds only the defined pages, in order, reusing the same page objects as the
   * preview book.
   */
  private void buildPrintBook()
  {
    ArrayList pages = definedPages();
    Book book = new Book();
    for (int i = 0; i < pages.size(); i++)
    {
      int pageNo = ( (Integer) pages.get(i)).intValue();
      book.append( (PrintPageCalc) this.book.getPrintable(pageNo - 1),
                  pageFormat);
    }

    printerJob.setPageable(book);
  }

  public void print()
  {
    if (printerJob == null)
      printerJob = PrinterJob.getPrinterJob();
    
    PrinterJob job = printerJob;
    PrintService[] pss = PrinterJob.lookupPrintServices();
    if (pss.length==0)
    {
    	JOptionPane.showMessageDialog(this, msg.getMessage("printframecalc.printnotfind"));
    	return;
    }
    
    buildPrintBook();

    setScale(book, zoomScale);

    // The dialog closes only after the printer dialog is confirmed. Cancelling it leaves the
    // preview open.
    if (printerJob.printDialog())
    {
      try
      {
        printerJob.print();
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }

      hide();
      dispose();
    }
  }

  private void refreshPageList()
  {
    pageNoCombo.removeAllItems();

    ArrayList pages = definedPages();
    for (int i = 0; i < pages.size(); i++)
    {
      // In the default model, adding the first item to an empty combo selects it, and the combo
      // fires an action event. That is how goToPage first shows a page while the dialog is being
      // built.
      pageNoCombo.addItem(String.valueOf(pages.get(i)));
    }

    if (!pages.isEmpty() && !pages.contains(new Integer(currPageNo)))
    {
      // When the current page is no longer defined, the view jumps to the first defined page.
      goToPage( ( (Integer) pages.get(0)).intValue());
    }
  }

  public void setDisplayScale(int dispScale)
  {
    // A percentage is turned into a factor: 75 gives 0.75.
    currScale = dispScale * 1.0f / 100;
    changeDisplayScale();
  }

  public void setHorizontalAlign(byte align)
  {
    // Any code other than 0 or 2 becomes center. The hAlign field is left unchanged, and callers
    // must redraw.
    if (align != 0 && align != 2)
    {
      align = 1;
    }

    int n = book.getNumberOfPages();
    for (int i = 0; i < n; i++)
    {
      ( (PrintPageCalc) book.getPrintable(i)).setAlign(align);
    }
  }

  public void setPrintEnabled(boolean enable)
  {
    printButton.setEnabled(enable);
  }

  public void setPrintPageCalcFormat(PageFormat pf)
  {
    pageFormat = pf;
    refreshPages();
  }

  public void setPrintZoomType(byte zoomType)
  {
    zoomMode = zoomType;
    refreshPages();
  }

  public void setPrintablePages(byte type)
  {
    // Also clears any explicit page numbers, so the odd or even filter takes effect.
    if (type != PAGE_ODD && type != PAGE_EVEN)
    {
      type = PAGE_ALL;
    }

    pageType = type;
    printablePages.clear();
    refreshPageList();
  }

  public void setPrintablePages(int beginPage, int endPage)
  {
    // Adds the inclusive range to the existing set rather than replacing it. If beginPage is
    // greater than endPage, nothing is added.
    for (int i = beginPage; i <= endPage; i++)
    {
      printablePages.add(new Integer(i));
    }

    refreshPageList();
  }

  public void setPrintablePages(int page)
  {
    printablePages.add(new Integer(page));
    refreshPageList();
  }

  public void setPrinterJob(PrinterJob job)
  {
    printerJob = job;
  }

  /**
   * Every printable in the book must be a PrintPageCalc for this cast to hold.
   */
  public static void setScale(Book book, double shrinkScale)
  {
    for (int i = 0; i < book.getNumberOfPages(); i++)
    {
      PrintPageCalc pp = (PrintPageCalc) book.getPrintable(i);
      pp.setScale(shrinkScale);
    }
  }
}
