package com.ixroto.kandy.api.services.common;

/**
 * Credentials, including the password, are exposed as plain strings.
 */
public interface IKandyUser {

	/**
	 * Get deviceId
	 *
	 * @return String deviceId
	 */
	String getDeviceId();

	/**
	 * Get userId
	 *
	 * @return String userId
	 */
	String getUserId();

	/**
	 * Get user name (username without *domain@host)
	 *
	 * @return String user
	 */
	String getUser();

	/**
	 * Get password
	 *
	 * @return String password
	 */
	String getPassword();

}
