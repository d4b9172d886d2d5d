package com.ixrotor.flexdesigner;

import com.ixrotor.flexdesigner.vo.ReportGroupVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.ngr.data.ReportGroupManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 外部程序 访问报表组工具类，该访问统一接口屏蔽一些特定的实现类
 */
public class ReportGroupUtils {
	private static String reportGroupProcesorClassName=null;
	private static void loadReportGroupProcesorClassName(){
		try{
			String cfgXML=PathUtils.getAppPhyPath()+"/WEB-INF/GlobalServer.xml";
			File cfgFile=new File(cfgXML);
			if(!cfgFile.exists()){
				throw new Exception("找不到配置文件 GlobalServer.xml");
			}
			SAXBuilder sax=new SAXBuilder();
			// 不解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc=sax.build(cfgFile);
			Element frNode=doc.getRootElement().getChild("IOReport");
			String reportGroupProcesorClassName=frNode.getChildText("reportGroupProcesor");
			ReportGroupUtils.reportGroupProcesorClassName=reportGroupProcesorClassName;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void ensureReportGroupProcesorClassName(){
		if(reportGroupProcesorClassName==null){
			loadReportGroupProcesorClassName();
		}
	}

	/**
	 * 创建报表组
	 * @param resArray 资源信息数组
	 * @param userID 用户ID
	 * @return 报表组VO
	 */
	public static ReportGroupVO createReportGroup(String[] resArray,String userID) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).createReportGroup(resArray,userID);
	}

	/**
	 * 创建报表组
	 * @param reportItemCount 报表组项目个数
	 * @return 具体的报表组对象
	 */
	public static ReportGroupVO createReportGroup(int reportItemCount) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).createReportGroup(reportItemCount);
	}

	/**
	 * 解析报表组
	 * @param fileName 报表组效果XML文件
	 * @param filePath 报表组总资源文件
	 * @param userID 用户ID
	 * @return 具体的报表组对象
	 */
	public static ReportGroupVO readReportGroup(String fileName,String filePath,String userID) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).readReportGroup(fileName,filePath,userID);
	}

	/**
	 * 根据资源解析成ReportXML对象
	 * @param res 文件资源路径
	 * @param userID 用户ID
	 * @return ReportXML对象
	 */
	public static ReportXML getReportXMLByRes(String res,String userID) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).getReportXMLByRes(res,userID);
	}


	/**
	 * 保存报表组
	 * @param reportGroupV5 报表组对象
	 * @param filePath 报表组总资源文件路径
	 * @param fileName 报表组效果XML文件
	 */
	public static String saveReportGroup(ReportGroupVO reportGroupV5,String filePath,String fileName) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).saveReportGroup(reportGroupV5,filePath,fileName);
	}

	/**
	 * 保存报表组内的所有效果报表
	 * @param data 报表组内重绘的报表数据
	 * @param reportGroupV5 报表组对象
	 * @param flag 报表组新建模式标志
	 * @param saveItemsReportflag 保存所有子报表的标志
	 */
	public static String saveRPGReport(Map data,ReportGroupVO reportGroupV5,String flag,String saveItemsReportflag) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).saveRPGReport(data,reportGroupV5,flag,saveItemsReportflag);
	}

	/**
	 * 检查报表组名称/子报表名称是否有同名的
	 * @param reportGroupFileName 报表组名称
	 * @param reportGroupResName 报表组所在res
	 * @param groupItemFileNames 报表组内子报表名称
	 * @param groupItemResNames 子报表所在res
	 */
	public static String checkReportGroupSourceName(String reportGroupFileName,String reportGroupResName,String groupItemFileNames,String groupItemResNames) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).checkReportGroupSourceName(reportGroupFileName,reportGroupResName,groupItemFileNames,groupItemResNames);
	}

	/**
	 * 依据报表组创建所有子报表所对应的数据集资源
	 * @param resNames 资源名称
	 * @param resDescs 资源描述
	 * @param filePaths 文件路径
	 * @param resPaths 资源路径
	 * @param dicIds 目录标识
	 * @param userid 当前登录用户标识
	 */
	public static String createGroupItemSource(String resNames,String resDescs,String filePaths,String resPaths,String dicIds,String userid) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).createGroupItemSource(resNames,resDescs,filePaths,resPaths,dicIds,userid);
	}

	/**
	 * 生成公共查询的报表组合文件
	 */
	public static String createCommonQuery(ReportGroupVO reportGroupV5) throws Exception{
		ensureReportGroupProcesorClassName();
		return ReportGroupManagerUtils.getReportGroupProcesor(reportGroupProcesorClassName).createCommonQuery(reportGroupV5);
	}
}
