/*
 * Shows a modal preview of a calculated cell set split into printed pages, and sends the chosen
 * pages to a printer. The constructor reads the print setup and builds the toolbar column. It then
 * lays the sheet out through PageBuilderCalc, using an enlarged page format when shrinking to
 * width or height, wraps each page as a PrintPageCalc in a Book, and fits the preview to the
 * window. Toolbar actions all arrive in actionPerformed, which moves between pages, rescales the
 * preview or rebuilds the pages. Navigation and printing take their pages from getDefinedPages,
 * where explicit page numbers win over the all/odd/even choice.
 */
package com.valtavan.ide.gex2.print;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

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
 * 计算网格打印预览组件
 */
public class PrintFrameCalc extends JDialog implements ActionListener {
    /**
     * Horizontal alignment code handed to each page: 0 left, 1 center, 2 right. This is the same
     * order as the entries of hAlignCombo, so the value also serves as that combo's index.
     */
    private byte hAlign = 1;
    /**
     * Alignment that replaces the print setup's value when it is not -1; it is read only in
     * initFrame, during construction.
     */
    private byte hAlignOverride = -1;
    /**
     * Vertical alignment taken from the print setup and passed unchanged to every page in
     * createPrintPages.
     */
    private byte vAlign = 1;

    /**
     * Replaced by a new builder on every rebuildPages, which keeps the cell set and print setup of
     * the previous builder.
     */
    private PageBuilderCalc pageBuilder;
    /**
     * The real paper format: pages are appended to the Book with it, and the shrink ratio is
     * measured against its imageable area.
     */
    private PageFormat pageFormat;
    /**
     * Equal to pageFormat when not shrinking; otherwise pageFormat enlarged by 1/shrinkScale so
     * the whole sheet width or height fits one page. The builder lays pages out with it and the
     * preview sizes pages from it.
     */
    private PageFormat scaledPageFormat;
    private JScrollPane reportPane;
    /**
     * All pages in order; page number n is at index n - 1.
     */
    private Book book;
    private PrinterJob printerJob;
    /**
     * One-based number of the page shown in the viewport.
     */
    private int currentPageNo = 1;
    private int pageCount;
    /**
     * Preview zoom factor, where 1 means 100%; changeDisplayScale ignores negative values.
     */
    public double currScale = 1;
    /**
     * Explicit page numbers held as Integer objects; while the set is non-empty they replace the
     * all/odd/even choice in getDefinedPages.
     */
    private HashSet printablePages = new HashSet();
    /**
     * 1 means no shrinking, 2 fits all columns to the page width, 3 fits all rows to the page
     * height.
     */
    private byte zoomMode = 1; //缩放模式
    /**
     * Ratio that maps the enlarged layout back onto real paper, set on each page before printing;
     * it is 1.0 when zoomMode is 1.
     */
    private double shrinkScale = 1;

    /**
     * Parent for the pages that are not on display; see the end of initFrame.
     */
    private JPanel pageHolder;
    /**
     * Rebuilt by goToPage so that it holds only the current page.
     */
    private JPanel pagePanel;

    private JLabel pageNoLabel;
    private JComboBox gotoCombo;
    private JButton firstPageButton = new JButton();
    private JButton prevPageButton = new JButton();
    private JButton nextPageButton = new JButton();
    private JButton lastPageButton = new JButton();
    private JComboBox scaleCombo;
    private JComboBox hAlignCombo;

    private JButton zoomOutButton = new JButton();
    private JButton zoomInButton = new JButton();
    private JButton pageSetupButton = new JButton();
    private JButton printButton = new JButton();
    public JButton closeButton = new JButton();

    private JComboBox pagesCombo;
    /**
     * When false, hAlignCombo is never created and stays null.
     */
    private boolean showHAlign = true;

    //推出页类型:odd--奇数页,even--偶数页,all--所有页
    private byte pageType = PAGE_ALL;
    /**
     * Page-type codes stored in pageType; setPrintablePages(byte) also accepts them.
     */
    public static byte PAGE_ALL = 0;
    public static byte PAGE_ODD = 1;
    public static byte PAGE_EVEN = 2;
    private JComboBox shrinkCombo;

    /**
     * Initial dialog size, also used by fitToWindow to choose the first scale.
     */
    private int height = 560;
    private int width = 700;
    /**
     * Toggled by double-clicking the dialog; when it is cleared, the dialog goes back to
     * normalSize.
     */
    private boolean maximized; //是否最大化

