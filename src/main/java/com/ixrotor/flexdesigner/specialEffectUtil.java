/*
 * Reads the special-effect configuration XML from the application's configuration directory and
 * returns it as raw text or converted to JSON. Both public methods go through read, which rebuilds
 * the path and rereads the file on every call.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.XML;

/**
 * 设计器单元格特殊效果的配置：应用的 conf_dictionary 目录下
 * flexdesigner/designer/config/specialEffect.xml，以XML原文或转换成的JSON提供给设计器
 */
public class specialEffectUtil {

	/**
	 * Path relative to the directory named by the conf_dictionary property.
	 */
	private static final String CONFIG = "flexdesigner/designer/config/specialEffect.xml";

	/**
	 * 特殊效果配置的XML，读不到时为空串
	 */
	public static String getSpecialEffectXML() {
		try {
			return read();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 特殊效果配置转换成的JSON
	 * 
	 * @throws IOException 读不到配置文件时
	 */
	public static String getSpecialEffectJSON() throws Exception {
		// Unlike getSpecialEffectXML, read errors reach the caller; org.json maps each element to
		// a nested JSON object.
		return XML.toJSONObject(read()).toString();
	}

	private static String read() throws IOException {
		// Joins the application's physical path, the conf_dictionary property and CONFIG with
		// slashes; the bytes are decoded as UTF-8.
		String path = PathUtils.getAppPhyPath() + "/" + ReadConfInfo.getPropery("conf_dictionary") + "/" + CONFIG;
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
