package com.jalderio.autobetting.ui.config

import com.jalderio.autobetting.R

/*UI配置*/
object UIConfig {

    //下拉刷新背景色
    const val REFRESH_BG_COLOR = R.color.colorWhite
    //下拉刷新字体色
    const val REFRESH_FONT_COLOR = R.color.colorGray4
    //请求时间延迟
    const val RATE_TIMES = 1000 * 180L

}
