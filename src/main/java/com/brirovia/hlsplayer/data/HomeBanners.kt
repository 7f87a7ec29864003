/*
 * Holds the top and bottom banner image URLs and their link targets, all empty by default.
 */
package com.brirovia.hlsplayer.data

data class HomeBanners(
    val bannerTopUrl: String = "",
    val bannerTopLink: String = "",
    val bannerBottomUrl: String = "",
    val bannerBottomLink: String = ""
)
