package com.ralnetia.server.plugins.tcpip;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssGridRange;
import com.ralnetia.api.datasource.EssApplicationInformation;
import com.ralnetia.api.datasource.IEssOlapApplication;
import com.ralnetia.api.datasource.IEssOlapServer;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssOrbPluginTcpip;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.api.session.IRalnetia;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.RalnetiaWebService2;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.standin.OlapStandIn;
import com.valtavan.common.RQException;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

/**
 * The middle-tier server as its main starts it, on a free port named in its settings, with the
 * OLAP server stand-in behind it; a client sends calls as Serializable[] (method id, session id,
 * arguments) over an ObjectOutputStream.
 */
public class RalnetiaEnterpriseTest
{
    /**
     * Port of the server under test, found free by binding and releasing a server socket and then
     * written into its settings.
     */
    private static int s_port;
    private static OlapStandIn s_olap;
    private static String s_olapServer;
    private static File s_data;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // the stand-in works on a copy of its data folder, as tests change it
        Path from = Paths.get("stubs/com/ralnetia/standin/data");
        s_data = Files.createTempDirectory("olapdata").toFile();
        // Files.walk yields the start folder first, hence skip(1), and lists each folder before
        // its contents, so Files.copy makes every folder, empty, before files are copied into it;
        // a for loop rather than forEach lets the checked IOException of Files.copy leave the
        // method.
        try (Stream<Path> all = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) all.skip(1)::iterator)
                Files.copy(p, s_data.toPath().resolve(from.relativize(p).toString()));
        }
        s_olap = new OlapStandIn(0, s_data);
        s_olap.start();
        s_olapServer = "localhost:" + s_olap.getPort();
        try (ServerSocket free = new ServerSocket(0))
        {
            s_port = free.getLocalPort();
        }
        File dir = Files.createTempDirectory("ralnetia").toFile();
        dir.deleteOnExit();
        Properties settings = new Properties();
        // Starts from the class-path settings so every other setting keeps its value; only the
        // port and the data folder are replaced.
        try (InputStream in = RalnetiaProperties.class.getClassLoader().getResourceAsStream("ralnetia.properties"))
        {
            settings.load(in);
        }
        settings.setProperty("server.tcpip.port", String.valueOf(s_port));
        settings.setProperty("system.dataDir", dir.getPath());
        File file = new File(dir, "ralnetia.properties");
        try (OutputStream out = new FileOutputStream(file))
        {
            settings.store(out, null);
        }
        // Made the settings file before main starts, so the server reads this port and folder.
        RalnetiaProperties.initPropertiesFileName(file.getPath(), true);
        // A daemon thread, so a main that does not return cannot keep the test JVM alive.
        Thread server = new Thread(() -> RalnetiaEnterprise.main(new String[0]));
        server.setDaemon(true);
        server.start();
        // Polls up to 100 times at 100 ms, about 10 s in all; the first accepted connection
        // returns from startServer, and the probe socket is closed on the way out.
        for (int i = 0; i < 100; i++)
        {
            try (Socket s = new Socket("localhost", s_port))
            {
                return;
            }
            catch (java.io.IOException e)
            {
                Thread.sleep(100);
            }
        }
        fail("the server did not start");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        RalnetiaEnterprise.stop("test");
        RalnetiaProperties.initPropertiesFileName("ralnetia.properties", true);
        s_olap.close();
    }

    /**
     * Opens a new connection for each call; the server answers with one object, either the result
     * or an Exception.
     */
    private static Object call(Serializable... in) throws Exception
    {
        try (Socket s = new Socket("localhost", s_port))
        {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(in);
            out.flush();
            // The input stream is made only after the call is flushed, since its constructor
            // blocks until the server's stream header arrives.
            Object result = new ObjectInputStream(s.getInputStream()).readObject();
            if (result instanceof Exception)
                throw (Exception) result;
            return result;
        }
    }

    private static String signOn(String password) throws Exception
    {
        // Method id 1 with an empty session id; element 0 of the returned array is the session id
        // used by later calls.
        return (String) ((Object[]) call(1, "ralnetia", "system", password, false, "", "", false, "en"))[0];
    }

    @Test
    public void clientSignsOnListsSessionsAndSignsOff() throws Exception
    {
        String sid = signOn("password");
        EssSession[] sessions = (EssSession[]) call(7, sid);                 // getSessions
        assertTrue(sessions.length >= 1);
        boolean mine = false;
        for (EssSession s : sessions)
            mine |= s.getSessionId().equals(sid) && s.getUserName().equals("system");
        assertTrue(mine);
        // Sign-off answers null, after which the same id is refused.
        assertNull(call(3, sid));                                            // signOff
        try
        {
            call(7, sid);
            fail("a signed-off session answered");
        }
        catch (EssException e)
        {
            // the session id is no longer known
        }
        try
        {
            // The password differs only in case and is refused with code 8, the same code the
            // domain store test expects.
            signOn("Password");
            fail("a wrong password signed on");
        }
        catch (EssException e)
        {
            assertEquals(8, e.getCode());
        }
    }

    @Test
    public void failedSignOnLeavesTheClientSignedOff() throws Exception
    {
        // the servlets sign off in their finally blocks when the client says it is signed on
        IRalnetia ral = IRalnetia.Home.create("9.3.1");
        try
        {
            ral.signOn("system", "Password", "ralnetia", "localhost", IRalnetia.EEssOrbPluginType.TCPIP, s_port);
            fail("a wrong password signed on");
        }
        catch (EssException e)
        {
            assertFalse(ral.isSignedOn());
        }
    }

    /** A call argument that takes a while to serialize. */
    private static class SlowArgument implements Serializable
    {
        /**
         * Sleeps 300 ms before writing, so the call's bytes reach the server in two bursts; the
         * interrupt status is restored if the sleep is cut short.
         */
        private void writeObject(ObjectOutputStream out) throws java.io.IOException
        {
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            out.defaultWriteObject();
        }
    }

    @Test
    public void httpListenerTakesPostsOnTheTcpPort() throws Exception
    {
        // server.tcpip.httpListener.enable: the port also serves POST /RalnetiaEnterprise besides TCP/IP calls
        RalnetiaEnterprise.s_httpListener = true;
        try
        {
            // Five sign-on and sign-off rounds over HTTP on the TCP port.
            for (int i = 0; i < 5; i++)
            {
                IRalnetia ral = IRalnetia.Home.create("9.3.1");
                ral.signOn("system", "password", "ralnetia", "localhost", IRalnetia.EEssOrbPluginType.HTTP, s_port);
                ral.signOff();
            }
            // a TCP/IP call slow to write (a new client loads classes meanwhile) still reaches the server whole
            Object reply = new EssOrbPluginTcpip("localhost", s_port).invokeMethod(new Serializable[] { 99999, "", new SlowArgument() });
            assertTrue(String.valueOf(reply), reply instanceof EssException);
            // a TCP/IP call that arrives in two parts is read whole
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            // The serialized call is sent as its first 10 bytes, a 300 ms pause, then the rest; 10
            // bytes cover the 4-byte stream header and the start of the array.
            new ObjectOutputStream(bytes).writeObject(new Serializable[] { 99999, "", "x" });
            try (Socket s = new Socket("localhost", s_port))
            {
                s.getOutputStream().write(bytes.toByteArray(), 0, 10);
                Thread.sleep(300);
                s.getOutputStream().write(bytes.toByteArray(), 10, bytes.size() - 10);
                reply = new ObjectInputStream(s.getInputStream()).readObject();
            }
            assertTrue(String.valueOf(reply), reply instanceof EssException);
        }
        finally
        {
            RalnetiaEnterprise.s_httpListener = false;
        }
    }

    @Test
    public void cubeViewRetrievesDataFromTheOlapServer() throws Exception
    {
        String sid = signOn("password");
        // openCubeView(server, user, password, pool, application, cube, as user, expand, pool, stateless)
        assertEquals(0, call(131073, sid, s_olapServer, "system", "password", false, "Sample", "Basic", false, false, false, false));
        // Row 0 holds the column members and column 0 the row members; the data cells are sent
        // empty and come back filled.
        String[][] grid = { { "", "Qtr1", "Qtr2" }, { "East", "", "" }, { "West", "", "" } };
        byte[][] types = { { 4, 10, 10 }, { 10, 7, 7 }, { 10, 7, 7 } };
        // performCubeViewOperation(view, hold, cells, types, attributes, alias, retrieve, ranges, data, options)
        Vector result = (Vector) call(131074, sid, 0, false, grid, types, null, null, (short) 1, null, null, 0);
        // Element 2 of the reply Vector is the cell table, laid out like the grid that was sent.
        String[][] cells = (String[][]) result.get(2);
        assertEquals("East", cells[1][0]);
        assertEquals(918.0, Double.parseDouble(cells[1][1]), 0);   // East Qtr1 profit: sales less costs
        // West Qtr2, at row 2, column 2.
        assertEquals(729.0, Double.parseDouble(cells[2][2]), 0);
        // View 0, the one the retrieve used, is closed before signing off.
        call(131083, sid, 0, false);                                // closeCubeView
        call(3, sid);
    }

    @Test
    public void pivotMovesTheProductsAcross() throws Exception
    {
        String sid = signOn("password");
        assertEquals(0, call(131073, sid, s_olapServer, "system", "password", false, "Sample", "Basic", false, false, false, false));
        // Five rows: two markets, each with two products, all for Qtr1.
        String[][] grid = { { "", "", "Qtr1" }, { "East", "Cola", "" }, { "East", "RootBeer", "" },
                            { "West", "Cola", "" }, { "West", "RootBeer", "" } };
        byte[][] types = { { 4, 4, 10 }, { 10, 10, 7 }, { 10, 10, 7 }, { 10, 10, 7 }, { 10, 10, 7 } };
        // A plain retrieve first, to get the West RootBeer value in before[4][2].
        String[][] before = (String[][]) ((Vector) call(131074, sid, 0, false, grid, types, null, null, (short) 1, null, null, 0)).get(2);
        EssGridRange[] at = { new EssGridRange(1, 1, 1, 1), new EssGridRange(1, 1, 1, 1) };
        // The same grid, sent with 8 instead of 1 in the retrieve slot and with two ranges built
        // from (1, 1, 1, 1).
        String[][] after = (String[][]) ((Vector) call(131074, sid, 0, false, grid, types, null, null, (short) 8, at, null, 0)).get(2);
        // Five rows become four: rows 0 and 1 are headers, with Qtr1 above RootBeer in column 2,
        // and rows 2 and 3 are East and West, so West's RootBeer value moves from before[4][2] to
        // after[3][2].
        assertEquals(4, after.length);
        assertEquals("Qtr1", after[0][2]);
        assertEquals("RootBeer", after[1][2]);                      // the products went across
        assertEquals("West", after[3][0]);
        assertEquals(Double.parseDouble(before[4][2]), Double.parseDouble(after[3][2]), 0);
        call(131083, sid, 0, false);
        call(3, sid);
    }

    @Test
    public void outlineIsBrowsedOnTheOlapServer() throws Exception
    {
        String sid = signOn("password");
        // essMainLogin(server, access token, admin login, shut down, switch server, unicode, locale)
        long[] login = (long[]) call(65537, sid, s_olapServer, null, false, false, false, false, "en");
        assertNotEquals(0, login[1]);
        // openOutline(server, user, domain, by user name, application, cube, outline, read only, ...)
        int otl = (Integer) call(262145, sid, s_olapServer, "system", "ralnetia", true, "Sample", "Basic", "Basic",
                                 true, false, false, false, null, false, false);
        long year = (Long) call(262172, sid, otl);                  // essOtlGetFirstMember
        long qtr1 = (Long) call(262173, sid, otl, year);            // essOtlGetChild
        EssMemberProperties info = (EssMemberProperties) call(262166, sid, otl, qtr1);   // essOtlGetMemberInfo
        assertEquals("Qtr1", info.szMember);
        assertEquals("Year", info.szDimName);
        assertEquals(2, info.usGen);
        assertEquals(3, info.ulChildCount);
        assertEquals("True", ((EssOutlineProperties) call(262190, sid, otl)).pszDefaultTrueString);   // essOtlGetOutlineInfo
        call(262148, sid, otl, false);                              // closeOutline
        call(3, sid);
    }

    @Test
    public void applicationsDatabasesAndUsersChangeOnTheOlapServer() throws Exception
    {
        String sid = signOn("password");
        long h = ((long[]) call(65537, sid, s_olapServer, null, false, false, false, false, "en"))[1];
        call(65562, sid, h, "Demo", null, null);                        // essMainCreateApplication
        call(65580, sid, h, "Demo", "Sales", (short) 0, false);         // essMainCreateDatabase
        call(65579, sid, h, h, "Demo", "Sales", "Demo", "Sales2");      // essMainCopyDatabase
        call(65591, sid, h, "Demo", "Sales2", "Sales3");                // essMainRenameDatabase
        // Sales and Sales3 remain after the copy and the rename, so the application has 2
        // databases.
        assertEquals(2, ((EssApplicationInformation) call(65570, sid, h, "Demo")).nDbs);
        // The application folder holds one .txt file per database; the list is sorted because
        // File.list gives no set order.
        String[] files = new File(s_data, "Demo").list();
        Arrays.sort(files);
        assertEquals("[Sales.txt, Sales3.txt]", Arrays.toString(files));
        call(65581, sid, h, "Demo", "Sales3");                          // essMainDeleteDatabase
        try
        {
            // Sales still exists after Sales3 is deleted, so creating it again is refused with
            // code 1060119.
            call(65580, sid, h, "Demo", "Sales", (short) 0, false);
            fail("an existing database was made again");
        }
        catch (EssException e)
        {
            assertEquals(1060119, e.getCode());
        }
        call(65705, sid, h, "joe", "secret");                           // essMainCreateUser
        // The new user appears in users.txt as a line of name and password.
        assertTrue(Files.readAllLines(new File(s_data, "users.txt").toPath()).contains("joe secret"));
        // Three users are listed while the new one exists.
        assertEquals(3, ((Object[]) call(65704, sid, h, "", "", null, false)).length);   // essMainListOlapUsers
        call(65706, sid, h, "joe");                                     // essMainDeleteUser
        call(65564, sid, h, "Demo");                                    // essMainDeleteApplication
        // Deleting the application removes its folder from the data copy.
        assertFalse(new File(s_data, "Demo").exists());
        call(3, sid);
    }

    @Test
    public void clusterComponentIsRefusedWithoutALicence() throws Exception
    {
        try
        {
            // Checked straight through EssOrbPluginDirect rather than over the socket; the refusal
            // comes as an EssException.
            new EssOrbPluginDirect(false).checkOlapClusterComponentIsValid(null, "Sales", s_olapServer, "system", "password");
            fail("a component joined a cluster without a licence");
        }
        catch (EssException e)
        {
            // the OLAP server has no cluster licence and no evaluation key is set
        }
    }

    @Test
    public void spreadsheetAddInRetrievesThroughTheWebService() throws Exception
    {
        // the web service reads its settings from the working folder: sign on to the server above
        File dir = Files.createTempDirectory("addin").toFile();
        // The servlet takes domain, server, port and orb from this file, which points it at the
        // server started for this class.
        Files.write(new File(dir, "EESAddinServletProperties.xml").toPath(),
                    ("<settings><domain>ralnetia</domain><eesServer>localhost</eesServer><port>" + s_port
                     + "</port><orb>tcpip</orb></settings>").getBytes(StandardCharsets.UTF_8));
        // user.dir is saved here and restored in finally, since the change applies to the whole
        // JVM.
        String userDir = System.getProperty("user.dir");
        // Port 0 lets Jetty pick a free port, read back from its connector below.
        Server jetty = new Server(0);
        ServletContextHandler cxt = new ServletContextHandler();
        cxt.addServlet(RalnetiaWebService2.class, "/RalnetiaWebService");
        jetty.setHandler(cxt);
        jetty.start();
        try
        {
            System.setProperty("user.dir", dir.getPath());
            // A retrieve of Qtr1 and Qtr2 for East and West, the same grid as the cube view test,
            // so East Qtr1 comes back as 918.0.
            String request = "<req><action option=\"retrieve\"/><user>system</user><pwd>password</pwd><olap>" + s_olapServer
                + "</olap><app>Sample</app><db>Basic</db><settings zoomInLevel=\"nextLevel\" indentStyle=\"none\""
                + " supMsg=\"false\" supZero=\"false\" supUnd=\"false\" NameRpt=\"false\" include=\"true\" alias=\"false\"/>"
                + "<size r=\"3\" c=\"3\"/><cell r=\"0\" c=\"1\">Qtr1</cell><cell r=\"0\" c=\"2\">Qtr2</cell>"
                + "<cell r=\"1\" c=\"0\">East</cell><cell r=\"2\" c=\"0\">West</cell></req>";
            HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:"
                + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/RalnetiaWebService").openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            String reply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("<cell r=\"1\" c=\"0\" type=\"mb\" >East</cell>"));
            assertTrue(reply, reply.contains("<cell r=\"1\" c=\"1\" type=\"data\" >918.0</cell>"));
            // an add-in that sends no version signs on
            conn = (HttpURLConnection) conn.getURL().openConnection();
            // A new connection to the same URL, since each HttpURLConnection carries one request.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream())
            {
                out.write("<req><action option=\"signOn\"/><user>system</user><pwd>password</pwd></req>".getBytes(StandardCharsets.UTF_8));
            }
            reply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("<signon  success=\"true\" />"));
        }
        finally
        {
            System.setProperty("user.dir", userDir);
            jetty.stop();
        }
    }

    @Test
    public void olapDataSourceOfTheIdeOpensAnOlapSession() throws Exception
    {
        // kept in the IDE's user configuration, read back at its next start, connected as its data source dialog does
        GV.installDirectory = Files.createTempDirectory("ide").toString();
        // The IDE keeps its user configuration under installDirectory, here a temporary folder.
        ConfigFile.setFileName(new File(GV.installDirectory, "userconfig.xml").getPath());
        RalnetiaConfig config = new RalnetiaConfig();
        config.setName("olap");
        config.setServerIP("localhost");
        config.setPort(s_port);
        config.setUser("system");
        config.setPassword("password");
        config.setOlapServer(s_olapServer);
        DataSourceListModel model = new DataSourceListModel();
        model.addElement(new DataSource(config));
        // Writes the data source list into the configuration and saves the file.
        ConfigFile.getConfigFile().storeDataSources(model);
        ConfigFile.getConfigFile().save();
        ConfigFile.setFileName(new File(GV.installDirectory, "userconfig.xml").getPath());
        // The data source is looked up by name in a new DataSourceListModel rather than taken from
        // the objects built above.
        DataSource ds = new DataSourceListModel().getDataSource("olap");
        // getDBSession connects; the session it wraps is the OLAP server object.
        IEssOlapServer server = (IEssOlapServer) ds.getDBSession().getSession();
        assertTrue(server.isConnected());
        assertEquals("Sample", ((IEssOlapApplication) server.getApplications().getAt(0)).getName());
        ds.close();                                                 // Disconnect logs the OLAP server out
        assertFalse(server.isConnected());
        ((RalnetiaConfig) ds.getDBInfo()).setPassword("Password");
        try
        {
            ds.getDBSession();
            fail("a wrong password connected");
        }
        catch (RQException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong user, password or domain"));
        }
    }

    @Test
    public void callsCarryingOtherClassesAreNotRead() throws Exception
    {
        try
        {
            // A File is a class the server does not read, so the client's readObject fails with an
            // IOException instead of getting a reply.
            call(99999, "", new File("x"));
            fail("a call carrying a file was read");
        }
        catch (java.io.IOException e)
        {
            // the server closes the connection unanswered
        }
    }

    @Test
    public void tlsOpensTheKeystoreWithThePassphraseOfTheSettings() throws Exception
    {
        // the keystore is the file testkeys of the working folder
        File keys = new File("testkeys");
        // Skipped if a testkeys file already exists, so that an existing keystore is neither
        // overwritten nor deleted in finally.
        assumeFalse(keys.exists());
        KeyStore ks = KeyStore.getInstance("JKS");
        // An empty JKS keystore, stored under the passphrase that the system property below gives
        // the server.
        ks.load(null, null);
        try (OutputStream out = new FileOutputStream(keys))
        {
            ks.store(out, "secret".toCharArray());
        }
        // Cleared in finally so that no later test sees this passphrase.
        System.setProperty("server.tcpip.ssl.passphrase", "secret");
        try
        {
            assertNotNull(EssSecureSocketLayer.getServerSocketFactory("TLS"));
        }
        finally
        {
            System.clearProperty("server.tcpip.ssl.passphrase");
            keys.delete();
        }
    }

    @Test
    public void callsNoMethodTakesAreRefused() throws Exception
    {
        String sid = signOn("password");
        // An unknown id, and a known id given a String where a handle is expected; both must end
        // in an EssException rather than run.
        for (Serializable[] in : new Serializable[][] { { 99999, sid }, { 65561, sid, "not a handle" } })
        {
            try
            {
                call(in);
                fail("method id " + in[0] + " ran");
            }
            catch (EssException e)
            {
                // an unknown id, or arguments that no method of that name takes
            }
        }
        // Signs off only after both refusals, so the session stays valid for both calls.
        call(3, sid);
    }
}
