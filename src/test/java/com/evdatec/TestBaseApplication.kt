package com.evdatec

import com.squareup.leakcanary.internal.LeakCanaryInternals
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * Robolectric runs the app's BaseApplication for each test in one process; LeakCanary may be installed
 * once per process, so its record of the install is cleared after each test.
 */
class TestBaseApplication : BaseApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {
        // SPUtils keeps an earlier test's SharedPreferences (and its logged-in user) in a static map.
        (com.blankj.utilcode.util.SPUtils::class.java.getDeclaredField("SP_UTILS_MAP")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) {
        LeakCanaryInternals.installedRefWatcher = null
    }
}
