// Stand-in for the outside push gateways (GCM's HTTP send endpoint, APNs' binary gateway and feedback service), reached by the real libraries through an HTTPS proxy setting.
package com.zaltelio.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One listening port that answers HTTP CONNECT as a proxy would, then serves TLS itself (with the key in
 * gateways.keystore) and plays the server that the CONNECT named:
 * - *.googleapis.com:443: GCM's JSON send (gcm-server's Sender): each registration id is answered with a message
 *   id, or with the answer that the file gateways.gcm.answers gives it (lines "id ErrorName" or "id canonical newId");
 * - *.push.apple.com:2195: APNs' gateway (javapns): reads simple (0) and enhanced (1) notifications; a token listed
 *   in the file gateways.apns.invalid gets an error-response packet (8, status 8, identifier) and the connection is
 *   closed, as APNs does; other tokens get no answer;
 * - *.push.apple.com:2196: APNs' feedback service: sends the tuples (time, token length, token) of the lines of the
 *   file gateways.apns.uninstalled ("token time [subject]", time as 2024-01-31T10:00:00Z; with a subject, e.g.
 *   CN=app-1, only to the client whose certificate has that subject), removes the lines sent from the file (APNs
 *   reports a token once), then closes.
 * The files are read at each request (a missing file lists nothing). Settings: src/main/resources/batch.properties
 * (when started from the project's root), overridden by -Dkey=value. Run it without a build:
 * java stubs/java/com/zaltelio/standin/GatewayStandIn.java
 */
public class GatewayStandIn {

	private static final Properties settings = new Properties();
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private static SSLSocketFactory tlsFactory;

	public static void main(String[] args) throws Exception {
		File file = new File("src/main/resources/batch.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		settings.putAll(System.getProperties());

		char[] password = setting("gateways.keystore.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(setting("gateways.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// APNs' clients are asked for their certificate (any is taken) to tell the apps apart
		context.init(keyManagers.getKeyManagers(), new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		tlsFactory = context.getSocketFactory();

		int port = Integer.parseInt(setting("gateways.port"));
		try (ServerSocket server = new ServerSocket(port)) {
			log("listening on port " + port);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	private static void serve(Socket socket) {
		try (Socket raw = socket) {
			InputStream in = raw.getInputStream();
			String[] request = readHead(in).split("\r?\n")[0].split(" ");
			String target = request.length > 1 && "CONNECT".equals(request[0]) ? request[1] : "";
			String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
			String port = target.substring(target.lastIndexOf(':') + 1);
			boolean gcm = host.endsWith("googleapis.com") && "443".equals(port);
			boolean apns = host.endsWith("push.apple.com") && ("2195".equals(port) || "2196".equals(port));
			OutputStream out = raw.getOutputStream();
			if (!gcm && !apns) {
				log("refused: " + String.join(" ", request));
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try (SSLSocket tls = (SSLSocket) tlsFactory.createSocket(raw, host, raw.getPort(), true)) {
				tls.setUseClientMode(false);
				tls.setWantClientAuth(apns);
				if (gcm) {
					serveGcm(tls);
				} else if ("2195".equals(port)) {
					serveApnsGateway(tls);
				} else {
					serveApnsFeedback(tls);
				}
			}
		} catch (Exception e) {
			log("connection ended: " + e);
		}
	}

	private static void serveGcm(SSLSocket tls) throws IOException {
		InputStream in = tls.getInputStream();
		String head = readHead(in);
		int length = 0;
		String apiKey = "";
		for (String line : head.split("\r\n")) {
			String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim() : "";
			if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
			} else if (name.equalsIgnoreCase("Authorization")) {
				apiKey = line.substring(line.indexOf(':') + 1).trim();
			}
		}
		String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
		Map<?, ?> request = (Map<?, ?>) parseJson(body, new int[] { 0 });
		List<?> regIds = request.containsKey("registration_ids") ? (List<?>) request.get("registration_ids")
				: Collections.singletonList(request.get("to"));

		Map<String, String[]> answers = new HashMap<String, String[]>();
		for (String[] fields : lines(setting("gateways.gcm.answers"))) {
			answers.put(fields[0], fields);
		}
		int success = 0, failure = 0, canonical = 0;
		StringBuilder results = new StringBuilder();
		for (Object regId : regIds) {
			String[] answer = answers.get(String.valueOf(regId));
			results.append(results.length() == 0 ? "" : ",");
			if (answer != null && answer.length > 1 && !"canonical".equals(answer[1])) {
				failure++;
				results.append("{\"error\":").append(quote(answer[1])).append('}');
			} else {
				success++;
				results.append("{\"message_id\":").append(quote("0:" + ids.incrementAndGet()));
				if (answer != null && answer.length > 2) {
					canonical++;
					results.append(",\"registration_id\":").append(quote(answer[2]));
				}
				results.append('}');
			}
		}
		String json = "{\"multicast_id\":" + ids.incrementAndGet() + ",\"success\":" + success + ",\"failure\":" + failure
				+ ",\"canonical_ids\":" + canonical + ",\"results\":[" + results + "]}";
		log("GCM " + head.split("\r\n")[0] + " [" + apiKey + "] " + body + " -> " + json);
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		OutputStream out = tls.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	private static void serveApnsGateway(SSLSocket tls) throws IOException {
		DataInputStream in = new DataInputStream(tls.getInputStream());
		while (true) {
			int command;
			try {
				command = in.readUnsignedByte();
			} catch (EOFException e) {
				return;
			}
			if (command != 0 && command != 1) {
				log("APNs gateway: unknown command " + command);
				return;
			}
			int identifier = 0;
			if (command == 1) {
				identifier = in.readInt();
				in.readInt(); // expiry
			}
			String token = hex(in.readNBytes(in.readUnsignedShort()));
			String payload = new String(in.readNBytes(in.readUnsignedShort()), StandardCharsets.UTF_8);
			boolean invalid = false;
			for (String[] fields : lines(setting("gateways.apns.invalid"))) {
				invalid |= fields[0].equalsIgnoreCase(token);
			}
			log("APNs gateway from " + tls.getSession().getPeerPrincipal().getName() + ": #" + identifier + " " + token + " "
					+ payload + (invalid ? " -> invalid token" : ""));
			if (invalid) {
				DataOutputStream out = new DataOutputStream(tls.getOutputStream());
				out.writeByte(8);
				out.writeByte(8);
				out.writeInt(identifier);
				out.flush();
				return;
			}
		}
	}

	private static synchronized void serveApnsFeedback(SSLSocket tls) throws IOException {
		String subject = tls.getSession().getPeerPrincipal().getName();
		File file = new File(setting("gateways.apns.uninstalled"));
		List<String> kept = new ArrayList<String>();
		DataOutputStream out = new DataOutputStream(tls.getOutputStream());
		for (String[] fields : lines(file.getPath())) {
			if (fields.length > 2 && !fields[2].equals(subject)) {
				kept.add(String.join(" ", fields));
				continue;
			}
			byte[] token = new byte[fields[0].length() / 2];
			for (int i = 0; i < token.length; i++) {
				token[i] = (byte) Integer.parseInt(fields[0].substring(i * 2, i * 2 + 2), 16);
			}
			out.writeInt((int) Instant.parse(fields[1]).getEpochSecond());
			out.writeShort(token.length);
			out.write(token);
			log("APNs feedback to " + subject + ": " + fields[0] + " " + fields[1]);
		}
		out.flush();
		if (file.isFile()) {
			Files.write(file.toPath(), kept, StandardCharsets.UTF_8);
		}
	}

	/** Reads up to the empty line that ends a request's head, byte by byte (nothing after it is consumed). */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int newlines = 0;
		while (newlines < 2) {
			int c = in.read();
			if (c < 0) {
				throw new EOFException("request ended early");
			}
			newlines = c == '\n' ? newlines + 1 : c == '\r' ? newlines : 0;
			head.write(c);
		}
		return head.toString(StandardCharsets.ISO_8859_1);
	}

	/** The fields of each non-blank line of a file; a missing file has none. */
	private static List<String[]> lines(String path) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		File file = new File(path);
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					lines.add(line.trim().split("\\s+"));
				}
			}
		}
		return lines;
	}

	/** Objects, arrays and strings of a JSON text; other values are kept as their text. */
	private static Object parseJson(String s, int[] pos) {
		while (Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
		char c = s.charAt(pos[0]);
		if (c == '{' || c == '[') {
			Map<Object, Object> object = new LinkedHashMap<Object, Object>();
			List<Object> array = new ArrayList<Object>();
			pos[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(pos[0])) || s.charAt(pos[0]) == ',') {
					pos[0]++;
				}
				if (s.charAt(pos[0]) == '}' || s.charAt(pos[0]) == ']') {
					pos[0]++;
					return c == '{' ? object : array;
				}
				Object value = parseJson(s, pos);
				if (c == '{') {
					while (s.charAt(pos[0]) != ':') {
						pos[0]++;
					}
					pos[0]++;
					object.put(value, parseJson(s, pos));
				} else {
					array.add(value);
				}
			}
		}
		StringBuilder text = new StringBuilder();
		if (c == '"') {
			for (pos[0]++; s.charAt(pos[0]) != '"'; pos[0]++) {
				char ch = s.charAt(pos[0]);
				if (ch == '\\') {
					ch = s.charAt(++pos[0]);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16);
						pos[0] += 4;
					} else {
						ch = "\"\\/bfnrt".indexOf(ch) < 0 ? ch : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
					}
				}
				text.append(ch);
			}
			pos[0]++;
			return text.toString();
		}
		while (",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
			text.append(s.charAt(pos[0]++));
		}
		return text.toString();
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String setting(String key) {
		String value = settings.getProperty(key);
		if (value == null) {
			throw new IllegalStateException("setting " + key + " is missing");
		}
		return value;
	}

	private static void log(String message) {
		System.out.println(Instant.now() + " " + message);
	}
}
