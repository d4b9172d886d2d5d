/*
 * Handles data subject resources whose content is an XML tree stored in the data set XML directory
 * as subject_<source>.<subject>.xml. Adding writes that file, then updates the resource record
 * with the file name and path, and deletes the record if anything fails. Updating rewrites the
 * file only. Removal deletes the files named in a comma-separated list and reports the resource
 * ids found; the file names are first checked by subjectFilePath so that they stay directly inside
 * that directory.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.service.SubjectResourceService;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectEntityService extends DefaultEntityService {
	private static final String MODULE_NAME = "SUBJECTMANAGER";

	public String add(HttpServletRequest request, HttpServletResponse response, String resource) throws FendavikException {
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"进入方法：SubjectEntityService.add");
		try {
			String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
			String subjectName = Base64Util.Base64Decode("subjectName", request);
			String treeXMLString = Base64Util.Base64Decode("treeXMLString", request);
			JSONObject resJson = new JSONObject();
			//写数据主题xml文件，并把文件名和完整路径写入resJson
			this.writeSubjectXML(dataSourceName,subjectName,treeXMLString,resJson);
			
			JSONObject resourceObject = new JSONObject(resource);
			SubjectResourceService service = new SubjectResourceService();
			Integer id = resourceObject.getInt("id");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			params.put("resJson", resJson.toString());
			// resource is reassigned only on success, so the catch block still reads the id from
			// the caller's JSON.
			resource = service.update(params);
		} catch (Exception ex) {
			try {
				JSONObject resourceObject = new JSONObject(resource);
				SubjectResourceService service = new SubjectResourceService();
				Integer id = resourceObject.getInt("id");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("id", id);
				// This rolls back by removing the resource record. A JSON error during rollback is
				// only printed before the original failure is rethrown.
				service.remove(params);
			} catch (JSONException e) {
				 e.printStackTrace();
			}			
			throw new FendavikException(MODULE_NAME,GEZLoggerManager.LOGLEVEL_ERROR, "", ex, ex.getMessage());
		}
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"进入方法：SubjectEntityService.add");
		return resource;
	}

	public String remove(HttpServletRequest request, HttpServletResponse response, String resource)
			throws FendavikException {
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"进入方法：TableEntityService.remove");
		JSONObject resourceObject = new JSONObject();
		String subjectNameStr = Base64Util.Base64Decode("subjectNames", request);
	
		try {
			// Entries are a subject file name, optionally followed by ;resourceId. For example,
			// subject_ds1.sales.xml;9,subject_ds1.cost.xml gives rsIds ,9 before the leading comma
			// is cut.
			String[] namesArray = subjectNameStr.split(",");
			String rsIds = "";
			for (String name : namesArray) {
				if(!"".equals(name)){
					String[] nameArr = name.split(";");
					// A name rejected by subjectFilePath throws IllegalArgumentException, which
					// ends the loop and surfaces as a FendavikException. Files already deleted for
					// earlier entries stay deleted.
					deleteSubjectFiles(nameArr[0]);
					if (nameArr.length > 1) {
						rsIds += "," + nameArr[1];
					}
				}
			}
			if (rsIds.indexOf(",") == 0){
				rsIds = rsIds.substring(1);
			}
			resourceObject.put("resIds", rsIds);
			resourceObject.put("result", 1);
		} catch (Exception e) {
			throw new FendavikException(MODULE_NAME,
                    GEZLoggerManager.LOGLEVEL_ERROR, "删除数据表remove方法出错！", e, "");
		}
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"退出方法：TableEntityService.remove");
		return resourceObject.toString();
	}

	public String update(HttpServletRequest request, HttpServletResponse response,String resource) throws FendavikException {
		try {
			String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
			String subjectName = Base64Util.Base64Decode("subjectName", request);
			String treeXMLString = Base64Util.Base64Decode("treeXMLString", request);
			JSONObject resJson = new JSONObject();
			// Unlike add, this does not update the resource record: resJson is filled and then
			// discarded, and the caller's resource is returned as is.
			this.writeSubjectXML(dataSourceName,subjectName,treeXMLString,resJson);
			return resource;
		} catch (Exception ex) {
			throw new FendavikException(MODULE_NAME,GEZLoggerManager.LOGLEVEL_ERROR, "", ex, ex.getMessage());
		}
	}
	
	/**
	 * 写主题xml文件
	 * @param dataSourceName
	 * @param subjectName
	 * @param treeXMLString
	 * @param resJson
	 * @throws FendavikException
	 */
	private void writeSubjectXML(String dataSourceName,String subjectName,String treeXMLString,JSONObject resJson) throws FendavikException{
		NGRPathUtils.getDataSetXMLFilePath();
		
		IDataWriter writer = IOManagerUtils.getWriter();
		OutputStream os = null;
		try {
			// Validation runs before the stream is opened, so a rejected name writes nothing. Its
			// IllegalArgumentException is wrapped by the catch below.
			subjectFilePath("subject_"+dataSourceName+"."+subjectName+".xml");
			os = writer.getOutputStream(NGRPathUtils.getDataSetXMLFilePath()+"subject_"+dataSourceName+"."+subjectName+".xml");
			// The content is written as UTF-8 bytes.
			os.write(treeXMLString.getBytes("UTF-8"));
			os.flush();
			resJson.put("subjectName", "subject_"+dataSourceName+"."+subjectName+".xml");
			resJson.put("subjectPath", NGRPathUtils.getDataSetXMLFilePath()+"subject_"+dataSourceName+"."+subjectName+".xml");
		} catch (Exception e) {
			throw new FendavikException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
		} finally {
			
			// The stream and writer are closed whether or not the write succeeded. A close error
			// on the stream is only printed.
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			if(writer != null) {
				writer.close();
			}
		}
	}
	
    /**
     * 删除数据主题文件
     * @param subjectName 主题名称
     */
    private void deleteSubjectFiles(String subjectName) {
    	// Both names are validated before any deletion, so a bad name deletes neither file.
    	subjectFilePath(subjectName);
    	// replace strips every occurrence of subject_, so subject_ds1.sales.xml also targets
    	// ds1.sales.xml.
    	subjectFilePath(subjectName.replace("subject_", ""));
    	IDataWriter writer = IOManagerUtils.getWriter();
    	if(writer.fileExists(NGRPathUtils.getDataSetXMLFilePath()+subjectName))
    		writer.deleteFile(NGRPathUtils.getDataSetXMLFilePath()+subjectName);
    	if(writer.fileExists(NGRPathUtils.getDataSetXMLFilePath()+subjectName.replace("subject_", ""))){
    		writer.deleteFile(NGRPathUtils.getDataSetXMLFilePath()+subjectName.replace("subject_", ""));
    	}
    	writer.close();
    }

    /**
     * 返回数据集xml目录下的文件路径，文件必须位于该目录中
     * @param fileName 文件名
     * @return 文件路径
     */
    private static String subjectFilePath(String fileName) {
    	String dir = NGRPathUtils.getDataSetXMLFilePath();
    	String path = dir + fileName;
    	try {
    		// The parent of dir plus a plain name, resolved canonically, is the directory that any
    		// valid dir + fileName must also land in.
    		File base = new File(dir + "x").getCanonicalFile().getParentFile();
    		File parent = new File(path).getCanonicalFile().getParentFile();
    		// Only names whose canonical parent is exactly that directory pass. a.xml is accepted,
    		// while a/b.xml or ../b.xml resolve elsewhere and are rejected with
    		// IllegalArgumentException.
    		if (base == null || !base.equals(parent)) {
    			throw new IllegalArgumentException("Invalid file name: " + fileName);
    		}
    	} catch (IOException e) {
    		// A name whose path cannot be resolved canonically is rejected the same way.
    		throw new IllegalArgumentException("Invalid file name: " + fileName, e);
    	}
    	return path;
    }
    
}
