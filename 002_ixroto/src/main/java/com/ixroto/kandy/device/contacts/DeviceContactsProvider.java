/*
 * Wraps the Android contacts provider in static helpers. queryContacts returns a cursor over the
 * contacts table, and queryContactData returns one over the phone, email, name and organization
 * data rows. The two nested reader classes turn the current row of each cursor into values. For
 * data rows, a caller uses readMimeType with the is...Mime checks to pick the field readers that
 * apply, and joins rows to contacts by contact id. Every query goes through the application
 * context's ContentResolver, so Kandy must have its application context first. Cursors come back
 * open, and closing them is left to the caller.
 */
package com.ixroto.kandy.device.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.util.CursorUtils;

/**
 * Reads the device's contacts through the ContentResolver: the contacts table, narrowed by the
 * filters, and the data rows (phones, emails, names, organizations) of all contacts.
 */
public class DeviceContactsProvider {

    /**
     * Queries the contacts that pass the filters. HAS_PHONE_NUMBER keeps the contacts with a phone
     * number; ALL and HAS_EMAIL_ADDRESS keep every contact (emails are in the data rows).
     *
     * @param filters the filters, may be null
     * @return the contacts, with their id and display name
     * @throws SQLiteException if the device has no contacts provider
     */
    public static Cursor queryContacts(KandyDeviceContactsFilter[] filters) {
        // Null means no WHERE clause, so every contact is returned.
        String selection = null;
        if (filters != null) {
            // Only HAS_PHONE_NUMBER changes the selection; other filters and repeats of it leave
            // the query unchanged. For example, {ALL, HAS_PHONE_NUMBER} gives the same query as
            // {HAS_PHONE_NUMBER} alone.
            for (KandyDeviceContactsFilter filter : filters) {
                // Calling equals on the constant rather than on the element means a null entry in
                // the array is skipped instead of throwing.
                if (KandyDeviceContactsFilter.HAS_PHONE_NUMBER.equals(filter)) {
                    selection = Contacts.HAS_PHONE_NUMBER + " = 1";
                }
            }
        }
        // Only the id and display name columns are fetched, which are exactly what
        // DeviceContactReader reads. No sort order is given, so rows come in the provider's
        // default order.
        Cursor cursor = resolver().query(DeviceContactReader.DEVICE_CONTACTS_URI,
                new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, selection, null, null);
        // ContentResolver.query returns null when no provider answers for the URI. Turning that
        // into an exception means callers always get a non-null cursor from this method.
        if (cursor == null) {
            throw new SQLiteException("no contacts provider on this device");
        }
        return cursor;
    }

    /**
     * Queries the data rows of the phones, emails, names and organizations of all contacts.
     */
    public static Cursor queryContactData() {
        // These four MIME types fill the four placeholders of the selection below, so their count
        // must match the number of question marks. Adding a kind means adding both a type and a
        // placeholder.
        String[] mimeTypes = {Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                StructuredName.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE};
        String selection = Data.MIMETYPE + " IN (?, ?, ?, ?)";
        // A null projection fetches every column, because each kind keeps its fields in different
        // columns read by DeviceContactDataReader. Unlike queryContacts, a null result is returned
        // as is, so callers must check for it.
        return resolver().query(Data.CONTENT_URI, null, selection, mimeTypes, null);
    }

    /**
     * Looked up on every call rather than cached, so it always uses the current application
     * context.
     */
    private static ContentResolver resolver() {
        return Kandy.getApplicationContext().getContentResolver();
    }

    /**
     * Reads a row of the contacts table.
     */
    public static class DeviceContactReader {

        /**
         * Public so that queryContacts and other code working on the contacts table use the same
         * URI.
         */
        public static final Uri DEVICE_CONTACTS_URI = Contacts.CONTENT_URI;

        /**
         * CursorUtils reads by column name, so the cursor must include this column, as the
         * projection of queryContacts does.
         */
        public static long readContactId(Cursor cursor) {
            return CursorUtils.getLong(cursor, Contacts._ID);
        }

        public static String readDisplayName(Cursor cursor) {
            return CursorUtils.getString(cursor, Contacts.DISPLAY_NAME);
        }
    }

    /**
     * Reads a data row: its contact, its kind (MIME type) and the fields of each kind.
     */
    public static class DeviceContactDataReader {

        /**
         * A data row carries the id of its contact, the same value
         * DeviceContactReader.readContactId returns for that contact, so rows can be grouped per
         * contact.
         */
        public static long readContactId(Cursor cursor) {
            return CursorUtils.getLong(cursor, Data.CONTACT_ID);
        }

