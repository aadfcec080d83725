// Stand-in for the bundled ad library's helpers (com.syvovia.bgappads), whose source is not part
// of this project: openStore opens an app's store page.
package com.syvovia.bgappads.admob.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AdmobUtils {
    private AdmobUtils() {
    }

    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
