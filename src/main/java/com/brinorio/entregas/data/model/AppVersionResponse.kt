/*
 * Holds nullable latest and minimum version names and codes, a nullable APK URL, a force_update
 * flag that defaults to false, and release notes that default to empty.
 */
package com.brinorio.entregas.data.model

data class AppVersionResponse(
    val platform: String?,
    val latest_version: String?,
    val latest_version_code: Int?,
    val minimum_version: String?,
    val minimum_version_code: Int?,
    val force_update: Boolean = false,
    val apk_url: String?,
    val release_notes: List<String> = emptyList()
)
