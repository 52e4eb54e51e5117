/*
 * Shows an image page whose image is sized from the screen width so that it keeps its aspect
 * ratio, with a back button that finishes the screen. No queries start here, so the three query
 * callbacks do nothing.
 */
package com.quavitia.dalritec.plane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.view.View;


public class SafeQuavitiaActivity extends RootNextAnimActivity
{
	@Override
	protected void onQueryEnd(String action, String json) {}
	@Override
	protected void onQueryStart(String action) {}
	@Override
	protected void onQueryError(String action) {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_quavitia_layout);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.safe_kux);
		// scale the image height so it fills the screen width
		float wp = ((float)displayMetrics.widthPixels)/src.getWidth();
		// Example: a 720-pixel-wide screen and a 480 by 301 image give wp 1.5 and a product of
		// 451.5, which the cast truncates to 451.
		int hp = (int)(wp*src.getHeight());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, hp);
		((ImageView)findViewById(R.id.safekuxun_bg)).setLayoutParams(params);
		((Button)findViewById(R.id.back)).setOnClickListener(new SafeKuxunBackListener(this));
	}

	/**
	 * Holds the activity in a field and finishes it on any tap.
	 */
	private static class SafeKuxunBackListener implements View.OnClickListener {
		private final SafeQuavitiaActivity activity;

		SafeKuxunBackListener(SafeQuavitiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
