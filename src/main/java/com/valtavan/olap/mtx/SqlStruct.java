/*
 * Holds a list of SQL statements together with one shared parameter array.
 */
package com.valtavan.olap.mtx;

import java.util.LinkedList;

public class SqlStruct{
  public Object[] params;
  public LinkedList sqls;

  public SqlStruct(LinkedList sqllinks, Object[] ps){
    sqls = sqllinks;
    params = ps;
  }
}
