/*
 * Holds the settings of one report cell as a mutable bean, mostly strings paired with an Exp
 * string that carries the formula for the same setting. Every getter returns its field directly,
 * except a group of style and layout getters that substitute a fixed default. Some of those
 * replace only the empty string; adjustType, extendType, halign, valign and dataType also replace
 * null. Lists, maps, arrays and nested objects are returned and stored by reference, so callers
 * share and change them directly. No method depends on call order, and any setter may run at any
 * time.
 */
package com.ixrotor.flexdesigner.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:          单元格的对象
 *                  </p>
 */

public class CellXML {

  // 单元格所在的行列号
  private String rowPos;
  /**
   * Stored as text like rowPos, with no parsing or validation, so any string, including null, is
   * returned unchanged.
   */
  private String colPos;

  // 单元格所跨行数和列数
  private String rowSpan;
  /**
   * getColSpan turns an empty string into "1", so a blank span counts as one column, but a null
   * span is returned as null.
   */
  private String colSpan;

  // 单元格内容
  private String value;

  // 内容计算公式    如： "=[A1]"   或者 "=A1" 均表示A1单元格
  private String valueExp;

  // 内容格式化
  private String format;

  // 内容格式化计算公式
  private String formatExp;

  // 内容显示
  private String display;

  // 内容显示计算公式
  private String displayExp;

  // 单元格是否可见
  private String visible;

  // 单元格是否可见计算公式
  private String visibleExp;

  // 单元格所在行是否隐藏
  private String hideRow;

  // 单元格所在行是否隐藏计算公式
  private String hideRowExp;

  // 单元格所在列是否隐藏
  private String hideCol;

  // 单元格所在列是否隐藏计算公式
  private String hideColExp;

  // 前景色
  private String foreColor;

  // 前景色计算公式
  private String foreColorExp;

  // 背景色
  private String backColor;

  // 背景色计算公式
  private String backColorExp;

  // 单元格伸缩方式
  private String adjustType;

  // 单元格伸缩方式计算公式
  private String adjestTypeExp;

  // 单元格自动换行
  private String autoEnter;

  // 单元格自动换行计算公式
  private String autoEnterExp;

  // 单元格内容水平对齐方式
  private String halign;

  // 单元格内容水平对齐方式计算公式
  private String halignExp;

  // 单元格内容垂直对齐方式
  private String valign;

  // 单元格内容垂直对齐方式计算公式
  private String valignExp;

  // 字体名称
  private String fontName;

  // 字体名称计算公式
  private String fontNameExp;

  // 字体大小
  private String fontSize;

  // 字体大小计算公式
  private String fontSizeExp;

  // 是否加粗
  private String bold;

  // 是否加粗计算公式
  private String boldExp;

  // 是否斜体
  private String italic;

  // 是否斜体计算公式
  private String italicExp;

  // 是否文本添加下划线
  private String underline;

  // 是否文本添加下划线计算公式
  private String underlineExp;

  // 文本缩进
  private String indent;

  // 文本缩进计算公式
  private String indentExp;

  // 单元格内容扩展方式
  private String extendType;

  // 单元格内容扩展方式计算公式
  private String extendTypeExp;

  // 单元格内容左关联备注
  private String leftHead;

  // 单元格内容左关联备注计算公式
  private String leftHeadExp;

  // 单元格内容上关联备注
  private String topHead;

  // 单元格内容上关联备注计算公式
  private String topHeadExp;

  /**
   * Read and written only through getHerf and setHerf, with no default; the matching formula
   * string is kept separately in herfExp.
   */
  private String herf;

  /*关联链接描述名称*/
  private String shortLinkName;

  // 关联链接xml字符串信息
  private String unRelationLinkXMLInfo;

  // 关联网址计算公式
  private String herfExp;

  /**
   * No default: getTarget returns null until setTarget runs, unlike the style fields below that
   * fall back to fixed values.
   */
  private String target;

  // 关联网址打开方式计算公式
  private String targetExp;

  // 延伸拉伸
  private String stretch;

  // 延伸拉伸计算公式
  private String stretchExp;

  // 分页格式之行
  private String pageAfterRow;

  // 分页格式之行计算公式
  private String pageAfterRowExp;

