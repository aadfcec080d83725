// Stand-in for the bundled ad library's event logger (com.syvovia.bgappads), whose source is not
// part of this project: a cross-download event goes to Firebase Analytics with its package.
package com.syvovia.bgappads.admob.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseLogEvent {
    private FirebaseLogEvent() {
    }

    public static void logCrossDownload(Context context, String event, String packageName) {
        Bundle params = new Bundle();
        params.putString("package_name", packageName);
        FirebaseAnalytics.getInstance(context).logEvent("cross_download_" + event, params);
    }
}
