/*
 * Shows maps of an airport's terminals and boarding gates. The user picks a terminal, then a gate,
 * and two pictures of that gate, an overall map and a detail map, are shown at screen width.
 * Terminal and gate lists come from AirportHelpDatabase, and each gate's image URLs name cached
 * files in the icons path by their MD5. loadImages(true) shows cached maps and queues downloads
 * for missing ones. The download broadcasts call loadImages(false), which shows what has arrived
 * and puts a placeholder picture where nothing can be shown, without queuing again.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.bean.Gate;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AirportHelpDatabase;
import unnamed.ImageAttachmentList;
import unnamed.ImageDownloadTask;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class HelpCarriedgateActivity extends RootNextAnimActivity {
	
	/* Server side provided images */
	private SoftReference<Bitmap> topImage;
	/**
	 * Held softly so the decoded maps may be reclaimed; each is replaced on every loadImages call
	 * that finds its file.
	 */
	private SoftReference<Bitmap> bottomImage;
	
	private String airportCode = "";
	private String terminal = "";
	/**
	 * gates, gateNames and selectedGate are rebuilt together, with gateNames[i] equal to
	 * gates.get(i).name, so a dialog index picks the matching gate.
	 */
	private ArrayList<Gate> gates = new ArrayList<Gate>();
	private String gate = "";
	private Gate selectedGate;
	private String[] terminalNames;
	private String[] gateNames;
	
	/* Receives image download results */
	private DownloadReceiver downloadReceiver;
	
	/* Global screen width */
	private int screenWidth = 0;
	
	/**
	 * Static accessors and setters for code holding the activity. The setters only store and
	 * return the value; they do not refresh the buttons or maps.
	 */
	public static Gate setSelectedGate(HelpCarriedgateActivity activity, Gate gate) {
		activity.selectedGate = gate;
		return gate;
	}
	
	public static String setTerminal(HelpCarriedgateActivity activity, String terminal) {
		activity.terminal = terminal;
		return terminal;
	}
	
	public static void doLoadImages(HelpCarriedgateActivity activity, boolean isNormal) {
		activity.loadImages(isNormal);
	}
	
	public static String[] getTerminalNames(HelpCarriedgateActivity activity) {
		return activity.terminalNames;
	}
	
	public static String[] setGateNames(HelpCarriedgateActivity activity, String[] gateNames) {
		activity.gateNames = gateNames;
		return gateNames;
	}
	
	public static String getTerminal(HelpCarriedgateActivity activity) {
		return activity.terminal;
	}
	
	public static String setGate(HelpCarriedgateActivity activity, String gate) {
		activity.gate = gate;
		return gate;
	}
	
	public static ArrayList getGates(HelpCarriedgateActivity activity) {
		return activity.gates;
	}
	
	public static String getAirportCode(HelpCarriedgateActivity activity) {
		return activity.airportCode;
	}
	
	public static String[] getGateNames(HelpCarriedgateActivity activity) {
		return activity.gateNames;
	}
	
	public static Gate getSelectedGate(HelpCarriedgateActivity activity) {
		return activity.selectedGate;
	}
	
	public static String getGate(HelpCarriedgateActivity activity) {
		return activity.gate;
	}
	
	/**
	 * This screen makes no query, so the three callbacks are empty.
	 */
	@Override
	protected void onQueryStart(String apiCode) {
		
	}
	
	@Override
	protected void onQueryEnd(String apiCode, String result) {
		
	}
	
	@Override
	protected void onQueryError(String apiCode) {
		
	}

	/**
	 * The View parameter fits the signature of a layout onClick handler. The dialog lists
	 * gateNames, whose order matches gates for GateSelectListener.
	 */
	public void clickGate(View v) {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setItems(gateNames, new GateSelectListener(this)).create();
		dialog.setTitle("选择登机口");
		dialog.show();
	}
	
	/**
	 * Lists terminalNames; choosing one reloads that terminal's gates through
	 * TerminalSelectListener.
	 */
	public void clickTerminal(View v) {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setItems(terminalNames, new TerminalSelectListener(this)).create();
		dialog.setTitle("选择登机楼");
		dialog.show();
	}
	
	/**
	 * Load the drawable and make bitmap for later show
	 * 
	 * @param isNormal
	 * 		whether to download images that are not cached yet
	 */
	private void loadImages(boolean isNormal) {
		/* Whether the global image is shown or being downloaded */
		boolean hasGlobalImage = false;
		// With no gate selected nothing is touched, so the views keep whatever maps they showed
		// before. hasGlobalImage ends true only when the overall map is shown or being fetched.
		if (selectedGate != null) {
			/* Look up cache path for global image */
			String path = AppUtils.getIconsPath();
			// The cache file is named by the MD5 of the image URL, so the same URL always maps to
			// the same file.
			String fileName = AppUtils.MD5(selectedGate.globalImage);
			File file = new File(path, fileName);
			if (file != null && file.exists()) {
				topImage = new SoftReference<Bitmap>(BitmapFactory.decodeFile(path + "/" + fileName));
				if (topImage.get() != null) {
					// Scales to screen width and keeps the aspect ratio: a 360x200 bitmap on a
					// 720-pixel screen gives a ratio of 2.0 and a height of 400.
					float ratio = (float) screenWidth / topImage.get().getWidth();
					int height = (int) (topImage.get().getHeight() * ratio);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, height);
					ImageView iv = (ImageView) findViewById(R.id.help_carriedgate_global_map_imageview);
					iv.setLayoutParams(params);
					iv.setBackgroundDrawable(new BitmapDrawable(topImage.get()));
					hasGlobalImage = true;
					
				} else {
					// A file that exists but does not decode gets a placeholder half the screen
					// width tall, and hasGlobalImage stays false.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView iv = (ImageView) findViewById(R.id.help_carriedgate_global_map_imageview);
					iv.setLayoutParams(params);
					iv.setBackgroundDrawable(new BitmapDrawable(createPlaceholderBitmap()));
				}
				
			} else {
				/* Start download and show tip, only when we request normal image
				 * would we start download for the image requested ...
				 */
				if (isNormal) {
					// Only a normal load queues a download. The tag marks it as this screen's
					// overall map so that DownloadReceiver can match the broadcast.
					ImageAttachmentList dt = new ImageAttachmentList(this);
					ImageDownloadTask it = new ImageDownloadTask();
					it.tag = "DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Global";
					it.fileName = fileName;
					it.savePath = path;
					it.url = selectedGate.globalImage;
					dt.appendImage(it);
					hasGlobalImage = true;
					
				} else {
					// A reload after a broadcast that still finds no file, such as after a failed
					// download, shows the placeholder instead of queuing again. A failure
					// therefore cannot keep restarting downloads.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView iv = (ImageView) findViewById(R.id.help_carriedgate_global_map_imageview);
					iv.setLayoutParams(params);
					iv.setBackgroundDrawable(new BitmapDrawable(createPlaceholderBitmap()));
				}
			}
			
			/* Lookup cache path for detail image */
			fileName = AppUtils.MD5(selectedGate.detailImage);
			// The detail map follows the same steps. Its decode uses the path read for the overall
			// map, which is the same icons path.
			file = new File(AppUtils.getIconsPath(), fileName);
			if (file != null && file.exists()) {
				bottomImage = new SoftReference<Bitmap>(BitmapFactory.decodeFile(path + "/" + fileName));
				if (bottomImage.get() != null) {
					float ratio = (float) screenWidth / bottomImage.get().getWidth();
					int height = (int) (bottomImage.get().getHeight() * ratio);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, height);
					ImageView iv = (ImageView) findViewById(R.id.help_carriedgate_detail_map_imageview);
					iv.setLayoutParams(params);
					iv.setBackgroundDrawable(new BitmapDrawable(bottomImage.get()));
					
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView iv = (ImageView) findViewById(R.id.help_carriedgate_detail_map_imageview);
					iv.setLayoutParams(params);
					// The detail placeholder shows only when the overall map is shown or coming.
					// When the overall slot already holds its own placeholder, the detail
					// background is cleared so the message appears only once.
					iv.setBackgroundDrawable(hasGlobalImage ? new BitmapDrawable(createPlaceholderBitmap()) : null);
				}
				
			} else {
				/* Start download and show tip */
				if (isNormal) {
					ImageAttachmentList dt = new ImageAttachmentList(this);
					ImageDownloadTask it = new ImageDownloadTask();
					// Detail downloads share the tag prefix but, unlike the overall map, do not
					// set hasGlobalImage.
					it.tag = "DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Detail";
					it.fileName = fileName;
					it.savePath = path;
					it.url = selectedGate.detailImage;
					dt.appendImage(it);
					
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
					ImageView iv = (ImageView) findViewById(R.id.help_carriedgate_detail_map_imageview);
					iv.setLayoutParams(params);
					iv.setBackgroundDrawable(hasGlobalImage ? new BitmapDrawable(createPlaceholderBitmap()) : null);
				}
			}
		}
	}
	
	/**
	 * The tip for no resources
	 * 
	 * @return the placeholder bitmap
	 */
	private Bitmap createPlaceholderBitmap() {
		/* Background */
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth / 2, Bitmap.Config.ARGB_8888);
		// Draws a gray screenWidth by screenWidth/2 bitmap, so a 720-pixel screen gives 720x360.
		// Bitmap.createBitmap throws on a zero width, so this needs screenWidth set in onCreate.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(255, 200, 200, 200);
		
		/* Font */
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff666666);
		paint.setTextSize(AppUtils.dp2px(this, 15.0F));
		paint.setTextAlign(Paint.Align.CENTER);
		// The align setting centres the text horizontally. The y value is the baseline at half
		// height, so the text sits slightly above the vertical centre.
		canvas.drawText("很抱歉，暂时未能为您提供数据", bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);
		
		return bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_carriedgate);
		
		/* Receive the broadcast of downloading */
		downloadReceiver =new DownloadReceiver(this);
		
		// Both the finished and the failed action reload the maps; DownloadReceiver filters them
		// by tag.
		IntentFilter filter = new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		filter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FAILED");
		registerReceiver(downloadReceiver, filter);
		
		/* Fetch current device screen width and height */
	    WindowManager wm = this.getWindowManager();
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    // Must be set before the loadImages call at the end of onCreate, since all map and
	    // placeholder sizes derive from it.
	    screenWidth = dm.widthPixels;
	    
		/* Airport brought in */
		airportCode = getIntent().getStringExtra("airport_code");
		
		Button backButton = (Button) findViewById(R.id.help_carriedgate_back_button);
		backButton.setOnClickListener(new HelpCarriedgateBackListener(this));
		
		AirportHelpDatabase hd = AirportHelpDatabase.getInstance(this);
		hd.open();
		
		// The first terminal, if any, becomes current. With none, terminal keeps its initial value
		// and the gate lookup runs with it.
		ArrayList<String> terminals = hd.getAirportHelpCarriedgateWithCode(airportCode);
		terminalNames = new String[terminals.size()];
		for (int i = 0; i < terminalNames.length; i++)
			terminalNames[i] = terminals.get(i);
		
		if (terminalNames.length > 0)
			terminal = terminalNames[0];
		
		// Gates of the current terminal; the first one, if any, is selected so that loadImages has
		// something to show.
		gates.addAll(hd.getAirportHelpGateWithCode(airportCode, terminal));
		gateNames = new String[gates.size()];
		for (int i = 0; i < gates.size(); i++)
			gateNames[i] = gates.get(i).name;
		
		if (gates.size() > 0) {
			selectedGate = gates.get(0);
			gate = selectedGate.name;
		}
		
		// The database stays open across both lookups and is closed once.
		hd.close();
		
		Button button_terminal = (Button) findViewById(R.id.help_carriedgate_terminal);
		button_terminal.setText(terminal);
		
		Button button_gate = (Button) findViewById(R.id.help_carriedgate_gate);
		button_gate.setText(gate);
		
		// Queues downloads for any map not yet cached.
		loadImages(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(downloadReceiver);
	}

	private static class HelpCarriedgateBackListener implements View.OnClickListener {
		private final HelpCarriedgateActivity activity;

		HelpCarriedgateBackListener(HelpCarriedgateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** A terminal chosen: its gates, the first one shown. */
	private static class TerminalSelectListener implements DialogInterface.OnClickListener {
		private final HelpCarriedgateActivity activity;

		TerminalSelectListener(HelpCarriedgateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes terminalNames, the same array the dialog showed.
			activity.terminal = activity.terminalNames[which];
			((Button) activity.findViewById(R.id.help_carriedgate_terminal)).setText(activity.terminal);
			AirportHelpDatabase hd = AirportHelpDatabase.getInstance(activity);
			hd.open();
			// The gate list is refilled in place, so the list returned by getGates sees the new
			// gates.
			activity.gates.clear();
			activity.gates.addAll(hd.getAirportHelpGateWithCode(activity.airportCode, activity.terminal));
			hd.close();
			activity.gateNames = new String[activity.gates.size()];
			for (int i = 0; i < activity.gates.size(); i++) {
				activity.gateNames[i] = activity.gates.get(i).name;
			}
			// With no gates, selectedGate becomes null and the gate label empty. loadImages then
			// does nothing, so the previous terminal's maps stay on screen.
			activity.selectedGate = activity.gates.isEmpty() ? null : activity.gates.get(0);
			activity.gate = activity.selectedGate == null ? "" : activity.selectedGate.name;
			((Button) activity.findViewById(R.id.help_carriedgate_gate)).setText(activity.gate);
			activity.loadImages(true);
		}
	}

	/** A gate chosen: its maps are shown. */
	private static class GateSelectListener implements DialogInterface.OnClickListener {
		private final HelpCarriedgateActivity activity;

		GateSelectListener(HelpCarriedgateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes gates directly; this relies on gateNames having been built from gates
			// in the same order.
			activity.selectedGate = activity.gates.get(which);
			activity.gate = activity.selectedGate.name;
			((Button) activity.findViewById(R.id.help_carriedgate_gate)).setText(activity.gate);
			activity.loadImages(true);
		}
	}

	/** A map arrived (or could not be had): the maps are shown again, without fetching. */
	private static class DownloadReceiver extends BroadcastReceiver {
		private final HelpCarriedgateActivity activity;

		DownloadReceiver(HelpCarriedgateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The tag prefix covers both the overall and the detail tags, so either map finishing
			// or failing reloads both without new downloads. Downloads tagged by other screens are
			// ignored.
			String tag = intent.getStringExtra("tag");
			if (tag != null && tag.startsWith("DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity")) {
				activity.loadImages(false);
			}
		}
	}
}
