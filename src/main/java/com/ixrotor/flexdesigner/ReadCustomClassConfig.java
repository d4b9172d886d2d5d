/*
 * Reads the children of global/customClass/libs in WEB-INF/GlobalServer.xml under the application
 * directory into a list of CustomerClassInfo objects, one per child. The url attribute becomes the
 * swf name, and the keyName and className attributes are copied when present. Any parse error or
 * missing element is printed, and the list built up to that point is returned, which may be empty.
 */
package com.ixrotor.flexdesigner;

import com.ixrotor.flexdesigner.vo.CustomerClassInfo;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ReadCustomClassConfig {
	public List getCustomSWFName(){
		return readCustomClasses(PathUtils.getAppPhyPath()+File.separator+"WEB-INF"+File.separator+"GlobalServer.xml");
	}
	private List readCustomClasses(String fileName){
		List tempList = new ArrayList();
		try{
		SAXBuilder sax = new SAXBuilder();
		// 禁止加载外部实体和外部DTD
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = sax.build(new File(fileName));
		Element global = doc.getRootElement().getChild("global");
		Element customClass = global.getChild("customClass");
		Element libs = customClass.getChild("libs");
		List list_libs = libs.getChildren();// 获取全部节点
		for(int i=0;list_libs!=null&&i<list_libs.size();i++){
			Element swf = (Element)list_libs.get(i);
			CustomerClassInfo cci = new CustomerClassInfo();
			// url is read without a null check. A child lacking it throws NullPointerException,
			// and the catch then returns only the entries read before it.
			cci.setSwfName(swf.getAttribute("url").getValue());
			if(swf.getAttribute("keyName")!=null){
				cci.setKeyName(swf.getAttribute("keyName").getValue());
			}
			if(swf.getAttribute("className")!=null){
				cci.setLoadedClassName(swf.getAttribute("className").getValue());
			}
			tempList.add(cci);
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return tempList;
	}
}
