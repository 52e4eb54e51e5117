package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the dialer with a phone number (the text up to the first blank, digits and dashes). */
public final class DialPhone {

    private DialPhone() {
    }

    public static void dial(Context context, String phone) {
        if (AppUtils.isEmpty(phone)) {
            return;
        }
        String number = phone.trim().split("\\s")[0].replaceAll("[^0-9\\-+]", "");
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
