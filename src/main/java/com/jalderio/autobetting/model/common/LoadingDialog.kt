/*
 * A dialog with fixed text that the user can't close; show and dismiss check isShowing first, so
 * repeated calls either way do nothing.
 */
package com.jalderio.autobetting.model.common

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalderio.autobetting.R

/**
 * Shown while a request runs; the user cannot close it.
 */
class LoadingDialog(context: Context, text: String) {

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)

    /**
     * With setCancelable(false), back presses and outside touches are ignored, so only dismiss()
     * closes it.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context).setView(view).setCancelable(false).create()

    init {
        view.findViewById<TextView>(R.id.tv_content).text = text
    }

    fun show() {
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
