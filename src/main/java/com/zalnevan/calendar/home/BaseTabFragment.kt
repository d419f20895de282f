/*
 * Base for the home tab fragments; holds the Bundle that showTab sets.
 */
package com.zalnevan.calendar.home

import android.os.Bundle
import com.dordenia.common.app.KiiNavFragment

/**
 * 所有 【首页Tab】 Fragment的父类
 */
abstract class BaseTabFragment : KiiNavFragment() {
    var tabArguments: Bundle? = null
}
