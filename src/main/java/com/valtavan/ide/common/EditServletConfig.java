/*
 * Reads the ServletConfig element of the shared config XML into Servlet and Arg objects, lets
 * callers edit that in-memory list, and writes it back with save. The constructor treats every
 * child section of PATH as a servlet and every grandchild as one of that servlet's arguments. Save
 * deletes PATH and rebuilds it, renaming sections Servlet1, Servlet2 and Arg1, Arg2 in list order.
 * getActionCode and getActionDisp match up by index, so a code and its label share a position.
 */
package com.valtavan.ide.common;

import com.valtavan.app.common.Section;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Description: 编辑Servlet配置类 ServletName Config 配置文件内容 对应XML文档结构
 * <REPORT> ...... <ServletConfig>
 * <Servlet1 name="ServletName" title="servlet选择框标题"> <Arg1
 * name="CellName" title="servlet参数输入框标题" defaultValue="defaultValue"
 * action="0"/> <Arg2 name="CellName" title="servlet参数输入框标题"
 * defaultValue="defaultValue" action="1"/> </Servlet1> <Servlet2
 * name="ServletName" title="servlet选择框标题"> <Arg1 name="CellName"
 * title="servlet参数输入框标题" defaultValue="defaultValue" action="0"/> <Arg2
 * name="CellName" title="servlet参数输入框标题" defaultValue="defaultValue"
 * action="1"/> </Servlet2> </ServletConfig> </REPORT>
 */

public class EditServletConfig {
	public static final String PATH = "REPORT/ServletConfig";
	private ArrayList servlets;
	public static final byte ACTION_NORMAL = 0;
	public static final byte ACTION_REPORT = 1;
	/**
	 * Resolved once, when the class loads, from the message bundle; getActionName returns it for
	 * ACTION_REPORT.
	 */
	public static final String NAME_REPORT = IdeCommonMessage.get().getMessage("editservletconfig.listparam");

	public EditServletConfig() {
		try {
			// The list is created first, so a missing PATH or a swallowed error still leaves an
			// empty, usable list; a failure partway keeps the servlets already read.
			servlets = new ArrayList();
			ConfigFile configFile = ConfigFile.getConfigFile();
			XMLFile xmlFile = configFile.xmlFile();
			if (!xmlFile.isPathExists(PATH))
				return;
			// 遍历所有Servlet
			Section rootSection = xmlFile.listElement(PATH);
			for (int i = 0; i < rootSection.size(); i++) {
				String servletSectionName = rootSection.get(i);
				Servlet servlet = new Servlet();
				servlet.name = xmlFile
						.getAttribute(PATH + "/" + servletSectionName + "/name");
				servlet.title = xmlFile
						.getAttribute(PATH + "/" + servletSectionName + "/title");
				// 遍历所有Arg
				Section servletSection = xmlFile.listElement(PATH + "/"
						+ servletSectionName);
				for (int k = 0; k < servletSection.size(); k++) {
					String argsectionName = servletSection.get(k);
					Arg arg = new Arg();
					arg.name = xmlFile.getAttribute(PATH + "/" + servletSectionName
							+ "/" + argsectionName + "/name");
					arg.title = xmlFile.getAttribute(PATH + "/" + servletSectionName
							+ "/" + argsectionName + "/title");
					arg.defaultValue = xmlFile.getAttribute(PATH + "/"
							+ servletSectionName + "/" + argsectionName + "/defaultValue");
					// The action attribute must parse as a byte, such as "0" or "1"; a missing or
					// non-numeric value keeps ACTION_NORMAL.
					try {
						arg.action = Byte.parseByte(xmlFile.getAttribute(PATH + "/"
								+ servletSectionName + "/" + argsectionName + "/action"));
					} catch (NumberFormatException x) {
					}
					servlet.addArg(arg);
				}
				// A servlet is added only after all its args parse, so an exception inside one
				// servlet drops that servlet and stops the loop.
				servlets.add(servlet);
			}

		} catch (Throwable e) {
		}
	}

	public void addServlet(Servlet servlet) {
		servlets.add(servlet);
	}

	public void clear() {
		servlets.clear();
	}

	/**
	 * Index 0 is ACTION_NORMAL and index 1 is ACTION_REPORT, matching the labels from
	 * getActionDisp.
	 */
	public static Vector getActionCode() {
		Vector v = new Vector();
		v.addElement(new Byte(ACTION_NORMAL));
		v.addElement(new Byte(ACTION_REPORT));
		return v;
	}

	public static Vector getActionDisp() {
		Vector v = new Vector();
		v.addElement(IdeCommonMessage.get().getMessage("editservletconfig.normalparam"));
		v.addElement(IdeCommonMessage.get().getMessage("editservletconfig.raqname"));

		return v;
	}

	/**
	 * Only ACTION_REPORT has a name; ACTION_NORMAL or any other code returns null.
	 */
	public static String getActionName(byte action) {
		String name = null;
		switch (action) {
		case ACTION_REPORT:
			name = NAME_REPORT;
			break;
		}
		return name;
	}

