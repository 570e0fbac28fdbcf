/*
 * Holds an integer code and a message describing a failure. It is built either from explicit
 * values or by copying a MobileException's code and localized message, so both error forms can be
 * compared and printed the same way.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * This class represents the error information for all APIs in the SDK.
 * 
 *
 */
public class MobileError {
	
	/** Holds the error code representing the failure. */
	private int errorCode;
	
	/** Holds the error message describing the failure. */
	private String errorMessage;
	
	public MobileError(int errorCode, String errorMessage) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public MobileError(MobileException exception){
		super();
		this.errorCode = exception.getErrorCode();
		this.errorMessage = exception.getLocalizedMessage();
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * A code of 3 with message "bad" prints as "[3][bad]".
	 */
	public String toString(){
		return "["+errorCode+"]"+"["+errorMessage+"]";
	}
	
	@Override 
	public boolean equals(Object object)
    {
        boolean sameSame = false;

        // Equality also holds against a MobileException with the same code and localized message;
        // any other type, including null, gives false.
        if (object instanceof MobileError)
        {
            sameSame = this.errorCode == ((MobileError)object).getErrorCode() && this.errorMessage.equals(((MobileError)object).getErrorMessage());
        }else if (object instanceof MobileException)
        {
        	sameSame = this.errorCode == ((MobileException)object).getErrorCode() && this.errorMessage.equals(((MobileException)object).getLocalizedMessage());
        }

        return sameSame;
    }
}
