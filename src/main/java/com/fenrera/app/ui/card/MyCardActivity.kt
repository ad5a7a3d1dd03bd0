/*
 * Shows the bound bank cards. onCreate sets the title and back button and starts one bankList
 * request. Its callback adds one TextView per card to llCards and shows tvEmpty when there are
 * none, or shows a toast on a network failure. The list is built once, when the screen is created.
 */
package com.fenrera.app.ui.card

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenrera.app.R
import com.fenrera.app.api.ApiClient
import com.fenrera.app.api.BankListOut
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Lists the bound bank cards, one "bank • account" line each. */
class MyCardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_card)
        findViewById<TextView>(R.id.tvTitle).text = "My Card"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        ApiClient.service.bankList(ApiClient.auth()).enqueue(object : Callback<BankListOut> {
            override fun onResponse(call: Call<BankListOut>, response: Response<BankListOut>) {
                if (isFinishing || isDestroyed) return
                // A null body, a null cards field (the BankListOut default) and an empty list all
                // end up as an empty list here, which shows tvEmpty. A non-2xx answer has no
                // parsed body, so it also shows as empty rather than as an error.
                val cards = response.body()?.cards ?: emptyList()
                findViewById<TextView>(R.id.tvEmpty).visibility = if (cards.isEmpty()) View.VISIBLE else View.GONE
                val box = findViewById<LinearLayout>(R.id.llCards)
                for (c in cards) {
                    box.addView(TextView(this@MyCardActivity).apply {
                        // Bank name and separator are dropped when the name is empty:
                        // {"HDFC","1234"} reads "HDFC • 1234", while {"","5678"} reads just
                        // "5678".
                        text = (if (c.bank_name.isNotEmpty()) "${c.bank_name} • " else "") + c.account
                        textSize = 16f
                        // setPadding takes pixels, so this spacing does not scale with screen
                        // density.
                        setPadding(0, 24, 0, 24)
                        setTextColor(ContextCompat.getColor(this@MyCardActivity, R.color.pd_dark))
                    })
                }
            }
            override fun onFailure(call: Call<BankListOut>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                Toast.makeText(this@MyCardActivity, "Network error", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
