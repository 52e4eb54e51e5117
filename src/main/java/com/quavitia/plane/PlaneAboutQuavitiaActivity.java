/*
 * Builds an about screen with a title bar and back button, an HTML description whose link can be
 * tapped, the app version from the package manager, and buttons that open an in-app web page or
 * external pages. A hidden counter on the app icon shows the analytics channel in a toast on every
 * sixth tap.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

/**
 * 关于我们
 *
 */
public class PlaneAboutQuavitiaActivity extends BaseActivity {
	private TextView descriptionView;
	private TextView versionView;
	private KxTitleView titleView;
	private TextView moreAppView;
	private TextView quavitiaSinaView;
	private Button lawAnnounceButton;
	private Button privacyButton;
	private PackageInfo packageInfo;
	/**
	 * Counts taps on the icon and is reset to 0 at the end of onCreate.
	 */
	private int clickCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up and listeners attached before super.onCreate runs. The listener
		// fields used here are already set, because field initializers run during construction,
		// before onCreate.
		setContentView(R.layout.activity_about_quavitia);
		final ImageView img_icon=(ImageView)findViewById(R.id.icon);
		img_icon.setBackgroundResource(R.drawable.plane_ic_launcher);
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("关于途悦");
		titleView.setLeftButtonOnClickListener(backListener);
		descriptionView = (TextView) findViewById(R.id.QuavitiaCn);
		descriptionView.setText(Html.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 途悦旅游网（<font color='#ff9000'><a href = 'http://www.tuyue.example'>www.tuyue.example</a></font>）是中国领先的在线旅游媒体，是星河旗下企业。<br />&nbsp&nbsp"
				+ "&nbsp&nbsp&nbsp&nbsp&nbsp 途悦无线产品整合国内领先的旅游垂直搜索技术。旗下途悦旅游宝典，途悦机票，途悦酒店，途悦超级火车票，一起玩旅游"
				+ "等多款专业手机应用，帮助用户随时随地查询并购买旅行产品，为手机用户提供全方位的在线旅游服务。"));
		// Without LinkMovementMethod the anchor in the HTML text would show but not respond to
		// taps.
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		moreAppView = (TextView) findViewById(R.id.moreApp);
		quavitiaSinaView = (TextView) findViewById(R.id.quavitiaSina);
		moreAppView.setOnClickListener(linkListener);
		quavitiaSinaView.setOnClickListener(linkListener);
		privacyButton = (Button) findViewById(R.id.ButtonPrivacy);
		lawAnnounceButton = (Button) findViewById(R.id.ButtonLawannounce);
		privacyButton.setOnClickListener(policyListener);
		lawAnnounceButton.setOnClickListener(policyListener);
		try {
			// Flag 0 is enough because only versionName is read. If the package cannot be found,
			// the version label keeps its layout text.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			versionView = (TextView) findViewById(R.id.quavitiaBaoDianVersion);
			versionView.setText("版本:" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		img_icon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				clickCount++;
				// Shows the channel only on taps 6, 12, 18 and so on; every other tap does
				// nothing.
				if(clickCount % 6 ==0){
					try {
						ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
						if (appInfo != null)
						{
							// The channel appears only when the manifest carries metadata, but the
							// value itself comes from AppConfig rather than from appInfo.
							if(appInfo.metaData != null){
								String channel = AppConfig.getMetaData("UMENG_CHANNEL");
								Toast.makeText(PlaneAboutQuavitiaActivity.this, channel, Toast.LENGTH_SHORT).show();
							}
						 }
					} catch (PackageManager.NameNotFoundException e) {						
						e.printStackTrace();
					}
				}
			}
		});
		
		super.onCreate(savedInstanceState);
		//图标点击计数，每点击六次显示渠道号
		clickCount=0;
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			PlaneAboutQuavitiaActivity.this.finish();
		}
	};

	private View.OnClickListener linkListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves both link views and branches on the clicked view's id; any other
			// id does nothing.
			switch (view.getId()) {
			case R.id.moreApp:
				// The more-apps link stays inside the app and passes the title and page address as
				// extras to the web view screen.
				Intent intent = new Intent(PlaneAboutQuavitiaActivity.this, PlaneWebViewActivity.class);
				intent.putExtra("title", "途悦应用");
				intent.putExtra("h5url", "http://m.tuyue.example/spread.html");
				PlaneAboutQuavitiaActivity.this.startActivity(intent);
				break;
			case R.id.quavitiaSina:
				// The social link opens through ACTION_VIEW, so whichever installed browser or app
				// handles the address receives it.
				PlaneAboutQuavitiaActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://m.weibo.cn/u/1000000001")));
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener policyListener =new View.OnClickListener(){

		@Override
		public void onClick(View clickView) {
			// Both policy buttons open external pages through ACTION_VIEW; any other id falls
			// through without action.
			switch(clickView.getId()){
			case R.id.ButtonPrivacy:
				PlaneAboutQuavitiaActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://i.xinghe.example/firework/term-privacy")));
				break;
			case R.id.ButtonLawannounce:
				PlaneAboutQuavitiaActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://awp.xinghe.example/hfe/fep/ee424dcecbe0cefb530b3e40d5ed9435.html")));
				break;
			}			
		}
		
	};
}
