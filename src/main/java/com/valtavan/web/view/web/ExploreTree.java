/*
 * Builds a navigation tree whose groups list the file names found in the configured prompt, OLAP
 * and list directories (matched by the extensions .paj, .maj and .dwx) and the matrices collected
 * by DialogMatrixDefine.listMtxs, then renders the tree as nested HTML tables. The constructor
 * takes the base URL from the request and fills the tree; generateHtml hands each group to
 * ExploreTreeNode.generateHtml. That method calls back into getImage and getLabelFace and advances
 * the shared currNodeId counter. Call setLabelFace before generateHtml, since the style block and
 * every row read the label settings at render time.
 */
package com.valtavan.web.view.web;

import com.valtavan.dm.Env;
import com.valtavan.ide.olap.dialog.DialogMatrixDefine;
import com.valtavan.web.view.DMServlet;

import java.io.File;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ExploreTree {
	public static String IMAGEPATH = DMServlet.dmdir+"/images";
	private static final String NODE_BLANK_IMAGE = "node_blank.gif";
	private static final String VERTLINE_BLANK_IMAGE = "vertline_blank.gif";
	private static final String LASTNODE_BLANK_IMAGE = "lastnode_blank.gif";
	private static final String BLANK_IMAGE="blank.gif";
	
	private static final String PLUS_BLANK_IMAGE = "plus_blank.gif";
	private static final String MINUS_BLANK_IMAGE = "minus_blank.gif";
	private static final String LASTPLUS_BLANK_IMAGE = "lastplus_blank.gif";
	private static final String LASTMINUS_BLANK_IMAGE = "lastminus_blank.gif";
	
	private static final String TREENODE_OPEN_IMAGE = "treenode_open.gif";
	private static final String TREENODE_CLOSE_IMAGE = "treenode_close.gif";
	private static final String LASTTREENODE_IMAGE = "lasttreenode.gif";
	private static final String ROOTTREENODE_IMAGE = "roottreenode.gif";
	
	/**
	 * Image codes for getImage. They only have to match its switch cases, and a code with no case
	 * yields an empty src.
	 */
	protected static final int NODE=1;
    protected static final int MINUS=2;
    protected static final int PLUS=3;
    protected static final int VERTLINE=4;
    protected static final int LASTNODE=5;
    protected static final int BLANK=6;
    protected static final int LASTPLUS=7;
    protected static final int LASTMINUS=8;
    protected static final int ROOTICON=9;
    
    protected static final int NODEIMAGE_OPEN=10;
    protected static final int NODEIMAGE_CLOSE=13;
    protected static final int LASTNODEIMAGE=11;
    protected static final int ROOTNODEIMAGE=12;
    
    /**
     * Keys that getLabelFace maps to the current font, size and color.
     */
    protected static final int LABEL_FONT=1;
    protected static final int LABEL_SIZE=2;
    protected static final int LABEL_COLOR=3;
	
	/**
	 * Defaults that setLabelFace replaces only when it is given a non-blank value.
	 */
	private String labelColor = "#000000";
	private String labelFont = "宋体";
	private String labelSize = "12px";
	
	/**
	 * Each rendered node takes the current value and increments it, so ids run in pre-order across
	 * all groups. It is never reset, so a second generateHtml call continues numbering from where
	 * the first stopped.
	 */
	protected int currNodeId = 0;
	private String baseUrl;
	protected boolean inNS;
	/**
	 * A node at level L starts expanded when expandLevel > L. With 1, the level-0 groups show
	 * their children and deeper levels start hidden.
	 */
	int expandLevel = 1;
	
	private ExploreTreeNode rootNode;
	private ExploreTreeNode unusedNode1;
	private ExploreTreeNode unusedNode2;
	private ExploreTreeNode unusedNode3;
	
	private ExploreTreeNode olapNode;
	private ExploreTreeNode dataNode;
	private ExploreTreeNode matrixNode;
	private ExploreTreeNode listNode;
	
	public ExploreTree(HttpServletRequest request) throws Exception {
		this.baseUrl = request.getScheme()+"://"+request.getServerName()+":"+
		request.getServerPort()+request.getContextPath();
	
		// Collects the four groups, but generateHtml renders each group directly, so no row is
		// emitted for this node.
		rootNode = new ExploreTreeNode(ExploreTreeNode.TYPE_PARAM,"root");
		
		dataNode = new ExploreTreeNode(ExploreTreeNode.TYPE_GROUP, "数据透视");
	    rootNode.addChild(dataNode);
		
		// Only direct entries are scanned, and the extension test ignores case, so "Sales.PAJ" is
		// included. Children follow the order returned by listFiles, which is not sorted.
		File home = new File(DMServlet.promptHome);
		File[]files;
		String fileName;
		File f;
		if (home.exists() && home.isDirectory()){
			files = home.listFiles();
			for (int i=0;i<files.length;i++){
				f = files[i];
				fileName = f.getName();
				if (fileName.toLowerCase().endsWith(".paj")) {
					ExploreTreeNode node = new ExploreTreeNode(
							ExploreTreeNode.TYPE_GROUP_SUB,fileName);
					dataNode.addChild(node);
				}
			}
		}
		
		olapNode = new ExploreTreeNode(ExploreTreeNode.TYPE_OLAP, "交叉分析");
	    rootNode.addChild(olapNode);

		// Same scan as above, applied to the OLAP directory and the .maj suffix.
		home = new File(DMServlet.olapHome);
		if (home.exists() && home.isDirectory()){
			files = home.listFiles();
			for (int i=0;i<files.length;i++){
				f = files[i];
				fileName = f.getName();
				if (fileName.toLowerCase().endsWith(".maj")) {
					ExploreTreeNode node = new ExploreTreeNode(
							ExploreTreeNode.TYPE_OLAP_SUB,fileName);
					olapNode.addChild(node);
				}
			}
		}
		
		listNode = new ExploreTreeNode(ExploreTreeNode.TYPE_LIST, "列表");
	    rootNode.addChild(listNode);

		// Same scan as above, applied to the list directory and the .dwx suffix.
		home = new File(DMServlet.listHome);
		if (home.exists() && home.isDirectory()){
			files = home.listFiles();
			for (int i=0;i<files.length;i++){
				f = files[i];
				fileName = f.getName();
				if (fileName.toLowerCase().endsWith(".dwx")) {
					ExploreTreeNode node = new ExploreTreeNode(
							ExploreTreeNode.TYPE_LIST_SUB,fileName);
					listNode.addChild(node);
				}
			}
		}

		matrixNode = new ExploreTreeNode(ExploreTreeNode.TYPE_MATRIX, "矩阵文件");
	    rootNode.addChild(matrixNode);

	    // If the main path does not exist, the vector stays empty and the matrix group has no
	    // children, so it renders as a leaf.
	    f = new File(Env.getMainPath());
	    Vector mtxs = new Vector();
	    if (f.exists()) {
	    	DialogMatrixDefine.listMtxs(f, mtxs,"");
	    }
	    for (int i=0; i<mtxs.size(); i++) {
	    	ExploreTreeNode node = new ExploreTreeNode(
	    			ExploreTreeNode.TYPE_MATRIX_SUB,mtxs.get(i).toString());
	    	matrixNode.addChild(node);
	    }
	}
	
	/**
	 * Returns false for null and for strings made only of whitespace, such as "  ".
	 */
	private boolean isNotBlank(String str){
		if (str==null) return false;
		if (str.trim().length() == 0) return false;
		return true;
	}
	
	/**
	 * Returns a style block, then the four group trees in fixed order, then a script that starts
	 * the client-side tree.
	 */
	public String generateHtml(){
		StringBuffer sb = new StringBuffer();
		
		sb.append(
				"<style>" +
				".L{cursor:default; padding-left: 5px;vertical-align:middle;" +
				"font-family:"+this.labelFont+";font-size:"+this.labelSize +
				";color:"+this.labelColor+";text-align:left}" +
				".TU{vertical-align:middle;text-align:left}" +
				"</style>"
		);
		
	    // Every group renders at level 0 with no prefix. Only the matrix group is drawn as last,
	    // so it alone gets the last-branch connector images.
	    this.dataNode.generateHtml(this, false, "", sb, 0);
	    this.olapNode.generateHtml(this, false, "", sb, 0);
	    this.listNode.generateHtml(this, false, "", sb, 0);
	    this.matrixNode.generateHtml(this, true, "", sb, 0);
		
		sb.append("<script>");
		// The try/catch keeps a page that lacks an initTree function from raising a script error.
		sb.append("try{initTree();}catch(e){}");
		sb.append("</script>");
		return sb.toString();
	}
	
	/**
	 * Every case builds baseUrl + IMAGEPATH + "/" + file name, so the result is an absolute URL.
	 */
	protected String getImage(int image){
        String imageToUse = "";
        switch (image) {
            case MINUS:
                imageToUse = this.baseUrl + IMAGEPATH+"/"+ MINUS_BLANK_IMAGE;
                break;
            case PLUS:
                imageToUse = this.baseUrl + IMAGEPATH+"/"+ PLUS_BLANK_IMAGE;
                break;
            case LASTMINUS:
                imageToUse = this.baseUrl + IMAGEPATH+"/"+ LASTMINUS_BLANK_IMAGE;
                break;
            case LASTPLUS:
                imageToUse = this.baseUrl + IMAGEPATH+"/" + LASTPLUS_BLANK_IMAGE;
                break;
            case VERTLINE:
                imageToUse = this.baseUrl + IMAGEPATH+"/" + VERTLINE_BLANK_IMAGE;
                break;
            case NODE:
                imageToUse = this.baseUrl + IMAGEPATH+"/" + NODE_BLANK_IMAGE;
                break;
            case LASTNODE:
                imageToUse = this.baseUrl + IMAGEPATH+"/" + LASTNODE_BLANK_IMAGE;
                break;
            case BLANK:
                imageToUse = this.baseUrl + IMAGEPATH+"/" + BLANK_IMAGE;
                break;
             
            case NODEIMAGE_OPEN:
            	imageToUse = this.baseUrl +IMAGEPATH+"/" + TREENODE_OPEN_IMAGE;
                break;
            case LASTNODEIMAGE:
            	imageToUse = this.baseUrl +IMAGEPATH+"/" + LASTTREENODE_IMAGE;
                break;
            case ROOTNODEIMAGE:
            	imageToUse = this.baseUrl +IMAGEPATH+"/" + ROOTTREENODE_IMAGE;
                break;
            case NODEIMAGE_CLOSE:
            	imageToUse = this.baseUrl +IMAGEPATH+"/" + TREENODE_CLOSE_IMAGE;
                break;
                
            default:
                break;
        }
        return imageToUse;
	}
	
	/**
	 * Returns an empty string for any key other than the three LABEL_ codes.
	 */
	protected String getLabelFace(int style){
		String font = "";
		switch(style){
			case LABEL_FONT:
				font = this.labelFont;
				break;
			case LABEL_SIZE:
				font = this.labelSize;
				break;
			case LABEL_COLOR:
				font = this.labelColor;
				break;
			default:
				break;
		}
		return font;
	}

	public void setInNS(boolean inNS) {
		this.inNS = inNS;
	}

	/**
	 * Note the argument order: font, color, size. A null or whitespace-only argument keeps the
	 * current value.
	 */
	public void setLabelFace(String labelFont, String labelColor, String labelSize){
		if (isNotBlank(labelFont))
			this.labelFont = labelFont;
		if (isNotBlank(labelColor))
			this.labelColor = labelColor;
		if (isNotBlank(labelSize))
			this.labelSize = labelSize;
	}
}
