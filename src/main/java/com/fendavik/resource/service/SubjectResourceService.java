package com.fendavik.resource.service;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.ResourceService;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题资源扩展类
 * 
 */
public class SubjectResourceService extends DefaultResourceService {

	public SubjectResourceService() {
		super();
	}

	public String add(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		return super.add(request, response);
	}

	/**
	 * 根据资源id号，删除主题资源
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws FendavikException 
	 */
	public String remove(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		JSONArray result = new JSONArray();
		try {
			ResourceService rs = new ResourceService(request, response);
			// subjectNames holds comma-separated name;id entries, and only the id after the first
			// semicolon is parsed, so "x;7" removes id 7. A malformed entry stops the loop, and
			// earlier removals are kept.
			String subjectNames = Base64Util.Base64Decode("subjectNames", request);
			String[] ids = subjectNames.split(",");
			for (String id : ids) {
				String[] resId = id.split(";");
				String resource = rs.removeResource(Integer.parseInt(resId[1]));
				result.put(new JSONObject(resource));
			}
		} catch (Exception e) {
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
		}
		return result.toString();
	}
	
	/**
	 * 修改主题资源
	 * 
	 * @param request
	 * @param response
	 * @return json格式
	 * @throws FendavikException
	 */
	public String update(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		String resID = request.getParameter("id");
		// A missing openTimeStamp counts as 0. It is parsed outside the try, so a non-numeric
		// value escapes as NumberFormatException, not FendavikException.
		long openTimeStamp = Long.parseLong(request.getParameter("openTimeStamp") == null ? "0" : request.getParameter("openTimeStamp"));
		try {		
			JSONObject json = new JSONObject();
			if(resID == null || "".equals(resID) || Integer.valueOf(resID) <= 0){
				json.put("error", "资源id不存在");
				return json.toString();
			}
			ResourceCacheOperator rco = new ResourceCacheOperator();
			ResourceInfo ri = rco.getResource(""+resID);
			long lastModifyTime = 0;
			if(ri != null){
				lastModifyTime = toMillis(ri.getResModifyDate()); 
			}			
			// A cached modify date later than the moment the client opened the resource returns
			// only updateType saveAs. Otherwise the parent's response is returned unchanged.
			if(lastModifyTime > openTimeStamp){
				json.put("updateType", "saveAs");
				return json.toString();
			}
			return super.update(request, response);			
		} catch (Exception e) {
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
		}
	}
	
	private long toMillis(String time){
		Date date = new Date();
		// The modify date is written in the default time zone (getSystemTimeNow), so it is read in
		// it. An unparseable date leaves the current time, which forces saveAs.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return date.getTime();
	}

}
