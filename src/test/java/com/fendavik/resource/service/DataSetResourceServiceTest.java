package com.fendavik.resource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixbeto.mis2.access.UserInfo;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A data set resource added, updated and removed through DataSetResourceService: the record gets an
 * id and its creator, an update from a client that opened it before the last save (an hour before, in a
 * server time zone other than GMT) answers saveAs,
 * a current one is saved, and a removed resource leaves the resource cache.
 */
public class DataSetResourceServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addUpdateRemove() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
			DataSetResourceService service = new DataSetResourceService();
			Map<String, String> params = new HashMap<String, String>();
			params.put("resourceInfo", Base64Util.Base64Encode("{\"resName\":\"orders\",\"resDirId\":\"10000\"}"));
			JSONObject added = new JSONObject(service.add(request(params), null));
			String id = "" + added.getInt("id");
			assertEquals("u1", added.getString("creator"));
			assertEquals(10024, added.getInt("type"));
			assertEquals("10000", added.getString("gradePath"));

			params.put("id", id);
			params.put("modifyTime", "0");
			assertEquals("saveAs", new JSONObject(service.update(request(params), null)).getString("updateType"));
			params.put("modifyTime", "" + (System.currentTimeMillis() - 3600000));
			assertEquals("saveAs", new JSONObject(service.update(request(params), null)).getString("updateType"));
			params.put("modifyTime", "" + (System.currentTimeMillis() + 60000));
			JSONObject updated = new JSONObject(service.update(request(params), null));
			assertEquals(id, updated.getString("resID"));
			assertEquals("u1", updated.getString("modifyUser"));

			params.put("dataSetNames", Base64Util.Base64Encode("demo.orders;" + id));
			assertEquals(1, new org.json.JSONArray(service.remove(request(params), null)).getJSONObject(0).getInt("result"));
			assertNull(new ResourceCacheOperator().getResource(id));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A request with these parameters in a session of user u1. */
	private static HttpServletRequest request(Map<String, String> params) {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(DataSetResourceServiceTest.class.getClassLoader(),
				new Class[] { HttpSession.class },
				(proxy, m, args) -> "sys_UserInfo".equals(args == null ? null : args[0]) ? new UserInfo("u1") : null);
		return (HttpServletRequest) Proxy.newProxyInstance(DataSetResourceServiceTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, m, args) -> m.getName().equals("getParameter") ? params.get(args[0])
						: m.getName().startsWith("getSession") ? session : null);
	}
}
