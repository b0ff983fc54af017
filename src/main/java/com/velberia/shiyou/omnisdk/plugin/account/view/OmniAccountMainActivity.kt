/*
 * Hosts the account login, bind and switch flows in one activity containing a navigation host
 * fragment. The companion starters put an action and a type into the launch intent. onCreate then
 * sets up the host and loads the navigation graph that matches the action, passing the type as a
 * start argument. Activity results are passed on to the fragments inside the host.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.RIdUtils
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId

class OmniAccountMainActivity : AppCompatActivity() {
    private val TAG = "OmniAccountMainActivity"
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var navController: NavController
    private var action: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init must run before executeAction, because each do* method uses navController, which
        // init sets.
        init()
        action = intent.getStringExtra("action")
        executeAction()
    }

    private fun init() {
        setContentView("omni_account_main_activity".getLayoutId(baseContext))
        val fragment = supportFragmentManager.findFragmentById("omni_account_nav_host_fragment".getId(baseContext))
        navHostFragment = fragment as NavHostFragment
        navController = navHostFragment.navController
    }

    private fun executeAction() {
        when (action) {
            "login" -> {
                doLogin()
            }
            "bind" -> {
                doBind()
            }
            "switch" -> {
                doSwitch()
            }
            else -> {
                // A missing or unrecognised action closes the activity without loading any graph.
                finish()
            }
        }
    }

    private fun doLogin() {
        // The graph is resolved by name at runtime. The type becomes the start destination's
        // "loginType" argument and defaults to 0 if the extra is absent.
        val navGraphRes = RIdUtils.getNavigationId(baseContext, "omni_login_nav_graph")
        val bundle = Bundle()
        bundle.putInt("loginType", intent.getIntExtra("loginType", 0))
        navController.setGraph(navGraphRes, bundle)
    }

    private fun doBind() {
        val navGraphRes = RIdUtils.getNavigationId(baseContext, "omni_bind_nav_graph")
        val bundle = Bundle()
        // This works like doLogin, but with the bind graph and a "bindType" argument.
        bundle.putInt("bindType", intent.getIntExtra("bindType", 0))
        navController.setGraph(navGraphRes, bundle)
    }

    private fun doSwitch() {
        val navGraphRes = RIdUtils.getNavigationId(baseContext, "omni_switch_nav_graph")
        val bundle = Bundle()
        // This works like doLogin, but with the switch graph and a "switchType" argument.
        bundle.putInt("switchType", intent.getIntExtra("switchType", 0))
        navController.setGraph(navGraphRes, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.debugI(TAG, "onActivityResult(...) called")
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to every fragment currently in the host's child manager, so a destination
        // fragment that started an activity still receives its result.
        navHostFragment.childFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun login(context: Context, type: Int) {
            val intent = Intent(context, OmniAccountMainActivity::class.java)
            intent.putExtra("action", "login")
            intent.putExtra("loginType", type)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context. The
            // assignment replaces any other flags on the intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun bind(context: Context, type: Int) {
            val intent = Intent(context, OmniAccountMainActivity::class.java)
            intent.putExtra("action", "bind")
            intent.putExtra("bindType", type)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun switch(context: Context, type: Int) {
            val intent = Intent(context, OmniAccountMainActivity::class.java)
            intent.putExtra("action", "switch")
            intent.putExtra("switchType", type)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
