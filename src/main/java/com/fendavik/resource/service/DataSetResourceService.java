/*
 * Handles add, remove and update requests for dataset resources. add decodes a Base64 JSON
 * description and fills a parameter map from it, from the session user and from one timestamp,
 * then passes the map to the inherited add. remove deletes each id listed in a comma-separated
 * parameter through ResourceService and collects the JSON replies. update checks for concurrent
 * edits first: if the cached resource was modified after the client's modifyTime, it returns
 * saveAs instead of saving; otherwise it delegates to the inherited update. Failures inside each
 * try block are rethrown as FendavikException with the original exception as cause.
 */
package com.fendavik.resource.service;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.ResourceService;
import com.ixbeto.mis2.access.UserInfo;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据集资源扩展类
 * 
 */
public class DataSetResourceService extends DefaultResourceService {

	public DataSetResourceService() {
		super();
	}

	/**
	 * Builds the insert map from the request, then delegates the actual insert to the inherited
	 * add(Map).
	 */
	public String add(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		Map<String, Object> params = new HashMap<String, Object>();

		// The resource description arrives as Base64-encoded JSON and must parse as a JSONObject,
		// or the catch below wraps the error.
		String resourceInfo = Base64Util.Base64Decode("resourceInfo", request);
		try {
			JSONObject resourceObj = new JSONObject(resourceInfo);

			// 允许request中添加需要的key-value对应数据到添加数据库用的HashMap<String,
			// Object>
			params.put("type", request.getParameter("type") == null ? "10024" : request.getParameter("type"));
			// Absent JSON keys become empty strings, not nulls, so the map always carries name,
			// fatherId, gradePath and description.
			params.put("name", resourceObj.has("resName") ? resourceObj.getString("resName") : "");
			params.put("fatherId", resourceObj.has("resDirId") ? resourceObj.getString("resDirId") : "");
			// Order and inheritance are fixed at 1 for every new dataset; nothing in the request
			// can override them.
			params.put("order", 1);
			params.put("inherited", 1);
			params.put("gradePath", resourceObj.has("resGradePath") ? resourceObj.getString("resGradePath") : "");
			params.put("description", resourceObj.has("resDesc") ? resourceObj.getString("resDesc") : "");

			// One timestamp feeds both createDate and modifyDate, so a new resource starts with
			// equal values in both.
			String currentDate = getSystemTimeNow();

			HttpSession session = request.getSession();
			UserInfo ui = (UserInfo) session.getAttribute("sys_UserInfo");
			// The session user and cached org and role objects are put into the map unchanged,
			// alongside the creator id.
			params.put("sys_UserInfo", session.getAttribute("sys_UserInfo"));
			params.put("sys_Orgs_For_Cached_Resource", session.getAttribute("sys_Orgs_For_Cached_Resource"));
			params.put("sys_Roles_For_Cached_Resource", session.getAttribute("sys_Roles_For_Cached_Resource"));

			// A session without sys_UserInfo throws NullPointerException here, which surfaces as
			// FendavikException.
			params.put("creator", ui.getUserId());
			params.put("createDate", currentDate);
			params.put("modifyDate", currentDate);
		} catch (Exception e) {
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
		}
		// Runs only after the map is fully built; any failure above has already thrown.
		return super.add(params);
	}

	/**
	 * 根据资源id号，删除数据集资源
	 * 
	 * @param request
	 * @param response
	 * @return json格式
	 * @throws FendavikException 
	 */
	public String remove(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		JSONArray result = new JSONArray();
		try {
			ResourceService rs = new ResourceService(request, response);

			// Expects entries such as "a;12,b;15": the split yields "a;12" and "b;15", and ids 12
			// and 15 are removed in that order.
			String dataSetNames = request.getParameter("dataSetNames") == null ? "" : Base64Util.Base64Decode("dataSetNames", request);
			String[] ids = dataSetNames.split(",");

			for (String id : ids) {
				String[] resId = id.split(";");
				// Only the part after the first ';' is used as the id. Removal is not batched, so
				// if a later entry fails, earlier ids have already been removed.
				String resource = rs.removeResource(Integer.parseInt(resId[1]));
				result.put(new JSONObject(resource));
			}
		} catch (Exception e) {
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
		}
		return result.toString();
	}
	
	/**
	 * 修改数据集资源
	 * 
	 * @param request
	 * @param response
	 * @return json格式
	 * @throws FendavikException
	 */
	public String update(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		String resID = request.getParameter("id");	
		// A missing modifyTime counts as 0. This parse runs outside the try, so a non-numeric
		// value escapes as NumberFormatException rather than FendavikException.
		long modifyTime = Long.parseLong(request.getParameter("modifyTime") == null ? "0" : request.getParameter("modifyTime"));
		try {		
			JSONObject json = new JSONObject();
			// A null, empty or non-positive id returns an error object without reading the cache.
			// A non-numeric id throws inside the try and is wrapped.
			if(resID == null || "".equals(resID) || Integer.valueOf(resID) <= 0){
				json.put("error", "资源id不存在");
				return json.toString();
			}
			ResourceCacheOperator rco = new ResourceCacheOperator();
			ResourceInfo ri = rco.getResource(""+resID);
			// A resource missing from the cache keeps this at 0, so the check below never forces
			// saveAs.
			long lastModifyTime = 0;
			if(ri != null){
				lastModifyTime = toMillis(ri.getResModifyDate()); 
			}			
			// Example: cache modified at 1000 ms and client modifyTime 900 gives saveAs. If the
			// two are equal, the update proceeds.
			if(lastModifyTime > modifyTime){
				json.put("updateType", "saveAs");
				return json.toString();
			}
			// The inherited result must be a JSON object; the id and the client's modifyTime are
			// then echoed back in it.
			json = new JSONObject(super.update(request, response));
			json.put("resID", resID);
			json.put("modifyTime", modifyTime);
			return json.toString();
		} catch (Exception e) {
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
		}
	}
	
	/**
	 * An unparseable date leaves the current time, so lastModifyTime will usually exceed the
	 * client's stamp and update answers saveAs.
	 */
	private long toMillis(String time){
		Date date = new Date();
		// The modify date is written in the default time zone (getSystemTimeNow), so it is read in it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return date.getTime();
	}

}
