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
	 * Get the device id the server gave this device, as getDeviceId
	 *
	 * @return String Kandy device id
	 */
	String getKandyDeviceId();

	/**
	 * Get the device's own id
	 *
	 * @return String native device id
	 */
	String getNativeDeviceId();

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
