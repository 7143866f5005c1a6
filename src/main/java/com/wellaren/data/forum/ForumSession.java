package com.wellaren.data.forum;

/**
 * One forum module's session: the server's session id, the signed-in user (null for a guest) and
 * the forum's config (null until loaded).
 */
public final class ForumSession {
	public long moduleId;
	public String sessionId;
	public ForumUser user;
	public ForumConfig forumConfig;

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchAllowed);
	}

	public boolean isMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}

	public boolean isPeopleHidden() {
		return forumConfig != null && "1".equals(forumConfig.peopleHidden);
	}
}
