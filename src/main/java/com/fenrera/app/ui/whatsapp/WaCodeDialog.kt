/*
 * Shows a code passed in through new() and copies that code to the clipboard when it is tapped.
 * Back presses and outside taps cannot dismiss the dialog. The factory stores the code in the
 * fragment arguments, onCreateView reads it back, and onStart sizes the window.
 */
package com.fenrera.app.ui.whatsapp

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.fenrera.app.R

/** Non-cancelable dialog that shows a code; tapping the code copies it
 * to the clipboard. */
class WaCodeDialog : DialogFragment() {

    companion object {
        fun new(code: String): WaCodeDialog {
            val d = WaCodeDialog()
            // Arguments survive fragment recreation, unlike constructor parameters, so the code is
            // kept under the "code" key.
            d.arguments = Bundle().apply { putString("code", code) }
            return d
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment flag blocks the back key and outside taps, and onCreateDialog sets the
        // same flags on the Dialog itself.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes?.windowAnimations = R.style.WaDialogAnim
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.dialog_wa_code, container, false)
        val tvCode = v.findViewById<TextView>(R.id.tvWaCodePop)

        val code = arguments?.getString("code")?.trim().orEmpty()
        // An empty or missing code leaves whatever text the layout defines.
        if (code.isNotEmpty()) tvCode.text = code

        tvCode.setOnClickListener {
            try {
                val clip = requireContext().getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                // The view's current text is copied, trimmed, so a tap still copies something when
                // no code was passed.
                clip.setPrimaryClip(ClipData.newPlainText("wa-code", tvCode.text.toString().trim()))
                Toast.makeText(context, "Code copied", Toast.LENGTH_SHORT).show()
            } catch (_: Exception) { }
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        // 80% of the screen's width, height wraps the content.
        val w = (resources.displayMetrics.widthPixels * 0.80).toInt()
        dialog?.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
