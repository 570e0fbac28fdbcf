/*
 * A single callback that takes an array of CallStatistic entries gathered for a call.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.impl.services.call.CallStatistic;

/**
 * Receives the RTP statistics that getRTPStatistics gathered for a call, one entry per report.
 */
public interface RTPStatisticsHandler {

    void onReportReceived(CallStatistic[] statistics);
}
