package com.beltetec.iospanel.view.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.helper.getStoreUrl
import com.beltetec.iospanel.helper.launchViewIntent
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Asks for a rating and shows itself when made. "Rate" stops the question for good and opens the
 * store page; "Later" only closes it. The callback runs whenever it closes.
 */
class RatingExitDialog(activity: Activity, firebaseAnalytics: FirebaseAnalytics, callback: () -> Unit) {
    init {
        AlertDialog.Builder(activity)
            .setTitle("Rate us")
            .setMessage("Do you like Control Center? Please rate it on the store.")
            .setPositiveButton("Rate") { _, _ ->
                firebaseAnalytics.logEvent("rating_rate", null)
                activity.getSharedConfig().ratingState = false
                activity.launchViewIntent(activity.getStoreUrl())
            }
            .setNegativeButton("Later", null)
            .setOnDismissListener { callback() }
            .show()
    }
}
