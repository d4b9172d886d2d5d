/*
 * Carries one domain record read from the domain store: its name, description, whether it is the
 * root, and how many objects of each kind sit directly under it. The constructor fills every field
 * except countCubeViews.
 */
package com.ralnetia.api.domain;

/**
 * A domain of the domain store: its path of parent domains and the number of objects of each kind
 * directly under it.
 */
public class EssDomainProperties extends EssDomainObject
{
    public String name;
    public String desc;
    /**
     * When true the domain has no parent, and parentDomHierName gives no parent path.
     */
    public boolean isRootDomain;
    /**
     * The counts cover only direct children, so a domain holding one subdomain with two servers
     * has countDomains 1 and countOlapServers 0.
     */
    public int countDomains;
    public int countOlapServers;
    public int countUsers;
    public int countGroups;
    public int countApplications;
    public int countEdsServers;
    public int countRoles;
    public int countClusters;
    public int countConnPools;
    public int countCubeViews;
    public String parentDomHierName;

    public EssDomainProperties(String name, String desc, boolean isRootDomain, int countDomains,
            int countOlapServers, int countUsers, int countGroups, int countApplications,
            int countEdsServers, int countRoles, int countClusters, int countConnPools,
            String parentDomHierName)
    {
        this.name = name;
        this.desc = desc;
        this.isRootDomain = isRootDomain;
        this.countDomains = countDomains;
        this.countOlapServers = countOlapServers;
        this.countUsers = countUsers;
        this.countGroups = countGroups;
        this.countApplications = countApplications;
        this.countEdsServers = countEdsServers;
        this.countRoles = countRoles;
        this.countClusters = countClusters;
        this.countConnPools = countConnPools;
        this.parentDomHierName = parentDomHierName;
    }
}
