package com.ixroto.kandy.api.services.location;

/**
 * The country the device is in.
 */
public interface IKandyAreaCode {

    /**
     * @return the country calling code, e.g. "1"
     */
    String getCountryCode();

    /**
     * @return the ISO 3166 country code, e.g. "US"
     */
    String getCountryNameShort();

    /**
     * @return the country's name
     */
    String getCountryName();
}
