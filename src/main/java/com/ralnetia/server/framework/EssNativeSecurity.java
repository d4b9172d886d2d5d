package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.api.session.RalnetiaProperties;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

/**
 * Password checks of the domain stores. Users whose authenticator is 0 are checked here against
 * the password kept in the domain store. Any other authenticator (4 a shared-services token,
 * 5 CAS, others an outside directory) is an outside sign-on service, which this server does not
 * have, so such sign-ons are refused.
 */
public class EssNativeSecurity
{
    /**
     * Checks a user with an outside authenticator.
     *
     * @return  the user name and the authenticator's token, when an authenticator accepts the user
     * @exception EssException always here, with code 8 as for a wrong password
     */
    public static String[] verifyPassword(int authenticator, String userName, String password, String domainName)
        throws EssException
    {
        // The client is told no more than for a wrong password; the log tells the administrator.
        DsfLoggingService.sm_logWarning(DsfResourceBundle.sm_getString(
            (authenticator == 5 && !s_casEnabled) ? "CAS_sign-on_is_not_enabled." : "No_outside_sign-on_service_is_available.")
            + " " + userName + " (" + authenticator + ")");
        throw new EssException(DsfResourceBundle.sm_getString(
            "Invalid_user_password_domain_or_some_other_error_in_authentication._Contact_your_administrator."), 8);
    }

    /**
     * The password matches the stored one exactly (case matters). A user stored without a
     * password accepts only an empty one.
     */
    public static boolean isPasswordValid(String password, EssUserProperties userProps)
    {
        String stored = (userProps.password == null) ? "" : userProps.password;
        return stored.equals((password == null) ? "" : password);
    }

    /** CAS sign-on set on (nativeSecurity.casEnabled) when the providers were set up. */
    private static boolean s_casEnabled = false;

    /**
     * Sets up the outside sign-on providers the settings name. None can be had here, so a CAS
     * setting only earns a warning; its users are refused.
     */
    public static synchronized void initializeProviders(RalnetiaProperties config)
    {
        s_casEnabled = config.getBooleanValue("nativeSecurity.casEnabled");
        if (s_casEnabled)
            DsfLoggingService.sm_logWarning(DsfResourceBundle.sm_getString("No_outside_sign-on_service_is_available.") + " (CAS)");
    }

    public static synchronized void terminateProviders()
    {
        s_casEnabled = false;
    }
}
