/*
 * Shows a short countdown screen that updates a text view once per second and closes the activity
 * when three seconds have passed, cancelling the timer if the activity is destroyed first.
 */
package com.beltetec.iospanel.view.activity.thankyou

import android.os.Bundle
import android.os.CountDownTimer

import androidx.appcompat.app.AppCompatActivity

import com.beltetec.iospanel.R
import com.beltetec.iospanel.ui.widget.CustomTvIos

class ThankYouActivity : AppCompatActivity() {

    private lateinit var countDownTimer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_thank_you)

        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val tvTimeCount: CustomTvIos = findViewById(R.id.tv_time_count)
                // Integer division truncates, so a tick with 2995 ms left shows 2 seconds.
                tvTimeCount.text = "App finish after: ${millisUntilFinished / 1000} seconds"
            }

            override fun onFinish() {
                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending tick or finish call once the activity is gone.
        countDownTimer.cancel()
    }
}
