/*
 * Lists the columns shown on the current page as a Sequence of Col objects, built on the cell set
 * captured by setParameter. Without a Pager, every column from 1 to getColCount is returned. With
 * a Pager, the column numbers from getCurrentPageCols are wrapped in page order. The function
 * accepts no parameters.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.Pager;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

/**
 * 返回按当前分页显示列顺序产生的列对象序列
 * pgcol()
 * 
 *
 */
public class PageCols extends Function {
  private ICellSet cellSet;
  
	public Object calculate(Context ctx) {
		// Any parameter at all is rejected, since pgcol only reads the cell set.
		if (param != null) {
		  MessageManager mm = EngineMessage.get();
		  throw new RQException("pgcol" + mm.getMessage("function.invalidParam"));
		}
		
		if (cellSet == null) {
		  MessageManager mm = EngineMessage.get();
		  throw new RQException("pgcol" + mm.getMessage("Expression.missingCs"));
		}

		Pager pager = cellSet.getPager();
		if (pager == null) {
		  // 如果没有使用分页，返回所有列
		  int colCount = cellSet.getColCount();
		  Sequence result = new Sequence(colCount);
		  for (int i = 1; i <= colCount; ++i) {
		    result.add(new Col(cellSet, i));
		  }
		  
		  return result;
		}
		
		int []cols = pager.getCurrentPageCols();
		int count = cols.length;
		Sequence result = new Sequence(count);
		for (int i = 0; i < count; ++i) {
		  result.add(new Col(cellSet, cols[i]));
		}
		
		return result;
	}
	
	/**
	 * Returns the node unchanged, since there is no parameter to optimize.
	 */
	public Node optimize(Context ctx) {
	  return this;
	}
	
  /**
   * Capturing the cell set here is what lets calculate reach the pager and column count.
   */
  protected void setParameter(ICellSet cs, Context ctx, String opt) {
    cellSet = cs;
    super.setParameter(cs, ctx, opt);
  }
}
