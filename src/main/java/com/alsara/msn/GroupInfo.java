package com.alsara.msn;

import java.util.UUID;

/**
 * GroupInfo represents contact group metadata delivered from the server.
 * 
 */
public final class GroupInfo {

	/**
	 * The group name passed to the constructor is discarded; only the guid is kept.
	 */
	private UUID guid;

	/**
	 * Constructs a GroupInfo object that represents server-delivered metadata
	 * for a MSN group.
	 * 
	 * @param groupName
	 *            The friendly name for the group (not stored).
	 * @param guid
	 *            .
	 */
	public GroupInfo(final String groupName, final UUID guid) {
		this.guid = guid;
	}

	/**
	 * Returns the global Group reference value.
	 * 
	 * @return Group guid.
	 */
	public final UUID getGuid() {
		return this.guid;
	}

}
