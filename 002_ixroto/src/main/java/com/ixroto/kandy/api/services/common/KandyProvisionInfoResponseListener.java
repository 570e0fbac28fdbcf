package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the provisioning information.
 */
public abstract class KandyProvisionInfoResponseListener extends KandyBaseResponseListener {
}
