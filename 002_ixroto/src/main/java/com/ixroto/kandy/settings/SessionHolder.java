package com.ixroto.kandy.settings;

/**
 * The session holder that AccessSettings keeps: how the server's connect answer (001's, which no
 * request of this library gets) had the client keep its session open.
 */
public final class SessionHolder {
}
