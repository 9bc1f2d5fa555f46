/*
 * Bundles several unrelated helpers, and the class id passed to each constructor picks which one
 * an instance acts as: an HTTP request builder, a tracker that posts and cancels per-token
 * timeouts, a dependency-graph sorter, an action-mode wrapper cache, a ViewModel lookup,
 * ViewPager2 page accessibility actions, a chain of nested variable scopes, a Bundle stored as
 * JSON in SharedPreferences, consent-form storage handling and an emoji metadata index. Each
 * variant reads the four shared fields under names that don't match their use, so the constructor
 * and the methods of one variant must agree on which field holds what. Mixing calls across
 * variants ends in a ClassCastException. For the consent flow, a provider variant builds a
 * class-id 13 instance, and its zzb(response) schedules the write and clear actions that
 * zzb(JSONObject, String) carries out.
 */
package okhttp3

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.SupportActionModeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.collection.internal.Lock
import androidx.constraintlayout.core.`ArrayRow$$ExternalSyntheticOutline0`
import androidx.core.internal.view.SupportMenuItem
import androidx.core.util.Pools
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.fragment.app.`Fragment$5$$ExternalSyntheticOutline0`
import androidx.lifecycle.AtomicReference
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelKt
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.room.TransactionExecutor
import androidx.room.concurrent.FileLock
import androidx.savedstate.SavedStateRegistry
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.`ViewPager2$PageAwareAccessibilityProvider$1`
import androidx.work.Data
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import com.google.android.gms.common.internal.zzae
import com.google.android.gms.common.wrappers.Wrappers
import com.google.android.gms.internal.consent_sdk.zzaq
import com.google.android.gms.internal.consent_sdk.zzbq
import com.google.android.gms.internal.consent_sdk.zzbs
import com.google.android.gms.internal.consent_sdk.zzc
import com.google.android.gms.internal.consent_sdk.zzcm
import com.google.android.gms.internal.consent_sdk.zzcn
import com.google.android.gms.internal.consent_sdk.zzcr
import com.google.android.gms.internal.consent_sdk.zzcv
import com.google.android.gms.internal.consent_sdk.zzd
import com.google.android.gms.internal.consent_sdk.zzda
import com.google.android.gms.internal.consent_sdk.zzl
import com.google.android.gms.internal.consent_sdk.zztg
import com.google.android.gms.internal.consent_sdk.zzth
import com.google.android.gms.internal.measurement.zzag
import com.google.android.gms.internal.measurement.zzah
import com.google.android.gms.internal.measurement.zzan
import com.google.android.gms.internal.measurement.zzao
import com.google.android.gms.internal.measurement.zzap
import com.google.android.gms.internal.measurement.zze
import com.google.android.gms.internal.measurement.zzj
import com.google.android.gms.internal.measurement.zzje
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.gms.internal.measurement.zzw
import com.google.android.gms.internal.measurement.zzz
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzhh
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.signin.zaa
import com.google.android.gms.tasks.zzu
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.components.`OptionalProvider$$ExternalSyntheticLambda0`
import com.kakao.adfit.ads.`xcga$$ExternalSyntheticLambda1`
import kotlinx.coroutines.JobKt
import okhttp3.internal.Util
import okhttp3.internal.`Util$$ExternalSyntheticLambda2`
import okhttp3.internal.connection.RealCall
import okhttp3.internal.http2.Huffman
import okio.`Buffer$$ExternalSyntheticBUOutline4`
import okio.Okio
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.text.CharsKt
import kotlin.jvm.internal.ClassReference

/**
 * Several unrelated implementations share this class; [`$r8$classId`] selects the variant and the
 * four untyped fields hold that variant's state.
 */
class Dispatcher : TaskExecutor, zzth, zzd {
  /**
   * Fixed at construction, and zzb() branches on it. The constructors set values such as 17 for
   * the request builder, 15 for a scope, 7 for the token tracker and 4 for the ViewModel lookup.
   */
  @JvmField val `$r8$classId`: Int
  /**
   * Holds the request method, a scope's evaluator, the ViewModel factory, the action-mode Context,
   * the page-left command or the default Bundle, depending on the variant.
   */
  @JvmField var readyAsyncCalls: Any? = null
  /**
   * Holds the header builder, a scope's bindings map, the lock object for token tracking, the
   * cached Bundle or the emoji root node, depending on the variant.
   */
  @JvmField var runningAsyncCalls: Any? = null
  /**
   * Holds the tag map, a scope's names that can't be reassigned, the token-to-runnable map, the
   * menu wrapper cache or the preference store, depending on the variant.
   */
  @JvmField var runningSyncCalls: Any? = null
  /**
   * Holds the parsed url, a scope's parent, the Handler holder, the ViewModelStore, the preference
   * key or the framework callback, depending on the variant.
   */
  @JvmField var executorServiceOrNull: Any? = null

  /**
   * Only ids 2, 5, 11, 14 and 17 get their own layout. Any other id gets three empty ArrayDeques,
   * the ready, async-running and sync-running queues that finished$okhttp reads.
   */
  constructor(classId: Int) {
    `$r8$classId` = classId
    when (classId) {
      2 -> {
        // In this layout, readyAsyncCalls maps each node to the ArrayList of nodes it depends on,
        // and dfs walks that map.
        executorServiceOrNull = Pools.SimplePool<Any?>(10)
        readyAsyncCalls = SimpleArrayMap<Any?, Any?>(0)
        runningAsyncCalls = ArrayList<Any?>()
        runningSyncCalls = HashSet<Any?>()
      }
      5 -> {
        executorServiceOrNull = ArrayMap<Any?, Any?>(0)
        readyAsyncCalls = SparseArray<Any?>()
        runningAsyncCalls = LongSparseArray<Any?>()
        runningSyncCalls = ArrayMap<Any?, Any?>(0)
      }
      11 -> {
      }
      14 -> {
        // Builds a root scope with the evaluator, then a child of that root in readyAsyncCalls. A
        // name the child declares shadows the root's binding without changing it.
        val evaluator = zzz(1)
        executorServiceOrNull = evaluator
        val rootScope = Dispatcher(null, evaluator)
        runningAsyncCalls = rootScope
        readyAsyncCalls = rootScope.zzc()
        val modules = zzj(0)
        runningSyncCalls = modules
        // Registered on the root, so lookups from the child reach it through the parent chain in
        // zzh.
        rootScope.zze("require", zzw(modules))
        (modules.zza as HashMap<Any?, Any?>).put("internal.platform", zze.zza)
        // The counter starts at 0.0 in the root scope.
        rootScope.zze("runtime.counter", zzah(0.0))
      }
      17 -> {
        // Request-builder defaults: method GET, an empty header builder and an empty tag map. The
        // url in executorServiceOrNull stays null until url() is called.
        runningSyncCalls = LinkedHashMap<Any?, Any?>()
        readyAsyncCalls = "GET"
        runningAsyncCalls = Headers.Builder(0)
      }
      else -> {
        readyAsyncCalls = ArrayDeque<Any?>()
        runningAsyncCalls = ArrayDeque<Any?>()
        runningSyncCalls = ArrayDeque<Any?>()
      }
    }
  }

