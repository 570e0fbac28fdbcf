/*
 * Asks the Kandy host for country and area-code information through the singleton. A GET to the
 * country-codes path uses the domain API key and, when the device reports one, the mobile country
 * code. The parsed IKandyAreaCode is logged and forwarded to the caller's listener.
 */
package com.ixroto.kandy.services.impl;

import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.internal.services.location.AbstractLocationService;
import com.ixroto.kandy.internal.services.location.response.CountryCodeResponseHandler;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.telephony.TelephonyInfo;
import com.ixroto.kandy.util.KandyLog;

public class CountryCodeService extends AbstractLocationService {

    private static final String TAG = CountryCodeService.class.getSimpleName();
    private static CountryCodeService instance = null;
    
    private static final String COUNTRY_CODES_URL = KandyConfig.version + "/domains/countrycodes";
    
    private CountryCodeService() {
    	KandyLog.debug(TAG,"initialize " + TAG);
    }
    
    /**
     * Lazily created under synchronization, so every caller shares one instance.
     */
    public static synchronized CountryCodeService getInstance() {
		if (instance == null) {
			instance = new CountryCodeService();
		}
        return instance;
    }

	public void getCountryCode(final KandyCountryInfoResponseListener listener) {

		KandyLog.debug(TAG, "getCountryCode: listener: " + listener);

		// Uses the domain API key, not a user token, so this call does not need a logged-in user.
		// Only null is rejected; an empty key is still sent.
		String accessToken = KandyManager.getInstance().getConnectionManager().getDomainInfo().getApiKey();
		if (accessToken == null) {
			KandyLog.error(TAG, "getCountryCode:  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}

		QueryParams params = AccessTokens.buildKeyParams(accessToken);
		// MCC is added only when telephony reports one; otherwise the server receives just the key
		// parameters.
		String mcc = TelephonyInfo.getInstance().getMCC();
		if (mcc != null) {
			params.add("MCC", mcc);
		}

		// CountryCodeResponseHandler parses the reply. The inner listener logs it and forwards to
		// the caller, whose listener may be null.
		HttpRequestExecutor.getAsync(getHostUrl(), COUNTRY_CODES_URL, params, null,
				new CountryCodeResponseHandler(new KandyCountryInfoResponseListener() {

					@Override
					public void onRequestFailed(int responseCode, String err) {
						KandyLog.error(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
						if (listener != null)
							listener.onRequestFailed(responseCode, err);
					}

					@Override
					public void onRequestSuccess(IKandyAreaCode response) {
						KandyLog.debug(TAG, "onRequestSuccess: response: " + response);
						if (listener != null) {
							listener.onRequestSuccess(response);
						}
					}

				}));
	}

    public String getHostUrl() {
    	return KandySettings.getInstance().getKandyHostURL();
    }
}
