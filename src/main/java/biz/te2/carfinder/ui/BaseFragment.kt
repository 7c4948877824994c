/*
 * Gives fragments BaseView's progress and error callbacks, using one shared ProgressDialog and an
 * AlertDialog. The progress wrappers check isShowing first, so repeated show or hide calls do
 * nothing extra, and they print any exception instead of rethrowing it. showError builds an alert
 * only while the fragment is added to a non-finishing activity, titles it with the app's app_name
 * string, and logs an analytics event when its close button is pressed.
 */
package biz.te2.carfinder.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.util.Log
import androidx.fragment.app.Fragment
import biz.te2.carfinder.R
import biz.te2.carfinder.views.BaseView
import com.renvodex.te2.core.analytics.AlertAlertType
import com.renvodex.te2.core.analytics.CoreAnalytics
import com.renvodex.te2.core.analytics.CoreAnalyticsEventFactory
import com.renvodex.te2.core.analytics.DismissAlertInteraction

abstract class BaseFragment: Fragment(), BaseView {

    abstract val title: Int

    /**
     * The dialog is created on first use from whichever activity is attached at that moment, and
     * the same instance is reused afterwards.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(activity) }

    /**
     * This is true when no dialog should be shown. The short-circuit || reaches activity!! only
     * after the null check has passed.
     */
    private val inDangerZone: Boolean
        get() = (activity == null
                || isDetached
                || !isAdded
                || activity!!.isFinishing)

    private fun showProgressDialog() {
        try {
            if (!progressDialog.isShowing) {
                progressDialog.setMessage(getString(R.string.loading))
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.show()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun hideProgressDialog() {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showDialog(message: String) {
        if (inDangerZone) return

        if (activity != null && activity?.isFinishing != true) {
            val builder = AlertDialog.Builder(activity)
                .setPositiveButton(R.string.close) { _, _ ->
                    CoreAnalytics.log(
                        CoreAnalyticsEventFactory.alertPresented(
                            AlertAlertType,
                            DismissAlertInteraction
                        )
                    )
                }.setMessage(message)
            // Any exception from the lookup is logged, and the finally block still shows the
            // dialog, just without a title.
            try {
                val appNameResourceId = resources.getIdentifier(
                    "app_name", "string",
                    requireContext().packageName
                )
                builder.setTitle(appNameResourceId)
            } catch (e: Exception) {
                Log.e(TAG, "app should have a string resource with 'app_name' as the name", e)
            } finally {
                builder.show()
            }
        }
    }

    override fun showProgress() { showProgressDialog() }

    override fun hideProgress() { hideProgressDialog() }

    override fun showError(message: String) { showDialog(message) }

    companion object {
        const val TAG = "BaseFragment"
    }
}
