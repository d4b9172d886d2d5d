package com.fendavik.initializers;

import javax.servlet.ServletContext;

/**
 * 应用初始化程序：应用启动时由GezListener创建并调用init，此后每分钟调用一次execute，应用停止时调用destory
 */
public interface IInitializer {

	/**
	 * 应用启动时的初始化
	 * 
	 * @param servletContext 应用上下文
	 */
	void init(ServletContext servletContext);

	/**
	 * 定时执行的任务
	 */
	void execute();

	/**
	 * 应用停止时释放资源
	 */
	void destory();
}
