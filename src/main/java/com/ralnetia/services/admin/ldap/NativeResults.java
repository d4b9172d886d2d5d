/*
 * Hands out a native listing in batches of at most 200, refilling its local list from
 * NativeSecurity when it runs dry.
 */
package com.ralnetia.services.admin.ldap;

import java.util.Vector;

public class NativeResults implements IResults
{
	private Vector list;
	private int count;
	private int returned = 0;
	
	public NativeResults(int count, Vector list) {
		this.count = count;
		this.list = list;
	}

	public int getCount() {
		return count;
	}
	
	/**
	 * A remain of -1 means everything left; with count 350, calls yield 200 then 150 entries.
	 * Returns null once count is zero, and a short batch if the native side has no more.
	 */
	public Vector getNextResults(int remain) throws OpFailedException {
		
		if (count==0) {
			return null;
		} else if (list == null) {
			return new Vector();
		}
		
		if (remain == -1) 
			remain = count;
		
		int max = 200;
		int size = (remain > max) ? max : remain;
		if (size>count)
			size=count;
		Vector list2 = new Vector(remain);
		
		int e = 0;
		for (int i=0; i<size; i++) {
			// ask for more results
			if (list.size() == 0) {
				try { 
					list = NativeSecurity.getListNextResults();
					if (list == null)
							return list2;
				} 
				catch (NativeFailedException e1) {
					throw new OpFailedException("Could not list users. Nested exception is:" + e1.getMessage());
				}
				e = 0;
			}
			//add the element
			list2.add((Entry)list.get(e));
			// Always taking index 0 and removing it walks the list in order.
			list.remove(e);
			count--;
		}
		
		return list2;
	}
	
	public void cancel() throws OpFailedException
	{
        boolean ok = false;
        
        try {
        	ok = NativeSecurity.reset();
        }
        catch (NativeFailedException e) {
			throw new OpFailedException("Failed to cancel operation: " + e.getMessage());
        }

        if (ok == false)
			throw new OpFailedException("Failed to cancel operation");
	}
}
