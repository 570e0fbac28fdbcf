package com.ixroto.kandy.api.services.calls.statistics;

import java.util.Map;

/**
 * The RTP statistics of a call, as the media engine last reported them.
 */
public interface IKandyCallStatistics {

    /**
     * @return the values of each report (audio or video, sent or received), by report id
     */
    Map<String, Map<String, String>> getReports();
}
