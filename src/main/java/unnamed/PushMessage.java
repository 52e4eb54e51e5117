package unnamed;

import org.json.JSONObject;

/** A pushed message: id, title, text, day, and the page it links to. */
public class PushMessage {
    public String messageId;
    public String title;
    public String description;
    public String date;
    public String url;
    /** Set for messages not read yet. */
    public boolean unread;

    public PushMessage(JSONObject json) {
        messageId = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        date = json.optString("pushdate");
        url = json.optString("url");
    }
}
