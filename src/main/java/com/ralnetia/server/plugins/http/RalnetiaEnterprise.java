/*
 * Servlet front end that takes serialized calls over HTTP POST and hands them to the
 * EssServerFramework built in init. Each POST body is one Serializable[] read through the
 * framework's CALL_CLASSES filter. Element 0 is an Integer tag, passed with the whole array to
 * invokeMethod. The result, or the EssException the call threw, goes back as one serialized
 * object. GET returns a fixed HTML greeting, PUT and DELETE do nothing, and destroy terminates the
 * framework; when app-server scaling is enabled, each new HTTP session also gets a numbered
 * JSESSIONID attribute.
 */
package com.ralnetia.server.plugins.http;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.api.session.IRalnetia;
import com.ralnetia.server.framework.EssServerFramework;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RalnetiaEnterprise extends HttpServlet
{
	/**
	 * Session attribute that holds the generated id; doPost checks it first so each session is
	 * numbered only once.
	 */
	private static final String JSESSIONID = "JSESSIONID";

	/**
	 * Built once in init and used by every doPost; if construction fails, init throws and the
	 * field stays null.
	 */
	private EssServerFramework s_frameWork;
    /**
     * The container may run doPost on many threads at once, so m_jsessId is read and incremented
     * only while holding this lock: the first session gets "Id0", the next "Id1".
     */
    private Object m_jsessIdLock = new Object();
    private int m_jsessId = 0;
	
	public RalnetiaEnterprise()
	{
	}

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
		// The properties file name is taken from the servlet's init parameter and registered
		// before the framework is constructed below.
		String propFileName = getInitParameter("ralnetia.properties");
		RalnetiaProperties.initPropertiesFileName(propFileName, false);
		
		// A repeated init on the same instance keeps the framework it already has.
		if(s_frameWork == null)
		{
			try
			{
				s_frameWork = new EssServerFramework(IRalnetia.EEssOrbPluginType.HTTP,
												IRalnetia.EEssOrbPluginType.sm_fromString("DIRECT"));
			}
			catch(Throwable t)
			{
				System.out.println(t.getMessage());
                // Any Throwable, not only an Exception, is turned into a ServletException, which
                // tells the container the servlet could not be put into service.
                throw new ServletException(DsfResourceBundle.sm_getString("Cannot_initialize_ralnetia_deployment_server_framework."));
			}
		}		
    }

    // Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        response.setContentType("text/html");
        // Closing this writer flushes the page and closes the response stream.
        PrintWriter out = new PrintWriter(response.getOutputStream());  
        out.println("<html>");
        out.println("<head><title>Hyperion Provider Services</title></head>");
        out.println("<body>");
        out.println("<H1>Hyperion Provider Services: Hello!</H1>");
        out.println("<p>Time = " + new Date());
        out.println("</body></html>");
        out.close();
    }

    // Process the HTTP Put request
    public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
    }

    // Process the HTTP Delete request
    public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
    }

    // Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
		ObjectInputStream objInStrm = null;
		ObjectOutputStream objOutStrm = null;
		try
		{
			objInStrm = new ObjectInputStream(request.getInputStream());
			// The filter must be installed before the first readObject; ObjectInputStream refuses
			// a new filter once reading has begun.
			objInStrm.setObjectInputFilter(EssServerFramework.CALL_CLASSES);
			objOutStrm = new ObjectOutputStream(response.getOutputStream());

			Object out = null;
			// A body that is not a Serializable[] throws ClassCastException, which the outer catch
			// turns into a ServletException.
			Serializable[] in = (Serializable[])objInStrm.readObject();
			try
			{
				// An empty array or a non-Integer tag fails here with a runtime exception that is
				// not an EssException, so it also ends in the outer catch.
				int tag = ((Integer)in[0]).intValue();
				out = s_frameWork.invokeMethod(tag, in, false, null, false);
			}
			catch(EssException e)
			{
				DsfLoggingService.sm_logError(e);
				// The EssException becomes the reply object, so the client receives it instead of
				// an HTTP error.
				out = e;
			}
            
            if ( true == s_frameWork.m_engCxt.config.m_system_allowAppserverScaling )
            {
                // getSession(true) creates a session when the request has none.
                HttpSession session = request.getSession(true);
                if ( null != session )
                {
                    if ( null == (String) session.getAttribute(JSESSIONID) )
                    {
                        synchronized(m_jsessIdLock)
                        {
                            System.out.println(DsfResourceBundle.sm_getString("setting_session"));
                            session.setAttribute(JSESSIONID, "Id" + m_jsessId++);
                        }
                    }
                }
            }
			// The reply is written only after the session attribute is set.
			objOutStrm.writeObject(out);
		}
		catch(Exception e)
		{
		    DsfLoggingService.sm_logError(e.getMessage());
		    throw new ServletException(e.getMessage());
		}
		finally
		{
			// Close failures are ignored so that closing one stream cannot stop the other from
			// being closed.
			try { if(objInStrm != null) objInStrm.close(); } catch(Exception e) { }
			try { if(objOutStrm != null) objOutStrm.close(); } catch(Exception e) { }
		}
    }

    // Return the servlet information
    public String getServletInfo() {
        return "This is Hyperion Provider Services.";
    }

	public void destroy()
	{
		super.destroy();

		if(s_frameWork != null)
		{
			try
			{
				s_frameWork.terminate();
			}
			catch(Throwable t)
			{
				System.out.println(t.getMessage());
			}
		}
	}

	/**
	 * Manual client check: posts a five-element array with tag 55 to a local URL, then prints the
	 * reply if it is an Integer or a String; an Exception reply is rethrown so it is logged.
	 */
	public static void main_test(String[] args)
	{
		ObjectInputStream objInStrm = null;
		try
		{
			URL url = new URL("http://localhost:7001/RalnetiaEnterprise");
			int[][] arr = new int[5][5];
			arr[3][3] = 987;
			Serializable[] input = new Serializable[] { new Integer(55), arr, new Short((short)66), new String("Test"), new Boolean(true) };
			
			URLConnection conn = url.openConnection();
		    conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			ObjectOutputStream objOutStream = new ObjectOutputStream(conn.getOutputStream());
			objOutStream.writeObject(input);
			objOutStream.flush();
			objOutStream.close();

			objInStrm = new ObjectInputStream(conn.getInputStream());
			Object output = (Serializable)objInStrm.readObject();

			if(output instanceof Exception)
				throw (Exception)output;
			else if(output instanceof Integer)
			{
				Integer out = (Integer)output;
				System.out.println(DsfResourceBundle.sm_getString("Its_Int") + " " + out.intValue());
			}
			else if(output instanceof String)
			{
				String out = (String)output;
				System.out.println(DsfResourceBundle.sm_getString("Its_String") + ": " + out);
			}
		}
		catch(Exception e)
		{
			DsfLoggingService.sm_logError(e);
		}
		finally
		{
			try { if(objInStrm != null) objInStrm.close(); } catch(Exception e) { }
		}
	}
}
