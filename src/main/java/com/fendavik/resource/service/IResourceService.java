package com.fendavik.resource.service;

import com.fendavik.exception.FendavikException;

import java.util.Map;

/**
 * 资源服务：资源记录的新建和修改
 */
public interface IResourceService {

	/**
	 * 新建资源，新资源的id放回 params 的 "id"，返回新资源的JSON
	 */
	String add(Map<String, Object> params) throws FendavikException;

	/**
	 * 修改 params 的 "id" 所指的资源，返回修改后资源的JSON
	 */
	String update(Map<String, Object> params) throws FendavikException;
}
