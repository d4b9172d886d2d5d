/*
 * Extends PageConfig with pagination, sheet layout, title and header/footer print modes, zoom,
 * alignment, background printing and a virtual printer name, plus the byte codes these fields
 * take. PagerInfo copies the pagination and print-mode subset from an instance through the
 * getters. Serialization appends this class's fields after PageConfig's own data behind a single
 * marker byte, so writeExternal and readExternal must keep the same order.
 */
package com.valtavan.cellset.common;

import com.valtavan.dm.print.PageConfig;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Setters store values without range checks; the constants below supply the defaults and the pager
 * codes that PagerInfo.equals tests.
 */
public class PrintSetup extends PageConfig{
   private static final long serialVersionUID = 82857881736875L;

   public final static byte LAYOUT_ROW = 0;
   public final static byte LAYOUT_COL = 1;

   /**
    * Codes for the title, page header/footer and table header/footer modes. The X modes default to
    * PRINT_SPLITTED_PER_PAGE, and the Y and table modes default to PRINT_PER_PAGE.
    */
   public final static byte PRINT_PER_PAGE = 0;
   public final static byte PRINT_FIRST_PAGE = 1;
   public final static byte PRINT_SPLITTED_PER_PAGE = 2;
   public final static byte PRINT_SPLITTED_FIRST_PAGE = 3;

   /**
    * PagerInfo.equals treats PAGER_NONE as matching regardless of other settings and throws for
    * any code outside these three.
    */
   public final static byte PAGER_NONE = 0;
   public final static byte PAGER_ROW = 1;
   public final static byte PAGER_SIZE = 2;

   public final static byte ZOOM_NONE = 0;
   public final static byte ZOOM_WIDTH = 1;
   public final static byte ZOOM_HEIGHT = 2;
   public final static byte ZOOM_TO_PAGE = 3;
   public final static byte ZOOM_BY_SCALE = 4;

   public final static byte HALIGN_LEFT = 0;
   public final static byte HALIGN_CENTER = 1;
   public final static byte HALIGN_RIGHT = 2;

   public final static byte VALIGN_TOP = 0;
   public final static byte VALIGN_CENTER = 1;
   public final static byte VALIGN_BOTTOM = 2;

   private short tableColumnNum = 1;

   private short layoutRowNum = 1; //纸张打印行页号
   private short layoutColNum = 1; //纸张打印列页号

   private int rowNumPerPage = 20;

   /**
    * Defaults of 1, 1 and 100; all three are stored and serialized whatever zoomMode holds.
    */
   private short zoomPageWidth = 1;
   private short zoomPageHeight = 1;
   private short zoomScale = 100;

   /**
    * May stay null; writeExternal writes it with writeObject, which accepts null.
    */
   private String virtualPrinter = null;

   private byte layout = LAYOUT_ROW; //纸张布局
   private byte titleXMode = PrintSetup.PRINT_SPLITTED_PER_PAGE;
   private byte titleYMode = PrintSetup.PRINT_PER_PAGE;
   private byte pageHeaderAndFooterXMode = PrintSetup.PRINT_SPLITTED_PER_PAGE;
   private byte pageHeaderAndFooterYMode = PrintSetup.PRINT_PER_PAGE;
   private byte rowTableHeaderAndFooterMode = PrintSetup.PRINT_PER_PAGE;
   private byte colTableHeaderAndFooterMode = PrintSetup.PRINT_PER_PAGE;
   private byte pagerStyle = PrintSetup.PAGER_SIZE; //分页方式。1：按行分页；2：按栏宽分页

   private byte zoomMode = ZOOM_NONE;
   private byte hAlign = HALIGN_CENTER;
   private byte vAlign = VALIGN_TOP;

   private boolean backGraphPrinted = false;

   public boolean getBackGraphPrinted() {
     return backGraphPrinted;
   }

   public byte getColTableHeaderAndFooterMode() {
      return colTableHeaderAndFooterMode;
   }

   public byte getHAlign() {
      return hAlign;
   }

   public byte getLayout() {
      return layout;
   }

   public short getLayoutColNum() {
      return layoutColNum;
   }

   public short getLayoutRowNum() {
      return layoutRowNum;
   }

   public byte getPageHeaderAndFooterXMode() {
      return pageHeaderAndFooterXMode;
   }

   public byte getPageHeaderAndFooterYMode() {
      return pageHeaderAndFooterYMode;
   }

   public byte getPagerStyle() {
      return pagerStyle;
   }

   public int getRowNumPerPage() {
      return rowNumPerPage;
   }

   public byte getRowTableHeaderAndFooterMode() {
      return rowTableHeaderAndFooterMode;
   }

   public short getTableColumnNum() {
      return tableColumnNum;
   }

   public byte getTitleXMode() {
      return titleXMode;
   }

   public byte getTitleYMode() {
      return titleYMode;
   }

   public byte getVAlign() {
      return vAlign;
   }

   public String getVirtualPrinter() {
      return virtualPrinter;
   }

   public byte getZoomMode() {
      return zoomMode;
   }

   public short getZoomPageHeight() {
      return zoomPageHeight;
   }

   public short getZoomPageWidth() {
      return zoomPageWidth;
   }

   public short getZoomScale() {
      return zoomScale;
   }

