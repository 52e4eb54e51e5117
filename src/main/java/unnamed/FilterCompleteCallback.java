package unnamed;

import com.quavitia.dalritec.plane.view.FlightListFilterView;

import java.util.ArrayList;

/** Told the choices when the flight filter is confirmed: departure periods and airlines (empty: any). */
public interface FilterCompleteCallback {
    void onFilterComplete(ArrayList<FlightListFilterView.FilterItem> times, ArrayList<FlightListFilterView.FilterItem> cos);
}
