/*
 * Declares popFragment, which hosts such as AuthActivity implement by running their back handling.
 */
package com.daldenia.impact.ui.base

interface BaseFragmentController {
    fun popFragment()
}
