/*
 * Keeps a domain tree of users, groups, servers, applications and other objects in memory, and
 * saves it to one file with Java object serialization. The tree is a root EssDomainNode whose
 * m_domainNodes holds sub-domain nodes. Each node keeps one Vector per object type, and callers
 * pick the type with integer codes 1 to 10. initialize must run first: it reads the settings and
 * then opens the store, either loading the file or, when the file does not exist, building a fresh
 * root domain with the users system and guest. Every successful create, delete or property update
 * marks the tree dirty and rewrites the whole file at once, and terminate flushes and closes. The
 * methods that read or change the tree are synchronized on the instance, and every connection
 * argument is accepted but never used.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.api.datasource.EssOlapServerProperties;
import com.ralnetia.api.domain.EssApplicationProperties;
import com.ralnetia.api.domain.EssClusterProperties;
import com.ralnetia.api.domain.EssConnPoolProperties;
import com.ralnetia.api.domain.EssDomainProperties;
import com.ralnetia.api.domain.EssEnterpriseServerProperties;
import com.ralnetia.api.domain.EssGroupProperties;
import com.ralnetia.api.domain.EssRoleProperties;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.spi.IEssDomainStore;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the IEssDomainStore provider contract against a single file. The constructor fixes
 * the file name and nothing in this class changes it afterwards.
 */
public class EssDomainStoreFile implements Serializable, IEssDomainStore
{
	/**
	 * Root of the in-memory tree; null until open loads the file or builds a new root. Each create
	 * and delete keeps the counters in m_domainProps (countUsers, countDomains and so on) in step
	 * with the Vectors. isObjectExists sizes its search array from countDomains, so the counter
	 * and the Vector must agree.
	 */
	private EssDomainNode   m_rootDomainNode;
	/**
	 * Set by each successful change and cleared only after flush has written the file. If a write
	 * fails the flag stays set, so the next flush tries again.
	 */
	private boolean         m_isDirty = false;
	/**
	 * Every tree operation checks this through assert_isOpen. open sets it before bootstrapping
	 * because the createObject calls made there require it.
	 */
	private boolean         m_isOpen = false;
	private String          m_domainDbFileName;
    /**
     * Read from nativeSecurity.casEnabled in initialize. When true, verifyPassword hands every
     * user name other than cssToken to native security with authenticator code 5 and never looks
     * at the stored users.
     */
    private boolean         isCASEnabled = false;
    /**
     * Passwords of the users system and guest of a new store: the settings
     * domain.store.system.password and domain.store.guest.password, "password" when not set.
     */
    private String          m_systemPassword = "password";
    private String          m_guestPassword = "password";

	/**
	 * Only records the file path; nothing is read until initialize calls open. Until then the tree
	 * is null and every operation guarded by assert_isOpen fails.
	 */
	public EssDomainStoreFile(String m_domainDbFileName)
		throws EssException
	{
		this.m_domainDbFileName = m_domainDbFileName;
	}
	
    // ---------------------------------------------------------------------------
    // IEssDomainStore provider
    // ---------------------------------------------------------------------------
   
	public void initialize(String storeDir, String storePrefix, Properties storeProperties)
		throws EssException
	{
        try {
            // storeDir and storePrefix are not used, because the path comes from the constructor.
            // An absent casEnabled setting leaves the flag as it was, and any value other than
            // true, in any case, turns it off.
            String cas = storeProperties.getProperty("nativeSecurity.casEnabled");
            if (cas != null) {
                isCASEnabled = cas.equalsIgnoreCase("true");
            }
            // The passwords must be read before open, because open uses them to bootstrap a new
            // store when the file does not exist. An unset key keeps the current default.
            m_systemPassword = storeProperties.getProperty("domain.store.system.password", m_systemPassword);
            m_guestPassword = storeProperties.getProperty("domain.store.guest.password", m_guestPassword);

            open();
        }
        catch (Exception ex) {
            // Every failure, including an EssException thrown by open, is rewrapped with only its
            // message, so the original error code does not reach the caller.
            throw new EssException(ex.getMessage());
        }
	}

	public void terminate()
		throws EssException
	{
		// close writes pending changes before it marks the store closed. If that write fails the
		// store stays open and the caller sees only the message.
		try {
			close();
		}
		catch (Exception ex) {
			throw new EssException(ex.getMessage());
		}
	}

	// -----------------------------------------------------------
	// Connection management
	// -----------------------------------------------------------
	
	public Object openConnection()
		throws EssException
	{
		// A file store needs no connection, so this returns null. Every method that takes conn
		// ignores it, which makes null a valid argument everywhere.
		return null;
	}

	public void closeConnection(Object conn)
		throws EssException
	{
	}

	/**
	 * flush writes each change as its call completes, so there is nothing left to commit, and
	 * rollback cannot undo a change that is already written.
	 */
	public void commit(Object conn)
		throws Exception
	{
	}

	public void rollback(Object conn)
		throws Exception
	{
	}    

	// -----------------------------------------------------------
    // Domain database 
	// -----------------------------------------------------------
	
	public boolean isSchemaExists(Object conn)
		throws EssException
	{
		// The file holds the whole tree, so there is no separate schema to check; open creates the
		// file when it is missing, and createSchema and deleteSchema do nothing.
		return true;
	}
	
	public void createSchema(Object conn)
		throws EssException
	{
	}

	public void deleteSchema(Object conn)
		throws EssException
	{
	}
   	
	// -----------------------------------------------------------
    // User authentication
	// -----------------------------------------------------------
	
