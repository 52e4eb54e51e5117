/*
 * Provides the shared base for per-platform share handlers: subclasses supply install and support
 * checks, authorization, fallback content and the actual post. share() resolves the content and
 * registers it, with this handler, on the dispatcher singleton. The parse helpers flatten an
 * image, music or video object into string entries in imageParams and fill targetUrl and summary
 * for the subclass to read when posting. targetUrl is only filled while empty, so whichever step
 * sets it first wins.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.bean.ShareDispatcher;
import com.umeng.socialize.bean.ShareParams;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.net.utils.RequestUtils;
import com.umeng.socialize.utils.AuthUtils;
import com.umeng.socialize.utils.FileUtils;
import com.umeng.socialize.utils.Log2;

import java.util.HashMap;
import java.util.Map;

/**
 * ShareHandler对UMImage UMusic UMVideo 作了解析
 *
 */
public abstract class ShareHandler {

	private static final String TAG = ShareHandler.class.getName();
	/**
	 * Static, so one value is shared by every handler instance.
	 */
	public static ShareParams shareConfig = null;

	protected ShareDispatcher shareDispatcher = ShareDispatcher.getInstance();

	protected String targetUrl;
	protected String summary;
	protected Context context = null;
	public String shareText = "";
	public UMediaObject shareMedia = null;
	public ShareContent shareContent = null;
	/**
	 * Holds the keys "image_path_local", "image_path_url" and "audio_url". Entries persist between
	 * parse calls, and a later call overwrites the same key.
	 */
	public Map<String, String> imageParams = new HashMap<String, String>();

	protected boolean authRequired = true;

	public ShareHandler() {

	}

	public ShareHandler(Context context) {
		if (context != null) {
			this.context = context;
			// Only runs with a non-null context; the no-argument constructor leaves context null
			// and skips setting the password.
			RequestUtils.setPassword(AuthUtils.getPassword(this.context));
		}

	}

	public abstract boolean isInstalled();

	public abstract boolean isSupported();

	public abstract int getPlatformId();

	/**
	 * 发起授权
	 */
	public abstract void authorize(Activity activity,
			SocializeListeners.AuthListener listener);


	/**
	 * 获取分享所使用的内容对象
	 * <p/>
	 * 如果没有设置shareContent，则使用此对象作为分享所用到的内容
	 *
	 * @return 分享内容对象
	 */
	protected abstract ShareContent createShareContent();

	protected abstract void doPost(ShareContent entity,
			ShareParams shareParams, SocializeListeners.ShareListener listener);

	protected abstract void setAuthorized(boolean isAuthorized);

	public final ShareContent getShareEntity() {
		// An explicit shareContent wins; otherwise createShareContent() is called again on every
		// call, with no caching.
		ShareContent entity = shareContent != null ? shareContent : this.createShareContent();

		return entity;
	}
	public void share() {
		// Content is set on the dispatcher before the handler is linked to it.
		this.shareDispatcher.setShareContent(getShareEntity());
		// 将分发器和目标平台建立联系
		this.shareDispatcher.setShareHandler(this);
	}

	protected void parseImageParams(UMediaObject uMediaObject) {
		// Null or non-image input only logs, leaving imageParams and targetUrl untouched.
		if (uMediaObject == null || !(uMediaObject instanceof UMImage)) {
			Log2.d(TAG, "parse image params error"
					+ " , uMediaObject is null or "
					+ "isn't instance of UMImage");
			return;
		}
		UMImage umImage = (UMImage) uMediaObject;
		// 判断是否需要将当前image（可能来自外网）保存到本地
		if (!umImage.isCached()) {
			umImage.cacheLocally();
		}

		//如果当前的targeturl为空，则尝试使用image的路径
		if (TextUtils.isEmpty(this.targetUrl)){

			// Fallback order: the image's target URL, then the image URL itself.
			if (!TextUtils.isEmpty(umImage.getTargetUrl())) {
				this.targetUrl = umImage.getTargetUrl();
			}else{
				this.targetUrl = umImage.getUrl();
			}

		}
		String imageUrl = umImage.getUrl();
		String localPath = umImage.getLocalPath();
		// A missing file is stored as an empty string rather than a stale path.
		if (!FileUtils.fileExists(localPath)) {
			localPath = "";
		}
		imageParams.put("image_path_local", localPath);
		imageParams.put("image_path_url", imageUrl);

	}

	protected void parseAudioParams(UMediaObject uMediaObject) {

		// Unchecked cast: a non-UMusic argument throws ClassCastException.
		UMusic uMusic = (UMusic) uMediaObject;
		imageParams.put("audio_url", uMusic.getUrl());
		// A thumbnail URL takes precedence; only without one is the thumb image parsed. That parse
		// can set targetUrl to the thumbnail's URL, which then skips the audio fallback below.
		if (!TextUtils.isEmpty(uMusic.getThumbUrl())) {
			imageParams.put("image_path_url", uMusic.getThumbUrl());
		} else {
			parseImageParams(uMusic.getThumbImage());
		}

		if (!TextUtils.isEmpty(uMusic.getDescription())) {
			summary = uMusic.getDescription();
		}
		//如果当前的targeturl为空，则尝试使用audio的路径
		if (TextUtils.isEmpty(this.targetUrl)){
			if (!TextUtils.isEmpty(uMusic.getTargetUrl())) {
				this.targetUrl = uMusic.getTargetUrl();
			}else{
				this.targetUrl = uMusic.getUrl();
			}
		}
	}

	protected void parseVideoParams(UMediaObject uMediaObject) {

		UMVideo uVideo = (UMVideo) uMediaObject;
		// The video URL is stored under the same "audio_url" key that music uses.
		imageParams.put("audio_url", uVideo.getUrl());
		if (!TextUtils.isEmpty(uVideo.getThumbUrl())) {
			imageParams.put("image_path_url", uVideo.getThumbUrl());
		} else {
			// As with music, parsing the thumb image may fill targetUrl first, so the video URL
			// fallback below is not used.
			parseImageParams(uVideo.getThumbImage());
		}

		if (!TextUtils.isEmpty(uVideo.getDescription())) {
			summary = uVideo.getDescription();
		}
		//如果当前的targeturl为空，则尝试使用视频的播放地址
		if (TextUtils.isEmpty(this.targetUrl)){
			if (!TextUtils.isEmpty(uVideo.getTargetUrl())) {
				this.targetUrl = uVideo.getTargetUrl();
			}else{
				this.targetUrl = uVideo.getUrl();
			}
		}

	}

}
