/*
 * Turns a directory response of the form {"contacts": [...]} into a list of contacts and hands it
 * to the listener. Every normal return goes through onRequestSucceded: a null body, a missing
 * contacts array or an empty array each deliver an empty list. Each array entry becomes a
 * ContactInfo built from optional name, domain and phone fields. An entry is dropped when it is
 * not an object, lacks full_user_id, or raises an IllegalArgumentException.
 */
package com.ixroto.kandy.services.contacts;

import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.model.ContactInfo;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsParser extends BaseResponseHandler {
	private static final String TAG = ContactsParser.class.getSimpleName();
	/**
	 * Kept so the parsed list can be delivered to it.
	 */
	KandyDeviceContactsListener listener;

	public ContactsParser(KandyDeviceContactsListener listener) {
		super(listener);
		this.listener = listener;
	}

	@Override
	public void parseResponse(JSONObject responseBody) {
		//response json looks like:
		//			{"contacts": [ details 1,
		//    						details 2]
		// }
		//
		//each 'details' object holds the contact info in the fields
		//"full_user_id", "user_id", "user_first_name", "user_last_name",
		//"user_phone_number" and "domain_name"

		ArrayList<IKandyContact> list = new ArrayList<IKandyContact>();
		if(null == responseBody) {
			listener.onRequestSucceded(list);
			return;
		}
		JSONArray array = null;
		try {
			array = responseBody.getJSONArray("contacts");
		} catch (JSONException e) {
			KandyLog.error(TAG, "parseMessages:  " + e.getLocalizedMessage());
			listener.onRequestSucceded(list);
			return;
		}
		if(array.length() < 1) {
			KandyLog.debug(TAG, "parseMessages:  no contacts returned");
			listener.onRequestSucceded(list);
			return;
		}

		// Entries are handled one at a time; a bad entry is logged and skipped without stopping
		// the others.
		for (int i = 0; i < array.length(); i++) {
			JSONObject temp = null;
			try {
				temp = (JSONObject) array.getJSONObject(i);
			} catch (JSONException e) {
				KandyLog.error(TAG, "parseMessages:  " + e.getLocalizedMessage());
				continue;
			}
			ContactInfo contact = new ContactInfo();
			String name = null;
			String first = null;
			String last = null;
			try {
				// user_id is only the first display name; it is replaced when a first or last name
				// is found below.
				name = temp.getString("user_id");
				contact.setDisplayName(name);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "parseMessages:  " + e.getLocalizedMessage());
			}

			try {

				first = temp.getString("user_first_name");
				contact.addData(IKandyContact.Data.Type.GIVEN_NAME, first);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "parseMessages:  " + e.getLocalizedMessage());
			}

			try {
				last = temp.getString("user_last_name");
				contact.addData(IKandyContact.Data.Type.FAMILY_NAME, last);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "parseMessages:  " + e.getLocalizedMessage());
			}

			// Worked cases: first Ann with last Lee gives Ann Lee, and first Ann alone gives Ann.
			// With no first name, user_id bob and last Lee, the result is bob Lee, because name
			// still holds user_id. With neither a first nor a last name, user_id stays.
			if(null != first) {
				name = first;
			}
			if(null != last) {
				if(null != name) {
					name+=" " + last;
				} else {
					name = last;
				}
			}
			if(null != name) {
				contact.setDisplayName(name);
			}


			// Domain and phone are optional; when one is missing the contact is kept without it.
			try {
				String domain = temp.getString("domain_name");
				contact.addData(IKandyContact.Data.Type.DOMAIN_NAME, domain);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "parseMessages:  " + e.getLocalizedMessage());
			}

			try {
				String phone = temp.getString("user_phone_number");
				// The phone number is always stored with type OTHER.
				contact.addNumber(new KandyPhoneContactRecord(phone, KandyContactRecordType.OTHER));

			} catch (JSONException e) {
				KandyLog.warn(TAG, "parseMessages:  " + e.getLocalizedMessage());
			}

			// full_user_id is required; when it is missing the whole entry is skipped.
			try {
				String kandy = temp.getString("full_user_id");
				KandyRecord user = null;
				try {
					user = new KandyRecord(kandy);
				} catch (KandyIllegalArgumentException e) {
					// An unparseable full_user_id is only logged, and the contact is kept with a
					// null server identifier.
					KandyLog.error(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
				}
				contact.setServerIdentifier(user);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "parseMessages:  " + e.getLocalizedMessage());
				continue;
			} catch (IllegalArgumentException e) {
				KandyLog.error(TAG, "parseMessages:  " + e.getLocalizedMessage());
				continue;
			}
			list.add(contact);
		}
		// Sent once with all kept contacts, and the list is empty if every entry was skipped.
		listener.onRequestSucceded(list);
	}
}
