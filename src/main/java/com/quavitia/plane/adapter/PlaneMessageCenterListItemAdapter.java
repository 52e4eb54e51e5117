/*
 * Renders message-center messages that live in the activity's PlaneMessageCenterActModel, reading
 * the model's list on every call rather than keeping a copy. Each row's image spans a width fixed
 * from the screen at construction, and its height keeps the message image's aspect ratio. When a
 * message has no bitmap yet, the adapter shows a white placeholder and, if loading is allowed,
 * asks the model to load the image and to download it when no local file exists.
 */
package com.quavitia.plane.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.bean.CenterMessage;
import com.quavitia.core.KxActivity;
import com.quavitia.core.util.Tools;
import com.quavitia.model.plane.PlaneMessageCenterActModel;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;

public class PlaneMessageCenterListItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private PlaneMessageCenterActModel model;
	private String imagePath = "";
	/**
	 * When false, getView draws placeholders but starts no image loads or downloads.
	 */
	private boolean canLoadImage = true;
	
	private DisplayMetrics dm = new DisplayMetrics();
	private int imageViewWidth = 0;
	public PlaneMessageCenterListItemAdapter(KxActivity act) {
		mLif = LayoutInflater.from(act);
		imagePath = ((MainApplication)act.getApplication()).getImagePath();
		model = (PlaneMessageCenterActModel) act.getActModel();
		
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels minus 10dp minus 26 pixels. For example, if dp2px returns 30 on a
		// screen 1080 pixels wide, each image is 1024 pixels wide.
		imageViewWidth = dm.widthPixels - Tools.dp2px(act, 10) - 26;
	}
	
	public void setCanLoadImage(boolean canLoadImage){
		this.canLoadImage = canLoadImage;
	}

	@Override
	public int getCount() {
		return model.getMessages().size();
	}

	@Override
	public CenterMessage getItem(int position) {
		return model.getMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Views views;

		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.view_message_center_list_item, null);
			views.date = (TextView) convertView.findViewById(R.id.TextViewDate);
			views.title = (TextView) convertView.findViewById(R.id.TextViewTitle);
			views.unread = (LinearLayout) convertView.findViewById(R.id.LinearLayoutUnread);
			views.image = (ImageView) convertView.findViewById(R.id.ImageViewContent);
			// Starting height is half the width, and every bind replaces it with the message's own
			// ratio.
			RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth / 2);
			views.image.setLayoutParams(imageLp);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		CenterMessage centerMessage = model.getMessages().get(position);
		// Each message is given the application's image directory before the model is asked to
		// load or download it.
		centerMessage.imagePath = imagePath;
		
		views.date.setText(centerMessage.date + " " + centerMessage.time + " 发布");
		views.title.setText(centerMessage.content);
		views.unread.setVisibility(centerMessage.unread ? View.VISIBLE : View.INVISIBLE);
		
		RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) views.image.getLayoutParams();
		// Float division keeps the ratio. With width 1024 and a 800×400 image, height = 1024 / 800
		// × 400 = 512.
		imageLp.height = (int) ((float)imageViewWidth / centerMessage.imageWidth * centerMessage.imageHeight);
		views.image.setLayoutParams(imageLp);
		
		// Load is requested on every bind while the bitmap is still missing, and download only
		// when imageFileExists reports no file.
		if(centerMessage.getImage() == null){
			views.image.setBackgroundColor(0xffffffff);
			if(canLoadImage){
				model.startLoadImage(centerMessage);
				if(!centerMessage.imageFileExists()){
					model.startDownload(centerMessage);
				}
			}
		}else{
			views.image.setBackgroundDrawable(new BitmapDrawable(centerMessage.getImage()));
		}

		return convertView;
	}

	public static class Views {
		public TextView date;
		public TextView title;
		public LinearLayout unread;
		public ImageView image;
	}
}
