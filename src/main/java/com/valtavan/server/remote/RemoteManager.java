/*
 * Serves the remote requests on one shared instance. init loads users, role rights, spaces and
 * data sources from files under the web application's remote directory into fields. Each do method
 * then reads or replaces those fields and fills in a Response. Every public method is
 * synchronized, so requests run one at a time against the same fields. Wrong credentials, unknown
 * names and caught I/O errors are reported in the response through fail rather than thrown.
 */
package com.valtavan.server.remote;

import com.valtavan.common.DBConfig;
import com.valtavan.common.Logger;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Space;
import com.valtavan.server.DBControl;
import com.valtavan.server.EntryControl;
import com.valtavan.server.FileControl;
import com.valtavan.server.RoleRight;
import com.valtavan.server.RoleSet;
import com.valtavan.server.ServerMsg;
import com.valtavan.server.User;
import com.valtavan.server.UserManager;
import com.valtavan.server.ValueControl;
import com.valtavan.util.SpaceUtil;
import com.valtavan.util.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;

/**
 * 远程数据管理服务：保存角色管理器上传的应用（用户、权限、空间和数据源），
 * 供web端的用户登录、打开空间和修改密码。
 * 应用存放在web应用的/WEB-INF/remote目录中，文件与角色管理器的应用目录相同：
 * users.dex、roles.dex、spaceFiles/*.dsm，另有数据源dbConfigs.dex和管理密码manager.pwd
 * （文本文件，第一行为密码；没有这个文件时管理员不能登录）。
 * 权限规则：某项的角色列表为空时所有用户都可使用，否则用户至少要有其中一个角色。
 */
public class RemoteManager {
  /** 应用目录，相对于web应用的根 */
  public static final String HOME = "/WEB-INF/remote";

  private static RemoteManager instance = null;

  private File home;

  private UserManager userManager = new UserManager();

  private RoleRight roleRight = new RoleRight();

  private HashMap spaces = new HashMap();

  private ArrayList dbConfigs = new ArrayList();

  private RemoteManager() {
  }

  /**
   * The instance is created on the first call, and the static lock keeps two threads from creating
   * two instances.
   */
  public static synchronized RemoteManager getInstance() {
    if (instance == null) {
      instance = new RemoteManager();
    }
    return instance;
  }

  /**
   * 从web应用的应用目录中装入用户、权限、空间和数据源
   * @param application ServletContext
   * @throws Exception
   */
  public synchronized void init(ServletContext application) throws Exception {
    // getRealPath returns null when the container cannot map the path to a directory on disk, and
    // nothing can be loaded without a home directory.
    String path = application.getRealPath(HOME);
    if (path == null) {
      throw new IOException(HOME);
    }
    home = new File(path);
    new File(home, "spaceFiles").mkdirs();

    // Each store is replaced with a new one before loading, so a missing file leaves that store
    // empty rather than keeping what an earlier init loaded.
    userManager = new UserManager();
    File f = new File(home, "users.dex");
    if (f.exists()) {
      userManager.load(f.getPath());
    }
    roleRight = new RoleRight();
    f = new File(home, "roles.dex");
    if (f.exists()) {
      roleRight.load(f.getPath());
    }
    spaces = new HashMap();
    File[] files = new File(home, "spaceFiles").listFiles();
    for (int i = 0; i < files.length; i++) {
      String name = files[i].getName();
      // Only .dsm files count, and the key is the name without its four-character extension, so
      // sales.dsm is stored as sales.
      if (name.endsWith(".dsm")) {
        spaces.put(name.substring(0, name.length() - 4),
                   SpaceUtil.readSpace(files[i].getPath()));
      }
    }
    dbConfigs = new ArrayList();
    f = new File(home, "dbConfigs.dex");
    if (f.exists()) {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
      try {
        dbConfigs = (ArrayList) ois.readObject();
      }
      finally {
        ois.close();
      }
    }
    Logger.info("remote DM server: " + userManager.getUsers().size() +
                " users, " + spaces.size() + " spaces in " + home);
  }

  /**
   * 用户登录，返回用户可以打开的空间名和可以使用的数据源
   */
  public synchronized Response doUserLogin(UserLoginRequest req) {
    UserLoginResponse res = new UserLoginResponse();
    User user = checkUser(req.userId, req.password, res);
    if (user == null) {
      return res;
    }
    // Every loaded space name is listed; only the data sources are filtered by the user's roles.
    res.spaceNames = new ArrayList(spaces.keySet());
    res.dbNames = new ArrayList();
    for (int i = 0; i < dbConfigs.size(); i++) {
      DBConfig db = (DBConfig) dbConfigs.get(i);
      DBControl dbc = roleRight.getDBControl(db.getName());
      // A data source with no DBControl is open to every user, and the list holds the DBConfig
      // objects themselves, not just their names.
      if (dbc == null || permits(dbc.getRoles(), user)) {
        res.dbNames.add(db);
      }
    }
    return res;
  }

