/*
 * Renders a DefaultTreeModel of cube dimension members as HTML in one of two forms: generateHtml
 * draws nested tables with connector images, expand icons and checkboxes, and generateHtml4JsTree
 * draws nested ul/li lists whose classes carry each node's checked state. Both walk the tree depth
 * first from the root and number nodes with the shared nodeCount field, so the root gets ID 1 and
 * is handled apart: it shows title text and has no checkbox or selection state. nodeCount only
 * grows, so one instance should render once; on a second call the root no longer gets ID 1.
 * Non-root nodes are cast to CubeTreeNode.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.web.view.DMServlet;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * 对去掉切片的树进行描画
 */
public class HtmlSliceTree
{
	/**
	 * Prefix placed before IMAGEPATH in every image URL built by getImage.
	 */
	private String appPath;

	private static final String BLANK_GIF = "blank.gif";

	/**
	 * Shared by drawNode and drawJsNode to give preorder IDs: root 1, its first child 2, that
	 * child's first child 3.
	 */
	private int nodeCount = 0;

	/**
	 * 是否在嵌套中
	 */
	protected boolean inNS = false;

	/**
	 * Label defaults written into the .L style rule; setLabelFace replaces them only with
	 * non-blank values.
	 */
	private String labelColor = "#000000";

	private String labelFace = "宋体";

	private String labelSize = "12px";

	private static final String LAST_MINUS_GIF = "lastminus.gif";

	private static final String LAST_NODE_GIF = "lastnode.gif";

	private static final String LAST_TREE_NODE_GIF = "lasttreenode.gif";

	private static final String LAST_PLUS_GIF = "lastplus.gif";

	private static final String MINUS_GIF = "minus.gif";

	private DefaultTreeModel treeModel;

	private static final String NODE_GIF = "node.gif";

	private static final String TREE_NODE_GIF = "treenode.gif";

	private static final String PLUS_GIF = "plus.gif";

	/**
	 * image index lables
	 */
	protected final static int NODE = 1;

	protected final static int MINUS = 2;

	protected final static int PLUS = 3;

	protected final static int VERTLINE = 4;

	protected final static int LASTNODE = 5;

	protected final static int BLANK = 6;

	protected final static int LASTPLUS = 7;

	protected final static int LASTMINUS = 8;

	protected final static int ROOTICON = 9;

	protected final static int NODEIMAGE = 10;

	protected final static int LASTNODEIMAGE = 11;

	protected final static int ROOTNODEIMAGE = 12;

	private static final String ROOT_TREE_NODE_GIF = "roottreenode.gif";

	/**
	 * Keys accepted by getLabelFace.
	 */
	protected final static int LABEL_FONT = 1;

	protected final static int LABEL_SIZE = 2;

	protected final static int LABEL_COLOR = 3;

	private static final String VERTLINE_GIF = "vertline.gif";

	/**
	 * Built from DMServlet.dmdir when the class loads; it is public and non-final, so a change
	 * affects every instance.
	 */
	public static String IMAGEPATH = DMServlet.dmdir + "/images";

	/**
	 * Used only to look up localized messages through OlapMsg.
	 */
	private HttpServletRequest request;
	
	/**
	 * 构造函数
	 */
	public HtmlSliceTree(String appPath, HttpServletRequest request,
			DefaultTreeModel tm) throws Exception
	{
		this.appPath = appPath;
		this.request = request;
		// generateHtml and generateHtml4JsTree cast the root of this model to
		// DefaultMutableTreeNode.
		treeModel = tm;
	}

	public HtmlSliceTree(BaseConfig baseConfig, String dimName,
			boolean isBottomUp, String appPath, HttpServletRequest request)
			throws Exception
	{
	}

