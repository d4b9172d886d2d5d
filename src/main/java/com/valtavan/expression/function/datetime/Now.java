/*
 * Returns the current system time as a java.sql.Timestamp and ignores any arguments.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;

import java.sql.Timestamp;

/**
 * 返回当前系统的时间
 *
 */
public class Now extends Function{
  /**
   * Returns itself, so each calculate reads the clock anew.
   */
  public Node optimize( Context ctx ){
    return this;
  }
  
  public Object calculate( Context ctx ){
    return new Timestamp( System.currentTimeMillis());
  }
}