	public Servlet getServlet(String name) {
		for (int i = 0; i < servlets.size(); i++) {
			Servlet t = (Servlet) servlets.get(i);
			// The first match wins, so a later servlet with a duplicate name is never returned;
			// every stored name must be non-null.
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	public Arg[] listServletArgs(String servletName) {
		Servlet servlet = getServlet(servletName);
		// An unknown servlet name gives null, not an empty array.
		if (servlet == null)
			return null;
		return servlet.listArgs();
	}

	public Servlet[] listServlets() {
		// The array is new each call but holds the same Servlet objects, so edits to them change
		// this config.
		Object[] objs = servlets.toArray();
		Servlet[] ss = new Servlet[objs.length];
		System.arraycopy(objs, 0, ss, 0, objs.length);
		return ss;
	}

	public Arg newArg() {
		return new Arg();
	}

	public Servlet newServlet() {
		return new Servlet();
	}

	public boolean save() {
		try {
			ConfigFile configFile = ConfigFile.getConfigFile();
			XMLFile xmlFile = configFile.xmlFile();
			// The old element is removed so that deleted servlets and args do not stay in the
			// file.
			if (xmlFile.isPathExists(PATH))
				xmlFile.delete(PATH);
			xmlFile.newElement("REPORT", "ServletConfig");
			// 将所有servlet节点加入到xml文档
			for (int i = 0; i < servlets.size(); i++) {
				Servlet servlet = (Servlet) servlets.get(i);
				// Names are rebuilt from position, so the third servlet is always written as
				// Servlet3, whatever its section was called when read.
				String servletSectionName = "Servlet" + (i + 1);
				xmlFile.newElement(PATH, servletSectionName);
				xmlFile.setAttribute(PATH + "/" + servletSectionName + "/name",
						servlet.name);
				xmlFile.setAttribute(PATH + "/" + servletSectionName + "/title",
						servlet.title);
				Arg[] args = servlet.listArgs();
				// 将servlet节点下的所有arg节点加入到Servlet节点
				for (int k = 0; k < args.length; k++) {
					Arg arg = args[k];
					String argSectionName = "Arg" + (k + 1);
					xmlFile.newElement(PATH + "/" + servletSectionName, argSectionName);
					xmlFile.setAttribute(PATH + "/" + servletSectionName + "/"
							+ argSectionName + "/name", arg.name);
					xmlFile.setAttribute(PATH + "/" + servletSectionName + "/"
							+ argSectionName + "/title", arg.title);
					xmlFile.setAttribute(PATH + "/" + servletSectionName + "/"
							+ argSectionName + "/defaultValue", arg.defaultValue);
					// Written in decimal, so action 1 becomes "1", which the constructor reads
					// back with Byte.parseByte.
					xmlFile.setAttribute(PATH + "/" + servletSectionName + "/"
							+ argSectionName + "/action", Integer.toString(arg.action));
				}
			}
			xmlFile.save();
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}

	}

	/**
	 * A non-static inner class needs an enclosing EditServletConfig, which newArg supplies to
	 * outside callers.
	 */
	public class Arg {
		public String name;
		public String title;
		public String defaultValue;
		public byte action = ACTION_NORMAL;
	}

	public class Servlet {
		public String name;
		public String title;
		private ArrayList args;

		public Servlet() {
			args = new ArrayList();
		}

		public void addArg(Arg arg) {
			args.add(arg);
		}

		public void clear() {
			args.clear();
		}

		/**
		 * An unknown cell, or an empty list, gives ACTION_NORMAL; each stored arg name must be
		 * non-null.
		 */
		public byte getAction(String cellName) {
			if (args == null) {
				return 0;
			}
			for (int i = 0; i < args.size(); i++) {
				Arg t = (Arg) args.get(i);
				if (t.name.equals(cellName)) {
					return t.action;
				}
			}
			return ACTION_NORMAL;
		}

		/**
		 * cellName must be non-null, while args with a null name are skipped; no match returns
		 * null.
		 */
		public String getTitle(String cellName) {
			if (args == null) {
				return null;
			}
			for (int i = 0; i < args.size(); i++) {
				Arg t = (Arg) args.get(i);
				if (cellName.equals(t.name)) {
					return t.title;
				}
			}
			return null;
		}

		public Arg[] listArgs() {
			Object[] objs = args.toArray();
			Arg[] as = new Arg[objs.length];
			System.arraycopy(objs, 0, as, 0, objs.length);
			return as;
		}

		/**
		 * A null array leaves the current args alone; otherwise the same list is emptied and
		 * refilled in array order.
		 */
		public void setArgs(Arg[] args) {
			if (args == null)
				return;
			this.args.clear();
			for (int i = 0; i < args.length; i++) {
				this.args.add(args[i]);
			}
		}

	}
}
