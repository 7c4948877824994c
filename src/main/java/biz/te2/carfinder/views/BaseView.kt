/*
 * Contract for a screen that can show and hide progress and show an error message.
 */
package biz.te2.carfinder.views

interface BaseView {
    fun showProgress()

    fun hideProgress()

    fun showError(message: String)
}
