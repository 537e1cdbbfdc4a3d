/*
 * Pulls push delivery feedback from the rainboots feedback service for every app key and hands it
 * to Spring Batch as Feedback items. beforeStep loads the app keys with selectAppKeySql. read
 * calls doRead, which refills through doMoreFeedbackList whenever every collected item has been
 * returned. A refill pages through each app key in turn and converts each payload's epoch times
 * and underscore-separated id into a Feedback. Items are appended to one list kept across refills,
 * and read returns null once a refill adds nothing.
 */
package com.zaltelio.batch.reader;

import com.zaltelio.batch.domain.Feedback;
import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.rainboots.proto.messages.FeedbackProtos;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

/**
 * The Class PushFeedbackItemReader.
 */
public class PushFeedbackItemReader implements ItemReader<Feedback>, StepExecutionListener {
	
    /** The Constant APP_KEY. */
    private static final String APP_KEY = "APP_KEY";
    
    /** The logger. */
    protected Logger logger = LoggerFactory.getLogger(PushFeedbackItemReader.class);
    
    /** The rainboots feedback service. */
    @Autowired
    private RainbootsService<FeedbackProtos.FeedbackResponse,FeedbackProtos.FeedbackRequest> rainbootsfeedbackService;
    
    /** The jdbc template. */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    /** The results. */
    private List<Feedback> results;    // current fetched feedback info list
    
    /** The feedback count. */
    private int feedbackCount;       // feedback request count
    
    /** The current read count. */
    private int currentReadCount = 0;      // current read count
    
    /** The current item count. */
    private int currentItemCount = 0;      // current response item count
    
    /** The max item count. */
    private int maxItemCount = Integer.MAX_VALUE;
    
    /** The app key list. */
    private List<String> appKeyList;
    
    /** The select app key sql. */
    private String selectAppKeySql;
    
    /* (non-Javadoc)
     * @see org.springframework.batch.core.StepExecutionListener#beforeStep(org.springframework.batch.core.StepExecution)
     */
    @Override
    public void beforeStep(StepExecution stepExecution) {
    	// beforeStep must run before the first read, because doMoreFeedbackList uses appKeyList.
    	appKeyList = jdbcTemplate.query(selectAppKeySql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(APP_KEY);
			}});
    }
    
    /* (non-Javadoc)
     * @see org.springframework.batch.item.ItemReader#read()
     */
    @Override
    public Feedback read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
        if (currentItemCount >= maxItemCount) {
            return null;
        }

        return doRead();
    }

    /**
     * Do read.
     *
     * @return the feedback
     * @throws Exception the exception
     */
    private synchronized Feedback doRead() throws Exception {

        // This refill rule is the same as in ApnsFeedbackItemReader: each refill appends to
        // results, and a refill that adds nothing ends the input with null.
        if (results == null || currentReadCount >= currentItemCount) {
            doMoreFeedbackList();

            if (results != null) {
                logger.debug("reader size : {}", currentItemCount);
            }
            
        }

        int next = currentReadCount++;
        if (results == null || next >= results.size()) {
            return null;
        }

        return results.get(next);
        
    }

    /**
     * Do more feedback list.
     */
    public void doMoreFeedbackList() {
        
    	if (results == null) {
            results = new CopyOnWriteArrayList<Feedback>();
        	currentItemCount = 0;
        }
        
        // appKeyIdx is local, so each refill starts again at the first app key.
        int appSize = appKeyList.size();
        int appKeyIdx = 0;
        
		// stays on the same app key while a full page of feedback is returned
		do {
			// Exits before any request when appKeyList is empty, since the do-while body would
			// otherwise run once with index 0.
			if (appKeyIdx >= appSize) break;
			
			FeedbackProtos.FeedbackRequest.Builder feedbackBuilder = FeedbackProtos.FeedbackRequest.newBuilder();
			feedbackBuilder.setAppkey(appKeyList.get(appKeyIdx));
			feedbackBuilder.setAlias("pmsBatchEngine");
			// feedbackCount is the page size asked for; it must be above zero, because with zero a
			// non-null response never moves appKeyIdx on.
			feedbackBuilder.setListCount(feedbackCount);
			FeedbackProtos.FeedbackResponse res = rainbootsfeedbackService.request(feedbackBuilder.build());
			// A new formatter is created per request, so none is shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

			if (res != null) {
				int readCount = res.getPayloadCount();
				
				// Example: with feedbackCount 100, key A answering 100, 100 and then 37 items is
				// requested three times before the loop moves to key B.
				if(readCount < feedbackCount) appKeyIdx++;
					
				if(readCount > 0) {
					logger.info("appKeyIdx : {}, res size : {}, response :{} payload size : {}", appKeyIdx, readCount, res.getResult(), res.getPayloadCount());
				}
				
				for (FeedbackProtos.FeedbackResponse.Payload payload : res.getPayloadList()) {
					String recvTime = payload.getRecvtime();
					String sendTime = payload.getSendtime();
					
					if(!StringUtils.isEmpty(recvTime)) {
						// Epoch milliseconds are formatted as yyyyMMddHHmmss in the JVM's default
						// time zone. A non-numeric value throws NumberFormatException out of read.
						recvTime = sdf.format(new Date(Long.parseLong(recvTime)));
					}
					
					if(!StringUtils.isEmpty(sendTime)) {
						sendTime = sdf.format(new Date(Long.parseLong(sendTime)));
					}

					
					// An id "ab_12_34" has three parts and uses the String-first constructor;
					// "12_34" uses the two-long constructor.
					String id[] = payload.getId().split("_");
					if(id.length > 2) {
						results.add(new Feedback(id[0], Long.parseLong(id[1]), Long.parseLong(id[2]), payload.getResult().getNumber(), recvTime, sendTime));
					}
					else {
						// An id with fewer than two parts, or non-numeric parts, throws here and
						// stops the refill.
						results.add(new Feedback(Long.parseLong(id[0]), Long.parseLong(id[1]), payload.getResult().getNumber(), recvTime, sendTime));
					}
					
					currentItemCount++;
				}
			} else {
				// A null response gives up on this key and moves to the next one.
				appKeyIdx++;
				logger.debug("appKeyIdx :{} feedback response is null", appKeyIdx);
			}
		} while (appKeyIdx < appSize);
    	
    }    
    
    /* (non-Javadoc)
     * @see org.springframework.batch.core.StepExecutionListener#afterStep(org.springframework.batch.core.StepExecution)
     */
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
 	   	logger.info("step read count : {}, currentReadCount : {}, currentItemCount : {} result size : {}", 
				   stepExecution.getReadCount(), currentReadCount, currentItemCount, (results == null?0:results.size())); 
    	return stepExecution.getExitStatus();
    }
    
    /**
     * Sets the select app key sql.
     *
     * @param selectAppKeySql the new select app key sql
     */
    public void setSelectAppKeySql(String selectAppKeySql) {
    	this.selectAppKeySql = selectAppKeySql;
	}

	/**
	 * Sets the feedback count.
	 *
	 * @param feedbackCount the new feedback count
	 */
	public void setFeedbackCount(int feedbackCount) {
		// Sets the page size used in every feedback request; see the paging rule in
		// doMoreFeedbackList.
		this.feedbackCount = feedbackCount;
	}

	
}
