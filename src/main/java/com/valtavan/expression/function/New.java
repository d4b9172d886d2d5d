/*
 * Builds a one-row Table in which the values of the first parameter group fill the row and the
 * texts of the second group name the columns. A column with no given name takes the identifier
 * name of its value expression. So new(Name,Sex:gender) yields columns Name and gender.
 */
package com.valtavan.expression.function;

import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo2;

/**
 * 创建一个内存表对象，随参数一起指定表的字段：
 * new(Name,Sex:gender,Age:年龄)
 * new(x1,x2,...;f1,f2 面,...) 
 * 
 *
 */
public class New extends Function {
	public Object calculate(Context ctx) {
    ParamInfo2 pi = ParamInfo2.parse(param, "new", false, false);
    Expression[] dataExps = pi.getExpressions1();
    Object[] data = pi.getValues1(ctx);
    String []fields = pi.getExpressionStrs2();
    
    int count = fields.length;
    // Relies on fields and dataExps having the same length, one entry per parameter.
    for (int i = 0; i < count; ++i) {
      if (fields[i] == null || fields[i].length() == 0) {
        // When both the name and the expression are empty, the name stays null or empty.
        if (dataExps[i] != null) {
          fields[i] = dataExps[i].getIdentifierName();
        }
      }
    }

    Table table = new Table(fields, 1);
    Record r = table.newLast();
    // The data values fill the row starting at the first column.
    r.setStart(0, data);
    return table;
	}
	
	public Node optimize(Context ctx) {
	  if (param != null) param.optimize(ctx);
	  return this;
	}
}
