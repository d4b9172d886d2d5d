/*
 * Base of the expression tree. Operator nodes hold their operands in left and right, and the
 * default tree walks, optimization and parameter queries visit both when they are present.
 * optimize folds constant subtrees bottom-up. move and moves evaluate the node at other positions
 * of a sequence by temporarily changing that sequence's current index and restoring it afterwards.
 * Subclasses that can be assigned to or used after "." override assign and setDotLeftObject, which
 * otherwise throw.
 */
package com.valtavan.expression;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

import java.util.Collection;

/**
 * 表达式节点，运算符节点用left和right存放运算对象
 *
 */
public abstract class Node {
	// 运算符的优先级，数越大越先运算，运算对象为0
	protected static final int PRI_ASSIGN = 1; // =
	protected static final int PRI_OR = 2; // ||
	protected static final int PRI_AND = 3; // &&
	protected static final int PRI_EQ = 4; // == !=
	protected static final int PRI_CMP = 5; // > >= < <=
	protected static final int PRI_ADD = 6; // + -
	protected static final int PRI_MUL = 7; // * / %

	/**
	 * Either operand may be null, for example left in a unary operator; every default walk checks
	 * for null first.
	 */
	protected Node left; // 左运算对象
	protected Node right; // 右运算对象

	/**
	 * 计算节点的值
	 * @param ctx 计算上下文
	 * @return Object
	 */
	public abstract Object calculate(Context ctx);

	/**
	 * 给节点赋值，只有变量、字段和单元格可以赋值
	 * @param value 所赋的值
	 * @param ctx 计算上下文
	 * @return 所赋的值
	 */
	public Object assign(Object value, Context ctx) {
		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("Expression.notAssignable"));
	}

	/**
	 * 返回节点计算后的值的类型：1 数据库，2 文件，101 未知，102 需计算才知道
	 * @param ctx 计算上下文
	 * @return byte
	 */
	public byte calcExpValueType(Context ctx) {
		return 101;
	}

	/**
	 * 节点引用单元格时返回单元格，否则返回null
	 * @param ctx 计算上下文
	 * @return INormalCell
	 */
	public INormalCell calculateCell(Context ctx) {
		return null;
	}

	/**
	 * 优化节点：先优化运算对象，运算对象都是常数时算出结果作为常数
	 * @param ctx 计算上下文
	 * @return 优化后的节点
	 */
	public Node optimize(Context ctx) {
		// Children are optimized first, so 1+2*3 becomes 1+6 and then the constant 7.
		if (left != null) left = left.optimize(ctx);
		if (right != null) right = right.optimize(ctx);

		// A node whose left operand is null folds as soon as its right operand is constant.
		if (right instanceof Constant && (left == null || left instanceof Constant)) {
			Object value = calculate(ctx);
			// If the value is a sequence or record, the node stays as it is and is recomputed each
			// time.
			if (isConstValue(value)) return new Constant(value);
		}

		return this;
	}

	/**
	 * 序列和记录可能被修改，不作为常数保留
	 */
	static boolean isConstValue(Object value) {
		return !(value instanceof Sequence || value instanceof Record);
	}

	/**
	 * 设置成员运算的左侧对象，节点作为"."的右侧时调用
	 * @param leftObj 左侧对象
	 */
	public void setDotLeftObject(Object leftObj) {
		MessageManager mm = EngineMessage.get();
		throw new RQException("\".\"" + mm.getMessage("function.invalidParam"));
	}

	/**
	 * 相对移动x[n]：节点的值为序列时取它当前成员之后第n个成员；否则把计算栈顶序列的当前成员
	 * 移到目标位置后计算本节点，如amount[-1]为上一条记录的amount
	 * @param move 移动
	 * @param ctx 计算上下文
	 * @return 移动后的值，超出序列时返回null
	 */
	public Object move(Move move, Context ctx) {
		// The node is evaluated once at the current position to decide which sequence to move
		// along.
		Object value = calculate(ctx);
		if (value instanceof Sequence) {
			Sequence seq = (Sequence)value;
			int index = move.calculateIndex(seq, ctx);
			// When the value is a sequence, the move is measured from that sequence's own current
			// index.
			return index < 1 ? null : seq.get(index);
		}

		Sequence seq = topSequence(ctx);
		int index = move.calculateIndex(seq, ctx);
		// An out-of-range target returns null without touching the current position.
		if (index < 1) return null;

		// The old index is restored in finally, so a failing calculate does not leave the sequence
		// moved; for example amount[-1] at position 3 computes at 2 and then returns to 3.
		int old = seq.getCurrentIndex();
		seq.setCurrent(index);
		try {
			return calculate(ctx);
		} finally {
			seq.setCurrent(old);
		}
	}

	/**
	 * 相对范围x{a:b}：节点的值为序列时取它范围内的成员；否则对计算栈顶序列范围内的每个成员计算本节点
	 * @param moves 移动范围
	 * @param ctx 计算上下文
	 * @return 范围内的值组成的序列
	 */
	public Object moves(Moves moves, Context ctx) {
		Object value = calculate(ctx);
		boolean isSeq = value instanceof Sequence;
		Sequence seq = isSeq ? (Sequence)value : topSequence(ctx);
		int []range = moves.calculateIndexRange(seq, ctx);
		// No overlap with the sequence gives an empty sequence, never null.
		if (range == null) return new Sequence(0);

		// The capacity is the number of positions, e.g. 4 for the range 2..5.
		Sequence result = new Sequence(range[1] - range[0] + 1);
		if (isSeq) {
			for (int i = range[0]; i <= range[1]; ++i) {
				result.add(seq.get(i));
			}
			return result;
		}

		int old = seq.getCurrentIndex();
		try {
			for (int i = range[0]; i <= range[1]; ++i) {
				// Each position in the range becomes current in turn before this node is
				// evaluated.
				seq.setCurrent(i);
				result.add(calculate(ctx));
			}
		} finally {
			seq.setCurrent(old);
		}
		return result;
	}

	/**
	 * 取计算栈中最上面的序列
	 */
	static Sequence topSequence(Context ctx) {
		// The context must not be null here, and the top object must be a sequence or an error is
		// thrown.
		ComputeStack stack = ctx.getComputeStack();
		Object obj = stack.getTopObject();
		if (!(obj instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("engine.seriesStackEmpty"));
		}
		return (Sequence)obj;
	}

	/**
	 * 是否引用了指定名称的参数
	 * @param name 参数名
	 * @return boolean
	 */
	protected boolean containParam(String name) {
		// The right operand is examined only when the left one does not contain the name.
		return (left != null && left.containParam(name)) || (right != null && right.containParam(name));
	}

	/**
	 * 取用到的参数
	 * @param argList 在其中查找参数
	 * @param expList 表达式参数，其值作为表达式继续查找
	 * @param resultList 存放找到的参数
	 */
	protected void getUsedParams(ParamList argList, ParamList expList, ParamList resultList) {
		if (left != null) left.getUsedParams(argList, expList, resultList);
		if (right != null) right.getUsedParams(argList, expList, resultList);
	}

	/**
	 * 取引用的单元格
	 * @param cells 存放引用的单元格
	 */
	protected void getRefCells(Collection cells) {
		if (left != null) left.getRefCells(cells);
		if (right != null) right.getRefCells(cells);
	}

	/**
	 * 运算符的优先级，运算对象返回0
	 */
	protected int getPriority() {
		// Operands return 0, below every operator priority, so any operator binds before an
		// operand is compared.
		return 0;
	}
}
