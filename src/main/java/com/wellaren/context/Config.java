package com.wellaren.context;

/**
 * The app's settings, read from res/raw/settings.json: the theme and the forum module.
 */
public final class Config {
	public Theme theme;
	public Module forum;

	public static final class Theme {
		/** "DARK" selects the dark layouts; any other value the light ones. */
		public String PrimaryBgColor;
		/** The action bar's colour as "#RRGGBB". */
		public String ActionBarBgColor;
	}

	public static final class Module {
		public long id;
		/** The forum server, e.g. "http://127.0.0.1:8089". */
		public String url;
	}
}
