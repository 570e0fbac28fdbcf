package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.services.common.IKandyDomain;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.IKandyUser;

/**
 * Both parts start as empty objects, so the getters return null only after a setter was given
 * null.
 */
public class SessionData implements IKandySession {
    private static final String TAG = SessionData.class.getSimpleName();

    private UserInfo user = new UserInfo();
    private DomainInfo domain = new DomainInfo();


    public UserInfo getUserInfo() {
        return user;
    }

    public void setUserInfo(UserInfo user) {
        this.user = user;
    }

    /**
     * @return the user, as getUserInfo (001's name)
     */
    public UserInfo getUser() {
        return getUserInfo();
    }


    public DomainInfo getDomainInfo() {
        return domain;
    }

    public void setDomainInfo(DomainInfo domain) {
        this.domain = domain;
    }

    /**
     * @return the user, which holds the user's access token and device id
     */
    public UserInfo getUserCredentials() {
        return getUserInfo();
    }

    /**
     * @return the domain, which holds the domain's access token
     */
    public DomainInfo getDomainCredentials() {
        return getDomainInfo();
    }

    /**
     * @return the domain, as getDomainInfo (001's name)
     */
    public DomainInfo getDomain() {
        return getDomainInfo();
    }

    /**
     * The interface getters return the same objects as getDomainInfo and getUserInfo, not copies.
     */
    @Override
    public IKandyDomain getKandyDomain() {
        return getDomainInfo();
    }

    @Override
    public IKandyUser getKandyUser() {
        return getUserInfo();
    }

    /**
     * The API server's answers carry no time of their own, so its clock is taken to be the
     * device's.
     */
    @Override
    public long getUTCTimestampCorrection() {
        return 0;
    }


}