   	synchronized public String[] verifyPassword(
   		Object    conn,
		String   userName,
	    String   password,
	    String   domainName
		)
    	throws EssException
      {
      	// In every branch the first element of the returned array is the root domain name, not the
      	// domainName argument; the remaining elements depend on which branch authenticates the
      	// user.
      	try {
	        EssUserProperties userProps = null;
	        assert_isOpen();

            // The literal user name cssToken skips both CAS and the stored users. Native security
            // is called with code 4, and the first two strings it returns become elements 1 and 2.
            if (userName.equals("cssToken")) {
                String[] ticInfo = EssNativeSecurity.verifyPassword(4,
                    userName, password, domainName);
                return new String[]{m_rootDomainNode.m_domainProps.name, ticInfo[0], ticInfo[1]};
            } else if (isCASEnabled) {
                // With CAS on, the whole native result is kept behind the root name. For example,
                // a native result of two strings gives an array of length three.
                String[] dn = EssNativeSecurity.verifyPassword(5,
                    userName, password, domainName);
                String[] args = new String[dn.length + 1];

                args[0] = m_rootDomainNode.m_domainProps.name;
                for (int i = 0; i < dn.length; i++)
                    args[i+1] = dn[i];
                return (args);
            }

	        // An unknown user, or an unknown domainName, throws EssException code 1 from
	        // getObjectProperties or getDomainNode. The catch below turns that into the same
	        // invalid-login message that a wrong password gets.
	        userProps = (EssUserProperties)getObjectProperties(conn, userName, 3, domainName);
	        // Migrated users are refused before any password check, with error code 8 and a
	        // generic message.
	        if (userProps.isMigrated)
	        	throw new EssException(
	        		DsfResourceBundle.sm_getString("Invalid_user_password_domain_or_some_other_error_in_authentication._Contact_your_administrator."),
	        		8);
	       
	        // a non-zero authenticator delegates the check to native security
	        if (userProps.authenticator != 0) {
	        	// Only elements 0 and 1 of the native result are returned, and the stored password
	        	// is not consulted.
	        	String userInfo[] = EssNativeSecurity.verifyPassword(
	        			userProps.authenticator, userName, password, domainName);
	        	String []args = new String[3];
	        	args[0] = m_rootDomainNode.m_domainProps.name;
        		args[1] = userInfo[0];
        		args[2] = userInfo[1];
        		return args;
	        }            	
	        
	        // The stored user properties are passed to EssNativeSecurity.isPasswordValid. A failed
	        // check gives code 8.
	        if (!EssNativeSecurity.isPasswordValid(password, userProps))
	            throw new EssException(
	                DsfResourceBundle.sm_getString("Invalid_user_password_domain."),
		        	8);
       		
	       	// A local login returns the name as the caller gave it, with null in the third slot,
	       	// where the native branches put their second value.
	       	String []args = new String[3];
        	args[0] = m_rootDomainNode.m_domainProps.name;
	       	args[1] = userName;
	       	args[2] = null;
       		
	       	return args;
      	}
      	catch (Exception ex) {
      		// Only code 1 is remapped. Other EssExceptions, including the code 8 ones above, pass
      		// through unchanged, while any other exception is wrapped with its message only.
      		if (ex instanceof EssException) {
		    	if (((EssException)ex).getCode() == 1)
			    	throw new EssException(
			    		DsfResourceBundle.sm_getString("Invalid_user_password_domain."),
			    		8);
			    else
			    	throw (EssException)ex;
      		}
      		else {
	        	throw new EssException(ex.getMessage());
      		}
      	}
      }   	

	// -----------------------------------------------------------
    // Domain objects
	// -----------------------------------------------------------

    synchronized public void createObject(
    	Object conn,
    	String name,
        int objectType,
        String objectPath)
    	throws EssException
	{
		// Passes null properties, so the five-argument version builds default properties for the
		// type.
		createObject(conn, name, objectType, objectPath, null);
	}
	
