/*
 * Holds text messages per passport id until that contact joins a switchboard session, then sends
 * and drops them. addPending appends to one Vector per id and hasPending reports whether any are
 * queued. The join callback drains the list, and removePending discards it without sending.
 */
package com.alsara.msn;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Log;

public final class PendingMessageQueue extends MsnListenerAdapter {
	
	private final ConcurrentHashMap pendingMessages;
	
	public PendingMessageQueue() {
		pendingMessages = new ConcurrentHashMap();
	}
	
	@Override
	public final void onContactJoinedSession(
			SwitchboardServer switchboardServer, MsnContact contact) {
		String passportID = contact.getPassportID();	
		Vector vector = (Vector)pendingMessages.get(passportID);
		if(vector != null) {
			try {
				for(Iterator i = vector.iterator(); i.hasNext(); ) {
					try {
						// The MsnMessage(String) constructor leaves type at 0, the plain-text
						// type, so each queued string goes out as text/plain with default font
						// settings.
						switchboardServer.sendInstantMessage(new MsnMessage((String)i.next()));
					} catch (UnsupportedEncodingException e) {
						Log.error(e);
					}
				}
			}finally {
				// In finally, so the entry is removed even if a send throws.
				removePending(passportID);
			}
		}
	}
	
	public final boolean hasPending(String passportID) {
		return pendingMessages.containsKey(passportID);
	}
	
	public final void addPending(String passportID, String message) {
		if(pendingMessages.containsKey(passportID)) {
			((Vector)pendingMessages.get(passportID)).add(message);	
		}else {
			Vector vector = new Vector();
			vector.add(message);
			pendingMessages.put(passportID, vector);
		}
	}
	
	public final void removePending(String passportID) {
		pendingMessages.remove(passportID);
	}
}
