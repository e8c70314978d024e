package app.support.database

import android.content.Context
import appcontext.AppContextHolder
import com.fenreto.feature.database.data.SupportEntityInfo
import io.objectbox.BoxStore
import mh.b_2
import mh.d_2
import p6.c_2
import java.io.File
import java.nio.Buffer

object ObjectBoxHolder {
    // Builds the SupportEntity model in flatbuffer form, then opens the store under files/objectbox.
    val boxStore: BoxStore by lazy {
        val fbbBuilder = d_2()
        fbbBuilder.c = 2
        fbbBuilder.d = 4146215633527785552L
        fbbBuilder.e = 2
        fbbBuilder.f = 8139217876781610527L
        fbbBuilder.g = 0
        fbbBuilder.h = 0L
        val entityBuilder = fbbBuilder.a_2("SupportEntity")

        entityBuilder.b()
        entityBuilder.d = 1
        entityBuilder.e = 6109443395053098047L

        entityBuilder.b()
        entityBuilder.f = 9
        entityBuilder.g = 3931246346769343873L

        val idProperty = entityBuilder.c("id", 6)
        idProperty.b(1, 6146668889053412284L)
        idProperty.a()
        idProperty.f = 1

        entityBuilder.c("ticketId", 9).b(2, 2327447293173152734L)

        val localIdProperty = entityBuilder.c("localId", 9)
        localIdProperty.b(4, 8167146488296483671L)
        localIdProperty.a()
        localIdProperty.f = 2080
        localIdProperty.a()
        localIdProperty.i = 1
        localIdProperty.j = 2385485071401567249L

        val createTimeProperty = entityBuilder.c("createTime", 6)
        createTimeProperty.b(5, 4896158307400794772L)
        createTimeProperty.a()
        createTimeProperty.f = 4

        entityBuilder.c("bodyJson", 9).b(6, 6594169031505911024L)

        entityBuilder.c("netServiceId", 9).b(3, 155659031141453460L)

        val rateValueProperty = entityBuilder.c("rateValue", 5)
        rateValueProperty.b(8, 7990433466417056630L)
        rateValueProperty.a()
        rateValueProperty.f = 4

        val extraStatusProperty = entityBuilder.c("extraStatus", 5)
        extraStatusProperty.b(9, 3931246346769343873L)
        extraStatusProperty.a()
        extraStatusProperty.f = 4

        entityBuilder.b()
        entityBuilder.a()

        entityBuilder.i = true

        val entityNameOffset = fbbBuilder.a.h(entityBuilder.a)
        val propertiesOffset = fbbBuilder.a(entityBuilder.b)

        // An empty index list is written as offset 0, and the field is then left out below.
        val indexesOffset =
            if (entityBuilder.c.isEmpty()) 0 else fbbBuilder.a(entityBuilder.c)

        fbbBuilder.a.q(7)
        fbbBuilder.a.e(1, entityNameOffset, 0)
        fbbBuilder.a.e(2, propertiesOffset, 0)

        if (indexesOffset != 0) {
            fbbBuilder.a.e(4, indexesOffset, 0)
        }
        val idVal = entityBuilder.d
        val idUid = entityBuilder.e
        if (idVal != null && idUid != null) {
            val idOffset = c_2.f(fbbBuilder.a, idVal.toInt(), idUid)
            fbbBuilder.a.g(0, idOffset, 0)
        }

        val idVal2 = entityBuilder.f
        val idUid2 = entityBuilder.g
        // Unlike the block above, only the value is null-checked here. The uid is passed on as it
        // is.
        if (idVal2 != null) {
            val idOffset2 = c_2.f(fbbBuilder.a, idVal2.toInt(), idUid2)
            fbbBuilder.a.g(3, idOffset2, 0)
        }

        fbbBuilder.b.add(fbbBuilder.a.i())

        val modelNameOffset = fbbBuilder.a.h("default")

        val modelEntitiesOffset = fbbBuilder.a(fbbBuilder.b)
        fbbBuilder.a.q(9)
        fbbBuilder.a.e(1, modelNameOffset, 0)
        fbbBuilder.a.b(0, 2L.toInt(), 0)
        fbbBuilder.a.c(2, 1L, 0L)
        fbbBuilder.a.e(3, modelEntitiesOffset, 0)

        val modelVal = fbbBuilder.c
        val modelUid = fbbBuilder.d
        if (modelVal != null) {
            val modelOffset = c_2.f(fbbBuilder.a, modelVal.toInt(), modelUid)
            fbbBuilder.a.g(4, modelOffset, 0)
        }

        val lastEntityIdVal = fbbBuilder.e
        val lastEntityIdUid = fbbBuilder.f
        if (lastEntityIdVal != null) {
            val entityIdOffset =
                c_2.f(fbbBuilder.a, lastEntityIdVal.toInt(), lastEntityIdUid)
            fbbBuilder.a.g(5, entityIdOffset, 0)
        }

        val lastIndexIdVal = fbbBuilder.g
        val lastIndexIdUid = fbbBuilder.h
        if (lastIndexIdVal != null) {
            val indexIdOffset =
                c_2.f(fbbBuilder.a, lastIndexIdVal.toInt(), lastIndexIdUid)
            fbbBuilder.a.g(7, indexIdOffset, 0)
        }

        val modelInfoOffset = fbbBuilder.a.i()
        val fbb = fbbBuilder.a
        fbb.n(fbb.c, 4)
        fbb.d(modelInfoOffset)

        (fbb.a as Buffer).position(fbb.b)
        fbb.g = true
        val bytes = fbbBuilder.a.p()

        val builder = b_2(bytes)
        builder.f.add(SupportEntityInfo)

        val androidContext: Context = AppContextHolder.getContext()
        try {
            // The application context is found by reflection. Any failure stops store creation
            // with a RuntimeException.
            val getCtxMethod = androidContext.javaClass.getMethod("getApplicationContext")
            builder.e = getCtxMethod.invoke(androidContext)
        } catch (e: Exception) {
            throw RuntimeException("context must be a valid Android Context", e)
        }
        var filesDir: File? = null
        try {
            val getFilesDirMethod = androidContext.javaClass.getMethod("getFilesDir")
            // A null files dir is read once more before giving up.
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
        // The store is only created inside an existing files dir. A null or missing dir raises
        // IllegalStateException.
        if (filesDir == null) {
            throw IllegalStateException("Android files dir is null")
        }
        if (!filesDir.exists()) {
            throw IllegalStateException("Android files dir does not exist")
        }
        val baseDir = File(filesDir, "objectbox")
        // mkdir creates only this last level, so it depends on the filesDir check above.
        if (!baseDir.exists()) {
            baseDir.mkdir()
            if (!baseDir.exists()) {
                throw RuntimeException("Could not init Android base dir at " + baseDir.absolutePath)
            }
        }
        // This also rejects a plain file that already sits at the objectbox path.
        if (!baseDir.isDirectory) {
            throw RuntimeException("Android base dir is not a dir: " + baseDir.absolutePath)
        }
        builder.c = baseDir
        // A path already set on the builder is kept. Otherwise the store goes under the objectbox
        // dir, named "objectbox" unless a name was already set.
        if (builder.b == null) {
            val storeName = builder.d ?: "objectbox"
            builder.d = storeName
            builder.b = File(baseDir, storeName)
        }
        // Runs on first access to boxStore. An exception thrown anywhere in this block reaches
        // that caller, and the next access runs the whole block again.
        BoxStore(builder)
    }
}
