/*
 * Shows one full-size app screenshot inside a swipeable detail view and returns to the preview
 * when tapped. onCreateView reads the image URL, thumbnail URL, id and index from the arguments,
 * then passes them to loadImage. loadImage asks ImageLoader for the APP_ORIGINAL picture and also
 * passes the APP_DETAIL thumbnail as a second source. MyImageCallback then shows whatever arrives,
 * or a broken-image placeholder. The same key, id*10+index (id 7, index 3 gives 73), names the
 * view, the cache entry and the deletion notice sent on stop.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.UBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.appmall.AndroidDaemon.R;

import java.io.File;

public class AppOriginalImageFragment extends Fragment implements
		UiInstance.OnHandlerListener {
	private final String TAG = AppOriginalImageFragment.class.getSimpleName();

	/**
	 * Taken from the fragment arguments in onCreateView, so loadImage() must not run before the
	 * view is created.
	 */
	private String mImageUrl = null;
	private String mThumbImageUrl = null;
	private int mIndex;
	private int mId;
	/**
	 * Counts the callbacks that should leave the loading indicator in place. It is 1 only when no
	 * original file exists but a thumbnail file does.
	 */
	private int thumbImageCount = 0;
	private ImageView mLoadingView = null;
	private AppIconImageView mImageView;
	/**
	 * Set once a thumbnail file is found and never cleared, so a later null result then leaves the
	 * view unchanged instead of showing the broken image.
	 */
	private boolean hasThumbFile = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_original_item, container,
				false);
		mImageUrl = getArguments().getString("image_url");
		mId = getArguments().getInt("id");
		mIndex = getArguments().getInt("index");
		mThumbImageUrl = getArguments().getString("thumb_image_url");
		mImageView = (AppIconImageView) v.findViewById(R.id.image_original);
		// Gives the view the same id*10+index key that SetImageById is called with, so a result
		// lands only on the view it belongs to.
		mImageView.setId(mId * 10 + mIndex);
		mLoadingView = (ImageView) v.findViewById(R.id.loading);
		loadImage(mImageView, mIndex, mId, mImageUrl, mThumbImageUrl);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any tap on the page, not just on the image, returns to the preview screen.
				UiInstance.getInstance().backToPreView(1, getActivity());
			}
		});
		return v;
	}

	public void deleteImage() {
		// Stays -1 when the host is not a BasicActivity; the same fallback is used in onStop and
		// loadImage.
		int viewId = -1;
		if (getActivity() instanceof BasicActivity)
			viewId = ((BasicActivity) getActivity()).getViewId();
		// Tells cache observers that the original bitmap under this key may be dropped; it uses
		// the same key that loadImage cached it under.
		Cache.notifyObserverWillDeleted(viewId, Cache.PIC_TYPE.APP_ORIGINAL,
				String.valueOf(mId * 10 + mIndex));
	}

	public void loadImage() {
		loadImage(mImageView, mIndex, mId, mImageUrl, mThumbImageUrl);
	}

	@Override
	public void onStop() {
		super.onStop();
		int viewId = -1;
		if (getActivity() instanceof BasicActivity)
			viewId = ((BasicActivity) getActivity()).getViewId();

		// Releases this page's original image whenever the fragment stops, repeating what
		// deleteImage does.
		Cache.notifyObserverWillDeleted(viewId, Cache.PIC_TYPE.APP_ORIGINAL,
				String.valueOf(mId * 10 + mIndex));
	}

	private void loadImage(AppIconImageView view, final int mIndex, final int id, String url,
			String thumbUrl) {
		int viewId = -1;
		if (getActivity() instanceof BasicActivity)
			viewId = ((BasicActivity) getActivity()).getViewId();

		File file = ImageLoader.getInstance().getImageFile(
				Cache.PIC_TYPE.APP_ORIGINAL, url);
		if (file != null && file.exists()) {
			// The original is already on disk, so no thumbnail pass is expected and the loading
			// image is cleared at once.
			thumbImageCount = 0;
			mLoadingView.setImageBitmap(null);
		} else {
			File thumbFile = ImageLoader.getInstance().getImageFile(
					Cache.PIC_TYPE.APP_DETAIL, thumbUrl);
			if (thumbFile != null && thumbFile.exists()) {
				// With a thumbnail on disk, the first imageLoaded call only counts this down from
				// 1 to 0, and the next call clears the loading image.
				thumbImageCount = 1;
				hasThumbFile = true;
			} else {
				thumbImageCount = 0;
			}
		}
		MyImageCallback callback = new MyImageCallback(view, viewId);
		int idkey = id * 10 + mIndex;
		UBitmap cacheImg = ImageLoader.getInstance().loadImage(viewId, url,
				idkey, Cache.PIC_TYPE.APP_ORIGINAL, callback, true, idkey,
				Cache.PIC_TYPE.APP_DETAIL, thumbUrl);

		if (cacheImg != null) {
			Log.debug(TAG, "load in cache!");
			view.SetImageById(id * 10 + mIndex, cacheImg, viewId);
		}
	}

	class MyImageCallback implements ImageLoader.ImageCallback {
		private AppIconImageView view;
		private int viewID = -1;

		public MyImageCallback(AppIconImageView v, int viewId) {
			view = v;
			viewID = viewId;
		}

		@Override
		public void imageLoaded(UBitmap app_image) {

			// Worked example: with thumbImageCount 1, the first call decrements it to 0 and keeps
			// the loading image, and the second call clears it.
			if (thumbImageCount <= 0) {
				mLoadingView.setImageBitmap(null);
			} else {
				thumbImageCount--;
			}
			// The placeholder is decoded, cached under the key and shown only when nothing loaded,
			// no thumbnail exists and no further callback is counted.
			if (app_image == null && !hasThumbFile) {
				if (thumbImageCount <= 0) {
					UBitmap temp = new UBitmap(BitmapFactory.decodeResource(
							view.getResources(),
							R.drawable.image_broken), viewID, String.valueOf(mId
							* 10 + mIndex), Cache.PIC_TYPE.APP_ORIGINAL);
					if (temp != null) {
						Cache.cacheBitmap(Cache.PIC_TYPE.APP_ORIGINAL,
								String.valueOf(mId * 10 + mIndex), temp);
						view.SetImageById(mId * 10 + mIndex, temp,viewID);
					}
					if(mLoadingView.getVisibility() == View.VISIBLE ){
						mLoadingView.setVisibility(View.GONE);
					}
				}
			} else {
				view.SetImageById(mId * 10 + mIndex, app_image,viewID);
			}
		}

		@Override
		public Object getTag() {
			return view;
		}

		@Override
		public boolean isDiscardPreImageRequest() {
			return false;
		}

	}

	/**
	 * Runs when UiInstance delivers a message for this listener and simply hides the loading
	 * indicator.
	 */
	@Override
	public void handleMessage(Message msg) {
		mLoadingView.setVisibility(View.GONE);
	}
}
