/*
 * Models a domain entry under the cn=Domains grouping and maps domain names to DNs.
 */
package com.ralnetia.services.admin.ldap;

import java.util.StringTokenizer;

public class DomainEntry extends AdminObject
{
	private String parent[] = null;
	
	public DomainEntry() { 
		super();
		groupings = new String[1];
		groupings[0] = new String("cn=Domains");
		
		m_type = Entry.Type.DOMAIN;
	}

	public String[] getParent() {
		return parent;
	}

	public void setParent(String[] parent) {
		this.parent = parent;
	}

	/**
	 * True only if the DN has two or more comma-separated parts, the first containing this entry's
	 * first cn value and the second equal to the grouping, ignoring case.
	 */
	public boolean isDomainDn(String DN)
	{
		StringTokenizer tk = new StringTokenizer(DN, ",");
		if (tk.countTokens() < 2) {
			return false;
		}
		String [] tmp = (String[])m_attrs.get(cnAttr);
		if (tmp == null) {
			return false;
		}
		if (tk.nextToken().indexOf(tmp[0])==-1) {
			return false;
		}
		if (tk.nextToken().trim().equalsIgnoreCase(groupings[0]) == false) {
			return false;
		}
		return true;
	}

    /**
     * Name sales gives cnAttr=sales,cn=Domains.
     */
    public static String getDomainDNFromString(String DN)
    {
    	String RDN = "";
    	String DN1 = ",cn=Domains";
        String tmpDn = RDN + cnAttr + "=" + DN;
        return (tmpDn + DN1);
    }
}