	/**
	 * 描画一个树节点
	 */
	private void drawNode(TreeNode dmtn, boolean islastNode,
			String dottedLines, StringBuffer sb)
	{
		CubeTreeNode tn = null;
		if (dmtn instanceof CubeTreeNode)
		{
			tn = (CubeTreeNode) dmtn;
		}

		// Incremented before the ID is read, so the first node drawn is "1".
		nodeCount++;
		String ID = String.valueOf(nodeCount);
		String dis = "none";

		// Only the root's child container starts visible; every deeper div is emitted with
		// display:none.
		if (ID.equals("1"))
		{
			dis = "";
		}
		sb.append("<table id=_tbl_").append(ID).append(
				" border=0 cellspacing=0 cellpadding=0");

		sb.append("><tr>");
		if (dottedLines == null)
		{
			dottedLines = "";
		}
		int childnum = dmtn.getChildCount();
		// The root gets no connector cell; every other node first repeats its ancestors' connector
		// images.
		if (!ID.equals("1"))
		{
			sb.append("<td valign=middle nowrap>").append(dottedLines);
			// Under a last child, descendants get a blank spacer instead of a vertical line
			// because no sibling follows below. dottedLines is a local copy, so the addition
			// reaches only this node's subtree.
			if (islastNode)
			{
				dottedLines += ("<img src='" + getImage(BLANK) + "'>");
				if (childnum > 0)
				{
					// nv=2 marks the last-sibling plus icon, against nv=0 for an inner one. The
					// image and this node's _div_ container are passed to t_ic on click.
					sb.append("<img src='").append(getImage(LASTPLUS)).append(
							"' ");
					sb.append("id=_img_").append(ID).append(" nv=2 ");
					sb
							.append(
									"onClick=\"t_ic( this, dojo.byId( '_div_")
							.append(ID).append("' ) )\" >");
				} else
				{
					sb.append("<img src='").append(getImage(LASTNODE)).append(
							"' ");
					sb.append("id='_img_").append(ID).append("'>");
				}
			} else
			{
				dottedLines += ("<img src='" + getImage(VERTLINE) + "' >");
				if (childnum > 0)
				{
					sb.append("<img src='").append(getImage(PLUS)).append("' ");
					sb.append("id=_img_").append(ID).append(" nv=0 ");
					sb
							.append(
									"onClick=\"t_ic( this, dojo.byId( '_div_")
							.append(ID).append("' ) )\" >");
				} else
				{
					sb.append("<img src='").append(getImage(NODE)).append("' ");
					sb.append("id=_img_").append(ID).append(">");
				}
			}
			sb.append("</td>");
		}

		sb.append("<td nowrap class=TU>");

		// The leaf icon check runs last, so a root with no children also gets the leaf icon.
		String img = getImage(NODEIMAGE);

		if (ID.equals("1"))
			img = getImage(ROOTNODEIMAGE);
		if (childnum == 0)
			img = getImage(LASTNODEIMAGE);
		sb.append("<img src='").append(img).append("'></td>");

		String nodeText = "";
		if (ID.equals("1"))
		{
			// The root shows the localized treeTitle message; every other node shows its
			// CubeTreeNode name.
			nodeText = OlapMsg.getMessage(this.request, "treeTitle");
		} else
		{
			nodeText = ((CubeTreeNode) dmtn).getName();
		}

		sb.append("<td id=_id_").append(ID).append(" nowrap");
		sb.append(" class=L ");
		sb.append(">");

		if (!("1".equals(ID)))
		{
			sb.append("<input type=checkbox");
			sb.append(" onclick=\"t_chk( this )\" id=chk_").append(ID);
			// State 1 and 2 are written as checkbox values; any other state becomes 0.
			byte s = ((CubeTreeNode) dmtn).getSelectedState();
			if (s == 1)
			{
				sb.append(" value=1");
			} else if (s == 2)
			{
				sb.append(" value=2");
			} else
			{
				sb.append(" value=0");
			}

			// The node's column name is added as a CSS class next to dimTops.
			sb.append("><span class='dimTops " + DMServlet.escapeHtml(tn.getColName()) + "'>");
		}
		sb.append(DMServlet.escapeHtml(nodeText)).append("&nbsp;&nbsp;</span></td>");
		sb.append("</tr></table>");
		// Children are drawn inside the container toggled from this node's icon; only the final
		// child is flagged last, which selects the last-* images and the blank spacer.
		if (childnum > 0)
		{
			sb.append("<div id=_div_").append(ID).append(" ");
			sb.append("style='display:").append(dis).append("'>");
			for (int i = 0; i < childnum; i++)
			{
				TreeNode newdmtn = dmtn.getChildAt(i);
				if (i == childnum - 1)
				{
					drawNode(newdmtn, true, dottedLines, sb);
				} else
				{
					drawNode(newdmtn, false, dottedLines, sb);
				}
			}
			sb.append("</div>");

		}
	}

	/**
	 * 对树进行描画
	 */
	public String generateHtml()
	{
		// The style block defines the L and TU classes that drawNode's cells use.
		StringBuffer htmlStr = new StringBuffer();
		Logger.debug(OlapMsg.getMessage(this.request, "olapTreeStart"));
		htmlStr.append("<style>");

		htmlStr
				.append(".L{cursor:default; padding-left: 5px;"
						+ "vertical-align:middle;font-family:")
				.append(labelFace).append(";font-size:").append(labelSize)
				.append(";color:").append(labelColor).append(
						";text-align:left}");

		htmlStr.append(".TU{vertical-align:middle;text-align:left}</style>");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
				.getRoot();
		// The root is drawn with no connectors, so the islastNode and dottedLines arguments have
		// no effect at this level.
		drawNode(root, false, "", htmlStr);
		Logger.debug(OlapMsg.getMessage(this.request, "olapTreeEnd"));
		return htmlStr.toString();
	}

