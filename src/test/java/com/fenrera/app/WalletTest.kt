/*
 * Tests MainActivity's wallet screen and where its buttons lead. Each launch requests
 * "/api/wallet" at start, so a test that sets no wallet answer sees that call fail with a toast.
 * The Received button asks the bank list on each tap and picks the next screen from the answer.
 */
package com.fenrera.app

import android.view.View
import com.fenrera.app.ui.card.AddCardActivity
import com.fenrera.app.ui.card.MyCardActivity
import com.fenrera.app.ui.wallet.TransactionsActivity
import com.fenrera.app.ui.wallet.WithdrawActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The start: MainActivity with WalletFragment, and where its three buttons lead. */
class WalletTest : AppCase() {

    /**
     * The answer has to be set before launch, because the request goes out during setup.
     */
    private fun balance(json: String): String {
        answer("/api/wallet", json)
        val root = launch(MainActivity::class.java).window.decorView
        until { text(root, R.id.tvBalance).isNotEmpty() }
        return text(root, R.id.tvBalance)
    }

    @Test
    fun startShowsBalanceFromServer() {
        // 250.0 is expected as "250 INR": a whole balance drops its decimals and the currency
        // follows.
        assertEquals("250 INR", balance("""{"balance":250.0,"currency":"INR"}"""))
        assertEquals("Bearer", sent.first().getHeader("Authorization"))
    }

    @Test
    fun balanceWithDecimalsKeepsOnePlace() = assertEquals("12.3 INR", balance("""{"balance":12.34,"currency":"INR"}"""))

    @Test
    fun failedWalletCallToasts() {
        launch(MainActivity::class.java)
        assertEquals("Wallet load failed", toast())
    }

    @Test
    fun seeDetailsAndMyCardOpenTheirScreens() {
        // These two buttons open their screens without waiting on the server, so no answers are
        // set and nextScreen is read at once.
        val a = launch(MainActivity::class.java)
        a.findViewById<View>(R.id.btnSeeDetails).performClick()
        assertEquals(TransactionsActivity::class.java.name, nextScreen())
        a.findViewById<View>(R.id.btnMyCard).performClick()
        assertEquals(MyCardActivity::class.java.name, nextScreen())
    }

    @Test
    fun receivedLeadsToAddCardWithoutCardAndToWithdrawWithOne() {
        answer("/api/wallet", """{"balance":1.0,"currency":"INR"}""")
        val received = launch(MainActivity::class.java).findViewById<View>(R.id.btnReceived)
        answer("/api/bank/list", """{"cards":[]}""")
        received.performClick()
        // An empty card list shows this toast and leads to AddCardActivity.
        assertEquals("Please bind bank account first!", toast())
        assertEquals(AddCardActivity::class.java.name, nextScreen())

        answer("/api/bank/list", """{"cards":[{"bank_name":"HDFC","account":"1234"}]}""")
        received.performClick()
        var next: String? = null
        // With a card bound, WithdrawActivity starts only after the bank-list answer arrives, so
        // the start is polled. nextScreen removes what it reads, which is why the value is kept in
        // next.
        until { next = nextScreen(); next != null }
        assertEquals(WithdrawActivity::class.java.name, next)
    }

    @Test
    fun receivedToastsNetworkErrorWhenCallFails() {
        answer("/api/wallet", """{"balance":1.0,"currency":"INR"}""")
        // The wallet is answered, so the only toast expected is the bank-list failure, not "Wallet
        // load failed".
        launch(MainActivity::class.java).findViewById<View>(R.id.btnReceived).performClick()
        assertEquals("Network error", toast())
    }
}
