package unnamed;

/** Told the new index when a tab bar's selection changes. */
public interface OnItemChangedListener {
    void onItemChanged(int index);
}
