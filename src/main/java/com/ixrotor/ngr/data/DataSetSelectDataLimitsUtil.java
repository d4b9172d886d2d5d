/*
 * Resolves and instantiates the configured ISelectDataLimits implementation. reload reads the
 * IOReport/DataSetAddUpdatePriv entry of WEB-INF/GlobalServer.xml and loads that class into a
 * shared static field. getSelectDataLimitsClass calls reload lazily on first use, then builds a
 * new instance on every call.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DataSetSelectDataLimitsUtil {

	/**
	 * Stays null until a reload succeeds, so each later call retries the load.
	 */
	private static Class limitsClass=null;
	public static void reload(){	
		try {
			String cfgXML=PathUtils.getAppPhyPath()+"/WEB-INF/GlobalServer.xml";
			File cfgFile=new File(cfgXML);
			if(!cfgFile.exists()) throw new Exception("找不到配置文件 GlobalServer.xml");
			SAXBuilder sax=new SAXBuilder();
			// 不解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc=sax.build(cfgFile);
			Element frNode=doc.getRootElement().getChild("IOReport");

			// If IOReport or this child is missing, the lookup or Class.forName throws, the catch
			// prints it, and limitsClass keeps its old value.
			String selectDataLimitsClassName=frNode.getChildText("DataSetAddUpdatePriv");

			limitsClass=Class.forName(selectDataLimitsClassName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ISelectDataLimits getSelectDataLimitsClass(){
		if(null==limitsClass){
			reload();
		}
		ISelectDataLimits rlt=null;
		try {
			// When loading never succeeded, limitsClass is null here, the exception is caught, and
			// null is returned.
			rlt=(ISelectDataLimits)limitsClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}
}
