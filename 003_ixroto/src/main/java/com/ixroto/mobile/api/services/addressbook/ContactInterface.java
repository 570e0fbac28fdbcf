/*
 * Read-only view of a contact: an entry id, names, a friend flag, a photo URL, and several phone
 * numbers and addresses.
 */
package com.ixroto.mobile.api.services.addressbook;

/**
 * One entry of an address book or of a directory search.
 */
public interface ContactInterface {

    int getEntryId();

    String getNickName();

    String getPrimaryContact();

    String getFirstName();

    String getLastName();

    boolean isFriend();

    String getPhotoUrl();

    String getEmailAddress();

    String getHomePhone();

    String getMobilePhone();

    String getWorkPhone();

    String getFax();

    String getPager();
}
