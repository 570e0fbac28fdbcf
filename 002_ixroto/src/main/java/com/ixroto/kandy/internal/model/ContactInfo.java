package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact Information.
 * 
 */
public class ContactInfo implements IKandyContact {

	private KandyRecord serverIdentifier;
	private HashMap<Data.Type, String> data;
	
	private String displayName;
	private List<KandyPhoneContactRecord> numbers;
	private List<KandyEmailContactRecord> emails;
	
	/**
	 * Null until setServerIdentifier is called.
	 */
	public KandyRecord getServerIdentifier() {
		return serverIdentifier;
	}

    /**
     * Sets the server identifier of the contact.
     * 
     * @param ServerIdentifier
     *            the new server id
     */
    public void setServerIdentifier(KandyRecord ServerIdentifier) {
		this.serverIdentifier = ServerIdentifier;
	}
    
	/**
	 * Returns a Collection holding all contact data defined in IKandyContact.Data.Type.
	 * 
	 * @return the all data
	 */
	public HashMap<Data.Type, String> getAllData() {
		// Null until the first addData call. The live map is returned, so caller changes affect
		// this contact.
		return data;
	}
	
	/**
	 * Returns contact data.
	 *
	 * @param dataType the data type
	 * @return the data
	 */
	public String getData(Data.Type dataType) {
		// Throws NullPointerException if addData has never been called, because the map is created
		// lazily.
		return data.get(dataType);
	}
	
	/**
	 * Puts data in Collection. Also initializes the data map if it is null.
	 *
	 * @param dataType the data type
	 * @param value the value to put in map
	 */
	public void addData(Data.Type dataType, String value) {
		if (data == null) { // if not init yet, do it
			data = new HashMap<Data.Type, String>();
		}
		// Holds one value per type; adding the same type again replaces the earlier value.
		data.put(dataType, value);
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
   
	
	/**
     * Adds the given contact record.
     * 
     * @param record
     *            the new number
     */
	public void addNumber(KandyPhoneContactRecord record) {
		if (numbers == null) { // if not init yet, do it
			numbers = new ArrayList<KandyPhoneContactRecord>();
		}
		// Duplicates are kept; no check is made against records already added.
		this.numbers.add(record);
	}
    
	
	/**
	 * Returns a collection of {@link KandyPhoneContactRecord} 
	 * associated with the current contact instance.
	 * 
	 * @return List of KandyPhoneContactRecord or null if not available
	 */
	public List<KandyPhoneContactRecord> getNumbers() {
		// Null, not an empty list, until addNumber is first called.
		return this.numbers;
	}

	/**
	 * Adds the given email record.
	 * 
	 * @param record
	 */
	public void addEmail(KandyEmailContactRecord record) {
		if (emails == null) { // if not init yet, do it
			emails = new ArrayList<KandyEmailContactRecord>();
		}
		this.emails.add(record);
	}
	
	/**
	 * Returns a collection of {@link KandyEmailContactRecord} 
	 * associated with the current contact instance.
	 * 
	 * @return List of KandyEmailContactRecord or null if not available
	 */
	public List<KandyEmailContactRecord> getEmails() {
		return this.emails;
	}
	
	@Override
	public String toString() {
		// A missing display name prints as "null", while missing collections print as nothing.
		return displayName + " "
				+ (numbers != null ? numbers : "") + " "
				+ (emails != null ? emails : "") + " "
				+ (data != null ? data : "");
	}

}
