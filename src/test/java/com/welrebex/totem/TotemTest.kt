/*
 * Robolectric tests drive MainActivity and PlayerActivity through the same "VCD_CONFIG"
 * preferences they read. Helpers open setup with or without FORCE_CONFIG, type into the fields and
 * click start. They then check one of two outcomes: the expected activity was started and the
 * caller is finishing, or a toast was shown, nothing started and no token was saved.
 */
package com.welrebex.totem

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TotemTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("VCD_CONFIG", Context.MODE_PRIVATE)
    private val site = "https://www.totem-vendor.example"
    private val wall = "$site/totem/x?token=abc&vcd_video_wall_id=w1&vcd_video_wall_screen=2"
    private val badWall = "Cole a URL numerada de reprodução do Video Wall copiada no painel"

    private fun launch(force: Boolean = false): Activity {
        // The launcher intent gets FORCE_CONFIG on every launch, false unless asked.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("FORCE_CONFIG", force)
        // setup() takes the activity through create, start and resume, so any launch-time redirect
        // has already been recorded.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun saved(key: String) = prefs.getString(key, null)

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!

    private fun start(token: String, videoWallUrl: String = "") = launch().apply {
        text(R.id.edit_token).text = token
        text(R.id.edit_video_wall_url).text = videoWallUrl
        text(R.id.btn_start).performClick()
    }

    /**
     * nextStartedActivity consumes the recorded intent, so each call checks the next start.
     */
    private fun assertOpens(activity: Activity, target: Class<*> = PlayerActivity::class.java) {
        assertEquals(target.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    private fun assertRefused(activity: Activity, toast: String) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // Holds only if no earlier step in the same test saved a token, so refusals are checked
        // before any successful start.
        assertFalse(prefs.contains("token"))
    }

    private fun player() = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()

    /**
     * The WebView is the only child of the content frame because PlayerActivity sets it as the
     * whole content view.
     */
    private fun Activity.page() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    @Test
    fun forcedSetupShowsVersionAndSavedSettings() {
        // commit() writes synchronously, so the activity launched next reads these values.
        prefs.edit().putString("token", "abc").putInt("rotation", 90).commit()
        val setup = launch(force = true)
        assertNull(shadowOf(setup).nextStartedActivity)
        assertEquals("v1.5e · Android Touch", setup.text(R.id.version_label).text)
        assertEquals("abc", setup.text(R.id.edit_token).text.toString())
        assertEquals("90°", setup.text(R.id.btn_rotation).text)
        prefs.edit().putString("video_wall_url", wall).commit()
        val withWall = launch(force = true)
        assertEquals(wall, withWall.text(R.id.edit_video_wall_url).text.toString())
        // Once a video wall URL is saved, setup is expected to show 0° even though 90 is still
        // stored.
        assertEquals("0°", withWall.text(R.id.btn_rotation).text)
    }

    @Test
    fun savedTokenOpensPlayer() {
        prefs.edit().putString("token", "abc").commit()
        assertOpens(launch())
    }

    @Test
    fun rotationCycles() {
        val setup = launch()
        // Four clicks from 0° step through 90, 180 and 270 and wrap back to 0.
        for (degrees in listOf("90°", "180°", "270°", "0°")) {
            setup.text(R.id.btn_rotation).performClick()
            assertEquals(degrees, setup.text(R.id.btn_rotation).text)
        }
    }

    @Test
    fun startSavesTypedTokenOrRefusesEmptyFields() {
        assertRefused(start(""), "Informe o token ou cole o link do player copiado no painel")
        // The spaces are expected to be trimmed, with the base player URL, an empty wall URL and
        // rotation 0 saved alongside.
        assertOpens(start(" abc "))
        assertEquals("$site/playtotem/", saved("url"))
        assertEquals("abc", saved("token"))
        assertEquals("", saved("video_wall_url"))
        assertEquals(0, prefs.getInt("rotation", -1))
    }

    @Test
    fun videoWallUrlGivesItsTokenAndNeedsScreenOneToFour() {
        // Screen 5 is outside 1–4, so it is refused. Typing a token together with a wall URL is
        // refused as well.
        assertRefused(start("", wall.replace("screen=2", "screen=5")), badWall)
        assertRefused(start("xyz", wall), badWall)
        assertOpens(start("", wall))
        // The token comes from the wall URL's own token parameter.
        assertEquals("abc", saved("token"))
        assertEquals(wall, saved("video_wall_url"))
    }

    @Test
    fun pastedPlayerLinkGivesItsTokenUnlessUntrusted() {
        // Each link fails in a different way: another host, another path, and no token parameter.
        // All three get the same toast.
        for (link in listOf("https://evil.example/playtotem/?token=abc", "$site/other/?token=abc", "$site/playtotem/")) {
            assertRefused(start(link), "Cole um link HTTPS do player copiado no painel Exemplo")
        }
        assertOpens(start("$site/playtotem/?token=abc"))
        assertEquals("abc", saved("token"))
        // A token saved here would make the next launch() open the player by itself, before
        // start() could type anything.
        prefs.edit().clear().commit()
        assertOpens(start(wall))
        assertEquals(wall, saved("video_wall_url"))
    }

    @Test
    fun playerShowsConfiguredPageTurnedAndBackOpensSetup() {
        // With no video_wall_url saved, the player falls back to url plus "?token=abc".
        prefs.edit().putString("url", "$site/playtotem/").putString("token", "abc").putInt("rotation", 90).commit()
        val player = player()
        assertEquals("$site/playtotem/?token=abc", shadowOf(player.page()).lastLoadedUrl)
        assertTrue(player.page().settings.javaScriptEnabled)
        assertEquals(90f, player.page().rotation)
        // At 90° the sizes swap, so the page width equals the screen height.
        assertEquals(player.resources.displayMetrics.heightPixels, player.page().layoutParams.width)
        prefs.edit().putString("video_wall_url", wall).commit()
        // A fresh player prefers the saved wall URL over the base URL.
        assertEquals(wall, shadowOf(player().page()).lastLoadedUrl)

        player.onBackPressed()
        // peek leaves the intent in place for assertOpens to consume.
        assertTrue(shadowOf(player).peekNextStartedActivity().getBooleanExtra("FORCE_CONFIG", false))
        assertOpens(player, MainActivity::class.java)
    }
}
