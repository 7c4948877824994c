/*
 * Checks that starting the app under Robolectric wires its modules together. The application must
 * be registered with the platform and with analytics. The car finder must have its venue id and
 * base URL. The deployment manager must be the handler of both deployment queries.
 */
package io.te2.refapp

import org.robolectric.RuntimeEnvironment
import biz.te2.carfinder.CarFinderModule
import com.dranoren.slandroidplatform.SLAndroidPlatform
import com.dranoren.slandroidplatform.servercomm.SLServerComm
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr
import com.renvodex.te2.core.analytics.CoreAnalytics
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertEquals
import org.junit.Test

class RefApplicationTest : AppTest() {

    @Test
    fun startSetsTheModulesUp() {
        val app = RuntimeEnvironment.getApplication() as RefApplication

        assertSame(app, SLAndroidPlatform.getApplication())
        assertFalse(SLAndroidPlatform.getInstance().isRunWithoutServer)
        assertSame(app, CoreAnalytics.context)
        assertEquals("pine-ridge", CarFinderModule.getVenueId())
        assertEquals("http://localhost:8080/", CarFinderModule.baseSettings.baseUrl)
        // assertSame requires both queries to hold the very manager object that getInstance
        // returns, not an equal copy.
        assertSame(SLResortDeploymentMgr.getInstance(), SLServerComm.getInstance().deploymentMapQuery.handler)
        assertSame(SLResortDeploymentMgr.getInstance(), SLServerComm.getInstance().deploymentDataQuery.handler)
    }
}
