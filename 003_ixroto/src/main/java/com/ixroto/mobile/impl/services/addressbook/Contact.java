/*
 * A plain mutable holder for one contact. Each field has a getter from ContactInterface and a
 * public setter, with no checks or conversion, so a value reads back exactly as it was last set.
 * Fields that are never set keep Java defaults: null for the strings, 0 for entryId and false for
 * friend. No field is volatile and nothing is synchronized, so a contact should be fully filled
 * before another thread reads it.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;

/**
 * One address book or directory entry, filled by AddressBookWrapper from the server's response.
 */
public class Contact implements ContactInterface {

    /**
     * Zero until setEntryId is called, so 0 cannot be told apart from an entry that was never
     * given an id.
     */
    private int entryId;
    private String nickName;
    private String primaryContact;
    private String firstName;
    private String lastName;
    /**
     * Stays false unless setFriend(true) was called.
     */
    private boolean friend;
    /**
     * Kept as the string given; no URL parsing or check happens here.
     */
    private String photoUrl;
    private String emailAddress;
    /**
     * Phone and fax values are free strings, so their formatting, empty strings and nulls pass
     * through unchanged.
     */
    private String homePhone;
    private String mobilePhone;
    private String workPhone;
    private String fax;
    private String pager;

    @Override
    public int getEntryId() {
        return entryId;
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getPrimaryContact() {
        return primaryContact;
    }

    public void setPrimaryContact(String primaryContact) {
        this.primaryContact = primaryContact;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    @Override
    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    @Override
    public String getPager() {
        return pager;
    }

    public void setPager(String pager) {
        this.pager = pager;
    }
}
