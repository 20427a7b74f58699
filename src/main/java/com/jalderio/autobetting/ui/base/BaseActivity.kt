/*
 * Abstract base activity that binds a BaseViewModel's LiveData streams to the UI: toasts,
 * server-error dialogs, the loading dialog, stopping the refresh animation, and an update prompt.
 * onCreate runs in a fixed order: it creates the loading dialog, locks portrait, sets the layout,
 * builds and observes the view model, reads the intent and finally calls setupView. The
 * isShowError flag lets only one error dialog be pending at a time. A 403 whose message is not
 * "Forbidden" logs the user out and opens SignActivity. Subclasses register a SmartRefreshLayout
 * so that errors and finished loads stop its animation.
 */
package com.jalderio.autobetting.ui.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.ErrorResponse
import com.jalderio.autobetting.model.common.BulletinDialog
import com.jalderio.autobetting.model.common.CommonDialog
import com.jalderio.autobetting.model.common.LoadingDialog
import com.jalderio.autobetting.model.common.UpDataDailog
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.sign.SignActivity
import com.jalderio.autobetting.util.LogUtil
import com.jalderio.autobetting.util.SmartRefreshUtil

abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity() {

    /**
     * True while an error dialog is pending or showing. Further serviceError values are only
     * logged until a dismiss listener or a skipped show clears it.
     */
    private var isShowError: Boolean = false
    lateinit var viewModel: T
    lateinit var mDialog: LoadingDialog
    lateinit var handler: Handler

    // 抽象放法：創建ViewModel
    abstract fun createViewModel(): T

    // 抽象方法：綁定佈局
    abstract fun getContentViewRes(): Int

    /**
     * 抽象方法：初始化
     */
    abstract fun setupView()

    /**
     * 初始化ViewModel：
     * 1. 監聽Toast消息
     * 2. 監聽服務器錯誤
     * 3. 監聽用戶是否需求展示載入
     */
    open fun setupViewModel() {
        // viewModel stays uninitialized until onCreate reaches this call, and every observer is
        // bound to this activity's lifecycle.
        viewModel = createViewModel()
        viewModel.showToast.observe(this, Observer<String> {
            if (it != null) Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        viewModel.serviceError.observe(this, Observer {
            LogUtil.e("$it")
            if (isShowError) return@Observer
            isShowError = true
            // Code 0 with any status other than CONNECTED_NETWORK counts as a connection failure.
            // For example, code 0 with TIMEOUT shows the timeout text.
            if (it.code == 0 && it.netWorkStatus != RetrofitService.NetWorkStatus.CONNECTED_NETWORK) serviceErrorToOneCode(it)
            else if (it.code == 403) {
                val commonDialog = CommonDialog(this)
                commonDialog.dialog.setCancelable(false)
                commonDialog.dialog.setCanceledOnTouchOutside(false)
                when (it.message) {
                    "Forbidden" -> {
                        // For the literal "Forbidden" the flag is cleared at once and there is no
                        // dismiss hook, so the user stays on this screen.
                        commonDialog.setContent(this.getString(R.string.error_403_text))
                        isShowError = false
                    }
                    else -> {
                        commonDialog.setContent(it.message)
                        // Dismissing clears the stored token, then replaces this screen with
                        // SignActivity using a fade.
                        commonDialog.dialog.setOnDismissListener {
                            isShowError = false
                            UserRepo.token = ""
                            startActivity(SignActivity.getIntent(this))
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            finish()
                        }
                    }
                }
                // If the activity is finishing no dialog is shown, and the flag is cleared so
                // later errors are not suppressed forever.
                if (!isFinishing) {
                    commonDialog.dialog.show()
                } else {
                    isShowError = false
                }
            } else if (it.code == 500 && !it.networkProtocol) { // 系統公告
                val bulletinDialog = BulletinDialog(this)
                bulletinDialog.setContent(this.getString(R.string.bulletin_content))

                if(!isFinishing){
                    bulletinDialog.dialog.show()
                }
                // The bulletin has no dismiss hook here, so the flag is cleared even while it is
                // still showing.
                isShowError = false
            } else {
                val commonDialog = CommonDialog(this)
                commonDialog.dialog.setCancelable(false)
                commonDialog.dialog.setCanceledOnTouchOutside(false)
                commonDialog.setContent(it.message)
                commonDialog.dialog.setOnDismissListener {
                    isShowError = false
                }
                if (!isFinishing) {
                    commonDialog.dialog.show()
                } else {
                    isShowError = false
                }
            }
            // Reached only when the error was not suppressed by the early return above.
            smartRefreshFinish()
        })
        viewModel.isLoading.observe(this, Observer {
            if (it) {
                // false stops the refresh animation as well as dismissing mDialog.
                if (!isFinishing) loadShow()
                else LogUtil.d("畫面不在前台 放棄秀LOADING")
            } else {
                smartRefreshFinish()
                loadDismiss()
            }
        })
        viewModel.isSmartRefresh.observe(this, Observer {
            if (!it) smartRefreshFinish()
        })
        viewModel.isUpApk.observe(this, Observer {
            // The download URL is read when true arrives, not when the button is tapped.
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data =
                Uri.parse(UserRepo.systemMessage.value?.appSetting?.androidUrl.toString())

            if (it) {
                UpDataDailog(this, View.OnClickListener { startActivity(intent) }).show()
            }
        })
    }

    fun serviceErrorToOneCode(it: ErrorResponse) {
        // Any other status gets empty dialog text. Only dismissing the dialog, or skipping it
        // while finishing, clears isShowError.
        val content: String = when (it.netWorkStatus) {
            RetrofitService.NetWorkStatus.NO_NETWORK -> this.getString(R.string.no_internet)
            RetrofitService.NetWorkStatus.TIMEOUT -> this.getString(R.string.timeout)
            RetrofitService.NetWorkStatus.CONNECTED_HOST_EEROR -> this.getString(R.string.connected_host_error)
            else -> ""
        }
        val commonDialog = CommonDialog(this)
        commonDialog.dialog.setCancelable(false)
        commonDialog.dialog.setCanceledOnTouchOutside(false)
        commonDialog.setContent(content)
        commonDialog.dialog.setOnDismissListener {
            isShowError = false
        }
        if (!isFinishing) {
            commonDialog.dialog.show()
        } else {
            isShowError = false
        }
    }

    private fun loadShow() {
        mDialog.show()
    }

    private fun loadDismiss() {
        mDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mDialog must exist before setupViewModel, because the isLoading observer may call
        // loadShow. setupView runs after getNewIntent so subclasses can use the intent data.
        mDialog = LoadingDialog(this, "")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getContentViewRes())
        setupViewModel()
        getNewIntent()
        setupView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent before getNewIntent runs again.
        setIntent(intent)
        getNewIntent()
    }

    /**
     *覆寫此方法接收跳轉Intent
     */
    open fun getNewIntent() {
        intent
    }

    /**
     * Set by setInitSmartRefresh and setInitSmartLoadMore; until then smartRefreshFinish passes
     * null.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * 設置下拉刷新
     */
    fun setInitSmartRefresh(refreshLayout: SmartRefreshLayout, callback: ((RefreshLayout) -> Unit)) {
        // Remembered so that smartRefreshFinish targets this layout. A later call to either setup
        // method replaces it.
        this.refreshLayout = refreshLayout
        refreshLayout.setEnableRefresh(true)
        SmartRefreshUtil.initRefreshListener(refreshLayout, callback)
    }

    /**
     * Refresh and load-more are each switched on or off explicitly; either callback may be null.
     */
    fun setInitSmartLoadMore(refreshLayout: SmartRefreshLayout, isRefresh: Boolean, isLoadMore: Boolean, refreshCallback: ((RefreshLayout) -> Unit)? = null, loadMoreCallback: ((RefreshLayout) -> Unit)? = null) {
        this.refreshLayout = refreshLayout
        refreshLayout.setEnableRefresh(isRefresh)
        refreshLayout.setEnableLoadMore(isLoadMore)
        SmartRefreshUtil.initRefreshListener(refreshLayout, refreshCallback, loadMoreCallback)
    }

    fun smartRefreshFinish() {
        // Passes null until a layout has been registered by one of the setup methods.
        SmartRefreshUtil.finish(refreshLayout)
    }

}
