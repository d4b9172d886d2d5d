/*
 * Single entry point for analysis requests: doGet forwards to doPost, which sets UTF-8 and prints
 * the string dispatch returns. dispatch picks an IDataAnalysisService from resType and calls the
 * method matching the action parameter; switchAnalysis is the one action handled in this class. A
 * Throwable inside dispatch becomes a state-500 JSON body, while doPost only prints failures from
 * writing the response.
 */
package com.ixrotor;

import com.ixrotor.common.servlet.AbstractGezServlet;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.dataAnalysis.MDAAnalysisService;
import com.ixrotor.dataAnalysis.MDAReportConfig;
import com.ixrotor.fastreport.IFastAnalysisServiceImpl;
import com.ixrotor.pivot.PivotAnalysisService;
import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.show.domain.ReportConfigManager;
import com.ixrotor.show.domain.fast.FastReportConfig;
import com.ixrotor.show.domain.pivot.PivotReportConfig;
import com.ixrotor.tools.XMLTools;
import com.ixrotor.utils.ConfigDocUtils;
import com.ixrotor.utils.IDataAnalysisService;
import com.ixrotor.utils.MDAPathUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONObject;

/**
 * 统一调用入口--多维分析、透视分析
 */
public class DataAnalysisServlet extends AbstractGezServlet {