  /**
   * Requires url() to have been called. With a null url it reports "url == null" and returns null.
   * The Request it builds always gets a null body.
   */
  fun build(): Request? {
    val url = executorServiceOrNull as HttpUrl?
    if (url != null) {
      val method = readyAsyncCalls as String
      val headers = (runningAsyncCalls as Headers.Builder).build()
      val tags = runningSyncCalls as LinkedHashMap<Any?, Any?>
      Util.EMPTY_BYTE_ARRAY
      // Copies the tags into an unmodifiable map, so later changes to this builder don't reach the
      // built Request. An empty tag map gives emptyMap() and skips the copy.
      val map: Map<Any?, Any?> = if (tags.isEmpty()) {
        emptyMap()
      } else {
        Collections.unmodifiableMap(LinkedHashMap(tags))
      }
      return Request(url, method, headers, null, map)
    }
    `Buffer$$ExternalSyntheticBUOutline4`.m("url == null")
    return null
  }

  /**
   * Takes the token's timeout runnable out of the map under the same lock that track uses, then
   * removes it from the Handler. A token with no entry in the map leaves nothing to cancel.
   */
  fun cancel(token: StartStopToken) {
    val runnable: Runnable?
    synchronized(runningAsyncCalls!!) {
      runnable = (runningSyncCalls as LinkedHashMap<Any?, Any?>).remove(token) as Runnable?
    }
    if (runnable != null) {
      ((executorServiceOrNull as AtomicReference).base as Handler).removeCallbacks(runnable)
    }
  }

  /** Depth-first visit that appends [node] after its dependencies; fails on cycles. */
  fun dfs(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
    // Nodes already emitted are skipped, so a shared dependency appears only once in result.
    if (result.contains(node)) {
      return
    }
    // visiting holds the nodes on the current recursion path, so reaching one of them again means
    // a cycle. Example: with A→[B] and B→[C], dfs(A) leaves result as [C, B, A].
    if (!visiting.contains(node)) {
      visiting.add(node)
      val edges = (readyAsyncCalls as SimpleArrayMap<Any?, Any?>).get(node) as ArrayList<*>?
      if (edges != null) {
        val size = edges.size
        for (i in 0 until size) {
          dfs(edges[i], result, visiting)
        }
      }
      // The node leaves visiting before it is appended, so reaching it again by another path
      // counts as already done, not as a cycle.
      visiting.remove(node)
      result.add(node)
      return
    }
    `OptionalProvider$$ExternalSyntheticLambda0`.`m$1`("This graph contains cyclic dependencies")
  }

  fun `finished$okhttp`(call: RealCall) {
    // A finishing sync call must still be in runningSyncCalls. It is removed under the instance
    // lock, and a missing call raises AssertionError.
    val syncCalls = runningSyncCalls as ArrayDeque<Any?>
    synchronized(this) {
      if (!syncCalls.remove(call)) {
        throw AssertionError("Call wasn't in-flight!")
      }
    }
    Util.EMPTY_BYTE_ARRAY
    val executableCalls = ArrayList<Any?>()
    synchronized(this) {
      val iterator = (readyAsyncCalls as ArrayDeque<Any?>).iterator()
      if (iterator.hasNext()) {
        if (iterator.next() != null) {
          throw ClassCastException()
        }
        if ((runningAsyncCalls as ArrayDeque<*>).size < 64) {
          throw NullPointerException()
        }
      }
      synchronized(this) {
        (runningAsyncCalls as ArrayDeque<*>).size
        (this.runningSyncCalls as ArrayDeque<*>).size
      }
    }
    if (executableCalls.size > 0) {
      if (executableCalls[0] == null) {
        synchronized(this) {
          // Creates the executor lazily under the lock: no core threads, no upper bound, 60 s
          // keep-alive and a SynchronousQueue. Each task is handed straight to an idle thread or a
          // new one.
          if ((executorServiceOrNull as ThreadPoolExecutor?) == null) {
            val unit = TimeUnit.SECONDS
            val queue = SynchronousQueue<Runnable>()
            val name = Util.okHttpName + " Dispatcher"
            val threadFactory = `Util$$ExternalSyntheticLambda2`(name, false)
            executorServiceOrNull = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
          }
        }
        throw NullPointerException()
      }
      `OptionalProvider$$ExternalSyntheticLambda0`.`m$1`()
    }
  }

  /**
   * Matches wrappers by identity, so one framework ActionMode always gets the same wrapper across
   * callbacks. A new mode gets a wrapper appended, and nothing here removes entries.
   */
  fun getActionModeWrapper(mode: ActionMode): SupportActionModeWrapper {
    val wrappers = runningAsyncCalls as ArrayList<SupportActionModeWrapper?>
    val size = wrappers.size
    for (i in 0 until size) {
      val wrapper = wrappers[i]
      if (wrapper != null && wrapper.mWrappedObject === mode) {
        return wrapper
      }
    }
    val wrapper = SupportActionModeWrapper(readyAsyncCalls as Context, mode)
    wrappers.add(wrapper)
    return wrapper
  }

  /**
   * Runs under the Lock. If the stored model is an instance of modelClass, it is returned, and a
   * saved-state handle is attached first when the factory is a SavedStateViewModelFactory with a
   * lifecycle. Otherwise a new model is created and stored. A missing key gives a null model,
   * which fails isInstance and goes to creation.
   */
  fun `getViewModel$lifecycle_viewmodel`(modelClass: ClassReference, key: String): ViewModel {
    return synchronized(runningSyncCalls as Lock) {
      val store = executorServiceOrNull as ViewModelStore
      var model = (store.map as MutableMap<String, ViewModel>).get(key) as ViewModel?
      if (modelClass.isInstance(model)) {
        val factory = readyAsyncCalls as ViewModelProvider.Factory?
        if (factory is SavedStateViewModelFactory) {
          val lifecycle: Lifecycle? = factory.lifecycle
          if (lifecycle != null) {
            val savedStateRegistry: SavedStateRegistry = factory.savedStateRegistry!!
            ViewModelKt.attachHandleIfNeeded(model!!, savedStateRegistry, lifecycle)
          }
        }
      } else {
        // Copies the default extras and adds the key, so the factory can tell which key the model
        // is created for.
        val extras = MutableCreationExtras(runningAsyncCalls as CreationExtras)
        extras.extras.put(ViewModelKt.VIEW_MODEL_KEY, key)
        val factory = readyAsyncCalls as ViewModelProvider.Factory
        // Tries the newest create overload first. When the factory lacks it, AbstractMethodError
        // falls back to the Class-based signature with extras, then to the one without extras.
        model = try {
          factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
          try {
            factory.create(modelClass.jClass as Class<ViewModel>, extras)
          } catch (e1: AbstractMethodError) {
            factory.create(modelClass.jClass as Class<ViewModel>)
          }
        }
        val currentStore = executorServiceOrNull as ViewModelStore
        // A model of another class stored under the same key is replaced here and then cleared.
        val previous = (currentStore.map as MutableMap<String, ViewModel>).put(key, model!!) as ViewModel?
        if (previous != null) {
          previous.`clear$lifecycle_viewmodel`()
        }
      }
      model!!
    }
  }

