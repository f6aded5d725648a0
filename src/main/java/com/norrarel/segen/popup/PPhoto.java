/*
 * Dialog that offers the two sources for a report's photo. Each button first closes the dialog,
 * then passes control back to the SegnalazioniActivity given to newInstance, which opens the
 * gallery or the camera.
 */
package com.norrarel.segen.popup;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrarel.segen.R;
import com.norrarel.segen.SegnalazioniActivity;

/**
 * Asks where the report's photo comes from: the gallery or the camera.
 */
public class PPhoto extends DialogFragment {

	private SegnalazioniActivity segnalazioni;

	/**
	 * Create the dialog through this factory, not the constructor: it is the only place
	 * segnalazioni gets set.
	 */
	public static PPhoto newInstance(SegnalazioniActivity segnalazioni) {
		PPhoto popup = new PPhoto();
		popup.segnalazioni = segnalazioni;
		return popup;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_photo, container, false);
		view.findViewById(R.id.PhotoGalleria).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				segnalazioni.selectImageGallaery();
			}
		});
		view.findViewById(R.id.PhotoFotocamera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				segnalazioni.apriCam();
			}
		});
		return view;
	}
}
