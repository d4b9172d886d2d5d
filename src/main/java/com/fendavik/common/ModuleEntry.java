/*
 * Routes a request from the unified entry servlet by its service and action parameters to resource
 * and entity services, then prints their string result. Data set and subject requests use a record
 * service and an entity service together. Other requests use the default resource service, or
 * ResourceService with a numeric id for remove.
 */
package com.fendavik.common;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.ResourceService;
import com.fendavik.resource.entity.service.DataSetEntityService;
import com.fendavik.resource.entity.service.SubjectEntityService;
import com.fendavik.resource.service.DataSetResourceService;
import com.fendavik.resource.service.DefaultResourceService;
import com.fendavik.resource.service.SubjectResourceService;
import com.ixrotor.common.log.GEZLoggerManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 统一servlet（EntryServlet）的模块入口。各模块的入口类继承本类并重写processRawRequest；
 * 缺省入口是资源模块（resource_module_entry）：按请求参数 action（add、update、remove）
 * 新建、修改或删除资源，参数 service 指出资源的种类（dataSet为数据集，subject为数据主题，不给时为一般资源），
 * 有实体（数据集定义、主题文件）的资源同时处理其实体。结果JSON写回前台。
 */
public class ModuleEntry {

	protected static final String MODULE_NAME = "resource_module_entry";

	public void processRawRequest(HttpServletRequest request, HttpServletResponse response)
			throws FendavikException, IOException {
		// Set before getWriter so the writer encodes the result as UTF-8; setting it after the
		// writer is taken would no longer change its charset.
		response.setContentType("text/plain;charset=UTF-8");
		String action = request.getParameter("action");
		String result;
		// The service parameter is checked before the action, so a data set or subject request
		// with an unknown action is rejected inside its own branch.
		if ("dataSet".equals(request.getParameter("service"))) {
			result = processDataSet(action, request, response);
		} else if ("subject".equals(request.getParameter("service"))) {
			result = processSubject(action, request, response);
		} else if ("add".equals(action)) {
			result = new DefaultResourceService().add(request, response);
		} else if ("update".equals(action)) {
			result = new DefaultResourceService().update(request, response);
		} else if ("remove".equals(action)) {
			// Only this branch needs an integer id; a missing or non-numeric id ends the request
			// with a FendavikException.
			result = new ResourceService(request, response).removeResource(resourceId(request));
		} else {
			// unknownAction only builds the exception, which already logs it; each caller throws
			// it itself.
			throw unknownAction(action);
		}
		response.getWriter().print(result);
	}

	/**
	 * 数据主题：资源记录和主题文件一起新建、修改（资源已被别人改过时不保存，返回saveAs）和删除
	 */
	private String processSubject(String action, HttpServletRequest request, HttpServletResponse response)
			throws FendavikException {
		SubjectResourceService rs = new SubjectResourceService();
		SubjectEntityService es = new SubjectEntityService();
		if ("add".equals(action)) {
			// The record is created first, and its result string is handed to the entity service,
			// whose return value is what the client gets.
			return es.add(request, response, rs.add(request, response));
		}
		if ("update".equals(action)) {
			String resource = rs.update(request, response);
			// The update result must be JSON object text; an updateType or error key skips the
			// entity update and returns that result as it is.
			JSONObject json = new JSONObject(resource);
			return json.has("updateType") || json.has("error") ? resource : es.update(request, response, resource);
		}
		if ("remove".equals(action)) {
			// The entity is removed first, with a null third argument; the text from removing the
			// record is what the client gets.
			es.remove(request, response, null);
			return rs.remove(request, response);
		}
		throw unknownAction(action);
	}

	/**
	 * 数据集：资源记录和数据集定义一起新建、修改（资源已被别人改过时不保存，返回saveAs）和删除
	 */
	private String processDataSet(String action, HttpServletRequest request, HttpServletResponse response)
			throws FendavikException {
		// Same flow as processSubject, using the data set record and definition services.
		DataSetResourceService rs = new DataSetResourceService();
		DataSetEntityService es = new DataSetEntityService();
		if ("add".equals(action)) {
			return es.add(request, response, rs.add(request, response));
		}
		if ("update".equals(action)) {
			String resource = rs.update(request, response);
			JSONObject json = new JSONObject(resource);
			return json.has("updateType") || json.has("error") ? resource : es.update(request, response, resource);
		}
		if ("remove".equals(action)) {
			es.remove(request, response, null);
			return rs.remove(request, response);
		}
		throw unknownAction(action);
	}

	private static int resourceId(HttpServletRequest request) {
		try {
			// A missing id makes trim throw and a non-numeric one fails parseInt; both end in the
			// same error.
			return Integer.parseInt(request.getParameter("id").trim());
		} catch (Exception e) {
			throw new FendavikException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "资源id有误", e,
					new JSONObject().put("message", "资源id有误").toString());
		}
	}

	private static FendavikException unknownAction(String action) {
		String message = "不支持的资源操作：" + action;
		return new FendavikException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, message, null,
				new JSONObject().put("message", message).toString());
	}
}
