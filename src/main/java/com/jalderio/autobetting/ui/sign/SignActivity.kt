/*
 * Login screen that checks both fields are filled, sends them to SignViewModel, and reacts to the
 * isCheck result. On code 200 it saves the credentials and opens WinPlanActivity; any other code
 * shows a dialog. The remember-password flag lives in view model LiveData, is seeded from
 * UserRepo, and is written back only after a successful login. setupViewModel also refills saved
 * credentials, shows the version and requests system info, and onRestart requests it again.
 */
package com.jalderio.autobetting.ui.sign

import android.content.Context
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.common.CommonDialog
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseActivity
import com.jalderio.autobetting.ui.win_plan.WinPlanActivity
import com.jalderio.autobetting.util.SystemUtil
import kotlinx.android.synthetic.main.activity_sign.*

class SignActivity : BaseActivity<SignViewModel>() {
    override fun getContentViewRes(): Int {
        return R.layout.activity_sign

    }

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, SignActivity::class.java)
        }
    }

    override fun createViewModel(): SignViewModel {
        // Calling the factory's create directly builds a fresh SignViewModel on each call, one not
        // kept in this activity's ViewModelStore.
        return ViewModelProvider.AndroidViewModelFactory.getInstance(AutoBettingApplication.instance)
            .create(SignViewModel::class.java)

    }

    override fun setupView() {
        bnt_sign.setOnClickListener {
            if (validateForm()) {
                val account = et_account.text.toString()
                val password = et_password.text.toString()
                // Runs only after validateForm passes; the result arrives later through isCheck.
                viewModel.login(account, password)

            }
        }
        et_password.setOnEditorActionListener { v, actionId, event ->

            et_password.clearFocus()
            // Returning false leaves the default handling of the IME action in place after the
            // focus is cleared.
            false
        }

        tv_remember_pass.setOnClickListener {
            // A null flag counts as off, so the first tap turns it on.
            val value = viewModel.isRememberPass.value ?: false
            viewModel.isRememberPass.postValue(!value)
        }
        im_eye.setOnClickListener {

            // Compares against the shared singleton. Any other transformation, including none,
            // takes the else branch and masks the password again.
            if (et_password.transformationMethod == PasswordTransformationMethod.getInstance()) {
                im_eye.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white))
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()

            } else {
                im_eye.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white_02))
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }


    override fun onRestart() {
        super.onRestart()
        viewModel.getSystem()
    }

    override fun setupViewModel() {
        super.setupViewModel()
        // Seeds the flag from storage so the observer below draws the matching icon once it is
        // active.
        viewModel.isRememberPass.postValue(UserRepo.isRememberPass)
        viewModel.getSystem(true)
        fillAccAndPass()
        fullSystemVersion()
        viewModel.isRememberPass.observe(this) {
            RememberPassword(it)
        }


        viewModel.isCheck.observe(this) {
            // Null means no request went out; the missing network has its own dialog.
            it ?: return@observe
            // Storage changes only here, so toggling the checkbox without logging in leaves the
            // saved flag as it was.
            if (it.code == 200) {
                UserRepo.isRememberPass = viewModel.isRememberPass.value ?: false


                UserRepo.account = et_account.text.toString()
                UserRepo.password = et_password.text.toString()
                startActivity(WinPlanActivity.getIntent(this))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            } else if (it.code == 404 && it.message == "你无权限进行该操作") {
                CommonDialog(this).apply {
                    content = "你无权限进行该操作"
                    dialog.show()
                }
            } else {
                CommonDialog(this).apply {
                    content = it.message
                    dialog.show()
                }
            }
        }
    }


    private fun validateForm(): Boolean {
        val account: String = et_account.text.toString()
        val password: String = et_password.text.toString()

        // The account is checked first, so with both fields empty only the account toast appears
        // and the account field takes focus.
        if (account.isEmpty()) {
            viewModel.showToast.postValue("帐号不可为空")
            et_account.requestFocus()
            return false
        }
        if (password.isEmpty()) {
            viewModel.showToast.postValue("密码不可为空")
            et_password.requestFocus()
            return false
        }
        return true
    }


    private fun fillAccAndPass() {
        if (UserRepo.isRememberPass) {
            et_account.setText(UserRepo.account)


            et_password.setText(UserRepo.password)
        }
    }

    private fun fullSystemVersion() {
        val version = SystemUtil.getVersionName(AutoBettingApplication.instance)
        // The result is the sign_version string followed by V and the version name; for example,
        // version name 1.2 gives the label text plus V1.2.
        tv_version.text = getString(R.string.sign_version) + "V$version"
    }

    private fun RememberPassword(isRememberPass: Boolean) {
        val checkOff = ContextCompat.getDrawable(this, R.drawable.ic_check_off)
        val checkOn = ContextCompat.getDrawable(this, R.drawable.ic_check_on)
        // setCompoundDrawables draws nothing without bounds, so each icon is sized to its minimum
        // width and height first.
        checkOff?.setBounds(0, 0, checkOff.minimumWidth, checkOff.minimumHeight)
        checkOn?.setBounds(0, 0, checkOn.minimumWidth, checkOn.minimumHeight)
        if (isRememberPass) {
            tv_remember_pass.setCompoundDrawables(checkOn, null, null, null)
        } else {
            tv_remember_pass.setCompoundDrawables(checkOff, null, null, null)
        }
    }


}
