package com.brinera.dsf.server.framework;

import com.brinera.dsf.api.DsfException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the DSF and of the services built on it, kept in the bundle
 * com/brinera/dsf/server/framework/DsfResources.properties. A message is found by its key;
 * a key that the bundle lacks comes back as itself.
 */
public class DsfResourceBundle
{
    private static final ResourceBundle s_bundle =
        ResourceBundle.getBundle("com.brinera.dsf.server.framework.DsfResources");

    /**
     * Returns the message of a key.
     *
     * @param   i_key   Key of the message.
     * @return  The message, or the key when the bundle has no such key.
     */
    public static String sm_getString(String i_key)
    {
        try
        {
            return s_bundle.getString(i_key);
        }
        catch (MissingResourceException e)
        {
            return i_key;
        }
    }

    /**
     * Returns the message of a key with {0}, {1}... filled with the given arguments.
     *
     * @param   i_key   Key of the message.
     * @param   i_args  Arguments of the message.
     * @return  The filled message.
     * @exception   DsfException   Thrown if the arguments do not fit the message.
     */
    public static String sm_getString(String i_key, Object... i_args) throws DsfException
    {
        try
        {
            return MessageFormat.format(sm_getString(i_key), i_args);
        }
        catch (IllegalArgumentException e)
        {
            throw new DsfException(i_key + ": " + e.getMessage());
        }
    }
}
