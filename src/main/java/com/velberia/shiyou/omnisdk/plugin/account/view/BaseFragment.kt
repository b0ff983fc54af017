/*
 * Abstract base for the account fragments, driven by lifecycle callbacks. onAttach derives the TAG
 * and resolves the layout id from the class name. onCreate reads the fromSource argument, and
 * onCreateView inflates that layout once and caches it. onActivityCreated runs the subclass hooks
 * initViewModel and initView only on the first pass. The class also offers name-based navigation,
 * toasts, logging and a processing dialog whose cancel goes to vm. onDestroy closes the dialog and
 * cancels the shared coroutine scope.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.velberia.shiyou.omnisdk.basic.LogUtils.debugI
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.plugin.account.camelToUnderscore
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.vm.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Fragment 的基类。规定了 Fragment 需要具体化的一些方法，以及定义了一些跟 Fragment 相关的共通操作
 *
 */
abstract class BaseFragment(
    /**
     * Fragment 对应的 xml 布局文件的名字，如果用户不显式声明，
     * 则默认使用 Fragment 的 ClassName 对应的蛇形命名法的名字
     *
     * eg: LoginFragment -> login_fragment
     * eg: VerifyEmailFragment -> verify_email_fragment
     *
     **/
    var fragmentViewName: String = ""
) : Fragment() {

    /**
     * Assigned in onAttach; navigateTo reads it, so navigating before attach throws.
     */
    private lateinit var clazzSimpleName: String

    /**
     * 用于打印log的TAG名字
     */
    var TAG: String = ""

    /**
     * 公用的协程作用域
     */
    var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    private var fragmentView: View? = null

    /**
     * 处理操作时显示的 ProgressDialog
     */
    private var processingDialog: Dialog? = null

    /**
     * Keeps initViewModel and initView to one run per instance, even when onActivityCreated fires
     * again for a recreated view.
     */
    private var initialized: Boolean = false

    /**
     * Must be set by initViewModel, because the dialog's cancel listener calls vm.cancelOperation.
     */
    lateinit var vm: BaseViewModel

    /**
     * 控制Fragment的可见性
     */
    var hidden: Boolean = false
        set(value) {
            // If no view has been inflated yet, only the field changes.
            field = value
            if (value) {
                fragmentView?.visibility = View.GONE
            } else {
                fragmentView?.visibility = View.VISIBLE
            }
        }

    private var fragmentViewId: Int = 0

    private val rootSource = "Root"

    /**
     * 判断是否是根 Fragment
     */
    fun isRootFragment(): Boolean {
        // True when no fromSource argument was supplied, since the default is "Root".
        return fromSource == rootSource
    }

    /**
     * 判断来源界面，用于区分目标 Fragment 需要执行的动作。
     * 比如从不用的 Fragment 进入相同的密码设置界面，根据来源不同也有不同的处理逻辑。
     */
    var fromSource = rootSource

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // simpleName is null for anonymous classes, so such a subclass would throw here.
        clazzSimpleName = this::class.simpleName!!
        TAG = clazzSimpleName
        if (fragmentViewName.isBlank()) {
            // 如果用户没有设置 fragmentViewName，则通过自身的类名来生成对应的xml布局文件的名字
            fragmentViewName = clazzSimpleName.camelToUnderscore()
        }
        // onCreateView inflates with this id, so the layout name must match a layout resource.
        fragmentViewId = fragmentViewName.getLayoutId(context)
        debugI(TAG, "onAttach(...) called")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        debugI(TAG, "onCreate(...) called")
        arguments?.let {
            fromSource = it.getString("fromSource", rootSource)!!
        }
        debugI(TAG, "fromSource = $fromSource")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        debugI(TAG, "onCreateView(...) called")
        // Inflates at most once per instance. A view recreated from the back stack gets the same
        // View object with its state.
        return fragmentView ?: inflater.inflate(fragmentViewId, container, false).also {
            fragmentView = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        debugI(TAG, "onViewCreated(...) called")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        debugI(TAG, "onActivityCreated(...) called")
        if (!initialized) {
            debugI(TAG, "initializing...")
            initialized = true
            initViewModel()
            initView()
        } else {
            debugI(TAG, "already initialized")
        }
    }

    abstract fun initView()

    abstract fun initViewModel()

    override fun onResume() {
        super.onResume()
        debugI(TAG, "onResume(...) called")
    }

    override fun onStop() {
        super.onStop()
        debugI(TAG, "onStop(...) called")
    }

    override fun onDestroy() {
        // Closes the dialog first, with its cancel listener cleared, so vm.cancelOperation is not
        // triggered during teardown.
        dismissProcessingDialog()
        try {
            // After this, coroutines launched in this scope no longer run.
            coroutineScope.cancel()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        } catch (e: Error) {
            e.printDebugStackTrace()
        }
        super.onDestroy()
        debugI(TAG, "onDestroy(...) called")
    }

    override fun onDetach() {
        super.onDetach()
        debugI(TAG, "onDetach(...) called")
    }

    private fun navigateBy(resId: String, args: Bundle) {
        // getId resolves the built name to a navigation id in the current context.
        findNavController().navigate(resId.getId(requireContext()), args)
    }

    /**
     * 页面跳转
     * @param resId 目标名称，会被转换为蛇形法命名，并以当前 Fragment 类名的蛇形法名称作为前缀，
     * 即以 [当前类名蛇形名称]_[resId蛇形名称] 的格式查找导航 id
     *
     */
    fun navigateTo(resId: String, args: Bundle = Bundle.EMPTY) {
        // In LoginFragment, navigateTo("VerifyEmail") looks up the id named
        // login_fragment_verify_email.
        navigateBy(
            buildString {
                append(clazzSimpleName.camelToUnderscore())
                append("_")
                append(resId.camelToUnderscore())
            },
            args
        )
    }

    fun navigateBack() {
        findNavController().popBackStack()
    }

    fun showMessage(errorPair: Pair<Int, String>) {
        // Only the message text is shown; the Int in the pair is ignored.
        Toast.makeText(requireContext(), errorPair.second, Toast.LENGTH_SHORT).show()
    }

    fun logMessage(errorPair: Pair<Int, String>) {
        debugI(TAG, errorPair.toString())
    }

    fun logMessage(message: String) {
        debugI(TAG, message)
    }

    fun showProcessingDialog() {
        processingDialog = DialogUtil.createProcessingDialog(
            requireActivity(),
            "omni_sg_account_is_processing".getString(requireContext()),
            true
        )

        // A user cancel, by back press or outside touch, forwards to the view model so the running
        // operation can stop.
        processingDialog?.setOnCancelListener { vm.cancelOperation() }
        processingDialog?.show()
    }

    fun dismissProcessingDialog() {
        try {
            // cancel() fires the OnCancelListener, so a no-op listener replaces it to keep a
            // programmatic close from cancelling the operation.
            processingDialog?.setOnCancelListener {
            }
            processingDialog?.cancel()
            // Cleared so that repeated calls do nothing.
            processingDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun finishAndExit() {
        requireActivity().finish()
    }
}