    private Dimension normalSize;

    private MessageManager messages = IdeGexMessage.get();

    public PrintFrameCalc(PageBuilderCalc pb) throws Throwable {
        super(GV.appFrame);
        setModal(true);

        try {
            // The builder must be stored before initFrame runs, because initFrame reads its print
            // setup to choose zoomMode and the alignments.
            pageBuilder = pb;
            initFrame("");
            pageFormat = pb.getPageFormat();
            // Built after initFrame so the shrink combo starts at the setup's zoomMode, and before
            // createPrintPages, which refills gotoCombo and resets scaleCombo.
            createControlPanel();
            rebuildPages();
            createPrintPages();
            // Needs the scaledPageFormat that rebuildPages computed.
            fitToWindow();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Every toolbar button and combo registers this dialog as its listener, so the event
        // source decides the action; an unmatched source does nothing.
        JComponent source = (JComponent) e.getSource();

        if (source.equals(gotoCombo)) {
            try {
                // Text that is not a number is ignored silently, and goToPage also refuses pages
                // outside the defined list.
                int pageNo = Integer.parseInt(gotoCombo.getSelectedItem().toString());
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
            // The scale is set into the editable combo as a percentage rounded up, and the combo's
            // own branch below then parses that text back; starting from 1.0, zooming in gives
            // 1.5, shown as 150%.
            currScale *= 1.50;
            String scale = String.valueOf((int) Math.ceil(currScale * 100)) + "%";
            scaleCombo.setSelectedItem(scale);
        } else if (source.equals(zoomOutButton)) {
            // Zooming out from 1.0 gives 0.667; that is shown as 67% and applied as 0.67 once the
            // combo text is parsed back.
            currScale *= 0.667;
            String scale = String.valueOf((int) Math.ceil(currScale * 100)) + "%";
            scaleCombo.setSelectedItem(scale);
        } else if (source.equals(scaleCombo)) {
            String selectedRatio = scaleCombo.getSelectedItem().toString();
            if (selectedRatio.equals(messages.getMessage("printframecalc.wholepage"))) {
                // Fits the full scaled page into the visible viewport, less 20 px across and 10 px
                // down. A 600x500 view and a 612x792 page give min(580/612, 490/792) = 0.619.
                Rectangle r = reportPane.getViewport().getViewRect();
                int pfWidth = (int) scaledPageFormat.getWidth();
                int pfHeight = (int) scaledPageFormat.getHeight();
                double hScale = (r.width - 20) * 1.0 / pfWidth;
                double vScale = (r.height - 10) * 1.0 / pfHeight;
                currScale = Math.min(hScale, vScale);
                changeDisplayScale();
            } else {
                try {
                    // The last character is always dropped as the percent sign, so "75%" gives
                    // 0.75. If parsing fails, currScale keeps its old value and the preview is
                    // simply redrawn.
                    currScale = Double.parseDouble(selectedRatio.substring(0,
                            selectedRatio.length() - 1)) / 100;
                } catch (Exception ex) {
                }
                changeDisplayScale();
            }
        } else if (source.equals(hAlignCombo)) {
            String selectedAlign = hAlignCombo.getSelectedItem().toString();

            // Maps the combo text to the 0/1/2 alignment codes; text that matches none of them
            // leaves hAlign unchanged.
            if (selectedAlign.equals(messages.getMessage("printframecalc.center"))) {
                hAlign = 1;
            } else if (selectedAlign.equals(messages.getMessage("printframecalc.left"))) {
                hAlign = 0;
            } else if (selectedAlign.equals(messages.getMessage("printframecalc.right"))) {
                hAlign = 2;
            }

            // Pushes the alignment onto every page, then redraws at the current scale.
            setHorizontalAlign(hAlign);
            changeDisplayScale();
        } else if (source.equals(pagesCombo)) {
            // Kept so the preview jumps only when the page type actually changes; switching back
            // to all leaves the current page in place.
            byte oldSetting = pageType;
            String s = pagesCombo.getSelectedItem().toString();

            if (s.equals(messages.getMessage("printframecalc.all"))) {
                pageType = PAGE_ALL;
            } else if (s.equals(messages.getMessage("printframecalc.odd"))) {
                pageType = PAGE_ODD;
                if (oldSetting != pageType)
                    goToPage(1); //变化---1,3,5,7,9...
            } else if (s.equals(messages.getMessage("printframecalc.even"))) {
                pageType = PAGE_EVEN;
                if (oldSetting != pageType)
                    goToPage(2); //变化---2,4,6,8,10...
            }
            // While printablePages holds explicit pages, the new type does not change the list.
            // refreshPageList also moves to the first defined page when the current page has
            // dropped out.
            refreshPageList();
        } else if (source.equals(shrinkCombo)) {
            String s = shrinkCombo.getSelectedItem().toString();

            if (s.equals(messages.getMessage("printframecalc.none"))) {
                zoomMode = 1;
            } else if (s.equals(messages.getMessage("printframecalc.width"))) {
                zoomMode = 2;
            } else if (s.equals(messages.getMessage("printframecalc.height"))) {
                zoomMode = 3;
            }

            // Each shrink choice needs a new layout, so the pages are rebuilt from the cell set;
            // failures appear in an error dialog and are not passed on.
            try {
                rebuildPages();
                createPrintPages();
            } catch (Throwable ex) {
                GM.showException(ex);
            }
        } else if (source.equals(pageSetupButton)) {
            // The imageable size is compared in whole points before and after the dialog, and
            // pages are rebuilt only when it changes. A cancelled dialog returns the original
            // format, so nothing is rebuilt.
            int imageWidth = (int) pageFormat.getImageableWidth();
            int imageHeight = (int) pageFormat.getImageableHeight();

            if (printerJob == null) {
                printerJob = PrinterJob.getPrinterJob();
            }
            
            pageFormat = printerJob.pageDialog(pageFormat);

            if ((imageWidth != (int) pageFormat.getImageableWidth()) ||
                    (imageHeight != (int) pageFormat.getImageableHeight())) {
                setPrintPageCalcFormat(pageFormat);
            }
        } else if (source.equals(printButton)) {
            print();
        } else if (source.equals(closeButton)) {
            // The overridden dispose below also releases every page in the book.
            hide();
            dispose();
        }
    }

    /**
     * Sizes the button to 85x25, registers this dialog for its clicks and places it alone in the
     * given row of the single column.
     */
    private void addToolbarButton(JPanel panel, JButton button, String text, 
            int row, Font font) {
        button.setText(text);
        button.setFont(font);
        button.setPreferredSize(new Dimension(85, 25));
        button.setMargin(new Insets(1, 5, 1, 5));
        button.addActionListener(this);
        panel.add(button, createConstraints(row));
    }

    /**
     * Builds the vertical toolbar on the east side of the dialog, with one control group per
     * GridBag row counted by row. The go-to and scale groups get a 3 px top gap, the alignment,
     * pages and shrink groups none, and the buttons 6 px.
     */
    private void createControlPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        int row = 0;
        Font font = new Font(messages.getMessage("printframecalc.font"), Font.PLAIN, 12);

        // Current page no

        pageNoLabel = new JLabel();
        pageNoLabel.setFont(font);
        panel.add(pageNoLabel, createConstraints(row++));

        // Go to page
        JPanel gotoPanel = new JPanel();
        JLabel label1 = new JLabel(messages.getMessage("printframecalc.label1"));
        label1.setFont(font);
        gotoPanel.add(label1);

        gotoCombo = new JComboBox();
        gotoCombo.setFont(font);
        gotoCombo.setPreferredSize(new Dimension(50, 20));
        gotoCombo.addActionListener(this);
        gotoPanel.add(gotoCombo);

        JLabel label2 = new JLabel(messages.getMessage("printframecalc.page"));
        label2.setFont(font);
        gotoPanel.add(label2);
        panel.add(gotoPanel, createConstraints(row++, 3));

        // First
        addToolbarButton(panel, firstPageButton, messages.getMessage("printframecalc.firstpage"), row++, font);

        // Previous
        addToolbarButton(panel, prevPageButton, messages.getMessage("printframecalc.prevpage"), row++, font);

        // Next
        addToolbarButton(panel, nextPageButton, messages.getMessage("printframecalc.nextpage"), row++, font);

        // Last
        addToolbarButton(panel, lastPageButton, messages.getMessage("printframecalc.lastpage"), row++, font);

        // Zoom In
        addToolbarButton(panel, zoomInButton, messages.getMessage("printframecalc.zoomin"), row++, font);

        // Zoom Out
        addToolbarButton(panel, zoomOutButton, messages.getMessage("printframecalc.zoomout"), row++, font);

        // Set scale
        JPanel ratioPanel = new JPanel();
        JLabel label3 = new JLabel(messages.getMessage("printframecalc.scale"));
        label3.setFont(font);
        ratioPanel.add(label3);

        // Index 0 is the whole-page entry that createPrintPages selects. The combo is editable so
        // any percentage can be typed; actionPerformed reads typed text by dropping its last
        // character.
        scaleCombo = new JComboBox(new String[] {
                messages.getMessage("printframecalc.wholepage"), "50%", "75%", "100%", "150%", "200%"});
        scaleCombo.setFont(font);
        scaleCombo.setEditable(true);
        scaleCombo.setPreferredSize(new Dimension(55, 20));
        scaleCombo.addActionListener(this);
        ratioPanel.add(scaleCombo);

        panel.add(ratioPanel, createConstraints(row++, 3));

        // Set horizontal alignment
        if (showHAlign) {
            JPanel alignPanel = new JPanel();
            JLabel labelAlign = new JLabel(messages.getMessage("printframecalc.halign"));
            labelAlign.setFont(font);
            alignPanel.add(labelAlign);

            hAlignCombo = new JComboBox(new String[] {
                    messages.getMessage("printframecalc.left"), 
                    messages.getMessage("printframecalc.center"), 
                    messages.getMessage("printframecalc.right")});
            // The index is set before the listener is added, so this initial selection does not
            // reach actionPerformed.
            hAlignCombo.setSelectedIndex(hAlign);
            hAlignCombo.setFont(font);
            hAlignCombo.setPreferredSize(new Dimension(55, 20));
            hAlignCombo.addActionListener(this);
            alignPanel.add(hAlignCombo);

            panel.add(alignPanel, createConstraints(row++, 0));
        }

        // Printed pages
        JPanel printedPagesPanel = new JPanel();
        JLabel labelPages = new JLabel(messages.getMessage("printframecalc.prevpage"));
        labelPages.setFont(font);
        printedPagesPanel.add(labelPages);

        pagesCombo = new JComboBox(new String[] {
                messages.getMessage("printframecalc.all"), 
                messages.getMessage("printframecalc.odd"), 
                messages.getMessage("printframecalc.even")});
        pagesCombo.setFont(font);
        pagesCombo.setPreferredSize(new Dimension(55, 20));
        pagesCombo.addActionListener(this);
        printedPagesPanel.add(pagesCombo);

        panel.add(printedPagesPanel, createConstraints(row++, 0));

        // Shrink
        JPanel shrinkPanel = new JPanel();
        JLabel labelShrink = new JLabel(messages.getMessage("printframecalc.shrink"));
        labelShrink.setFont(font);
        shrinkPanel.add(labelShrink);

        shrinkCombo = new JComboBox(new String[] {
                messages.getMessage("printframecalc.none"),
                messages.getMessage("printframecalc.width"),
                messages.getMessage("printframecalc.height")});
        shrinkCombo.setFont(font);
        shrinkCombo.setPreferredSize(new Dimension(55, 20));
        // 从外部传入的变量zoomMode是1,2,3
        if (zoomMode <= 3) {
            shrinkCombo.setSelectedIndex(zoomMode - 1);
        }
        shrinkCombo.addActionListener(this);
        shrinkPanel.add(shrinkCombo);

        panel.add(shrinkPanel, createConstraints(row++, 0));

        // Page setup
        addToolbarButton(panel, pageSetupButton, messages.getMessage("printframecalc.pagesetup"), row++, font);

        // Print
        addToolbarButton(panel, printButton, messages.getMessage("printframecalc.print"), row++, font);

        // Close
        addToolbarButton(panel, closeButton, messages.getMessage("printframecalc.close"), row++, font);

        // An empty panel takes all the vertical weight and fills the space below, which keeps the
        // controls at the top.
        GridBagConstraints gbc = createConstraints(row);
        gbc.weighty = 1;
        panel.add(new JPanel(), gbc);

        getContentPane().add(panel, BorderLayout.EAST);
    }

    //最小化打印
    public void backgroundPrinting() throws Exception {
        // Made non-modal so show returns at once, and placed off screen so the print goes ahead
        // without a visible preview or printer dialog.
        this.setModal(false);
        setLocation( -1000, -1000);
        show();
        directPrint(false);
    }

    public void changeDisplayScale() {
        // A scale of zero still passes this check.
        if (currScale < 0.0) {
            return;
        }

        // Applies currScale to every page, then sizes the current page panel to the scaled page
        // times currScale, so the scroll bars follow the zoom.
        setScale(book, currScale);

        pagePanel.setPreferredSize(new Dimension((int) (scaledPageFormat.getWidth() * currScale),
                (int) (scaledPageFormat.getHeight() * currScale)));

        // Setting the view again makes the viewport pick up the new preferred size.
        reportPane.getViewport().setView(pagePanel);
    }

    public void clearPrintablePages() {
        // Once the set is empty, getDefinedPages falls back to pageType; the go-to list is not
        // refilled here.
        printablePages.clear();
    }

    private GridBagConstraints createConstraints(int row) {
        return createConstraints(row, 6);
    }

    private GridBagConstraints createConstraints(int row, int topMargin) {
        // Every control sits in column 0 at the given row, centered, with 5 px on each side and no
        // stretch.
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

    private void rebuildPages() throws Throwable {
        CalcCellSet cs = pageBuilder.getCellSet();

        if (zoomMode == 1) {
            scaledPageFormat = pageFormat;
            shrinkScale = 1.0;
        } else {
            if (zoomMode == 2) {
                // Width mode adds every column width plus 2. Columns of 300, 400 and 300 give
                // 1002, and an imageable width of 468 then gives a shrinkScale of 0.467. Content
                // narrower than the area gives a ratio above 1, which enlarges it.
                int w = 0;
                for (int i = 1; i <= cs.getColCount(); i++) {
                    w += cs.getColCell(i).getWidth();
                }
                w += 2;
                shrinkScale = pageFormat.getImageableWidth() / w;
            } else if (zoomMode == 3) {
                // Height mode does the same with every row height read through getCalcRowCell,
                // measured against the imageable height.
                int h = 0;
                for (int i = 1; i <= cs.getRowCount(); i++) {
                    h += cs.getCalcRowCell(i).getHeight();
                }
                h += 2;
                shrinkScale = pageFormat.getImageableHeight() / h;
            }

            // Enlarging the paper by the inverse ratio (about 2.14 in the width example) gives a
            // layout page whose imageable width holds all 1002 units. A zoomMode other than 1, 2
            // or 3 reuses the previous shrinkScale.
            scaledPageFormat = createScaledPageFormat(1 / shrinkScale);
        }

        // A new builder is created because the page format it lays out with may have changed.
        pageBuilder = new PageBuilderCalc(cs, pageBuilder.getPrintSetup(),
                scaledPageFormat);
        pageBuilder.createPages();
    }

    public void directPrint(boolean needSelectPrinter) throws Exception {
        PrinterJob job = printerJob;
        // Without any print service a message is shown, and the dialog stays open.
        PrintService[] pss = PrinterJob.lookupPrintServices();

        if (pss.length == 0) {
            JOptionPane.showMessageDialog(this, messages.getMessage("printframecalc.printnotfind"));
            return;
        }

        if (printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }

        // Only the defined pages go into the job's Book, but shrinkScale is set on every page of
        // the full book, which holds the same page objects.
        setPrintableBook();
        setScale(book, shrinkScale);

        try {
            if (needSelectPrinter) {
                // If the printer dialog is cancelled nothing is sent, but the preview still closes
                // below.
                if (printerJob.printDialog()) {

                    printerJob.print();
                }
            } else {
                printerJob.print();
            }
        } catch (Exception exc) {
            // The dialog is closed before the failure is passed on to the caller.
            exc.printStackTrace();
            hide();
            dispose();
            throw exc;
        }

        hide();
        dispose();
    }

    /**
     * 关闭窗口并释放各打印页占用的资源
     */
    public void dispose() {
        // Requires book to be built, since every page in it is disposed once the window is gone.
        super.dispose();
        //成员变量赋null
        pageBuilder = null;

        for (int i = 0; i < book.getNumberOfPages(); i++) {
            ((PrintPageCalc)book.getPrintable(i)).dispose();
        }
    }

    private PrintPageCalc getCurrentPage() {
        // Relies on goToPage having put exactly one PrintPageCalc into the panel shown in the
        // viewport.
        JPanel panel = (JPanel) reportPane.getViewport().getView();
        return (PrintPageCalc) panel.getComponent(0);
    }

    private ArrayList getDefinedPages() {
        // Returns the one-based page numbers that navigation and printing use, in ascending order,
        // and drops explicit numbers outside 1 to the page count. With 5 pages, all gives 1 to 5,
        // odd gives 1, 3, 5 and even gives 2, 4; with no pages the list is empty.
        ArrayList pages = new ArrayList();

        if (!printablePages.isEmpty()) {
            for (int i = 0; i < book.getNumberOfPages(); i++) {
                Integer ii = new Integer(i + 1);

                if (printablePages.contains(ii)) {
                    pages.add(ii);
                }
            }

            return pages;
        }

        if (pageType == PAGE_ALL) {
            for (int i = 0; i < book.getNumberOfPages(); i++) {
                pages.add(new Integer(i + 1));
            }

            return pages;
        }

        if (pageType == PAGE_ODD) {
            for (int i = 0; i < book.getNumberOfPages(); i+=2) {
                pages.add(new Integer(i + 1));
            }

            return pages;
        }

        if (pageType == PAGE_EVEN) {
            for (int i = 1; i < book.getNumberOfPages(); i+=2) {
                pages.add(new Integer(i + 1));
            }

            return pages;
        }

        return pages; // never happen
    }

    public PageBuilderCalc getPageBuilderCalc() {
        return pageBuilder;
    }

    public PrinterJob getPrinterJob() {
        return printerJob;
    }

    public JScrollPane getReportPane() {
        return reportPane;
    }

    private PageFormat createScaledPageFormat(double scale) {
        // Copies the paper size and imageable area multiplied by scale and keeps the orientation.
        // With scale 2, a 612x792 sheet becomes 1224x1584 and its margins double too.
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

    public boolean goToFirstPage() {
        // Requires at least one defined page, since get(0) throws on an empty list; goToLastPage
        // has the same need.
        ArrayList definedPages = getDefinedPages();
        return goToPage(((Integer) definedPages.get(0)).intValue());
    }

    public boolean goToLastPage() {
        ArrayList definedPages = getDefinedPages();
        return goToPage(((Integer) definedPages.get(definedPages.size() - 1)).intValue());
    }

    public boolean goToNextPage() {
        ArrayList definedPages = getDefinedPages();
        // If the current page is not defined, indexOf gives -1, so the next page becomes the first
        // defined one.
        int id = definedPages.indexOf(new Integer(currentPageNo));

        if (id < definedPages.size() - 1) {
            return goToPage(((Integer) definedPages.get(id + 1)).intValue());
        }

        return false;
    }

    public boolean goToPage(int pageNo) {
        // Returns false and changes nothing unless pageNo is in the defined list.
        ArrayList definedPages = getDefinedPages();

        if (!definedPages.contains(new Integer(pageNo))) {
            return false;
        }

        // 既然只有一个组件，就不需要删除了
        try {
            // Adding the shown page back to pageHolder moves it out of the old pagePanel, because
            // a Swing component has only one parent. A current number beyond a rebuilt book makes
            // getPrintable throw, and the catch skips that step.
            PrintPageCalc oldPage = ((PrintPageCalc) book.getPrintable(currentPageNo - 1));

            if (oldPage != null) {
                pageHolder.add(oldPage);
            }
        } catch (Exception e) {

        }

        PrintPageCalc currPage = (PrintPageCalc) book.getPrintable(pageNo - 1);
        // A fresh panel for each page; changeDisplayScale sizes whichever panel is current.
        pagePanel = new JPanel();
        pagePanel.add(currPage);
        reportPane.getViewport().setView(pagePanel);
        repaint();
        currentPageNo = pageNo;
        // The total shown is pageCount, the size of the whole book rather than of the defined
        // list.
        pageNoLabel.setText(messages.getMessage("printframecalc.pageno") + ": " + pageNo + "/" + pageCount);

        // First/previous and last/next are disabled at the ends of the defined list, not of the
        // book; with even pages out of 5, page 4 disables next and last.
        if (pageNo == ((Integer) definedPages.get(0)).intValue()) {
            firstPageButton.setEnabled(false);
            prevPageButton.setEnabled(false);
        } else {
            firstPageButton.setEnabled(true);
            prevPageButton.setEnabled(true);
        }

        if (pageNo == ((Integer) definedPages.get(definedPages.size() - 1)).intValue()) {
            lastPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
        } else {
            lastPageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
        }

        return true;
    }

    public boolean goToPreviousPage() {
        ArrayList definedPages = getDefinedPages();
        // A current page outside the defined list gives -1 here, so nothing happens.
        int id = definedPages.indexOf(new Integer(currentPageNo));

        if (id > 0) {
            return goToPage(((Integer) definedPages.get(id - 1)).intValue());
        }

        return false;
    }

    private void initFrame(String userUnitName) {
        setSize(width, height);
        setTitle(messages.getMessage("printframecalc.title", userUnitName));

        // Centers the dialog on the screen at its initial size and records that size as the one to
        // restore.
        Dimension size1 = getSize();
        normalSize = getSize();
        Dimension screenSize1 = Toolkit.getDefaultToolkit().getScreenSize();
        int newX1 = (screenSize1.width - size1.width) / 2;
        int newY1 = (screenSize1.height - size1.height) / 2;
        setLocation(newX1, newY1);

        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                PrintFrameCalc f = (PrintFrameCalc) e.getSource();
                Dimension d = f.getSize();

                // Keeps the dialog at least 500 wide and 560 high by resizing it back whenever it
                // gets smaller.
                if ((d.width < 500) && (d.height < 560)) {
                    f.setSize(500, 560);
                } else if (d.width < 500) {
                    f.setSize(500, d.height);
                } else if (d.height < 560) {
                    f.setSize(d.width, 560);
                }

                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension size = f.getSize();

                // Only a size that differs from the screen in both directions is remembered, so
                // the full-screen size never becomes the normal size.
                if ((size.width != screenSize.width) && (size.height != screenSize.height)) {
                    f.normalSize = size;
                }
            }

        });
        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // A double-click toggles between filling the screen from the top-left corner and
                // the centered normal size.
                if (e.getClickCount() == 2) {
                    PrintFrameCalc f = (PrintFrameCalc) e.getSource();
                    Dimension screenSize = Toolkit.
                            getDefaultToolkit().getScreenSize();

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

        // pageBuilder must already be set here; without a setup the field defaults stay.
        PrintSetupCalc setup = pageBuilder.getPrintSetup();

        if (setup != null) {
            zoomMode = setup.getZoomMode();
            hAlign = setup.getHAlign();
            vAlign = setup.getVAlign();
        }

        if (hAlignOverride != -1) {
            hAlign = hAlignOverride;
        }

        reportPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Both panels go to the BorderLayout center, where the later reportPane takes the place.
        // pageHolder stays a child of the pane without a place in the layout and keeps the pages
        // that are not shown.
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pageHolder = new JPanel();
        pane.add(pageHolder);
        pane.add(reportPane);
    }

    private void rebuildAndRefresh() {
        // Used by the public setters; errors are shown in a dialog instead of being thrown.
        try {
            rebuildPages();
            createPrintPages();
        } catch (Throwable ex) {
            GM.showException(ex);
        }
    }

    private void createPrintPages() throws Exception {
        BufferedImage emptyBuffer = new BufferedImage(10, 10,
                BufferedImage.TYPE_INT_RGB);
        // Discards the old pages and book before building new ones.
        pageHolder.removeAll();
        book = new Book();
        pageCount = pageBuilder.getPageCount();

        for (int i = 0; i < pageCount; i++) {
            PrintPageCalc page = new PrintPageCalc(pageBuilder, scaledPageFormat, i);
            page.create();
            page.setAlign(hAlign);
            page.setVAlign(vAlign);
            pageHolder.add(page);
            // Each page is laid out with scaledPageFormat but appended with the real pageFormat,
            // so the job prints on the actual paper while shrinkScale maps the layout onto it.
            book.append(page, pageFormat);
        }

        // Refills the go-to list, moves to the first defined page if the current one is gone, then
        // selects the whole-page scale entry.
        refreshPageList();
        scaleCombo.setSelectedIndex(0);
    }

    private void fitToWindow() {
        int pfWidth = (int) scaledPageFormat.getWidth();
        int pfHeight = (int) scaledPageFormat.getHeight();
        // Uses the initial dialog size less 130 px across and 40 px down. For 700x560 and a
        // 612x792 page, min(570/612, 520/792) gives 0.657.
        double hScale = (width - 130) * 1.0 / pfWidth;
        double vScale = (height - 40) * 1.0 / pfHeight;

        currScale = Math.min(hScale, vScale);

        changeDisplayScale();
    }

    private void setPrintableBook() {
        ArrayList pages = getDefinedPages();
        // This local Book shadows the field and shares its page objects, so a scale set on the
        // full book also reaches the printed pages.
        Book book = new Book();

        for (int i = 0; i < pages.size(); i++) {
            int pageNo = ((Integer) pages.get(i)).intValue();
            book.append(((PrintPageCalc) this.book.getPrintable(pageNo - 1)), pageFormat);
        }

        printerJob.setPageable(book);
    }

    public void print() {
        if (printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }

        PrinterJob job = printerJob;

        // Without any print service a message is shown and the dialog stays open.
        PrintService[] pss = PrinterJob.lookupPrintServices();

        if (pss.length == 0) {
            JOptionPane.showMessageDialog(this, messages.getMessage("printframecalc.printnotfind"));
            return;
        }

        setPrintableBook();
        // Scales the shared pages to print size; this is why a cancelled dialog restores the
        // preview scale with changeDisplayScale below.
        setScale(book, shrinkScale);
        
        if (printerJob.printDialog()) {
            try {
                // A failure is reported in a dialog, and the preview closes after the attempt
                // either way.
                printerJob.print();
            } catch (Exception exc) {
                exc.printStackTrace();
                GM.showException(exc);
            }

            hide();
            dispose();
        } else {
            changeDisplayScale();
        }
    }

    private void refreshPageList() {
        gotoCombo.removeAllItems();

        ArrayList pages = getDefinedPages();

        for (int i = 0; i < pages.size(); i++) {
            gotoCombo.addItem(String.valueOf(pages.get(i)));
        }

        // An empty list leaves the current page as it is.
        if (!pages.isEmpty() && !pages.contains(new Integer(currentPageNo))) {
            goToPage(((Integer) pages.get(0)).intValue());
        }
    }

    public void setDisplayScale(int dispScale) {
        // Takes a percentage, so 75 gives 0.75.
        currScale = dispScale * 1f / 100;
        changeDisplayScale();
    }

    public void setHorizontalAlign(byte align) {
        // Any code other than 0 or 2 becomes center (1). The hAlign field is not changed here, so
        // pages built later by createPrintPages use the field's value.
        if ((align != 0)
                && (align != 2)) {
            align = 1;
        }

        int n = book.getNumberOfPages();

        for (int i = 0; i < n; i++) {
            ((PrintPageCalc) book.getPrintable(i)).setAlign(align);
        }
    }

    public void setPrintEnabled(boolean enable) {
        printButton.setEnabled(enable);
    }

    public void setPrintPageCalcFormat(PageFormat pf) {
        // Replaces the real paper format, then rebuilds the layout and pages from it.
        pageFormat = pf;
        rebuildAndRefresh();
    }

    public void setPrintZoomType(byte zoomType) {
        // Expects 1, 2 or 3, as in zoomMode; the shrink combo is not updated.
        zoomMode = zoomType;
        rebuildAndRefresh();
    }

    public void setPrintablePages(byte type) {
        // Unknown codes fall back to all, and clearing the explicit pages lets the chosen type
        // take effect.
        if ((type != PAGE_ODD) && (type != PAGE_EVEN)) {
            type = PAGE_ALL;
        }

        pageType = type;
        printablePages.clear();
        refreshPageList();
    }

    public void setPrintablePages(int beginPage, int endPage) {
        // The inclusive range is added to any pages already listed; a beginPage greater than
        // endPage adds nothing.
        for (int i = beginPage; i <= endPage; i++) {
            printablePages.add(new Integer(i));
        }

        refreshPageList();
    }

    public void setPrintablePages(int page) {
        // Adds one page to the explicit list and keeps those already there.
        printablePages.add(new Integer(page));
        refreshPageList();
    }

    public void setPrinterJob(PrinterJob job) {
        printerJob = job;
    }

    public static void setScale(Book book, double shrinkScale) {
        // Every Printable in the book must be a PrintPageCalc, or the cast throws.
        for (int i = 0; i < book.getNumberOfPages(); i++) {
            PrintPageCalc pp = (PrintPageCalc) book.getPrintable(i);
            pp.setScale(shrinkScale);
        }
    }

}
