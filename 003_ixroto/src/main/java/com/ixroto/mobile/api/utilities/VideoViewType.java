/*
 * Two constants, with no data, that tell the two video views of a call apart.
 */
package com.ixroto.mobile.api.utilities;

/**
 * The video view of a call: the local camera or the remote party.
 */
public enum VideoViewType {
    LOCAL, REMOTE
}
