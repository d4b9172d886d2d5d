/*
 * Builds DMGraphProperty chart definitions from JSON and also carries plain chart settings such as
 * type, default style, color, cell name and image type. parseJsonString pulls out the categories
 * array that both generate methods take. generateDMGGraphProperty turns one array into a single
 * category, and generateDMGGraphPropertyColLine turns two arrays into a column category plus a
 * line category. Each JSON category becomes a CategoryDefine whose series map has one key. That
 * key ("set", "colset" or "lineset") equals the series argument name declared on the
 * DMGraphCategory that holds it.
 */
package com.ixrotor.flexdesigner.vo;

import com.ixbeto.report4.usermodel.dmgraph.CategoryDefine;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphCategory;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphSery;
import com.ixbeto.report4.usermodel.dmgraph.DMParamValues;
import com.ixbeto.report4.usermodel.graph.GraphSery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMGraphProp {
	private String graphType;
	private String graphDefaultStyle;
	
	private String cellName;
	private String graphDefaultColor;
	private String jsonStr;
	private List paramValues;
	private String imageType;

	private JSONArray jsonArray;

	
	public String getGraphDefaultStyle() {
		return graphDefaultStyle;
	}
	
	public void setGraphDefaultStyle(String graphDefaultStyle) {
		this.graphDefaultStyle = graphDefaultStyle;
	}

	public String getGraphDefaultColor() {
		return graphDefaultColor;
	}

	public void setGraphDefaultColor(String graphDefaultColor) {
		this.graphDefaultColor = graphDefaultColor;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public List getParamValues() {
		return paramValues;
	}

	public void setParamValues(List paramValues) {
		this.paramValues = paramValues;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}
	
	/**
	 * Expects an object with a "categories" array, for example {"categories":[...]}; a malformed
	 * text or a missing key makes org.json throw JSONException.
	 */
	public JSONArray parseJsonString(String jsonStr) throws JSONException {
		JSONObject jsonobj = new JSONObject(jsonStr);   
		return jsonobj.getJSONArray("categories");
	}

	/**
	 * Returns a map with exactly one entry: setType mapped to an array holding one GraphSery per
	 * JSON element, in input order; an empty array yields a zero-length GraphSery array under that
	 * key.
	 */
	private HashMap buildSeryMap(JSONArray seryArr, String setType) throws JSONException {
		HashMap hashmap = new HashMap();
		GraphSery[] gSery = new GraphSery[seryArr.length()];
		for(int j = 0; j < seryArr.length(); j++) {
			JSONObject sery = seryArr.getJSONObject(j);
			gSery[j] = buildSery(sery);
		}
		hashmap.put(setType, gSery);
		return hashmap;
	}

	/**
	 * Each series object needs "name", "exp" and "tip" keys, otherwise getString throws
	 * JSONException and the whole build stops.
	 */
	private GraphSery buildSery(JSONObject sery) throws JSONException {
		GraphSery asery = new GraphSery();
		asery.setName(sery.getString("name"));
		asery.setExp(sery.getString("exp"));
		asery.setTipsExp(sery.getString("tip"));
		return asery;
	}
	
	/**
	 * Every define is built with the key "set", matching buildDefaultSery; for example three JSON
	 * categories give one DMGraphCategory holding three defines, and an empty array gives no
	 * category at all.
	 */
	private DMGraphCategory[] buildCategories(JSONArray categoryArr) throws JSONException {
		if(categoryArr == null) return new DMGraphCategory[0];
		
		int categoryNum = categoryArr.length();
		CategoryDefine[] categorydefines = new CategoryDefine[categoryNum];
		for(int i = 0; i < categoryArr.length(); i++) {
			JSONObject category = categoryArr.getJSONObject(i);
			String categoryExp = category.getString("categoryExp");
			categorydefines[i] = buildCategoryDefine(categoryExp,category, "set");
		}
		// A single category holds all the defines.
		return categoryNum == 0 ? new DMGraphCategory[0] : new DMGraphCategory[] { buildCategory(categorydefines) };
	}

	/**
	 * 根据传入json构造  报表参数信息定义
	 * @param categoryArr  图表分类数据对象
	 * @param graphType  图表类型
	 * @param imageType  图像类型
	 * @return
	 * @throws JSONException
	 */
	public DMGraphProperty generateDMGGraphProperty(JSONArray categoryArr, String graphType,
			String imageType) throws JSONException {
		DMGraphProperty dmg = new DMGraphProperty();
		dmg.setDMGraphCategories(buildCategories(categoryArr));
		dmg.setChartName(graphType);
		// Byte.parseByte accepts only decimal text from -128 to 127 and throws
		// NumberFormatException otherwise, including for null.
		dmg.setImageType(Byte.parseByte(imageType));
		return dmg;
	}
	/**
	 * 复合图表--根据传入json构造  报表参数信息定义 
	 * @param categoryArr  柱子分类数据对象
	 * @param categoryArr1  线分类数据对象
	 * @param graphType  图表类型
	 * @param imageType  图像类型
	 * @return
	 * @throws JSONException
	 */
	public DMGraphProperty generateDMGGraphPropertyColLine(JSONArray categoryArr, JSONArray categoryArr1, String graphType,
			String imageType) throws JSONException {
		DMGraphProperty dmg = new DMGraphProperty();
		// Unlike the single-category path, this always produces two categories, even when an input
		// array is empty.
		dmg.setDMGraphCategories(buildCategoriesColLine(categoryArr, categoryArr1));
		dmg.setChartName(graphType);
		dmg.setImageType(Byte.parseByte(imageType));
		return dmg;
	}
	
	

	/**
	 * Copies each entry's key and value as strings; a null key or null value in the map throws
	 * NullPointerException from toString.
	 */
	private DMParamValues buildParamValues(Map map){
		DMParamValues dmParamValues = new DMParamValues();
		for(Iterator it = map.keySet().iterator();it.hasNext();){
			String tempKey = it.next().toString();
			dmParamValues.put(tempKey, map.get(tempKey).toString());
		}
		return dmParamValues;
	}
	
	/*
	 * 自定义分类参数相关信息，解析出错时返回已构造的部分
	 * */
	private CategoryDefine[] buildCategoryDefines(JSONArray categoryArr, String setType){
		
		// categoryArr must not be null, because length() is called before the try block.
		int categoryNum = categoryArr.length();
		CategoryDefine[] categorydefines = new CategoryDefine[categoryNum];
		// Any failure ends the loop early, and the slots from the failing index on stay null; for
		// example, if the second of three items lacks "categoryExp", the result is [define, null,
		// null].
		try{
			for(int i = 0; i < categoryArr.length(); i++) {
				JSONObject category = categoryArr.getJSONObject(i);
				String categoryExp = category.getString("categoryExp");
				categorydefines[i] = buildCategoryDefine(categoryExp, category, setType);
				
			}
		}catch(Exception e){
		}
		return categorydefines;
	}
	
	/**
	 * Index 0 is the column category, argument "category" with series key "colset", and index 1 is
	 * the line category, argument "category1" with series key "lineset".
	 */
	private DMGraphCategory[] buildCategoriesColLine(JSONArray categoryArr,JSONArray categoryArr1) throws JSONException {
		
		DMGraphCategory[] dmGraphCategories = new DMGraphCategory[2];
		CategoryDefine[] categorydefines = buildCategoryDefines(categoryArr,"colset");
		
		dmGraphCategories[0] = buildCategoryWithName(categorydefines, "category", "柱子分类");
			
		CategoryDefine[] categorydefines1 = buildCategoryDefines(categoryArr1,"lineset");
		dmGraphCategories[1] = buildCategoryWithName(categorydefines1, "category1", "线分类");
		

		return dmGraphCategories;
	}
	/**
	 * The category object must also hold a "sery" array; its series are stored under setType, so
	 * setType has to match the series argument name of the enclosing category.
	 */
	private CategoryDefine buildCategoryDefine(String categoryExp,JSONObject category, String setType) throws JSONException {
		CategoryDefine categoryDefine = new CategoryDefine();
		categoryDefine.setCategory(categoryExp);
		categoryDefine.setSeryDefine(buildSeryMap(category.getJSONArray("sery"), setType));
		return categoryDefine;
	}

	/**
	 * Used only by the single-category path; pairs the "category" argument with the default "set"
	 * series definition.
	 */
	private DMGraphCategory buildCategory(CategoryDefine[] cd){
		DMGraphCategory dmGraphCategory = new DMGraphCategory();
		dmGraphCategory.setArgName("category", "分类");
		dmGraphCategory.setSeryName(buildDefaultSery());
		dmGraphCategory.setCategoryDefines(cd);
		return dmGraphCategory;
	}
	
	/**
	 * value is used both as the category argument name and as the switch passed to
	 * buildSeryByType, so it must be "category" to get column series.
	 */
	private DMGraphCategory buildCategoryWithName(CategoryDefine[] cd, String value, String name){
		DMGraphCategory dmGraphCategory = new DMGraphCategory();
		dmGraphCategory.setArgName(value, name);
		dmGraphCategory.setSeryName(buildSeryByType(value));
		dmGraphCategory.setCategoryDefines(cd);
		return dmGraphCategory;
	}
	/**
	 * Declares the series arguments "set", "setvalue" and "settips", which are the names the
	 * single-category defines are keyed by.
	 */
	private DMGraphSery[] buildDefaultSery(){
		DMGraphSery[] dmsery = new DMGraphSery[1];
		dmsery[0] = new DMGraphSery();
		dmsery[0].setArgName("set", "系列");
		dmsery[0].setExpArg("setvalue", "系列值");
		dmsery[0].setTipsExpArg("settips", "系列标题");
		return dmsery;
	}
	private DMGraphSery[] buildSeryByType(String type){
		DMGraphSery[] dmsery = new DMGraphSery[1];
		// Only the exact string "category" selects the column names; any other value, including
		// null, falls through to the line names "lineset", "linevalue" and "settips1".
		if("category".equals(type)){
			dmsery[0] = new DMGraphSery();
			dmsery[0].setArgName("colset", "系列");
			dmsery[0].setExpArg("colvalue", "系列值");
			dmsery[0].setTipsExpArg("settips", "系列标题");
		}else{
			dmsery[0] = new DMGraphSery();
			dmsery[0].setArgName("lineset", "系列");
			dmsery[0].setExpArg("linevalue", "系列值");
			dmsery[0].setTipsExpArg("settips1", "系列标题");
		}
		return dmsery;
	}
	
	
}
