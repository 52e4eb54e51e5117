/*
 * Runs a form that fills one Passenger: a copy passed in under "passenger_params" when editing,
 * otherwise a new one whose owner comes from the first account AccountDao returns. Text watchers
 * and the two type pickers write into that Passenger as the user works. For card type 0 the number
 * is typed on a custom keypad that slides in and out, and a complete number also fills the
 * birthday. Saving runs local checks on the name, the card number and the age against the
 * passenger type, then sends the "namescheck" server query. Only a "10000" answer stores the
 * passenger through AccountDao and returns it to the caller; the query callbacks also close the
 * progress dialog.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.view.CustomInputMethodView;
import com.quavitia.dalritec.plane.view.SclEditText;

import unnamed.AccountDao;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.InputListener;
import unnamed.LoadingDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.DatePicker;
import android.widget.Toast;

/**
 * Abstract screen for adding or editing one passenger. The subclass's isForOrder() result
 * decides whether age checks use the flight departure time.
 */
public abstract class BaseEditPassengerActivity extends RootActivity {
    @Override
    protected String getPageName() {
        return "T";
    }
    
    @Override
    protected void onQueryStart(String queryType) {
        // Only the "namescheck" query started by OkListener shows a loading dialog, and cancelling
        // that dialog cancels the query through NamesCheckCancelListener.
        if ("namescheck".equals(queryType)) {
            progressDialog = new LoadingDialog(this,
                "正在验证乘机人姓名", new NamesCheckCancelListener(this));
            progressDialog.show();
        }
    }
    