  // 分页格式之列
  private String pageAfterCol;

  // 分页格式之列计算公式
  private String pageAfterColExp;

  // 单元格合并效果
  private String cellSplit;

  // 单元格合并效果计算公式
  private String cellSplitExp;

  // 显示变量
  private String varName;

  // 显示变量计算公式
  private String varNameExp;

  // 处理HTML事件
  private String htmlEvent;

  // 处理HTML事件计算公式
  private String htmlEventExp;

  // 提示信息
  private String tip;

  // 提示信息计算公式
  private String tipExp;

  // 注释
  private String notes;

  // 注释计算公式
  private String notesExp;

  // 当前单元格单独设置打印时是否可以编辑 true or false
  private String canEditWhenPrint;

  //当前单元格单独设置打印时是否可以编辑 true or false的计算公式
  private String canEditWhenPrintExp;

  /**
   * When this is the empty string, getDiagonalColor reports "000000", the same entry that makes up
   * each part of the borderColor default.
   */
  private String diagonalColor;

  /**
   * getDiagonalStyle maps "" to "80", the same value used for each of the four entries of the
   * borderType default.
   */
  private String diagonalStyle;

  /**
   * An empty string reads as "0.75", matching each entry of the borderWidth default.
   */
  private String diagonalWidth;

  /**
   * Comma-separated text; the default "0.75,0.75,0.75,0.75" has four entries, and getBorderWidth
   * returns it only for an empty string, never for null.
   */
  private String borderWidth;

  /**
   * Parallel to borderWidth and borderType: the empty-string default is four "000000" entries
   * joined by commas.
   */
  private String borderColor;

  /**
   * An empty string reads back as "80,80,80,80"; any other value is returned as stored, including
   * a list with a different number of entries.
   */
  private String borderType;

  // 单元格中其他属性，list中存放的是map对象
  // handlers中的map形如：{name=gridScrollRow, value=0, useExp=false}
  private List handlers;

  // 导出到EXCEL的样式表达式
  private String exportExcelStyleExp;

  //导出到EXCEL的样式值 根据表达式计算
  private String exportExcelStyle;

  //用于paint的时候显示图片
  private byte[] imgarray;

  /**
   * Plain string with no default or checks: getBlankCell returns exactly what setBlankCell stored.
   */
  private String blankCell;

  //入参实体对象
  private InputProperty inputProperty;

  //图形组件对象
  private DMGraphProp dmGraphProperty;

  /**
   * No default; null until setSpecialEffect is called.
   */
  private String specialEffect;

  // <INDEXNAME 字段名=字段别名4 视图名=V_[CHAR(AA_ID)]键值字段清单=MID>
  private String indexName;

  //单元格权限
  private String privInfos;

  //关联填报数据项
  private String followexpandcells;

  //数据显示
  private String dispAlias;

  //数据类型(用于客户端动态创建超级链接后续处理).
  private String dataType;

  //取数据集名
  private String curDatasetName;

  //取数据源名
  private String curDatasourceName;
  //取数据集字段名
  private String curDatasetFieldName;
  
  
  //宠物图参数配置
  private int layerType;//报表图层类型  
  /**
   * Primitive int like layerType, so both read as 0 until their setters run and neither can be
   * null.
   */
  private int configType;//添加宠物图渠道类型



  //自定义图标用到的数据
  private byte[] cgcImageByteArray;
  private String styleLibName;
  //图表跳转用的
  private String urlOrClassName;

  //自由报表样式编号
  private String styleName;
  
  //自由报表
  private String freedomCommonQueryCondition;
  private String freedomCellGuideDatasource;
  
  //不需要保存信息
  private Boolean styleDataVoidInputFlag =false;
  /**
   * Boxed Boolean set to false, so on a new cell the getter returns false rather than null;
   * calling the setter with null still stores null.
   */
  private Boolean styleListVoidInput=false;
  //用于保存选中状态时的引导信息
  private Map<String, String> guideInfo = new HashMap<String, String>();
  
  //用于扩展信息
  private Map<String, String> extendValues = new HashMap<String, String>();
  /**
   * extendValues is keyed by String, so this int constant is not itself a key of that map.
   */
  public static final int EXTENDVALUES = 998;//用于报表函数返回数值进单元格的时候存储原来的表达式，避免paint-image时候再次计算返回动态数据源提示语句
  
