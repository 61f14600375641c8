// Stand-in for the GIPHY UI SDK's GPHTheme (com.giphy.sdk.ui.themes, not served here).
package com.giphy.sdk.ui.themes

enum class GPHTheme {
    Light, Dark
}
