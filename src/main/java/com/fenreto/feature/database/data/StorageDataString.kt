/*
 * Concrete NIPStorageData subclass that declares no members of its own.
 */
package com.fenreto.feature.database.data

import com.fenreto.lib.dataStorage.data.NIPStorageData

class StorageDataString : NIPStorageData()
