/*
 * Holds a drop-down tree edit style: size as shorts, a root title, selection and matching options,
 * a node list and an extra-properties string, all stored exactly as passed with no validation or
 * derived values.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下拉树编辑风格
 */
public class DDTree implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as short, so callers passing an int must cast, and values above 32767 wrap.
	 */
	private short width;
	private short height;
	private String rootTitle;
	private boolean multiSelect;
	private boolean onlySelectLeaf;
	private boolean loopLastNode;
	private String autoMatch;
	private String filterMatch;
	private String asyncLoad;
	/**
	 * Raw list with no element type, null until setNodes is called, unlike DDListBox whose item
	 * list starts empty; setNodes keeps the caller's list itself, so later changes to that list
	 * show through getNodes.
	 */
	private ArrayList nodes;
	private String additionalEditProps;

	public short getWidth() {
		return width;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public String getRootTitle() {
		return rootTitle;
	}

	public void setRootTitle(String rootTitle) {
		this.rootTitle = rootTitle;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isOnlySelectLeaf() {
		return onlySelectLeaf;
	}

	public void setOnlySelectLeaf(boolean onlySelectLeaf) {
		this.onlySelectLeaf = onlySelectLeaf;
	}

	public boolean isLoopLastNode() {
		return loopLastNode;
	}

	public void setLoopLastNode(boolean loopLastNode) {
		this.loopLastNode = loopLastNode;
	}

	public String getAutoMatch() {
		return autoMatch;
	}

	public void setAutoMatch(String autoMatch) {
		this.autoMatch = autoMatch;
	}

	public String getFilterMatch() {
		return filterMatch;
	}

	public void setFilterMatch(String filterMatch) {
		this.filterMatch = filterMatch;
	}

	public String getAsyncLoad() {
		return asyncLoad;
	}

	public void setAsyncLoad(String asyncLoad) {
		this.asyncLoad = asyncLoad;
	}

	public ArrayList getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList nodes) {
		this.nodes = nodes;
	}

	public String getAdditionalEditProps() {
		return additionalEditProps;
	}

	public void setAdditionalEditProps(String additionalEditProps) {
		this.additionalEditProps = additionalEditProps;
	}
}
