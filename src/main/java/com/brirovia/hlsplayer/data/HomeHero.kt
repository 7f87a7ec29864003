/*
 * Holds the hero's title, subtitle and stream URL. It defaults to live with button text "Canlı
 * İzle".
 */
package com.brirovia.hlsplayer.data

data class HomeHero(
    val title: String = "",
    val subtitle: String = "",
    val streamUrl: String = "",
    val isLive: Boolean = true,
    val buttonText: String = "Canlı İzle"
)
