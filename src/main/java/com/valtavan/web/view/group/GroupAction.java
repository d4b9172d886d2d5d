/*
 * Serves pivot-table requests for a GroupModel kept in the HTTP session under the key given by the
 * pajId parameter, choosing what to do from the groupAction parameter. Each branch loads the
 * model, changes its GroupModelConfig (grouping, sort, column widths, expansion, filter, computed
 * or hidden columns, cell styles) and then falls through to a shared tail that renders the table
 * with writeGroupView. The width, compute, computeOper, hideCol, expend and addCss branches
 * instead return early with their own output. When column groups exist, a cube config built by
 * GroupUtils.translateConfig is cached on the config; branches that change grouping or filtering
 * discard it, keeping its expanded nodes and templet container, and rebuild it.
 */
package com.valtavan.web.view.group;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Logger;
import com.valtavan.dm.Where;
import com.valtavan.olap.model.AnalyzeType;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.olap.model.GroupCell;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.GroupUtils;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.olap.HtmlOlap;
import com.valtavan.web.view.web.SessionContext;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GroupAction {
	// Writes the cross-table (OLAP) view when vertical groups exist, otherwise the plain group view
	private void writeGroupView(PrintWriter out,GroupModel model, HttpServletRequest req)throws Exception{
		GroupModelConfig pmc = model.getGroupModelConfig();
		// The cube path needs vertical group columns to be non-null and the series to have at
		// least one row; an empty but non-null array still takes the cube path.
		if (pmc.getVerticalGroupCols()!=null && pmc.getSeries().count()>0) {
			com.valtavan.olap.model.BaseConfig config = pmc.getCube();
			// The cube config is built lazily once and cached on the config, which restores the
			// expanded nodes and templet container saved when an earlier cube was discarded.
			if (config == null) {
				config = GroupUtils.translateConfig(pmc,SessionContext.getContext(req.getSession()));
				pmc.setCube(config);
				config.setExpendTreeNode(pmc.getExpendCubeNodes());
				config.setTempletContainer(pmc.getCubeTempletContainer());
			}
			// The anonymous subclass gives dataChanged an empty body; this model only carries the
			// config to HtmlOlap for one render.
			com.valtavan.olap.model.CubeModel cubeModel = new com.valtavan.olap.model.CubeModel(){
				public void dataChanged() {}
			};
			cubeModel.setConfig(config);
			HtmlOlap htmlOlap = new HtmlOlap(cubeModel);
			htmlOlap.setWriter(out);
			out.write("<div id='pajOlapDiv' style='width:100%;height:100%;overflow:auto;'>");
			htmlOlap.generateHtmlAsOneTable(req);
			out.write("</div>");
		}else{
			HtmlGroup htmlGroup = new HtmlGroup(model,out);
			htmlGroup.generateHtml(req.getSession(),false);
		}
	}
	public void service(HttpServletRequest req,HttpServletResponse resp) {
		// Math.random()*1000 lies in [0,1000), so the id is 0..999; it only tags this request's
		// log lines and can repeat across requests.
		int operationId = new Double(Math.random()*1000).intValue();
		HttpSession session = req.getSession();
		resp.setContentType("text/xml;charset=GBK");
		PrintWriter out = null;
		try{
			out = resp.getWriter();
		}catch(IOException e){}
		
		// pajId is the session attribute name under which the GroupModel was stored; without it no
		// model can be found.
		String pajId= req.getParameter("pajId");
		if(pajId==null){
			out.write("操作超时，请重新设置数据透视对象！");
			return;
		}
		
		try {
			GroupModel pm = null;
			String action = req.getParameter("groupAction");
			// "get" changes nothing and just re-renders through the shared tail.
			if ("get".equals(action)) {
				Logger.info("ID:"+operationId+";  操作:开始获得数据透视表格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
			}else if("info".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置分组、统计列、获得数据透视表格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				GroupModelConfig pmc = pm.getGroupModelConfig();
				String[] groupCols = pmc.getGroupColumns();
				String[] orderedCols = pmc.getOrderedColumns();
				groupCols = groupCols==null?new String[0]:groupCols;
				orderedCols = orderedCols==null?pmc.getSeries().dataStruct().getAllFieldNames():orderedCols;
				String[] fields = new String[0];
				// The length check matters because "".split(",") yields one empty element, not an
				// empty array.
				if (req.getParameter("fields").length() > 0) {
					fields = req.getParameter("fields").split(",");
				}
				// status runs parallel to fields by index; "0" hides the field, so fields "a,b,c"
				// with status "1,0,1" hides b.
				String[] status = req.getParameter("status").split(",");
				String[] rowGroups = null;
				if (req.getParameter("rowGroups").length() > 0) {
					rowGroups = req.getParameter("rowGroups").split(",");
				}
				String[] colGroups = null;
				if (req.getParameter("colGroups").length() > 0) {
					colGroups = req.getParameter("colGroups").split(",");
				}
				String calcColumns = req.getParameter("calcColumns");
				String calcFunctions = req.getParameter("calcFunctions");
				pmc.setColumnsOrder(fields);
				Section statusFields = new Section();
				for (int i = 0; i < status.length; i++) {
					if (status[i].equals("0")) {
						statusFields.addSection(fields[i]);
					}
				}
				// Null rather than an empty array is stored when nothing is hidden.
				pmc.setHideColumns(statusFields.size() == 0 ? null : statusFields.toStringArray());
				pmc.setVerticalGroupCols(colGroups);
				// Group columns are the row groups followed by the column groups, merged through
				// unionSection.
				Section cols = new Section(rowGroups == null ? new String[0] : rowGroups);
				cols.unionSection(new Section(colGroups == null ? new String[0] : colGroups));
				pmc.setGroupColumns(cols.toStringArray());
				// Calculation functions are only set while some grouping exists; otherwise they
				// are cleared.
				if(cols.size()>0){
					HashMap colsByFunc = new HashMap();
					// calcFunctions and calcColumns pair by index; expressions for the same
					// function are joined as a quoted comma list, so "sum,avg,sum" with "a,b,c"
					// gives sum → "a","c" and avg → "b".
					String[] funcNames = calcFunctions.split(",");
					String[] exprs = calcColumns.split(",");
					if(calcColumns.length()>0&&calcFunctions.length()>0)
					{
						for(int i=0;i<funcNames.length;i++){
							if(colsByFunc.get(funcNames[i])==null){
								colsByFunc.put(funcNames[i],"\""+exprs[i]+"\"");
							}else{
								colsByFunc.put(funcNames[i],colsByFunc.get(funcNames[i]).toString()+",\""+exprs[i]+"\"");
							}
						}
					}
					// The map becomes two parallel arrays, with each function title mapped through
					// AnalyzeType.getFuncByName; HashMap iteration order is unspecified, so pair
					// order can vary, and if either parameter was empty both arrays are empty.
					funcNames = new String[colsByFunc.size()];
					exprs = new String[colsByFunc.size()];
					Iterator iter = colsByFunc.keySet().iterator();
					int k = 0;
					while(iter.hasNext()){
						String title = iter.next().toString();
						funcNames[k] = AnalyzeType.getFuncByName(title);
						exprs[k] = colsByFunc.get(title).toString();
						k++;
					}
					pmc.setCalcFunctions(funcNames,exprs);
				}else{
					pmc.setCalcFunctions(null,null);
				}
				
				// The cached cube reflects the old grouping, so it is dropped, but its expanded
				// nodes and templet container are kept so the rebuilt cube reopens the same nodes.
				if (pmc.getCube() != null) {
					pmc.setExpendCubeNodes(pmc.getCube().getExpendTreeNode());
					pmc.setCubeTempletContainer(pmc.getCube().getTempletContainer());
					pmc.setCube(null);
				}
				
				// A cube is rebuilt only when column groups were sent; with row groups alone the
				// plain group view is used.
				if (colGroups != null && colGroups.length > 0) {
					com.valtavan.olap.model.BaseConfig config = GroupUtils.translateConfig(pmc,SessionContext.getContext(req.getSession()));
					pmc.setCube(config);
					config.setExpendTreeNode(pmc.getExpendCubeNodes());
					config.setTempletContainer(pmc.getCubeTempletContainer());
				}
			}else if("order".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置排序、获得数据透视表格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				GroupModelConfig pmc = pm.getGroupModelConfig();
				pmc.addSortColumn(req.getParameter("orderField"));
				// Created tree nodes are cleared so the group tree is rebuilt in the new sort
				// order.
				pmc.clearCreatedTreeNode();
				pm.setGroupModelConfig(pmc);
			}else if("width".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置列宽;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				GroupModelConfig pmc = pm.getGroupModelConfig();
				// col counts visible columns from zero, while cell set columns are numbered from
				// one and hidden ones are skipped; with visible columns 1,3,4 and col=2, the width
				// goes to column 4.
				int col = Integer.parseInt(req.getParameter("col"));
				CellSetEx cse = pm.getDisplayCellSet(false);
				int count = 0;
				for(int i=1;i<=cse.getColCount();i++){
					ColCellEx cce = cse.getColCell(i);
					if(!cce.isVisible()){
						continue;
					}
					if(count==col){
						// Width is stored by the column's category name in the templet container,
						// not by position.
						pmc.getTempletContainer().setColWidth(cce.getCategoryName(), Integer.parseInt(req.getParameter("width")));
						break;
					}
					count++;
				}
				pm.setGroupModelConfig(pmc);
				Logger.info("ID:"+operationId+";  操作:结束设置列宽;");
				// Setting a width writes no table; the client keeps its current rendering.
				return;
			}else if("flex".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置展开/收拢、获得数据透视表格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				String[] vertCols = pm.getGroupModelConfig().getVerticalGroupCols();
				String cid = req.getParameter("cid");
				// Without column groups the group cell's tree node is toggled through GroupUtils;
				// with them a transient CubeModel over the cached cube finds the cube cell and
				// flips its node.
				if(vertCols==null||vertCols.length==0){
					GroupCell gc = (GroupCell)pm.getDisplayCellSet(false).getCell(cid);
					if(gc!=null&&gc.getGroupTreeNode()!=null){
						GroupUtils.setCellExpanded(pm,gc.getRow(),(short)gc.getCol());
					}
				}else{
					CubeModel cm = new CubeModel(pm.getGroupModelConfig().getCube()){
						public void dataChanged() {}
					};
					CubeCell cc = cm.getDisplayCellSet(false).getCell(cid);
					CubeTreeNode node = cc.getCubeTreeNode();
					if (node != null) {
						node.setExpanded(!node.isExpanded());
					}
				}
			}else if("compute".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置计算字段;");
				String fields = req.getParameter("fields");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				// fields holds parts joined by "_;_", the first ignored and each later one
				// "name_,_expr"; "x_;_c1_,_a+b_;_c2_,_a*2" gives c1=a+b and c2=a*2, and parts
				// without exactly two pieces are skipped.
				String[] parts = fields.split("_;_");
				if(parts.length>1){
					ArrayList cols = new ArrayList();
					ArrayList exprs = new ArrayList();
					for(int i=1;i<parts.length;i++){
						String[] field = parts[i].split("_,_");
						if(field.length==2){
							cols.add(field[0]);
							exprs.add(field[1]);
						}
					}
					pm.getGroupModelConfig().setComputeColumns((String[])cols.toArray(new String[0]), (String[])exprs.toArray(new String[0]));
				}else{
					// With no parts after the first, all computed columns are cleared.
					pm.getGroupModelConfig().setComputeColumns(new String[0], new String[0]);
				}
				// The response is a script that unblocks the page and reloads it, so the table is
				// re-requested rather than rendered here.
				out.write("<script>try{top.unBlockUI();}catch(e){};try{window.location.reload();}catch(e){};</script>");
				Logger.info("ID:"+operationId+";  操作:结束设置计算字段;");
				return;
			}else if("computeOper".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置计算字段;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				GroupModelConfig pmc = pm.getGroupModelConfig();
				String oper = req.getParameter("oper");
				String col = req.getParameter("col");
				String newCol = req.getParameter("newCol");
				String exp = req.getParameter("exp");
				// Any oper other than "add" or "edit" removes the column named by col.
				if("add".equals(oper)){
					pmc.addComputeCol(newCol,exp);
				}else if("edit".equals(oper)){
					pmc.editComputeCol(col,newCol,exp);
				}else{
					pmc.removeComputeCol(col);
				}
				pm.setGroupModelConfig(pmc);
				out.write("<script>try{top.unBlockUI();}catch(e){};try{window.location.reload();}catch(e){};</script>");
				Logger.info("ID:"+operationId+";  操作:结束设置计算字段;");
				return;
			}else if("hideCol".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置计算字段;");
				String fields = req.getParameter("fields");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				String[] parts = fields.split(",");
				// The hidden column list is replaced wholesale, not merged with the previous one.
				pm.getGroupModelConfig().setHideColumns(parts);
				out.write("<script>try{top.unBlockUI();}catch(e){};try{window.location.reload();}catch(e){};</script>");
				Logger.info("ID:"+operationId+";  操作:结束设置计算字段;");
				return;
			}else if("style".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置风格、获得数据透视表格;");
				String cid = req.getParameter("cid");
				// value is a '|' list in fixed order: font name, size, foreground hex colour,
				// bold, italic, underline ("1" means true), horizontal alignment, format ("null"
				// for none), zoom, background hex colour.
				ArgumentTokenizer at = new ArgumentTokenizer(req.getParameter("value"),'|');
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				// A cached cube means the cube view is showing, so the cell id is looked up in the
				// cube's display cell set instead of the group's.
				if (pm.getGroupModelConfig().getCube()!=null) {
					CubeModel cm = new CubeModel(pm.getGroupModelConfig().getCube()){
						public void dataChanged() {}
					};
					new Color(1);
					CubeCell cc = cm.getDisplayCellSet().getCell(cid);
					cc.setFontName(at.nextToken());
					
					cc.setFontSize(Short.parseShort(at.nextToken()));
					String curr = at.nextToken();
					// Colour is read as two-digit hex pairs, so "FF8000" gives red 255, green 128,
					// blue 0.
					cc.setForeColor(new Color(Integer.parseInt(curr.substring(0,2),16),Integer.parseInt(curr.substring(2,4),16),Integer.parseInt(curr.substring(4),16)));
					cc.setBold("1".equals(at.nextToken()));
					cc.setItalic("1".equals(at.nextToken()));
					cc.setUnderline("1".equals(at.nextToken()));
					cc.setHAlign((byte)Integer.parseInt(at.nextToken()));
					curr = at.nextToken();
					curr = curr.equals("null")?null:curr;
					cc.setFormat(curr);
					try{
						// An unparseable zoom token falls back to 1.
						cc.setZoom(Float.parseFloat(at.nextToken()));
					}catch(Exception e){
						cc.setZoom(1);
					}
					curr = at.nextToken();
					cc.setBackColor(new Color(Integer.parseInt(curr.substring(0,2),16),Integer.parseInt(curr.substring(2,4),16),Integer.parseInt(curr.substring(4),16)));
				}else{
					GroupCell gc = (GroupCell)pm.getDisplayCellSet().getCell(cid);
					gc.setFontName(at.nextToken());
					
					gc.setFontSize(Short.parseShort(at.nextToken()));
					String curr = at.nextToken();
					gc.setForeColor(new Color(Integer.parseInt(curr.substring(0,2),16),Integer.parseInt(curr.substring(2,4),16),Integer.parseInt(curr.substring(4),16)));
					gc.setBold("1".equals(at.nextToken()));
					gc.setItalic("1".equals(at.nextToken()));
					gc.setUnderline("1".equals(at.nextToken()));
					gc.setHAlign((byte)Integer.parseInt(at.nextToken()));
					curr = at.nextToken();
					curr = curr.equals("null")?null:curr;
					gc.setFormat(curr);
					try{
						 gc.setZoom(Float.parseFloat(at.nextToken()));
					}catch(Exception e){
						 gc.setZoom(1);
					}
					curr = at.nextToken();
					gc.setBackColor(new Color(Integer.parseInt(curr.substring(0,2),16),Integer.parseInt(curr.substring(2,4),16),Integer.parseInt(curr.substring(4),16)));
				}
			}else if("olapExpend".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始展开、收拢横纵组;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				String cid = req.getParameter("cid");
				pm = (GroupModel) o;
				// This branch always uses the cached cube, so it only applies while the cube view
				// is showing.
				CubeModel cm = new CubeModel(pm.getGroupModelConfig().getCube()){
					public void dataChanged() {}
				};
				CubeCell cc = cm.getDisplayCellSet().getCell(cid);
				CubeTreeNode node = cc.getCubeTreeNode();
				if (node != null) {
					node.setExpanded(!node.isExpanded());
				}
			}else if("filter".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置过滤条件、获得数据透视表格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				GroupModelConfig pmc = pm.getGroupModelConfig();
				// The conditions string is parsed into a Where filter, and the tree is cleared so
				// groups are rebuilt from the filtered rows.
				Where filter = new Where(req.getParameter("conditions"));
				pmc.setFilterExp(filter);
				pmc.clearCreatedTreeNode();
				if (pmc.getCube() != null) {
					pmc.setExpendCubeNodes(pmc.getCube().getExpendTreeNode());
					pmc.setCubeTempletContainer(pmc.getCube().getTempletContainer());
					pmc.setCube(null);
				}
				// Unlike "info", the cube is rebuilt whenever vertical group columns are non-null,
				// even when empty.
				if(pmc.getVerticalGroupCols()!=null){
					com.valtavan.olap.model.BaseConfig config = GroupUtils.translateConfig(pmc,SessionContext.getContext(req.getSession()));
					pmc.setCube(config);
					config.setExpendTreeNode(pmc.getExpendCubeNodes());
					config.setTempletContainer(pmc.getCubeTempletContainer());
				}
			}else if("expend".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始获得数据透视的全部数据;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				HtmlGroup htmlGroup = new HtmlGroup(pm,out);
				// Passing true asks HtmlGroup for the full data, while writeGroupView passes
				// false.
				htmlGroup.generateHtml(session,true);
				Logger.info("ID:"+operationId+";  操作:结束获得数据透视的全部数据;");
				return;
			}else if("setCss".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始设置风格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				String cid = req.getParameter("cid");
				String css = req.getParameter("css");
				if(pm.getGroupModelConfig().getCube()!=null){
					CubeModel cm = new CubeModel(pm.getGroupModelConfig().getCube()){
						public void dataChanged() {}
					};
					CubeCell cc = cm.getDisplayCellSet().getCell(cid);
					// The named style is looked up from CSSManager, copied onto the cell's
					// property and the property is set back on the cell.
					CellStyle cs = CSSManager.getCSS().getCellStyle(css);
					CellProperty cp = cc.getCellProperty();
					cp.setCellStyleToCell(cs);
					cc.setCellProperty(cp);
				}else{
					GroupCell gc = (GroupCell)pm.getDisplayCellSet().getCell(cid);
					CellStyle cs = CSSManager.getCSS().getCellStyle(css);
					CellProperty cp = gc.getCellProperty();
					cp.setCellStyleToCell(cs);
					gc.setCellProperty(cp);
				}
			}else if("addCss".equals(action)){
				Logger.info("ID:"+operationId+";  操作:开始添加风格;");
				Object o = session.getAttribute(pajId);
				if(o == null) {
					out.write("操作超时，请重新设置数据透视！");
					return;
				}
				pm = (GroupModel) o;
				String cid = req.getParameter("cid");
				String css = req.getParameter("css");
				if(pm.getGroupModelConfig().getCube()!=null){
					CubeModel cm = new CubeModel(pm.getGroupModelConfig().getCube()){
						public void dataChanged() {}
					};
					CubeCell cc = cm.getDisplayCellSet().getCell(cid);
					// The reverse of setCss: the cell's current look becomes a named style, which
					// is saved at once.
					CSSManager.getCSS().setCellStyle(css,cc.getCellProperty().createCellStyleFormCell());
					CSSManager.saveCSS();
				}else{
					GroupCell gc = (GroupCell)pm.getDisplayCellSet().getCell(cid);
					CSSManager.getCSS().setCellStyle(css,gc.getCellProperty().createCellStyleFormCell());
					CSSManager.saveCSS();
				}
				
				// "--" is the only reply; no table is rendered.
				out.write("--");
				Logger.info("ID:"+operationId+";  操作:结束添加风格;");
				return;
			}
			// Every fall-through branch passes the config back to the model before rendering; an
			// unknown action leaves pm null, so the error handler below answers.
			pm.setGroupModelConfig(pm.getGroupModelConfig());
			writeGroupView(out,pm,req);
			Logger.info("ID:"+operationId+";  操作:结束数据透视操作;");
		}catch(Throwable e){
		    e.printStackTrace();
			// Throwable is caught so any failure still yields a readable, HTML-escaped message and
			// a script that unblocks the page.
			out.write("数据透视计算出错！错误信息："+ DMServlet.escapeHtml(e.getMessage() == null ? e.toString():e.getMessage())+"<script>top.unBlockUI();</script>\n");
		}
	}
}
