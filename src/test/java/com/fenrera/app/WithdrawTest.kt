/*
 * Tests WithdrawActivity's submit and its history dialog. The screen is launched lazily, and
 * withdraw types an amount and taps the button. history opens the dialog by its "withdraw_history"
 * tag and waits for its view. Answers must be set before the call they serve; clearing them makes
 * later calls fail.
 */
package com.fenrera.app

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.fenrera.app.ui.wallet.WithdrawActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WithdrawTest : AppCase() {

    private val screen by lazy { launch(WithdrawActivity::class.java) }

    private fun withdraw(amount: String) {
        screen.findViewById<EditText>(R.id.etAmount).setText(amount)
        screen.findViewById<View>(R.id.btnWithdraw).performClick()
    }

    /** The History button's dialog, once shown. */
    private fun history(): View {
        screen.findViewById<View>(R.id.btnHistory).performClick()
        // The fragment is added through a transaction, so its view appears only after the main
        // looper runs.
        until { screen.supportFragmentManager.findFragmentByTag("withdraw_history")?.view != null }
        return screen.supportFragmentManager.findFragmentByTag("withdraw_history")!!.requireView()
    }

    @Test
    fun withdrawSendsTheAmountAndCloses() {
        answer("/api/withdraw", """{"balance":200.0,"currency":"INR"}""")
        withdraw("50")
        until { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // The amount is sent as a Double, so "50" goes out as "50.0".
        assertEquals("amount=50.0", sent.single().body.readUtf8())
    }

    @Test
    fun withdrawRefusesNoAmountAndStaysOnRejection() {
        withdraw("abc")
        assertEquals("Please enter an amount", toast())
        assertTrue(sent.isEmpty())
        answers["/api/withdraw"] = MockResponse().setResponseCode(400)
        // The server rejects with 400, so the screen shows a toast and stays. The count is 2
        // because of the "abc" refusal above.
        withdraw("5000")
        assertEquals("Withdraw failed", toast(2))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun historyListsWithdrawalsWithLabelsAndBadges() {
        fun w(amount: Double, account: String, bank: String, status: String) =
            """{"amount":$amount,"date":"2026-12-04","account":"$account","bank_name":"$bank","status":"$status"}"""
        // Three cases: a full bank and account, an empty bank, and an empty account.
        answer("/api/withdrawals", """{"withdrawals":[${w(500.0, "1234", "HDFC", "APPROVED")},
            ${w(12.5, "5678", "", "failed")},${w(7.0, "", "SBI", "queued")}]}""")
        val v = history()
        val rows = v.findViewById<LinearLayout>(R.id.llWdRows)
        until { rows.childCount == 3 }
        // 500.0 is expected as "- 500 INR" and 12.5 as "- 12.50 INR". An empty bank shows the
        // account alone, and an empty account shows "Account". "APPROVED" maps to Approved,
        // "failed" to Rejected and "queued" to Pending.
        assertEquals(
            listOf("- 500 INR | 2026-12-04 | HDFC • 1234 | Approved", "- 12.50 INR | 2026-12-04 | 5678 | Rejected",
                "- 7 INR | 2026-12-04 | Account | Pending"),
            (0 until 3).map { text(rows.getChildAt(it), R.id.tvWdAmount, R.id.tvWdDate, R.id.tvWdAccount, R.id.tvWdStatus) })
        assertFalse(visible(v, R.id.tvWdEmpty))
    }

    @Test
    fun historyShowsEmptyMessageForNoWithdrawalsAndOnFailure() {
        answer("/api/withdrawals", """{"withdrawals":[]}""")
        // Round 1 gets an empty list. The answers are then cleared, so round 2 gets a dropped
        // connection, and both must show the empty message.
        for (round in 1..2) {
            val v = history()
            until { visible(v, R.id.tvWdEmpty) }
            assertTrue(visible(v, R.id.tvWdEmpty))
            v.findViewById<View>(R.id.ivWdBack).performClick()
            // The wait lets the old fragment leave before the same tag is opened again.
            until { screen.supportFragmentManager.findFragmentByTag("withdraw_history") == null }
            answers.clear()
        }
    }
}
