package unnamed;

/** Told the keys of the ID keypad: a character ("0"-"9", "X") or a deletion. */
public interface InputListener {
    void onInput(String text);

    void onDelete();
}
