/*
 * Closes the main fragment's popup, then starts the about screen through
 * PackageUtils.startActivitySafely. It passes the fragment's context, which is null while the
 * fragment is detached.
 */
package app.home.main.listeners

import android.content.Intent
import android.view.View
import app.ui.click.DebouncedClickListener
import app.util.PackageUtils
import com.zalnevan.calendar.home.main.MainFragment
import com.zalnevan.calendar.module.about.AboutActivity

class AboutClickListener(private val mainFragment: MainFragment) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        mainFragment.hidePopup()
        val intent = Intent(mainFragment.context, AboutActivity::class.java)
        PackageUtils.startActivitySafely(mainFragment.context, intent)
    }
}
