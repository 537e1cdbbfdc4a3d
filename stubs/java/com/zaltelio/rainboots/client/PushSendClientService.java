// Stand-in for the private push server's client API (no registry serves it).
package com.zaltelio.rainboots.client;

import com.zaltelio.rainboots.proto.messages.PushProtos;

public interface PushSendClientService {

	void init();

	void connect();

	void disconnect();

	boolean isActive();

	PushProtos.PushResponse request(PushProtos.PushRequest request) throws Exception;
}
