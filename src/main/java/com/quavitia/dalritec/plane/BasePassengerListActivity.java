/*
 * Shows the passengers stored through AccountDao in one of two modes, chosen by isForOrder(). When
 * managing, a tap edits a passenger and the confirm button adds one, both through
 * UserCenterEditPassengerActivity with request 41869. When choosing, passengers passed in under
 * "passenger_params" start checked. A tap toggles a check after an age check against the flight
 * departure time, and the confirm button returns the checked passengers once validateSelection
 * passes. The checks live in each Passenger's select flag inside PassengerAdapter, so every reload
 * first collects the checked passengers and reapplies them afterwards; a long press deletes a
 * passenger in either mode.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Passenger;

import java.util.ArrayList;

import unnamed.AppUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import unnamed.AccountDao;

/**
 * Passenger list that either manages saved passengers or, in select mode, picks passengers for a
 * flight. The subclass's isForOrder() result decides the mode.
 */
public abstract class BasePassengerListActivity extends RootActivity {
    @Override
    protected String getPageName() {
        return "D";
    }
    
    @Override
    protected void onQueryStart(String queryType) {
    }
    
    @Override
    protected void onQueryEnd(String queryType, String json) {
    }
    
    @Override
    protected void onQueryError(String queryType) {
    }
    
    /**
     * True when choosing passengers for an order; onCreate copies it into isSelectMode.
     */
    protected abstract boolean isForOrder();
    
    public ListView passengerListView;
    public boolean isSelectMode;

    protected Button confirmButton;

    protected View footerView;

    /**
     * Passengers handed in by the caller, used only to pre-check matching rows.
     */
    protected ArrayList<Passenger> passengers;
    
    /**
     * Departure time used for the age check when choosing; "1900-1-1" when none is given.
     */
    protected String flightDepartTime;
    
    public PassengerAdapter passengerAdapter;
    
    /**
     * Listener of the confirm button: it adds a passenger when managing and returns the selection
     * when choosing.
     */
    private View.OnClickListener backListener = new ConfirmButtonListener(this);
    private View.OnClickListener addPassengerListener = new AddPassengerListener(this);
    
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
    
    /**
     * Static entry to the private editPassenger.
     */
    public static void startEditPassenger(BasePassengerListActivity activity, Passenger p) {
        activity.editPassenger(p);
    }

    
    public static boolean checkSelection(BasePassengerListActivity activity) {
        return activity.validateSelection();
    }
    
    // At most 9 passengers, at least one of them an adult.
    private boolean isSelectionValid(ArrayList<Passenger> solidTemp) {
        // Null fails. For example 10 passengers fail on size even if all are adults, 3 children
        // fail for want of an adult, and 1 adult with 8 children passes.
        if (solidTemp == null) {
            return false;
        }
        if (solidTemp.size() > 9) {
            return false;
        }
        boolean fullGrownAlone = false;
        for (Passenger p : solidTemp) {
            if (p.isAdult()) {
                fullGrownAlone = true;
            }
        }
        return fullGrownAlone;
    }
  
    public static void startAddPassenger(BasePassengerListActivity activity) {
        activity.addPassenger();
    }

    /**
     * Opens the editor with the passenger; a RESULT_OK answer to 41869 reloads the list in
     * onActivityResult.
     */
    private void editPassenger(Passenger p) {
        Intent intent = new Intent(this, UserCenterEditPassengerActivity.class);
        intent.putExtra("passenger_params", p);
        startNextActivityForResult(intent, 41869);
    }
    
