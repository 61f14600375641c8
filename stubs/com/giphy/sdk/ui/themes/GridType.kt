// Stand-in for the GIPHY UI SDK's GridType (com.giphy.sdk.ui.themes, not served here).
package com.giphy.sdk.ui.themes

enum class GridType {
    waterfall
}
