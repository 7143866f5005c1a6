package com.wellaren.data.forum;

/**
 * The forum's flags as its server sends them: "1" is on, anything else off.
 */
public final class ForumConfig {
	public String signUpAllowed;
	public String guestPeopleAllowed;
	public String guestSearchAllowed;
	public String messageEnabled;
	public String conversationEnabled;
	public String peopleHidden;
}
