/*
 * Runs the main betting screen: a header showing the latest draw numbers, a derived sum, the
 * account balance and today's profit or loss, plus three tabs that switch a swipe-disabled
 * ViewPager2 between pages. setupView wires the click handlers and adapters. setupViewModel then
 * starts the initial loads and the view model's timer, and observes LiveData whose emissions
 * rewrite the header and the program spinner. The spinner's entries are rebuilt from the user's
 * program list, and picking one posts the matching program to UserRepo.currentProgram and fires
 * DataHold.isRefresh. Tab selection lives in viewSparseArray, keyed by view id, with currentTabId
 * naming the selected entry.
 */
package com.jalderio.autobetting.ui.win_plan

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.SystemBean
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseActivity
import com.jalderio.autobetting.ui.sign.SignActivity
import com.jalderio.autobetting.ui.win_plan.adapter.ContentAdapter
import com.jalderio.autobetting.ui.win_plan.adapter.NumberAdapter
import androidx.lifecycle.ViewModelProvider
import java.util.concurrent.atomic.AtomicInteger

class WinPlanActivity : BaseActivity<WinPlanViewModel>() {

    companion object {
        /**
         * Builds an explicit intent for this screen; callers start it themselves.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, WinPlanActivity::class.java)
        }
    }

    /**
     * Holds the drawn numbers as ints; the lotterInfoData observer replaces its dataList
     * wholesale, then calls notifyDataSetChanged.
     */
    val nuAdapter by lazy { NumberAdapter() }
    /**
     * Lazy so that supportFragmentManager and lifecycle are read only after the activity exists,
     * not during construction.
     */
    val contentAdapter by lazy {
        ContentAdapter(
            supportFragmentManager,
            lifecycle
        )
    }
    /**
     * Backing list for spinnerAdapter. It is changed in place with clear and addAll, so the
     * adapter keeps seeing the same list reference.
     */
    val spinnerData = arrayListOf<String>()
    /**
     * Maps each tab TextView's id to that view. setTabView fills it, and loadPage reads the
     * previously selected tab from it.
     */
    val viewSparseArray = SparseArray<View>()

    /**
     * Holds the id of the selected tab view, not a pager index; it stays 0 until setTabView sets
     * it to tv_plan's id.
     */
    var currentTabId: AtomicInteger = AtomicInteger(0)
    /**
     * Set by the refresh button and consumed by the next userInfo emission, which then resets the
     * spinner and the current program.
     */
    var isRefresh: Boolean = false
    /**
     * Time in milliseconds of the last back press that only showed the exit hint; 0 means there
     * has been none yet.
     */
    private var exitTime: Long = 0
    override fun createViewModel(): WinPlanViewModel {
        // Calling create on the factory directly constructs a new WinPlanViewModel with the
        // application instance each time this runs.
        return ViewModelProvider.AndroidViewModelFactory.getInstance(AutoBettingApplication.instance)
            .create(WinPlanViewModel::class.java)
    }

    override fun setupView() {
        // Must run before any tab click, because loadPage reads the previous tab from
        // viewSparseArray.
        setTabView()
        findViewById<LinearLayout>(R.id.ll_web).setOnClickListener {
            // Reads the cached value; if the system message has not loaded yet, the null check
            // falls through to the toast.
            val systemMessage: SystemBean? = UserRepo.systemMessage.value
            if (systemMessage?.hostUrl != null) {
                val intent = Intent()
                // Same as Intent.ACTION_VIEW; the system picks an app, such as a browser, to open
                // hostUrl.
                intent.action = "android.intent.action.VIEW"
                val weburl = Uri.parse(systemMessage.hostUrl)
                intent.data = weburl
                startActivity(intent)
            } else {
                viewModel.showToast.postValue("网站没有url")
            }

        }
        findViewById<ImageView>(R.id.ll_help).setOnClickListener {
            showHelp()
        }
        findViewById<TextView>(R.id.ll_sign_out).setOnClickListener {
            viewModel.stopTimer()
            SignOut()
        }
        findViewById<View>(R.id.`in_head`).apply {
            findViewById<RecyclerView>(R.id.rc_draw_number).apply {
                adapter = nuAdapter


                // Ten columns, so a 20-number draw wraps onto two rows.
                layoutManager = GridLayoutManager(this@WinPlanActivity, 10)
            }
        }

        findViewById<ViewPager2>(R.id.vp_content).apply {
            adapter = contentAdapter
            // Swiping is off, so pages change only through the three tab buttons below.
            isUserInputEnabled = false
        }


        findViewById<TextView>(R.id.tv_plan).setOnClickListener {
            // Each tab handler first moves the selected look, then sends the pager to that tab's
            // fixed position: 0, 1 or 2.
            loadPage(findViewById<TextView>(R.id.tv_plan))
            findViewById<ViewPager2>(R.id.vp_content).apply {
                setCurrentItem(0)
            }
        }
        findViewById<TextView>(R.id.tv_modify_plan).setOnClickListener {
            loadPage(findViewById<TextView>(R.id.tv_modify_plan))
            findViewById<ViewPager2>(R.id.vp_content).apply {
                setCurrentItem(1)

            }
        }
        findViewById<TextView>(R.id.tv_historical_info).setOnClickListener {

            loadPage(findViewById<TextView>(R.id.tv_historical_info))

            findViewById<ViewPager2>(R.id.vp_content).apply {
                setCurrentItem(2)

            }

        }
        findViewById<TextView>(R.id.tv_Refresh).setOnClickListener {
            // Fires the shared refresh event; Unit carries no data, only the signal itself.
            DataHold.isRefresh.postValue(Unit)
            // Makes the next userInfo emission clear the spinner and reselect the first program.
            isRefresh = true
            //刷新獲取餘額
            viewModel.arrangeTimer()

            viewModel.getProfitLoss()
            viewModel.getInfo(false)

        }

        findViewById<Spinner>(R.id.tv_lottery_sort).apply {
            // First access creates spinnerAdapter lazily, wrapping spinnerData while it is still
            // empty.
            adapter = spinnerAdapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    println("下拉選單選中 position: $position")
                    // Spinner positions match programList indices because spinnerData is rebuilt
                    // from programList in the same order in the user info observer.
                    viewModel.userInfo.value?.let { user ->
                        UserRepo.currentProgram.postValue(user.programList[position])
                        // Fires the same shared refresh event as the refresh button, right after
                        // the program change.
                        DataHold.isRefresh.postValue(Unit)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        }
        findViewById<TextView>(R.id.tv_userName).apply {
            // Uses the account held in UserRepo at setup time; this text is not updated later.
            text = "您好 ${UserRepo.account}"
        }

    }

    override fun onRestart() {
        super.onRestart()
        // Reloads user info whenever the activity comes back from the stopped state.
        viewModel.getInfo(false)

    }

    override fun setupViewModel() {
        // The observers below are registered after the loads start; LiveData hands the latest
        // value to an observer once it becomes active, so an early response still reaches the
        // screen.
        super.setupViewModel()
        viewModel.getInfo(true)
        viewModel.getLotteryInfo()
        viewModel.getProfitLoss()
        viewModel.startTimer()
        viewModel.lotterInfoData.observe(this, Observer { lotterInfoBean ->


            if (lotterInfoBean == null) {
                // Null emissions are ignored, leaving the previous draw on screen.
                return@Observer
            }
            findViewById<TextView>(R.id.tv_lotto_nu).text =
                getString(R.string.in_Latest_draw_number) + " " + lotterInfoBean.issueNo
            // Replaces the previous draw entirely; a null gameResult leaves the grid empty.
            nuAdapter.dataList.clear()
            lotterInfoBean.gameResult?.forEach {
                nuAdapter.dataList.add(it.toInt())
            }
            nuAdapter.notifyDataSetChanged()
            when (lotterInfoBean.gameCode) {
                Constant.fs5fbtk3,
                Constant.fs5fbt11x5,
                -> {
                    // For these two game codes the sum adds every drawn number, so 3, 5 and 6 give
                    // 11.
                    var sum = 0

                    lotterInfoBean.gameResult?.forEach { content ->
                        //int數據相加
                        sum += content.toInt()
                    }
                    findViewById<TextView>(R.id.tv_lotto_sum).apply {

                        text = getString(R.string.in_Sum_value) + sum
                    }
                }
                Constant.fs5fbtbjkl8,
                -> {
                    // For this game the last entry of gameResult is shown as it is, not computed;
                    // a null or empty result makes the text end with "null".
                    findViewById<TextView>(R.id.tv_lotto_sum).apply {
                        text = getString(R.string.in_Sum_value) +
                                lotterInfoBean.gameResult?.lastOrNull()
                    }
                }

                else -> {
                    // Every other game shows only the first two numbers added together, with a
                    // missing entry counted as 0. A draw of 7, 3, 9 shows 10, and a one-number
                    // draw shows that number.
                    val onePlusTwo = (lotterInfoBean.gameResult?.getOrNull(0)?.toInt() ?: 0) +
                            (lotterInfoBean.gameResult?.getOrNull(1)?.toInt() ?: 0)
                    findViewById<TextView>(R.id.tv_lotto_sum).apply {
                        text = getString(R.string.in_Guan_Yahe) + onePlusTwo
                    }
                }
            }
        })
        // Runs on every user info emission: it updates the balance text and rebuilds the spinner
        // from programList in order, so spinner positions match list indices.
        viewModel.userInfo.observe(this, Observer { userInfo ->
            val str = getString(R.string.in_Account_Balance) + " " + userInfo.balance
            if (isRefresh) {
                // One-shot: clearing the flag lets later emissions, such as those after onRestart,
                // keep the user's current selection.
                isRefresh = false
                spinnerData.clear()
                spinnerAdapter.notifyDataSetChanged()
                if (userInfo.programList.isNotEmpty())
                    // Only after a refresh is the first program forced as current; an empty list
                    // leaves currentProgram unchanged.
                    UserRepo.currentProgram.postValue(userInfo.programList[0])
            }
            val programNameList = arrayListOf<String>()
            userInfo.programList.forEach {
                programNameList.add(it.programName)
            }
            spinnerData.clear()
            spinnerData.addAll(programNameList)
            spinnerAdapter.notifyDataSetChanged()


            findViewById<View>(R.id.`in_head`).findViewById<TextView>(R.id.tv_income).apply {
                text = str

            }
        })
        viewModel.winningAmount.observe(this, Observer {
            val originalStr = getString(R.string.in_profit_and_loss_today)
            val resultStr = it.winningAmount.toString()

            // The span covers only the appended amount. For example, a 10-character label followed
            // by "-25.5" colors indices 10 to 15.
            val resultSize = originalStr.length + resultStr.length
            val color = ContextCompat.getColor(this@WinPlanActivity, R.color.colorText02)

            val spannableString = SpannableStringBuilder(originalStr).apply {
                append(resultStr)
                // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either
                // edge.
                setSpan(
                    ForegroundColorSpan(color),
                    originalStr.length,
                    resultSize,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            }



            findViewById<View>(R.id.`in_head`).findViewById<TextView>(R.id.tv_income02).apply {
                text = spannableString
            }

        })
        // Any logout emission sends the user to sign-in; finish removes this screen from the back
        // stack.
        viewModel.logout.observe(this, Observer {
            val intent = SignActivity.getIntent(this@WinPlanActivity)
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        })
    }


    override fun getContentViewRes(): Int {
        return R.layout.activity_win_plan
    }

    //监听返回键是否连续点两次
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms finishes the activity and ends the process.
            // Otherwise the press only shows the hint and starts a new window. Returning true
            // consumes the key either way.
            if (System.currentTimeMillis() - exitTime <= 2000) {
                finish()
                System.exit(0)
            } else {
                viewModel.showToast
                    .postValue(getString(R.string.Press_again_to_exit_the_application))
                exitTime = System.currentTimeMillis()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    fun showHelp() {
        // Not cancelable, so the dialog closes only through tv_down.
        val dialog = AlertDialog.Builder(this@WinPlanActivity, R.style.HelpDialog).create()
        val view: View =
            LayoutInflater.from(this@WinPlanActivity).inflate(R.layout.dialog_help, null)
        // Falls back to empty text when the system message has not loaded.
        val str = UserRepo.systemMessage.value?.helpInfo ?: ""
        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.show()
        // Views inside the inflated layout are looked up only after show, once the dialog has
        // attached its content.
        dialog.findViewById<TextView>(R.id.tv_help_content).text = str
        dialog.findViewById<TextView>(R.id.tv_down).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Confirming calls viewModel.logout. The switch to the sign-in screen happens in the logout
     * observer, not here.
     */
    fun SignOut() {
        val dialog = AlertDialog.Builder(this@WinPlanActivity, R.style.HelpDialog).create()
        val view: View =
            LayoutInflater.from(this@WinPlanActivity).inflate(R.layout.dialog_sign_out, null)
        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            viewModel.logout()
            dialog.dismiss()
        }
    }

    /**
     * Moves the selected state from the current tab to the tapped one. currentTabId holds a
     * view id used as the map key, not the pager position, so every view passed in must be one of
     * the three registered tabs.
     */
    private fun loadPage(view: View) {
        // Clears the old tab's selected state before recording and selecting the new one; a view
        // id missing from the map would make this lookup null.
        viewSparseArray[currentTabId.get()].isSelected = false
        currentTabId.set(
            view.id
        )
        view.isSelected = true


    }

    /**
     * Registers the three tab views under their own ids and marks tv_plan selected, matching the
     * pager's initial page 0.
     */
    private fun setTabView() {
        viewSparseArray.clear()
        viewSparseArray.put(findViewById<TextView>(R.id.tv_plan).id, findViewById(R.id.tv_plan))
        viewSparseArray.put(
            findViewById<TextView>(R.id.tv_modify_plan).id,
            findViewById(R.id.tv_modify_plan)
        )
        viewSparseArray.put(
            findViewById<TextView>(R.id.tv_historical_info).id,
            findViewById(R.id.tv_historical_info)
        )
        currentTabId.set(findViewById<TextView>(R.id.tv_plan).id)
        findViewById<TextView>(R.id.tv_plan).isSelected = true
    }

    /**
     * Declared below the setup code but lazy, so it is built on first use in setupView and shares
     * spinnerData by reference.
     */
    val spinnerAdapter by lazy { LottoAdapter<String>(this, 0, spinnerData) }


}
