/*
 * Lets the user bind a bank card. onCreate wires the back and add buttons, and submit reads both
 * fields, refuses empty ones with a toast and otherwise posts them through ApiClient's service
 * with the shared Authorization value. The answer comes back through the Retrofit callback:
 * success closes the screen, while a non-2xx code or a network failure shows a toast and keeps the
 * typed fields for another try. The card list in the answer is not read here.
 */
package com.fenrera.app.ui.card

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenrera.app.R
import com.fenrera.app.api.ApiClient
import com.fenrera.app.api.BankListOut
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Binds a bank card: bank name and account number, sent to the server; closes once it is bound. */
class AddCardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card)
        findViewById<TextView>(R.id.tvTitle).text = "Add Bank Card"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnAddCard).setOnClickListener { submit() }
    }

    private fun submit() {
        // Both fields are trimmed before the empty check, so whitespace alone counts as empty, and
        // " HDFC " is sent as "HDFC".
        val bank = findViewById<EditText>(R.id.etBankName).text.toString().trim()
        val account = findViewById<EditText>(R.id.etAccount).text.toString().trim()
        if (bank.isEmpty() || account.isEmpty()) {
            Toast.makeText(this, "Please enter bank name and account number", Toast.LENGTH_SHORT).show()
            return
        }
        ApiClient.service.addCard(ApiClient.auth(), bank, account).enqueue(object : Callback<BankListOut> {
            override fun onResponse(call: Call<BankListOut>, response: Response<BankListOut>) {
                // The answer can arrive after the user has left with back, so a screen that is
                // finishing or destroyed is left alone.
                if (isFinishing || isDestroyed) return
                // isSuccessful holds only for 2xx codes, so a 400 keeps the screen open and shows
                // a toast.
                if (response.isSuccessful) finish()
                else Toast.makeText(this@AddCardActivity, "Add card failed", Toast.LENGTH_SHORT).show()
            }
            override fun onFailure(call: Call<BankListOut>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                Toast.makeText(this@AddCardActivity, "Network error", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
