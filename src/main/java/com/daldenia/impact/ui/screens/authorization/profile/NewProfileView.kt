/*
 * Profile-creation view whose calls default to AddToEndSingleStrategy at interface level, so
 * setAvatar and setUser are kept and replayed, while showMainActivity is skipped and delivered
 * only to an attached view.
 */
package com.daldenia.impact.ui.screens.authorization.profile

import android.net.Uri
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface NewProfileView : BaseAuthView {

    @StateStrategyType(SkipStrategy::class)
    fun showMainActivity()

    fun setAvatar(data: Uri)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun clearEditFields()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun hideUniqueUsernameImage()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showUniqueUsernameImage()

    fun setUser(user: User)

}
