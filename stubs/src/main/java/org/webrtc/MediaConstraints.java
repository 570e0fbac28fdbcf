/*
 * Stand-in for the WebRTC media engine's org.webrtc.MediaConstraints (the engine can't run here):
 * key-value constraints, mandatory and optional, that the stand-in's factory and peer connection
 * read (DtlsSrtpKeyAgreement, OfferToReceiveAudio, OfferToReceiveVideo, IceRestart).
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    /**
     * Unlike the library's KeyValuePair, this stub defines no equals or hashCode, so two pairs
     * with equal key and value are different objects to lists and maps.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /**
     * The value of the key, mandatory before optional, or null when neither holds it.
     */
    String get(String key) {
        for (List<KeyValuePair> pairs : List.of(mandatory, optional)) {
            for (KeyValuePair pair : pairs) {
                if (pair.getKey().equals(key)) {
                    return pair.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
