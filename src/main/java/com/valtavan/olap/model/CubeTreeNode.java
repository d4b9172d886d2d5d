/*
 * Swing tree node for one member of a cube dimension tree, carrying the layer key column name and
 * a CubeTreeRecord that is also its user object. The tree root's user object is a CubeTreeModel,
 * and findSubMembers, isExpandable and setExpanded reach the BaseConfig and DimensionDefine
 * through it, so these work only on nodes attached under such a root. Keys built by getKey chain
 * the keys of CubeTreeNode ancestors and feed the config's expanded-node set. The visible flag
 * gives a filtered view of the children list, and write/read keep one fixed field order for
 * serialization.
 */
package com.valtavan.olap.model;

import com.valtavan.common.StringUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * 树节点维层的一个记录，关联该记录对应的节点记录，便于快速取数据节点的键值、名称等信息
 * 
 */
public class CubeTreeNode extends DefaultMutableTreeNode implements Externalizable {
	public final static byte DONT_CARE = 2; // 未定状态

	public final static byte NOT_SELECTED = 0; // 节点未选中状态

	public final static byte SELECTED = 1; // 节点选中状态

	private String colName; // 节点对应的层主键名

	private boolean expanded = false;// 被分析树类使用

	private boolean top;// 该节点是否为维下面的顶点记录

	/**
	 * Holds the last value built by getKey; it is recomputed on every call, so it never serves a
	 * stale key.
	 */
	private String key = null;

	// 记录对应的层以及层上的记录
	private CubeTreeRecord cubeTreeRecord;

	// 节点的选中状态
	private transient byte selectedState = NOT_SELECTED;

	private static final long serialVersionUID = 1L;

	private String tableObjectName; // 该节点对应的表名称，便于进行统一计算

	/**
	 * Not serialized, so a node read back by readExternal is visible again through this
	 * initializer.
	 */
	private boolean visible = true; // 缺省为可视

	/**
	 * 构造函数
	 * 
	 * @param colName
	 *            String 该节点的层主键名称
	 * @param ctr
	 *            CubeTreeRecord 与定义对象对应的节点层的一个记录
	 */
	public CubeTreeNode(String colName, CubeTreeRecord ctr) {
		// The record is kept both here and as the user object; read and readExternal rely on this
		// by restoring cubeTreeRecord from the user object.
		this.colName = colName;
		this.cubeTreeRecord = ctr;
		super.setUserObject(ctr);
	}

	/**
	 * 构造函数
	 */
	public CubeTreeNode() {
		super();
	}

	/**
	 * 克隆该对象
	 * 
	 * @return
	 */
	public Object clone() {
		// DefaultMutableTreeNode.clone returns a copy with no parent and no children; the copy
		// shares the same user object and CubeTreeRecord, while fields such as top, visible and
		// tableObjectName come over through the shallow field copy.
		CubeTreeNode ctn = (CubeTreeNode) super.clone();
		ctn.allowsChildren = allowsChildren;
		ctn.setUserObject(userObject);
		ctn.expanded = expanded;
		ctn.colName = colName;
		ctn.setCubeTreeRecord(cubeTreeRecord);
		return ctn;
	}

	/**
	 * 将ArrayList转换成AnalyzeValue数组对象
	 * 
	 * @param al
	 *            ArrayList List
	 * @return AnalyzeValue[] 返回一个分析维对象的数组
	 */
	public static AnalyzeValue[] convertAnalyzeDefine(ArrayList al) {
		// A null list gives null, not an empty array; every element must be an AnalyzeValue or the
		// cast throws ClassCastException.
		if (al == null) {
			return null;
		}
		AnalyzeValue[] nodeAd = new AnalyzeValue[al.size()];
		for (int i = 0; i < nodeAd.length; i++) {
			nodeAd[i] = (AnalyzeValue) al.get(i);
		}
		return nodeAd;
	}

