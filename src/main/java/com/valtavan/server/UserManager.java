/*
 * Keeps the server's user list in memory and stores it as a RoleFile whose "users" entry is a
 * Sequence of Records laid out by USER_DS, one Record per user with its roles in a nested
 * Sequence. toRoleFile builds that form, and loadUsers turns it back into User objects, replacing
 * the current list. save and load use this form for a file, and writeExternal and readExternal use
 * it for any object stream. getInstance hands out one shared manager, created lazily, while
 * deserializing builds a separate instance.
 */
package com.valtavan.server;

import com.valtavan.common.Logger;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UserManager implements Externalizable{

  /**
   * 用户数据结构
   */
  public static DataStruct USER_DS =
          new DataStruct(new String[]{"userId",
                                      "password",
                                      "userName",
                                      "roles"}, null, null);

  private static UserManager instance = null;

  private static final long serialVersionUID = 82857881736578L;

  private ArrayList users = new ArrayList();

  /**
   * Externalizable needs this public no-argument constructor, which deserialization calls before
   * readExternal fills the list.
   */
  public UserManager() {
  }


  /**
   * 增加用户
   * @param user User
   */
  public void addUser(User user){
    this.users.add(user);
  }

  /**
   * 清除用户信息表
   */
  public void clearUsers() {
    users.clear();
  }

  /**
   * 从RoleFile中读取用户信息
   * @param rf RoleFile
   */
  private void loadUsers(RoleFile rf) {
    Sequence usersSeries = rf.get("users");
    // The list is cleared only after a RoleFile has been read, so a failed read in load keeps the
    // old users; a bad record part way through leaves only the users before it.
    clearUsers();
    // Sequence positions start at 1 here, unlike the zero-based field indexes of Record.
    for (int i = 1; i <= usersSeries.length(); i++) {
      Record r = (Record) usersSeries.get(i);
      User user = new User((String) r.getFieldValue(0));
      user.setPassword((String) r.getFieldValue(1));
      user.setUserName((String) r.getFieldValue(2));
      Sequence roles = (Sequence) r.getFieldValue(3);
      for (int j = 1; j <= roles.length(); j++) {
        user.addRole((String) roles.get(j));
      }
      this.users.add(user);
    }
  }

  public static UserManager getInstance() {
    if (instance == null) {
      instance = new UserManager();
    }
    return instance;
  }

  /**
   * 按编号返回用户
   * @param userId String
   * @return User
   */
  public User getUser(String userId) {
    // Returns the first user whose id equals userId, or null when none does; userId must not be
    // null because equals is called on it.
    for (int i = 0; i < this.users.size(); i++) {
      User u = (User) this.users.get(i);
      if (userId.equals(u.getUserId())) {
        return u;
      }
    }
    return null;
  }

  /**
   * The live list is returned, so changes made through it change this manager's users.
   */
  public ArrayList getUsers() {
    return this.users;
  }

  /**
   * 从指定文件读入用户配置信息
   * @param path String
   * @throws Exception
   */
  public void load(String path) throws Exception {
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(new FileInputStream(path));
      // The file must hold a serialized RoleFile as written by save; anything else fails here and
      // is rethrown after its stack trace is printed.
      RoleFile rf = (RoleFile)ois.readObject();
      loadUsers(rf);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      try {
        if (ois != null) {
          ois.close();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }

    }
  }

  public static void main(String[] args) throws Exception {
    String path = "d:\\user.dex";
    UserManager um = UserManager.getInstance();
    // Round trip check: ten users with three roles each are saved and loaded back; since loading
    // clears first, the list still has 10 users and each logs a role count of 3.
    for (int i = 0; i < 10; i++) {
      User u = new User("用户ID_" + i);
      u.setPassword("密码_" + i);
      u.setUserName("用户名_" + i);
      u.addRole("角色_" + i + "_0");
      u.addRole("角色_" + i + "_1");
      u.addRole("角色_" + i + "_2");
      um.addUser(u);
    }
    um.save(path);
    um.load(path);

    for (int i = 0; i < um.users.size(); i++) {
      User u = (User) um.users.get(i);
      Logger.debug(u.getUserId());
      Logger.debug("" + u.getRoles().size());
    }
  }

  /**
   * 由ObjectInput载入用户信息
   * @param in ObjectInput
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public void readExternal(ObjectInput in) throws IOException,
  ClassNotFoundException {
    RoleFile rf = (RoleFile)in.readObject();
    loadUsers(rf);
  }

  public void removeUser(String userId){
    for (int i = 0; i < this.users.size(); i++) {
      User user = (User) this.users.get(i);
      // Only the first user whose id matches is removed; nothing happens when none does.
      if (user.getUserId().equals(userId)) {
          this.users.remove(i);
          return;
        }
      }
  }

  public void removeUser(User user){
    this.users.remove(user);
  }

  public void save(String path) throws IOException {
    FileOutputStream f = null;
    try {
      f = new FileOutputStream(path);
      ObjectOutputStream s = new ObjectOutputStream(f);
      s.writeObject(this.toRoleFile());
      s.flush();
      // Closing s also closes f; the finally block still closes f when writing failed before this
      // line.
      s.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      try {
        if (f != null) {
          f.close();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * 内存信息写入RoleFile对象
   * @return RoleFile
   */
  private RoleFile toRoleFile() {
    Sequence s = new Sequence();
    for (int i = 0; i < this.users.size(); i++) {
      User user = (User) this.users.get(i);
      Record r = new Record(new Table(USER_DS));
      r.set(0, user.getUserId());
      r.set(1, user.getPassword());
      r.set(2, user.getUserName());
      // Roles are copied into a new Sequence, so the stored record does not share the user's role
      // list.
      Sequence roles = new Sequence();
      for (int j = 0; j < user.getRoles().size(); j++) {
        String role = (String) user.getRoles().get(j);
        roles.add(role);
      }
      r.set(3, roles);
      s.add(r);
    }
    RoleFile rf = new RoleFile();
    rf.put("users", s);
    return rf;
  }

  /**
   * 写入ObjectOutput
   * @param out ObjectOutput
   * @throws IOException
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    // The whole external form is one RoleFile, the same object readExternal reads back.
    out.writeObject(toRoleFile());
  }
}
