/*
 * Generates synthetic DummyUser items instead of reading a source. beforeStep loads the group,
 * app, starting user id and count from the job parameters, and each read builds one user from the
 * current id and then advances it. The device and app version lists come from comma-separated
 * setter strings and must be set before the first read.
 */
package test.com.humuson.batch.reader;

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

import test.com.humuson.batch.domain.DummyUser;

public class DummyUserItemReader implements ItemReader<DummyUser>, StepExecutionListener {
    protected Logger logger = LoggerFactory.getLogger(DummyUserItemReader.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private String[] appVersionList;
    private String[] deviceList;

    private long grpId;
    private long appId;

    private long startUserId;
    private long dummyUserCount;
    private int readCount = 0;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        grpId = stepExecution.getJobExecution().getJobParameters().getLong("grpId");
        appId = stepExecution.getJobExecution().getJobParameters().getLong("appId");
        startUserId = stepExecution.getJobExecution().getJobParameters().getLong("startUserId");
        dummyUserCount = stepExecution.getJobExecution().getJobParameters().getLong("dummyUserCount");
    }

    @Override
    public DummyUser read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {

        DummyUser user = new DummyUser();
        user.setGrpId(grpId);
        user.setAppId(appId);
        // Version and device are picked round-robin by id modulo list length; with appVers "a,b,c"
        // and startUserId 7 the index is 1, giving "b".
        user.setAppVersion(appVersionList[(int)(startUserId % appVersionList.length)]);
        user.setCustId(new StringBuilder("custId-").append(startUserId).toString());
        user.setDevice(deviceList[(int)(startUserId % deviceList.length)]);
        user.setOs("A");
        user.setOsVersion("4.0.4");
        user.setUuid(new StringBuilder("uuid-").append(startUserId).toString());
        user.setId(startUserId);

        // The counters advance before the limit check. With dummyUserCount 2, the first and second
        // calls return users and the third returns null, which ends the step; the user built on
        // that last call is discarded.
        startUserId++;
        readCount++;
        // 요청한 더미 사용자 수를 넘으면 읽기를 끝낸다.
        if(readCount > dummyUserCount) {
            return null;
        }

        return user;
    }

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {

        // readCount includes the final call that returned null, so a complete run of N users logs
        // N+1.
        logger.info("dummyUser Read Count : {}", readCount);

        return stepExecution.getExitStatus();
    }

    /**
     * The string is split on commas without trimming, so any spaces around entries stay in the
     * device values.
     */
    public void setDevices(String devices) {
        deviceList = devices.split(",");
    }

    public void setAppVers(String appVers) {
        appVersionList = appVers.split(",");
    }
}
