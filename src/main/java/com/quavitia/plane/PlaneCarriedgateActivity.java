/*
 * Shows boarding-gate diagrams for one airport. Terminals and gates come from AirportHelpDbHelper,
 * and the user picks them in two list dialogs; the first terminal and its first gate are selected
 * at start. Each gate has a global image and a detail image, cached in the package directory under
 * the md5Hex of the image URL. updateImages(true) queues a GateImageLoader download for each
 * missing file. updateImages(false), run after download events and message results, draws the
 * soft-cached bitmaps or a grey placeholder. Changing terminal or gate sets both loaders to null
 * so they are rebuilt for the new URLs.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.download.ImageLoadQueue;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.bean.PlaneImages;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.dalritec.plane.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PlaneCarriedgateActivity extends BaseActivity{
	/**
	 * Replaced from the "airport" intent extra in onCreate.
	 */
	private PlaneAirport2 airport = new PlaneAirport2();
	private KxTitleView titleView;
	/**
	 * Stays empty when the airport has no terminals; getGates is then called with this empty name.
	 */
	private String selectedTerminal = "";
	private String[] terminalNames;
	/**
	 * gates and gateNames share indexes, so a dialog choice in clickGate can index gates directly.
	 */
	private ArrayList<PlaneImages> gates = new ArrayList<PlaneImages>();
	private String[] gateNames;
	private String selectedGateName = "";
	/**
	 * Null when the current terminal has no gates, and updateImages then does nothing.
	 */
	private PlaneImages selectedGate;
	/**
	 * Width in pixels. Images are laid out at this width, placeholders are screenWidth by
	 * screenWidth/2, and loadBitmap uses it to pick its sample size.
	 */
	private int screenWidth = 0;

	/**
	 * One loader per image of the selected gate; null means updateImages creates a new one for the
	 * current URL.
	 */
	private GateImageLoader globalImageLoader;
	private GateImageLoader detailImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_plane_carriedgate);

		// 获取标题栏并设置返回事件
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setLeftButtonOnClickListener(backListener);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		airport = com.quavitia.model.plane.bean.Airport.airportExtra(getIntent(), "airport");
		titleView.setTitle("登机口示意图");
		super.onCreate(savedInstanceState);

		AirportHelpDbHelper db = AirportHelpDbHelper.getInstance(this);
		db.open();
		// Copied into an array because AlertDialog.setItems takes String[].
		ArrayList<String> terminals = db.getTerminalNames(airport.getCode());
		terminalNames = new String[terminals.size()];
		for (int i = 0; i < terminalNames.length; i++) {
			terminalNames[i] = terminals.get(i);
		}
		if (terminalNames.length > 0) {
			selectedTerminal = terminalNames[0];
		}
		gates.addAll(db.getGates(airport.getCode(), selectedTerminal));
		gateNames = new String[gates.size()];
		for (int i = 0; i < gates.size(); i++) {
			gateNames[i] = gates.get(i).name;
		}
		if (gates.size() > 0) {
			selectedGate = gates.get(0);
			selectedGateName = selectedGate.name;
		}
		db.close();

		Button button = (Button) findViewById(R.id.ButtonTerminal);
		button.setText(selectedTerminal);
		button = (Button) findViewById(R.id.ButtonGate);
		button.setText(selectedGateName);

		this.globalImageLoader = null;
		this.detailImageLoader = null;

		// A fresh loader has no bitmap yet, so even an image already on disk shows the placeholder
		// here until loadBitmap has run through shouldNotify.
		updateImages(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDownloadEvent(DownloadInfo download) {
		super.onDownloadEvent(download);
		// Redraws with trigDownload false, so this redraw queues no further downloads.
		updateImages(false);
	}

	@Override
	public void onMessageResult(String flag) {
		super.onMessageResult(flag);
		updateImages(false);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlaneCarriedgateActivity.this.finish();
		}
	};

	/**
	 * Reloads the gate list for the chosen terminal, selects its first gate, resets both loaders
	 * and redraws with downloads enabled.
	 */
	public void clickTerminal(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(terminalNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedTerminal = terminalNames[which];
				Button btnTerminal = (Button) findViewById(R.id.ButtonTerminal);
				btnTerminal.setText(selectedTerminal);
				AirportHelpDbHelper db = AirportHelpDbHelper.getInstance(PlaneCarriedgateActivity.this);
				db.open();
				// The list is cleared before refilling, so gates of the previous terminal don't
				// remain, and gateNames is rebuilt to keep indexes aligned.
				gates.clear();
				gates.addAll(db.getGates(airport.getCode(), selectedTerminal));
				gateNames = new String[gates.size()];
				for (int i = 0; i < gates.size(); i++) {
					gateNames[i] = gates.get(i).name;
				}
				if (gates.size() > 0) {
					selectedGate = gates.get(0);
					selectedGateName = selectedGate.name;
				} else {
					// updateImages skips everything when selectedGate is null, so the old diagrams
					// are cleared here instead.
					selectedGate = null;
					selectedGateName = "";
					((ImageView) findViewById(R.id.global)).setBackgroundDrawable(null);
					((ImageView) findViewById(R.id.detail)).setBackgroundDrawable(null);
				}
				db.close();

				Button btnGate = (Button) findViewById(R.id.ButtonGate);
				btnGate.setText(selectedGateName);

				PlaneCarriedgateActivity.this.globalImageLoader = null;
				PlaneCarriedgateActivity.this.detailImageLoader = null;

				updateImages(true);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setTitle("选择登机楼");
		dialog.show();
	}

	public void clickGate(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(gateNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a gateNames index, valid for gates because both come from the same list
				// in the same order.
				selectedGate = gates.get(which);
				selectedGateName = selectedGate.name;

				Button btnGate = (Button) findViewById(R.id.ButtonGate);
				btnGate.setText(selectedGateName);

				PlaneCarriedgateActivity.this.globalImageLoader = null;
				PlaneCarriedgateActivity.this.detailImageLoader = null;

				updateImages(true);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setTitle("选择登机口");
		dialog.show();
	}

	// flagImg 为 1 表示全景图显示的是占位图，此时详图不再显示占位图
	private void updateImages(boolean trigDownload) {

		// For each image the cache file decides the path. A missing file is queued when
		// trigDownload is true, or gets a placeholder when it is false. An existing file is drawn
		// from its loader's bitmap when one is held, or otherwise gets a placeholder.
		int flagImg = 0;

		LinearLayout.LayoutParams layoutParams;

		if (selectedGate != null) {

			File file = new File(application.getPackageTag(), StringUtils.md5Hex(selectedGate.globalImage));
			if (file == null || !file.exists()) {
				if (trigDownload) {
					if (globalImageLoader == null) {
						globalImageLoader = new GateImageLoader(selectedGate.globalImage);
					}
					getModel().addDownloadTask(globalImageLoader);
				} else {
					// Placeholder case: the view takes the placeholder's 2:1 size.
					layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView imgView = (ImageView) findViewById(R.id.global);
					imgView.setLayoutParams(layoutParams);
					Bitmap bitMap = createPlaceholderBitmap();
					imgView.setBackgroundDrawable(new BitmapDrawable(bitMap));
					flagImg = 1;
				}
			} else {
				if (globalImageLoader == null) {
					globalImageLoader = new GateImageLoader(selectedGate.globalImage);
				}
				getModel().setDownloadListener(globalImageLoader);
				Bitmap bitmap;
				if (globalImageLoader.bitmapRef != null && (bitmap = globalImageLoader.bitmapRef.get()) != null) {
					// Scales to screen width and keeps the aspect ratio: a 540x300 bitmap on a
					// 1080 px screen gives scale = 2.0 and a height of 600.
					float scale = ((float) screenWidth) / bitmap.getWidth();
					int height = (int) (scale * bitmap.getHeight());
					layoutParams = new LinearLayout.LayoutParams(screenWidth, height);
					ImageView imgView = (ImageView) findViewById(R.id.global);
					imgView.setLayoutParams(layoutParams);
					imgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					flagImg = 0;
				} else {
					layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView imgView = (ImageView) findViewById(R.id.global);
					imgView.setLayoutParams(layoutParams);
					Bitmap bitMap = createPlaceholderBitmap();
					imgView.setBackgroundDrawable(new BitmapDrawable(bitMap));
					flagImg = 1;
				}
			}

			// Same cache-file lookup as the global image, keyed by the detail URL.
			file = new File(application.getPackageTag(), StringUtils.md5Hex(selectedGate.detailImage));
			if (file == null || !file.exists()) {
				if (trigDownload) {
					if (detailImageLoader == null) {
						detailImageLoader = new GateImageLoader(selectedGate.detailImage);
					}
					addDownloadTask(detailImageLoader);
				} else {
					layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView imgView = (ImageView) findViewById(R.id.detail);
					imgView.setLayoutParams(layoutParams);
					BitmapDrawable bitMap = null;
					if (flagImg != 0) {
						bitMap = null;
					} else {
						Bitmap b = createPlaceholderBitmap();
						bitMap = new BitmapDrawable(b);
					}
					imgView.setBackgroundDrawable(bitMap);
				}
			} else {
				if (detailImageLoader == null) {
					detailImageLoader = new GateImageLoader(selectedGate.detailImage);
				}
				getModel().setDownloadListener(detailImageLoader);
				Bitmap bitmap;
				if (detailImageLoader.bitmapRef != null && (bitmap = detailImageLoader.bitmapRef.get()) != null) {
					float scale = ((float) screenWidth) / bitmap.getWidth();
					int height = (int) (scale * bitmap.getHeight());
					layoutParams = new LinearLayout.LayoutParams(screenWidth, height);
					ImageView imgView = (ImageView) findViewById(R.id.detail);
					imgView.setLayoutParams(layoutParams);
					imgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView imgView = (ImageView) findViewById(R.id.detail);
					imgView.setLayoutParams(layoutParams);
					BitmapDrawable bitMap = null;
					if (flagImg != 0) {
						bitMap = null;
					} else {
						Bitmap b = createPlaceholderBitmap();
						bitMap = new BitmapDrawable(b);
					}
					imgView.setBackgroundDrawable(bitMap);
				}
			}
		}
	}

	private Bitmap createPlaceholderBitmap() {
		// ARGB_8888 uses 4 bytes per pixel, so a 1080 px screen gives a 1080x540 bitmap of
		// 2,332,800 bytes for each placeholder.
		Bitmap ret = Bitmap.createBitmap(screenWidth, screenWidth / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		// Opaque light grey fill, with the message drawn in darker grey on top.
		canvas.drawARGB(0xFF, 200, 200, 200);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF666666);
		// 15 dp is converted to pixels so the text size matches across screen densities.
		paint.setTextSize(AppUtils.dpToPx(this, 15));
		paint.setTextAlign(Paint.Align.CENTER);
		// x is the horizontal centre because of the CENTER alignment; y is the text baseline, so
		// the text sits just above the vertical middle.
		canvas.drawText("很抱歉，暂时未能为您提供数据", ret.getWidth() / 2, ret.getHeight() / 2, paint);
		return ret;
	}

	/**
	 * Download task and decoder for one image URL. StringUtils.md5Hex of the URL is the cache
	 * file name, the same mapping updateImages uses for its existence checks.
	 */
	private class GateImageLoader implements DownloadInfo, ImageLoadQueue.ImageItem {

		/**
		 * Holds the image URL; getUrl returns it and getFileName hashes it.
		 */
		private String imageName;
		private boolean fileExists;
		/**
		 * A soft reference lets the garbage collector reclaim the bitmap under memory pressure.
		 * updateImages then shows a placeholder, and loadBitmap decodes the file again.
		 */
		public SoftReference<Bitmap> bitmapRef;

		public GateImageLoader(String imageName) {
			this.imageName = imageName;
		}

		@Override
		public String getLoadFlag() {
			return "Gate.Image.Load";
		}

		@Override
		public boolean shouldNotify() {
			// Decodes the cached file as a side effect, then reports whether a bitmap is now held.
			loadBitmap();
			return bitmapRef != null;
		}

		private void loadBitmap() {
			// Decodes only when no bitmap is held, so repeated calls reuse the live one.
			if (bitmapRef == null || (bitmapRef.get() == null)) {
				File file = new File(this.getSaveDir() + "/" + this.getFileName());
				if (file != null) {
					if (file.exists()) {
						this.fileExists = true;

						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass reads only the dimensions into outWidth and allocates no
						// pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						// 按屏幕宽度缩小采样
						int scale = (int) ((float) options.outWidth / screenWidth);
						if (scale <= 1) {
							scale = 1;
						}
						options.inJustDecodeBounds = false;
						// BitmapFactory rounds inSampleSize down to a power of two, so a value of
						// 3 decodes at half size.
						options.inSampleSize = scale;
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

						// A failed decode leaves bitmapRef unchanged, so shouldNotify stays false
						// when no bitmap was held before.
						if (bitmap != null) {
							bitmapRef = new SoftReference<Bitmap>(bitmap);
						}
					} else {
						this.fileExists = false;
					}
				}
			}
		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public boolean isReuseCache() {
			return true;
		}

		@Override
		public String getGroup() {
			return "Gate.Image.Download";
		}

		@Override
		public String getFileName() {
			return StringUtils.md5Hex(this.imageName);
		}

		@Override
		public String getUrl() {
			return imageName;
		}

		@Override
		public String getSaveDir() {
			// The same directory updateImages uses in its existence checks.
			return PlaneCarriedgateActivity.this.application.getPackageTag();
		}

		@Override
		public long getCacheMaxAge() {
			return 0;
		}

		@Override
		public String getTitle() {
			return "";
		}

	}

}
