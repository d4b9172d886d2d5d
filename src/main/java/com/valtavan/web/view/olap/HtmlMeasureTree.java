/*
 * Renders a measure tree, held in a DefaultTreeModel, as HTML in two forms. generateHtml writes a
 * style block and then one table per node, depth first, with connector images, expand icons and
 * checkboxes. generateHtml4JsTree writes nested ul/li lists with checked-state classes instead.
 * Both number nodes from the shared nodeCount field and treat node 1 as the root, which gets a
 * fixed caption and no checkbox. nodeCount is never reset, so a second rendering continues the
 * numbering and has no node 1.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.olap.model.AnalyzeValue;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.MeasureTreeNode;
import com.valtavan.web.view.DMServlet;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * 测度树
 */
public class HtmlMeasureTree {

    private String appRoot;
    /**
     * 名称的字体
     */
    private String labelFont = "宋体";
    private String labelSize = "12px";
    /**
     * 名称的颜色
     */
    private String labelColor = "#000000";

    /**
     * Image selectors for getImage and label selectors for getLabelFace; the two groups reuse 1 to
     * 3, so each value has meaning only in its own method.
     */
    protected static final int NODE = 1, MINUS = 2, PLUS = 3, VERTLINE = 4, LASTNODE = 5, BLANK = 6, LASTPLUS = 7,
                                    LASTMINUS = 8, ROOTICON = 9, NODEIMAGE = 10,LASTNODEIMAGE = 11,ROOTNODEIMAGE = 12,
                                    LABEL_FONT = 1, LABEL_SIZE = 2, LABEL_COLOR = 3;

    protected boolean inNS;
    /**
     * Incremented before each node is written, so the first node rendered gets id 1.
     */
    private int nodeCount=0 ;

    /**
     * Image URLs are appRoot, this path, a slash and a file name; the field is public and
     * non-final, so reassigning it changes every later URL.
     */
    public static String IMAGEPATH = DMServlet.dmdir+"/images";
    private static final String NODE_GIF = "node.gif", TREE_NODE_GIF = "treenode.gif", VERTLINE_GIF = "vertline.gif",
                                       LAST_NODE_GIF = "lastnode.gif", LAST_TREE_NODE_GIF = "lasttreenode.gif",
                                       MINUS_GIF = "minus.gif", PLUS_GIF = "plus.gif", BLANK_GIF = "blank.gif",
                                       LAST_PLUS_GIF = "lastplus.gif", LAST_MINUS_GIF = "lastminus.gif",
                                       ROOT_TREE_NODE_GIF = "roottreenode.gif";

      private HttpServletRequest request;

     private DefaultTreeModel treeModel;

    public HtmlMeasureTree(BaseConfig config,String oldName,boolean isLayer,String appRoot, HttpServletRequest request_)throws Exception{
    }

    /**
     * Both render methods cast the root to DefaultMutableTreeNode, so the model's root must be
     * one.
     */
    public HtmlMeasureTree(String appRoot, HttpServletRequest request,DefaultTreeModel treeModel) throws Exception {
        this.appRoot=appRoot;
        this.request = request;
       this.treeModel =treeModel;
    }

