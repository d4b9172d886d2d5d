/*
 * Caches the class named under IOReport/pivotShowNoData in WEB-INF/GlobalServer.xml in a static
 * field, reading the file only while that field is null, and hands out a new instance per call. On
 * any configuration or instantiation failure the stack trace is printed and null is returned.
 */
package com.ixrotor.appalone.utils;

import com.ixrotor.appalone.interfaces.IShowNoDataForPivot;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PivotShowManagerUtils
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
			pivotShowNoDataClass = Class.forName(pivotShowNoDataClassName);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static IShowNoDataForPivot getPivotShowNoData()
	{
		// While loading keeps failing, every call rereads the file.
		if (pivotShowNoDataClass == null) reload();
		IShowNoDataForPivot rlt = null;
		try
		{
			rlt = (IShowNoDataForPivot)pivotShowNoDataClass.newInstance();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return rlt;
	}
}