    synchronized public void createObject(
    	Object conn,
    	String objectName,
        int objectType,
        String objectPath,
        Serializable objectProperties)
    	throws EssException
	{
        try {
        	assert_isOpen();
        	// Names are stored in lower case, so Sales becomes sales. Every lookup in this class
        	// uses equalsIgnoreCase, so callers may still query with any case.
        	objectName = objectName.toLowerCase();
	        // isObjectExists searches the root and every sub-domain, so a name must be unique for
	        // its type across the whole tree, not just inside objectPath. The per-type loops below
	        // then recheck only the target node.
	        if (isObjectExists(conn, objectName, objectType, objectPath))
	            throw new EssException(
	                DsfResourceBundle.sm_getString("Cannot_create_object_as_it_already_exists_in_the_domain_tree."));

	        EssDomainNode pDomainNode = getDomainNode(objectPath);
	        switch (objectType) {
	            case 1: // domain
	                // Sub-domains may only be added directly under the root, so objectPath must be
	                // the root name in any case. This keeps the tree at two levels, which
	                // getDomainNode and isObjectExists rely on.
	                if (!objectPath.equalsIgnoreCase(m_rootDomainNode.m_domainProps.name))
						throw new EssException(DsfResourceBundle.sm_getString("Cannot_create_domain._You_cannot_create_domains_under_sub_domains_in_the_case_of_file_domain_store."));
					else {
						for (int i = 0; i < pDomainNode.m_domainNodes.size();i++) {
							EssDomainNode domainNode = (EssDomainNode)pDomainNode.m_domainNodes.elementAt(i);
							if (domainNode.m_domainProps.name.equalsIgnoreCase(objectName))
	        		            throw new EssException(DsfResourceBundle.sm_getString("Domain_already_exists."));
						}
	        		}
					EssDomainNode domainNode = new EssDomainNode();
					domainNode.m_domainProps.name = objectName;
					domainNode.m_domainProps.parentDomHierName = objectPath;
					// Each branch appends to the node's Vector and raises the matching counter in
					// the same step. deleteObject lowers the counter the same way, which keeps
					// each count equal to its Vector size.
					pDomainNode.m_domainNodes.add(domainNode);
	                pDomainNode.m_domainProps.countDomains++;
					break;

	            case 2: // OLAP server
	        		for (int i = 0; i < pDomainNode.m_olapServers.size();i++) {
	        		    if (((EssOlapServerProperties)pDomainNode.m_olapServers.
							elementAt(i)).name.equalsIgnoreCase(objectName)){
				        		throw new EssException(DsfResourceBundle.sm_getString("OLAP_server_already_exists."));
	        		    }
	        		}
				// Properties supplied by the caller are stored as given. Only the default instance
				// is built from the lower-cased objectName.
				pDomainNode.m_olapServers.add(objectProperties != null ?
		            objectProperties : new EssOlapServerProperties(objectName, ""));
                pDomainNode.m_domainProps.countOlapServers++;
				break;

	            case 3: // user
	                	for (int i = 0; i < pDomainNode.m_users.size();i++) {
		                   if (((EssUserProperties)pDomainNode.m_users.
		                	        elementAt(i)).name.equalsIgnoreCase(objectName))
				            	throw new EssException(DsfResourceBundle.sm_getString("User_already_exists."));
	                	}
	                	// A user named system, in any case, gets the isSystem flag and the system
	                	// password of the settings. Other users get an empty one.
	                	boolean isSystem = objectName.equalsIgnoreCase("system") ? true : false;                
	                	pDomainNode.m_users.add(objectProperties != null ? objectProperties :
				        	new EssUserProperties(objectName, isSystem ? m_systemPassword : "", "", "", 0, objectPath, isSystem, (byte)0, (long)0, (short)0, "", "", ""));
	                	pDomainNode.m_domainProps.countUsers++;
		                break;

	            case 4: // group
	        		for (int i = 0; i < pDomainNode.m_groups.size();i++) {
	        			if (((EssGroupProperties)pDomainNode.m_groups.
	        					elementAt(i)).name.equalsIgnoreCase(objectName))
			        		throw new EssException(DsfResourceBundle.sm_getString("Group_already_exists."));
	        		}
					pDomainNode.m_groups.add(objectProperties != null ? objectProperties :
						new EssGroupProperties(objectName, "", "", 0));
	                pDomainNode.m_domainProps.countGroups++;
	                break;

	            case 5: // application
		        		for (int i = 0; i < pDomainNode.m_services.size();i++) {
		        		    if (((EssApplicationProperties)pDomainNode.m_services.
								elementAt(i)).name.equalsIgnoreCase(objectName))
				        		throw new EssException(DsfResourceBundle.sm_getString("Application_already_exists."));
	                }
					pDomainNode.m_services.add(objectProperties != null ?
						objectProperties : new EssApplicationProperties(objectName, "", (short)1, 0));
	                pDomainNode.m_domainProps.countApplications++;
	            	break;

				case 6: // enterprise server
		        		for (int i = 0; i < pDomainNode.m_edsServers.size();i++) {
		        		    if (((EssEnterpriseServerProperties)pDomainNode.m_edsServers.
								elementAt(i)).name.equalsIgnoreCase(objectName))
		        		        throw new EssException(DsfResourceBundle.sm_getString("Enterprise_server_already_exists."));
		        		}
		        		pDomainNode.m_edsServers.add(objectProperties != null ?
		                	objectProperties : new EssEnterpriseServerProperties(objectName, ""));
		                pDomainNode.m_domainProps.countEdsServers++;
					break;

				case 7: // role
		        		for (int i = 0; i < pDomainNode.m_roles.size();i++) {
		        		    if (((EssRoleProperties)pDomainNode.m_roles.elementAt(i)).name.equalsIgnoreCase(objectName))
				        		throw new EssException(DsfResourceBundle.sm_getString("Role_already_exists."));
		        		}
					pDomainNode.m_roles.add(objectProperties != null ? objectProperties : new EssRoleProperties(objectName, ""));
		        	pDomainNode.m_domainProps.countRoles++;
					break;

				case 8: // cluster
		        		for (int i = 0; i < pDomainNode.m_clusters.size();i++) {
		        		    if (((EssClusterProperties)pDomainNode.m_clusters.elementAt(i)).name.equalsIgnoreCase(objectName))
				        		throw new EssException(DsfResourceBundle.sm_getString("Cluster_already_exists."));
		        		}
					pDomainNode.m_clusters.add(objectProperties != null ? objectProperties : new EssClusterProperties(objectName, ""));
			        	pDomainNode.m_domainProps.countClusters++;
					break;

				case 9: // connection pool
		        		for (int i = 0; i < pDomainNode.m_connPools.size();i++) {
		        		    if (((EssConnPoolProperties)pDomainNode.m_connPools.elementAt(i)).name.equalsIgnoreCase(objectName))
				        		throw new EssException(DsfResourceBundle.sm_getString("Connection_pool_already_exists."));
		        		}
					pDomainNode.m_connPools.add(objectProperties != null ? objectProperties : new EssConnPoolProperties(objectName, ""));
		        		pDomainNode.m_domainProps.countConnPools++;
					break;

                case 10: // cube view
                        for (int i = 0; i < pDomainNode.m_cubeViews.size(); i++) {
                            // Unlike the other types, this message is a literal string and not a
                            // resource-bundle lookup.
                            if (((EssCubeViewProperties)pDomainNode.m_cubeViews.elementAt(i)).name.equalsIgnoreCase(objectName))
                                throw new EssException("Cube view already exists.");
                        }
                        pDomainNode.m_cubeViews.add(objectProperties != null ? objectProperties : new EssCubeViewProperties(objectName, ""));
                        pDomainNode.m_domainProps.countCubeViews++;
                        break;

	            default:
	                throw new EssException(
	                    DsfResourceBundle.sm_getString("Unable_to_create_domain_object._Invalid_type."));
	        }

	        // The dirty flag must be set before flush, because flush writes only when the flag is
	        // set. Each create therefore rewrites the full tree to the file.
	        m_isDirty = true;
	        flush();
        }
        catch (Exception ex) {
        	// All failures, including the duplicate and invalid-type errors, come back as new
        	// EssExceptions that carry only the message, so error codes from inner calls are
        	// dropped.
        	throw new EssException(ex.getMessage());
        }
	}

