/*
 * Reads two configuration flags that decide whether data sources may be viewed and whether they
 * may be deleted or changed.
 */
package com.ixrotor.ngr.data;

import com.ixbeto.mis2.util.ReadConfInfo;

/**
 * 是否显示数据源功能。
 */
public class SelectDataLimitsAchieve implements ISelectDataLimits{
	
   //查看数据源
  public Boolean selectDataSource()
  {
      String result = ReadConfInfo.getPropery("conf_showDataSource");
      // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
      // yields false.
      return Boolean.valueOf(result);
  }
  //删除和修改数据源
  public Boolean deletAndChange()
  {
      String result =ReadConfInfo.getPropery("conf_DataSourceChangAndDel");
      return Boolean.valueOf(result);
  }
  
   
}
