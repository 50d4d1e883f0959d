/*
 * Checks two things under Robolectric: that string ids resolve to their compiled texts with format
 * arguments filled in, and that NextcloudServerUrl.normalizeHttpsBase builds an https base URL
 * from loose input but refuses plain http and blank input with a named error message.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.NextcloudServerUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesAndServerUrlTest {

    @Test
    fun pinnedStringIdsResolveThroughCompiledResources() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("ncarousel", ctx.getString(R.string.app_name))
        assertEquals("3. a.jpg", ctx.getString(R.string.nc_library_indexed_name, 3, "a.jpg"))
    }

    @Test
    fun serverUrlIsNormalizedAndPlainHttpOrEmptyRefused() {
        assertEquals(
            "https://cloud.example.org:8443/nc",
            NextcloudServerUrl.normalizeHttpsBase(" cloud.example.org:8443/nc/ ").getOrThrow(),
        )
        assertEquals("https_required", NextcloudServerUrl.normalizeHttpsBase("http://x.org").exceptionOrNull()?.message)
        assertEquals("empty", NextcloudServerUrl.normalizeHttpsBase("  ").exceptionOrNull()?.message)
    }
}
