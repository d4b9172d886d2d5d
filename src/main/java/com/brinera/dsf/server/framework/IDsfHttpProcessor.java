package com.brinera.dsf.server.framework;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The IDsfHttpProcessor class is used to process http requests by the DSF.
 *
 */
public abstract class IDsfHttpProcessor
{
    /**
     * Constructor.
     */
    public IDsfHttpProcessor()
    {
    }
    
    /**
     * Creates the given processor.
     *
     * @param i_className   Name of class to implement the processor.
     * @return The processor      
     */
    public static IDsfHttpProcessor create(String i_className) throws Exception
    {
        Class wfClass = Class.forName(i_className);
        return (IDsfHttpProcessor) wfClass.newInstance();
    }
    
    /**
     * Initializes this object. Called by framework implementor.
     *
     * @param i_config      The configuration file name
     */
    public abstract void init(String i_config) throws Exception;

    /**
     * Terminates this object. Called by framework implementor.
     *
     */
    public abstract void term() throws Exception;

    /**
     * Processes http request.
     *
     * @param i_reader  XML request to process.
     * @param i_writer  Writer to which to output the results.
     * @param i_context Servlet request context, if available.
     */
    public abstract void doPost(BufferedReader i_reader, PrintWriter i_writer, Object i_context);

    /**
     * Processes http request. This calls doPost() with BufferedReader object.
     *
     * @param i_input   Stream from which to read XML request.
     * @param i_output  Stream to which to output the results.
     * @param i_context Servlet request context, if available.
     */
    public void doPost(InputStream i_input, OutputStream i_output, Object i_context)
    {
        BufferedReader in = new BufferedReader( new InputStreamReader(i_input, Charset.forName(getEncoding())) );
        PrintWriter out = new PrintWriter( new OutputStreamWriter(i_output, Charset.forName(getEncoding())) );
        doPost(in, out, i_context);
    }

    /**
     * This is called by processor implementation to write the error to the http output writer.
     *
     * @param i_writer       Http output writer.
     * @param t              Error object to return information for.
     */
    public void returnError(PrintWriter i_writer, Throwable t)
    {
        String encoding = getEncoding();
        System.out.println("Error: " + t.getMessage());
        // Return any unexpected error to client in SOAP response format.
        i_writer.println("<?xml version='1.0' encoding='" + encoding + "'?>");
        i_writer.println("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\">");
        i_writer.println("<SOAP-ENV:Body>");
        i_writer.println("<SOAP-ENV:Fault>");
        i_writer.println("<faultcode> <![CDATA[99999999]]></faultcode>");
        i_writer.println("<faultstring><![CDATA[" + t.getMessage() + "]]></faultstring>");
        i_writer.println("</SOAP-ENV:Fault>");
        i_writer.println("</SOAP-ENV:Body>");
        i_writer.println("</SOAP-ENV:Envelope>");
    }

    /**
     * The encoding of the processor - defaults to UTF-8.  This can be overridden by derived classes.
     *
     */
    public String getEncoding()
    {
        return "UTF-8";
    }
    
    /**
     * A product banner to print when the processor is invoked - defaults to "Hyperion Distributed Server Framework".
     * This can be overridden by derived classes.
     *
     */
    public String getProductBanner()
    {
        return "Hyperion Distributed Server Framework";
    }

    /**
     * Properties included in the startup message for this processor.  Derived classes should override this.
     *
     */
    public Vector getPropertiesToPrint()
    {
        return null;
    }

    /**
     * Checks if particular tag exists.
     *
     * @param   i_doc           DOM document in which to check for existence of tag.
     * @param   i_uri           URI of the namespace for the tag.
     * @param   i_tagName       Tag Name to be looked for.
     * @return  Returns true if the tag exists else false.
     */
    protected boolean isElementExist(Document i_doc, String i_uri, String i_tagName)
    {
        Element element = null;
        NodeList nodeList = null;
        if(i_uri == null)
        {
            nodeList = i_doc.getElementsByTagName(i_tagName);
        }
        else
        {
            nodeList = i_doc.getElementsByTagNameNS(i_uri, i_tagName);
        }
        
        element = (Element) nodeList.item(0);
        
        if(element == null)
            return false;
        else
            return true;
    }

