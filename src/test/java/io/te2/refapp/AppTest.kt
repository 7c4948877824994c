/*
 * Base class for app tests. After each test it clears three platform singletons by reflection and
 * resets the car finder's in-venue flag, so no state carries into the next test.
 */
package io.te2.refapp

import biz.te2.carfinder.CarFinderModule
import com.dranoren.slandroidplatform.datamgr.SLDataMgr
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr
import com.dranoren.slandroidplatform.skiinfo.SLResortList
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric starts the app from its manifest before each test. Its singletons outlive a test,
 * so they are dropped afterwards, as a new process would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @After
    fun dropSingletons() {
        restart()
        CarFinderModule.userInVenue = false
    }

    /** Drops what a new process would not have; the next getInstance() restores from prefs. */
    fun restart() {
        for (type in listOf(SLResortDeploymentMgr::class.java, SLResortList::class.java, SLDataMgr::class.java)) {
            // Passing null as the object sets a static field named instance. Each listed class
            // must declare that field, or getDeclaredField throws NoSuchFieldException.
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
