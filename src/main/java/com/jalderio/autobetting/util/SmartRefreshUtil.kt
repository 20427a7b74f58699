package com.jalderio.autobetting.util

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

object SmartRefreshUtil {

    /**
     * Sets the classic header and footer of every refresh layout, in the given background and
     * text colour resources.
     */
    fun init(backgroundColor: Int, textColor: Int) {
        // Process-wide defaults, used by every layout that sets no header or footer of its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(backgroundColor, textColor)
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            layout.setPrimaryColorsId(backgroundColor, textColor)
            ClassicsFooter(context)
        }
    }

    fun initRefreshListener(
        refreshLayout: SmartRefreshLayout,
        refreshCallback: ((RefreshLayout) -> Unit)? = null,
        loadMoreCallback: ((RefreshLayout) -> Unit)? = null
    ) {
        // A null callback sets no listener and leaves any earlier one in place.
        refreshCallback?.let { callback -> refreshLayout.setOnRefreshListener { callback(it) } }
        loadMoreCallback?.let { callback -> refreshLayout.setOnLoadMoreListener { callback(it) } }
    }

    /**
     * Ends a pending refresh or load-more; a null layout is left alone.
     */
    fun finish(refreshLayout: SmartRefreshLayout?) {
        // Each finish is called only for the state in progress, so this can run after every
        // response, success or failure.
        refreshLayout ?: return
        if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
        if (refreshLayout.isLoading) refreshLayout.finishLoadMore()
    }
}
