/*
 * Tests TransactionsActivity against one canned "/api/transactions" answer, used for every
 * category. The screen is launched lazily on first use, so serve must come before the first rows()
 * or screen access. t builds one transaction with a fixed date. category reads the query of the
 * latest request, which tells which tab asked.
 */
package com.fenrera.app

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenrera.app.ui.wallet.TransactionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TransactionsTest : AppCase() {

    private fun t(remark: String, direction: String, amount: Double, status: String) =
        """{"remark":"$remark","date":"2026-12-01","direction":"$direction","amount":$amount,"status":"$status"}"""

    private val screen by lazy { launch(TransactionsActivity::class.java) }

    private fun serve(vararg txns: String) = answer("/api/transactions", """{"transactions":[${txns.joinToString(",")}]}""")

    /** The rows, once [count] are shown. */
    private fun rows(count: Int): List<View> {
        val box = screen.findViewById<LinearLayout>(R.id.txnBox)
        // Waits for exactly count rows. If that never happens, the wait ends after 5 s and the
        // checks below fail.
        until { box.childCount == count }
        return (0 until box.childCount).map { box.getChildAt(it) }
    }

    private fun category() = sent.last().requestUrl.queryParameter("category")

    private val credit = t("WA task reward", "credit", 50.0, "approved")

    @Test
    fun defaultTabListsEachTransaction() {
        serve(credit, t("Withdrawal", "debit", 12.5, "FAILED"))
        val rows = rows(2)
        assertEquals("all", category())
        val ids = intArrayOf(R.id.tvTxnTitle, R.id.tvTxnDate, R.id.tvTxnAmount, R.id.tvTxnStatus)
        // A whole credit is expected as "+ 50 INR" and a status of "approved" as "Approved".
        assertEquals("WA task reward | 2026-12-01 | + 50 INR | Approved", text(rows[0], *ids))
        // A debit of 12.5 is expected as "- 12.50 INR", with two places, and a status of "FAILED"
        // as "Rejected".
        assertEquals("Withdrawal | 2026-12-01 | - 12.50 INR | Rejected", text(rows[1], *ids))
        assertFalse(visible(screen.window.decorView, R.id.tvEmpty))
    }

    @Test
    fun tabsSendTheirKeysAndRevenueKeepsCredits() {
        serve(credit, t("Fee", "debit", 1.0, ""))
        rows(2)
        // Revenue sends no key of its own: it asks for "all" again and then keeps only credits, so
        // the "Fee" debit drops out.
        screen.findViewById<View>(R.id.tabRevenue).performClick()
        until { sent.size == 2 }
        assertEquals("all", category())
        assertEquals(listOf("WA task reward"), rows(1).map { text(it, R.id.tvTxnTitle) })
        for ((tab, key) in listOf(R.id.tabExpenses to "expenses", R.id.tabInvite to "invitation")) {
            screen.findViewById<View>(tab).performClick()
            until { category() == key }
            assertEquals(key, category())
        }
    }

    @Test
    fun emptyAnswerShowsEmptyMessage() {
        serve()
        until { visible(screen.window.decorView, R.id.tvEmpty) }
        assertTrue(visible(screen.window.decorView, R.id.tvEmpty))
    }

    @Test
    fun failedLoadClearsTheOldTabsRows() {
        serve(credit)
        rows(1)
        // With no answers left, the next request hits a dropped connection.
        answers.clear()
        screen.findViewById<View>(R.id.tabExpenses).performClick()
        assertEquals("Network error", toast())
        // A failed load must not leave the previous tab's row in place.
        assertEquals(0, screen.findViewById<LinearLayout>(R.id.txnBox).childCount)
        assertTrue(visible(screen.window.decorView, R.id.tvEmpty))
    }

    @Test
    fun badgeAndIconFollowStatusRemarkAndDirection() {
        // Expected results for these five rows: the "WA task SMS" debit shows the whatsapp icon
        // and "Rejected". The "sms bonus" debit shows the gift icon and "Pending" for
        // "processing". "Referral reward" shows the invite icon. The "Daily gift" credit shows the
        // gift icon and "Pending". "Fee" shows the debit icon with an empty, hidden badge.
        serve(t("WA task SMS", "debit", 1.0, "rejected"), t("sms bonus", "debit", 1.0, "processing"),
            t("Referral reward", "debit", 1.0, "Approved"), t("Daily gift", "credit", 1.0, "pending"), t("Fee", "debit", 1.0, ""))
        val rows = rows(5)
        assertEquals(listOf("Rejected", "Pending", "Approved", "Pending", ""), rows.map { text(it, R.id.tvTxnStatus) })
        assertFalse(visible(rows[4], R.id.tvTxnStatus))
        assertEquals(
            listOf(R.drawable.ic_whatsapp1, R.drawable.ic_txn_gift, R.drawable.ic_mine_invite, R.drawable.ic_txn_gift, R.drawable.ic_txn_debit),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.ivTxnIcon).drawable).createdFromResId })
    }
}
