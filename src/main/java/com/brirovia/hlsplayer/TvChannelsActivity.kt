/*
 * Shows a grid of channel tiles fed live from the Firestore "channels" collection, sorted by
 * "order", filtered by a search box, and opening PlayerActivity when a tile is clicked. onCreate
 * sets up the GridLayout, the search watcher and the navigation. onStart attaches a snapshot
 * listener that caches every channel in allChannels, and onStop detaches it. Snapshot updates and
 * search edits both go through filterAndRender, posted to the grid, and each time renderGrid
 * rebuilds every tile. Failures during setup, filtering or rendering go to toastAndFinish, which
 * reports the error and closes the activity.
 */
package com.brirovia.hlsplayer

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import com.brirovia.hlsplayer.data.Channel
import com.brirovia.hlsplayer.databinding.ActivityTvChannelsBinding
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigationrail.NavigationRailView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlin.math.roundToInt

class TvChannelsActivity : ComponentActivity() {

    private lateinit var binding: ActivityTvChannelsBinding
    /**
     * Set in onStart and cleared in onStop; removing it stops snapshot callbacks, so at most one
     * listener feeds allChannels at a time.
     */
    private var registration: ListenerRegistration? = null

    // Filtre/arama için cache
    private var allChannels: List<Channel> = emptyList()
    /**
     * Raw search box text; it is trimmed and lowercased only in filterAndRender, so
     * whitespace-only input shows every channel.
     */
    private var searchQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityTvChannelsBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // Güvenli GridLayout bul ve spec uygula
            val grid = (binding.gridChannels ?: findViewById<View?>(R.id.gridChannels))
            // Catches both a missing view (reported as "null") and a view of another class; the
            // return is needed because toastAndFinish only schedules finish, and setup would
            // otherwise continue on a wrong view.
            if (grid !is GridLayout) {
                val found = grid?.javaClass?.name ?: "null"
                toastAndFinish("Yerleşim hatası: 'gridChannels' GridLayout olmalı, mevcut: $found", null)
                return
            }

            // Kolon sayısı
            val cols = safeInteger(R.integer.grid_columns_tv, fallback = 4)
            // renderGrid reads the same resource with the same fallback of 4, so column count and
            // cell width stay in step.
            grid.columnCount = cols
            grid.useDefaultMargins = false
            grid.clipToPadding = false
            // This padding is subtracted again in renderGrid when it works out the cell width.
            grid.setPadding(12.dp(), 12.dp(), 12.dp(), 12.dp())
            grid.isFocusable = true
            // The grid keeps focus only when no tile can take it.
            grid.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

