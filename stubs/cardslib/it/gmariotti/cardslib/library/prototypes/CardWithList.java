/*
 * Stand-in for cardslib's CardWithList (the library is not served): a card with a header and one
 * row per child, each row the child layout filled by a(ListObject, View).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public CardHeader header;
	public List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	/** Fills one row's view from its child. */
	public abstract View a(ListObject listObject, View convertView);

	public void init() {
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	public interface ListObject {
	}

	public interface OnItemClickListener {
		void a(ListObject item);
	}

	public static class DefaultListObject implements ListObject {
		public OnItemClickListener listener;

		public DefaultListObject(Card parentCard) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}
}
