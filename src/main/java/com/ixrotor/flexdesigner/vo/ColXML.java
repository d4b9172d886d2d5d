/*
 * Holds one column's settings as strings, each with a matching Exp formula string, through plain
 * getters and setters. Three getters substitute defaults: type and width only for the empty
 * string, and colPage for null as well.
 */
package com.ixrotor.flexdesigner.vo;

import com.ixrotor.flexdesigner.DesignerUtils;

/**
 * <p>Description: 列属性VO </p>
 */

public class ColXML {
  // 列宽度
  private String width;

  // 数列的位置
  private String pos;

  //列宽是随内容自动调整
  private String type;

  // 列是否可见
  private String colVisible;

  // 列是否可见计算公式
  private String colVisibleExp;

  // 列宽计算公式
  private String widthExp;

  // type计算公式
  private String typeExp;

  //列设置结果集背景色的分页。
  private String colPage;

  //列设置结果集背景色的分页。计算公式
  private String colPageExp;

  /**
   * Leaves every field null, so getType and getWidth return null, not their defaults, until a
   * setter stores something.
   */
  public ColXML() {
  }

  public String getPos() {
    return pos;
  }

  public void setPos(String pos) {
    this.pos = pos;
  }

  /**
   * "" yields "-79"; null is returned unchanged.
   */
  public String getType() {
    if ("".equals(type)) {
      return "-79";
    }
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * For "", the default is recomputed on every call by DesignerUtils.change2PX("25", (byte) 1); a
   * null width is returned as null.
   */
  public String getWidth() {
    if ("".equals(width)) {
      // 默认宽度
      return DesignerUtils.change2PX("25", (byte) 1);
    }
    return width;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  public String getTypeExp() {
    return typeExp;
  }

  public void setTypeExp(String typeExp) {
    this.typeExp = typeExp;
  }

  public String getColVisible() {
    return colVisible;
  }

  public void setColVisible(String colVisible) {
    this.colVisible = colVisible;
  }

  public String getColVisibleExp() {
    return colVisibleExp;
  }

  public void setColVisibleExp(String colVisibleExp) {
    this.colVisibleExp = colVisibleExp;
  }

  public String getWidthExp() {
    return widthExp;
  }

  public void setWidthExp(String widthExp) {
    this.widthExp = widthExp;
  }

  /**
   * Null or empty reads as "false", so a column with no setting reports the string "false".
   */
  public String getColPage() {
    if ((colPage == null) || "".equals(colPage)) {
      return "false";
    }
    return colPage;
  }

  public void setColPage(String colPage) {
    this.colPage = colPage;
  }

  public String getColPageExp() {
    return colPageExp;
  }

  public void setColPageExp(String colPageExp) {
    this.colPageExp = colPageExp;
  }
}
