package com.valtavan.ide.common.function;

import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 表达式编辑器所用的函数定义列表，保存在安装目录下的designer/config/function.xml。
 * 文件格式：根元素functions，每个function元素有name、desc、majorType、returnType属性，
 * 子元素option(char、desc、default)和param(desc、preSign、repeatable、identifier、sub、
 * filterType，标识符参数的可选值为子元素value)。
 */
public class FuncManager {
  private static FuncManager manager;

  private ArrayList funcs = new ArrayList();

  private FuncManager() {
  }

  /**
   * The list is read from the file on the first call. A missing file gives an empty list, and a
   * damaged one is reported and also gives an empty list.
   */
  public static synchronized FuncManager getManager() {
    if (manager == null) {
      manager = new FuncManager();
      File f = new File(getFileName());
      if (f.isFile()) {
        try {
          manager.load(f);
        }
        catch (Exception e) {
          manager.funcs.clear();
          GM.showException(e);
        }
      }
    }
    return manager;
  }

  /**
   * 函数定义文件的绝对路径
   */
  public static String getFileName() {
    return GM.getAbsolutePath(GC.PATH_CONFIG + "/function.xml");
  }

  /**
   * A file that exists but cannot be written makes the list read-only.
   */
  public boolean readOnly() {
    File f = new File(getFileName());
    return f.exists() && !f.canWrite();
  }

  public int size() {
    return funcs.size();
  }

  public FuncInfo getFunc(int index) {
    return (FuncInfo) funcs.get(index);
  }

  /**
   * All functions of this name, in list order, or null when there is none.
   */
  public ArrayList getFunc(String name) {
    ArrayList list = new ArrayList();
    for (int i = 0; i < funcs.size(); i++) {
      FuncInfo fi = (FuncInfo) funcs.get(i);
      if (fi.getName() != null && fi.getName().equals(name)) list.add(fi);
    }
    return list.isEmpty() ? null : list;
  }

  public void addFunc(FuncInfo fi) {
    funcs.add(fi);
  }

  public void clear() {
    funcs.clear();
  }

  /**
   * Writes the list to getFileName(), creating its folder when needed.
   * @return false after a failure, which has been shown
   */
  public boolean save() {
    try {
      Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement("functions");
      doc.appendChild(root);
      for (int i = 0; i < funcs.size(); i++) {
        root.appendChild(toElement(doc, (FuncInfo) funcs.get(i)));
      }

      File f = new File(getFileName());
      if (f.getParentFile() != null) f.getParentFile().mkdirs();
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      OutputStream out = new FileOutputStream(f);
      try {
        t.transform(new DOMSource(doc), new StreamResult(out));
      }
      finally {
        out.close();
      }
      return true;
    }
    catch (Exception e) {
      GM.showException(e);
      return false;
    }
  }

  private void load(File f) throws Exception {
    Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(f);
    NodeList list = doc.getDocumentElement().getElementsByTagName("function");
    for (int i = 0; i < list.getLength(); i++) {
      funcs.add(toFuncInfo((Element) list.item(i)));
    }
  }

  private static Element toElement(Document doc, FuncInfo fi) {
    Element e = doc.createElement("function");
    setAttr(e, "name", fi.getName());
    setAttr(e, "desc", fi.getDesc());
    e.setAttribute("majorType", Byte.toString(fi.getMajorType()));
    e.setAttribute("returnType", Byte.toString(fi.getReturnType()));

    ArrayList list = fi.getOptions();
    for (int i = 0; list != null && i < list.size(); i++) {
      FuncOption fo = (FuncOption) list.get(i);
      Element o = doc.createElement("option");
      setAttr(o, "char", fo.getOptionChar());
      setAttr(o, "desc", fo.getDescription());
      o.setAttribute("default", String.valueOf(fo.isDefaultSelect()));
      e.appendChild(o);
    }

    list = fi.getParams();
    for (int i = 0; list != null && i < list.size(); i++) {
      FuncParam fp = (FuncParam) list.get(i);
      Element p = doc.createElement("param");
      setAttr(p, "desc", fp.getDesc());
      // A blank sign is written as an empty attribute, so no parser can fold it away.
      p.setAttribute("preSign", fp.getPreSign() == ' ' ? "" : String.valueOf(fp.getPreSign()));
      p.setAttribute("repeatable", String.valueOf(fp.isRepeatable()));
      p.setAttribute("identifier", String.valueOf(fp.isIdentifierOnly()));
      p.setAttribute("sub", String.valueOf(fp.isSubParam()));
      p.setAttribute("filterType", Byte.toString(fp.getFilterType()));
      ArrayList values = fp.getOptions();
      for (int j = 0; values != null && j < values.size(); j++) {
        Element v = doc.createElement("value");
        v.setTextContent(String.valueOf(values.get(j)));
        p.appendChild(v);
      }
      e.appendChild(p);
    }
    return e;
  }

  private static FuncInfo toFuncInfo(Element e) {
    FuncInfo fi = new FuncInfo();
    fi.setName(getAttr(e, "name"));
    fi.setDesc(getAttr(e, "desc"));
    fi.setMajorType(Byte.parseByte(e.getAttribute("majorType")));
    fi.setReturnType(Byte.parseByte(e.getAttribute("returnType")));

    ArrayList options = new ArrayList();
    ArrayList params = new ArrayList();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element c = (Element) n;
      if (c.getTagName().equals("option")) {
        FuncOption fo = new FuncOption();
        fo.setOptionChar(getAttr(c, "char"));
        fo.setDescription(getAttr(c, "desc"));
        fo.setDefaultSelect(Boolean.valueOf(c.getAttribute("default")).booleanValue());
        options.add(fo);
      }
      else if (c.getTagName().equals("param")) {
        FuncParam fp = new FuncParam();
        fp.setDesc(getAttr(c, "desc"));
        String sign = c.getAttribute("preSign");
        fp.setPreSign(sign.length() == 0 ? ' ' : sign.charAt(0));
        fp.setRepeatable(Boolean.valueOf(c.getAttribute("repeatable")).booleanValue());
        fp.setIdentifierOnly(Boolean.valueOf(c.getAttribute("identifier")).booleanValue());
        fp.setSubParam(Boolean.valueOf(c.getAttribute("sub")).booleanValue());
        fp.setFilterType(Byte.parseByte(c.getAttribute("filterType")));
        NodeList values = c.getElementsByTagName("value");
        if (values.getLength() > 0) {
          ArrayList list = new ArrayList();
          for (int j = 0; j < values.getLength(); j++) {
            list.add(values.item(j).getTextContent());
          }
          fp.setOptions(list);
        }
        params.add(fp);
      }
    }
    fi.setOptions(options);
    fi.setParams(params);
    return fi;
  }

  /**
   * A null value writes no attribute, so it reads back as null.
   */
  private static void setAttr(Element e, String name, String value) {
    if (value != null) e.setAttribute(name, value);
  }

  private static String getAttr(Element e, String name) {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }
}
