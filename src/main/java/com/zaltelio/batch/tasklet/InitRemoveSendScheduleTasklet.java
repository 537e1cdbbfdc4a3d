/*
 * Prepares the values a later send_schedule removal step needs. execute looks up the schedule IDs
 * to remove, binding the configured delete cycle as the only query argument. It then fetches
 * minimum and maximum raw IDs, querying with the last schedule ID returned. The raw ID bounds, the
 * comma-joined schedule ID list, a starting index of 0 and the first schedule ID are stored in the
 * job-level execution context for later steps. When no schedule IDs are found, only the raw ID
 * bounds are stored.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * send_schedule 삭제 작업 스텝 시작전 필요한 로컬변수값들을 미리 처리하기 위한 클래스
 */
public class InitRemoveSendScheduleTasklet implements Tasklet {

    private static Logger logger = LoggerFactory.getLogger(InitRemoveSendScheduleTasklet.class);

    private String selectRemoveSendSchedule;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Delete cycle from configuration, bound as the single argument of the removal-schedule query.
     */
    @Value("${db.delete.cycle}")
    private int dbDeleteCycle;

    @Value("${raw.data.delete.type}")
    private String deleteType;
    
    private String selectDeleteMinMaxSendRawId;
    
    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        ExecutionContext exeContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();

        // 삭제 대상 스케쥴 ID 조회
        List<Long> removeScheduleIds = jdbcTemplate.query(selectRemoveSendSchedule, new RowMapper<Long>() {
            // Each row maps to its ID column, so the list keeps the query's row order.
            @Override
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getLong("ID");
            }
        }, dbDeleteCycle);

        // Takes the last ID in query order, or 0 when the list is empty; the raw ID query still
        // runs with 0 in that case.
        Long maxScheduleId=removeScheduleIds.isEmpty()?0L:removeScheduleIds.get(removeScheduleIds.size()-1);
        
        // queryForMap needs exactly one row, and both values are parsed through toString, so
        // MAX_RAW_ID and MIN_RAW_ID must be non-null.
        Map<String,Object> sendRawMap=jdbcTemplate.queryForMap(selectDeleteMinMaxSendRawId,new Object[]{maxScheduleId});
        
        long maxRawId=Long.parseLong(sendRawMap.get("MAX_RAW_ID").toString());
        long minRawId=Long.parseLong(sendRawMap.get("MIN_RAW_ID").toString());
        
        logger.info("TB_SEND_RAW DELETE INFO [maxId:{}, minId:{}]", maxRawId, minRawId);

        // The raw ID bounds are stored whether or not any schedule is to be removed.
        exeContext.putLong(JobParamConstrants.MAX_RAW_ID, maxRawId);
        exeContext.putLong(JobParamConstrants.MIN_RAW_ID, minRawId);
        
        // 스케쥴 ID넘겨주기
        if (!removeScheduleIds.isEmpty()) {
            logger.info("remove send schedule size :{}", removeScheduleIds.size());
            // IDs are joined with a trailing comma that the substring below cuts off: [12, 15, 20]
            // becomes "12,15,20".
            StringBuilder sb = new StringBuilder();
            for (Long id : removeScheduleIds) {
                sb.append(id).append(",");
            }

            if (sb.length() > 0) {
                exeContext.putString(JobParamConstrants.REMOVE_SCHEDULE_IDS, sb.substring(0, sb.length() - 1));
                int startSendSchdlIdx = 0;
                // Index 0 and the ID at that index mark where removal starts; for [12, 15, 20] the
                // current ID is 12.
                exeContext.putInt(JobParamConstrants.REMOVE_SCHEDULE_IDX, startSendSchdlIdx);

                exeContext.putLong(JobParamConstrants.REMOVE_SCHEDULE_ID, removeScheduleIds.get(startSendSchdlIdx));
                logger.info("remove schedule id :{}", removeScheduleIds.get(startSendSchdlIdx));
            }
        } else {
            logger.info("removeSchedulIds length is 0");
        }
        return RepeatStatus.FINISHED;
    }

    /**
     * Setters inject the SQL text that execute runs.
     */
    public void setSelectRemoveSendSchedule(String selectRemoveSendSchedule) {
        this.selectRemoveSendSchedule = selectRemoveSendSchedule;
    }
    
    public void setSelectDeleteMinMaxSendRawId(String selectDeleteMinMaxSendRawId) {
        this.selectDeleteMinMaxSendRawId = selectDeleteMinMaxSendRawId;
    }
}
