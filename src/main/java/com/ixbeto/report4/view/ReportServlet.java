package com.ixbeto.report4.view;

import com.ixbeto.report4.usermodel.Context;

import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 报表引擎在Web应用中的初始化：读/WEB-INF/reportConfig.xml，
 * 设置报表文件主目录（配置项reportFileHome），并建立带应用环境的初始计算环境
 */
public class ReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		InputStream is = getServletContext().getResourceAsStream("/WEB-INF/reportConfig.xml");
		if (is != null) {
			try {
				SAXBuilder sax = new SAXBuilder();
				sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = sax.build(is);
				List configs = doc.getRootElement().getChildren();
				for (int i = 0; i < configs.size(); i++) {
					Element config = (Element) configs.get(i);
					String value = config.getChildText("value");
					if ("reportFileHome".equals(config.getChildText("name")) && value != null && value.trim().length() > 0) {
						Context.setMainDir(value.trim());
					}
				}
			} catch (Exception e) {
				throw new ServletException("reportConfig.xml: " + e.getMessage(), e);
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		if (Context.getInitCtx() == null) {
			Context ctx = new Context();
			ctx.setApplication(getServletContext());
			Context.setInitCtx(ctx);
		}
	}
}
