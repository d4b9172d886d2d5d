/*
 * Identifies the current user from attributes placed in the HTTP session, and serializes that
 * identity as a single UserInfo XML element. getUserIdentity builds the map, and serialize turns
 * each of its entries into an escaped attribute.
 */
package com.ixrotor.dauc;

import com.ixbeto.mis2.access.UserInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 按会话识别用户：登录时放入会话的 sys_UserInfo（用户）、sys_Orgs_For_Cached_Resource（机构id）和
 * sys_Roles_For_Cached_Resource（角色id）
 */
public class SessionUserIdentify implements IUserIdentify {

	/**
	 * 返回 userId、orgs、roles 三项（Map），未登录时 userId 为空串
	 */
	public Object getUserIdentity(HttpSession session) {
		UserInfo ui = (UserInfo) session.getAttribute("sys_UserInfo");
		// A LinkedHashMap keeps the order userId, orgs, roles, and serialize writes the attributes
		// in that same order.
		Map<String, Object> identity = new LinkedHashMap<String, Object>();
		identity.put("userId", ui == null ? "" : ui.getUserId());
		// Either attribute may be absent, leaving a null value that serialize writes as an empty
		// string.
		identity.put("orgs", session.getAttribute("sys_Orgs_For_Cached_Resource"));
		identity.put("roles", session.getAttribute("sys_Roles_For_Cached_Resource"));
		return identity;
	}

	/**
	 * 写成 &lt;UserInfo userId="u1" orgs="1,2" roles="3"/&gt;，id 列表以逗号分隔
	 */
	public String serialize(Object identity) {
		StringBuilder sb = new StringBuilder("<UserInfo");
		for (Map.Entry<?, ?> e : ((Map<?, ?>) identity).entrySet()) {
			Object v = e.getValue();
			// Collections are joined with commas; any other non-null value is written with
			// toString.
			String text = v == null ? "" : v instanceof Collection ? join((Collection<?>) v) : v.toString();
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(text)).append('"');
		}
		return sb.append("/>").toString();
	}

	private static String join(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			// For items [1, 2] this yields 1,2; an empty collection gives an empty string.
			sb.append(sb.length() == 0 ? "" : ",").append(item);
		}
		return sb.toString();
	}

	private static String escape(String s) {
		// Ampersands are replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