	/**
	 * 从前端得到一个AnalyzeValue的对象数组对应的定义
	 * 
	 * @param config
	 * @return
	 * @see #convertAnalyzeDefine(ArrayList al)
	 */
	public AnalyzeValue[] getAnalyzeDefine(BaseConfig config) {
		// Keeps the shown analysis values whose dimension column is this node's colName and that
		// have a base layer equal to this node's layer; a base/range pair is dropped when the base
		// layer is hidden, when the range layer exists and is hidden, or when a top group covers
		// the range layer. Returns null, not an empty array, when nothing qualifies.
		String hName = getHierarchyName();
		ArrayList al = null;
		AnalyzeValue[] avs = config.getShowValues(false);

		if (avs == null) {
			return null;
		}
		// 将与hName同名的AnalyzeValue挑出来
		for (int i = 0; i < avs.length; i++) {
			AnalyzeValue av = avs[i];
			// 如果colName同名
			if (av.getDimensionDefine().getColName().equals(colName)) {
				// 找出定义的baseLayer中的baseName是否与hName相同
				String[] baseLayers = av.getBaseLayer();
				String[] rangeLayers = av.getRangeLayer();
				// baseLayers and rangeLayers are read pairwise by n, so rangeLayers must be at
				// least as long; a value matching on several pairs is added once per pair.
				for (int n = 0; n < baseLayers.length; n++) {
					if (baseLayers[n].equals(hName)) {
						// 找到该维下面的层名字为baseName的层定义，
						// 基础层不显示或范围层不显示时跳过
						PivotLayer pl = av.getDimensionDefine().getPivotLayer(baseLayers[n]);
						if (pl.isDisplay()) {
							pl = av.getDimensionDefine().getPivotLayer(rangeLayers[n]);
							if (pl != null && !pl.isDisplay()) {
								continue;
							}
						} else {
							continue;
						}
						// 找到范围层，进行比较
						int level = av.getDimensionDefine().getTopLevel();
						int index = av.getDimensionDefine().getPivotLayerIndex(rangeLayers[n]);
						// Example: topLevel 2 with the range layer at index 1 gives 2 <= 2, so the
						// pair is skipped; at index 2, 3 > 2 and the value is kept. A topLevel of
						// 0 turns the check off.
						if (level > 0 && index + 1 <= level) {
							// 顶组发生作用，且范围层不超过顶组级别，则不选入
							continue;
						} else {
							if (al == null) {
								al = new ArrayList();
							}
							al.add(av);
						}
					} else {
						continue;
					}
				}
			}
		}
		return convertAnalyzeDefine(al);
	}

	/**
	 * 获取某个节点对应的交叉表格中的可视的节点
	 * 
	 * @param index
	 *            int 子节点的下标[0, 1, 2, 3 ...]
	 * @return TreeNode
	 */
	public TreeNode getChildAt4Visible(int index) {
		// index counts only visible children. Example: children A visible, B hidden, C visible and
		// index 1: visibleIndex reaches 1 at C with realIndex 2, so C is returned. Every child
		// must be a CubeTreeNode.
		if (this.children == null) {
			throw new ArrayIndexOutOfBoundsException("node has no children");
		}
		int realIndex = -1;
		int visibleIndex = -1;
		Enumeration menum = children.elements();
		while (menum.hasMoreElements()) {
			CubeTreeNode node = (CubeTreeNode) menum.nextElement();
			if (node.isVisible()) {
				// 如果前一个节点可视
				visibleIndex++;
			}
			realIndex++;
			if (visibleIndex == index) {
				// 找到节点
				break;
			}
		}
		// Reached when the children ran out first, e.g. index 2 with only two visible children.
		if (visibleIndex != index) {
			// 没有可视的子节点
			throw new ArrayIndexOutOfBoundsException("index unmatched");
		}
		return children.elementAt(realIndex);
	}

