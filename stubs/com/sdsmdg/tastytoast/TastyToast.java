// Replacement for the TastyToast library, which no registry serves: a plain Toast of the message;
// the type only names the kind of message.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT, LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int SUCCESS = 1, ERROR = 3, INFO = 4, DEFAULT = 5, CONFUSING = 6;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
