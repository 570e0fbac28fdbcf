/*
 * Contract for setting the domain secret and host URL, reading the host URL and a report.
 */
package com.ixroto.kandy.api;

public interface IKandyGlobalSettings
{
    void setKandyDomainSecret(String kandyDomainSecret);
    void setKandyHostURL(String kandyHostURL);
    String getKandyHostURL();
    String getReport();
}
