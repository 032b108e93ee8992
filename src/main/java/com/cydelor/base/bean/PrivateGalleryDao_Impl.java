/*
 * Stores, deletes and lists private gallery records in the `private_gallery_resource` table of a
 * Room database. The constructor builds one insertion adapter. Its bind step maps each record's
 * seven getters to the seven `?` placeholders of an INSERT OR REPLACE statement. Inserts and
 * deletes run inside explicit transactions on the shared `RoomDatabase`. `getAll` reads every row
 * back through a cursor into new `PrivateGalleryResource` objects, newest `fileCreateTime` first.
 */
package com.cydelor.base.bean;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PrivateGalleryDao_Impl implements PrivateGalleryDao {
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused for every insert call; it compiles the SQL from
   * createQuery and fills it per object through bind.
   */
  private final EntityInsertionAdapter<PrivateGalleryResource> insertionAdapterOfPrivateGalleryResource;

  public PrivateGalleryDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfPrivateGalleryResource = new EntityInsertionAdapter<PrivateGalleryResource>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that conflicts with an existing row on a constrained column
        // overwrites it instead of failing the insert.
        return "INSERT OR REPLACE INTO `private_gallery_resource` (`resourcePath`,`saveTime`,`fileCreateTime`,`size`,`duration`,`width`,`height`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PrivateGalleryResource value) {
        // The path is the only nullable column binding here; every other field is a primitive and
        // is always bound as a long, including the int width and height.
        if (value.getResourcePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourcePath());
        }
        stmt.bindLong(2, value.getSaveTime());
        stmt.bindLong(3, value.getFileCreateTime());
        stmt.bindLong(4, value.getSize());
        stmt.bindLong(5, value.getDuration());
        stmt.bindLong(6, value.getWidth());
        stmt.bindLong(7, value.getHeight());
      }
    };
  }

  @Override
  public void insert(PrivateGalleryResource... objects) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    this.db.assertNotSuspendingTransaction();
    // Wrapping the whole varargs batch in one transaction makes the inserts all-or-nothing: an
    // exception skips setTransactionSuccessful, so endTransaction rolls back every row.
    this.db.beginTransaction();
    try {
      this.insertionAdapterOfPrivateGalleryResource.insert(objects);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(String... files) {
    this.db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from private_gallery_resource where resourcePath in (");
    // One placeholder per argument, so three paths give `... in (?,?,?)`; the statement text
    // therefore changes with the argument count and is compiled on each call.
    StringUtil.appendPlaceholders(_stringBuilder, files.length);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : files) {
      // A null element binds SQL NULL, and under SQL rules `resourcePath in (NULL)` matches no
      // row, so null entries delete nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction opens; only the execution sits
    // inside it.
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public List<PrivateGalleryResource> getAll() {
    // Descending order puts the most recently created files first in the returned list.
    final String _sql = "select * from private_gallery_resource order by fileCreateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop, and each lookup throws if the named
      // column is absent from the result set.
      final int _cursorIndexOfResourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "resourcePath");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
      final int _cursorIndexOfFileCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCreateTime");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      // Presized with the cursor's row count; an empty table yields an empty list, never null.
      final List<PrivateGalleryResource> _result = new ArrayList<PrivateGalleryResource>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PrivateGalleryResource _item;
        final String _tmpResourcePath;
        // A NULL path column becomes a null field instead of reaching getString.
        if (_cursor.isNull(_cursorIndexOfResourcePath)) {
          _tmpResourcePath = null;
        } else {
          _tmpResourcePath = _cursor.getString(_cursorIndexOfResourcePath);
        }
        final long _tmpSaveTime;
        _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
        final long _tmpFileCreateTime;
        _tmpFileCreateTime = _cursor.getLong(_cursorIndexOfFileCreateTime);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item = new PrivateGalleryResource(_tmpResourcePath,_tmpSaveTime,_tmpFileCreateTime,_tmpSize,_tmpDuration,_tmpWidth,_tmpHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a String or primitive with no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
