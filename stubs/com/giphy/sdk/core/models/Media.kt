// Stand-in for the GIPHY core SDK's Media (com.giphy.sdk.core.models, not served here): a GIF or sticker as the
// GIPHY service describes it: its id, its page url ("https://giphy.com/gifs/<slug>-<id>") and its content url.
package com.giphy.sdk.core.models

class Media(
    val id: String,
    val url: String?,
    val contentUrl: String?
) {
    override fun toString() = "Media(id=$id, url=$url, contentUrl=$contentUrl)"
}
