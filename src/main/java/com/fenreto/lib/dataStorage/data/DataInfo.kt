package com.fenreto.lib.dataStorage.data

import java.lang.reflect.Type

/**
 * One stored record as the Serializer reads it back: the (possibly encrypted) text, the type it was
 * written from, and its kind ('0' = a converted object).
 */
class DataInfo(val cipherText: String?, val keyClazz: Type?, val dataType: Char)
