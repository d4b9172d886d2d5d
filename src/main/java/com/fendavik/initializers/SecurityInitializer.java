/*
 * Reads the license once in init and then re-checks it on each execute call. The last result is
 * kept in licensed, so expiry is logged only when the state changes from licensed to unlicensed.
 * If init returns early, licensed stays false.
 */
package com.fendavik.initializers;

import com.ixbeto.report4.model.engine.ExtCellSet;
import com.ixrotor.common.log.GEZLoggerManager;

import javax.servlet.ServletContext;

/**
 * 授权认证：应用启动时读入报表的授权文件（应用参数reportLicense，以"/"开头时为应用内的路径），
 * 授权文件由报表引擎校验发行方签名、产品、有效期等；没有授权文件或校验不通过时应用没有授权，
 * 所有授权检查（AuthorizationUtils等）都不通过。此后每分钟检查一次授权是否已过期。
 */
public class SecurityInitializer implements IInitializer {

	public static final String LICENSE_PARAM = "reportLicense";

	private static final String MODULE = "SECURITY";

	/** 上次检查时是否有在效期内的授权 */
	private boolean licensed;

	public void init(ServletContext servletContext) {
		String file = servletContext.getInitParameter(LICENSE_PARAM);
		if (file == null || file.trim().length() == 0) {
			GEZLoggerManager.log(MODULE, GEZLoggerManager.LOGLEVEL_ERROR, "没有设置授权文件（应用参数" + LICENSE_PARAM
					+ "），应用没有授权");
			return;
		}
		file = file.trim();
		// A value starting with / is mapped to a file inside the deployed application; when
		// getRealPath returns null, the value is kept unchanged.
		if (file.startsWith("/")) {
			String real = servletContext.getRealPath(file);
			if (real != null) {
				file = real;
			}
		}
		// Catching Throwable keeps a rejected license file from escaping init; the application is
		// simply left unlicensed.
		try {
			ExtCellSet.setLicenseFileName(file);
		} catch (Throwable t) {
			GEZLoggerManager.log(MODULE, GEZLoggerManager.LOGLEVEL_ERROR, "授权文件" + file + "不能通过校验，应用没有授权："
					+ t.getMessage());
			return;
		}
		licensed = ExtCellSet.get() != null;
		GEZLoggerManager.log(MODULE, licensed ? GEZLoggerManager.LOGLEVEL_DEBUG : GEZLoggerManager.LOGLEVEL_ERROR,
				"授权文件" + file + (licensed ? "已读入" : "不在效期内，应用没有授权"));
	}

	/**
	 * 授权过期时记录一次错误日志
	 */
	public void execute() {
		boolean now = ExtCellSet.get() != null;
		if (licensed && !now) {
			GEZLoggerManager.log(MODULE, GEZLoggerManager.LOGLEVEL_ERROR, "授权已过期，应用没有授权");
		}
		licensed = now;
	}

	public void destory() {
		// 授权由报表引擎保存，没有要释放的资源
	}
}
