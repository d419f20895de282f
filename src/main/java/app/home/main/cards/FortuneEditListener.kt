/*
 * Handles a confirmed personal profile on the fortune card. It hides the edit view and the empty
 * view, shows the fortune view, saves the profile, then refreshes the card.
 */
package app.home.main.cards

import android.view.View
import android.widget.FrameLayout
import com.zalnevan.calendar.R
import com.zalnevan.calendar.home.fortune.widget.DayFortuneMainView
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView
import com.zalnevan.calendar.home.main.widget.FortuneMainView
import app.profile.PersonalProfile
import app.profile.ProfileStore

class FortuneEditListener(private val fortuneMainView: FortuneMainView) :
    EditPersonalView.PersonalEditListener {

    override fun onPersonalConfirmed(profile: PersonalProfile) {
        fortuneMainView.find<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.GONE
        fortuneMainView.find<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.VISIBLE
        fortuneMainView.find<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.GONE

        // The profile is saved before refreshFortuneContent runs, so any read of the store during
        // that refresh sees the new profile.
        ProfileStore.saveProfile(profile)
        fortuneMainView.refreshFortuneContent()
    }
}