  /**
   * 打开空间：去掉用户无权使用的参数，有按角色设定的值时换成用户所属角色的值
   */
  public synchronized Response doOpenSpace(OpenRequest req) {
    OpenResponse res = new OpenResponse();
    // Both lookups are done first, and a missing user is reported before a missing space.
    User user = req.userId == null ? null : userManager.getUser(req.userId);
    Space space = (Space) spaces.get(req.spaceName);
    if (user == null) {
      return fail(res, ServerMsg.getMessage("remote.noUser", req.userId));
    }
    if (space == null) {
      return fail(res, ServerMsg.getMessage("remote.noSpace", req.spaceName));
    }
    ParamList pl = space.getParamList() == null ? null
        : (ParamList) space.getParamList().deepClone();
    FileControl fc = roleRight.getFileControl(req.spaceName);
    if (pl != null && fc != null) {
      // Walking from the last index down means that removing the current parameter only affects
      // entries already visited.
      for (int i = pl.count() - 1; i >= 0; i--) {
        Param p = pl.get(i);
        EntryControl ec = fc.getEntryControl(FileControl.TYPE_PARAM, p.getName());
        if (ec != null && !permits(ec.getRoles(), user)) {
          pl.remove(p.getName());
          continue;
        }
        ValueControl vc = fc.getValueControl(FileControl.TYPE_PARAM, p.getName());
        if (vc == null) {
          continue;
        }
        // Role sets and values are matched by index j, and the first role set the user satisfies
        // wins. If none matches, the parameter keeps the space's value. Variant.parse turns the
        // stored text into a number, boolean or date where it can.
        for (int j = 0; j < vc.getRoles().size(); j++) {
          RoleSet rs = (RoleSet) vc.getRoles().get(j);
          if (permits(rs.getRoles(), user)) {
            p.setValue(Variant.parse((String) vc.getValues().get(j)));
            break;
          }
        }
      }
    }
    // Only the parameter list is filtered; the edit reference list and the dictionary are passed
    // from the stored space unfiltered.
    res.space = new Space(pl, space.getEditRefList(), space.getDictionary());
    return res;
  }

  /**
   * 角色管理器登录服务器，检查管理密码
   */
  public synchronized Response doManagerLogin(ManagerLoginRequest req) {
    ManagerLoginResponse res = new ManagerLoginResponse();
    checkManager(req.password, res);
    return res;
  }

