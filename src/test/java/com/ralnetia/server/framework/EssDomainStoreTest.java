/*
 * Each test writes a temporary properties file that points the domain store at an in-memory H2
 * database in MySQL mode. It loads that file through RalnetiaProperties and builds an
 * EssDomainStore on it. The @After hook terminates the store, points RalnetiaProperties back at
 * ralnetia.properties and deletes the file. The tests cover domains, users and groups being
 * created, read and removed, and passwords from the settings being given to a new store's users on
 * both a database and a file store. They also check that refused calls leave no trace.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.EssDomainProperties;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.api.session.RalnetiaProperties;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The domain store as the server's plugin uses it, on a database store (EssDomainStoreRdbms
 * through the DSF connection pool) kept in an in-memory H2 database; a new store's users also on
 * a file store (EssDomainStoreFile).
 */
public class EssDomainStoreTest
{
    /**
     * The store opened by the test; close terminates it only when it is not null.
     */
    private EssDomainStore store;
    /**
     * The temporary properties file of the last open call, deleted in close.
     */
    private File settings;
    /**
     * Extra settings appended after the fixed ones; the second test uses it to set the store type,
     * data directory and passwords.
     */
    private String more = "";

    private EssDomainStore open(String dbName) throws Exception
    {
        settings = File.createTempFile("ralnetia", ".properties");
        try (FileWriter w = new FileWriter(settings))
        {
            // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open.
            // Each test names its own database, so no data is shared between tests.
            w.write("domain.store.type=rdbms\n"
                    + "domain.store.rdbms.jdbc.driver=org.h2.Driver\n"
                    + "domain.store.rdbms.jdbc.url=jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1;MODE=MySQL\n"
                    + "domain.store.rdbms.user=sa\ndomain.store.rdbms.password=\n"
                    + "domain.store.rdbms.product=MySQL\nnativeSecurity.casEnabled=false\n" + more);
        }
        RalnetiaProperties.initPropertiesFileName(settings.getPath(), true);
        store = new EssDomainStore(RalnetiaProperties.getInstance());
        return store;
    }

    @After
    public void close() throws Exception
    {
        if (store != null)
            store.terminate();
        // The shared settings are pointed back at the default file so later tests do not read the
        // deleted temporary one.
        RalnetiaProperties.initPropertiesFileName("ralnetia.properties", true);
        settings.delete();
    }

    @Test
    public void domainsUsersAndGroupsAreStoredReadBackAndRemoved() throws Exception
    {
        open("domstore1");
        // A new store holds the root domain and its users.
        assertArrayEquals(new String[] { "ralnetia" }, store.getObjectNames(1, "ESS_SYS_ROOT_OF_ROOT_DOMAIN"));
        assertEquals("ralnetia", store.verifyPassword("guest", "password", "ralnetia")[0]);

        store.createObject("Sales", 1, "ralnetia");
        store.createObject("ann", 3, "sales", new EssUserProperties("ann", "secret", "", "", 0, "sales",
                                                                     false, (byte) 0, 0, (short) 0, "", "", ""));
        store.createObject("analysts", 4, "sales");
        // "ann" and "ANN" are expected to give one member, and bob is removed again on the next
        // line, so only "ann" is left.
        store.addMembers("analysts", 4, "sales", new String[] { "ann", "ANN", "bob" });
        store.removeMembers("analysts", 4, "sales", new String[] { "bob" });

        // The domain created as "Sales" is listed as "sales", as the later calls name it.
        assertArrayEquals(new String[] { "sales" }, store.getObjectNames(1, "ralnetia"));
        assertEquals("ralnetia", ((EssDomainProperties) store.getObjectProperties("sales", 1, "ralnetia")).parentDomHierName);
        // The root domain's count of sub-domains is 1 while sales exists and 0 after it is
        // deleted.
        assertEquals(1, ((EssDomainProperties) store.getObjectProperties("ralnetia", 1, "")).countDomains);
        assertArrayEquals(new String[] { "ann" }, store.getMemberNames("analysts", 4, "sales"));
        // A user of a sub-domain signs on with the domain path; the top domain is returned.
        assertArrayEquals(new String[] { "ralnetia", "ann", null }, store.verifyPassword("ann", "secret", "sales.ralnetia"));

        // Removing the domain removes what it holds.
        store.deleteObject("sales", 1, "ralnetia");
        // No users are left under sales once the domain is gone.
        assertEquals(0, store.getObjectNames(3, "sales").length);
        assertEquals(0, ((EssDomainProperties) store.getObjectProperties("ralnetia", 1, "")).countDomains);
    }

    @Test
    public void newStoresGiveTheirUsersThePasswordsOfTheSettings() throws Exception
    {
        File dir = Files.createTempDirectory("domstore").toFile();
        // The directory and the domain.db file in it are marked for deletion when the JVM exits.
        dir.deleteOnExit();
        new File(dir, "domain.db").deleteOnExit();
        for (String type : new String[] { "rdbms", "file" })
        {
            // The second type setting comes after the fixed rdbms one. The data directory uses
            // forward slashes so the path reads the same on every platform.
            more = "domain.store.type=" + type + "\nsystem.dataDir=" + dir.getPath().replace('\\', '/')
                   + "\ndomain.store.system.password=s1\ndomain.store.guest.password=g1\n";
            open("domstore3");
            assertEquals("ralnetia", store.verifyPassword("system", "s1", "ralnetia")[0]);
            assertEquals("ralnetia", store.verifyPassword("guest", "g1", "ralnetia")[0]);
            // The store is ended and cleared here so that the next loop round opens a fresh one
            // and close does not terminate it twice.
            store.terminate();
            store = null;
        }
    }

    @Test
    public void refusedChangesLeaveTheStoreAsItWas() throws Exception
    {
        open("domstore2");
        try
        {
            store.verifyPassword("guest", "wrong", "ralnetia");
            fail();
        }
        catch (EssException e)
        {
            // The refused password gives the message kept in the resource bundle under that key.
            assertEquals(DsfResourceBundle.sm_getString("Invalid_user_password_domain."), e.getMessage());
        }
        try
        {
            // This store has no roles: the row goes in before the type is refused.
            store.createObject("admins", 7, "ralnetia");
            fail();
        }
        catch (EssException e)
        {
        }
        // The failed call was rolled back.
        assertEquals(0, store.getObjectNames(7, "ralnetia").length);
        try
        {
            store.getObjectProperties("nobody", 3, "ralnetia");
            fail();
        }
        catch (EssException e)
        {
            // Code 1 marks an object that does not exist.
            assertEquals(1, e.getCode());
        }
    }
}
