/*
 * Exercises remote destinations of the deployed designer through real AMF round trips: call builds
 * a RemotingMessage, wraps it in an action message, posts it to the test app's messagebroker/amf
 * endpoint and decodes the first body of the reply. Each test starts its own TestWebApp on a copy
 * of the shipped web root and closes it afterwards. The last test also counts database sessions
 * before and after a call to show that the call releases its connection.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.*;

import com.fendavik.common.TestWebApp;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.schedule.utils.TestWebRoot;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.TypeMarshallingContext;
import flex.messaging.io.amf.*;
import flex.messaging.messages.*;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The designer calls its remote classes over AMF through the message broker of the shipped web.xml. */
public class DesignerRemotingTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The answer's body; a refused call (unknown destination, failed method) answers an ErrorMessage */
	private static Object call(TestWebApp app, String destination, String operation, Object... args) throws Exception {
		RemotingMessage rm = new RemotingMessage();
		rm.setDestination(destination);
		rm.setOperation(operation);
		rm.setBody(args);
		rm.setMessageId("m1");
		SerializationContext.createThreadLocalObjects(); // a broker stopped before released them
		// Both contexts are thread-local and are used by the serializer here and the deserializer
		// below, so both are recreated on the test thread first.
		TypeMarshallingContext.createThreadLocalObjects();
		ActionMessage call = new ActionMessage(3);
		call.addBody(new MessageBody(null, "/1", new Object[] { rm }));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		AmfMessageSerializer ser = new AmfMessageSerializer();
		ser.initialize(SerializationContext.getSerializationContext(), bos, null);
		ser.writeMessage(call);
		HttpURLConnection c = (HttpURLConnection) new URL(app.base + "messagebroker/amf").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-amf");
		c.getOutputStream().write(bos.toByteArray());
		AmfMessageDeserializer de = new AmfMessageDeserializer();
		de.initialize(SerializationContext.getSerializationContext(), c.getInputStream(), null);
		ActionMessage answer = new ActionMessage();
		// Only the first body is read, since exactly one was sent.
		de.readMessage(answer, new ActionContext());
		Object result = answer.getBody(0).getData();
		// An acknowledge's body is the method's return value; an ErrorMessage is returned whole,
		// so a test can tell a failure from a result.
		return result instanceof ErrorMessage ? result : ((AcknowledgeMessage) result).getBody();
	}

	@Test public void designerCallsSaveReportOverAmf() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			// a designer VO that the validator refused would come back as an ErrorMessage
			assertTrue(call(app, "SaveReport", "createCommonQuery", new ReportXML(), false).toString().contains("\"groups\":[]"));
		}
	}

	@Test public void designerReadsItsSettingsOverAmf() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			assertEquals(Boolean.TRUE, call(app, "ComplexConfig", "showLogo"));
			assertEquals(3, call(app, "ReportService", "getAutoSaveDelay"));
		}
	}

	@Test public void badExpressionAnswersItsMessage() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			// A malformed expression answers its message text rather than an ErrorMessage, and a
			// valid one answers "1", not its value 3.
			assertEquals("表达式书写有误!", call(app, "ComplexConfig", "judgeExpLegal", "1+"));
			assertEquals("1", call(app, "ComplexConfig", "judgeExpLegal", "1+2"));
			// The count is taken right before callTargetExp, so a session that call leaves open
			// shows up as a difference.
			int sessions = sessions();
			assertEquals("1", call(app, "ReportService", "callTargetExp", "1+2", "t_column_editstyle")); // a table with no rows
			assertEquals("the check gives its connection back", sessions, sessions());
		}
	}

	/**
	 * Counts open sessions through the application's own DBAccess; closing in finally keeps this
	 * helper's own session out of the next count.
	 */
	private static int sessions() throws Exception {
		com.ixbeto.mis2.util.DBAccess dba = new com.ixbeto.mis2.util.DBAccess();
		try {
			java.sql.ResultSet rs = dba.executeQuery("select count(*) from information_schema.sessions");
			rs.next();
			return rs.getInt(1);
		} finally {
			dba.close();
		}
	}
}
