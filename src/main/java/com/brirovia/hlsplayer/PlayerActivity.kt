/*
 * Plays one stream URL passed in the launching intent, optionally preceded by a pre-roll ad, with
 * a skip countdown, a clickable ad overlay and a dismissible bottom banner. onCreate wires the
 * views and then, in a lifecycle coroutine, reads remote settings from Firestore before building
 * the player, so the ad and banner settings are fixed before any media item is queued. The player
 * listener moves the overlays between the ad state (item 0) and the stream state (item 1). The
 * banner, skip and click-layer helpers share the view fields and the isBannerDismissed flag, and
 * onDestroy tears them down before releasing the player.
 */
package com.brirovia.hlsplayer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The player holds either one item (stream only) or two (ad at index 0, stream at index 1), and
 * every index check below relies on that layout.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    // Reklam ve reklam arayüzü
    private var adEnabled = false
    private var adUrl = ""
    /**
     * Countdown length in seconds before the skip button accepts clicks; 10 is also the fallback
     * when the config value is missing or unreadable.
     */
    private var adSkipSeconds = 10L
    private var adClickUrl = ""

    private var skipContainer: View? = null
    private var skipButton: MaterialButton? = null
    private var adClickLayer: View? = null
    private var skipTimer: CountDownTimer? = null

    // Orta-alt banner
    private var bannerContainer: View? = null
    private var bannerMidBottom: ImageView? = null
    private var bannerMidBottomUrl: String = ""
    private var bannerMidBottomLink: String = ""
    private var bannerClose: ImageButton? = null
    /**
     * Once set, applyMidBottomBanner keeps the banner hidden, including when the stream starts
     * after an ad, until showMidBottomBanner clears it.
     */
    private var isBannerDismissed: Boolean = false

    /**
     * Keys for the intent extras read in onCreate; EXTRA_URL is required, and the other two are
     * optional.
     */
    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_PRE_ROLL_URL = "EXTRA_PRE_ROLL_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        playerView = findViewById(R.id.playerView)
        val topBar = findViewById<MaterialToolbar>(R.id.topBarPlayer)
        skipContainer = findViewById(R.id.skipContainer)
        skipButton = findViewById(R.id.skipButton)
        adClickLayer = findViewById(R.id.adClickLayer)

        bannerContainer = findViewById(R.id.bannerContainer)
        bannerMidBottom = findViewById(R.id.bannerMidBottom)
        bannerClose = findViewById(R.id.bannerClose)

        // Controller görünürlüğünü sınırlayalım (çalınca otomatik gizlensin)
        playerView.controllerShowTimeoutMs = 2500
        playerView.controllerHideOnTouch = true

        // TOOLBAR DAVRANIŞI:
        // - Kontroller görünürse toolbar görünür
        // - Kontroller gizlenirse toolbar da gizlenir
        playerView.showController()
        // With a 2.5 s timeout and hide-on-touch, the toolbar follows the controller, so it fades
        // out during playback and comes back on any tap that shows the controls.
        playerView.setControllerVisibilityListener(
            PlayerControlView.VisibilityListener { visibility ->
                topBar.visibility = if (visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        )

        // Overlay'lerin çizim sırası
        adClickLayer?.bringToFront()
        skipContainer?.bringToFront()
        bannerContainer?.bringToFront()
        // Each bringToFront call puts its view above the ones raised before it, so this order
        // leaves the toolbar on top, then the banner, skip UI and click layer.
        topBar.bringToFront() // toolbar en üstte dursun

        topBar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val title = intent.getStringExtra(EXTRA_TITLE) ?: "Yayın"
        val url = intent.getStringExtra(EXTRA_URL)
        val preRollOverride = intent.getStringExtra(EXTRA_PRE_ROLL_URL)
        topBar.title = title

        if (url.isNullOrBlank()) {
            Toast.makeText(this, "EXTRA_URL boş.", Toast.LENGTH_SHORT).show()
            // The early return keeps the coroutine below from starting when there is no stream to
            // play.
            finish(); return
        }

        // X: sadece banner + bayrak
        bannerClose?.setOnClickListener { hideMidBottomBanner(animated = true) }

        // The coroutine is tied to the activity lifecycle, so if the activity is destroyed before
        // Firestore answers, initPlayer never runs.
        lifecycleScope.launch {
            loadPlayerConfig()
            // The intent override is applied after the config loads, so it replaces the Firestore
            // adUrl; it only plays if adEnabled is true in the config.
            if (!preRollOverride.isNullOrBlank()) adUrl = preRollOverride
            initPlayer(url)
        }
    }

    /** Firestore → app_config/player */
    private suspend fun loadPlayerConfig() {
        // Any failure (network, permission, parse) falls back to setDefaults, which turns ads and
        // the banner off rather than blocking playback.
        try {
            val snap = BrandApplication.brandDb.collection("app_config")
                .document("player").get().await()
            if (snap.exists()) {
                adEnabled = snap.getBoolean("adEnabled") ?: false
                adUrl = snap.getString("adUrl") ?: ""
                // Accepts either a number or a numeric string: 15 gives 15, "15" gives 15, and
                // "abc" or a missing field gives 10.
                adSkipSeconds = when (val v = snap.get("adSkipSeconds")) {
                    is Number -> v.toLong()
                    is String -> v.toLongOrNull() ?: 10L
                    else -> 10L
                }
                adClickUrl = snap.getString("adClickUrl") ?: ""
                // The newer key wins, and bannerUrl or bannerLink are used only when it is absent.
                bannerMidBottomUrl = snap.getString("bannerMidBottomUrl") ?: snap.getString("bannerUrl") ?: ""
                bannerMidBottomLink = snap.getString("bannerMidBottomLink") ?: snap.getString("bannerLink") ?: ""
            } else setDefaults()
        } catch (_: Exception) {
            setDefaults()
        }
    }

    private fun setDefaults() {
        adEnabled = false
        adUrl = ""
        adSkipSeconds = 10L
        adClickUrl = ""
        bannerMidBottomUrl = ""; bannerMidBottomLink = ""
    }

    /** Orta-alt banner yükleme + tıklama */
    private fun applyMidBottomBanner() {
        val url = bannerMidBottomUrl
        val link = bannerMidBottomLink
        // A blank URL or an earlier dismissal hides the container and drops its click handler.
        val showIt = url.isNotBlank() && !isBannerDismissed
        if (showIt) {
            bannerContainer?.visibility = View.VISIBLE
            // Load failures are swallowed here, so the container can become visible with no image
            // in it.
            runCatching { Glide.with(this).load(url).into(bannerMidBottom!!) }
            // bayrak (resim) tıklayınca linki aç
            if (link.isNotBlank()) {
                bannerMidBottom?.setOnClickListener {
                    // The link is read from the field when the user taps, not from the local copy
                    // taken above.
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bannerMidBottomLink))) }
                    catch (_: Exception) { Toast.makeText(this, "Bağlantı açılamadı.", Toast.LENGTH_SHORT).show() }
                }
            } else {
                bannerMidBottom?.setOnClickListener(null)
            }
            bannerContainer?.bringToFront()
        } else {
            bannerContainer?.visibility = View.GONE
            bannerMidBottom?.setOnClickListener(null)
        }
    }

    private fun hideMidBottomBanner(animated: Boolean) {
        // The flag is set before the null check, so a dismissal is remembered even if the
        // container view is missing.
        isBannerDismissed = true
        val container = bannerContainer ?: return
        if (!animated) {
            container.visibility = View.GONE
            container.alpha = 1f
            return
        }
        container.animate().alpha(0f).setDuration(180).withEndAction {
            container.visibility = View.GONE
            // Alpha is reset to 1 after hiding, so a later showMidBottomBanner makes the banner
            // visible at full opacity again.
            container.alpha = 1f
        }.start()
    }

    fun showMidBottomBanner() {
        isBannerDismissed = false
        applyMidBottomBanner()
    }

    /** ExoPlayer init (varsa önce reklam) */
    private fun initPlayer(liveUrl: String) {
        // Each HTTP request for the ad and the stream uses this fixed user agent and these fixed
        // Referer and Origin headers, and redirects may switch between http and https.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Android) ExoPlayer")
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(
                mapOf(
                    "Referer" to "https://twitter.com/",
                    "Origin" to "https://twitter.com"
                )
            )
        val mediaSourceFactory = DefaultMediaSourceFactory(httpFactory)
        val exo = ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).build()
        playerView.player = exo

        val items = mutableListOf<MediaItem>()
        // Captured once, so later config changes do not affect this player; an ad needs both the
        // flag and a non-blank URL.
        val hasAd = adEnabled && adUrl.isNotBlank()
        if (hasAd) items.add(MediaItem.fromUri(Uri.parse(adUrl)))
        items.add(MediaItem.fromUri(Uri.parse(liveUrl)))

        // During an ad the banner stays hidden, and the stream transition listener shows it later.
        if (hasAd) bannerContainer?.visibility = View.GONE else applyMidBottomBanner()

        // Passing true resets the position, so playback starts at the beginning of item 0.
        exo.setMediaItems(items, true)
        exo.prepare()
        exo.playWhenReady = true

        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Runs each time the player reports READY while still on the ad item, which turns
                // on the click layer and starts a fresh countdown.
                if (hasAd && exo.currentMediaItemIndex == 0 && state == Player.STATE_READY) {
                    toggleAdClickLayer(true)
                    startSkipCountdown(adSkipSeconds)
                    bannerContainer?.visibility = View.GONE
                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Index 1 is reached when the ad ends on its own or when the skip button seeks
                // there, and both paths restore the banner and clear the ad UI.
                if (hasAd && exo.currentMediaItemIndex == 1) {
                    toggleAdClickLayer(false)
                    hideSkipUi()
                    applyMidBottomBanner()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                val cause = error.cause
                var code: Int? = null
                var urlFailed: String? = null
                // The HTTP status and the failing URI are logged only for invalid-response-code
                // errors; for other HTTP errors they log as null.
                if (cause is HttpDataSource.HttpDataSourceException) {
                    val invalid = cause as? HttpDataSource.InvalidResponseCodeException
                    code = invalid?.responseCode
                    urlFailed = invalid?.dataSpec?.uri?.toString()
                }
                Log.e("Player", "onPlayerError codeName=${error.errorCodeName} httpCode=$code url=$urlFailed msg=${error.message}")
                toggleAdClickLayer(false)
                hideSkipUi()
            }
        })

        // Reklam atla
        skipButton?.setOnClickListener {
            // This check on isClickable blocks a skip before the countdown finishes, and seekTo(1,
            // 0) starts the stream item from its beginning.
            if (hasAd && exo.currentMediaItemIndex == 0 && skipButton?.isClickable == true) {
                exo.seekTo(1, 0L)
                exo.playWhenReady = true
            }
        }

        if (!hasAd) {
            toggleAdClickLayer(false)
            hideSkipUi()
        }

        player = exo
    }

    /** Reklam tıklama katmanı */
    private fun toggleAdClickLayer(show: Boolean) {
        adClickLayer?.let { v ->
            if (show && adClickUrl.isNotBlank()) {
                v.visibility = View.VISIBLE
                v.setOnClickListener {
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adClickUrl))) }
                    catch (_: Exception) { Toast.makeText(this, "Bağlantı açılamadı.", Toast.LENGTH_SHORT).show() }
                }
            } else {
                v.visibility = View.GONE
                v.setOnClickListener(null)
            }
            // Re-raising these views after changing the layer keeps the banner, skip UI and
            // toolbar drawn above the click layer.
            bannerContainer?.bringToFront()
            skipContainer?.bringToFront()
            findViewById<MaterialToolbar>(R.id.topBarPlayer).bringToFront()
        }
    }

    /** Reklamı atla sayacı */
    private fun startSkipCountdown(seconds: Long) {
        // A zero or negative value makes the button usable at once, with no timer.
        if (seconds <= 0L) {
            skipContainer?.visibility = View.VISIBLE
            skipButton?.let { btn ->
                btn.text = "Reklamı atla"
                btn.isEnabled = true
                btn.isClickable = true
                btn.isFocusable = true
                btn.alpha = 1f
            }
            return
        }

        skipContainer?.visibility = View.VISIBLE
        skipButton?.let { btn ->
            btn.isEnabled = true
            // The button looks enabled but ignores clicks until onFinish makes it clickable.
            btn.isClickable = false
            btn.isFocusable = false
            btn.alpha = 1f
            btn.text = "Reklamı atlamak için $seconds"
        }

        // Cancelling any earlier timer stops two countdowns from writing to the same button.
        skipTimer?.cancel()
        skipTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            // The remaining milliseconds are floored, so with 10 seconds the first tick near 9999
            // ms shows 9, and the last tick before onFinish shows 0 or 1.
            override fun onTick(ms: Long) { skipButton?.text = "Reklamı atlamak için ${(ms/1000).toInt()}" }
            override fun onFinish() {
                skipButton?.let { btn -> btn.text = "Reklamı atla"; btn.isClickable = true; btn.isFocusable = true }
            }
        }.start()
    }

    private fun hideSkipUi() {
        // The timer is cancelled here so a later onFinish cannot make the hidden button clickable
        // again.
        skipTimer?.cancel(); skipTimer = null
        skipContainer?.visibility = View.GONE
        skipButton?.isClickable = false
    }

    override fun onStop() {
        // Playback pauses when the activity is no longer visible.
        super.onStop(); player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Overlays are cleared and the timer cancelled first, then the view is detached from the
        // player before it is released, so no callbacks touch views afterwards.
        toggleAdClickLayer(false)
        hideSkipUi()
        playerView.player = null
        player?.release()
        player = null
    }
}
