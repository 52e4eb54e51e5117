package unnamed;

import java.io.File;

/** A banner of the search tab: title, picture (kept in the icons folder) and the page it opens. */
public class BannerItem {
    private String title;
    private String imageUrl;
    private String detailUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Returns whether the picture is already on disk. */
    public boolean setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return new File(getImagePath()).exists();
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /** The picture's file name: the MD5 of its URL. */
    public String getImageName() {
        return AppUtils.MD5(imageUrl);
    }

    public String getImagePath() {
        return AppUtils.getIconsPath() + "/" + getImageName();
    }
}
