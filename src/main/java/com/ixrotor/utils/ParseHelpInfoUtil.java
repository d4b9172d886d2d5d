/*
 * Loads an XML file through GezConfigUtil and maps the id attribute of each child of its root
 * element to that element's text.
 */
package com.ixrotor.utils;

import com.fendavik.config.utils.GezConfigUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class ParseHelpInfoUtil {
    
    public static Map<String, String> getHelpInfo(String filePath){
        Map<String, String> helpInfos = new HashMap<String, String>();
        Document doc = GezConfigUtil.loadXMLConfig(filePath);
        List<Element> configs = doc.getRootElement().getChildren();
        Iterator<Element> it = configs.iterator();
        while(it.hasNext()){
            Element e = it.next();
            // A repeated id keeps the text of the last such element, and an element without an id
            // is stored under a null key.
            helpInfos.put(e.getAttributeValue("id"), e.getText());
        }
        return helpInfos;
    }
}
