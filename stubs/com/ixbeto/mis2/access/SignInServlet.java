/*
 * STAND-IN for outside code: the hosting platform's sign-in, which is not part of this code base.
 * It checks no password and knows no users: /signIn?userId=u1&orgs=1,2&roles=3 only puts into the
 * session what that sign-in leaves there for the application, the user (sys_UserInfo) and the ids
 * of his organisations and roles (sys_Orgs_For_Cached_Resource, sys_Roles_For_Cached_Resource).
 */
package com.ixbeto.mis2.access;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SignInServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String userId = req.getParameter("userId");
		if (userId == null || userId.trim().length() == 0) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "userId is missing");
			return;
		}
		HttpSession session = req.getSession();
		session.setAttribute("sys_UserInfo", new UserInfo(userId.trim()));
		session.setAttribute("sys_Orgs_For_Cached_Resource", ids(req.getParameter("orgs")));
		session.setAttribute("sys_Roles_For_Cached_Resource", ids(req.getParameter("roles")));
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().write(userId.trim());
	}

	/** "1,2" as the list of ids 1 and 2 */
	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : list == null ? new String[0] : list.split(",")) {
			if (id.trim().length() > 0) {
				ids.add(Integer.valueOf(id.trim()));
			}
		}
		return ids;
	}
}
