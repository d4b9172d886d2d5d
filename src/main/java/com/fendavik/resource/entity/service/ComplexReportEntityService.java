/*
 * Saves a report model either to a file or, when it comes from a combined report, into an
 * in-memory report definition. update behaves exactly like add, and remove and get are inherited
 * unchanged.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.SaveReport;
import com.ixrotor.flexdesigner.vo.ReportXML;

import java.util.Map;

public class ComplexReportEntityService extends DefaultEntityService {

	public String add(Map<String, Object> params) throws FendavikException {
		String result = "";
		
		ReportXML reportxml = (ReportXML)params.get("reportXML");
		// The presence of the isFromCombineReport key, whatever its value, selects the
		// combined-report path.
		if(params.get("isFromCombineReport") == null){
			String fileName = params.get("fileName").toString();
			String filePath = params.get("filePath").toString();
			
			SaveReport sr = new SaveReport();
			try {
				// The file name is Base64-encoded before saving, but the plain name is returned.
				// Any failure is rethrown as an unchecked exception.
				sr.save(reportxml, Base64Util.Base64Encode(fileName), null, null, "18", filePath);
				result = fileName;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}else{
			// This throws NullPointerException when combineid is absent, so that key is required
			// on this path.
			params.get("combineid").toString();
			String blockid = params.get("blockid").toString();
			String fileName = params.get("fileName").toString();
			SaveReport sr = new SaveReport();
			Context ctx = new Context();
			ReportDefine2 rd2 = null;
			try {
				rd2 = sr.createRAQByReportXML(reportxml, fileName, ctx);
				// On this path the block id is returned rather than a file name.
				result = blockid;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		return result;
	}

	public String update(Map<String, Object> params) throws FendavikException {
		return add(params);
	}

	@Override
	public String remove(Map<String, Object> params) throws FendavikException {
		return super.remove(params);
	}

	@Override
	public String get(Map<String, Object> params) throws FendavikException {
		return super.get(params);
	}
}
