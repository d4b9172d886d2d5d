/*
 * Turns calculated reports into an RTF document through the iText RTF writer, with one table per
 * output page. Callers queue IReport or PageBuilder objects through export and then call a saveTo
 * overload. saveTo(Document) checks the license and sizes the page from the first queued item. It
 * then expands each PageBuilder into its pages, keeping a parallel list of page formats, and adds
 * one table per page built by buildTable. buildTable picks a text, rich-text, nested-table or
 * image cell for each report cell by its type, then styles it through applyCellStyle and
 * createBorders. The page size and margin fields are shared, and setPageSizeFrom, applyFormat and
 * buildTable all read or write them.
 */
package com.view.word;

import com.lowagie.text.Anchor;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorder;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;
import com.ixbeto.base4.resources.DataSetMessage;
import com.ixbeto.base4.resources.EngineMessage;
import com.ixbeto.base4.resources.MessageManager;
import com.ixbeto.base4.tool.GM;
import com.ixbeto.base4.util.ImageUtils;
import com.ixbeto.base4.util.Logger;
import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.control.ControlUtils;
import com.ixbeto.report4.control.LeanLine;
import com.ixbeto.report4.model.NormalCell;
import com.ixbeto.report4.model.engine.ExtCellSet;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.Engine;
import com.ixbeto.report4.usermodel.ExportConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.usermodel.IRowCell;
import com.ixbeto.report4.usermodel.PageBuilder;
import com.ixbeto.report4.usermodel.PagerInfo;
import com.ixbeto.report4.usermodel.PrintSetup;
import com.ixbeto.report4.usermodel.dmgraph.DMImageValue;
import com.ixbeto.report4.usermodel.graph.ImageValue;
import com.ixbeto.report4.util.ReportParser;
import com.ixbeto.report4.util.ReportUtils;
import com.ixbeto.report4.util.RichTextUtil;
import com.valtavan.cellset.common.RichTextElement;
import com.valtavan.cellset.common.RichTextLine;

import java.awt.Color;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Holds the export queue and the current page geometry in points. The queue stays across saveTo
 * calls until clear is called.
 */
public class WordReport {
	
	/**
	 * Current page rectangle, size and margins in PageFormat points. saveTo(Document) seeds them
	 * from the first page, applyFormat replaces them when a later page needs another size, and
	 * buildTable divides by the printable width they leave.
	 */
	private Rectangle pageRect;
	private int pageWidth;
	private int pageHeight;
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	/**
	 * Lookup checked by getFontCharset before it scans the font name; hits are stored as strings
	 * and parsed on each use.
	 */
	private Map charsetCache = new HashMap();
	
	// words info
	private ArrayList pages = null;
	/**
	 * Filled by saveTo(Document) with one IReport per output page, in output order, with each
	 * PageBuilder replaced by its pages.
	 */
	private ArrayList expandedPages = null;
	/**
	 * Runs parallel to expandedPages. Each entry is null, a PageFormat or a PagerInfo, and it is
	 * compared by identity with the first page's format to decide whether the page size may
	 * switch.
	 */
	private ArrayList pageFormats = null;
	
	private boolean flag;
	// 纸张改变时的换页,放于下次add
	private boolean pageBreakPending = false;
	
	
	/**
	 * buildTable compares this with image bytes at indices 1 to 3 only.
	 */
	public static final int[] PNGID = {137,80,78,71,13,10,26,10};
	public static final int BORDER_NONE = 1;
	public static final int BORDER_DOTTED = 2;
	public static final int BORDER_DASHED = 3;
	public static final int BORDER_SINGLE = 4;
	public static final int BORDER_DOUBLE = 5;
	public static final int BORDER_DOTDOT = 6;
	
	// word书写的最大值 ,可以书写长宽不超过1584的Word
	public static final int MAX_SIZE = 1584;
	
	private Document document;
	
	/**
	 * Queues a report as a single output page. The list is created on first use and keeps call
	 * order, so a report queued twice is exported twice.
	 */
	public void export(IReport report) {
		if (pages == null){
			pages = new ArrayList(4);
		}
		pages.add(report);
	}
	/**
	 * 导出
	 * @param pb
	 */
	public void export(PageBuilder pb){
		// Queues a page builder; saveTo later expands it into all of its pages, and each of those
		// pages shares the builder's PagerInfo.
		if (pages == null){
			pages = new ArrayList(4);
		}
		pages.add(pb);
	}
	
	/**
	 * 清空页
	 */
	public void clear(){
		// Drops the whole queue, so the next saveTo throws "No export report defined!!" until
		// something is exported again.
		pages = null;
	}
	
