/*
 * Shows and prints one page built by PageBuilderCalc. create fetches that page's cell set, wraps
 * it in an EditControl and a ContentPanel, and adds the panel to pagesPanel, which is placed at
 * the imageable origin. paintComponent clears the page, fills it white and attaches pagesPanel as
 * a child, and print renders the component through printAll. setAlign and setVAlign move only
 * ContentPanel children inside pagesPanel, so they have an effect only after create.
 */
package com.valtavan.ide.gex2.print;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.ide.gex2.GVGex;
import com.valtavan.ide.gex2.SheetGex;
import com.valtavan.ide.gex2.control.ContentPanel;
import com.valtavan.ide.gex2.control.EditControl;
import com.valtavan.ide.gex2.control.GexControl;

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

public class PrintPageCalc extends JPanel implements Printable {

	JPanel pagesPanel;

	private PageBuilderCalc pageBuilder;
	private PageFormat pageFormat;

	boolean isCreated = false;
	private int pageNo;
	private int pageWidth;
	private int pageHeight;
	private int imageableX, imageableY;
	private double scale = 1;

	public PrintPageCalc(PageBuilderCalc pb, PageFormat pf, int pageNo) {
		pageFormat = pf;
		pageBuilder = pb;
		this.pageNo = pageNo;
		imageableX = (int) pf.getImageableX();
		imageableY = (int) pf.getImageableY();
		// A top offset of 0 is replaced by 1.
		if (imageableY == 0)
			imageableY = 1;
		// Two extra pixels are added to the imageable width and height.
		pageWidth = (int) pf.getImageableWidth() + 2;
		pageHeight = (int) pf.getImageableHeight() + 2;
		pagesPanel = new JPanel(null);
		pagesPanel.setBackground(Color.white);
		pagesPanel.setBounds(imageableX, imageableY, pageWidth, pageHeight);
		setBackground(Color.white);
		setPreferredSize(new Dimension((int) pf.getWidth() + 1, (int) pf.getHeight() + 1));
		setLayout(null);
	}

	/**
	 * 生成打印预览报表的JPanels
	 */
	public void create() throws Exception {
		// The builder must already hold its pages, for example through getPageCount. This call
		// also makes pageNo the builder's current page.
		CalcCellSet cse = pageBuilder.getPage(pageNo);
		GexControl ctrl = new EditControl(cse.getRowCount(), cse.getColCount(), false);
		ctrl.setContext(((SheetGex) GVGex.appSheet).getContext());
		ctrl.setCellSet(cse);
		JPanel page = new ContentPanel(cse, 1, cse.getRowCount(), (short) 1, (short) cse.getColCount(), false,
				false, ctrl, false, null, null, null,1, true);
		page.setBounds(0, 0, pageWidth, pageHeight);
		pagesPanel.add(page);
		isCreated = true;
	}

	public void dispose() {
		pageBuilder = null;
	}

	public Dimension getPreferredSize() {
		// Example: a 595-wide page at scale 0.5 gives (int) 297.5 + 1 = 298.
		return new Dimension((int) (pageFormat.getWidth() * scale) + 1, (int) (pageFormat.getHeight() * scale) + 1);
	}

	public double getScale() {
		return scale;
	}

	/**
	 * 重写组件的paintComponent,显示打印预览
	 * 
	 * @param g
	 *            Graphics
	 */
	public void paintComponent(Graphics g) {
		g.clearRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
		Graphics2D g2 = (Graphics2D) g;
		g2.scale(scale, scale);
		g2.setColor(Color.white);
		g2.fillRect(0, 0, (int) pageFormat.getWidth() + 1, (int) pageFormat.getHeight() + 1);
		// pagesPanel is attached during painting, so Swing draws it as a child after this method
		// returns.
		add(pagesPanel);

	}

	/**
	 * 实现Printable接口 调用printAll打印本页面
	 * 
	 * @param g
	 *            Graphics
	 * @param pf
	 *            PageFormat
	 * @param pageIndex
	 *            int
	 * @return int
	 * @throws PrinterException
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		printAll(g);
		// Returns 0, the value of Printable.PAGE_EXISTS, whatever pageIndex is.
		return 0;
	}

	public void setAlign(byte align) {
		Component[] child = pagesPanel.getComponents();
		for (int i = 0; i < child.length; i++) {
			Component c = child[i];
			if (c instanceof ContentPanel) {// 只调整网格内容页的坐标
				JPanel jp = (JPanel) c;
				Rectangle r = jp.getBounds();
				int w = (int) jp.getPreferredSize().getWidth();
				int x = r.x;
				// Codes 1 center, 2 right and 0 left; any other value keeps the current x.
				// Example: pageWidth 600 and a content width of 400 centre at x = 100.
				if (align == 1) { // center
					x = (pageWidth - w) / 2;

				} else if (align == 2) { // right
					x = pageWidth - w;

				} else if (align == 0) { // left
					x = 0;
				}
				r.x = x;
				jp.setBounds(r);
			}
		}
	}

	public void setScale(double newScale) {
		// Only stores the factor; getPreferredSize and paintComponent apply it on their next call.
		scale = newScale;
	}

	public void setVAlign(byte align) {
		Component[] child = pagesPanel.getComponents();
		for (int i = 0; i < child.length; i++) {
			Component c = child[i];
			if (c instanceof ContentPanel) {// 只调整网格内容页的坐标
				JPanel jp = (JPanel) c;
				Rectangle r = jp.getBounds();
				int h = (int) jp.getPreferredSize().getHeight();
				int y = r.y;
				// Codes 1 middle, 2 bottom and 0 top; any other value keeps the current y.
				if (align == 1) { // middle
					y = (pageHeight - h) / 2;

				} else if (align == 2) { // bottom
					y = pageHeight - h;

				} else if (align == 0) { // top
					y = 0;
				}
				r.y = y;
				jp.setBounds(r);
			}
		}
	}

}
