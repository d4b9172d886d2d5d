/*
 * Handles every GET and POST by loading a ModuleEntry subclass named by the request parameter
 * moduleEntryClass, creating a new instance per request and passing it the raw request and
 * response through processRawRequest. The moduleEntryName parameter, or moduleEntryClass when it
 * is absent, serves only as the module name for logging, and every parameter is logged at debug
 * level before dispatch. A missing parameter, or a class that cannot be found, falls back to the
 * default ModuleEntry class. Any exception raised in the try block is turned into a
 * FendavikException whose JSON error message becomes the response body.
 */
package com.fendavik.common;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.log.GEZLoggerManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EntryServlet extends HttpServlet {

    private static final long serialVersionUID = -1108476200564941057L;
    /**
     * Used both when moduleEntryClass is not sent and when loading the named class throws
     * ClassNotFoundException.
     */
    private static final String DEFAULT_MODULE_ENTRY_CLASS =
        "com.fendavik.common.ModuleEntry";

    @Override
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
                                                            IOException {
        // Starts as an empty string so the catch block has a module name if reading parameters
        // fails, though it becomes null when neither parameter is sent.
        String moduleName = "";
        try {
            moduleName = request.getParameter("moduleEntryName");
            if (moduleName == null) {
                moduleName = request.getParameter("moduleEntryClass");
            }
            GEZLoggerManager.log(moduleName, GEZLoggerManager.LOGLEVEL_DEBUG,
                                 "[统一servlet]接收到的参数列表为：" +
                                 buildParamString(request));
            String moduleEntryClassName =
                request.getParameter("moduleEntryClass");
            if (moduleEntryClassName == null) {
                GEZLoggerManager.log(moduleName,
                                     GEZLoggerManager.LOGLEVEL_WARNING,
                                     "[统一servlet]没有指定入口类，将使用使用缺省入口类，请检查参数：moduleEntryClass的值");
                moduleEntryClassName = DEFAULT_MODULE_ENTRY_CLASS;
            }
            ModuleEntry entryInstance = null;
            try {
                // Passing false to forName loads the class without running its static initialisers
                // until newInstance, and asSubclass throws ClassCastException for a class that is
                // not a ModuleEntry, which goes to the outer catch as an error response rather
                // than to the default fallback.
                entryInstance =
                        Class.forName(moduleEntryClassName, false,
                                      EntryServlet.class.getClassLoader())
                             .asSubclass(ModuleEntry.class).newInstance();
            } catch (ClassNotFoundException e) {
                GEZLoggerManager.log(moduleName,
                                     GEZLoggerManager.LOGLEVEL_WARNING,
                                     "[统一servlet]未找到类名为：" + moduleEntryClassName +
                                     "的入口类，将使用使用缺省入口类");
                // Only ClassNotFoundException reaches this fallback, and it loads the default
                // through the single-argument forName, which uses this class's own loader.
                entryInstance =
                        (ModuleEntry)Class.forName(DEFAULT_MODULE_ENTRY_CLASS).newInstance();
            }
            entryInstance.processRawRequest(request, response);
        } catch (Exception e) {
            FendavikException ge;
            // An existing FendavikException is passed through so its own message and payload reach
            // the client; anything else is wrapped at error level with the payload {"id":"3"}.
            if (e instanceof FendavikException){
        	ge = (FendavikException)e;
            }else {
        	ge = new FendavikException(moduleName,GEZLoggerManager.LOGLEVEL_ERROR,
                        "--统一servlet入口执行出错！", e,"{\"id\":\"3\"}");
            }
            PrintWriter out = response.getWriter() ;
            String rtnJson = ge.getErrorMessageJson();
            out.print(rtnJson);
        }
    }
    
    /**
     * Joins each parameter as key=value followed by a comma inside braces, so parameters a=1 and
     * b=2 give "{a=1,b=2,}"; getParameter returns only the first value of a repeated parameter.
     */
    private String buildParamString(HttpServletRequest request) {
        StringBuilder paramString = new StringBuilder("{");
        Enumeration eu=request.getParameterNames();
        while(eu.hasMoreElements()){
            Object object=eu.nextElement();
            String key = (String)object;
            String value = request.getParameter(key);
            paramString.append(key+"="+value+",");
        }
        paramString.append("}");
        return paramString.toString();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
                                                           IOException {
        // GET requests take exactly the same path as POST.
        doPost(request, response);
    }

    @Override
    public void init() throws ServletException {
    }

}
