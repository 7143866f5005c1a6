package com.wellaren;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the forum stand-in and the launcher, MainActivity, in Robolectric; prints the
 * texts that the screen shows, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
	@Test
	public void show() throws Exception {
		ForumApp.start();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ForumApp.settle();
		System.out.println("Title: " + activity.getTitle());
		for (String text : ForumApp.texts(activity.findViewById(android.R.id.content)))
			System.out.println(text);
	}
}
