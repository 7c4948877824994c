/*
 * Runs a bare BaseFragment subclass inside a Robolectric FragmentActivity. It checks the dialogs
 * that showProgress, hideProgress and showError produce, and reads analytics events back from the
 * log.
 */
package biz.te2.carfinder

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import biz.te2.carfinder.analytics.CarFinderAnalytics
import biz.te2.carfinder.ui.BaseFragment
import io.te2.refapp.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class CarFinderTest : AppTest() {

    /**
     * A minimal screen that supplies only its title resource.
     */
    class Screen : BaseFragment() {
        override val title = R.string.app_name
    }

    private lateinit var activity: FragmentActivity
    private val screen = Screen()

    @Before
    fun showScreen() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so each test starts with the screen
        // attached.
        activity.supportFragmentManager.beginTransaction().add(screen, "screen").commitNow()
    }

    /**
     * Returns the latest message logged under the FirebaseAnalytics tag, shaped like
     * alert_presented {alert_interaction=dismiss, alert_type=alert}.
     */
    private fun lastAnalyticsEvent() = ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg

    @Test
    fun progressDialogShowsLoadingAndHides() {
        screen.showProgress()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        assertEquals("Loading", shadowOf(dialog).message)

        screen.hideProgress()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun errorDialogClosesWithAlertEvent() {
        screen.showError("No parking spot saved")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Pine Ridge", shadowOf(dialog).title)
        assertEquals("No parking spot saved", shadowOf(dialog).message)
        val close = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Close", close.text)

        close.performClick()
        // The dismiss event appears only after the main looper runs, so the looper is idled before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("alert_presented {alert_interaction=dismiss, alert_type=alert}", lastAnalyticsEvent())
    }

    @Test
    fun noErrorDialogOnceDetached() {
        // After removal the fragment is detached, and showError is expected to show nothing rather
        // than fail.
        activity.supportFragmentManager.beginTransaction().remove(screen).commitNow()
        screen.showError("No parking spot saved")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun screenAnalyticsCarriesVenueStateAtTheCall() {
        CarFinderAnalytics.sendCarFinderAnalyticsItem(activity, CarFinderAnalytics.CarFinderAnalyticsItem.CarFinderSaved)
        assertEquals("screen_view {screen_name=CarFinderSaved, user_in_venue=false, venue_id=pine-ridge}", lastAnalyticsEvent())

        // The flag is read at each send, so the next event carries true while venue_id still comes
        // from the base settings.
        CarFinderModule.userInVenue = true
        CarFinderAnalytics.sendCarFinderAnalyticsItem(activity, CarFinderAnalytics.CarFinderAnalyticsItem.CarFinder)
        assertEquals("screen_view {screen_name=CarFinder, user_in_venue=true, venue_id=pine-ridge}", lastAnalyticsEvent())
    }
}
