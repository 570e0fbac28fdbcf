package com.ixroto.kandy.internal.services.provisioning;

import com.ixroto.kandy.internal.services.auth.api.AuthProvider;

/**
 * Base of the provisioning services a provider hands out.
 */
public abstract class AbstractProvisioningService implements AuthProvider {
}
