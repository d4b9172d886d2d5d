/*
 * STAND-IN for outside code: the workflow engine service that DsfServiceFramework loads by class
 * name. That engine is not part of this code base and cannot be had. This plain stand-in holds no
 * workflows; it implements only what the framework calls (initialize, terminate, the two
 * invokeMethod forms) so that DsfServer starts and answers. Each call names a setting of the
 * framework's configuration file, and the answer is that setting's value.
 */
package com.brinera.workflow.engine.server.framework;

import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.IDsfContext;
import com.brinera.dsf.server.spi.IDsfService;
import com.brinera.dsf.server.spi.IDsfServiceConfig;

import java.io.Serializable;

import org.w3c.dom.Document;

public class WorkflowEngineServiceManager implements IDsfService
{
    private IDsfServiceConfig m_config;

    public void initialize(IDsfContext i_cxt) throws Exception
    {
        m_config = i_cxt.getConfig();
        DsfLoggingService.sm_logInfo(m_config.getStringValue("workflow.engine.name") + " is ready.");
    }

    public void terminate() throws Exception
    {
        m_config = null;
    }

    /** The call is {service id, setting name}. */
    public Serializable invokeMethod(Serializable[] i_mopArray) throws Exception
    {
        return m_config.getStringValue((String) i_mopArray[1]);
    }

    /** The request's root element holds the setting name. */
    public String invokeMethod(Document i_request) throws Exception
    {
        return m_config.getStringValue(i_request.getDocumentElement().getTextContent().trim());
    }
}
