/*
 * Wraps the user table's data-access object from the SDK database with calls that print any
 * Exception or Error and then return null or nothing, so no database failure reaches the caller.
 * The suspend methods must be called from a coroutine. logAllUsers starts its own coroutine on the
 * IO dispatcher. saveOrUpdate looks a user up by authUserId and then either merges and updates the
 * stored row or inserts a new one.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.ApplicationCache
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.entity.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserDb @JvmOverloads constructor(
    context: Context = ApplicationCache.getInstance().applicationContext
) {
    private val TAG = "UserDb# "
    private val userDao: UserDao = sdkDatabase(context).userDao()

    fun logAllUsers() {
        // A new scope is made on every call, so this returns at once and the logging runs later,
        // tied to no caller's lifetime.
        CoroutineScope(Dispatchers.IO).launch {
            val users = userDao.getAll()
            // The DAO result may be null, in which case nothing is logged.
            users?.forEach { user ->
                LogUtils.debugI(TAG, "user = $user")
            }
        }
    }

    suspend fun getAllEmailUsers(): List<User>? {
        return try {
            userDao.getAllEmailUsers()
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        } catch (e: Error) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * Gives Unit on success and null on failure, so callers can tell the two apart.
     */
    suspend fun deleteUserByToken(tokenId: String): Unit? {
        return try {
            userDao.deleteUserByToken(tokenId)
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        } catch (e: Error) {
            e.printDebugStackTrace()
            null
        }
    }

    suspend fun getLastLoggedInUser(): User? {
        return try {
            userDao.getLatestLoggedInUser()
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        } catch (e: Error) {
            e.printDebugStackTrace()
            null
        }
    }

    /**
     * Failures are only printed, so callers cannot tell whether the state was cleared.
     */
    suspend fun clearLoggedInState() {
        try {
            userDao.clearLoggedInState()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        } catch (e: Error) {
            e.printDebugStackTrace()
        }
    }

    suspend fun saveOrUpdate(loggedInUser: User): User {
        val existingUser = UserDb().getUserById(loggedInUser.authUserId)

        // A null here covers both "no such user" and a failed lookup, and both lead to an insert.
        return if (existingUser != null) {
            // The builder starts from the stored row and applies the newly logged-in user's data.
            // The merged user is both written and returned.
            val newUser = UserBuilder(existingUser).run {
                updateUser(loggedInUser)
                build()
            }
            update(newUser)
            newUser
        } else {
            // save swallows errors, so the returned user may not have been stored.
            save(loggedInUser)
            loggedInUser
        }
    }

    private suspend fun getUserById(uid: String): User? {
        return try {
            userDao.getUser(uid)
        } catch (e: Exception) {
            e.printDebugStackTrace()
            null
        } catch (e: Error) {
            e.printDebugStackTrace()
            null
        }
    }

    private suspend fun save(user: User) {
        try {
            userDao.insert(user)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        } catch (e: Error) {
            e.printDebugStackTrace()
        }
    }

    private suspend fun update(user: User) {
        try {
            userDao.update(user)
        } catch (e: Exception) {
            e.printDebugStackTrace()
        } catch (e: Error) {
            e.printDebugStackTrace()
        }
    }
}
