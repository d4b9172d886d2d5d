/*
 * Stores a tree of domain objects (domains, users, groups, servers and other typed entries) in one
 * relational table, one row per object keyed by type and lower-cased name. Each row holds the
 * parent domain's name and the object's properties as a Java-serialized byte column. initialize
 * must run first: it opens the connection pool, probes for the table and, when the table is
 * absent, creates it and seeds a root domain with two users. Callers borrow a connection with
 * openConnection, pass it to the object methods, and finish with commit or rollback and then
 * closeConnection. Creating or deleting an object also rewrites the parent domain's serialized
 * properties to adjust its per-type counter. verifyPassword reads the user and domain rows to
 * check a login against the stored hierarchy.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.api.datasource.EssOlapServerProperties;
import com.ralnetia.api.domain.EssApplicationProperties;
import com.ralnetia.api.domain.EssClusterProperties;
import com.ralnetia.api.domain.EssConnPoolProperties;
import com.ralnetia.api.domain.EssDomainObject;
import com.ralnetia.api.domain.EssDomainProperties;
import com.ralnetia.api.domain.EssEnterpriseServerProperties;
import com.ralnetia.api.domain.EssGroupProperties;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.spi.IEssDomainStore;
import com.brinera.dsf.server.framework.DsfConnPool;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfRdbmsConnPool;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class EssDomainStoreRdbms implements IEssDomainStore {

    /**
     * Guards initialize and terminate against running twice in a row; it is set only after the
     * pool is open and the schema is confirmed.
     */
    private boolean m_initialized = false;

    /**
     * Built by openPoolOfConnections in initialize and closed by terminate; every connection
     * handed to callers comes from here.
     */
    private DsfConnPool m_connPool;

    /**
     * Kept from initialize so createSchema can read the product and seeded-password settings
     * later.
     */
    private Properties m_props;

    /**
     * Product setting that picks column types in createSchema and the way getBlobObject reads the
     * properties column.
     */
    private String m_dbProduct = "";

    /**
     * Chooses between the native and the CAS branch of verifyPassword; read once in initialize.
     */
    private boolean isCASEnabled;

    public static void registerJDBCDriverWithDriverManager(String className)
        throws EssException {
        try {
            // Loading the class runs its static initializer, which by JDBC convention registers
            // the driver with DriverManager so the pool can open URLs for it.
            Class.forName (className).newInstance ();
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }

    //==================================================================
    // IEssDomainStore Interface Implementation
    //==================================================================

    public EssDomainStoreRdbms() throws EssException {
    }

    /**
     * Called once before any other use; after a failure the flag stays false and the pool is
     * closed, so initialize may be called again.
     */
    public void initialize(String userName,
        String password, Properties props)
        throws EssException {

        // A second call without terminate fails here, before any setting is read or any pool is
        // opened.
        if (m_initialized)
            throw new EssException(DsfResourceBundle.sm_getString(
                "Cannot_initialize_the_domain_store_as_it_is_already_initialized."));

        try {
            m_props = props;
            // The setting must be present: getProperty returns null otherwise, and the call fails
            // before any pool exists.
            isCASEnabled = props.getProperty("nativeSecurity.casEnabled").equalsIgnoreCase("true");
            // Register JDBC driver with the driver manager
            String dbDriver = props.getProperty("domain.store.rdbms.jdbc.driver");
            registerJDBCDriverWithDriverManager(dbDriver);

            // Reading database parameters
            String dbUrl = props.getProperty("domain.store.rdbms.jdbc.url");

            String dbUser;
            String dbPassword;
            // Explicit caller credentials override the configured ones; an empty or null userName
            // falls back to the configuration for both user and password.
            if (userName != null && !userName.equals("")) {
                dbUser = userName;
                dbPassword = password;
            }
            else
            {
                dbUser = props.getProperty("domain.store.rdbms.user");
                dbPassword = props.getProperty("domain.store.rdbms.password");
            }

            m_dbProduct = m_props.getProperty("domain.store.rdbms.product");
            // Default pool size when the capacity setting is absent; a non-numeric setting makes
            // parseInt throw, and the outer catch turns that into an EssException.
            int connPoolSize = 4;

            int type = -1;

            String tmp = props.getProperty("domain.store.rdbms.connectionPool.capacity");

            if (tmp != null)
                connPoolSize = Integer.parseInt(tmp);

            // Open a pool of connections
            System.out.println(DsfResourceBundle.sm_getString("Opening_pool_of")
                + " " + connPoolSize + " " + DsfResourceBundle.sm_getString("connections_to_domain_store_database") + "\n");
            // The pool must exist before getConnectionFromPool, which dereferences m_connPool.
            openPoolOfConnections(dbUrl, dbUser, dbPassword, connPoolSize, false, type);

            // Borrowed only for the schema probe and creation; it is returned to the pool at the
            // end of the try block.
            Connection conn = (Connection) getConnectionFromPool();

            // Probe the database schema
            if (!isSchemaExists(conn)) {
                // Schema creation and seeding run in one transaction on this connection, so a
                // failure part way rolls back the seeded rows before the error is rethrown.
                try {
                    // Oops, the database schema does not exist yet;
                    // let's create it now
                    System.out.println(DsfResourceBundle.sm_getString("Creating_domain_store_schema"));

                    createSchema(conn);
                    commit(conn);
                } catch (Exception e) {
                    try {
                        rollback(conn);
                    } catch (Exception ne) {
                        System.out.println(DsfResourceBundle.sm_getString("Error") + ": " +
                            ne.getMessage());
                    }
                    throw e;
                }
            } else {
                // Close open recordsets by committing
                conn.commit();
            }

            // Reached only on success; on the error paths the whole pool is closed instead of
            // returning this single connection.
            releaseConnectionToPool(conn);

            // Set last, so a failure anywhere above leaves the store uninitialized.
            m_initialized = true;
        } catch (Exception e) {
            try {
                // Closing the pool on failure releases every connection opened so far, including
                // the borrowed one.
                closePoolOfConnections();
            } catch (Exception ne) {
                System.out.println(DsfResourceBundle.sm_getString("Error") + ": " +
                    ne.getMessage());
            }
            // Only the message survives the rewrap; any code on the original EssException is
            // dropped.
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Closes every pooled connection; connections still held by callers are left to the pool's
     * close behaviour.
     */
    public void terminate()
        throws EssException {

        // Mirrors the guard in initialize: terminate is valid only after a successful initialize.
        if (!m_initialized)
            throw new EssException(DsfResourceBundle.sm_getString(
                "Cannot_terminate_the_domain_store_as_it_is_not_initialized."));

        try {
            closePoolOfConnections();

            // Reset only after the pool closed without error, so a failed close leaves the store
            // marked initialized.
            m_initialized = false;
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    /**
     * The returned object is a java.sql.Connection from the pool; every object method below casts
     * its conn argument back to that type.
     */
    public Object openConnection()
        throws EssException {
        return getConnectionFromPool();
    }

    /**
     * Must receive a connection obtained from openConnection, since it goes straight back to the
     * same pool.
     */
    public void closeConnection(Object conn)
        throws EssException {
        releaseConnectionToPool(conn);
    }

    /**
     * Wraps the JDBC commit so callers see only EssException; createObject and deleteObject leave
     * committing to the caller.
     */
    public void commit(Object conn)
        throws EssException {
        try {
            ((Connection) conn).commit();
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Like commit, the SQL cause is reduced to its message.
     */
    public void rollback(Object conn)
        throws EssException {
        try {
            ((Connection) conn).rollback();
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    //==================================================================
    // Database Configuration
    //==================================================================

    public boolean isSchemaExists(Object conn)
        throws EssException {

        // Any SQLException from preparing or running the probe counts as a missing table, so a
        // connection error also reports false.
        PreparedStatement stmt;
        ResultSet rslt;
        boolean schemaExists;

        try {
            // Is the ess_sys_001 table created in the database?
            stmt = ((Connection) conn).prepareStatement(
                "SELECT 1 FROM " + TABLE_DOMAIN);

            try {
                rslt = stmt.executeQuery();
                rslt.close();
            } finally {
                stmt.close();
            }

            // Reached only when the SELECT ran, even if it returned no rows; an empty table still
            // counts as an existing schema.
            schemaExists = true;
        } catch (SQLException e) {
            DsfLoggingService.sm_logDebug(e.getMessage());
            schemaExists = false;
        }

        return schemaExists;
    }

    public void createSchema(Object conn)
        throws EssException {

        // Defaults below stay in force when no product is configured.
        Statement stmt;
        String stmtStr[];
        String intType  = "INTEGER";
        String blobType = "BLOB(10000)";
        String varType  = "VARCHAR";

        try {
            // Re-read from the settings so this method also works when called directly rather than
            // through initialize.
            m_dbProduct = m_props.getProperty("domain.store.rdbms.product");

            // Specific syntax for different DBMS
            if (m_dbProduct != null) {
                // Each recognized product value, compared ignoring case, swaps in its own column
                // types; any other non-null value aborts before a table is created.
                if (m_dbProduct.equalsIgnoreCase("MySQL")) {
                    blobType = "BLOB";
                } else if (m_dbProduct.equalsIgnoreCase("SQLServer")) {
                    blobType = "VARBINARY(8000)";
                } else if (m_dbProduct.equalsIgnoreCase("Oracle")) {
                    blobType = "BLOB";
                } else if (m_dbProduct.equalsIgnoreCase("DB2")) {
                    blobType = "BLOB(1000000)";
                } else if (m_dbProduct.equalsIgnoreCase("InstantDb")) {
                    blobType = "BINARY";
                    intType  = "INT";
                    varType  = "CHAR";
                } else if (m_dbProduct.equalsIgnoreCase("pointbase")) {
                    blobType = "BLOB(100000)";
                    intType  = "INT";
                    varType  = "VARCHAR";
                } else {
                    throw new EssException(DsfResourceBundle.sm_getString(
                        "Untested_DB_type")+ " - " + m_dbProduct);
                }
            }

            // The primary key is (type, name), so two objects of the same type cannot share a name
            // anywhere in the tree, even under different parents.
            stmtStr = new String[] {
                "CREATE TABLE " + TABLE_DOMAIN +
                " ( " +
                FIELD_DOMAIN_NAME   + " " + varType + "(255) NOT NULL, " +
                FIELD_DOMAIN_PARENT + " " + varType + "(255) NOT NULL, " +
                FIELD_DOMAIN_TYPE   + " " + intType + " NOT NULL, " +
                FIELD_DOMAIN_PROPS  + " " + blobType      + ", " +
                "PRIMARY KEY (" + FIELD_DOMAIN_TYPE + ", " + FIELD_DOMAIN_NAME + ")) ",
            };

            // Runs each DDL statement in order on its own Statement; the array holds one
            // statement, so the loop runs once.
            for (int i=1; i <= stmtStr.length; i++) {
                stmt = ((Connection) conn).createStatement();
                stmt.executeUpdate(stmtStr[i-1]);
                stmt.close();
            }

            // Create the root domain of all the domains in the system.
            String ralnetiaDomainName = "ralnetia";
            // Seeded rows are written through createObject and setObjectProperties in the same
            // transaction as the CREATE TABLE.
            String adminUserName = "system";
            // the passwords of the seeded users are settings, "password" when not set
            String adminPassword = m_props.getProperty("domain.store.system.password", "password");
            String adminFullName = "System";
            String adminDescription = "";
            String guessUserName = "guest";
            String guessPassword = m_props.getProperty("domain.store.guest.password", "password");
            String guessFullName = "Guest User";
            String  guessDescription = "";
            // create root domain object (type 1 = domain)
            createObject(
                conn,
                ralnetiaDomainName,
                1,
                ESS_SYS_ROOT_OF_ROOT_DOMAIN);

            // create the Administrator user under root domain (type 3 = user)
            createObject (
                conn,
                adminUserName,
                3,
                ralnetiaDomainName
            );
            // The administrator's properties replace the defaults createObject wrote a moment
            // earlier; they differ from the guest's in the flag and the boolean passed here.
            EssUserProperties adminProperties
                = new EssUserProperties(
                    adminUserName,
                    adminPassword,
                    adminFullName,
                    adminDescription,
                    0xFFFF,
                    ralnetiaDomainName,
                    true,
                    (byte) 0,
                    0, ( short ) 0, "",
                    "",
                    ""
                 );

            // Overwrites the default user properties stored by the createObject call just above;
            // the row is found by name and type.
            setObjectProperties(
                conn,
                adminUserName,
                3,
                adminProperties,
                ralnetiaDomainName);

            // create Guest user under root domain.
            createObject (
                conn,
                guessUserName,
                3,
                ralnetiaDomainName);

            // Same layout as the administrator record with 0 in place of 0xFFFF and false in place
            // of true.
            EssUserProperties guessProperties
                = new EssUserProperties(
                    guessUserName,
                    guessPassword,
                    guessFullName,
                    guessDescription,
                    0, // Guest is not an administrator.
                    ralnetiaDomainName,
                    false,
                    (byte) 0,
                    0, ( short ) 0, "",
                    "",
                    ""
                );

            // As for the administrator, this update replaces the default properties created above.
            setObjectProperties(
                conn,
                guessUserName,
                3,
                guessProperties,
                ralnetiaDomainName);
        } catch (Exception e) {
            // Any failure, including the unrecognized-product EssException, is rewrapped with its
            // message only.
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Drops the table and with it every stored object; the caller commits or rolls back on the
     * same connection.
     */
    public void deleteSchema(Object conn)
        throws EssException {

        Statement stmt;
        String stmtStr[];

        try {
            stmtStr = new String[] {
                "DROP TABLE " + TABLE_DOMAIN,
            };

            // Same one-statement loop as in createSchema.
            for (int i=1; i <= stmtStr.length; i++) {
                stmt = ((Connection) conn).createStatement();
                stmt.executeUpdate(stmtStr[i-1]);
                stmt.close();
            }
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    //==================================================================
    // Password Verification
    //==================================================================

    public String[] verifyPassword(
            Object conn,
            String userName,
            String password,
            String fullName
    )throws EssException {
        // Stays null when the CAS branch runs; only the native branch fills it.
        EssUserProperties userProperties = null;
        try {
            // Default result for the local-password case: the second slot carries the user name
            // and the third stays null.
            String[] ret = { userName, null};
            // Splits the dotted login name; users[0] is the domain the user is expected to belong
            // to, the rest is its ancestor chain.
            String[] users = EssObject.convStrToStrArr(fullName, ".");

            Connection connection = (Connection)conn;

            // This special user name bypasses both the native and the CAS branch and is handed
            // straight to EssNativeSecurity.
            if(userName.equals("cssToken")){
                String[] args = EssNativeSecurity.verifyPassword(
                        4,
                        userName,
                        password,
                        fullName
                );
                // Result layout shared by every branch: the first element names the domain and the
                // next two come from the verifier.
                return new String[] {fullName, args[0], args[1] };
            }

            // Native branch: the user row must exist, must not be migrated, must pass the password
            // check and must sit in the domain named first in fullName.
            if( !isCASEnabled ){
                // The domain argument is not used for the lookup; the row is found by name and
                // type 3 alone, and a missing user raises code 1.
                userProperties =
                    (EssUserProperties) getObjectProperties(
                                            connection,
                                            userName,
                                            3,
                                            users[0]);


                /* Native Security */
                if (userProperties != null){
                    // Migrated users are rejected here
                    if(userProperties.isMigrated){
                        throw new EssException(DsfResourceBundle.sm_getString(
                                        "Invalid_user_password_domain."
                                        ), 8);
                    }

                    // Authenticator 0 means the password is checked against the stored user
                    // properties; any other value delegates, and the delegate's array replaces
                    // ret.
                    if(userProperties.authenticator == 0){
                        if(! EssNativeSecurity.isPasswordValid(password, userProperties))
                            throw new EssException(DsfResourceBundle.sm_getString(
                                        "Invalid_user_password_domain."
                                        ), 8);
                    }else {
                        ret = EssNativeSecurity.verifyPassword(userProperties.authenticator,
                                userName, password, fullName);
                    }
                    // parentDomSID is the lower-cased parent column set by getObjectProperties,
                    // hence the case-insensitive comparison with the login's first segment.
                    if(!(userProperties.parentDomSID).equalsIgnoreCase(users[0])) {
                        throw new EssException(
                                DsfResourceBundle.sm_getString(
                                        "Invalid_user_password_domain."), 8);
                    }
                    // Loads the user's own domain to obtain its ancestor chain; a missing domain
                    // raises code 1, which the catch maps to the login error.
                    EssDomainProperties domainProperties =
                        (EssDomainProperties) getObjectProperties(connection, users[0], 1, "");

                    // For example, a user in "sales", whose hierarchy is "corp.ralnetia", must log
                    // in with fullName "sales.corp.ralnetia". The first returned element is then
                    // "ralnetia", the last segment of the hierarchy.
                    if(!domainProperties.parentDomHierName.equals("")){
                        // Splits the ancestor chain so its last segment, the topmost domain, can
                        // be returned.
                        String[] pDomains = EssObject.convStrToStrArr(domainProperties.parentDomHierName, ".");
                        // The login name must spell out the full chain from the user's domain up
                        // to the root, ignoring case.
                        if((userProperties.parentDomSID
                                + "." + domainProperties.parentDomHierName).equalsIgnoreCase(fullName)){
                            ret = new String[] { pDomains[(pDomains.length - 1)], ret[0], ret[1] };
                            return ret;
                        }else{
                            //throwing standard login error message
                            throw new EssException(
                                    DsfResourceBundle.sm_getString(
                                            "Invalid_user_password_domain."), 8);
                        }
                    }else{
                        // A user in the root domain: the chain is empty, so fullName is the root's
                        // name and is returned as given, e.g. fullName "ralnetia" for user "u1"
                        // with a local password gives {"ralnetia", "u1", null}.
                        return new String[] { fullName, ret[0], ret[1] };
                    }
                }else{
                    // No properties found for the user; the login error keeps code 8 so it matches
                    // a wrong password.
                    throw new EssException(DsfResourceBundle.sm_getString(
                    "Invalid_user_password_domain."
                    ), 8);
                }

            }else{
                /** CAS Security **/
                String[] args = EssNativeSecurity.verifyPassword(5, userName, password, fullName);


                // Prepends fullName to whatever the CAS verifier returned, so a two-element result
                // becomes three, matching the native branch's layout.
                String[] ret2 = new String[args.length + 1];
                ret2[0] = fullName;
                for (int i = 0; i < args.length; i++) {
                    ret2[i + 1] = args[i];
                }
                return ret2;
            }


        }catch(Exception e){
            // Code 1 is getObjectProperties' not-found, so an unknown user or domain gets the same
            // code-8 error as a wrong password. The code-8 errors above keep their code, and every
            // other failure is rewrapped from its message alone.
            if ((e instanceof EssException) && (((EssException) e).getCode() == 1
                    || ((EssException) e).getCode() == 8)) {
                // Both the not-found and the wrong-password cases leave with the same message and
                // code, so a caller cannot tell which part of the login was wrong.
                throw new EssException(DsfResourceBundle.sm_getString("Invalid_user_password_domain."), 8);
            } else {
                // Other failures lose their code; only the message is kept.
                throw new EssException(e.getMessage());
            }
        }
    }

    //==================================================================
    // Domain Objects and Domain Structure
    //==================================================================

    public void createObject(
        Object conn,
        String objName,
        int objType,
        String objParDomName)
        throws EssException {
        // Convenience form that lets the type-specific switch in the full overload build the
        // default properties.
        createObject(conn, objName, objType, objParDomName, null);
    }


    /**
     * Inserts the row, stores properties (given or default for the type), then bumps the parent
     * domain's counter and writes the parent back; all three steps use the caller's connection and
     * transaction.
     */
    public void createObject(
        Object conn,
        String objName,
        int objType,
        String objParDomName,
        Serializable objProps)
        throws EssException {
        try {
            Connection connection = (Connection) conn;
            PreparedStatement stmt;
            EssDomainProperties objParDomProps = null;
            boolean isRootDomain = false;
            String objParDomHierName = "";

            // The insert leaves the properties column empty; setObjectProperties fills it in the
            // switch below, and getObjectProperties cannot read the row until then.
            stmt = connection.prepareStatement (
                "INSERT INTO " + TABLE_DOMAIN +
                " (" + FIELD_DOMAIN_NAME +
                ", " + FIELD_DOMAIN_PARENT +
                ", " + FIELD_DOMAIN_TYPE +
                ") VALUES (?, ?, ?)");

            // Names and parents are stored lower-cased, so lookups elsewhere lower-case their
            // arguments before comparing.
            stmt.setString(1, objName.toLowerCase());
            stmt.setString(2, objParDomName.toLowerCase());
            stmt.setInt(3, objType);

            // The statement is closed even when the insert fails, such as on a duplicate key.
            try {
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }

            // ESS_SYS_ROOT_OF_ROOT_DOMAIN means no parent domain;
            // this is the root domain of all domains

            if (!objParDomName.equals(ESS_SYS_ROOT_OF_ROOT_DOMAIN)) {
                // Loaded after the insert, so a missing parent fails after the new row is already
                // written in the current transaction; the caller's rollback removes it.
                objParDomProps =
                    (EssDomainProperties) getObjectProperties(
                        connection,
                        objParDomName,
                        1,
                        "");

                // Builds the ancestor chain, nearest first. For example, root "ralnetia" has
                // hierarchy "", domain "corp" under it gets "ralnetia", and domain "sales" under
                // "corp" gets "corp.ralnetia". The chain keeps the caller's case.
                if (objParDomProps.parentDomHierName.equals(""))
                    objParDomHierName = objParDomName;
                else
                    objParDomHierName
                        = objParDomName + "." +
                            objParDomProps.parentDomHierName;
            } else {
                // Only the root domain takes this path; it gets an empty hierarchy and the root
                // description below.
                isRootDomain = true;
            }

            // Type codes match the comments on each case; code 7 has no case and falls to default,
            // after the row was already inserted.
            switch (objType) {
            case 1: // domain
                // Given properties are stored as passed; the default domain record carries zeroed
                // counters, the root flag and the computed ancestor chain.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                  ( objProps != null ) ?objProps : new EssDomainProperties(
                        objName,
                        isRootDomain ? "Root Ralnetia Domain" : "",
                        isRootDomain,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        objParDomHierName),
                    objParDomName);

                // Counter changes are made on the in-memory parent record and written back once
                // after the switch.
                if (objParDomProps != null)
                    objParDomProps.countDomains++;
                break;

            case 2: // OLAP server
                // A default server record holds only its name and an empty string.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null) ? objProps : new EssOlapServerProperties(
                        objName,
                        ""),
                    objParDomName);
                if (objParDomProps != null)
                    objParDomProps.countOlapServers++;

                break;

            case 3: // user
                // The default user record names the parent domain it was created under.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null ) ? objProps : new EssUserProperties(
                        objName,
                        "",
                        "",
                        "",
                        0,
                        objParDomName,
                        false,
                        (byte) 0,
                        0,
                        ( short ) 0, "", "", ""),
                    objParDomName);


                if (objParDomProps != null)
                    objParDomProps.countUsers++;
                break;

            case 4: // group
                // Groups default to empty strings and a zero.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                   ( objProps != null ) ? objProps : new EssGroupProperties(
                        objName,
                        "",
                        "",
                        0 ),
                    objParDomName);

                if (objParDomProps != null)
                    objParDomProps.countGroups++;
                break;

            case 5: // application
                // Applications default to an empty string and zeroes.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null ) ? objProps : new EssApplicationProperties(
                        objName,
                        "",
                        ( short ) 0,
                        0),
                    objParDomName);
                if (objParDomProps != null)
                    objParDomProps.countApplications++;
                break;

            case 6: // enterprise server
                // Same two-field default as the OLAP server case.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null ) ? objProps : new EssEnterpriseServerProperties(
                        objName,
                        ""),
                    objParDomName);

                if (objParDomProps != null)
                    objParDomProps.countEdsServers++;
                break;

            case 8: // cluster
                // Cluster default: name plus an empty string.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null ) ? objProps : new EssClusterProperties(
                        objName,
                        ""),
                    objParDomName);


                if (objParDomProps != null)
                    objParDomProps.countClusters++;
                break;

            case 9: // connection pool
                // Connection pool default: name plus an empty string.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null ) ? objProps : new EssConnPoolProperties(
                        objName,
                        ""),
                    objParDomName);

                if (objParDomProps != null)
                    objParDomProps.countConnPools++;
                break;

            case 10: // cube view
                // Cube view default: name plus an empty string.
                setObjectProperties(
                    connection,
                    objName,
                    objType,
                    ( objProps != null ) ? objProps : new EssCubeViewProperties(
                        objName,
                        ""),
                    objParDomName);

                if (objParDomProps != null)
                    objParDomProps.countCubeViews++;
                break;

            // Unknown type codes are rejected after the insert, so the caller must roll back to
            // discard the row.
            default:
                // should never be entered
                throw new EssException(DsfResourceBundle.sm_getString(
                    "Invalid_domain_object_type."));
            }

            // Persists the incremented counter; the root domain has no parent record, so nothing
            // is rewritten for it.
            if (objParDomProps != null)
                setObjectProperties(
                    connection,
                    objParDomName,
                    1,
                    objParDomProps,
                    "");
        } catch (Exception e) {

            if (e instanceof SQLException) {
                SQLException se = (SQLException) e;
                // 23505 is the standard SQLSTATE for a unique-key violation, here a name already
                // used by another object of the same type.
                if ("23505".equals(se.getSQLState())) {
                    throw new EssException(DsfResourceBundle.sm_getString(
                        "Cannot_create_object_as_it_already_exists_in_the_domain_tree.")
                        + " : " + objName);
                }
            }

            // Other failures, including a duplicate reported with a different SQLSTATE, keep only
            // their message.
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Deletes by name and type, then for non-root parents removes a domain's contents and
     * decrements the parent's counter for the deleted type.
     */
    public void deleteObject(
        Object conn,
        String objName,
        int objType,
        String objParDomName)
        throws EssException {
        try {
            Connection connection = (Connection) conn;
            PreparedStatement stmt;
            EssDomainProperties objParDomProps = null;

            stmt = connection.prepareStatement (
                "DELETE FROM " + TABLE_DOMAIN +
                " WHERE " + FIELD_DOMAIN_NAME + " = ? " +
                "and " + FIELD_DOMAIN_TYPE + " = ?");

            // The parent argument plays no part in the match; name and type alone identify the
            // row.
            stmt.setString(1, objName.toLowerCase());
            stmt.setInt(2, objType);

            // The affected-row count tells whether the object existed; zero raises a not-found
            // error before any parent is touched.
            int count = stmt.executeUpdate();
            stmt.close();
            if (count == 0)
                throw new EssException(objName + DsfResourceBundle.sm_getString("is_not_found"));

            // ESS_SYS_ROOT_OF_ROOT_DOMAIN means no parent domain;
            // this is the root domain of all domains
            if (!objParDomName.equals(ESS_SYS_ROOT_OF_ROOT_DOMAIN)) {
                objParDomProps =
                    (EssDomainProperties) getObjectProperties(
                        connection,
                        objParDomName,
                        1,
                        "");

                if (objParDomProps != null) {
                    switch(objType) {
                    // Removing a domain also removes every object below it, recursively, before
                    // the parent's domain count drops by one.
                    case 1: // domain
                        deleteAllObjects(conn, objName);
                        objParDomProps.countDomains--;
                        break;

                    case 2: // OLAP server
                        objParDomProps.countOlapServers--;
                        break;

                    case 3: // user
                        objParDomProps.countUsers--;
                        break;

                    case 4: // group
                        objParDomProps.countGroups--;
                        break;

                    case 5: // application
                        objParDomProps.countApplications--;
                        break;

                    case 6: // enterprise server
                        objParDomProps.countEdsServers--;
                        break;

                    case 8: // cluster
                        objParDomProps.countClusters--;
                        break;

                    case 9: // connection pool
                        objParDomProps.countConnPools--;
                        break;

                    case 10: // cube view
                        objParDomProps.countCubeViews--;
                        break;

                    // Reached after the row is already deleted, so the caller must roll back to
                    // restore it.
                    default:
                        // should never be entered
                        throw new EssException(DsfResourceBundle.sm_getString(
                            "Invalid_domain_object_type."));
                    }

                    // Writes the parent's decremented counter back in the same transaction as the
                    // delete.
                    setObjectProperties(
                        connection,
                        objParDomName,
                        1,
                        objParDomProps,
                        "");
                }
            }
        } catch (Exception e) {
            // Code 1 from a missing parent and the not-found error above both lose their code
            // here.
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Removes every row below a domain: it recurses into each child domain first, then deletes all
     * rows whose parent is this domain. For example, deleting "corp" with child domain "sales"
     * first clears the rows under "sales", then the rows under "corp", including the "sales" row
     * itself.
     */
    private void deleteAllObjects(
        Object conn,
        String objParDomName)
        throws EssException {

        try {
        // Find all the objects in the domain of type domain.
        String[] pDoms = getObjectNames(
                                        conn,
                                        1,
                                        objParDomName);

        for(int i=0; i < pDoms.length; i++){
            // Deleting all the domain objects from the Domains.
            deleteAllObjects(conn, pDoms[i]);
        }

        // Finally delete the Domain objects from the Domains.
        Connection connection = (Connection)conn;
        // The literal table and column names equal TABLE_DOMAIN and FIELD_DOMAIN_PARENT, so a
        // rename of those constants must be repeated here.
        PreparedStatement pStmt =
            connection.prepareStatement("DELETE FROM ess_sys_001 WHERE fld_002 = ?");
        pStmt.setString(1, objParDomName.toLowerCase());
        pStmt.executeUpdate();
        pStmt.close();

        }catch(Exception e){
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Lists stored names of one type; a null parent lists every object of that type across the
     * tree, otherwise only the direct children of that domain.
     */
    public String[] getObjectNames(
        Object conn,
        int objType,
        String objParDomName)
        throws EssException {

        try {
            // The parent clause and its parameter are added together, so the parameter count
            // always matches the SQL.
            PreparedStatement stmt =
            ((Connection) conn).prepareStatement (
                "SELECT " + FIELD_DOMAIN_NAME +
                " FROM " + TABLE_DOMAIN +
                " WHERE " + FIELD_DOMAIN_TYPE + " = ? " +
                (objParDomName != null ? "and " + FIELD_DOMAIN_PARENT + " = ?" : ""));

            stmt.setInt(1, objType);
            if (objParDomName != null)
            stmt.setString(2, objParDomName.toLowerCase());

            ResultSet rslt = stmt.executeQuery();

            // Names come back as stored, that is lower-cased, in whatever order the database
            // returns them.
            Vector objNames = new Vector();
            while (rslt.next())
                objNames.add(rslt.getString(1));
            rslt.close();
            stmt.close();

            // Copied into a String array; an empty result gives a zero-length array, not null.
            String[] objNamesArr = new String[objNames.size()];
            for (int i=0, size=objNames.size(); i < size; i++)
                objNamesArr[i] = (String) objNames.elementAt(i);

            return objNamesArr;
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Answers by trying a property lookup; any failure, including a not-found with code 1 or a SQL
     * error, counts as absent.
     */
    public boolean isObjectExists(
        Object conn,
        String objName,
        int objType,
        String objParDomName)
        throws EssException {
        try {
            Connection connection = (Connection) conn;

            // make this call to domain store to check if the domain
            // object exist in the database, returns true on success;
            // returns false if fails to get the properties from the
            // domain database, which implies that object does not
            // exist.
            try {
                Serializable objProps = getObjectProperties(
                    connection,
                    objName,
                    objType,
                    objParDomName);
                if  (objProps == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // return true as no exception has been raised
            return true;
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Finds the row by lower-cased name and type, deserializes its properties and stamps them with
     * the stored parent name; a missing row raises an EssException with code 1.
     */
    public Serializable getObjectProperties(
        Object conn,
        String objName,
        int objType,
        String objParDomName)
        throws EssException {
        PreparedStatement stmt;
        ResultSet rslt;
        Serializable objProps = null;
        String pDomName = null;

        try {

            // The parent argument is not part of the query, since names are unique within a type.
            stmt = ((Connection) conn).prepareStatement (
               "SELECT " + FIELD_DOMAIN_NAME +", " + FIELD_DOMAIN_PROPS + ", " + FIELD_DOMAIN_PARENT +
                " FROM " + TABLE_DOMAIN +
                " WHERE " + FIELD_DOMAIN_NAME + " = ? " +
                    "and " + FIELD_DOMAIN_TYPE + " = ?"
                    );

            stmt.setString(1, objName.toLowerCase());
            stmt.setInt(2, objType);

            rslt = stmt.executeQuery();

            // At most one row can match because (type, name) is the primary key.
            if (rslt.next()) {
                rslt.getString(1);

                // Deserialization fails with an exception, not null, when the stored column has no
                // bytes.
                objProps = getBlobObject(rslt, 2);

                // parent domain name is read from the database
                pDomName = rslt.getString(3);
            }

            rslt.close();
            stmt.close();

            // Code 1 marks not-found; verifyPassword depends on this code to map an unknown user
            // or domain to its login error.
            if (objProps == null)
                throw new EssException(DsfResourceBundle.sm_getString(
                    "Cannot_get_domain_object_properties._Object_is_not_found.")
                    + " : " + objName + " ",
                    1);

            ((EssDomainObject) objProps).setParentDomSID(pDomName);

            // The object carries the lower-cased parent name read from the row, whatever case the
            // caller used.
            return objProps;
        } catch (Exception e) {
            // EssException passes through unchanged so its code survives; SQL errors gain a
            // prefix, and other errors keep only their message.
            if (e instanceof EssException)
                throw (EssException)e;
            else if (e instanceof SQLException)
                throw new EssException(
                    "SQLException: " + e.getMessage());
            else
                throw new EssException(e.getMessage());
        }
    }

    /**
     * Asks the pool to replace a connection; with blowOldConn false, as getConnectionFromPool
     * passes it, the pool decides what happens to the old one.
     */
    public Object reOpenConnection(Object conn,  boolean blowOldConn)
        throws Exception
    {
        return m_connPool.reOpenConnection(conn, blowOldConn);
    }

    /**
     * Serializes the whole properties object over the stored column of the row matched by
     * lower-cased name and type; the parent argument plays no part.
     */
    public void setObjectProperties(
        Object conn,
        String objName,
        int objType,
        Serializable objProps,
        String objParDomName)
        throws EssException {
        PreparedStatement stmt;

        try {

            stmt = ((Connection) conn).prepareStatement (
                "UPDATE " + TABLE_DOMAIN +
                " SET " + FIELD_DOMAIN_PROPS + " = ?" +
                " WHERE " + FIELD_DOMAIN_NAME + " = ? " +
                "and " + FIELD_DOMAIN_TYPE + " = ?");

            // The serialized bytes are bound as parameter 1, before the WHERE parameters 2 and 3.
            setBlobObject(
                stmt,
                1,
                objProps);

            stmt.setString(2, objName.toLowerCase());
            stmt.setInt(3, objType);

            // When no row matches, the update changes nothing and no error is raised.
            stmt.executeUpdate();
            stmt.close();
        } catch (Exception e) {
            throw new EssException(e.getMessage());
        }
    }

    //==================================================================
    // Member Data
    //==================================================================

    // -----------------------------------------------------------------
    // Domain Store Table
    //
    // NOTE: The domain store table identifies the object by name.
    //       The name and parent columns are created with an upper
    //       limit of 255 characters in length.
    // -----------------------------------------------------------------

    public static final String TABLE_DOMAIN          = "ess_sys_001";
    /**
     * Object name, lower-cased on write; paired with the type column as the primary key.
     */
    public static final String FIELD_DOMAIN_NAME     = "fld_001";
    /**
     * Parent domain name, lower-cased on write; deleteAllObjects and getObjectNames select
     * children by it.
     */
    public static final String FIELD_DOMAIN_PARENT   = "fld_002";
    /**
     * Numeric object type code, the first part of the primary key.
     */
    public static final String FIELD_DOMAIN_TYPE     = "fld_003";
    /**
     * Java-serialized properties object, written by setBlobObject and read by getBlobObject.
     */
    public static final String FIELD_DOMAIN_PROPS    = "fld_004";
    /**
     * Stored as the parent of the root domain; createObject and deleteObject treat it as "no
     * parent record to update".
     */
    public static final String ESS_SYS_ROOT_OF_ROOT_DOMAIN = "ESS_SYS_ROOT_OF_ROOT_DOMAIN";

    //==================================================================
    // Private Methods
    //==================================================================

    private void assertDomainStoreInitialized()
        throws EssException {
        // Raises the same kind of EssException as the guards in initialize and terminate, with its
        // own message.
        if (!m_initialized)
            throw new EssException(DsfResourceBundle.sm_getString(
              "Cannot_perform_operation_as_domain_storage_is_not_initialized."));
    }

    private void openPoolOfConnections(
        String dbUrl,
        String dbUser,
        String dbPassword,
        int connPoolSize,
        boolean commitOnRelease,
        int type)
        throws EssException {

        try {
            // The commitOnRelease argument is not forwarded; the pool always receives false in
            // that position.
            m_connPool =
                new DsfRdbmsConnPool(
                    dbUrl,
                    dbUser,
                    dbPassword,
                    connPoolSize,
                    false,
                    type);
        } catch (Throwable e) {
            throw new EssException(e.getMessage());
        }
    }

    private void closePoolOfConnections()
        throws EssException {

        try {
            // Null before the first initialize, or when the pool constructor threw, so closing
            // then does nothing.
            if (m_connPool != null)
                m_connPool.close();
        } catch (Throwable e) {
            throw new EssException(e.getMessage());
        }
    }

    private Object getConnectionFromPool()
        throws EssException {

        Connection conn = null;

        try {
            conn = (Connection) m_connPool.getConnection();
            // A closed connection from the pool is replaced through reOpenConnection instead of
            // being handed out.
            if ( !conn.isClosed() ){
                return conn;
            }
            return reOpenConnection(conn, false);
        } catch (Throwable e) {
            throw new EssException(e.getMessage());
        }
    }

    private void releaseConnectionToPool(Object conn)
        throws EssException {

        try {
            // Hands the connection back for reuse; the caller should not use it afterwards.
            m_connPool.releaseConnection(conn);
        } catch (Throwable e) {
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Reads the serialized bytes from the given column and rebuilds the object with Java
     * deserialization.
     */
    private Serializable getBlobObject(
        ResultSet rslt,
        int column)
        throws Exception {

        byte [] blob;

        // This comparison ignores case, like the equalsIgnoreCase checks in createSchema. A null
        // product is read through getBytes.
        if ("Oracle".equalsIgnoreCase(m_dbProduct)) {
            Blob tmpBlob = rslt.getBlob(column);
            // The byte range starts at 1 because JDBC Blob positions are 1-based; the cast limits
            // the read to int size.
            blob = tmpBlob.getBytes(1, (int) tmpBlob.length());
        } else {
            // Every other product, and a null product, is read as a plain byte array.
            blob = rslt.getBytes(column);
        }

        // A null byte array here fails with an exception rather than returning null.
        ByteArrayInputStream bais = new ByteArrayInputStream(blob);
        ObjectInputStream ois =  new ObjectInputStream(bais);
        // Yields whatever class was serialized; callers cast it to the type they expect for the
        // row's type code.
        Serializable obj = (Serializable) ois.readObject();
        ois.close();

        return obj;
    }

    private void setBlobObject(
        PreparedStatement stmt,
        int column,
        Serializable obj)
        throws Exception {

        // Serializes the object in memory so it can be bound as a single byte parameter.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        // serialise object into array of bytes
        oos.writeObject(obj);

        // Flushed and closed before toByteArray so the stream's buffered bytes are all in the
        // array.
        oos.flush();
        oos.close();

        // Writes through setBytes for every product, including the one whose reads go through
        // getBlob.
        stmt.setBytes(column, baos.toByteArray());
        baos.close();
    }

}
