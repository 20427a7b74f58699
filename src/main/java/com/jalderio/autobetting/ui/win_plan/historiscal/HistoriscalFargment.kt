package com.jalderio.autobetting.ui.win_plan.historiscal

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.jalderio.autobetting.R
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseFragment

/**
 * Shows past results in pages: a pull-to-refresh reloads the first page, and a load-more appends
 * the next one.
 */
class HistoriscalFargment :
        BaseFragment<HistoriscalViewModel>() {

    /**
     * Set just before a load-more request so the next itemData emission is appended instead of
     * replacing the list; the observer clears it after every emission, and a reload does too.
     */
    var isLoadMore: Boolean = false

    val historiscalAdapter: HistoriscalAdapter by lazy {
        HistoriscalAdapter()
    }

    override fun createViewModel(): HistoriscalViewModel {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(AutoBettingApplication.instance).create(
                HistoriscalViewModel::class.java
        )
    }

    override fun setupView() {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The load-more callback treats viewModel.number as a zero-based page index and the
        // request index as one-based. For example, with number 0 and totalPages 3 it requests page
        // 2; with number 2 nothing is requested.
        this.setInitSmartRefresh(refreshLayout, false, true, null) {
            viewModel.number?.let { index ->
                viewModel.totalPages?.let {
                    // Stops at the last page; nothing happens until the first page has set number
                    // and totalPages.
                    if (index + 1 < it) {
                        isLoadMore = true
                        viewModel.getHistoriscal(index + 2)
                    }
                }
            }
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.sp_content)
        recyclerView.adapter = historiscalAdapter
        recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun setupViewModel() {
        super.setupViewModel()
        // A null index keeps the request's default first page.
        viewModel.getHistoriscal(null)

        // Any change on this flag reloads from the first page and replaces the list, also after a
        // load-more that brought no page and so left isLoadMore set.
        DataHold.isRefresh.observe(
                this.viewLifecycleOwner, {
            isLoadMore = false
            viewModel.getHistoriscal(null)
        }
        )

        viewModel.itemData.observe(
                this.viewLifecycleOwner, {
            // A fresh load replaces the rows; a load-more keeps them and adds the new page below.
            if (!isLoadMore) {
                historiscalAdapter.dataList.clear()
            }
            isLoadMore = false
            historiscalAdapter.dataList.addAll(it)
            historiscalAdapter.notifyDataSetChanged()
        }
        )
    }

    override fun getContentViewRes() = R.layout.fragment_historiscal

}
