/*
 * Builds report file locations from three bases: the conf_pathRoot setting, the conf_dictionary
 * setting (returned by getSWFPath), and the report engine's main directory from
 * Context.getMainDir(). Each getter concatenates a fixed relative suffix onto one base, re-reading
 * that base on every call, since nothing is cached here. Getters on the two settings add no
 * separator, while main-directory getters insert a leading / themselves.
 */
package com.ixrotor.utils;

import com.ixbeto.mis2.util.ReadConfInfo;

/**
 * 和报表相关的所有路径信息均集中管理在此类中.
 *
 */
public abstract class NGRPathUtils {
	public static String getSWFPath(){
		return ReadConfInfo.getPropery("conf_dictionary");
	}
	public static String getPathRoot(){
		return ReadConfInfo.getPropery("conf_pathRoot");
	}
	/**
	 * DataManager 的xml所在的路径,从getPathRoot获取路径.
	 */
	public static String getDataSetXMLFilePath(){
		// For example, a pathRoot of /app/ gives /app/dataManager/xml/.
		return getPathRoot()+"dataManager/xml/";
	}
	
	/**
	 * 解析报表保存后临时数据集XML的目录.
	 * @return
	 */
	public static String getTempDataSetXMLFilePath(){
		return getPathRoot()+"datasetXML/";
	}
	
	/**
	 * P模式 配置所在的路径.
	 */
	public static String getPivotUniqueConfigPath(){
		// Fixed path, independent of every configured base.
		return "/WEB-INF/";
	}
	
	/**
	 * JI报表定义xml存放的路径
	 */
	public static String getFastReportXMLFilePath(){
			return getPathRoot()+"fastReport/jsbb/fastreportDefine/";
	}
	
	/**
	 * JI报表RAQ 存放的路径
	 */
	public static String getFastReportRaqFilePath(){
		// CustomReportUtils.setCommonQuery2Macro looks here for type 1 _arg.json files.
		return getPathRoot()+"reportcenter/res/fastReport/jsbb/reportFiles/";
	}
	
	/**
	 * 存放FastReport的样式路径.
	 */
	public static String getFastStyleXMLFilePath(){
		return getPathRoot()+"fastReport/jsbb/style/";
	}
	
	/**
	 * 存放PivotReport的样式路径.
	 */
	public static String getPivotStyleXMLFilePath(){
		return getPathRoot()+"pivot/reportStyle/";
	}
	
	/**
	 *  明细数据的XML的路径
	 * @return
	 */
	public static String getPivotDetailReportPath(){
		// Nested under the temporary dataset directory, so it moves whenever that directory does.
		return getTempDataSetXMLFilePath()+"detailReport/";
	}
	
	/**
	 * 存放P模式的报表XML文件所在目录. 
	 */
	public static String getPivotReportXMLFilePath(){
		return getPathRoot()+"pivot/pivotDefine/";
	}
	
    /**
         * P模式报表RAQ 存放的路径
     */
    public static String getPivotReportRaqFilePath(){
            // CustomReportUtils.setCommonQuery2Macro looks here for type 2 _arg.json files.
            return getPathRoot()+"reportcenter/res/pivot/snapshot/";
    }
    
    /**
         * 自由
     */
    public static String getFreedomReportRaqFilePath(){
            return com.ixbeto.report4.usermodel.Context.getMainDir() + "/flexdesigner/reportFiles/freedom/";
    }

	/**
	* 复杂
	*/
	public static String getComplexReportRaqFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/flexdesigner/reportFiles/complex/";
	}

	/**
	 * 导入到NGR的excel存放路径
	 * @return
	 */
	public static String getImportExcel(){
		// Same directory as getBackGroundImagePath, so imported Excel files and background images
		// share one folder.
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/flexdesigner/reportFiles/excel/";
	}

	/**
	* 自由+复杂
	*/
	public static String getFreedomOrComplexRaqArgFilePath(){
		// Parent of the freedom/ and complex/ directories; setCommonQuery2Macro joins type 3
		// report names onto it.
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/flexdesigner/reportFiles/";
	}
	
	/**
	 * 组合图RAQ存储路径
	 */
	public static String getCombinGraphRaqFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/flexGraphRP/";
	}
	
	/**
	 * 自由表RAQ存储路径
	 */
	public static String getCombinFreedomRaqFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/freeRP/";
	}
	
	/**
	 * 快速报表RAQ存储路径
	 */
	public static String getCombinFastRaqFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/fastReportRP/";
	}
	
	/**
	 * 动态交叉RAQ存储路径
	 */
	public static String getCombinPivotRaqFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/pivotRP/";
	}
	
	/**
	 * 组合图定义xml存放路径
	 */
	public static String getCombinGraphXmlFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/FlexGraphXmlInfo/";
	}
	
	/**
	 * 组合报表定义xml存放路径
	 */
	public static String getCombinXmlFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/savedXml/";
	}
	
	/**
	 * 组合报表RAQ存储路径
	 */
	public static String getCombinReportRaqFilePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/combineReport/ReportRes/savedRaq/";
	}
	
	/**
	 * 组合图重新生成的最小单元图片路径
	 */
	public static String getCombinReportGraphRaqFilePath(){
		// Built on the conf_dictionary base, unlike the main-directory base used by the other
		// combine-report paths.
		return getSWFPath()+"combineReport/ReportRes/graphRaqModel/";
	}
	
	/**
	 * 获取背景图的路径
	 * @return
	 */
	public static String getBackGroundImagePath(){
		return com.ixbeto.report4.usermodel.Context.getMainDir() + "/flexdesigner/reportFiles/excel/";
	}
	
	/**
	 * css样式所在项目文件路径
	 * @return
	 */
	public static String getCssFilePath(){
		return getSWFPath() + "flexdesigner/cssFiles/";
	}

	/**
	 * 获取通用查询Compare配置文件的路径
	 * @return
	 */
	public static String getCQComparePath(){
		// Points to a single file, not a directory.
		return getPathRoot()+"custom/Compare_zh-cn.json";
	}
	/**
	 * 获取json数据的存储路径
	 * @return
	 */
	public static String getCQJSONPath(){
		return getPathRoot()+"commonQuery/json/";
	}
	
	/**
	 * 获取快速报表图片存储路径
	 * @return
	 */
	public static String getFastGraphPath(){
		return getSWFPath()+"fastReport/jsbb/graphImagePath/";
	}
	
	/**
	 * 获取交叉表图片存储路径
	 * @return
	 */
	public static String getPivotGraphPath(){
		return getSWFPath()+"pivot/graphImagePath/";
	}

	
	/**
	 * 获取新手引导文件的路径
	 * @return
	 */
	public static String getHelpTipFilePath(){
		return getSWFPath()+"helpTip.txt";
	}
	
}
