package com.ixrotor.dataAnalysis.interfaces;

/**
 * 分析中数据集字段的客户过滤：客户在 mis2/custom/fastReport/classes 下提供名为 CustomAnalysisDataSetField 的子类，
 * 由 CustomManagerUtils.loadDataSetFieldFilter 装载
 */
public abstract class AbstractDataSetFieldFilter {
}
