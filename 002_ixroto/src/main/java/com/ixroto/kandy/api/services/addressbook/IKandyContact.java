/*
 * Contact contract: a server identifier held as a KandyRecord, a display name, and phone and email
 * records added one at a time and read back as lists. Free-form name and organization fields are
 * stored in a map keyed by Data.Type and can be read singly or all at once.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.HashMap;
import java.util.List;

public interface IKandyContact {

	KandyRecord getServerIdentifier();
    public void setServerIdentifier(KandyRecord contactLocator);

    HashMap<Data.Type, String> getAllData();

    String getData(Data.Type dataType);

    void addData(Data.Type dataType, String value);

	String getDisplayName();

	void setDisplayName(String displayName);

	void addNumber(KandyPhoneContactRecord number);

	List<KandyPhoneContactRecord> getNumbers();

	void addEmail(KandyEmailContactRecord email);

	List<KandyEmailContactRecord> getEmails();


    class Data {

        public enum Type {
            GIVEN_NAME,
            FAMILY_NAME,
            MIDDLE_NAME,
            ORGANIZATION_COMPANY,
            ORGANIZATION_TITLE,
            ORGANIZATION_DEPARTMENT,
            ORGANIZATION_JOB_DESCRIPTION,
            DOMAIN_NAME
        }
    }
}