    synchronized public void deleteObject(
    	Object conn,
        String objectName,
        int objectType,
        String objectPath)
    	throws EssException
	{
        try {
        	assert_isOpen();
        	// getDomainNode throws code 1 for an unknown objectPath, but the catch below rewraps
        	// it, so callers see only the message.
        	EssDomainNode pDomainNode = getDomainNode(objectPath);
        	boolean removed = false;
        	
	        switch (objectType) {

	            case 1: // domain
	        		// With no path, the only domain that could match is the root itself, and
	        		// deleting it is refused. Any other name leaves removed false and ends in the
	        		// not-found error.
	        		if (objectPath == null || objectPath.equals("")) {
	        			if (pDomainNode.m_domainProps.name.equalsIgnoreCase(objectName))
	        				throw new EssException(DsfResourceBundle.sm_getString("Cannot_delete_root_domain_object."));
	        		}
					else {
						// Removing a sub-domain node drops every object stored under it in one
						// step, since those objects live only in that node's Vectors.
						for (int i = 0; i < pDomainNode.m_domainNodes.size(); i++)
		        			if (((EssDomainNode)pDomainNode.m_domainNodes.elementAt(i)).m_domainProps.name.equalsIgnoreCase(objectName)) {
		        				// Breaking right after removeElementAt keeps the index loop valid,
		        				// and only the first match is removed.
		        				pDomainNode.m_domainNodes.removeElementAt(i);
		        				(pDomainNode.m_domainProps.countDomains)--;
		        				removed = true;
		        				break;
		        			}
		        	}
					break;

	            case 2: // OLAP server
	        		for (int i = 0; i < pDomainNode.m_olapServers.size(); i++)
	        			if (((EssOlapServerProperties)pDomainNode.m_olapServers.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_olapServers.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countOlapServers)--;
		        			removed = true;
		        			break;
		        		}
					break;

	            case 3: // user
	        		for (int i = 0; i < pDomainNode.m_users.size(); i++) {
	        			if (((EssUserProperties)pDomainNode.m_users.
	       					elementAt(i)).name.equalsIgnoreCase(objectName)) {
	                		        pDomainNode.m_users.removeElementAt(i);
	                		        pDomainNode.m_domainProps.countUsers--;
	                		        removed = true;
	                		        break;
						}
	                }						
	            	break;

	        	case 4: // group
	        		for (int i = 0; i < pDomainNode.m_groups.size(); i++)
	        			if (((EssGroupProperties)pDomainNode.m_groups.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_groups.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countGroups)--;
		        			removed = true;
		        			break;
						}
					break;

	            case 5: // application
	        		for (int i = 0; i < pDomainNode.m_services.size(); i++)
	        			if (((EssApplicationProperties)pDomainNode.m_services.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_services.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countApplications)--;
		        			removed = true;
		        			break;
						}
	            	break;

				case 6: // enterprise server
	        		for (int i = 0; i < pDomainNode.m_edsServers.size(); i++)
	        			if (((EssEnterpriseServerProperties)pDomainNode.m_edsServers.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_edsServers.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countEdsServers)--;
		        			removed = true;
		        			break;
						}
					break;

				case 7: // role
	        		for (int i = 0; i < pDomainNode.m_roles.size(); i++)
	        			if (((EssRoleProperties)pDomainNode.m_roles.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_roles.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countRoles)--;
		        			removed = true;
		        			break;
						}
					break;

				case 8: // cluster
	        		for (int i = 0; i < pDomainNode.m_clusters.size(); i++)
	        			if (((EssClusterProperties)pDomainNode.m_clusters.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_clusters.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countClusters)--;
		        			removed = true;
		        			break;
						}
					break;

				case 9: // connection pool
	        		for (int i = 0; i < pDomainNode.m_connPools.size(); i++)
	        			if (((EssConnPoolProperties)pDomainNode.m_connPools.
	        			elementAt(i)).name.equalsIgnoreCase(objectName)) {
		        			pDomainNode.m_connPools.removeElementAt(i);
	                		(pDomainNode.m_domainProps.countConnPools)--;
		        			removed = true;
		        			break;
						}
					break;

                case 10: // cube view
                            for (int i = 0; i < pDomainNode.m_cubeViews.size(); i++)
                                if (((EssCubeViewProperties)pDomainNode.m_cubeViews.
                                elementAt(i)).name.equalsIgnoreCase(objectName)) {
	                                    pDomainNode.m_cubeViews.removeElementAt(i);
	                                    pDomainNode.m_domainProps.countCubeViews--;
	                                    removed = true;
	                                    break;
                                    }
                        break;

	        	default:
	                throw new EssException(
	                    DsfResourceBundle.sm_getString("Cannot_delete_domain_object._Invalid_type."));
	        }

	        // Nothing is written when no entry matched, and the miss is reported as not found.
	        if (removed) {
	            m_isDirty = true;
	            flush();
			}
	        else
	            throw new EssException(
					DsfResourceBundle.sm_getString("Cannot_delete_domain_object._Object_is_not_found."));
        }
        catch (Exception ex) {
        	throw new EssException(ex.getMessage());
        }
	}

    synchronized private void deleteAllObjects(Object conn, String objectPath) throws EssException {
        throw new EssException(DsfResourceBundle.sm_getString("Not_implemented"));
    }

