/*
 * Chooses the report group processor: a non-empty class name from the caller wins; otherwise the
 * conf_appType configuration value selects the RBP or standalone implementation.
 */
package com.ixrotor.ngr.data;

import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.utils.AReportGroupProcesor;
import com.ixrotor.utils.AloneReportGroupProcesor;
import com.ixrotor.utils.RBPReportGroupProcesor;

/**
 * 获取ReportGroupManager,根据用户配置
 */
public class ReportGroupManagerUtils {
	private static final String RBP_APP_TYPE = "1";
	private static final String ALONE_APP_TYPE = "0";

	public static AReportGroupProcesor getReportGroupProcesor(String className)
			throws Exception {
		//如果用户指定ReportGroupManager则优先调用用户的ReportGroupManager 
		if(className != null && !"".equals(className)) {
			Class customerClass = Class.forName(className);
			// The named class needs an accessible no-argument constructor and must be an
			// AReportGroupProcesor, or the cast fails.
			return (AReportGroupProcesor) customerClass.newInstance();
		}
		
		String appType = ReadConfInfo.getPropery("conf_appType");
		if (RBP_APP_TYPE.equals(appType)) {
			return new RBPReportGroupProcesor();
		} else if (ALONE_APP_TYPE.equals(appType)) {
			return new AloneReportGroupProcesor();
		} else {
			// Reached for any configured value other than "1" or "0".
			throw new Exception("未支持的类型");
		}
	}
}
