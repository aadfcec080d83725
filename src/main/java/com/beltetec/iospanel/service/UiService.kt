/*
 * Runs a foreground service that draws two overlay windows: a small edge bar (mView) and a
 * full-screen control panel (secondView) with toggles, shortcut buttons, brightness and volume
 * sliders and a music player. onCreate builds both windows through addFloatingWidgetView, which
 * places the bar with setPosition and wires every panel widget. Touching the bar hides it and
 * calls openPanel, which slides the panel up, re-reads system state into the toggles, starts the
 * auto-hide countdown and asks CalculatePresenter for songs that come back through getResult.
 * Nearly all view references and system managers live in the companion object, so the static
 * listeners there need context and the lateinit fields assigned in onCreate before they run.
 * hide2ndView slides the panel away and shows the bar again, and onDestroy removes whichever
 * windows are attached.
 */
package com.beltetec.iospanel.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.model.entity.SongEntity
import com.beltetec.iospanel.presenter.CalculatePresenter
import com.beltetec.iospanel.receiver.HomeKeyBroadCastReceiver
import com.beltetec.iospanel.ui.widget.BackClick
import com.beltetec.iospanel.ui.widget.MusicClick
import com.beltetec.iospanel.ui.widget.OvalBackgroundWidget
import com.beltetec.iospanel.ui.widget.PlayMusicWidget
import com.beltetec.iospanel.ui.widget.ReturnSeekBar
import com.beltetec.iospanel.ui.widget.SecondViewWidget
import com.beltetec.iospanel.ui.widget.SeekBarWidget
import com.beltetec.iospanel.ui.widget.SquareButtonWidget
import com.beltetec.iospanel.usercase.BackgroundUiUserCase
import com.beltetec.iospanel.view.activity.home.HomeActivity
import com.beltetec.iospanel.view.activity.selectapp.KEY_APP_TYPE
import com.beltetec.iospanel.view.activity.selectapp.SelectAppActivity

import java.io.IOException

/**
 * The overrides below are the callbacks the panel widgets and the presenter report through:
 * seekBarValue for slider moves, click for player buttons, getResult and openDialog() for the song
 * query, and onBackClick to close the panel.
 */
