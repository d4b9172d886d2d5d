/*
 * Builds one level of a lazily loaded tree from a report definition file. The report file is
 * located under the report main directory from the "raqname" parameter. When the "root" parameter
 * is "source", the named SQL dataset's own query runs with its parameters. Otherwise a
 * parent-child lookup runs against "tablename" filtered by "fcol". getTreeNodes stores the
 * parameter map in a field before calling buildSql, and buildSql sets dataSetConfig, which
 * getTreeNodes then reads for the data source name, so the two must run in that order on the same
 * instance.
 */
package com.ixrotor.common.treeview;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.IConnectionFactory;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RaqFileTreeView implements ITreeView {
	private Map params;
	@SuppressWarnings("deprecation")
	private Context context = new Context();
	/**
	 * Set by buildSql on each call and read afterwards for the data source name; it holds the
	 * dataset of the most recent request.
	 */
	private SQLDataSetConfig dataSetConfig = null;

	/**
	 * Reads the report file, keeps its named dataset, and returns either the dataset's SQL or a
	 * single-placeholder child query whose table and column names pass checkIdentifier first.
	 */
	private String buildSql() {
		String root = params.get("root").toString();
		String raqname = params.get("raqname").toString();
		String dsname = params.get("dsname").toString();
		String tablename = params.get("tablename").toString();
		String fcol = params.get("fcol").toString();
		IReport rd = null;
		try {
			String raqHome = new StringBuilder().append(Context.getMainDir()).append(File.separator).append(raqname).toString();
			rd = ReportUtils.read(PathUtils.getAppPhyPath() + raqHome);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any read failure, including a bad path, surfaces as this unchecked exception and
			// stops the request.
			throw new RuntimeException("找不到报表文件");
		}
		DataSetMetaData dsmd = rd.getDataSetMetaData();

		dataSetConfig = (SQLDataSetConfig) dsmd.getDataSetConfig(dsname);
		String sql = "";
		int currLevel = 1;
		if ("source".equals(root)) {
			currLevel = 1;
			sql = dataSetConfig.getSQL();
		} else {
			// Non-source roots have the form "level_id", so "2_A07" gives level 3.
			currLevel = Integer.parseInt(root.substring(0, root.indexOf("_"))) + 1;
			sql = "select * from " + checkIdentifier(tablename) + " where " + checkIdentifier(fcol) + "=?";
		}
		return sql;
	}

	/**
	 * Accepts dotted names whose parts are all Java identifier characters, so "dbo.tree" passes
	 * while "tree;" or "a..b" throws. The -1 limit keeps the empty parts that leading, trailing or
	 * doubled dots produce so they are rejected too.
	 */
	private static String checkIdentifier(String name) {
		String[] parts = name.split("\\.", -1);
		for (String part : parts) {
			if (part.length() == 0) {
				throw new IllegalArgumentException(name);
			}
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					throw new IllegalArgumentException(name);
				}
			}
		}
		return name;
	}

	@SuppressWarnings({ "unchecked" })
	public List<SynTreeNode> getTreeNodes(Map paramMap) {
		params = paramMap;
		String sql = buildSql();
		String root = params.get("root").toString();
		String dsparamnames = params.get("dsparamnames").toString();
		String idcol = params.get("idcol").toString();
		String dispcol = params.get("dispcol").toString();
		String srcId = params.get("srcId").toString();
		String isMultiSelect = params.get("isMultiSelect").toString();
		int currLevel = 1;
		if ("source".equals(root)) {
			currLevel = 1;
		} else {
			currLevel = Integer.parseInt(root.substring(0, root.indexOf("_"))) + 1;
		}
		// An empty or missing data source name on the dataset falls back to the context's default
		// source.
		String dsource = dataSetConfig.getDataSourceName();
		if (dsource == null || "".equals(dsource)) {
			dsource = context.getDefDataSourceName();
		}

		Connection con = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		List<SynTreeNode> nodes = new ArrayList<SynTreeNode>();
		try {
			IConnectionFactory cf = context.getConnectionFactory(dsource);
			con = cf.getConnection();
			psmt = con.prepareStatement(sql);
			if ("source".equals(root)) {
				// Dataset parameters bind by position in the order of the comma list. A name
				// absent from the map binds null.
				String[] argnames = dsparamnames.split(",");
				for (int i = 0; i < argnames.length; i++) {
					String argname = argnames[i];
					Object value = params.get(argname);
					psmt.setObject(i + 1, value);
				}
			} else {
				// Everything after the first underscore is the parent id, so "2_A_7" binds "A_7".
				psmt.setString(1, root.substring(root.indexOf("_") + 1));
			}

			rs = psmt.executeQuery();
			SynTree st = new SynTree();
			st.setMultiSelect("true".equals(isMultiSelect));
			st.setSrcId(srcId);
			while (rs.next()) {
				SynTreeNode stn = new SynTreeNode(st);
				// Every node is marked as expandable, because children are only discovered when
				// the node is opened.
				stn.setHasChildren(true);
				stn.setId(rs.getString(idcol));
				stn.setNodeLevel(currLevel);
				stn.setText(rs.getString(dispcol));
				nodes.add(stn);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return nodes;
	}

}
