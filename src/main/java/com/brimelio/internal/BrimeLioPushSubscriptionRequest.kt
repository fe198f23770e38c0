/*
 * Request body for a push subscription. Each field is named by its JsonName key, and identityToken
 * defaults to null when it is not given.
 */
package com.brimelio.internal

import serialization.JsonName

internal data class BrimeLioPushSubscriptionRequest(
    @JsonName("api_key")
    val projectToken: String,
    @JsonName("distinct_id")
    val distinctId: String,
    @JsonName("device_token")
    val deviceToken: String,
    @JsonName("app_id")
    val appId: String,
    @JsonName("identity_token")
    val identityToken: String? = null,
)
