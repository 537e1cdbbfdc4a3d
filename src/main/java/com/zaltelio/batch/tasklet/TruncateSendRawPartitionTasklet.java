/*
 * Works out which send-raw partitions fall below the job's max raw id and logs the removal
 * statement for each, built from a configured format; nothing is executed against the database.
 * Min and max raw ids come from the job execution context and default to 0, so a missing max gives
 * an empty list. Each partition name is the pattern applied to that partition's first id. main
 * runs the calculation on fixed inputs and prints "true" when a list has the size it checks for.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.util.ArrayList;
import java.util.List;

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

/**
 * <pre>
 *  Job Context의 min.id ~ max.id 범위에 해당하는 발송 Raw 파티션 목록을 구해
 *  truncate 구문을 로그로 남긴다.
 * </pre>
 * 
 */
public class TruncateSendRawPartitionTasklet implements Tasklet {

	private static Logger logger = LoggerFactory.getLogger(TruncateSendRawPartitionTasklet.class);


	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Value("${raw.data.delete.type}")
	private String deleteType;

	@Value("${send.raw.partition.pattern}")
	private String partitionPattern;

	@Value("${send.raw.partition.size}")
	private int partitionSize;

	private String truncatePartition;


	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
	    long maxRawId = 0L;
		long minRawId = 0L;

		ExecutionContext exeContext = chunkContext.getStepContext().getStepExecution().getJobExecution()
				.getExecutionContext();
		// A missing key gives 0, so with no max stored the loop below never runs.
		maxRawId = exeContext.getLong(JobParamConstrants.MAX_RAW_ID, 0L);
		minRawId = exeContext.getLong(JobParamConstrants.MIN_RAW_ID, 0L);

		List<String> truncatePartitionList = getTruncatePartitionList(minRawId, maxRawId);
		for (String partitionTable : truncatePartitionList) {
			// The truncatePartition format takes the delete type, then the partition name.
			logger.info("execute {}", String.format(this.truncatePartition, deleteType, partitionTable));
		}

		return RepeatStatus.FINISHED;
	}

	/**
	 * Both bounds are floored to partition numbers: startId = minId / size and maxLength =
	 * deleteMaxId / size, and the loop stops before maxLength. The partition holding deleteMaxId
	 * is therefore left out, and minId greater than deleteMaxId gives an empty list. A
	 * partitionSize of 0 throws ArithmeticException. With size 100000000, min 1 and max 290000009:
	 * startId 0, maxLength 2, first ids 1 and 100000001.
	 */
	private List<String> getTruncatePartitionList(long minId, long deleteMaxId) {
		logger.debug("minId:{}, deleteMaxId:{}", minId, deleteMaxId);
		List<String> partitionList = new ArrayList<String>();
		// Both quotients are cast to int; i * partitionSize is computed in long, as it passes
		// Integer.MAX_VALUE from i = 22 with size 100000000.
		int startId = (int) (minId / this.partitionSize);
        int maxLength = (int)(deleteMaxId / this.partitionSize);
        String partitionName = null;
		for(int i=startId; i < maxLength; i++) {
            // The pattern receives a long, so it needs a conversion that accepts one. With
            // "tsrp%014d", first id 100000001 becomes tsrp00000100000001.
            partitionName = String.format(partitionPattern, (((long) i * partitionSize)+1));
            logger.info("i : {}, partition:{}, name:{}", i, ((long) i * this.partitionSize)+1, partitionName);
			partitionList.add(partitionName);
		}
		return partitionList;
	}

    public void setTruncatePartition(String truncatePartition) {
        this.truncatePartition = truncatePartition;
    }


    /**
     * Traces: (1,100) gives 0 names; (1,190000001) gives 1; (1,290000009) gives 2. (1,380000001)
     * floors to 3 and yields three names, so its branch prints nothing. (200000001,300000001)
     * gives 1, partition number 2.
     */
    public static void main(String[] args) {
        TruncateSendRawPartitionTasklet test = new TruncateSendRawPartitionTasklet();
        test.partitionPattern = "tsrp%014d";
		test.partitionSize = 100000000;
		test.deleteType = "drop";
        // A local format, separate from the truncatePartition field, with the delete type in the
        // first slot and the partition name in the second.
        String truncatePartition = "ALTER TABLE TB_SEND_RAW %s PARTITION %s";
        List<String> partitionList = test.getTruncatePartitionList(1, 100);
		if (partitionList.isEmpty()) {
			System.out.println("true");
		}
        partitionList = test.getTruncatePartitionList(1, 190000001);
		if (partitionList.size() == 1) {
			System.out.println("true");
            for (String partitionTable : partitionList) {
                logger.info("execute {}", String.format(truncatePartition, test.deleteType, partitionTable));
            }
        }
        partitionList = test.getTruncatePartitionList(1, 290000009);
        if (partitionList.size() == 2) {
            System.out.println("true");
            for (String partitionTable : partitionList) {
                logger.info("execute {}", String.format(truncatePartition, test.deleteType, partitionTable));
            }
        }
        partitionList = test.getTruncatePartitionList(1, 380000001);
        if (partitionList.size() == 4) {
            System.out.println("true");
            for (String partitionTable : partitionList) {
                logger.info("execute {}", String.format(truncatePartition, test.deleteType, partitionTable));
            }
        }

        partitionList = test.getTruncatePartitionList(200000001, 300000001);
        if (partitionList.size() == 1) {
            System.out.println("true");
        }
    }
}
