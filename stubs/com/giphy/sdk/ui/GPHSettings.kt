// Stand-in for the GIPHY UI SDK's GPHSettings (com.giphy.sdk.ui, not served here): the dialog's theme, grid type
// and the content types offered.
package com.giphy.sdk.ui

import com.giphy.sdk.ui.themes.GPHTheme
import com.giphy.sdk.ui.themes.GridType
import java.io.Serializable

class GPHSettings(
    var gridType: GridType = GridType.waterfall,
    var theme: GPHTheme = GPHTheme.Light,
    var mediaTypeConfig: Array<GPHContentType> = arrayOf(GPHContentType.gif, GPHContentType.sticker)
) : Serializable
