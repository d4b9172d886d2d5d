/*
 * Holds a self-contained set of page and pagination settings that can be built from a PrintSetup,
 * compared, cloned and serialized: paper code and size, margins, orientation, title and
 * header/footer print modes, and a pager style with its row or column count. The paper-size
 * getters resolve through PageConfig from the paper code and the stored size. getPageFormat and
 * setPageFormat convert between these values and a java.awt.print PageFormat with
 * PageConfig.mmToPixel and pixelToMM. equals uses pagerStyle to decide which fields matter, and
 * readExternal must consume fields in exactly the order writeExternal emits them.
 */
package com.valtavan.cellset.common;

import com.valtavan.dm.print.PageConfig;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * All fields are primitives, so the shallow copy made by clone shares nothing with the original.
 */
public class PagerInfo implements Cloneable,Externalizable{
  private static final long serialVersionUID = 82857881736578L;

  /**
   * Paper code; the getters pass it to PageConfig together with the stored width or height, and
   * setPaperSize switches it to 256 whenever it stores a new size.
   */
  private short paper = 9;

  /**
   * 0 matches PrintSetup.LAYOUT_ROW.
   */
  private byte layout = 0; //纸张打印

  private short layoutRowNum = 1; //纸张打印行页号
  private short layoutColNum = 1; //纸张打印列页号

  private short tableColumnNum = 1;

  private int rowNumPerPage = 20;
  private float paperWidth = 210;
  private float paperHeight = 297;
  private float leftMargin = 19;
  private float rightMargin = 19;
  private float topMargin = 25;
  private float bottomMargin = 25;
  /**
   * 1 means portrait and 0 landscape, as setPageFormat maps them; getPageFormat treats any value
   * other than 0 as portrait.
   */
  private byte orientation = 1;

  /**
   * Defaults mirror PrintSetup: 2 is PRINT_SPLITTED_PER_PAGE and 0 is PRINT_PER_PAGE.
   */
  private byte titleXMode = 2;
  private byte titleYMode = 0;
  private byte pageHeaderAndFooterXMode = 2;
  private byte pageHeaderAndFooterYMode = 0;
  private byte rowTableHeaderAndFooterMode = 0;
  private byte colTableHeaderAndFooterMode = 0;
  /**
   * 2 is PrintSetup.PAGER_SIZE; equals handles only PAGER_NONE, PAGER_ROW and PAGER_SIZE.
   */
  private byte pagerStyle = 2; //分页方式。1：按行分页；2：按栏宽分页

  public PagerInfo() {
  }

  /**
   * Copies the settings PrintSetup shares with this class; zoom, alignment, background and
   * virtual-printer settings are not carried over. A null argument leaves every default in place.
   * The paper, size, margin and orientation getters are not declared in PrintSetup, so they come
   * from its PageConfig side.
   */
  public PagerInfo(PrintSetup ps) {
    if (ps == null) {
      return;
    }
    this.paper = ps.getPaper();

    this.layout = ps.getLayout();
    this.layoutColNum = ps.getLayoutColNum();
    this.layoutRowNum = ps.getLayoutRowNum();
    this.tableColumnNum = ps.getTableColumnNum();
    this.rowNumPerPage = ps.getRowNumPerPage();

    this.paperWidth = ps.getPaperWidth();
    this.paperHeight = ps.getPaperHeight();
    this.leftMargin = ps.getLeftMargin();
    this.rightMargin = ps.getRightMargin();
    this.topMargin = ps.getTopMargin();
    this.bottomMargin = ps.getBottomMargin();
    this.orientation = ps.getOrientation();

    this.titleXMode = ps.getTitleXMode();
    this.titleYMode = ps.getTitleYMode();
    this.pageHeaderAndFooterXMode = ps.getPageHeaderAndFooterXMode();
    this.pageHeaderAndFooterYMode = ps.getPageHeaderAndFooterYMode();
    this.rowTableHeaderAndFooterMode = ps.getRowTableHeaderAndFooterMode();
    this.colTableHeaderAndFooterMode = ps.getColTableHeaderAndFooterMode();

    this.pagerStyle = ps.getPagerStyle();
  }

