/*
 * Servlet entry point for remote calls: each HTTP request body holds one serialized Request, which
 * is read through a filter that refuses any class not named in ACCEPTED. The request's type picks
 * the matching RemoteManager method, and the Response that method returns is serialized back as
 * the response body. init must have set up the shared RemoteManager with the servlet context
 * before service handles calls.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDMServer extends HttpServlet {

  /** The classes that the requests carry: users, rights, spaces, data sources and parameter values */
  private static final Set ACCEPTED = new HashSet(Arrays.asList(new String[] {
      "com.valtavan.server.remote.Request", "com.valtavan.server.remote.UserLoginRequest",
      "com.valtavan.server.remote.OpenRequest", "com.valtavan.server.remote.ManagerLoginRequest",
      "com.valtavan.server.remote.ModifyPwdRequest", "com.valtavan.server.remote.ModifyUserPwdRequest",
      "com.valtavan.server.remote.UploadUserRequest", "com.valtavan.server.remote.DownloadUserRequest",
      "com.valtavan.server.remote.UploadAppRequest", "com.valtavan.server.remote.DownloadAppRequest",
      "com.valtavan.server.UserManager", "com.valtavan.server.RoleRight", "com.valtavan.server.RoleFile",
      "com.valtavan.common.DBInfo", "com.valtavan.common.DBConfig",
      "com.valtavan.dm.Space", "com.valtavan.dm.ParamList", "com.valtavan.dm.Param",
      "com.valtavan.dm.EditRefList", "com.valtavan.dm.EditRef", "com.valtavan.dm.ListRef",
      "com.valtavan.dm.TreeRef", "com.valtavan.dm.SQLListRef", "com.valtavan.dm.Dictionary",
      "com.valtavan.dm.Description", "com.valtavan.dm.InputBox", "com.valtavan.dm.PasswordBox",
      "com.valtavan.dm.CheckBox", "com.valtavan.dm.Calendar", "com.valtavan.dm.RadioBox",
      "com.valtavan.dm.DropDownObject", "com.valtavan.dm.WhereEdit", "com.valtavan.dm.Sequence",
      "com.valtavan.dm.Table", "com.valtavan.dm.Record", "com.valtavan.dm.DataStruct",
      "java.lang.Object", "java.lang.String", "java.lang.Number", "java.lang.Boolean",
      "java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float",
      "java.lang.Double", "java.math.BigInteger", "java.math.BigDecimal", "java.util.Date",
      "java.sql.Date", "java.sql.Time", "java.sql.Timestamp", "java.util.ArrayList",
      "java.util.HashMap" }));

  /**
   * A failure here is rethrown as ServletException, so the container does not put the servlet into
   * service.
   */
  public void init() throws ServletException {
    ServletContext application = this.getServletContext();
    RemoteManager manager = RemoteManager.getInstance();
    try {
      manager.init(application);
    }
    catch (Throwable e) {
      e.printStackTrace();
      throw new ServletException(e);
    }
  }

  public void service(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
      IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      this.getServletContext();
      is = request.getInputStream();
      // resolveClass runs for every class descriptor met in the stream, so nested objects and
      // superclasses are checked too, and reading stops at the first class not on the list.
      ObjectInputStream ois = new ObjectInputStream(is) {
        protected Class resolveClass(ObjectStreamClass desc) throws
            IOException, ClassNotFoundException {
          if (!isAcceptedClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(),
                                            "class not accepted");
          }
          return super.resolveClass(desc);
        }

        // A dynamic proxy is accepted only when every interface it implements is on the list.
        protected Class resolveProxyClass(String[] interfaces) throws
            IOException, ClassNotFoundException {
          for (int i = 0; i < interfaces.length; i++) {
            if (!isAcceptedClass(interfaces[i])) {
              throw new InvalidClassException(interfaces[i],
                                              "class not accepted");
            }
          }
          return super.resolveProxyClass(interfaces);
        }
      };
      // An accepted object that is not a Request fails this cast and ends in the 500 reply below.
      Request req = (Request) ois.readObject();
      RemoteManager rm = RemoteManager.getInstance();
      Response res = null;
      // The instanceof checks run in this order, so a subclass is handled by the first branch it
      // matches; a Request of no listed type leaves res null, and null is written back.
      if (req instanceof UserLoginRequest) {
        res = rm.doUserLogin((UserLoginRequest) req);
      }
      else if (req instanceof OpenRequest) { // 打开工作空间的请求
        res = rm.doOpenSpace((OpenRequest) req);
      }
      else if (req instanceof ManagerLoginRequest) {
        res = rm.doManagerLogin((ManagerLoginRequest) req);
      }
      else if (req instanceof ModifyPwdRequest) {
        res = rm.doModifyPwd((ModifyPwdRequest) req);
      } else if (req instanceof UploadUserRequest) {
        res = rm.doUploadUser((UploadUserRequest) req);
      } else if (req instanceof DownloadUserRequest) {
        res = rm.doDownloadUser((DownloadUserRequest) req);
      }else if( req instanceof UploadAppRequest){
        res = rm.doUploadApp((UploadAppRequest)req);
      }else if( req instanceof DownloadAppRequest){
        res = rm.doDownloadApp((DownloadAppRequest)req);
      }else if( req instanceof ModifyUserPwdRequest){
        res = rm.doModifyUserPwd((ModifyUserPwdRequest)req);
      }
      // The output stream is opened only after the call has finished, so an error before this
      // point can still become an HTTP error status.
      os = response.getOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(os);
      oos.writeObject(res);
      oos.flush();
    }
    catch (Exception e) {
      e.printStackTrace();
      // Once part of the body has gone out the status can no longer change, so the error is only
      // printed.
      if (!response.isCommitted()) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    }
    finally {
      if (is != null) {
        is.close();
      }
      if (os != null) {
        os.close();
      }
    }
  }

  /**
   * Array names are unwrapped before the lookup: "[[I" loses its brackets to "I" and is accepted,
   * while "[Ljava.lang.String;" becomes "java.lang.String" and is checked against ACCEPTED. Names
   * that are not arrays are looked up as given.
   */
  private static boolean isAcceptedClass(String name) {
    String n = name;
    boolean array = false;
    while (n.startsWith("[")) {
      n = n.substring(1);
      array = true;
    }
    if (array) {
      // After the brackets, a single character is a primitive type code, so arrays of primitives
      // always pass.
      if (n.length() == 1) {
        return true;
      }
      if (n.startsWith("L") && n.endsWith(";")) {
        n = n.substring(1, n.length() - 1);
      }
    }
    return ACCEPTED.contains(n);
  }
}
