/*
 * Launch screen that asks its view model for a system check and moves on to the sign-in screen
 * whatever the result. A 200 code goes straight there. Any other code first shows the returned
 * message in a dialog that back presses and outside touches cannot close, and dismissing that
 * dialog leads to sign-in.
 */
package com.jalderio.autobetting.ui.main

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.common.CommonDialog
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseActivity
import com.jalderio.autobetting.ui.sign.SignActivity

class MainActivity : BaseActivity<MainViewModel>() {

    override fun getContentViewRes(): Int {
        return R.layout.activity_main
    }

    override fun setupView() {

    }

    override fun createViewModel(): MainViewModel {
        // Calling create on the factory directly builds a new MainViewModel each time, instead of
        // reusing one held by a ViewModelProvider.
        return ViewModelProvider.AndroidViewModelFactory.getInstance(AutoBettingApplication.instance)
            .create(MainViewModel::class.java)
    }


    override fun setupViewModel() {
        super.setupViewModel()
        viewModel.baseUrlCheckPing()
        viewModel.checSystem.observe(this, Observer {
            viewModel.isLoading.postValue(false)
            if (it.code == 200) {
                startSign()
            } else {
                var commonDialog = CommonDialog(this)
                commonDialog.dialog.setCancelable(false)
                commonDialog.dialog.setCanceledOnTouchOutside(false)
                commonDialog.setContent(it.message)

                //对话框关闭后进入登录页
                commonDialog.dialog.setOnDismissListener {
                    startSign()
                }

                commonDialog.dialog.show()
            }
        })
    }

    fun startSign() {
        startActivity(SignActivity.getIntent(this))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes this screen from the back stack, so pressing back from sign-in does
        // not return here.
        finish()
    }

}
