package unnamed;

/** Told the section ("热门城市", a letter...) the finger is on in the city index bar. */
public interface TouchSelectListener {
    void onTouchSelected(String label);
}
