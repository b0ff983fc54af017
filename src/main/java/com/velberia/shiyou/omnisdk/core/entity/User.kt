package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户实体类
 * @property authUserId String
 * @property cpUid String
 * @property type Int
 * @property isLatest Boolean
 * @property tokenId String
 * @property tokenCreateTimestamp Long
 * @property tokenExpireTimestamp Long
 * @property isNew Boolean
 * @property showName String
 * Stored in table [TABLE_NAME]; the columns userId, isLogin, lastLoginTime and token are the names
 * UserDao's queries use for authUserId, isLatest, tokenCreateTimestamp and tokenId.
 */
@Entity(tableName = User.TABLE_NAME)
data class User(
    @PrimaryKey
    @ColumnInfo(name = "userId")
    val authUserId: String,
    val cpUid: String = "",
    val type: Int = 0,
    @ColumnInfo(name = "isLogin")
    val isLatest: Boolean = false,
    @ColumnInfo(name = "token")
    val tokenId: String = "",
    @ColumnInfo(name = "lastLoginTime")
    val tokenCreateTimestamp: Long = 0,
    val tokenExpireTimestamp: Long = 0,
    val isNew: Boolean = false,
    val showName: String = "",
    val email: String = "",
    val password: String = "",
    val phone: String = "",
    val extChannelJson: String = ""
) {
    companion object {
        const val TABLE_NAME = "user"
    }
}
