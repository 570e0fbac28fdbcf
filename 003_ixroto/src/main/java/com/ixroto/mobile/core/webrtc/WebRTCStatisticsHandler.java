/*
 * Callback that receives an array of WebRTC StatsReport objects when statistics arrive.
 */
package com.ixroto.mobile.core.webrtc;

import org.webrtc.StatsReport;

public interface WebRTCStatisticsHandler
{
    void onReportReceived(StatsReport[] statsReports);
}
