/*
 * Implements v on any left-hand object. A NumericMatrix goes to getMatrixValue for a row or a
 * single cell. Otherwise, with no parameter, a Record yields its primary key value and any other
 * object yields itself. With one Integer, a Sequence yields that member, a Record yields that key
 * value, and any other object accepts only 1 and returns itself.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * v(x), v(x1,x2)
 * 只有一个元素的序列，取序列的该元素；只有一个字段的带列名序列，取序列的该字段；
 * 带主键记录，取记录的主键值;m.v(x,y)是m的第x行第y列的数值
 *
 */
public class SerValue extends UnknownMemFunction{

	/**
	 * 返回矩阵单元格里的值
	 * @param ctx 计算上下文
	 * @return 值
	 */
	private Object getMatrixValue(Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("v" + mm.getMessage("function.missingParam"));
		}

		// One argument selects a row and two select a cell; more than two is invalid.
		ArrayList <Expression> expList = new ArrayList<Expression>(2);
		param.getAllLeafExpression(expList);
		
		int size = expList.size();
		if (size > 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("v" + mm.getMessage("function.invalidParam"));
		}

		Expression exp1 = expList.get(0);
		if (exp1 == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("v" + mm.getMessage("function.invalidParam"));
		}
		
		Object obj = exp1.calculate(ctx);
		if (!(obj instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("v" + mm.getMessage("function.paramTypeError"));
		}
		
		// The row is passed on exactly as evaluated, but the column below is reduced by one. So
		// m.v(2,3) reads getFieldValue(2, 2).
		int row = ((Number)obj).intValue();
		
		// The cast holds because calculate calls this method only when srcObj is a NumericMatrix.
		NumericMatrix matrix = (NumericMatrix) srcObj;
		if (size == 1) {
			// With a single argument, the whole row's field values are returned instead of one
			// cell.
			return matrix.getFieldValues(row);
		} else {
			Expression exp2 = expList.get(1);
			if (exp2 == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("v" + mm.getMessage("function.invalidParam"));
			}
			
			obj = exp2.calculate(ctx);
			if (!(obj instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("v" + mm.getMessage("function.paramTypeError"));
			}
			
			int col = ((Number)obj).intValue() - 1;
			// The primitive double from the matrix is boxed into a Double for the expression
			// result.
			return new Double(matrix.getFieldValue(row, col));
		}
	}
	
	/**
	 * 返回序列或记录的值
	 * @param ctx 计算上下文
	 * @return 值
	 */
	public Object calculate(Context ctx) {
		if (srcObj instanceof NumericMatrix) {
			return getMatrixValue(ctx);
		} else if (param == null) {
			if (srcObj instanceof Record) {
				return ((Record)srcObj).getPKValue();
			} else {
				return srcObj;
			}
		} else if (param.isLeaf()) {
			Object value = param.getLeafExpression().calculate(ctx);
			// Only an Integer index is accepted, so a Long or 1.0 is a type error.
			if (!(value instanceof Integer)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("delete" + mm.getMessage("function.paramTypeError"));
			}

			int index =((Integer)value).intValue();
			if (srcObj instanceof Sequence) {
				return ((Sequence)srcObj).get(index);
			} else if (srcObj instanceof Record) {
				return ((Record)srcObj).getPKValue(index);
			} else {
				// Any other object is treated as a one-member value: index 1 returns the object
				// itself, and any other index raises an out-of-bound error prefixed with that
				// index.
				if (index != 1) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(index + mm.getMessage("engine.indexOutofBound"));
				}

				return srcObj;
			}
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("v" + mm.getMessage("function.invalidParam"));
		}
	}
	
	/**
	 * 左侧是否需要转换为序列
	 * @return false：不需要转化为序列，true：需要转化为序列
	 */
	public boolean isLeftNeedIntSeries() {
		return false;
	}
}
