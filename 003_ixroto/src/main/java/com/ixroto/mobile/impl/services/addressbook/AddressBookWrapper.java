/*
 * Parses a JSON reply from the address book or directory service into a list of Contact objects
 * and, for directory replies, the returned count. The constructor picks the reply kind by which
 * top-level object is present, checks its statusCode, and fills the list from the entries array.
 * getContacts and getDirectoryCount then read the results, and a null list means no usable
 * contacts were found.
 */
package com.ixroto.mobile.impl.services.addressbook;

import android.util.Log;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class wraps the response of the address book service and further wraps
 * the response of "addressbookentries" or "directoryitems" in a list of
 * Contact objects.
 * 
 * 
 * 
 */
public class AddressBookWrapper
{
    /**
     * Stays null unless a reply with status 0 carried an array in which every element is an
     * object.
     */
    private List<ContactInterface> contactList = null;
    private static final String entryId = "entryId";
    private static final String nickname = "nickname";
    private static final String primaryContact = "primaryContact";
    private static final String firstName = "firstName";
    private static final String lastName = "lastName";
    private static final String friendStatus = "friendStatus";
    private static final String photoUrl = "photoUrl";
    private static final String emailAddress = "emailAddress";
    private static final String homePhone = "homePhone";
    private static final String mobilePhone = "mobilePhone";
    private static final String businessPhone = "businessPhone";
    private static final String fax = "fax";
    private static final String pager = "pager";
    private static final String addressBookResponse = "addressBookResponse";
    private static final String directory = "directory";
    private static final String statusCode = "statusCode";
    private static final String addressBookEntries = "addressBookEntries";
    private static final String returnedDirectoryCount = "returnedDirectoryCount";
    private static final String directoryItems = "directoryItems";
    private int directoryCount = 0; 

    public AddressBookWrapper(JSONObject jsonResponse)
    {
        JSONObject tempObject;

        // addressBookResponse wins when both keys exist. When neither exists, the list stays null
        // and the count stays 0.
        if ((tempObject = jsonResponse.optJSONObject(addressBookResponse)) != null)
        {
            wrapAddressBookResponse(tempObject);
        }
        else if ((tempObject = jsonResponse.optJSONObject(directory)) != null)
        {
            wrapDirectoryResponse(tempObject);
        }
    }

    public List<ContactInterface> getContacts()
    {
        return contactList;
    }

    private void wrapAddressBookResponse(JSONObject jsonAddressBook)
    {
        int responseCode;

        // A missing or non-numeric statusCode reads as -1, so the entries are ignored.
        responseCode = jsonAddressBook.optInt(statusCode, -1);

        if (responseCode == 0)
        {
            getContactsFromArray(jsonAddressBook.optJSONArray(addressBookEntries));
        }
    }

    private void wrapDirectoryResponse(JSONObject jsonDirectory)
    {
        int responseCode;
        responseCode = jsonDirectory.optInt(statusCode, -1);
        // The count is taken before the status check, so a reply with a non-zero status still
        // reports it while the list stays null.
        directoryCount = jsonDirectory.optInt(returnedDirectoryCount, 0);
        if (responseCode == 0)
        {
            getContactsFromArray(jsonDirectory.optJSONArray(directoryItems));
        }
    }

    private void getContactsFromArray(JSONArray contactArray)
    {
        if (contactArray != null)
        {
            // A new list replaces any earlier one, and an empty array yields an empty, non-null
            // list.
            contactList = new ArrayList<ContactInterface>();

            for (int i = 0; i < contactArray.length(); i++)
            {
                JSONObject contactJSON = contactArray.optJSONObject(i);

                // A single element that is not an object sets the whole list to null and stops the
                // loop, so a partly parsed list is never returned.
                if (contactJSON == null)
                {
                    contactList = null;

                    break;
                }
                else
                {
                    Contact tempContact = new Contact();

                    // Missing fields fall back to the org.json defaults: 0 for entryId, an empty
                    // string for text fields and false for friendStatus.
                    tempContact.setEntryId(contactJSON.optInt(entryId));
                    tempContact.setNickName(contactJSON.optString(nickname));
                    tempContact.setPrimaryContact(contactJSON.optString(primaryContact));
                    tempContact.setFirstName(contactJSON.optString(firstName));
                    Log.i("firstname : ", contactJSON.optString(firstName));
                    tempContact.setLastName(contactJSON.optString(lastName));
                    tempContact.setFriend(contactJSON.optBoolean(friendStatus));
                    tempContact.setPhotoUrl(contactJSON.optString(photoUrl));
                    tempContact.setEmailAddress(contactJSON.optString(emailAddress));
                    tempContact.setHomePhone(contactJSON.optString(homePhone));
                    tempContact.setMobilePhone(contactJSON.optString(mobilePhone));
                    // The JSON businessPhone field fills the contact's work phone.
                    tempContact.setWorkPhone(contactJSON.optString(businessPhone));
                    tempContact.setFax(contactJSON.optString(fax));
                    tempContact.setPager(contactJSON.optString(pager));

                    contactList.add(tempContact);
                }
            }
        }
    }

    /**
     * @return the directoryCount for searching directory
     *
     */
	public int getDirectoryCount() {
		return directoryCount;
	}
    
}