class UiService : Service(), ReturnSeekBar, MusicClick, CalculatePresenter.View,
    BackClick {

    /**
     * Holds the shared panel state statically, so the listeners declared here can reach it without
     * a service instance; the lateinit members throw if read before onCreate and
     * addFloatingWidgetView assign them.
     */
    companion object {
        private lateinit var mWindowManager: WindowManager
        private lateinit var calculatePresenter: CalculatePresenter
        private var mView: View? = null
        private lateinit var inflater: LayoutInflater
        private lateinit var params: WindowManager.LayoutParams
        private lateinit var paramsSecond: WindowManager.LayoutParams
        private lateinit var touch: View
        /**
         * Stays null on devices without Bluetooth, in which case the Bluetooth button does
         * nothing.
         */
        internal var mBluetoothAdapter: BluetoothAdapter? = null
        /**
         * Set to the service itself at the start of onCreate; the companion helpers, listeners and
         * getSharedConfig calls all read it.
         */
        internal lateinit var context: Context
        /**
         * The full-screen panel; it stays attached to the window manager and is only switched
         * between VISIBLE and GONE.
         */
        internal var secondView: View? = null

        /**
         * True while this service has the torch on; the flash button calls stopCam when set and
         * startCam otherwise.
         */
        private var isOpenFlash = false

        /**
         * Set when PLAY pauses a playing song, so the next PLAY resumes with start instead of
         * reloading listSong at curSong; getResult clears it.
         */
        private var isPause = false

        private lateinit var seekBarBrightness: SeekBarWidget
        private lateinit var seekBarVolume: SeekBarWidget
        private var rlFlyMode: OvalBackgroundWidget? = null
        private var wifi: OvalBackgroundWidget? = null
        internal var blueTooth: OvalBackgroundWidget? = null
        internal var rlSync: OvalBackgroundWidget? = null
        internal var squareButtonWidget: SquareButtonWidget? = null
        /**
         * Created empty in onCreate and filled only by getResult; curSong indexes into it.
         */
        private var listSong: MutableList<SongEntity>? = null
        private var rlVolumeState: SquareButtonWidget? = null
        private var vibe: Vibrator? = null
        private var audioManager: AudioManager? = null
        private var wifiManager: WifiManager? = null
        /**
         * Built once by autoHideView, started on every openPanel and cancelled in onDestroy; its
         * onFinish hides the panel.
         */
        internal var countDownTimer: CountDownTimer? = null

        // Toggles automatic sync and refreshes its button
        private val syncClickListener = View.OnClickListener {
            // The new value is the inverse of the setting read just now, and the button colour
            // follows that requested value instead of reading the setting back.
            val enabled = !checkMasterSync()
            ContentResolver.setMasterSyncAutomatically(enabled)
            rlSync?.changeState(
                R.drawable.ic_rotate_screen,
                ContextCompat.getDrawable(
                    context,
                    if (enabled) R.drawable.oval_background_green else R.drawable.oval_background
                ),
                ContextCompat.getColor(context, R.color.white_100_percent)
            )
        }

        // Toggles Bluetooth and refreshes its button
        private val bluetoothClickListener = View.OnClickListener {
            // Without an adapter the click is ignored. The button colour follows the requested
            // state right away, while the adapter turns on or off asynchronously.
            val adapter = mBluetoothAdapter ?: return@OnClickListener
            val enable = !adapter.isEnabled
            if (enable) adapter.enable() else adapter.disable()
            blueTooth?.changeState(
                R.drawable.ic_bluetooth,
                ContextCompat.getDrawable(
                    context,
                    if (enable) R.drawable.oval_background_blue else R.drawable.oval_background
                ),
                ContextCompat.getColor(context, R.color.white_100_percent)
            )
        }

        private val hideClickListener = View.OnClickListener {
            hide2ndView()
        }

        /**
         * The negative button only closes the dialog; nothing else changes.
         */
        private val dialogCancelListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.cancel()
        }

        /**
         * Picks the edge bar from the stored position: "right" and "left" give vertical bars,
         * while "bottom", null and any other value give the bottom bar; for example "top" ends in
         * viewSizeHorizontal.
         */
        fun setPosition(position: String?, size: Int, context: Context) {
            when (position) {
                "right" -> viewSizeVerticalRight(size, context)
                "left" -> viewSizeVerticalLeft(size, context)
                "bottom" -> viewSizeHorizontal(size, context)
                else -> viewSizeHorizontal(size, context)
            }
        }

        /**
         * The bottom bar's length comes from the stored size through getWidthSize and its
         * thickness from getHeightSize.
         */
        private fun viewSizeHorizontal(size: Int, context: Context) {
            val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.bottom_layout)

            initMiniLayout(
                R.layout.bottom_layout,
                BackgroundUiUserCase.getWidthSize(size),
                BackgroundUiUserCase.getHeightSize(),
                Gravity.BOTTOM,
                drawable!!
            )
        }

        /**
         * Width and height are swapped against the bottom bar, so the same thickness and
         * size-based length run along the left edge.
         */
        private fun viewSizeVerticalLeft(size: Int, context: Context) {
            val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.bottom_layout_left)
            initMiniLayout(
                R.layout.bottom_layout_vertical,
                BackgroundUiUserCase.getHeightSize(),
                BackgroundUiUserCase.getWidthSize(size),
                Gravity.LEFT,
                drawable!!
            )
        }

        /**
         * Same swap as the left bar, anchored to the END edge with its own layout and background.
         */
        private fun viewSizeVerticalRight(size: Int, context: Context) {
            val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.bottom_layout_right)
            initMiniLayout(
                R.layout.bottom_layout_vertical_right,
                BackgroundUiUserCase.getHeightSize(),
                BackgroundUiUserCase.getWidthSize(size),
                Gravity.END,
                drawable!!
            )
        }

        /**
         * Inflates a new bar into mView, builds its window parameters, adds it to the window
         * manager, then styles and wires its touch area; inflater and mWindowManager must already
         * be set.
         */
        private fun initMiniLayout(
            layout: Int,
            widthParam: Int,
            heightParam: Int,
            gravitySecond: Int,
            drawable: Drawable
        ) {
            mView = inflater.inflate(layout, null)
            // From Android O on, apps draw overlays with TYPE_APPLICATION_OVERLAY; older versions
            // use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
            params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                initParam(
                    widthParam,
                    heightParam,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            } else {
                initParam(
                    widthParam,
                    heightParam,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            }
            // Combining the edge gravity with CENTER centres the bar along that edge, and zero
            // offsets keep it flush against it.
            params.gravity = gravitySecond or Gravity.CENTER
            params.x = 0
            params.y = 0
            if (mView!!.parent != null) {
                mWindowManager.removeView(mView)
            }
            try {
                // addView throws when the window type is refused, for example without overlay
                // permission; if the TOAST retry below is refused too, the exception leaves
                // initMiniLayout.
                mWindowManager.addView(mView, params)
            } catch (e: Exception) {
                // Fall back to a toast window when the overlay type is refused
                if (mView!!.parent != null) {
                    mWindowManager.removeView(mView)
                }
                params = initParam(
                    widthParam,
                    heightParam,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                mWindowManager.addView(mView, params)
            }


            // touch must be assigned before changeColor runs, because changeColor paints this
            // view.
            touch = mView!!.findViewById<View>(R.id.touch)
            touch.background = drawable

            // Applies the stored colour at full opacity (alpha 1) to the touch area.
            changeColor(getSharedConfig(context).getColor, 1f)
            mView!!.setOnTouchListener(initMiniLayoutTouchListener())


        }

        // Touching the mini bar opens the panel
        private fun initMiniLayoutTouchListener() = View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The mini bar is hidden first, then openPanel slides the panel up and
                // refreshes every toggle.
                hideView(false)
                openPanel(context)
            }
            // Returning true consumes the whole gesture, and since only ACTION_DOWN acts, one
            // touch opens the panel once.
            true
        }

        /**
         * WindowManager.removeView throws when the bar is not attached, so this expects mView to
         * be on screen.
         */
        fun removeViewL() {
            mWindowManager.removeView(mView)
        }

        /**
         * Alpha starts at 0 so the view never flashes in its final place. A view that has not been
         * laid out yet, such as the panel on its first show after being GONE, reports height 0, so
         * the slide waits for layout via post to start from the real height.
         */
        fun slideUp(view: View) {
            view.visibility = View.VISIBLE
            view.alpha = 0f
            if (view.height > 0) {
                slideUpNow(view)
            } else {
                view.post(slideUpRunnable(view))
            }
        }

        private fun slideUpRunnable(view: View) = Runnable {
            slideUpNow(view)
        }

        /**
         * Places the view one full height below its spot, then animates back to offset 0 and full
         * opacity.
         */
        internal fun slideUpNow(view: View) {
            view.translationY = view.height.toFloat()
            view.animate()
                .translationY(0f)
                .alpha(1f)
                .setListener(slideUpNowListener(view))
        }

        private fun slideUpNowListener(view: View) = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        }

        /**
         * Slides the view down by its own height while fading out; the end listener sets GONE so
         * the hidden panel no longer takes touches.
         */
        fun slideDown(view: View) {
            view.animate()
                .translationY(view.height.toFloat())
                .alpha(0f)
                .setListener(slideDownListener(view))
        }

        private fun slideDownListener(view: View) = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }
        }

        /**
         * Acts only while the panel is visible and both windows exist. The bar is shown at once,
         * while the panel is still sliding away.
         */
        fun hide2ndView() {
            if (secondView != null && mView != null) {
                if (secondView!!.visibility == View.VISIBLE) {
                    slideDown(secondView!!)
                    mView!!.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Reads the global auto-sync switch that covers all accounts.
         */
        internal fun checkMasterSync(): Boolean {
            return ContentResolver.getMasterSyncAutomatically()

        }

        /**
         * Reports Wi-Fi as off when wifiManager has not been fetched yet in onCreate.
         */
        private fun wifiState(): Boolean {
            return if (wifiManager == null) {
                false
            } else {
                wifiManager!!.isWifiEnabled
            }
        }

        /**
         * Slides the panel up, then brings each toggle in line with the current system state,
         * skipping widgets that are still null. Flight mode shows orange when on, sync green,
         * Wi-Fi and Bluetooth blue, and every one of them falls back to oval_background when off.
         * The rotation button turns red on a white background while auto-rotate is on.
         */
        internal fun openPanel(context: Context) {


            slideUp(secondView!!)
            if (rlFlyMode != null) {
                if (BackgroundUiUserCase.isFlightModeEnabled(context)) {
                    rlFlyMode!!.changeState(
                        R.drawable.ic_plane_air, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background_orange
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                } else {
                    rlFlyMode!!.changeState(
                        R.drawable.ic_plane_air, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                }
            }
            if (rlSync != null) {
                if (checkMasterSync()) {
                    rlSync!!.changeState(
                        R.drawable.ic_rotate_screen, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background_green
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                } else {
                    rlSync!!.changeState(
                        R.drawable.ic_rotate_screen, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                }
            }
            if (wifi != null) {
                if (wifiState()) {
                    wifi!!.changeState(
                        R.drawable.ic_wifi, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background_blue
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                } else {
                    wifi!!.changeState(
                        R.drawable.ic_wifi, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                }
            }
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter!!.isEnabled) {
                    blueTooth!!.changeState(
                        R.drawable.ic_bluetooth, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background_blue
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                } else {
                    blueTooth!!.changeState(
                        R.drawable.ic_bluetooth, ContextCompat.getDrawable(
                            context,
                            R.drawable.oval_background
                        ), ContextCompat.getColor(UiService.context, R.color.white_100_percent)
                    )
                }
            }
            if (squareButtonWidget != null) {
                if (BackgroundUiUserCase.getRotationScreenFromSettingsIsEnabled(context)) {
                    squareButtonWidget!!.changeIcon(
                        R.drawable.ic_lock_screen, ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_layout_white
                        ), Color.RED
                    )
                } else {
                    squareButtonWidget!!.changeIcon(
                        R.drawable.ic_lock_screen, ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_layout
                        ), Color.WHITE
                    )
                }

            }
            // Ringer mode picks the icon: normal shows volume up, vibrate shows the phone icon and
            // silent shows volume off, all in blue on white.
            if (audioManager != null && rlVolumeState != null) {
                if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    rlVolumeState!!.changeIcon(
                        R.drawable.ic_baseline_volume_up,
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_white), Color.BLUE
                    )
                } else {
                    if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        rlVolumeState!!.changeIcon(
                            R.drawable.ic_baseline_phone,
                            ContextCompat.getDrawable(context, R.drawable.bg_layout_white), Color.BLUE
                        )
                    } else {
                        rlVolumeState!!.changeIcon(
                            R.drawable.ic_baseline_volume_off,
                            ContextCompat.getDrawable(context, R.drawable.bg_layout_white), Color.BLUE
                        )
                    }
                }
            }
            // The three-argument getInt returns its default, -1, when the brightness setting is
            // not stored.
            var brightness = -1
            try {
                brightness = Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    -1
                )

            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                brightness = 50
            }

            getMaxBrightness(context, 0)
            finishOpenPanel(context, brightness)
        }

        /**
         * Brings both sliders to the current brightness and music volume and reapplies the stored
         * background, which may have changed since the panel was last shown. A 500 ms vibration
         * follows when enabled in the config, then the auto-hide countdown starts.
         */
        private fun finishOpenPanel(context: Context, brightness: Int) {
            seekBarBrightness.setProgress(brightness)
            seekBarVolume.setProgress(audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC))
            setBackgroundColor()
            if (getSharedConfig(context).getStatusVibrate) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe!!.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibe!!.vibrate(500)
                }
            }
            // autoHideView creates this timer in onCreate, so it exists here; with 60000 ms it
            // calls hide2ndView one minute after the panel opens.
            countDownTimer!!.start()
            if (Utils.checkReadExternalStore(context)) {
                // The new list arrives in getResult, which ignores a list whose size matches the
                // current one, so reopening with the same songs keeps the current song and player.
                calculatePresenter.calculation(context)
            }
        }

        /**
         * Maps the stored background key to a drawable; an unknown key leaves the panel background
         * as it is, and a null key throws on the !!.
         */
        private fun setBackgroundColor() {
            when (getSharedConfig(context).getBackgroundColor!!) {
                "halong" -> secondView!!.setBackgroundResource(R.drawable.bg_ha_long)
                "moon_light" -> secondView!!.setBackgroundResource(R.drawable.bg_moon)
                "snow_moon" -> secondView!!.setBackgroundResource(R.drawable.bg_winter_moon)
                "red" -> secondView!!.setBackgroundResource(R.drawable.bg_red)
                "blue" -> secondView!!.setBackgroundResource(R.drawable.bg_blue)
                "winter_landscape" -> secondView!!.setBackgroundResource(R.drawable.bg_winter)
                "sea_night" -> secondView!!.setBackgroundResource(R.drawable.bg_night)
                "default" -> secondView!!.setBackgroundResource(R.drawable.bg_default)

            }
        }

        /**
         * Looks among PowerManager's declared fields for one named BRIGHTNESS_ON and reads it by
         * reflection. When no such field exists or access is refused, def is returned, so a call
         * with 0 returns 0.
         */
        fun getMaxBrightness(context: Context, def: Int): Int {
            var brightness: Int = def
            val pm = context
                .getSystemService(Context.POWER_SERVICE) as PowerManager
            val fields = pm.javaClass.declaredFields
            for (field in fields) {
                if (field.name == "BRIGHTNESS_ON") {
                    field.isAccessible = true
                    try {
                        brightness = field[pm] as Int
                    } catch (ignored: IllegalAccessException) {
                    }
                    break
                }
            }
            return brightness
        }


        /**
         * Delegates to BackgroundUiUserCase with the lateinit touch view, so it throws if called
         * before initMiniLayout has run.
         */
        fun changeColor(newColor: Int, alpha: Float) {
            BackgroundUiUserCase.changeBackgroundColor(context, touch, newColor, alpha)
        }


        /**
         * true shows the bar; false hides it only if it is currently visible. With no bar yet,
         * nothing happens.
         */
        fun hideView(status: Boolean) {
            if (mView != null) {
                if (status) {
                    mView!!.visibility = View.VISIBLE
                } else {
                    if (mView!!.visibility == View.VISIBLE)
                        mView!!.visibility = View.GONE
                }
            }

        }

        /**
         * Builds a permission prompt from a service context. With no activity window behind it,
         * the dialog's window gets the overlay type (or TOAST before O) before show, and any
         * exception from show is printed rather than thrown. The type picks the settings screen
         * the YES button opens.
         */
        internal fun openDialog(message: String, type: Int, context: Context) {
            val dialog = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light)
                .setTitle("Missing permission")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(
                    "YES",
                    dialogOkListener(
                        type,
                        context
                    )
                )
                .setNegativeButton(android.R.string.no, dialogCancelListener)
                .create()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else {
                dialog.window!!.setType(WindowManager.LayoutParams.TYPE_TOAST)
            }
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        // Opens the settings screen that grants the missing permission
        private fun dialogOkListener(type: Int, context: Context) =
            DialogInterface.OnClickListener { dialog, _ ->
                val intent = when (type) {
                    0 -> Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.packageName)
                    )
                    1 -> Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    else -> Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.packageName)
                    )
                }
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context;
                // the panel is then hidden so the settings screen can be seen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                hide2ndView()
                dialog.cancel()
            }

        /**
         * Every window built here also gets FLAG_WATCH_OUTSIDE_TOUCH, and TRANSLUCENT lets the bar
         * and panel backgrounds show through.
         */
        private fun initParam(
            widthParam: Int,
            heightParam: Int,
            type: Int,
            flags: Int
        ): WindowManager.LayoutParams {
            return WindowManager.LayoutParams(
                widthParam,
                heightParam,
                type,
                flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
            )
        }

        /**
         * Registers a one-shot listener that makes the view as tall as it is wide after its first
         * layout.
         */
        private fun changeSize(view: View) {
            view.viewTreeObserver.addOnGlobalLayoutListener(changeSizeListener(view))
        }

        // Makes the button square once its width is known
        private fun changeSizeListener(view: View) = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first, so the layout pass triggered by requestLayout
                // does not run it again; a button laid out 120 px wide becomes 120 px tall.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                view.layoutParams.height = view.width
                view.requestLayout()
            }
        }

        // Gives the screen mirroring row the height of the square buttons
        private fun bottomLayoutListener() = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The row is sized from squareButtonWidget's own height; while the widget is null
                // the listener returns before removing itself.
                val widget = squareButtonWidget ?: return
                widget.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val timeout = secondView?.findViewById<View>(R.id.rl_timeout) ?: return
                timeout.layoutParams.height = widget.height
                timeout.requestLayout()
            }
        }

        // Hides the panel when the time runs out
        private fun autoHideTimer(millisInFuture: Long, countDownInterval: Long) =
            object : CountDownTimer(millisInFuture, countDownInterval) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    hide2ndView()
                }
            }

    }


    /**
     * Null until getResult receives a non-empty list, and replaced after any IOException in
     * playMusic.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val homeKeyReceiver = HomeKeyBroadCastReceiver()
    private lateinit var playMusicWidget: PlayMusicWidget
    /**
     * Moves up with NEXT or a finished song and down with previous; nextSong wraps past the end to
     * 0 and previousSong turns a negative value into 0.
     */
    private var curSong = 0

    /**
     * Used to check do-not-disturb access before the ringer button changes the mode.
     */
    var notificationManager: NotificationManager? = null
    /**
     * The torch code uses camManager from Android M on and the legacy Camera with its parameters
     * before that.
     */
    private lateinit var camManager: CameraManager
    private lateinit var mCamera: Camera
    private lateinit var cResolver: ContentResolver
    private lateinit var parameters: Camera.Parameters

    /**
     * Assigned in initBottomLayout, which must run before any of them is used.
     */
    private lateinit var flash: SquareButtonWidget
    private lateinit var clock: SquareButtonWidget
    private lateinit var calculator: SquareButtonWidget
    private lateinit var camera: SquareButtonWidget


    /**
     * context is set first because the companion helpers and getSharedConfig read it. The
     * presenter's view is set before calculation, so results reach getResult.
     */
    override fun onCreate() {
        super.onCreate()
        context = this
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        vibe = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        cResolver = applicationContext.contentResolver
        calculatePresenter = CalculatePresenter(context)
        calculatePresenter.view = this
        // Songs are only queried with storage read permission; without it mediaPlayer stays null
        // and the player buttons do nothing.
        if (Utils.checkReadExternalStore(context)) {
            calculatePresenter.calculation(context)
        }

        listSong = ArrayList()
        addFloatingWidgetView()
        autoHideView()
        // The home key closes the panel while the service runs.
        registerReceiver(homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onDestroy() {
        // The overlays, the receiver, the song query, the player and the countdown go with the
        // service.
        countDownTimer?.cancel()
        calculatePresenter.terminate()
        mediaPlayer?.release()
        mediaPlayer = null
        unregisterReceiver(homeKeyReceiver)
        // The parent checks keep removeView from throwing for a window that was never added.
        if (mView?.parent != null) mWindowManager.removeView(mView)
        if (secondView?.parent != null) mWindowManager.removeView(secondView)
        super.onDestroy()
    }

    /**
     * The channel must exist before the notification is posted on O and later. startForeground
     * with id 999 keeps the service in the foreground while the overlays stay up, START_NOT_STICKY
     * means the system does not restart it after killing it, and tapping the notification opens
     * HomeActivity.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        createNotificationChannel()

        val notificationIntent = Intent(this, HomeActivity::class.java)

        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            notificationIntent, 0
        )
        val notification = NotificationCompat.Builder(this, "foreground_service")
            .setContentTitle("Control Center")
            .setContentText("Control Center is Running")
            .setSmallIcon(R.drawable.icon_mini)
            .setContentIntent(pendingIntent)
            .build()

        startForeground(999, notification)
        return Service.START_NOT_STICKY
    }

    /**
     * The channel id must equal the "foreground_service" id passed to the notification builder;
     * before O there are no channels, so nothing is created.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                "foreground_service",
                "Foreground Service Control Center",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(
                NotificationManager::class.java
            )
            manager.createNotificationChannel(serviceChannel)
        }
    }


    /**
     * inflater and mWindowManager are fetched first because setPosition builds the bar through
     * initMiniLayout, which needs both. The panel is added full-screen and then set to GONE, so it
     * stays attached and slideUp only has to show it. initBottomLayout must run before
     * secondViewClick, which uses rlVolumeState and squareButtonWidget set there.
     */
    private fun addFloatingWidgetView() {

        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        secondView = inflater.inflate(R.layout.layout_background, null)

        // A null stored position throws on the !!.
        setPosition(
            getSharedConfig(context).getPosition!!,
            getSharedConfig(context).getSize,
            this
        )

        paramsSecond = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initParam(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        } else {
            initParam(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }

        if (secondView!!.parent != null) {
            mWindowManager.removeView(secondView)
        }
        try {
            mWindowManager.addView(secondView, paramsSecond)
        } catch (e: Exception) {
            // Fall back to a toast window when the overlay type is refused
            if (secondView!!.parent != null) {
                mWindowManager.removeView(secondView)
            }


            paramsSecond = initParam(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
            mWindowManager.addView(secondView, paramsSecond)
        }


        val second = secondView!!.findViewById<SecondViewWidget>(R.id.total)
        second.applyData(this)
        setBackgroundColor()
        // Being GONE from the start, the panel has height 0 on its first open, which makes slideUp
        // wait for layout before animating.
        secondView!!.visibility = View.GONE


        initBottomLayout()



        secondViewClick()
    }

    private fun secondViewClick() {

        // Flight mode is not switched here; the panel is hidden and BackgroundUiUserCase starts
        // the activity that handles it.
        rlFlyMode = secondView!!.findViewById(R.id.oval_fly_mode)
        rlFlyMode!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hide2ndView()
                BackgroundUiUserCase.startAirModeActivity(this@UiService)
            }
        })

        rlSync = secondView!!.findViewById(R.id.oval_sync)
        rlSync!!.setOnClickListener(syncClickListener)

        wifi = secondView!!.findViewById(R.id.oval_wifi)
        wifi!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // From Android P on the button opens the Wi-Fi settings screen and hides the
                // panel; earlier versions switch Wi-Fi through WifiManager and colour the button
                // with the requested state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    hide2ndView()
                } else {
                    if (wifiState()) {
                        wifiManager!!.isWifiEnabled = false
                        wifi!!.changeState(
                            R.drawable.ic_wifi,
                            ContextCompat.getDrawable(context, R.drawable.oval_background),
                            ContextCompat.getColor(context, R.color.white_100_percent)
                        )
                    } else {
                        wifiManager!!.isWifiEnabled = true
                        wifi!!.changeState(
                            R.drawable.ic_wifi,
                            ContextCompat.getDrawable(context, R.drawable.oval_background_blue),
                            ContextCompat.getColor(context, R.color.white_100_percent)
                        )
                    }
                }
            }

        })

        blueTooth = secondView!!.findViewById(R.id.oval_bluetooth)
        blueTooth!!.setOnClickListener(bluetoothClickListener)


        // Cycles the ringer from normal to vibrate to silent and back to normal, setting the icon
        // before the mode; for example in vibrate a tap gives silent with the volume-off icon.
        // From Android M on, without do-not-disturb access, the dialog opens and the mode stays as
        // it is.
        rlVolumeState!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager!!.isNotificationPolicyAccessGranted) {
                        return openDialog(
                            "Do not disturb permission is missing. Click YES to enable!",
                            1,
                            context
                        )
                    }
                }

                if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    rlVolumeState!!.changeIcon(
                        R.drawable.ic_baseline_phone,
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_white), Color.BLUE
                    )
                    audioManager!!.ringerMode = AudioManager.RINGER_MODE_VIBRATE
                } else {
                    if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        rlVolumeState!!.changeIcon(
                            R.drawable.ic_baseline_volume_off,
                            ContextCompat.getDrawable(context, R.drawable.bg_layout_white),
                            Color.BLUE
                        )
                        audioManager!!.ringerMode = AudioManager.RINGER_MODE_SILENT
                    } else {
                        rlVolumeState!!.changeIcon(
                            R.drawable.ic_baseline_volume_up,
                            ContextCompat.getDrawable(context, R.drawable.bg_layout_white),
                            Color.BLUE
                        )
                        audioManager!!.ringerMode = AudioManager.RINGER_MODE_NORMAL
                    }
                }
            }

        })


        val hide = secondView!!.findViewById<RelativeLayout>(R.id.hide)
        hide.setOnClickListener(hideClickListener)


        val rlTimeout = secondView!!.findViewById<RelativeLayout>(R.id.rl_timeout)
        // This row opens the cast settings screen through enablingWiFiDisplay.
        rlTimeout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                enablingWiFiDisplay()
            }
        })



        // Changing auto-rotate needs the write-settings permission; without it the type 0 dialog
        // opens. With it, the icon and the setting flip together: on becomes off with a white
        // icon, and off becomes on with a red icon on white.
        squareButtonWidget!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Utils.checkSettingPermission(context)) {
                    if (BackgroundUiUserCase.getRotationScreenFromSettingsIsEnabled(this@UiService)) {
                        squareButtonWidget!!.changeIcon(
                            R.drawable.ic_lock_screen, ContextCompat.getDrawable(
                                context,
                                R.drawable.bg_layout
                            ), Color.WHITE
                        )
                        BackgroundUiUserCase.setRotationScreenFromSettings(this@UiService, false)
                    } else {
                        squareButtonWidget!!.changeIcon(
                            R.drawable.ic_lock_screen,
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.bg_layout_white
                            ), Color.RED
                        )
                        BackgroundUiUserCase.setRotationScreenFromSettings(this@UiService, true)
                    }
                } else {
                    return openDialog(
                        "Write setting permission is missing. Click YES to enable!",
                        0,
                        this@UiService
                    )
                }


            }

        })


        playMusicWidget = secondView!!.findViewById(R.id.play_music_widget)
        // The widget is given the service, which implements MusicClick.
        playMusicWidget.applyData(this)

        initSeekBar()


    }

    /**
     * The two-argument getInt throws SettingNotFoundException when brightness is not stored, and
     * the sliders then start at 50.
     */
    private fun initSeekBar() {
        val brightness: Int
        try {
            brightness = Settings.System.getInt(
                cResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )

        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            return initSeekBarRest(50)
        }

        return initSeekBarRest(brightness)
    }

    /**
     * The brightness slider covers 0 to 255, the system brightness scale; the volume slider's
     * maximum is the music stream's maximum volume.
     */
    private fun initSeekBarRest(brightness: Int) {
        seekBarBrightness = secondView!!.findViewById(R.id.seek_bar_brightness)
        seekBarVolume = secondView!!.findViewById(R.id.seek_bar_volume)

        seekBarBrightness.applyData(this, Utils.seekBarType.BRIGHTNESS)
        seekBarBrightness.setMax(255)
        seekBarBrightness.setProgress(brightness)

        seekBarVolume.setMax(audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        seekBarVolume.setProgress(audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC))
        seekBarVolume.applyData(this, Utils.seekBarType.VOLUME)
    }

    /**
     * Brightness is written to system settings only with write-settings permission; without it
     * just the slider moves, so a value of 128 sets SCREEN_BRIGHTNESS to 128 only when allowed.
     * Volume uses flag 0, so no system volume UI appears.
     */
    override fun seekBarValue(value: Int, type: Utils.seekBarType?) {
        if (type == Utils.seekBarType.BRIGHTNESS) {
            seekBarBrightness.setProgress(value)
            if (Utils.checkSettingPermission(context))
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, value)
        } else {
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0)
            seekBarVolume.setProgress(value)
        }

    }


    /**
     * PLAY pauses a playing song, resumes a paused one, or otherwise loads listSong at curSong.
     * NEXT raises curSong and nextSong wraps it; any other type stops and resets the player,
     * lowers curSong and lets previousSong clamp it. With 3 songs, NEXT from index 2 goes to 3 and
     * wraps to 0.
     */
    override fun click(type: Utils.MUSIC_PLAY, songPath: String) {
        // mediaPlayer is created only once getResult has received a non-empty song list, and
        // until then the buttons do nothing.
        if (mediaPlayer == null) return
        if (type == Utils.MUSIC_PLAY.PLAY) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                isPause = true
                playMusicWidget.changeIconState(R.drawable.ic_baseline_play_arrow)

            } else {
                playMusicWidget.changeIconState(R.drawable.ic_pause)
                if (isPause) {
                    mediaPlayer!!.start()
                    isPause = false
                } else {
                    playMusic(listSong!![curSong].path)
                }

            }
        } else if (type == Utils.MUSIC_PLAY.NEXT) {
            playMusicWidget.changeIconState(R.drawable.ic_pause)
            curSong++
            nextSong()
        } else {
            playMusicWidget.changeIconState(R.drawable.ic_pause)
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
            curSong--
            previousSong()
        }
    }

    /**
     * Asks for storage read access; type 2 opens this app's details page.
     */
    override fun openDialog() {
        return openDialog(
            "Read external store permission is missing. Click YES to enable",
            2,
            this
        )
    }


    /**
     * setDataSource is allowed only on an idle player, meaning fresh or just reset, which is why
     * callers stop and reset first. prepare is synchronous, so loading happens on the calling
     * thread.
     */
    private fun playMusic(songPath: String) {
        try {
            mediaPlayer!!.setDataSource(songPath)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
        } catch (e: IOException) {
            // On IOException the player is released and then replaced by a fresh instance, so the
            // next playMusic starts from the idle state.
            mediaPlayer!!.release()
            initMediaPlayer()
            e.printStackTrace()
        }
    }

    override fun getResult(data: List<SongEntity>) {
        val size = data.size
        // Acts only when the new list size differs from the current one. The new songs replace
        // listSong. For example, with 0 held and 3 received the list becomes 3 long, and a later
        // call with 3 songs is ignored.
        if (size != listSong!!.size) {

            // The old player is released, and a new one is made only if the new list has songs.
            if (mediaPlayer != null) {
                mediaPlayer!!.release()
                mediaPlayer = null
            }
            listSong!!.clear()
            isPause = false
            // An index past the new list goes back to 0: curSong 4 with 3 new songs becomes 0,
            // while curSong 1 is kept.
            if (curSong >= size) curSong = 0
            if (data.isNotEmpty()) {
                listSong!!.addAll(data)
                initMediaPlayer()
                // The cover shows the current song, but nothing plays until PLAY is pressed.
                playMusicWidget.changeCover(listSong!![curSong])
            }
        }

    }

    /**
     * When a song ends, the player moves on to the next one, and nextSong wraps past the last song
     * to the first.
     */
    private fun initMediaPlayer() {
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                if (listSong!!.size > 0) {
                    curSong++
                    nextSong()
                }
            }

        })
    }

    /**
     * stop and reset bring the player back to idle before playMusic loads the next file; with 3
     * songs and curSong 3, the index wraps to 0 and the first song plays.
     */
    private fun nextSong() {
        mediaPlayer!!.stop()
        mediaPlayer!!.reset()
        if (listSong!!.size > 0) {
            if (curSong < listSong!!.size) {
                playMusic(listSong!![curSong].path)

            } else {
                curSong = 0
                playMusic(listSong!![curSong].path)
            }
            playMusicWidget.changeCover(listSong!![curSong])

        }
    }

    /**
     * Relies on the caller having stopped and reset the player. A negative index becomes 0, so
     * going back from the first song replays it instead of jumping to the last.
     */
    private fun previousSong() {
        if (listSong!!.size > 0) {
            if (curSong >= 0) {
                playMusic(listSong!![curSong].path)
            } else {
                curSong = 0
                playMusic(listSong!![curSong].path)
            }
            playMusicWidget.changeCover(listSong!![curSong])

        }
    }


    /**
     * Finds the six square buttons before anything sizes or wires them, because setSizeLayout and
     * secondViewClick use them through !!.
     */
    private fun initBottomLayout() {
        flash = secondView!!.findViewById(R.id.flash)
        clock = secondView!!.findViewById(R.id.clock)
        calculator = secondView!!.findViewById(R.id.calculate)
        camera = secondView!!.findViewById(R.id.camera)
        rlVolumeState = secondView!!.findViewById(R.id.rl_volume_state)
        squareButtonWidget = secondView!!.findViewById(R.id.rl_lock_auto_rotate)

        setSizeLayout()
        // Once the square buttons are laid out, the screen-mirroring row takes their height.
        squareButtonWidget!!.viewTreeObserver.addOnGlobalLayoutListener(bottomLayoutListener())





        flash.changeIconOnly(R.drawable.ic_flash_light)
        clock.changeIconOnly(R.drawable.ic_clock)
        calculator.changeIconOnly(R.drawable.ic_calculator)
        camera.changeIconOnly(R.drawable.ic_camera)

        flash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The torch needs camera permission; without it the type 2 dialog opens the app
                // details page.
                if (Utils.checkPermissionCamera(context)) {
                    if (isOpenFlash) {
                        stopCam()
                    } else {
                        startCam()
                    }
                } else {
                    return openDialog(
                        "Camera permission is missing. Click YES to enable!",
                        2,
                        this@UiService
                    )
                }
            }
        })

        // Each shortcut opens the app stored for that key or, failing that, the app chooser; see
        // startActivity(type).
        clock.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity("clock")
            }
        })

        calculator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity("calculate")
            }
        })

        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity("camera")
            }
        })
    }

    /**
     * The type goes in under KEY_APP_TYPE, so the chooser knows which shortcut it is picking an
     * app for.
     */
    private fun startSelectApp(type: String) {
        val intent = Intent(context, SelectAppActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(KEY_APP_TYPE, type)
        startActivity(intent)
    }

    /**
     * From Android M on, the torch is switched through CameraManager on the first camera id; a
     * CameraAccessException leaves isOpenFlash false. Older versions open the legacy Camera, set
     * torch mode and start the preview, and the Camera stays open in mCamera until stopCam
     * releases it. On success the button turns blue on white.
     */
    private fun startCam() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            try {
                val cameraId = camManager.cameraIdList[0]
                camManager.setTorchMode(cameraId, true)
                isOpenFlash = true
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                // The button keeps showing the torch as off.
                return
            }
        } else {
            mCamera = Camera.open()
            parameters = mCamera.parameters
            parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            mCamera.parameters = parameters
            mCamera.startPreview()
            isOpenFlash = true
        }
        flash.changeIcon(
            R.drawable.ic_flash_light,
            ContextCompat.getDrawable(context, R.drawable.bg_layout_white), Color.BLUE
        )
    }

    /**
     * Turns the torch off the same way startCam turned it on; on older versions the Camera is also
     * released. The button goes back to white on bg_layout.
     */
    private fun stopCam() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            try {
                val cameraId = camManager.cameraIdList[0]
                camManager.setTorchMode(cameraId, false)
                isOpenFlash = false
            } catch (e: CameraAccessException) {
                e.printStackTrace()

            }
        } else {
            // Reuse the camera opened by startCam; opening it a second time fails
            if (!::mCamera.isInitialized) {
                mCamera = Camera.open()
            }
            parameters = mCamera.parameters
            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            mCamera.parameters = parameters
            mCamera.stopPreview()
            mCamera.release()
            isOpenFlash = false
        }
        flash.changeIcon(
            R.drawable.ic_flash_light,
            ContextCompat.getDrawable(context, R.drawable.bg_layout), Color.WHITE
        )
    }

    /**
     * This overload takes a shortcut key, not an Intent. A stored package of "none" opens the
     * chooser instead. When Build.BRAND contains the brand string checked, the app starts only if
     * both Utils checks pass, otherwise nothing starts. In every case the panel is hidden.
     */
    private fun startActivity(type: String) {
        val packageName = getPackage(type)
        if (packageName != "none") {
            if (Build.BRAND.contains("Huawei")) {
                if (Utils.checkHWPermissionSecurityActivity(this) && Utils.checkHWPermissionSignature(
                        this
                    )
                ) {
                    startAppWithPackage(packageName, type)
                }
            } else {
                startAppWithPackage(packageName, type)
            }
        } else {
            startSelectApp(type)
        }
        hide2ndView()
    }

    /**
     * Returns the stored package for the shortcut key; any key other than clock or calculate falls
     * back to the camera app.
     */
    private fun getPackage(type: String): String {
        return when (type) {
            "camera" -> {
                getSharedConfig(context).getAppCamera.toString()
            }
            "calculate" -> {
                getSharedConfig(context).getAppCalculator.toString()
            }
            "clock" -> {
                getSharedConfig(context).getAppClock.toString()
            }
            else -> {
                return getSharedConfig(context).getAppCamera.toString()
            }
        }
    }


    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, and then the chooser opens.
     */
    private fun startAppWithPackage(packageName: String, type: String) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            startSelectApp(type)
        }


    }

    private fun autoHideView() {
        // The countdown runs 60000 ms with a 1000 ms tick.
        countDownTimer = autoHideTimer(60000L, 1000L)
    }

    override fun onBackClick() {
        hide2ndView()

    }

    /**
     * Each bottom-row button is made square once its width is known.
     */
    private fun setSizeLayout() {
        changeSize(rlVolumeState!!)
        changeSize(squareButtonWidget!!)
        changeSize(flash)
        changeSize(clock)
        changeSize(calculator)
        changeSize(camera)
    }

    /**
     * The panel is hidden first. When no activity handles the cast settings action, startActivity
     * throws and a toast appears instead.
     */
    private fun enablingWiFiDisplay() {
        hide2ndView()
        try {
            val intent = Intent("android.settings.CAST_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Device not supported", Toast.LENGTH_LONG).show()
        }

    }


    /**
     * The service is only started, never bound, so there is no binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
