/*
 * Shows a full-screen list of the user's withdrawals fetched from the API. When the view is built,
 * load() enqueues one asynchronous request, and its callback passes the result to render().
 * render() rebuilds the rows container with one inflated row per item, formatting the amount with
 * fmt() and styling the status badge with paintStatus(). The rows container and the empty-state
 * text are bound in onCreateView before load() runs, so the callbacks can use them. A failed
 * request only reveals the empty-state text.
 */
package com.fenrera.app.ui.wallet

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.fenrera.app.R
import com.fenrera.app.api.ApiClient
import com.fenrera.app.api.WithdrawItem
import com.fenrera.app.api.WithdrawListOut

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Full-screen popup listing the user's withdrawals as loaded from the API.
 */
class WithdrawHistoryDialog : DialogFragment() {

    /**
     * render() clears and refills this container, and onFailure checks its child count to see
     * whether anything is already listed.
     */
    private lateinit var rows: LinearLayout
    private lateinit var tvEmpty: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes?.windowAnimations = R.style.WaDialogAnim
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_withdraw_history, container, false)
        rows = view.findViewById(R.id.llWdRows)
        tvEmpty = view.findViewById(R.id.tvWdEmpty)
        view.findViewById<ImageView>(R.id.ivWdBack).setOnClickListener { dismiss() }
        load()
        return view
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart(), which shows the dialog, so the full-screen size applies
        // to the live window.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun load() {
        // A detached fragment has no views to fill, so no request is made.
        if (!isAdded) return
        try {
            ApiClient.service.withdrawals(ApiClient.auth())
                .enqueue(object : Callback<WithdrawListOut> {
                    override fun onResponse(call: Call<WithdrawListOut>, response: Response<WithdrawListOut>) {
                        // A response can arrive after the fragment is detached, and then the views
                        // are left untouched.
                        if (!isAdded) return
                        // A missing body, as on an error status, becomes an empty list, so the
                        // empty-state text is shown.
                        try { render(response.body()?.withdrawals ?: emptyList()) } catch (e: Exception) {}
                    }
                    override fun onFailure(call: Call<WithdrawListOut>, t: Throwable) {
                        if (!isAdded) return
                        // Rows already on screen stay visible, and the empty text appears only
                        // when nothing is listed.
                        try { if (rows.childCount == 0) tvEmpty.visibility = View.VISIBLE } catch (e: Exception) {}
                    }
                })
        } catch (e: Exception) {}
    }

    private fun render(list: List<WithdrawItem>) {
        // Clearing first stops a repeat render from adding duplicate rows.
        rows.removeAllViews()
        tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        val inflater = LayoutInflater.from(context)
        for (w in list) {
            val row = inflater.inflate(R.layout.item_withdraw, rows, false)
            row.findViewById<TextView>(R.id.tvWdAmount).text = "- ${fmt(w.amount)} INR"
            row.findViewById<TextView>(R.id.tvWdDate).text = w.date
            // With account "1234" and bank "X" the text is "X • 1234", and an empty account shows
            // "Account" whatever the bank name.
            val acct = w.account.takeIf { it.isNotEmpty() }?.let {
                (if (w.bank_name.isNotEmpty()) "${w.bank_name} • " else "") + it
            } ?: "Account"
            row.findViewById<TextView>(R.id.tvWdAccount).text = acct
            paintStatus(row.findViewById(R.id.tvWdStatus), w.status)
            rows.addView(row)
        }
    }

    private fun paintStatus(tv: TextView, status: String) {
        // Matching ignores case, so "APPROVED" and "approved" both give Approved, and "failed" is
        // shown as Rejected.
        when (status.lowercase()) {
            "approved" -> {
                tv.text = "Approved"
                tv.setBackgroundResource(R.drawable.bg_status_approved)
                tv.setTextColor(Color.parseColor("#15803D"))
            }
            "rejected", "failed" -> {
                tv.text = "Rejected"
                tv.setBackgroundResource(R.drawable.bg_status_rejected)
                tv.setTextColor(Color.parseColor("#B91C1C"))
            }
            else -> {                          // "pending" + any unknown
                tv.text = "Pending"
                tv.setBackgroundResource(R.drawable.bg_status_pending)
                tv.setTextColor(Color.parseColor("#B45309"))
            }
        }
    }

    /**
     * Whole amounts lose their decimals: 1500.0 gives "1500", while 12.5 gives "12.50".
     */
    private fun fmt(d: Double): String =
        if (d == d.toLong().toDouble()) d.toLong().toString() else "%.2f".format(d)
}
