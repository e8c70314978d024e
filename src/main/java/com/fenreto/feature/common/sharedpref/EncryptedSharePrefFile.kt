/*
 * Maps one enum constant to the preference file name it stands for.
 */
package com.fenreto.feature.common.sharedpref

enum class EncryptedSharePrefFile(val fileName: String) {

    EncryptedData("zaldero_encrypted_data");
}
