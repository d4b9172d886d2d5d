package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;

import java.util.Map;

/**
 * 资源实体服务：资源所对应内容（如报表文件、报表组文件）的新建和修改
 */
public interface IEntityService {

	/**
	 * 新建实体，返回操作结果（如实体文件名或资源id）
	 */
	String add(Map<String, Object> params) throws FendavikException;

	/**
	 * 修改实体，返回操作结果
	 */
	String update(Map<String, Object> params) throws FendavikException;
}
