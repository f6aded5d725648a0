/*
 * Binds a list of notifications to list rows, each showing a title and an optional category icon.
 * Rows are recycled through a ViewHolder stored as the view tag, and every getView call resets the
 * title, its weight and the icon visibility so a reused row keeps nothing from its previous item.
 * Icons are loaded through the shared Universal Image Loader, configured in the constructor with
 * memory and disk caching.
 */
package com.norrarel.segen.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrarel.segen.R;
import com.norrarel.segen.entity.ENotifica;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * NotificaAdapter
 * 
 * */
public class LNotifica extends BaseAdapter {

	/**
	 * The caller's list replaces this empty one and is kept as given, not copied.
	 */
	private ArrayList<ENotifica> aleg = new ArrayList<ENotifica>();
	private LayoutInflater inflater;
	private Context ctx;

	// Universal Image Loader
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public LNotifica(Context ctx, LayoutInflater inflater,
			ArrayList<ENotifica> aleg) {
		this.ctx = ctx;
		this.inflater = inflater;
		this.aleg = aleg;

		// Universal Image Loader
		settaImageLoader();
	}

	public int getCount() {
		return aleg.size();
	}

	public Object getItem(int position) {
		return aleg.get(position);
	}

	public long getItemId(int position) {
		// The row id is the entity's own id, not its position.
		return aleg.get(position).getId();
	}

	// Universal Image Loader
	public void settaImageLoader() {
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx).build();

		// DisplayImageOptions
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		// inizialize
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// notifica
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflated with no parent, so the layout attributes of the XML root are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.custom_item_notifica, null);
			holder.itemLL = (LinearLayout) convertView.findViewById(R.id.Item);
			holder.fotoIV = (ImageView) convertView
					.findViewById(R.id.ItemGallery);
			holder.titoloTV = (TextView) convertView
					.findViewById(R.id.ItemTitolo);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// titolo, in grassetto se non letto
		String titolo = aleg.get(position).getTitolo() != null ? aleg.get(
				position).getTitolo() : " - ";
		holder.titoloTV.setText(titolo);
		// The weight is set on every bind because a recycled row keeps its previous typeface; for
		// example, an item with isLetto false gets Typeface.BOLD.
		holder.titoloTV.setTypeface(null,
				aleg.get(position).isLetto() ? Typeface.NORMAL : Typeface.BOLD);

		// icona
		if (aleg.get(position).getCategoria_immagine() != null
				&& !aleg.get(position).getCategoria_immagine().equals("")) {
			// Visibility is set in both branches for the same reason; a null or empty category
			// image hides the icon instead of leaving a blank slot.
			holder.fotoIV.setVisibility(View.VISIBLE);

			// The icon comes from the category image path, not from the notification's own image.
			imageLoader.displayImage(
					aleg.get(position).getCategoria_immagine(), holder.fotoIV,
					options);
		} else
			holder.fotoIV.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Holds the looked-up row views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		public LinearLayout itemLL;
		public ImageView fotoIV;
		public TextView titoloTV;
		public int position;
	}
}
