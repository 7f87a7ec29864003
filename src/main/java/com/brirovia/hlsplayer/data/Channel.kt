/*
 * Holds a channel's name, stream URL and logo URL, each empty by default.
 */
package com.brirovia.hlsplayer.data

data class Channel(
    val name: String = "",
    val streamUrl: String = "",
    val logoUrl: String = ""
)
