/*
 * Tests the remote data-management servlet end to end, the way a real client would call it. Each
 * test copies the shipped web root into a temporary folder, writes a manager password file and a
 * serialized user list under WEB-INF/remote, and starts a test web app over that root. It then
 * POSTs Java-serialized request objects and reads back one serialized Response per call. The first
 * test covers manager login, user download, and changes to a user's and the manager's password,
 * including the write-back to users.dex. The second uploads an app with role rights and checks
 * what each user sees. The third checks that a refused upload stores nothing.
 */
package com.valtavan.server.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fendavik.common.TestWebApp;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.common.DBConfig;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Space;
import com.valtavan.server.DBControl;
import com.valtavan.server.EntryControl;
import com.valtavan.server.FileControl;
import com.valtavan.server.RoleRight;
import com.valtavan.server.RoleSet;
import com.valtavan.server.User;
import com.valtavan.server.UserManager;
import com.valtavan.server.ValueControl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RemoteDMServer as deployed by the shipped web.xml, called the way the role manager and the web
 * pages call it: one serialized request POSTed to /remoteDMServer, one serialized response back.
 */
public class RemoteDMServerTest {

	/**
	 * JUnit gives each test a fresh folder, so users.dex and space files written by one test do
	 * not reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The returned app must be closed by the caller, which is why the tests hold it in
	 * try-with-resources. The manager password written here is "secret" followed by a newline, and
	 * the tests log in with "secret".
	 */
	private TestWebApp start(UserManager users) throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Path home = root.resolve("WEB-INF/remote");
		Files.createDirectories(home);
		Files.write(home.resolve("manager.pwd"), "secret\n".getBytes("UTF-8"));
		// The users are written to users.dex before the app is built, so the server can read them
		// from the start.
		users.save(home.resolve("users.dex").toString());
		return new TestWebApp(root);
	}

	/**
	 * Each call opens its own connection, and setDoOutput turns it into a POST. The object stream
	 * is closed before the response is read, so the whole request has been sent first. A reply
	 * that is not a Response fails the cast.
	 */
	private static Response call(TestWebApp app, Request req) throws Exception {
		URLConnection uc = new URL(app.base + "remoteDMServer").openConnection();
		uc.setDoOutput(true);
		try (ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream())) {
			oos.writeObject(req);
		}
		try (ObjectInputStream ois = new ObjectInputStream(uc.getInputStream())) {
			return (Response) ois.readObject();
		}
	}

	/**
	 * The user's display name is set to its id, and a null role leaves the user without any role.
	 */
	private static User user(String id, String pwd, String role) {
		User u = new User(id);
		u.setPassword(pwd);
		u.setUserName(id);
		if (role != null) u.addRole(role);
		return u;
	}

	@Test
	public void managerLoginUserDownloadAndPasswordChange() throws Exception {
		UserManager users = new UserManager();
		users.addUser(user("u1", "p1", "r1"));
		try (TestWebApp app = start(users)) {
			ManagerLoginRequest login = new ManagerLoginRequest();
			login.password = "wrong";
			assertEquals(Response.STATE_FAILED, call(app, login).state);
			login.password = "secret";
			assertEquals(Response.STATE_OK, call(app, login).state);

			// The download runs after the successful manager login and returns the user list with
			// u1's password still "p1".
			DownloadUserResponse down = (DownloadUserResponse) call(app, new DownloadUserRequest());
			assertEquals("p1", down.userManager.getUser("u1").getPassword());

			ModifyUserPwdRequest modify = new ModifyUserPwdRequest();
			modify.userId = "u1";
			modify.oldPwd = "bad";
			modify.password = "p2";
			assertEquals(Response.STATE_FAILED, call(app, modify).state);
			modify.oldPwd = "p1";
			assertEquals(Response.STATE_OK, ((ModifyPwdResponse) call(app, modify)).state);

			UserLoginRequest userLogin = new UserLoginRequest();
			userLogin.userId = "u1";
			userLogin.password = "p1";
			// After the change, the old password "p1" is refused, and the refusal carries no space
			// names.
			UserLoginResponse refused = (UserLoginResponse) call(app, userLogin);
			assertEquals(Response.STATE_FAILED, refused.state);
			assertNull(refused.spaceNames);
			userLogin.password = "p2";
			assertEquals(Response.STATE_OK, call(app, userLogin).state);

			// Reading users.dex from disk shows that the new password was saved to the file, not
			// only held in the server's memory.
			UserManager saved = new UserManager();
			saved.load(tmp.getRoot().toPath().resolve("WEB-INF/remote/users.dex").toString());
			assertEquals("p2", saved.getUser("u1").getPassword());

			ModifyPwdRequest managerPwd = new ModifyPwdRequest();
			managerPwd.oldPwd = "secret";
			managerPwd.password = "secret2";
			assertEquals(Response.STATE_OK, call(app, managerPwd).state);
			// The same login request that worked before with "secret" now fails, because the
			// manager password is "secret2".
			assertEquals(Response.STATE_FAILED, call(app, login).state);
		}
	}

	/**
	 * An uploaded app decides what each user gets: a data source or parameter whose role list is
	 * empty is everyone's, otherwise the user needs one of its roles; a per-role value replaces the
	 * parameter's own.
	 */
	@Test
	public void uploadedRightsFilterLoginAndOpenedSpace() throws Exception {
		try (TestWebApp app = start(new UserManager())) {
			UploadAppRequest up = new UploadAppRequest();
			up.userManager = new UserManager();
			up.userManager.addUser(user("boss", "b", "r1"));
			up.userManager.addUser(user("clerk", "c", "r2"));
			// The space "sales" has three constant parameters: open=1, secretRate=2 and
			// region="all".
			ParamList pl = new ParamList();
			pl.add(new Param("open", Param.CONST, Integer.valueOf(1)));
			pl.add(new Param("secretRate", Param.CONST, Integer.valueOf(2)));
			pl.add(new Param("region", Param.CONST, "all"));
			up.spaces = new HashMap();
			up.spaces.put("sales", new Space(pl, null, null));
			DBConfig db1 = new DBConfig(), db2 = new DBConfig();
			db1.setName("db1");
			db2.setName("db2");
			up.dbConfigs = new ArrayList();
			up.dbConfigs.add(db1);
			up.dbConfigs.add(db2);
			up.roleRight = new RoleRight();
			// The data source db2 is limited to role r1, while db1 has no control and so is open
			// to every user.
			DBControl dbc = new DBControl("db2");
			dbc.addRole("r1");
			up.roleRight.getDBControls().add(dbc);
			// In "sales", secretRate is limited to r1, and region gets the value "east" for role
			// r2.
			FileControl fc = new FileControl("sales");
			EntryControl ec = new EntryControl();
			ec.setType(FileControl.TYPE_PARAM);
			ec.setName("secretRate");
			ec.addRole("r1");
			fc.addEntryControl(ec);
			ValueControl vc = new ValueControl();
			vc.setType(FileControl.TYPE_PARAM);
			vc.setName("region");
			RoleSet rs = new RoleSet();
			rs.addRole("r2");
			vc.addRoleSet(rs);
			vc.addValue("east");
			fc.addValueControl(vc);
			up.roleRight.getFileControls().add(fc);
			assertEquals(Response.STATE_OK, call(app, up).state);

			UserLoginRequest login = new UserLoginRequest();
			login.userId = "clerk";
			login.password = "c";
			UserLoginResponse res = (UserLoginResponse) call(app, login);
			// The clerk (role r2) sees the space but only db1, because db2 needs role r1.
			assertEquals("[sales]", res.spaceNames.toString());
			assertEquals(1, res.dbNames.size());
			assertEquals("db1", ((DBConfig) res.dbNames.get(0)).getName());
			login.userId = "boss";
			login.password = "b";
			// The boss (role r1) gets both data sources.
			assertEquals(2, ((UserLoginResponse) call(app, login)).dbNames.size());

			OpenRequest open = new OpenRequest();
			open.userId = "clerk";
			open.spaceName = "sales";
			// The clerk's copy of the space lacks secretRate, and its region is replaced by the r2
			// value "east".
			ParamList clerks = ((OpenResponse) call(app, open)).space.getParamList();
			assertNull(clerks.get("secretRate"));
			assertEquals("east", clerks.get("region").getValue());
			open.userId = "boss";
			// The boss keeps secretRate=2 and region "all", because r1 is not in region's role
			// set.
			ParamList boss = ((OpenResponse) call(app, open)).space.getParamList();
			assertEquals(2, boss.get("secretRate").getValue());
			assertEquals("all", boss.get("region").getValue());
			open.spaceName = "none";
			assertEquals(Response.STATE_FAILED, call(app, open).state);
		}
	}

	// An upload carrying a class that no client sends is refused before anything is stored.
	@Test
	public void uploadWithUnsentClassIsRefused() throws Exception {
		try (TestWebApp app = start(new UserManager())) {
			UploadAppRequest up = new UploadAppRequest();
			up.userManager = new UserManager();
			up.roleRight = new RoleRight();
			up.dbConfigs = new ArrayList();
			ParamList pl = new ParamList();
			// A StringBuilder parameter value puts that class into the serialized upload.
			pl.add(new Param("note", Param.CONST, new StringBuilder("x")));
			up.spaces = new HashMap();
			up.spaces.put("sales", new Space(pl, null, null));
			// The refusal shows up as an IOException from the call; if a Response comes back
			// instead, the test fails.
			try {
				call(app, up);
				fail("accepted");
			} catch (IOException e) {
			}
			// No sales.dsm was written under spaceFiles, so nothing of the upload was kept.
			assertFalse(Files.exists(tmp.getRoot().toPath().resolve("WEB-INF/remote/spaceFiles/sales.dsm")));
		}
	}
}