    /**
     * Writes one node as a one-row table, then its children inside a div, passing islast true only
     * for the last child. prefix gains one image per ancestor level: a blank below a last child, a
     * vertical line below the others. For example, a node under a non-last child of the root's
     * last child gets blank then line.
     */
    private void appendTreeNode(TreeNode treeNode, boolean islast, String prefix, StringBuffer out) {
        TreeNode treeNode1=null;
        MeasureTreeNode treeNodeValue=null;
        if(treeNode instanceof MeasureTreeNode)
            treeNodeValue = (MeasureTreeNode)treeNode;
        nodeCount++;
        String id = String.valueOf(nodeCount);
        String display = "none";
        // Only the root's child container starts visible; every deeper div starts hidden.
        if(id.equals("1"))
             display = "";

        out.append("<table id=_m_tbl_").append(id).append(" border=0 cellspacing=0 cellpadding=0");
        out.append("><tr>");

        if(prefix==null)
            prefix="";
        int childCount = treeNode.getChildCount();

        // The root gets no connector cell, and its islast has no effect. Other nodes get their
        // prefix, then an expander image that calls _mt_ic with the node's div if they have
        // children, or a branch image if not.
        if(!id.equals("1")){
            out.append("<td valign=middle nowrap>").append(prefix);
        if (islast) {
            prefix = prefix + "<img src='" + getImage(BLANK) + "'>";
            if(childCount>0){
                out.append("<img src='" + getImage(LASTPLUS) + "' ");
                out.append("id=_m_img_").append(id)
                        .append(" nv=2 ");
                out.append("onClick=\"_mt_ic( this, dojo.byId( '_m_div_"+id+"' ) )\" >");
            }else{
                out.append("<img src='" + getImage(LASTNODE) + "' ");
                out.append("id='_m_img_" + id + "'>");
            }
        } else {
            prefix = prefix + "<img src='" + getImage(VERTLINE) + "' >";
            if(childCount>0){
                out.append("<img src='" + getImage(PLUS) + "' ");
                out.append("id=_m_img_").append(id)
                        .append(" nv=0 ");
                out.append("onClick=\"_mt_ic( this, dojo.byId( '_m_div_"+id+"' ) )\" >");
            }else{
                out.append("<img src='" + getImage(NODE) + "' ");
                out.append("id=_m_img_").append(id).append(">");
            }
        }
        out.append("</td>");
        }
        out.append("<td nowrap class=TU>");
        String image = getImage(NODEIMAGE);
        if(id.equals("1"))
            image = getImage(ROOTNODEIMAGE);
        // The leaf test comes after the root test, so a root without children shows the leaf icon.
        if(childCount==0)
            image = getImage(LASTNODEIMAGE);
        out.append("<img src='"+image+"'>");
        out.append("</td>");

        String mName ="";
        if(id.equals("1")){
            mName="选择测度";
        }else{
            treeNode1 = treeNode;
            // Every node except the root is cast to MeasureTreeNode.
            mName =((MeasureTreeNode)treeNode1).getName();
        }

        out.append("<td id=_m_id_").append(id).append(" nowrap");
        out.append(" class=L >");

        if(!"1".equals(id)){
            out.append("<input type=checkbox onclick=\"_mt_chk( this )\" id=_mchk_"+id+"");
            // Checkbox value: 1 selected, 2 don't-care, 0 otherwise.
            byte bState = ((MeasureTreeNode)treeNode1).getSelectedState();
            if(bState==MeasureTreeNode.SELECTED)
                out.append(" value=1");
            else if(bState==MeasureTreeNode.DONT_CARE)
                out.append(" value=2");
            else
                out.append(" value=0");
        out.append("><span>");
        }
        out.append(mName).append("&nbsp;&nbsp;").append("</span></td>");

        out.append("</tr></table>");

        if (childCount > 0) {
            out.append("<div id=_m_div_").append(id).append(" style='display:").append(display).append("'>");

            // Children are rendered in order, and the last index picks the last-child images.
            for (int i = 0; i < childCount; i++) {
                TreeNode childNode = treeNode.getChildAt(i);
                if (i == childCount- 1)
                    appendTreeNode(childNode, true, prefix, out);
                else
                    appendTreeNode(childNode,false, prefix, out);
            }

            out.append("</div>");
        }
    }

    /**
     * Logs start and end messages around rendering. Label font, size and colour enter output only
     * through the style block written here.
     */
    public String generateHtml() {
        StringBuffer out = new StringBuffer();
        Logger.debug(OlapMsg.getMessage(request,"olapTreeStart"));
        out.append(new StringBuffer().append("<style>.L{cursor:default; padding-left: 5px;vertical-align:middle;font-family:").append(labelFont).append(
                      ";font-size:").append(labelSize).append(
                      ";color:").append(labelColor).append(";text-align:left}.TU{vertical-align:middle;text-align:left}</style>").toString());
        DefaultMutableTreeNode top=(DefaultMutableTreeNode)treeModel.getRoot();
        appendTreeNode(top,false, "", out);
        Logger.debug(OlapMsg.getMessage(request,"olapTreeEnd"));
        return out.toString();
    }

