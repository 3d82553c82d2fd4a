package com.alsara.msn;

import java.util.UUID;

/**
 * MsnContact defines a Msn Contact object.
 * 
 */
public class MsnContact {
	/**
	 * The passport ID is the identity key for the contact maps in MsnMessenger, so it is final and
	 * cannot change after construction.
	 */
	private final String passportID;

	private UUID uuid;

	private String displayName;

	private String personalMessage;

	private UUID group;

	private String msnObj;

	private String displayPicture;

	private long clientVersion;

	/**
	 * A new contact starts as "FLN" until a status update arrives.
	 */
	private String status = "FLN";

	private boolean blogUpdated = false;

	/**
	 * There is no way to clear this flag, so once it is set it stays true for the life of the
	 * object.
	 */
	private boolean hasMobile = false;

	private String searchStr;

	/**
	 * Constructor
	 * 
	 * @param passportID
	 *            The passport ID of this contact
	 */
	public MsnContact(String passportID) {
		this.passportID = passportID;
	}

	/**
	 * Return the passport ID
	 * 
	 * @return The passport ID
	 */
	public String getPassportID() {
		return this.passportID;
	}

	/**
	 * Set the display name of this contact
	 * 
	 * @param displayName
	 *            The display name to be set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Return the display name of this contact
	 * 
	 * @return The display name of this contact
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Return the personal message set by this contact
	 * 
	 * @return The personal message set by this contact
	 */
	public String getPersonalMessage() {
		return personalMessage;
	}

	/**
	 * Set a personal message to this contact
	 * 
	 * @param personalMessage
	 *            The personal message to be set
	 */
	public void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}

	/**
	 * Set the group which this contact belongs to
	 * 
	 * @param group
	 *            The group
	 */
	public void setGroup(UUID group) {
		this.group = group;
	}

	/**
	 * Return the group which this contact belongs to
	 * 
	 * @return The group
	 */
	public UUID getGroup() {
		return group;
	}

	/**
	 * Return the UUID
	 * 
	 * @return The UUID
	 */
	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Set the UUID
	 * 
	 * @param uuid
	 *            The UUID to be set
	 */
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Set the blog status as updated
	 * 
	 * @param updated
	 *            <code>true</code> if the blog has been updated, otherwise
	 *            <code>false</code>
	 */
	public void setBlogUpdated(boolean updated) {
		this.blogUpdated = updated;
	}

	/**
	 * Return the blog status
	 * 
	 * @return <code>false</code> if the blog has not been updated,
	 *         <code>true</code> otherwise
	 */
	public boolean isBlogUpdated() {
		return this.blogUpdated;
	}

	/**
	 * Set means this contact can reach a mobile
	 */
	public void setHasMobile() {
		this.hasMobile = true;
	}

	/**
	 * Return information that a contact is reachable on a mobile phone.
	 * 
	 * @return <code>true</code> if it is possible to reach the contact by
	 *         mobile phone; otherwise <code>false</code>.
	 */
	public boolean hasMobile() {
		return this.hasMobile;
	}

	/**
	 * Set the MSNObj of this contact
	 * 
	 * @param msnObj
	 *            The MSNObj of this contact
	 */
	public void setMsnObj(String msnObj) {
		this.msnObj = msnObj;
	}

	/**
	 * Return the MSNObj of this contact
	 * 
	 * @return The MSNObj of this contact
	 */
	public String getMsnObj() {
		return this.msnObj;
	}

	/**
	 * Set the status of this contact
	 * 
	 * @param status
	 *            The status to be set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Return the status of this contact
	 * 
	 * @return The status
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * Set the client version
	 * 
	 * @param clientVersion
	 *            The client version to be set
	 */
	public void setClientVersion(long clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * Return the client version of this contact
	 * 
	 * @return The client version
	 */
	public long getClientVersion() {
		return this.clientVersion;
	}

	/**
	 * Set the display picture of this contact
	 * 
	 * @param displayPicture
	 *            The display picture to be set
	 */
	public void setDisplayPicture(String displayPicture) {
		this.displayPicture = displayPicture;
	}

	/**
	 * Return the display picture of this contact
	 * 
	 * @return The display picture
	 */
	public String getDisplayPicture() {
		return this.displayPicture;
	}

	/**
	 * Return the name used for searching
	 * 
	 * @return The name to search
	 */
	public String getSearchStr() {
		return searchStr;
	}

	/**
	 * Set the name for searching
	 * 
	 * @param searchStr
	 *            The search string to be set
	 */
	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}
}
