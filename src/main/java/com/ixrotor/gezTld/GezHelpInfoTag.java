/*
 * Renders a help-tip widget into a JSP page and skips the tag body. The start tag writes a script
 * include and a stylesheet include under the request's context path, then a div holding the tip
 * text. The text is the helpInfo attribute when it is non-empty. Otherwise it is looked up by the
 * id attribute in a map parsed from an XML config file, and a fixed default text is used when
 * neither gives a value.
 */
package com.ixrotor.gezTld;

import com.ixrotor.utils.ParseHelpInfoUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class GezHelpInfoTag extends TagSupport {
	private String id;
	private String helpInfo;

	/**
	 * Reassigned by every lookup that falls through to the config file, so it holds the most
	 * recently parsed map for this tag instance.
	 */
	Map<String, String> helpInfos = new HashMap<String, String>();

	private Map<String, String> loadHelpInfos() {
		return ParseHelpInfoUtil.getHelpInfo("mis2/gezComponents/config/helpInfos.xml");
	}

	public int doStartTag() throws JspTagException {

		try {
			// A failure here is only printed, and the tag still renders.
			this.pageContext.getRequest().setCharacterEncoding("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();

		sb.append(this.buildResourceTags());

		sb.append(this.buildHelpTip(this.id));

		JspWriter out = this.pageContext.getOut();
		try {
			// Write errors are only printed, so the page continues and the tag still returns
			// SKIP_BODY.
			out.println(sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	/**
	 * Both URLs are prefixed with the request's context path, so the includes resolve whether the
	 * application is deployed at the root or under a path such as "/app".
	 */
	private String buildResourceTags() {
		String contextPath = ((HttpServletRequest) this.pageContext.getRequest()).getContextPath();

		String jsCss = "<script type=\"text/javascript\" src=\"" + contextPath + "/mis2/gezComponents/helptips/js/helptip.js\"></script>\n";

		jsCss = jsCss + "<link type=\"text/css\" href=\"" + contextPath + "/mis2/gezComponents/helptips/style/css/helptip.css\" rel=\"stylesheet\"/>\n";

		return jsCss;
	}

	private String lookupHelpInfo(String id) {
		// An explicit attribute wins, and then the config file is not read at all; an empty string
		// counts as absent.
		if (helpInfo != null && !helpInfo.equals("")) {
			return helpInfo;
		} else {
			// The config file is parsed again on every call that gets here, with no caching
			// between calls.
			this.helpInfos = loadHelpInfos();
			String help = "";
			if (helpInfos != null) {
				help = helpInfos.get(id);
			} else {
				// A null map from the parser gives the fixed default text instead of failing on
				// get.
				return "我是注释";
			}
			// Covers both an id with no entry in the map and an entry whose value is empty.
			if (help == null || help.equals("")) {
				help = "我是注释";
			}
			return help;
		}
	}

	private String buildHelpTip(String id) {
		String helpTip = "";

		// The id becomes the outer div's id, and the inner div carries the text resolved by
		// lookupHelpInfo.
		helpTip = "<div id=\"" + id + "\" class=\"helptips\"><span class=\"helpButton\">&nbsp;</span>";

		helpTip = helpTip + "<div class=\"helpDivMsg\">" + lookupHelpInfo(id) + "</div>";

		helpTip = helpTip + "</div>";

		return helpTip;
	}

	public int doEndTag() throws JspException {
		return 6;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}
}