   /**
    * Reads PageConfig's data first, then this class's fields in writeExternal's order, and does
    * not check the marker byte's value. The mode bytes here come Y before X, unlike PagerInfo's
    * stream, so this must follow writeExternal and not PagerInfo.
    */
   public void readExternal(ObjectInput in)throws IOException, ClassNotFoundException{
     super.readExternal(in);
     in.readByte(); //skip the marker byte written by writeExternal
     tableColumnNum = in.readShort();
     layoutRowNum = in.readShort();
     layoutColNum = in.readShort();
     rowNumPerPage = in.readInt();

     zoomPageWidth = in.readShort();
     zoomPageHeight = in.readShort();
     zoomScale = in.readShort();

     layout = in.readByte();
     pageHeaderAndFooterYMode = in.readByte();
     pageHeaderAndFooterXMode = in.readByte();
     rowTableHeaderAndFooterMode = in.readByte();
     titleYMode = in.readByte();
     titleXMode = in.readByte();
     colTableHeaderAndFooterMode = in.readByte();
     pagerStyle = in.readByte();
     zoomMode = in.readByte();
     hAlign = in.readByte();
     vAlign = in.readByte();
     backGraphPrinted = in.readBoolean();
     // A non-String object in the stream makes this cast throw ClassCastException; null passes
     // through.
     virtualPrinter = (String)in.readObject();
   }

   public void setBackGraphPrinted(boolean backGraphPrinted) {
     this.backGraphPrinted = backGraphPrinted;
   }

   public void setColTableHeaderAndFooterMode(byte colTableHeaderAndFooterMode) {
      this.colTableHeaderAndFooterMode = colTableHeaderAndFooterMode;
   }

   public void setHAlign(byte hAlign) {
      this.hAlign = hAlign;
   }

   public void setLayout(byte layout) {
      this.layout = layout;
   }

   public void setLayoutColNum(short layoutColNum) {
      this.layoutColNum = layoutColNum;
   }

   public void setLayoutRowNum(short layoutRowNum) {
      this.layoutRowNum = layoutRowNum;
   }

   public void setPageHeaderAndFooterXMode(byte pageHeaderAndFooterXMode) {
      this.pageHeaderAndFooterXMode = pageHeaderAndFooterXMode;
   }

   public void setPageHeaderAndFooterYMode(byte pageHeaderAndFooterYMode) {
      this.pageHeaderAndFooterYMode = pageHeaderAndFooterYMode;
   }

   public void setPagerStyle(byte pagerStyle) {
      this.pagerStyle = pagerStyle;
   }

   public void setRowNumPerPage(int rowNumPerPage) {
      this.rowNumPerPage = rowNumPerPage;
   }

   public void setRowTableHeaderAndFooterMode(byte rowTableHeaderAndFooterMode) {
      this.rowTableHeaderAndFooterMode = rowTableHeaderAndFooterMode;
   }

   /**
    * Accepts zero and negative values, unlike PagerInfo.setTableColumnNum, and PagerInfo's
    * constructor copies the value as is.
    */
   public void setTableColumnNum(short tableColumnNum) {
      this.tableColumnNum = tableColumnNum;
   }

   public void setTitleXMode(byte titleXMode) {
      this.titleXMode = titleXMode;
   }

   public void setTitleYMode(byte titleYMode) {
      this.titleYMode = titleYMode;
   }

   public void setVAlign(byte vAlign) {
      this.vAlign = vAlign;
   }

   public void setVirtualPrinter(String virtualPrinter) {
      this.virtualPrinter = virtualPrinter;
   }

   public void setZoomMode(byte zoomMode) {
      this.zoomMode = zoomMode;
   }

   public void setZoomPageHeight(short zoomPageHeight) {
      this.zoomPageHeight = zoomPageHeight;
   }

   public void setZoomPageWidth(short zoomPageWidth) {
      this.zoomPageWidth = zoomPageWidth;
   }

   public void setZoomScale(short zoomScale) {
      this.zoomScale = zoomScale;
   }

  /**
   * Writes PageConfig's data, a marker byte, four count fields, three zoom shorts, eleven mode
   * bytes, the background flag and the virtual printer name.
   */
  public void writeExternal(ObjectOutput out)throws IOException {
     super.writeExternal(out);
     // readExternal reads and discards this byte, so changing its value does not break reads, but
     // removing it would shift every later field.
     out.writeByte(1);
     out.writeShort(tableColumnNum);
     out.writeShort(layoutRowNum);
     out.writeShort(layoutColNum);
     out.writeInt(rowNumPerPage);

     out.writeShort(zoomPageWidth);
     out.writeShort(zoomPageHeight);
     out.writeShort(zoomScale);

     out.writeByte(layout);
     out.writeByte(pageHeaderAndFooterYMode);
     out.writeByte(pageHeaderAndFooterXMode);
     out.writeByte(rowTableHeaderAndFooterMode);
     out.writeByte(titleYMode);
     out.writeByte(titleXMode);
     out.writeByte(colTableHeaderAndFooterMode);
     out.writeByte(pagerStyle);
     out.writeByte(zoomMode);
     out.writeByte(hAlign);
     out.writeByte(vAlign);
     out.writeBoolean(backGraphPrinted);
     out.writeObject(virtualPrinter);
  }
}
