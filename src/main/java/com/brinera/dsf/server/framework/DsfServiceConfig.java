package com.brinera.dsf.server.framework;

import com.brinera.dsf.api.DsfException;
import com.brinera.dsf.server.spi.IDsfServiceConfig;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Hyperion service framework configuration object. It is a wrapper around properties object.
 * @see IDsfServiceConfig
 * 
 */
public class DsfServiceConfig implements IDsfServiceConfig
{
    // Member variables.
    private String m_configFileName;
    private Properties m_props;

    /**
     * Constructor. It expects name of the configuration file (properties file).
     * The file is looked up as a class path resource first, then as a file.
     * 
     * @param  i_configFileName  Name of the configuration file (properties file).
     */
    public DsfServiceConfig(String i_configFileName) throws DsfException
    {
        m_configFileName = i_configFileName;
        m_props = new Properties(System.getProperties());
        try
        {
            InputStream configFileStream = getClass().getClassLoader().getResourceAsStream(m_configFileName);
            if (configFileStream == null)
            {
                FileInputStream fstream = new FileInputStream(m_configFileName);
                BufferedInputStream str = new BufferedInputStream(fstream);
                try
                {
                    m_props.load(str);
                }
                finally
                {
                    str.close();
                    fstream.close();
                }
            }
            else
            {
                try
                {
                    m_props.load(configFileStream);
                }
                finally
                {
                    configFileStream.close();
                }
            }
        }
        // If the config file cannot be read, go on with the system properties only.
        catch (Throwable t)
        {
            System.out.println("Cannot access config file. Using default values.");
        }
    }
    
    /* (non-Javadoc)
     * @see com.brinera.dsf.server.spi.IDsfServiceConfig#getIntValue(java.lang.String)
     */
    public int getIntValue(String i_key) throws Exception
    {
        String valueStr = null;
        if (m_props != null)
            valueStr = m_props.getProperty(i_key);

        if (valueStr != null && !valueStr.equals(""))
            return Integer.parseInt(valueStr);

        return getDefaultIntValue(i_key);
    }

    /* (non-Javadoc)
     * @see com.brinera.dsf.server.spi.IDsfServiceConfig#getStringValue(java.lang.String)
     */
    public String getStringValue(String i_key) throws Exception
    {
        String valueStr = null;
        if (m_props != null)
            valueStr = m_props.getProperty(i_key);

        if (valueStr == null)
            return getDefaultStringValue(i_key);

        return valueStr;
    }

    /* (non-Javadoc)
     * @see com.brinera.dsf.server.spi.IDsfServiceConfig#getBooleanValue(java.lang.String)
     */
    public boolean getBooleanValue(String i_key) throws Exception
    {
        String valueStr = null;
        if (m_props != null)
            valueStr = m_props.getProperty(i_key);

        if (valueStr == null)
            return getDefaultBooleanValue(i_key);

        return valueStr.equals("true");
    }

    /**
     * No default values are defined, so a missing property is an error.
     */
    public String getDefaultStringValue(String i_key) throws Exception
    {
        throw new DsfException("Property " + i_key + " is not found in the config file.");
    }
 
    /**
     * No default values are defined, so a missing property is an error.
     */
    public int getDefaultIntValue(String i_key) throws Exception
    {
        throw new DsfException("Property " + i_key + " is not found in the config file.");
    }
 
    /**
     * No default values are defined, so a missing property is an error.
     */
    public boolean getDefaultBooleanValue(String i_key) throws Exception
    {
        throw new DsfException("Property " + i_key + " is not found in the config file.");
    }
}
