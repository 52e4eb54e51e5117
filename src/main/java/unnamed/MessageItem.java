package unnamed;

/** A notice about a followed flight: day, time, text. */
public class MessageItem {
    public String date = "";
    public String time = "";
    public String content = "";
}
