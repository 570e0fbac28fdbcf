package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for submitting provisioning data.
 */
public abstract class KandyProvisionDataResponseListener extends KandyBaseResponseListener {
}
