/*
 * Starts Jetty on a free port with DsfServer mapped at /dsf and configured from dsf.properties. It
 * posts three calls. A serialized array of a number and a property key is answered with the
 * serialized value. The same call with a Date argument gets an empty body. An XML get request for
 * the key is answered in a SOAP envelope carrying the same value.
 */
package com.brinera.dsf.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.dsf.api.DsfOrbPluginHttp;

import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * DsfServer in embedded Jetty, with the service that DsfServiceFramework loads from dsf.properties.
 */
public class DsfServerTest
{
    @Test
    public void answersSerializedAndSoapCalls() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back from the first connector
        // when the URL is built.
        Server server = new Server(0);
        ServletContextHandler cxt = new ServletContextHandler();
        ServletHolder holder = cxt.addServlet(DsfServer.class, "/dsf");
        // The configFile init parameter names the properties file the servlet loads its service
        // from.
        holder.setInitParameter("configFile", "dsf.properties");
        server.setHandler(cxt);
        server.start();
        try
        {
            URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dsf");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // This content type selects the serialized call path, while text/xml further down
            // selects the XML path.
            conn.setRequestProperty("Content-Type", DsfOrbPluginHttp.s_contentType);
            try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream()))
            {
                // The call is an array of Serializable: a leading 0, then the key whose value is
                // returned.
                out.writeObject(new Serializable[] {0, "workflow.engine.name"});
            }
            try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream()))
            {
                assertEquals("Workflow Engine Service", in.readObject());
            }

            // a call may carry strings, boxed primitives and primitive arrays only
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", DsfOrbPluginHttp.s_contentType);
            try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream()))
            {
                // A Date is not among the allowed argument types, so the call is refused.
                out.writeObject(new Serializable[] {0, new java.util.Date(0)});
            }
            try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream()))
            {
                // On an empty body the ObjectInputStream constructor already throws EOFException
                // while reading the stream header, so fail runs only if an object came back.
                fail("answered " + in.readObject());
            }
            catch (EOFException e)
            {
                // refused unread: the answer holds no object
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write("<?xml version='1.0'?><get>workflow.engine.name</get>".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream())
            {
                String soap = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The expected text includes a line break before the value inside the return
                // element.
                assertTrue(soap, soap.contains("<return xsi:type=\"xsd:string\">\nWorkflow Engine Service</return>"));
            }
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