	/**
	 * 对树进行描画
	 */
	private void drawJsNode(TreeNode dmtn, StringBuffer sb)
	{
		CubeTreeNode tn = null;
		if (dmtn instanceof CubeTreeNode)
		{
			tn = (CubeTreeNode) dmtn;
		}

		nodeCount++;
		String ID = String.valueOf(nodeCount);
		String dis = "none";

		if (ID.equals("1"))
		{
			dis = "";
		}
		sb.append("<li id=_tbl_").append(ID);
		// 这里应该有个ID和一个属性标示
		if (tn != null)
		{
			// pos joins hierarchy level and record sequence, e.g. level 2 with seq 7 gives "2_7";
			// a node without a record keeps "0_0".
			String pos = "0_0";
			if (tn.getCubeTreeRecord() != null)
			{
				pos = tn.getHierarchyLevel() + "_"
						+ tn.getCubeTreeRecord().getSeq();
			}
			sb.append(" dim='").append(tn.getColName()).append("'").append(
					" pos='").append(pos).append("'");
		}
		// Depth 0 and 1, the root and its direct children, are marked open; deeper nodes start
		// closed.
		if (((DefaultMutableTreeNode) dmtn).getLevel() <= 1)
		{
			sb.append(" class='open'");
		}
		sb.append(">");
		int childnum = dmtn.getChildCount();

		sb.append("<a href='#'");
		// Only non-root nodes get a checked, undetermined or unchecked class plus an ins element;
		// state 1 maps to checked, 2 to undetermined, any other to unchecked.
		if (!"1".equals(ID))
		{
			byte s = ((CubeTreeNode) dmtn).getSelectedState();
			if (s == 1)
			{
				sb.append(" class='checked'>");
			} else if (s == 2)
			{
				sb.append(" class='undetermined'>");
			} else
			{
				sb.append(" class='unchecked'>");
			}
			sb.append("<ins>&nbsp;</ins>");
		} else
		{
			sb.append(">");
		}

		String nodeText = "";
		if (ID.equals("1"))
		{
			// Fixed root label in the list form, where drawNode uses the localized treeTitle.
			nodeText = "设置维信息";
		} else
		{
			nodeText = ((CubeTreeNode) dmtn).getName();
		}

		sb.append(nodeText);
		sb.append("</a>");
		if (childnum > 0)
		{
			sb.append("<ul id=_div_").append(ID).append(">");
			for (int i = 0; i < childnum; i++)
			{
				TreeNode newdmtn = dmtn.getChildAt(i);
				drawJsNode(newdmtn, sb);
			}
			sb.append("</ul>");

		}
		sb.append("</li>");
	}

	/**
	 * 对树进行描画
	 */
	public String generateHtml4JsTree()
	{
		StringBuffer htmlStr = new StringBuffer();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
				.getRoot();
		// The outer ul wraps the root's li, so the output is a complete list.
		htmlStr.append("<ul>");
		drawJsNode(root, htmlStr);
		htmlStr.append("</ul>");
		return htmlStr.toString();
	}

	/**
	 * Joins appPath, IMAGEPATH and a file name; an index with no case, such as ROOTICON, gives an
	 * empty string.
	 */
	protected String getImage(int index)
	{
		switch (index)
		{
			case NODE:
				return appPath + IMAGEPATH + "/" + NODE_GIF;
			case ROOTNODEIMAGE:
				return appPath + IMAGEPATH + "/" + ROOT_TREE_NODE_GIF;
			case NODEIMAGE:
				return appPath + IMAGEPATH + "/" + TREE_NODE_GIF;
			case LASTNODEIMAGE:
				return appPath + IMAGEPATH + "/" + LAST_TREE_NODE_GIF;
			case PLUS:
				return appPath + IMAGEPATH + "/" + PLUS_GIF;
			case MINUS:
				return appPath + IMAGEPATH + "/" + MINUS_GIF;
			case VERTLINE:
				return appPath + IMAGEPATH + "/" + VERTLINE_GIF;
			case LASTNODE:

				return appPath + IMAGEPATH + "/" + LAST_NODE_GIF;

			case BLANK:
				return appPath + IMAGEPATH + "/" + BLANK_GIF;
			case LASTPLUS:
				return appPath + IMAGEPATH + "/" + LAST_PLUS_GIF;
			case LASTMINUS:
				return appPath + IMAGEPATH + "/" + LAST_MINUS_GIF;
			default:
				return "";
		}
	}

	/**
	 * Returns the current font, colour or size for a LABEL_* key, or an empty string for any other
	 * key.
	 */
	protected String getLabelFace(int index)
	{
		switch (index)
		{
			case LABEL_FONT:
				return labelFace;
			case LABEL_COLOR:
				return labelColor;
			case LABEL_SIZE:
				return labelSize;
			default:
				return "";
		}
	}

	/**
	 * Null and whitespace-only strings both count as blank.
	 */
	private boolean isNotBlank(String checked)
	{
		if (checked == null)
			return false;
		if (checked.trim().length() == 0)
			return false;
		return true;
	}

	public void setInNS(boolean b)
	{
		inNS = b;
	}

	/**
	 * 设置文字的字体颜色
	 */
	public void setLabelFace(String font, String color, String size)
	{
		// Blank arguments keep the earlier value, so setLabelFace(null, "#ff0000", "") changes
		// only the colour. Call it before generateHtml for the style rule to pick it up.
		if (isNotBlank(font))
		{
			labelFace = font;
		}
		if (isNotBlank(color))
		{
			labelColor = color;
		}
		if (isNotBlank(size))
		{
			labelSize = size;
		}
	}
}
