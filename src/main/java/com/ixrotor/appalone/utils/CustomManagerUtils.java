/*
 * Resolves pluggable classes. The no-data pivot renderer is named under IOReport/pivotShowNoData
 * in WEB-INF/GlobalServer.xml, loaded lazily and cached as a Class in a static field. The data-set
 * field filter is loaded from a class directory on every call.
 */
package com.ixrotor.appalone.utils;

import com.fendavik.config.utils.GezClassUtil;
import com.ixrotor.appalone.interfaces.IShowNoDataForPivot;
import com.ixrotor.dataAnalysis.interfaces.AbstractDataSetFieldFilter;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CustomManagerUtils
{
	private static Class pivotShowNoDataClass = null;
	
	public static void reload()
	{
		try
		{
			String cfgXML = PathUtils.getAppPhyPath() + "/WEB-INF/GlobalServer.xml";
			File cfgFile = new File(cfgXML);
			if (!cfgFile.exists()) 
				throw new Exception("找不到配置文件 GlobalServer.xml");
			
			SAXBuilder sax = new SAXBuilder();
			Document doc = sax.build(cfgFile);
			
			Element frNode = doc.getRootElement().getChild("IOReport");
			String pivotShowNoDataClassName = frNode.getChildText("pivotShowNoData");
			// Any earlier failure is printed and leaves the previously cached class, or null, in
			// place.
			pivotShowNoDataClass = Class.forName(pivotShowNoDataClassName);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static IShowNoDataForPivot getPivotShowNoData()
	{
		if (pivotShowNoDataClass == null) reload();
		IShowNoDataForPivot rlt = null;
		try
		{
			// Each call builds a new instance through the public no-argument constructor; if the
			// class never loaded, the null field throws here and null is returned.
			rlt = (IShowNoDataForPivot)pivotShowNoDataClass.newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rlt;
	}

	public static AbstractDataSetFieldFilter loadDataSetFieldFilter() {
		AbstractDataSetFieldFilter dataSetFieldFilter = null;
		try
		{
			// Exceptions are swallowed without logging, so callers get null when the class or
			// directory is absent.
			Class classes = GezClassUtil.loadClass(PathUtils.getAppRealPath()+"/mis2/custom/fastReport/classes", "CustomAnalysisDataSetField");
			dataSetFieldFilter = (AbstractDataSetFieldFilter)classes.newInstance();
		}catch (Exception e)
		{
			
		}
		return dataSetFieldFilter;
	}
}
