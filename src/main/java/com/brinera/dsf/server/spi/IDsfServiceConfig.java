package com.brinera.dsf.server.spi;

/**
 * Configuration that the framework hands to the services it hosts.
 */
public interface IDsfServiceConfig
{
    /**
     * @param   i_key   Name of the setting.
     * @return  The setting as an int.
     * @exception   Exception   Thrown if the setting is missing or not a number.
     */
    public int getIntValue(String i_key) throws Exception;

    /**
     * @param   i_key   Name of the setting.
     * @return  The setting as a string.
     * @exception   Exception   Thrown if the setting is missing.
     */
    public String getStringValue(String i_key) throws Exception;

    /**
     * @param   i_key   Name of the setting.
     * @return  True iff the setting is "true".
     * @exception   Exception   Thrown if the setting is missing.
     */
    public boolean getBooleanValue(String i_key) throws Exception;
}
