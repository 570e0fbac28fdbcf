package com.ixroto.kandy.internal.modules.registration.settings;

/**
 * The session holder the server's connect answer describes: whether the client keeps its
 * session open through a web socket.
 */
public final class SessionHolder {

    private final boolean enabled;

    public SessionHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
