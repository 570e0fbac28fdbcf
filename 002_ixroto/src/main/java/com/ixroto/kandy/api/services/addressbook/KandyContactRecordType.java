/*
 * Kinds of phone and email contact entries, each carrying a fixed integer code from 0 to 10 that
 * getValue returns.
 */
package com.ixroto.kandy.api.services.addressbook;

public enum KandyContactRecordType
{
    UNKNOWN(0),
    MOBILE(1),
    WORK(2),
    FAX_WORK(3),
    FAX_HOME(4),
    OTHER(5),
    CALLBACK(6),
    CAR(7),
    WORK_MOBILE(8),
    WORK_PAGER(9),
    HOME(10);

    private int mValue;

    KandyContactRecordType(int value)
    {
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }
}
