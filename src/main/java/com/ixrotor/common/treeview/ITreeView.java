package com.ixrotor.common.treeview;

import java.util.List;
import java.util.Map;

/**
 * 树形选择的数据来源：按参数取一层树节点
 */
public interface ITreeView {

	/**
	 * 取一层节点
	 * 
	 * @param paramMap 取节点的参数，如 root（source 为第一层，否则为"层号_上级节点id"）
	 */
	List<SynTreeNode> getTreeNodes(Map paramMap);
}
