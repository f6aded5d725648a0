/*
 * Header helper that each screen builds from its own root view. It finds the notification button,
 * the badge and the breadcrumb text in that view, sets the breadcrumb label, and fills the badge
 * with the size of the list MNotifica returns for unread notifications. Tapping the breadcrumb
 * finishes the owning activity, and tapping the button or badge opens NotificheActivity, or closes
 * it when the header sits on that screen. Screens call setDatas again from onResume to keep the
 * count current.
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

public class HeaderBar extends FragmentActivity {

	private MNotifica mNotifica;
	private Context ctx;

	private ImageButton notificationBT;
	private TextView notificationTV;
	private TextView breadTV;
	private ArrayList<ENotifica> alen;

	private FragmentActivity fragmentActivity;
		
	public HeaderBar(View mainView, FragmentActivity fragmentActivity, Context context, String textBread){
		this.ctx = context;
		this.fragmentActivity = fragmentActivity;

		// settaElementi creates mNotifica, so it has to run before setDatas reads from it.
		settaElementi(mainView);
		
		settaTestoBread(textBread);
		
		setDatas();
		
	}

	
	public void settaElementi(View mainView){
		notificationBT = (ImageButton) mainView.findViewById(R.id.HeaderNotificheBT);
		notificationTV = (TextView) mainView.findViewById(R.id.HeaderNotificheTV);
		breadTV= (TextView) mainView.findViewById(R.id.HeaderBreadcrumbs);
		
		breadTV.setOnClickListener(listener_back);
		notificationBT.setOnClickListener(listener_notifications);
		notificationTV.setOnClickListener(listener_notifications);
		
		mNotifica = new MNotifica(ctx);
		
	}
	
	public void settaTestoBread(String text){
		// A null label hides the breadcrumb, and with it the tap target that finishes the
		// activity.
		if (text != null){
			breadTV.setText(text);
			breadTV.setVisibility(View.VISIBLE);
		}else{
			breadTV.setVisibility(View.GONE);
		}
	}
	
	
	final View.OnClickListener listener_back = new View.OnClickListener() {
		@Override
		public void onClick(final View paramView) {
			finishActivity();
		}
	};
	
	private void finishActivity() {
		fragmentActivity.finish();
	}
	
	 private View.OnClickListener listener_drawer = new View.OnClickListener() {
			public void onClick(View v) {
				openDrawer();
		     }
		 };
		 
	public void openDrawer(){
		
	}
	 

	   public void setDatas(){
		    alen = mNotifica.recuperaNotificheLette(false);
	    	// The badge shows the list size on the red circle shape, so 3 entries show "3".
	    	if (alen.size() > 0){
	    		settaTestoNotifiche(R.drawable.shape_circle_red, String.valueOf(alen.size()));
	    	}else{
	    		// Resource id 0 clears the background, so an empty list leaves no visible badge.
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
			 // When the header is on the notifications screen itself, the tap closes it instead of
			 // opening a second copy.
			 if (!(ctx instanceof NotificheActivity)){
					Intent intent = new Intent(ctx, NotificheActivity.class);
					ctx.startActivity(intent);
			 	}else {
			 		((NotificheActivity) ctx).finish();
			 	}
		 }

}
