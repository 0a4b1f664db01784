/*
 * Binds one log_card per Palette by list position, filling its id, in and out times and dates, and
 * total text; the item count is the list size.
 */
package jf.timelogger.application;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Hands each Palette of the log to a PaletteViewHolder, one card per timelog row.
 */
public class PaletteAdapter extends RecyclerView.Adapter<PaletteViewHolder> {
	private List<Palette> palettes;

	public PaletteAdapter(List<Palette> palettes) {
		this.palettes = palettes;
	}

	@Override
	public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds each item view itself.
		return new PaletteViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.log_card, parent, false));
	}

	@Override
	public void onBindViewHolder(PaletteViewHolder holder, int position) {
		Palette palette = palettes.get(position);
		// Converted to text because setText with an int would be read as a string resource id.
		holder.itemId.setText(String.valueOf(palette.getItemId()));
		holder.timein.setText(palette.getTimeIn());
		holder.indate.setText(palette.getIndate());
		holder.timeout.setText(palette.getTimeOut());
		holder.outdate.setText(palette.getOutdate());
		holder.total.setText(palette.getTotal());
	}

	@Override
	public int getItemCount() {
		return palettes.size();
	}
}
