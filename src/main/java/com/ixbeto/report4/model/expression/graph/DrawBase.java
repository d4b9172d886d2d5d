/*
 * Engine creates each drawer through its no-argument constructor, calls prepare with the computed
 * chart, the computed report and the context, and then calls draw; the buffer's text becomes the
 * cell's value, and the fields stay null until prepare runs.
 */
package com.ixbeto.report4.model.expression.graph;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.IReport;

/**
 * 自定义统计图的基类，类名设在统计图属性中（GraphProperty.setCustomClass）。
 * 报表计算时引擎算出统计图的分类和系列，交给draw画出，画出的内容为单元格的值
 */
public abstract class DrawBase {
	/** 计算后的统计图 */
	protected ExtGraphProperty egp;
	/** 统计图所在的计算后的报表，表达式中的单元格名称指它的单元格 */
	protected IReport ecs;
	/** 报表的计算环境 */
	protected Context ctx;

	/**
	 * 设置要画的统计图，引擎在draw之前调用
	 */
	public void prepare(ExtGraphProperty egp, IReport ecs, Context ctx) {
		this.egp = egp;
		this.ecs = ecs;
		this.ctx = ctx;
	}

	/**
	 * 画统计图
	 * @param buf 画出的内容（如HTML）写在其中
	 */
	public abstract void draw(StringBuffer buf);
}