            // Arama (varsa ID 'searchEdit' olmalı)
            binding.searchEdit?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    try {
                        searchQuery = s?.toString().orEmpty()
                        // Posting moves the full grid rebuild out of the text-change callback;
                        // every keystroke triggers one rebuild.
                        grid.post { filterAndRender() }
                    } catch (t: Throwable) {
                        toastAndFinish("Arama metni işlenemedi", t)
                    }
                }
            })

            // Alt barla geçiş
            findViewById<BottomNavigationView?>(R.id.bottomBar)?.let { bar ->
                bar.selectedItemId = R.id.nav_tv
                // Home opens MainActivity without a transition and finishes this activity so the
                // two screens don't pile up; unknown items return false, so the selection stays on
                // TV.
                bar.setOnItemSelectedListener {
                    when (it.itemId) {
                        R.id.nav_tv -> true
                        R.id.nav_home -> {
                            startActivity(Intent(this, MainActivity::class.java))
                            overridePendingTransition(0, 0)
                            finish()
                            true
                        }

                        else -> false
                    }
                }
            }

            // NavigationRail varsa aynı geçiş
            findViewById<NavigationRailView?>(R.id.navRail)?.let { rail ->
                rail.selectedItemId = R.id.nav_tv
                // Gives the navigation rail the same handling as the bottom bar, for layouts that
                // have a rail instead.
                rail.setOnItemSelectedListener {
                    when (it.itemId) {
                        R.id.nav_tv -> true
                        R.id.nav_home -> {
                            startActivity(Intent(this, MainActivity::class.java))
                            overridePendingTransition(0, 0)
                            finish()
                            true
                        }

                        else -> false
                    }
                }
            }


        } catch (t: Throwable) {
            toastAndFinish("onCreate sırasında hata oluştu", t)
        }
    }

    override fun onStart() {
        super.onStart()
        // Drops any earlier listener before adding a new one, so repeated starts never stack
        // registrations.
        runCatching { registration?.remove() }
        try {
            registration = null
            val db = FirebaseFirestore.getInstance()
            // A value of 0, which is also the fallback when the resource is missing, means the
            // query gets no limit.
            val limit = safeInteger(R.integer.grid_max_items_tv, fallback = 0)
            var q: Query = db.collection("channels").orderBy("order", Query.Direction.ASCENDING)
            if (limit > 0) q = q.limit(limit.toLong())
            // The listener fires once with the current result and again after each change in the
            // collection.
            registration = q.addSnapshotListener { snap, e ->
                if (e != null) {
                    Log.e(TAG, "Firestore error", e)
                    // On error, allChannels and the grid keep their last contents.
                    Toast.makeText(this, "Hata: ${e.message}", Toast.LENGTH_LONG).show(); return@addSnapshotListener
                }
                // Documents without a string "name" are skipped; a missing logo or stream becomes
                // "", which rendering and the click handler check later. A name of " News " is
                // stored as "News".
                val list = snap?.documents?.mapNotNull {
                    val name = it.getString("name")?.trim() ?: return@mapNotNull null
                    val logo = it.getString("logoUrl")?.trim().orEmpty()
                    val url = it.getString("streamUrl")?.trim().orEmpty()
                    Channel(name = name, streamUrl = url, logoUrl = logo)
                } ?: emptyList()

                // Each snapshot replaces the whole cache, so the current search is always applied
                // to the latest data.
                allChannels = list
                // Çizim post içinde
                (binding.gridChannels ?: findViewById<GridLayout>(R.id.gridChannels)).post {
                    filterAndRender()
                }
            }
        } catch (t: Throwable) {
            toastAndFinish("onStart dinleyici kurulamadı", t)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removed while the screen is not visible; the next onStart attaches again and gets the
        // full current result.
        runCatching { registration?.remove() }
        registration = null
    }

    // --- Filtreleme + Render ---
    fun filterAndRender() {
        try {
            // Case-insensitive substring match: typing " Spor" becomes "spor" and keeps "TRT
            // Spor".
            val q = searchQuery.trim().lowercase()
            val data =
                if (q.isEmpty()) allChannels else allChannels.filter { it.name.lowercase().contains(q) }
            renderGrid(data)
        } catch (t: Throwable) {
            toastAndFinish("Filtreleme sırasında hata oluştu", t)
        }
    }

    // --- GRID RENDER ---
    private fun renderGrid(items: List<Channel>) {
        try {
            val grid = binding.gridChannels ?: findViewById<GridLayout>(R.id.gridChannels)
                ?: run { toastAndFinish("'gridChannels' bulunamadı", null); return }
            // The grid is rebuilt from scratch on every snapshot and every keystroke; the focused
            // tile's place is kept for the redraw.
            val focusedIndex = grid.indexOfChild(grid.focusedChild)
            // indexOfChild gives -1 when no tile holds focus; that value is kept for restoring
            // focus below.
            grid.removeAllViews()

            // HER ZAMAN TV kolonları
            val columns = safeInteger(R.integer.grid_columns_tv, fallback = 4)
            val gap = 8.dp()            // kart kenar boşluğu (px)
            val pad = 12.dp()            // iç padding (px)
            // Before the first layout pass the grid width is 0, so the screen width is used
            // instead.
            val sw = if (grid.width > 0) grid.width else resources.displayMetrics.widthPixels
            val totalPadding = grid.paddingLeft + grid.paddingRight
            // Each tile has a gap margin on both sides, so 2·gap is removed per column. At density
            // 2 on a 1920 px screen: 1920 − 48 − 16·2·4 = 1744, giving 436 px cells for 4 columns.
            val available = sw - totalPadding - (gap * 2 * columns)
            // Cells never get narrower than 80dp; on narrow screens the row grows wider than the
            // grid instead.
            val cellWidth = (available / columns).coerceAtLeast(80.dp())

            // UNDEFINED positions let GridLayout place tiles in order and wrap after columnCount,
            // one column per tile.
            val colSpec: GridLayout.Spec =
                GridLayout.spec(GridLayout.UNDEFINED, 1)
            val rowSpec: GridLayout.Spec = GridLayout.spec(GridLayout.UNDEFINED)

            for (ch in items) {
                // SQUARE layout’u çiz
                val tile = layoutInflater.inflate(R.layout.view_channel_card_square, grid, false)
                val cover = tile.findViewById<ImageView>(R.id.imgCover)
                val title = tile.findViewById<TextView>(R.id.tvName)

                // Blank names get a placeholder, which is also sent as the player title.
                val safeName = ch.name.ifBlank { "Kanalsız" }
                title?.apply {
                    text = safeName
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 11f
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setTextColor(ContextCompat.getColor(this@TvChannelsActivity, android.R.color.white))
                }

                tile.setPadding(pad, pad, pad, pad)

                // D-pad/focus
                tile.isFocusable = true
                tile.isClickable = true
                // On Android O and later FOCUSABLE_AUTO takes over, and because the tile is
                // clickable it still resolves to focusable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tile.focusable = View.FOCUSABLE_AUTO else tile.isFocusable = true

                tile.background =
                    ContextCompat.getDrawable(this, R.drawable.channel_card_tv_focus)
                tile.foreground = ContextCompat.getDrawable(this, R.drawable.ripple_white_20)

                // Kart referansı (odaklanınca kontur rengini boyamak için)
                val c = tile as? MaterialCardView ?: tile.findViewById<View?>(android.R.id.content) as? MaterialCardView
                val strokeColor = ContextCompat.getColor(this, android.R.color.holo_red_light)
                val transparent = ContextCompat.getColor(this, android.R.color.transparent)
                // A focused tile gets a 2dp red stroke, 6dp elevation and a 6% scale-up over 120
                // ms; losing focus restores 1dp, transparent, 2dp and normal size.
                tile.setOnFocusChangeListener { v, hasFocus ->
                    c?.apply {
                        strokeWidth = if (hasFocus) 2.dp() else 1.dp()
                        setStrokeColor(if (hasFocus) strokeColor else transparent)
                        cardElevation = (if (hasFocus) 6 else 2).dp().toFloat()
                    }
                    v.animate().scaleX(if (hasFocus) 1.06f else 1f).scaleY(if (hasFocus) 1.06f else 1f).setDuration(120).start()
                }

                // Logo
                val logo = ch.logoUrl.takeIf { it.isNotBlank() }

                cover?.scaleType = ImageView.ScaleType.FIT_CENTER
                if (logo != null && cover != null) {
                    try {
                        // Glide.with(tile) ties the request to the tile view, so a rebuild that
                        // removes the tile doesn't keep loading into it.
                        Glide.with(tile).load(logo).into(cover)
                    } catch (t: Throwable) {
                        Log.e(TAG, "Glide load failed ($logo)", t)
                    }
                }

                tile.setOnClickListener {
                    // The stream URL is checked only on click, so channels without one still show
                    // but only give a toast.
                    val streamUrl = ch.streamUrl.takeIf { it.isNotBlank() }
                    if (streamUrl == null) {
                        Toast.makeText(this, "Yayın adresi bulunamadı", Toast.LENGTH_SHORT)
                            .show(); return@setOnClickListener
                    }
                    val i = Intent(this, PlayerActivity::class.java).apply {
                        putExtra(PlayerActivity.EXTRA_TITLE, safeName)
                        putExtra(PlayerActivity.EXTRA_URL, streamUrl)
                    }
                    startActivity(i)
                }

                // Each tile gets its own LayoutParams: fixed cellWidth plus the gap margin used in
                // the width formula.
                val lp = GridLayout.LayoutParams(rowSpec, colSpec).apply {
                    width = cellWidth
                    setMargins(gap, gap, gap, gap)
                }
                tile.layoutParams = lp
                grid.addView(tile)
            }

            // Focus returns to the tile in the focused tile's place, else D-pad users start on the
            // first tile unless they are typing in the search box; with no tiles, focus is left
            // where it is.
            grid.post {
                // Runs after the new tiles are attached. If tile 5 had focus and the filter now
                // leaves 3 tiles, focus moves to index 2.
                if (grid.childCount > 0 && (focusedIndex >= 0 || binding.searchEdit?.hasFocus() != true))
                    grid.getChildAt(focusedIndex.coerceIn(0, grid.childCount - 1))?.requestFocus()
            }

        } catch (t: Throwable) {
            toastAndFinish("Grid çiziminde hata oluştu", t)
        }
    }

    /**
     * Rounds dp to whole pixels; at density 2.75, 12.dp() gives 33.
     */
    private fun Int.dp(): Int =
        (this * resources.displayMetrics.density).roundToInt()

    // --- yardımcılar ---
    private fun safeInteger(resId: Int, fallback: Int): Int =
        runCatching { resources.getInteger(resId) }.getOrElse { fallback }

    /**
     * Used for setup and render failures, so any such error closes the screen; safeInteger instead
     * turns a missing resource into its fallback.
     */
    private fun toastAndFinish(msg: String, t: Throwable?) {
        if (t != null) Log.e(TAG, msg, t) else Log.e(TAG, msg)
        // Adds the exception class and message on a second toast line when a throwable is given.
        val extra = t?.let { "\n${it::class.java.simpleName}: ${it.message}" } ?: ""
        Toast.makeText(this, msg + extra, Toast.LENGTH_LONG).show()
        // Delayed 300 ms through the decor view so the toast is queued before the activity
        // finishes; with no window or decor view, finish is not scheduled.
        window?.decorView?.postDelayed({ finish() }, 300)
    }

    companion object {
        private const val TAG = "TvChannelsActivity"
    }
}
