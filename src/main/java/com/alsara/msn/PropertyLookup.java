/*
 * Maps a key to a string from a static table, returning "default" when the key is absent.
 */
package com.alsara.msn;

import java.util.Hashtable;

public final class PropertyLookup {
	
	private static Hashtable TABLE = new Hashtable();
	
	public static String lookup(String key) {
		if(TABLE.containsKey(key)) {
			return (String)TABLE.get(key);
		}
		
		return "default";
	}
}
