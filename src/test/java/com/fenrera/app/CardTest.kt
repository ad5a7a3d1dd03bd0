/*
 * Tests MyCardActivity and AddCardActivity against canned bankList and addCard answers.
 * AddCardActivity is launched lazily and shared by add within a test, so a second submit goes to
 * the same screen and its toast count adds to the first.
 */
package com.fenrera.app

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fenrera.app.ui.card.AddCardActivity
import com.fenrera.app.ui.card.MyCardActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CardTest : AppCase() {

    @Test
    fun myCardListsTheCardsOrShowsEmptyMessage() {
        answer("/api/bank/list", """{"cards":[{"bank_name":"HDFC","account":"1234"},{"bank_name":"","account":"5678"}]}""")
        val box = launch(MyCardActivity::class.java).findViewById<LinearLayout>(R.id.llCards)
        until { box.childCount == 2 }
        // The second card has an empty bank name, so its line holds only the account.
        assertEquals(listOf("HDFC • 1234", "5678"), (0 until 2).map { (box.getChildAt(it) as TextView).text.toString() })

        // A null cards field must look the same as no cards and show the empty message.
        answer("/api/bank/list", """{"cards":null}""")
        val root = launch(MyCardActivity::class.java).window.decorView
        until { visible(root, R.id.tvEmpty) }
        assertTrue(visible(root, R.id.tvEmpty))
    }

    private val screen by lazy { launch(AddCardActivity::class.java) }

    private fun add(bank: String, account: String) {
        screen.findViewById<EditText>(R.id.etBankName).setText(bank)
        screen.findViewById<EditText>(R.id.etAccount).setText(account)
        screen.findViewById<View>(R.id.btnAddCard).performClick()
    }

    @Test
    fun addCardSendsTheCardAndCloses() {
        answer("/api/bank/add", """{"cards":[{"bank_name":"HDFC","account":"1234"}]}""")
        add(" HDFC ", "1234")
        until { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // Fields go out form-encoded in declaration order, and the bank name arrives trimmed.
        assertEquals("bank_name=HDFC&account=1234", sent.single().body.readUtf8())
    }

    @Test
    fun addCardRefusesEmptyFieldAndStaysOnRejection() {
        // An account of one space counts as empty, so nothing reaches the server.
        add("HDFC", " ")
        assertEquals("Please enter bank name and account number", toast())
        assertTrue(sent.isEmpty())
        // A 400 fails isSuccessful, so the screen shows a toast and stays open. The toast count is
        // 2 because the refusal above came first.
        answers["/api/bank/add"] = MockResponse().setResponseCode(400)
        add("HDFC", "1234")
        assertEquals("Add card failed", toast(2))
        assertFalse(screen.isFinishing)
    }
}
