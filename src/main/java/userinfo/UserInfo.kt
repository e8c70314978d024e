/*
 * Defines a serializable read-only view of a user record in which every field may be null.
 */
package userinfo

import java.io.Serializable

interface UserInfo : Serializable {
    fun getId(): Long?

    fun getPhone(): String?

    fun getNickname(): String?

    fun getAvatarUrl(): String?

    fun getCreateTime(): Long?

    fun getUpdateTime(): Long?

    fun getDeleteTime(): Long?

    fun isSoldOut(): Boolean?

    fun isVip(): Boolean?

    fun isVerified(): Boolean?
}
