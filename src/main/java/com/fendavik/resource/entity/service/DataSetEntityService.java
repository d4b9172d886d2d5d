/*
 * Handles data set resources. Adding saves the data set from the request, then updates the
 * matching resource record with its id, names and XML file path, and removes that record again if
 * any step fails. Removal parses a list of data set entries, deletes their files and registrations
 * grouped by data source, and reports the resource ids it saw. Updating re-saves the data set from
 * the request and hands back the resource string unchanged.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.service.DataSetResourceService;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetManager;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.ngr.data.model.MyDataSet;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSetEntityService extends DefaultEntityService {
	private static final String MODULE_NAME = "DATASETMANAGER";
	private static final String XML_SUFFIX = ".xml";

	public String add(HttpServletRequest request, HttpServletResponse response,String resource) throws FendavikException {
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"进入方法：DataSetEntityService.add");
		try {
			// Request values arrive Base64-encoded and are decoded by parameter name.
			String dataSetName = Base64Util.Base64Decode("dataSetName", request);
			String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
			String dataSetType = Base64Util.Base64Decode("dataSetType", request);
			// The data set is saved before the resource record is touched, so the record update
			// only follows a successful save.
			DataSetTools.saveDataSet(request, false);
			JSONObject resourceObject = new JSONObject(resource);
			DataSetResourceService service = new DataSetResourceService();
			Integer id = resourceObject.getInt("id");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);

			JSONObject resJson = new JSONObject();
			
			// The data set id joins source and set name with a dot. For example, source ds1 and
			// set sales give ds1.sales, and the XML path below ends in ds1.sales.xml.
			resJson.put("dataSetId", dataSourceName + "." + dataSetName);
			resJson.put("dataSetName", dataSetName);
			resJson.put("dataSourceName", dataSourceName);
			resJson.put("dataSetType", dataSetType);
			params.put("resJson", resJson.toString());
			String serverPath = NGRPathUtils.getDataSetXMLFilePath();
			serverPath += dataSourceName + "." + dataSetName + XML_SUFFIX;
			params.put("serverPath", serverPath);
			// resource is replaced only once the update succeeds, so the catch block still parses
			// the caller's original JSON to find the id.
			resource = service.update(params);
 
		} catch (Exception ex) {
			try {
				JSONObject resourceObject = new JSONObject(resource);
				DataSetResourceService service = new DataSetResourceService();
				Integer id = resourceObject.getInt("id");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("id", id);
				// This rolls back by deleting the resource record. A JSON error while doing so is
				// only printed, and the original failure is still thrown below.
				service.remove(params);
			} catch (JSONException e) {
				 e.printStackTrace();
			}			
			throw new FendavikException(MODULE_NAME,GEZLoggerManager.LOGLEVEL_ERROR, "", ex, ex.getMessage());
		}
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"进入方法：DataSetEntityService.add");
		return resource;
	}

	public String remove(HttpServletRequest request, HttpServletResponse response, String resource)
			throws FendavikException {
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"进入方法：DataSetEntityService.remove");
		JSONObject resourceObject = new JSONObject();
		// A missing parameter becomes an empty string. That splits to a single empty entry, which
		// the loop skips, giving empty resIds with result 1.
		String dataSetStr =
			request.getParameter("dataSetNames") == null ? "" :
				Base64Util.Base64Decode("dataSetNames", request);
		
	
		try {
			String[] dataSetIdArray = dataSetStr.split(",");
			String rsIds = "";
			Map<String,String> dataSetMap = new HashMap<String, String>();
			// Each entry has the form source.set, optionally followed by ;resourceId. For
			// ds1.a;5,ds1.b;7,ds2.c the map becomes ds1 → a;b and ds2 → c, and rsIds becomes ,5,7.
			// An entry without a dot throws and ends up as a FendavikException.
			for (String dataSetId : dataSetIdArray) {
				if(!"".equals(dataSetId)){
					String[] dataSetArr = dataSetId.split(";");
					String[] dataSetInfo = dataSetArr[0].split("\\.");
					String dataSourceName = dataSetInfo[0];
					String dataSetName = dataSetInfo[1];
					if(!dataSetMap.containsKey(dataSourceName)){
						dataSetMap.put(dataSourceName, dataSetName);
					}else{
						String tmpDataSetName = dataSetMap.get(dataSourceName);
						dataSetMap.put(dataSourceName, tmpDataSetName +";"+ dataSetName);
					}
					if (dataSetArr.length > 1) {
						rsIds += "," + dataSetArr[1];
					}
				}
			}
			Iterator iter = dataSetMap.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String,String> entry = (Map.Entry<String,String>) iter.next();
	            String dataSourceName = entry.getKey();
	            String dataSetNames = entry.getValue();
	            // Files are removed before the data sets are deleted from the manager, because
	            // deleteDataSetFiles looks each one up through DataSetManager to find its path.
	            deleteDataSetFiles(dataSourceName,dataSetNames);
				DataSetManager.deleteDataSetsByName(dataSourceName, dataSetNames);
	        }
			
			// This drops the leading comma, turning ,5,7 into 5,7.
			if (rsIds.indexOf(",") == 0)
				rsIds = rsIds.substring(1);
			resourceObject.put("resIds", rsIds);
			resourceObject.put("result", 1);
		} catch (Exception e) {
			throw new FendavikException(MODULE_NAME,
                    GEZLoggerManager.LOGLEVEL_ERROR, "删除数据集remove方法出错！", e, "");
		}
		GEZLoggerManager.log(MODULE_NAME,GEZLoggerManager.LOGLEVEL_DEBUG,"退出方法：DataSetEntityService.remove");
		return resourceObject.toString();
	}
    /**
     * 删除数据集文件
     * @param dataSourceName 数据源名称
     * @param names 以分号分隔的数据集名称
     */
    private void deleteDataSetFiles(String dataSourceName,String names) {
    	// names is the semicolon-joined list built by remove.
    	String[] temps = names.split(";");
    	IDataWriter dw = null;
    	for(int i =0;i< temps.length;i++){
    		MyDataSet dataSet = DataSetManager.getDataSetByDataSourceNameAndDataSetName(dataSourceName, temps[i]);
    		dw = IOManagerUtils.getWriter();
    		// If the manager returns no data set, this throws NullPointerException, and the
    		// remaining names are not processed.
    		String path = dataSet.getPath();
    		if(dw.fileExists(path))
    			dw.deleteFile(path);
    		String macroJsonPath = "/mis2/dataManager/xml/" + dataSourceName + "." + temps[i] + ".json";
    		String macroJsonPath_1 = "/mis2/dataManager/xml/" + dataSourceName + "@" + temps[i] + ".json";
    		if(dw.fileExists(macroJsonPath))
    			dw.deleteFile(macroJsonPath);
    		if(dw.fileExists(macroJsonPath_1))
    			dw.deleteFile(macroJsonPath_1);
    	}

    }
     /**
     * 覆盖更新数据集
     * @return 传入的resource
     */
    public String update(HttpServletRequest request, HttpServletResponse response,String resource) throws FendavikException {
	   try {
		   // The caller's resource string is returned unchanged, and any save failure becomes a
		   // FendavikException.
		   DataSetTools.saveDataSet(request, true);
		   return resource;
	   } catch (Exception e) {
		   throw new FendavikException("resource_module_entry",GEZLoggerManager.LOGLEVEL_ERROR, "", e, e.getMessage());
	   }
    }
}
