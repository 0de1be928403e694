/*
 * Answers openidV2 and profile only for a token that XiaomiOAuthorize issued and a matching
 * clientId; anything else gets 401 invalid token. The openId is derived from appId and the fixed
 * user, so it is stable per app.
 */
package com.xiaomi.account.openauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi account service's open API (openidV2, profile) on 127.0.0.1, answering
 * from the grants that XiaomiOAuthorize issued to the phone's one account.
 */
public class AccountServer {

	private static final String USER_ID = "1000001";
	private static String baseUrl;

	/** Starts the server once per JVM; returns its base URL. */
	public static synchronized String start() throws IOException {
		if (baseUrl == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/user/", AccountServer::handle);
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/user/";
		}
		return baseUrl;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		HashMap<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		XiaomiOAuthResults grant = XiaomiOAuthorize.grants.get(String.valueOf(query.get("token")));
		String path = exchange.getRequestURI().getPath();
		int status = 401;
		String body = "invalid token";
		if (grant != null && String.valueOf(grant.appId).equals(query.get("clientId"))) {
			if (path.endsWith("/openidV2")) {
				String openId = UUID.nameUUIDFromBytes((grant.appId + ":" + USER_ID).getBytes(StandardCharsets.UTF_8)).toString();
				body = "{\"openId\": " + JSONObject.quote(openId) + "}";
				status = 200;
			} else if (path.endsWith("/profile") && grant.macKey.equals(query.get("macKey"))) {
				body = "{\"userId\": " + JSONObject.quote(USER_ID) + ", \"scopes\": " + JSONObject.quote(grant.scopes) + "}";
				status = 200;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
