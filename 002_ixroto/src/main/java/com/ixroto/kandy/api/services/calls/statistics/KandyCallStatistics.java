/*
 * Keeps one values map per report id, in insertion order. init builds an instance from a first
 * batch, update merges later batches, and getReports returns a copy of the outer map. Both run
 * under the same lock, so a caller never sees a half-applied batch.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.mobile.impl.services.call.CallStatistic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the media engine's statistics reports of a call: a later report of the same id
 * replaces the earlier one.
 */
public class KandyCallStatistics implements IKandyCallStatistics {

    private final Map<String, Map<String, String>> reports = new LinkedHashMap<String, Map<String, String>>();

    public static KandyCallStatistics init(CallStatistic[] callStatistics) {
        KandyCallStatistics statistics = new KandyCallStatistics();
        statistics.update(callStatistics);
        return statistics;
    }

    public synchronized void update(CallStatistic[] callStatistics) {
        for (CallStatistic statistic : callStatistics) {
            // Replacing an existing id keeps that id's first position in the LinkedHashMap order,
            // so report order stays stable across updates.
            reports.put(statistic.getId(), statistic.getValues());
        }
    }

    @Override
    public synchronized Map<String, Map<String, String>> getReports() {
        return new LinkedHashMap<String, Map<String, String>>(reports);
    }
}
