package com.valtavan.dm.print;

import com.valtavan.ide.olap.dm.control.ContentPanel;
import com.valtavan.olap.model.CellSetEx;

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
 * Used to set page data, it represents information in one page.
 */
public class PrintPage extends JPanel implements Printable{
    /**
     * PageBuilder
     */
    private PageBuilder pageBuilder;

    /**
     * Page format object
     */
    private PageFormat pageFormat;
    /**
     * The current page no.
     */
    private int pageNo;

    /**
     * The content start point x, in point(1/72 inch)
     */
    private int pagesX;

    /**
     * The content start point y, in point(1/72 inch)
     */
    private int pagesY;

    /**
     * Pages Panel
     */
    JPanel pagesPanel;

    /**
     * Specifies whether it creates swing component
     */
    boolean isCreated;

    /**
     * Be used to set page scale to zoom page size
     */
    private double scale=1.0;

    /**
     * The current page height at zoom = 100%
     */
    private int pageHeight;

    /**
     * The current page width at zoom = 100%
     */
    private int pageWidth;

    /**
     * Constructor of PrintPage
     * @param pb pb
     * @param pf pf
     * @param pageNo pageNo
     */
    public PrintPage(PageBuilder pb, PageFormat pf, int pageNo){
        // Offsets and sizes are truncated to whole points. A zero top offset is raised to 1, and
        // the content panel is made 2 points larger than the imageable area in each direction.
        isCreated = false;
        this.pageFormat = pf;
        this.pageBuilder = pb;
        this.pageNo = pageNo;
        pagesX = (int)pf.getImageableX();
        pagesY = (int)pf.getImageableY();
        if(pagesY==0)pagesY=1;
        pageWidth = (int)pf.getImageableWidth()+2;
        pageHeight = (int)pf.getImageableHeight()+2;
        pagesPanel = new JPanel(null);

        pagesPanel.setBackground(Color.white);
        pagesPanel.setBounds(pagesX,pagesY,pageWidth,pageHeight);

        setBackground(Color.white);
        setPreferredSize(new Dimension((int)pf.getWidth()+1,(int)pf.getHeight()+1));
        setLayout(null);
    }

    /**
     * Create swing component to print grid
     * @throws Exception Exception
     */
    public void create() throws Exception{
        CellSetEx cse = pageBuilder.getPage(pageNo);
        JPanel page;
        page = new ContentPanel(cse,1, cse.getRowCount(), 1,(short) cse.getColCount(), false,false, null, false,null,null, null, 1,true);

        // The grid starts at the panel origin; setAlign and setVAlign later move it within
        // pageWidth and pageHeight.
        page.setBounds(0,0,pageWidth,pageHeight);
        pagesPanel.add(page);

         isCreated = true;
    }

    /**
     * Release resources
     */
    public void dispose() {
        // Calling create after this throws NullPointerException, because create dereferences
        // pageBuilder.
        pageBuilder = null;
    }

    public Dimension getPreferredSize(){
       // This is the scaled page size, with 1 added to cover the truncation to int.
       return new Dimension((int)(pageFormat.getWidth()*scale)+1,(int)(pageFormat.getHeight()*scale)+1);
    }

    /**
     * Get page scale
     * @return
     */
    public double getScale(){
        return scale;
    }

    /**
     * Paint component
     * @param g Graphics
     */
    public void paintComponent(Graphics g){

        // The clear runs before the scale is applied, so it uses unscaled coordinates; the white
        // fill that follows is scaled.
        g.clearRect(0, 0, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
        Graphics2D g2 = (Graphics2D) g;
        g2.scale(scale, scale);
        g2.setColor(Color.white);
        g2.fillRect(0,0,(int)pageFormat.getWidth()+1,(int)pageFormat.getHeight()+1);

            add(pagesPanel);
      
    }

    /**
     * Print page
     * @param g Graphics
     * @param pf PageFormat
     * @param pageIndex int
     * @return int
     * @throws PrinterException
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException{
        // The page format and index are ignored and PAGE_EXISTS is always returned, so the caller
        // must limit how many pages it asks for.
        printAll(g);
        return PAGE_EXISTS;
    }

    /**
     * Set horizontal align
     * @param align byte
     */
    public void setAlign(byte align){
        Component[] child = pagesPanel.getComponents();
        for(int i=0;i<child.length;i++){
            Component c = child[i];
            // Only ContentPanel children are moved; other children keep their bounds.
            if(c instanceof ContentPanel){
                JPanel jp = (JPanel)c;
                Rectangle r = jp.getBounds();
                int w = jp.getPreferredSize().width;
                int x = r.x;
                // The grid's size is its preferred size; its bounds span the whole page (see create).
                // Uses integer division: with pageWidth 489 and a grid 300 wide, x is 94. A grid
                // wider than the page gets a negative x, and an unknown align keeps the current x.
                if(align==PrintSetup.HALIGN_CENTER){

                    x = (pageWidth-w)/2;
                }else if(align==PrintSetup.HALIGN_RIGHT){

                    x = pageWidth-w;
                 }else if(align==PrintSetup.HALIGN_LEFT){

                    x = 0;
                }
                r.x = x;
                jp.setBounds(r);
            }
        }
    }

    /**
     * Set page scale
     * @param newScale double
     */
    public void setScale(double newScale) {
        this.scale = newScale;
    }

    /**
     * Set vertical align
     * @param align byte
     */
    public void setVAlign(byte align){
        Component[] child = pagesPanel.getComponents();
        for(int i=0;i<child.length;i++){
            Component c = child[i];
            if(c instanceof ContentPanel){
                JPanel jp = (JPanel)c;
                Rectangle r = jp.getBounds();
                int h = jp.getPreferredSize().height;
                int y = r.y;
                // Applies the same rule vertically, and an unknown align keeps the current y.
                if(align==PrintSetup.VALIGN_CENTER){

                    y = (pageHeight-h)/2;
                }else if(align==PrintSetup.VALIGN_BOTTOM){

                    y = pageHeight-h;
                 }else if(align==PrintSetup.VALIGN_TOP){

                    y = 0;
                }
                r.y = y;
                jp.setBounds(r);
            }
        }
    }
}
