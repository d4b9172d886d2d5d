/*
 * Static helpers for the role manager that share no state. They join role lists into comma
 * strings, get or create JDOM child elements, read and pretty-print XML files, copy and delete
 * directory trees recursively, build extension-based Swing file filters, and compute
 * screen-centred window positions. File and XML failures are rethrown as RQException carrying the
 * offending path.
 */
package com.valtavan.ide.role;

import com.valtavan.common.RQException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 角色管理器的工具方法
 */
public class Utils {

	/**
	 * 角色编号列表的显示串，以逗号分隔
	 * @param roles ArrayList
	 * @return String
	 */
	public static String getRoleString(ArrayList roles) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < roles.size(); i++) {
			// A comma goes before every element except the first, so [1, 2, 3] gives "1,2,3" and
			// an empty list gives "".
			if (i > 0) sb.append(',');
			sb.append(roles.get(i));
		}
		return sb.toString();
	}

	/**
	 * 取子元素，没有时创建
	 * @param parent Element
	 * @param name String 子元素名
	 * @return Element
	 */
	public static Element getChildElement(Element parent, String name) {
		Element e = parent.getChild(name);
		// Only the first child with this name is looked at. A created child is appended to parent,
		// so a later call finds it instead of adding a duplicate.
		if (e == null) {
			e = new Element(name);
			parent.addContent(e);
		}
		return e;
	}

	/**
	 * 读XML文件
	 * @param f File
	 * @return 根元素
	 */
	public static Element getXmlRoot(File f) {
		try {
			// Any parse or read failure becomes an RQException whose message is the file path.
			return new SAXBuilder().build(f).getRootElement();
		} catch (Exception e) {
			throw new RQException(f.getPath(), e);
		}
	}

	/**
	 * 把根元素所在的文档写入XML文件
	 * @param f File
	 * @param root Element 根元素
	 */
	public static void writeXml(File f, Element root) {
		// If root sits inside a document, that whole document is written, not just root's subtree.
		Document doc = root.getDocument();
		// A detached root gets a new Document so the outputter has something to write.
		if (doc == null) doc = new Document(root);
		OutputStream os = null;
		try {
			os = new FileOutputStream(f);
			new XMLOutputter(Format.getPrettyFormat()).output(doc, os);
		} catch (IOException e) {
			throw new RQException(f.getPath(), e);
		} finally {
			try {
				// A failure while closing is ignored, so only a failure while writing reaches the
				// caller.
				if (os != null) os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 把目录中的文件和子目录复制到另一目录中
	 * @param src String 源目录
	 * @param dest String 目标目录，不存在时创建
	 */
	public static void copyFolder(String src, String dest) {
		File d = new File(dest);
		// Creates dest and any missing parents before copying into it.
		d.mkdirs();
		File[] files = new File(src).listFiles();
		// listFiles returns null when src is not a readable directory; dest is still created, but
		// nothing is copied.
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			File to = new File(d, files[i].getName());
			if (files[i].isDirectory()) {
				// A subdirectory recurses into a same-named directory under dest.
				copyFolder(files[i].getPath(), to.getPath());
			} else {
				try {
					// Same-named files in dest are overwritten. The first failing file aborts the
					// rest, and files copied before it stay in place.
					Files.copy(files[i].toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new RQException(files[i].getPath(), e);
				}
			}
		}
	}

	/**
	 * 删除文件，是目录时连同其中的内容
	 * @param f File
	 */
	public static void deleteFile(File f) {
		// Children are removed depth-first because File.delete cannot remove a non-empty
		// directory. For a plain file listFiles is null, so only the delete below runs.
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
		f.delete();
	}

	/**
	 * 取文件过滤器
	 * @param exts String[] 扩展名，如".rm"
	 * @param desc String 描述
	 * @return FileFilter
	 */
	public static FileFilter getFileFilter(final String[] exts, final String desc) {
		return new FileFilter() {
			public boolean accept(File f) {
				// Directories always pass so the chooser can still navigate into them.
				if (f.isDirectory()) return true;
				String name = f.getName().toLowerCase();
				for (int i = 0; i < exts.length; i++) {
					// The match is a case-insensitive suffix test, so "Report.RM" passes for
					// ".rm".
					if (name.endsWith(exts[i].toLowerCase())) return true;
				}
				return false;
			}

			public String getDescription() {
				return desc;
			}
		};
	}

	/**
	 * 宽度为width的窗口在屏幕中居中时的左边位置
	 */
	public static int getLeftPos(int width) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the leftover screen width, floored at 0. On a 1920-wide screen, width 800 gives 560
		// and width 2000 gives 0.
		return Math.max(0, (d.width - width) / 2);
	}

	/**
	 * 高度为height的窗口在屏幕中居中时的上边位置
	 */
	public static int getTopPos(int height) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return Math.max(0, (d.height - height) / 2);
	}
}
