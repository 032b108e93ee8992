/*
 * Holds the single shared Room database for the private gallery. getInstance builds it once on the
 * application context. The _Impl subclass supplies the open helper that creates the one table, the
 * invalidation tracker and a cached DAO, so callers only deal with PrivateGalleryDatabase and
 * privateGalleryDao.
 */
package com.cydelor.base.bean

import android.content.Context
import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The private gallery's Room database (one table). Room's annotation processor is not run, so
 * [PrivateGalleryDatabase_Impl] is written here as the processor would write it.
 */
@Database(entities = [PrivateGalleryResource::class], version = 1, exportSchema = false)
abstract class PrivateGalleryDatabase : RoomDatabase() {

    abstract fun privateGalleryDao(): PrivateGalleryDao

    companion object {
        private const val DB_NAME = "private_gallery.db"

        @Volatile
        private var instance: PrivateGalleryDatabase? = null

        /**
         * Double-checked locking: the unlocked read skips the lock once the database is built, and
         * the second read inside synchronized stops two threads that both saw null from building
         * two databases; applicationContext keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): PrivateGalleryDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext, PrivateGalleryDatabase::class.java, DB_NAME
                ).build().also { instance = it }
            }
    }
}

/** Room's generated implementation of [PrivateGalleryDatabase], found by Room by its name. */
class PrivateGalleryDatabase_Impl : PrivateGalleryDatabase() {

    @Volatile
    private var dao: PrivateGalleryDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper drives create, open and validate through this delegate; the 1 is the
        // schema version and must match the version in @Database.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Columns mirror PrivateGalleryResource's fields, all NOT NULL because none is
                // nullable in Kotlin; resourcePath is the key that REPLACE inserts and deletes
                // match on.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `private_gallery_resource` (`resourcePath` TEXT NOT NULL, " +
                        "`saveTime` INTEGER NOT NULL, `fileCreateTime` INTEGER NOT NULL, `size` INTEGER NOT NULL, " +
                        "`duration` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`resourcePath`))"
                )
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `private_gallery_resource`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            // Starting the invalidation tracker on open lets Room see writes to the table.
            override fun onOpen(db: SupportSQLiteDatabase) {
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, "private_gallery_resource_v1", "private_gallery_resource_v1")
        // The file name comes from config.name, which Room takes from DB_NAME.
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(callback)
            .build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    /**
     * Only the one table is tracked, so observers hear of changes to it alone.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, "private_gallery_resource")

    override fun clearAllTables() {
        // Clearing runs blocking SQL, so a call on the main thread throws.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        // endTransaction in finally ends the transaction even if the delete throws; without
        // setTransactionSuccessful the delete is rolled back.
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `private_gallery_resource`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Same double-checked pattern as getInstance, so each database keeps one DAO.
     */
    override fun privateGalleryDao(): PrivateGalleryDao =
        dao ?: synchronized(this) { dao ?: PrivateGalleryDao_Impl(this).also { dao = it } }
}
