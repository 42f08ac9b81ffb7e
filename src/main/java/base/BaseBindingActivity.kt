package base

import androidx.viewbinding.ViewBinding
import app.BaseActivity

/** A BaseActivity screen that names its page. */
abstract class BaseBindingActivity<VB : ViewBinding> : BaseActivity<VB>() {

    abstract fun getPageName(): String
}
