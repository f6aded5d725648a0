/*
 * Home-screen variant of the header: it has the same unread-notification badge and the same tap
 * behaviour that opens or closes NotificheActivity, but no breadcrumb and no back tap. The
 * constructor wires the views and creates mNotifica before filling the badge. MainActivity calls
 * setDatas again on resume and after a fetch.
 */
package com.norrarel.segen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrarel.segen.entity.ENotifica;
import com.norrarel.segen.model.MNotifica;

import java.util.ArrayList;

public class HeaderBarHome extends FragmentActivity {

	private MNotifica mNotifica;
	private Context ctx;

	private ImageButton notificationBT;
	private TextView notificationTV;
	private ArrayList<ENotifica> alen;

	private FragmentActivity fragmentActivity;
		
	public HeaderBarHome(View mainView, FragmentActivity fragmentActivity, Context context){
		this.ctx = context;
		this.fragmentActivity = fragmentActivity;

		settaElementi(mainView);
		
		
		setDatas();
		
	}

	
	public void settaElementi(View mainView){
		notificationBT = (ImageButton) mainView.findViewById(R.id.HeaderNotificheBT);
		notificationTV = (TextView) mainView.findViewById(R.id.HeaderNotificheTV);
		
		notificationBT.setOnClickListener(listener_notifications);
		notificationTV.setOnClickListener(listener_notifications);
		
		mNotifica = new MNotifica(ctx);
		
	}

	 private View.OnClickListener listener_drawer = new View.OnClickListener() {
			public void onClick(View v) {
		     }
		 };
		 

	   public void setDatas(){
		    alen = mNotifica.recuperaNotificheLette(false);
	    	// The badge shows the size of the list returned for false, for example "2" on the red
	    	// circle. An empty list clears the background and the text.
	    	if (alen.size() > 0){
	    		settaTestoNotifiche(R.drawable.shape_circle_red, String.valueOf(alen.size()));
	    	}else{
	    		settaTestoNotifiche(0, "");
	    	}
	   }
	   
	   public void settaTestoNotifiche(int background, String testo){
		   notificationTV.setBackgroundResource(background);
		   notificationTV.setText(testo);
	   }

	   
		 private View.OnClickListener listener_notifications = new View.OnClickListener() {
			public void onClick(View v) {
				apriPaginaNotifiche();
		     }
		 };
		 
		 public void apriPaginaNotifiche(){
			 // On NotificheActivity itself the tap finishes that screen instead of stacking
			 // another instance.
			 if (!(ctx instanceof NotificheActivity)){
					Intent intent = new Intent(ctx, NotificheActivity.class);
					ctx.startActivity(intent);
			 	}else {
			 		((NotificheActivity) ctx).finish();
			 	}
		 }

}
