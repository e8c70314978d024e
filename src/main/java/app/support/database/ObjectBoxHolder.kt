/*
 * Opens the single ObjectBox store for SupportEntity on first use. The model is built by hand with
 * fixed ids and uids. It is handed, with the entity info, to a BoxStoreBuilder, which is then
 * pointed at the application context and at a directory under the app files dir. Each failure
 * along the way throws. Because lazy keeps no failed result, the next access to boxStore tries
 * again.
 */
package app.support.database

import android.content.Context
import appcontext.AppContextHolder
import com.fenreto.feature.database.data.SupportEntityInfo
import io.objectbox.BoxStore
import io.objectbox.BoxStoreBuilder
import io.objectbox.ModelBuilder
import java.io.File

object ObjectBoxHolder {
    // Builds the SupportEntity model, then opens the store under files/objectbox.
    val boxStore: BoxStore by lazy {
        val fbbBuilder = ModelBuilder()
        fbbBuilder.lastEntityId(2, 4146215633527785552L)
        fbbBuilder.lastIndexId(2, 8139217876781610527L)
        val entityBuilder = fbbBuilder.entity("SupportEntity")

        // Property ids run from 1 to 9 with 7 unused; lastPropertyId repeats the pair given to
        // extraStatus, the highest one.
        entityBuilder.id(1, 6109443395053098047L)
        entityBuilder.lastPropertyId(9, 3931246346769343873L)

        val idProperty = entityBuilder.property("id", 6)
        idProperty.id(1, 6146668889053412284L)
        idProperty.flags(1)

        entityBuilder.property("ticketId", 9).id(2, 2327447293173152734L)

        val localIdProperty = entityBuilder.property("localId", 9)
        localIdProperty.id(4, 8167146488296483671L)
        localIdProperty.flags(2080)
        localIdProperty.indexId(1, 2385485071401567249L)

        val createTimeProperty = entityBuilder.property("createTime", 6)
        createTimeProperty.id(5, 4896158307400794772L)
        createTimeProperty.flags(4)

        entityBuilder.property("bodyJson", 9).id(6, 6594169031505911024L)

        entityBuilder.property("netServiceId", 9).id(3, 155659031141453460L)

        val rateValueProperty = entityBuilder.property("rateValue", 5)
        rateValueProperty.id(8, 7990433466417056630L)
        rateValueProperty.flags(4)

        val extraStatusProperty = entityBuilder.property("extraStatus", 5)
        extraStatusProperty.id(9, 3931246346769343873L)
        extraStatusProperty.flags(4)

        entityBuilder.entityDone()
        val bytes = fbbBuilder.build()

        val builder = BoxStoreBuilder(bytes)
        builder.entity(SupportEntityInfo.INSTANCE)

        val androidContext: Context = AppContextHolder.getContext()
        try {
            // Both context lookups go through reflection on the runtime class; a missing method,
            // or a null from the !! check, is rethrown as a RuntimeException.
            val getCtxMethod = androidContext.javaClass.getMethod("getApplicationContext")
            builder.androidContext(getCtxMethod.invoke(androidContext)!!)
        } catch (e: Exception) {
            throw RuntimeException("context must be a valid Android Context", e)
        }
        var filesDir: File? = null
        try {
            val getFilesDirMethod = androidContext.javaClass.getMethod("getFilesDir")
            filesDir = getFilesDirMethod.invoke(androidContext) as File?
            if (filesDir == null) {
                System.err.println("getFilesDir() returned null - retrying once...")
                filesDir = getFilesDirMethod.invoke(androidContext) as File?
            }
        } catch (e: Exception) {
            throw RuntimeException(
                "Could not init with given Android context (must be sub class of android.content.Context)",
                e
            )
        }
        if (filesDir == null) {
            throw IllegalStateException("Android files dir is null")
        }
        if (!filesDir.exists()) {
            throw IllegalStateException("Android files dir does not exist")
        }
        val baseDir = File(filesDir, "objectbox")
        // Existence is checked again after mkdir, so a failed create throws. A path that exists
        // but is a file fails the isDirectory check instead.
        if (!baseDir.exists()) {
            baseDir.mkdir()
            if (!baseDir.exists()) {
                throw RuntimeException("Could not init Android base dir at " + baseDir.absolutePath)
            }
        }
        if (!baseDir.isDirectory) {
            throw RuntimeException("Android base dir is not a dir: " + baseDir.absolutePath)
        }
        builder.baseDirectory(baseDir)
        // The store goes under the objectbox dir, named "objectbox".
        val storeName = "objectbox"
        builder.directory(File(baseDir, storeName))
        // build opens the store; lazy's default synchronization means concurrent first readers all
        // get this one store.
        builder.build()
    }
}
