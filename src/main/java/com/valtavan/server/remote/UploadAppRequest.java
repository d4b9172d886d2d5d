/*
 * Carries a whole application in one request: users, role rights, a map from space name to Space,
 * and the list of DBConfig data sources. The server's doUploadApp puts these in place of the
 * stored ones.
 */
package com.valtavan.server.remote;

import com.valtavan.server.RoleRight;
import com.valtavan.server.UserManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 把角色管理器中的整个应用（用户、权限、空间和数据源）上传到服务器
 */
public class UploadAppRequest extends Request {
  private static final long serialVersionUID = 82857881736578L;

  public HashMap spaces;

  public UserManager userManager;

  public RoleRight roleRight;

  public ArrayList dbConfigs;

  public UploadAppRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // The read order is users, rights, spaces, then data sources, unlike the field order, and it
    // must match writeExternal.
    this.userManager = (UserManager) in.readObject();
    this.roleRight = (RoleRight) in.readObject();
    this.spaces = (HashMap) in.readObject();
    this.dbConfigs = (ArrayList) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(this.userManager);
    out.writeObject(this.roleRight);
    out.writeObject(this.spaces);
    out.writeObject(this.dbConfigs);
  }
}
