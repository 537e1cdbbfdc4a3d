// Stand-in for the private push server's Redis data store (no registry serves it): one feedback LIST and one subscriber SET per app key, through Jedis.
package com.zaltelio.rainboots.datastore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

/**
 * Keys: "feedback:<appKey>" is a LIST of feedback JSON strings (the push server RPUSHes them),
 * "subscriber:<appKey>" is a SET of app user ids. Needs Redis 6.2 or later (LPOP with a count).
 */
public class RedisDataStore implements DataStore {

	private static final String FEEDBACK_PREFIX = "feedback:";
	private static final String SUBSCRIBER_PREFIX = "subscriber:";

	private final JedisPool jedisPool;

	public RedisDataStore(String host, int port) {
		this.jedisPool = new JedisPool(host, port);
	}

	@Override
	public List<String> popFeedbackList(String appKey, int count) {
		try (Jedis jedis = jedisPool.getResource()) {
			List<String> list = jedis.lpop(FEEDBACK_PREFIX + appKey, count);
			return list == null ? new ArrayList<String>() : list;
		}
	}

	@Override
	public Long getFeedbackCount() {
		try (Jedis jedis = jedisPool.getResource()) {
			Set<String> keys = new HashSet<String>();
			ScanParams params = new ScanParams().match(FEEDBACK_PREFIX + "*");
			String cursor = ScanParams.SCAN_POINTER_START;
			do {
				ScanResult<String> result = jedis.scan(cursor, params);
				keys.addAll(result.getResult());
				cursor = result.getCursor();
			} while (!ScanParams.SCAN_POINTER_START.equals(cursor));
			long count = 0;
			for (String key : keys) {
				count += jedis.llen(key);
			}
			return count;
		}
	}

	@Override
	public void removeSubscriber(String appKey, String appUserId) {
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.srem(SUBSCRIBER_PREFIX + appKey, appUserId);
		}
	}
}
