/*
 * Shows one message whose confirm text dismisses it; the message lives only in the inflated
 * TextView, which the content property reads and writes directly.
 */
package com.jalderio.autobetting.model.common

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalderio.autobetting.R

/**
 * A message with one confirm button, which closes it.
 */
class CommonDialog(context: Context) {

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null)

    val dialog: AlertDialog = AlertDialog.Builder(context).setView(view).create()

    /**
     * A null set shows empty text, so reading back then gives an empty string, not null.
     */
    var content: String?
        get() = view.findViewById<TextView>(R.id.tv_content).text.toString()
        set(value) {
            view.findViewById<TextView>(R.id.tv_content).text = value
        }

    init {
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Renamed on the JVM because the content property's setter already takes the name setContent;
     * Kotlin callers still write setContent(text).
     */
    @JvmName("setContentText")
    fun setContent(text: String?) {
        content = text
    }
}
