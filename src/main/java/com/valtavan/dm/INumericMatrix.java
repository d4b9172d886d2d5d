package com.valtavan.dm;

import com.valtavan.expression.Expression;

/**
 * 数值矩阵，每个单元格存各字段放大成整数后的值，按字段的聚合方式汇总
 * 聚合方式：0代表计数 1代表加 2代表加平方和 a代表最大值 i代表最小值
 */
public interface INumericMatrix extends IMatrix {
	/**
	 * 获得矩阵维数
	 */
	public int getDimensionCount();

	/**
	 * 获得矩阵各维上元素个数组成的数组
	 */
	public int[] getDimensionSize();

	/**
	 * 获得矩阵中元素的个数
	 */
	public long getMatrixLen();

	/**
	 * 取字段数
	 */
	public int getFieldCount();

	/**
	 * 取字段名
	 */
	public String[] getFieldNames();

	/**
	 * 返回指定字段的字段序号，#n表示第n个字段，找不到返回-1
	 */
	public int getFieldIndex(String field);

	/**
	 * 返回矩阵各字段的汇总方式
	 */
	public char[] getCollectSign();

	/**
	 * 返回各字段的小数位数
	 */
	public int[] getDecimalDigits();

	/**
	 * 取单元格pos的字段值，值为放大后的整数
	 * @param pos 单元格位置，从1开始
	 * @param fieldIndex 取哪些字段，-1的位置不填
	 * @param fieldValues 放取出的值
	 */
	public void getFieldValues(long pos, int[] fieldIndex, long[] fieldValues);

	/**
	 * 用另一个矩阵累加本矩阵
	 * @param other 被累加的矩阵
	 * @param dims 本矩阵每一维对应other的维序号，从1开始，多出的为other中被汇总的维
	 * @param dimSeqs 每一维的成员序号序列，与dims一一对应
	 * @param fields 本矩阵各字段对应的other字段名
	 * @param option 选项
	 */
	public void plus(INumericMatrix other, int[] dims, Sequence[] dimSeqs, String[] fields, String option);

	/**
	 * 对序列的每条记录计算维和字段值，累加到本矩阵
	 * @param data 序列
	 * @param dimExps 维序号表达式
	 * @param interExps 重算条件表达式，值不变时沿用上一次的维序号
	 * @param fieldExps 字段值表达式
	 * @param option 选项
	 * @param ctx 上下文
	 */
	public void plus(Sequence data, Expression[] dimExps, Expression[] interExps, Expression[] fieldExps, String option, Context ctx);
}
