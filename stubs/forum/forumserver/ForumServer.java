/*
 * Stand-in for the forum's server, the app's other end: serves one forum from a data file
 * (stubs/forum/forum.json) as plain JSON over HTTP on 127.0.0.1. Each request is a JSON object
 * posted to /config, /login, /logout or /statistics; each answer is {success, content, message}.
 * Sessions live in memory; statistics are counted from the data and the live sessions.
 */
package forumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private final JsonObject forum;
	/** Session id to the member signed in, or JsonNull for a guest. */
	private final Map<String, JsonElement> sessions = new ConcurrentHashMap<>();

	private ForumServer(JsonObject forum) {
		this.forum = forum;
	}

	/** Serves the forum in the data file on 127.0.0.1 at the port given. */
	public static HttpServer start(int port, Path data) throws IOException {
		ForumServer forum = new ForumServer(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", forum::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseReader(
				new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		byte[] answer = answer(exchange.getRequestURI().getPath(), request).toString()
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private JsonObject answer(String path, JsonObject request) {
		String sessionId = text(request, "sessionId");
		switch (path) {
		case "/config":
			return result(forum.get("config"), null);
		case "/login":
			return login(text(request, "userName"), text(request, "password"));
		case "/logout":
			return sessionId != null && sessions.remove(sessionId) != null ? result(JsonNull.INSTANCE, null)
					: result(null, "You are not signed in");
		case "/statistics":
			return sessionId != null && sessions.containsKey(sessionId) ? result(statistics(), null)
					: result(null, "Your session has expired");
		default:
			return result(null, "Unknown request " + path);
		}
	}

	/** A guest session without a user name; a member's with the right password. */
	private JsonObject login(String userName, String password) {
		JsonElement user = JsonNull.INSTANCE;
		if (userName != null) {
			user = null;
			for (JsonElement member : forum.getAsJsonArray("members")) {
				JsonObject fields = member.getAsJsonObject();
				if (userName.equals(text(fields, "userName")) && text(fields, "password").equals(password)) {
					user = fields.deepCopy();
					user.getAsJsonObject().remove("password");
				}
			}
			if (user == null)
				return result(null, "Wrong user name or password");
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, user);
		JsonObject session = new JsonObject();
		session.addProperty("sessionId", sessionId);
		session.add("user", user);
		return result(session, null);
	}

	private JsonObject statistics() {
		JsonArray threads = forum.getAsJsonArray("threads");
		long posts = 0;
		Set<JsonElement> authors = new HashSet<>();
		for (JsonElement thread : threads) {
			for (JsonElement post : thread.getAsJsonObject().getAsJsonArray("posts")) {
				posts++;
				authors.add(post.getAsJsonObject().get("author"));
			}
		}
		long guests = sessions.values().stream().filter(JsonElement::isJsonNull).count();
		JsonObject statistics = new JsonObject();
		statistics.addProperty("totalThreads", threads.size());
		statistics.addProperty("totalPosts", posts);
		statistics.addProperty("totalMembers", forum.getAsJsonArray("members").size());
		statistics.addProperty("activeMembers", authors.size());
		statistics.addProperty("totalOnline", sessions.size());
		statistics.addProperty("guestOnline", guests);
		return statistics;
	}

	/** A success with its content when there is no message, else a failure with the message. */
	private static JsonObject result(JsonElement content, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("success", message == null);
		result.add("content", content);
		result.addProperty("message", message);
		return result;
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
