/*
 * Read-only view of a user's device IDs, login credentials, push registration ID and contact
 * details; KandyUser implements it and adds setters and stored API credentials.
 */
package com.ixroto.kandy.api.services.common;

/**
 * This interface represents a user of the Kandy SDK.
 */
public interface IKandyUser {

	public String getKandyDeviceId();
	public String getNativeDeviceId();
	public String getUserId();
	public String getUser();
	public String getPassword();
	public String getPushGCMRegistrationId();
	public String getPhoneNumber();
	public String getVirtualPhoneNumber();
	public String getCountryCode();
	public String getFirstName();
	public String getLastName();
	public String getEmail();

	public String toString();

}
