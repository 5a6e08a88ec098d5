/*
 * Pairs the user's point total with the list of past exchange records from the server answer. The
 * list is kept as passed, without copying, so callers must check it for null before iterating.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.IntegralLog;

import java.util.List;

/**
 * The user's points and past exchanges; logs is null when there are none.
 */
public class IntegralLogResponse extends ServerResponse {

    private int points;

    private List<IntegralLog> logs;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<IntegralLog> getLogs() {
        return logs;
    }

    public void setLogs(List<IntegralLog> logs) {
        this.logs = logs;
    }
}
