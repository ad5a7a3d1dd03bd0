/*
 * Shows a summary popup with the amount earned and the complete and failed counts passed in
 * through new(). The values travel in the fragment arguments and are read back in onCreateView.
 * The Got it button, an outside tap or the back key closes the popup.
 */
package com.fenrera.app.ui.whatsapp

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.fenrera.app.R

/** Congratulations popup showing the amount earned and the complete and
 * failed counts. */
class WaCongratsDialog : DialogFragment() {

    companion object {
        fun new(earned: Double, complete: Int, failed: Int): WaCongratsDialog {
            val d = WaCongratsDialog()
            // Arguments survive fragment recreation, so the three values are stored under fixed
            // keys that onCreateView reads.
            d.arguments = Bundle().apply {
                putDouble("earned", earned)
                putInt("complete", complete)
                putInt("failed", failed)
            }
            return d
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes?.windowAnimations = R.style.WaDialogAnim
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.dialog_wa_congrats, container, false)
        val args = arguments
        // Each value falls back to 0 when the arguments or its key are missing.
        val earned = args?.getDouble("earned", 0.0) ?: 0.0
        val complete = args?.getInt("complete", 0) ?: 0
        val failed = args?.getInt("failed", 0) ?: 0
        v.findViewById<TextView>(R.id.tvCongratsProfit).text = "${money(earned)} INR"
        v.findViewById<TextView>(R.id.tvCongratsComplete).text = "Complete: $complete"
        v.findViewById<TextView>(R.id.tvCongratsFailed).text = "Failed: $failed"
        v.findViewById<Button>(R.id.btnCongratsGotIt).setOnClickListener { dismiss() }
        return v
    }

    override fun onStart() {
        super.onStart()
        // Width is 88% of the screen, so 1080 px gives 950 px, and the height wraps the content.
        val width = (resources.displayMetrics.widthPixels * 0.88).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Whole amounts drop the decimal and other amounts keep one digit, rounded half up: 250.0
     * gives "250", and 12.75 gives "12.8".
     */
    private fun money(d: Double): String =
        if (d == d.toLong().toDouble()) d.toLong().toString() else String.format("%.1f", d)
}
