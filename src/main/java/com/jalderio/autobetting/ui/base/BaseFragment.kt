/*
 * Base fragment that inflates a layout chosen by the subclass and wires a view model's toast and
 * loading events to the screen. Once the view exists, setupView runs first and setupViewModel
 * second, so the lateinit viewModel is not yet assigned during setupView. The observers are tied
 * to viewLifecycleOwner, so they stop when the view is destroyed. A pull-to-refresh layout
 * registered through setInitSmartRefresh is finished whenever the view model reports that loading
 * or refreshing has turned false.
 */
package com.jalderio.autobetting.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.jalderio.autobetting.util.SmartRefreshUtil

abstract class BaseFragment<T : BaseViewModel> : Fragment() {

    /**
     * Assigned only in setupViewModel, so reading it earlier, including inside setupView, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: T

    abstract fun getContentViewRes(): Int

    abstract fun createViewModel(): T

    abstract fun setupView()

    /**
     * Null until setInitSmartRefresh is called; both finish paths pass whatever is held here to
     * SmartRefreshUtil.
     */
    private var refreshLayout: SmartRefreshLayout? = null

    fun setHeadConfig(
        titleName: String,
        right: Boolean? = null,
        rightName: String? = null
    ) {
        (activity as AppCompatActivity?)?.supportActionBar?.title = titleName
    }

    open fun setupViewModel() {
        viewModel = createViewModel()
        viewModel.showToast.observe(viewLifecycleOwner, Observer {
            it?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
        })
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (!it) {
                SmartRefreshUtil.finish(refreshLayout)
            }
        })
        viewModel.isSmartRefresh.observe(viewLifecycleOwner, Observer {
            if (!it) {
                smartRefreshFinish()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentViewRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /** 基础设置 */
        setupView()

        setupViewModel()
        (activity as AppCompatActivity?)?.invalidateOptionsMenu();
    }

    fun setInitSmartRefresh(
        refreshLayout: SmartRefreshLayout,
        isRefresh: Boolean,
        isLoadMore: Boolean,
        refreshCallback: ((refreshLayout: RefreshLayout) -> Unit)? = null,
        loadMoreCallback: ((refreshLayout: RefreshLayout) -> Unit)? = null
    ) {
        this.refreshLayout = refreshLayout
        refreshLayout.setEnableRefresh(isRefresh)
        refreshLayout.setEnableLoadMore(isLoadMore)
        SmartRefreshUtil.initRefreshListener(refreshLayout, refreshCallback, loadMoreCallback)
    }


    /**
     * 加载完成，包括下拉刷新和上拉加载
     */
    fun smartRefreshFinish() {
        SmartRefreshUtil.finish(refreshLayout)
    }


}
