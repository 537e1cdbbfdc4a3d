/*
 * Turns one group's push summary item into a list of yearly, monthly and daily overview rows by
 * running two injected SQL queries at each of the three period sizes. process replaces any missing
 * last year, month or day with a fixed floor, then calls the three period methods. Those methods
 * share one parameter layout and one row mapper, getPushOverviewNew. Each runs the all-type query
 * first and the per-send-type query second over the same parameters and joins the results, so
 * output order is year, month, day, with all-type rows first inside each. Both query strings must
 * be set through their setters before the first item is processed.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.asp.PushOverviewNew;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

public class PushOverviewNewProcessor implements ItemProcessor<PushOverviewNew, List<PushOverviewNew>> {

    /**
     * Fallback lower bounds used when the item has no last day, month or year; their widths of 8,
     * 6 and 4 digits match the day, month and year periods.
     */
    private static final String DEFAULT_MIN_START_DAY = "20150101";
    private static final String DEFAULT_MIN_START_MONTH = "201501";
    private static final String DEFAULT_MIN_START_YEAR = "2015";

    private static final String CAMP_TYPE = "CAMP";
    private static final String REALTIME_TYPE = "REALTIME";
    private static final String EVENT_TYPE = "EVENT";

    /**
     * Pattern strings bound as query parameters; each period method passes its own pattern three
     * times, alongside the group id and the start value.
     */
    private static final String WHERE_Y = "%Y";
    private static final String WHERE_YM = "%Y%m";
    private static final String WHERE_YMD = "%Y%m%d";

    /**
     * Stored on every mapped row as its dateType, so rows from the three periods can still be told
     * apart after they are merged into one list.
     */
    private static final String YEAR_DATE_TYPE = "Y";
    private static final String MONTH_DATE_TYPE = "M";
    private static final String DAY_DATE_TYPE = "D";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * SQL text injected by setter; the all-type query and the per-send-type query must both take
     * the same five positional parameters.
     */
    private String selectPushOverviewAllType;
    private String selectPushOverviewBySendType;


    @Override
    public List<PushOverviewNew> process(final PushOverviewNew item) throws Exception {

        int grpId = item.getGrpId();

        String lastYear = item.getLastYear();
        String lastMonth = item.getLastMonth();
        String lastDay = item.getLastDay();

        // StringUtils.isEmpty treats both null and "" as missing, so either one falls back to the
        // 2015 floor of the matching width.
        if(StringUtils.isEmpty(lastYear)){
            lastYear = DEFAULT_MIN_START_YEAR;
        }
        if(StringUtils.isEmpty(lastMonth)){
            lastMonth = DEFAULT_MIN_START_MONTH;
        }
        if(StringUtils.isEmpty(lastDay)){
            lastDay = DEFAULT_MIN_START_DAY;
        }


        // 년단위 조회
        List<PushOverviewNew> yearlyOverviewList = getYearlyOverviewList(grpId, lastYear);
        // The periods are queried one after another; a failing query throws out of process, and no
        // partial list is returned.
        List<PushOverviewNew> monthlyOverviewList = getMonthlyOverviewList(grpId, lastMonth);
        List<PushOverviewNew> dailyOverviewList = getDailyOverviewList(grpId, lastDay);


        List<PushOverviewNew> result = new ArrayList<PushOverviewNew>();
        result.addAll(yearlyOverviewList);
        result.addAll(monthlyOverviewList);
        result.addAll(dailyOverviewList);

        // Returning null makes Spring Batch filter the item, so a group with no rows at any period
        // sends nothing to the writer.
        if (CollectionUtils.isEmpty(result)) {
            return null;
        }

        return result;
    }



    private List<PushOverviewNew> getYearlyOverviewList(final int grpId, final String lastYear) {

        final String dateType = YEAR_DATE_TYPE;

        // Parameter order is pattern, group id, pattern, start value, pattern; for group 7 with no
        // stored year this binds "%Y", 7, "%Y", "2015", "%Y".
        Object[] params = {WHERE_Y, grpId, WHERE_Y, lastYear, WHERE_Y} ;

        // The same params array is reused by the second query, so both queries must expect this
        // layout; nothing removes duplicate rows between the two results.
        List<PushOverviewNew> yearAllList = jdbcTemplate.query(selectPushOverviewAllType,
            params, new RowMapper<PushOverviewNew>() {
                @Override
                public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {

                    return getPushOverviewNew(grpId, dateType, rs);
                }
            });



        List<PushOverviewNew> yearSendTypeList = jdbcTemplate.query(selectPushOverviewBySendType,
            params, new RowMapper<PushOverviewNew>() {
                @Override
                public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {

                    return getPushOverviewNew(grpId, dateType, rs);
                }
            });


        List<PushOverviewNew> result = new ArrayList<PushOverviewNew>();
        result.addAll(yearAllList);
        result.addAll(yearSendTypeList);

        return result;
    }

    private List<PushOverviewNew> getMonthlyOverviewList(final int grpId, final String lastMonth) {

        final String dateType = MONTH_DATE_TYPE;

        // Same layout as the yearly call, with the month pattern; with no stored last month it
        // binds "%Y%m", grpId, "%Y%m", "201501", "%Y%m".
        Object[] params = {WHERE_YM, grpId, WHERE_YM, lastMonth, WHERE_YM} ;



        List<PushOverviewNew> monthAllList = jdbcTemplate.query(selectPushOverviewAllType,
            params, new RowMapper<PushOverviewNew>() {
                @Override
                public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {

                    return getPushOverviewNew(grpId, dateType, rs);
                }
            });



        List<PushOverviewNew> monthSendTypeList = jdbcTemplate.query(selectPushOverviewBySendType,
            params, new RowMapper<PushOverviewNew>() {
                @Override
                public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {

                    return getPushOverviewNew(grpId, dateType, rs);
                }
            });


        List<PushOverviewNew> result = new ArrayList<PushOverviewNew>();
        result.addAll(monthAllList);
        result.addAll(monthSendTypeList);

        return result;
    }


    private List<PushOverviewNew> getDailyOverviewList(final int grpId, final String lastDay) {

        final String dateType = DAY_DATE_TYPE;

        // Day variant of the same layout; with no stored last day the start value is "20150101".
        Object[] params = {WHERE_YMD, grpId, WHERE_YMD, lastDay, WHERE_YMD} ;

        List<PushOverviewNew> dayAllList = jdbcTemplate.query(selectPushOverviewAllType,
            params, new RowMapper<PushOverviewNew>() {
                @Override
                public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {

                    return getPushOverviewNew(grpId, dateType, rs);
                }
            });



        List<PushOverviewNew> daySendTypeList = jdbcTemplate.query(selectPushOverviewBySendType,
            params, new RowMapper<PushOverviewNew>() {
                @Override
                public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {

                    return getPushOverviewNew(grpId, dateType, rs);
                }
            });


        List<PushOverviewNew> result = new ArrayList<PushOverviewNew>();
        result.addAll(dayAllList);
        result.addAll(daySendTypeList);

        return result;
    }



    /**
     * Builds one output row from the current result-set row. grpId and dateType come from the
     * caller, not the row, and every other column read here must be in the query's select list, or
     * the getter throws SQLException and the query fails. Numeric getters return 0 for SQL NULL.
     */
    private PushOverviewNew getPushOverviewNew(int grpId, String dateType, ResultSet rs)
        throws SQLException {
        final PushOverviewNew pushOverviewNew = new PushOverviewNew();

        pushOverviewNew.setGrpId(grpId);
        pushOverviewNew.setSendType(getSendTypeValue(rs.getString("SEND_TYPE")));
        pushOverviewNew.setDateType(dateType);
        pushOverviewNew.setWorkday(rs.getString("WORKDAY"));
        pushOverviewNew.setTargetCnt(rs.getLong("TARGET_CNT"));
        pushOverviewNew.setSendCnt(rs.getLong("SEND_CNT"));
        pushOverviewNew.setSuccessCnt(rs.getLong("SUCCESS_CNT"));
        pushOverviewNew.setFailCnt(rs.getLong("FAIL_CNT"));
        pushOverviewNew.setReadCnt(rs.getLong("READ_CNT"));
        pushOverviewNew.setSuccessRate(rs.getFloat("SUCCESS_RATE"));
        pushOverviewNew.setFailRate(rs.getFloat("FAIL_RATE"));
        pushOverviewNew.setReadRate(rs.getFloat("READ_RATE"));
        return pushOverviewNew;
    }

    /**
     * Compares case-insensitively against the three SendType constants in order, and the first
     * match wins; any other value, including null, is returned unchanged.
     */
    private String getSendTypeValue(String sendType) {

        if(SendType.CAMPAIGN.equalsIgnoreCase(sendType)){
            return CAMP_TYPE;
        }else if(SendType.REALTIME.equalsIgnoreCase(sendType)){
            return REALTIME_TYPE;
        }else if(SendType.EVENT.equalsIgnoreCase(sendType)){
            return EVENT_TYPE;
        }

        return sendType;
    }



    public void setSelectPushOverviewAllType(String selectPushOverviewAllType) {
        this.selectPushOverviewAllType = selectPushOverviewAllType;
    }

    public void setSelectPushOverviewBySendType(String selectPushOverviewBySendType) {
        this.selectPushOverviewBySendType = selectPushOverviewBySendType;
    }
}
