/*
 * Fetches a serialized cell set from the servlet and opens a print preview for it, either inside a
 * page or through main. start builds the request URL from the appRoot, sessionId and olapId
 * parameters and reads one CellSetEx from the response. It then hands that cell set to a
 * PageBuilder shown in a PrintFrame. main stands in for the page: it downloads the print page with
 * the session cookie and collects its quoted pairs as parameters. It then runs the applet with a
 * stub that answers getParameter from them.
 */
package com.valtavan.dm.view.applet;

import com.valtavan.dm.print.PageBuilder;
import com.valtavan.dm.print.PrintFrame;
import com.valtavan.olap.model.CellSetEx;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * 打印小程序：由DMServlet的打印页面（action=14）放在页面中。参数appRoot为应用的地址，olapId为会话中交叉分析或
 * 数据透视的名字，sessionId为页面的会话，printType为页面的打印类型；从action=15取该模型的显示表格，打开打印预览
 */
public class HtmlPrintApplet extends Applet {

	public void start() {
		try {
			// 按会话号（URL中的jsessionid）取页面会话中的模型
			URL url = new URL(getParameter("appRoot") + "/DMServlet;jsessionid=" + getParameter("sessionId")
					+ "?action=15&olapId=" + URLEncoder.encode(getParameter("olapId"), "UTF-8"));
			ObjectInputStream ois = new ObjectInputStream(url.openStream());
			CellSetEx cs;
			// The stream is closed in finally, so it is released even when readObject fails or the
			// object is not a CellSetEx.
			try {
				cs = (CellSetEx) ois.readObject();
			} finally {
				ois.close();
			}
			PrintFrame pf = new PrintFrame(new PageBuilder(cs, null, 0), getParameter("olapId"),
					getParameter("appRoot"), JOptionPane.getFrameForComponent(this), this);
			pf.show();
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(this, t.getMessage());
		}
	}

	/**
	 * 没有能运行小程序的浏览器时的示例：args[0]为打印页面的地址（.../DMServlet?action=14&olapId=...），
	 * args[1]为打开模型的页面的会话号（JSESSIONID）；取打印页面给小程序的参数，交给小程序运行
	 */
	public static void main(final String[] args) throws Exception {
		URLConnection conn = new URL(args[0]).openConnection();
		conn.setRequestProperty("Cookie", "JSESSIONID=" + args[1]);
		String page = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		final Map params = new HashMap();
		// Every word="value" pair on the page is collected, ordinary HTML attributes included. For
		// olapId="c1" the map gets olapId mapped to c1, and a later pair with the same name
		// overwrites an earlier one.
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			params.put(m.group(1), m.group(2));
		}
		HtmlPrintApplet applet = new HtmlPrintApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					return new URL(args[0]);
				} catch (Exception e) {
					// A malformed first argument gives a null code base and document base rather
					// than an exception.
					return null;
				}
			}

			public String getParameter(String name) {
				return (String) params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		applet.start();
	}
}
