/*
 * Holds parsed function parameters as a tree: a leaf wraps one expression, and an inner node holds
 * child parameters joined by one separator, with null standing for an empty parameter. Every query
 * recurses the same way. A leaf passes the call to its expression, and an inner node visits its
 * non-null children in order. Results such as used parameters or referenced cells gather into the
 * caller's collections.
 */
package com.valtavan.expression;

import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;

import java.util.Collection;
import java.util.List;

/**
 * 参数树的节点：叶子节点是一个表达式，其它节点是由同一个分隔符连接的子参数，空的子参数为null
 *
 */
class ParamTree implements IParam {
	private char type = Normal; // 连接子参数的分隔符，叶子节点为Normal
	private Expression exp; // 叶子节点的表达式
	private IParam []subs; // 子参数

	ParamTree(Expression exp) {
		this.exp = exp;
	}

	ParamTree(char type, IParam []subs) {
		this.type = type;
		this.subs = subs;
	}

	public char getType() {
		return type;
	}

	public void getUsedParams(ParamList paramList, ParamList xsParamList, ParamList ifParamList) {
		if (exp != null) {
			exp.getUsedParams(paramList, xsParamList, ifParamList);
		} else {
			for (IParam sub : subs) {
				if (sub != null) sub.getUsedParams(paramList, xsParamList, ifParamList);
			}
		}
	}

	public boolean isLeaf() {
		return exp != null;
	}

	public Expression getLeafExpression() {
		return exp;
	}

	/**
	 * 按次序取所有叶子表达式，空的子参数取null
	 */
	public void getAllLeafExpression(List list) {
		if (exp != null) {
			list.add(exp);
		} else {
			for (IParam sub : subs) {
				if (sub == null) {
					// Null keeps positions aligned with the written parameters, so a comma node
					// for a,,c yields a, null, c and callers can index the list by parameter
					// number.
					list.add(null);
				} else {
					sub.getAllLeafExpression(list);
				}
			}
		}
	}

	/**
	 * 取子参数，越界时返回null
	 */
	public IParam getSub(int i) {
		return subs == null || i < 0 || i >= subs.length ? null : subs[i];
	}

	/**
	 * 取子参数的个数，叶子节点为0
	 */
	public int getSubSize() {
		return subs == null ? 0 : subs.length;
	}

	/**
	 * 由第opr到第level-1个子参数构成同类型的参数，只有一个时返回该子参数
	 * @param opr 起始子参数序号，从0开始，包含
	 * @param level 结束子参数序号，不包含
	 */
	public IParam create(int opr, int level) {
		// A range of one returns that child itself, which may be null. Otherwise create(1,4) on
		// five children builds a new node with the same separator holding children 1, 2 and 3.
		if (level - opr == 1) return subs[opr];
		IParam []newSubs = new IParam[level - opr];
		System.arraycopy(subs, opr, newSubs, 0, newSubs.length);
		return new ParamTree(type, newSubs);
	}

	public boolean containParam(String paramName) {
		if (exp != null) return exp.containParam(paramName);
		for (IParam sub : subs) {
			if (sub != null && sub.containParam(paramName)) return true;
		}
		return false;
	}

	/**
	 * 优化各叶子表达式
	 * @return 叶子表达式是否都是常数
	 */
	public boolean optimize(Context ctx) {
		if (exp != null) return exp.optimize(ctx);
		boolean isConst = true;
		// Every non-null child is optimized even after a non-constant one is found, and empty
		// children count as constant.
		for (IParam sub : subs) {
			if (sub != null && !sub.optimize(ctx)) isConst = false;
		}
		return isConst;
	}

	public void getRefCells(Collection refCells) {
		if (exp != null) {
			exp.getRefCells(refCells);
		} else {
			for (IParam sub : subs) {
				if (sub != null) sub.getRefCells(refCells);
			}
		}
	}
}
