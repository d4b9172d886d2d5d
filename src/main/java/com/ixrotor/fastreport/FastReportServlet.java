/*
 * Receives report-designer requests over GET or POST, turns the numeric "action" parameter into a
 * call on a new FastReportService, and prints the string that call returns as the response body.
 * doPost sets the character encoding, and executeAction picks the service method with a switch
 * over the ACTION_ constants. Errors from the service come back as a JSON body carrying state 500
 * rather than as an HTTP error, and only a missing or non-numeric action becomes an HTTP 400. A
 * service object is made per request, so this class keeps no state between requests.
 */
package com.ixrotor.fastreport;

import com.ixrotor.common.servlet.AbstractGezServlet;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.show.utils.CommonUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class FastReportServlet extends AbstractGezServlet{
	private static final long serialVersionUID = 1L;
	/**
	 * Each constant is a value the client sends in "action". The numbering has gaps, and a number
	 * without a constant, such as 1, 7 or 60, reaches the default branch of executeAction.
	 */
	private static final int ACTION_READ_CONFIG = 2;     //    2-读取Raq配置项信息
	private static final int ACTION_APPLY_REPORT = 3;    //    3-运用便捷查询报表
	private static final int ACTION_SAVE_COMMON_QUERY = 4;    //    4-保存便捷查询报表
	private static final int ACTION_SAVE_DEFINE = 5;     //    5-保存便捷查询配置信息
	private static final int ACTION_SAVE_RAQ = 6;    //    6-保存便捷查询raq文件
	private static final int ACTION_GET_STYLE_LIST = 8;  //    8-获取样式列表
	private static final int ACTION_GET_FIELD_FITER_DATA = 12;     //    12-获取字段过滤的数据
	private static final int ACTION_GET_COMMON_QUERY_INFO = 14;    //    14-获取便捷查询配置信息
	private static final int ACTION_GET_FIELD_LINK = 16;     //    16-获取字段级链接
	private static final int ACTION_GET_DISP_VALUE_SET = 17;    //   17-获取字段显示值设置
	private static final int ACTION_GET_TITLE_AND_FOOT = 18;    //    18-获取报表标题和表尾
	private static final int ACTION_STATIC_CHECK = 19;       //    19-静态校验
	private static final int ACTION_GET_ASCII = 20;      //    20-获取ascii码，防止ie解析乱码
	private static final int ACTION_GET_SCOPE_DATA = 21;    //    21-获取便捷查询范围的数据
	private static final int ACTION_SET_TITLE_AND_FOOT = 22; //    22-设置报表标题和表尾
	private static final int ACTION_GET_REPORT_STYLE = 23;     //    23-获取当前便捷查询的样式
	private static final int ACTION_GET_GRAPH_DATA = 24;    //    24-获取图表数据
	private static final int ACTION_CHECK_EXP = 25;      //    25-校验表达式
	private static final int ACTION_PREVIEW_GRAPH = 26;  //    26-预览图表
	private static final int ACTION_SAVE_GRAPH = 27;     //    27-保存图表
	private static final int ACTION_GRAPH_EXIST = 28;    //    28-图表是否存在
	private static final int ACTION_DELETE_GRAPH = 29;   //    29-删除图表    
	private static final int ACTION_GET_GRAPH_IMAGE_PATH = 30;      //    30-动态生成图表图片的路径
	private static final int ACTION_CHANGE_SERY_AND_SERY_VALUE = 31;      //    31-数列与数列值互换
	private static final int ACTION_GET_GRAPH_CONFIG = 32;  //    32-获取图表配置信息
	private static final int ACTION_CHECK_GRAPH_MD5 = 33;      //    33-比较图表md5,看图表配置信息是否变化        
	private static final int ACTION_CREATE_GRAPH_BY_DEFINE = 34;   //    34-在后台动态生成图表，是否正在生成图片标志  
	private static final int ACTION_SINGLE_EXPA_OR_COL = 35;      //    35-分组头单个展开或单个收拢
	private static final int ACTION_TOTLE_EXPA_OR_COLL = 36;      //    36-分组头整体展开或整体收拢
	private static final int ACTION_GET_SUBJECT_CONFIG = 37;      //    37-获取主题列表                          
	private static final int ACTION_CREATE_DATA_SET_CONFIG = 38;      //    38-创建数据及配置信息
	private static final int ACTION_GET_TABLE_RELATION = 39;      //    39-获取表关联关系
	private static final int ACTION_CREATE_GRAPH_IMAGE_BY_DEFINE = 40;      //    40-动态生成图表的图片
	private static final int ACTION_PREVIEW_FLASH_GRAPH = 41;      //    41-预览动态图表
	private static final int ACTION_DELETE_COMMON_QUERY = 50;      //    50-删除便捷查询
	private static final int ACTION_GET_SELECT_CONDITION = 61;      //    61-获取条件信息
	
	
	/**
	 * GET is handled exactly as POST, so both methods reach the same actions.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
	
	@Override
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try {	
			// Integer.parseInt throws NumberFormatException for a missing parameter as well as for
			// text like "abc", so both end in the 400 below.
			int action = Integer.parseInt(request.getParameter("action"));
			//统一设置utf-8编码
			response.setCharacterEncoding("UTF-8");	
			String result = this.executeAction(action, request, response);
			response.getWriter().print(result);
		}catch(NumberFormatException e){
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	  * 根据action标志选择后台要执行的方法
	  *
	  * @param action  action动作标志
	  * 
	  * @param request HttpServletRequest获取请求参数
	  * 
	  * @param response 输出
	  *
	  * @return 返回的json字符串     
	  * @throws Exception
	 */
	private String executeAction(int action,HttpServletRequest request,HttpServletResponse response) throws Exception{
		String result = "";	
		// Built outside the try below, so a failure in its constructor is not turned into the JSON
		// error and propagates to doPost instead.
		FastReportService service = new FastReportService();
		try{
			switch(action){
			case ACTION_READ_CONFIG:
				result = service.readConfig(request, response);
				break;
			case ACTION_APPLY_REPORT:
				result = service.applyReport(request, response);
				break;
			case ACTION_SAVE_COMMON_QUERY:
				result = service.saveCommonQuery(request, response);
				break;
			case ACTION_SAVE_DEFINE:
				result = service.saveDefine(request, response);
				break;
			case ACTION_SAVE_RAQ:
				result = service.saveRaq(request, response);
				break;
			case ACTION_GET_STYLE_LIST:
				result = service.getStyleList(request, response);
				break;
			case ACTION_GET_FIELD_FITER_DATA:
				result = service.getFieldFiterData(request, response);
				break;
			case ACTION_GET_COMMON_QUERY_INFO:
				result = service.getCommonQueryInfo(request, response);
				break;
			case ACTION_GET_FIELD_LINK:
				result = service.getFieldLink(request, response);
				break;
			case ACTION_GET_DISP_VALUE_SET:
				// The return value, if any, is not kept, so result stays "" and this action prints
				// an empty body unless the service writes to the response itself.
				service.getDispValueSet(request, response);
				break;	
			case ACTION_GET_TITLE_AND_FOOT:
				result = service.getTitleAndFoot(request, response);
				break;
			case ACTION_STATIC_CHECK:
				result = service.staticCheck(request, response);
				break;
			case ACTION_GET_ASCII:
				result = service.getASCII(request, response);
				break;
			case ACTION_GET_SCOPE_DATA:
				result = service.getScopeData(request, response);
				break;
			case ACTION_SET_TITLE_AND_FOOT:
				result = service.setTitleAndFoot(request, response);
				break;
			case ACTION_GET_REPORT_STYLE:
				result = service.getReportStyle(request, response);
				break;
			case ACTION_GET_GRAPH_DATA:
				result = service.getGraphData(request, response);
				break;
			case ACTION_CHECK_EXP:
				result = service.checkExp(request, response);
				break;
			case ACTION_PREVIEW_GRAPH:
				result = service.previewGraph(request, response);
				break;
			case ACTION_SAVE_GRAPH:
				result = service.saveGraph(request, response);
				break;
			case ACTION_GRAPH_EXIST:
				result = service.graphExist(request, response);
				break;
			case ACTION_DELETE_GRAPH:
				result = service.deleteGraph(request, response);
				break;
			case ACTION_GET_GRAPH_IMAGE_PATH:
				result = service.getGraphImagePath(request, response);
				break;
			case ACTION_CHANGE_SERY_AND_SERY_VALUE:
				result = service.changeSeryAndSeryValue(request, response);
				break;
			case ACTION_GET_GRAPH_CONFIG:
				result = service.getGraphConfig(request, response);
				break;
			case ACTION_CHECK_GRAPH_MD5:
				result = service.checkGraphMD5(request, response);
				break;
			case ACTION_CREATE_GRAPH_BY_DEFINE:
				result = service.createGraphByDefine(request, response);
				break;
			case ACTION_SINGLE_EXPA_OR_COL:
				result = service.singleExpaOrCol(request, response);
				break;
			case ACTION_TOTLE_EXPA_OR_COLL:
				result = service.totleExpaOrColl(request, response);
				break;
			case ACTION_GET_SUBJECT_CONFIG:
				result = service.getSubjectConfig(request, response);
				break;
			case ACTION_CREATE_DATA_SET_CONFIG:
				result = service.createDataSetConfig(request, response);
				break;
			case ACTION_GET_TABLE_RELATION:
				result = service.getTableRelation(request, response);
				break;
			case ACTION_CREATE_GRAPH_IMAGE_BY_DEFINE:
				result = service.createGraphImageByDefine(request, response);
				break;
			case ACTION_PREVIEW_FLASH_GRAPH:
				result = service.previewFlashGraph(request, response);
				break;
			case ACTION_DELETE_COMMON_QUERY:
				result = service.deleteCommonQuery(request, response);
				break;
			case ACTION_GET_SELECT_CONDITION:
			    // This is the only action that hands the service a decoded value instead of the
			    // request and response: the id Base64Util reads for "resID".
			    String FastRID = Base64Util.Base64Decode("resID", request);
			    result = service.getSelectCondition(FastRID);
			    break;
			default:
				// Reached for any number without a constant. The body is whatever
				// CommonUtils.getRespMess builds from the flag and the message.
				result = CommonUtils.getRespMess(true, "无效的动作标记");
				break;
			}
		}catch(Throwable e){
			e.printStackTrace();
			JSONObject jo = new JSONObject();
			jo.put("state", 500);
			jo.put("message", e.getClass().getName() + ":" + e.getMessage());
			return jo.toString();
		}
		return result ;
	}
}
