package com.valtavan.ide.olap.dm.print;

import com.valtavan.ide.olap.dm.control.ContentPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

/**
 * printable
 */
public class PrintPageCalc extends JPanel implements Printable {
    boolean isCreated = false;

    JPanel pagesPanel;

    private PageBuilderCalc pageBuilder;

    /**
     * origin Margin of X direction
     */
    private int marginX;

    /**
     * origin margin of Y direction
     */
    private int marginY;

    /**
     * Pagable page format
     */
    private PageFormat pageFormat;

    private int pageHeight;

    private int pageWidth;
    
    /**
     * page no.
     */
    private int pageNo;
    /**
     * view scale
     */
    private double scale = 1.0;

    /**
     * constructor.
     * @param pb
     *            PageBuilder object.
     * @param pf PageFormat object
     * @param pageNo page number
     */
    public PrintPageCalc(PageBuilderCalc pb, PageFormat pf, int pageNo) {
        pageFormat = pf;
        pageBuilder = pb;
        this.pageNo = pageNo;
        marginX = (int) (pf.getImageableX());
        marginY = (int) (pf.getImageableY());
        if (marginY == 0)
            marginY = 1;
        pageWidth = (int) (pf.getImageableWidth()) + 2;
        pageHeight = (int) (pf.getImageableHeight()) + 2;
        pagesPanel = new JPanel(null);
        pagesPanel.setBackground(Color.white);
        // The content panel is placed at the imageable origin, in page units. With a null layout,
        // children are positioned only through setBounds.
        pagesPanel.setBounds(marginX, marginY, pageWidth, pageHeight);
        this.setBackground(Color.white);
        // getPreferredSize is overridden and computes its own scaled size from pageFormat.
        this.setPreferredSize(new Dimension((int)pf.getWidth() + 1, (int)pf.getHeight()+1));
        this.setLayout(null);

    }
     
     /**
      * creation of print page content; nothing is created at present.
      * @throws Exception
      */
    public void create() throws Exception{
    }

    /**
     * dispose print preview page.
     */
    public void dispose() {
        // Only the builder reference is dropped. pagesPanel and its children stay attached.
        this.pageBuilder = null;
    }
    
    /**
     * Returns the PrintPage preferred size.
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize(){
        // One pixel is added after truncation. A width of 612 at scale 0.5 gives 307.
        return new Dimension((int) (pageFormat.getWidth() * scale) + 1,
                (int) (pageFormat.getHeight() * scale) + 1 );
    }
    
    /**
     * get the view scale of printPage.
     * @return double.
     */
    public double getScale(){
        return this.scale;
    }
    
    /**
     * rewrite paint method.
     * 
     * @see javax.swing.JPanel#paint(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        
        // The clear is done in unscaled page units, before the scale is applied to g2.
        g.clearRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat
                .getHeight());
        Graphics2D g2 = (Graphics2D) g;
        
        g2.scale(scale,scale);
        g2.setColor(Color.white);
        g2.fillRect (0, 0, (int)(pageFormat.getWidth())+1, (int)(pageFormat.getHeight())+1);;
        // pagesPanel is attached here rather than in the constructor, so it becomes a child only
        // after the first paint. setAlign and setVAlign act only on its children.
        add(pagesPanel);
    }

    /**
     * print page.
     * 
     * @see java.awt.print.Printable#print(java.awt.Graphics,
     *      java.awt.print.PageFormat, int)
     */
    public int print(Graphics g, PageFormat pf, int pageIndex)
            throws PrinterException {
        
        // pf and pageIndex are ignored. This component stands for the single page pageNo, and
        // every call reports PAGE_EXISTS.
        printAll(g);

        return Printable.PAGE_EXISTS;
    }
    /**
     * set horizontal align property.
     * @param align 1 center, 2 right, 0 left
     */
    public void setAlign(byte align) {
        // get all child of pagePanel
        Component[] child = pagesPanel.getComponents();
        // Only ContentPanel children are moved. Alignment is measured against pageWidth, the
        // imageable width plus 2. Centering a 300-wide child in 470 gives x = 85. Any other align
        // value keeps the current x.
        for (int i = 0; i < child.length; i++) {
            Component c = child[i];
            if (c instanceof ContentPanel) {
                JPanel jp = (JPanel) c;
                Rectangle r = jp.getBounds();
                int w = jp.getWidth();
                int x = r.x;
                if (align == 1) {
                    x = (pageWidth - w) / 2;
                } else if (align == 2) {
                    x = pageWidth - w;
                } else if (align == 0)
                    x = 0;
                r.x = x;
                jp.setBounds(r);
            }
        }

    }

    /**
     * set view scale on printPage
     * @param newScale double.
     */
    public void setScale(double newScale){
        this.scale = newScale;
       
    }
    /**
     * set Vertical Align.
     * @param align 1 center, 2 bottom, 0 top
     */
    public void setVAlign(byte align) {
        // get all child of pagePanel
        Component[] child = pagesPanel.getComponents();
        // Same as setAlign, but vertical and measured against pageHeight. An unknown align value
        // keeps the current y.
        for (int i = 0; i < child.length; i++) {
            Component c = child[i];
            if (c instanceof ContentPanel) {
                JPanel jp = (JPanel) c;
                Rectangle r = jp.getBounds();
                int h = jp.getHeight();
                int y = r.y;
                if (align == 1) {
                    y = (pageHeight - h) / 2;
                } else if (align == 2) {
                    y = pageHeight - h;
                } else if (align == 0)
                    y = 0;
                r.y = y;
                jp.setBounds(r);
            }
        }

    }
}