    /**
     * When choosing with fewer than 2 rows the button is hidden, because ItemClickListener then
     * returns a valid pick at once; with more rows it shows only while something is checked. When
     * managing it always shows, as the add button.
     */
    private void updateConfirmButton() {
        if (isSelectMode) {
            if (passengerAdapter.getCount() < 2) {
                confirmButton.setVisibility(View.INVISIBLE);
            } else {
                confirmButton.setVisibility(passengerAdapter.getSelectedPassengers().size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }
    
    public static void refreshConfirmButton(BasePassengerListActivity activity) {
        activity.updateConfirmButton();
    }
    
    
    /**
     * The empty case is reported first with its own message; otherwise isSelectionValid decides.
     * Each failure shows a dialog and returns false.
     */
    private boolean validateSelection() {
        ArrayList<Passenger> solidTemp = passengerAdapter.getSelectedPassengers();
        if (solidTemp.size() <= 0) {
            AlertDialog d = new AlertDialog.Builder(this).create();
            d.setMessage("至少要选择1位成人(12岁以上)");
            d.setButton("知道了", new EmptySelectionListener(this));
            d.show();
            return false;
        } else if (!isSelectionValid(solidTemp)) {
            AlertDialog d = new AlertDialog.Builder(this).create();
            d.setMessage("最多只能选择9位乘机人，并且要有1位成人(12岁以上)");
            d.setButton("知道了", new SelectionLimitListener(this));
            d.show();
            return false;
        }
        return true;
    }
    
    /**
     * Marks each row equal to a passenger handed in by the caller; a passenger with no equal row
     * is skipped.
     */
    private void checkAllPassengers() {
        for (int i = 0; i < passengers.size(); i++) {
            Passenger p = passengers.get(i);
            passengerAdapter.checkPassenger(p);
        }
    }
    
    private void addPassenger() {
        Intent intent = new Intent(this, UserCenterEditPassengerActivity.class);
        startNextActivityForResult(intent, 41869);
    }
    
    /**
     * Returns true only when choosing and checkPassengerAge gives an empty error, which is
     * otherwise shown in a dialog; when managing it returns false without a message.
     */
    public boolean validatePassenger(Passenger p) {
        if (isSelectMode) {
            String error = p.checkPassengerAge(flightDepartTime);
            if (AppUtils.isEmpty(error)) {
                return true;
            } else {
                AlertDialog d = new AlertDialog.Builder(this).create();
                d.setMessage(error);
                d.setButton("确定", new AgeErrorListener(this));
                d.show();
            }
        }
        return false;
    }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the editor returns, the list is reloaded and visibility is recomputed. The
        // check marks held before the reload are reapplied, then the confirm button is updated.
        if (requestCode == 41869 
            && resultCode == RESULT_OK && data != null) {
            // Taken before updateItems, which replaces the rows and with them their select flags.
            ArrayList<Passenger> selected = passengerAdapter.getSelectedPassengers();
            passengerAdapter.updateItems();
            passengerListView.setVisibility(passengerAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE); 
            // The hint shows only when managing and the list is not empty.
            findViewById(R.id.p_list_hint).setVisibility(isSelectMode || passengerAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
            for (Passenger p : selected) {
                passengerAdapter.checkPassenger(p);
            }
            updateConfirmButton();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isSelectMode = isForOrder();
        
        setContentView(R.layout.passenger_list);
        
        // A missing list becomes empty, so checkAllPassengers then has nothing to mark.
        passengers = getIntent().getParcelableArrayListExtra("passenger_params");
        if (passengers == null) {
            passengers = new ArrayList<Passenger>();
        }
        
        flightDepartTime = getIntent().getStringExtra("flight_depart_time_params");
        flightDepartTime 
            = AppUtils.isEmpty(flightDepartTime)
            ? "1900-1-1"
            : flightDepartTime;
        
        TextView pageTitle = (TextView) findViewById(R.id.general_title_text);
        pageTitle.setText(isSelectMode ? "选择乘机人" : "乘机人列表");
        Button back = (Button) findViewById(R.id.general_back_btn);
        back.setOnClickListener(new BackButtonListener(this));
        
        passengerListView = (ListView) findViewById(R.id.p_list);
        if(isSelectMode){
            footerView = LayoutInflater.from(this).inflate(R.layout.passenger_list_footer, null);
            Button btn = (Button) footerView.findViewById(R.id.list_ok_button);
            btn.setOnClickListener(addPassengerListener);
            // When choosing, the add button sits above the rows as a list header; the header
            // yields no Passenger from getItemAtPosition, which the item listeners check.
            passengerListView.addHeaderView(footerView);
        }
        passengerListView.setOnItemClickListener(itemClickListener);
        passengerListView.setOnItemLongClickListener(itemLongClickListener);

        // The adapter loads the rows in its constructor, so getCount() below already counts the
        // stored passengers.
        passengerAdapter = new PassengerAdapter(this, isSelectMode);
        passengerListView.setAdapter(passengerAdapter);
        passengerListView.setVisibility(passengerAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.p_list_hint).setVisibility(isSelectMode || passengerAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
        
        confirmButton = (Button) findViewById(R.id.list_ok_button);
        confirmButton.setOnClickListener(backListener);
        confirmButton.setText(isSelectMode ? "完成" : "新增");
        
        // Pre-checks run after the adapter has loaded, and the button state then follows the
        // checks.
        checkAllPassengers();
        updateConfirmButton();
    }

    /** The user's passengers; in select mode the checked ones are marked. */
    public static class PassengerAdapter extends BaseAdapter {
        private final Context context;
        private final boolean selectMode;
        /**
         * Replaced, not changed in place, by each updateItems call.
         */
        private ArrayList<Passenger> items = new ArrayList<Passenger>();

        PassengerAdapter(Context context, boolean selectMode) {
            this.context = context;
            this.selectMode = selectMode;
            updateItems();
        }

        /**
         * Reloads every stored passenger and redraws. Select flags on the old rows are lost, so
         * callers reapply them with checkPassenger.
         */
        public void updateItems() {
            AccountDao dao = new AccountDao(context);
            dao.open();
            items = dao.getPassengerList();
            dao.close();
            notifyDataSetChanged();
        }

        /**
         * Checks every row equal to p by equals(), so p may be a different object, such as one
         * from the intent or from the old list; no match changes nothing.
         */
        public void checkPassenger(Passenger p) {
            for (Passenger item : items) {
                if (item.equals(p)) {
                    item.setSelect(true);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * A new list of the checked rows in list order; the Passenger objects in it are the
         * adapter's own rows.
         */
        public ArrayList<Passenger> getSelectedPassengers() {
            ArrayList<Passenger> selected = new ArrayList<Passenger>();
            for (Passenger item : items) {
                if (item.isSelect()) {
                    selected.add(item);
                }
            }
            return selected;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Passenger getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when the rows are reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, and every row gets 14dp of
            // padding on all sides.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int pad = AppUtils.dp2px(context, 14);
            row.setPadding(pad, pad, pad, pad);
            Passenger p = items.get(position);
            // A checked row when choosing reads "☑ ", the name, two spaces and the type
            // description, with the card type and number on a second line; when managing the box
            // is left out.
            row.setText((selectMode ? (p.isSelect() ? "☑ " : "☐ ") : "") + p.getName() + "  " + p.getTypeDescription()
                    + "\n" + p.getCardtypeString() + " " + p.getCardnum());
            return row;
        }
    }

    /** Choosing: the passenger is checked (unchecked) after the age check; managing: edited. */
    private static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final BasePassengerListActivity activity;

        ItemClickListener(BasePassengerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Header taps, which carry no Passenger, are ignored.
            if (!(item instanceof Passenger)) {
                return;
            }
            Passenger p = (Passenger) item;
            if (!activity.isSelectMode) {
                activity.editPassenger(p);
                return;
            }
            // Unchecking needs no check, while checking needs validatePassenger. With a single
            // row, a valid check returns the selection at once.
            if (p.isSelect()) {
                p.setSelect(false);
            } else if (activity.validatePassenger(p)) {
                p.setSelect(true);
                if (activity.passengerAdapter.getCount() < 2 && activity.validateSelection()) {
                    activity.returnSelection();
                    return;
                }
            }
            // The flag was changed on the row object directly, so the list is told to redraw.
            activity.passengerAdapter.notifyDataSetChanged();
            activity.updateConfirmButton();
        }
    }

    /** A long press offers to delete the passenger. */
    private static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final BasePassengerListActivity activity;

        ItemLongClickListener(BasePassengerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Object item = parent.getItemAtPosition(position);
            if (!(item instanceof Passenger)) {
                return false;
            }
            // Returns true so the long press is consumed. On delete, the checked passengers are
            // collected first, then the row is removed from storage, the list reloaded and the
            // checks reapplied; the deleted passenger has no row left to match.
            new AlertDialog.Builder(activity).setMessage("删除乘机人" + ((Passenger) item).getName() + "？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<Passenger> selected = activity.passengerAdapter.getSelectedPassengers();
                            AccountDao dao = new AccountDao(activity);
                            dao.open();
                            dao.deleteJSONBean((Passenger) item);
                            dao.close();
                            activity.passengerAdapter.updateItems();
                            for (Passenger p : selected) {
                                activity.passengerAdapter.checkPassenger(p);
                            }
                            activity.updateConfirmButton();
                        }
                    })
                    .setNegativeButton("取消", null).show();
            return true;
        }
    }

    /** Choosing: the checked passengers go back; managing: a new passenger. */
    private static class ConfirmButtonListener implements View.OnClickListener {
        private final BasePassengerListActivity activity;

        ConfirmButtonListener(BasePassengerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (!activity.isSelectMode) {
                activity.addPassenger();
            } else if (activity.validateSelection()) {
                activity.returnSelection();
            }
        }
    }

    /**
     * Sends the checked passengers back with RESULT_OK under "passenger_params", the key the
     * screen was given, then closes.
     */
    private void returnSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("passenger_params", passengerAdapter.getSelectedPassengers());
        setResult(RESULT_OK, data);
        finish();
    }

    private static class AddPassengerListener implements View.OnClickListener {
        private final BasePassengerListActivity activity;

        AddPassengerListener(BasePassengerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.addPassenger();
        }
    }

    private static class BackButtonListener implements View.OnClickListener {
        private final BasePassengerListActivity activity;

        BackButtonListener(BasePassengerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Closes a selection message. */
    private static class DismissListener implements DialogInterface.OnClickListener {
        /**
         * The activity argument is not kept; each subclass below only closes its dialog.
         */
        DismissListener(BasePassengerListActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class EmptySelectionListener extends DismissListener {
        EmptySelectionListener(BasePassengerListActivity activity) {
            super(activity);
        }
    }

    private static class SelectionLimitListener extends DismissListener {
        SelectionLimitListener(BasePassengerListActivity activity) {
            super(activity);
        }
    }

    private static class AgeErrorListener extends DismissListener {
        AgeErrorListener(BasePassengerListActivity activity) {
            super(activity);
        }
    }
}