    synchronized public String[] getObjectNames(Object conn, int objectType, String objectPath)
    	throws EssException
	{
        try {
            assert_isOpen();

	        // Stays null for the types whose loops allocate only when cc > 0. An empty list of
	        // domains, servers, applications, enterprise servers, roles, clusters, connection
	        // pools or cube views therefore returns null rather than an empty array.
	        String []objectNames = null;

	        EssDomainNode pDomainNode = getDomainNode(objectPath);
	        int cc = 0;
	        switch (objectType) {

	            case 1: // domain
	                // With no path the domain listing is just the root name, for example
	                // {"ralnetia"} for a bootstrapped store. With a path it lists the sub-domains
	                // of that node.
	                if (objectPath == null || objectPath.equals("")) {
		                objectNames = new String[1];
		                objectNames[0] = pDomainNode.m_domainProps.name;
		            }
					else {
		                cc = pDomainNode.m_domainNodes.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		                for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssDomainNode)pDomainNode.m_domainNodes.elementAt(i)).m_domainProps.name;
		        	}
					break;

	            case 2: // OLAP server
		                cc = pDomainNode.m_olapServers.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		                for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssOlapServerProperties)pDomainNode.m_olapServers.elementAt(i)).name;
	        		break;

	            case 3: // user
		                // Users and groups are gathered into a Vector so that migrated entries can
		                // be skipped. These two types return an empty array, never null, when no
		                // entries remain.
		                int iUserCt = 0;
		                cc = pDomainNode.m_users.size();
		                Vector<String> users = new Vector<String>();
		                for (iUserCt = 0; iUserCt < cc; iUserCt++) {
		                	EssUserProperties userProp = (EssUserProperties) pDomainNode.m_users.elementAt(iUserCt);
		                	if (!userProp.isMigrated)
		                		users.add(userProp.name);
		                }
		               
		                objectNames = users.toArray(new String[users.size()]);
	                break;

	        	case 4: // group
		                int iGrpCt = 0;
		                cc = pDomainNode.m_groups.size();
		                Vector<String> groups = new Vector<String>();
		                for (iGrpCt = 0; iGrpCt < cc; iGrpCt++) {
		                	EssGroupProperties grpProp = (EssGroupProperties) pDomainNode.m_groups.elementAt(iGrpCt);
		                	if (!grpProp.isMigrated)
		                		groups.add(grpProp.name);
		                }
		               
		                objectNames = groups.toArray(new String[groups.size()]);
		               break;

	            case 5: // application
		                cc = pDomainNode.m_services.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		            	for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssApplicationProperties)pDomainNode.m_services.elementAt(i)).name;
	            	break;

				case 6: // enterprise server
		                cc = pDomainNode.m_edsServers.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		            	for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssEnterpriseServerProperties)pDomainNode.m_edsServers.elementAt(i)).name;
					break;

				case 7: // role
		                cc = pDomainNode.m_roles.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		            	for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssRoleProperties)pDomainNode.m_roles.elementAt(i)).name;
					break;

				case 8: // cluster
		                cc = pDomainNode.m_clusters.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		            	for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssClusterProperties)pDomainNode.m_clusters.elementAt(i)).name;
					break;

				case 9: // connection pool
		                cc = pDomainNode.m_connPools.size();
		        	    if (cc > 0)
		        		    objectNames= new String[cc];
		            	for (int i = 0; i < cc; i++)
		        	            objectNames[i] = ((EssConnPoolProperties)pDomainNode.m_connPools.elementAt(i)).name;
		        		break;

                case 10: // cube view
                            cc = pDomainNode.m_cubeViews.size();
                            if (cc > 0)
                                    objectNames= new String[cc];
                            for (int i = 0; i < cc; i++)
                                    objectNames[i] = ((EssCubeViewProperties)pDomainNode.m_cubeViews.elementAt(i)).name;
                            break;

	            default:
	                throw new EssException(
	                    DsfResourceBundle.sm_getString("Cannot_get_domain_object_names._Invalid_type."));
	        }

	        return objectNames;
        }
        catch (Exception ex) {
        	throw new EssException(ex.getMessage());
        }
	}

    synchronized public boolean isObjectExists(Object conn, String objectName, int objectType, String objectPath)
    	throws EssException
	{
        // Searches the root domain and every sub-domain, not only objectPath.
    	String domainsToSearch[] = new String[1 + m_rootDomainNode.m_domainProps.countDomains];    	
    	// Reads m_rootDomainNode without calling assert_isOpen, so it must only run on an open
    	// store. The callers in this class check that first.
    	domainsToSearch[0] = m_rootDomainNode.m_domainProps.name;
    	
    	// A domain named like the root exists without any lookup, since the root is not held in
    	// any Vector.
    	if (objectType == 1 &&
    		objectName.equalsIgnoreCase(domainsToSearch[0]))
    		return true;
    	
    	// Relies on countDomains equalling the size of m_domainNodes. Sub-domain names are taken
    	// in stored order.
    	for (int i = 0; i < m_rootDomainNode.m_domainProps.countDomains; i++)
    		domainsToSearch[i+1] = ((EssDomainNode)m_rootDomainNode.m_domainNodes.elementAt(i)).m_domainProps.name;
    	
    	for (int i = 0; i < domainsToSearch.length; i++) {
	        try {
		        // For the domain type, passing a domain name as the path makes getObjectProperties
		        // search that node's sub-domains, so the pass with the root name covers every
		        // sub-domain.
		        getObjectProperties(conn, objectName, objectType, domainsToSearch[i]);
		        // no exception -> found the object
		        return true;
	        }
	        catch (EssException ex) {
	        	// Code 1 means the object is not in this domain, so the search moves on. Any other
	        	// code is rethrown and stops the search.
	        	if (ex.getCode() == 1)
	        		continue;
	        	else
	        		throw ex;
	        }
    	}
    	
    	// Reached only after every domain has reported code 1.
    	return false;
    	
    }

    synchronized public Serializable getObjectProperties(Object conn, String objectName, int objectType, String objectPath)
    	throws EssException
	{
        try {
        	assert_isOpen();
	        // The returned object is the instance held in the tree, not a copy, so changing its
	        // fields changes the in-memory tree without setting m_isDirty. open changes the
	        // returned guest this way and then calls setObjectProperties, which marks the tree
	        // dirty and flushes.
	        EssDomainNode pDomainNode = getDomainNode(objectPath);
			
	        switch (objectType) {

	            case 1: // domain
	        		// An empty path addresses the root's own properties. Any other path searches
	        		// the sub-domains of the node it resolves to.
	        		if (objectPath == null || objectPath.equals("")) {
		                if (pDomainNode.m_domainProps.name.equalsIgnoreCase(objectName))
		        		    return pDomainNode.m_domainProps;
				}
	        		else {
					for (int i = 0; i < pDomainNode.m_domainNodes.size(); i++) {
						EssDomainProperties domainProps = ((EssDomainNode)pDomainNode.m_domainNodes.elementAt(i)).m_domainProps;
		        			if (domainProps.name.equalsIgnoreCase(objectName))
		                		return domainProps;
		        		}
	        		}
					break;

	            case 2: // OLAP server
		                for (int i = 0; i < pDomainNode.m_olapServers.size(); i++) {
		                    EssOlapServerProperties olapServerProps = 
						(EssOlapServerProperties)pDomainNode.m_olapServers.elementAt(i);
		        			if (olapServerProps.name.equalsIgnoreCase(objectName))
		        		    return olapServerProps;
		                }
	        		break;

	            case 3: // user
		                for (int i = 0; i < pDomainNode.m_users.size(); i++) {
		                    EssUserProperties userProperties = 
						(EssUserProperties)pDomainNode.m_users.elementAt(i);
		        			if (userProperties.name.equalsIgnoreCase(objectName))
		        		    return userProperties;
		                }
	        		break;

	        	case 4: // group
		                for (int i = 0; i < pDomainNode.m_groups.size(); i++) {
		                    EssGroupProperties userProperties = 
						(EssGroupProperties)pDomainNode.m_groups.elementAt(i);
		        			if (userProperties.name.equalsIgnoreCase(objectName))
		        		    return userProperties;
		                }
	        		break;

	            case 5: // application
		                for (int i = 0; i < pDomainNode.m_services.size(); i++) {
		                    EssApplicationProperties appProperties = 
						(EssApplicationProperties)pDomainNode.m_services.elementAt(i);
		        			if (appProperties.name.equalsIgnoreCase(objectName))
		        		    return appProperties;
		                }
	        		break;

				case 6: // enterprise server
		                for (int i = 0; i < pDomainNode.m_edsServers.size(); i++) {
		                    EssEnterpriseServerProperties edsServersProperties = 
						(EssEnterpriseServerProperties)pDomainNode.m_edsServers.elementAt(i);
		        			if (edsServersProperties.name.equalsIgnoreCase(objectName))
		        		    return edsServersProperties;
		                }
					break;

				case 7: // role
		                for (int i = 0; i < pDomainNode.m_roles.size(); i++) {
		                    EssRoleProperties rolesProperties = 
						(EssRoleProperties)pDomainNode.m_roles.elementAt(i);
		        			if (rolesProperties.name.equalsIgnoreCase(objectName))
		        		    return rolesProperties;
		                }
					break;

				case 8: // cluster
		                for (int i = 0; i < pDomainNode.m_clusters.size(); i++) {
		                    EssClusterProperties connPoolsProperties = 
						(EssClusterProperties)pDomainNode.m_clusters.elementAt(i);
		        			if (connPoolsProperties.name.equalsIgnoreCase(objectName))
		        		    return connPoolsProperties;
		                }
					break;

				case 9: // connection pool
		                for (int i = 0; i < pDomainNode.m_connPools.size(); i++) {
		                    EssConnPoolProperties connPoolsProperties = 
						(EssConnPoolProperties)pDomainNode.m_connPools.elementAt(i);
		        			if (connPoolsProperties.name.equalsIgnoreCase(objectName))
		        		    return connPoolsProperties;
		                }
	        		break;
                case 10: // cube view
                            for (int i = 0; i < pDomainNode.m_cubeViews.size(); i++) {
                                EssCubeViewProperties cubeViewProperties = 
                                    (EssCubeViewProperties)pDomainNode.m_cubeViews.elementAt(i);
                                        if (cubeViewProperties.name.equalsIgnoreCase(objectName))
                                    return cubeViewProperties;
                            }
                        break;

	            default:
	                throw new EssException(
	                    DsfResourceBundle.sm_getString("Cannot_get_domain_object_properties._Invalid_type."));
	        }
        }
        catch (Exception ex) {
        	// EssExceptions keep their codes here, unlike in createObject and deleteObject, so
        	// code 1 reaches isObjectExists and verifyPassword.
        	if (ex instanceof EssException)
				throw(EssException)ex;
			else
        		throw new EssException(ex.getMessage());
        }
        // Every case that finds nothing breaks out of the switch and arrives here. Callers test
        // for code 1 to tell a missing object from other errors.
        throw new EssException(
       	    DsfResourceBundle.sm_getString("Cannot_get_domain_object_properties_Object_is_not_found")+" : "+objectName+" ", 1);
	}

    synchronized public void setObjectProperties(Object conn, String objectName, int objectType,
		Serializable objectProperties, String objectPath)
    	throws EssException
	{
        try {
            assert_isOpen();
			boolean isFound = false;
			// Only the fields listed for each type are copied into the stored object. The name and
			// all other fields keep their stored values, so this cannot rename an object; for
			// users, for example, authenticator stays as stored.
			EssDomainNode pDomainNode = getDomainNode(objectPath);
			
	        switch (objectType) {

	            case 1: // domain
	        		if (objectPath == null || objectPath.equals("")) {
		                EssDomainProperties domainProperties = pDomainNode.m_domainProps;
		                if (domainProperties.name.equalsIgnoreCase(objectName)){
		                    // objectProperties must be of the class that matches objectType;
		                    // otherwise the cast throws ClassCastException, which the catch
		                    // rewraps without a code.
		                    domainProperties.desc = ((EssDomainProperties)objectProperties).desc;	
		                    isFound = true;
			        		}
					}
					else {
						for (int i = 0; i < pDomainNode.m_domainNodes.size(); i++) {
							EssDomainProperties domainProperties = ((EssDomainNode)pDomainNode.m_domainNodes.elementAt(i)).m_domainProps;
		        			if (domainProperties.name.equalsIgnoreCase(objectName)) {
		                		domainProperties.desc = ((EssDomainProperties)objectProperties).desc;	
			        			isFound = true;
		                		break;
							}
						}
	        		}
					break;

	            case 2: // OLAP server
					for (int i = 0; i < pDomainNode.m_olapServers.size(); i++) {
		                    EssOlapServerProperties olapServerProps = 
						(EssOlapServerProperties)pDomainNode.m_olapServers.elementAt(i);
		        			if (olapServerProps.name.equalsIgnoreCase(objectName)) {
		        				olapServerProps.desc = ((EssOlapServerProperties)objectProperties).desc;	
		        				olapServerProps.access = ((EssOlapServerProperties)objectProperties).access;	
		        				olapServerProps.startCmd = ((EssOlapServerProperties)objectProperties).startCmd;	
			        			isFound = true;
		        	            break;
		        			}
		   	            }
					break;

	            case 3: // user
		                for (int i = 0; i < pDomainNode.m_users.size(); i++) {
		                    EssUserProperties userProperties = 
						(EssUserProperties)pDomainNode.m_users.elementAt(i);
		        			if (userProperties.name.equalsIgnoreCase(objectName)) {
	        				userProperties.desc = ((EssUserProperties)objectProperties).desc;	
                            // The password is stored as supplied, with no change here.
                            // verifyPassword later passes these properties to isPasswordValid.
                            userProperties.password = ((EssUserProperties)objectProperties).password;	
	        				userProperties.emailAddress = ((EssUserProperties)objectProperties).emailAddress;	
	        				userProperties.isRoleAdmin = ((EssUserProperties)objectProperties).isRoleAdmin;	
	        				userProperties.firstName = ((EssUserProperties)objectProperties).firstName;	
	        				userProperties.lastName = ((EssUserProperties)objectProperties).lastName;	
	        				userProperties.identity = ((EssUserProperties)objectProperties).identity;	
	        				// Setting isMigrated to true hides the user from getObjectNames and
	        				// makes verifyPassword refuse that user.
	        				userProperties.isMigrated = ((EssUserProperties)objectProperties).isMigrated;	
		        			isFound = true;
	        			    break;
	        			}
	                }									            	    
	            break;

	        	case 4: // group
		                for (int i = 0; i < pDomainNode.m_groups.size(); i++) {
		                    EssGroupProperties groupProperties = 
						(EssGroupProperties)pDomainNode.m_groups.elementAt(i);
		        			if (groupProperties.name.equalsIgnoreCase(objectName)) {
		        				groupProperties.desc = ((EssGroupProperties)objectProperties).desc;	
		        				groupProperties.emailAddress = ((EssGroupProperties)objectProperties).emailAddress;	
		        				groupProperties.isMigrated = ((EssGroupProperties)objectProperties).isMigrated;	
		        			    isFound = true;
		        	            break;
		        			}
		   	            }
	            	break;

	            case 5: // application
		                for (int i = 0; i < pDomainNode.m_services.size(); i++) {
		                    EssApplicationProperties appProperties = 
						(EssApplicationProperties)pDomainNode.m_services.elementAt(i);
		        			if (appProperties.name.equalsIgnoreCase(objectName)) {
		        				appProperties.desc = ((EssApplicationProperties)objectProperties).desc;	
		        				appProperties.orbPluginType = ((EssApplicationProperties)objectProperties).orbPluginType;	
		        			    isFound = true;
		        	            break;
		        			}
		   	            }
	                break;

				case 6: // enterprise server
					for (int i = 0; i < pDomainNode.m_edsServers.size(); i++) {
						EssEnterpriseServerProperties edsServerProperties = 
							(EssEnterpriseServerProperties)pDomainNode.m_edsServers.elementAt(i);
						if (edsServerProperties.name.equalsIgnoreCase(objectName)) {
							edsServerProperties.description = ((EssEnterpriseServerProperties)objectProperties).description;	
							edsServerProperties.startCmd = ((EssEnterpriseServerProperties)objectProperties).startCmd;	
							isFound = true;
							break;
						}
					}										            	
					break;

				case 7: // role
					for (int i = 0; i < pDomainNode.m_roles.size(); i++) {
						EssRoleProperties roleProperties = 
							(EssRoleProperties)pDomainNode.m_roles.elementAt(i);
						if (roleProperties.name.equalsIgnoreCase(objectName)) {
							roleProperties.desc = ((EssRoleProperties)objectProperties).desc;	
							isFound = true;
							break;
						}
					}										            	
					break;

				case 8: // cluster
					for (int i = 0; i < pDomainNode.m_clusters.size(); i++) {
						EssClusterProperties clusterProperties = 
							(EssClusterProperties)pDomainNode.m_clusters.elementAt(i);
						if (clusterProperties.name.equalsIgnoreCase(objectName)) {
							clusterProperties.desc = ((EssClusterProperties)objectProperties).desc;	
							isFound = true;
							break;
						}
					}										            	
					break;

				case 9: // connection pool
					for (int i = 0; i < pDomainNode.m_connPools.size(); i++) {
						EssConnPoolProperties connPoolProperties = 
							(EssConnPoolProperties)pDomainNode.m_connPools.elementAt(i);
						if (connPoolProperties.name.equalsIgnoreCase(objectName)) {
						    connPoolProperties.desc = ((EssConnPoolProperties)objectProperties).desc;	
							isFound = true;
							break;
						}
					}										            	
	            break;
                case 10: // cube view
                            for (int i = 0; i < pDomainNode.m_cubeViews.size(); i++) {
                                EssCubeViewProperties cvProperties = 
                                    (EssCubeViewProperties)pDomainNode.m_cubeViews.elementAt(i);
                                if (cvProperties.name.equalsIgnoreCase(objectName)) {
                                    cvProperties.description = ((EssCubeViewProperties)objectProperties).description;
                                    isFound = true;
                                    break;
                                }
                            }
                        break;

	            default:
	                throw new EssException(
	                    DsfResourceBundle.sm_getString("Cannot_set_domain_object_properties._Invalid_type."));
	        }
	        
	        // Only a found object leads to a write. A miss raises code 1, which the catch passes
	        // on unchanged.
	        if (isFound) {
	            m_isDirty = true;
	            flush();
	        }
			else
	            throw new EssException(
	                DsfResourceBundle.sm_getString("Cannot_get_domain_object_properties_Object_is_not_found"), 1);
		}
        catch (Exception ex) {
        	if (ex instanceof EssException)
        		throw (EssException)ex;
        	else
        		throw new EssException(ex.getMessage());
        }
	}

	// -----------------------------------------------------------
    // Private functions
	// -----------------------------------------------------------

   	synchronized private void flush()
    	throws EssException
	{
		// Requires an open store, which is why close calls it before clearing m_isOpen.
		assert_isOpen();

		if (m_isDirty)
			try {
		        // Opening the output stream replaces the existing file, and the whole tree is
		        // written from the root each time.
		        FileOutputStream fos = new FileOutputStream(m_domainDbFileName);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(m_rootDomainNode);
					// Closing the object stream pushes its buffered bytes into fos. The finally
					// block closes fos even when writeObject throws.
					os.close();
				}
				finally {
					fos.close();
				}
				// Cleared only after both streams have closed without error.
				m_isDirty = false;
			}
		    catch (Exception ex) {
		        throw new EssException(ex.toString());
			}
	}
    	
    synchronized private void open()
    	throws EssException
    {
		// Calls on a store that is already open do nothing, so the file is read at most once per
		// open.
		if (!m_isOpen) {
			try
				{
		        FileInputStream fis = new FileInputStream(m_domainDbFileName);
		        try {
		        	ObjectInputStream is = new ObjectInputStream(fis);
		        	// The file must hold one serialized EssDomainNode. Any other content fails in
		        	// readObject or in the cast, and the last catch then leaves the store closed.
		        	m_rootDomainNode = (EssDomainNode)is.readObject();
		        	is.close();
		        }
		        finally {
		        	fis.close();
		        }
    	        m_isOpen = true;
			}
			catch (FileNotFoundException ex) {
				// no store file yet: build a fresh root domain with its default users
				m_rootDomainNode = new EssDomainNode();
				String rootDomainName = "ralnetia";
				String domainAdminName = "system";
		    	m_rootDomainNode.m_domainProps = new EssDomainProperties(
		    		rootDomainName, "Root Ralnetia Domain", true, 0,0,0,0,0,0,0,0,0,"");
		        // Must be set before the createObject calls, which check assert_isOpen and then
		        // flush.
		        m_isOpen = true;
		        // The system user gets m_systemPassword through createObject's default. guest gets
		        // an empty password there, so it is read back, set to m_guestPassword and saved
		        // through setObjectProperties, which flushes again.
		        createObject(null, domainAdminName, 3, rootDomainName);
                createObject(null, "guest", 3, rootDomainName);
                EssUserProperties user = (EssUserProperties)getObjectProperties(null, "guest", 3, rootDomainName);
                user.password = m_guestPassword;
                setObjectProperties(null, "guest", 3, user, rootDomainName);
		        // By this point setObjectProperties has already written the file and cleared
		        // m_isDirty, so this flush writes nothing unless the tree is dirty again.
		        flush();
			}
		    catch (Exception ex) {
		    	// Any failure other than a missing file, such as a corrupt file, resets m_isOpen,
		    	// so later calls report that the store is not open.
		    	m_isOpen = false;
		        throw new EssException(ex.toString());
		    }
		}
    }

    synchronized private void close()
    	throws EssException
    {
		// If flush throws, m_isOpen stays true and the changes stay dirty, so a later terminate
		// can try again.
		if (m_isOpen) {
			flush();
        	m_isOpen = false;
		}
    }

    private void assert_isOpen()
    	throws EssException
    {
	    // Not synchronized itself, but every caller in this class already holds the instance lock.
	    if (!m_isOpen)
	        throw new EssException(DsfResourceBundle.sm_getString("Cannot_perform_operation._Domain_database_is_not_open."));
    }

    synchronized private EssDomainNode getDomainNode(String domHierName)
    	throws EssException
    {
        assert_isOpen();

        // Null, the empty string and the root name in any case all resolve to the root.
        if (domHierName == null || domHierName.equals(""))
        	return m_rootDomainNode;

        if (domHierName.equalsIgnoreCase(m_rootDomainNode.m_domainProps.name))
        	return m_rootDomainNode;

		// only the first segment of a dotted hierarchy name is resolved
		String []domHierNames = EssObject.convStrToStrArr(domHierName, ".");
		String domainName = domHierNames[0];

    	// Only direct children of the root are searched, which matches the two-level tree that
    	// createObject enforces.
    	for (int i = 0; i < m_rootDomainNode.m_domainNodes.size(); i++) {
    	    EssDomainNode domainNode = (EssDomainNode)m_rootDomainNode.m_domainNodes.elementAt(i);
    	    if (domainNode.m_domainProps.name.equalsIgnoreCase(domainName))
    	    	return domainNode;
    	}

        // Code 1 marks an unknown domain the same way as an unknown object, so verifyPassword
        // reports an unknown domain as a failed login.
        throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_node_for_the_domain_name")+": "+domainName, 1);
    }
}
