/*
 * Wraps a cached ResourceInfo for one tree node and loads its children from t_res the first time
 * childrenResourceList is called, keeping that list in children. Each child gets the same user,
 * orgs, roles, display and types, so the filter carries down the tree. canAccess settles inherited
 * permissions by walking up cached parents before reading t_res_priv.
 */
package com.ixbeto.mis2.cachedresource;

import com.fendavik.exception.FendavikException;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 资源树上的一个资源，以及当前用户可见的下级资源。
 * <p>
 * display 为0时列出全部下级资源；否则只列出用户有权限的：用户是资源的创建者，或资源权限（t_res_priv）授给了该用户、
 * 用户所在的机构或用户的角色。资源继承权限（res_isinherit 为1）时看其上级资源的权限。
 */
public class ResourceNode {

	private final ResourceInfo resource;

	private final String userId;

	private final List<Integer> orgs;

	private final List<Integer> roles;

	private final int display;

	private final List<Integer> types;

	private List<ResourceNode> children;

	/**
	 * @param id 资源id
	 * @param userId 当前用户
	 * @param orgs 用户所在的机构id
	 * @param roles 用户的角色id
	 * @param display 0：列出全部下级资源，其他：只列出有权限的
	 * @param types 列出的下级资源的类型
	 * @throws FendavikException 资源不存在
	 */
	public ResourceNode(int id, String userId, List<Integer> orgs, List<Integer> roles, int display,
			List<Integer> types) {
		// The constructor reads only the cache, so a resource that is present in t_res but absent
		// from the cache fails with a not-found error.
		this.resource = new ResourceCacheOperator().getResource(String.valueOf(id));
		if (resource == null) {
			throw error("资源不存在：" + id, null);
		}
		this.userId = userId;
		this.orgs = orgs;
		this.roles = roles;
		this.display = display;
		this.types = types;
	}

	public int getId() {
		return resource.getResID();
	}

	public String getName() {
		return resource.getResName();
	}

	public int getType() {
		return resource.getResType();
	}

	public int getFatherId() {
		return resource.getResFatherID();
	}

	/**
	 * 从根到上级资源的各资源id，以逗号分隔
	 */
	public String getGradePath() {
		return resource.getResGradePath();
	}

	/**
	 * 下级资源中类型在 types 内、用户可见的，按 res_order、res_id 排序
	 */
	public List<ResourceNode> childrenResourceList() {
		// Only the first call queries the database; later calls return the same list, so later
		// changes are not seen by this node.
		if (children != null) {
			return children;
		}
		List<ResourceNode> result = new ArrayList<ResourceNode>();
		// A null or empty types list gives an empty list without a query, because the IN clause
		// needs at least one placeholder.
		if (types == null || types.isEmpty()) {
			return children = result;
		}
		DBAccess dba = new DBAccess();
		try {
			List<Object> params = new ArrayList<Object>();
			params.add(getId());
			params.addAll(types);
			// One placeholder is added per type. For types 1, 2 and 3, the SQL reads res_type in
			// (?, ?, ?), and params holds the parent id, then 1, 2 and 3.
			ResultSet rs = dba.executeQuery("select res_id from t_res where res_fatherid=? and res_type in (?"
					+ ", ?".repeat(types.size() - 1) + ") order by res_order, res_id", params);
			// Ids are copied out and the result set is closed first, because canAccess runs new
			// queries on the same DBAccess, which closes the previous statement and its results.
			List<Integer> ids = new ArrayList<Integer>();
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
			rs.close();
			for (int id : ids) {
				// A child id missing from the cache makes the constructor throw, which ends the
				// whole listing.
				ResourceNode child = new ResourceNode(id, userId, orgs, roles, display, types);
				if (display == 0 || child.canAccess(dba)) {
					result.add(child);
				}
			}
		} catch (SQLException e) {
			throw error("读取下级资源出错", e);
		} finally {
			dba.close();
		}
		return children = result;
	}

	private boolean canAccess(DBAccess dba) throws SQLException {
		// Creators see their own resources without any t_res_priv row; a null userId never
		// matches.
		if (userId != null && userId.equals(resource.getResCreator())) {
			return true;
		}
		ResourceCacheOperator cache = new ResourceCacheOperator();
		ResourceInfo owner = resource;
		// The walk stops at the first ancestor that does not inherit or whose parent is not
		// cached, and that ancestor's rows decide access. Example: C inherits from B, B inherits
		// from A, A does not inherit, so A's rows are checked for C. The creator check above still
		// uses the original resource.
		while (owner.getResIsInherit() == 1 && cache.getResource("" + owner.getResFatherID()) != null) {
			owner = cache.getResource("" + owner.getResFatherID());
		}
		ResultSet rs = dba.executeQuery("select priv_type, priv_id from t_res_priv where res_id=?",
				Arrays.asList(owner.getResID()));
		boolean granted = false;
		// Reading stops once a row grants access. For type user, priv_id is compared with userId;
		// for org and role, it is compared with the text of each id in orgs or roles.
		while (rs.next() && !granted) {
			String type = rs.getString(1);
			String id = rs.getString(2);
			granted = "user".equals(type) && id.equals(userId) || "org".equals(type) && contains(orgs, id)
					|| "role".equals(type) && contains(roles, id);
		}
		rs.close();
		return granted;
	}

	/**
	 * Compares by text, so an Integer 5 in the list matches priv_id "5"; a null list matches
	 * nothing.
	 */
	private static boolean contains(List<Integer> ids, String id) {
		if (ids != null) {
			for (Object i : ids) {
				if (String.valueOf(i).equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	private static FendavikException error(String message, Throwable cause) {
		JSONObject json = new JSONObject();
		json.put("message", message);
		return new FendavikException("resource_module_entry", GEZLoggerManager.LOGLEVEL_ERROR, message, cause,
				json.toString());
	}
}
