package com.zalmevik.baseutils.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalmevik.baseutils.view.TitleBar
import org.greenrobot.eventbus.EventBus

/**
 * The fragments' base, like BaseActivity: the view comes from bindLayout(), under a title bar
 * unless useTitleBar() is false, and onViewCreated runs initData(), initWidgets() and
 * setListeners() in that order. The loading dialog is the host BaseActivity's.
 */
abstract class BaseFragment : Fragment() {
    /**
     * The host activity, set when the fragment is attached.
     */
    protected lateinit var mContext: Context

    /**
     * Null when useTitleBar() is false.
     */
    var titleBar: TitleBar? = null
        private set

    abstract fun bindLayout(): Int

    open fun initData() {}

    abstract fun initWidgets()

    abstract fun setListeners()

    /**
     * Receives the clicks of the views passed to click().
     */
    abstract fun onWidgetsClick(v: View)

    open fun useTitleBar(): Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = inflater.inflate(bindLayout(), container, false)
        if (!useTitleBar()) return content
        val bar = TitleBar(mContext)
        bar.left.setOnClickListener { activity?.finish() }
        titleBar = bar
        return bar.above(content)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initWidgets()
        setListeners()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    fun click(vararg views: View) {
        views.forEach { view -> view.setOnClickListener { onWidgetsClick(it) } }
    }

    /**
     * Registers this fragment's @Subscribe methods; onDestroy unregisters them.
     */
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun showLoadingDialog(cancelable: Boolean = true) {
        (activity as? BaseActivity<*>)?.showLoadingDialog(cancelable)
    }

    fun dismissLoadingDialog() {
        (activity as? BaseActivity<*>)?.dismissLoadingDialog()
    }

    fun setTitleBarRightClick(block: () -> Unit) {
        titleBar?.right?.setOnClickListener { block() }
    }
}
