/*
 * Shows and prints one page from a PageBuilder as a Swing panel. The constructor places a white
 * inner panel at the imageable origin, two pixels larger than the imageable area. create fills
 * that panel with a ContentPanel showing the page's DataList, and painting attaches it to this
 * panel under the current scale. setAlign and setVAlign move the ContentPanel inside the content
 * area, so they only have an effect after create. Printing renders the panel with printAll.
 */
package com.valtavan.ide.dwx.print;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.ide.dwx.control.edit.ContentPanel;
import com.valtavan.ide.dwx.control.edit.DwxControl;
import com.valtavan.ide.dwx.control.edit.EditControl;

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

public class PrintPage extends JPanel implements Printable {

	JPanel pagesPanel;

	/**
	 * 内容的宽高
	 *
	 */
	private int contentHeight;

	private int contentWidth;

	boolean isCreated = false;

	private int pageNo;

	/**
	 * 所依赖的PageBuilder
	 */
	private PageBuilder builder;

	private PageFormat pageFormat;

	private int imageableX, imageableY;

	private double scale = 1;

	public PrintPage(PageBuilder pb, PageFormat pf, int pageNo) {
		super();
		pageFormat = pf;
		builder = pb;
		this.pageNo = pageNo;

		imageableX = (int) pf.getImageableX();
		//如果打印边距为0，就改为1
		imageableY = (int) pf.getImageableY();
		if(imageableY == 0){
			imageableY = 1;
		}
		contentWidth = (int) pf.getImageableWidth() + 2;
		contentHeight = (int) pf.getImageableHeight() + 2;
				
		pagesPanel = new JPanel(null);
		pagesPanel.setBackground(Color.white);
		pagesPanel.setBounds(imageableX, imageableY, contentWidth, contentHeight);
		
		setBackground(Color.white);
		setPreferredSize(new Dimension((int) pf.getWidth() + 1, (int) pf.getHeight() + 1));
		setLayout(null);
	}
	
	public void create() throws Exception{
        // Fetching the page also moves the builder's current page index to this page, and the
        // builder must not have been cleared by dispose.
        DataList dl = builder.getDataList(pageNo);
        DwxControl ctrl = new EditControl(dl.getRowCount(), dl.getColCount(), false);
        ctrl.setDataList(dl);
		JPanel cp = new ContentPanel(dl, 1,
                dl.getRowCount(),
                1, (short) dl.getColCount(), false, false, ctrl, false,
                null, null, null, 1, true);
        cp.setBounds(0, 0, contentWidth, contentHeight);
        pagesPanel.add(cp);
        isCreated = true;
	}
	
	public void dispose(){
		builder = null;
	}
	
	/**
	 * Returns the page size times scale plus one pixel, so setScale changes the size reported to
	 * layouts.
	 */
	public Dimension getPreferredSize(){
		return new Dimension((int) (pageFormat.getWidth() * scale) + 1, (int) (pageFormat.getHeight() * scale) + 1);
	}
	
	public double getScale(){
		return scale;
	}
	
	public void paintComponent(Graphics g) {
		// The clear uses the unscaled page size because it runs before the scale is applied.
		g.clearRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
		Graphics2D g2 = (Graphics2D) g;
		g2.scale(scale, scale);

		g2.setColor(Color.white);
		g2.fillRect(0, 0, (int) pageFormat.getWidth() + 1, (int) pageFormat.getHeight() + 1);
		// The inner panel is attached on paint, not in the constructor.
		this.add(pagesPanel);
	}

	/**
	 * 是否打印，0为打印
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// pf and pageIndex are ignored and PAGE_EXISTS is always returned, so the caller of the
		// print job must limit how many indices it asks for.
		printAll(g);
		return Printable.PAGE_EXISTS;
	}

	public void setAlign(byte align) {
		Component [] child = pagesPanel.getComponents();
		for (int i = 0; i < child.length; i++) {
			Component c = child[i];
			if (c instanceof ContentPanel) {
				JPanel jp = (JPanel) c;
				Rectangle r = jp.getBounds();
				int w = (int) jp.getPreferredSize().getWidth();
				int x = r.x;
				// 1 centres, 2 right-aligns and 0 left-aligns, and any other value keeps x. A
				// content width of 502 and a preferred width of 400 give x 51, and a panel wider
				// than the content area gets a negative x.
				if (align == 1) {
					x = (contentWidth - w) / 2;
				} else if (align == 2) {
					x = contentWidth - w;
				}else if(align == 0){
					x = 0;
				}
				r.x = x;
				jp.setBounds(r);
			}
		}
	}
	
	public void setScale(double newScale){
		scale = newScale;
	}
	
	public void setVAlign(byte align) {
		Component [] child = pagesPanel.getComponents();
		for (int i = 0; i < child.length; i++) {
			Component c = child[i];
			if (c instanceof ContentPanel) {
				JPanel jp = (JPanel) c;
				Rectangle r = jp.getBounds();
				int h = (int) jp.getPreferredSize().getHeight();
				int y = r.y;
				// Uses the same codes as setAlign, applied to the vertical position and the
				// preferred height.
				if (align == 1) {
					y = (contentHeight - h) / 2;
				} else if (align == 2) {
					y = contentHeight - h;
				}else if(align == 0){
					y = 0;
				}
				r.y = y;
				jp.setBounds(r);
			}
		}
	}
}
