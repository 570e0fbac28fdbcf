package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.internal.json.JsonConvertible;

/**
 * Base of every event exchanged with the server: events are read from and sent as JSON.
 */
public interface KandyEventBase extends JsonConvertible {
}
