package com.alsara.msn;

/**
 * ProfileInfo represents an MSN user's profile information, such as e-mail
 * address and nickname.
 * 
 */
public final class ProfileInfo {

	/**
	 * Plain holder with no validation; every field starts null (status 0) until set.
	 */
	private String email;

	private String nickname;

	/**
	 * Integer status code as stored by the caller; this class assigns no meaning to its values.
	 */
	private int status;

	private String personalMessage;

	private String clientId;

	private String language;

	/**
	 * Returns the e-mail address for the logged-in user.
	 * 
	 * @return Returns e-mail address.
	 */
	public final String getEmail() {
		return this.email;
	}

	/**
	 * @param email
	 *            The email to set.
	 */
	public final void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the nickname for the logged-in user.
	 * 
	 * @return Returns nickname.
	 */
	public final String getNickname() {
		return this.nickname;
	}

	/**
	 * @param nickname
	 *            The nickname to set.
	 */
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the integer status value for the logged-in user.
	 * 
	 * @return Returns status.
	 */
	public final int getStatus() {
		return this.status;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the personal message for the logged-in user.
	 * 
	 * @return Returns personalMessage.
	 */
	public final String getPersonalMessage() {
		return this.personalMessage;
	}

	/**
	 * @param personalMessage
	 *            The personalMessage to set.
	 */
	public final void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}

	/**
	 * Returns the Client ID of the logged-in user.
	 * 
	 * @return Returns clientId.
	 */
	public final String getClientId() {
		return this.clientId;
	}

	/**
	 * @param clientId
	 *            The clientId to set.
	 */
	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Returns the language of the logged-in user.
	 * 
	 * @return Returns language.
	 */
	public final String getLanguage() {
		return this.language;
	}

	/**
	 * @param language
	 *            The language to set.
	 */
	public final void setLanguage(String language) {
		this.language = language;
	}

}
