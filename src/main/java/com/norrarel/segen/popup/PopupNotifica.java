/*
 * Shows one notification in a dialog built from the item given to newInstance. The image appears
 * only when the item has a non-empty image reference; a tap on it starts FullScreenViewActivity
 * with a one-element array and position 0. The delete button first asks NotificheActivity to
 * remove the item and only then closes the dialog.
 */
package com.norrarel.segen.popup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrarel.segen.FullScreenViewActivity;
import com.norrarel.segen.NotificheActivity;
import com.norrarel.segen.R;
import com.norrarel.segen.entity.ENotifica;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Detail of one notification: title, text and image. Tapping the image shows it full screen;
 * the delete button removes the notification through NotificheActivity.
 */
public class PopupNotifica extends DialogFragment {

	private NotificheActivity notifiche;
	private ENotifica item;

	/**
	 * Both fields are set directly on the new instance rather than passed as arguments.
	 * onCreateView reads item, and the listeners call back into notifiche.
	 */
	public static PopupNotifica newInstance(NotificheActivity notifiche, ENotifica item) {
		PopupNotifica popup = new PopupNotifica();
		popup.notifiche = notifiche;
		popup.item = item;
		return popup;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_notifica, container, false);
		((TextView) view.findViewById(R.id.PopupTitolo)).setText(item.getTitolo());
		((TextView) view.findViewById(R.id.PopupTesto)).setText(item.getTesto());

		ImageView immagineIV = (ImageView) view.findViewById(R.id.PopupImmagine);
		// A null or "" reference both mean there is no image, and the view is then removed from
		// the layout with GONE.
		if (item.getImmagine() != null && !item.getImmagine().equals("")) {
			// NotificheActivity's list has already initialised the shared ImageLoader.
			ImageLoader.getInstance().displayImage(item.getImmagine(), immagineIV);
			immagineIV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(notifiche, FullScreenViewActivity.class);
					intent.putExtra(FullScreenViewActivity.ARRAY_IMMAGINI, new String[] { item.getImmagine() });
					intent.putExtra(FullScreenViewActivity.POSIZIONE, 0);
					startActivity(intent);
				}
			});
		} else
			immagineIV.setVisibility(View.GONE);

		view.findViewById(R.id.PopupElimina).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notifiche.eliminaNotifica(item);
				dismiss();
			}
		});
		return view;
	}
}
