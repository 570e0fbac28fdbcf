package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the provisioning information of header enhancement.
 */
public abstract class KandyHeaderEnhancementProvisionInfoResponceListener extends KandyBaseResponseListener {
}