  private String irregularGroupExp;//不规则分组表达式
  /**
   * Held apart from irregularGroupExp above; no method keeps the two in step, so changing one
   * leaves the other as it was.
   */
  private IrregularGroupVO irregularGroupVO;
  /**
   * Primitive int, 0 until setCellSementic is called.
   */
  private int cellSementic;
  private BarCodeVO barCodeVO;
  
  /**
   * Starts as null, not as an empty list, so code that iterates over getAlarmInfos must handle
   * null.
   */
  private List<AlarmInfoVO> alarmInfos;
  
  /**超链对象*/
  private HyperLinkInfoVO hyperInfo;
  
  /**多子报表*/
  private SubReportInfoVO subReportInfo;
  private BackColorGuide backcolorguidset;
  /**
   * This and displayPictureInfo start as null and are replaced only through their setters.
   */
  private DisplayValueInfoVO displayValueInfo;
  private DisplayPictureInfoVO displayPictureInfo;
  
  /**
   * @return InputProperty
   */
  public InputProperty getInputProperty() {
    return inputProperty;
  }

  /**
   * @param inputProperty 入参实体对象
   */
  public void setInputProperty(InputProperty inputProperty) {
    this.inputProperty = inputProperty;
  }

  /**
   * @return DMGraphProp
   */
  public DMGraphProp getDmGraphProperty() {
    return dmGraphProperty;
  }

  /**
   * @param dmGraphProperty 图形组件对象
   */
  public void setDmGraphProperty(DMGraphProp dmGraphProperty) {
    this.dmGraphProperty = dmGraphProperty;
  }

  /**
   *
   * @return byte[]
   */
  public byte[] getImgarray() {
    // Returns the stored array itself, so a caller that writes into it changes the image bytes
    // this cell holds.
    return imgarray;
  }

  /**
   *
   * @param imgarray byte[] 用于paint图片时显示
   */
  public void setImgarray(byte[] imgarray) {
    // Keeps the caller's array reference without copying it.
    this.imgarray = imgarray;
  }

  /**
   *
   * @return String
   */
  public String getBlankCell() {
    return blankCell;
  }

  /**
   *
   * @param blankCell String
   */
  public void setBlankCell(String blankCell) {
    this.blankCell = blankCell;
  }

  /**
   * Only the empty string is replaced: "" yields "000000", null is returned as null, and any other
   * text is returned unchanged.
   */
  public String getDiagonalColor() {
    if ("".equals(diagonalColor)) {
      return "000000";
    }

    return diagonalColor;
  }

  /**
   * Storing "" makes the getter report the default colour; storing null does not.
   */
  public void setDiagonalColor(String diagonalColor) {
    this.diagonalColor = diagonalColor;
  }

  /**
   * Example: after setDiagonalStyle(""), this returns "80"; after setDiagonalStyle(null), it
   * returns null.
   */
  public String getDiagonalStyle() {
    if ("".equals(diagonalStyle)) {
      return "80";
    }

    return diagonalStyle;
  }

  public void setDiagonalStyle(String diagonalStyle) {
    this.diagonalStyle = diagonalStyle;
  }

  /**
   * "" becomes "0.75"; the value stays a string and is not parsed here, so a non-numeric width is
   * returned as is.
   */
  public String getDiagonalWidth() {
    if ("".equals(diagonalWidth)) {
      return "0.75";
    }

    return diagonalWidth;
  }

  public void setDiagonalWidth(String diagonalWidth) {
    this.diagonalWidth = diagonalWidth;
  }

  /**
   * Returns the four-entry default only for ""; a stored single value such as "80" comes back as
   * one entry, so readers that split on commas must allow any count.
   */
  public String getBorderType() {
    if ("".equals(borderType)) {
      return "80,80,80,80";
    }

    return borderType;
  }

  public void setBorderType(String borderType) {
    this.borderType = borderType;
  }

  /**
   * For an empty string, returns "000000" repeated four times with commas, the same colour that
   * getDiagonalColor and getForeColor fall back to.
   */
  public String getBorderColor() {
    if ("".equals(borderColor)) {
      return "000000,000000,000000,000000";
    }

    return borderColor;
  }

