/*
 * Adds nothing to BaseAuthView; the screen uses only inherited commands.
 */
package com.daldenia.impact.ui.screens.authorization.login

import com.daldenia.impact.ui.screens.authorization.base.BaseAuthView

interface ForgotPasswordView : BaseAuthView {
}
