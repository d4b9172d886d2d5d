package com.valtavan.web.view;

import java.io.InputStream;

/**
 * DM应用配置文件的读取接口，DMServlet启动时用它读入配置
 */
public interface IReportConfigManager {

	/**
	 * 读入配置文件的内容
	 * @param is 配置文件的输入流
	 */
	public void setInputStream(InputStream is) throws Exception;

	/**
	 * 取配置项的值，没有配置时返回null
	 * @param name 配置项名
	 */
	public String getInitParameter(String name);

	/**
	 * 取配置中的数据源定义
	 */
	public ReportConfigModel getReportConfigModel();
}
