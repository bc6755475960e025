package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader.ImageScaleType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

/**
 * 自定义的ImageView
 */
public class CustomImageView extends ImageView {

	static final String TAG = CustomImageView.class.getSimpleName();
	
	/** The context. */
	private Context context;

	/** The display width. */
	private int position = 0;

	/**
	 * Only the ImageScaleType constructor sets this, and showPlaceholder, bind and loadImage rely
	 * on it.
	 */
	private ImageScaleType scaleType;
	
	/** The image size. */
	public int imageSize = 0;

	/** The theme bean. */
	private HomeThemeBean themeBean = null;

	public boolean imageSet =false;

	/** 标识是否正在加载 **/
	public boolean loading = false;





	/**
	 * Instantiates a new custom image view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Instantiates a new custom image view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Instantiates a new custom image view.
	 * 
	 * @param context
	 *            the context
	 */
	public CustomImageView(Context context, ImageScaleType scaleType) {
		super(context);
		this.context = context;
		this.scaleType = scaleType;
	}


	private void showPlaceholder() {

        // Type A and any other type keep their current drawable. Only B and C have a placeholder.
        switch (this.scaleType) {
            case B:
                setImageResource(R.drawable.ic_home_card_default);
                break;

            case C:
                setImageResource(R.drawable.ic_home_card_default_small);
                break;

            default:
                break;
        }

    }

	/**
	 * Clearing the flag lets a later loadImage issue a new request. The request already made is
	 * left as it is.
	 */
	public final void cancelLoading() {
		this.loading = false;
	}
	
	/**
	 * 绑定数据到View上.
	 * 
	 * @param position
	 *            the display width
	 */


	public final void bind(final int position) {

		// show default picture first.
		showPlaceholder();
		this.position = position;

		// Here position is the display width. imageSize is derived from it and the scale type, and
		// CustomCardHeardView uses it as the view height.
		this.imageSize = ImageLoader.scaleByType(position, scaleType);

		// The load is gated on getImageXLarge, but loadImage requests getImage.
		if (this.themeBean != null && this.themeBean.getImageXLarge() != null) {
			if (!AppPrefs.isImgDisplay() && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
				loadImage(true);
			} else {
				loadImage(false);
			}
		}

		// The listener is set even when themeBean is null.
		setOnClickListener(new HomeThemeClickListener(this.themeBean,
				this.context));
	}


	/**
	 * Set the ThemeBean.
	 * 
	 * @param themeBean
	 *            the themeBean to set
	 */
	public final void setThemeBean(HomeThemeBean themeBean) {
		this.themeBean = themeBean;
	}

	/**
	 * 加载图像
	 * 
	 * @param remove 是否只显示默认图片
	 */
	public final void loadImage(boolean remove) {
		try {
			if (remove) { //如果是删除 则显示默认图片
				showPlaceholder();
			} else {
				if (this.themeBean != null  // 该bean不为空
						&& !loading) {      // 正在加载中的组件不让再次进行加载
					// Set before the request. Only a cache hit clears it here, so a miss leaves it
					// set and blocks duplicate requests until cancelLoading.
					this.loading = true;
					String url = this.themeBean.getImage();
					if (url != null && !url.equals("")) {

						Logger.debug(TAG, "customeImageview loadImage url :" + url);

						// Falls back to -1 when the context is not a BasicActivity.
						final int pageId = this.context instanceof BasicActivity ? ((BasicActivity)this.context).getPageId() : -1;

						// make the request in ImageLoader.
						CachedBitmap cachedBitmap = ImageLoader.getInstance()
								.loadImageScaled(
										pageId,
										url,
										this.themeBean
												.getSortIndex(),
										PIC_TYPE.APP_RECOMMENDATION, new BitmapLoadCallback(this, CustomImageView.this, pageId), scaleType
										);

						// Load bitmap from cache if it exists.
						if (cachedBitmap != null) {
							loading = false;
							cachedBitmap.displayIn(CustomImageView.this, pageId);

							// Marks that a real bitmap was displayed, so recycleImage knows to
							// drop it.
							this.imageSet = true;
							Logger.debug(TAG, "customeImageview getimage url is"
									+ " isloading cache!");
						} else {
							showPlaceholder();
							Logger.debug(TAG, "customeImageview getimage no cache!" + "load from network!");
						}

					} else {
						Logger.debug(TAG, "customeImageview getimage url is null!");
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Recycle image.
	 */
	public final void recycleImage() {

        // Placeholders are left in place. Only a bitmap shown from the cache is released.
        if (this.imageSet) {
	        setImageDrawable(null);
	    }

		this.imageSet = false;
	}

}
