/*
 * Serializable holder for a function setting: a modification flag, data source name, class name
 * and parameter array, each starting from a non-null default.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

/**
 * <p>Description: 用户设置函数参数时候，后台information用</p>
 */
public class CustomerRelation implements Serializable {
  private static final long serialVersionUID = -6855158050113643946L;

  private Boolean modifyFlag = false;

  private String dataSourceName = "demo";

  private String className = "";

  private String[] paramArray = new String[]{};

  public Boolean getModifyFlag() {
    return modifyFlag;
  }

  public void setModifyFlag(Boolean modifyFlag) {
    this.modifyFlag = modifyFlag;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  /**
   * Returns the stored array itself, so writes to its elements change this object.
   */
  public String[] getParamArray() {
    return paramArray;
  }

  /**
   * Stores the given reference; passing null replaces the empty-array default with null.
   */
  public void setParamArray(String[] paramArray) {
    this.paramArray = paramArray;
  }

  public String getDataSourceName() {
    return dataSourceName;
  }

  public void setDataSourceName(String dataSourceName) {
    this.dataSourceName = dataSourceName;
  }
}
