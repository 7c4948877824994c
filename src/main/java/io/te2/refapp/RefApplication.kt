/*
 * Runs once at process start to set up the platform, analytics and the car finder module before
 * any screen uses them.
 */
package io.te2.refapp

import android.app.Application
import biz.te2.carfinder.CarFinderModule
import biz.te2.carfinder.R
import com.dranoren.slandroidplatform.SLAndroidPlatform
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr
import com.renvodex.te2.core.analytics.CoreAnalytics
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * The app's start: sets its modules up from the app's settings.
 */
class RefApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Comes first because SLAppPrefs and SLResortList read the Application stored here; false
        // means the app uses its server.
        SLAndroidPlatform.init(this, false)
        CoreAnalytics.context = this
        // The base URL, venue id and language come from string resources, and getVenueId fails
        // until this assignment runs.
        CarFinderModule.baseSettings = BaseModuleConfig(
            getString(R.string.server_base_url),
            getString(R.string.venue_id),
            getString(R.string.language)
        )
        // Restores the saved resort channels and joins the download handlers.
        SLResortDeploymentMgr.getInstance()
    }
}
