/*
 * Wraps an AlertDialog around the bulletin layout, whose confirm text closes it; callers set the
 * text with setContent and show the public dialog themselves.
 */
package com.jalderio.autobetting.model.common

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalderio.autobetting.R

/**
 * 系统公告: the bulletin text with a button that closes it.
 */
class BulletinDialog(context: Context) {

    /**
     * Inflated with no parent, so the dialog supplies the container.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_bulletin, null)

    val dialog: AlertDialog = AlertDialog.Builder(context).setView(view).create()

    init {
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
    }

    fun setContent(text: String?) {
        view.findViewById<TextView>(R.id.tv_content).text = text
    }
}
