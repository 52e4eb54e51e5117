package unnamed;

/** Told when the pager's scroll has come to rest, with the page it rests on. */
public interface ScrollEndPageListener {
    void onScrollEndPage(int page);
}
