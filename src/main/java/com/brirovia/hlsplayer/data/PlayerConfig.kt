/*
 * Immutable ad and banner settings; each field has a default, so callers set only what changes.
 */
package com.brirovia.hlsplayer.data

data class PlayerConfig(
    val adEnabled: Boolean = false,
    val adSkipSeconds: Long = 10,
    val adUrl: String = "",
    val adClickUrl: String = "",
    val bannerUrl: String = "",
    val bannerLink: String = ""
)
