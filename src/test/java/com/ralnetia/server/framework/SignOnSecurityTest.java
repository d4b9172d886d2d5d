/*
 * Builds a file domain store in a temporary folder from a settings file written for each test,
 * then signs users on through verifyPassword. open must run first in a test: it writes the
 * settings, points the global properties at them and starts the security providers, and close
 * undoes these steps and restores the default settings file name. Each refusal is expected as an
 * EssException with code 8, whether the password is wrong or the user belongs to an outside
 * sign-on.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.api.session.RalnetiaProperties;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Sign-on checks of the file domain store: a user of the store is checked here, a user of an
 * outside sign-on service (an authenticator, a shared-services token, CAS) is refused, as this
 * server has no such service.
 */
public class SignOnSecurityTest
{
    private File dir;
    private EssDomainStore store;

    private void open(boolean cas) throws Exception
    {
        dir = Files.createTempDirectory("domstore").toFile();
        File settings = new File(dir, "ralnetia.properties");
        try (FileWriter w = new FileWriter(settings))
        {
            // Backslashes in a Windows path are turned into slashes because the properties format
            // reads a backslash as an escape.
            w.write("domain.store.type=file\ndomain.store.file=domain.db\nsystem.dataDir=" + dir.getPath().replace('\\', '/')
                    + "\nnativeSecurity.casEnabled=" + cas + "\n");
        }
        RalnetiaProperties.initPropertiesFileName(settings.getPath(), true);
        store = new EssDomainStore(RalnetiaProperties.getInstance());
        EssNativeSecurity.initializeProviders(RalnetiaProperties.getInstance());
    }

    @After
    public void close() throws Exception
    {
        EssNativeSecurity.terminateProviders();
        store.terminate();
        // Points the global settings back at the default file so that later tests do not read this
        // temporary one.
        RalnetiaProperties.initPropertiesFileName("ralnetia.properties", true);
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    private void refused(String user, String password)
    {
        try
        {
            // A normal return fails the test; only an EssException with code 8 counts as a
            // refusal.
            store.verifyPassword(user, password, "ralnetia");
            fail(user + " signed on");
        }
        catch (EssException e)
        {
            assertEquals(8, e.getCode());
        }
    }

    @Test
    public void storeUsersAreCheckedHereOutsideOnesRefused() throws Exception
    {
        open(false);
        // The system user exists without being created here, and its right password returns this
        // three-element array.
        assertArrayEquals(new String[] { "ralnetia", "system", null }, store.verifyPassword("system", "password", "ralnetia"));
        // The password check is case sensitive.
        refused("system", "Password");
        store.createObject("ldapuser", 3, "ralnetia", new EssUserProperties("ldapuser", "secret", "", "", 0, "ralnetia",
                                                                             false, (byte) 3, 0, (short) 0, "", "", ""));
        // The user just created is refused even with the password it was created with.
        refused("ldapuser", "secret");
        refused("cssToken", "token");
    }

    @Test
    public void casSignOnIsRefused() throws Exception
    {
        // With casEnabled set, even the store's own user with the right password is refused.
        open(true);
        refused("system", "password");
    }
}
