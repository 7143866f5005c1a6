/*
 * Stand-in for cardslib's Card (the library is not served): only the members this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	/** The context the card was made with. */
	protected Context v;

	public Card(Context context) {
		v = context;
	}

	/** A display option of the card, which its initCard turns off; this stand-in draws no such option. */
	public void a(boolean option) {
	}
}
