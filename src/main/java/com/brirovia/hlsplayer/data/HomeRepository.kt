/*
 * Turns three Firestore documents (the home hero, the home banners and the player config) into
 * value objects through snapshot listeners. Each update is pushed to its onChanged callback, and
 * listener errors go to onError instead. Both database handles are captured once when the
 * repository is constructed, so BrandApplication.brandDb is read at that moment. Each method
 * returns a registration that keeps delivering updates until the caller removes it.
 */
package com.brirovia.hlsplayer.data

import com.brirovia.hlsplayer.BrandApplication
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/**
 * Home + config repository
 *
 * home/hero -> sharedDb (default Firebase project: FirebaseFirestore.getInstance())
 * home/banners + app_config/player -> brandDb (BrandApplication.brandDb)
 */
class HomeRepository {

    private val sharedDb = FirebaseFirestore.getInstance()
    private val brandDb = BrandApplication.brandDb

    // ---- HERO (sharedDb: home/hero) ----
    fun listenHero(
        onChanged: (HomeHero) -> Unit,
        onError: (Exception) -> Unit
    ): ListenerRegistration {
        // sharedDb: home/hero
        return sharedDb.collection("home")
            .document("hero")
            .addSnapshotListener { snap, e ->
                if (e != null) return@addSnapshotListener onError(e)

                // A missing or deleted hero document still produces a callback, with a default
                // HomeHero, so the UI receives a value instead of nothing.
                if (snap != null && snap.exists()) {
                    // Field fallbacks repeat the HomeHero defaults, so a missing isLive counts as
                    // live.
                    val hero = HomeHero(
                        title = snap.getString("title") ?: "",
                        subtitle = snap.getString("subtitle") ?: "",
                        streamUrl = snap.getString("streamUrl") ?: "",
                        isLive = snap.getBoolean("isLive") ?: true,
                        buttonText = snap.getString("buttonText") ?: "Canlı İzle"
                    )
                    onChanged(hero)
                } else {
                    onChanged(HomeHero())
                }
            }
    }

    // ---- BANNERS (brandDb: home/banners) ----
    fun listenBanners(
        onChanged: (HomeBanners) -> Unit,
        onError: (Exception) -> Unit
    ): ListenerRegistration {
        // brandDb: home/banners
        return brandDb.collection("home")
            .document("banners")
            .addSnapshotListener { doc, e ->
                if (e != null) return@addSnapshotListener onError(e)

                // Unlike the hero, a missing banners document is not special-cased. The null-safe
                // reads make every field empty, which equals HomeBanners().
                val top = doc?.getString("bannerTopUrl").orEmpty()
                val bottom = doc?.getString("bannerBottomUrl").orEmpty()
                val topLink = doc?.getString("bannerTopLink").orEmpty()
                val bottomLink = doc?.getString("bannerBottomLink").orEmpty()

                onChanged(
                    HomeBanners(
                        bannerTopUrl = top,
                        bannerTopLink = topLink,
                        bannerBottomUrl = bottom,
                        bannerBottomLink = bottomLink
                    )
                )
            }
    }

    // ---- PLAYER CONFIG (brandDb: app_config/player) ----
    fun listenPlayerConfig(
        onChanged: (PlayerConfig) -> Unit,
        onError: (Exception) -> Unit
    ): ListenerRegistration {
        // brandDb: app_config/player
        return brandDb.collection("app_config")
            .document("player")
            .addSnapshotListener { doc, e ->
                if (e != null) return@addSnapshotListener onError(e)

                // adSkipSeconds bazen Number, bazen String gelebilir
                val raw = doc?.get("adSkipSeconds")
                // Any Number type is truncated, so 12.9 becomes 12. A String such as "15" parses
                // to 15, while "abc" or a missing field falls back to 10.
                val skipSeconds: Long = when (raw) {
                    is Number -> raw.toLong()
                    is String -> raw.toLongOrNull() ?: 10L
                    else -> 10L
                }

                // A missing adEnabled means ads are off.
                val adEnabled = doc?.getBoolean("adEnabled") ?: false
                val adUrl = doc?.getString("adUrl").orEmpty()
                // adClickUrl is read here but not in ConfigRepository.getPlayerConfig, which
                // leaves it at its default.
                val adClickUrl = doc?.getString("adClickUrl").orEmpty()

                // bannerUrl / bannerLink yoksa bannerMidBottom* alanlarına düşülür
                val bannerUrl =
                    doc?.getString("bannerUrl")
                        ?: doc?.getString("bannerMidBottomUrl")
                        ?: ""

                // This fallback is chosen independently of bannerUrl's. A document with bannerUrl
                // but only bannerMidBottomLink therefore pairs the URL with a link taken from the
                // other field set.
                val bannerLink =
                    doc?.getString("bannerLink")
                        ?: doc?.getString("bannerMidBottomLink")
                        ?: ""

                onChanged(
                    PlayerConfig(
                        adEnabled = adEnabled,
                        adClickUrl = adClickUrl,
                        adSkipSeconds = skipSeconds,
                        adUrl = adUrl,
                        bannerUrl = bannerUrl,
                        bannerLink = bannerLink
                    )
                )
            }
    }
}
