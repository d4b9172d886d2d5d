/*
 * Holds one function definition: name, description, major-object and return type codes, and lists
 * of options and parameters. The fields are package-visible and are also reached through plain
 * getters and setters. deepClone builds an independent copy whose lists hold a deep clone of each
 * element.
 */
package com.valtavan.ide.common.function;

import com.valtavan.common.ICloneable;

import java.util.ArrayList;

/**
 * 一个函数的定义：名称、描述、主对象类型、返回值类型、选项(FuncOption)和参数(FuncParam)
 */
public class FuncInfo implements ICloneable {

  String name;
  String desc;
  /**
   * 1数据库、2文件、101其他、102无主对象
   */
  byte majorType = 102;
  /**
   * Starts at 102, the same code as the majorType default.
   */
  byte returnType = 102;
  /**
   * Elements must implement ICloneable because cloneList casts each one; the list itself may be
   * null.
   */
  ArrayList options;
  ArrayList params;

  /**
   * Options and parameters are cloned one by one, so a copy can take parameter values without
   * touching the definition.
   */
  public Object deepClone() {
    FuncInfo fi = new FuncInfo();
    fi.setName(name);
    fi.setDesc(desc);
    fi.setMajorType(majorType);
    fi.setReturnType(returnType);
    fi.setOptions(cloneList(options));
    fi.setParams(cloneList(params));
    return fi;
  }

  private static ArrayList cloneList(ArrayList list) {
    // A null list stays null in the copy rather than becoming empty.
    if (list == null) return null;
    ArrayList copy = new ArrayList(list.size());
    for (int i = 0; i < list.size(); i++) {
      // Each element is deep-cloned, so the copy's lists can change without touching the
      // original's elements.
      copy.add(((ICloneable) list.get(i)).deepClone());
    }
    return copy;
  }

  public String getDesc() {
    return desc;
  }

  public byte getMajorType() {
    return majorType;
  }

  public String getName() {
    return name;
  }

  public ArrayList getOptions() {
    return options;
  }

  public ArrayList getParams() {
    return params;
  }

  public byte getReturnType() {
    return returnType;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setMajorType(byte majorType) {
    this.majorType = majorType;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOptions(ArrayList options) {
    this.options = options;
  }

  public void setParams(ArrayList params) {
    this.params = params;
  }

  public void setReturnType(byte returnType) {
    this.returnType = returnType;
  }
}
