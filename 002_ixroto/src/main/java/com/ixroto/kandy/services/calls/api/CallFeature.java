/*
 * Empty marker interface with no methods.
 */
package com.ixroto.kandy.services.calls.api;

public interface CallFeature {
}
