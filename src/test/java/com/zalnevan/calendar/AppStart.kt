package com.zalnevan.calendar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevan.calendar.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as its host does: the real application and its launcher activity under
 * Robolectric. It saves a picture of the screen shown to target/app-start.png and prints the
 * screen's texts. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CalendarApplication::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Gives the splash's delayed work and dialogs three seconds of main-looper time to run
        // before the screen is captured.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Dialog fragments draw in their own windows, so their decor views are collected after the
        // activity's, in fragment order.
        val windows = listOf(activity.window.decorView) + activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        // The picture takes the activity window's size. Each later window is drawn centred on it.
        val screen = windows.first()
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        for (window in windows) {
            canvas.save()
            // Centres a smaller window. A 1080-wide screen with a 900-wide dialog shifts the
            // dialog 90 px to the right.
            canvas.translate((screen.width - window.width) / 2f, (screen.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
            printTexts(window)
        }
        File("target/app-start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printTexts(view: View) {
        // A view that is not visible prints nothing, and neither do its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
