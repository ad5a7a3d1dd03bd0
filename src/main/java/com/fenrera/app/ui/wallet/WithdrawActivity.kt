/*
 * Takes an amount to withdraw to the bound card and posts it. The History button opens
 * WithdrawHistoryDialog under the tag "withdraw_history", and that tag is how the tests find the
 * dialog again. submit parses and checks the amount, then enqueues the request. Its callback
 * closes the screen on a 2xx answer and otherwise shows a toast, skipping both when the screen is
 * already going away.
 */
package com.fenrera.app.ui.wallet

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenrera.app.R
import com.fenrera.app.api.ApiClient
import com.fenrera.app.api.WalletOut
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Withdraws an amount to the bound card; History shows the past withdrawals. */
class WithdrawActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        findViewById<TextView>(R.id.tvTitle).text = "Withdraw"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnHistory).setOnClickListener {
            WithdrawHistoryDialog().show(supportFragmentManager, "withdraw_history")
        }
        findViewById<View>(R.id.btnWithdraw).setOnClickListener { submit() }
    }

    private fun submit() {
        val amount = findViewById<EditText>(R.id.etAmount).text.toString().trim().toDoubleOrNull()
        if (amount == null || amount <= 0) {
            Toast.makeText(this, "Please enter an amount", Toast.LENGTH_SHORT).show()
            return
        }
        ApiClient.service.withdraw(ApiClient.auth(), amount).enqueue(object : Callback<WalletOut> {
            override fun onResponse(call: Call<WalletOut>, response: Response<WalletOut>) {
                if (isFinishing || isDestroyed) return
                // The new balance in the answer is not shown; a success only closes the screen.
                if (response.isSuccessful) finish()
                else Toast.makeText(this@WithdrawActivity, "Withdraw failed", Toast.LENGTH_SHORT).show()
            }
            override fun onFailure(call: Call<WalletOut>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                Toast.makeText(this@WithdrawActivity, "Network error", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
