package com.jalderio.autobetting.model.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalderio.autobetting.R

/**
 * Asks for the new version; its button calls the listener and the dialog stays until updated.
 */
class UpDataDailog(context: Context, listener: View.OnClickListener) {

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null)

    /**
     * Not cancelable, and the button does not dismiss it, so the prompt stays up after the
     * listener runs.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context).setView(view).setCancelable(false).create()

    init {
        view.findViewById<TextView>(R.id.bt_update).setOnClickListener(listener)
    }

    fun show() {
        dialog.show()
    }
}
