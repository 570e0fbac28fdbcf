/*
 * Identifies a user or group by a URI of the form user@domain, along with its separate username
 * and domain parts and a KandyRecordType that defaults to CONTACT. A record can be built from the
 * two parts, which must be non-empty, or from a full URI that is split at its first @. Equality
 * and hashing use only the URI and the type, so two records with the same URI but different types
 * are unequal. normalize adds the session domain to a bare name.
 */
package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;

public class KandyRecord implements IKandyRecord {
    private static final String TAG = KandyRecord.class.getSimpleName();

    private String uri;
    private String userName;
    private String domain;
    private KandyRecordType type;

    /**
     * @throws com.ixroto.kandy.api.utils.KandyIllegalArgumentException
     */
    public KandyRecord(String userName, String domain) throws KandyIllegalArgumentException {
        this(userName, domain, KandyRecordType.CONTACT);
    }

    /**
     * @throws com.ixroto.kandy.api.utils.KandyIllegalArgumentException
     */
    public KandyRecord(String userName, String domain, KandyRecordType type) throws KandyIllegalArgumentException {

        if (userName == null || TextUtils.isEmpty(userName)) {
            throw new KandyIllegalArgumentException("Invalid username");
        }

        if (domain == null || TextUtils.isEmpty(domain)) {
            throw new KandyIllegalArgumentException("Invalid user domain");
        }

        this.userName = userName;
        this.domain = domain;
        // The URI is built from the two parts, so user u and domain d give u@d; neither part is
        // checked for an @ of its own.
        this.uri = userName + "@" + domain;
        this.type = type;
    }

    /**
     * @throws com.ixroto.kandy.api.utils.KandyIllegalArgumentException
     */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {
        this(uri, KandyRecordType.CONTACT);
    }

    /**
     * @throws com.ixroto.kandy.api.utils.KandyIllegalArgumentException
     */
    public KandyRecord(String uri, KandyRecordType type) throws KandyIllegalArgumentException {
        // Only requires an @ somewhere in the string, so an empty user or domain, as in @d or u@,
        // passes this check.
        if (uri == null || !uri.contains("@")) {
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }
        this.uri = uri;
        // Splits at the first @, so u@d@e gives user u and domain d@e.
        final int indexOfAt = uri.indexOf("@");
        this.userName = uri.substring(0, indexOfAt);
        this.domain = uri.substring(indexOfAt + 1);
        this.type = type;
    }

    /**
     * Get URI value
     *
     * @return URI value
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return Get Record user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return Get Record domain name
     */
    public String getDomain() {
        return domain;
    }

    public KandyRecordType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "KandyRecord [uri=" + uri + " type=" + type + "]";
    }

    /**
     * Logic to normalize a uri without '@' to 'user@domain' using Kandy Session domain value.
     *
     * @return normalized uri String value.
     */
    public static String normalize(String uri) {

        KandyLog.debug(TAG, "normalize: uri: " + uri);
        String ret = uri;
        // Null stays null, and a URI that already contains an @ is returned unchanged; only bare
        // names get the session domain appended.
        if (ret != null && !ret.contains("@")) {
            String domain = Kandy.getSession().getKandyDomain().getName();
            // When the session has no domain name, the bare name is returned as given.
            if (domain != null) {
                ret = ret + "@" + domain;
                KandyLog.debug(TAG, "normalized: uri: " + ret);
            }
        }
        return ret;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        KandyRecord other = (KandyRecord) obj;

        if (uri == null ? other.uri != null : !uri.equals(other.uri))
            return false;

        if (type != other.type)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, the URI and then the type, so equal records hash alike.
        int result = uri == null ? 0 : uri.hashCode();
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }
}
