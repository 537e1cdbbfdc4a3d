/*
 * Restores filtered app users and then refreshes per-app filter counts. Each chunk is tallied by
 * app id, the user update runs as one batch, and one count update runs per distinct app. If
 * anything in that sequence throws, every user id is replayed one at a time. For each user row
 * that changes, the count is then updated by user id rather than from the per-app tally.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.domain.AppUserFilterRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class AppUserFilterDbWriter implements ItemWriter<AppUserFilterRow> {
    private static final Logger    logger = LoggerFactory.getLogger(AppUserFilterDbWriter.class);
    protected static final String  USE    = "Y";

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    private String                 updateAppUser;
    private String                 updateFilterCount;
    private String                 updateFilterCountByAppUserId;

    @Override
    public void write(final List<? extends AppUserFilterRow> rawData) throws Exception {
        // One single-element parameter array per row, holding the app user id, which is reused for
        // both the batch and the fallback.
        List<Object[]> appUserIdParam = new ArrayList<Object[]>();
        // Counts rows per app id; for example, rows with app ids 7, 7 and 9 give {7=2, 9=1}.
        Map<Integer, Integer> userFilterSummaryMap = new HashMap<Integer, Integer>();
        Integer userFilterCount = null;

        for (AppUserFilterRow row : rawData) {
            appUserIdParam.add(new Object[] { row.getAppUserId() });
            userFilterCount = userFilterSummaryMap.get(row.getAppId());
            // The first row seen for an app starts its count at zero before the increment.
            if(userFilterCount == null){
                userFilterCount = 0;
            }
            userFilterCount++;
            userFilterSummaryMap.put(row.getAppId(), userFilterCount);
        }

        logger.info("userFilterSummaryMap [{}]", userFilterSummaryMap.toString());

        try {
            // The user batch runs before the count updates, so counts are written only after the
            // users are updated.
            jdbcTemplate.batchUpdate(updateAppUser, appUserIdParam);
            Set<Integer> appIds = userFilterSummaryMap.keySet();

            for(int appId : appIds){
                userFilterCount = userFilterSummaryMap.get(appId);

                if(userFilterCount == null){
                    userFilterCount = 0;
                }
                logger.info("userFilter Summary [appId:{}, userFilterCount:{}]", appId, userFilterCount);
                // Binds (count, appId), one statement per distinct app in the chunk.
                jdbcTemplate.update(updateFilterCount, userFilterCount, appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("UPDATE TB_APP_USER SET DEL_YN = 'N' error", e);
            int uptCnt = 0;
            // Reached on a failure anywhere in the try block, including partway through the
            // per-app loop; every user id is then replayed individually.
            for(Object[] param : appUserIdParam){
                try {
                    uptCnt = jdbcTemplate.update(updateAppUser, param);
                    // The count update by user id runs only when the user update actually changed
                    // a row.
                    if(uptCnt > 0){
                        jdbcTemplate.update(updateFilterCountByAppUserId, param);
                    }
                } catch (Exception e1) {
                    // A failing id is logged and skipped, and the method does not rethrow.
                    logger.error("UPDATE TB_APP_USER SET DEL_YN = 'N' error skip param[appUserId:{}]", param[0]);
                }
            }
        }
    }

    public void setUpdateAppUser(String updateAppUser) {
        this.updateAppUser = updateAppUser;
    }

    public void setupdateFilterCount(String updateFilterCount){
        this.updateFilterCount= updateFilterCount;
    }


    public void setupdateFilterCountByAppUserId(String updateFilterCountByAppUserId){
        this.updateFilterCountByAppUserId= updateFilterCountByAppUserId;
    }

}