    /**
     * Get the Attribute text of a particular attribute tag in DOM document.
     *
     * @param   i_doc           DOM document in which to look for the tag.
     * @param   i_uri           URI of the namespace for the tag.
     * @param   i_tagName       Tag Name to be looked for.
     * @param   i_attrName      Attribute Name to be looked for.
     * @return  Returns the Attribute text of a particular element/tag
     */
    protected String getAttributeText(Document i_doc, String i_uri, String i_tagName, String i_attrName)
    {
        Element element = null;
        NodeList nodeList = null;
        if(i_uri == null)
        {
            nodeList = i_doc.getElementsByTagName(i_tagName);
        }
        else
        {
            nodeList = i_doc.getElementsByTagNameNS(i_uri, i_tagName);
        }
        element = (Element) nodeList.item(0);
        return(element.getAttribute(i_attrName));
    }

    /**
     * Gets text of a tag.
     *
     * @param   i_doc           DOM document in which to read the tag.
     * @param   i_tagName       The tag to be read.
     * @return  The text of the tag or null if no tag/tag text exists.
     */
    public static String getElementText(Document i_doc, String i_tagName)
    {
        Element element = (Element) i_doc.getElementsByTagName(i_tagName).item(0);
        if(element == null)
            return null; 
        
        CharacterData cdata = (CharacterData) element.getFirstChild();
        if(cdata == null)
            return null;
        else
        {
            return cdata.getData().trim();
        }
    }
    
    /**
     * Determines whether the document is a SOAP document.
     *
     * @return  True iff the document starts with "<?".
     *          This is determined by peeking into the document.
     */
    public static boolean isSoapRequest(BufferedReader i_document)
    throws Exception
    {
        boolean documentIsValid;

        if (i_document.markSupported())
            i_document.mark(2);

        if ((i_document.read() == '<')
            &&
            (i_document.read() == '?'))
        {
            documentIsValid = true;
        }
        else
        {
            documentIsValid = false;
        }

        i_document.reset();
        return documentIsValid;
    }
    
    /**
     * Determines whether the document is a SOAP document.
     *
     * @return  True iff the document starts with "<?".
     *          This is determined by peeking into the document.
     */
    public static boolean isSoapRequest(InputStream i_inputStream)
    throws Exception
    {
        boolean documentIsValid;
        InputStream i_document = i_inputStream.markSupported() ? i_inputStream : new BufferedInputStream(i_inputStream);

        if (i_document.markSupported())
            i_document.mark(2);

        if ((i_document.read() == '<')
            &&
            (i_document.read() == '?'))
        {
            documentIsValid = true;
        }
        else
        {
            documentIsValid = false;
        }

        i_document.reset();
        return documentIsValid;
    }
    
    /**
     * Skips the UTF-8 header that may appear at the beginning of the given
     * reader.
     */
    public static void skipUtf8Header(BufferedReader i_file) throws Exception
    {
        if (i_file.markSupported())
            i_file.mark(3);

        if (i_file.read() == 239)
        {
            i_file.read();
            i_file.read();
        }
        else
        {
            i_file.reset();
        }
    }
    
    /**
     * Reads XML file and returns Document object.
     */
    public static Document getDocument(BufferedReader i_file)
    throws Exception
    {
        // Load the XML file into a DOM tree.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setNamespaceAware(true);
        DocumentBuilder docBuilder =
            docBuilderFactory.newDocumentBuilder();
        
        if(true)
        {
            skipUtf8Header(i_file);
        }

        return docBuilder.parse(new InputSource(i_file));
	}
    
    /**
     * Reads XML file and returns Document object.
     */
    public static Document getDocument(InputStream i_fileStream)
    throws Exception
    {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setNamespaceAware(true);
        // Request bodies are untrusted; refuse DTDs so no external entities are resolved.
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder docBuilder =
            docBuilderFactory.newDocumentBuilder();
        
        return docBuilder.parse(new InputSource(new InputStreamReader(i_fileStream, "UTF-8")));
	}
}
