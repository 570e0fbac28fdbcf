/*
 * Holds a registration state fixed at construction and maps it on demand to a connection state.
 */
package com.ixroto.kandy.registration;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.mobile.RegistrationStates;

/**
 * Turns the base layer's registration state into the connection state the SDK reports: registered
 * is connected, unregistered is disconnected, and no state at all is unknown.
 */
public class RegistrationStateConverter {

	private final RegistrationStates registrationState;

	public RegistrationStateConverter(RegistrationStates registrationState) {
		this.registrationState = registrationState;
	}

	public KandyConnectionState toConnectionState() {
		// Checked first, because a switch on a null enum would throw.
		if (registrationState == null) {
			return KandyConnectionState.UNKNOWN;
		}
		// Only REGISTERED gives CONNECTED; UNREGISTERED, or any state added later, falls to
		// DISCONNECTED.
		switch (registrationState) {
			case REGISTERED:
				return KandyConnectionState.CONNECTED;
			default:
				return KandyConnectionState.DISCONNECTED;
		}
	}
}
