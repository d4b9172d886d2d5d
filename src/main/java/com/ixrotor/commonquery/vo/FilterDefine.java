/*
 * Parses the common query JSON into Group and Filter objects, keeping groups and filters in their
 * JSON order. Missing arrays or keys fall back to defaults instead of failing. Text that is not a
 * JSON object throws the org.json parse exception, which saveCommonQuery relies on to reject bad
 * input.
 */
package com.ixrotor.commonquery.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用查询的定义（报表的 _arg.json）：{"groups":[{"name","dataSource","filters":[{条件}...]}...], ...}
 */
public class FilterDefine {
	private List<Group> groups = new ArrayList<Group>();

	/**
	 * 读入通用查询定义的各组条件；条件的数值项可以是数字或数字串
	 */
	public void fromJson(String json) {
		// Clearing first means each call replaces the groups read by an earlier call.
		groups.clear();
		JSONArray ja = new JSONObject(json).optJSONArray("groups");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jg = ja.getJSONObject(i);
			Group group = new Group();
			group.setName(jg.optString("name"));
			group.setDataSource(jg.optString("dataSource", "undefined"));
			JSONArray jf = jg.optJSONArray("filters");
			for (int j = 0; jf != null && j < jf.length(); j++) {
				JSONObject o = jf.getJSONObject(j);
				Filter f = new Filter();
				f.setName(o.optString("name"));
				f.setTitle(o.optString("title"));
				// Defaults: row and col -1 (not placed), compare 1 (equals), condition "0" so that
				// a condition without that key takes no part, and width and height -1.
				f.setRow(o.optInt("row", -1));
				f.setCol(o.optInt("col", -1));
				f.setCompare(o.optInt("compare", 1));
				f.setCondition(o.optString("condition", "0"));
				f.setDataType(o.optInt("dataType", 11));
				f.setEditor(o.optString("editor"));
				f.setEditorArg(o.optString("editorArg"));
				f.setEditorConfig(o.optString("editorConfig"));
				f.setEditorConfigArg(o.optString("editorConfigArg"));
				f.setLogic(o.optInt("logic"));
				f.setLeftBrace(o.optInt("leftBrace"));
				f.setRightBrace(o.optInt("rightBrace"));
				f.setWidth(o.optInt("width", -1));
				f.setHeight(o.optInt("height", -1));
				group.getFilters().add(f);
			}
			groups.add(group);
		}
	}

	public List<Group> getGroups() {
		return groups;
	}
}
