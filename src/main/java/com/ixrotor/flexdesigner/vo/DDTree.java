package com.ixrotor.flexdesigner.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for a tree edit style. The lists and the node array start empty and are held by
 * reference: setters keep the passed object and getters return it, so changes made through either
 * side affect this instance.
 */
public class DDTree {
	//数据集设置
	private List<String> dataSetArrayCollection = new ArrayList<String>();
	private List<String> dataSetFieldArrayCollection = new ArrayList<String>();
	private String rootValue = "";//根节点显示
	/**
	 * Width and height default to 0 and accept any int, negative included.
	 */
	private int treeWidth = 0;//树宽
	private int treeHeight = 0;//树高
	private Boolean loopLastNode = false;//循环末级
	//其他
	private Boolean onlySelectLeaf = false;//仅可选择叶子
	private Boolean multiSelect = false;//可多选
	/**
	 * These three options are kept as strings defaulting to "0", not as booleans; nothing here
	 * checks their values.
	 */
	private String asynchronousLoading = "0";//异步加载
	private String automaticMatch = "0";//自动匹配
	private String filterMatch = "0";//过滤匹配
	private String relationCells="";//关联单元格
	
	/**
	 * Like the other Boolean flags, this is boxed in both accessor directions, so null can be
	 * stored through the setter.
	 */
	private Boolean childSelectWhenMultiSelect = false;//多选时级联选中下级
	private Boolean canSearch = false;//树可以搜索
	private Boolean searchLeafOnly = false;//仅搜索叶子节点
	private Boolean loadPart = false;//分步加载
	/**
	 * A count held as a string; it is not parsed or range-checked here, so a non-numeric value is
	 * stored as is.
	 */
	private String loadCount = "1000";//分步加载数量
	
	/**
	 * Starts as an empty array rather than null, so iterating it needs no null check unless a
	 * setter passes null.
	 */
	private DDTreeNode[] treeNodeArray=new DDTreeNode[]{};//节点设置
	
	public String getFilterMatch() {
		return filterMatch;
	}
	public void setFilterMatch(String filterMatch) {
		this.filterMatch = filterMatch;
	}
	public String getAutomaticMatch() {
		return automaticMatch;
	}
	public void setAutomaticMatch(String automaticMatch) {
		this.automaticMatch = automaticMatch;
	}
	public String getAsynchronousLoading() {
		return asynchronousLoading;
	}
	public void setAsynchronousLoading(String asynchronousLoading) {
		this.asynchronousLoading = asynchronousLoading;
	}
	
	public String getRelationCells() {
		return relationCells;
	}
	public void setRelationCells(String relationCells) {
		this.relationCells = relationCells;
	}
	/**
	 * @return the dataSetArrayCollection
	 */
	public List<String> getDataSetArrayCollection() {
		return dataSetArrayCollection;
	}
	/**
	 * @param dataSetArrayCollection the dataSetArrayCollection to set
	 */
	public void setDataSetArrayCollection(List<String> dataSetArrayCollection) {
		this.dataSetArrayCollection = dataSetArrayCollection;
	}
	/**
	 * @return the dataSetFieldArrayCollection
	 */
	public List<String> getDataSetFieldArrayCollection() {
		return dataSetFieldArrayCollection;
	}
	/**
	 * @param dataSetFieldArrayCollection the dataSetFieldArrayCollection to set
	 */
	public void setDataSetFieldArrayCollection(
			List<String> dataSetFieldArrayCollection) {
		this.dataSetFieldArrayCollection = dataSetFieldArrayCollection;
	}
	/**
	 * @return the rootValue
	 */
	public String getRootValue() {
		return rootValue;
	}
	/**
	 * @param rootValue the rootValue to set
	 */
	public void setRootValue(String rootValue) {
		this.rootValue = rootValue;
	}
	/**
	 * @return the treeWidth
	 */
	public int getTreeWidth() {
		return treeWidth;
	}
	/**
	 * @param treeWidth the treeWidth to set
	 */
	public void setTreeWidth(int treeWidth) {
		this.treeWidth = treeWidth;
	}
	/**
	 * @return the treeHeight
	 */
	public int getTreeHeight() {
		return treeHeight;
	}
	/**
	 * @param treeHeight the treeHeight to set
	 */
	public void setTreeHeight(int treeHeight) {
		this.treeHeight = treeHeight;
	}
	/**
	 * @return the loopLastNode
	 */
	public Boolean getLoopLastNode() {
		return loopLastNode;
	}
	/**
	 * @param loopLastNode the loopLastNode to set
	 */
	public void setLoopLastNode(Boolean loopLastNode) {
		this.loopLastNode = loopLastNode;
	}
	/**
	 * @return the onlySelectLeaf
	 */
	public Boolean getOnlySelectLeaf() {
		return onlySelectLeaf;
	}
	/**
	 * @param onlySelectLeaf the onlySelectLeaf to set
	 */
	public void setOnlySelectLeaf(Boolean onlySelectLeaf) {
		this.onlySelectLeaf = onlySelectLeaf;
	}
	/**
	 * @return the multiSelect
	 */
	public Boolean getMultiSelect() {
		return multiSelect;
	}
	/**
	 * @param multiSelect the multiSelect to set
	 */
	public void setMultiSelect(Boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
	/**
	 * @return the treeNodeArray
	 */
	public DDTreeNode[] getTreeNodeArray() {
		return treeNodeArray;
	}
	/**
	 * @param treeNodeArray the treeNodeArray to set
	 */
	public void setTreeNodeArray(DDTreeNode[] treeNodeArray) {
		this.treeNodeArray = treeNodeArray;
	}
	/**
	 * @return the childSelectWhenMultiSelect
	 */
	public Boolean getChildSelectWhenMultiSelect() {
		return childSelectWhenMultiSelect;
	}
	/**
	 * @param childSelectWhenMultiSelect the childSelectWhenMultiSelect to set
	 */
	public void setChildSelectWhenMultiSelect(Boolean childSelectWhenMultiSelect) {
		this.childSelectWhenMultiSelect = childSelectWhenMultiSelect;
	}
	/**
	 * @return the canSearch
	 */
	public Boolean getCanSearch() {
		return canSearch;
	}
	/**
	 * @param canSearch the canSearch to set
	 */
	public void setCanSearch(Boolean canSearch) {
		this.canSearch = canSearch;
	}
	/**
	 * @return the searchLeafOnly
	 */
	public Boolean getSearchLeafOnly() {
		return searchLeafOnly;
	}
	/**
	 * @param searchLeafOnly the searchLeafOnly to set
	 */
	public void setSearchLeafOnly(Boolean searchLeafOnly) {
		this.searchLeafOnly = searchLeafOnly;
	}
	/**
	 * @return the loadPart
	 */
	public Boolean getLoadPart() {
		return loadPart;
	}
	/**
	 * @param loadPart the loadPart to set
	 */
	public void setLoadPart(Boolean loadPart) {
		this.loadPart = loadPart;
	}
	/**
	 * @return the loadCount
	 */
	public String getLoadCount() {
		return loadCount;
	}
	/**
	 * @param loadCount the loadCount to set
	 */
	public void setLoadCount(String loadCount) {
		this.loadCount = loadCount;
	}
	
}
