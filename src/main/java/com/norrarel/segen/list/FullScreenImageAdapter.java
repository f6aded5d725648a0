/*
 * Supplies ViewPager pages that each show one image from a path array in a zoomable
 * TouchImageView. The constructor stores the context, activity and paths, then configures the
 * shared Universal Image Loader singleton and its display options. instantiateItem inflates a
 * page, starts loading the path at that position into it and adds it to the container, and
 * destroyItem removes that same view again.
 */
package com.norrarel.segen.list;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrarel.segen.R;
import com.norrarel.segen.helper.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/***
 * FullScreenImageAdapter
 * 
 * */
public class FullScreenImageAdapter extends PagerAdapter {
	
	private Context ctx;
	private Activity _activity;
	private String[] _imagePaths;
	private LayoutInflater inflater;

	// Universal Image Loader
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public FullScreenImageAdapter(Context ctx, Activity _activity,
			String[] _imagePaths) {
		this.ctx = ctx;
		this._activity = _activity;
		this._imagePaths = _imagePaths;

		// Universal Image Loader
		settaImageLoader();
	}

	@Override
	public int getCount() {
		// Each index below the array length is one page, so the path array must be non-null when
		// the pager asks for its count.
		return this._imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page itself as its key, so a page matches its key
		// only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		TouchImageView imgDisplay;

		inflater = (LayoutInflater) _activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

		// Universal Image Loader
		imageLoader.displayImage(_imagePaths[position], imgDisplay, options,
				null);

		// PagerAdapter requires the page to be added here; returning the same view lets
		// destroyItem and isViewFromObject find it later.
		container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the root of layout_fullscreen_image to be a RelativeLayout.
		container.removeView((RelativeLayout) object);
	}

	// Universal Image Loader
	public void settaImageLoader() {
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx).build();

		// DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.foto_loading)
				.showImageForEmptyUri(R.drawable.foto_loading)
				.showImageOnFail(R.drawable.foto_loading).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// inizialize
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so this configuration is shared with every other
		// ImageLoader.getInstance() user; pending, empty and failed loads all show foto_loading.
		imageLoader.init(config);
	}

}
