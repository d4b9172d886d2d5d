/*
 * Serves XML fragments of Node elements describing a resource tree, or a serialized user identity,
 * or a resolved path string, according to the type request parameter. doGet builds a list of
 * resource type codes for each tree request and passes it to one of three builders. Each builder
 * reads the user id, org list and role list from the session and asks ResourceNode for a node and
 * its children. Node values are Base64-encoded strings of the form "id-suffix". A client sends one
 * back as the value parameter to expand that node, so the decoders depend on the id coming before
 * the first '-'. Folder paths are built by getResourcePath and buildPath, which read names from
 * table t_res through DBAccess. The buffer produced by whichever branch ran is written to the
 * response once, at the end, and the writer is then closed.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.mis2.access.UserInfo;
import com.ixbeto.mis2.cachedresource.ResourceNode;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.dauc.DAUCUtils;
import com.ixrotor.dauc.IUserIdentify;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class MyGridAppServlet
 */
public class MyGridAppServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	//决定是文件夹还是文件的type值
	private static final int[] FILE_TYPES = {4,8,16,18,10009};
	
	public void init() throws ServletException {
		System.setProperty("java.awt.headless", "false"); // 关闭 headless 模式
	}

	/**
     * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
    	resp.setContentType("text/xml;charset=UTF-8");
        // This must run before the first getParameter call below, because parameters that were
        // already decoded would not use the UTF-8 setting.
        req.setCharacterEncoding("UTF-8");
        
        String type = req.getParameter("type");
        StringBuffer sb = new StringBuffer();
        if("getUserInfoMap".equals(type)){ // 获取当前用户信息
            IUserIdentify instance = null;
			try {
				instance = (IUserIdentify)DAUCUtils.getMatcherClassInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The identity is taken from the current session and serialized by the same matcher
			// instance that read it.
			sb.append(instance.serialize(instance.getUserIdentity(req.getSession())));
            
        }else if("getResourceFolder".equals(type)){ // 获取文件夹
        	// Only type 256 goes to ResourceNode, and display 0 is passed, so this request lists
        	// folders alone.
        	ArrayList<Integer> types = new ArrayList<Integer>();
        	types.add(new Integer(256));
            sb = buildFolderNodes(req, types, 0);

        }else if("getSubResources".equals(type)){
        	// Type 256 plus every code in FILE_TYPES, with display 2, and the child whose id
        	// matches resID is skipped.
        	ArrayList<Integer> types = new ArrayList<Integer>();
        	types.add(new Integer(256));
        	types.add(new Integer(4));
        	types.add(new Integer(8));
        	types.add(new Integer(16));
        	types.add(new Integer(18));
        	types.add(new Integer(10009));
            sb = buildSubResourceNodes(req, types, 2);

        }else if("getResourcePath".equals(type)){ // 获取文件全路径
        	String resID = req.getParameter("resID");
        	String result = getResourcePath(resID);
        	sb.append(result);

        }else if("getResources".equals(type)){ // 获取所有报表
        	// The same as getSubResources except that code 10009 is left out.
        	ArrayList<Integer> types = new ArrayList<Integer>();
        	types.add(new Integer(256));
        	types.add(new Integer(18)) ;
	        types.add(new Integer(4));  
	        types.add(new Integer(8));
	        types.add(new Integer(16));
            sb = buildSubResourceNodes(req, types, 2);
            
        }else if("getMobileForwardResources".equals(type)){ // 获取所有复杂报表和仪表盘
        	ArrayList<Integer> types = new ArrayList<Integer>();
        	types.add(new Integer(256));
        	types.add(new Integer(10010)) ;
 			types.add(new Integer(10009)); 
            sb = buildSubResourceNodes(req, types, 2);
            
        }else if("initTreeInfo".equals(type)){ // 获取所有复杂报表和仪表盘
        	// Same type list as the branch above, but buildTreeInfo returns the nested tree opened
        	// down to resID instead of one level of children.
        	ArrayList<Integer> types = new ArrayList<Integer>();
        	types.add(new Integer(256));
        	types.add(new Integer(10010)) ;
 			types.add(new Integer(10009)); 
            sb = buildTreeInfo(req, types, 2);
            
        }else{
        	// With assertions disabled, an unknown type leaves sb empty and an empty body is
        	// written.
        	assert false:"非法的请求类型!";
        }
        
        PrintWriter out = resp.getWriter();            
        out.write(sb.toString());
        out.close();        
    }
    
    /**
     * 生成树节点的完整信息
     * @param req
     * @param resourceTypes
     * @param display
     * @return
     */
    private StringBuffer buildTreeInfo(HttpServletRequest req,List<Integer> resourceTypes,int display){
    	StringBuffer sb = new StringBuffer();	
    	// The decoded resID is the node whose ancestors are expanded. It is appended after the
    	// ancestor list so that the node itself counts as on the path.
    	String resID = Base64Util.Base64Decode("resID", req);
    	//获取菜单内容
    	int rootID = 10000;
        UserInfo ui = (UserInfo)req.getSession().getAttribute("sys_UserInfo");
        String userID = ui.getUserId();
        List<Integer> orgIDList = (List<Integer>)req.getSession().getAttribute("sys_Orgs_For_Cached_Resource");
        List<Integer> roleIDList = (List<Integer>)req.getSession().getAttribute("sys_Roles_For_Cached_Resource");
        String fatherIDs = getFatherIds(rootID,resID,userID,orgIDList,roleIDList,display,resourceTypes);
        // Example: resource 57 in folder 12, which sits directly under the root. getFatherIds
        // returns "12,10000", so fatherIDs becomes "10000,12,10000,57". The repeated root is
        // harmless for the membership test in buildTreeNode.
        fatherIDs = rootID+","+fatherIDs+","+resID;
        
        sb.append(buildTreeNode(rootID,userID,orgIDList,roleIDList,display,resourceTypes,fatherIDs));
    	return sb;
    }
    
    /**
     * 递归获取所有的父节点的id
     * @param rootID
     * @param resID
     * @param userID
     * @param orgIDList
     * @param roleIDList
     * @param display
     * @param resourceTypes
     * @return
     */
    private String getFatherIds(int rootID,String resID,String userID,List<Integer> orgIDList,
    		List<Integer> roleIDList,int display,List<Integer> resourceTypes){
    	// The parent id is appended before recursing, so ids come out nearest parent first.
    	// Recursion stops once a parent equals rootID; the root itself, or no resID, has none.
    	String rlt = "";
    	if(resID == null || "".equals(resID) || rootID == Integer.parseInt(resID)){
    		return rlt;
    	}
        ResourceNode resNode = new ResourceNode(Integer.parseInt(resID),userID,orgIDList,
        		roleIDList,display,resourceTypes);
        // Every parent id is appended with a trailing comma, and so is each recursive result, so
        // one comma is left over at the end.
        rlt += resNode.getFatherId()+",";
        if(rootID != resNode.getFatherId()){
            rlt += getFatherIds(rootID,resNode.getFatherId()+"",userID,orgIDList,roleIDList,display,resourceTypes)+",";
        }
        // Example: parent 12 under root 10000. The string grows to "12," and then "12,10000,", and
        // this step drops the final comma to give "12,10000".
        if(rlt.length()>0){
	        rlt = rlt.substring(0, rlt.length()-1);
        }
    	return rlt;
    	
    }
    
    /**
     * Recursively writes resID as an open Node element containing its children. A child is
     * expanded only when it is type 256, its id appears in fatherIDs, and it has children. Every
     * other child becomes a self-closed leaf. Values encode "id-noPath", so unlike the other
     * builders they carry no path. Recursion only follows nodes on the ancestor chain, so its
     * depth is bounded by that chain.
     */
    private String buildTreeNode(int resID,String userID,List<Integer> orgIDList,
    		List<Integer> roleIDList,int display,List<Integer> resourceTypes,String fatherIDs){
    	StringBuffer rlt = new StringBuffer();
        ResourceNode resNode = new ResourceNode(resID,userID,orgIDList,roleIDList,display,resourceTypes);
        // The string concatenations turn a null name into the text "null", because escapeXml
        // passes null through unchanged.
        rlt.append("<Node label=\""
                + escapeXml(resNode.getName())
                + "\" checkbox=\""+false+"\" value=\""
                + Base64Util.Base64Encode(resID + "-"+"noPath")
                + "\"  type=\""+(resNode.getType() != 256 ? "file":"folder")+"\">");
        
        List<ResourceNode> childrenList = resNode.childrenResourceList();
        Iterator<ResourceNode> iter = childrenList.iterator();
        while (iter.hasNext()) {
            ResourceNode nodenext = iter.next();
            String tempResID = String.valueOf(nodenext.getId());
            int resType = nodenext.getType();
            String resValue = tempResID+"-"+"noPath";
            // indexOf matches a whole comma-delimited id within the comma-joined id string.
            if(!(resType == 256 && 
            		(","+fatherIDs+",").indexOf(","+tempResID+",")!=-1 &&
            		nodenext.childrenResourceList().size()>0)){
                rlt.append("<Node label=\""
                          + escapeXml(nodenext.getName())
                          + "\" checkbox=\""+false+"\" value=\""
                          + Base64Util.Base64Encode(resValue)
                          + "\"  type=\""+(resType != 256 ? "file":"folder")+"\"/>");
            }else{
                rlt.append(buildTreeNode(Integer.parseInt(tempResID),userID,orgIDList,
            		roleIDList,display,resourceTypes,fatherIDs));
            }
        }
        // This closes the element opened at the start, so children, including nested expanded
        // folders, sit inside it.
        rlt.append("</Node>");
        return rlt.toString();
    }
    /**
     * 生成文件夹节点
     * @param req
     * @param types
     * @param disPlay
     * @return
     */
    private StringBuffer buildFolderNodes(HttpServletRequest req,List<Integer> types,int disPlay){
 	
    	StringBuffer sb = new StringBuffer();		
        String rootId = "10000";
        UserInfo ui = (UserInfo)req.getSession().getAttribute("sys_UserInfo");
        String userId = ui.getUserId();
        List<Integer> orgs = (List<Integer>)req.getSession().getAttribute("sys_Orgs_For_Cached_Resource");
        List<Integer> roles = (List<Integer>)req.getSession().getAttribute("sys_Roles_For_Cached_Resource");
                       
        // value is the Base64 string from a node this servlet returned earlier, decoded back to
        // "id-name".
        String value = req.getParameter("value"); //传过来的参数
        value = Base64Util.Base64Decode(value);

        int resType = 0;
        String resValue = "";
        // With a value, the children of that id are listed. Without one, only the root node 10000
        // itself is returned, so the client can start expanding from there.
        if (value != null && !"".equals(value)) {
             // Only the text before the first '-' is used, so "57-Q1-West" gives "57". A value
             // containing no '-' makes substring throw StringIndexOutOfBoundsException.
             rootId = value.substring(0, value.indexOf("-"));
             ResourceNode resNode = new ResourceNode(Integer.parseInt(rootId),userId,orgs,roles,disPlay,types);
             List<ResourceNode>  childrenList = resNode.childrenResourceList();
             Iterator<ResourceNode> iter = childrenList.iterator();
             while (iter.hasNext()){
                  ResourceNode nodenext = iter.next();
                  resType = nodenext.getType();
                  // Values here carry only the node's own name after the id. buildSubResourceNodes
                  // uses the full path instead.
                  resValue = nodenext.getId() +"-" + nodenext.getName();
                  sb.append("<Node label=\"" + escapeXml(nodenext.getName()) + "\" checkbox=\""+false+"\" value=\"" + Base64Util.Base64Encode(resValue) + "\"  type=\""+(isFileType(resType) ? "file":"folder" )+"\" />");
             }
         } else {
              // The root lookup always uses display 0, whatever disPlay is passed.
              ResourceNode resNode = new ResourceNode(Integer.parseInt(rootId),userId,orgs,roles,0,types);
              resValue = resNode.getId()+"-"+resNode.getName();
              // resType is still 0 in this branch, and 0 is not in FILE_TYPES, so the root is
              // always labelled folder.
              sb.append("<Node label=\"" + escapeXml(resNode.getName()) + "\" checkbox=\""+false+"\" value=\"" + Base64Util.Base64Encode(resNode.getId()+"-"+resNode.getName()) + "\"  type=\""+(isFileType(resType)? "file":"folder" )+"\" />");
         }
         return sb;  	

    }
    
    /**
     * This works like buildFolderNodes, but it skips the node whose id equals the decoded resID.
     * Its value carries the full path, e.g. "57-Reports/Sales/Q1". Without resID no node is skipped.
     */
    private StringBuffer buildSubResourceNodes(HttpServletRequest req,List<Integer> types,int disPlay){
    	StringBuffer sb = new StringBuffer();
    	
    	// A null or unmatched resID never equals a child id, so no node is skipped.
    	String resID = Base64Util.Base64Decode("resID", req);
        String rootId = "10000";
        UserInfo ui = (UserInfo)req.getSession().getAttribute("sys_UserInfo");
        String userId = ui.getUserId();
        List<Integer> orgs = (List<Integer>)req.getSession().getAttribute("sys_Orgs_For_Cached_Resource");
        List<Integer> roles = (List<Integer>)req.getSession().getAttribute("sys_Roles_For_Cached_Resource");
                       
        String value = req.getParameter("value");
        value = Base64Util.Base64Decode(value);

        int resType = 0;
        String resValue = "";
        if (value != null && !"".equals(value)) {
             rootId = value.substring(0, value.indexOf("-"));
             ResourceNode resNode = new ResourceNode(Integer.parseInt(rootId),userId,orgs,roles,disPlay,types);
             List<ResourceNode>  childrenList = resNode.childrenResourceList();
             Iterator<ResourceNode> iter = childrenList.iterator();
             while (iter.hasNext()){
                  ResourceNode nodenext = iter.next();
                  String tempResID = String.valueOf(nodenext.getId());
                  if(tempResID.equals(resID)){
                  	continue;
                  }
                  resType = nodenext.getType();
                  // buildPath runs one query for each ancestor id, so every listed child costs a
                  // further round of database lookups.
                  resValue = tempResID +"-" + buildPath(nodenext.getName(),nodenext.getGradePath());
                  sb.append("<Node label=\"" + escapeXml(nodenext.getName()) + "\" checkbox=\""+false+"\" value=\"" + Base64Util.Base64Encode(resValue) + "\"  type=\""+(resType != 256? "file":"folder" )+"\" />");
             }
         } else {
              // Without a value only the root is returned, and it is left out when resID names the
              // root itself.
              ResourceNode resNode = new ResourceNode(Integer.parseInt(rootId),userId,orgs,roles,0,types);
              String tempResID = String.valueOf(resNode.getId());
              if(!tempResID.equals(resID)){
              	resValue = tempResID+"-"+buildPath(resNode.getName(),resNode.getGradePath());
              	sb.append("<Node label=\"" + escapeXml(resNode.getName()) + "\" checkbox=\""+false+"\" value=\"" + Base64Util.Base64Encode(resValue) + "\"  type=\""+(resNode.getType() != 256 ? "file":"folder" )+"\" />");
              }
         }
         return sb;
    }
    
    /**
     * 获取资源所在父节点的完整路径
     * @param resID
     */
    public String getResourcePath(String resID){
    	// Looks up the parent of resID, then that parent's name and grade path, and passes them to
    	// buildPath. The result is the path of the folder that contains resID, not of resID
    	// itself.
    	DBAccess dba = null;
	    ResultSet rs = null;
	    String sql = "";
	    String resName = "";
    	String resGradePath = "";
    	String resPath = "";
    	List params  = new ArrayList();
    	int res_fatherId = -1;
    	try {
    		dba = new DBAccess();
    		//根据子节点id查找父节点id
    		sql = "select res_fatherid from t_res where res_id = ?";
    		// A non-numeric resID throws here. The catch below prints it, and the method returns
    		// "" because the name and grade path are still empty.
    		params.add(Integer.parseInt(resID));
    		rs = dba.executeQuery(sql,params);
    		if(rs.next()){
    			// When no row matches, res_fatherId stays -1 and that value is what the second
    			// query binds.
    			res_fatherId = rs.getInt("res_fatherid");
    		}

    		sql = "select Res_Name,Res_Gradepath from t_res where res_id = ?";
    		// A fresh list is needed so the second query binds only the parent id, not both ids.
    		params = new ArrayList();
    		
    		//子节点此时变为了父节点
    		params.add(res_fatherId);
    		rs = dba.executeQuery(sql,params);
    		if(rs.next()){
    			//文件名称
    			resName = rs.getString("Res_Name");
    			//代间路径id
    			resGradePath = rs.getString("Res_Gradepath");
    		}
		} catch (Exception e) {
			// Errors are printed and swallowed. Whatever name and grade path were read before the
			// failure are still passed to buildPath.
			e.printStackTrace();
		}finally {
			if (rs != null) {
				try {
					rs.close();				} catch (SQLException e) {									e.printStackTrace();
				}}			
			if(dba != null){            	dba.close();
			}
		}  
		//拼接路径名称
		resPath = buildPath(resName,resGradePath);
		return resPath;
    }
    
    /**
     * 拼接路径名称
     * @param resName
     * @param str
     * @return
     */
    private String buildPath(String resName,String str){
    	// An empty or null grade path means there are no ancestors to resolve, so the name alone
    	// is the path.
    	if(str == null|| "".equals(str)){
    		return resName;
    	}
    	// The grade path is a comma-separated list of ids. Each one is looked up in order and its
    	// name plus "/" is appended. Example: "3, 12" with names Reports and Sales, and resName
    	// Q1, gives "Reports/Sales/Q1". trim lets spaces follow the commas, and an id with no row
    	// adds nothing.
    	String[] arr = str.split(",");
		DBAccess dba = null;
	    ResultSet rs = null;
	    String sql = "";
    	String resPath = "";
    	try {
    		dba = new DBAccess();
    		for(int i=0 ;i<arr.length;i++){
    			sql = "select Res_ID,Res_Name,Res_FatherID,Res_Type from t_res where Res_ID=?";
    			List params = new ArrayList();
    			params.add(Integer.parseInt(arr[i].trim()));
    			rs = dba.executeQuery(sql,params);
    			if(rs.next()){
    				resPath += rs.getString("Res_Name")+"/";
    			}
    		}
    		// If a lookup throws, this is skipped and the partial path is returned without the
    		// final name.
    		resPath+=resName;
    		
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (rs != null) {
				try {
					rs.close();				} catch (SQLException e) {									e.printStackTrace();
				}}			
			if(dba != null){            	dba.close();
			}
		}  
    	return resPath;
    }
    
    /**
     * 转义XML属性值中的特殊字符
     * @param s
     * @return
     */
    private String escapeXml(String s){
    	// A null name comes back as null, and the caller's concatenation then writes the text
    	// "null" into the attribute.
    	if(s == null){
    		return null;
    	}
    	// The five XML predefined entities are replaced so the text can sit inside a double-quoted
    	// attribute.
    	StringBuffer out = new StringBuffer(s.length());
    	for(int i=0;i<s.length();i++){
    		char c = s.charAt(i);
    		switch(c){
    		case '&': out.append("&amp;"); break;
    		case '<': out.append("&lt;"); break;
    		case '>': out.append("&gt;"); break;
    		case '"': out.append("&quot;"); break;
    		case '\'': out.append("&apos;"); break;
    		default: out.append(c);
    		}
    	}
    	return out.toString();
    }
    
    /**
     * 判断type是否是文件
     * @param type
     * @return
     */
    private boolean isFileType(int type){
	    for(int i=0;i<FILE_TYPES.length;i++){
	    	if(FILE_TYPES[i] == type){
	    		return true;
	    	}
	    }
    	return false;
    }
    
	/**
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
    	// POST requests are answered exactly like GET.
    	doGet(req,resp);
    }
}
