package com.beltetec.iospanel.helper

/**
 * What FbManager and AdMobManager report for their three interstitials: go-home, exit and
 * open-setting, each loaded, failed or closed.
 */
interface AdManagerCallback {
    fun adsGoHomeLoaded()
    fun adsGoHomeFailed()
    fun adsGoHomeClose()
    fun adsExitLoaded()
    fun adsExitFailed()
    fun adsExitClose()
    fun adsOpenSettingLoaded()
    fun adsOpenSettingFailed()
    fun adsOpenSettingClose()
}
