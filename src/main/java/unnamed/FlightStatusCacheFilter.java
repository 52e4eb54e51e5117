package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

import java.io.File;
import java.io.FilenameFilter;

/** The unread notices of followed flights: cache files "stno_<sid>" that the push receiver wrote. */
public class FlightStatusCacheFilter implements FilenameFilter {

    public FlightStatusCacheFilter(MainActivity activity) {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("stno_");
    }
}
