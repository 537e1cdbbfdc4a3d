// Stand-in for the private push server's client (no registry serves it; no network): logs each push asked for and answers each payload from its token.
package com.zaltelio.rainboots.client;

import com.zaltelio.rainboots.proto.messages.PushProtos;
import com.zaltelio.rainboots.proto.messages.PushProtos.PushResponse.ResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-process: nothing is sent. Each payload is answered SUCCESS when it has a token and INVALID_TOKEN when its
 * token is empty or blank, with its id echoed; the response itself is SUCCESS while connected.
 */
public class PushSendClientServiceImpl implements PushSendClientService {
	private static Logger logger = LoggerFactory.getLogger(PushSendClientServiceImpl.class);

	private final String serverList;
	private final long timeout;
	private volatile boolean active;

	public PushSendClientServiceImpl(String serverList, long timeout) {
		this.serverList = serverList;
		this.timeout = timeout;
	}

	@Override
	public void init() {
		connect();
	}

	@Override
	public void connect() {
		logger.info("in-process push server stand-in [serverList:{}, timeout:{}]", serverList, timeout);
		active = true;
	}

	@Override
	public void disconnect() {
		active = false;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public PushProtos.PushResponse request(PushProtos.PushRequest request) throws Exception {
		if (!active) {
			throw new IllegalStateException("not connected");
		}
		logger.info("push request [appkey:{}, type:{}, msgId:{}, message:{}, payloadCount:{}]", request.getAppkey(),
				request.getType(), request.getMsgId(), request.getMessage(), request.getPayloadCount());
		PushProtos.PushResponse.Builder response = PushProtos.PushResponse.newBuilder().setResult(ResultType.SUCCESS);
		for (PushProtos.PushRequest.Payload payload : request.getPayloadList()) {
			logger.info("push [id:{}, token:{}, message:{}]", payload.getId(), payload.getToken(), payload.getMessage());
			ResultType result = payload.getToken().trim().isEmpty() ? ResultType.INVALID_TOKEN : ResultType.SUCCESS;
			response.addPayload(PushProtos.PushResponse.Payload.newBuilder().setId(payload.getId()).setResult(result));
		}
		return response.build();
	}
}
