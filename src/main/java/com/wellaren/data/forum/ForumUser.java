/*
 * The forum user that a successful login puts in the session.
 */
package com.wellaren.data.forum;

public final class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}
