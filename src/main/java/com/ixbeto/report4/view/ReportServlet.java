/*
 * Configures the report engine when the servlet starts. init parses reportConfig.xml, applies each
 * named value in document order, hands customFunctionFile paths to loadCustomFunctions, and then
 * creates the initial Context carrying the ServletContext if none exists yet. A missing config
 * file is not an error, but any failure while reading it stops initialisation with a
 * ServletException.
 */
package com.ixbeto.report4.view;

import com.ixbeto.report4.usermodel.Context;
import com.valtavan.expression.FunctionLib;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 报表引擎在Web应用中的初始化：读/WEB-INF/reportConfig.xml，
 * 设置报表文件主目录（配置项reportFileHome），在引擎的函数库中登记自定义函数（配置项customFunctionFile，
 * 应用中的属性文件，每项为"函数名=类名"，类派生自model.expression.Function，已登记的函数名不再登记），并建立带应用环境的初始计算环境
 */
public class ReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		InputStream is = getServletContext().getResourceAsStream("/WEB-INF/reportConfig.xml");
		if (is != null) {
			try {
				SAXBuilder sax = new SAXBuilder();
				// These two features stop the parser from resolving external entities declared in
				// the file.
				sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = sax.build(is);
				List configs = doc.getRootElement().getChildren();
				for (int i = 0; i < configs.size(); i++) {
					Element config = (Element) configs.get(i);
					// Each child of the root is read as a name/value pair; blank values are
					// skipped, and a repeated reportFileHome is applied again, so the last one
					// wins.
					String value = config.getChildText("value");
					if (value == null || value.trim().length() == 0) {
						continue;
					}
					if ("reportFileHome".equals(config.getChildText("name"))) {
						Context.setMainDir(value.trim());
					} else if ("customFunctionFile".equals(config.getChildText("name"))) {
						loadCustomFunctions(value.trim());
					}
				}
			} catch (Exception e) {
				// This also catches the ServletException from loadCustomFunctions and wraps it
				// once more with the same prefix.
				throw new ServletException("reportConfig.xml: " + e.getMessage(), e);
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// Runs even when the config file is absent; an existing initial context is kept, not
		// replaced.
		if (Context.getInitCtx() == null) {
			Context ctx = new Context();
			ctx.setApplication(getServletContext());
			Context.setInitCtx(ctx);
		}
	}

	private void loadCustomFunctions(String path) throws ServletException {
		InputStream is = getServletContext().getResourceAsStream(path);
		if (is == null) {
			// A path that names no resource fails here instead of being skipped.
			throw new ServletException("reportConfig.xml: " + path);
		}
		try {
			Properties functions = new Properties();
			functions.load(is);
			for (String name : functions.stringPropertyNames()) {
				// Names already known to FunctionLib are skipped, so a custom entry cannot replace
				// an existing function; values are trimmed, keys are taken as Properties parsed
				// them.
				if (!FunctionLib.isFunName(name)) {
					FunctionLib.addFunction(name, functions.getProperty(name).trim());
				}
			}
		} catch (IOException e) {
			throw new ServletException(path + ": " + e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
