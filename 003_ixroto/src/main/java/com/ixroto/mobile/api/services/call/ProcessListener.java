package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * The interface Process listener.
 */
public interface ProcessListener {

    /**
	 * On Process Completion :
	 * perform operation on success of the process completion.
	 *  
	 */
    void onSuccess();

    /**
	 * On Process Failure :
	 * perform operation on failure of the process completion.
	 *  
	 */
    void onFailed(MobileError error);

}
