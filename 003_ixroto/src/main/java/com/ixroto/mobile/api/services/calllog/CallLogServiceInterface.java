package com.ixroto.mobile.api.services.calllog;

/**
 * Interface for the call log service, which ServiceProvider hands out.
 */
public interface CallLogServiceInterface {
}
