// The host's part: runs the app under Robolectric (its host here) against the stub loyalty server. Starts the server,
// launches SplashActivity, follows the activities the app starts as a host would, waits while the app talks to the
// server, logs in through the login screen, and describes or draws (PNG) what is on screen. Used by StartApp and the tests.
package stubserver

import android.app.Activity
import android.content.ContentProvider
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class AppDriver {

    lateinit var server: StubServer

    /** The app's task, oldest first; the last one is the current (resumed) activity. */
    val activities = ArrayList<ActivityController<out Activity>>()

    /** Started intents that no activity of the app answers (links, image picker...), in order. */
    val externalIntents = ArrayList<Intent>()

    val current: Activity get() = activities.last().get()

    /** The first exception the app left uncaught on a background thread (a host would crash the app); idle() fails with it. */
    @Volatile private var crash: Throwable? = null
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    /** Starts a stub server on a free port and points the app at it. */
    fun startServer(): StubServer {
        server = StubServer().start()
        System.setProperty("whitelabel.base.url", server.url)
        return server
    }

    fun stop() {
        if (::server.isInitialized) server.stop()
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    /** Launches the launcher activity (or the given intent's activity) as the only one of the task. */
    fun launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)): Activity {
        // As a host does, creates the manifest's content providers (Picasso's) first: Robolectric doesn't by default.
        val application = RuntimeEnvironment.getApplication()
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> if (crash == null) crash = e }
        startActivity(intent)
        return current
    }

    private fun startActivity(intent: Intent) {
        val last = activities.lastOrNull()
        last?.pause()
        @Suppress("UNCHECKED_CAST")
        val started = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        last?.stop()
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            activities.forEach { it.destroy() }
            activities.clear()
        }
        activities.add(started)
    }

    /** Opens what the app started since the last look, and closes what finished. */
    fun followActivities() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Robolectric hands the started intents back newest first: take them all, then follow them oldest first.
        for (intent in generateSequence { application.nextStartedActivity }.toList().asReversed()) {
            val target = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (target != null && Activity::class.java.isAssignableFrom(target)) startActivity(intent) else externalIntents.add(intent)
        }
        while (activities.size > 1 && current.isFinishing) {
            activities.removeAt(activities.size - 1).pause().stop().destroy()
            activities.last().restart().resume()
        }
    }

    /** Runs the main looper for [ms] of app time while the app's background threads run as long in real time. */
    fun idle(ms: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        crash?.let { throw AssertionError("The app crashed: $it", it) }
        Thread.sleep(ms)
        followActivities()
    }

    fun waitUntil(timeoutMs: Long = 20000, what: String = "the condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        idle(0)
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out after $timeoutMs ms waiting for $what. On screen:\n${describe()}")
            idle()
        }
    }

    /** Lets the app run until the screen stays the same for [quietMs] (or [timeoutMs] passed). */
    fun settle(quietMs: Long = 1500, timeoutMs: Long = 20000) {
        val end = System.currentTimeMillis() + timeoutMs
        var screen = describe()
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() - since < quietMs && System.currentTimeMillis() < end) {
            idle()
            val now = describe()
            if (now != screen) {
                screen = now
                since = System.currentTimeMillis()
            }
        }
    }

    /** Types [email] and [password] on the login screen, presses the sign-in button and waits for MainActivity. */
    fun logIn(email: String, password: String) {
        waitUntil(what = "the login screen") { current is LoginActivity && current.findViewById<View>(R.id.fragment_signin_email) != null }
        current.findViewById<EditText>(R.id.fragment_signin_email).setText(email)
        current.findViewById<EditText>(R.id.fragment_signin_password).setText(password)
        current.findViewById<View>(R.id.fragment_signin_signin_button).performClick()
        waitUntil(what = "MainActivity after logging in as $email") { current is MainActivity }
    }

    /** The current activity's windows: its own first, then its open dialogs and popups. */
    fun windows(): List<View> {
        val decor = current.window.decorView
        return listOf(decor) + WindowManagerGlobal.getInstance().windowViews.filter {
            it !== decor && it.isShown && activityOf(it) === current
        }
    }

    private fun activityOf(view: View): Activity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    /** The NavHostFragment's current fragment, if the current activity has one. */
    fun currentFragment(): Fragment? {
        val host = (current as? FragmentActivity)?.supportFragmentManager?.fragments?.firstOrNull { it is NavHostFragment } ?: return null
        return host.childFragmentManager.primaryNavigationFragment ?: host.childFragmentManager.fragments.lastOrNull()
    }

    /** The texts shown in [root]'s tree, "id: text" (fields also with their hint, errors marked). */
    fun texts(root: View = current.window.decorView): List<String> {
        val lines = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) + ": " }.getOrDefault("") else ""
            if (view is TextInputLayout) view.error?.let { lines.add("${id}error \"$it\"") }
            if (view is TextView) {
                val hint = if (view is EditText && view.hint != null) " (${view.hint})" else ""
                if (view.text.isNotBlank() || hint.isNotEmpty()) lines.add("$id\"${view.text}\"$hint")
                view.error?.let { lines.add("${id}error \"$it\"") }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return lines
    }

    /** What is on screen: the activity, the navigation destination and fragment, the texts of each window. */
    fun describe(): String {
        if (activities.isEmpty()) return "No activity"
        val text = StringBuilder("Activity: ${current.javaClass.name}\n")
        val fragment = currentFragment()
        if (fragment != null) {
            val destination = NavHostFragment.findNavController(fragment).currentDestination
            val name = destination?.let { runCatching { current.resources.getResourceEntryName(it.id) }.getOrDefault(it.label.toString()) }
            text.append("Destination: $name (${fragment.javaClass.simpleName})\n")
        }
        windows().forEachIndexed { i, window ->
            val type = (window.layoutParams as? WindowManager.LayoutParams)?.type
            val kind = if (i == 0) "screen" else if (type == WindowManager.LayoutParams.TYPE_APPLICATION) "dialog" else "popup"
            text.append("[$kind]\n")
            texts(window).forEach { text.append("  ").append(it).append('\n') }
        }
        ShadowToast.getTextOfLatestToast()?.let { text.append("Last toast: \"$it\"\n") }
        return text.toString()
    }

    /** Draws the current activity's window with its dialogs and popups on top into a PNG (needs @GraphicsMode(NATIVE)). */
    fun savePng(file: File): File {
        val decor = current.window.decorView
        if (decor.width == 0 || decor.height == 0) {
            val metrics = current.resources.displayMetrics
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        for (window in windows().drop(1)) {
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor((params.dimAmount * 255).toInt() shl 24)
            val place = Rect()
            Gravity.apply(if (params.gravity == 0) Gravity.TOP or Gravity.START else params.gravity, window.width, window.height,
                Rect(0, 0, decor.width, decor.height), params.x, params.y, place)
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absoluteFile
    }
}
