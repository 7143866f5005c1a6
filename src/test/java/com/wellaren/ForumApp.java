package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the forum stand-in: the server at the port of the app's settings, and
 * background tasks run in turn so that idling the main looper finishes them.
 */
public final class ForumApp {
	private static HttpServer server;

	public static ApplicationContext start() throws IOException {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		if (server == null)
			server = ForumServer.start(URI.create(app.config.forum.url).getPort(), Paths.get("stubs/forum/forum.json"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return app;
	}

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The non-empty texts of the visible text views under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Taps the row that shows the text, as a user would. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		settle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
