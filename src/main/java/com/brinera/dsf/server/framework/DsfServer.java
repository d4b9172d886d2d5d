/*
 * Hosts the service framework inside a servlet container: init builds a DsfServiceFramework from
 * the "configFile" init parameter and initializes it, and destroy terminates it. A POST with the
 * plugin content type carries a Java-serialized Serializable[] whose first element is an Integer
 * service id; the whole array goes to that service's invokeMethod, and the result, or any
 * Throwable raised, is serialized back. Any other POST body is parsed as XML, passed to service 0,
 * and the returned string is wrapped in a SOAP envelope, or in a SOAP fault on error. A GET
 * returns a small HTML page with the current time, and main_test is a client that sends a sample
 * call array to a local endpoint.
 */
package com.brinera.dsf.server.framework;

import com.brinera.dsf.api.DsfOrbPluginHttp;
import com.brinera.dsf.server.spi.IDsfService;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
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

import org.w3c.dom.Document;

/**
 * DsfServer class.
 *
 */
public class DsfServer extends HttpServlet
{
    
    /**
     * The name of the JSESSIONID cookie header.
     */
    private static final String JSESSIONID = "JSESSIONID";
    /**
     * What a call may carry: the Serializable[] of the service id and its arguments, which are
     * strings, boxed primitives and arrays of primitives. Any other class is refused.
     */
    private static final ObjectInputFilter CALL_ONLY = ObjectInputFilter.Config.createFilter(
            "java.io.Serializable;java.lang.String;java.lang.Number;java.lang.Integer;java.lang.Short;java.lang.Long;"
            + "java.lang.Byte;java.lang.Float;java.lang.Double;java.lang.Boolean;java.lang.Character;!*");
    /* Member variables */
    private DsfServiceFramework m_dsf;
    /**
     * Charset named in both the SOAP Content-Type header and the XML declaration, so the two
     * always agree.
     */
    private String m_encoding = "UTF-8";
    /** Servlet initialization.
     * 
     * @param   i_cfg  Servlet config object.
     * @exception   ServletException  Thrown in case of error.
     */
    public void init(ServletConfig i_cfg) throws ServletException
    {
        // Must run first, because getInitParameter reads the ServletConfig stored by the
        // superclass.
        super.init(i_cfg);
        // Initialize Hyperion DSF Service Framework.
        if (m_dsf == null)
        {
            // If not initialized, then initialize.
            try
            {
                String configFile = getInitParameter("configFile");
                m_dsf = new DsfServiceFramework(configFile);
                // Construction only loads the configuration and creates the service; initialize
                // then sets up logging and initializes that service with the framework context.
                m_dsf.initialize();
            }
            catch (Throwable e)
            {
                System.out.println("Error: " + e.getMessage());
                // Any failure, including errors, is reported as a ServletException, so the
                // container does not put the servlet into service.
                throw new ServletException("Cannot initialize Hyperion DSF. Error: " + e.getMessage());
            }
        }
    }

    /**
     * Servlet destroyer.
     */
    public void destroy()
    {
        try
        {
            System.out.println("Shutting down server...");
            // If init failed, m_dsf may still be null; the resulting exception is caught below and
            // only printed.
            m_dsf.terminate();
        }
        catch (Throwable e)
        {
            System.out.println("Error shutting down server. " + e.getMessage());
        }
    }

    /**
     * HTTP GET request handler.
     *
     * @param   i_req   HTTP request.
     * @param   i_resp  HTTP response.
     * @exception   ServletException  Thrown in case of error.
     */
    public void doGet(HttpServletRequest i_req, HttpServletResponse i_resp)
    throws ServletException, IOException
    {
        i_resp.setContentType("text/html");
        OutputStream os = i_resp.getOutputStream();
        java.io.PrintWriter out = new java.io.PrintWriter(os);
        out.println("<html>");
        out.println("<head><title>Hyperion Distributed Server Framework</title></head>");
        out.println("<body>");
        out.println("<H1>Workflow Engine Service: Hello!</H1>");
        java.util.Date date = new java.util.Date();
        out.println("<p>Time = " + date);
        out.println("</body></html>");
        // Closing the PrintWriter flushes its buffered text to the response stream; without it the
        // page could be lost.
        out.close();
    }
    
