/*
 * ALL matches any field; the others restrict the search to one field.
 */
package com.ixroto.kandy.api.services.addressbook;

/**
 * The field a domain directory search matches.
 */
public enum KandyDomainContactFilter {
    ALL,
    FIRST_AND_LAST_NAME,
    PHONE,
    USER_ID
}
