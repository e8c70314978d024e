package com.fenreto.lib.dataStorage.api

/**
 * Both methods get the entry key, so the result may depend on it.
 */
interface Encryption {

    /**
     * 自定义加密方式
     *
     * @param key   数据对应的Key
     * @param plain 未加密的数据
     * @return 加密后的暗文
     */
    fun encrypt(key: String, plain: String): String

    /**
     * 自定义解密密方式
     *
     * @param key   数据对应的Key
     * @param cipher 已加密的数据
     * @return 解密后的数据
     */
    fun decrypt(key: String, cipher: String): String


    /**
     * Reports setup success as a Boolean instead of throwing.
     */
    fun init(): Boolean
}