	/**
	 * 得到可视的子节点的个数
	 * 
	 * @return int
	 */
	public int getChildCount4Visible() {
		// Counts the same children getChildAt4Visible treats as visible, so its valid indexes run
		// from 0 to this count minus 1.
		if (this.children == null) {
			return 0;
		}
		int count = 0;
		Enumeration menum = children.elements();
		while (menum.hasMoreElements()) {
			CubeTreeNode node = (CubeTreeNode) menum.nextElement();
			if (node.isVisible()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取层的主键名
	 * 
	 * @return String
	 */
	public String getColName() {
		return colName;
	}

	/**
	 * 获取对应的树中的一个记录节点
	 * 
	 * @return CubeTreeRecord
	 */
	public CubeTreeRecord getCubeTreeRecord() {
		return cubeTreeRecord;
	}

	/**
	 * 获取该节点对应的层次的级别
	 * 
	 * @return int
	 */
	public int getHierarchyLevel() {
		// This is the number of key columns in the record, so the top layer is level 1; a node
		// built without a record throws NullPointerException here.
		return cubeTreeRecord.getHierarchyLevel();
	}

	/**
	 * 获取该节点所在的层的名称
	 * 
	 * @return String
	 */
	public String getHierarchyName() {
		return cubeTreeRecord.getHierarchyName();
	}

	/**
	 * 返回该节点的键值：父节点key＋本节点层主键名（与父节点不同时）＋本节点显示的内容
	 * 
	 * @return String
	 */
	public String getKey() {
		// Rebuilt recursively through CubeTreeNode ancestors on each call. Example: parent key
		// regionEast, child colName city and text Paris gives regionEastcityParis; a child of the
		// same column with text North gives regionEastNorth. A node whose parent is not a
		// CubeTreeNode starts with colName plus its own text.
		if (parent instanceof CubeTreeNode) {
			CubeTreeNode p = (CubeTreeNode) parent;
			if (!p.getColName().equals(colName)) {
				key = p.getKey() + colName + this.toString4NoTop();
			} else {
				key = p.getKey() + this.toString4NoTop();
			}
		} else {
			key = colName + this.toString4NoTop();
		}
		return key;
	}

	/**
	 * 返回该节点，扩展成节点指标时候的名字。一般作为别名显示
	 * 
	 * @return String
	 */
	public String getName() {
		return toString();
	}

	/**
	 * 返回该节点对应的选中状态
	 * 
	 * @return byte
	 */
	public byte getSelectedState() {
		return selectedState;
	}

	/**
	 * 返回该节点对应的表名称
	 * 
	 * @return String
	 */
	public String getTableObjectName() {
		// The node's own table name wins; the record's is used only while the node's is null.
		if (tableObjectName == null && cubeTreeRecord != null) {
			return cubeTreeRecord.getTableObjectName();
		} else {
			return this.tableObjectName;
		}
	}

	/**
	 * 判断某节点是否能展开
	 * 
	 * @return boolean
	 */
	public boolean isExpandable() {
		// Asks for members one displayed layer below this node's layer under this record, or of
		// the next dimension after the last layer; any non-null array, even an empty one, counts
		// as expandable.
		CubeTreeRecord[] subHMembers = findSubMembers(colName, null, getHierarchyName(), cubeTreeRecord, new StringBuffer(),
				new HashMap());
		return subHMembers != null;
	}

	/**
	 * 判断某节点是否被展开
	 * 
	 * @return boolean
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * 判断该节点是否为顶点
	 * 
	 * @return boolean
	 */
	public boolean isTop() {
		return top;
	}

	/**
	 * 判断该节点是否可见
	 * 
	 * @return boolean
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 找出符合条件的子记录
	 * 
	 * @param currentColName
	 *            String 当前需要找的层主键名
	 * @param currentHierarchy
	 *            String 如果不为空，则直接列出该层的记录
	 * @param parentHierarchy
	 *            String 如果不为空，则列出该层的下一个显示层的记录
	 * @param parentRecord
	 *            CubeTreeRecord 父记录，用于限制所列出的记录
	 * @param subColName
	 *            StringBuffer 返回找到的记录所在的层主键名
	 * @param layerCache
	 *            HashMap 层记录的缓存
	 * @return CubeTreeRecord[] 返回所有的子记录，一级子记录，或者下一个维的所有记录
	 */
	private CubeTreeRecord[] findSubMembers(String currentColName, String currentHierarchy, String parentHierarchy, CubeTreeRecord parentRecord,
			StringBuffer subColName, HashMap layerCache) {
		// Picks the layer index i: -1 when neither hierarchy is given, the index of
		// currentHierarchy, or the index after parentHierarchy, which wins when both are set.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getRoot();
		CubeTreeModel ctm = (CubeTreeModel) root.getUserObject();
		BaseConfig config = ctm.getConfig();
		DimensionDefine dd = CubeUtils.getDimensionDefine(config.getDimensionDefine(), currentColName);
		String[] hNames = dd.listDispPivotLayers();
		// 当前记录所在的层序列号，从0开始(尚未有过层下标)
		int i = -1;
		if (currentHierarchy != null) {
			// 如果currentHierarchy不为空，取该层的下标
			i = StringUtils.indexOf(hNames, currentHierarchy);
		}
		if (parentHierarchy != null) {
			// 如果parentHierarchy不为空，取其下一层的下标
			i = StringUtils.indexOf(hNames, parentHierarchy) + 1;
		}
		// The search stays in this dimension when subColName is already filled, as on the
		// recursive call, or while i is a valid index; otherwise it moves to the next model column
		// and returns null after the last. Example: layers [country, city] and parentHierarchy
		// city give i = 2, past the end, so the next dimension is searched.
		int idOfCol = StringUtils.indexOf(ctm.getColNames(), currentColName);
		// 如果本层已经不存在，应该转到下一个维上继续找

		if (subColName.length() > 0 || i <= hNames.length - 1) {
			// 在当前维下继续查找
			;
		} else {
			// 本维已没有下一层，需要转到下一个维，直到末尾
			if (idOfCol < ctm.getColNames().length - 1) {
				// 跳转到下一个维
				String nextCol = ctm.getColNames()[idOfCol + 1];
				subColName.setLength(0);
				subColName.append(nextCol);
				// 获取主键名对应的层次名字
				dd = CubeUtils.getDimensionDefine(config.getDimensionDefine(), nextCol);
				String[] layers = dd.listDispPivotLayers();
				if (layers.length == 0) {
					// 本维的所有层次全部被切掉
					return null;
				} else {
					// 本维可以继续查找
					String nextHName = layers[0];
					CubeTreeRecord hierarchyMember = null;
					String parentLayer = dd.getParentLayer();
					// A top group applies only with a parent layer and a positive topSeq, which is
					// 1-based: topSeq 3 takes the third parent-layer member as the record limiting
					// the listing.
					if (parentLayer == null || dd.getTopSeq() <= 0) {
						hierarchyMember = null;// 没有顶组限制，表示本组都可用
					} else {
						hierarchyMember = CubeUtils.listHierarchyMembers(dd, parentLayer, dd.getHSeriesSub())[dd.getTopSeq() - 1];
					}
					// subColName is now non-empty, so the recursive call stays in nextCol and
					// lists its first displayed layer.
					return findSubMembers(nextCol, nextHName, null, hierarchyMember, subColName, layerCache);
				}
			} else {
				return null;
			}
		}
		// 查找当前结点
		String nextHName = currentHierarchy;
		if (nextHName == null) {
			nextHName = dd.getNextDispLayer(parentHierarchy);
		}
		// 可能存在递归，所以需要重新设定一下
		subColName.setLength(0);
		subColName.append(currentColName);
		// parentRecord limits which members are listed; a null one leaves the whole layer
		// available.
		return CubeUtils.listHierarchyMembers(dd, parentRecord, nextHName, config.isReallySlice(), false, layerCache);
	}

	/**
	 * 
	 * @param in
	 *            ObjectInput
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void read(ObjectInput in) throws IOException, ClassNotFoundException {

		// Reads fields in the exact order write emits them; the int marker is discarded, and top,
		// visible, selectedState and key are not in the stream.
		allowsChildren = in.readBoolean();
		children = (Vector) in.readObject();
		parent = (MutableTreeNode) in.readObject();
		userObject = in.readObject();

		in.readInt(); // read整数,读到magic num
		expanded = in.readBoolean();

		colName = (String) in.readObject();
		tableObjectName = (String) in.readObject();
		// Restores the constructor's rule that cubeTreeRecord is the user object.
		cubeTreeRecord = (CubeTreeRecord) userObject;
	}

	/**
	 * 
	 * @param in
	 *            ObjectInput
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Same layout as read. Deserialization runs the public no-arg constructor first, so
		// unwritten fields keep their initial values: visible true, top false, selectedState
		// NOT_SELECTED.
		allowsChildren = in.readBoolean();
		children = (Vector) in.readObject();
		parent = (MutableTreeNode) in.readObject();
		userObject = in.readObject();

		in.readInt(); // read整数,读到magic num
		expanded = in.readBoolean();

		colName = (String) in.readObject();
		tableObjectName = (String) in.readObject();
		cubeTreeRecord = (CubeTreeRecord) userObject;
	}

	/**
	 * 重新设置节点为被折叠状态
	 */
	public void resetFlag() {
		expanded = false;
	}

	/**
	 * 提供给外部调用，复旧数据
	 * 
	 * @param ctr
	 *            CubeTreeRecord
	 */
	public void setCubeTreeRecord(CubeTreeRecord ctr) {
		cubeTreeRecord = ctr;
	}

	/**
	 * 设置该节点是否被展开
	 * 
	 * @param expanded
	 *            boolean
	 * @return boolean
	 */
	public boolean setExpanded(boolean expanded) {
		// Returns false and changes nothing when the node sits at the last displayed layer, e.g.
		// level 3 with three displayed layers. Otherwise it adds or removes this node's key in the
		// config's expanded set; the expanded field is set only by setExpandedState.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getRoot();
		CubeTreeModel ctm = (CubeTreeModel) root.getUserObject();
		BaseConfig config = ctm.getConfig();
		DimensionDefine dd = CubeUtils.getDimensionDefine(config.getDimensionDefine(), colName);
		if (getHierarchyLevel() == dd.listDispPivotLayers().length) {
			// 最后一级时
			return false;
		}
		if (expanded) {
			config.getExpendTreeNode().add(this.getKey());
		} else {
			config.getExpendTreeNode().remove(getKey());
		}
		CubeTreeNode dimRoot = dd.getDimRoot4Analyze();
		// Scans the dimension's analysis tree for nodes holding the very same record object (==);
		// each non-leaf match takes this node's place under its parent and gets its sub nodes
		// loaded.
		Enumeration enums = dimRoot.depthFirstEnumeration();
		while (enums.hasMoreElements()) {
			CubeTreeNode curr = (CubeTreeNode) enums.nextElement();
			if (curr.getCubeTreeRecord() == this.cubeTreeRecord) {
				// 找到记录相同的点，用它取代本节点
				if (!curr.isLeaf()) {
					// 找到该点的父类
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) this.getParent();
					// Inserting at index pushes this node to index + 1, which is why that slot is
					// removed afterwards; insert also detaches curr from its former parent.
					int index = parent.getIndex(this);
					// 将curr插到本节点的位置，而原本在该位置的节点需删除
					parent.insert(curr, index);
					// 对curr进行子节点的预加载
					ctm.loadSubNodes(curr, ctm.getColNames());
					// 删除被取代的节点
					parent.remove(index + 1);
				}
			}
		}
		ctm.refreshMaxExpandLevel();
		return true;
	}

	/**
	 * 设置该节点的展开状态
	 * 
	 * @param expanded
	 *            boolean
	 */
	public void setExpandedState(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * 设置该节点的选中状态
	 * 
	 * @param selectedState
	 *            byte
	 */
	public void setSelectedState(byte selectedState) {
		this.selectedState = selectedState;
	}

	/**
	 * 提供给外部调用，复旧数据
	 * 
	 * @param tableObjectName
	 *            String
	 */
	public void setTableObjectName(String tableObjectName) {
		this.tableObjectName = tableObjectName;
	}

	/**
	 * 设置该节点是否为顶点
	 * 
	 * @param top
	 *            boolean
	 */
	public void setTop(boolean top) {
		this.top = top;
	}

	/**
	 * 设置该节点是否可见
	 * 
	 * @param visible
	 *            boolean
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 将一个节点转换成字符串
	 * 
	 * @return String
	 */
	public String toString() {
		if (cubeTreeRecord == null) {
			// A node without a record shows its column name, otherwise the trimmed rendered record
			// text; top nodes get a suffix that toString4NoTop, and so getKey, leave out.
			return colName + (top ? "(维顶点)" : "");
		} else {
			return AnalyzeUtils.renderValueText(cubeTreeRecord, new HashSet()).trim() + (top ? "(维顶点)" : "");
		}
	}

	/**
	 * 将一个节点转换成字符串
	 * 
	 * @return String
	 */
	public String toString4NoTop() {
		if (cubeTreeRecord == null) {
			return "";
		} else {
			return AnalyzeUtils.renderValueText(cubeTreeRecord, new HashSet()).trim();
		}
	}

	/**
	 * 
	 * @param out
	 *            ObjectOutput
	 * @throws IOException
	 */
	public void write(ObjectOutput out) throws IOException {
		// Field order must stay in step with read and readExternal; adding or moving a field here
		// needs the same change there.
		out.writeBoolean(allowsChildren); // 是否允许子节点
		out.writeObject(children); // 子节点
		// 父节点不是CubeTreeNode时不写入父节点，只写入空值
		if (parent instanceof CubeTreeNode) {
			out.writeObject(parent);
		} else {
			out.writeObject(null);
		}
		out.writeObject(userObject);

		out.writeInt(1); // write整数,写入一个purposing number 1
		out.writeBoolean(expanded);

		out.writeObject(colName);
		out.writeObject(tableObjectName);
	}

	/**
	 * 
	 * @param out
	 *            ObjectOutput
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Same layout as write, so a stream from either method can be read by read or
		// readExternal.
		out.writeBoolean(allowsChildren); // 是否允许子节点
		out.writeObject(children); // 子节点

		// 父节点不是CubeTreeNode时不写入父节点，只写入空值
		if (parent instanceof CubeTreeNode) {
			out.writeObject(parent);
		} else {
			out.writeObject(null);
		}
		out.writeObject(userObject);

		out.writeInt(1); // write整数,写入一个purposing number 1
		out.writeBoolean(expanded);

		out.writeObject(colName);
		out.writeObject(tableObjectName);
	}
}
