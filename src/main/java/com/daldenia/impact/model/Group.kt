package com.daldenia.impact.model

import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * One user-groups document: a named set of followers (usersId) owned by ownerId. The flag is
 * stored as "isPrivate", the key the groups screens read and query.
 */
data class Group(
    var uid: String = "",
    @get:PropertyName("isPrivate") @set:PropertyName("isPrivate")
    var isPrivate: Boolean? = null,
    var ownerId: String? = null,
    var name: String = "",
    var date: Date? = null,
    var usersId: MutableList<String>? = null
)