        public static String readMimeType(Cursor cursor) {
            return CursorUtils.getString(cursor, Data.MIMETYPE);
        }

        /**
         * Constant-first equals makes each of these checks return false for a null MIME type
         * instead of throwing.
         */
        public static boolean isPhoneMime(String mime) {
            return Phone.CONTENT_ITEM_TYPE.equals(mime);
        }

        public static boolean isEmailMime(String mime) {
            return Email.CONTENT_ITEM_TYPE.equals(mime);
        }

        public static boolean isNameMime(String mime) {
            return StructuredName.CONTENT_ITEM_TYPE.equals(mime);
        }

        public static boolean isOrganizationMime(String mime) {
            return Organization.CONTENT_ITEM_TYPE.equals(mime);
        }

        /**
         * Each field reader only makes sense on a row whose MIME type passed the matching check.
         * The kinds share the provider's generic data columns, so on a row of another kind a
         * reader returns that kind's value.
         */
        public static String readPhoneNumber(Cursor cursor) {
            return CursorUtils.getString(cursor, Phone.NUMBER);
        }

        /**
         * Maps Android phone type codes to KandyContactRecordType. Codes with no case here, such
         * as a custom type, fall through to UNKNOWN.
         */
        public static KandyContactRecordType readPhoneType(Cursor cursor) {
            switch (CursorUtils.getInt(cursor, Phone.TYPE)) {
                case Phone.TYPE_MOBILE:
                    return KandyContactRecordType.MOBILE;
                case Phone.TYPE_WORK:
                    return KandyContactRecordType.WORK;
                case Phone.TYPE_FAX_WORK:
                    return KandyContactRecordType.FAX_WORK;
                case Phone.TYPE_FAX_HOME:
                    return KandyContactRecordType.FAX_HOME;
                case Phone.TYPE_OTHER:
                    return KandyContactRecordType.OTHER;
                case Phone.TYPE_CALLBACK:
                    return KandyContactRecordType.CALLBACK;
                case Phone.TYPE_CAR:
                    return KandyContactRecordType.CAR;
                case Phone.TYPE_WORK_MOBILE:
                    return KandyContactRecordType.WORK_MOBILE;
                case Phone.TYPE_WORK_PAGER:
                    return KandyContactRecordType.WORK_PAGER;
                case Phone.TYPE_HOME:
                    return KandyContactRecordType.HOME;
                default:
                    return KandyContactRecordType.UNKNOWN;
            }
        }

        public static String readEmailAddress(Cursor cursor) {
            return CursorUtils.getString(cursor, Email.ADDRESS);
        }

        /**
         * Only four email codes are mapped, and TYPE_MOBILE becomes MOBILE. Any other code,
         * including a custom type, becomes UNKNOWN.
         */
        public static KandyContactRecordType readEmailType(Cursor cursor) {
            switch (CursorUtils.getInt(cursor, Email.TYPE)) {
                case Email.TYPE_HOME:
                    return KandyContactRecordType.HOME;
                case Email.TYPE_WORK:
                    return KandyContactRecordType.WORK;
                case Email.TYPE_MOBILE:
                    return KandyContactRecordType.MOBILE;
                case Email.TYPE_OTHER:
                    return KandyContactRecordType.OTHER;
                default:
                    return KandyContactRecordType.UNKNOWN;
            }
        }

        /**
         * The three name parts are read separately from the same StructuredName row; joining them
         * is left to the caller.
         */
        public static String readGivenName(Cursor cursor) {
            return CursorUtils.getString(cursor, StructuredName.GIVEN_NAME);
        }

        public static String readFamilyName(Cursor cursor) {
            return CursorUtils.getString(cursor, StructuredName.FAMILY_NAME);
        }

        public static String readMiddleName(Cursor cursor) {
            return CursorUtils.getString(cursor, StructuredName.MIDDLE_NAME);
        }

        /**
         * The four organization readers read from the same Organization row, each returning one of
         * its columns.
         */
        public static String readCompany(Cursor cursor) {
            return CursorUtils.getString(cursor, Organization.COMPANY);
        }

        public static String readTitle(Cursor cursor) {
            return CursorUtils.getString(cursor, Organization.TITLE);
        }

        public static String readDepartment(Cursor cursor) {
            return CursorUtils.getString(cursor, Organization.DEPARTMENT);
        }

        public static String readJobDescription(Cursor cursor) {
            return CursorUtils.getString(cursor, Organization.JOB_DESCRIPTION);
        }
    }
}
