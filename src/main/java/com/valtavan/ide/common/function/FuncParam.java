package com.valtavan.ide.common.function;

import com.valtavan.common.ICloneable;

import java.util.ArrayList;

/**
 * 函数的一个参数定义
 */
public class FuncParam implements ICloneable {

  String desc;
  /**
   * 前导符：' '无、';'分号、','逗号、':'冒号
   */
  char preSign = ' ';
  boolean repeatable;
  boolean identifierOnly;
  boolean subParam;
  /**
   * 3常数集、1主对象的字段、2第一个参数的字段、0无
   */
  byte filterType;
  /**
   * Option texts of an identifier parameter, or null.
   */
  ArrayList options;
  /**
   * The value typed for this parameter in an edited call; it is not part of the definition.
   */
  transient String paramValue;

  /**
   * paramValue is left out, so a copy starts without a value.
   */
  public Object deepClone() {
    FuncParam p = new FuncParam();
    p.setDesc(desc);
    p.setPreSign(preSign);
    p.setRepeatable(repeatable);
    p.setIdentifierOnly(identifierOnly);
    p.setSubParam(subParam);
    p.setFilterType(filterType);
    p.setOptions(options == null ? null : new ArrayList(options));
    return p;
  }

  public String getDesc() {
    return desc;
  }

  public byte getFilterType() {
    return filterType;
  }

  public ArrayList getOptions() {
    return options;
  }

  public String getParamValue() {
    return paramValue;
  }

  public char getPreSign() {
    return preSign;
  }

  public boolean isIdentifierOnly() {
    return identifierOnly;
  }

  public boolean isRepeatable() {
    return repeatable;
  }

  public boolean isSubParam() {
    return subParam;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setFilterType(byte filterType) {
    this.filterType = filterType;
  }

  public void setIdentifierOnly(boolean identifierOnly) {
    this.identifierOnly = identifierOnly;
  }

  public void setOptions(ArrayList options) {
    this.options = options;
  }

  public void setParamValue(String paramValue) {
    this.paramValue = paramValue;
  }

  public void setPreSign(char preSign) {
    this.preSign = preSign;
  }

  public void setRepeatable(boolean repeatable) {
    this.repeatable = repeatable;
  }

  public void setSubParam(boolean subParam) {
    this.subParam = subParam;
  }
}