  /**
   * Checks the name and value, then replaces every existing value for the name instead of
   * appending. Example: after two Accept entries, header("Accept", "a") leaves only Accept: a.
   */
  fun header(name: String, value: String) {
    val headers = runningAsyncCalls as Headers.Builder
    zaa.checkName(name)
    zaa.checkValue(value, name)
    headers.removeAll(name)
    headers.`addLenient$okhttp`(name, value)
  }

  /**
   * An empty name is rejected. POST, PUT, PATCH, PROPPATCH and REPORT are rejected because they
   * must have a body. Any other name, including an unknown one, is stored as given.
   */
  fun method(method: String, body: Data.Companion?) {
    if (method.length > 0) {
      if (method != "POST" && method != "PUT" && method != "PATCH" &&
          method != "PROPPATCH" && method != "REPORT") {
        this.readyAsyncCalls = method
        return
      }
      `OptionalProvider$$ExternalSyntheticLambda0`.`m$1`(
          `Fragment$5$$ExternalSyntheticOutline0`.`m$1`("method ", method, " must have a request body.") as Any)
      return
    }
    `OptionalProvider$$ExternalSyntheticLambda0`.`m$3`("method.isEmpty() == true")
  }

  /**
   * Passes the support wrappers, which have the framework ActionMode and MenuItem types the
   * callback expects, instead of the raw objects.
   */
  fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
    return (executorServiceOrNull as android.view.ActionMode.Callback)
        .onActionItemClicked(getActionModeWrapper(mode),
            MenuItemWrapperICS(readyAsyncCalls as Context, item as SupportMenuItem))
  }

  /**
   * Caches menu wrappers per menu in runningSyncCalls, so repeated calls for the same menu reuse
   * one wrapper.
   */
  fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
    val callback = executorServiceOrNull as android.view.ActionMode.Callback
    val actionModeWrapper = getActionModeWrapper(mode)
    val menus = runningSyncCalls as SimpleArrayMap<Any?, Any?>
    var wrappedMenu = menus.get(menu) as Menu?
    if (wrappedMenu == null) {
      wrappedMenu = MenuWrapperICS(readyAsyncCalls as Context, menu as MenuBuilder)
      menus.put(menu, wrappedMenu)
    }
    return callback.onCreateActionMode(actionModeWrapper, wrappedMenu)
  }

  /**
   * Posts the token's timeout runnable to the Handler with a 5400000 ms delay and records it under
   * the shared lock, so cancel can find it and remove it.
   */
  fun track(token: StartStopToken) {
    val runnable = `xcga$$ExternalSyntheticLambda1`(6, this, token)
    synchronized(runningAsyncCalls!!) {
      (runningSyncCalls as LinkedHashMap<Any?, Any?>).put(token, runnable)
    }
    ((executorServiceOrNull as AtomicReference).base as Handler).postDelayed(runnable, 5400000L)
  }

  /**
   * Removes all four page actions first, then adds back only those that lead to an existing page,
   * so an old action doesn't survive a change of item, adapter or input setting. Horizontal pagers
   * use right for next and left for previous, swapped when the RecyclerView runs right to left.
   * Vertical pagers use down and up.
   */
  fun updatePageAccessibilityActions() {
    val previousPageCommand = readyAsyncCalls as `ViewPager2$PageAwareAccessibilityProvider$1`
    val nextPageCommand = executorServiceOrNull as `ViewPager2$PageAwareAccessibilityProvider$1`
    val viewPager = runningSyncCalls as ViewPager2
    var previousActionId = android.R.id.accessibilityActionPageLeft
    ViewCompat.removeActionWithId(viewPager, android.R.id.accessibilityActionPageLeft)
    var isRtl = false
    ViewCompat.notifyViewAccessibilityStateChangedIfNeeded(viewPager, 0)
    ViewCompat.removeActionWithId(viewPager, android.R.id.accessibilityActionPageRight)
    ViewCompat.notifyViewAccessibilityStateChangedIfNeeded(viewPager, 0)
    ViewCompat.removeActionWithId(viewPager, android.R.id.accessibilityActionPageUp)
    ViewCompat.notifyViewAccessibilityStateChangedIfNeeded(viewPager, 0)
    ViewCompat.removeActionWithId(viewPager, android.R.id.accessibilityActionPageDown)
    ViewCompat.notifyViewAccessibilityStateChangedIfNeeded(viewPager, 0)
    if (viewPager.adapter != null) {
      val itemCount = viewPager.adapter!!.itemCount
      // No actions are added when there are no items or user input is turned off, so the removals
      // above leave the pager with none.
      if (itemCount != 0 && viewPager.mUserInputEnabled) {
        if (viewPager.orientation == 0) {
          // A layout direction of 1 is right to left, so next becomes page-left and previous
          // becomes page-right.
          if (viewPager.mLayoutManager.mRecyclerView.layoutDirection == 1) {
            isRtl = true
          }
          val nextActionId = if (isRtl) android.R.id.accessibilityActionPageLeft
              else android.R.id.accessibilityActionPageRight
          if (isRtl) {
            previousActionId = android.R.id.accessibilityActionPageRight
          }
          // Example: with 3 items at item 0, only next is added. At item 2, only previous is
          // added. At item 1, both are added.
          if (viewPager.mCurrentItem < itemCount - 1) {
            ViewCompat.replaceAccessibilityAction(viewPager,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(nextActionId, null as String?),
                nextPageCommand)
          }
          if (viewPager.mCurrentItem > 0) {
            ViewCompat.replaceAccessibilityAction(viewPager,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(previousActionId, null as String?),
                previousPageCommand)
            return
          }
        } else {
          if (viewPager.mCurrentItem < itemCount - 1) {
            ViewCompat.replaceAccessibilityAction(viewPager,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(android.R.id.accessibilityActionPageDown,
                    null as String?), nextPageCommand)
          }
          if (viewPager.mCurrentItem > 0) {
            ViewCompat.replaceAccessibilityAction(viewPager,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(android.R.id.accessibilityActionPageUp,
                    null as String?), previousPageCommand)
          }
        }
      }
    }
  }

  /**
   * Parses with no base url and stores the result for build(). A value the HttpUrl builder can't
   * parse fails there, and the stored url stays as it was.
   */
  fun url(url: String) {
    var resolvedUrl = url
    // WebSocket schemes are requested over plain HTTP(S).
    if (resolvedUrl.startsWith("ws:", ignoreCase = true)) {
      resolvedUrl = "http:" + resolvedUrl.substring(3)
    } else if (resolvedUrl.startsWith("wss:", ignoreCase = true)) {
      resolvedUrl = "https:" + resolvedUrl.substring(4)
    }
    val builder = HttpUrl.Builder(0)
    builder.`parse$okhttp`(null, resolvedUrl)
    executorServiceOrNull = builder.build()
  }

  /** Loads the bundle persisted as JSON under the preference key, falling back to the default. */
  fun zza_3(): Bundle {
    val store = runningSyncCalls as zzhh
    // The Bundle is loaded only once. Later calls return copies of the cached one.
    if ((runningAsyncCalls as Bundle?) == null) {
      val key = executorServiceOrNull as String
      val preferences = store.zzd()
      val service = store.mShimmer as zzic
      // A missing key leaves the cache null, so the default set by the constructor is used.
      val json = preferences.getString(key, null)
      if (json != null) {
        try {
          val bundle = Bundle()
          val array = JSONArray(json)
          var i = 0
          // Example: [{"n":"a","t":"l","v":"5"}] gives a Bundle with a = 5L.
          while (i < array.length()) {
            // A bad entry is logged and dropped, and the other entries are kept. A malformed
            // top-level array is caught below, and then nothing is loaded.
            try {
              val item = array.getJSONObject(i)
              val name = item.getString("n")
              val type = item.getString("t")
              when (type) {
                "d" -> bundle.putDouble(name, item.getString("v").toDouble())
                "l" -> bundle.putLong(name, item.getString("v").toLong())
                "s" -> bundle.putString(name, item.getString("v"))
                "ia" -> {
                  zzqp.zza()
                  // Int and long arrays are restored only when this feature check passes.
                  // Otherwise those entries are skipped without a log.
                  if (service.zzf.zzp(null, zzfy.zzaQ)) {
                    val values = JSONArray(item.getString("v"))
                    val length = values.length()
                    val ints = IntArray(length)
                    for (j in 0 until length) {
                      ints[j] = values.optInt(j)
                    }
                    bundle.putIntArray(name, ints)
                  }
                }
                "la" -> {
                  zzqp.zza()
                  if (service.zzf.zzp(null, zzfy.zzaQ)) {
                    val values = JSONArray(item.getString("v"))
                    val length = values.length()
                    val longs = LongArray(length)
                    for (j in 0 until length) {
                      longs[j] = values.optLong(j)
                    }
                    bundle.putLongArray(name, longs)
                  }
                }
                else -> {
                  val logger = service.zzh
                  zzic.zzP(logger)
                  logger.zzd.zzb(type, "Unrecognized persisted bundle type. Type")
                }
              }
            } catch (e: JSONException) {
              val logger = service.zzh
              zzic.zzP(logger)
              logger.zzd.zza("Error reading value from SharedPreferences. Value dropped")
            } catch (e: NumberFormatException) {
              val logger = service.zzh
              zzic.zzP(logger)
              logger.zzd.zza("Error reading value from SharedPreferences. Value dropped")
            }
            i++
          }
          this.runningAsyncCalls = bundle
        } catch (e: JSONException) {
          val logger = service.zzh
          zzic.zzP(logger)
          logger.zzd.zza("Error loading bundle from SharedPreferences. Values will be lost")
        }
      }
      // The fallback also covers JSON that failed to parse, so the cache is never left null when a
      // default exists.
      if ((this.runningAsyncCalls as Bundle?) == null) {
        this.runningAsyncCalls = readyAsyncCalls as Bundle?
      }
    }
    val bundle = this.runningAsyncCalls as Bundle?
    zzae.checkNotNull(bundle)
    // Returns a copy, so callers can't change the cached Bundle.
    return Bundle(bundle)
  }

  /** Handles the "write" and "clear" storage actions sent by the consent form. */
  override fun zzb(args: JSONObject, action: String): Boolean {
    val storage = readyAsyncCalls as zzaq
    val application = executorServiceOrNull as Application
    // Returns false only for an unknown action name. Both handled actions return true, even when
    // nothing could be written.
    when (action) {
      "write" -> {
        val writer = zzcv(application)
        val keys = args.keys()
        val editors = writer.zzd as HashMap<String, SharedPreferences.Editor>
        val consentValues = writer.zzb as HashMap<String, Any?>
        while (keys.hasNext()) {
          val key = keys.next()
          val value = args.opt(key)
          Log.d("UserMessagingPlatform", "Writing to storage: [" + key + "] " + value)
          val context = writer.zzc
          // zzda.zza maps a key to a preferences file name and a preference key. A key it can't
          // map is logged as a failed write.
          val location = zzda.zza(context, key)
          if (location != null) {
            val prefKey = location.zzb as String
            val fileName = location.zza as String
            // Uses one editor per preferences file, and all of them are committed after the loop,
            // so each file is written once.
            if (!editors.containsKey(fileName)) {
              editors.put(fileName, context.getSharedPreferences(fileName, 0).edit())
            }
            val editor = editors.get(fileName) as SharedPreferences.Editor
            if (value is Int) {
              editor.putInt(prefKey, value)
              // Only int values whose preference key is in zzcv.zza are gathered for the Firebase
              // consent sync below.
              if (zzcv.zza.contains(prefKey)) {
                consentValues.put(prefKey, value)
              }
              // storage.zzd collects the keys written so far, which are saved as written_values
              // after the loop.
              storage.zzd.add(key)
              continue
            }
            if (value is Long) {
              editor.putLong(prefKey, value)
              storage.zzd.add(key)
              continue
            }
            if (value is Double) {
              // SharedPreferences has no double type, so doubles are narrowed to float.
              editor.putFloat(prefKey, value.toFloat())
              storage.zzd.add(key)
              continue
            }
            if (value is Float) {
              editor.putFloat(prefKey, value)
              storage.zzd.add(key)
              continue
            }
            if (value is Boolean) {
              editor.putBoolean(prefKey, value)
              storage.zzd.add(key)
              continue
            }
            if (value is String) {
              editor.putString(prefKey, value)
              storage.zzd.add(key)
              continue
            }
          }
          // Reached for unmapped keys and for any value type outside the six handled, such as a
          // JSONArray or JSONObject.
          Log.d("UserMessagingPlatform", "Failed writing key: " + key)
        }
        storage.zzc.edit().putStringSet("written_values", storage.zzd).commit()
        for (editor in editors.values) {
          editor.commit()
        }
        // The Firebase sync runs only when more than one consent value was gathered.
        if (consentValues.size > 1) {
          val consentSync = runningAsyncCalls as zzl
          val firebase = consentSync.zza
          val availableRef = firebase.zzg
          val metadataRef = firebase.zzf
          val consentTypeValueOfRef = firebase.zze
          val consentStatusValueOfRef = firebase.zzd
          val setConsentRef = firebase.zzc
          val analyticsRef = firebase.zzb
          val firebaseAvailable: Boolean
          // Availability is checked once and cached in availableRef. A missing context also caches
          // false.
          if (availableRef.get() != null) {
            firebaseAvailable = availableRef.get() as Boolean
          } else {
            val context = firebase.zza
            if (context != null) {
              // Firebase Analytics is an optional dependency, so it is reached via reflection.
              firebaseAvailable = try {
                analyticsRef.set(FirebaseAnalytics::class.java.getDeclaredMethod("getInstance", Context::class.java)
                    .invoke(null, context))
                setConsentRef.set(FirebaseAnalytics::class.java.getDeclaredMethod("setConsent", Map::class.java))
                val statusValueOf = ConsentStatus::class.java.getDeclaredMethod("valueOf", String::class.java)
                val typeValueOf = ConsentType::class.java.getDeclaredMethod("valueOf", String::class.java)
                consentStatusValueOfRef.set(statusValueOf)
                consentTypeValueOfRef.set(typeValueOf)
                availableRef.set(true)
                true
              } catch (e: Exception) {
                Log.w("UserMessagingPlatform", "No Firebase class found. ", e)
                availableRef.set(false)
                false
              }
            } else {
              availableRef.set(false)
              firebaseAvailable = false
            }
          }
          if (firebaseAvailable) {
            val appContext = consentSync.zzb
            // The manifest metadata is fetched only while metadataRef is empty. A failure leaves
            // it empty, so a later write tries again.
            if (metadataRef.get() == null) {
              try {
                metadataRef.set(Wrappers.packageManager(appContext)
                    .getApplicationInfo(128, appContext.packageName).metaData)
              } catch (e: PackageManager.NameNotFoundException) {
                Log.w("UserMessagingPlatform", "Failed to get metadata. ", e)
              } catch (e: NullPointerException) {
                Log.w("UserMessagingPlatform", "Failed to get metadata. ", e)
              }
            }
            // gdprApplies is read only for the eu_consent_policy default below. The key itself is
            // never sent to Firebase.
            val gdprApplies = consentValues.get("IABTCF_gdprApplies") as Int?
            val consents = HashMap<String, String>()
            for (key in consentValues.keys) {
              if (key != "IABTCF_gdprApplies") {
                val metadataKey: String
                val consentType: String
                when (key) {
                  "UMP_CoMoAdPersonalizationPurposeConsentStatus" -> {
                    metadataKey = "google_analytics_default_allow_ad_personalization_signals"
                    consentType = "AD_PERSONALIZATION"
                  }
                  "UMP_CoMoAnalyticsStoragePurposeConsentStatus" -> {
                    metadataKey = "google_analytics_default_allow_analytics_storage"
                    consentType = "ANALYTICS_STORAGE"
                  }
                  "UMP_CoMoAdStoragePurposeConsentStatus" -> {
                    metadataKey = "google_analytics_default_allow_ad_storage"
                    consentType = "AD_STORAGE"
                  }
                  "UMP_CoMoAdUserDataPurposeConsentStatus" -> {
                    metadataKey = "google_analytics_default_allow_ad_user_data"
                    consentType = "AD_USER_DATA"
                  }
                  else -> continue
                }
                val status = consentValues.get(key) as Int
                // -1 is skipped. 1 grants, 2 denies, 4 adds nothing, 5 takes the manifest default,
                // and any other value is logged.
                if (status != -1) {
                  var decision = "GRANTED"
                  when (status) {
                    1 -> consents.put(consentType, "GRANTED")
                    2 -> consents.put(consentType, "DENIED")
                    4 -> {
                    }
                    5 -> {
                      // Fall back to the default declared in the app's manifest metadata.
                      val defaultValue: Any?
                      if (metadataRef.get() != null) {
                        val raw = (metadataRef.get() as Bundle).get(metadataKey)
                        defaultValue = if (raw != null) {
                          if (raw is Boolean) {
                            raw
                          } else if (raw is String) {
                            raw
                          } else {
                            null
                          }
                        } else {
                          null
                        }
                      } else {
                        defaultValue = null
                      }
                      // A Boolean default of false denies and true grants. The string
                      // eu_consent_policy applies only to ad personalization and ad user data: it
                      // denies when gdprApplies is 1 and grants otherwise. Example: with that
                      // policy and gdprApplies 0, AD_USER_DATA is GRANTED.
                      if (defaultValue == null) {
                        Log.w("UserMessagingPlatform", "No default metadata")
                      } else if (defaultValue is Boolean) {
                        if (!defaultValue) {
                          decision = "DENIED"
                        }
                        consents.put(consentType, decision)
                      } else if (defaultValue is String && defaultValue == "eu_consent_policy" &&
                          (consentType == "AD_PERSONALIZATION" || consentType == "AD_USER_DATA") &&
                          gdprApplies != null) {
                        if (gdprApplies == 1) {
                          decision = "DENIED"
                        }
                        consents.put(consentType, decision)
                      } else {
                        Log.w("UserMessagingPlatform", "Failed to get the default eu_consent_policy value.")
                      }
                    }
                    else -> Log.w("UserMessagingPlatform", "Invalid CoMo consent status: " + status)
                  }
                }
              }
            }
            Log.d("UserMessagingPlatform", "Update Firebase: " + consents.toString())
            // The cached valueOf methods turn type and status names into the Firebase enums. A
            // name that fails to convert drops only its own entry.
            val firebaseConsents = HashMap<Any?, Any?>()
            val iterator = consents.keys.iterator()
            while (iterator.hasNext()) {
              val typeName = iterator.next()
              try {
                val type = (consentTypeValueOfRef.get() as Method).invoke(null, typeName) as Enum<*>
                val statusValueOf = consentStatusValueOfRef.get() as Method
                firebaseConsents.put(type, statusValueOf.invoke(null, consents.get(typeName)) as Enum<*>)
              } catch (e: Exception) {
                Log.w("UserMessagingPlatform", "Failed to invoke the Firebase static method.", e)
              }
            }
            // setConsent is called once with all the converted entries, and not at all when none
            // converted.
            if (setConsentRef.get() != null && !firebaseConsents.isEmpty()) {
              try {
                (setConsentRef.get() as Method).invoke(analyticsRef.get(), firebaseConsents)
              } catch (e: Exception) {
                Log.w("UserMessagingPlatform", "Failed to invoke Firebase method. ", e)
              }
            }
          }
          // Empties the gathered consent values once they have been sent.
          consentValues.clear()
          return true
        }
        return true
      }
      "clear" -> {
        // An empty key is logged and skipped, and duplicate keys collapse in the HashSet. A
        // missing or empty keys array is logged and still returns true.
        val keysArray = args.optJSONArray("keys")
        if (keysArray != null && keysArray.length() != 0) {
          val keys = HashSet<String>()
          val length = keysArray.length()
          for (i in 0 until length) {
            val key = keysArray.optString(i)
            if (TextUtils.isEmpty(key)) {
              Log.d("UserMessagingPlatform", "Action[clear]: empty key at index: " + i)
            } else {
              keys.add(key)
            }
          }
          val writer = zzcv(application)
          val editors = writer.zzd as HashMap<String, SharedPreferences.Editor>
          val iterator = keys.iterator()
          while (iterator.hasNext()) {
            val key = iterator.next()
            val location = zzda.zza(application, key)
            if (location == null) {
              Log.d("UserMessagingPlatform", "clearKeys: unable to process key: " + key)
              continue
            }
            // Keys are grouped by file, as in write, so each file gets one editor and one commit.
            val fileName = location.zza as String
            if (!editors.containsKey(fileName)) {
              editors.put(fileName, writer.zzc.getSharedPreferences(fileName, 0).edit())
            }
            (editors.get(fileName) as SharedPreferences.Editor).remove(location.zzb as String)
          }
          for (editor in editors.values) {
            editor.commit()
          }
          return true
        }
        Log.d("UserMessagingPlatform", "Action[clear]: wrong args." + args.toString())
        return true
      }
      else -> return false
    }
  }

  /**
   * The new scope has this one as its parent and shares the same evaluator.
   */
  fun zzc(): Dispatcher {
    return Dispatcher(this, readyAsyncCalls as zzz)
  }

  /**
   * Looks in this scope, then in each ancestor. Returns true if any level binds the name.
   */
  fun zzd(name: String): Boolean {
    if ((runningAsyncCalls as HashMap<*, *>).containsKey(name)) {
      return true
    }
    val parent = executorServiceOrNull as Dispatcher?
    if (parent != null) {
      return parent.zzd(name)
    }
    return false
  }

  /**
   * Assigns a value. If the name isn't bound here but an ancestor binds it, the ancestor's binding
   * is updated; otherwise it is set here. A name in this scope's runningSyncCalls is left
   * unchanged, and null removes the binding. Example: root binds x and the child assigns x, so the
   * root's x changes and the child gets no entry.
   */
  fun zze(name: String, value: zzao?) {
    val values = runningAsyncCalls as HashMap<String, zzao>
    if (!values.containsKey(name)) {
      val parent = executorServiceOrNull as Dispatcher?
      if (parent != null && parent.zzd(name)) {
        parent.zze(name, value)
        return
      }
    }
    if ((runningSyncCalls as HashMap<*, *>).containsKey(name)) {
      return
    }
    if (value == null) {
      values.remove(name)
      return
    }
    values.put(name, value)
  }

  /**
   * Declares the name in this scope only, shadowing any ancestor binding. It follows the same
   * rules as zze for protected names and for null.
   */
  fun zzf(name: String, value: zzao?) {
    if ((runningSyncCalls as HashMap<*, *>).containsKey(name)) {
      return
    }
    val values = runningAsyncCalls as HashMap<String, zzao>
    if (value == null) {
      values.remove(name)
      return
    }
    values.put(name, value)
  }

  /**
   * Resolves the innermost binding first, then walks the parents. An undefined name reports
   * "<name> is not defined" and returns null.
   */
  fun zzh(name: String): zzao? {
    val values = runningAsyncCalls as HashMap<String, zzao>
    if (values.containsKey(name)) {
      return values.get(name) as zzao?
    }
    val parent = executorServiceOrNull as Dispatcher?
    if (parent != null) {
      return parent.zzh(name)
    }
    `OptionalProvider$$ExternalSyntheticLambda0`.`m$3`(`ArrayRow$$ExternalSyntheticOutline0`.m(name, " is not defined"))
    return null
  }

  /**
   * Fills the four fields by position. zza_4 uses it to build the consent-response variant.
   */
  constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, classId: Int) {
    `$r8$classId` = classId
    executorServiceOrNull = first
    readyAsyncCalls = second
    runningAsyncCalls = third
    runningSyncCalls = fourth
  }

  /**
   * Sets only the class id, so all four fields stay null.
   */
  constructor(ignored: Boolean) {
    `$r8$classId` = 17
  }

  /**
   * The key must not be empty. The default is an empty Bundle, and the cache starts null, so zza_3
   * reads the preferences on its first call.
   */
  constructor(store: zzhh, key: String) {
    `$r8$classId` = 16
    this.runningSyncCalls = store
    zzae.checkNotEmpty(key)
    this.executorServiceOrNull = key
    readyAsyncCalls = Bundle()
  }

  /**
   * runningAsyncCalls holds the bindings and runningSyncCalls the names that zze and zzf won't
   * change. A null parent makes this scope a root.
   */
  constructor(parent: Dispatcher?, evaluator: zzz) {
    `$r8$classId` = 15
    runningAsyncCalls = HashMap<String, zzao>()
    runningSyncCalls = HashMap<String, Any?>()
    this.executorServiceOrNull = parent
    this.readyAsyncCalls = evaluator
  }

  /**
   * The Lock(8) created here is what getViewModel synchronizes on.
   */
  constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultExtras: CreationExtras) {
    `$r8$classId` = 4
    this.executorServiceOrNull = store
    this.readyAsyncCalls = factory
    this.runningAsyncCalls = defaultExtras
    runningSyncCalls = Lock(8)
  }

  /**
   * runningAsyncCalls gets a plain Any used only as the lock for the token map.
   */
  constructor(handlerHolder: AtomicReference, fileLock: FileLock) {
    `$r8$classId` = 7
    this.executorServiceOrNull = handlerHolder
    this.readyAsyncCalls = fileLock
    runningAsyncCalls = Any()
    runningSyncCalls = LinkedHashMap<Any?, Any?>()
  }

  /**
   * Wraps the service in a TransactionExecutor and also keeps a coroutine dispatcher made from it.
   * A Handler on the main looper is stored too, and zza() returns the zzu built here.
   */
  constructor(service: ExecutorService) {
    `$r8$classId` = 8
    runningAsyncCalls = Handler(Looper.getMainLooper())
    runningSyncCalls = zzu(1, this)
    val executor = TransactionExecutor(service, 1)
    executorServiceOrNull = executor
    readyAsyncCalls = JobKt.from(executor)
  }

  /**
   * For each metadata item, writes its id as UTF-16 chars at index*2 in a char array and inserts
   * the item into the Node tree rooted at runningAsyncCalls, keyed by its codepoints.
   */
  constructor(typeface: Typeface, metadataList: MetadataList) {
    `$r8$classId` = 3
    this.runningSyncCalls = typeface
    this.executorServiceOrNull = metadataList
    this.runningAsyncCalls = MetadataRepo.Node(1024)
    // Flatbuffer vector read: the field offset plus bb_pos gives the slot, the int there is the
    // relative offset to the vector, and the vector's first int is its length. An absent field
    // gives 0.
    val listOffset = metadataList.__offset(6)
    val listLength: Int
    if (listOffset != 0) {
      val position = listOffset + metadataList.bb_pos
      val vectorStart = (metadataList.bb as ByteBuffer).getInt(position) + position
      listLength = (metadataList.bb as ByteBuffer).getInt(vectorStart)
    } else {
      listLength = 0
    }
    // Two chars per item, enough for any codepoint, including one that needs a surrogate pair.
    readyAsyncCalls = CharArray(listLength * 2)
    val countOffset = metadataList.__offset(6)
    val count: Int
    if (countOffset != 0) {
      val position = countOffset + metadataList.bb_pos
      val vectorStart = (metadataList.bb as ByteBuffer).getInt(position) + position
      count = (metadataList.bb as ByteBuffer).getInt(vectorStart)
    } else {
      count = 0
    }
    for (index in 0 until count) {
      val rasterizer = TypefaceEmojiRasterizer(this, index)
      val metadataItem = rasterizer.metadataItem
      val idOffset = metadataItem.__offset(4)
      // Character.toChars writes one or two chars. For a single-char id, the second slot stays 0.
      Character.toChars(if (idOffset != 0) (metadataItem.bb as ByteBuffer).getInt(idOffset + metadataItem.bb_pos) else 0,
          readyAsyncCalls as CharArray, index * 2)
      val lengthItem = rasterizer.metadataItem
      val lengthOffset = lengthItem.__offset(16)
      val codepointsLength: Int
      if (lengthOffset != 0) {
        val position = lengthOffset + lengthItem.bb_pos
        val vectorStart = (lengthItem.bb as ByteBuffer).getInt(position) + position
        codepointsLength = (lengthItem.bb as ByteBuffer).getInt(vectorStart)
      } else {
        codepointsLength = 0
      }
      // An item with no codepoints fails here, before it is inserted.
      Data.Companion.checkArgument("invalid metadata codepoint length", codepointsLength > 0)
      val rootNode = this.runningAsyncCalls as MetadataRepo.Node
      val endItem = rasterizer.metadataItem
      val endOffset = endItem.__offset(16)
      val endLength: Int
      if (endOffset != 0) {
        val position = endOffset + endItem.bb_pos
        val vectorStart = (endItem.bb as ByteBuffer).getInt(position) + position
        endLength = (endItem.bb as ByteBuffer).getInt(vectorStart)
      } else {
        endLength = 0
      }
      // Inserts the item along codepoint indices 0 through length-1.
      rootNode.put(rasterizer, 0, endLength - 1)
    }
  }

  /**
   * The wrapper list and the menu map start empty and fill as action-mode callbacks arrive.
   */
  constructor(context: Context, callback: android.view.ActionMode.Callback) {
    `$r8$classId` = 1
    this.readyAsyncCalls = context
    this.executorServiceOrNull = callback
    runningAsyncCalls = ArrayList<SupportActionModeWrapper?>()
    runningSyncCalls = SimpleArrayMap<Any?, Any?>(0)
  }

  /**
   * The command built with 0 is used for next-page actions and the one built with 1 for
   * previous-page actions in updatePageAccessibilityActions.
   */
  constructor(viewPager: ViewPager2) {
    `$r8$classId` = 6
    this.runningSyncCalls = viewPager
    executorServiceOrNull = `ViewPager2$PageAwareAccessibilityProvider$1`(this, 0)
    readyAsyncCalls = `ViewPager2$PageAwareAccessibilityProvider$1`(this, 1)
  }

  /**
   * Evaluates the value in this scope through the evaluator shared by the scope chain.
   */
  fun zza(value: zzao): zzao {
    return (readyAsyncCalls as zzz).zzb(this, value)
  }

  /**
   * Runs the statements in order and returns the last result, or zzao.zzf when there are none. A
   * result of type zzap or zzan is evaluated once more in the given scope.
   */
  fun zza(scope: Dispatcher, vararg statements: zzje): zzao {
    var result: zzao = zzao.zzf
    for (statement in statements) {
      result = CharsKt.zzb(statement)
      Okio.zzl(runningAsyncCalls as Dispatcher)
      if (result is zzap || result is zzan) {
        result = (executorServiceOrNull as zzz).zzb(scope, result)
      }
    }
    return result
  }

  /**
   * Resolves each provider's zzb() and builds a class-id 13 instance with executor, handler,
   * storage and consent state in the field order that zzb(response) reads.
   */
  fun zza_4(): Dispatcher {
    val executor = (executorServiceOrNull as zztg).zzb() as com.google.android.gms.internal.consent_sdk.zze
    val dispatcher = (readyAsyncCalls as com.google.android.gms.internal.consent_sdk.zzap).zzb()
    val storage = (runningAsyncCalls as zztg).zzb() as zzaq
    val consentState = (runningSyncCalls as zztg).zzb() as zzcr
    return Dispatcher(executor, dispatcher, storage, consentState, 13)
  }

  /**
   * Returns runningSyncCalls, which the ExecutorService constructor sets.
   */
  override fun zza(): Executor {
    return runningSyncCalls as Executor
  }

  /**
   * Id 9 builds through zza_4. Any other id assembles a zzj from four values, the second resolved
   * through WorkerWrapper.Builder.
   */
  override fun zzb(): Any? {
    when (`$r8$classId`) {
      9 -> return zza_4()
      else -> {
        val storage = (executorServiceOrNull as zztg).zzb() as zzaq
        val loader = (readyAsyncCalls as WorkerWrapper.Builder).zzb()
        val formProvider = (runningAsyncCalls as zztg).zzb() as zzbq
        val consentState = (runningSyncCalls as zztg).zzb() as zzcr
        return com.google.android.gms.internal.consent_sdk.zzj(storage, loader, formProvider, consentState)
      }
    }
  }

  /** Applies a consent server response: stores its state and schedules its storage actions. */
  fun zzb(response: zzcn): Huffman.Node {
    val storage = runningAsyncCalls as zzaq
    val consentState = runningSyncCalls as zzcr
    val consentStatus = response.zzg
    // The misconfiguration flag is saved before validation, so it stays saved even when this
    // response is rejected below.
    val misconfigured = consentStatus == 8
    storage.zzc.edit().putBoolean("is_pub_misconfigured", misconfigured).commit()
    if (consentStatus == 0) {
      throw NullPointerException()
    }
    var privacyOptions = 3
    val status: Int
    // Maps status zzg: 2, 3 and 4 give 3, 5 gives 2 and 6 gives 1. 7 and 8 throw with the server
    // message, and any other value throws a generic error.
    when (consentStatus - 1) {
      1, 2, 3 -> status = 3
      4 -> status = 2
      5 -> status = 1
      6 -> throw com.google.android.gms.internal.consent_sdk.zzg(1,
          "Invalid response from server: " + (response.zzc as String?))
      7 -> throw com.google.android.gms.internal.consent_sdk.zzg(3,
          "Publisher misconfiguration: " + (response.zzc as String?))
      else -> throw com.google.android.gms.internal.consent_sdk.zzg(1, "Invalid response from server.")
    }
    val formType = response.zzh
    if (formType == 0) {
      throw NullPointerException()
    }
    // Form type 2 keeps 3 privacy options, type 3 sets 2, and any other type throws.
    if (formType - 1 != 1) {
      if (formType - 1 != 2) {
        throw com.google.android.gms.internal.consent_sdk.zzg(1, "Invalid response from server.")
      }
      privacyOptions = 2
    }
    val formUrl = response.zza as String?
    val form = if (formUrl == null) null else zzbs(response.zzb as String?, formUrl)
    val privacyOptionsUrl = response.zzf as String?
    consentState.zza.set(privacyOptionsUrl)
    val storedInfo = HashSet(response.zzd)
    storage.zzc.edit().putStringSet("stored_info", storedInfo).commit()
    // Action type 1 is skipped, 2 is write and 3 is clear, and any other type throws. Each named
    // action runs on the executor's zza, with the Dispatcher in readyAsyncCalls as its handler.
    for (storageAction in response.zze as List<zzcm>) {
      val actionType = storageAction.zzb
      if (actionType == 0) {
        throw NullPointerException()
      }
      val actionName: String? = when (actionType - 1) {
        0 -> null
        1 -> "write"
        2 -> "clear"
        else -> throw RuntimeException(null as String?, null)
      }
      if (actionName != null) {
        val executor = executorServiceOrNull as com.google.android.gms.internal.consent_sdk.zze
        val handlers = arrayOf<zzd>(readyAsyncCalls as Dispatcher)
        executor.zza.execute(zzc(actionName, storageAction.zza, handlers, 0))
      }
    }
    return Huffman.Node(status, privacyOptions, form)
  }

  /** Persists [bundle] as a JSON array of name/type/value entries under the preference key. */
  fun zzb(bundle: Bundle?) {
    val store = runningSyncCalls as zzhh
    // Stores a copy, so later changes by the caller don't touch the cached Bundle.
    val copy: Bundle = if (bundle == null) {
      Bundle()
    } else {
      Bundle(bundle)
    }
    val preferences = store.zzd()
    val service = store.mShimmer as zzic
    val editor = preferences.edit()
    val size = copy.size()
    val key = executorServiceOrNull as String
    // An empty Bundle removes the key, so zza_3 then falls back to its default.
    if (size == 0) {
      editor.remove(key)
    } else {
      val array = JSONArray()
      for (name in copy.keySet()) {
        val value = copy.get(name)
        if (value != null) {
          try {
            val item = JSONObject()
            item.put("n", name)
            zzqp.zza()
            // When the feature check passes, int and long arrays are also kept, as Arrays.toString
            // text. Example: [1, 2] is read back as a JSON array by zza_3. Otherwise only strings,
            // longs and doubles are stored.
            if (service.zzf.zzp(null, zzfy.zzaQ)) {
              if (value is String) {
                item.put("v", value.toString())
                item.put("t", "s")
              } else if (value is Long) {
                item.put("v", value.toString())
                item.put("t", "l")
              } else if (value is IntArray) {
                item.put("v", Arrays.toString(value))
                item.put("t", "ia")
              } else if (value is LongArray) {
                item.put("v", Arrays.toString(value))
                item.put("t", "la")
              } else {
                // Any other type, such as a Boolean, is logged and skipped, and the rest are kept.
                if (value !is Double) {
                  val logger = service.zzh
                  zzic.zzP(logger)
                  logger.zzd.zzb(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                  continue
                }
                item.put("v", value.toString())
                item.put("t", "d")
              }
            } else {
              item.put("v", value.toString())
              if (value is String) {
                item.put("t", "s")
              } else if (value is Long) {
                item.put("t", "l")
              } else {
                if (value !is Double) {
                  val logger = service.zzh
                  zzic.zzP(logger)
                  logger.zzd.zzb(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                  continue
                }
                item.put("t", "d")
              }
            }
            array.put(item)
          } catch (e: JSONException) {
            val logger = service.zzh
            zzic.zzP(logger)
            logger.zzd.zzb(e, "Cannot serialize bundle value to SharedPreferences")
          }
        }
      }
      // Saves all the entries as one JSON string under the key.
      editor.putString(key, array.toString())
    }
    // apply() writes the preferences in the background. The cache is updated at once, so zza_3
    // sees the new values right away.
    editor.apply()
    runningAsyncCalls = copy
  }

  /**
   * Evaluates each statement of the block in index order and stops at the first zzag result,
   * returning it. Otherwise it returns the last result, or zzao.zzf for an empty block.
   */
  fun zzb(block: com.google.android.gms.internal.measurement.zzae): zzao {
    var result: zzao = zzao.zzf
    val iterator = block.zzg()
    while (iterator.hasNext()) {
      val index = iterator.next() as Int
      result = (readyAsyncCalls as zzz).zzb(this, block.zzl(index))
      if (result is zzag) {
        break
      }
    }
    return result
  }
}
