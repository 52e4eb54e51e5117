package unnamed;

/** An APK to download: its address and the folder to put it in; tasks of one address are equal. */
public class DownloadTask {
    private String url;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isValid() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && path != null;
    }

    /** The file name: the address's last part. */
    public String getFileName() {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadTask && url != null && url.equals(((DownloadTask) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
