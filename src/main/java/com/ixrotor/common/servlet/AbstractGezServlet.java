/*
 * Base class for servlets hosted by the common dispatcher. Init parameters come from the param
 * children of the configuration element in its GezServletEntry rather than from the container, and
 * execute lets the dispatcher call service directly. The entry must be set before any parameter
 * lookup, since both lookups dereference it.
 */
package com.ixrotor.common.servlet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

/**
 * 从配置元素读取初始化参数的servlet基类
 */
public abstract class AbstractGezServlet extends HttpServlet {

  private GezServletEntry gezServletEntry;

  public GezServletEntry getGezServletEntry() {
    return gezServletEntry;
  }

  public void setGezServletEntry(GezServletEntry gezServletEntry) {
    this.gezServletEntry = gezServletEntry;
  }

  public void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    this.service(req, resp);
  }

  /**
   * 取得在配置文件中的参数名称
   * @return 参数名称数组的枚举
   */
  public Enumeration getInitParameterNames() {
    // Each param contributes its name attribute in document order, and duplicate names are kept.
    List result = new ArrayList();
    Element servletElement = gezServletEntry.getSelf();
    List params = servletElement.getChildren("param");
    Iterator iter = params.iterator();
    while (iter.hasNext()) {
      org.jdom.Element paramElement = (org.jdom.Element) iter.next();
      String paramName = paramElement.getAttributeValue("name");
      result.add(paramName);
    }
    return new Enumerator(result);
  }

  public String getInitParameter(String name) {
    String value = "";
    Element servletElement = gezServletEntry.getSelf();
    List params = servletElement.getChildren("param");
    Iterator iter = params.iterator();
    while (iter.hasNext()) {
      org.jdom.Element paramElement = (org.jdom.Element) iter.next();
      String paramName = paramElement.getAttributeValue("name");
      // The first param whose name matches wins; an absent name yields an empty string rather than
      // null.
      if (name.equals(paramName)) {
        value = paramElement.getAttributeValue("value");
        break;
      }
    }
    return value;
  }
}
