/*
 * ALL keeps every contact; the others keep only contacts having that field.
 */
package com.ixroto.kandy.api.services.addressbook;

/**
 * Filters of the device contacts.
 */
public enum KandyDeviceContactsFilter {
    ALL,
    HAS_PHONE_NUMBER,
    HAS_EMAIL_ADDRESS
}
