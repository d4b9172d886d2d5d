/*
 * Three independent strings with plain accessors and no defaults; nothing links swfName to keyName
 * or loadedClassName, so each must be set on its own.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * <p>Description: 用于单元格内容是控件项，设置类名使用</p>
 */

public class CustomerClassInfo {

  /*后台相对路径：
   *   report/addswf/已上传的swf文件
   *   relate/customer/项目中自定义类
   */
  private String swfName;

  private String keyName;

  private String loadedClassName;

  public String getSwfName() {
    return swfName;
  }

  public void setSwfName(String swfName) {
    this.swfName = swfName;
  }

  public String getKeyName() {
    return keyName;
  }

  public void setKeyName(String keyName) {
    this.keyName = keyName;
  }

  public String getLoadedClassName() {
    return loadedClassName;
  }

  public void setLoadedClassName(String loadedClassName) {
    this.loadedClassName = loadedClassName;
  }
}
