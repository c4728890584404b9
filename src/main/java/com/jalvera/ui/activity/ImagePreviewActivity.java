/*
 * Displays one image full-screen, loaded by Universal Image Loader from the path in the "picName"
 * intent extra. A progress bar is visible while the load runs, and a toast appears if the load
 * fails. Tapping the image closes the activity. After the first layout pass, the status-bar height
 * is read from the window's visible frame and the usable screen size is handed to the
 * DragImageView, so the view only receives sizes once the window has been laid out.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.DragImageView;

public class ImagePreviewActivity extends BaseActivity {
	private DragImageView imageView = null;
	private Context context = null;
	private String imagePath = null;
	/**
	 * Read once in onCreate from the default display; the height is reduced by state_height before
	 * it reaches the image view.
	 */
	private int window_width, window_height;// 窗口宽度和高度
	/**
	 * Stays 0 until the first layout callback stores the visible frame's top. A nonzero value
	 * stops later layout passes from re-sending sizes. If that top is 0, for example with no
	 * status bar, the sizes are sent again on every pass.
	 */
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;
    protected ImageLoader imageLoader = null;
	private DisplayImageOptions imageOptions = null;
	private ProgressBar loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		context = this;
		// Must run before displayImage, because it assigns imageLoader and imageOptions; calling
		// it later would leave displayImage on a null loader.
		initImageLoader();
		imageView = (DragImageView) findViewById(R.id.chat_big_pic);
		loading = (ProgressBar) findViewById(R.id.loading);

        imagePath = getIntent().getStringExtra("picName");
        // Started shows the spinner, and both failed and complete hide it, so the spinner never
        // stays up after a finished load.
        imageLoader.displayImage(imagePath, imageView, imageOptions, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loading.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loading.setVisibility(View.GONE);
                ToastUtil.show(context, "图片打开失败");
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loading.setVisibility(View.GONE);
            }
        });

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		imageView.setmActivity(this);

		viewTreeObserver = imageView.getViewTreeObserver();
		// The listener is never removed, so it fires on every layout pass; the state_height check
		// keeps the work to the first useful pass.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (state_height == 0) {
					Rect frame = new Rect();
					// The visible frame's top sits just below the status bar. Example:
					// window_height 1920 and frame.top 72 give setScreen_H(1848) and
					// setScreen_W(window_width).
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					state_height = frame.top;
					imageView.setScreen_H(window_height - state_height);
					imageView.setScreen_W(window_width);
				}
			}
		});
	}

    /**
     * img_load is shown while loading and for an empty URI, and img_error on failure. Bitmaps are
     * cached in memory and on disc, and decoded as RGB_565, which uses 2 bytes per pixel with no
     * alpha, half the memory of ARGB_8888.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_load)
                .showImageForEmptyUri(R.drawable.img_load)
                .showImageOnFail(R.drawable.img_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
