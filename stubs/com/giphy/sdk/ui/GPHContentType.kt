// Stand-in for the GIPHY UI SDK's GPHContentType (com.giphy.sdk.ui, not served here).
package com.giphy.sdk.ui

enum class GPHContentType {
    gif, sticker
}
