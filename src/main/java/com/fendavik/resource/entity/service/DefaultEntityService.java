/*
 * Finds a resource's entity file through the serverResPath entry of ResourceDAO's resource map,
 * then reads or deletes it with the IOManagerUtils reader or writer, closing each in a finally
 * block. add and update do no I/O and only echo the id from params as text, so a missing id gives
 * the string null.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.fendavik.res.ResourceDAO;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资源实体的默认处理：实体是资源在服务器上的文件（资源信息 serverResPath），按 params 的 "id" 找到资源。
 * 没有单独实体内容的资源，实体就是资源记录本身，新建和修改实体时返回资源id。
 */
public class DefaultEntityService implements IEntityService {

	public String add(Map<String, Object> params) throws FendavikException {
		return String.valueOf(params.get("id"));
	}

	public String update(Map<String, Object> params) throws FendavikException {
		return add(params);
	}

	/**
	 * 读实体文件的内容（UTF-8），资源没有实体文件时为空串
	 */
	public String get(Map<String, Object> params) throws FendavikException {
		String path = entityPath(params);
		if (path == null) {
			return "";
		}
		IDataReader reader = IOManagerUtils.getReader();
		// A null stream from the reader is treated like a missing file and yields an empty string.
		// Any read failure is wrapped in a FendavikException that carries a JSON message.
		try (InputStream is = reader.getInputStream(path)) {
			return is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, "读取资源实体出错", e,
					new JSONObject().put("message", "读取资源实体出错").toString());
		} finally {
			reader.close();
		}
	}

	/**
	 * 删除实体文件，返回 {"id":资源id,"result":删除的文件数}
	 */
	public String remove(Map<String, Object> params) throws FendavikException {
		String path = entityPath(params);
		int count = 0;
		if (path != null) {
			IDataWriter writer = IOManagerUtils.getWriter();
			try {
				// The existence check makes result 0 both when no path is recorded and when the
				// file is already gone. For id 7 with an existing file, the JSON holds id 7 and
				// result 1.
				if (writer.fileExists(path)) {
					writer.deleteFile(path);
					count = 1;
				}
			} finally {
				writer.close();
			}
		}
		return new JSONObject().put("id", params.get("id")).put("result", count).toString();
	}

	private static String entityPath(Map<String, Object> params) {
		// The id is looked up as text, so Integer 7 and String "7" find the same resource. A null
		// or empty serverResPath is reported as no entity file.
		Object path = ResourceDAO.getResMap(String.valueOf(params.get("id"))).get("serverResPath");
		return path == null || "".equals(path) ? null : path.toString();
	}
}
