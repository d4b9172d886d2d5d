/*
 * A tree node with a type, a display label, an id and an ordered child list with parent links.
 * generateHtml renders the node and then its subtree recursively. Each node becomes a one-row
 * table holding the inherited prefix images, a connector image, a type icon and a label cell.
 * Children go inside a div whose visibility the client-side et_t_ic toggles. The parentDesc string
 * grows by one image per level: a blank under a last child and a vertical line otherwise. This
 * lets descendants draw a continuing line only beneath ancestors that still have later siblings.
 */
package com.valtavan.web.view.web;

import java.util.ArrayList;

public class ExploreTreeNode {
	/**
	 * Codes emitted as the label cell's type attribute. Rendering only separates group types
	 * (closed icon), TYPE_DATA_SUB (open icon) and every other type (last-node icon).
	 */
	public static final int TYPE_PARAM = 1;
	public static final int TYPE_PARAM_SUB = 2;
	public static final int TYPE_CONSTANT = 3;
	public static final int TYPE_CONSTANT_SUB = 4;
	public static final int TYPE_DATA = 5;
	public static final int TYPE_DATA_SUB = 6;
	public static final int TYPE_DATA_SUB_SERIES = 7;
	public static final int TYPE_OLAP = 8;
	public static final int TYPE_OLAP_SUB = 9;
	public static final int TYPE_LIST = 14;
	public static final int TYPE_LIST_SUB = 15;
	public static final int TYPE_GROUP = 10;
	public static final int TYPE_GROUP_SUB = 11;
	public static final int TYPE_MATRIX = 12;
	public static final int TYPE_MATRIX_SUB = 13;
	private int nodeType;
	private String label;
	private String nodeId;
	/**
	 * Insertion order is render order, and the last element gets the last-branch connectors.
	 */
	private ArrayList children = new ArrayList();
	protected ExploreTreeNode pNode;//父节点
	
	/**
	 * nodeType -- 类型
	 * label -- 显示标签，同时作为节点标识
	 */
	public ExploreTreeNode(int nodeType,String label){
		// The label doubles as the id written to the nodeId attribute.
		this.nodeType = nodeType;
		this.label = label;
		this.nodeId = label;
	}
	
	/**
	 * nodeType -- 类型
	 * label -- 显示标签
	 * name -- 节点标识
	 */
	public ExploreTreeNode(int nodeType,String label,String name){
		this.nodeType = nodeType;
		this.label = label;
		this.nodeId = name;
	}

	/**
	 * Sets the parent link but does not detach the child from an earlier parent. Adding the same
	 * node twice renders it twice.
	 */
	protected void addChild(ExploreTreeNode child){
		children.add(child);
		child.pNode = this;
	};
	
