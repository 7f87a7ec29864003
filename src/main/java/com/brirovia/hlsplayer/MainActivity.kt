/*
 * Home screen that shows a hero block, two banners and a grid of channel cards read from
 * Firestore, and that routes notification taps and the navigation bars to other screens. onCreate
 * sets up the notification channel and permission, subscribes to FCM, makes some diagnostic reads
 * that are only logged, handles the launching intent, wires the bars and starts the grid
 * listeners. The hero, banner and player-config listeners from HomeRepository live only between
 * onStart and onStop. The grid's listeners live from fillMiniGrid until onDestroy. Every card and
 * the hero button start PlayerActivity with a title and a URL extra, and the grid reads
 * featured_channels first and falls back to channels only while featured is empty.
 */
package com.brirovia.hlsplayer

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.gridlayout.widget.GridLayout
import com.brirovia.hlsplayer.data.Channel
import com.brirovia.hlsplayer.data.HomeBanners
import com.brirovia.hlsplayer.data.HomeHero
import com.brirovia.hlsplayer.data.HomeRepository
import com.brirovia.hlsplayer.data.PlayerConfig
import com.brirovia.hlsplayer.databinding.ActivityMainBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.navigationrail.NavigationRailView
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging

class MainActivity : AppCompatActivity() {
    private val TAG = "ArmaMain"
    private lateinit var binding: ActivityMainBinding
    private lateinit var db: FirebaseFirestore
    /**
     * Live grid listeners. They are kept across onStop and removed only in onDestroy, or when
     * fillMiniGrid runs again.
     */
    private var featuredReg: ListenerRegistration? = null
    private var channelsReg: ListenerRegistration? = null
    /**
     * Non-null only between onStart and onStop, so a new start never stacks a second hero or
     * banner listener.
     */
    private var heroReg: ListenerRegistration? = null
    private var bannersReg: ListenerRegistration? = null
    private val homeRepo = HomeRepository()
    /**
     * The latest hero delivered by the repository, overwritten by bindHero on every update.
     */
    private var lastHero: HomeHero? = null
    // Player ayarları (Firestore)
    private var playerCfgReg: ListenerRegistration? = null
    /**
     * The latest player config from the live listener. onStop does not clear it, so it keeps the
     * last value while the screen is stopped.
     */
    private var lastPlayerCfg: PlayerConfig? = null
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The result is ignored, so a denial changes nothing here.
     */
    private val requestPostNotifications =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* no-op */ }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must be assigned before fillMiniGrid and testFirestoreConnection run, since both read
        // through db.
        db = FirebaseFirestore.getInstance()
        // FCM runtime izinleri ve kanal
        ensureNotifChannel()
        ensureNotificationPermission()

        // The result of the topic subscription is only logged. A failure is neither retried nor
        // shown to the user.
        FirebaseMessaging.getInstance()
            .subscribeToTopic("all")
            .addOnCompleteListener { task ->
                Log.i(TAG, "FCM topic 'all' subscribe: ${task.isSuccessful}")
            }

        // Only the last eight characters of the token are logged, and a blank token logs nothing.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { t -> if (!t.isNullOrBlank()) Log.i(TAG, "FCM token son8=${t.takeLast(8)}") }
            .addOnFailureListener { e -> Log.w(TAG, "FCM token alınamadı", e) }

        // FirebaseApp.getInstance throws when no default app is initialised. Catching it means the
        // error is only logged and the screen keeps starting.
        try {
            val opts = FirebaseApp.getInstance().options
            Log.i(TAG, "Firebase init ok. projectId=${opts.projectId}, appId=${opts.applicationId}")
        } catch (t: Throwable) {
            Log.e(TAG, "FirebaseApp init hata: google-services.json eksik olabilir", t)
        }
        // A recreated screen (rotation) has already handled the tap that launched it.
        if (savedInstanceState == null) handleNotificationTap(intent)
        // Bottom bar & Rail (TV/tablet)
        setupNavigationBars()
        fillMiniGrid()
        // One-shot diagnostic reads: the shared hero, then the brand banners, then the brand
        // player config. Their results only go to the log and never reach the views.
        FirebaseFirestore.getInstance()
            .collection("home")
            .document("hero")
            .get()
            .addOnSuccessListener { d ->
                Log.i("TEST", "SHARED hero -> title=${d.getString("title")}, streamUrl=${d.getString("streamUrl")}")
            }
            .addOnFailureListener { e ->
                Log.e("TEST", "SHARED hero HATA", e)
            }

        BrandApplication.brandDb.collection("home")
            .document("banners")
            .get()
            .addOnSuccessListener { d ->
                Log.i("TEST", "BRAND banners -> topUrl=${d.getString("bannerTopUrl")}, bottomUrl=${d.getString("bannerBottomUrl")}")
            }
            .addOnFailureListener { e ->
                Log.e("TEST", "BRAND banners HATA", e)
            }

        BrandApplication.brandDb.collection("app_config")
            .document("player")
            .get()
            .addOnSuccessListener { d ->
                val adEnabled   = d.getBoolean("adEnabled")
                // adSkipSeconds may be stored as text or as a number. The string is tried first,
                // then a Long is converted, so a stored number 5 logs "5". If neither is present
                // it logs null.
                val adSkipSecs  = d.getString("adSkipSeconds") ?: d.getLong("adSkipSeconds")?.toString()
                val bannerUrl   = d.getString("bannerUrl")
                val bannerLink  = d.getString("bannerLink")
                Log.i("TEST", "BRAND player -> adEnabled=$adEnabled, adSkipSeconds=$adSkipSecs, bannerUrl=$bannerUrl, bannerLink=$bannerLink")
            }
            .addOnFailureListener { e ->
                Log.e("TEST", "BRAND player HATA", e)
            }

        testFirestoreConnection()
    }


    /**
     * Fetches at most one channels document to confirm that reads work. An empty result logs a
     * warning and a failure logs an error, and nothing else uses the result.
     */
    private fun testFirestoreConnection() {
        db.collection("channels").limit(1).get()
            .addOnSuccessListener { snap ->
                if (snap.isEmpty) {
                    Log.w(TAG, "TEST: 'channels' boş veya veri yok.")
                } else {
                    val first = snap.documents.first()
                    Log.i(TAG, "TEST: Firestore okuma OK. örnek=${first.data}")
                }
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "TEST: Firestore erişim HATASI. Olası sebepler: (1) rules (2) network (3) google-services.json (4) proje-id uyumsuzluğu", e)
            }
    }

    /**
     * Reads the notification payload extras, where "url" wins over "deepLink". It returns silently
     * when there are no extras or neither key is present.
     */
    private fun handleNotificationTap(srcIntent: Intent?) {
        val extras = srcIntent?.extras ?: return
        val deep = extras.getString("url") ?: extras.getString("deepLink") ?: return

        // Links that match neither branch, such as another custom scheme, are ignored.
        when {
            // Web links go to any app handling ACTION_VIEW. If no app handles them, the exception
            // is caught and logged instead of crashing.
            deep.startsWith("http://") || deep.startsWith("https://") -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deep)))
                } catch (t: Throwable) {
                    Log.w(TAG, "Dış bağlantı açılamadı: $deep", t)
                }
            }
            deep.startsWith("arma://match/") -> {
                val id = deep.removePrefix("arma://match/")
                val i = Intent(this, PlayerActivity::class.java).apply {
                    putExtra(PlayerActivity.EXTRA_URL, "")
                    putExtra(PlayerActivity.EXTRA_TITLE, "Maç $id")
                }
                startActivity(i)
            }
        }
    }
    // Yeni bir intent ile geldiğimizde de handle et
    override fun onNewIntent(intent: Intent) {
        // Handles taps delivered to this existing instance, where onCreate does not run again.
        super.onNewIntent(intent)
        handleNotificationTap(intent)
    }
    // --- Panel sekmeleri için alt/yan çubuk kontrolü ---
    private fun setupNavigationBars() {
        // Selecting home before the listener is attached keeps this initial selection from firing
        // navigation. The bar is nullable because the binding exposes it as an optional view.
        binding.bottomBar?.setSelectedItemId(R.id.nav_home)
        binding.bottomBar?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> true
                // Opens the TV list without animation and finishes this screen, so Back does not
                // return here. Returning true marks the item as selected.
                R.id.nav_tv -> {
                    startActivity(Intent(this, TvChannelsActivity::class.java))
                    // API 34 and later use overrideActivityTransition, and older versions use the
                    // deprecated call. In both, 0 and 0 mean no enter or exit animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
                    } else {
                        @Suppress("DEPRECATION")
                        overridePendingTransition(0, 0)
                    }
                    finish()
                    true
                }
                else -> false
            }
        }

        // Looked up with a nullable type because only some layouts contain the rail. Inside apply,
        // this@MainActivity is needed because a bare this is the rail itself.
        findViewById<NavigationRailView?>(R.id.navRail)?.apply {
            setSelectedItemId(R.id.nav_home)
            setOnItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.nav_home -> true
                    R.id.nav_tv -> {
                        startActivity(Intent(this@MainActivity, TvChannelsActivity::class.java))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
                        } else {
                            @Suppress("DEPRECATION")
                            overridePendingTransition(0, 0)
                        }
                        finish()
                        true
                    }
                    else -> false
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // Attached on every start and removed in onStop, so callbacks never update the views while
        // the screen is not visible.
        heroReg = homeRepo.listenHero(
            onChanged = { hero -> bindHero(hero) },
            onError = { e -> Log.e(TAG, "Firestore hero error", e) }
        )
        bannersReg = homeRepo.listenBanners(
            onChanged = { banners -> bindBanners(banners) },
            onError = { e -> Log.e(TAG, "Firestore banners error", e) }
        )
        // Live update for player config
        playerCfgReg = homeRepo.listenPlayerConfig(
            onChanged = { cfg ->
                lastPlayerCfg = cfg
                Log.i(
                    "BRAND",
                    "PLAYER cfg -> adEnabled=${cfg.adEnabled}, adSkipSeconds=${cfg.adSkipSeconds}, bannerUrl=${cfg.bannerUrl}, bannerLink=${cfg.bannerLink}"
                )
            },
            onError = { e -> Log.e("BRAND", "player config error", e) }
        )
    }

    override fun onStop() {
        super.onStop()
        // Each registration is set to null after removal so that the next onStart creates a fresh
        // one.
        playerCfgReg?.remove()
        playerCfgReg = null
        heroReg?.remove()
        heroReg = null
        bannersReg?.remove()
        bannersReg = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Panel ekranı kapanırken eski mini-grid dinleyicisi de kaldırılsın
        featuredReg?.remove(); featuredReg = null
        // The grid listeners are removed only here, so they keep rebuilding the grid while the
        // screen is stopped.
        channelsReg?.remove(); channelsReg = null
    }

    /**
     * Runs on every hero snapshot. The click listener is replaced each time and captures this
     * hero, so the button always plays the latest stream.
     */
    private fun bindHero(hero: HomeHero) {
        lastHero = hero
        binding.heroTitle?.text = hero.title
        binding.heroSubtitle?.text = hero.subtitle
        binding.heroLiveBadge?.visibility = if (hero.isLive) View.VISIBLE else View.GONE

        // Tıkla → Player (stream varsa)
        binding.heroWatchBtn?.setOnClickListener {
            val link = hero.streamUrl
            // A blank stream URL makes the button do nothing.
            if (link.isBlank()) return@setOnClickListener

            val intent = Intent(this, PlayerActivity::class.java).apply {
                putExtra(PlayerActivity.EXTRA_TITLE, hero.title)
                putExtra(PlayerActivity.EXTRA_URL, link)
            }
            startActivity(intent)
        }

        // D-Pad focus animasyonu
        binding.heroWatchBtn?.setOnFocusChangeListener { v, hasFocus ->
            v.animate()
                .scaleX(if (hasFocus) 1.06f else 1.0f)
                .scaleY(if (hasFocus) 1.06f else 1.0f)
                .setDuration(120)
                .start()
        }

    }
    /**
     * Blank URLs are ignored. A URL with no handling app is logged rather than allowed to crash.
     */
    private fun openExternal(url: String) {
        if (url.isBlank()) return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (t: Throwable) {
            Log.w(TAG, "Harici link açılamadı: $url", t)
        }
    }
    /**
     * The two banners are handled separately. A non-blank image URL shows the view, loads the
     * image and sets a click action, while a blank one hides the view and clears its click
     * listener.
     */
    private fun bindBanners(b: HomeBanners) {
        // TOP banner
        if (b.bannerTopUrl.isNotBlank()) {
            binding.bannerBelowHero?.visibility = View.VISIBLE
            binding.bannerBelowHero?.let { iv ->
                val isGif = b.bannerTopUrl.endsWith(".gif", ignoreCase = true)
                val req = Glide.with(this).load(b.bannerTopUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)

                if (isGif) {
                    Glide.with(this).asGif()
                        .load(b.bannerTopUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(iv)
                } else {
                    req.into(iv)
                }
            }
            // Tıklama linki yoksa görseli aç, varsa linke git
            val openUrl = if (b.bannerTopLink.isNotBlank()) b.bannerTopLink else b.bannerTopUrl
            binding.bannerBelowHero?.isClickable = true
            binding.bannerBelowHero?.setOnClickListener { openExternal(openUrl) }
        } else {
            binding.bannerBelowHero?.visibility = View.GONE
            binding.bannerBelowHero?.setOnClickListener(null)
        }
        // BOTTOM banner
        if (b.bannerBottomUrl.isNotBlank()) {
            binding.bannerBelowDiscount?.visibility = View.VISIBLE
            binding.bannerBelowDiscount?.let { iv ->
                val isGif = b.bannerBottomUrl.endsWith(".gif", ignoreCase = true)
                val req = Glide.with(this).load(b.bannerBottomUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)

                if (isGif) {
                    Glide.with(this).asGif()
                        .load(b.bannerBottomUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(iv)
                } else {
                    req.into(iv)
                }
            }
            // When the link is blank, a tap opens the banner image URL itself.
            val openUrl2 = if (b.bannerBottomLink.isNotBlank()) b.bannerBottomLink else b.bannerBottomUrl
            binding.bannerBelowDiscount?.isClickable = true
            binding.bannerBelowDiscount?.setOnClickListener { openExternal(openUrl2) }
        } else {
            binding.bannerBelowDiscount?.visibility = View.GONE
            binding.bannerBelowDiscount?.setOnClickListener(null)
        }
    }


    /**
     * True only when the UI mode type is television.
     */
    private fun isTvDevice(): Boolean {
        val uiMode = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiMode.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Only API 33 and later need the runtime POST_NOTIFICATIONS permission, and the request is
     * made only when it is not yet granted.
     */
    private fun ensureNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val perm = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                requestPostNotifications.launch(perm)
            }
        }
    }

    /**
     * Creating a channel with an id that already exists does not make a duplicate, so running this
     * on every onCreate is harmless.
     */
    private fun ensureNotifChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                "default",
                "Genel Bildirimler",
                NotificationManager.IMPORTANCE_HIGH
            )
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(ch)
        }
    }

    /**
     * Clears the grid and rebuilds it from scratch. Only the first maxItems items become cards, so
     * 12 items with maxItems 8 draw 8 cards.
     */
    private fun addCards(
        grid: GridLayout,
        maxItems: Int,
        rowSpec: GridLayout.Spec,
        colSpec: GridLayout.Spec,
        items: List<Channel>
    ) {
        grid.removeAllViews()
        items.take(maxItems).forEach { ch ->
            val v = layoutInflater.inflate(R.layout.view_channel_card_mini, grid, false)

            // Kart belirgin odak davranışı
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            v.setOnFocusChangeListener { view, hasFocus ->
                view.animate()
                    .scaleX(if (hasFocus) 1.07f else 1f)
                    .scaleY(if (hasFocus) 1.07f else 1f)
                    .setDuration(120)
                    .start()
            }
            // Enter ile de aç
            v.setOnKeyListener { view, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    // Acting only on ACTION_UP opens the card once per key press. DPAD_CENTER and
                    // ENTER go through performClick, so they share the touch click listener.
                    view.performClick(); true
                } else false
            }

            // requireViewById throws if the card layout lacks either id.
            val img = ViewCompat.requireViewById<ImageView>(v, R.id.imgCover)
            val name = ViewCompat.requireViewById<TextView>(v, R.id.tvName)

            val nameText = ch.name.trim()
            val logo = ch.logoUrl.trim()
            val url = ch.streamUrl.trim()

            name.text = nameText
            // Clears the previous drawable first. A blank logo is passed as null, so Glide shows
            // the error drawable instead of requesting an empty URL.
            img.setImageDrawable(null)
            val loadUrl = if (logo.isBlank()) null else logo
            Glide.with(this).load(loadUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.ic_broken_image)
                .into(img)


            // Kart tıklama → Player(EXTRA_TITLE, EXTRA_URL) gönder
            v.setOnClickListener {
                // runCatching keeps a failed launch from crashing the screen. The failure is only
                // logged.
                runCatching {
                    val intent = Intent(this, PlayerActivity::class.java).apply {
                        putExtra(PlayerActivity.EXTRA_TITLE, nameText)
                        putExtra(PlayerActivity.EXTRA_URL, url)
                    }
                    startActivity(intent)
                }.onFailure { e -> Log.w(TAG, "PlayerActivity açılamadı", e) }
            }

            // Width 0 with the column weight of 1f makes all columns share the grid width equally.
            val lp = GridLayout.LayoutParams(rowSpec, colSpec).apply { width = 0 } // weight için
            v.layoutParams = lp
            grid.addView(v)
        }
        // İlk karta focus ver
        grid.post { grid.getChildAt(0)?.requestFocus() }
    }

    /**
     * Removes any earlier registrations before adding new ones, so calling this again does not
     * duplicate the listeners.
     */
    private fun fillMiniGrid() {
        // A local TAG that shadows the class TAG, so grid messages log under their own tag.
        val TAG = "MiniGrid"
        val grid = binding.gridMini
        grid.removeAllViews()

        val columns = resources.getInteger(R.integer.grid_columns)
        val maxItems = resources.getInteger(R.integer.grid_max_items)
        grid.columnCount = columns

        // UNDEFINED lets GridLayout place cards in order. For example, 4 columns and 8 cards give
        // 2 rows.
        val colSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        val rowSpec = GridLayout.spec(GridLayout.UNDEFINED)

        // Eski dinleyicileri temizle
        featuredReg?.remove(); featuredReg = null
        channelsReg?.remove(); channelsReg = null

        // 1) featured_channels canlı dinle
        featuredReg = db.collection("featured_channels")
            .orderBy("order", Query.Direction.ASCENDING)
            .limit(maxItems.toLong())
            .addSnapshotListener { snap, err ->
                if (err != null) {
                    // On an error the grid keeps whatever cards were drawn last.
                    Log.e(TAG, "featured listen error", err)
                    return@addSnapshotListener
                }

                // Documents without a name are dropped. A missing logo or stream URL becomes an
                // empty string.
                val items = snap?.documents
                    ?.mapNotNull { d ->
                        val name = d.getString("name")?.trim() ?: return@mapNotNull null
                        val logo = d.getString("logoUrl")?.trim() ?: ""
                        val url = d.getString("streamUrl")?.trim() ?: ""
                        Channel(name = name, streamUrl = url, logoUrl = logo)
                    }.orEmpty()

                // Veri geldiyse çiz
                if (items.isNotEmpty()) {
                    // Featured items are back, so the channels fallback stops drawing over them.
                    channelsReg?.remove(); channelsReg = null
                    // Featured data has priority and is drawn as soon as any arrives.
                    addCards(grid, maxItems, rowSpec, colSpec, items)
                } else {
                    // 2) channels kaynak koleksiyonuna geç (ilk kez kullanılacaksa listener kur)
                    if (channelsReg == null) {
                        // The fallback listener is created only when none exists. Repeated empty
                        // featured snapshots therefore reuse it. Its query has no limit, but
                        // addCards still draws at most maxItems cards.
                        channelsReg = db.collection("channels")
                            .orderBy("order", Query.Direction.ASCENDING)
                            .addSnapshotListener { snap2, err2 ->
                                if (err2 != null) {
                                    Log.e(TAG, "channels listen error", err2)
                                    return@addSnapshotListener
                                }
                                val items2 = snap2?.documents
                                    ?.mapNotNull { d ->
                                        val name = d.getString("name")?.trim() ?: return@mapNotNull null
                                        val logo = d.getString("logoUrl")?.trim() ?: ""
                                        val url = d.getString("streamUrl")?.trim() ?: ""
                                        Channel(name = name, streamUrl = url, logoUrl = logo)
                                    }.orEmpty()

                                // An empty channels snapshot leaves the grid as it was instead of
                                // clearing it.
                                if (items2.isNotEmpty()) {
                                    addCards(grid, maxItems, rowSpec, colSpec, items2)
                                }
                            }
                    }
                }
            }
    }


}
