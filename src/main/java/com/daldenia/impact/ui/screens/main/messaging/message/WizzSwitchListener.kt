/*
 * Maps the wizz switch to a chat field: the owner writes ownerWizzDisabled, anyone else
 * partnerWizzDisabled, and a checked switch means disabled is true.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import com.suke.widget.SwitchButton

class WizzSwitchListener(private val handler : ChatOptionsHandler) : SwitchButton.OnCheckedChangeListener{
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        if (isChecked) {
            // Ownership is decided by comparing ownerId with the current user id; any mismatch
            // picks the partner field.
            if (handler.fragment.ownerId.equals(handler.fragment.currentserId)) {
                handler.updateWizzStatus.invoke("ownerWizzDisabled", true)

            } else {
                handler.updateWizzStatus.invoke("partnerWizzDisabled", true)
            }
        } else {
            if (handler.fragment.ownerId.equals(handler.fragment.currentserId)) {

                handler.updateWizzStatus.invoke("ownerWizzDisabled", false)

            } else {
                handler.updateWizzStatus.invoke("partnerWizzDisabled", false)

            }

        }
    }
}
