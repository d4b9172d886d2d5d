/*
 * Describes a tree of function parameters: each node reports which separator joins its children
 * and gives access to those children by index, and a leaf yields its Expression. Implementations
 * walk the tree to collect leaf expressions, the parameters and cells it uses, to check whether a
 * named parameter occurs, and to optimize against a Context.
 */
package com.valtavan.expression;

import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;

import java.util.Collection;
import java.util.List;

/**
 * 参数接口
 *
 */
public interface IParam {

	/**
	 * 参数之间的分隔符
	 * 无分割
	 */	
	public static final char Normal = 0;
	
	/**
	 * 参数之间的分隔符
	 * 分号
	 */
	public static final char Semicolon = ';';

	/**
	 * 参数之间的分隔符
	 * 逗号
	 */	
	public static final char Comma = ',';
	
	/**
	 * 参数之间的分隔符
	 * 冒号
	 */	
	public static final char Colon = ':';

	/**
	 * Returns one of the separator constants above, where Normal (0) means the children have no
	 * separator.
	 */
	public char getType();

	public void getUsedParams(ParamList paramList, ParamList xsParamList, ParamList ifParamList);

	/**
	 * 是否为叶子节点参数
	 */
	public boolean isLeaf();
	
	/**
	 * 得到叶子节点的表达式
	 * @return 叶子节点的表达式
	 */
	public Expression getLeafExpression();
	
	public void getAllLeafExpression(List list);

	/**
	 * 取得子参数
	 */
	public IParam getSub(int i);

	/**
	 * 取得子参数的个数
	 */
	public int getSubSize();

	/**
	 * 构建新的子集参数
	 */
	public IParam create(int opr, int level);
	
	/**
	 * 参数是否包含有指定名称的参数
	 */
	public boolean containParam(String paramName);
	
	/**
	 * 表达式优化
	 */
	public boolean optimize(Context ctx);
	
	public void getRefCells(Collection refCells);
}
