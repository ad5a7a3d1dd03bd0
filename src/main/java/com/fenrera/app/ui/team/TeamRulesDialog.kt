/*
 * Shows a rules text in a dialog with a transparent window background, sized to 86% of the screen
 * width and closed by tapping outside or the button. Callers build it with new(text), which stores
 * the text under the "rules" key that onCreateView reads back.
 */
package com.fenrera.app.ui.team

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fenrera.app.R

/** Read-only rules text, dismissed with the "got it" button or by tapping outside. */
class TeamRulesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        d.setCanceledOnTouchOutside(true)
        return d
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.dialog_team_rules, container, false)
        // A missing arguments bundle or a missing "rules" entry shows an empty text instead of
        // failing.
        v.findViewById<TextView>(R.id.tvRules).text = arguments?.getString("rules") ?: ""
        v.findViewById<Button>(R.id.btnGotIt).setOnClickListener { try { dismiss() } catch (e: Exception) {} }
        return v
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after onCreateDialog has made the window, and casts down to whole
        // pixels; e.g. a 1080 px wide screen gives 928 px.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.86).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        /**
         * The text goes into arguments, not a constructor, so the fragment still has it when the
         * system recreates it.
         */
        fun new(text: String) = TeamRulesDialog().apply {
            arguments = Bundle().apply { putString("rules", text) }
        }
    }
}
