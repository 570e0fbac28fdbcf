package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * Factory class for selection of proper singleton instance of CallService.
 * 
 */
public class CallServiceProvider {

	private static final String TAG = "CallServiceFactory";

	/**
	 * Factory method for creation of proper instance of CallService in regards of login type.
	 * If login type is {@link com.ixroto.mobile.api.utilities.Constants.LoginType#REGULAR_ANONYMOUS REGULAR_ANONYMOUS} or {@link com.ixroto.mobile.api.utilities.Constants.LoginType#TOKEN_BASED_ANONYMOUS TOKEN_BASED_ANONYMOUS} it will return CallMeService instance.
	 * If login type is NORMAL or KANDY it will return CallService instance, otherwise null.
	 *
	 * @return proper CallServiceBase instance
	 */
	public static CallServiceBase createCallService() {

		// The login type is read on every call, so the returned singleton follows whatever
		// Config.loginType holds at that moment.
		if (Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS) {
			return CallMeService.getInstance();
		} else if (Config.loginType == Constants.LoginType.NORMAL || Config.loginType == Constants.LoginType.KANDY) {
			return CallService.getInstance();
		} else {
			// Any other value, including a null login type, ends here, and the caller gets null
			// and must check for it.
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unsupported LoginType");
			return null;
		}
	}
}
