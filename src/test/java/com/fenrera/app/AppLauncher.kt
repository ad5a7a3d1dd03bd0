/*
 * Starts the app in its host, Robolectric, as its user would: it launches MainActivity against the
 * server that ApiClient's fenrera.api setting names (by default the stub server of stubs/ on this
 * machine), then performs the steps given in -Dsteps, each a tap on a view id ("btnReceived") or a
 * text typed into one ("etAmount=50"). After the start and after each step it prints what the
 * screen shows: each shown text, behind its view's id where it has one, and the latest toast.
 * Its name doesn't end in Test, so `mvn test` leaves it out: run it as `mvn -q test -Dtest=AppLauncher`.
 */
package com.fenrera.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var toasts = 0

    @Test
    fun start() {
        open(Robolectric.buildActivity(MainActivity::class.java))
        for (step in System.getProperty("steps", "").split(' ').filter { it.isNotEmpty() }) {
            println("> $step")
            val id = step.substringBefore('=')
            val view = root().findViewById<View>(app.resources.getIdentifier(id, "id", app.packageName))
                ?: error("no view $id on this screen")
            if ('=' in step) (view as EditText).setText(step.substringAfter('=')) else view.performClick()
            settle()
        }
    }

    private fun open(screen: ActivityController<out Activity>) {
        screens.lastOrNull()?.pause()
        screens += screen.setup()
        settle()
    }

    /** Lets the server's answers arrive, follows a screen that was started or closed, and prints. */
    private fun settle() {
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        val next = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        if (next != null) return open(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next))
        if (screens.last().get().isFinishing && screens.size > 1) {
            screens.removeAt(screens.size - 1).destroy()
            screens.last().resume()
            return settle()
        }
        println("== ${screens.last().get().javaClass.simpleName}")
        show(root())
        if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
    }

    /** The shown dialog's window, else the top screen's. */
    private fun root(): View = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        ?: screens.last().get().window.decorView

    private fun show(v: View) {
        if (!v.isShown) return
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
        if (v !is TextView) return
        val text = if (v is EditText) "${v.text} (${v.hint})" else if (v is Button) "[${v.text}]" else "${v.text}"
        println(if (v.id == View.NO_ID) "  $text" else "  ${app.resources.getResourceEntryName(v.id)}: $text")
    }
}
