/*
 * Full-screen image pager: it reads an array of image strings and a start index from the launching
 * intent, hands the array to FullScreenImageAdapter and opens the pager at that index.
 * settaElementi must run before settaArray, because settaArray sets the adapter on the pager that
 * settaElementi looks up.
 */
package com.norrarel.segen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.norrarel.segen.list.FullScreenImageAdapter;

public class FullScreenViewActivity extends Activity{

	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	
	public final static String ARRAY_IMMAGINI = "immagini";
	public final static String POSIZIONE = "position";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_fullscreen_view);
	          
	        settaElementi();
	        
	        settaArray();
	       
	}
	
	public void settaElementi(){
		viewPager = (ViewPager) findViewById(R.id.pager);
	}
	
	public void settaArray(){
		

		Intent i = getIntent();
 
        // Without a POSIZIONE extra the pager starts at 0, the first image.
        int position = i.getIntExtra(POSIZIONE, 0);
	
        
        // getStringArrayExtra returns null when the extra is absent, and the value is passed to
        // the adapter as is.
        String[] images = i.getStringArrayExtra(ARRAY_IMMAGINI);	
		
		
		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, this, images);
	
		
		viewPager.setAdapter(adapter);
		
		// displaying selected image first
		viewPager.setCurrentItem(position);
	    
		
	}
	
	
	
}