	private static final long serialVersionUID = 1L;
	/**
	 * Values of the action parameter matched in dispatch; matching is exact and case-sensitive, so
	 * the switch action must be sent as switchAnalySis.
	 */
	private static final String SWITCH_ANALYSIS = "switchAnalySis"; //切换分析功能
	private static final String READ_CONFIG = "readConfig";         //读取配置文件 
	private static final String SAVE_COMMON_QUERY = "saveCommonQuery";  //保存常用查询
	private static final String GET_COMMON_QUERY_INFO = "getCommonQueryInfo"; //获取常用查询信息
	private static final String CHECK_EXP = "checkExp";    //检验表达式合法性
	private static final String GET_GRAPH_DATA = "getGraphData";           //获取图形数据信息
	private static final String PREV_DM_GRAPHS = "prevDMGraphs";          //获取维度和度量字段信息
	private static final String SAVE_GRAPHS = "saveGraphs";              //保存图形
	private static final String IS_HAS_GRAPHS = "isHasGraphs";           //是否含有图形配置
	private static final String DELETE_GRAPH = "deleteGraph";           //删除图形配置
	private static final String SHOW_GRAPHS = "showGraphs";            //展示图形
	private static final String IS_PREV_FLASH_GRAPHS = "isPrevFlashGraphs"; //预览或者展示图形时是否采用flash
	private static final String SWITCH_SERY = "switchSery";  //切换系列
	private static final String GET_GRAPHS = "getGraphs";  //获取图形模板信息
	private static final String GET_CATEGORY_DATA = "getCategoryData";  //获取维度
	private static final String GET_SERY_DATA = "getSeryData";  //获取系列
	private static final String GET_SELECT_DATA_SET = "getSelectDataSet";  //获取数据集对象
	private static final String GET_ALREADY_SELECT_DATA_SET = "getAlreadySelectDataSet";//获取已用（已选择）的数据集对象
	private static final String INIT_BASIC = "initBasic";  //初始化基本设置操作
	private static final String SAVE_BASIC = "saveBasic";  //保存基本设置操作
	private static final String INIT_PRINT = "initPrint";  //初始化打印设置操作
	private static final String SAVE_PRINT = "savePrint";  //保存打印设置操作
	/**
	 * Unlike the other action names this one is numeric, the same text "12" that resType uses for
	 * the fast service; the two parameters are compared independently.
	 */
	private static final String FIELD_FITER_DATA = "12";         //获取字段类型
	private static final String APPLY = "apply"; //应用基本、打印设置的变化并刷新
	private static final String SAVE_REPORT = "saveReport";  //设计器面板中的保存操作
	private static final String SET_SORT_PRIORITY = "setSortPriority"; //设置排序优先级
	private static final String GET_SORT_PRIORITY = "getSortPriority"; //获取排序优先级

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A missing action matches no branch in dispatch and produces an empty body.
		String action = request.getParameter("action"); // 获取请求参数
		try {
			// Set before getWriter is called, so the writer encodes the result as UTF-8.
			response.setCharacterEncoding("UTF-8");

			String result = dispatch(action, request, response);
			response.getWriter().print(result);
		} catch (Throwable e) {
			// Only failures outside dispatch reach here, because dispatch converts its own into
			// JSON.
			e.printStackTrace();
		}
	}

	/**
	 * 业务逻辑分发
	 */
	private String dispatch(String action, HttpServletRequest request,
			HttpServletResponse response)throws Exception  {

		// Stays empty when the action matches none of the branches below.
		String result = "";                                 // 定义响应结果
		String resType = request.getParameter("resType");   // 获取业务类型
		IDataAnalysisService service = null;                // 定义数据分析业务处理服务
		// "12" or "10011" selects the fast service. "14" selects pivot and "10012" selects MDA.
		// Any other value leaves service
		// null, and service actions then fail into the state-500 JSON below.
		if ("12".equals(resType) || "10011".equals(resType)) {
			service = new IFastAnalysisServiceImpl();        // 智能分析、简易分析
		} else if ("14".equals(resType)) {
			service = new PivotAnalysisService();           // 透视分析
		}else if("10012".equals(resType)){
		    service = new MDAAnalysisService();              //多维分析
		}

		/**
		 * 经过重新包装，  请保持如下同名方法和实现类的同名方法功能一致
		 */
		try {

			// Each branch calls the service method of the matching name and returns its string
			// unchanged; switchAnalysis does not use the service object.
			if (INIT_BASIC.equals(action)) {  // 初始化基本设置对话框
				result = service.initBasic(request);

			} else if (SWITCH_ANALYSIS.equals(action)) { // 切换分析
				result = switchAnalysis(request, response);
			} else if (INIT_PRINT.equals(action)) {  // 初始化打印设置对话框
				result = service.initPrintSet(request);
			} else if (SAVE_BASIC.equals(action)) {  // 保存基本设置
				result = service.saveBasic(request);
			} else if (GET_COMMON_QUERY_INFO.equals(action)) {// 获取常用查询未信息框
				result = service.getCommonQueryInfo(request, response);
			} else if (GET_SELECT_DATA_SET.equals(action)) { // 获取所选择的数据集对象
				result = service.getSelectDataSet(request, response);
			} else if (GET_ALREADY_SELECT_DATA_SET.equals(action)) { //获取已选择的数据集对象
				result = service.getAlreadyChooseDataSet(request, response);
			} else if (SAVE_PRINT.equals(action)) {  // 保存打印设置
				result = service.savePrint(request);
			} else if (FIELD_FITER_DATA.equals(action)) { // 获取字段类型
				result = service.getFieldFiterData(request);
			} else if (APPLY.equals(action)) {  //应用基本、打印设置的变化并刷新
				result = service.applyReport(request);
			} else if (SAVE_REPORT.equals(action)) { // 保存设计器面板
				result = service.saveReport(request);
			} else if (GET_GRAPH_DATA.equals(action)) { //获取图形数据
				result = service.getGraphData(request, response);
			} else if (PREV_DM_GRAPHS.equals(action)) { //获取维度和度量字段信息
				result = service.prevDMGraphs(request, response);
			} else if (SAVE_GRAPHS.equals(action)) { // 保存图形
				result = service.saveGraphsConfig(request, response);
			} else if (IS_HAS_GRAPHS.equals(action)) { // 是否含有图形配置
				result = service.isHasGraphs(request, response);
			} else if (SHOW_GRAPHS.equals(action)) { // 展示图形
				result = service.showGraphs(request, response);
			} else if (IS_PREV_FLASH_GRAPHS.equals(action)) { // 是否预览或展示FLASH图形
				result = service.isPrevFlashGraphs(request, response);
			} else if (SWITCH_SERY.equals(action)) { // 切换系列

				result = service.switchSery(request, response);
			} else if (GET_GRAPHS.equals(action)) { //获取图形配置信息
				result = service.getGraphsConfig(request, response);
			} else if (GET_CATEGORY_DATA.equals(action)) { //获取维度信息
				result = service.getCategoryData(request, response);
			} else if (GET_SERY_DATA.equals(action)) { //获取系列信息
				result = service.getSeryData(request, response);
			} else if (SAVE_COMMON_QUERY.equals(action)) { //保存常用查询
				result = service.saveCommonQuery(request, response);
			}else if(DELETE_GRAPH.equals(action)){ //删除图形
				result = service.deleteGraph(request, response);
			}else if(GET_SORT_PRIORITY.equals(action)){ //获取排序优先级
				result = service.getSortPriority(request);
			}else if(SET_SORT_PRIORITY.equals(action)){
				result = service.saveSortPriority(request);
			}

			return result;
		} catch (Throwable e) { //异常处理
			e.printStackTrace();
			JSONObject jo = new JSONObject();
			jo.put("state", 500);
			jo.put("message", e.getClass().getName() + ":" + e.getMessage());
			return jo.toString();
		}
	}

	/**
	 * 切换分析
	 */
	private String switchAnalysis(HttpServletRequest request, HttpServletResponse response)throws Exception {

		// Converts the cached configuration for reportDefineId to the target analysis type and
		// returns JSON with targetType and targetResPath.
		String reportDefineId = Base64Util.Base64Decode("reportDefineId", request); //获取base64解码请求参数
		// Both type parameters must be integers; a missing or non-numeric value throws
		// NumberFormatException, which dispatch reports as state 500.
		int targetResType = Integer.parseInt(request.getParameter("targetResType")); //获取转换类型参数
		ReportConfig reportConfig = ReportConfigManager.getInstance().getReportConfig(reportDefineId);  //获取分析配置对象
		try{
			// Clearing is best effort: any exception here is swallowed and the switch continues.
			reportConfig.getCacheDataManager().clearCache();
		}catch(Exception e){

		}
		Document configDoc = reportConfig.getDoc();  //获取配置docItem文档
		int resType = Integer.parseInt(request.getParameter("resType"));  //业务资源类型
		JSONObject jsonObject = new JSONObject();
		// Passes the request to the constructors of the new configuration objects.
		Map<String, Object> customMap = new HashMap<String, Object>();
		customMap.put("request",request);
		String targetResPath = "";
		// From MDA (10012) to 14, 12 or 10011, only a fresh config is built; nothing is copied
		// into it or re-cached. MDA to MDA and every non-MDA source take the else path.
		if(resType == 10012 && targetResType != 10012) {
			//多维->其他
			if(targetResType == 14) {
				reportConfig = new PivotReportConfig(customMap);
			}else if(targetResType == 12 || targetResType == 10011) {
				reportConfig = new FastReportConfig(customMap);
			}
		}else {
			String datasourceName = configDoc.getRootElement().getChildText("mainDataSourceName");//获取数据源名，以数据源名和数据集名的组合去取得数据集Doc对象
			String datasetName = configDoc.getRootElement().getChildText("mainDatasetName");  // 获取数据集名称
			// getChildText gives null for an absent element, so the name falls back from
			// mainDatasetName to mainDataset.
			if(datasetName == null){
				datasetName =  configDoc.getRootElement().getChildText("mainDataset");
			}
			Element datasetElement = null;
			Document datasetDoc = null;
			// Any failure here is passed on, and dispatch turns it into the state-500 JSON.
			try{
				datasetDoc = ConfigDocUtils.getDatasetDoc(datasourceName, datasetName);// 根据数据源名和数据集名称获取数据集对象
				// The root is cloned so a copy can join the new document while datasetDoc keeps
				// its own root, which is still serialised into realDataset below.
				datasetElement = (Element)datasetDoc.getRootElement().clone(); //获取数据装备对象elements
				
				//->多维
				if(targetResType != 12 && targetResType != 14 && targetResType != 10011) {  
					reportConfig = new MDAReportConfig(customMap);
					ReportConfigManager.getInstance().refreshCacheConfig(reportDefineId, reportConfig);
					targetResPath = MDAPathUtils.getMDADefineFilePath();    // 如果是多维类型资源，直接跳转到设计器文件路径
				}else {// 判断导向业务类型
					//非多维->非多维
					if(targetResType == 14) {
						reportConfig = new PivotReportConfig(customMap);
					}else {
						reportConfig = new FastReportConfig(customMap);
					}
					// The new config's own document receives the dataset element, the serialised
					// dataset and both names, and is then cached under the same reportDefineId.
					configDoc = reportConfig.getDoc();
					
					ConfigDocUtils.addToDocument(configDoc, "datasets", datasetElement);// 添加数据集节点信息
					ConfigDocUtils.addToDocument(configDoc, "realDataset", XMLTools.doc2Strng(datasetDoc));// 追加整个xml字符串
					ConfigDocUtils.addToDocument(configDoc, "mainDataset", datasetName); // 添加数据集名称
					
					ConfigDocUtils.addToDocument(configDoc, "mainDataSourceName", datasourceName); // 添加数据源名称
					ConfigDocUtils.addToDocument(configDoc, "mainDatasetName", datasetName); // 添加数据集名称
					ReportConfigManager.getInstance().refreshCacheConfig(reportDefineId, reportConfig);
					
					// The querys text is emptied so saved queries from the previous analysis are
					// not kept.
					Element queryElement = configDoc.getRootElement().getChild("querys");
					if(queryElement != null){
						queryElement.setText("");
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
		
		
		// Known targets get a fixed path here, and an unknown target keeps any path set above. For
		// example, 13 from a non-MDA source keeps the MDA define path, while 13 from an MDA source
		// returns an empty path.
		if(targetResType == 12) {
			targetResPath = "/mis2/reportcenter/res/fastReport/jsbb/reportFiles/";
		}else if(targetResType == 14 ){
			targetResPath = "/mis2/reportcenter/res/pivot/snapshot/";
		}else if(targetResType == 10011 ) {
			targetResPath = "/mis2/reportcenter/res/fastReport/jsbb/reportFiles/";
		}else if(targetResType == 10012 ) {
			targetResPath = MDAPathUtils.getMDADefineFilePath();
		}
		
		jsonObject.put("targetType", targetResType);  // 目标类型
		jsonObject.put("targetResPath", targetResPath); // 目标资源路径
		return jsonObject.toString();
	}

}
