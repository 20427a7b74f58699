/*
 * Hosts the plan-editing list: it loads the user's program through ModifyViewModel, shows it with
 * ModifyAdapter and sends the edited list back when the button is pressed. Three observers keep
 * the list current. New itemData replaces the rows, a refresh signal clears the rows and fetches
 * again, and a systemMessage change rebinds the rows so that amount editability is checked again.
 */
package com.jalderio.autobetting.ui.win_plan.modify

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_modify.view.*

class ModifyFragment : BaseFragment<ModifyViewModel>() {

    val modifyAdapter by lazy { ModifyAdapter() }

    override fun getContentViewRes(): Int = R.layout.fragment_modify

    override fun createViewModel(): ModifyViewModel {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(AutoBettingApplication.instance)
            .create(ModifyViewModel::class.java)
    }

    override fun setupView() {
        // The content view must already be inflated here, or the non-null assertion throws.
        view!!.rc_content.apply {
            adapter = modifyAdapter
            layoutManager = LinearLayoutManager(this@ModifyFragment.context, RecyclerView.VERTICAL, false)
        }
        view!!.btn_on.setOnClickListener {
            // With no rows loaded, there is nothing to upload.
            if (modifyAdapter.dataList.isEmpty()) return@setOnClickListener
            // Amounts typed into rows have already been written into this list by the adapter's
            // callback.
            viewModel.putUserProgram(modifyAdapter.dataList)
        }
    }

    override fun setupViewModel() {
        super.setupViewModel()
        // This is the first fetch; later fetches come only from the refresh observer.
        viewModel.getUserProgram()
        // On a refresh signal, the list is emptied and the program is fetched again. The itemData
        // observer then refills the list and notifies the adapter.
        DataHold.isRefresh.observe(viewLifecycleOwner) {
            modifyAdapter.dataList.clear()
            modifyAdapter.notifyDataSetChanged()
            viewModel.getUserProgram()
        }
        viewModel.itemData.observe(viewLifecycleOwner) {
            // The list is replaced in place, so the adapter keeps the same instance.
            modifyAdapter.dataList.run {
                clear()
                addAll(it)
            }
            modifyAdapter.notifyDataSetChanged()
        }
        UserRepo.systemMessage.observe(viewLifecycleOwner) {
            modifyAdapter.notifyDataSetChanged()
        }
    }

}
