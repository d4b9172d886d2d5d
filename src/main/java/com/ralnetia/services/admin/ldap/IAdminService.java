/*
 * Defines the operations an admin backend offers: lifecycle, adding, deleting, listing, modifying
 * and authenticating entries within a domain, opaque property blobs, and schema management.
 */
package com.ralnetia.services.admin.ldap;

public interface IAdminService 
{
	/**
	 * Fixed set of list scopes; the private constructor means only the four shared instances
	 * exist, so they can be compared by reference.
	 */
	public static class ListType {
		private int listType = -1;
		
		public static ListType Self = new ListType(0);
		public static ListType Sibling = new ListType(1);
		public static ListType Children = new ListType(2);
		public static ListType Descendants = new ListType(3);
		
		private ListType(int listType) {
			this.listType = listType;
		}
		
		/**
		 * Maps 0 to Self, 1 to Children and 2 to Descendants; any other value returns null.
		 */
		public static ListType getType( int listType )
		{
			switch (listType) {
			case 0:
				return ListType.Self;
			case 1:
				return ListType.Children;
			case 2:
				return ListType.Descendants;
			}
			return null;
		}
	}

	public abstract void initialize() throws OpFailedException;

	public abstract void term() throws OpFailedException;

	public abstract void add(Entry e, DomainEntry de) throws OpFailedException;

	public abstract void delete(Entry e, DomainEntry de) throws OpFailedException;

	public abstract IResults list(Entry.Type type, DomainEntry de)
			throws OpFailedException, NoSuchEntryException;

	/**
	 * Overload that narrows the listing by a scope and a search filter.
	 */
	public abstract IResults list(Entry.Type type, DomainEntry de, int scope,  SearchFilter filter)
			throws OpFailedException, NoSuchEntryException;

	public abstract void authenticate(UserEntry user, DomainEntry de)
			throws OpFailedException, AuthFailedException;

	public abstract void authenticate(String user, String password,
			String domain, boolean byUID) throws OpFailedException,
			AuthFailedException;

	/**
	 * Property data travels as a marshalled byte array in both directions.
	 */
	public abstract void setProperties(Entry obj, byte[] marshalledProp, DomainEntry de)
			throws OpFailedException;

	public abstract byte[] getProperties(Entry obj, DomainEntry de) 
			throws OpFailedException;

	public abstract void modify(Entry e, DomainEntry de, int operation)
			throws OpFailedException;

	public abstract void createSchema() throws OpSchemaException;
	
	public abstract void deleteSchema() throws OpSchemaException;
	
	public abstract boolean isSchemaExists() throws OpSchemaException;

}
