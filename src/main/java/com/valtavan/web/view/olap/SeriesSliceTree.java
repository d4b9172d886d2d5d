/*
 * Renders a dimension tree model, built from a chart configuration, as nested HTML tables with
 * expand and collapse connector images. generateHtml writes a style block from the current label
 * settings and then walks the tree depth-first through appendNode. appendNode numbers each node
 * with the instance counter nodeCount and builds the row's left-side indentation from its
 * ancestors. Each node with children gets a div of child rows, toggled by the t_ic script, and a
 * click on a label calls changeInfo. setLabelFace has to be called before generateHtml to affect
 * the style.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.ide.chart.edit.ChartDialog4Olap;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.web.view.DMServlet;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * <p>Title: SeriesSliceTree.java</p>
 *
 * <p>Description:dm生成树形组件</p>
 *
 */
public class SeriesSliceTree {

	/**
	 * The tree model is built at once in the variant chosen by isCate, which also sets the cate_
	 * or enum_ id prefix. Exceptions from building it reach the caller.
	 */
	public SeriesSliceTree(BaseConfig config,boolean isCate,String appRoot,HttpServletRequest req)throws Exception{
		this.config=config;
		this.appRoot=appRoot;
		this.request=req;
		cate=isCate;
		this.dimTreeModel=ChartDialog4Olap.getDimTreeModel4Olap(config,isCate);
	}
	/**
	 * Appends one node and then, recursively, its subtree. leftSide is the connector HTML
	 * inherited from ancestors, and isLastNode decides what this node passes down below it.
	 */
	private void appendNode(TreeNode node,boolean isLastNode,String leftSide,StringBuffer sb){
		CubeTreeNode ctn=null;
		if(node instanceof CubeTreeNode)
			ctn=(CubeTreeNode)node;
		// Pre-order counter: the root is 1 and its first child is 2. Ids depend on nodeCount
		// starting at zero, which holds only for the first generateHtml call on an instance.
		this.nodeCount++;
		String id=String.valueOf(nodeCount);
		String dd="none";
		// Only the root's child container starts visible; every deeper level starts collapsed.
		if(id.equals("1")){
			dd="";
		}
		String type=cate?"cate":"enum";
		id=type+"_"+id;
		sb.append("<table id=_tbl_").append(id).append(" border=0 cellspacing=0 cellpadding=0");
		sb.append("><tr>");
		if(leftSide==null)leftSide="";
		int nc=node.getChildCount();
		// The root gets no connector cell. endsWith("_1") matches only counter 1, because cate_11
		// ends in 11, not _1.
		if(!id.endsWith("_1")){
			sb.append("<td valign=middle nowrap>").append(leftSide);
			// A last child passes a blank image down to its descendants, and its plus image
			// carries nv=2.
			if(isLastNode){//如果是当前级的最后一个子节点
				leftSide=leftSide+"<img src='"+this.getImage(BLANK)+"'>";
				if(nc>0){
					sb.append("<img src='").append(getImage(LASTPLUS)).append("' ");
					sb.append("id=_img_").append(id).append(" nv=2 ");
					sb.append("onClick=\"t_ic( this, $$( '_div_"+id+"' ) )\" >");
				}else{
					sb.append("<img src='").append(getImage(LASTNODE)).append("' ");
					sb.append("id='_img_").append(id).append("'>");
				}
			}else{//不是当前级的最后一个子节点
				// A middle child passes a vertical line down so its later siblings stay joined,
				// and its plus image carries nv=0.
				leftSide=leftSide+"<img src='"+this.getImage(VERTLINE)+"' >";
				if(nc>0){//有孩子
					sb.append("<img src='").append(getImage(PLUS)).append("' ");
					sb.append("id=_img_").append(id).append(" nv=0 ");
					sb.append("onClick=\"t_ic( this, $$( '_div_"+id+"' ) )\" >");
				}else{
					sb.append("<img src='").append(getImage(NODE)).append("' ");
					sb.append("id=_img_").append(id).append(">");
				}
			}
			sb.append("</td>");
		}
		sb.append("<td nowrap class=TU>");
		String img=this.getImage(NODEIMAGE);
		if(id.endsWith("_1")){
		}
		sb.append("<img src='").append(img).append("'></td>");
		String value="";
		if(ctn!=null){
			value=ctn.getName();
		}else{
			value=node.toString();
		}
		sb.append("<td id=_id_").append(id)
		  .append(" nowrap");
		// info joins the column name, record sequence and hierarchy name with <_>, e.g.
		// region<_>3<_>area. A node that is not a CubeTreeNode gives <_><_>.
		String dimName = (ctn==null ? "" : ctn.getColName());
		String seq = "";
		String layerName = "";
		if (ctn!=null && ctn.getCubeTreeRecord()!=null) {
			seq = (ctn.getCubeTreeRecord().getSeq()+"");
			layerName = ctn.getHierarchyName();
		}
		
		String info = dimName+"<_>"+seq+"<_>"+layerName;
		sb.append(" class=L info='" + info + "' onclick='changeInfo(this, true);'>");
		if(!"1".equals(id)){
		}
		//label
		sb.append(value).append("</td>");
		sb.append("</tr></table>");
		// The div id matches the one the plus image toggles. The last child is flagged so the
		// final branch closes the connector line.
		if(nc>0){
			sb.append("<div id=_div_").append(id).append(" style='display:")
			  .append(dd).append("'>");
			for(int i=0;i<nc;i++){
				TreeNode cNode=node.getChildAt(i);
				if(i==nc-1)
					appendNode(cNode,true,leftSide,sb);
				else
					appendNode(cNode,false,leftSide,sb);
			}
			sb.append("</div>");
		}
	}
	/**
	 * 生成含有treeModel的树形组件
	 * @return String
	 */
	public String generateHtml(){
		StringBuffer html=new StringBuffer();
		Logger.debug(OlapMsg.getMessage(request, "olapTreeStart"));
		html.append("<style>.L{cursor:pointer; padding-left: 5px;vertical-align:middle;font-family:")
		.append(this.labelFont).append(";font-size:")
		.append(this.labelSize).append(";color:")
		.append(this.labelColor).append(";text-align:left}.TU{vertical-align:middle;text-align:left}</style>");
		DefaultMutableTreeNode root=(DefaultMutableTreeNode)dimTreeModel.getRoot();
		appendNode(root,false,"",html);
		Logger.debug(OlapMsg.getMessage(request, "olapTreeEnd"));
		return html.toString();
	}
	/**
	 * Builds appRoot + IMAGEPATH + "/" + file name. An id without a case, such as ROOTICON, yields
	 * an empty string.
	 */
	protected String getImage(int id){
		switch(id){
			case NODE:{
				return this.appRoot+IMAGEPATH+"/"+NODE_IMAGE;
			}
			case MINUS:{
				return this.appRoot+IMAGEPATH+"/"+MINUS_IMAGE;
			}
			case PLUS:{
				return this.appRoot+IMAGEPATH+"/"+PLUS_IMAGE;
			}
			case LASTNODE:{
				return this.appRoot+IMAGEPATH+"/"+LAST_NODE_IMAGE;
			}
			case VERTLINE:{
				return this.appRoot+IMAGEPATH+"/"+VERT_LINE_IMAGE;
			}
			case LASTPLUS:{
				return this.appRoot+IMAGEPATH+"/"+LAST_PLUS_IMAGE;
			}
			case LASTMINUS:{
				return this.appRoot+IMAGEPATH+"/"+LAST_MINUS_IMAGE;
			}
			case ROOTNODEIMAGE:{
				return this.appRoot+IMAGEPATH+"/"+ROOT_TREE_NODE_IMAGE;
			}
			case NODEIMAGE:{
				return this.appRoot+IMAGEPATH+"/"+TREE_NODE_IMAGE;
			}
			case LASTNODEIMAGE:{
				return this.appRoot+IMAGEPATH+"/"+LAST_TREE_NODE_IMAGE;
			}
			case BLANK:{
				return this.appRoot+IMAGEPATH+"/"+BLANK_IMAGE;
			}
		}
		return "";
	}
	/**
	 * Returns the current label font, colour or size for a LABEL_ constant, and an empty string
	 * for any other value.
	 */
	protected String getLabelFace(int labelType){
		String out="";
		switch(labelType){
			case LABEL_FONT:{
				out=this.labelFont;break;
			}
			case LABEL_COLOR:{
				out=this.labelColor;
				break;
			}
			case LABEL_SIZE:{
				out=this.labelSize;
				break;
			}
		}
		return out;
	}
	/**
	 * Set once at class load from DMServlet.dmdir. It is public and not final, so a change affects
	 * every instance.
	 */
	public static String IMAGEPATH=DMServlet.dmdir+"/images";
	private final static String NODE_IMAGE="node.gif";
	private final static String TREE_NODE_IMAGE="treenode.gif";
	private final static String LAST_TREE_NODE_IMAGE="lasttreenode.gif";
	private final static String ROOT_TREE_NODE_IMAGE="roottreenode.gif";
	private final static String LAST_NODE_IMAGE="lastnode.gif";
	private final static String VERT_LINE_IMAGE="vertline.gif";
	private final static String PLUS_IMAGE="plus.gif";
	private final static String MINUS_IMAGE="minus.gif";
	private final static String LAST_PLUS_IMAGE="lastplus.gif";
	private final static String LAST_MINUS_IMAGE="lastminus.gif";
	private final static String BLANK_IMAGE="blank.gif";
	/**
	 * Image ids accepted by getImage.
	 */
	protected final static int NODE=1;
	protected final static int MINUS=2;
	protected final static int PLUS=3;
	protected final static int VERTLINE=4;
	protected final static int LASTNODE=5;
	protected final static int BLANK=6;
	protected final static int LASTPLUS=7;
	protected final static int LASTMINUS=8;
	protected final static int ROOTICON=9;
	protected final static int NODEIMAGE=10;
	protected final static int LASTNODEIMAGE=11;
	protected final static int ROOTNODEIMAGE=12;
	protected final static int LABEL_FONT=1;
	protected final static int LABEL_SIZE=2;
	protected final static int LABEL_COLOR=3;
	private String appRoot;
	private DefaultTreeModel dimTreeModel;
	private int nodeCount=0;
	protected boolean inNS;
	private BaseConfig config;
	private HttpServletRequest request;
	private boolean cate;
	/**
	 * Defaults written into the style block unless setLabelFace replaces them.
	 */
	private String labelColor="#000000";
	private String labelFont="宋体";
	private String labelSize="12px";
	private boolean isNotBlank(String s){
		if(s==null)return false;
		if(s.trim().length()==0)return false;
		return true;
	}
	public void setInNS(boolean b){this.inNS=b;}
	/**
	 * A null or whitespace-only argument keeps the previous value, so a caller can change one
	 * property and pass null for the others.
	 */
	public void setLabelFace(String font,String color,String size){
		if(isNotBlank(font))this.labelFont=font;
		if(isNotBlank(color))this.labelColor=color;
		if(isNotBlank(size))this.labelSize=size;
	}
}
