package com.brinera.dsf.server.framework;

import com.brinera.dsf.server.spi.IDsfService;
import com.brinera.dsf.server.spi.IDsfServiceConfig;

/**
 * The framework that hosts DSF services.
 */
public class DsfServiceFramework
{
    private static DsfServiceFramework s_serviceFramework;
    // Name of class of the services hosted by this framework.
	private static final String Class_WorkflowEngineService = "com.brinera.workflow.engine.server.framework.WorkflowEngineServiceManager";
    private IDsfService[] services;
    private Context m_cxt;
    
    /**
     * Registers a shutdown hook that terminates the given framework.
     *
     */
    public static void registerShutDownHook(DsfServiceFramework i_serviceFramework)
    {
        s_serviceFramework = i_serviceFramework;
        
        Runtime.getRuntime().addShutdownHook(new Thread() 
        {
            public void run() 
            {
                try
                {
                    s_serviceFramework.terminate();
                }
                catch(Throwable th)
                {
                    System.out.println("Error: " + th.getMessage());
                }
            }
        });
    }
    
    /**
     * DS Service Framework constructor.
     *      
     * @param   i_configFile  Name of the configuration (properties) file.
     * @exception Exception Thrown in case of error.
     */
    public DsfServiceFramework(String i_configFile) throws Exception
    {
        m_cxt = new Context();
        m_cxt.config = new DsfServiceConfig(i_configFile);

        services = new IDsfService[1];
        Class wfClass = Class.forName(Class_WorkflowEngineService);
        services[0] = (IDsfService) wfClass.newInstance();
    }

    /**
     * Initialize the framework and all the workflow servers.
     *
     */
    public void initialize() throws Exception
    {
        // Initialize Hyperion Logging System.
        boolean sm_firstTime = true;
        DsfLoggingService.sm_initialize("WARN", true, false, null, sm_firstTime);

        services[0].initialize(m_cxt);
    }

    /**
     * Shutdowns the framework and all the workflow servers.
     *
     */
    public void terminate() throws Exception
    {
        services[0].terminate();
    }
    
    /**
     * Retrieve the service for specified ID. Only one service is hosted, so it is always returned.
     *
     * @param  i_serviceId  The service for which to retrieve.
     * @return The hosted service.
     */
    public IDsfService getService(int i_serviceId) throws Exception
    {
        return services[0];
    }
    
    /**
     * Context class.
     * 
     */
    public class Context implements IDsfContext
    {
        public IDsfServiceConfig config;
        
        /* (non-Javadoc)
         * @see com.brinera.dsf.server.spi.IDsfContext#getConfig()
         */
        public IDsfServiceConfig getConfig()
        {
            return config;
        }
    }
}
