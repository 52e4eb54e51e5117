/*
 * Parses the answer to a push-message list request. The ApiResult base parses the text, then each
 * object in its data array becomes a PushMessage, kept in array order.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

/** Answer of getpushmessagelist: {"apicode", "data": [{"id", "title", "description", "pushdate", "url"}]}. */
public class PushMessageResult extends ApiResult {

    private final ArrayList<PushMessage> messages = new ArrayList<PushMessage>();

    public PushMessageResult(String result) {
        super(result);
        JSONArray array = getDataArray();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped rather than failing the whole list.
            if (array.optJSONObject(i) != null) {
                messages.add(new PushMessage(array.optJSONObject(i)));
            }
        }
    }

    /**
     * Returns the list itself, so a caller that changes it changes this result.
     */
    public ArrayList<PushMessage> getMessages() {
        return messages;
    }
}
