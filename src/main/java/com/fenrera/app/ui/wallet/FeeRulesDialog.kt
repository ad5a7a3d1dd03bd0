/*
 * Shows a table of sample recharge amounts and the fee charged on each, built from a minimum, a
 * maximum and a fee percentage passed through newInstance. onCreateView reads those values and
 * writes a summary line. It then asks rows for the amounts and adds one two-cell row per amount,
 * with dividers between rows. Each fee is amount times percent over 100, rounded to two decimals
 * by round2. Every number is printed through plain, so whole values lose their decimals.
 */
package com.fenrera.app.ui.wallet

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.fenrera.app.R
import kotlin.math.round

/**
 * Recharge fee-rules table. The rows (amount and its fee) are generated in code
 * from the min/max/fee% passed in the arguments.
 */
class FeeRulesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        d.window?.attributes?.windowAnimations = R.style.WaDialogAnim
        d.setCanceledOnTouchOutside(true)
        return d
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.dialog_fee_rules, container, false)
        // The defaults apply both when arguments is null and when a key is absent; e.g. with no
        // bundle the values are min 100, max 50000 and a 3% fee.
        val mn = arguments?.getDouble("min", 100.0) ?: 100.0
        val mx = arguments?.getDouble("max", 50000.0) ?: 50000.0
        val pct = arguments?.getDouble("pct", 3.0) ?: 3.0

        v.findViewById<TextView>(R.id.tvFeeSub).text = "Min ${plain(mn)} · Max ${plain(mx)} · Fee ${plain(pct)}%"

        val rows = v.findViewById<LinearLayout>(R.id.feeRows)
        rows(mn, mx).forEachIndexed { i, amt ->
            if (i > 0) rows.addView(divider())
            // The fee is rounded before display; e.g. an amount of 150 at 3% gives 4.5, shown as
            // "4.5".
            rows.addView(row(amt, round2(amt * pct / 100.0)))
        }

        v.findViewById<Button>(R.id.btnFeeOk).setOnClickListener { dismiss() }
        return v
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.88).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** A few well-spread cut points, always covering the exact min and max. */
    private fun rows(min: Double, max: Double): List<Double> {
        // A sorted set keeps the amounts ordered and drops duplicates, so min equal to max gives
        // one row. A fixed point is added only if it lies strictly between min and max.
        val s = sortedSetOf<Double>().apply {
            add(min)
            listOf(150.0, 300.0, 500.0, 1000.0, 2000.0, 3000.0, 5000.0, 10000.0).forEach {
                if (it > min && it < max) add(it)
            }
            add(max)
        }
        val all = s.toList()
        // With the defaults the set holds 100, the eight fixed points and 50000, which is ten
        // values, so it is thinned to eight.
        if (all.size <= 8) return all
        val count = 7
        // Worked example with ten values: step is 9/7 ≈ 1.29, so i = 1..6 picks indexes 1, 2, 3,
        // 5, 6, 7. The result is 100, 150, 300, 500, 2000, 3000, 5000, 50000.
        val step = (all.size - 1) / count.toDouble()
        val out = mutableListOf(all.first())
        for (i in 1 until count) {
            val idx = (i * step).toInt()
            // coerceIn keeps each pick off the first and last entries, which are added on their
            // own, so min and max are not picked twice by index.
            out.add(all[idx.coerceIn(1, all.size - 2)])
        }
        out.add(all.last())
        // The list starts with first, then has six picks and last, so it holds at most eight
        // values. distinct removes any index picked twice.
        return out.distinct().sorted()
    }

    /** Rounds to 2 decimals. */
    private fun round2(n: Double): Double = round(n * 100.0) / 100.0

    /**
     * Builds one horizontal row with two equal-weight, centred cells, amount then fee. It needs
     * the fragment attached, because it calls requireContext.
     */
    private fun row(amt: Double, fee: Double): View {
        val ctx = requireContext()
        val row = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dp(13), 0, dp(13))
        }
        val dark = ContextCompat.getColor(ctx, R.color.pd_dark)
        for (t in listOf(plain(amt), plain(fee))) {
            row.addView(TextView(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                gravity = Gravity.CENTER
                text = t
                textSize = 16f
                setTextColor(dark)
            })
        }
        return row
    }

    /**
     * A full-width line one dp high, added only between rows and never before the first.
     */
    private fun divider(): View = View(requireContext()).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1))
        setBackgroundColor(0xFFE8EAF0.toInt())
    }

    /** Plain number — whole values without decimals, otherwise up to 2 decimals with trailing zeros dropped. */
    private fun plain(n: Double): String = if (n == n.toLong().toDouble()) n.toLong().toString()
        else "%.2f".format(n).trimEnd('0').trimEnd('.')

    /**
     * Converts dp to pixels and truncates the result; e.g. 13 dp at density 2.75 gives 35 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        // Stores all three values as doubles under the same keys that onCreateView reads, together
        // with its defaults.
        fun newInstance(min: Double, max: Double, pct: Double) =
            FeeRulesDialog().apply {
                arguments = Bundle().apply {
                    putDouble("min", min); putDouble("max", max); putDouble("pct", pct)
                }
            }
    }
}
