// Stand-in for the maker's Kafka producer service (no registry serves it; no broker here): appends each payload as one JSON line to <directory>/<topic>.jsonl.
package com.zaltelio.tas.sender.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class KafkaService<T> {

	private final ObjectMapper mapper = new ObjectMapper();
	private final Path directory;

	/**
	 * directory: where the topic files go (created when missing).
	 */
	public KafkaService(String directory) {
		this.directory = Paths.get(directory);
	}

	public synchronized void sendSync(String topic, T payload) throws IOException {
		String line = mapper.writeValueAsString(payload) + "\n";
		Files.createDirectories(directory);
		Files.write(directory.resolve(topic + ".jsonl"), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}
}
