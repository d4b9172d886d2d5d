/*
 * Writes resource records through ResourceDAO on a per-call DBAccess that is closed in a finally
 * block, and after each successful write updates ResourceCacheOperator so the cache matches the
 * table. Service keys and ResInfo keys are translated through the KEYS table in both directions.
 * The request-based add and update build a params map from request parameters and a Base64 JSON
 * payload, stamp the user and time, then call the map-based versions. Failures become
 * FendavikException with a JSON body holding the message.
 */
package com.fendavik.resource.service;

import com.fendavik.exception.FendavikException;
import com.ixbeto.mis2.access.UserInfo;
import com.ixbeto.mis2.sysmanage.resmanage.domain.ResInfo;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.fendavik.res.ResourceDAO;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 资源服务的默认实现：资源记录存放在资源表（t_res）中，新建、修改和删除后同步资源缓存。
 * <p>
 * 资源参数（add/update 的 Map 和返回的JSON）的各项：id、name、type、fatherId、order、inherited（1为继承上级权限）、
 * gradePath、description、serverPath（资源实体在服务器上的路径）、resJson（实体的描述）、creator、createDate、
 * modifyDate、modifyUser；日期为 yyyy-MM-dd HH:mm:ss。其他项不写入资源记录。
 */
public class DefaultResourceService implements IResourceService {

	protected static final String MODULE_NAME = "resource_module_entry";

	/** 资源参数的键和资源信息（ResInfo）的键 */
	private static final String[][] KEYS = { { "name", "resName" }, { "type", "resType" },
			{ "fatherId", "resFatherID" }, { "order", "resOrder" }, { "inherited", "resIsInherit" },
			{ "gradePath", "resGradePath" }, { "description", "resDes" }, { "serverPath", "serverResPath" },
			{ "resJson", "resJson" }, { "creator", "resCreator" }, { "createDate", "resCreateDate" },
			{ "modifyDate", "resModifyDate" }, { "modifyUser", "resModifyUser" } };

	public String add(Map<String, Object> params) throws FendavikException {
		DBAccess dba = new DBAccess();
		try {
			// The stored record's id is written back into the caller's params, so that map must be
			// mutable. An SQLException skips the cache update, so the cache only changes after a
			// successful insert.
			ResInfo resource = ResourceDAO.createResource(dba, toResInfoMap(params));
			params.put("id", resource.getResID());
			new ResourceCacheOperator().addResource(new ResourceInfo(resource));
			return toJson(resource);
		} catch (SQLException e) {
			throw error("新建资源出错", e);
		} finally {
			dba.close();
		}
	}

	public String update(Map<String, Object> params) throws FendavikException {
		DBAccess dba = new DBAccess();
		try {
			// Only non-null params are passed to the DAO. A null return means no row had that id
			// and is reported as a missing resource.
			ResInfo resource = ResourceDAO.updateResource(dba, resourceId(params), toResInfoMap(params));
			if (resource == null) {
				throw error("资源不存在：" + params.get("id"), null);
			}
			new ResourceCacheOperator().addResource(new ResourceInfo(resource));
			return toJson(resource);
		} catch (SQLException e) {
			throw error("修改资源出错", e);
		} finally {
			dba.close();
		}
	}

	/**
	 * 删除 params 的 "id" 所指的资源，返回 {"id":资源id,"result":删除的资源数}
	 */
	public String remove(Map<String, Object> params) throws FendavikException {
		// The id is parsed before a connection is made, so a missing id fails without touching the
		// database, and a non-numeric id throws NumberFormatException.
		int id = resourceId(params);
		DBAccess dba = new DBAccess();
		try {
			int count = ResourceDAO.removeResource(dba, id);
			// The cache entry is removed even when count is 0, so a cached resource is dropped
			// either way.
			new ResourceCacheOperator().removeResource(String.valueOf(id));
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("result", count);
			return json.toString();
		} catch (SQLException e) {
			throw error("删除资源出错", e);
		} finally {
			dba.close();
		}
	}

