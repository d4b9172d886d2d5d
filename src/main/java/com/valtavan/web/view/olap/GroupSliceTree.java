/*
 * Builds the HTML for a group or slice editing panel of the cube stored in the session under
 * olapId. It loads a script through DMServlet's read-JS action and appends HtmlSliceTree's markup.
 * It then adds hidden inputs for the old group name, a layer flag, and empty newName and
 * nodeStatus fields, and closes a form.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.web.view.DMServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * 分组、切片
 *
 */
public class GroupSliceTree {

    private boolean isLayer;
    private String groupName;
    private HttpServletRequest request;

    /**
     * 构造函数
     *
     * @param oldName String 分组名称
     * @param isLayer boolean 是否分层
     * @param in_ HttpServletRequest 表示来自request
     */
    public GroupSliceTree(String oldName, boolean isLayer,HttpServletRequest in_){
        this.groupName = oldName;
        this.isLayer=isLayer;
        this.request=in_;
    }

    /**
     * 返回对应的字符串
     *
     * @return
     */
    public String generateHtml() throws Exception{
        String appRoot=null;
        BaseConfig config = null;
        String olapId=request.getParameter("olapId");
        Object obj = request.getSession().getAttribute(olapId);
        // Fails with the localized noCube message when the session holds nothing under olapId.
        if(obj==null)
            throw new Exception(OlapMsg.getMessage(request,"noCube"));
        CubeModel model=(CubeModel)obj;
        config = model.getConfig();
        appRoot = DMServlet.getUrlPrefix(request);
        HtmlSliceTree sliceTree = new HtmlSliceTree(config, groupName, isLayer,appRoot,request);
        StringBuffer out = new StringBuffer();
        out.append("<script type=\"text/javascript\" src=\""+appRoot+"/DMServlet?action="+DMServlet.ACTION_READJS+"&file=%2Fcom%2Fraq%2Fweb%2Fview%2Folap%2Fslice.js\"></script>");
        out.append(sliceTree.generateHtml());

        // groupName is inserted into the attribute as given, and isLayer is sent as 1 or 0.
        out.append("<input type=hidden name=oldName value=\""+groupName+"\">");
        out.append("<input type=hidden name=isLayer value=\""+(isLayer?"1":"0")+"\">");
        out.append("<input type=hidden name=newName value=\"\">");
        out.append("<input type=hidden name=nodeStatus value=\"\">");
        // Only the closing form tag is written here; the matching opening tag is not produced by
        // this method.
        out.append("</form>");

        return out.toString();
    }
}