    /**
     * Writes one node as an li. If its user object is a non-base AnalyzeValue, that value's
     * toString goes into a def attribute. Nodes without an AnalyzeValue get the open class.
     * Non-root links get a checked, undetermined or unchecked class followed by an ins element.
     */
    private void appendJsTreeNode(TreeNode treeNode, StringBuffer out){
        TreeNode treeNode1=null;
        MeasureTreeNode treeNodeValue=null;
        if(treeNode instanceof MeasureTreeNode)
            treeNodeValue = (MeasureTreeNode)treeNode;
        nodeCount++;
        String id = String.valueOf(nodeCount);
        String display = "none";
        if(id.equals("1"))
             display = "";

        out.append("<li id=_m_tbl_").append(id);

        if(treeNodeValue!=null){
            Object obj = treeNodeValue.getUserObject();
            if(obj!=null&&obj instanceof AnalyzeValue){
                AnalyzeValue mv = (AnalyzeValue)obj;
                if(mv.getType()!=AnalyzeValue.TYPE_BASE){
                    out.append(" def='"+mv.toString()+"'");
                }
            }
        }

        if(treeNodeValue==null||treeNodeValue.getUserObject()==null||!(treeNodeValue.getUserObject() instanceof AnalyzeValue))
            out.append(" class='open'");

        out.append(">");


        int childCount = treeNode.getChildCount();


        out.append("<a href='#'");

        if(!"1".equals(id)){
            // Non-root nodes are cast to MeasureTreeNode, so another node type throws
            // ClassCastException.
            byte bState = ((MeasureTreeNode)treeNode).getSelectedState();
            if(bState==MeasureTreeNode.SELECTED)
                out.append(" class='checked'>");
            else if(bState==MeasureTreeNode.DONT_CARE)
                out.append(" class='undetermined'>");
            else
                out.append(" class='unchecked'>");
            out.append("<ins>&nbsp;</ins>");
        }else
            out.append(">");

        String mName ="";
        if(id.equals("1")){
            mName="选择测度";
        }else{
            treeNode1 = treeNode;
            mName =((MeasureTreeNode)treeNode1).getName();
        }
            out.append(mName);

        out.append("</a>");

        if (childCount > 0) {
            out.append("<ul id=_m_div_").append(id).append(">");

            for (int i = 0; i < childCount; i++) {
                TreeNode childNode = treeNode.getChildAt(i);
                appendJsTreeNode(childNode, out);
            }

            out.append("</ul>");
        }

        out.append("</li>");
    }

    /**
     * Wraps the node list in an outer ul and shares nodeCount with generateHtml, so it does not
     * number from 1 again on the same instance.
     */
    public  String generateHtml4JsTree(){
        StringBuffer out = new StringBuffer();
        DefaultMutableTreeNode top=(DefaultMutableTreeNode)treeModel.getRoot();
        out.append("<ul>");
        appendJsTreeNode(top, out);
        out.append("</ul>");
        return out.toString();
    }

    /**
     * Each case joins appRoot, IMAGEPATH and a file name; ROOTICON and unknown selectors give an
     * empty string.
     */
    protected String getImage(int imageIndex) {
        switch (imageIndex) {
        case NODE:
            return appRoot+ IMAGEPATH + "/"+NODE_GIF;

        case VERTLINE:
            return appRoot+ IMAGEPATH + "/"+VERTLINE_GIF;

        case MINUS:
            return appRoot+ IMAGEPATH + "/"+MINUS_GIF;

        case PLUS:
            return appRoot+ IMAGEPATH + "/"+PLUS_GIF;

        case LASTNODE:
            return appRoot+ IMAGEPATH + "/"+LAST_NODE_GIF;

        case BLANK:
            return appRoot+ IMAGEPATH + "/"+BLANK_GIF;

        case LASTPLUS:
            return appRoot+ IMAGEPATH + "/"+LAST_PLUS_GIF;

        case LASTMINUS:
            return appRoot+ IMAGEPATH + "/"+LAST_MINUS_GIF;

        case NODEIMAGE:
            return appRoot + IMAGEPATH + "/"+TREE_NODE_GIF;

        case LASTNODEIMAGE:
            return appRoot + IMAGEPATH + "/"+LAST_TREE_NODE_GIF;

        case ROOTNODEIMAGE:
            return appRoot + IMAGEPATH + "/"+ROOT_TREE_NODE_GIF;
        }

        return "";
    }

    /**
     * Unknown selectors give an empty string.
     */
    protected String getLabelFace(int imageIndex) {
        switch (imageIndex) {
        case LABEL_FONT:
            return labelFont;

        case LABEL_SIZE:
            return labelSize;

        case LABEL_COLOR:
            return labelColor;
        }

        return "";
    }

    /**
     * True only for non-null text that still has characters after trim.
     */
    private boolean hasText(String str) {
        if (str == null) {
            return false;
        }

        if (str.trim().length() == 0) {
            return false;
        }

        return true;
    }


    public void setInNS(boolean flag) {
        inNS = flag;
    }

    /**
     * Null or blank arguments keep the current value, so one setting can change on its own; note
     * the order is font, colour, size.
     */
    public void setLabelFace(String font, String color, String size) {
        if (hasText(font)) {
            labelFont = font;
        }

        if (hasText(color)) {
            labelColor = color;
        }

        if (hasText(size)) {
            labelSize = size;
        }
    }
}
