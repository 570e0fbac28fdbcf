/*
 * A value of this type picks one of a call's two views, LOCAL or REMOTE.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * The two video views of a call: the own camera's and the other party's.
 */
public enum KandyVideoViewType {
    LOCAL, REMOTE
}
