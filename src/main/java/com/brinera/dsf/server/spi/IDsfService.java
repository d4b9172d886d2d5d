package com.brinera.dsf.server.spi;

import com.brinera.dsf.server.framework.IDsfContext;

import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * A service hosted by the DSF service framework.
 * The framework creates it by class name, initializes it with its context and
 * hands it the calls that reach the DSF server.
 */
public interface IDsfService
{
    /**
     * Initializes the service. Called once by the framework before any call.
     *
     * @param   i_cxt   Framework context (gives the configuration).
     */
    public void initialize(IDsfContext i_cxt) throws Exception;

    /**
     * Terminates the service. Called by the framework when it shuts down.
     */
    public void terminate() throws Exception;

    /**
     * Invokes a call sent as a serialized object array. Element 0 is the service id.
     *
     * @param   i_mopArray  The call.
     * @return  The result, sent back serialized.
     */
    public Serializable invokeMethod(Serializable[] i_mopArray) throws Exception;

    /**
     * Invokes a call sent as an XML (SOAP) document.
     *
     * @param   i_request   The request document.
     * @return  The result text, sent back inside the SOAP response.
     */
    public String invokeMethod(Document i_request) throws Exception;
}
