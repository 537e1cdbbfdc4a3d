/*
 * Collects delivery feedback for each app key and records it in two tables. App keys come from
 * selectAppKeySql. For each key, one FeedbackRequest asking for up to feedbackCount results goes
 * through the injected service, which is flagged as running for the whole loop and reset in a
 * finally block. A successful, non-empty response is written by two JDBC batch updates: one row
 * per payload with a result code and receive time, and one per payload against its schedule id
 * with a pair of 0/1 flags. The paging loop around each request ends after one pass in every
 * branch.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.rainboots.proto.messages.FeedbackProtos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class FeedbackTasklet implements Tasklet {

	protected Logger logger = LoggerFactory.getLogger(FeedbackTasklet.class);

	@Autowired
	private RainbootsService<FeedbackProtos.FeedbackResponse, FeedbackProtos.FeedbackRequest> rainbootsfeedbackService;
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String selectAppKeySql;
	private String updateSendRawSql;
	private String updateScheduleSql;
	/**
	 * Parsed from a string by setFeedbackCount and sent as the list count of every request.
	 */
	private int feedbackCount;

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		logger.debug("feedback response paging size : {}", feedbackCount);

		// Each row must have an APP_KEY column; an empty result skips the loop and the tasklet
		// just finishes.
		List<String> appList = jdbcTemplate.query(selectAppKeySql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("APP_KEY");
			}

		});

		logger.debug("feedback app list size : {}", appList.size());

		// SimpleDateFormat is not thread-safe, so one instance is made per execute call and shared
		// only by this call's setters.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		try {

			// The finally block clears this flag even when a request or a batch update throws.
			rainbootsfeedbackService.setRunning(true);

			for (String appKey : appList) {

				boolean isRemained = false;

				do {

					FeedbackProtos.FeedbackRequest.Builder feedbackBuilder = FeedbackProtos.FeedbackRequest.newBuilder();
					feedbackBuilder.setAppkey(appKey);
					feedbackBuilder.setAlias("pmsTest");
					feedbackBuilder.setListCount(feedbackCount);
					final FeedbackProtos.FeedbackResponse res = rainbootsfeedbackService.request(feedbackBuilder.build());

					if (res != null) {
						logger.debug("appKey : {} feedback response result: {} payload size :{}", appKey, res.getResult(), res.getPayloadCount());
					} else {
						logger.debug("appKey : {} feedback response is null", appKey);
					}

					// A null response, a result other than SUCCESS, or an empty payload writes
					// nothing for this app key.
					if (res != null && res.getResult() == FeedbackProtos.FeedbackResponse.ResultType.SUCCESS && res.getPayloadCount() > 0) {

						logger.debug("feedback success appKey : {}, feedback payload size : {}", appKey, res.getPayloadCount());

						BatchPreparedStatementSetter sendRawSetter = new BatchPreparedStatementSetter() {

							@Override
							public void setValues(PreparedStatement ps, int i) throws SQLException {
								String recvTime = res.getPayload(i).getRecvtime();

								if (recvTime != null) {
									// The receive time is parsed as epoch milliseconds and stored
									// as yyyyMMddHHmmss in the JVM's default time zone; in UTC,
									// "0" becomes 19700101000000.
									recvTime = sdf.format(new Date(Long.parseLong(recvTime)));
								}

								// Parameters 2 and 3 depend on the result: DELIVERED gets the
								// success code and the receive time, anything else gets the result
								// enum's numeric code and an empty time.
								ps.setString(1, "40");
								if (res.getPayload(i).getResult() == FeedbackProtos.FeedbackResponse.MessageResultType.DELIVERED) {
									ps.setString(2, PushResponseConstants.SUCCESSFUL);
									ps.setString(3, recvTime);
								} else {
									ps.setString(2, String.valueOf(res.getPayload(i).getResult().getNumber()));
									ps.setString(3, "");
								}
								
								// payload id is "scheduleId_rawId", or only the raw id
								try{
									// For id "12_345" this binds 345; an id without "_" makes
									// index 1 throw, and then the whole id, such as "345", is
									// parsed instead.
									ps.setLong(4, Long.parseLong(res.getPayload(i).getId().split("_")[1]));
								}catch (Exception e) {
									ps.setLong(4, Long.parseLong(res.getPayload(i).getId()));
								}
							}

							@Override
							public int getBatchSize() {
								// Both setters use the payload count as their batch size, so each
								// payload yields one row in each batch.
								return res.getPayloadCount();
							}
						};
						jdbcTemplate.batchUpdate(updateSendRawSql, sendRawSetter);

						BatchPreparedStatementSetter scheduleSetter = new BatchPreparedStatementSetter() {

							@Override
							public void setValues(PreparedStatement ps, int i) throws SQLException {
								if (res.getPayload(i).getResult() == FeedbackProtos.FeedbackResponse.MessageResultType.DELIVERED) {
									logger.error("schedule id : {}, status DELIVERED", res.getPayload(i).getId().split("_")[0]);
									// DELIVERED binds (0, 1) and anything else binds (1, 0), for
									// the schedule named by the part before "_", so "12_345"
									// targets schedule 12.
									ps.setInt(1, 0);
									ps.setInt(2, 1);
								} else {
									logger.error("schedule id : {}, status FAILED", res.getPayload(i).getId().split("_")[0]);
									ps.setInt(1, 1);
									ps.setInt(2, 0);
								}
								logger.error(res.getPayload(i).toString());
								ps.setLong(3, Long.parseLong(res.getPayload(i).getId().split("_")[0]));
							}

							@Override
							public int getBatchSize() {
								return res.getPayloadCount();
							}
						};
						jdbcTemplate.batchUpdate(updateScheduleSql, scheduleSetter);

						// Both branches set false, so each app key gets exactly one request
						// whatever the payload count.
						if(res.getPayloadCount() == feedbackCount) {
							isRemained = false;
						}else{
							isRemained = false;
						}
					} else {
						isRemained = false;
					}
				} while (isRemained);
			}
		} finally {
			rainbootsfeedbackService.setRunning(false);
		}

		return RepeatStatus.FINISHED;
	}

	public void setSelectAppKeySql(String selectAppKeySql) {
		this.selectAppKeySql = selectAppKeySql;
	}

	public void setUpdateSendRawSql(String updateSendRawSql) {
		this.updateSendRawSql = updateSendRawSql;
	}

	public void setUpdateScheduleSql(String updateScheduleSql) {
		this.updateScheduleSql = updateScheduleSql;
	}

	/**
	 * A value that is not numeric throws NumberFormatException when the setter is called.
	 */
	public void setFeedbackCount(String feedbackCount) {
		this.feedbackCount = Integer.parseInt(feedbackCount);
	}

}
