// Stand-in for the GIPHY UI SDK's Giphy (com.giphy.sdk.ui, not served here): keeps the API key it is configured
// with; the stand-in dialog asks the user for a GIF id instead of calling the GIPHY service.
package com.giphy.sdk.ui

import android.content.Context

object Giphy {

    var apiKey: String? = null
        private set

    fun configure(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }
}
