/*
 * Tests four dialog fragments by showing each one in a bare AppCompatActivity and reading its
 * views. shown waits until the fragment has a view. clickDismisses taps a button and waits until
 * the fragment has no dialog left, which the test takes as dismissed. feeRows turns the fee table
 * into "amount:fee" strings, so the rules for picking and rounding fees are checked by value.
 */
package com.fenrera.app

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.fenrera.app.ui.team.TeamRulesDialog
import com.fenrera.app.ui.wallet.FeeRulesDialog
import com.fenrera.app.ui.whatsapp.WaCodeDialog
import com.fenrera.app.ui.whatsapp.WaCongratsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DialogsTest : AppCase() {

    private fun <T : DialogFragment> shown(d: T): T {
        // Each dialog gets a fresh activity, so tags and fragment managers never clash between
        // dialogs in one test.
        d.show(launch(AppCompatActivity::class.java).supportFragmentManager, "d")
        until { d.view != null }
        return d
    }

    private fun clickDismisses(d: DialogFragment, button: Int) {
        d.requireView().findViewById<View>(button).performClick()
        until { d.dialog == null }
        assertNull(d.dialog)
    }

    /** Each fee row as "amount:fee"; the dividers between rows are left out. */
    private fun feeRows(d: FeeRulesDialog): List<String> {
        val rows = d.requireView().findViewById<LinearLayout>(R.id.feeRows)
        // as? skips every child that is not a LinearLayout, which removes the dividers from the
        // list.
        return (0 until rows.childCount).mapNotNull { rows.getChildAt(it) as? LinearLayout }
            .map { "${(it.getChildAt(0) as TextView).text}:${(it.getChildAt(1) as TextView).text}" }
    }

    @Test
    fun feeRulesShowSummaryAndOneRowPerAmount() {
        val d = shown(FeeRulesDialog.newInstance(100.0, 50000.0, 3.0))
        // Whole numbers are expected without ".0": 100.0 shows as "100".
        assertEquals("Min 100 · Max 50000 · Fee 3%", text(d.requireView(), R.id.tvFeeSub))
        // Each fee is the amount times 3%: 150 gives 4.5, 2000 gives 60 and 50000 gives 1500. The
        // list starts at the minimum and ends at the maximum.
        assertEquals(listOf("100:3", "150:4.5", "300:9", "500:15", "2000:60", "3000:90", "5000:150", "50000:1500"), feeRows(d))
        // The 8 rows and the 7 dividers between them make 15 children.
        assertEquals(15, d.requireView().findViewById<LinearLayout>(R.id.feeRows).childCount)
        clickDismisses(d, R.id.btnFeeOk)
    }

    @Test
    fun feeRulesDropDuplicatesKeepShortListsAndRoundFees() {
        // When min equals max, a single row remains. Its fee is 123.45 × 3.333% = 4.1146, shown
        // with two places as 4.11.
        assertEquals(listOf("123.45:4.11"), feeRows(shown(FeeRulesDialog.newInstance(123.45, 123.45, 3.333))))
        // At 2.5%, 200 gives 5, 300 gives 7.5 and 400 gives 10; only three amounts fall between
        // 200 and 400.
        assertEquals(listOf("200:5", "300:7.5", "400:10"), feeRows(shown(FeeRulesDialog.newInstance(200.0, 400.0, 2.5))))
    }

    @Test
    fun teamRulesShowTextAndGotItDismisses() {
        val d = shown(TeamRulesDialog.new("Invite 3 friends"))
        assertEquals("Invite 3 friends", text(d.requireView(), R.id.tvRules))
        clickDismisses(d, R.id.btnGotIt)
    }

    @Test
    fun waCodeShowsCodeCopiesItAndCannotBeCancelled() {
        // The code is passed with surrounding spaces; the dialog is expected to show it trimmed
        // and copy it trimmed.
        val d = shown(WaCodeDialog.new(" 4821-XY "))
        val code = d.requireView().findViewById<TextView>(R.id.tvWaCodePop)
        assertEquals("4821-XY", code.text.toString())
        code.performClick()
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("4821-XY", clip.primaryClip!!.getItemAt(0).text.toString())
        d.requireDialog().onBackPressed()
        // Lets any dismissal posted by the back press run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(d.requireDialog().isShowing)
        assertFalse(d.isCancelable)
    }

    @Test
    fun waCongratsShowValuesAndGotItDismisses() {
        val d = shown(WaCongratsDialog.new(12.75, 4, 1))
        // 12.75 is expected to show with one decimal place as "12.8 INR".
        assertEquals("12.8 INR | Complete: 4 | Failed: 1",
            text(d.requireView(), R.id.tvCongratsProfit, R.id.tvCongratsComplete, R.id.tvCongratsFailed))
        clickDismisses(d, R.id.btnCongratsGotIt)
    }
}
