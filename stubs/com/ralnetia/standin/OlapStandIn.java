/*
 * Loads users.txt and each database file of every application folder when constructed, keying
 * cubes by "app.db" regardless of case; start then accepts loopback connections and gives each one
 * a daemon thread running serve. serve reads one request at a time with StandInWire, ends the
 * connection on 10040 and passes every other request to answer. answer is synchronized, so all
 * connections share the login, cube and outline maps one request at a time. A login id, counted up
 * from 1, maps to the user, the active application and the active database; an outline handle,
 * counted up from 1001, maps to the cube it was opened on. A handler fails by throwing a
 * RuntimeException whose message is the error number, a tab and a text: serve sends that as an
 * error reply and keeps the connection open, and a message without a tab goes out as ERR_INVALID.
 * Application, database and user requests change the data folder and users.txt on disk as well as
 * the maps.
 */
package com.ralnetia.standin;

import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssOBJINFO;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssTIMERECORD;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.ralnetia.services.olap.main.main_direct.EssNetRequest;
import com.ralnetia.services.olap.main.main_direct.EssNetToken;
import com.ralnetia.services.olap.outline.EssAppDB;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.standin.StandInCube.Member;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the outside OLAP database server that the direct services of com.ralnetia talk
 * to. One loopback port serves as the agent and as the port of every application (SetActive
 * names it). It holds the cubes of a data folder in memory (a folder per application, a file per
 * database, see StandInCube; users.txt: a user and password a line) and answers with the
 * project's codec (StandInWire):
 * <pre>
 *   10075 password encryption: no        10094 locale and version    10004/10095 login
 *   10001 logout   10011 set active      10012 clear active          10040 disconnect
 *   12002 applications  12003 databases  12035 check the login  12036 active  11110 alias tables
 *   12005 application info  12009 create  12010 delete  12011 rename  12012 copy an application
 *   12020 create  12021 delete  12022 rename  12023 copy a database  12026 database info
 *   14001 users  14005 create  14006 delete a user (users.txt)  14054 a user
 *   14033 remove locks (a retrieve with lock holds none here)
 *   11312 objects (files .csc, .rep, .rul of the application folder)  14056 licence: none (no EDS)
 *   10100 report (script, or a .rep file of the application folder)  10105 grid (StandInGrid)
 *   10301/10302 calc (script or .csc file; 10301 then 10500 process state)  10701/10731 data load
 *   11650 open outline  11651 info  11652 close  11671 find  11675 member info  11678 first
 *   11679 child  11680 parent  11682/11683 next/previous sibling  11686/11687 formula (none)
 *   11701 alias (none)  11709 comment (none)  11711 attributes (none)  11742 time series (none)
 *   11748 attribute specifications (the default names)
 * </pre>
 * Other requests get an error message, as do an unknown name and a new name that is taken.
 * Settings (Java system properties): standin.port (default 1423, the agent's port) and
 * standin.data (the data folder).
 */
public class OlapStandIn
{
    /** Error numbers of the stand-in's replies. */
    static final int ERR_LOGIN = 1050001, ERR_REQUEST = 1050002, ERR_OBJECT = 1050003, ERR_EXISTS = 1060119,
                     ERR_INVALID = 1100018;

    private final ServerSocket m_server;
    private final File m_dataDir;
    private final Map<String, String> m_users = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, StandInCube> m_cubes = new TreeMap<String, StandInCube>(String.CASE_INSENSITIVE_ORDER);
    private final Map<Integer, String[]> m_logins = new HashMap<Integer, String[]>();
    private final Map<Long, StandInCube> m_outlines = new HashMap<Long, StandInCube>();
    private int m_lastLogin;
    private long m_lastOutline = 1000;

    /**
     * Reads the data folder and listens on the port of this machine (0: any free port).
     */
    public OlapStandIn(int port, File dataDir) throws IOException
    {
        m_dataDir = dataDir;
        try (BufferedReader r = new BufferedReader(new FileReader(new File(dataDir, "users.txt"))))
        {
            for (String line = r.readLine(); line != null; line = r.readLine())
            {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && !f[0].startsWith("#"))
                    m_users.put(f[0], f[1]);
            }
        }
        File[] apps = dataDir.listFiles(File::isDirectory);
        for (File app : (apps == null) ? new File[0] : apps)
            for (File db : app.listFiles((d, n) -> n.endsWith(".txt")))
                read(app, db);
        m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    private void read(File app, File db) throws IOException
    {
        String name = db.getName().substring(0, db.getName().length() - 4);
        m_cubes.put(app.getName() + "." + name, new StandInCube(app.getName(), name, db));
    }

    public int getPort()
    {
        return m_server.getLocalPort();
    }

    /**
     * Serves connections on a thread of their own each, until close.
     */
    public void start()
    {
        Thread t = new Thread(() -> {
            while (!m_server.isClosed())
            {
                try
                {
                    Socket s = m_server.accept();
                    Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.start();
                }
                catch (IOException e)
                {
                    // closed
                }
            }
        }, "OLAP server stand-in");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException
    {
        m_server.close();
    }

    public static void main(String[] args) throws Exception
    {
        OlapStandIn s = new OlapStandIn(Integer.getInteger("standin.port", 1423),
                                        new File(System.getProperty("standin.data", "stubs/com/ralnetia/standin/data")));
        System.out.println("OLAP server stand-in: " + s.m_cubes.keySet() + " on localhost:" + s.getPort());
        s.start();
        Thread.currentThread().join();
    }

    private void serve(Socket s)
    {
        try (Socket sock = s)
        {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true)
            {
                List<Object> req = StandInWire.readRequest(in);
                EssNetRequest head = (EssNetRequest) req.get(0);
                if (head.getReqCode() == 10040)
                {
                    StandInWire.writeReply(out);
                    return;
                }
                Object[] reply;
                try
                {
                    reply = answer(head.getReqCode(), head.getReqLoginid(), req);
                }
                catch (RuntimeException e)
                {
                    String[] err = (e.getMessage() == null) ? new String[] { "", e.toString() } : e.getMessage().split("\t", 2);
                    StandInWire.writeError(out, err.length == 2 ? Integer.parseInt(err[0]) : ERR_INVALID,
                                           (Object[]) Arrays.copyOfRange(err, err.length - 1, err.length));
                    continue;
                }
                StandInWire.writeReply(out, reply);
            }
        }
        catch (EOFException e)
        {
            // the client closed the socket
        }
        catch (IOException e)
        {
            System.out.println("OLAP server stand-in: " + e);
        }
    }

    private static RuntimeException error(int errNo, String arg)
    {
        return new IllegalStateException(errNo + "\t" + arg);
    }

    private static String text(Object item)
    {
        if (item instanceof byte[])
        {
            byte[] b = (byte[]) item;
            int n = b.length;
            while (n > 0 && b[n - 1] == 0)
                n--;
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }
        return (item == null) ? null : item.toString();
    }

    /** The cube active for a login. */
    private StandInCube active(int loginId)
    {
        String[] login = m_logins.get(loginId);
        StandInCube cube = (login == null || login[1] == null) ? null : m_cubes.get(login[1] + "." + login[2]);
        if (cube == null)
            throw error(1002004, "no active database");
        return cube;
    }

    private StandInCube outline(Object handle)
    {
        StandInCube cube = m_outlines.get((Long) handle);
        if (cube == null)
            throw error(1060001, "");
        return cube;
    }

    private static Member mbr(StandInCube cube, Object handle)
    {
        Member m = cube.member((Long) handle);
        if (m == null)
            throw error(1060014, "");
        return m;
    }

    private static Long handle(Member m)
    {
        return Long.valueOf((m == null) ? 0 : m.handle);
    }

    /** The text of a script or data request: its items from the first, or the server file they name. */
    private String script(StandInCube cube, List<Object> req, int from, boolean file, String ext) throws IOException
    {
        if (file)
        {
            String name = text(req.get(from + 2));
            File f = new File(new File(m_dataDir, text(req.get(from))), name.endsWith(ext) ? name : name + ext);
            if (!f.isFile())
                throw error(ERR_OBJECT, f.getName());
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        StringBuilder b = new StringBuilder();
        for (int i = from; i < req.size(); i++)
            if (req.get(i) instanceof String || req.get(i) instanceof byte[])
                b.append(text(req.get(i))).append('\n');
        return b.toString();
    }

    private synchronized Object[] answer(int code, int loginId, List<Object> req) throws IOException
    {
        switch (code)
        {
        case 10075:
            return new Object[] { 9, Boolean.FALSE };
        case 10094:
            return new Object[] { 16, "0 603000 English_UnitedStates.UTF-8@Default" };
        case 10004:
        case 10095:
        {
            String user = text(req.get(4));
            String pwd = m_users.get(user == null ? "" : user.toLowerCase());
            if (pwd == null || !pwd.equals(text(req.get(5))))
                throw error(ERR_LOGIN, user);
            m_logins.put(++m_lastLogin, new String[] { user, null, null });
            List<Object> reply = new ArrayList<Object>(Arrays.asList(11, m_lastLogin, 4, new short[] { 9, 3, 1 },
                                                                      4, Short.valueOf((short) m_cubes.size())));
            for (StandInCube c : m_cubes.values())
                reply.addAll(Arrays.asList(50, EssNetToken.writeStruct(63, new EssAppDB(c.app, c.db), false, null)));
            return (code == 10004) ? reply.toArray() : reply.subList(0, 6).toArray();
        }
        case 10001:
            m_logins.remove(loginId);
            return new Object[0];
        case 10011:
        {
            String app = text(req.get(1)), db = text(req.get(2));
            if (!m_logins.containsKey(loginId))
                throw error(1030001, "");
            if (!m_cubes.containsKey(app + "." + db))
                throw error(ERR_OBJECT, app + "." + db);
            m_logins.get(loginId)[1] = app;
            m_logins.get(loginId)[2] = db;
            return new Object[] { 4, (short) 3, 4, (short) 0, 16, "English_UnitedStates.UTF-8@Default",
                                  4, Integer.valueOf(getPort()) };
        }
        case 10012:
            if (m_logins.containsKey(loginId))
                m_logins.get(loginId)[1] = null;
            return new Object[0];
        case 12035:
        case 14033:
            if (!m_logins.containsKey(loginId))
                throw error(1030001, "");
            return new Object[0];
        case 12002:
        {
            File[] apps = m_dataDir.listFiles(File::isDirectory);
            Arrays.sort(apps);
            List<Object> reply = new ArrayList<Object>(Arrays.asList(4, Short.valueOf((short) apps.length)));
            for (File a : apps)
                reply.addAll(Arrays.asList(10, a.getName()));
            return reply.toArray();
        }
        case 12003:
        {
            List<Object> dbs = new ArrayList<Object>();
            for (StandInCube c : m_cubes.values())
                if (c.app.equalsIgnoreCase(text(req.get(1))))
                    dbs.addAll(Arrays.asList(50, EssNetToken.writeStruct(63, new EssAppDB(c.app, c.db), false, null)));
            dbs.addAll(0, Arrays.asList(4, Short.valueOf((short) (dbs.size() / 2))));
            return dbs.toArray();
        }
        case 12036:
        {
            String[] login = m_logins.get(loginId);
            if (login == null)
                throw error(1030001, "");
            return new Object[] { 50, EssNetToken.writeStruct(69, struct(EssActiveInfo.class, "appName", login[1],
                                                                          "dbName", login[2], "accessRights", 3L), false, null) };
        }
        case 11110:
            active(loginId);
            return new Object[] { 4, (short) 1, 10, "Default" };
        case 11312:
            return objects(text(req.get(2)), text(req.get(3)), ((Number) req.get(1)).intValue()).toArray();
        case 14056:
            return new Object[] { 50, EssNetToken.writeStruct(53, struct(EssLICENSEINFOEX.class), false, null) };
        case 10100:
        {
            StandInCube cube = active(loginId);
            String report = cube.report(script(cube, req, 4, ((Number) req.get(1)).intValue() == 1, ".rep"));
            List<Object> reply = new ArrayList<Object>();
            for (String line : report.split("\n"))
                reply.addAll(Arrays.asList(10, line + "\n"));
            return reply.toArray();
        }
        case 10301:
        case 10302:
        {
            StandInCube cube = active(loginId);
            cube.calc(script(cube, req, 2, ((Number) req.get(1)).intValue() == 1, ".csc"));
            return new Object[0];
        }
        case 10500:
        {
            EssPROCSTATE state = new EssPROCSTATE();
            state.setState((short) 0);
            return new Object[] { 50, EssNetToken.writeStruct(59, state, false, null) };
        }
        case 10701:
        case 10731:
        {
            StandInCube cube = active(loginId);
            cube.load(script(cube, req, 4, ((Number) req.get(1)).intValue() == 1, ".txt"));
            return new Object[0];
        }
        case 10105:
            return new Object[] { 12, new StandInGrid(active(loginId)).perform((byte[]) req.get(1)) };
        case 12005:
        case 12009:
        case 12010:
        case 12011:
        case 12012:
            return application(code, req);
        case 12020:
        case 12021:
        case 12022:
        case 12023:
        case 12026:
            return database(code, req);
        case 14001:
        case 14005:
        case 14006:
        case 14054:
            return user(code, req);
        default:
            return (code >= 11650 && code <= 11771) ? outline(code, loginId, req) : refuse(code);
        }
    }

    private static Object[] refuse(int code)
    {
        throw error(ERR_REQUEST, String.valueOf(code));
    }

    /**
     * A struct of the wire, made as the client reads it: its class's (or superclass's) fields
     * m_&lt;name&gt; set from the name and value pairs, the others left empty.
     */
    static Serializable struct(Class<? extends Serializable> c, Object... nameAndValue)
    {
        try
        {
            Constructor<? extends Serializable> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Serializable struct = ctor.newInstance();
            for (int i = 0; i < nameAndValue.length; i += 2)
            {
                String name = "m_" + nameAndValue[i];
                Class<?> owner = c;
                while (Arrays.stream(owner.getDeclaredFields()).noneMatch(f -> f.getName().equals(name)))
                    owner = owner.getSuperclass();
                Field f = owner.getDeclaredField(name);
                f.setAccessible(true);
                f.set(struct, nameAndValue[i + 1]);
            }
            return struct;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The object files of an application folder of a type (2 calc scripts, 4 report scripts, 8 rules). */
    private List<Object> objects(String app, String db, int type) throws IOException
    {
        String ext = (type == 2) ? ".csc" : (type == 4) ? ".rep" : (type == 8) ? ".rul" : null;
        File[] files = new File(m_dataDir, app).listFiles((d, n) -> ext != null && n.endsWith(ext));
        List<Object> reply = new ArrayList<Object>(Arrays.asList(4, Short.valueOf((short) (files == null ? 0 : files.length))));
        for (File f : (files == null) ? new File[0] : files)
        {
            Serializable time = struct(EssTIMERECORD.class, "timeValue", f.lastModified() / 1000);
            Serializable info = struct(EssOBJINFO.class, "name", f.getName().substring(0, f.getName().length() - 4), "type", type,
                                       "appName", app, "dbName", db, "fileSize", f.length(), "timeStamp", f.lastModified() / 1000,
                                       "timeModified", time);
            reply.addAll(Arrays.asList(50, EssNetToken.writeStruct(71, info, false, null)));
        }
        return reply;
    }

    /** The folder of an application, whatever the case of its name; null when there is none. */
    private File appDir(String app)
    {
        File[] dirs = m_dataDir.listFiles(f -> f.isDirectory() && f.getName().equalsIgnoreCase(app));
        return (dirs == null || dirs.length == 0) ? null : dirs[0];
    }

    /** The number of logins with the application (and the database, unless null) active. */
    private short connects(String app, String db)
    {
        short n = 0;
        for (String[] login : m_logins.values())
            if (app.equalsIgnoreCase(login[1]) && (db == null || db.equalsIgnoreCase(login[2])))
                n++;
        return n;
    }

    /** The cubes of an application. */
    private List<StandInCube> cubes(String app)
    {
        List<StandInCube> cubes = new ArrayList<StandInCube>();
        for (StandInCube c : m_cubes.values())
            if (c.app.equalsIgnoreCase(app))
                cubes.add(c);
        return cubes;
    }

    /** An application: its information, or created, deleted, renamed or copied as its folder. */
    private Object[] application(int code, List<Object> req) throws IOException
    {
        String app = text(req.get(code == 12012 ? 2 : 1));
        File dir = appDir(app);
        if (dir == null && code != 12009)
            throw error(ERR_OBJECT, app);
        String to = (code == 12009) ? app : (code == 12011) ? text(req.get(2)) : (code == 12012) ? text(req.get(3)) : null;
        if (to != null && appDir(to) != null)
            throw error(ERR_EXISTS, to);
        switch (code)
        {
        case 12005:
        {
            List<Object> reply = new ArrayList<Object>(Arrays.asList(10, dir.getName(), 10, "localhost", 4, (short) 0, 4, (short) 3,
                                                                      10, "English_UnitedStates.UTF-8@Default", 4, connects(app, null),
                                                                      6, 0, 4, (short) 0, 4, (short) cubes(app).size()));
            for (StandInCube c : cubes(app))
                reply.addAll(Arrays.asList(10, c.db));
            return reply.toArray();
        }
        case 12009:
            Files.createDirectory(new File(m_dataDir, to).toPath());
            break;
        case 12010:
            for (StandInCube c : cubes(app))
                m_cubes.remove(c.app + "." + c.db);
            for (File f : dir.listFiles())
                Files.delete(f.toPath());
            Files.delete(dir.toPath());
            break;
        case 12011:
            Files.move(dir.toPath(), new File(m_dataDir, to).toPath());
            for (StandInCube c : cubes(app))
            {
                m_cubes.remove(c.app + "." + c.db);
                c.app = to;
                m_cubes.put(to + "." + c.db, c);
            }
            break;
        default:
            File copy = new File(m_dataDir, to);
            Files.createDirectory(copy.toPath());
            for (File f : dir.listFiles())
                Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
            for (File db : copy.listFiles((d, n) -> n.endsWith(".txt")))
                read(copy, db);
        }
        return new Object[0];
    }

    /** A database: its information, or created (empty), deleted, renamed or copied as its file. */
    private Object[] database(int code, List<Object> req) throws IOException
    {
        int at = (code == 12023) ? 2 : 1;
        String app = text(req.get(at)), db = text(req.get(at + 1));
        File dir = appDir(app);
        StandInCube cube = m_cubes.get(app + "." + db);
        if (dir == null || (cube == null && code != 12020))
            throw error(ERR_OBJECT, app + "." + db);
        if (cube != null && code == 12020)
            throw error(ERR_EXISTS, app + "." + db);
        Path file = new File(dir, (cube == null ? db : cube.db) + ".txt").toPath();
        switch (code)
        {
        case 12020:
            Files.write(file, "[outline]\n[data]\n".getBytes(StandardCharsets.UTF_8));
            read(dir, file.toFile());
            break;
        case 12021:
            Files.delete(file);
            m_cubes.remove(app + "." + db);
            break;
        case 12022:
        {
            String to = text(req.get(3));
            if (m_cubes.containsKey(app + "." + to))
                throw error(ERR_EXISTS, app + "." + to);
            Files.move(file, new File(dir, to + ".txt").toPath());
            m_cubes.remove(app + "." + db);
            cube.db = to;
            m_cubes.put(cube.app + "." + to, cube);
            break;
        }
        case 12023:
        {
            String toApp = text(req.get(4)), toDb = text(req.get(5));
            File toDir = appDir(toApp);
            if (toDir == null)
                throw error(ERR_OBJECT, toApp);
            if (m_cubes.containsKey(toApp + "." + toDb))
                throw error(ERR_EXISTS, toApp + "." + toDb);
            File copy = new File(toDir, toDb + ".txt");
            Files.copy(file, copy.toPath());
            read(toDir, copy);
            break;
        }
        default:
            return new Object[] { 50, EssNetToken.writeStruct(66, struct(EssDBINFO.class, "appName", cube.app, "name", cube.db,
                                                                          "nConnects", connects(app, db), "nDims",
                                                                          (short) cube.dims.size()), false, null) };
        }
        return new Object[0];
    }

    /** The users of users.txt: listed, one read, created or deleted. */
    private Object[] user(int code, List<Object> req) throws IOException
    {
        if (code == 14001)
        {
            List<Object> reply = new ArrayList<Object>(Arrays.asList(4, Short.valueOf((short) m_users.size())));
            for (String name : m_users.keySet())
                reply.addAll(Arrays.asList(50, EssNetToken.writeStruct(51, userInfo(EssUSERINFO.class, name), false, null)));
            return reply.toArray();
        }
        String name = text(req.get(1));
        if (m_users.containsKey(name) == (code == 14005))
            throw error(code == 14005 ? ERR_EXISTS : ERR_LOGIN, name);
        if (code == 14054)
        {
            Serializable info = userInfo(EssUSERINFOEX.class, name);
            return new Object[] { 50, EssNetToken.writeStruct(52, info, false, null) };
        }
        Path file = new File(m_dataDir, "users.txt").toPath();
        List<String> lines = new ArrayList<String>(Files.readAllLines(file));
        lines.removeIf(l -> l.trim().split("\\s+")[0].equalsIgnoreCase(name));
        if (code == 14005)
        {
            lines.add(name + " " + text(req.get(2)));
            m_users.put(name, text(req.get(2)));
        }
        else
            m_users.remove(name);
        Files.write(file, lines);
        return new Object[0];
    }

    /** A user record: the name, and the login and active database of a login of the user (no password). */
    private Serializable userInfo(Class<? extends EssUSERINFO> c, String name)
    {
        for (Map.Entry<Integer, String[]> login : m_logins.entrySet())
            if (login.getValue()[0].equalsIgnoreCase(name))
                return struct(c, "name", name, "logIn", true, "loginId", (long) login.getKey(),
                              "appName", login.getValue()[1], "dbName", login.getValue()[2]);
        return struct(c, "name", name);
    }

    private Object[] outline(int code, int loginId, List<Object> req) throws IOException
    {
        if (code == 11650)
        {
            StandInCube cube = active(loginId);
            if (!cube.app.equalsIgnoreCase(text(req.get(2))) || !cube.db.equalsIgnoreCase(text(req.get(3))))
                throw error(ERR_OBJECT, text(req.get(2)) + "." + text(req.get(3)));
            m_outlines.put(++m_lastOutline, cube);
            return new Object[] { 4, (short) 8, 18, Long.valueOf(m_lastOutline) };
        }
        StandInCube cube = outline(req.get(1));
        switch (code)
        {
        case 11651:
        {
            EssOtlOutlineInfo info = new EssOtlOutlineInfo();
            info.setNumAliasTables((short) 1);
            info.setPAliasTables(new String[] { "Default" });
            return new Object[] { 50, EssNetToken.writeStruct(301, info, false, null) };
        }
        case 11652:
            m_outlines.remove(req.get(1));
            return new Object[0];
        case 11671:
            return new Object[] { 18, handle(cube.find(text(req.get(2)))) };
        case 11672:
            return new Object[] { 18, Long.valueOf(0) };
        case 11675:
            return new Object[] { 50, EssNetToken.writeStruct(83, info(cube, mbr(cube, req.get(2))), false, null) };
        case 11678:
            return new Object[] { 18, handle(cube.dims.isEmpty() ? null : cube.dims.get(0)) };
        case 11679:
        {
            Member m = mbr(cube, req.get(2));
            return new Object[] { 18, handle(m.children.isEmpty() ? null : m.children.get(0)) };
        }
        case 11680:
            return new Object[] { 18, handle(mbr(cube, req.get(2)).parent) };
        case 11682:
        case 11683:
        {
            Member m = mbr(cube, req.get(2));
            if (m.parent == null)
            {
                int i = cube.dims.indexOf(m) + ((code == 11682) ? 1 : -1);
                return new Object[] { 18, handle(i >= 0 && i < cube.dims.size() ? cube.dims.get(i) : null) };
            }
            return new Object[] { 18, handle(code == 11682 ? m.nextSibling() : m.prevSibling()) };
        }
        case 11686:
        case 11687:
        case 11701:
        case 11709:
            mbr(cube, req.get(2));
            return new Object[0];
        case 11711:
        case 11742:
            return new Object[] { 4, Short.valueOf((short) 0) };
        case 11748:
        {
            EssAttributeSpecs specs = new EssAttributeSpecs();
            specs.setDefaultTrueString("True");
            specs.setDefaultFalseString("False");
            specs.setDefaultAttrCalcDimName("Attribute Calculations");
            specs.setDefaultSumMbrName("Sum");
            specs.setDefaultCountMbrName("Count");
            specs.setDefaultAverageMbrName("Avg");
            specs.setDefaultMinMbrName("Min");
            specs.setDefaultMaxMbrName("Max");
            return new Object[] { 50, EssNetToken.writeStruct(93, specs, false, null) };
        }
        default:
            return refuse(code);
        }
    }

    private static EssOtlMemberInfo info(StandInCube cube, Member m)
    {
        EssOtlMemberInfo info = new EssOtlMemberInfo();
        info.setMember(m.name);
        info.setDimName(cube.dims.get(m.dim).name);
        info.setGen((short) m.generation());
        info.setLevel((short) m.level());
        info.setConsolidation((short) (m.consolidation == '-' ? 1 : 0));
        info.setChildCount(m.children.size());
        info.setCategory(m.category);
        info.setMemNumber(m.handle - StandInCube.FIRST_HANDLE + 1);
        info.setDimNumber(m.dim + 1);
        return info;
    }
}
