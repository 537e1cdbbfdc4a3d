// Stand-in for the maker's AMC tag-targeting/content API client (no registry serves it): answers from local files under the directory in system property amc.data.dir.
package com.zaltelio.amc.client;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaltelio.amc.client.model.Page;
import com.zaltelio.amc.client.model.Response;
import com.zaltelio.amc.client.model.request.ContentRequest;
import com.zaltelio.amc.client.model.request.TargetRequest;
import com.zaltelio.amc.client.model.response.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Reads the system property amc.data.dir (a directory):
 * - target.getIds: the customer ids of a target are the lines of <dir>/<siteKey>.txt (one id a line), cut to the
 *   requested page; a missing file or unset property gives a failed Response.
 * - content.regist: appends the request as one JSON line to <dir>/content-<msgKey>.txt and answers success.
 * The builder's credentials, user, base URI and security flag are not used: nothing goes over the network.
 */
public class AmcClient {

	public static final String DATA_DIR_PROPERTY = "amc.data.dir";

	public final Target target = new Target();
	public final Content content = new Content();

	public static Builder newBuilder() {
		return new Builder();
	}

	private static File dataDir() {
		String dir = System.getProperty(DATA_DIR_PROPERTY);
		return dir == null ? null : new File(dir);
	}

	public static class Builder {

		public Builder setServiceIdAndPassword(String serviceId, String password) {
			return this;
		}

		public Builder setUserId(String userId) {
			return this;
		}

		public Builder setBaseUri(String baseUri) {
			return this;
		}

		public Builder setUseSecurity(boolean useSecurity) {
			return this;
		}

		public AmcClient build() {
			return new AmcClient();
		}
	}

	public static class Target {

		public Response<Page<String>> getIds(TargetRequest request) {
			File dir = dataDir();
			if (dir == null) {
				return new Response<Page<String>>(false, "system property " + DATA_DIR_PROPERTY + " is not set", null);
			}
			File file = new File(dir, request.getSiteKey() + ".txt");
			try {
				List<String> ids = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				long from = Math.min((long) request.getPage() * request.getSize(), ids.size());
				long to = Math.min(from + request.getSize(), ids.size());
				return new Response<Page<String>>(true, null, new Page<String>(ids.subList((int) from, (int) to)));
			} catch (Exception e) {
				return new Response<Page<String>>(false, "cannot read " + file + ": " + e, null);
			}
		}
	}

	public static class Content {

		private final ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

		public Response<Result> regist(ContentRequest request) {
			File dir = dataDir();
			if (dir == null) {
				return new Response<Result>(false, "system property " + DATA_DIR_PROPERTY + " is not set", null);
			}
			File file = new File(dir, "content-" + request.getMsgKey() + ".txt");
			try {
				String line = mapper.writeValueAsString(request) + System.lineSeparator();
				Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				return new Response<Result>(true, null, new Result(request.getMsgKey(), file.getPath()));
			} catch (Exception e) {
				return new Response<Result>(false, "cannot write " + file + ": " + e, null);
			}
		}
	}
}
