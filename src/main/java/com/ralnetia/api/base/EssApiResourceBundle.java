package com.ralnetia.api.base;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the client API, kept in the bundle com/ralnetia/api/base/EssApiResources.properties.
 * A key that the bundle lacks comes back as itself.
 */
public class EssApiResourceBundle
{
    private static final ResourceBundle s_bundle =
        ResourceBundle.getBundle("com.ralnetia.api.base.EssApiResources");

    public static String getString(String i_key)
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
}