	/**
	 * For example, with expandLevel 1 a node at level 0 gets an empty display value (shown). Its
	 * children at level 1 get "none" and start collapsed.
	 */
	protected void generateHtml(ExploreTree etree,boolean isLast,String parentDesc,StringBuffer sb,int level){
		String divDisplay = "none";
		if(etree.expandLevel > level){
			divDisplay = "";
		}
		
		String fontface = etree.getLabelFace(ExploreTree.LABEL_FONT);
		String fontSize = etree.getLabelFace(ExploreTree.LABEL_SIZE);
		String fontColor = etree.getLabelFace(ExploreTree.LABEL_COLOR);
		
		// Post-increment, so this node's number is taken before any child's number.
		int nodeId = etree.currNodeId ++; 
		sb.append("<table id=_tbl_"+nodeId+" border=0 cellspacing=0 cellpadding=0");
		sb.append(" style='font-size:"+fontSize+"; font-family:"+fontface+"; color:"+fontColor+"' " );
		sb.append("><tr>");
		String headstr = "";
		if(parentDesc==null){
			parentDesc="";
		}

		// The prefix for this row is captured here, before parentDesc is extended for the children
		// below.
		headstr = parentDesc;
		int childcount = this.getChildCount();
		sb.append("<td valign=middle nowrap>");
		sb.append(headstr);
		if(isLast) {
			// This extension only affects descendants. The BLANK image sits beneath a last child
			// because no later sibling needs a connecting line.
			parentDesc = parentDesc+ "<img src='" + etree.getImage(ExploreTree.BLANK)+"'>";
			if(childcount > 0) {
				String img = etree.getImage(ExploreTree.LASTPLUS);
				String nodeVal = "2";
				if(etree.expandLevel>level) {
					img = etree.getImage(ExploreTree.LASTMINUS);
					nodeVal = "3";
				}

				sb.append( "<img src='" + img +"' border=noborder ");
				// nodevalue records which connector was drawn: 0 PLUS, 1 MINUS, 2 LASTPLUS, 3
				// LASTMINUS. The last-branch pair (2/3) is chosen here.
				sb.append("id=_img_"+nodeId+" nodevalue="+nodeVal);
				// The click handler passes this image and the div with the same number. That div
				// is emitted only when there are children, which matches this branch.
				sb.append(" onClick=\"et_t_ic( this, document.getElementById('_div_' + "+nodeId+") )\" >");
			} else {
				sb.append( "<img src='" + etree.getImage(ExploreTree.LASTNODE)+"' ");
				sb.append("id='_img_"+nodeId+"'>");
			}
		} else {
			parentDesc = parentDesc+"<img src='" + etree.getImage(ExploreTree.VERTLINE)+"' >";
			if(childcount > 0) {
				String img = etree.getImage(ExploreTree.PLUS);
				String nodeVal = "0";
				if(etree.expandLevel>level) {
					img = etree.getImage(ExploreTree.MINUS);
					nodeVal = "1";
				}

				sb.append("<img src='" + img+"' border=noborder ");
				sb.append("id=_img_"+nodeId+" nodevalue="+nodeVal);
				sb.append(" onClick=\"et_t_ic( this, document.getElementById('_div_' + "+nodeId+") )\" >");
			} else {
				sb.append( "<img src='" + etree.getImage(ExploreTree.NODE)+"' ");
				sb.append("id=_img_"+nodeId+">");
			}
		}
		sb.append("</td>");
		sb.append("<td valign=middle align=left nowrap>");
		
		// Defaults to the last-node icon. Group-like types get the closed icon and TYPE_DATA_SUB
		// gets the open icon.
		String nodeIcon = etree.getImage(ExploreTree.LASTNODEIMAGE);
		if(this.nodeType == TYPE_PARAM || this.nodeType == TYPE_CONSTANT || this.nodeType == TYPE_DATA ||
				this.nodeType == TYPE_OLAP || this.nodeType == TYPE_LIST || this.nodeType == TYPE_GROUP ||
				this.nodeType == TYPE_MATRIX){
			nodeIcon = etree.getImage(ExploreTree.NODEIMAGE_CLOSE);
		} else if (this.nodeType ==  ExploreTreeNode.TYPE_DATA_SUB) {
			nodeIcon = etree.getImage(ExploreTree.NODEIMAGE_OPEN);
		}
		
		sb.append( "<img src='" + nodeIcon+"' border=noborder id=_img2_"+nodeId+" ></td>");
		
		sb.append("<td id='id_"+nodeId+"' nodeId='"+this.nodeId+"' type=\"" + nodeType + "\"");
		sb.append(" valign=middle align=left nowrap");
		sb.append(" class='treeLabel' style='padding-left: 5px'>");
		sb.append(label + "</td>");
		sb.append("</tr></table>");
		childcount = this.getChildCount();
		if(childcount>0) {
			sb.append("<div id='_div_"+nodeId+"' style='display:"+divDisplay+"'>");
			ExploreTreeNode[] children = this.getChildren();
			for(int i=0;i<childcount;i++) {
				// Only the final child gets isLast true, which selects the LAST connector images
				// and the blank prefix for its own descendants.
				if(i==childcount-1) {
					children[i].generateHtml(etree,true,parentDesc, sb, level + 1);
				} else {
					children[i].generateHtml(etree,false,parentDesc, sb, level + 1);
				}
			}

 			sb.append("</div>");
		}
	}
	
	protected int getChildCount(){
		return children.size();
	}
	
   /**
    * Copies the children into a new array, so callers see a snapshot and cannot alter the list
    * itself.
    */
   protected ExploreTreeNode[] getChildren(){
	   ExploreTreeNode[] nodes = new ExploreTreeNode[children.size()];
	   for(int i=0;i<nodes.length;i++) {
		   nodes[i] = (ExploreTreeNode)children.get(i);
	   }
	   return nodes;
    }
}
