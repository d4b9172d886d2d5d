package com.valtavan.server.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDMServer extends HttpServlet {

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
      ObjectInputStream ois = new ObjectInputStream(is) {
        protected Class resolveClass(ObjectStreamClass desc) throws
            IOException, ClassNotFoundException {
          if (!isAcceptedClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(),
                                            "class not accepted");
          }
          return super.resolveClass(desc);
        }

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
      Request req = (Request) ois.readObject();
      RemoteManager rm = RemoteManager.getInstance();
      Response res = null;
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
      os = response.getOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(os);
      oos.writeObject(res);
      oos.flush();
    }
    catch (Exception e) {
      e.printStackTrace();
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

  private static boolean isAcceptedClass(String name) {
    String n = name;
    boolean array = false;
    while (n.startsWith("[")) {
      n = n.substring(1);
      array = true;
    }
    if (array) {
      if (n.length() == 1) {
        return true;
      }
      if (n.startsWith("L") && n.endsWith(";")) {
        n = n.substring(1, n.length() - 1);
      }
    }
    return n.startsWith("java.") || n.startsWith("com.valtavan.");
  }
}
