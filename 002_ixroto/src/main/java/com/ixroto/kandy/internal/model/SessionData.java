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


    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }


    public DomainInfo getDomain() {
        return domain;
    }

    public void setDomain(DomainInfo domain) {
        this.domain = domain;
    }

    /**
     * The interface getters return the same objects as getDomain and getUser, not copies.
     */
    @Override
    public IKandyDomain getKandyDomain() {
        return getDomain();
    }

    @Override
    public IKandyUser getKandyUser() {
        return getUser();
    }


}
