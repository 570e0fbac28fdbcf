/*
 * Its single callback receives each update as an IKandyCallStatistics keyed by report id.
 */
package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;

/**
 * Receives a call's RTP statistics each time the media engine reports them.
 */
public interface KandyCallRTPStatisticsListener {

    void onKandyCallRTPStatisticsReceived(IKandyCallStatistics statistics);
}
