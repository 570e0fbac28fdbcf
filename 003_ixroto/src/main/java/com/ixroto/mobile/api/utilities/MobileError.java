/*
 * Holds an error code and message, set directly or copied from a MobileException's code and
 * localized message; equals compares code and message against either another MobileError or a
 * MobileException.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public class MobileError {
    private int errorCode;
    private String errorMessage;
    /**
     * Public, starts at 0, and no shown method sets it.
     */
    public double retryAfter= 0;

    public MobileError(int paramErrorCode, String paramErrorMessage) {
        errorCode = paramErrorCode;
        errorMessage = paramErrorMessage;
    }
    
    public MobileError(MobileException me) {
        this.errorCode = me.getErrorCode();
        this.errorMessage = me.getLocalizedMessage();
    }
    
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
    
    @Override
    public String toString() {
        // Code then message in brackets, e.g. code 4012 with message "timeout" gives
        // [4012][timeout].
        return "[" + errorCode + "][" + errorMessage + "]";
                
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof MobileError) {
            return (this.errorCode == ((MobileError) o).getErrorCode()) && (this.errorMessage.equals(((MobileError) o).getErrorMessage()));
        }
        
        if (o instanceof MobileException) {
            return (this.errorCode == ((MobileException) o).getErrorCode()) && (this.errorMessage.equals(((MobileException) o).getLocalizedMessage()));
        }
        
        return false;
    }
}
