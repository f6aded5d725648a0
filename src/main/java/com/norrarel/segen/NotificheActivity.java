/*
 * Notifications list screen: loads every stored notification from MNotifica into alen, shows them
 * through LNotifica under a header bar, and on a row tap opens a detail popup and marks that
 * notification read. alen is shared by the adapter and the tap handler, so a row position indexes
 * straight into it. The order in onCreate matters: settaElementi creates mNotifica and finds the
 * list view, recuperaDati fills alen, and only then does settaListaNotifiche build the adapter on
 * that list.
 */
package com.norrarel.segen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrarel.segen.entity.ENotifica;
import com.norrarel.segen.list.LNotifica;
import com.norrarel.segen.model.MNotifica;
import com.norrarel.segen.popup.PopupNotifica;

import java.util.ArrayList;

public class NotificheActivity extends FragmentActivity {


	
	private HeaderBar actionBar;
    private ListView notificheLV;
    private LinearLayout MainLL;
    private MNotifica mNotifica;

    private ArrayList<ENotifica> alen;

    private LNotifica laNotifiche;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifiche);
		
		settaElementi();
		
		settaHeaderbar(findViewById(android.R.id.content));

		recuperaDati();
		

		settaListaNotifiche();
			
	}

	@Override
	public void onResume() {
		super.onResume();
		if (actionBar != null)
			actionBar.setDatas();
	}
	
    public void settaElementi(){
    	
    	notificheLV = (ListView) this.findViewById(R.id.MainContentList);
        notificheLV.setOnItemClickListener(item_listener);
        
        mNotifica = new MNotifica(this);
            
    }
	
	public void settaHeaderbar(View mainView){
		actionBar = new HeaderBar(mainView, this, this, getString(R.string.notifiche));

	}

    public void recuperaDati(){
        alen = mNotifica.recuperaNotifiche();

    }

	AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            apriPopupDettaglio(i);
            // Sets the read flag on the same ENotifica object the popup was given, stores it by
            // id, redraws the rows and refreshes the header count.
            aggiornaNotifiche(i);
        }
    };

    public void aggiornaNotifiche(int position){
        // The tapped position matches an index in alen because the adapter was built on this same
        // list.
        alen.get(position).setLetto(true);
        mNotifica.updateContact(alen.get(position).getId(), alen.get(position));
        updateListaNotifiche();
        actionBar.setDatas();
    }

    public void settaListaNotifiche(){

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        laNotifiche = new LNotifica(NotificheActivity.this, mInflater, alen);
        notificheLV.setAdapter(laNotifiche);


    }

    public void updateListaNotifiche(){
        // Notifying is enough here because the adapter still holds the same alen whose item was
        // changed.
        laNotifiche.notifyDataSetChanged();
    }

    public void apriPopupDettaglio(int position){
        FragmentManager fm = getSupportFragmentManager();

        PopupNotifica newFragment = PopupNotifica.newInstance(NotificheActivity.this, alen.get(position));
        newFragment.show(fm, "dialog");

    }


    public void apriPaginaNotifiche(){
        Intent intent = new Intent(this, NotificheActivity.class);
        startActivity(intent);
    }

    /**
     * Deletes the notification by id. recuperaDati then replaces alen with a new list from the
     * database, which the old adapter does not hold, so a new adapter is built instead of
     * notifying the old one.
     */
    public void eliminaNotifica(ENotifica item){
        mNotifica.deleteContact(item.getId());
        recuperaDati();
        settaListaNotifiche();
    }
	
	
}
