/*
 * Room access to stored users and their login flag. clearLoggedInState resets isLogin on every
 * row. getLatestLoggedInUser then picks the newest row still flagged.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.velberia.shiyou.omnisdk.core.entity.User

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)

    @Update
    suspend fun update(user: User)

    @Delete
    suspend fun delete(user: User)

    /**
     * The argument is upper-cased before the exact IS comparison, so only tokens stored in upper
     * case can match.
     */
    @Query("DELETE FROM ${User.TABLE_NAME} WHERE token IS UPPER(:tokenId)")
    suspend fun deleteUserByToken(tokenId: String)

    /**
     * Room returns an empty list when the table has no rows.
     */
    @Query("SELECT * FROM ${User.TABLE_NAME}")
    suspend fun getAll(): List<User>?

    @Query("SELECT * FROM ${User.TABLE_NAME} WHERE type IS 2")
    suspend fun getAllEmailUsers(): List<User>?

    @Query("SELECT * FROM ${User.TABLE_NAME} WHERE userId IS :userId")
    suspend fun getUser(userId: String?): User?

    @Query("UPDATE `${User.TABLE_NAME}` SET `isLogin`=0")
    suspend fun clearLoggedInState()

    /**
     * Among several flagged rows the largest lastLoginTime wins; it returns null when none has
     * isLogin 1.
     */
    @Query("SELECT * FROM ${User.TABLE_NAME} WHERE isLogin is 1 ORDER BY lastLoginTime DESC LIMIT 1")
    suspend fun getLatestLoggedInUser(): User?
}
