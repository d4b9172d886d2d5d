package com.valtavan.server.remote;

import com.valtavan.dm.Space;
import com.valtavan.server.RoleRight;
import com.valtavan.server.UserManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
    this.userManager = (UserManager) in.readObject();
    roleRight = (RoleRight) in.readObject();
    int count = in.readInt();
    HashMap map = new HashMap(count);
    for (int i = 0; i < count; i++) {
      String name = (String) in.readObject();
      Space space = (Space) in.readObject();
      map.put(name, space);
    }
    this.spaces = map;
    count = in.readInt();
    ArrayList al = new ArrayList();
    for (int i = 0; i < count; i++) {
      al.add(in.readObject());
    }
    this.dbConfigs = al;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(this.userManager);
    out.writeObject(this.roleRight);
    int count = this.spaces.size();
    out.writeInt(count);
    for (Iterator it = this.spaces.keySet().iterator(); it.hasNext(); ) {
      String name = (String) it.next();
      out.writeObject(name);
      out.writeObject(this.spaces.get(name));
    }
    count = this.dbConfigs.size();
    out.writeInt(count);
    for (int i = 0; i < count; i++) {
      out.writeObject(this.dbConfigs.get(i));
    }
  }
}
