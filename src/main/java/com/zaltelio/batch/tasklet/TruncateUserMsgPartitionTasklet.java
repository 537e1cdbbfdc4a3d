/*
 * For each configured user message table, finds the partitions of that table reached by the
 * expired message-id range and logs the statement that would remove each one; nothing is executed.
 * The range comes from MIN_MSG_ID and MAX_MSG_ID in the job context, which
 * InitUserMsgBackupTasklet writes. It is bound into a per-table query that returns MIN_ID and
 * MAX_ID. Partition names join a prefix built from the table name's last two characters with a
 * DecimalFormat rendering of each partition's lower bound. main checks how many names two ranges
 * give.
 */
package com.zaltelio.batch.tasklet;

import java.text.DecimalFormat;
import java.util.ArrayList;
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

/**
 * <pre>
 *  User MSG 테이블별로 만료된 MSG ID 범위의 파티션 목록을 구해
 *  truncate 구문을 로그로 남긴다.
 * </pre>
 * 
 */
public class TruncateUserMsgPartitionTasklet implements Tasklet {

	private static Logger logger = LoggerFactory.getLogger(TruncateUserMsgPartitionTasklet.class);


	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Value("${raw.data.delete.type}")
	private String deleteType;

	@Value("${user.msg.partition.pattern}")
	private String partitionPattern;

	@Value("${user.msg.partition.size}")
	private int partitionSize;

	@Value("${user.msg.partition.prefix}")
    private String userMsgPartitionPrefix;

	private String[] userMsgTables;

	private String truncatePartition;

	private String selectMaxId;


	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
	    long maxMsgId = 0L;
		long minMsgId = 0L;

		ExecutionContext exeContext = chunkContext.getStepContext().getStepExecution().getJobExecution()
				.getExecutionContext();
		// Missing keys default to 0, which gives a range that reaches no partitions.
		maxMsgId = exeContext.getLong("MAX_MSG_ID", 0L);
        minMsgId = exeContext.getLong("MIN_MSG_ID", 0L);

		List<String> truncatePartitionList = null;
        String truncateTableSql = null;
		Map<String, Object> userMsgMap = null;

        // Tables are handled in configured order. A query failure on one table aborts the whole
        // step, not only that table.
        for (String userMsgTableName : this.userMsgTables) {
			// The table name fills both %s slots of selectMaxId. minMsgId and maxMsgId are then
			// bound, in that order, to its placeholders. The query must return exactly one row.
			userMsgMap = jdbcTemplate.queryForMap(String.format(selectMaxId, userMsgTableName, userMsgTableName), minMsgId, maxMsgId);

			// If either bound comes back null, the table is logged as an error and skipped, and
			// the loop carries on with the next table.
			if(userMsgMap.get("MAX_ID") != null && userMsgMap.get("MIN_ID") != null) {
				// id 범위 내 max, min rawId
				long minRawId = Long.parseLong(userMsgMap.get("MIN_ID").toString());
				long maxRawId = Long.parseLong(userMsgMap.get("MAX_ID").toString());

				truncatePartitionList = getTruncatePartitionList(userMsgTableName, minRawId, maxRawId);

				for (String partitionTable : truncatePartitionList) {
					// The statement format takes the table name first and the partition name
					// second.
					truncateTableSql = String.format(this.truncatePartition, userMsgTableName, partitionTable);
					logger.info("execute {} param[minMsgId:{}, maxMsgId:{}]", truncateTableSql, minRawId, maxRawId);
				}

            } else {
            	logger.error("error userMsg is empty {}", userMsgMap.toString());
            }
        }
		return RepeatStatus.FINISHED;
	}

	/**
	 * The prefix uses the table name's last two characters, so a name shorter than two characters
	 * throws StringIndexOutOfBoundsException. Ranges floor as in the send-raw tasklet: minId /
	 * size up to, but not including, deleteMaxId / size. With size 1000000, min 1 and max
	 * 190000001, partitions 0 through 189 give 190 names. With the prefix pattern
	 * "TB_USER_MSG_%s_P", table TB_USER_MSG_02 gets the prefix TB_USER_MSG_02_P.
	 */
	private List<String> getTruncatePartitionList(String userMsgTable, long minId, long deleteMaxId) {
		String prefix = String.format(userMsgPartitionPrefix, userMsgTable.substring(userMsgTable.length()-2));
		// A new DecimalFormat is built on every call, because the pattern is a field that main and
		// configuration set.
		DecimalFormat nf = new DecimalFormat(partitionPattern);
		List<String> partitionList = new ArrayList<String>();
		int startId = (int) (minId / this.partitionSize);
		int maxLength = (int) (deleteMaxId / this.partitionSize);
		String partitionName = null;
		for (int i = startId; i < maxLength; i++) {
			// Partitions are numbered by their lower bound i * size, not i * size + 1 as in
			// TruncateSendRawPartitionTasklet. The product is long: it passes Integer.MAX_VALUE
			// from i = 2148 with size 1000000.
			partitionName = nf.format(((long) i * partitionSize));
			partitionList.add(new StringBuilder(prefix).append(partitionName).toString());
		}
		// Logs how many names were produced, together with the raw-id bounds that produced them.
		logger.info("{} truncate partition size : {}, param[minRawId:{}, maxRawId:{}]", userMsgTable, partitionList.size(), minId, deleteMaxId);
		return partitionList;
	}

	public void setTruncatePartition(String truncatePartition) {
		this.truncatePartition = truncatePartition;
	}

	public void setUserMsgTables(String[] userMsgTables) {
		this.userMsgTables = userMsgTables;
	}

	public void setSelectMaxId(String selectMaxId) {
		this.selectMaxId = selectMaxId;
	}

	/**
	 * Uses table TB_USER_MSG_02 and size 1000000. The range (1,100) floors to 0 and gives no
	 * names, so it prints "true". The range (1,190000001) floors to 190 and gives 190 names, so it
	 * prints "true" again.
	 */
	public static void main(String[] args) {
		TruncateUserMsgPartitionTasklet test = new TruncateUserMsgPartitionTasklet();
		test.partitionPattern = "tum%s0000000001";
		test.userMsgPartitionPrefix = "TB_USER_MSG_%s_P";
		test.partitionSize = 1000000;
		test.deleteType = "drop";
		String sql = String.format("delete from %s", "aa");
		System.out.println(sql);
		String userMsg = "TB_USER_MSG_02";
		List<String> partitionList = test.getTruncatePartitionList(userMsg, 1, 100);
		if (partitionList.isEmpty()) {
			System.out.println("true");
		}
		partitionList = test.getTruncatePartitionList(userMsg, 1, 190000001);
		if (partitionList.size() == 190) {
			System.out.println("true");
		}
	}
}
