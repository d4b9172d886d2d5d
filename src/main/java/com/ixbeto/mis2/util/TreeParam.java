/*
 * Carries the settings for building one tree: where its JSON is kept, the user and root node, a
 * link URL and target, up to four event and script pairs, checkbox and radio options, and flags
 * such as excludeId, privilege, showType and privType. The constructor fills in defaults, and
 * callers then change single values through the getters and setters. Nothing here checks a value
 * or ties one value to another.
 */
package com.ixbeto.mis2.util;

import com.ixrotor.schedule.utils.PathUtils;

public class TreeParam {
	/**
	 * The constructor leaves this null until setTreeId is called.
	 */
	private String treeId;//树的唯一标识
	private String jsonPath ;//树的JSON存储
	private String userId;
	private int rootId;
	private boolean showleaf;
	private String url;
	private String urlTarget;
	private String jsmethod;
	/**
	 * Defaults to "onclick" in the constructor, while the numbered event2 to event4 and their
	 * jsmethod fields all start as empty strings.
	 */
	private String event;
	private boolean useCheckbox;
	private String checkjs;
	private boolean useRadio;
	private String radiojs;
	private String treeType;
	private boolean showFastmenu;
	private String excludeId;
	private String event2;
	private String jsmethod2;
	private String event3;
	private String jsmethod3;
	private String event4;
	private String jsmethod4;
	private boolean privilege;
	private String showType;
	private String privType;
	/**
	 * radioSelectId and showDisableNode are not set by the constructor, so they keep Java's
	 * defaults of 0 and false.
	 */
	private int radioSelectId;
	private boolean removeFolderSelOrRadio;
	private boolean showDisableNode;
	
	public int getRadioSelectId() {
		return radioSelectId;
	}
	public void setRadioSelectId(int radioId) {
		this.radioSelectId = radioId;
	}
	public String getEvent2() {
		return event2;
	}
	public void setEvent2(String event) {
		this.event2 = event;
	}
	public String getJsmethod2() {
		return jsmethod2;
	}
	public void setJsmethod2(String jsmethod) {
		this.jsmethod2 = jsmethod;
	}
	/**
	 * 构造函数初始化默认值
	 */
	public TreeParam() {
		// The default JSON path is the application name from PathUtils with "/TreeViewRes"
		// appended, so an application name of "mis" gives "mis/TreeViewRes". The lookup runs on
		// every construction.
		String basePath = PathUtils.getAppName();
		jsonPath = basePath + "/TreeViewRes";
		// By default the tree is for user "root" and is rooted at id 0.
		userId="root";
		rootId=0;
		showleaf=false;
		// Text options start as empty strings, not null, so a caller that reads them before any
		// setter gets "".
		url="";
		// "_self" is the standard HTML target that opens a link in the same frame.
		urlTarget = "_self";
		jsmethod="";
		event="onclick";
		useCheckbox=false;
		event2="";
		jsmethod2="";
		event3="";
		jsmethod3="";
		event4="";
		jsmethod4="";
		checkjs="";
		useRadio=false;
		radiojs="";
		// Tree type defaults to "res". The checkbox, radio, fast menu, privilege and
		// folder-removal flags all start false.
		treeType="res";
		showFastmenu=false;
		excludeId="";
		privilege=false;
		showType="";
		removeFolderSelOrRadio=false;
		privType="";
	}
	
	public boolean isShowFastmenu() {
		return showFastmenu;
	}
	public void setShowFastmenu(boolean showFastmenu) {
		this.showFastmenu = showFastmenu;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isShowleaf() {
		return showleaf;
	}
	public void setShowleaf(boolean showleaf) {
		this.showleaf = showleaf;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlTarget() {
		return urlTarget;
	}
	public void setUrlTarget(String urlTarget) {
		this.urlTarget = urlTarget;
	}
	public String getJsmethod() {
		return jsmethod;
	}
	public void setJsmethod(String jsmethod) {
		this.jsmethod = jsmethod;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public boolean isUseCheckbox() {
		return useCheckbox;
	}
	public void setUseCheckbox(boolean useCheckbox) {
		this.useCheckbox = useCheckbox;
	}
	public String getCheckjs() {
		return checkjs;
	}
	public void setCheckjs(String checkjs) {
		this.checkjs = checkjs;
	}
	public boolean isUseRadio() {
		return useRadio;
	}
	public void setUseRadio(boolean useRadio) {
		this.useRadio = useRadio;
	}
	public String getRadiojs() {
		return radiojs;
	}
	public void setRadiojs(String radiojs) {
		this.radiojs = radiojs;
	}
	public int getRootId() {
		return rootId;
	}
	public void setRootId(int rootId) {
		this.rootId = rootId;
	}
	public String getTreeType() {
		return treeType;
	}
	public void setTreeType(String treeType) {
		this.treeType = treeType;
	}
	public String getExcludeId() {
		return excludeId;
	}
	public void setExcludeId(String excludeId) {
		this.excludeId = excludeId;
	}
	public boolean isPrivilege() {
		return privilege;
	}
	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}
	public String getEvent3() {
		return event3;
	}
	public void setEvent3(String event3) {
		this.event3 = event3;
	}
	public String getJsmethod3() {
		return jsmethod3;
	}
	public void setJsmethod3(String jsmethod3) {
		this.jsmethod3 = jsmethod3;
	}
	public String getEvent4() {
		return event4;
	}
	public void setEvent4(String event4) {
		this.event4 = event4;
	}
	public String getJsmethod4() {
		return jsmethod4;
	}
	public void setJsmethod4(String jsmethod4) {
		this.jsmethod4 = jsmethod4;
	}
	public String getShowType() {
		return showType;
	}
	public void setShowType(String showType) {
		this.showType = showType;
	}
	public boolean isRemoveFolderSelOrRadio() {
		return removeFolderSelOrRadio;
	}
	public void setRemoveFolderSelOrRadio(boolean removeFolderSelOrRadio) {
		this.removeFolderSelOrRadio = removeFolderSelOrRadio;
	}
	public String getJsonPath() {
		return jsonPath;
	}
	/**
	 * Replaces the default path built in the constructor, and the value is not checked.
	 */
	public void setJsonPath(String _jsonPath) {
		this.jsonPath = _jsonPath;
	}
	public String getPrivType() {
		return privType;
	}
	public void setPrivType(String privType) {
		this.privType = privType;
	}
	
	public String getTreeId() {
		return treeId;
	}
	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}
	public boolean isShowDisableNode() {
		return showDisableNode;
	}
	public void setShowDisableNode(boolean showDisableNode) {
		this.showDisableNode = showDisableNode;
	}
	
}
