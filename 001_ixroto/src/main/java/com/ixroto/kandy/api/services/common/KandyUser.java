/*
 * Holds the signed-in user's credentials, device IDs and contact details. Most fields are plain
 * in-memory values set and read through accessors. The user API key and secret are also written to
 * LocalStorage when set, and read back from it when the in-memory copy is empty. The native device
 * ID is never stored here and is fetched from DeviceInfoManager on each call.
 */
package com.ixroto.kandy.api.services.common;

import android.text.TextUtils;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.device.info.DeviceInfoManager;
import com.ixroto.kandy.internal.storage.LocalStorage;

public class KandyUser implements IKandyUser {

	private static final String TAG = KandyUser.class.getSimpleName();
	
	/**
	 * accessToken, userApiKey and userApiSecret are not part of IKandyUser, so code that holds
	 * only the interface cannot reach them.
	 */
	private String accessToken;
	private String userApiKey;
	private String userApiSecret;
	private String kandyDeviceId;
	private String userId;
	private String user;
	private String password;
	private String pushGCMRegistrationId;
  private String mPhoneNumber;
  private String mVirtualPhoneNumber;
  private String mCountryCode;
  private String mFirstName;
  private String mLastName;
  private String mEmail;

	/**
	 * @return the user access token
	 */
	public String getAccessToken() {
		return accessToken;
	}

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

  /**
   * Returns the in-memory key when it is non-empty. Otherwise it reads "user_api_key" from
   * LocalStorage, passing the in-memory value (null or empty) as the default, so an empty store
   * gives that same value back.
   */
  public String getUserApiKey() {
        String returnVal;

        if(!TextUtils.isEmpty(userApiKey)) {
            KandyLog.d(TAG, "getUserApiKey: from cache");
            returnVal = userApiKey;
        } else {
            KandyLog.d(TAG, "getUserApiKey: from SP");
            returnVal = LocalStorage.getInstance().getString("user_api_key", userApiKey);
        }
        return returnVal;
    }

    /**
     * Only a non-empty key is written to storage. Clearing with null or "" blanks the field but
     * leaves the stored key. For example, setUserApiKey("k1") followed by setUserApiKey(null)
     * still makes getUserApiKey() return "k1".
     */
    public void setUserApiKey(String userApiKey) {
        this.userApiKey = userApiKey;

        if(!TextUtils.isEmpty(userApiKey)) {
            KandyLog.d(TAG, "setUserApiKey: userApiKey: " + userApiKey);
            LocalStorage.getInstance().putString("user_api_key", userApiKey);
        }
    }

    /**
     * Same cache-then-LocalStorage lookup as getUserApiKey, under the "user_api_secret" key.
     */
    public String getUserApiSecret() {
        String returnVal;

        if(!TextUtils.isEmpty(userApiSecret)) {
            KandyLog.d(TAG, "getUserApiSecret: from cache");
            returnVal = userApiSecret;
        } else {
            KandyLog.d(TAG, "getUserApiSecret: from SP");
            returnVal = LocalStorage.getInstance().getString("user_api_secret", userApiSecret);
        }
        return returnVal;
    }

    /**
     * As with the key, null or empty clears only the field; the stored secret survives and
     * getUserApiSecret still returns it. The log line prints a placeholder rather than the value.
     */
    public void setUserApiSecret(String userApiSecret) {
        this.userApiSecret = userApiSecret;

        if(!TextUtils.isEmpty(userApiSecret)) {
            KandyLog.d(TAG, "setUserApiSecret: userApiSecret: [set]");
            LocalStorage.getInstance().putString("user_api_secret", userApiSecret);
        }
    }
	
	public String getKandyDeviceId() {
		return kandyDeviceId;
	}

	/**
	 * Alias of getKandyDeviceId, not of the native device ID.
	 */
	public String getDeviceId() {
		return getKandyDeviceId();
	}
	
	public void setKandyDeviceId(String kandyDeviceId) {
		this.kandyDeviceId = kandyDeviceId;
	}
	
	/**
	 * Read from DeviceInfoManager on every call, so it follows that manager's current device info
	 * and cannot be set on this object.
	 */
	public String getNativeDeviceId() {
		return DeviceInfoManager.getInstance().getDeviceInfo().getNativeDeviceId();
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * A null id is logged and ignored, so any earlier id is kept; an empty string is accepted.
	 */
	public void setUserId(String userId) {
		if(userId != null) {
			KandyLog.d(TAG, "setUserId: new user id: " + userId);
			this.userId = userId;
		} else {
			KandyLog.e(TAG, "setUserId: new user id: NULL");
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

    public String getPushGCMRegistrationId() {
        return pushGCMRegistrationId;
    }

    public void setPushGCMRegistrationId(String pushGCMRegistrationId) {
        this.pushGCMRegistrationId = pushGCMRegistrationId;
    }

  public void setPhoneNumber(String phoneNumber) {
    mPhoneNumber = phoneNumber;
  }

  public void setCountryCode(String countryCode) {
    mCountryCode = countryCode;
  }

  public void setFirstName(String firstName) {
    mFirstName = firstName;
  }

  public void setLastName(String lastName) {
    mLastName = lastName;
  }

  public void setEmail(String email) {
    mEmail = email;
  }

  public void setVirtualPhoneNumber(String virtualPhoneNumber) {
    mVirtualPhoneNumber = virtualPhoneNumber;
  }

  public String getPhoneNumber() {
    return mPhoneNumber;
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public String getFirstName() {
    return mFirstName;
  }

  public String getLastName() {
    return mLastName;
  }

  public String getEmail() {
    return mEmail;
  }

  public String getVirtualPhoneNumber() {
        return mVirtualPhoneNumber;
  }


  /**
   * Writes every field as "name: value", with the literal text null for unset ones, including the
   * password, API secret and access token.
   */
  @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KandyUser [");
		sb.append("accessToken: ");
		sb.append( (accessToken != null) ? accessToken : "null");
        sb.append(" userApiKey: ");
        sb.append((userApiKey != null) ? userApiKey : "null");
        sb.append(" userApiSecret: ");
        sb.append((userApiSecret != null) ? userApiSecret : "null");
		sb.append(" kandyDeviceId: ");
		sb.append( (kandyDeviceId != null) ? kandyDeviceId : "null");
		sb.append(" userId: ");
		sb.append( (userId != null) ? userId : "null");
		sb.append(" user: ");
		sb.append( (user != null) ? user : "null");
		sb.append(" password: ");
		sb.append( (password != null) ? password : "null");
        sb.append(" pushGCMRegistrationId: ");
        sb.append( (pushGCMRegistrationId != null) ? pushGCMRegistrationId : "null");
    sb.append(" mPhoneNumber: ");
    sb.append( (mPhoneNumber != null) ? mPhoneNumber : "null");
    sb.append(" mVirtualPhoneNumber: ");
    sb.append( (mVirtualPhoneNumber != null) ? mVirtualPhoneNumber : "null");
    sb.append(" mCountryCode: ");
    sb.append( (mCountryCode != null) ? mCountryCode : "null");
    sb.append(" mFirstName: ");
    sb.append( (mFirstName != null) ? mFirstName : "null");
    sb.append(" mLastName: ");
    sb.append( (mLastName != null) ? mLastName : "null");
    sb.append(" mPhoneNumber: ");
    sb.append( (mPhoneNumber != null) ? mPhoneNumber : "null");
    sb.append(" mEmail: ");
    sb.append( (mEmail != null) ? mEmail : "null");
		sb.append("]");
		
		return sb.toString();
	}

}
