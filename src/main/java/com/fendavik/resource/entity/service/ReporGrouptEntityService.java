/*
 * Saves a report group to the given file through one of two processors and returns the file name.
 * update repeats add, and remove and get are inherited.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.ixrotor.flexdesigner.vo.ReportGroupVO;
import com.ixrotor.utils.AReportGroupProcesor;
import com.ixrotor.utils.AloneReportGroupProcesor;
import com.ixrotor.utils.RBPReportGroupProcesor;

import java.util.Map;

public class ReporGrouptEntityService extends DefaultEntityService {

	public String add(Map<String, Object> params) throws FendavikException {
		// Only the key's presence matters: any non-null alone value, even false, picks the
		// standalone processor.
		String alone =
		  params.get("alone") == null ? "false" : "true";
		ReportGroupVO reportGroupV5 = (ReportGroupVO)params.get("ReportGroupVO");
		// A null filePath or fileName throws before anything is saved, since both are converted
		// with toString.
		String filePath = params.get("filePath").toString();
		String fileName = params.get("fileName").toString();
		
		AReportGroupProcesor rbp = null;
		if ("true".equals(alone))
			rbp = new AloneReportGroupProcesor();
		else
			rbp = new RBPReportGroupProcesor();
		rbp.saveReportGroup(reportGroupV5, filePath, fileName);
		return fileName;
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
