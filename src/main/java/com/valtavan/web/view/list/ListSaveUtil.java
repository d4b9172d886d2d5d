/*
 * Loads a list template file into a ListModel and stores a PageControl wrapping it in the HTTP
 * session, under a key taken from the request. The one-argument open builds the path from
 * DMServlet.listHome and the checked fileName parameter, then hands off to the three-argument
 * open. A start and an end log line share a random ID.
 */
package com.valtavan.web.view.list;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.util.CellSetUtil;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.web.SessionContext;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 打开Report
 *
 */
public class ListSaveUtil {

    /**
     * 打开模板
     *
     * @param source HttpServletRequest 表示来自request
     * @throws Exception
     */
    public static void open(HttpServletRequest source) throws Exception {
        String home = String.valueOf(DMServlet.listHome);
        // Home and name are joined with no separator between them.
        String name = checkFileName(home, ((ServletRequest)source).getParameter("fileName"));
        open(source, new StringBuffer(home).append(name).toString(),null);
    }

    /**
     * Throws when any segment, split on slash or backslash and trimmed, equals ".."; for example
     * "a/ .. /b" fails. Absolute forms (File.isAbsolute, a leading slash or backslash, or any
     * colon) are refused only when home is empty, and a null name is returned unchanged.
     */
    private static String checkFileName(String home, String fileName) throws Exception {
        if (fileName == null) {
            return fileName;
        }
        String[] parts = fileName.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals("..")) {
                throw new Exception("Invalid file name: " + fileName);
            }
        }
        if (home.length() == 0 && (new java.io.File(fileName).isAbsolute()
                || fileName.startsWith("/") || fileName.startsWith("\\") || fileName.indexOf(':') >= 0)) {
            throw new Exception("Invalid file name: " + fileName);
        }
        return fileName;
    }


    /**
     * The new Context is a child of the session's context, with sessionName (null from the short
     * form) as its default DB session name. listId comes from the request parameter, falling back
     * to the request attribute of that name. Exceptions are printed and rethrown, and finally logs
     * the end line either way.
     */
    public static void open(HttpServletRequest source,String fileName, String sessionName) throws Exception {
        // A number from 0 to 999, used only to pair this call's start and end log lines.
        int id=new Double(Math.random()*1000).intValue();
        Logger.info(new StringBuffer("ID:").append(id).append(";  操作:开始打开文件").append(fileName).append(";").toString());
        DataList dataList;
        ListModel listModel;
        try {
            HttpSession session = source.getSession();
            dataList = CellSetUtil.readDataList(fileName);
            Context ctx=new Context();
            ctx.setParent(SessionContext.getContext(session));
            ctx.setDefDBsessionName(sessionName);
            listModel = new ListModel(dataList,ctx,true);
            String listId = ((ServletRequest)source).getParameter("listId");
            if (listId == null) {
                listId = ((ServletRequest)source).getAttribute("listId").toString();
            }
            session.setAttribute(listId, new PageControl(listModel));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            Logger.info(new StringBuffer("ID:").append(id).append(";  操作:结束打开文件").append(fileName).append(";").toString());
        }
    }
}
