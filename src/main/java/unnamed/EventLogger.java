package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The page log: one line per page event ("time page event", e.g. "A-2" page A resumed) appended
 * to events.log in the cache folder, where the order detail's pushLog sends it from.
 */
public class EventLogger {

    public static synchronized void log(Context context, String page, String event) {
        AppUtils.init(context);
        File file = getLogFile();
        try {
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            writer.write(System.currentTimeMillis() + " " + page + " " + event + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getLogFile() {
        return new File(AppUtils.getCachePath(), "events.log");
    }

    /** The log's text, and the log emptied. */
    public static synchronized String takeLog() {
        File file = getLogFile();
        StringBuilder sb = new StringBuilder();
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            return "";
        }
        file.delete();
        return sb.toString();
    }
}
