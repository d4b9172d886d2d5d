/*
 * Static helpers that move XML between JDOM objects and text. getDoc parses a file given by path.
 * string2Doc parses a string, and inputstream2Doc parses a stream read as UTF-8; both switch off
 * external general and parameter entities before parsing. doc2Strng turns a Document or an Element
 * back into pretty-printed UTF-8 text.
 */
package com.ixrotor.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class XMLTools {
  /**
   * Returns null when the file cannot be read or parsed, because the exception is only printed, so
   * callers must check for null.
   */
  public static Document getDoc(String fileName) {
    Document result = null;
    SAXBuilder sb = new SAXBuilder();
    try {
      result = sb.build(new File(fileName));
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Document 转换为字符串
   */
  public static String doc2Strng(Object doc) throws Exception {
    // Any argument that is not a Document is cast to Element, so any other type ends in a
    // ClassCastException instead of the wrapped Exception below.
    XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    String xmlStr = "";
    try {
      if (doc instanceof Document) {
        xo.output((Document) doc, bo);
      } else {
        xo.output((Element) doc, bo);
      }
      xmlStr = bo.toString("UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new Exception(e.getMessage());
    } finally {
      try {
        bo.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return xmlStr;
  }

  public static Document string2Doc(String xml) throws Exception {
    StringReader sr = new StringReader(xml);
    InputSource in = new InputSource(sr);
    SAXBuilder sb = new SAXBuilder();
    // 禁止解析外部实体
    sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
    sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Unlike getDoc, parse failures reach the caller instead of turning into null.
    return sb.build(in);
  }

  public static Document inputstream2Doc(InputStream is) throws Exception {
    SAXBuilder builder = new SAXBuilder(false);
    // 禁止解析外部实体
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // The bytes are always decoded as UTF-8, whatever encoding the XML declares, because the
    // parser gets a Reader and not the raw stream; the stream is not closed here.
    return builder.build(new InputStreamReader(is, "UTF-8"));
  }



}
