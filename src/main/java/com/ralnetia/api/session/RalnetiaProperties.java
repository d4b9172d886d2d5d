package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;
import com.brinera.dsf.server.framework.DsfLoggingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Settings of the OLAP middle-tier server, read once from the properties file named by
 * s_essPropsFileName (default ralnetia.properties). The file is looked up as a file first, then
 * as a class path resource. Java system properties answer for keys that the file lacks.
 */
public class RalnetiaProperties
{
    /** Name of the settings file; set by initPropertiesFileName before the first getInstance. */
    public static String s_essPropsFileName = "ralnetia.properties";

    private static RalnetiaProperties s_instance;

    private Properties m_props;

    /** Value of system.allowAppserverScaling: the HTTP server keeps a session id per client. */
    public boolean m_system_allowAppserverScaling;

    private RalnetiaProperties() throws EssException
    {
        m_props = new Properties(System.getProperties());
        try
        {
            InputStream in;
            File file = new File(s_essPropsFileName);
            if (file.isFile())
                in = new FileInputStream(file);
            else
                in = RalnetiaProperties.class.getClassLoader().getResourceAsStream(s_essPropsFileName);
            if (in == null)
                throw new EssException("Cannot find the settings file " + s_essPropsFileName);
            try
            {
                m_props.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (EssException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new EssException("Cannot read the settings file " + s_essPropsFileName + ": " + e.getMessage());
        }
        m_system_allowAppserverScaling = getBooleanValue("system.allowAppserverScaling");
    }

    /**
     * Returns the settings, reading the file on the first call.
     *
     * @exception   EssException    Thrown if the file cannot be found or read.
     */
    public static synchronized RalnetiaProperties getInstance() throws EssException
    {
        if (s_instance == null)
            s_instance = new RalnetiaProperties();
        return s_instance;
    }

    /**
     * Names the settings file. A null name keeps the present one.
     *
     * @param   i_fileName  Name of the file (a path, or a class path resource name).
     * @param   i_reload    Whether settings already read are dropped, so the next getInstance
     *                      reads the named file; otherwise the name counts only if nothing has
     *                      been read yet.
     */
    public static synchronized void initPropertiesFileName(String i_fileName, boolean i_reload)
    {
        if (i_fileName == null || i_fileName.trim().length() == 0)
            return;
        s_essPropsFileName = i_fileName.trim();
        if (i_reload)
            s_instance = null;
    }

    /**
     * @return  The value, trimmed, or null when the key is not set.
     */
    public String getStringValue(String i_key)
    {
        String value = m_props.getProperty(i_key);
        return (value == null) ? null : value.trim();
    }

    /**
     * @exception   EssException    Thrown if the key is not set or is not a number; callers then
     *                              keep their own default.
     */
    public int getIntValue(String i_key) throws EssException
    {
        String value = getStringValue(i_key);
        if (value == null || value.length() == 0)
            throw new EssException("Setting " + i_key + " is not set");
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new EssException("Setting " + i_key + " is not a number: " + value);
        }
    }

    /**
     * @return  True only when the value is "true" (any case); false when the key is not set.
     */
    public boolean getBooleanValue(String i_key)
    {
        return "true".equalsIgnoreCase(getStringValue(i_key));
    }

    /**
     * Reads a list of numbers separated by commas or blanks, e.g. "1042006, 1042017".
     *
     * @return  The numbers; an empty array when the key is not set.
     * @exception   EssException    Thrown if an item is not a number.
     */
    public int[] getIntArrayValue(String i_key) throws EssException
    {
        String value = getStringValue(i_key);
        if (value == null)
            return new int[0];
        StringTokenizer st = new StringTokenizer(value, ", \t");
        int[] values = new int[st.countTokens()];
        for (int i = 0; i < values.length; i++)
        {
            String item = st.nextToken();
            try
            {
                values[i] = Integer.parseInt(item);
            }
            catch (NumberFormatException e)
            {
                throw new EssException("Setting " + i_key + " holds an item that is not a number: " + item);
            }
        }
        return values;
    }

    /**
     * @return  All settings; the Java system properties are its defaults.
     */
    public Properties getProperties()
    {
        return m_props;
    }

    /**
     * Logs every setting of the file, sorted by key.
     */
    public void printAll()
    {
        DsfLoggingService.sm_logInfo("Settings read from " + s_essPropsFileName + ":");
        for (Object key : new TreeSet<Object>(m_props.keySet()))
            DsfLoggingService.sm_logInfo("  " + key + " = " + m_props.get(key));
    }

    /**
     * @return  Value of domain.store.type; "file" when not set.
     */
    public String getDomainStoreType()
    {
        String type = getStringValue("domain.store.type");
        return (type == null) ? "file" : type;
    }

    /**
     * @return  Value of domain.store.file (default domain.db); a relative name is taken in the
     *          folder system.dataDir.
     */
    public String getDomainStoreFileName()
    {
        String name = getStringValue("domain.store.file");
        if (name == null || name.length() == 0)
            name = "domain.db";
        String dataDir = getStringValue("system.dataDir");
        if (dataDir == null || new File(name).isAbsolute())
            return name;
        return new File(dataDir, name).getPath();
    }
}
