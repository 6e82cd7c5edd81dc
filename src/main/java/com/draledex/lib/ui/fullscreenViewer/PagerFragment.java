/*
 * Displays one image, given by URL, inside a zoomable TouchImageView for a pager. The URL travels
 * through the fragment arguments under "img_url" and is read in onCreate. Glide loads it in
 * onActivityCreated, after onCreateView has bound the image view.
 */
package com.draledex.lib.ui.fullscreenViewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.studilib.R;

public class PagerFragment extends Fragment {
	
	private String mUrlImg;
	private TouchImageView mImgView ;
	
	/**
	 * The URL goes into the arguments because they survive fragment recreation, while fields do
	 * not.
	 */
	public static Fragment newInstance(String imgUrl){
		final PagerFragment frag = new PagerFragment();
		final Bundle data = new Bundle();
		data.putString("img_url", imgUrl);
		frag.setArguments(data);
		return frag;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);

		if (getArguments() != null) {
			mUrlImg = getArguments().getString("img_url");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate( R.layout.pager_imageview_container, container, false);

		// The layout's progress bar and loading text are hidden right away, and the black
		// placeholder fills the view while Glide loads instead.
		mImgView = (TouchImageView) v.findViewById( R.id.iv_container_pager );
		((ProgressBar) v.findViewById(R.id.progress_bar_pager)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.tv_currently_loading)).setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Full disk caching keeps the fetched data and the decoded result, so coming back to a
		// page can skip the network.
		RequestOptions options = new RequestOptions();
		options.diskCacheStrategy(
				DiskCacheStrategy.ALL);
		options.placeholder(
				R.drawable.bg_color_state_black);
		Glide.with(getActivity()).load(mUrlImg).apply(options).into( mImgView );


	}
}
