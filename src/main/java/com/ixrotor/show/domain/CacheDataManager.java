/*
 * Caches the data set computed from one analysis config's realDataset definition. getDataSet
 * computes it on the first call and returns the same object until clearCache, which
 * ReportConfig.setDoc calls. Both methods are synchronized, so concurrent first calls compute it
 * only once.
 */
package com.ixrotor.show.domain;

import com.ixbeto.report4.dataset.DataSet;
import com.ixrotor.ngr.data.managers.DataSetTools;

import javax.servlet.http.HttpServletRequest;

/**
 * 分析配置所用数据集的缓存：数据集定义（配置中的realDataset）第一次运算后留下结果，
 * 切换分析、换数据集或改查询条件时清除
 */
public class CacheDataManager {
	private final ReportConfig config;
	private DataSet dataSet;

	public CacheDataManager(ReportConfig config) {
		this.config = config;
	}

	/**
	 * 取数据集，没有缓存时按数据集定义运算，参数取请求中的同名参数
	 *
	 * @throws Exception 配置中还没有数据集或运算出错时
	 */
	public synchronized DataSet getDataSet(HttpServletRequest request) throws Exception {
		if (dataSet == null) {
			String xml = config.getDoc().getRootElement().getChildText("realDataset");
			if (xml == null || xml.trim().length() == 0) {
				throw new Exception("分析还没有选择数据集");
			}
			// Request parameters are used only on this computing call; later calls return the
			// cached set whatever parameters they carry.
			dataSet = DataSetTools.getDataSet(xml, request, true);
		}
		return dataSet;
	}

	public synchronized void clearCache() {
		dataSet = null;
	}
}
