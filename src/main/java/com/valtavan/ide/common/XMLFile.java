/*
 * Loads an XML file into an in-memory DOM document, or creates one with only a root, then reads
 * and edits it through slash-separated paths. Every path-taking method resolves its path through
 * getElement, which walks down child elements by the first matching tag name and, when asked,
 * creates missing ones. Attribute methods split off the last segment as the attribute name.
 * Changes stay in memory until save writes the whole document out as indented UTF-8.
 */
package com.valtavan.ide.common;

import com.valtavan.app.common.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 以斜杠分隔的路径读写XML文件。路径的第一节是根元素名，中间各节是子元素名，
 * 取写属性时最后一节是属性名，如"REPORT/ServletConfig/Servlet1/name"。
 */
public class XMLFile {
	private String fileName;
	private Document doc;

	/**
	 * 读入已有的XML文件
	 */
	public XMLFile(String fileName) throws Exception {
		this.fileName = fileName;
		// A missing or unparsable file makes the constructor throw, so an instance always holds a
		// parsed document.
		doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new File(fileName));
	}

	/**
	 * 新建只有根元素的文档，保存时才写文件
	 */
	XMLFile(String fileName, String rootName) throws Exception {
		this.fileName = fileName;
		doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
	}

	/**
	 * 按路径找元素
	 * @param create 为true时补建路径上缺少的子元素
	 * @return 找不到时返回null
	 */
	private Element getElement(String path, boolean create) {
		String[] names = path.split("/");
		Element e = doc.getDocumentElement();
		// The first segment must name the root; when creating, a different root name throws
		// instead of adding a second root, which a DOM document cannot have.
		if (!e.getTagName().equals(names[0])) {
			if (create) throw new IllegalArgumentException(path);
			return null;
		}
		for (int i = 1; i < names.length; i++) {
			Element child = null;
			// Only the first child with a matching tag is followed, so duplicate siblings after it
			// are unreachable by path. Example: with create, "REPORT/ServletConfig/Servlet1"
			// appends ServletConfig under REPORT if it is missing, then Servlet1 under it.
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals(names[i])) {
					child = (Element) n;
					break;
				}
			}
			if (child == null) {
				if (!create) return null;
				child = doc.createElement(names[i]);
				e.appendChild(child);
			}
			e = child;
		}
		return e;
	}

	/**
	 * 取属性值
	 * @param path 元素路径加属性名
	 * @return 元素或属性不存在时返回null
	 */
	public String getAttribute(String path) {
		int pos = path.lastIndexOf('/');
		// A path with no slash names no element, so it yields null.
		// "REPORT/ServletConfig/Servlet1/name" splits into element path
		// "REPORT/ServletConfig/Servlet1" and attribute "name".
		if (pos < 0) return null;
		Element e = getElement(path.substring(0, pos), false);
		String name = path.substring(pos + 1);
		// hasAttribute is checked first because DOM getAttribute alone cannot tell an absent
		// attribute from one set to nothing.
		if (e == null || !e.hasAttribute(name)) return null;
		return e.getAttribute(name);
	}

	/**
	 * 设置属性值，路径上缺少的元素自动建立；值为null时删除该属性
	 */
	public void setAttribute(String path, String value) {
		// The path must contain a slash: with none, lastIndexOf gives -1 and substring(0, -1)
		// throws.
		int pos = path.lastIndexOf('/');
		Element e = getElement(path.substring(0, pos), true);
		String name = path.substring(pos + 1);
		// Removal still goes through the creating lookup, so a null value on a missing path leaves
		// the newly created empty elements in place.
		if (value == null) e.removeAttribute(name);
		else e.setAttribute(name, value);
	}

	/**
	 * 在父元素下新加一个子元素
	 */
	public void newElement(String parentPath, String name) {
		// Always appends, even when a child with that name already exists; the resulting
		// duplicates are reachable by path only through the first one.
		getElement(parentPath, true).appendChild(doc.createElement(name));
	}

	/**
	 * 列出元素的子元素名，按文档中的次序
	 * @return 元素不存在时没有节
	 */
	public Section listElement(String path) {
		Section names = new Section();
		Element e = getElement(path, false);
		if (e == null) return names;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) names.addSection(((Element) n).getTagName());
		}
		return names;
	}

	/**
	 * 元素路径是否存在
	 */
	public boolean isPathExists(String path) {
		return getElement(path, false) != null;
	}

	/**
	 * 删除元素及其下的所有内容
	 */
	public void delete(String path) {
		Element e = getElement(path, false);
		// The root's parent is the document itself, so the root is never removed; a missing path
		// does nothing.
		if (e != null && e.getParentNode() != doc) e.getParentNode().removeChild(e);
	}

	/**
	 * 写回文件，目录不存在时建立
	 */
	public void save() throws Exception {
		File f = new File(fileName);
		// The result of mkdirs is not checked, so a directory that cannot be made only shows up
		// when the stream fails to open.
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		OutputStream out = new FileOutputStream(f);
		try {
			t.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			// Closing in finally releases the file even if the transform throws, though the file
			// may then hold partial output.
			out.close();
		}
	}
}