	/**
	 * 导出为Word格式
	 * @param os 输出流
	 */
	public void saveTo(OutputStream os) {
		// Export goes ahead only with a license that is present, export-enabled and unexpired.
		// Even then, one of three things must hold: the forceExport system property is "true", the
		// license type is non-zero, or checkDog succeeds. Otherwise a localized ReportError is
		// thrown before anything is written.
		ExtCellSet lc = ExtCellSet.get();
		if (lc != null && lc.getExportEnabled() && lc.checkExpiration()) {
			String forceExport = System.getProperty("forceExport");
			if ((forceExport != null && forceExport.equalsIgnoreCase("true"))
					|| lc.getType() != 0 || ExtCellSet.checkDog()) {

			} else {
				MessageManager mm = DataSetMessage.get();
				throw new ReportError(mm.getMessage("error.noDog"));
			}
		} else {
			MessageManager mm = DataSetMessage.get();
			throw new ReportError(mm.getMessage("error.licenceError"));
		}

		if (pages == null || pages.size() < 1){
			throw new ReportError("No export report defined!!");
		}

		// The document starts from whatever geometry the fields hold now; saveTo(Document) resets
		// the size and margins from the first queued page before the first table is added.
		Document document = new Document(pageRect, marginLeft, marginRight, marginTop, marginBottom);
		try {
		    // The writer is attached before open so the content goes to os. ReportError passes
		    // through unwrapped, other exceptions are wrapped, and the finally block closes the
		    // document if it is still open.
		    RtfWriter2.getInstance(document, os);
		    document.open();
			saveTo(document);
		}catch (ReportError re){
			throw re;
		}catch (Exception e){
			throw new ReportError(e.getMessage(), e);
		}finally{
			if (document.isOpen()){
				try {
					document.close();
				}catch (Exception e){
					throw new ReportError(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * 导出为RTF格式
	 * @param fileName 文件名
	 */
	public void saveTo(String fileName) {
		// Opens the file, delegates to saveTo(OutputStream) and always closes the stream; I/O
		// failures become a ReportError that carries only the message.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			saveTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ReportError(e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new ReportError(e.getMessage());
				}
				
			}
		}
	}
	/**
	 * 导出
	 * @param document
	 */
	public void saveTo(Document document) {
		// The same license check runs here too, so a caller that passes its own Document is
		// checked as well.
		ExtCellSet lc = ExtCellSet.get();
		if (lc != null && lc.getExportEnabled() && lc.checkExpiration()) {
			String forceExport = System.getProperty("forceExport");
			if ((forceExport != null && forceExport.equalsIgnoreCase("true"))
					|| lc.getType() != 0 || ExtCellSet.checkDog()) {

			} else {
				MessageManager mm = DataSetMessage.get();
				throw new ReportError(mm.getMessage("error.noDog"));
			}
		} else {
			MessageManager mm = DataSetMessage.get();
			throw new ReportError(mm.getMessage("error.licenceError"));
		}

		if (pages == null || pages.size() < 1){
			throw new ReportError("No export report defined!!");
		}

		// thisFormat remembers the first page's format object; a later page whose format is this
		// same object keeps the current page size.
		Object pg1,thisFormat = null;
		pg1 = pages.get(0);
		if (pg1 instanceof IReport){
				IReport rpg1 = (IReport)pg1;
				PrintSetup ps1 = rpg1.getPrintSetup();
				if (ps1!=null){
					PagerInfo pi1 = new PagerInfo(ps1);
					// For a report, the page starts from its print setup and is enlarged below
					// when the laid-out report plus margins does not fit.
					if (pi1!=null) setPageSizeFrom(pi1);
					thisFormat = pi1;
					ReportParser rps = new ReportParser(rpg1);
					// The height adds the top and bottom margins plus 25 points. Both sums are
					// capped at MAX_SIZE, and an error naming page "1" is logged. Example: a
					// 1500-point report with 36-point margins gives 1597, which is cut to 1584.
					int maxH = rps.getReportHeight()+marginTop+marginBottom+25;
					if (maxH>MAX_SIZE){
						maxH = MAX_SIZE;
						MessageManager mm = DataSetMessage.get();
						Logger.error(mm.getMessage("word.OutOfHeight","1"));
					}
				    int maxW = rps.getReportWidth()+marginLeft+marginRight;
					if(maxW>MAX_SIZE){
						maxW = MAX_SIZE;
						MessageManager mm = DataSetMessage.get();
						Logger.error(mm.getMessage("word.OutOfWidth","1"));
					}
					// Each dimension keeps the larger of paper and content. applyPaperSize then
					// writes the result into a fresh PagerInfo, and the fields are reread from its
					// PageFormat so they match the paper that was actually set.
					if (pageWidth<maxW || pageHeight<maxH){
					    pageWidth = maxW>pageWidth?maxW:pageWidth;	
					    pageHeight = maxH>pageHeight?maxH:pageHeight;
					    PagerInfo piNew = new PagerInfo(ps1);
					    applyPaperSize(piNew,pageWidth,pageHeight);
					    thisFormat = piNew;
					    pageWidth = (int) piNew.getPageFormat().getWidth();
						pageHeight = (int) piNew.getPageFormat().getHeight();
					    pageRect = new Rectangle(0,0,pageWidth,pageHeight);
					}
				}
		}else if (pg1 instanceof PageBuilder){
				// A builder's pages use its PagerInfo as is, with no overflow check.
				PageBuilder ppg1 = (PageBuilder)pg1;
				PagerInfo pi1 = ppg1.getPagerInfo();
				thisFormat = pi1;
				if (pi1!=null) setPageSizeFrom(pi1);
		}
		

		// With no document, the method stops after computing the geometry: the fields are updated
		// but nothing is written.
		if (document == null){
			return;
		}else{
			if (!document.isOpen()){
				document.open();
			}
		}	
		// Snapshot of the first page's geometry. applyFormat may overwrite the fields while later
		// pages are added, and page 0 must still use these values.
		Rectangle recto = this.pageRect;
		int lefto = this.marginLeft;
		int righto = this.marginRight;
		int topo = this.marginTop;
		int bottomo = this.marginBottom;
		
		try {
			int size = pages.size();
			expandedPages = new ArrayList(4);
			pageFormats = new ArrayList(4);
            
			// This first pass flattens the queue into expandedPages and fills pageFormats index
			// for index.
			for (int page = 0; page < size; page++) {
				Object thisPage = pages.get(page);
				
			   // 拆分pages，分别导出成Word
				if (thisPage instanceof IReport){
				    expandedPages.add(thisPage);
				    
				    
				    // Only the first queued report reuses the possibly enlarged thisFormat. Every
				    // other report measures its own print setup the same way and names its queue
				    // index in the overflow log.
				    if (page == 0){ //第一个							    	
				    	pageFormats.add(thisFormat);
				    }else{ //其余页根据每个报表的打印设置来
				    	PrintSetup ps = ((IReport)thisPage).getPrintSetup();
				    	if (ps == null){
				    		pageFormats.add(null);
				    	}else{
				    		PagerInfo pi = new PagerInfo(ps);
					    	PageFormat pf = pi.getPageFormat();
					    	if (pf == null){
							   pageFormats.add(pf);	
					    	}else{
					    		ReportParser rps = new ReportParser((IReport)thisPage);
						    	int maxH = rps.getReportHeight()+marginTop+marginBottom+25;
								if (maxH>MAX_SIZE){
									maxH = MAX_SIZE;
									MessageManager mm = DataSetMessage.get();
									Logger.error(mm.getMessage("word.OutOfHeight",Integer.toString(page)));
								}
						        int maxW = rps.getReportWidth()+marginLeft+marginRight;
									if(maxW>MAX_SIZE){
									maxW = MAX_SIZE;
									MessageManager mm = DataSetMessage.get();
									Logger.error(mm.getMessage("word.OutOfWidth",Integer.toString(page)));
								}							
								// A report that fits keeps its PageFormat, and one that overflows
								// gets an enlarged PagerInfo. Example: a 595 by 842 page whose
								// content needs 700 points of width becomes 700 by 842 before
								// conversion.
								if (pf.getWidth()<maxW || pf.getHeight()<maxH){
									int pageW = maxW>pf.getWidth()?maxW:(int)pf.getWidth();
									int pageH = maxH>pf.getHeight()?maxH:(int)pf.getHeight();
									pi = new PagerInfo(ps);
									applyPaperSize(pi,pageW,pageH);
									pageFormats.add(pi);
								}else{
									pageFormats.add(pf);
								}
					    	}
				    	}
				    			    	
				    }
				}else if (thisPage instanceof PageBuilder){
                    // Pages are numbered from 1. They all share one PagerInfo object, so moving
                    // between two pages of the same builder never triggers a size switch.
                    PageBuilder thisPb = (PageBuilder)thisPage;
                    int count = thisPb.getPageCount();
                    PagerInfo pi = thisPb.getPagerInfo();
                    for (int j=1;j<=count;j++){
                    	IReport thisRpt = thisPb.getPage(j);
                    	expandedPages.add(thisRpt);
                    	pageFormats.add(pi);
                    }
				}
			}
			
			// This second pass builds one table per expanded page. size now counts output pages,
			// and it is reused below for {NUMPAGES}.
			size = expandedPages.size();
			for (int page = 0; page < size; page++) {
 				IReport thisRpt = (IReport)expandedPages.get(page);
				Table t = buildTable(thisRpt);
				// The export-config alignment overrides the print-setup alignment that buildTable
				// already set; only left and right are applied here.
				ExportConfig ec = thisRpt.getExportConfig();
				if(ec!=null){
				  if (ec.getWordAlignment() == ExportConfig.ALIGN_LEFT){
				  		t.setAlignment(Table.ALIGN_LEFT);
				  }else if(ec.getWordAlignment() == ExportConfig.ALIGN_RIGHT){
				  		t.setAlignment(Table.ALIGN_RIGHT);
				  }
		        }
				// Page 0 takes the snapshot geometry instead of a new page, and every later table
				// starts on a new page.
				if (page > 0) {
					document.newPage();
				}else{
					document.setPageSize(recto);
				    document.setMargins(lefto,righto,topo,bottomo);
				}
				// The last table never looks ahead, because no page follows it.
				if (page==(size - 1)){
						   document.add(t);
				}else{
					// A switch happens only when the next format is non-null, is a different
					// object from the first page's format, and applyFormat finds a different size
					// or margin. The new rectangle and margins then take effect at the next page.
					Object nextFormat = pageFormats.get(page+1);					
					if (nextFormat==null || nextFormat == thisFormat ){
						document.add(t);
					}else{
						// applyFormat returns false only after it has changed the fields, so the
						// document's size and margins are updated before this table is added.
						if (!applyFormat(nextFormat)){
							pageRect = new Rectangle(0, 0, pageWidth, pageHeight);
							document.setPageSize(pageRect);
							document.setMargins(marginLeft,marginRight,marginTop,marginBottom);
							document.add(t);
						}else{
							document.add(t);
						}
					}
				}
			}
			//页脚区域
			IReport pageCS = (IReport)expandedPages.get(0);
			// Footer text comes only from the first output page. buildTable leaves rows of type
			// -92 out of the table of any page whose config has this option on.
			ExportConfig ec = pageCS.getExportConfig();
			if(ec!=null){
				if(ec.getToWordFooterArea()){
					
					ReportParser pageParser = new ReportParser(pageCS);
					int tableRows = pageParser.getRowCount();
					int tableCols = pageParser.getColCount();
					INormalCell cell;
					String allValue = "";
					int rowHeight = 12;
					INormalCell footCell = null;
					for (int row = 1; row <= tableRows; row++) {
						IRowCell rowCell = pageCS.getRowCell(row);
						if (rowCell.getRowType() == -92) {
							for (short col = 1; col <= tableCols; col++) {
								// Only the first cell of a merge is read, so merged text is not
								// repeated.
								if (pageParser.isMerged(row, col) && !pageParser.isMergedFirstCell(row, col, false)){
								    continue;
								}
								cell = pageParser.getCell(row, col);
                                int cellType = cell.getCellType();
								byte lean = cell.getDiagonalStyle();
							    // Text cells with diagonal style 80 and type -64 or -59
							    // contribute. Their texts are concatenated in row-then-column
							    // order across all footer rows.
							    if (lean==80 && (cellType == -64 || cellType == -59)){
									String celltxt = "";
									celltxt = ControlUtils.getCellText(pageParser.getReport(),row,col,false);
									if (celltxt!=null && !celltxt.equals("")){
									   allValue += celltxt;
									   // The first non-empty cell supplies the font and row
									   // height. A later cell holding {PAGE} or {NUMPAGES} takes
									   // over, and the last such cell wins.
									   if (footCell==null){
										   footCell = cell;
										   rowHeight = pageParser.getRowHeight(row);
									   }
                                       if(celltxt.indexOf("{PAGE}")>-1||celltxt.indexOf("{NUMPAGES}")>-1){
                                    	   footCell = cell;
                                    	   rowHeight = pageParser.getRowHeight(row);
                                       }
									}
								}
							}
						}
					}
					if (footCell != null) {
						// {NUMPAGES} becomes the number of output pages, and the first {PAGE}
						// splits the text into the phrases that HeaderFooter places before and
						// after the page number. Example: "Page {PAGE} of {NUMPAGES}" over 3 pages
						// gives "Page " and " of 3".
						allValue = allValue.replace("{NUMPAGES}", size+"");
 						int pageIndex = allValue.indexOf("{PAGE}");
						String sub1 = "";
						String sub2 = "";
						if (pageIndex == -1){
							sub1 = allValue;
						}else{
							sub1 = allValue.substring(0,pageIndex);
							// Skips the six characters of {PAGE}; a second {PAGE} stays in sub2 as
							// literal text.
							sub2 = allValue.substring(pageIndex+6);
						}
						Phrase ph1 = createTextPhrase(pageCS,footCell,rowHeight,sub1 );
						Phrase ph2 = createTextPhrase(pageCS,footCell,rowHeight,sub2 );
						HeaderFooter hf = new HeaderFooter(ph1, ph2);
						// Footer alignment follows the chosen cell: -48 gives left, -46 gives
						// right, and anything else is centered.
						if (footCell.getHAlign() == -48){
							hf.setAlignment(Element.ALIGN_LEFT);
						}else if (footCell.getHAlign() == -46){
							hf.setAlignment(Element.ALIGN_RIGHT);
						}else{
							hf.setAlignment(Element.ALIGN_CENTER);
						}
						document.setFooter(hf);
					}
					
				}
			}
			// Add License Error Message
			String verMessage="";
			// For license versions 20 and 21, the footer is replaced by a grey, bold, 11-point,
			// left-aligned notice, even if a report footer was set above. The notice text is the
			// license prompt, or the pdfreport.demo1 or demo2 message when the prompt is null. lc
			// cannot be null here, because the license check would have thrown.
			if (lc.getVersion() == 20
					|| lc.getVersion() == 21) {
				verMessage = lc.getPrompt();
				MessageManager mm = EngineMessage.get();
				if (!GM.isValidString(verMessage)){					
					if (lc.getVersion() == 20){
					   verMessage = mm.getMessage("pdfreport.demo1");	
					}else
					   verMessage = mm.getMessage("pdfreport.demo2");
				}

				if (lc.getVersion() == 20) {
					String info = lc.getPrompt();
					if (info == null) {
						info = mm.getMessage("pdfreport.demo1");
					}
					Phrase ph = new Phrase(info);
					ph.font().setSize(11);
					ph.font().setColor(new Color(100, 100, 100));
					ph.font().setStyle(1);
					HeaderFooter hf = new HeaderFooter(ph, false);
					hf.setAlignment(Element.ALIGN_LEFT);
					document.setFooter(hf);
				}else {
					String info = lc.getPrompt();
					if (info == null) {
						info = mm.getMessage("pdfreport.demo2");
					}
					Phrase ph = new Phrase(info);
					ph.font().setSize(11);
					ph.font().setColor(new Color(100, 100, 100));
					ph.font().setStyle(1);
					HeaderFooter hf = new HeaderFooter(ph, false);
					hf.setAlignment(Element.ALIGN_LEFT);
					document.setFooter(hf);
				}
			}
		}catch (ReportError re){
			throw re;
		}catch (Exception e){
			throw new ReportError(e.getMessage(), e);
		}finally{
			// The document is closed here, so the callers in saveTo(OutputStream) find it already
			// closed; a failure to close is rethrown as ReportError.
			if (document.isOpen()){
				try {
					document.close();
				}catch (Exception e){
					throw new ReportError(e.getMessage(), e);
				}
			}
		}
	}
	
	
	/**
	 * Copies a PagerInfo's PageFormat into the geometry fields, truncated to whole points. The
	 * right and bottom margins are what remains after the left or top margin and the imageable
	 * size. Each margin falls back to 5 if its step throws. Example: width 595 with imageable x 72
	 * and width 451 gives left 72 and right 72.
	 */
	private void setPageSizeFrom(PagerInfo pi){
		PageFormat pf = pi.getPageFormat();
		pageWidth = (int) pf.getWidth();
		pageHeight = (int) pf.getHeight();
		pageRect = new Rectangle(0, 0, pageWidth, pageHeight);
		try {
			marginLeft = (int) pf.getImageableX();
		} catch (Exception e) {
			marginLeft = 5;
		}
		try {
			marginRight = (int) (pageWidth - pf.getImageableWidth())
					- marginLeft;
		} catch (Exception e) {
			marginRight = 5;
		}
		try {
			marginTop = (int) pf.getImageableY();
		} catch (Exception e) {
			marginTop = 5;
		}
		try {
			marginBottom = (int) (pageHeight - pf.getImageableHeight())
					- marginTop;
		} catch (Exception e) {
			marginBottom = 5;
		}
	}
	
	/**
	 *  注意单位点    点的实际长度 =   厘米cm   * 72 / 2.54
     *  点的实际长度 =   毫米mm   * 72 / 25.4
     *  点的实际长度 =   英寸inch * 72 / 1
	 * @param pi
	 * @param pageWidth
	 * @param pageHeight
	 */

	private void applyPaperSize(PagerInfo pi,int pageWidth,int pageHeight){
		// Converts the point size to millimetres and adds the PagerInfo's own margins. Example:
		// 595 points is 595 * 25.4 / 72, about 209.9; with margins of 10 and 10, the width passed
		// on is about 229.9. In landscape the two values are swapped.
		float pageW = pageWidth*25.4F/72+pi.getLeftMargin()+pi.getRightMargin();
		float pageH = pageHeight*25.4F/72+pi.getTopMargin()+pi.getBottomMargin();
		if (pi.getOrientation()==PageFormat.PORTRAIT)
		    pi.setPaperSize(pageW,pageH);
		else pi.setPaperSize(pageH,pageW);
	}

	/**
	 * Reads the size and margins from a PageFormat, or from a PagerInfo's PageFormat, using the
	 * same 5-point fallbacks as setPageSizeFrom. It returns true when a PagerInfo has no
	 * PageFormat or the values match the current fields. Otherwise it stores the new values and
	 * returns false, which tells the caller to reset the document's page size and margins.
	 */
	private boolean applyFormat(Object newFmt) {
		int pageW = 0;
		int pageH = 0;
		int leftM = 0;
		int rightM = 0;
		int topM = 0;
		int bottomM = 0;
		if (newFmt instanceof PageFormat){
		   PageFormat pf = (PageFormat)newFmt;
		   if (pf == null) return true;
		   pageW = (int) pf.getWidth();
		   pageH = (int) pf.getHeight();
		   try {
				leftM = (int) pf.getImageableX();
			} catch (Exception e) {
				leftM = 5;
			}
			try {
				rightM = (int) (pf.getWidth() - pf.getImageableWidth())
						- leftM;
			} catch (Exception e) {
				rightM = 5;
			}
			try {
				topM = (int) pf.getImageableY();
			} catch (Exception e) {
				topM = 5;
			}
			try {
				bottomM = (int) (pf.getHeight() - pf.getImageableHeight())
						- topM;
			} catch (Exception e) {
				bottomM = 5;
			}
		}else if (newFmt instanceof PagerInfo){
			PagerInfo pi = (PagerInfo)newFmt;
			PageFormat pf = pi.getPageFormat();
			if (pf == null) return true;
			   pageW = (int) pf.getWidth();			   
			   pageH = (int) pf.getHeight();
			   try {
					leftM = (int) pf.getImageableX();
				} catch (Exception e) {
					leftM = 5;
				}
				try {
					rightM = (int) (pf.getWidth() - pf.getImageableWidth())
							- leftM;
				} catch (Exception e) {
					rightM = 5;
				}
				try {
					topM = (int) pf.getImageableY();
				} catch (Exception e) {
					topM = 5;
				}
				try {
					bottomM = (int) (pf.getHeight() - pf.getImageableHeight())
							- topM;
				} catch (Exception e) {
					bottomM = 5;
				}			
		}
		// All six values must match for the current settings to be kept; a change in a single
		// margin is enough to switch.
		if (pageW == pageWidth && pageH == pageHeight){
			if (leftM == marginLeft && rightM == marginRight && topM == marginTop && bottomM == marginBottom){
				return true;
			}
		}
		
		pageWidth = pageW;
		pageHeight = pageH;
		marginLeft = leftM;
		marginRight = rightM;
		marginTop = topM;
		marginBottom = bottomM;
		return false;
	}
	
	/**
	 * 导出表格为Word报表，这个方法被递归调用了
	 * @param pageCS
	 */

	private Table buildTable(IReport pageCS) throws Exception{
			// Builds one iText Table for a report page and is called again for each nested report
			// cell. Hidden rows and columns are filled like the rest and deleted only at the end,
			// so the addCell indices stay aligned with the report's own numbering.
			ExportConfig ec = pageCS.getExportConfig();
			ReportParser pageParser = new ReportParser(pageCS);
			int tableCols = pageParser.getColCount();
			int tableRows = pageParser.getRowCount();
			INormalCell cell;
			int numPFoot = 0;
			// With the footer option on, rows of type -92 are subtracted from the table size and
			// skipped below, because saveTo(Document) builds the document footer from them.
			if(ec!=null && ec.getToWordFooterArea()){
				for (int row = 1; row <= tableRows; row++) {
					IRowCell rowCell = pageCS.getRowCell(row);
					if (rowCell.getRowType() == -92) {
						numPFoot++;
					}
				}
			}
			Table t = new Table(tableCols,tableRows-numPFoot);
			int tableWidth = pageParser.getReportWidth();
			// Table width as a percentage of the current page's printable width. Example: a
			// 400-point report on a 595-point page with 50-point margins gives 400 * 100 / 495 =
			// 80 after integer division.
			t.setWidth(tableWidth*100/(pageWidth-marginLeft-marginRight));
			// colWidths collects relative widths for setWidths, while deleteRows and deleteCols
			// mark the indices to drop with 1.
			int[] colWidths = new int[tableCols];
            int[] deleteRows = new int[tableRows];
            int[] deleteCols = new int[tableCols];            		
			for (short col = 1; col <= tableCols; col++) {
				int colWidth = pageParser.getColWidth(col);
				colWidths[col-1] = colWidth;				
				for (int row = 1; row <= tableRows; row++) {
					if (ec!=null && ec.getToWordFooterArea()){
						IRowCell rowCell = pageCS.getRowCell(row);
						if (rowCell.getRowType() == -92) {
							continue;
						}
					}
					String cellValue = "";
  		            // 查单元格是否可见
					cell = pageParser.getCell(row,col);
					int rowHeight = pageParser.getRowHeight(row);
			        // iText 2.0.8 writes RTF rows without a height, so the row height is not passed on.
					
			        boolean visibleRow = pageParser.isRowVisible(row);
			        boolean hiddenRow = cell.getRowHidden();
			        boolean visibleCol =  pageParser.isColVisible(col);
			        boolean hiddenCol = cell.getColHidden();
					// For a non-first cell of a merge, its own hidden flags are ignored, so only
					// the parser's row and column visibility, or a zero width, can mark that row
					// or column.
					if (cell.isMerged() && !pageParser.isMergedFirstCell(row, col, true) ){
						hiddenCol = false;
						hiddenRow = false;
					}

					if (visibleRow == false || hiddenRow == true){
						 deleteRows[row-1] = 1;
			   		}
					// A column under 1 point wide is dropped too. One marking cell is enough,
					// because the flags are never cleared.
					if (visibleCol == false || hiddenCol == true || colWidth < 1){
						deleteCols[col-1] = 1;
					}					
					
					RtfCell pcell = new RtfCell();
					
					if (deleteRows[row-1]!=1 && deleteCols[col-1]!=1){
					   // Cells covered by a merge are not added, since the first cell's span
					   // covers them.
					   if (pageParser.isMerged(row, col) && !pageParser.isMergedFirstCell(row, col,false))
					   continue;
					    
					   int colSpan = pageParser.getColSpan(row, col,true);
					   int rowSpan = pageParser.getRowSpan(row, col,true);
					   // When the first visible cell of a merge is not its top-left cell, each
					   // span shrinks by that cell's distance from the merge start. Example: a
					   // span of 4 starting at column 2, seen from column 3, becomes 3.
					   if ((colSpan>1 || rowSpan>1) && !pageParser.isMergedFirstCell(row, col, true)){
						   Area mArea = pageParser.getMergedArea(row,col);
						   colSpan -= (col-mArea.getBeginCol());
						   rowSpan -= (row-mArea.getBeginRow());
					   }					   			   					
					   boolean visible = cell.isVisible();
					   if (visible == true){
				           int cellType = cell.getCellType();
						   byte lean = cell.getDiagonalStyle();						   
						   if (lean==80 && (cellType == -64 || cellType == -59)){
								Paragraph ph = createCellParagraph(pageCS,cell,rowHeight,pageParser,row,col);
								pcell = new RtfCell(ph);
								if (colSpan>1) pcell.setColspan(colSpan);
								if (rowSpan>1) pcell.setRowspan(rowSpan);
								t.addCell(pcell, row-1, col-1);
						   }else if (cellType == -60) { //嵌套
								// A type -60 cell that holds a report is rendered recursively as a
								// nested table; any other value falls back to text.
								Object sub = cell.getValue();
								if (sub instanceof IReport){
									if (pageParser.isCellVisible(row, col)){
                                        Table subTable = buildTable((IReport)sub);
                                        // iText 2.0.8 nests a table by inserting it at a position, without spans.
                                        t.insertTable(subTable, row-1, col-1);
									}
								}else{
									Paragraph ph = createCellParagraph(pageCS,cell,rowHeight,pageParser,row,col);
									pcell = new RtfCell(ph);
									if (colSpan>1) pcell.setColspan(colSpan);
									if (rowSpan>1) pcell.setRowspan(rowSpan);
									t.addCell(pcell, row-1, col-1);
								}								
	 					   }else if(lean==80 &&
								  cellType != -63 && cellType != -62 &&
								  cellType != -61 && cellType != -57 &&
								  cellType != -58 && cellType != -55){
								// Type -56 is rendered as rich text. The source is the NormalCell
								// expression entry 40 when present, otherwise the display value,
								// or the raw value when the display value is null. Each rich line
								// adds one paragraph to the same cell, and with no lines an empty
								// cell is added.
								if (cellType == -56){
                                   pcell = null;                                  	
                                   cellValue = "";
				                   IByteMap expMap = cell.getExpMap();
				                   if (cell instanceof NormalCell && expMap != null && expMap.containsKey((byte) 40)) {
					                  cellValue = (String) expMap.get((byte) 40);
					               }else{
									  if(cell.getDispValue()==null) cellValue = Variant2.toString(cell.getValue());
									  else cellValue = Variant2.toString(cell.getDispValue());
								   }
				                    if (cellValue == null) cellValue = "";
				                   String text = cellValue;
				                   ArrayList rtls = RichTextUtil.getRichTextLineList(
														pageCS, cell, text);
				                    int lCount = rtls == null ? 0 : rtls.size();
									for (int li = 0; li < lCount; li++) {
											RichTextLine rtl = (RichTextLine) rtls.get(li);
											Paragraph ph = createRichParagraph(pageCS, cell, rowHeight,rtl);
											if (ph!=null){
												if (pcell == null){
													pcell = new RtfCell(ph);
												}else{
													pcell.add(ph);
												}
											}
				                    }
				                    if (pcell == null) pcell = new RtfCell();
				                    if (colSpan>1) pcell.setColspan(colSpan);
								    if (rowSpan>1) pcell.setRowspan(rowSpan);
								    t.addCell(pcell, row-1, col-1);   
							   }
                           }else{ 
 									Object imageFile =null;
									            
									// The remaining cells go down the image path. A type -58 cell
									// is rendered to an image of its merged size and turned into
									// bytes by ImageUtils.writeJPEG; a failure only prints the
									// trace.
									if (cellType == -58){
									    // HTML控件导出为图片
										int h = pageParser.getMergedHeight(row,col,false);
										short w = (short)pageParser.getMergedWidth(row,col,false);
										Image img = pageParser.getHTMLCellImage(row,col,1,w,h);
										imageFile = null;
										try {
											
											imageFile = ImageUtils.writeJPEG(ImageUtils.toBufferedImage(img));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
				
									if  (imageFile == null){
										// With still no image, a cell whose diagonal style is not
										// 80 is drawn by LeanLine at the size of its merged area;
										// otherwise the cell value is the image source.
										if (lean != 80) {
											// 带斜线单元格画成斜线图片
											int width = pageParser.getColWidth(col);
											int height = pageParser.getRowHeight(row);
											// The size grows by every following column and row of
											// the merge. Example: a 3 by 2 merge of 40-point
											// columns and 20-point rows gives 120 by 40.
											if (cell.isMerged()){ //处理合并单元格
												 Area area = cell.getMergedArea();
							         			 int mergeCol = area.getEndCol()-area.getBeginCol()+1;
							         			 int mergeRow = area.getEndRow()-area.getBeginRow()+1; 
							         			 for (int i=1;i<mergeCol;i++){
							         				 width += pageParser.getColWidth((short) (col+i));
							         			 }
							         			 for (int i=1;i<mergeRow;i++){
							         				 height += pageParser.getRowHeight(row+i);
							         			 }
											}
											LeanLine leanline = new LeanLine(pageParser, row, col);
											imageFile = leanline.toBytes(width, height);
										} else {
											imageFile = cell.getValue();
										}
									}
									if(imageFile!=null){
										    byte[] value = new byte[1];
										    com.lowagie.text.Image image = null;
											// ImageValue gives its bytes directly, DMImageValue is
											// rendered at the merged cell size, and byte arrays
											// are used as they are. A String, or a failed render,
											// leaves value null, and the cell is left empty.
											if (imageFile instanceof ImageValue) {
												value = ((ImageValue) imageFile).getValue();
											} else if(imageFile instanceof DMImageValue){
												int cellw = pageParser.getMergedWidth(row,col,false);
       			 								int cellh = pageParser.getMergedHeight(row,col,false);
       			 								byte it = ((DMImageValue)imageFile).getImageType();
       			 								// For DMImageValue types 3 and 2, the requested size
       			 								// is enlarged by 4/3. Example: 90 by 60 becomes 120
       			 								// by 80.
       			 								if (it == 3 || it == 2){
       			 									cellw = cellw*4/3;
       			 									cellh = cellh*4/3;
       			 								}
												try {
													value = ((DMImageValue)imageFile).calcImageBytes(null, cellw, cellh);
												} catch (Exception e) {
													e.printStackTrace();
													value = null;
												}
												
											} else if (imageFile instanceof byte[]) {
												value = (byte[]) imageFile;
											} else if (imageFile instanceof String) {
												FileInputStream in = null;
 												try {
													in = new FileInputStream((String) imageFile);
												} catch (Exception e) {
												} finally {
													if (in != null) {
														try {
															in.close();
														} catch (IOException e) {
														}
													}
												}
												value = null;
											}
										    
										    int  dpiX = 72;
									        int  dpiY = 72;
											// dpiX and dpiY start at 72 and are refined per
											// format, judged from the first bytes of a copy of the
											// data.
											if(value!=null){
											  byte[] getBytes = new byte[value.length];
											  System.arraycopy(value,0,getBytes, 0, value.length);
											  
											  if (getBytes[0] == 'G' && getBytes[1] == 'I' && getBytes[2] == 'F' ){
												  ImageIcon ii = new ImageIcon(getBytes);
												  byte[] pngBytes = ImageUtils.writePNG(ImageUtils.toBufferedImage(ii.getImage()));
												  getBytes = pngBytes;	
												  // Two 16-bit values at offsets 43–44 and 47–48 of
												  // the re-encoded bytes are multiplied by 0.0254 and
												  // rounded. Example: 2835 gives round(72.009) = 72. A
												  // value that is not positive keeps 72.
												  int xdpi = (getBytes[43] << 8) + (getBytes[44] << 0 & 0xFF);
												  int ydpi = (getBytes[47] << 8) + (getBytes[48] << 0 & 0xFF);
												  if (xdpi>0) dpiX = (int)Math.round(xdpi*0.0254);
												  if (ydpi>0) dpiY = (int)Math.round(ydpi*0.0254);
											  }else if (getBytes[0] == (byte)0xFF && getBytes[1] == (byte)0xD8){
												  image = com.lowagie.text.Image.getInstance(getBytes);
												  if ((image.getDpiX()==0 || image.getDpiY()==0) && cellType != -61 
                                    				&& cellType != -57 && lean == 80){ // dpi为(0,0) 
                                    				  
												  	ImageIcon ii = new ImageIcon(getBytes);
												    byte[] jpgBytes = ImageUtils.writeJPEG(ImageUtils.toBufferedImage(ii.getImage()));
												    getBytes = jpgBytes;	
                                    				getBytes[13] = 1;
                                    				getBytes[14] = 0;
                                    				getBytes[15] = 72;
                                    				getBytes[16] = 0;
                                    				getBytes[17] = 72;
												  }
												  dpiX = 0;
												  dpiY = 0;
											  }else if (getBytes[1] == PNGID[1] && getBytes[2] == PNGID[2] && getBytes[3] == PNGID[3]){
												  ImageIcon ii = new ImageIcon(getBytes);
												  byte[] pngBytes = ImageUtils.writePNG(ImageUtils.toBufferedImage(ii.getImage()));
												  getBytes = pngBytes;	
												  int xdpi = (getBytes[43] << 8) + (getBytes[44] << 0 & 0xFF);
												  int ydpi = (getBytes[47] << 8) + (getBytes[48] << 0 & 0xFF);
												  if (xdpi>0) dpiX = (int)Math.round(xdpi*0.0254);
												  if (ydpi>0) dpiY = (int)Math.round(ydpi*0.0254);
											  }
											  // Bytes that match none of the checks reach
											  // getInstance unchanged.
											  image = com.lowagie.text.Image.getInstance(getBytes); 
											  // Types -63 and -62 are fitted to the cell by adjust
											  // mode. Of the other types, only -61, -57 and
											  // diagonal images are scaled to 133 percent, and the
											  // rest keep their natural size.
											  if (cellType != -63 && cellType != -62){
												  if (cellType == -61 || cellType == -57 || lean != 80){
													  image.scalePercent(133F, 133F);
												  }
											  }
											  else{
											     // The target box is the cell plus every column and
											     // row it spans, and a dpi still 0 after asking the
											     // image falls back to 72.
											     int imageWidth = colWidth;
				                                 int imageHeight = rowHeight;  
				                                 byte adjust = cell.getAdjustSizeMode();
				                                 if (colSpan>1){
				                                	 for (int i=1;i<colSpan;i++){
				                                		 imageWidth += pageParser.getColWidth((short)(col+i)); 
				                                	 }
				                                 }
				                                 if (rowSpan>1){
				                                	 for (int i=1;i<rowSpan;i++){
				                                		 imageHeight += pageParser.getRowHeight(row+i);  	
				                                	 }
				                                 }
				                                 if (dpiX==0) dpiX = image.getDpiX();
				                                 if (dpiY==0) dpiY = image.getDpiY();
				                                 if (dpiX == 0) dpiX = 72;
				                                 if (dpiY == 0) dpiY = 72;
												 // Mode 48 never enlarges: it caps the box at the
												 // image size, then uses the smaller ratio to keep
												 // the aspect. Example: a 200 by 100 box and a 400 by
												 // 400 image at 72 dpi give 50 and 25 percent, so 25
												 // is used.
												 if (adjust == 48){
														if (imageWidth > image.width()){
															imageWidth = (int) image.width();
														}
														if (imageHeight > image.height()){
															imageHeight = (int) image.height();
														}
														float scalew = 100*imageWidth*dpiX/(image.width()*72);
														float scaleh = 100*imageHeight*dpiY/(image.height()*72);
														if (scalew > scaleh){
															image.scalePercent(scaleh);
														}else{
															image.scalePercent(scalew);
														}
												 }else if (adjust == 49 || adjust == 52){//单元格>图片，自动放大图片
												     // Modes 49 and 52 use the same aspect-keeping ratio
												     // without the cap, so a small image grows. Example:
												     // a 200 by 100 box and a 50 by 50 image give 400 and
												     // 200 percent, so 200 is used.
												     float scalew = 100*imageWidth*dpiX/(image.width()*72);
												     float scaleh = 100*imageHeight*dpiY/(image.height()*72);
												     if (scalew > scaleh){
														image.scalePercent(scaleh);
												     }else{
														image.scalePercent(scalew);
												     }
												 }else if (adjust == 50){
												     // Mode 50 scales width and height separately,
												     // stretching the image to the whole box.
												     float scalew = 100*imageWidth*dpiX/(image.width()*72);
												     float scaleh = 100*imageHeight*dpiY/(image.height()*72);
												     image.scalePercent(scalew, scaleh);
												 }
											  }
											  pcell = new RtfCell(image);
										  }else{
                                              pcell = new RtfCell();
										  }
									}else{    //没有图象数据时						    	
										pcell = new RtfCell();
									}

                               				
                                    if (colSpan>1) pcell.setColspan(colSpan);
								    if (rowSpan>1) pcell.setRowspan(rowSpan);
								    t.addCell(pcell, row-1, col-1);

                            }
							// Background, alignment and borders are set after the cell was placed,
							// on the object pcell refers to.
							pcell = applyCellStyle(pcell,cell);
					}else{
						//不可见单元格输出空段落
						float bbWidth = cell.getBBWidth();
						// A cell that is not visible still fills its slot, with empty text whose
						// leading is the row height minus the bottom border width minus 2.
						// Example: a 20-point row with a 1-point border gives 17.
						Paragraph ph = new Paragraph(rowHeight-bbWidth-2,cellValue);
						pcell = new RtfCell(ph); 
						pcell = applyCellStyle(pcell, cell);
						if (colSpan>1) pcell.setColspan(colSpan);
						if (rowSpan>1) pcell.setRowspan(rowSpan);
						t.addCell(pcell, row-1, col-1);
					}
				}
			 }
			}
			// Rows and columns are deleted from the highest index down, so the lower marked
			// indices still name the same rows and columns.
			t.setWidths(colWidths);
			for (int row=deleteRows.length-1;row>=0;row--){
				if (deleteRows[row]==1){
					t.deleteRow(row);
				}
			}
			for (int col=deleteCols.length-1;col>=0;col--){
				if (deleteCols[col]==1){
					t.deleteColumn(col);
				}
			}
			
			// Print-setup alignment 0, 1 or 2 maps to left, center or right, and saveTo(Document)
			// may still override it.
			PrintSetup ps = pageCS.getPrintSetup();
			if(ps!=null){
				byte halign = ps.getHAlign();
				if (halign == 0){
					t.setAlignment(Element.ALIGN_LEFT);
				}else
				if (halign == 1){
					t.setAlignment(Element.ALIGN_CENTER);
				}else
			    if (halign == 2){
			    	t.setAlignment(Element.ALIGN_RIGHT);
			    }
			}
			
			return t;
	}
	/**
	 * 创建普通文本的单元格对象
	 * @param rd 报表对象
	 * @param cell 当前的单元格对象
	 * @return 返回 Paragraph 段落对象
	 */
	private Paragraph createCellParagraph(IReport rd,INormalCell cell,int rowHeight,
			ReportParser parser,int row,short col){
		// The text comes from ControlUtils.getCellText for this position, and the charset is
		// picked from the font name.
		String cellValue = "";
		cellValue = ControlUtils.getCellText(parser.getReport(),row,col,false);
		
		float bbWidth = cell.getBBWidth();
		// 设置字体编码
		String fontName = cell.getFontName();
		RtfFont font = new RtfFont(fontName);
		font.setCharset(getFontCharset(fontName));
		Phrase ph = new Paragraph(cellValue, font);
		//超级连接
		String url =  cell.getHyperlink(); 	
		if (url!=null && url.trim().length()>0){
			   if (url.indexOf("file") <0 && (url.trim().length()<4 || !url.substring(0,4).equalsIgnoreCase("http"))) {
				   url = "http://"+url;
			   }
               ph = new Anchor(cellValue, font);
			   ((Anchor)ph).setReference(url);
		}
		ph.font().setColor(new Color(cell.getForeColor()));
   		int fontStyle = 0;
   		if (cell.isBold()) {
			fontStyle += Font.BOLD;
		}
		if (cell.isItalic()) {
			fontStyle += Font.ITALIC;
		}
		// Underline needs at least one non-blank character, so an empty cell shows no underline.
		if (cell.isUnderline() && cellValue.trim().length() >= 1) {
			fontStyle += Font.UNDERLINE;
		}
		ph.font().setStyle(fontStyle);
		ph.font().setSize(cell.getFontSize());
		// 空文本的字体高度超过行高度时，缩小字体，防止把行撑高
		if (cellValue.length() == 0 && ph.font().size() > rowHeight - 2) {
			// Example: empty text with a 12-point font in a 10-point row drops to 8 points, and
			// rows of 3 points or less get 1 point.
			if (rowHeight > 3) {
				ph.font().setSize(rowHeight - 2);
			} else {
				ph.font().setSize(1);
			}
		}
		//缩进
		float indent = cell.getIndent();
		// Indent for unit 2 is multiplied by 72 and for unit 1 by 72 / 25.4; other units are left
		// as they are. Example: 10 in unit 1 becomes about 28.35.
		byte unit = rd.getUnit();
		if (unit == 2){
			indent = indent * 72;
		}else if (unit == 1){
			indent = indent * 72 / 25.4f;
		}
		
		Paragraph par = null;
		// An Anchor is wrapped in a new Paragraph so that indentation can be set on it.
		if (ph instanceof Paragraph){
			par = (Paragraph)ph;
		}else{
			par = new Paragraph(ph);
		}
		// Right-aligned cells (-46) indent from the right, centered cells (-47) get no indent, and
		// all others indent from the left.
		byte hAlign = cell.getHAlign();
		if (hAlign == -46) {
				par.setIndentationRight(indent);
		} else if (hAlign != -47){
				par.setIndentationLeft(indent);
		}
		return par;
	}
	
	/**
	 * 创建文字短语
	 * @param rd 报表
	 * @param cell 单元格
	 * @param rowHeight 行高
	 * @param cellValue 值
	 * @return Phrase 短语
	 */
	private Phrase createTextPhrase(IReport rd,INormalCell cell,int rowHeight,String cellValue){
		// Styles the given string the way createCellParagraph does, but returns a bare Phrase with
		// no indentation, which the footer halves need.
		float bbWidth = cell.getBBWidth();
		// 设置字体编码
		String fontName = cell.getFontName();
		RtfFont font = new RtfFont(fontName);
		font.setCharset(getFontCharset(fontName));
		Phrase ph = new Phrase(cellValue, font);
		//超级连接
		String url =  cell.getHyperlink(); 	
		if (url!=null && url.trim().length()>0){
			   if (url.indexOf("file") <0 && (url.trim().length()<4 || !url.substring(0,4).equalsIgnoreCase("http"))) {
				   url = "http://"+url;
			   }
               ph = new Anchor(cellValue, font);
			   ((Anchor)ph).setReference(url);
		}
		ph.font().setColor(new Color(cell.getForeColor()));
   		int fontStyle = 0;
   		if (cell.isBold()) {
			fontStyle += Font.BOLD;
		}
		if (cell.isItalic()) {
			fontStyle += Font.ITALIC;
		}
		if (cell.isUnderline() && cellValue.trim().length() >= 1) {
			fontStyle += Font.UNDERLINE;
		}
		ph.font().setStyle(fontStyle);
		ph.font().setSize(cell.getFontSize());
		// 空文本的字体高度超过行高度时，缩小字体，防止把行撑高
		if (cellValue.length() == 0 && ph.font().size() > rowHeight - 2) {
			if (rowHeight > 3) {
				ph.font().setSize(rowHeight - 2);
			} else {
				ph.font().setSize(1);
			}
		}
		return ph;
	}
	
	/**
	 * 创建富文本行的段落对象
	 * @param rd 报表对象
	 * @param cell 当前的单元格对象
	 * @return 返回 Paragraph 段落对象
	 */
	private Paragraph createRichParagraph(IReport rd,INormalCell cell,int rowHeight,
			RichTextLine rtl){
		// The first non-empty element creates the Phrase, as an Anchor when the cell has a
		// hyperlink, and later elements are appended as Chunks with their own fonts. Empty
		// elements are skipped, and a null line or a line with no text yields an empty Paragraph.
		int eCount = rtl == null ? 0 : rtl.count();
		RtfFont font = null;
		com.lowagie.text.Chunk ck = null;
		Phrase ph = null;
		for (int ei = 0; ei < eCount; ei++) {
			RichTextElement rte = rtl.getElement(ei);
			if (rte.text == null || rte.text.length() < 1)
				continue;
			// 取得字体
			font = new RtfFont(rte.fontName);
			font.setCharset(getFontCharset(rte.fontName));
			font.setColor(new Color(rte.fontColor));
			// 取得字体风格
			int fontStyle = 0;
			if (rte.isBold) {
				fontStyle++;
			}
			if (rte.isItalic) {
				fontStyle += Font.ITALIC;
			}
			if (rte.isUnderline) {
				fontStyle += Font.UNDERLINE;
			}
			font.setStyle(fontStyle);
			// 取得字体大小
			font.setSize(rte.fontSize);
			if (ph == null) {
				String url =  cell.getHyperlink(); 	
				if (url!=null && url.trim().length()>0){
					   if (url.indexOf("file") <0 && (url.trim().length()<4 || !url.substring(0,4).equalsIgnoreCase("http"))) {
						   url = "http://"+url;
					   }
		               ph = new Anchor(rte.text, font);
					   ((Anchor)ph).setReference(url);
				}else{
				       ph = new Paragraph(rte.text, font);
				}
				// Subscript and superscript shift the text by 1 point. For the first element, the
				// shift is set on every chunk the new Phrase holds.
				if (rte.scriptType == RichTextUtil.RICH_SCRIPT_SUB){//下标
					 ArrayList chunks = ph.getChunks();
					 int cCount = chunks==null?0:chunks.size();
					 for(int ci=0;ci<cCount;ci++){
					     Chunk chunk = (Chunk)chunks.get(ci);
					     chunk.setTextRise(-1);
					 }
				}else if (rte.scriptType == RichTextUtil.RICH_SCRIPT_SUPER){//上标
					 ArrayList chunks = ph.getChunks();
					 int cCount = chunks==null?0:chunks.size();
					 for(int ci=0;ci<cCount;ci++){
					     Chunk chunk = (Chunk)chunks.get(ci);
					     chunk.setTextRise(1);
					 }
				}
			} else {
				ck = new Chunk(rte.text);
				if (rte.scriptType == RichTextUtil.RICH_SCRIPT_SUB){//下标
				     ck.setTextRise(-1); 
				}else if(rte.scriptType == RichTextUtil.RICH_SCRIPT_SUPER){//上标	
					 ck.setTextRise(1);
				}
				ck.setFont(font);
				ph.add(ck);
			}
			// Leading is reset for each element, so the line height of the last non-empty element
			// wins.
			ph.setLeading(rte.lineHeight);
		}
		//缩进
		float indent = cell.getIndent();
		byte unit = rd.getUnit();
		if (unit == 2){
			indent = indent * 72;
		}else if (unit == 1){
			indent = indent * 72 / 25.4f;
		}
		Paragraph par = null;
		// Indentation follows createCellParagraph's rules, and an Anchor is wrapped in a new
		// Paragraph.
		if (ph instanceof Paragraph){
			par = (Paragraph)ph;
		}else if (ph == null){  //没有文字
			par = new Paragraph("");
		}else{  //超级连接
			par = new Paragraph(ph);
		}
		byte hAlign = cell.getHAlign();
		if (hAlign == -46) {
				par.setIndentationRight(indent);
		} else if (hAlign != -47){
				par.setIndentationLeft(indent);
		}
		return par;
	}
	
	//为单元格设置必要的风格信息
	private RtfCell applyCellStyle(RtfCell pcell,INormalCell cell){
		// Pure white clears the background rather than painting it.
		int bkColor = cell.getBackColor();
		if (bkColor==0xffffff) pcell.setBackgroundColor(null); 
   		else pcell.setBackgroundColor(new Color(cell.getBackColor()));
		
		// Only center (-47) and right (-46) are set horizontally, and only middle (-31) and bottom
		// (-30) vertically; other values keep the cell's defaults.
		byte ha = cell.getHAlign();
		if (ha == -47){
			pcell.setHorizontalAlignment("Center");
   		} else if (ha == -46){
			pcell.setHorizontalAlignment("Right");
   		}
        
		byte va = cell.getVAlign();
		if (va == -31){
			pcell.setVerticalAlignment("Middle");
   		} else if (va == -30){
			pcell.setVerticalAlignment("Bottom");
   		}
        
		RtfBorderGroup borderGroup = createBorders(cell);
		pcell.setBorders(borderGroup);

		return pcell;
		
		
	}
	
	/**
	 * Each side whose style is not 80 gets a border with that side's converted type, width and
	 * color; a side with style 80 gets no border entry.
	 */
	private RtfBorderGroup createBorders(INormalCell cell){
		int borderType = 0;
        float borderWidth = 1f;
        Color borderColor = new Color(0,0,0);
        RtfBorderGroup borderGroup = new RtfBorderGroup();
		if (cell.getLBStyle() != 80){
              borderType = convertBorderType(cell.getLBStyle());
              borderWidth = cell.getLBWidth();
              borderColor = new Color(cell.getLBColor());
              borderGroup.addBorder(Rectangle.LEFT,borderType,borderWidth,borderColor);
   		}
		
		
		if (cell.getTBStyle() != 80){
              borderType = convertBorderType(cell.getTBStyle());
              borderWidth = cell.getTBWidth();
              borderColor = new Color(cell.getTBColor());
              borderGroup.addBorder(Rectangle.TOP,borderType,borderWidth,borderColor);
   		}
		
		if (cell.getRBStyle() != 80){
              borderType = convertBorderType(cell.getRBStyle());
              borderWidth = cell.getRBWidth();
              borderColor = new Color(cell.getRBColor());
              borderGroup.addBorder(Rectangle.RIGHT,borderType,borderWidth,borderColor);
   		}
		
		if (cell.getBBStyle() != 80){
              borderType = convertBorderType(cell.getBBStyle());
              borderWidth = cell.getBBWidth();
              borderColor = new Color(cell.getBBColor());
              borderGroup.addBorder(Rectangle.BOTTOM,borderType,borderWidth,borderColor);
   		}
		return borderGroup;
	}
	
	/**
	 * Maps style codes 80 to 85 to RtfBorder types; any other code becomes BORDER_NONE.
	 */
	private int convertBorderType(int type){
		switch (type){
        case 80:
        	return RtfBorder.BORDER_NONE;
        case 81:
        	return RtfBorder.BORDER_DOT_DASH;        
        case 82:
        	return RtfBorder.BORDER_DASHED;
        case 83:
        	return RtfBorder.BORDER_SINGLE;
        case 84:
        	return RtfBorder.BORDER_DOUBLE;
        case 85:
        	return RtfBorder.BORDER_DOTTED;
        default:
        		return RtfBorder.BORDER_NONE;
        }
	}
	
	

	 /**
	  * A cached non-null value is parsed and returned, and a cached null gives 0. Otherwise, a
	  * name with any character above 'z' returns 134 and any other name returns 0. Example: a name
	  * made only of ASCII letters gives 0.
	  */
	 private int getFontCharset(String fontName){
		 if (charsetCache.containsKey(fontName)){
			 String c = (String)charsetCache.get(fontName);
			 if (c != null){
				 return Integer.parseInt(c);
			 }
		 }else{   //字体名称出现大于'z'的字符时用GB2312字符集
			 int z = 'z';
			 int iCount = fontName.length();
             for (int i=0; i<iCount;i++){
                   char ch = fontName.charAt(i);
                   if (ch>z){
                    	return 134; 
                   }
             }
             // 默认是ANSI_CHARSET，0x00 
		 }
		 return 0;
	 }
	
	/**
	 * Sample driver that calculates two reports, queues both plus a PageBuilder over the first,
	 * and saves them to one file: report, report2, then every page of the builder.
	 */
	public static void main(String[] args) throws Throwable {
		FileOutputStream out = null; 
		try{  
	        String licenseFile = "D:\\work\\source\\report4\\jdeploy\\sample_ide.lic"; 
	        ExtCellSet.setLicenseFileName(licenseFile);
	        String reportFile = "E:\\test\\R4new\\test01.raq";
	        String file2 = "E:\\test\\R4new\\test_groupHead_in.raq"; 
	        IReport rd = ReportUtils.read(reportFile);
	        IReport rd2 = ReportUtils.read(file2);
	        
	        Engine engine = new Engine(rd, new Context());  
	        Engine engine2 = new Engine(rd2, new Context()); 
	        IReport report = engine.calc(); 
	        IReport report2 = engine2.calc();
	        

            
            String outputFileName = "e:\\test\\report4\\a.doc";
           
            WordReport word = null;
            word = new WordReport();
            	word.export(report);
            	word.export(report2);
            	
            	
            	// The builder's PagerInfo is a different object from the first page's format, so
            	// applyFormat compares sizes before the builder's first page.
            	PageBuilder pb = new PageBuilder(report);
            	word.export(pb);
            	
            	//输出结果
            	word.saveTo(outputFileName);
            System.out.println("- done -");   
	    }catch (Exception e) {
		      e.printStackTrace(System.out);
		}
	}
}