    /**
     * HTTP POST request handler.
     *
     * @param   i_req   HTTP request.
     * @param   i_resp  HTTP response.
     * @exception   ServletException  Thrown in case of error.
     */
    public void doPost(HttpServletRequest i_req, HttpServletResponse i_resp)
    throws ServletException, IOException
    {

        String contenttype = i_req.getContentType();

        // Exact string comparison, so a content type with extra parameters such as a charset does
        // not match and falls through to the SOAP branch.
        if(contenttype != null && contenttype.equals(DsfOrbPluginHttp.s_contentType))
        {
            ObjectInputStream  in_stream = null;
            ObjectOutputStream out_stream = null;
            try
            {
                in_stream = new ObjectInputStream(i_req.getInputStream());
                // The filter has to be set before the first readObject, because it cannot be
                // changed once reading has begun.
                in_stream.setObjectInputFilter(CALL_ONLY);
                // Creating the ObjectOutputStream writes its stream header to the response
                // straight away, before any result exists.
                out_stream = new ObjectOutputStream(i_resp.getOutputStream());

                Serializable[] mopArray = null;
                Serializable mopResObj = null;

                //---------------------------------------------------------------------------
                //  Step 1: Read input data in terms of mop object array/list
                //---------------------------------------------------------------------------
                mopArray = (Serializable[]) in_stream.readObject();
                
                //---------------------------------------------------------------------------
                //  Step 2: Invoke the mop object call
                //---------------------------------------------------------------------------
                try
                {
                    // A missing first element or one that is not an Integer throws here and is
                    // returned to the caller as the result object.
                    int serviceId = ((Integer)mopArray[0]).intValue();
                    IDsfService service = m_dsf.getService(serviceId);
                    mopResObj = service.invokeMethod(mopArray);
                }
                catch(Throwable e)
                {
                    System.out.println("Error: " + e.getMessage());
                    // The Throwable itself becomes the reply, so the client can tell a failure
                    // apart by its type and rethrow it, as main_test does.
                    mopResObj = e;
                }

                //---------------------------------------------------------------------------
                //  Step 3: Output the response to the caller side
                //---------------------------------------------------------------------------
                finally
                {
                    // In finally, so exactly one object is written whether the call succeeded or
                    // failed; if the write fails, the outer catch turns it into a
                    // ServletException.
                    out_stream.writeObject(mopResObj);
                }
            }
            catch(Throwable e)
            {
                System.out.println(e.getMessage());
                throw new ServletException(e.getMessage());
            }
            finally
            {
                // The two streams are closed in separate try blocks, so a failure closing the
                // input still lets the output close and flush.
                try
                {
                    if(in_stream != null)
                        in_stream.close();
                }
                catch(Exception exp0)
                {
                }
                
                try
                {
                    if(out_stream != null)
                        out_stream.close();
                }
                catch(Exception exp0)
                {
                }
            }
        }
        else
        {
            // Handle SOAP call.
            i_resp.setContentType("text/xml; charset=" + m_encoding);
            // Obtained after setting the content type, so the writer uses the declared charset.
            PrintWriter out = i_resp.getWriter();
            out.print("<?xml version='1.0' encoding='" + m_encoding + "'?>");
            out.print("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\">");
            out.print("<SOAP-ENV:Body>");
            try
            {
                // This overload reads the body as UTF-8 and refuses documents that contain a DTD.
                Document input = IDsfHttpProcessor.getDocument(i_req.getInputStream());
                // The id is fixed at 0; getService returns the single hosted service whatever id
                // it is given.
                int serviceId = 0;
                IDsfService service = m_dsf.getService(serviceId);
                String response = service.invokeMethod(input);
                out.print("<invokeResponse xmlns:ns1=\"urn:Invoke\"" + " " +
                            "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
                // The response text follows a newline inside a return element typed as xsd:string.
                out.print("<return xsi:type=\"xsd:string\">\n");
                out.print(response);
                out.print("</return>");
                out.print("</invokeResponse>");
            }
            catch(Throwable e)
            {
                System.out.println("Error: " + e.getMessage());
                // On failure a fault element is written into the already open Body instead of an
                // invokeResponse.
                out.print("<SOAP-ENV:Fault>");
                out.print("<faultcode> <![CDATA[99999999]]></faultcode>");
                out.print("<faultstring><![CDATA[" + e.getMessage() + "]]></faultstring>");
                out.print("</SOAP-ENV:Fault>");
            }
            finally
            {
                // Runs in both the success and the fault case, so the Body and Envelope opened
                // above are always closed and flushed.
                out.print("</SOAP-ENV:Body>");
                out.print("</SOAP-ENV:Envelope>");
                out.flush();
            }
        }
    }
    
    /**
     * Servlet description.
     *
     * @return  Servlet description.
     */
    public String getServletInfo()
    {
        return "Hyperion DSF hosting Workflow Engine Service.";
    }

    // The following main method is here for test purpose that is not intended for "regular" usage
    public static void main_test(String[] i_args)
    {
        ObjectInputStream in_stream = null;
        try
        {
            // Local endpoint; the servlet must be deployed there for this test to reach doPost.
            URL u = new URL("http://localhost:7001/HyperionDSF");

            // A 5x5 grid that is all zeros except for [3][3], which is set to 987 below, checks
            // that nested primitive arrays survive the round trip.
            int[][] serializeData = new int[5][5];

            serializeData[3][3] = 987;

            // The Integer 55 in slot 0 is the service id that doPost reads, and the remaining
            // elements are sample arguments.
            Serializable[] mopArray = {new Integer(55),
                                       serializeData,
                                       new Short((short)66),
                                       new String("Test"),
                                       new Boolean(true)};

            URLConnection conn = u.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Must equal the servlet's expected content type exactly, or the request is handled as
            // SOAP instead.
            conn.setRequestProperty("Content-Type", DsfOrbPluginHttp.s_contentType);
                      
            // Send the POST data

            ObjectOutputStream objOut = new ObjectOutputStream(conn.getOutputStream());
                              
            objOut.writeObject(mopArray);
                              
            objOut.flush();
            // The request body is closed before the response is requested; the call to
            // getInputStream is what sends the POST.
            objOut.close();
                              
            in_stream = new ObjectInputStream(conn.getInputStream());

            Serializable mopObj = (Serializable) in_stream.readObject();
                              
            if(mopObj instanceof Exception)
            {
                // A Throwable returned by the server is rethrown here, and its message is printed
                // by the catch below.
                throw (Exception) mopObj;
            }
            // Only Integer and String results are printed; a reply of any other type is read and
            // then ignored.
            if(mopObj instanceof Integer)
            {
                Integer intValue = (Integer) mopObj;
                System.out.println("Its Int: " +  intValue.intValue());
            }
            else if(mopObj instanceof String)
            {    
                String strValue = (String) mopObj;
                System.out.println("Its String: " +  strValue);
            }
        }
        catch (Exception exp)
        {
            System.out.println(exp.getMessage());
        }
        finally
        {
            try
            {
                if(in_stream != null)
                    in_stream.close();
            }
            catch(Exception exp)
            {
                // Just eat up 
            }
        }
    }
}
