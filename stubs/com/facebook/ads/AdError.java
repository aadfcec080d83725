// Stand-in for Facebook Audience Network (com.facebook.ads): the only error is "no fill".
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }

    /** There is no ad network here: every load answers "no fill", posted on the main looper. */
    static void answerNoFill(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(ad, NO_FILL);
            }
        });
    }
}
