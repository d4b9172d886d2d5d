/*
 * Builds a new table from a series by evaluating field expressions for its members. Without a
 * semicolon, the whole parameter is parsed as the field list and passed straight to newTable. With
 * a semicolon, groupToTable first computes a sort permutation from the key and sort arguments. It
 * then builds one table per key group, appends the tables onto the first one, and calls inv on the
 * result with that permutation and option "o".
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 取系列中的新元素并生成一个新排列
 *
 * 用法：
 *  A.new(f)
 *  A.new(f;k)
 *  A.new(f;k,col)
 */
public class SerNew extends SeriesFunction {
  
  // 按排序及分组参数生成table
  private Object groupToTable (Sequence series, Context ctx) {
    int len = series.length();
    // An empty series returns an empty Sequence rather than a Table.
    if (len == 0) return new Sequence();
    
    // At most three semicolon parts are allowed: the fields, the sort specification and the key
    // list.
    int count = param.getSubSize();
    if (count > 3) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("new" + mm.getMessage("function.invalidParam"));
    }

    IParam sub = param.getSub(0);
    // The first part uses the three-part field syntax, and exps1, names2 and exps3 are reused for
    // every table built below.
    ParamInfo3 pi3 = ParamInfo3.parse(sub, "new", false, false, false);
    Expression []exps1 = pi3.getExpressions1();
    String []names2 = pi3.getExpressionStrs2();
    Expression []exps3 = pi3.getExpressions3();
    
    sub = param.getSub(1);
    // With exactly two parts there are no keys, so SerPSort.psort orders the members by the second
    // part and a single table is built from them in that order. That table then goes through inv
    // with the same permutation.
    if (count == 2) {
      // 取排列序号
      Sequence seq = SerPSort.psort(series, sub, option, ctx);
      
      Sequence srcSeries2 = series.get(seq);
      Table table = srcSeries2.newTable(names2, exps1, exps3, ctx);
      return table.inv(seq, "o");
    }
    
    // The third part holds the keys, which also become the leading sort expressions and the
    // grouping expressions.
    Expression []expsK = getLeafExpressions(param.getSub(2));
    int keyCount = expsK.length;
    
    String []names = new String[keyCount];
    int []orders = new int[keyCount];
    for (int i = 0; i < keyCount; ++i) {
      names[i] = expsK[i].getIdentifierName();
      // Keys always sort with order 1, which the existing comment marks as ascending.
      orders[i] = 1;// 升序
    }
      
    Expression []exps = expsK;
    int []orders2 = orders;
    
    // 加入排序字段
    if (sub != null) {
      // Sort expressions are placed after the keys. For one key and two sort expressions, exps has
      // three entries: index 0 is the key and indexes 1 and 2 are the sort expressions.
      ParamInfo2 pi2 = ParamInfo2.parse(sub, "new", false, false);
      Expression []sortExps = pi2.getExpressions1();
      Expression []exps2 = pi2.getExpressions2();
    
      exps = new Expression[keyCount + sortExps.length];
      orders2 = new int[exps.length];
      System.arraycopy(expsK, 0, exps, 0, keyCount);
      System.arraycopy(orders, 0, orders2, 0, keyCount);
      
      for (int i = 0, index = keyCount; i < sortExps.length; ++i, ++index) {
        exps[index] = sortExps[i];
        if (exps2[i] != null) {
          // Each explicit order is evaluated once, here, and must be an Integer; any other result
          // type, including other numbers, is rejected.
          Object obj = exps2[i].calculate(ctx);
          if (!(obj instanceof Integer)) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("new" + mm.getMessage("function.paramTypeError"));
          }
          orders2[index] = ((Integer)obj).intValue();
        } else {
          orders2[index] = 1;// 默认升序
        }
      }
    }
    
    // 先按键值及排序字段作次序排列
    Sequence seq = series.psort(exps, orders2, option, ctx);
    // 转成按键值分组后的系列
    series = series.get(seq).group(expsK, null, ctx);
    // len now counts groups instead of members.
    len = series.length();
    
    // 生成第一个table
    Sequence group0 = (Sequence)series.get(1);
    Table table0 = group0.newTable(names2, exps1, exps3, ctx);
    // tables holds len-1 entries because group 1 becomes table0.
    Table []tables = new Table[len-1];

    // 再生成所有子table
    for (int i = 2; i <= len; ++i) {
      Sequence group = (Sequence)series.get(i);
      Table table = group.newTable(names2, exps1, exps3, ctx);
      tables[i - 2] = table;
    }
    
    // 把所有子table拼起来
    table0.append(tables, option);
    // Option "o" and the same permutation are passed to inv, just as in the two-part branch.
    return table0.inv(seq, "o");
  }
  
  /**
   * Collects every leaf expression of the key part and throws missingParam if the part is absent
   * or any collected slot is null.
   */
  private static Expression []getLeafExpressions(IParam param) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("new" + mm.getMessage("function.missingParam"));
    }
    
    ArrayList<Expression> expList = new ArrayList<Expression>(4);
    param.getAllLeafExpression(expList);
    int size = expList.size();
    Expression []exps = new Expression[size];

    for (int i = 0; i < size; ++i) {
      exps[i] = expList.get(i);
      if (exps[i] == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("new" + mm.getMessage("function.missingParam"));
      }
    }
    
    return exps;
  }

  public Object calculate (Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("new" + mm.getMessage("function.missingParam"));
    } else if (param.getType() == ';') {
      return groupToTable(srcSeries, ctx);
    }
    
    ParamInfo3 pi3 = ParamInfo3.parse(param, "new", false, false, false);
    Expression []exps1 = pi3.getExpressions1();
    String []names2 = pi3.getExpressionStrs2();
    Expression []exps3 = pi3.getExpressions3();
    return srcSeries.newTable(names2, exps1, exps3, ctx);
  }
}
