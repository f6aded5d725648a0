/*
 * Contacts screen: shows the contatti string resource as HTML under a header bar, and opens the
 * phone dialer with the numero_verde string resource filled in when a view wired to
 * chiamaNumeroVerde is tapped. The header's unread badge is refreshed on each resume.
 */
package com.norrarel.segen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class ContattiActivity extends FragmentActivity {

	private HeaderBar actionBar;
    private TextView contattiTV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contatti);

		
		settaHeaderbar(findViewById(android.R.id.content));

        contattiTV = (TextView)findViewById(R.id.ContattiTV);
        // Without this movement method, links in the HTML text are drawn but do not respond to
        // taps.
        contattiTV.setMovementMethod(LinkMovementMethod.getInstance());
        contattiTV.setText(Html.fromHtml(getString(R.string.contatti)));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the unread count whenever the screen comes back, so notifications marked read
		// elsewhere show in the badge.
		if (actionBar != null)
			actionBar.setDatas();
	}
    public void settaHeaderbar(View mainView){
        actionBar = new HeaderBar(mainView, this, this, getString(R.string.home_segnalazioni));

    }

    public void chiamaNumeroVerde(View v){
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+getString(R.string.numero_verde)));
        startActivity(intent);
    }

}