	/**
	 * 按请求新建资源：请求参数 type 是资源类型，resourceInfo（Base64）是JSON {resName, resDirId（上级资源id）,
	 * resGradePath, resDesc}；创建者是当前登录用户
	 */
	public String add(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			JSONObject info = new JSONObject(Base64Util.Base64Decode("resourceInfo", request));
			params.put("type", request.getParameter("type"));
			params.put("name", info.optString("resName"));
			// opt keeps the JSON type of resDirId, so a number stays a number. optString turns a
			// missing field into an empty string, and that empty string is still written because
			// toResInfoMap only skips null.
			params.put("fatherId", info.opt("resDirId"));
			params.put("gradePath", info.optString("resGradePath"));
			params.put("description", info.optString("resDesc"));
		} catch (Exception e) {
			throw error("资源信息有误", e);
		}
		params.put("creator", userId(request));
		params.put("createDate", getSystemTimeNow());
		// modifyDate reuses the createDate string, so a new record shows identical times.
		params.put("modifyDate", params.get("createDate"));
		return add(params);
	}

	/**
	 * 按请求修改资源：请求参数 id 是资源id，resourceInfo（Base64，可无）是JSON {resName, resDesc}；
	 * 修改时间取当前时间，修改者是当前登录用户
	 */
	public String update(HttpServletRequest request, HttpServletResponse response) throws FendavikException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", request.getParameter("id"));
		// Without resourceInfo, only the modify time and user change. With it, a field absent from
		// the JSON is put as null and is then dropped by toResInfoMap instead of being written.
		if (request.getParameter("resourceInfo") != null) {
			try {
				JSONObject info = new JSONObject(Base64Util.Base64Decode("resourceInfo", request));
				params.put("name", info.has("resName") ? info.getString("resName") : null);
				params.put("description", info.has("resDesc") ? info.getString("resDesc") : null);
			} catch (Exception e) {
				throw error("资源信息有误", e);
			}
		}
		params.put("modifyDate", getSystemTimeNow());
		params.put("modifyUser", userId(request));
		return update(params);
	}

	/**
	 * 当前时间，格式为 yyyy-MM-dd HH:mm:ss
	 */
	public String getSystemTimeNow() {
		// SimpleDateFormat is not thread-safe, so a fresh one is made on each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Translates each service key to its ResInfo key and skips null values; keys outside KEYS,
	 * such as id, are never copied. For example, name Sales, type 3 and id 9 become resName Sales
	 * and resType 3.
	 */
	private static Map<String, Object> toResInfoMap(Map<String, Object> params) {
		Map<String, Object> resInfo = new HashMap<String, Object>();
		for (String[] key : KEYS) {
			Object v = params.get(key[0]);
			if (v != null) {
				resInfo.put(key[1], v);
			}
		}
		return resInfo;
	}

	/**
	 * 资源的JSON：id 和资源参数的各项
	 */
	private static String toJson(ResInfo resource) {
		Map<String, Object> resInfo = resource.toMap();
		JSONObject json = new JSONObject();
		// putOpt omits keys whose ResInfo value is null, so the JSON lists only the fields the
		// record holds.
		json.put("id", resource.getResID());
		for (String[] key : KEYS) {
			json.putOpt(key[0], resInfo.get(key[1]));
		}
		return json.toString();
	}

	private static int resourceId(Map<String, Object> params) {
		Object id = params.get("id");
		if (id == null) {
			throw error("没有资源id", null);
		}
		// Trimming lets " 12 " parse as 12; non-numeric text throws NumberFormatException.
		return Integer.parseInt(id.toString().trim());
	}

	private static String userId(HttpServletRequest request) {
		// getSession() creates a session when none exists. A session without sys_UserInfo gives a
		// null user, which toResInfoMap then leaves out.
		UserInfo ui = (UserInfo) request.getSession().getAttribute("sys_UserInfo");
		return ui == null ? null : ui.getUserId();
	}

	private static FendavikException error(String message, Throwable cause) {
		JSONObject json = new JSONObject();
		json.put("message", message);
		return new FendavikException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, message, cause, json.toString());
	}
}
