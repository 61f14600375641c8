package com.daldenia.impact.server

/**
 * Shared name strings. Changing a value changes it for every place that reads it.
 */
object BRANCHES {
    val USERS = "users"

    val TWEETS = "tweets"

    val FOLLOWERS = "followers"

    val USER_TWEETS = "user-tweets"

    val USER_GROUPS = "user-groups"

    val USER_DELETED = "users-deleted"

    val USER_PRIVATE = "users-private"

    val USER_REPORTED = "users-reported"

    val USER_BLOCKED = "users-blocked"

    val CHATS = "chats"

    val MESSAGES = "messages"

    val NOTIFICATION = "notifications"

    /**
     * A value of the "action" field of a notification, not a collection.
     */
    val NEW_FOLLOWER = "new-follower"

    val BLOCKED_NOTIFICATION = "blocked-notifications"
}
