package com.zaltelio.batch.util;

import com.zaltelio.batch.domain.SendRawUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EtiquetteTimeChecker {

    private static final DateFormat etiquetteTimeFormat = new SimpleDateFormat("HHmm");

    public static boolean isEtiquetteTime(SendRawUser sendRawUser) {
        int minTime = sendRawUser.getEtiquetteMinTime();
        int maxTime = sendRawUser.getEtiquetteMaxTime();

        boolean direction = true;

        // When min is greater than max, the window wraps past midnight: the bounds are swapped by
        // XOR and the result is inverted.
        if (minTime > maxTime) {
            minTime ^= maxTime;
            maxTime ^= minTime;
            minTime ^= maxTime;

            direction = false;
        }

        String hhmmStr = etiquetteTimeFormat.format(new Date(System.currentTimeMillis()));

        int hhmm = Integer.parseInt(hhmmStr);

        boolean isInclude = true;

        // Both bounds are exclusive.
        if (hhmm > minTime && hhmm < maxTime) {
            isInclude = true;
        } else {
            isInclude = false;
        }

        // For example, min 2100 and max 0800 become 800 and 2100; at 2300 the inner range misses,
        // so the result is true.
        return !(direction ^ isInclude);
    }

}
