/*
 * Returns a position number. With an empty compute stack, it reads the current cell of the cell
 * set captured by setParameter and returns that cell's row position, or its column position when
 * the option contains 'c'. Otherwise it takes the first Sequence found on the stack and asks it
 * for the position at a given depth and field, both read from exactly two parameters. When the
 * cell set is a DataList, the field name is first mapped through its getLevel.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回当前序号，如果计算栈中有序列，则返回该序列中的序号，否则返回当前单元格的行序号（@c 时为列序号）
 * ord()
 * 
 *
 */
public class Ord extends Function {
  /**
   * Set by setParameter and null until then, which makes the empty-stack path fail with the
   * missing-cell-set error.
   */
  private ICellSet cellSet;
  
  private Object currentOrd() {
    if (cellSet == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ord" + mm.getMessage("Expression.missingCs"));
    }
      
    // A cell set with no current cell is reported with the same error as having no cell set.
    INormalCell cell = cellSet.getCurrent();
    if (cell == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ord" + mm.getMessage("Expression.missingCs"));
    }

    // Example: ord@c in a cell of column 3 builds a Col for column 3 and returns its ord().
    if (option != null && option.indexOf('c') != -1) {
      // 按列求序号
      Col col = new Col(cellSet, cell.getCol());
      return new Integer(col.ord());
    } else {
      // 按行求序号，默认参数
      Row row = new Row(cellSet, cell.getRow());
      return new Integer(row.ord());
    }
  }
  
	public Object calculate(Context ctx) {
	  ComputeStack stack = ctx.getComputeStack();
	  // The empty-stack case ignores the parameters completely.
	  if (stack.isStackEmpty()) {
      return currentOrd();
    }
	  
    List<?> valList = stack.getStackList();
    
    // 在计算栈中查找第一个序列，找不到则报错
    Sequence seq = null;
    // Scans from index 0 of getStackList and stops at the first Sequence, skipping any
    // non-Sequence entries before it.
    for (int i = 0, size = valList.size(); i < size; ++i) {
      Object obj = valList.get(i);
      if (obj instanceof Sequence) {
        seq = (Sequence)obj;
        break;
      }
    }
    
    // A stack holding no Sequence at all is reported as an unknown expression, with the function
    // name placed after the message.
    if (seq == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(mm.getMessage("Expression.unknownExpression") + "ord");
    }
  
    // 函数参数 1 是 wrapLevel，应该为基态序数
    // 函数参数 2 是基态字段名
    ArrayList<Expression> expList = new ArrayList<Expression>(2);
    if (param != null) param.getAllLeafExpression(expList);
    // The stack path needs exactly two parts, so ord() called with a non-empty stack fails here.
    if (expList.size() != 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ord" + mm.getMessage("function.invalidParam"));
    }

    Expression exp = expList.get(0);
    if (exp == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ord" + mm.getMessage("function.invalidParam"));
    }
      
    Object obj = exp.calculate(ctx);
    if (!(obj instanceof Number)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ord" + mm.getMessage("function.paramTypeError"));
    }
    
    // intValue drops any fraction, so a depth of 2.7 is used as 2.
    int depth = ((Number)obj).intValue();
    exp = expList.get(1);
    if (exp == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ord" + mm.getMessage("function.invalidParam"));
    }
    
    // The second part is used only for its identifier name and is never evaluated.
    String fieldName = exp.getIdentifierName();
    if (cellSet instanceof DataList) {
      fieldName = ((DataList)cellSet).getLevel(fieldName);
    }
    
    return new Integer(seq.ord(depth, fieldName));
	}
	
  public Node optimize(Context ctx) {
    if (param != null) param.optimize(ctx);
    return this;
  }
  
  protected void setParameter(ICellSet cs, Context ctx, String opt) {
    cellSet = cs;
    super.setParameter(cs, ctx, opt);
  }
}
