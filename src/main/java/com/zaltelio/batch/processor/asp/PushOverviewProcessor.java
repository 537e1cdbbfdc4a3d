/*
 * Enriches a push overview item in place with differences from last month's rates and, when an OS
 * target-count query is set, zeroes the per-OS target counts. process builds the positional query
 * arguments once through getArgs, which subclasses override, and passes them to both steps. The
 * item is always returned, never filtered.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.domain.asp.PushOverview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class PushOverviewProcessor implements ItemProcessor<PushOverview, PushOverview> {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private String selectOSTargetCntQuery;
    private String selectLastMonthPushRateQuery;

    @Override
    public PushOverview process(PushOverview item) throws Exception {

        Object[] args = getArgs(item);

        // Runs only when the query string was injected and is not empty; the step itself never
        // runs that query.
        if (!StringUtils.isEmpty(selectOSTargetCntQuery)) {
            item = setOSTargetCnt(item, args);
        }

        item = setCompareWithLastMonthRate(item, args);

        return item;
    }

    private PushOverview setOSTargetCnt(PushOverview item, Object[] args) {

        // OS별 대상 건수는 0으로 설정
        item.setTargetAndroidCnt(0L);
        item.setTargetIosCnt(0L);
        return item;
    }

    private PushOverview setCompareWithLastMonthRate(PushOverview item, Object[] args) {


        float lastSuccessRate = 0;
        float lastFailRate = 0;
        float lastReadRate = 0;

        // queryForMap throws EmptyResultDataAccessException when no row exists. Catching it leaves
        // all three previous rates at 0, so each difference equals the current rate.
        // MapUtils.getFloat likewise gives 0 for a missing or null column.
        try{
            Map<String, Object> lastMonthPushRate = jdbcTemplate.queryForMap(selectLastMonthPushRateQuery, args);
            lastSuccessRate = MapUtils.getFloat(lastMonthPushRate, "LAST_SUCCESS_RATE", 0F);
            lastFailRate = MapUtils.getFloat(lastMonthPushRate, "LAST_FAIL_RATE", 0F);
            lastReadRate = MapUtils.getFloat(lastMonthPushRate, "LAST_READ_RATE", 0F);
        }catch(EmptyResultDataAccessException e){
        }

        // 전월대비 비율 항목 추가
        item.setCompareLastSuccessRate(item.getSuccessRate() - lastSuccessRate);
        // Each difference is current minus previous: a success rate of 92.5 against last month's
        // 90 stores 2.5, and a drop stores a negative value.
        item.setCompareLastFailRate(item.getFailRate() - lastFailRate);
        item.setCompareLastReadRate(item.getReadRate() - lastReadRate);

        return item;
    }

    /**
     * Arguments are the group id, then the send type unless it equals "ALL" ignoring case, so the
     * queries must have one or two placeholders to match; a null send type is still added.
     */
    protected Object[] getArgs(PushOverview item) {
        List<Object> args = new ArrayList<Object>();
        args.add(Integer.valueOf(item.getGrpId()));
        if (!"ALL".equalsIgnoreCase(item.getSendType())) {
            args.add(item.getSendType());
        }

        return args.toArray();
    }

    public void setSelectOSTargetCntQuery(String selectOSTargetCntQuery) {
        this.selectOSTargetCntQuery = selectOSTargetCntQuery;
    }

    public void setSelectLastMonthPushRateQuery(String selectLastMonthPushRateQuery) {
        this.selectLastMonthPushRateQuery = selectLastMonthPushRateQuery;
    }
}
