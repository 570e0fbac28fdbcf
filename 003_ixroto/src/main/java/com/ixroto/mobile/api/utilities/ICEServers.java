package com.ixroto.mobile.api.utilities;

import java.util.Collection;
import java.util.HashMap;

/**
 * Holds ICE servers keyed by URL. Adding a URL that is already present replaces the earlier entry
 * and its credentials.
 */
public class ICEServers {

    /**
     * The HashMap which holds all ICEServer objects, using their URL as keys.
     */
    private HashMap<String, ICEServer> iceServerHashMap = new HashMap<String, ICEServer>();

    /**
     * A single ICE server entry.
     */
    public class ICEServer {
        /**
         * The ICEServer's URL.
         */
        private String URL = "";
        /**
         * The ICEServer's username.
         */
        private String Username = "";
        /**
         * The ICEServer's password.
         */
        private String Password = "";

        /**
         * Creates an ICE server entry.
         * @param URL The ICEServer's URL (in format: stun:stun.domain:port or turn:turn.domain:port).
         * @param Username The ICEServer's username.
         * @param Password The ICEServer's password.
         */
        protected ICEServer(String URL, String Username, String Password) {
            this.URL = URL;
            this.Username = Username;
            this.Password = Password;
        }

        /**
         * This method returns the URL of the current ICEServer object.
         * @return the ICE server's URL (in format: stun:stun.domain:port or turn:turn.domain:port).
         */
        public String getUrl() {
            return URL;
        }

        /**
         * This method returns the Username of the current ICEServer object.
         * @return the ICE server's username.
         */
        public String getUsername() {
            return Username;
        }

        /**
         * This method returns the Password of the current ICEServer object.
         * @return the ICE server's password.
         */
        public String getPassword() {
            return Password;
        }

    }

    /**
     * This method adds a new ICE Server to the list of ICE Servers used.
     * @param URL The ICE Server's URL (in format: stun:stun.domain:port or turn:turn.domain:port).
     * @note If URL is null or empty, the method returns with an error.
     */
    public void addICEServer(String URL) throws IllegalArgumentException {
        // Empty credentials are passed on, so this entry passes the null check in the
        // three-argument form.
        addICEServer(URL, "", "");
    }

    /**
     * This method adds a new ICE Server to the list of ICE Servers used.
     * @param URL The ICE Server's URL (in format: stun:stun.domain:port or turn:turn.domain:port).
     * @note If URL is null or empty, the method returns with an error.
     * @param Username The ICE Server's username (can't be null, use empty string instead).
     * @param Password The ICE Server's password (can't be null, use empty string instead).
     */
    public void addICEServer(String URL, String Username, String Password) {
        // Invalid input is logged at ERROR and dropped without an exception, leaving the map
        // unchanged.
        if (URL == null || URL.length() == 0) {
            LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "URL value cannot be null or empty");
            return;
        }

        if (Username == null || Password == null) {
            LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "Username and password cannot be null, use empty string instead");
            return;
        }

        ICEServer newServer = new ICEServer(URL, Username, Password);

        // Keyed by URL, so a second add with the same URL overwrites the first.
        this.iceServerHashMap.put(URL, newServer);
    }

    /**
     * This method returns all ICEServer objects that were added to the ICEServers object.
     * @return A Collection of ICEServer objects, that were added to this object.
     */
    public Collection<ICEServer> getIceServers() {
        // Returns the map's live values view, so later adds show up in it. Iteration order follows
        // the HashMap, not the order of adding.
        return iceServerHashMap.values();
    }

}
