/*
 * Shows the user's wallet balance and sends the fragment's buttons to the transactions, card and
 * withdrawal screens. The balance is fetched when the view is created and again on every resume,
 * so it is refreshed after returning from those screens. Before opening withdrawal, the withdrawal
 * button asks the server for bound bank cards. Every network callback checks isAdded first,
 * because a reply can arrive after the fragment has left its activity.
 */
package com.fenrera.app.ui.wallet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.fenrera.app.R
import com.fenrera.app.api.ApiClient
import com.fenrera.app.api.BankListOut
import com.fenrera.app.api.WalletOut
import com.fenrera.app.ui.card.AddCardActivity
import com.fenrera.app.ui.card.MyCardActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_wallet, container, false)
        v.findViewById<View>(R.id.btnSeeDetails).setOnClickListener {
            startActivity(Intent(context, TransactionsActivity::class.java))
        }
        v.findViewById<View>(R.id.btnMyCard).setOnClickListener {
            startActivity(Intent(context, MyCardActivity::class.java))
        }
        v.findViewById<View>(R.id.btnReceived).setOnClickListener {
            // Withdrawal needs a bound bank card; otherwise send the user to add one
            ApiClient.service.bankList(ApiClient.auth()).enqueue(object : Callback<BankListOut> {
                override fun onResponse(call: Call<BankListOut>, response: Response<BankListOut>) {
                    if (!isAdded) return
                    // A missing body (for example, an error response) or a null card list counts
                    // as zero cards, so the user is sent to add a card rather than to withdraw.
                    val n = response.body()?.cards?.size ?: 0
                    if (n == 0) {
                        Toast.makeText(context, "Please bind bank account first!", Toast.LENGTH_LONG).show()
                        startActivity(Intent(context, AddCardActivity::class.java))
                    } else {
                        startActivity(Intent(context, WithdrawActivity::class.java))
                    }
                }
                override fun onFailure(call: Call<BankListOut>, t: Throwable) {
                    if (!isAdded) return
                    Toast.makeText(context, "Network error", Toast.LENGTH_SHORT).show()
                }
            })
        }
        load(v)
        return v
    }

    override fun onResume() {
        super.onResume()
        // view is null when no view exists, and in that case nothing is loaded.
        view?.let { load(it) }
    }

    private fun load(v: View) {
        ApiClient.service.wallet(ApiClient.auth()).enqueue(object : Callback<WalletOut> {
            override fun onResponse(call: Call<WalletOut>, response: Response<WalletOut>) {
                if (!isAdded) return
                // A non-success response gives no body, and the previously shown balance stays as
                // it was.
                val w = response.body() ?: return
                // The view passed in is the one that receives the text. For example, a balance of
                // 12.0 is shown as "12" followed by the currency.
                v.findViewById<TextView>(R.id.tvBalance).text = "${money(w.balance)} ${w.currency}"
            }
            override fun onFailure(call: Call<WalletOut>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(context, "Wallet load failed", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Whole amounts without decimals, others with one decimal place
    private fun money(d: Double): String {
        val l = d.toLong()
        // For example, 12.0 gives "12", and 12.34 gives "12.3". String.format uses the default
        // locale, so the decimal separator can be a comma.
        return if (d == l.toDouble()) l.toString() else String.format("%.1f", d)
    }
}
