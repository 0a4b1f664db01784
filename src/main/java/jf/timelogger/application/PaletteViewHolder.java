/*
 * Looks up the six TextViews of one log card once, so a RecyclerView adapter can fill them from a
 * Palette each time the row is bound.
 */
package jf.timelogger.application;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class PaletteViewHolder extends RecyclerView.ViewHolder {
	protected TextView itemId;
	protected TextView timein;
	protected TextView timeout;
	protected TextView indate;
	protected TextView outdate;
	protected TextView total;
	protected CardView card;

	private View mParent;

	public PaletteViewHolder(View itemView) {
		super(itemView);
		itemId = (TextView) itemView.findViewById(R.id.itemid);
		timein = (TextView) itemView.findViewById(R.id.timein);
		timeout = (TextView) itemView.findViewById(R.id.timeout);
		indate = (TextView) itemView.findViewById(R.id.indate);
		outdate = (TextView) itemView.findViewById(R.id.outdate);
		total = (TextView) itemView.findViewById(R.id.total);
		// The row layout's root view must be a CardView, or this cast throws ClassCastException.
		card = (CardView) itemView;

		mParent = itemView;
	}
}