    @Override
    protected void onQueryEnd(String queryType, String json) {
        if ("namescheck".equals(queryType)) {
            ApiResult r = new ApiResult(json);
            // An API code of "10000" counts as a passed name check; any other code shows the
            // server's message and leaves the form open for correction.
            if ("10000".equals(r.getApiCode())) {
                AccountDao dao = new AccountDao(this);
                dao.open();
                // An edited passenger still flagged "n" keeps that flag and any other flag becomes
                // "m", while a new passenger is always stored with "n".
                if (isEditing) {
                    if (!passenger.getSyncflag().equals("n")) {
                        passenger.setSyncflag("m");
                    }
                    dao.updateJSONBean(passenger);
                } else {
                    passenger.setSyncflag("n");
                    dao.insertJSONBean(passenger);
                }
                dao.close();
                
                // The saved passenger goes back to the caller under the same "passenger_params"
                // key it arrived with, and the screen closes.
                Intent data = new Intent();
                data.putExtra("passenger_params", passenger);
                setResult(RESULT_OK, data);
                finish();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage(r.getMessage());
                dialog.setButton("确定", new ErrorConfirmListener(this));
                dialog.show();
            }
            // The loading dialog is closed and dropped on success and failure alike, so the field
            // never holds a dialog that is already closed.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }
    
    @Override
    protected void onQueryError(String queryType) {
        // A failed query only closes the loading dialog; no message is shown and the form stays as
        // it was.
        if ("namescheck".equals(queryType)) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }
    /**
     * True when the passenger is being chosen for an order; onCreate copies it into isFromFlight,
     * which makes age checks measure against flightDepartTime.
     */
    protected abstract boolean isForOrder();
    
    protected boolean isFromFlight;
    
    /**
     * Set in onCreate: true when a passenger came in through the intent, which makes a passed name
     * check update rather than insert.
     */
    public boolean isEditing;
    public Passenger passenger;
    /**
     * Departure time from the intent, or "1900-1-1" when none was given.
     */
    protected String flightDepartTime;
    
    public EditText nameEdit;
    public SclEditText cardNumEdit;
    public CustomInputMethodView inputMethodView;
    
    protected Button typeButton;
    protected Button cardTypeButton;
    protected View cardNumArea;
    protected Button birthdayButton;
    
    /**
     * Guards the date picker: showBirthdayPicker clears it and the first onDateSet of that dialog
     * sets it, so further onDateSet calls for the same dialog change nothing.
     */
    private boolean busy = false;

    protected LoadingDialog progressDialog;
    
    /**
     * Brings the type labels and the card input in line with the passenger. It needs typeButton,
     * cardTypeButton, cardNumEdit, cardNumArea and inputMethodView bound, so onCreate calls it
     * only after findViewById. Card type 0 turns on the custom keypad and hides cardNumArea; any
     * other type turns the keypad off, closes it if open and shows the area.
     */
    protected void refreshCardViews() {
        typeButton.setText(passenger.getTypeString());
        cardTypeButton.setText(passenger.getCardtypeString());
        
        cardNumEdit.setUseCustomInputMethod(passenger.getCardtype() == 0);
        if (passenger.getCardtype() != 0) {
            hideCustomKeyboard();
        }
        
        cardNumArea.setVisibility(passenger.getCardtype() == 0 ? View.GONE : View.VISIBLE);
        
        // The clear button shows only while a card number is present, the same rule CardNumWatcher
        // applies on each edit.
        Button cardNumClear = (Button) findViewById(R.id.edit_passenger_cardnum_clear);
        cardNumClear.setVisibility(AppUtils.isEmpty(passenger.getCardnum()) ? View.INVISIBLE : View.VISIBLE);
    }
    
    /**
     * Focuses the card number and opens the matching input: the custom keypad for card type 0, the
     * system soft keyboard for any other type.
     */
    public void showCardInput() {
        cardNumEdit.requestFocus();
        if (passenger.getCardtype() == 0) {
            showCustomKeyboard();
        } else {
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * The picker opens on the stored birthday when it splits into three parts on "-", else on 1
     * May 1986. For example "1990-07-15" gives year 1990, month 6 and day 15, because
     * DatePickerDialog counts months from 0.
     */
    public void showBirthdayPicker() {
        String[] ymd = passenger.getBirthday().split("-");
        int year = 1986;
        int month = 4;
        int day = 1;
        if (ymd.length == 3) {
            year = AppUtils.stringToInteger(ymd[0]);
            month = AppUtils.stringToInteger(ymd[1]) - 1;
            day = AppUtils.stringToInteger(ymd[2]);
        } 
        // Cleared before each opening so the new dialog's first date is taken; see
        // BirthdayPickerListener.
        busy = false;
        new DatePickerDialog(this, new BirthdayPickerListener(this), year, month, day).show();
    }
    
    /**
     * Shows the new birthday and runs the age check at once, so a wrong date is reported right
     * after it is picked.
     */
    public void refreshBirthday() {
        birthdayButton.setText(passenger.getBirthday());
        validateAge();
    }

    /**
     * The listeners and tasks are built when the activity is constructed, and each holds this
     * activity; onCreate attaches them to the views.
     */
    protected View.OnClickListener okListener = new OkListener(this);
    protected View.OnClickListener clearCardNumListener = new ClearCardNumListener(this);
    protected View.OnClickListener inputTypeListener = new InputTypeListener(this);
    protected View.OnClickListener typeClickListener = new TypeClickListener(this);
    protected View.OnClickListener cardTypeClickListener = new CardTypeClickListener(this);
    protected View.OnClickListener birthdayClickListener = new BirthdayClickListener(this);

    protected Runnable showKeyboardTask = new ShowKeyboardTask(this);
    protected Runnable hideKeyboardTask = new HideKeyboardTask(this);

    protected InputListener keyboardInputListener = new KeyboardInputListener(this);
    
    protected TextWatcher nameWatcher = new NameWatcher(this);
        
    protected TextWatcher cardNumWatcher = new CardNumWatcher(this);
    
    /**
     * Card type before the latest card-type pick; onActivityResult compares against it to decide
     * whether the old number must be cleared.
     */
    protected int previousCardType = 0;
    
    /**
     * Checks the passenger's age against its type, shows a dialog for the first failure and
     * returns false then. The age is taken at flightDepartTime when isFromFlight, otherwise from
     * the no-argument getAge(). The order is: a negative age means a bad ID number (card type 0)
     * or a bad birthday; under 2 is refused as an infant; an adult must be over 12; a child must
     * be 12 or under. For example age 12 fails as an adult but passes as a child, and 13 the
     * reverse. Other types pass from age 2.
     */
    public boolean validateAge() {
        int age;
        String name = passenger.getName();
        if (isFromFlight) {
            age = passenger.getAge(flightDepartTime);
        } else {
            age = passenger.getAge();
        }
        if (age < 0) {
            if (passenger.getCardtype() == 0) {
                AlertDialog d = new AlertDialog.Builder(this).create();
                d.setMessage("请填写正确的18位身份证号码");
                d.setButton("确定", new InvalidIdCardListener(this));
                d.show();
            } else {
                AlertDialog d = new AlertDialog.Builder(this).create();
                d.setMessage("请输入正确的生日");
                d.setButton("确定", new InvalidBirthdayListener(this));
                d.show();
            }
            return false;
        } 
        if (age >= 0 && age < 2) {
            AlertDialog d = new AlertDialog.Builder(this).create();
            // With isFromFlight the message names the passenger; otherwise a general wording is
            // used.
            d.setMessage(isFromFlight 
                ? name + "的年龄小于2周岁，云途手机客户端不支持婴儿票购买"
                : "云途手机客户端不支持婴儿票购买");
            d.setButton("确定", new InfantListener(this));
            d.show();
            return false;
        }
        if (passenger.isAdult()) {
            if (age <= 12) {
                AlertDialog d = new AlertDialog.Builder(this).create();
                d.setMessage(isFromFlight 
                    ? name + "的年龄在12周岁以下，请您为他购买儿童票"
                    : "为避免给您乘机带来麻烦，12周岁以下请您购买儿童票");
                d.setButton("确定", new ChildFareListener(this));
                d.show();
                return false;
            }
        } else if (passenger.isChild()) {
            if (age > 12) {
                AlertDialog d = new AlertDialog.Builder(this).create();
                d.setMessage(isFromFlight 
                    ? name + "的年龄大于12周岁，请您为他购买成人票"
                    : "为避免给您乘机带来麻烦，大于12周岁乘客请您购买成人票");
                d.setButton("确定", new AdultFareListener(this));
                d.show();
                return false;
            }
        }
        return true;
    }

    // Accessors used by the listener classes.
    public static boolean isBusy(BaseEditPassengerActivity activity) {
        return activity.busy;
    }
    
    /**
     * Static entry to the private validateCardNum, with the same dialogs and the same result.
     */
    public static boolean checkCardNum(BaseEditPassengerActivity activity, String cardNum) {
        return activity.validateCardNum(cardNum);
    }
    
    /**
     * Only card types other than 0 are checked here: at most 20 characters, then ASCII letters or
     * ASCII digits. An empty number passes, and type 0 always passes.
     */
    private boolean validateCardNum(String cardNum) {
        if (passenger.getCardtype() != 0) {
            // Length is checked before characters, so a 21-character number reports its length
            // even if it also holds a bad character.
            if (cardNum.length() > 20) {
                AlertDialog d = new AlertDialog.Builder(this).create();
                d.setMessage(passenger.getCardtypeString() + "号码长度不得大于20");
                d.setButton("确定", new CardNumLengthListener(this));
                d.show();
                return false;
            } 
            // For example "AB1234567" passes, while "AB-123" stops at the hyphen and shows the
            // character dialog.
            for (int i = 0; i < cardNum.length(); i++) {
                char c = cardNum.charAt(i);
                if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                } else {
                    AlertDialog d = new AlertDialog.Builder(this).create();
                    d.setMessage(passenger.getCardtypeString() + "号码只能是字母和数字");
                    d.setButton("确定", new CardNumCharListener(this));
                    d.show();
                    return false;
                }
            }
        }
        return true;
    }    
    
    /**
     * Sets the flag and returns the value just set.
     */
    public static boolean setBusy(BaseEditPassengerActivity activity, boolean busy) {
        return activity.busy = busy;
    }    
    
    /**
     * Any running slide is stopped first, and the show slide starts only when the keypad is not
     * already visible; ShowAnimationListener makes it visible as the slide begins.
     */
    public void showCustomKeyboard() {
        inputMethodView.clearAnimation();
        if (inputMethodView.getVisibility() != View.VISIBLE) {
            Animation shakeAnim
                = AnimationUtils.loadAnimation(this, R.anim.upfromdown_show);
            shakeAnim.setAnimationListener(new ShowAnimationListener(this));
            inputMethodView.startAnimation(shakeAnim);
        }
    }
    
    /**
     * The hide slide runs only when the keypad is not already invisible, and HideAnimationListener
     * sets INVISIBLE when it ends, so the keypad stays on screen while it slides away.
     */
    public void hideCustomKeyboard() {
        inputMethodView.clearAnimation();
        if (inputMethodView.getVisibility() != View.INVISIBLE) {
            Animation shakeAnim 
                = AnimationUtils.loadAnimation(this, R.anim.downfromup_hide);
            shakeAnim.setAnimationListener(new HideAnimationListener(this));
            inputMethodView.startAnimation(shakeAnim);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 40869 returns a passenger type and 40868 a card type, each under
        // "selected_type"; a cancelled pick or missing data changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40869 
            && resultCode == RESULT_OK && data != null) {
            int ty = data.getIntExtra("selected_type", 0);
            passenger.setType(ty);
            refreshCardViews();
            showCardInput();
        } else if (requestCode == 40868 
            && resultCode == RESULT_OK && data != null) {
            // A missing extra falls back to card type 0.
            int ty = data.getIntExtra("selected_type", 0);
            passenger.setCardtype(ty);
            // The number is kept when the same card type is picked again and emptied on a real
            // change; clearing the text runs CardNumWatcher, which empties the passenger's number
            // too.
            if (previousCardType != passenger.getCardtype()) {
                cardNumEdit.setText("");
            }
            previousCardType = passenger.getCardtype();
            // The views are refreshed for the new type before input reopens, so showCardInput
            // chooses the keypad or keyboard for the new type.
            refreshCardViews();
            showCardInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; later code uses isFromFlight.
        isFromFlight = isForOrder();

        passenger = getIntent().getParcelableExtra("passenger_params");
        // No passenger in the intent means adding, and the fresh Passenger gets its owner from the
        // first account below.
        isEditing = (passenger != null);
        if (passenger == null) {
            passenger = new Passenger();
        }
        flightDepartTime = getIntent().getStringExtra("flight_depart_time_params");
        // An empty or missing departure time becomes "1900-1-1", so the age check always receives
        // a date string.
        flightDepartTime 
            = AppUtils.isEmpty(flightDepartTime)
            ? "1900-1-1"
            : flightDepartTime;
            
        if (!isEditing) {
            AccountDao dao = new AccountDao(this);
            dao.open();
            Account account = dao.getFirstAccount();
            dao.close();
            passenger.setOwner(account.getUname());
        }
        
        // Starting value for the card-type change check in onActivityResult.
        previousCardType = passenger.getCardtype();
        
        setContentView(R.layout.edit_passenger);
        TextView pageTitle = (TextView) findViewById(R.id.general_title_text);
        pageTitle.setText(isEditing ? "编辑乘机人" : "新增乘机人");
        Button back = (Button) findViewById(R.id.general_back_btn);
        back.setOnClickListener(new BackListener(this));
        Button okButton = (Button) findViewById(R.id.edit_passenger_ok_btn);
        okButton.setOnClickListener(okListener);
        Button cardNumClear = (Button) findViewById(R.id.edit_passenger_cardnum_clear);
        cardNumClear.setOnClickListener(clearCardNumListener);
        
        Button inputTypeButton = (Button) findViewById(R.id.edit_passenger_input_type);
        inputTypeButton.setOnClickListener(inputTypeListener);
        
        typeButton = (Button) findViewById(R.id.edit_passenger_type);
        cardTypeButton = (Button) findViewById(R.id.edit_passenger_cardtype);
        typeButton.setOnClickListener(typeClickListener);
        cardTypeButton.setOnClickListener(cardTypeClickListener);
        
        nameEdit = (EditText) findViewById(R.id.edit_passenger_name);
        cardNumEdit = (SclEditText) findViewById(R.id.edit_passenger_cardnum);

        // Watchers are attached before the edit-mode setText calls, so loading an edited passenger
        // also runs them: the name is trimmed, the number trimmed and upper-cased and, for a
        // complete ID number, the birthday rebuilt from it.
        nameEdit.addTextChangedListener(nameWatcher);
        cardNumEdit.addTextChangedListener(cardNumWatcher);
        
        nameEdit.requestFocus();

        // SclEditText runs these tasks to open or close the custom keypad; the open task first
        // hides the system keyboard.
        cardNumEdit.setShowCustomInputMethod(showKeyboardTask);
        cardNumEdit.setHideCustomInputMethod(hideKeyboardTask);
        inputMethodView = (CustomInputMethodView) findViewById(R.id.cinputmethod);
        inputMethodView.setInputListener(keyboardInputListener);
        // Starts hidden so the first showCustomKeyboard call slides it in.
        inputMethodView.setVisibility(View.INVISIBLE);
        
        cardNumArea = findViewById(R.id.edit_passenger_cardnum_area);
        birthdayButton = (Button) findViewById(R.id.edit_passenger_birthday);
        birthdayButton.setOnClickListener(birthdayClickListener);
        
        // Needs every view above bound, and runs before the edit-mode fields are filled.
        refreshCardViews();
        
        if (isEditing) {
            nameEdit.setText(passenger.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            typeButton.setText(passenger.getTypeString());
            cardTypeButton.setText(passenger.getCardtypeString());
            cardNumEdit.setText(passenger.getCardnum());
            cardNumEdit.setSelection(cardNumEdit.getText().length());
            birthdayButton.setText(passenger.getBirthday());
        }

        // When rebuilt from saved state the screen closes at once instead of restoring the form.
        if (savedInstanceState != null) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the custom keypad when it is showing and is consumed there; otherwise
        // the normal handling applies.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK 
            && inputMethodView.getVisibility() == View.VISIBLE) {
            hideCustomKeyboard();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private static class BackListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        BackListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Save: a name, a card number (an ID card's of 18 characters) and, for other cards, a birthday
     * are needed and the age must fit the type; the name (and ID number) are then checked with
     * the server, whose answer stores the passenger.
     */
    private static class OkListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        OkListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Passenger p = activity.passenger;
            String message = null;
            // Checks run in this order and only the first problem is shown as a toast; for example
            // an empty name hides any card number problem.
            if (AppUtils.isEmpty(p.getName())) {
                message = "请填写乘机人姓名";
            } else if (AppUtils.isEmpty(p.getCardnum())) {
                message = "请填写证件号码";
            } else if (p.getCardtype() == 0 && p.getCardnum().length() != 18) {
                message = "请填写正确的18位身份证号码";
            } else if (p.getCardtype() != 0 && AppUtils.isEmpty(p.getBirthday())) {
                message = "请选择生日";
            }
            if (message != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Then come the character rules for other card types and the age check, each of which
            // shows its own dialog.
            if (!activity.validateCardNum(p.getCardnum()) || !activity.validateAge()) {
                return;
            }
            activity.hideCustomKeyboard();
            // The number is sent with the name only for card type 0; other types send an empty
            // number. The answer arrives in onQueryEnd.
            activity.startQuery("namescheck", "name=?&cardnum=?",
                    new String[] {p.getName(), p.getCardtype() == 0 ? p.getCardnum() : ""});
        }
    }

    /** Keeps the name typed in the passenger. */
    private static class NameWatcher implements TextWatcher {
        private final BaseEditPassengerActivity activity;

        NameWatcher(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed on every edit, so the passenger holds no leading or trailing spaces even
            // when the field does.
            activity.passenger.setName(s.toString().trim());
        }
    }

    /**
     * Keeps the card number in the passenger; a complete ID card number also gives the birthday
     * (characters 7 to 14).
     */
    private static class CardNumWatcher implements TextWatcher {
        private final BaseEditPassengerActivity activity;

        CardNumWatcher(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the passenger's copy is trimmed and upper-cased; the text in the field stays as
            // typed.
            String number = s.toString().trim().toUpperCase();
            Passenger p = activity.passenger;
            p.setCardnum(number);
            // Needs 18 characters whose first 17 are digits; for example "12345619900307001X"
            // gives the birthday "1990-03-07". The birthday is set here without an age check,
            // which runs on save.
            if (p.getCardtype() == 0 && number.length() == 18 && AppUtils.isAllDigit(number.substring(0, 17))) {
                p.setBirthday(number.substring(6, 10) + "-" + number.substring(10, 12) + "-" + number.substring(12, 14));
                activity.birthdayButton.setText(p.getBirthday());
            }
            activity.findViewById(R.id.edit_passenger_cardnum_clear)
                    .setVisibility(number.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private static class ClearCardNumListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        ClearCardNumListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Setting empty text runs CardNumWatcher, which clears the passenger's number and
            // hides this button.
            activity.cardNumEdit.setText("");
        }
    }

    /** Done typing: the keypad goes away. */
    private static class InputTypeListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        InputTypeListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.hideCustomKeyboard();
        }
    }

    /** The passenger type is chosen (request 40869). */
    private static class TypeClickListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        TypeClickListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, EditPassengerSelectTypeActivity.class);
            intent.putExtra("selected_type", activity.passenger.getType());
            activity.startInputActivityForResult(intent, 40869);
        }
    }

    /** The card type is chosen (request 40868). */
    private static class CardTypeClickListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        CardTypeClickListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, EditPassengerSelectCardTypeActivity.class);
            intent.putExtra("selected_type", activity.passenger.getCardtype());
            activity.startInputActivityForResult(intent, 40868);
        }
    }

    private static class BirthdayClickListener implements View.OnClickListener {
        private final BaseEditPassengerActivity activity;

        BirthdayClickListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showBirthdayPicker();
        }
    }

    /** The day picked becomes the birthday, once per opening of the picker. */
    private static class BirthdayPickerListener implements DatePickerDialog.OnDateSetListener {
        private final BaseEditPassengerActivity activity;

        BirthdayPickerListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (isBusy(activity)) {
                return;
            }
            setBusy(activity, true);
            // Month and day are padded to two digits. Since DatePicker months start at 0, month 2
            // and day 5 of 2001 give "2001-03-05", and month 9 gives "10" with no pad.
            activity.passenger.setBirthday(year + "-" + (month < 9 ? "0" : "") + (month + 1) + "-" + (day < 10 ? "0" : "") + day);
            activity.refreshBirthday();
        }
    }

    private static class ShowKeyboardTask implements Runnable {
        private final BaseEditPassengerActivity activity;

        ShowKeyboardTask(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The system keyboard is closed first so that it and the custom keypad are not shown
            // together.
            InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(activity.cardNumEdit.getWindowToken(), 0);
            activity.showCustomKeyboard();
        }
    }

    private static class HideKeyboardTask implements Runnable {
        private final BaseEditPassengerActivity activity;

        HideKeyboardTask(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideCustomKeyboard();
        }
    }

    /** The keypad shows as it slides in. */
    private static class ShowAnimationListener implements Animation.AnimationListener {
        private final BaseEditPassengerActivity activity;

        ShowAnimationListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            activity.inputMethodView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** The keypad is hidden once slid away. */
    private static class HideAnimationListener implements Animation.AnimationListener {
        private final BaseEditPassengerActivity activity;

        HideAnimationListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.inputMethodView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** The keypad types into the card number at the cursor. */
    private static class KeyboardInputListener implements InputListener {
        private final BaseEditPassengerActivity activity;

        KeyboardInputListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onInput(String text) {
            Editable e = activity.cardNumEdit.getText();
            // Input stops once the field holds 18 characters. getSelectionStart() is -1 when there
            // is no cursor, so the insert then goes to the start.
            if (e.length() < 18) {
                e.insert(Math.max(0, activity.cardNumEdit.getSelectionStart()), text);
            }
        }

        @Override
        public void onDelete() {
            Editable e = activity.cardNumEdit.getText();
            int at = activity.cardNumEdit.getSelectionStart();
            // Deletes the character before the cursor; with the cursor at 0 or no cursor nothing
            // happens.
            if (at > 0) {
                e.delete(at - 1, at);
            }
        }
    }

    private static class NamesCheckCancelListener implements DialogInterface.OnCancelListener {
        private final BaseEditPassengerActivity activity;

        NamesCheckCancelListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The field is cleared first so that onQueryEnd and onQueryError do not cancel the
            // closed dialog again; then the query is cancelled.
            activity.progressDialog = null;
            activity.cancelQuery("namescheck");
        }
    }

    /** Closes a message of the form. */
    private static class DismissListener implements DialogInterface.OnClickListener {
        /**
         * The activity argument is not kept; each subclass below only closes its dialog.
         */
        DismissListener(BaseEditPassengerActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class InvalidBirthdayListener extends DismissListener {
        InvalidBirthdayListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    private static class InfantListener extends DismissListener {
        InfantListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    private static class ChildFareListener extends DismissListener {
        ChildFareListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    private static class AdultFareListener extends DismissListener {
        AdultFareListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    private static class CardNumLengthListener extends DismissListener {
        CardNumLengthListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    private static class CardNumCharListener extends DismissListener {
        CardNumCharListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    private static class ErrorConfirmListener extends DismissListener {
        ErrorConfirmListener(BaseEditPassengerActivity activity) {
            super(activity);
        }
    }

    /** A bad ID number: back to the card number. */
    private static class InvalidIdCardListener implements DialogInterface.OnClickListener {
        private final BaseEditPassengerActivity activity;

        InvalidIdCardListener(BaseEditPassengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Moves focus back to the card number; the AlertDialog button closes the dialog
            // itself.
            activity.cardNumEdit.requestFocus();
        }
    }
}
