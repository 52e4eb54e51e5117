/*
 * Represents one banner entry (key, image URL, title, link) that also acts as a download and
 * image-queue item. The downloader saves the image in directory under the md5Hex of the URL.
 * shouldNotify then decodes that file into a softly held bitmap, records whether the file exists,
 * and reports whether a bitmap reference is held. Equality and hashing use the key alone.
 */
package com.quavitia.model.plane.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.download.ImageLoadQueue;

public class BannerImage implements DownloadInfo, ImageLoadQueue.ImageItem
{
    /**
     * The fields start as "" so that equals and hashCode can call getKey safely unless setKey is
     * given null.
     */
    private String key = "";

    private String imageUrl = "";

    private String title = "";

    private String link = "";

    private String directory = "";

    /**
     * The soft reference lets the garbage collector reclaim the bitmap under memory pressure;
     * loadBitmap decodes it again once it is cleared.
     */
    private SoftReference<Bitmap> bitmapRef;
    
    /**
     * Only loadBitmap sets this, so it reads false until the first shouldNotify call.
     */
    private boolean cached;

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other != null && other instanceof BannerImage)
        {
            BannerImage oc = (BannerImage) other;

            // Two banners with the same key but different image URLs count as equal.
            result = this.getKey().equals(oc.getKey());
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int result = 37;

        // The result is 37 + 17 × key.hashCode(), which depends only on the key, as equals does.
        result = result + (getKey().hashCode() * 17);

        return result;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /**
     * The banner's own title is read here, because getTitle, required by the interface, returns
     * "".
     */
    public String getTitle2()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    public SoftReference<Bitmap> getBitmapRef()
    {
        return bitmapRef;
    }

    private void loadBitmap()
    {
        // The file is decoded only when no bitmap is held or the held one has been reclaimed.
        if (bitmapRef == null || bitmapRef.get() == null)
        {
            // The file name comes from md5Hex(imageUrl), the same name getFileName hands the
            // downloader, so the two must stay in step.
            final File file = new File(directory + "/" + StringUtils.md5Hex(imageUrl));
            if (file != null)
            {
                if (file.exists())
                {
                	// This is set as soon as the file exists, even when decoding it fails.
                	cached = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    // decodeFile returns null for an unreadable file, and in that case the
                    // existing reference is kept as it is.
                    if (bitmap != null)
                    {
                        bitmapRef = new SoftReference<Bitmap>(bitmap);
                    }
                }
                else
                {
                	cached = false;
                }
            }
        }
    }

    @Override
    public boolean isReuseCache()
    {
        return false;
    }

    @Override
    public String getGroup()
    {
        return "Plane.Banner.Image";
    }

    @Override
    public String getFileName()
    {
        return StringUtils.md5Hex(imageUrl);
    }

    @Override
    public String getSaveDir()
    {
        return directory;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return "";
    }

    @Override
    public long getCacheMaxAge()
    {
        return 0;
    }

    @Override
    public String getUrl()
    {
        return imageUrl;
    }

	public boolean isCached() 
	{
		return this.cached;
	}

	@Override
	public String getLoadFlag() 
	{
		return "Plane.Banner.Image";
	}

	@Override
	public boolean shouldNotify() 
	{
		// The bitmap is loaded before answering, so a listener that is told to refresh finds it
		// through getBitmapRef.
		loadBitmap();
		
		return (getBitmapRef() != null);
	}
}
