/*
 * Lists the user's wallet transactions under four tabs and fetches them from the server each time
 * a tab is chosen. The selected key in category drives both the tab colours and the request. The
 * revenue tab is sent as "all" and cut down to credit entries when the response arrives. Each
 * response clears txnBox and inflates one item_txn row per transaction, showing the remark, the
 * date, an icon chosen from the remark, a signed amount coloured by direction, and a status badge.
 */
package com.fenrera.app.ui.wallet

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenrera.app.R
import com.fenrera.app.api.ApiClient
import com.fenrera.app.api.Txn
import com.fenrera.app.api.TxnOut
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class TransactionsActivity : AppCompatActivity() {

    // all | revenue | expenses | invitation  (revenue is requested as "all" and filtered to credits locally)
    private var category = "all"
    /**
     * Maps each category key to its tab view. It is set in onCreate before the first paintTabs or
     * load, both of which read it.
     */
    private lateinit var tabs: Map<String, TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transactions)
        findViewById<TextView>(R.id.tvTitle).text = "Transaction Details"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        tabs = mapOf(
            "all" to findViewById(R.id.tabAll),
            "revenue" to findViewById(R.id.tabRevenue),
            "expenses" to findViewById(R.id.tabExpenses),
            "invitation" to findViewById(R.id.tabInvite)
        )
        // A tap sets category before repainting and reloading, so load sends the newly chosen
        // tab's key.
        tabs.forEach { (key, tv) ->
            tv.setOnClickListener { category = key; paintTabs(); load() }
        }
        // The first paint and fetch use the default "all" tab.
        paintTabs()
        load()
    }

    private fun paintTabs() {
        tabs.forEach { (key, tv) ->
            if (key == category) {
                tv.setBackgroundResource(R.drawable.bg_tab_on)
                tv.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                tv.setBackgroundResource(R.drawable.bg_tab_off)
                tv.setTextColor(ContextCompat.getColor(this, R.color.pd_gray))
            }
        }
    }

    private fun load() {
        val requested = category
        val server = if (category == "revenue") "all" else category
        ApiClient.service.txns(ApiClient.auth(), server)
            .enqueue(object : Callback<TxnOut> {
                override fun onResponse(call: Call<TxnOut>, response: Response<TxnOut>) {
                    // The callback can arrive after the screen has been closed or another tab
                    // has been chosen, so it returns without touching the views.
                    if (isFinishing || isDestroyed || requested != category) return
                    val box = findViewById<LinearLayout>(R.id.txnBox)
                    // Rows from the previous load are removed first, so switching tabs replaces
                    // the list instead of adding to it.
                    box.removeAllViews()
                    val inflater = LayoutInflater.from(this@TransactionsActivity)
                    // A null body, such as from an error response, is treated as an empty list and
                    // shows the empty message.
                    var list = response.body()?.transactions ?: emptyList()
                    if (category == "revenue") list = list.filter { it.direction == "credit" }
                    findViewById<TextView>(R.id.tvEmpty).visibility =
                        if (list.isEmpty()) View.VISIBLE else View.GONE
                    for (t in list) {
                        // Inflated with the container as parent so item_txn's layout params apply,
                        // but not attached yet. addView attaches it below.
                        val row = inflater.inflate(R.layout.item_txn, box, false)
                        row.findViewById<TextView>(R.id.tvTxnTitle).text = t.remark
                        row.findViewById<TextView>(R.id.tvTxnDate).text = t.date
                        row.findViewById<ImageView>(R.id.ivTxnIcon).setImageResource(iconFor(t))
                        val amt = row.findViewById<TextView>(R.id.tvTxnAmount)
                        // Any direction other than "credit" is shown as a debit, with a minus sign
                        // and the dark colour.
                        if (t.direction == "credit") {
                            amt.text = "+ ${fmt(t.amount)} INR"
                            amt.setTextColor(ContextCompat.getColor(this@TransactionsActivity, R.color.pd_red))
                        } else {
                            amt.text = "- ${fmt(t.amount)} INR"
                            amt.setTextColor(ContextCompat.getColor(this@TransactionsActivity, R.color.pd_dark))
                        }
                        paintStatus(row.findViewById(R.id.tvTxnStatus), t.status)
                        box.addView(row)
                    }
                }
                override fun onFailure(call: Call<TxnOut>, t: Throwable) {
                    if (isFinishing || isDestroyed || requested != category) return
                    findViewById<LinearLayout>(R.id.txnBox).removeAllViews()
                    findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                    Toast.makeText(this@TransactionsActivity, "Network error", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /** Status badge colour by state; unknown states show as pending. */
    private fun paintStatus(tv: TextView, status: String) {
        // An empty status hides the badge. Any non-empty status shows it.
        if (status.isEmpty()) { tv.visibility = View.GONE; return }
        tv.visibility = View.VISIBLE
        val green = "#15803D"; val greenBg = R.drawable.bg_status_approved
        val red = "#B91C1C"; val redBg = R.drawable.bg_status_rejected
        val amber = "#B45309"; val amberBg = R.drawable.bg_status_pending
        // Matching ignores case; e.g. "FAILED" and "rejected" both show Rejected, while
        // "processing" shows Pending.
        when (status.lowercase()) {
            "approved" -> { tv.text = "Approved"; tv.setBackgroundResource(greenBg); tv.setTextColor(Color.parseColor(green)) }
            "failed", "rejected" -> { tv.text = "Rejected"; tv.setBackgroundResource(redBg); tv.setTextColor(Color.parseColor(red)) }
            else -> { tv.text = "Pending"; tv.setBackgroundResource(amberBg); tv.setTextColor(Color.parseColor(amber)) }
        }
    }

    /** Picks the row icon from keywords in the remark, falling back to the direction. */
    private fun iconFor(t: Txn): Int {
        val c = t.remark.lowercase()
        // The checks run in order, so a remark with "wa task" gets the WhatsApp icon even if it
        // also mentions sms. Direction decides only when no keyword matches: credit gets the gift
        // icon and anything else gets the debit icon.
        return when {
            c.contains("wa task") -> R.drawable.ic_whatsapp1
            c.contains("sms task") || c.contains("sms") -> R.drawable.ic_txn_gift
            c.contains("invitation") || c.contains("referral") -> R.drawable.ic_mine_invite
            t.direction == "credit" -> R.drawable.ic_txn_gift
            else -> R.drawable.ic_txn_debit
        }
    }

    /**
     * Whole amounts print without decimals and others always with two; e.g. 50.0 gives "50" and
     * 12.5 gives "12.50". Unlike plain in the fee dialog, trailing zeros are kept.
     */
    private fun fmt(n: Double): String =
        if (n == n.toLong().toDouble()) n.toLong().toString() else "%.2f".format(n)
}