  /**
   * Width left between the side margins, converted with PageConfig.mmToPixel and truncated to a
   * whole number. For example, a resolved width of 210 with 19 on each side converts 172, and a
   * fractional result such as 650.3 becomes 650. An infinite resolved width (setPaperSize stores
   * infinity for a negative width) returns infinity directly, because an int cast of infinity
   * would give Integer.MAX_VALUE.
   */
  private float printableWidth() {
    double paperWidth = PageConfig.getPaperWidth(paper,
        this.paperWidth);
    if (paperWidth >= Double.POSITIVE_INFINITY) {
      return Float.POSITIVE_INFINITY;
    }
    return (int) PageConfig.mmToPixel(paperWidth - leftMargin - rightMargin);
  }

  /**
   * Inclusive tolerance of 0.00001: 172.000008 and 172 count as equal, while 172.00002 and 172 do
   * not. equals uses it for sizes and margins, and setPaperSize uses it to detect a zero
   * dimension.
   */
  private static boolean isEqual(double d1, double d2) {
    double a = d1 - d2;
    if (a >= -0.00001 && a <= 0.00001) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same steps as printableWidth, applied to the height between the top and bottom margins.
   */
  private float printableHeight() {
    double paperHeight = PageConfig.getPaperHeight(paper,
        this.paperHeight);
    if (paperHeight >= Double.POSITIVE_INFINITY) {
      return Float.POSITIVE_INFINITY;
    }
    return (int) PageConfig.mmToPixel(paperHeight - topMargin - bottomMargin);
  }

  /**
   * Object.clone cannot throw here because the class implements Cloneable, so the null branch is
   * not reached.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * pagerStyle decides the comparison. With PAGER_NONE nothing else counts. Otherwise the title,
   * header/footer and table modes, the resolved paper size, the margins and the orientation must
   * match, plus tableColumnNum for PAGER_SIZE or rowNumPerPage for PAGER_ROW. layout, its row and
   * column numbers and the raw paper code never take part, so two objects with different codes
   * that resolve to the same size are equal.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (! (obj instanceof PagerInfo)) {
      return false;
    }
    PagerInfo pi = (PagerInfo) obj;
    if (pagerStyle != pi.pagerStyle) {
      return false;
    }

    if (pagerStyle == PrintSetup.PAGER_NONE) {
      return true;
    }

    if (titleXMode != pi.titleXMode) {
      return false;
    }
    if (titleYMode != pi.titleYMode) {
      return false;
    }
    if (pageHeaderAndFooterXMode != pi.pageHeaderAndFooterXMode) {
      return false;
    }
    if (pageHeaderAndFooterYMode != pi.pageHeaderAndFooterYMode) {
      return false;
    }
    if (rowTableHeaderAndFooterMode != pi.rowTableHeaderAndFooterMode) {
      return false;
    }

    if (colTableHeaderAndFooterMode != pi.colTableHeaderAndFooterMode) {
      return false;
    }

    // Compares the sizes resolved through PageConfig, not the stored fields.
    if (!isEqual(getPaperWidth(), pi.getPaperWidth())) {
      return false;
    }
    if (!isEqual(getPaperHeight(), pi.getPaperHeight())) {
      return false;
    }
    if (!isEqual(leftMargin, pi.leftMargin)) {
      return false;
    }
    if (!isEqual(topMargin, pi.topMargin)) {
      return false;
    }
    if (!isEqual(rightMargin, pi.rightMargin)) {
      return false;
    }
    if (!isEqual(bottomMargin, pi.bottomMargin)) {
      return false;
    }
    if (orientation != pi.orientation) {
      return false;
    }

    // Any style other than PAGER_SIZE or PAGER_ROW reaches the throw, even when both objects share
    // it, such as style 3.
    if (pagerStyle == PrintSetup.PAGER_SIZE) {
      if (tableColumnNum != pi.tableColumnNum) {
        return false;
      }
    }
    else if (pagerStyle == PrintSetup.PAGER_ROW) {
      if (rowNumPerPage != pi.rowNumPerPage) {
        return false;
      }
    }
    else {
      throw new RuntimeException("Unknown pager style!");
    }

    return true;
  }

  public float getBottomMargin() {
    return bottomMargin;
  }

  public byte getColTableHeaderAndFooterMode() {
    return colTableHeaderAndFooterMode;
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

  public float getLeftMargin() {
    return leftMargin;
  }

  public byte getOrientation() {
    return orientation;
  }

  /**
   * Paper size comes from the resolved dimensions, and the imageable area starts at the left and
   * top margins and spans printableWidth by printableHeight, all converted with mmToPixel. The
   * right and bottom margins reach the result only through those printable sizes.
   */
  public PageFormat getPageFormat() {
    Paper p = new Paper();
    p.setSize(PageConfig.mmToPixel(getPaperWidth()),
              PageConfig.mmToPixel(getPaperHeight()));
    p.setImageableArea(PageConfig.mmToPixel(leftMargin),
                       PageConfig.mmToPixel(topMargin),
                       printableWidth(), printableHeight());
    PageFormat pf = new PageFormat();
    if (orientation == 0) {
      pf.setOrientation(PageFormat.LANDSCAPE);
    }
    else {
      pf.setOrientation(PageFormat.PORTRAIT);
    }
    pf.setPaper(p);
    return pf;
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

  public short getPaper() {
    return paper;
  }

  /**
   * Resolved through PageConfig from the paper code and the stored height; equals and setPaperSize
   * use this value rather than the raw field.
   */
  public double getPaperHeight() {
    return PageConfig.getPaperHeight(paper, paperHeight);
  }

  public double getPaperWidth() {
    return PageConfig.getPaperWidth(paper, paperWidth);
  }

  public float getRightMargin() {
    return rightMargin;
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

  public float getTopMargin() {
    return topMargin;
  }

  /**
   * Reads fields in exactly the order writeExternal writes them, with no version marker, so adding
   * or reordering a field means changing both methods together.
   */
  public void readExternal(ObjectInput in)throws IOException, ClassNotFoundException{
    paper = in.readShort();
    layout = in.readByte();
    layoutRowNum = in.readShort();
    layoutColNum = in.readShort();

    tableColumnNum = in.readShort();
    rowNumPerPage = in.readInt();
    paperWidth = in.readFloat();
    paperHeight = in.readFloat();
    leftMargin = in.readFloat();
    rightMargin = in.readFloat();
    topMargin = in.readFloat();
    bottomMargin = in.readFloat();

    orientation = in.readByte();
    titleXMode = in.readByte();
    titleYMode = in.readByte();
    pageHeaderAndFooterXMode = in.readByte();
    pageHeaderAndFooterYMode = in.readByte();
    rowTableHeaderAndFooterMode = in.readByte();
    colTableHeaderAndFooterMode = in.readByte();
    pagerStyle = in.readByte();
  }

  public void setBottomMargin(float bottomMargin) {
    this.bottomMargin = bottomMargin;
  }

  public void setColTableHeaderAndFooterMode(byte colTableHeaderAndFooterMode) {
    this.colTableHeaderAndFooterMode = colTableHeaderAndFooterMode;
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

  public void setLeftMargin(float leftMargin) {
    this.leftMargin = leftMargin;
  }

  public void setOrientation(byte orientation) {
    this.orientation = orientation;
  }

  /**
   * Reverses getPageFormat. Sizes and offsets are converted back with pixelToMM, setPaperSize
   * stores the size and marks the paper as custom, and the right and bottom margins are derived as
   * leftovers. Example: a paper width of 210, an imageable x of 19 and an imageable width of 172
   * give a right margin of 19.
   */
  public void setPageFormat(PageFormat pf) {
    Paper p = pf.getPaper();
    setPaperSize((float) PageConfig.pixelToMM(p.getWidth()),
                 (float) PageConfig.pixelToMM(p.getHeight()));
    leftMargin = (float) PageConfig.pixelToMM(p.getImageableX());
    topMargin = (float) PageConfig.pixelToMM(p.getImageableY());
    float width = (float) PageConfig.pixelToMM(p.getImageableWidth());
    float height = (float) PageConfig.pixelToMM(p.getImageableHeight());
    // Uses the stored fields, so if setPaperSize returned early for a zero size, the margins are
    // derived from the size stored before this call.
    rightMargin = paperWidth - width - leftMargin;
    bottomMargin = paperHeight - height - topMargin;

    // PORTRAIT maps to 1, and both LANDSCAPE and REVERSE_LANDSCAPE map to 0.
    int o = pf.getOrientation();
    if (o == PageFormat.PORTRAIT) {
      orientation = 1;
    }
    else {
      orientation = 0;
    }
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

  public void setPaper(short paper) {
    this.paper = paper;
  }

  /**
   * A dimension within 0.00001 of zero keeps its current resolved value: setPaperSize(0, 300)
   * keeps the resolved width and stores a height of 300. When both are zero nothing changes, not
   * even the paper code. A negative dimension is stored as positive infinity, which printableWidth
   * and printableHeight return unchanged.
   */
  public void setPaperSize(float paperWidth, float paperHeight) {
    if (isEqual(paperWidth, 0)) {
      if (isEqual(paperHeight, 0)) {
        return;
      }
      paperWidth = (float) getPaperWidth();
    }
    else if (isEqual(paperHeight, 0)) {
      paperHeight = (float) getPaperHeight();
    }
    if (paperWidth < 0) {
      this.paperWidth = Float.POSITIVE_INFINITY;
    }
    else {
      this.paperWidth = paperWidth;
    }
    if (paperHeight < 0) {
      this.paperHeight = Float.POSITIVE_INFINITY;
    }
    else {
      this.paperHeight = paperHeight;
    }

    // user-defined paper size
    paper = 256;
  }

  public void setRightMargin(float rightMargin) {
    this.rightMargin = rightMargin;
  }

  public void setRowNumPerPage(int rowNumPerPage) {
    this.rowNumPerPage = rowNumPerPage;
  }

  public void setRowTableHeaderAndFooterMode(byte rowTableHeaderAndFooterMode) {
    this.rowTableHeaderAndFooterMode = rowTableHeaderAndFooterMode;
  }

  /**
   * Values of zero or less are ignored and the previous count stays; readExternal and the
   * PrintSetup constructor assign the field without this check.
   */
  public void setTableColumnNum(short tableColumnNum) {
    if (tableColumnNum > 0) {
      this.tableColumnNum = tableColumnNum;
    }
  }

  public void setTitleXMode(byte titleXMode) {
    this.titleXMode = titleXMode;
  }

  public void setTitleYMode(byte titleYMode) {
    this.titleYMode = titleYMode;
  }

  public void setTopMargin(float topMargin) {
    this.topMargin = topMargin;
  }

  /**
   * Writes the paper code, the layout values, the two counts, six floats (stored paper width and
   * height, then four margins) and eight mode bytes starting with orientation. The raw stored
   * sizes are written, not the resolved ones.
   */
  public void writeExternal(ObjectOutput out)throws IOException {
    out.writeShort(paper);
    out.writeByte(layout);
    out.writeShort(layoutRowNum);
    out.writeShort(layoutColNum);

    out.writeShort(tableColumnNum);
    out.writeInt(rowNumPerPage);
    out.writeFloat(paperWidth);
    out.writeFloat(paperHeight);
    out.writeFloat(leftMargin);
    out.writeFloat(rightMargin);
    out.writeFloat(topMargin);
    out.writeFloat(bottomMargin);

    out.writeByte(orientation);
    out.writeByte(titleXMode);
    out.writeByte(titleYMode);
    out.writeByte(pageHeaderAndFooterXMode);
    out.writeByte(pageHeaderAndFooterYMode);
    out.writeByte(rowTableHeaderAndFooterMode);
    out.writeByte(colTableHeaderAndFooterMode);
    out.writeByte(pagerStyle);
  }
}
