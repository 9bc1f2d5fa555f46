package dradatra.weather.database.favorite

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

@Generated("androidx.room.RoomProcessor")
@Suppress("ktlint:standard:class-naming")
class FavoriteDatabase_Impl : FavoriteDatabase() {
  private val _favoriteDao: Lazy<FavoriteDao_Impl> = lazy {
    FavoriteDao_Impl(this)
  }

  private val _addressDao: Lazy<AddressDao_Impl> = lazy {
    AddressDao_Impl(this)
  }

  private val _alarmDao: Lazy<AlarmDao_Impl> = lazy {
    AlarmDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "a655e935c006ce95be4ee6405b9dda88", "5fa0cffc67da08f3b991249a1db1b4fa") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address_id` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `nickname` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_address_id` ON `favorite` (`address_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `address` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loc1` TEXT NOT NULL, `loc2` TEXT NOT NULL, `loc3` TEXT NOT NULL, `now_temperature` INTEGER NOT NULL, `now_state` INTEGER NOT NULL, `town` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favorite_id` INTEGER NOT NULL, `alarm_type` INTEGER NOT NULL, `option` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `time` INTEGER)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alarm_favorite_id` ON `alarm` (`favorite_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a655e935c006ce95be4ee6405b9dda88')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `favorite`")
        connection.execSQL("DROP TABLE IF EXISTS `address`")
        connection.execSQL("DROP TABLE IF EXISTS `alarm`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsFavorite: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavorite.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorite.put("address_id", TableInfo.Column("address_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorite.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorite.put("nickname", TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavorite: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorite: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFavorite.add(TableInfo.Index("index_favorite_address_id", false, listOf("address_id"), listOf("ASC")))
        val _infoFavorite: TableInfo = TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite)
        val _existingFavorite: TableInfo = read(connection, "favorite")
        if (!_infoFavorite.equals(_existingFavorite)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorite(dradatra.weather.database.favorite.Favorite).
              | Expected:
              |""".trimMargin() + _infoFavorite + """
              |
              | Found:
              |""".trimMargin() + _existingFavorite)
        }
        val _columnsAddress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAddress.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("loc1", TableInfo.Column("loc1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("loc2", TableInfo.Column("loc2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("loc3", TableInfo.Column("loc3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("now_temperature", TableInfo.Column("now_temperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("now_state", TableInfo.Column("now_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("town", TableInfo.Column("town", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAddress.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAddress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAddress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAddress: TableInfo = TableInfo("address", _columnsAddress, _foreignKeysAddress, _indicesAddress)
        val _existingAddress: TableInfo = read(connection, "address")
        if (!_infoAddress.equals(_existingAddress)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |address(dradatra.weather.database.favorite.Address).
              | Expected:
              |""".trimMargin() + _infoAddress + """
              |
              | Found:
              |""".trimMargin() + _existingAddress)
        }
        val _columnsAlarm: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAlarm.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarm.put("favorite_id", TableInfo.Column("favorite_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarm.put("alarm_type", TableInfo.Column("alarm_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarm.put("option", TableInfo.Column("option", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarm.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarm.put("time", TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlarm: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlarm: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAlarm.add(TableInfo.Index("index_alarm_favorite_id", false, listOf("favorite_id"), listOf("ASC")))
        val _infoAlarm: TableInfo = TableInfo("alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm)
        val _existingAlarm: TableInfo = read(connection, "alarm")
        if (!_infoAlarm.equals(_existingAlarm)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |alarm(dradatra.weather.database.favorite.Alarm).
              | Expected:
              |""".trimMargin() + _infoAlarm + """
              |
              | Found:
              |""".trimMargin() + _existingAlarm)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "address","alarm","favorite")
  }

  public override fun clearAllTables() {
    super.performClear(false, "favorite","address","alarm")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AddressDao_Impl::class, emptyList())
    _typeConvertersMap.put(AlarmDao_Impl::class, emptyList())
    _typeConvertersMap.put(FavoriteDao_Impl::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun favoriteDao(): FavoriteDao_Impl = _favoriteDao.value

  public override fun addressDao(): AddressDao_Impl = _addressDao.value

  public override fun alarmDao(): AlarmDao_Impl = _alarmDao.value
}
