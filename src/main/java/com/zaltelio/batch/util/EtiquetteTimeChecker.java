/*
 * Decides whether the current local clock time lies in a user's etiquette window, given as HHmm
 * integers on SendRawUser.
 */
package com.zaltelio.batch.util;

import com.zaltelio.batch.domain.SendRawUser;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class EtiquetteTimeChecker {

    // DateTimeFormatter is immutable, so the batch threads may share it.
    private static final DateTimeFormatter etiquetteTimeFormat = DateTimeFormatter.ofPattern("HHmm");

    public static boolean isEtiquetteTime(SendRawUser sendRawUser) {
        int minTime = sendRawUser.getEtiquetteMinTime();
        int maxTime = sendRawUser.getEtiquetteMaxTime();

        boolean direction = true;

        // A window with min > max wraps past midnight. For example, 2100–0800 is swapped to
        // 800–2100 with direction false, so 2230 returns true and 1200 returns false.
        if (minTime > maxTime) {
            minTime ^= maxTime;
            maxTime ^= minTime;
            minTime ^= maxTime;

            direction = false;
        }

        String hhmmStr = etiquetteTimeFormat.format(LocalTime.now());

        int hhmm = Integer.parseInt(hhmmStr);

        boolean isInclude = true;

        // Bounds are strict, so a plain window excludes its endpoints while a wrapped one includes
        // them. If min equals max, the method always returns false.
        if (hhmm > minTime && hhmm < maxTime) {
            isInclude = true;
        } else {
            isInclude = false;
        }

        return !(direction ^ isInclude);
    }

}