  public void setBorderColor(String borderColor) {
    this.borderColor = borderColor;
  }

  /**
   * Empty string yields "0.75,0.75,0.75,0.75"; null yields null.
   */
  public String getBorderWidth() {
    if ("".equals(borderWidth)) {
      return "0.75,0.75,0.75,0.75";
    }

    return borderWidth;
  }

  public void setBorderWidth(String borderWidth) {
    this.borderWidth = borderWidth;
  }

  /**
   * Returned as stored and not evaluated here, so both "=[A1]" and "=A1" reach callers in the form
   * they were set.
   */
  public String getValueExp() {
    return valueExp;
  }

  public void setValueExp(String valueExp) {
    this.valueExp = valueExp;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getFormatExp() {
    return formatExp;
  }

  public void setFormatExp(String formatExp) {
    this.formatExp = formatExp;
  }

  public String getDisplayExp() {
    return displayExp;
  }

  public void setDisplayExp(String displayExp) {
    this.displayExp = displayExp;
  }

  /**
   * No default: a null or empty visible flag is returned as is, unlike the colour and alignment
   * getters, so callers decide what blank means.
   */
  public String getVisible() {
    return visible;
  }

  public void setVisible(String visible) {
    this.visible = visible;
  }

  public String getVisibleExp() {
    return visibleExp;
  }

  public void setVisibleExp(String visibleExp) {
    this.visibleExp = visibleExp;
  }

  public String getHideRow() {
    return hideRow;
  }

  public void setHideRow(String hideRow) {
    this.hideRow = hideRow;
  }

  public String getHideRowExp() {
    return hideRowExp;
  }

  public void setHideRowExp(String hideRowExp) {
    this.hideRowExp = hideRowExp;
  }

  public String getHideCol() {
    return hideCol;
  }

  public void setHideCol(String hideCol) {
    this.hideCol = hideCol;
  }

  public String getHideColExp() {
    return hideColExp;
  }

  public void setHideColExp(String hideColExp) {
    this.hideColExp = hideColExp;
  }

  public String getForeColorExp() {
    return foreColorExp;
  }

  public void setForeColorExp(String foreColorExp) {
    this.foreColorExp = foreColorExp;
  }

  public String getBackColorExp() {
    return backColorExp;
  }

  public void setBackColorExp(String backColorExp) {
    this.backColorExp = backColorExp;
  }

  /**
   * Unlike the border getters, this treats null and "" alike: both yield "49", and any other value
   * is returned unchanged.
   */
  public String getAdjustType() {
    if ((adjustType == null) ||"".equals(adjustType)) {
      return "49";
    } else {
      return adjustType;
    }
  }

  /**
   * Passing null or "" here makes getAdjustType report "49" afterwards.
   */
  public void setAdjustType(String adjustType) {
    this.adjustType = adjustType;
  }

  /**
   * The bean property follows this spelling, adjestTypeExp, so code that reads it by name must use
   * it exactly.
   */
  public String getAdjestTypeExp() {
    return adjestTypeExp;
  }

  public void setAdjestTypeExp(String adjestTypeExp) {
    this.adjestTypeExp = adjestTypeExp;
  }

  public String getAutoEnter() {
    return autoEnter;
  }

  public void setAutoEnter(String autoEnter) {
    this.autoEnter = autoEnter;
  }

  public String getAutoEnterExp() {
    return autoEnterExp;
  }

  public void setAutoEnterExp(String autoEnterExp) {
    this.autoEnterExp = autoEnterExp;
  }

  public String getHalignExp() {
    return halignExp;
  }

  public void setHalignExp(String halignExp) {
    this.halignExp = halignExp;
  }

  public String getValignExp() {
    return valignExp;
  }

  public void setValignExp(String valignExp) {
    this.valignExp = valignExp;
  }

  public String getFontNameExp() {
    return fontNameExp;
  }

  public void setFontNameExp(String fontNameExp) {
    this.fontNameExp = fontNameExp;
  }

  public String getFontSizeExp() {
    return fontSizeExp;
  }

  public void setFontSizeExp(String fontSizeExp) {
    this.fontSizeExp = fontSizeExp;
  }

  public String getBoldExp() {
    return boldExp;
  }

  public void setBoldExp(String boldExp) {
    this.boldExp = boldExp;
  }

  public String getItalicExp() {
    return italicExp;
  }

  public void setItalicExp(String italicExp) {
    this.italicExp = italicExp;
  }

  public String getUnderlineExp() {
    return underlineExp;
  }

  public void setUnderlineExp(String underlineExp) {
    this.underlineExp = underlineExp;
  }

  /**
   * "" becomes "0.0", but null passes through, so a caller parsing the result as a number must
   * check for null first.
   */
  public String getIndent() {
    if ("".equals(indent)) {
      return "0.0";
    }

    return indent;
  }

  public void setIndent(String indent) {
    this.indent = indent;
  }

  public String getIndentExp() {
    return indentExp;
  }

  public void setIndentExp(String indentExp) {
    this.indentExp = indentExp;
  }


  /**
   * Null and the empty string both yield "16"; other values are returned unchanged.
   */
  public String getExtendType() {
    if ((extendType == null) || "".equals(extendType)) {
      return "16";
    } else {
      return extendType;
    }
  }

  public void setExtendType(String extendType) {
    this.extendType = extendType;
  }

  public String getExtendTypeExp() {
    return extendTypeExp;
  }

  public void setExtendTypeExp(String extendTypeExp) {
    this.extendTypeExp = extendTypeExp;
  }

  public String getLeftHead() {
    return leftHead;
  }

  public void setLeftHead(String leftHead) {
    this.leftHead = leftHead;
  }

  public String getLeftHeadExp() {
    return leftHeadExp;
  }

  public void setLeftHeadExp(String leftHeadExp) {
    this.leftHeadExp = leftHeadExp;
  }

  public String getTopHead() {
    return topHead;
  }

  public void setTopHead(String topHead) {
    this.topHead = topHead;
  }

  public String getTopHeadExp() {
    return topHeadExp;
  }

  public void setTopHeadExp(String topHeadExp) {
    this.topHeadExp = topHeadExp;
  }

  public String getShortLinkName() {
    return shortLinkName;
  }

  public void setShortLinkName(String shortLinkName) {
    this.shortLinkName = shortLinkName;
  }

  public String getUnRelationLinkXMLInfo() {
    return unRelationLinkXMLInfo;
  }

  public void setUnRelationLinkXMLInfo(String unRelationLinkXMLInfo) {
    this.unRelationLinkXMLInfo = unRelationLinkXMLInfo;
  }

  public String getHerfExp() {
    return herfExp;
  }

  public void setHerfExp(String herfExp) {
    this.herfExp = herfExp;
  }

  public String getTargetExp() {
    return targetExp;
  }

  public void setTargetExp(String targetExp) {
    this.targetExp = targetExp;
  }

  public String getStretch() {
    return stretch;
  }

  public void setStretch(String stretch) {
    this.stretch = stretch;
  }

  public String getStretchExp() {
    return stretchExp;
  }

  public void setStretchExp(String stretchExp) {
    this.stretchExp = stretchExp;
  }

  public String getPageAfterRow() {
    return pageAfterRow;
  }

  public void setPageAfterRow(String pageAfterRow) {
    this.pageAfterRow = pageAfterRow;
  }

  public String getPageAfterRowExp() {
    return pageAfterRowExp;
  }

  public void setPageAfterRowExp(String pageAfterRowExp) {
    this.pageAfterRowExp = pageAfterRowExp;
  }

  public String getPageAfterCol() {
    return pageAfterCol;
  }

  public void setPageAfterCol(String pageAfterCol) {
    this.pageAfterCol = pageAfterCol;
  }

  public String getPageAfterColExp() {
    return pageAfterColExp;
  }

  public void setPageAfterColExp(String pageAfterColExp) {
    this.pageAfterColExp = pageAfterColExp;
  }

  public String getCellSplit() {
    return cellSplit;
  }

  public void setCellSplit(String cellSplit) {
    this.cellSplit = cellSplit;
  }

  public String getCellSplitExp() {
    return cellSplitExp;
  }

  public void setCellSplitExp(String cellSplitExp) {
    this.cellSplitExp = cellSplitExp;
  }

  public String getVarName() {
    return varName;
  }

  public void setVarName(String varName) {
    this.varName = varName;
  }

  public String getVarNameExp() {
    return varNameExp;
  }

  public void setVarNameExp(String varNameExp) {
    this.varNameExp = varNameExp;
  }

  public String getHtmlEvent() {
    return htmlEvent;
  }

  public void setHtmlEvent(String htmlEvent) {
    this.htmlEvent = htmlEvent;
  }

  public String getHtmlEventExp() {
    return htmlEventExp;
  }

  public void setHtmlEventExp(String htmlEventExp) {
    this.htmlEventExp = htmlEventExp;
  }

  public String getTip() {
    return tip;
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public String getTipExp() {
    return tipExp;
  }

  public void setTipExp(String tipExp) {
    this.tipExp = tipExp;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public String getNotesExp() {
    return notesExp;
  }

  public void setNotesExp(String notesExp) {
    this.notesExp = notesExp;
  }

  /**
   * Returned as the raw string; nothing here checks that it is "true" or "false" or converts it to
   * a boolean.
   */
  public String getCanEditWhenPrint(){
    return canEditWhenPrint;
  }

  public void setCanEditWhenPrint(String canEditWhenPrint){
    this.canEditWhenPrint =  canEditWhenPrint;
  }
  public String getCanEditWhenPrintExp(){
    return canEditWhenPrintExp;
  }

  public void setCanEditWhenPrintExp(String canEditWhenPrintExp){
    this.canEditWhenPrintExp = canEditWhenPrintExp;
  }
  /**
   * No default and no parsing; null until setRowPos is called.
   */
  public String getRowPos() {
    return rowPos;
  }

  public void setRowPos(String rowPos) {
    this.rowPos = rowPos;
  }

  public String getColPos() {
    return colPos;
  }

  public void setColPos(String colPos) {
    this.colPos = colPos;
  }

  /**
   * An empty string is read as "1", so a cell stored with a blank span covers one row; null is
   * returned as null.
   */
  public String getRowSpan() {
    if ("".equals(rowSpan)) {
      return "1";
    }

    return rowSpan;
  }

  public void setRowSpan(String rowSpan) {
    this.rowSpan = rowSpan;
  }

  /**
   * Example: setColSpan("") then getColSpan() gives "1"; setColSpan("3") gives "3".
   */
  public String getColSpan() {
    if ("".equals(colSpan)) {
      return "1";
    }

    return colSpan;
  }

  public void setColSpan(String colSpan) {
    this.colSpan = colSpan;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getDisplay() {
    return display;
  }

  public void setDisplay(String display) {
    this.display = display;
  }

  /**
   * "" gives "000000"; null is not replaced.
   */
  public String getForeColor() {
    if ("".equals(foreColor)) {
      return "000000";
    } else {
      return foreColor;
    }
  }

  public void setForeColor(String foreColor) {
    this.foreColor = foreColor;
  }

  /**
   * "" gives "FFFFFF", the only colour getter here whose default differs from "000000".
   */
  public String getBackColor() {
    if ("".equals(backColor)) {
      return "FFFFFF";
    } else {
      return backColor;
    }
  }

  public void setBackColor(String backColor) {
    this.backColor = backColor;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  /**
   * "" gives "12", while fontName has no default, so a blank font name is returned as is but a
   * blank size reads as "12".
   */
  public String getFontSize() {
    if ("".equals(fontSize)) {
      return "12";
    } else {return fontSize;
    }
  }

  public void setFontSize(String fontSize) {
    this.fontSize = fontSize;
  }

  public String getBold() {
    return bold;
  }

  public void setBold(String bold) {
    this.bold = bold;
  }

  public String getItalic() {
    return italic;
  }

  public void setItalic(String italic) {
    this.italic = italic;
  }

  public String getUnderline() {
    return underline;
  }

  public void setUnderline(String underline) {
    this.underline = underline;
  }

  /**
   * Null or empty yields "22"; getValign applies the same rule with "23".
   */
  public String getHalign() {
    if ((halign == null) ||"".equals(halign)) {
      return "22";

    } else {
      return halign;
    }
  }

  /**
   * The parameter is named align but it writes only halign; setValign below writes only valign.
   */
  public void setHalign(String align) {
    this.halign = align;
  }

  public String getValign() {
    if ((valign == null) ||"".equals(valign)) {
      return "23";

    } else {
      return valign;
    }
  }

  public void setValign(String align) {
    this.valign = align;
  }

  public String getHerf() {
    return herf;
  }

  public void setHerf(String herf) {
    this.herf = herf;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  /**
   * Raw List, so the compiler checks no element type; readers must cast each element to a Map
   * themselves.
   */
  public List getHandlers() {
    return handlers;
  }

  /**
   * Stores the list reference as given; nothing checks that its elements are maps.
   */
  public void setHandlers(List handlers) {
    this.handlers = handlers;
  }

  /**
   * Null or empty yields "-64"; a stored value is returned unchanged.
   */
  public String getDataType() {
    if ((dataType == null) || "".equals(dataType)) {
      return "-64";
    } else {
      return dataType;
    }
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public String getDispAlias() {
    return dispAlias;
  }

  public void setDispAlias(String dispAlias) {
    this.dispAlias = dispAlias;
  }

  public String getCurDatasourceName() {
    return curDatasourceName;
  }

  public void setCurDatasourceName(String curDatasourceName) {
    this.curDatasourceName = curDatasourceName;
  }

  public String getCurDatasetName() {
    return curDatasetName;
  }

  public void setCurDatasetName(String curDatasetName) {
    this.curDatasetName = curDatasetName;
  }

  public String getCurDatasetFieldName() {
    return curDatasetFieldName;
  }

  public void setCurDatasetFieldName(String curDatasetFieldName) {
    this.curDatasetFieldName = curDatasetFieldName;
  }

  /**
   * Returns 0 when never set, because layerType is a primitive int.
   */
  public int getLayerType() {
		return layerType;
	}
	public void setLayerType(int layerType) {
		this.layerType = layerType;
	}
	  public int getConfigType() {
		  return configType;
	  }
	  public void setConfigType(int configType) {
		    this.configType = configType;
		  }

    /**
     * Returns the stored array without copying, like getImgarray.
     */
    public byte[] getCgcImageByteArray() {
      return cgcImageByteArray;
    }

    public void setCgcImageByteArray(byte[] cgcImageByteArray) {
      this.cgcImageByteArray = cgcImageByteArray;
    }

    public String getUrlOrClassName() {
      return urlOrClassName;
    }

    public void setUrlOrClassName(String urlOrClassName) {
      this.urlOrClassName = urlOrClassName;
    }

    public String getStyleName() {
      return styleName;
    }

    public void setStyleName(String styleName) {
      this.styleName = styleName;
    }

    public String getFreedomCellGuideDatasource() {
      return freedomCellGuideDatasource;
    }

    public void setFreedomCellGuideDatasource(String freedomCellGuideDatasource) {
      this.freedomCellGuideDatasource = freedomCellGuideDatasource;
    }

    public String getFreedomCommonQueryCondition() {
      return freedomCommonQueryCondition;
    }

    public void setFreedomCommonQueryCondition(String freedomCommonQueryCondition) {
      this.freedomCommonQueryCondition = freedomCommonQueryCondition;
    }

    /**
     * Returns the live map, so the caller's puts change this cell's guide info directly; it is
     * non-null unless setGuideInfo(null) was called.
     */
    public Map<String, String> getGuideInfo() {
      return guideInfo;
    }

    /**
     * Replaces the map reference; entries of the previous map are not carried over.
     */
    public void setGuideInfo(Map<String, String> guideInfo) {
      this.guideInfo = guideInfo;
    }

	  /**
	   * Same sharing rule as guideInfo: the returned HashMap is the one this cell keeps, not a
	   * copy.
	   */
	  public Map<String, String> getExtendValues() {
		  return extendValues;
	  }

	  public void setExtendValues(Map<String, String> extendValues) {
		  this.extendValues = extendValues;
	  }

	public HyperLinkInfoVO getHyperInfo() {
		return hyperInfo;
	}

	public void setHyperInfo(HyperLinkInfoVO hyperInfo) {
		this.hyperInfo = hyperInfo;
	}

	public SubReportInfoVO getSubReportInfo() {
		return subReportInfo;
	}

	public void setSubReportInfo(SubReportInfoVO subReportInfo) {
		this.subReportInfo = subReportInfo;
	}

	public BackColorGuide getBackcolorguidset() {
		return backcolorguidset;
	}

	public void setBackcolorguidset(BackColorGuide backcolorguidset) {
		this.backcolorguidset = backcolorguidset;
	}
	
	public DisplayPictureInfoVO getDisplayPictureInfo() {
		return displayPictureInfo;
	}

	public void setDisplayPictureInfo(DisplayPictureInfoVO displayPictureInfo) {
		this.displayPictureInfo = displayPictureInfo;
	}
	
	public String getFollowexpandcells() {
		return followexpandcells;
	}

	public void setFollowexpandcells(String followexpandcells) {
		this.followexpandcells = followexpandcells;
	}
	
	public DisplayValueInfoVO getDisplayValueInfo() {
		return displayValueInfo;
	}

	public void setDisplayValueInfo(DisplayValueInfoVO displayValueInfo) {
		this.displayValueInfo = displayValueInfo;
	}

	/**
	 * Returns null until setAlarmInfos runs; there is no empty-list default.
	 */
	public List<AlarmInfoVO> getAlarmInfos() {
		return alarmInfos;
	}

	/**
	 * The argument alarmInfo is stored as alarmInfos without copying, so later changes to that
	 * list show here.
	 */
	public void setAlarmInfos(List<AlarmInfoVO> alarmInfo) {
		this.alarmInfos = alarmInfo;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	
	public String getPrivInfos() {
		return privInfos;
	}

	public void setPrivInfos(String privInfos) {
		this.privInfos = privInfos;
	}

	public int getCellSementic() {
		return cellSementic;
	}

	public void setCellSementic(int cellSementic) {
		this.cellSementic = cellSementic;
	}

	public IrregularGroupVO getIrregularGroupVO() {
		return irregularGroupVO;
	}

	public void setIrregularGroupVO(IrregularGroupVO irregularGroupVO) {
		this.irregularGroupVO = irregularGroupVO;
	}

	public String getIrregularGroupExp() {
		return irregularGroupExp;
	}

	public void setIrregularGroupExp(String irregularGroupExp) {
		this.irregularGroupExp = irregularGroupExp;
	}

	public BarCodeVO getBarCodeVO() {
		return barCodeVO;
	}

	/**
	 * The parameter is named value, but it assigns barCodeVO; the cell's value field is untouched.
	 */
	public void setBarCodeVO(BarCodeVO value) {
		this.barCodeVO = value;
	}

	/**
	 * Returned as stored; nothing here computes it from exportExcelStyleExp, so the two can differ
	 * until a caller sets this one.
	 */
	public String getExportExcelStyle() {
		return exportExcelStyle;
	}

	public void setExportExcelStyle(String exportExcelStyle) {
		this.exportExcelStyle = exportExcelStyle;
	}

	public String getExportExcelStyleExp() {
		return exportExcelStyleExp;
	}

	public void setExportExcelStyleExp(String exportExcelStyleExp) {
		this.exportExcelStyleExp = exportExcelStyleExp;
	}

  public String getStyleLibName() {
    return styleLibName;
  }

  public void setStyleLibName(String styleLibName) {
    this.styleLibName = styleLibName;
  }

  /**
   * The field is styleDataVoidInputFlag, but the accessors are named styleDataVoidInput, so bean
   * introspection sees the property as styleDataVoidInput.
   */
  public Boolean getStyleDataVoidInput() {
    return styleDataVoidInputFlag;
  }

  /**
   * Accepts null, which replaces the false default, so the getter can then return null.
   */
  public void setStyleDataVoidInput(Boolean styleDataVoidInput) {
    this.styleDataVoidInputFlag = styleDataVoidInput;
  }

  public Boolean getStyleListVoidInput() {
    return styleListVoidInput;
  }

  public void setStyleListVoidInput(Boolean styleListVoidInput) {
    this.styleListVoidInput = styleListVoidInput;
  }

  /**
   * No default; null until setSpecialEffect stores a value.
   */
  public String getSpecialEffect() {
    return specialEffect;
  }

  public void setSpecialEffect(String specialEffect) {
    this.specialEffect = specialEffect;
  }
	
	
	

}
