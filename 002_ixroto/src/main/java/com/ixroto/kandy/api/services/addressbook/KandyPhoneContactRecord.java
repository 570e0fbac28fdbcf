/*
 * Mutable phone entry for a contact: a number string and a KandyContactRecordType, and both can be
 * replaced through setters. toString prints the number, then the type in brackets, so number 123
 * with type MOBILE gives 123 [MOBILE].
 */
package com.ixroto.kandy.api.services.addressbook;

public class KandyPhoneContactRecord {

	private KandyContactRecordType mType;
    private String mNumber;
    
    public KandyPhoneContactRecord(String number, KandyContactRecordType type) {
        mNumber = number;
        mType = type;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }
    
    public KandyContactRecordType getType() {
        return mType;
    }

    public void setType(KandyContactRecordType type) {
        mType = type;
    }

    
    @Override
    public String toString() {
        return mNumber+" ["+mType+"]";
    }
}
