/*
 * Shows the user's program plan: a list of bet-info rows under a head row, a betting-period label,
 * two colored state labels and a switch that turns cycling on or off. setupViewModel asks the view
 * model to load plan info and also copies every UserRepo.commonProgramInfo emission into the same
 * buttonInfo and itemList LiveData, so either source refreshes the screen. itemList fills the
 * adapter, buttonInfo sets the labels and the switch, and mSwitch carries the result of a switch
 * toggle back to the labels. User toggles go to setCycleStatus, while state-driven changes go
 * through upSwitch with the listener detached, so they never send another request.
 */
package com.jalderio.autobetting.ui.win_plan.plan

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.BetInfoGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseFragment

class PlanFragment : BaseFragment<PlanViewModel>() {


    /**
     * Created on first use in setupView, so the RecyclerView and the observers share one adapter
     * whose dataList they change directly.
     */
    val contentAdapter: PlanAdapter by lazy { PlanAdapter() }

    var isUpDataErro = false
    override fun getContentViewRes() = R.layout.fragment_plan
    override fun createViewModel() =
        ViewModelProvider.AndroidViewModelFactory.getInstance(AutoBettingApplication.instance)
            .create(PlanViewModel::class.java)

    override fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.rc_content).let {
            it.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            it.adapter = contentAdapter
        }
        // Attached once here; upSwitch detaches and reattaches it around programmatic changes.
        requireView().findViewById<Switch>(R.id.switch1)
            .setOnCheckedChangeListener(mSwitchCheckedChangeListener)


    }

    /**
     * Sets the switch state. Whatever isSystem is, the shared listener is attached again
     * afterwards.
     */
    fun upSwitch(isUpData: Boolean, isSystem: Boolean) {
        // Detach the listener so a programmatic change does not trigger another update request
        if (isSystem) {
            requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener(null)
        }
        requireView().findViewById<Switch>(R.id.switch1).isChecked = isUpData
        requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener(mSwitchCheckedChangeListener)
    }

    /**
     * Forwards only user toggles to the view model; the outcome comes back through mSwitch, which
     * updates the label and may flip the switch back.
     */
    val mSwitchCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            viewModel.setCycleStatus(isChecked)
        }

    override fun setupViewModel() {
        super.setupViewModel()

        viewModel.apply {
            getPlanInfo()
            // Builds the same rows as getPlanInfo: a HEAD row first, then one NONE row per betInfo
            // entry. For example, 3 entries give 4 rows with the head at index 0.
            UserRepo.commonProgramInfo.observe(viewLifecycleOwner, Observer { respond ->
                buttonInfo.postValue(respond)
                val list = mutableListOf<BetInfoGroup>()
                list.add(BetInfoGroup(Constant.HEAD))
                respond.betInfo.forEach {
                    list.add(BetInfoGroup(Constant.NONE, it))
                }
                itemList.postValue(list)
                // Stored so that setCycleStatus has a plan id to send; it stays null when the
                // response has no programDaySetting.
                id = respond.programDaySetting?.id

            })
            // Replaces the whole adapter contents on each emission, so rows never pile up across
            // reloads.
            itemList.observe(viewLifecycleOwner, Observer {
                contentAdapter.dataList.clear()
                contentAdapter.dataList.addAll(it)
                contentAdapter.notifyDataSetChanged()
            })

            DataHold.isRefresh.observe(viewLifecycleOwner, Observer {
                // Clears the rows until the next itemList emission refills them.
                contentAdapter.dataList.clear()
                contentAdapter.notifyDataSetChanged()
            })
            buttonInfo.observe(viewLifecycleOwner, Observer { buttonInfo ->

                requireView().findViewById<TextView>(R.id.tv_betting_period).text =
                    "下注期號: ${buttonInfo.latestUserBetIssueNo}"
                val strUserCancelled = "${getString(R.string.in_current_state)} "
                val spannablestrUserCancelled = SpannableStringBuilder(strUserCancelled)
                // Without a day setting, both state labels and the switch keep whatever they
                // showed before.
                if (buttonInfo.programDaySetting == null) return@Observer
                var colorIs =
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorBlack
                    )
                var isStr = getString(R.string.with_permission)

                spannablestrUserCancelled.append(isStr)
                // The color covers only the appended text. For example, a 3-character prefix and a
                // 4-character suffix give the span 3..7.
                spannablestrUserCancelled.setSpan(
                    ForegroundColorSpan(colorIs),
                    strUserCancelled.length,
                    strUserCancelled.length + isStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The saved autoBetting flag drives the cycle label and also sets the switch
                // without sending a request.
                upCycleStateStr(buttonInfo.programDaySetting.autoBetting)
                requireView().findViewById<TextView>(R.id.tv_userCancelled)
                    .setText(spannablestrUserCancelled)
            })
            // Gets the state that setCycleStatus settled on: the requested value on success, its
            // opposite otherwise.
            mSwitch.observe(viewLifecycleOwner, Observer { enable ->
                upCycleStateStr(enable)
            })
        }
    }


    /**
     * Writes the status prefix followed by colored on or off text, and moves the switch to match.
     */
    fun upCycleStateStr(isState: Boolean) {
        val str = "${getString(R.string.in_user_status)} "
        val spannableStr = SpannableStringBuilder(str)
        val color: Int
        val isStr: String
        if (isState) {
            color =
                ContextCompat.getColor(
                    context!!,
                    R.color.colorText02
                )
            // Passes isSystem true so that setting the switch here does not call setCycleStatus
            // again, which would otherwise loop through mSwitch.
            upSwitch(true, true)
            isStr = getString(R.string.Loop_on)
        } else {
            color =
                ContextCompat.getColor(
                    context!!,
                    R.color.colorRed
                )
            upSwitch(false, true)
            isStr = getString(R.string.Loop_off)
        }

        spannableStr.append(isStr)
        // Same span rule as the permission label: it starts at the prefix length and ends after
        // the state text.
        spannableStr.setSpan(
            ForegroundColorSpan(color),
            str.length,
            str.length + isStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tv_autoBetting).setText(spannableStr)
    }


}
