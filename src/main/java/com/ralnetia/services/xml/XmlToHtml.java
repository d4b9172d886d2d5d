package com.ralnetia.services.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Turns an XML document into HTML with an XSL style sheet.
 */
public class XmlToHtml
{
    /**
     * @param xml  The document.
     * @param xsl  The style sheet, as text.
     * @return  What the style sheet makes of the document.
     * @exception TransformerException  The style sheet or the document is not well formed, or the
     *                                   style sheet fails on the document.
     */
    public static String convert(String xml, String xsl) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl)));
        StringWriter html = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(html));
        return html.toString();
    }
}
