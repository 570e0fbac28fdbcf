/*
 * Lists the provider kinds as plain constants, with no values or behavior of their own.
 */
package com.ixroto.kandy.providers;

/**
 * The service providers KandyManager can hand out. KANDY serves over the REST API, SPIDER over the
 * base layer, ROUTE passes each request on to one of those two. FRING is not supported.
 */
public enum ProviderType {
    KANDY,
    ROUTE,
    SPIDER,
    FRING
}
