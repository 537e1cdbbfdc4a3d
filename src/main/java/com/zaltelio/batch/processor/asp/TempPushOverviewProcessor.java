/*
 * Variant of the push overview processor whose query arguments gain a third value: the item's
 * workday with "01" appended.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.domain.asp.PushOverview;

import java.util.ArrayList;
import java.util.List;

public class TempPushOverviewProcessor extends PushOverviewProcessor {

    @Override
    protected Object[] getArgs(PushOverview item) {
        List<Object> args = new ArrayList<Object>();
        args.add(Integer.valueOf(item.getGrpId()));
        if (!"ALL".equalsIgnoreCase(item.getSendType())) {
            args.add(item.getSendType());
        }
        // For a workday of "201503" this binds "20150301" after the group id and any send type.
        args.add(new StringBuilder().append(item.getWorkday()).append("01").toString());

        return args.toArray();
    }
}
