package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds each forum module's session and talks to the forum server: every call posts a JSON object
 * and gets back a ServiceResult. The user name and password are the ones that login sends.
 */
public class ForumManager {
	public String userName;
	public String password;
	private final String url;
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
	private final Gson gson = new Gson();

	public ForumManager(String url) {
		this.url = url;
	}

	public synchronized ForumSession getSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession();
			session.moduleId = moduleId;
			sessions.put(moduleId, session);
		}
		return session;
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void loadForumConfig(long moduleId) throws IOException {
		ServiceResult<ForumConfig> result = call("/config", new HashMap<String, Object>(), ForumConfig.class);
		if (result.success) {
			getSession(moduleId).forumConfig = result.content;
		}
	}

	/**
	 * Signs in with the credentials held; without any there is no user to load and null is given.
	 */
	public ServiceResult<ForumSession> loadUser(long moduleId) throws IOException {
		return hasCredentials() ? login(moduleId) : null;
	}

	/**
	 * Opens a session on the server: the user's with credentials, a guest's without.
	 */
	public ServiceResult<ForumSession> login(long moduleId) throws IOException {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("userName", userName);
		request.put("password", password);
		ServiceResult<ForumSession> result = call("/login", request, ForumSession.class);
		if (result.success) {
			ForumSession session = getSession(moduleId);
			session.sessionId = result.content.sessionId;
			session.user = result.content.user;
		}
		return result;
	}

	public boolean signOut(long moduleId) {
		ForumSession session = getSession(moduleId);
		try {
			boolean success = call("/logout", sessionRequest(session), Object.class).success;
			session.sessionId = null;
			return success;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
		return call("/statistics", sessionRequest(getSession(moduleId)), ForumStatistics.class);
	}

	private Map<String, Object> sessionRequest(ForumSession session) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("sessionId", session.sessionId);
		return request;
	}

	private <T> ServiceResult<T> call(String path, Map<String, Object> request, Class<T> type)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
			}
			try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return gson.fromJson(in, TypeToken.getParameterized(ServiceResult.class, type).getType());
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The server's answer: whether it succeeded, what it gave, and its message.
	 */
	public static final class ServiceResult<T> {
		public boolean success;
		public T content;
		public String message;
	}
}
