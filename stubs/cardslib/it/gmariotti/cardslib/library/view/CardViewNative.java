/*
 * Stand-in for cardslib's CardViewNative (the library is not served): shows a CardWithList as its
 * header, then one row per child; a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		// This cast means the stub can only show CardWithList cards and throws ClassCastException
		// for any other Card, unlike cardslib, whose view accepts a plain Card.
		CardWithList list = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headerView = inflater.inflate(list.header.layoutId, this, false);
		addView(headerView);
		list.header.a(headerView);
		for (final ListObject child : list.children) {
			View row = list.a(child, inflater.inflate(list.getChildLayoutId(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CardWithList.OnItemClickListener listener = ((DefaultListObject) child).listener;
					if (listener != null)
						listener.a(child);
				}
			});
			addView(row);
		}
	}

	public void replaceCard(Card card) {
		setCard(card);
	}
}