  /**
   * 修改管理密码，须给出原密码
   */
  public synchronized Response doModifyPwd(ModifyPwdRequest req) {
    ModifyPwdResponse res = new ModifyPwdResponse();
    // On success the file is rewritten with only the new password, which checkManager reads back
    // as its first line; a write error becomes the failure clause.
    if (checkManager(req.oldPwd, res)) {
      try {
        Files.write(new File(home, "manager.pwd").toPath(),
                    req.password.getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        fail(res, e.getMessage());
      }
    }
    return res;
  }

  /**
   * 用户修改自己的密码，须给出原密码
   */
  public synchronized Response doModifyUserPwd(ModifyUserPwdRequest req) {
    ModifyPwdResponse res = new ModifyPwdResponse();
    User user = checkUser(req.userId, req.oldPwd, res);
    if (user != null) {
      // The old password is kept so that memory can be set back to match users.dex when saving
      // fails.
      String old = user.getPassword();
      user.setPassword(req.password);
      try {
        saveUsers();
      }
      catch (IOException e) {
        user.setPassword(old);
        fail(res, e.getMessage());
      }
    }
    return res;
  }

  /**
   * 上传用户，替换服务器上的全部用户
   */
  public synchronized Response doUploadUser(UploadUserRequest req) {
    UploadUserResponse res = new UploadUserResponse();
    // The uploaded users replace the stored ones before saving, and a save error is reported in
    // the response.
    this.userManager = req.userManager;
    try {
      saveUsers();
    }
    catch (IOException e) {
      fail(res, e.getMessage());
    }
    return res;
  }

  public synchronized Response doDownloadUser(DownloadUserRequest req) {
    DownloadUserResponse res = new DownloadUserResponse();
    res.userManager = userManager;
    return res;
  }

  /**
   * 上传应用，替换服务器上的用户、权限、空间和数据源
   */
  public synchronized Response doUploadApp(UploadAppRequest req) {
    UploadAppResponse res = new UploadAppResponse();
    // All space names are checked before any field changes, so a rejected upload leaves the server
    // as it was. A name with a directory part fails: a/b gives b.dsm as the file name, which does
    // not equal a/b.dsm.
    if (req.spaces != null) {
      for (Iterator it = req.spaces.keySet().iterator(); it.hasNext(); ) {
        String fileName = String.valueOf(it.next()) + ".dsm";
        if (!new File(fileName).getName().equals(fileName)) {
          return fail(res, ServerMsg.getMessage("remote.noSpace", fileName));
        }
      }
    }
    this.userManager = req.userManager;
    this.roleRight = req.roleRight;
    this.spaces = req.spaces;
    this.dbConfigs = req.dbConfigs;
    try {
      saveUsers();
      roleRight.save(new File(home, "roles.dex").getPath());
      File dir = new File(home, "spaceFiles");
      // Every file in spaceFiles is deleted before the new spaces are written, so spaces missing
      // from the upload disappear from disk as well.
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
        files[i].delete();
      }
      for (Iterator it = spaces.keySet().iterator(); it.hasNext(); ) {
        String name = (String) it.next();
        SpaceUtil.serializeSe((Space) spaces.get(name),
                              new File(dir, name + ".dsm").getPath());
      }
      ObjectOutputStream oos = new ObjectOutputStream(
          new FileOutputStream(new File(home, "dbConfigs.dex")));
      try {
        oos.writeObject(dbConfigs);
      }
      finally {
        oos.close();
      }
    }
    catch (Exception e) {
      // Any exception stops the remaining steps. The fields already hold the upload, and files
      // written before the error stay written.
      fail(res, e.getMessage());
    }
    return res;
  }

  public synchronized Response doDownloadApp(DownloadAppRequest req) {
    DownloadAppResponse res = new DownloadAppResponse();
    res.userManager = userManager;
    res.roleRight = roleRight;
    res.spaces = spaces;
    res.dbConfigs = dbConfigs;
    return res;
  }

  private void saveUsers() throws IOException {
    userManager.save(new File(home, "users.dex").getPath());
  }

  /**
   * 检查用户和密码，不对时在res中写明失败
   * @return 用户，不对时返回null
   */
  private User checkUser(String userId, String password, Response res) {
    // A missing user id, an unknown user and a wrong password all give the same message. Through
    // pwdOf, a null password on either side counts as an empty one.
    User user = userId == null ? null : userManager.getUser(userId);
    if (user == null || !pwdOf(password).equals(pwdOf(user.getPassword()))) {
      fail(res, ServerMsg.getMessage("remote.userPwdError"));
      return null;
    }
    return user;
  }

  /**
   * 检查管理密码，不对或服务器没有管理密码时在res中写明失败
   */
  private boolean checkManager(String password, Response res) {
    File f = new File(home, "manager.pwd");
    String pwd = null;
    try {
      if (f.exists()) {
        // Only the first line is the password, split on LF or CRLF, so abc followed by CRLF and a
        // note yields abc.
        pwd = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r?\n", 2)[0];
      }
    }
    catch (IOException e) {
      // A read error is logged and then handled like a missing file.
      Logger.error(e.getMessage(), e);
    }
    if (pwd == null) {
      fail(res, ServerMsg.getMessage("remote.noManagerPwd", HOME + "/manager.pwd"));
      return false;
    }
    if (!pwd.equals(pwdOf(password))) {
      fail(res, ServerMsg.getMessage("remote.managerPwdError"));
      return false;
    }
    return true;
  }

  /** 没有设置的密码当作空串 */
  private static String pwdOf(String password) {
    return password == null ? "" : password;
  }

  /**
   * 用户是否可以使用角色列表所控制的项：列表为空，或用户至少有其中一个角色
   */
  private static boolean permits(ArrayList roles, User user) {
    // For example, roles [r1, r2] and a user holding only r2 give true; a user with no roles gets
    // false unless the list is empty.
    if (roles.isEmpty()) {
      return true;
    }
    for (int i = 0; i < user.getRoles().size(); i++) {
      if (roles.contains(user.getRoles().get(i))) {
        return true;
      }
    }
    return false;
  }

  private static Response fail(Response res, String clause) {
    res.state = Response.STATE_FAILED;
    res.clause = clause;
    return res;
  }
}
