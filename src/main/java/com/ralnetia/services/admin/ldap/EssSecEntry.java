/*
 * Builds a security entry whose objectclass attribute is fixed by a numeric type at construction,
 * and stores name and description as single-value cn and description attributes.
 */
package com.ralnetia.services.admin.ldap;

public class EssSecEntry extends Entry
{
	public static final int ESS_TYPE_APPLICATION = 0;
	public static final int ESS_TYPE_DATABASE = 1;
	public static final int ESS_TYPE_FILTER = 2;
	public static final int ESS_TYPE_OBJECT = 3;
	public static final int ESS_TYPE_SUBVAR = 4;
	
	private int type = -1;
	
	
	public EssSecEntry(int type) {
		super();
		this.type = type;
		
		// Only application entries get a grouping, cn=Apps; every other type gets an empty
		// grouping array.
		if ( type == ESS_TYPE_APPLICATION) {
			groupings = new String[1];
			groupings[0] = new String("cn=Apps");
		}
		else {
			groupings = new String[0];
		}
		
		String [] objectClass = getObjectClass(type);
		m_attrs.put("objectclass", objectClass);
	}
	
	/**
	 * Returns the first cn value, or null when no name has been set.
	 */
	public String getName() {
		String [] s = (String[])m_attrs.get("cn");
		return s == null ? null : s[0];
	}

	public void setName(String name) {
		String s[] = new String[1];
		s[0] = name;
		m_attrs.put("cn", s);
	}
	
	public void setDescription(String description) {
		String s[] = new String[1];
		s[0] = description;
		m_attrs.put("description", s);
	}
	
	public Object getValue(String name) {
		return m_attrs.get(name);
	}

	/**
	 * Returns top, esssecobject, then a type-specific class; type 1, for example, yields top,
	 * esssecobject, essdbobj.
	 */
	private String [] getObjectClass(int type)
	{
		String [] objectClass = new String[3];
		objectClass[0] = "top";
		objectClass[1] = "esssecobject";
		
		
		switch (type)
		{
		case ESS_TYPE_APPLICATION:
			objectClass[2] = "essappobj";
			break;
		case ESS_TYPE_DATABASE:
			objectClass[2] = "essdbobj";
			break;
		case ESS_TYPE_FILTER:
			objectClass[2] = "essfilterobj";
			break;
		case ESS_TYPE_SUBVAR:
			objectClass[2] = "esssubvarobj";
			break;
		default:		
		}
		
		return objectClass;
	}
}
