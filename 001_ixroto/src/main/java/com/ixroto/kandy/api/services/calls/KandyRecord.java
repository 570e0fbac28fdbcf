package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;

import java.util.List;

import org.json.JSONArray;

/**
 * <p>
 * The class contains user@domain, used for chat and call
 * operations
 * <p>
 */
public class KandyRecord implements IKandyRecord {

    /** The LOG TAG for this class. */
    private static final String TAG = "KandyRecord";

    private String uri;

    private String userName;

    private String domain;

    private KandyRecordType type;

    // ////////////////// Constructors //////////////////////

    /**
     * Creates a remote record that is associated with a contact. It represents
     * either the phone number or user name or email with the User's integrated
     * server domain.
     * <p>
     * 
     * @param userName : The user name can be phone number, Name, and email.
     *            <b>Mandatory</b>
     * @param domain The domain.
     * @throws KandyIllegalArgumentException if an uri or a domain is invalid.
     * 
     */
    public KandyRecord(String userName, String domain)
            throws KandyIllegalArgumentException {

        this(userName, domain, KandyRecordType.CONTACT);

    }

    /**
     * Creates a remote record that is associated with a contact. It represents
     * either the phone number or user name or email with the User's integrated
     * server domain.
     * <p>
     * 
     * @param userName : The user name can be phone number, Name, and email.
     *            <b>Mandatory</b>
     * @param domain The domain.
     * @param type the {@link KandyRecordType}.
     * @throws KandyIllegalArgumentException if an uri or a domain is invalid.
     * 
     */
    public KandyRecord(String userName, String domain, KandyRecordType type)
            throws KandyIllegalArgumentException {

        // Only a null user name is rejected; an empty one passes. For example ("", "d.com") gives
        // uri "@d.com". The domain, however, must be non-empty.
        if (userName == null) {
            throw new KandyIllegalArgumentException("Invalid username");
        }

        if (domain == null || TextUtils.isEmpty(domain)) {
            throw new KandyIllegalArgumentException("Invalid user domain");
        }

        // adding domain
        this.userName = userName;
        this.domain = domain;
        this.uri = userName + "@" + domain;
        this.type = type;
    }

    /**
     * Creates a remote record that is associated with a contact. It represents
     * either the phone number or user name or email.
     * <p>
     * 
     * @param uri : the Uri. <b>Mandatory</b>
     * @throws KandyIllegalArgumentException if an uri or a domain is invalid.
     * 
     */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {

        this(uri, KandyRecordType.CONTACT);
    }

    /**
     * Creates a remote record that is associated with a contact. It represents
     * either the phone number or user name or email.
     * <p>
     * 
     * @param uri The Uri. <b>Mandatory</b>
     * @param type the {@link KandyRecordType}
     * @throws KandyIllegalArgumentException if an uri or a domain is invalid.
     * 
     */
    public KandyRecord(String uri, KandyRecordType type)
            throws KandyIllegalArgumentException {

        KandyLog.d(TAG, "KandyRecord: uri: " + uri);

        if (uri == null || !uri.contains("@")) {
            throw new KandyIllegalArgumentException(
                    "The uri must be in form of user@domain");
        }
        this.uri = uri;

        // split drops trailing empty parts. So "u@" gives one element and domain "". "@d" gives an
        // empty userName. "a@b@c" gives domain "b", while uri keeps the whole string.
        String[] values = uri.split("@");

        // Only reached when every part is empty, for example "@" or "@@". These give a zero-length
        // array.
        if (values.length == 0) {
            throw new KandyIllegalArgumentException(
                    "The uri must be in form of user@domain");
        }
        this.userName = values[0];
        if (values.length > 1) {
            this.domain = values[1];
        } else {
            KandyLog.d(TAG, "KandyRecord: no domain in KandyRecord uri");
            // Only this constructor allows an empty domain; the (userName, domain) constructor
            // rejects it.
            this.domain = "";
        }
        this.type = type;
    }

    // /////////////// Getters and Setters ////////////////////////
    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public KandyRecordType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "KandyRecord [uri= " + uri + " type= " + type + " userName= "
                + userName + " domain= " + domain + "]";
    }

    /**
     * @param uri The uri to normalize; a uri without a domain gets the session's domain.
     * @return The normalized uri in the form: "user@domain".
     * 
     */
    public static String normalize(String uri) {

        KandyLog.d(TAG, "normalize: uri: " + uri);
        String tmpUri = uri;
        if (tmpUri != null) {

            if (!tmpUri.contains("@")) {
                // A uri with no '@' gets the session's domain appended. A null uri is returned
                // unchanged, and so is any uri when the session domain is null.
                String domain = Kandy.getSession().getKandyDomain().getName();
                if (domain != null) {
                    tmpUri += "@" + domain;
                    KandyLog.d(TAG, "normalized: uri: " + tmpUri);
                }
            }
        }

        return tmpUri;
    }

    /**
     * Equality uses only uri and type. userName and domain are ignored, so removeLeadingPrefix
     * does not change equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final KandyRecord other = (KandyRecord) obj;
        if (uri == null) {
            if (other.uri != null)
                return false;
        } else if (!uri.equals(other.uri))
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the uri only, which matches equals. Records with the same uri but different types
        // share a hash.
        return uri.hashCode();
    }

    /**
     * To convert a list of KandyRecord to json array of URIs
     * 
     * @param from list of KandyRecord to be converted
     * @return the converted JSON array of URIs
     */
    public static JSONArray toJSONArray(List<KandyRecord> from) {
        JSONArray result = new JSONArray();
        // A null list gives an empty array. Null elements and elements with an empty uri are
        // skipped.
        if (from == null) {
            return result;
        }

        for (KandyRecord element : from) {
            if (element == null) {
                continue;
            }
            if (!TextUtils.isEmpty(element.getUri())) {
                result.put(element.getUri());
            }
        }
        return result;
    }

    public KandyRecord removeLeadingPrefix() {
        // Removes one leading '+' only when the name is longer than 2 characters: "+12" becomes
        // "12", "+1" is unchanged. The uri is not rebuilt and keeps the '+'. This changes this
        // instance and returns it.
        if (userName != null && userName.length() > 2 && userName.startsWith("+")) {
            userName = userName.substring(1);
        }
        return this;
    }

}
