/*
 * Mutable email entry for a contact: an address paired with a KandyContactRecordType, and both can
 * be replaced after construction. toString prints the address, then the type in brackets, so
 * address x with type WORK gives x [WORK].
 */
package com.ixroto.kandy.api.services.addressbook;

public class KandyEmailContactRecord {

    private KandyContactRecordType mType;
    private String mAddress;
    
    public KandyEmailContactRecord(String email, KandyContactRecordType type) {
     
        mAddress = email;
        mType = type;
    }
    
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }
    
    public KandyContactRecordType getType() {
        return mType;
    }
    
    public void setType(KandyContactRecordType type) {
        mType = type;
    }

    @Override
    public String toString() {
        return mAddress+" ["+mType+"]";
    }
}
