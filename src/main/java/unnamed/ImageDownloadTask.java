package unnamed;

/** One picture to fetch: from url into savePath/fileName; tag and flag tell its caller's answer apart. */
public class ImageDownloadTask {
    public String url;
    public String savePath;
    public String fileName;
    public String tag;
    public String flag;
    /** Silent downloads send no broadcast when done. */
    public boolean silent = false;
    /** A cacheable picture that is already on disk is not fetched again. */
    public boolean cacheable = true;
}
