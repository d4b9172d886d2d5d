/*
 * Sets up the run log when init is called; its scheduled and release steps do nothing.
 */
package com.fendavik.initializers;

import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.log.GEZLoggerManagerImpl;

import javax.servlet.ServletContext;

/**
 * 默认初始化程序：应用路径设好后按系统配置（conf_loglevel、conf_logfolder）建立运行日志。
 * 没有找到的初始化程序也由它代替，它没有定时任务，也没有要释放的资源。
 */
public class DefaultInitializer implements IInitializer {

	public void init(ServletContext servletContext) {
		try {
			GEZLoggerManagerImpl.init();
		} catch (Exception e) {
			// A logger setup failure is only printed, so init goes on and still logs its debug
			// line.
			e.printStackTrace();
		}
		GEZLoggerManager.log("INITIALIZER", GEZLoggerManager.LOGLEVEL_DEBUG, "应用" + servletContext.getContextPath()
				+ "的运行日志已建立");
	}

	public void execute() {
		// 没有定时任务
	}

	public void destory() {
		// 没有要释放的资源
	}
}
