/*
 * Builds and checks the Room-managed SQLite schema behind WhoopDatabase: thirty-four tables, most
 * keyed by a device id plus a timestamp or a day string, with a handful of secondary and unique
 * indexes. createOpenHelper wires a RoomOpenHelper delegate whose callbacks create, drop, open and
 * validate the database, and the resulting helper is what Room opens connections through.
 * Validation compares each live table against an expected TableInfo and stops at the first
 * mismatch. createInvalidationTracker lists the same tables so observers can be told which ones
 * changed, clearAllTables empties them in one transaction, and whoopDao lazily builds one shared
 * DAO bound to this database.
 */
package com.ixledor.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room calls the protected factory methods of this class while initializing the database. The
 * schema text in createAllTables, the expectations in onValidateSchema and the table lists in
 * dropAllTables, createInvalidationTracker and clearAllTables all name the same 34 tables in the
 * same order, and they must keep doing so or creation, validation and change tracking drift apart.
 * The suppression silences unchecked-cast and deprecation warnings from the raw Room APIs used
 * below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WhoopDatabase_Impl extends WhoopDatabase {
  // Cached DAO instance; volatile so that a thread reading it outside the lock in whoopDao sees
  // either null or a fully constructed object, never a half-initialized one.
  private volatile WhoopDao _whoopDao;

  // Returns the low-level SQLite helper Room opens connections with. The schema logic lives in the
  // anonymous delegate, while the config supplies the context, file name and helper factory, so
  // the storage backend can change without touching the delegate.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 41 given to the delegate is the schema version Room compares with the version stored in
    // the file to decide between creating, migrating or simply opening. The two strings passed
    // after the delegate are the current and legacy identity hashes; the first must equal the
    // value written into room_master_table in createAllTables, otherwise Room cannot verify an
    // existing file as this schema and raises an error on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(41) {
      // Runs for a brand-new file, and after dropAllTables when Room falls back to a destructive
      // rebuild. Every statement uses IF NOT EXISTS, and the order of tables does not matter
      // because none of them declares a foreign key.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // device is keyed by its text id alone; mac, name and both seen timestamps are nullable,
        // so a row can be stored before any of them is known.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` TEXT NOT NULL, `mac` TEXT, `name` TEXT, `firstSeen` INTEGER, `lastSeen` INTEGER, PRIMARY KEY(`id`))");
        // The composite key (deviceId, ts) allows at most one heart-rate row per device per
        // timestamp; a second write at the same ts collides with the first instead of adding a
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hrSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `bpm` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // The key spans four columns, so two intervals with the same deviceId and ts are both kept
        // as long as rrMs or seq differs; for example (d, 1000, 820, 0) and (d, 1000, 820, 1)
        // coexist. ord, srcChannel and tsSuspect are nullable and sit outside the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rrInterval` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `rrMs` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `ord` INTEGER, `srcChannel` INTEGER, `tsSuspect` INTEGER, PRIMARY KEY(`deviceId`, `ts`, `rrMs`, `seq`))");
        // Non-unique secondary index over the two nullable columns, letting queries filter on them
        // without scanning the whole table; its name and column order must match the Index
        // declared for rrInterval in onValidateSchema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `rrInterval_source_suspect` ON `rrInterval` (`srcChannel`, `tsSuspect`)");
        // kind is the third key column, so one device can log several events at the same ts as
        // long as their kind strings differ. payloadJSON is NOT NULL, so SQLite rejects an event
        // row whose payload is null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `kind` TEXT NOT NULL, `payloadJSON` TEXT NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`, `kind`))");
        // Only deviceId, ts and synced are required; soc, mv and charging may each be null, so a
        // reading can carry any subset of the three values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `battery` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `soc` REAL, `mv` INTEGER, `charging` INTEGER, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // red and ir are both NOT NULL integers, so an insert with a null in either channel is
        // rejected; one row holds both channels for the same (deviceId, ts).
        db.execSQL("CREATE TABLE IF NOT EXISTS `spo2Sample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `red` INTEGER NOT NULL, `ir` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // raw is required while aux1Raw and aux2Raw are nullable, so rows that lack the two extra
        // channels still fit this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `skinTempSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `raw` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `aux1Raw` INTEGER, `aux2Raw` INTEGER, PRIMARY KEY(`deviceId`, `ts`))");
        // counter is required and activityClass optional; the key keeps one row per device per ts,
        // so a later write for the same ts collides with the earlier one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stepSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `counter` INTEGER NOT NULL, `activityClass` INTEGER, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // Unlike the sample tables around it, this one has no synced column; state is required and
        // rawByte nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleepStateSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `state` INTEGER NOT NULL, `rawByte` INTEGER, PRIMARY KEY(`deviceId`, `ts`))");
        // Same layout as skinTempSample without the auxiliary columns: one required raw integer
        // and a synced flag per (deviceId, ts).
        db.execSQL("CREATE TABLE IF NOT EXISTS `respSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `raw` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // x, y and z are REAL NOT NULL, so every row carries a full three-axis reading, while
        // dynAccel is nullable and may be left empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gravitySample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `z` REAL NOT NULL, `synced` INTEGER NOT NULL, `dynAccel` REAL, PRIMARY KEY(`deviceId`, `ts`))");
        // One row per device per day string. All 21 columns outside the key are nullable, so a day
        // can be saved with only some of its metrics present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dailyMetric` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `totalSleepMin` REAL, `efficiency` REAL, `deepMin` REAL, `remMin` REAL, `lightMin` REAL, `disturbances` INTEGER, `restingHr` INTEGER, `avgHrv` REAL, `recovery` REAL, `strain` REAL, `exerciseCount` INTEGER, `spo2Pct` REAL, `skinTempDevC` REAL, `respRateBpm` REAL, `steps` INTEGER, `activeKcalEst` REAL, `spo2Red` INTEGER, `spo2Ir` INTEGER, `avgSdnn` REAL, `skinTempC` REAL, `sleepHrOnly` INTEGER, PRIMARY KEY(`deviceId`, `day`))");
        // Keyed by (deviceId, startTs); startTsAdjusted is a separate nullable column, so an
        // adjusted start can be recorded without touching the key. userEdited is NOT NULL while
        // the three JSON text columns and stagingSparse are nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleepSession` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, `efficiency` REAL, `restingHr` INTEGER, `avgHrv` REAL, `stagesJSON` TEXT, `userEdited` INTEGER NOT NULL, `startTsAdjusted` INTEGER, `motionJSON` TEXT, `sleepStateJSON` TEXT, `stagingSparse` INTEGER, PRIMARY KEY(`deviceId`, `startTs`))");
        // A long, narrow layout: one REAL value per (deviceId, day, key), so a new series needs no
        // schema change, only a new key string; value is NOT NULL, so a missing value means no row
        // rather than a null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `metricSeries` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `key` TEXT NOT NULL, `value` REAL NOT NULL, PRIMARY KEY(`deviceId`, `day`, `key`))");
        // The primary key orders by day before key, which suits reading all keys for one day; this
        // index puts key before day so one series over a span of days can be read in order, for
        // example deviceId = d, key = k and day between two strings.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_metricSeries_device_key_day` ON `metricSeries` (`deviceId`, `key`, `day`)");
        // Shares the (deviceId, day, key) key of metricSeries and adds one required sourceId, so
        // each triple records exactly one source and a second source for the same triple cannot be
        // stored beside the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scoreInputProvenance` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `key` TEXT NOT NULL, `sourceId` TEXT NOT NULL, PRIMARY KEY(`deviceId`, `day`, `key`))");
        // Non-unique index on sourceId alone, for finding every row tied to one source regardless
        // of device or day.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_scoreInputProvenance_source` ON `scoreInputProvenance` (`sourceId`)");
        // One answer per (deviceId, day, question); answeredYes is required, while notes and
        // numericValue are optional.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journal` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `question` TEXT NOT NULL, `answeredYes` INTEGER NOT NULL, `notes` TEXT, `numericValue` REAL, PRIMARY KEY(`deviceId`, `day`, `question`))");
        // sport is the third key column, so two workouts with the same device and startTs stay
        // distinct only if their sport differs. source is required but outside the key, so the
        // same start and sport reported from two sources occupies a single row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `workout` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, `sport` TEXT NOT NULL, `source` TEXT NOT NULL, `durationS` REAL, `energyKcal` REAL, `avgHr` INTEGER, `maxHr` INTEGER, `strain` REAL, `distanceM` REAL, `zonesJSON` TEXT, `notes` TEXT, `routePolyline` TEXT, `steps` INTEGER, PRIMARY KEY(`deviceId`, `startTs`, `sport`))");
        // Keyed by (deviceId, startTs) without sport, so one row here matches every workout start
        // time for that device whatever its sport.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dismissedWorkout` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `startTs`))");
        // Same key shape as dismissedWorkout, plus a required managementVisible integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dismissedSleep` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, `managementVisible` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `startTs`))");
        // Per (deviceId, day) values where every column outside the key is nullable, so a day may
        // hold any subset of the eight values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `appleDaily` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `steps` INTEGER, `activeKcal` REAL, `basalKcal` REAL, `vo2max` REAL, `avgHr` INTEGER, `maxHr` INTEGER, `walkingHr` INTEGER, `weightKg` REAL, PRIMARY KEY(`deviceId`, `day`))");
        // Like hrSample but with a required REAL conf column beside bpm, so a confidence value has
        // to be supplied with every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ppgHrSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `bpm` INTEGER NOT NULL, `conf` REAL NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // Keyed by id alone; brand, model, sourceKind, capabilities and status are NOT NULL text
        // and addedAt and lastSeenAt are required integers, so only nickname and peripheralId may
        // be missing when a row is inserted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pairedDevice` (`id` TEXT NOT NULL, `brand` TEXT NOT NULL, `model` TEXT NOT NULL, `nickname` TEXT, `peripheralId` TEXT, `sourceKind` TEXT NOT NULL, `capabilities` TEXT NOT NULL, `status` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `lastSeenAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The key is day alone, so at most one deviceId can be recorded for a given day; writing
        // another device for the same day hits the existing row instead of adding one. locked is a
        // required integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dayOwnership` (`day` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `locked` INTEGER NOT NULL, PRIMARY KEY(`day`))");
        // Rows are addressed by a text id, but the unique index below also constrains the natural
        // tuple. value and valueText are both nullable, so a marker may store a number, text, both
        // or neither; unit and source are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `labMarker` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `markerKey` TEXT NOT NULL, `category` TEXT NOT NULL, `day` TEXT NOT NULL, `takenAt` INTEGER NOT NULL, `value` REAL, `valueText` TEXT, `unit` TEXT NOT NULL, `source` TEXT NOT NULL, `note` TEXT, `referenceText` TEXT, PRIMARY KEY(`id`))");
        // Unique across (deviceId, markerKey, takenAt, source): an insert with a fresh id that
        // repeats all four of these values violates this index even though its primary key is new.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_labMarker_natural` ON `labMarker` (`deviceId`, `markerKey`, `takenAt`, `source`)");
        // Non-unique index over the first three columns of the natural tuple, serving lookups of
        // one marker for one device ordered or ranged by takenAt.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_labMarker_device_marker_takenAt` ON `labMarker` (`deviceId`, `markerKey`, `takenAt`)");
        // Non-unique index for listing a device's markers by category.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_labMarker_device_category` ON `labMarker` (`deviceId`, `category`)");
        // endTs and chargeAtStart are nullable while the two band limits, the three duration
        // totals, both counters and hrSource are required, so a row is valid with endTs unset but
        // the numeric totals must already hold values, zero included.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liveSession` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER, `chargeAtStart` REAL, `floorBpm` REAL NOT NULL, `ceilingBpm` REAL NOT NULL, `inBandSec` REAL NOT NULL, `belowSec` REAL NOT NULL, `aboveSec` REAL NOT NULL, `pushCount` INTEGER NOT NULL, `easeCount` INTEGER NOT NULL, `hrSource` TEXT NOT NULL, PRIMARY KEY(`deviceId`, `startTs`))");
        // samples is a required BLOB, so each (deviceId, ts) stores its waveform as one byte array
        // whose layout the schema does not describe; burstIndex and baseCode are optional
        // integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ppgWaveformSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `samples` BLOB NOT NULL, `burstIndex` INTEGER, `baseCode` INTEGER, PRIMARY KEY(`deviceId`, `ts`))");
        // One required BLOB named fields per (deviceId, ts), with no other columns and no synced
        // flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `v18AuxSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `fields` BLOB NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // One required step count per (deviceId, ts), again without a synced column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `appleStepHour` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `steps` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // Keyed by id with no deviceId column. orderIndex is a required integer separate from
        // createdAt, so ordering does not have to rely on the creation timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `coachMessage` (`id` TEXT NOT NULL, `role` TEXT NOT NULL, `text` TEXT NOT NULL, `provider` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Exercises have a text id, and the unique index below also makes the name unique within
        // one deviceId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liftExercise` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `name` TEXT NOT NULL, `primaryMuscle` TEXT, `secondaryMuscles` TEXT, `createdAt` INTEGER NOT NULL, `lastUsedTs` INTEGER, PRIMARY KEY(`id`))");
        // A second exercise with the same deviceId and name violates this index regardless of its
        // id. The comparison uses SQLite's default binary collation, which is case-sensitive, so
        // names that differ only in letter case are both allowed.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_liftExercise_natural` ON `liftExercise` (`deviceId`, `name`)");
        // archived carries DEFAULT 0 in SQL, so an INSERT that omits it stores 0; the same default
        // text appears in the Column declared during validation, and the two must stay identical
        // or validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liftProgram` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `name` TEXT NOT NULL, `note` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `archived` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // Non-unique index for listing one device's programs ordered by updatedAt.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_liftProgram_device_updatedAt` ON `liftProgram` (`deviceId`, `updatedAt`)");
        // Items refer to a program through programId and carry an ord position, but no foreign key
        // is declared, so deleting a liftProgram row leaves its items in this table unless they
        // are removed separately.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liftProgramItem` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `programId` TEXT NOT NULL, `ord` INTEGER NOT NULL, `exercise` TEXT NOT NULL, `targetSets` INTEGER, `targetRepsLow` INTEGER, `targetRepsHigh` INTEGER, `targetRpe` REAL, `targetWeightKg` REAL, `restSec` INTEGER, `note` TEXT, PRIMARY KEY(`id`))");
        // Non-unique index for selecting every program item of one device.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_liftProgramItem_device` ON `liftProgramItem` (`deviceId`)");
        // Lets the items of one program be read in ord order from the index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_liftProgramItem_program_ord` ON `liftProgramItem` (`programId`, `ord`)");
        // endTs, programId and programName are nullable, so a session can exist without a program;
        // programName sits on the session row itself rather than being looked up in liftProgram.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liftSession` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER, `sport` TEXT NOT NULL, `programId` TEXT, `programName` TEXT, `sessionRpe` REAL, `note` TEXT, PRIMARY KEY(`id`))");
        // Unique across (deviceId, startTs, sport): two sessions with separate ids but the same
        // device, start and sport violate this index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_liftSession_natural` ON `liftSession` (`deviceId`, `startTs`, `sport`)");
        // sessionId links a set to a liftSession id without a foreign key, and ord plus setIndex
        // are both required integers. isWarmup defaults to 0 in SQL, matching the default declared
        // for it in validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liftSet` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `ord` INTEGER NOT NULL, `exercise` TEXT NOT NULL, `primaryMuscle` TEXT, `secondaryMuscles` TEXT, `setIndex` INTEGER NOT NULL, `weightKg` REAL, `reps` INTEGER, `rpe` REAL, `isWarmup` INTEGER NOT NULL DEFAULT 0, `startTs` INTEGER, `endTs` INTEGER, `restSec` INTEGER, `note` TEXT, PRIMARY KEY(`id`))");
        // Non-unique index for finding all sets of one exercise for one device.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_liftSet_device_exercise` ON `liftSet` (`deviceId`, `exercise`)");
        // Lets the sets of one session be read in ord order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_liftSet_session_ord` ON `liftSet` (`sessionId`, `ord`)");
        // Room's bookkeeping table holding a single row. It is absent from the drop, clear and
        // invalidation lists, so it survives dropAllTables and clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 rewrites the identity string each time the
        // schema is created, so after a destructive drop-and-create the stored value is refreshed
        // rather than duplicated; the literal must equal the first hash passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '420bc286354375011ceffb315cef9850')");
      }

      // Used by Room when no migration path exists and destructive fallback is allowed. All 34
      // tables are dropped in the order they are created, and only afterwards are callbacks told
      // through onDestructiveMigration, so a callback sees the tables already gone and not yet
      // recreated.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `device`");
        db.execSQL("DROP TABLE IF EXISTS `hrSample`");
        db.execSQL("DROP TABLE IF EXISTS `rrInterval`");
        db.execSQL("DROP TABLE IF EXISTS `event`");
        db.execSQL("DROP TABLE IF EXISTS `battery`");
        db.execSQL("DROP TABLE IF EXISTS `spo2Sample`");
        db.execSQL("DROP TABLE IF EXISTS `skinTempSample`");
        db.execSQL("DROP TABLE IF EXISTS `stepSample`");
        db.execSQL("DROP TABLE IF EXISTS `sleepStateSample`");
        db.execSQL("DROP TABLE IF EXISTS `respSample`");
        db.execSQL("DROP TABLE IF EXISTS `gravitySample`");
        db.execSQL("DROP TABLE IF EXISTS `dailyMetric`");
        db.execSQL("DROP TABLE IF EXISTS `sleepSession`");
        db.execSQL("DROP TABLE IF EXISTS `metricSeries`");
        db.execSQL("DROP TABLE IF EXISTS `scoreInputProvenance`");
        db.execSQL("DROP TABLE IF EXISTS `journal`");
        db.execSQL("DROP TABLE IF EXISTS `workout`");
        db.execSQL("DROP TABLE IF EXISTS `dismissedWorkout`");
        db.execSQL("DROP TABLE IF EXISTS `dismissedSleep`");
        db.execSQL("DROP TABLE IF EXISTS `appleDaily`");
        db.execSQL("DROP TABLE IF EXISTS `ppgHrSample`");
        db.execSQL("DROP TABLE IF EXISTS `pairedDevice`");
        db.execSQL("DROP TABLE IF EXISTS `dayOwnership`");
        db.execSQL("DROP TABLE IF EXISTS `labMarker`");
        db.execSQL("DROP TABLE IF EXISTS `liveSession`");
        db.execSQL("DROP TABLE IF EXISTS `ppgWaveformSample`");
        db.execSQL("DROP TABLE IF EXISTS `v18AuxSample`");
        db.execSQL("DROP TABLE IF EXISTS `appleStepHour`");
        db.execSQL("DROP TABLE IF EXISTS `coachMessage`");
        db.execSQL("DROP TABLE IF EXISTS `liftExercise`");
        db.execSQL("DROP TABLE IF EXISTS `liftProgram`");
        db.execSQL("DROP TABLE IF EXISTS `liftProgramItem`");
        db.execSQL("DROP TABLE IF EXISTS `liftSession`");
        db.execSQL("DROP TABLE IF EXISTS `liftSet`");
        // mCallbacks is read once into a local so the loop works on one consistent list; it may be
        // null, hence the check before iterating.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Called by RoomOpenHelper right after createAllTables on a fresh file, so registered
      // callbacks can seed rows into tables that already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Same local copy and null check as in dropAllTables, for the same reason.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after creation or migration and validation have finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection in the base class first, so code reached from the tracker
        // setup or from the callbacks can already use it.
        mDatabase = db;
        // Sets up invalidation tracking on this connection before user callbacks run, so changes
        // made from a callback can be tracked like any other write.
        internalInitInvalidationTracker(db);
        // Callbacks are notified last, once the connection and tracking are in place.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Before migrations run, removes any full-text-search synchronization triggers Room may have
      // installed; no table here is registered as an FTS shadow table, since the shadow map in
      // createInvalidationTracker is empty.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing to restore after migration, because this schema registers no FTS shadow tables or
      // views.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Called after creation and after migrations to compare each live table with what the
      // entities expect. It reads real metadata with TableInfo.read and returns at the first
      // mismatch, so a broken migration is reported one table at a time, with the expected and
      // found descriptions in the message; RoomOpenHelper treats a false result as a failure.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // In each Column the fourth argument is the 1-based position in the primary key, or 0 for
        // a column outside the key; here id is position 1, the whole key. The map capacity equals
        // the column count, five.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(5);
        _columnsDevice.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The boolean third argument is the NOT NULL flag; false here matches the nullable mac
        // column in CREATE TABLE.
        _columnsDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("firstSeen", new TableInfo.Column("firstSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table is expected to have none; an index
        // added to device by hand would make the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        // Names the expected table; TableInfo.read below must find a table of exactly this name in
        // the open database.
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        // Reads the actual columns, foreign keys and indexes of the live table from the database's
        // own metadata.
        final TableInfo _existingDevice = TableInfo.read(db, "device");
        // TableInfo equality compares the name, columns, foreign keys and indexes rather than the
        // CREATE SQL text, so a changed type affinity, nullability, key position or index counts
        // as a mismatch while cosmetic differences in the SQL do not.
        if (!_infoDevice.equals(_existingDevice)) {
          // The message pairs the table name with the entity class name and prints both
          // descriptions, so the differing column or index can be found by comparing Expected with
          // Found.
          return new RoomOpenHelper.ValidationResult(false, "device(com.ixledor.data.DeviceRow).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        // Positions 1 for deviceId and 2 for ts reproduce PRIMARY KEY(deviceId, ts); swapping the
        // two numbers would describe the key in the other order and fail against the created
        // table.
        final HashMap<String, TableInfo.Column> _columnsHrSample = new HashMap<String, TableInfo.Column>(4);
        _columnsHrSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHrSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHrSample.put("bpm", new TableInfo.Column("bpm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHrSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHrSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHrSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHrSample = new TableInfo("hrSample", _columnsHrSample, _foreignKeysHrSample, _indicesHrSample);
        final TableInfo _existingHrSample = TableInfo.read(db, "hrSample");
        if (!_infoHrSample.equals(_existingHrSample)) {
          return new RoomOpenHelper.ValidationResult(false, "hrSample(com.ixledor.data.HrSample).\n"
                  + " Expected:\n" + _infoHrSample + "\n"
                  + " Found:\n" + _existingHrSample);
        }
        // Positions 1 through 4 for deviceId, ts, rrMs and seq mirror the four-column key; the
        // three trailing nullable columns all have position 0.
        final HashMap<String, TableInfo.Column> _columnsRrInterval = new HashMap<String, TableInfo.Column>(8);
        _columnsRrInterval.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("rrMs", new TableInfo.Column("rrMs", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("seq", new TableInfo.Column("seq", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("ord", new TableInfo.Column("ord", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("srcChannel", new TableInfo.Column("srcChannel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("tsSuspect", new TableInfo.Column("tsSuspect", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRrInterval = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1 matches the single CREATE INDEX issued for rrInterval.
        final HashSet<TableInfo.Index> _indicesRrInterval = new HashSet<TableInfo.Index>(1);
        // The index is described by name, the unique flag false, its column order and an ASC order
        // per column, and every part has to agree with the live index for equality to hold.
        _indicesRrInterval.add(new TableInfo.Index("rrInterval_source_suspect", false, Arrays.asList("srcChannel", "tsSuspect"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRrInterval = new TableInfo("rrInterval", _columnsRrInterval, _foreignKeysRrInterval, _indicesRrInterval);
        final TableInfo _existingRrInterval = TableInfo.read(db, "rrInterval");
        if (!_infoRrInterval.equals(_existingRrInterval)) {
          return new RoomOpenHelper.ValidationResult(false, "rrInterval(com.ixledor.data.RrInterval).\n"
                  + " Expected:\n" + _infoRrInterval + "\n"
                  + " Found:\n" + _existingRrInterval);
        }
        // kind receives key position 3, matching its place as the third key column in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(5);
        _columnsEvent.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("kind", new TableInfo.Column("kind", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("payloadJSON", new TableInfo.Column("payloadJSON", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(db, "event");
        if (!_infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(com.ixledor.data.EventRow).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // Nullability here is true only for deviceId, ts and synced, which has to agree with the
        // NOT NULL markers in the battery CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsBattery = new HashMap<String, TableInfo.Column>(6);
        _columnsBattery.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("soc", new TableInfo.Column("soc", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("mv", new TableInfo.Column("mv", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("charging", new TableInfo.Column("charging", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBattery = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBattery = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBattery = new TableInfo("battery", _columnsBattery, _foreignKeysBattery, _indicesBattery);
        final TableInfo _existingBattery = TableInfo.read(db, "battery");
        if (!_infoBattery.equals(_existingBattery)) {
          return new RoomOpenHelper.ValidationResult(false, "battery(com.ixledor.data.BatterySample).\n"
                  + " Expected:\n" + _infoBattery + "\n"
                  + " Found:\n" + _existingBattery);
        }
        // Both red and ir are declared with notNull true; relaxing either one in the entity
        // without changing the live table would fail this check.
        final HashMap<String, TableInfo.Column> _columnsSpo2Sample = new HashMap<String, TableInfo.Column>(5);
        _columnsSpo2Sample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("red", new TableInfo.Column("red", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("ir", new TableInfo.Column("ir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpo2Sample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpo2Sample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpo2Sample = new TableInfo("spo2Sample", _columnsSpo2Sample, _foreignKeysSpo2Sample, _indicesSpo2Sample);
        final TableInfo _existingSpo2Sample = TableInfo.read(db, "spo2Sample");
        if (!_infoSpo2Sample.equals(_existingSpo2Sample)) {
          return new RoomOpenHelper.ValidationResult(false, "spo2Sample(com.ixledor.data.Spo2Sample).\n"
                  + " Expected:\n" + _infoSpo2Sample + "\n"
                  + " Found:\n" + _existingSpo2Sample);
        }
        // aux1Raw and aux2Raw carry notNull false and position 0, matching their nullable
        // declarations outside the key.
        final HashMap<String, TableInfo.Column> _columnsSkinTempSample = new HashMap<String, TableInfo.Column>(6);
        _columnsSkinTempSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("raw", new TableInfo.Column("raw", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("aux1Raw", new TableInfo.Column("aux1Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("aux2Raw", new TableInfo.Column("aux2Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkinTempSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkinTempSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkinTempSample = new TableInfo("skinTempSample", _columnsSkinTempSample, _foreignKeysSkinTempSample, _indicesSkinTempSample);
        final TableInfo _existingSkinTempSample = TableInfo.read(db, "skinTempSample");
        if (!_infoSkinTempSample.equals(_existingSkinTempSample)) {
          return new RoomOpenHelper.ValidationResult(false, "skinTempSample(com.ixledor.data.SkinTempSample).\n"
                  + " Expected:\n" + _infoSkinTempSample + "\n"
                  + " Found:\n" + _existingSkinTempSample);
        }
        // activityClass is the only nullable column in stepSample, and the expectation records it
        // that way.
        final HashMap<String, TableInfo.Column> _columnsStepSample = new HashMap<String, TableInfo.Column>(5);
        _columnsStepSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("counter", new TableInfo.Column("counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("activityClass", new TableInfo.Column("activityClass", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStepSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStepSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStepSample = new TableInfo("stepSample", _columnsStepSample, _foreignKeysStepSample, _indicesStepSample);
        final TableInfo _existingStepSample = TableInfo.read(db, "stepSample");
        if (!_infoStepSample.equals(_existingStepSample)) {
          return new RoomOpenHelper.ValidationResult(false, "stepSample(com.ixledor.data.StepSample).\n"
                  + " Expected:\n" + _infoStepSample + "\n"
                  + " Found:\n" + _existingStepSample);
        }
        // Four columns with no synced entry; adding one to the entity would need the live table to
        // gain it too, or this comparison fails.
        final HashMap<String, TableInfo.Column> _columnsSleepStateSample = new HashMap<String, TableInfo.Column>(4);
        _columnsSleepStateSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepStateSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepStateSample.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepStateSample.put("rawByte", new TableInfo.Column("rawByte", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepStateSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepStateSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepStateSample = new TableInfo("sleepStateSample", _columnsSleepStateSample, _foreignKeysSleepStateSample, _indicesSleepStateSample);
        final TableInfo _existingSleepStateSample = TableInfo.read(db, "sleepStateSample");
        if (!_infoSleepStateSample.equals(_existingSleepStateSample)) {
          return new RoomOpenHelper.ValidationResult(false, "sleepStateSample(com.ixledor.data.SleepStateSampleEntity).\n"
                  + " Expected:\n" + _infoSleepStateSample + "\n"
                  + " Found:\n" + _existingSleepStateSample);
        }
        // Same four-column shape as sleepStateSample but with synced in place of rawByte, and
        // every column required.
        final HashMap<String, TableInfo.Column> _columnsRespSample = new HashMap<String, TableInfo.Column>(4);
        _columnsRespSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespSample.put("raw", new TableInfo.Column("raw", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRespSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRespSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRespSample = new TableInfo("respSample", _columnsRespSample, _foreignKeysRespSample, _indicesRespSample);
        final TableInfo _existingRespSample = TableInfo.read(db, "respSample");
        if (!_infoRespSample.equals(_existingRespSample)) {
          return new RoomOpenHelper.ValidationResult(false, "respSample(com.ixledor.data.RespSample).\n"
                  + " Expected:\n" + _infoRespSample + "\n"
                  + " Found:\n" + _existingRespSample);
        }
        // The three axis columns use REAL affinity with notNull true, while dynAccel is REAL with
        // notNull false.
        final HashMap<String, TableInfo.Column> _columnsGravitySample = new HashMap<String, TableInfo.Column>(7);
        _columnsGravitySample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("z", new TableInfo.Column("z", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("dynAccel", new TableInfo.Column("dynAccel", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGravitySample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGravitySample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGravitySample = new TableInfo("gravitySample", _columnsGravitySample, _foreignKeysGravitySample, _indicesGravitySample);
        final TableInfo _existingGravitySample = TableInfo.read(db, "gravitySample");
        if (!_infoGravitySample.equals(_existingGravitySample)) {
          return new RoomOpenHelper.ValidationResult(false, "gravitySample(com.ixledor.data.GravitySample).\n"
                  + " Expected:\n" + _infoGravitySample + "\n"
                  + " Found:\n" + _existingGravitySample);
        }
        // 23 columns: the two key columns are NOT NULL with positions 1 and 2 and the other 21 are
        // nullable with position 0. A column added to the entity must also be added to the CREATE
        // statement, and existing files need it before this check runs, or validation fails on
        // them.
        final HashMap<String, TableInfo.Column> _columnsDailyMetric = new HashMap<String, TableInfo.Column>(23);
        _columnsDailyMetric.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("totalSleepMin", new TableInfo.Column("totalSleepMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("efficiency", new TableInfo.Column("efficiency", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("deepMin", new TableInfo.Column("deepMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("remMin", new TableInfo.Column("remMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("lightMin", new TableInfo.Column("lightMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("disturbances", new TableInfo.Column("disturbances", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("restingHr", new TableInfo.Column("restingHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("avgHrv", new TableInfo.Column("avgHrv", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("recovery", new TableInfo.Column("recovery", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("strain", new TableInfo.Column("strain", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("exerciseCount", new TableInfo.Column("exerciseCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("spo2Pct", new TableInfo.Column("spo2Pct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("skinTempDevC", new TableInfo.Column("skinTempDevC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("respRateBpm", new TableInfo.Column("respRateBpm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("steps", new TableInfo.Column("steps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("activeKcalEst", new TableInfo.Column("activeKcalEst", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("spo2Red", new TableInfo.Column("spo2Red", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("spo2Ir", new TableInfo.Column("spo2Ir", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("avgSdnn", new TableInfo.Column("avgSdnn", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("skinTempC", new TableInfo.Column("skinTempC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("sleepHrOnly", new TableInfo.Column("sleepHrOnly", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyMetric = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyMetric = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyMetric = new TableInfo("dailyMetric", _columnsDailyMetric, _foreignKeysDailyMetric, _indicesDailyMetric);
        final TableInfo _existingDailyMetric = TableInfo.read(db, "dailyMetric");
        if (!_infoDailyMetric.equals(_existingDailyMetric)) {
          return new RoomOpenHelper.ValidationResult(false, "dailyMetric(com.ixledor.data.DailyMetric).\n"
                  + " Expected:\n" + _infoDailyMetric + "\n"
                  + " Found:\n" + _existingDailyMetric);
        }
        // Twelve columns; endTs and userEdited are the required non-key columns, and every other
        // non-key column is nullable.
        final HashMap<String, TableInfo.Column> _columnsSleepSession = new HashMap<String, TableInfo.Column>(12);
        _columnsSleepSession.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("efficiency", new TableInfo.Column("efficiency", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("restingHr", new TableInfo.Column("restingHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("avgHrv", new TableInfo.Column("avgHrv", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("stagesJSON", new TableInfo.Column("stagesJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("userEdited", new TableInfo.Column("userEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("startTsAdjusted", new TableInfo.Column("startTsAdjusted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("motionJSON", new TableInfo.Column("motionJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("sleepStateJSON", new TableInfo.Column("sleepStateJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("stagingSparse", new TableInfo.Column("stagingSparse", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepSession = new TableInfo("sleepSession", _columnsSleepSession, _foreignKeysSleepSession, _indicesSleepSession);
        final TableInfo _existingSleepSession = TableInfo.read(db, "sleepSession");
        if (!_infoSleepSession.equals(_existingSleepSession)) {
          return new RoomOpenHelper.ValidationResult(false, "sleepSession(com.ixledor.data.SleepSession).\n"
                  + " Expected:\n" + _infoSleepSession + "\n"
                  + " Found:\n" + _existingSleepSession);
        }
        // key takes position 3 and value position 0, so the expected key is (deviceId, day, key)
        // in that order.
        final HashMap<String, TableInfo.Column> _columnsMetricSeries = new HashMap<String, TableInfo.Column>(4);
        _columnsMetricSeries.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricSeries.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricSeries.put("key", new TableInfo.Column("key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricSeries.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetricSeries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetricSeries = new HashSet<TableInfo.Index>(1);
        // Column order deviceId, key, day is part of the check, so an index created as deviceId,
        // day, key under the same name would not match.
        _indicesMetricSeries.add(new TableInfo.Index("idx_metricSeries_device_key_day", false, Arrays.asList("deviceId", "key", "day"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoMetricSeries = new TableInfo("metricSeries", _columnsMetricSeries, _foreignKeysMetricSeries, _indicesMetricSeries);
        final TableInfo _existingMetricSeries = TableInfo.read(db, "metricSeries");
        if (!_infoMetricSeries.equals(_existingMetricSeries)) {
          return new RoomOpenHelper.ValidationResult(false, "metricSeries(com.ixledor.data.MetricSeriesRow).\n"
                  + " Expected:\n" + _infoMetricSeries + "\n"
                  + " Found:\n" + _existingMetricSeries);
        }
        // Same key positions as metricSeries, with sourceId required but outside the key.
        final HashMap<String, TableInfo.Column> _columnsScoreInputProvenance = new HashMap<String, TableInfo.Column>(4);
        _columnsScoreInputProvenance.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreInputProvenance.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreInputProvenance.put("key", new TableInfo.Column("key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreInputProvenance.put("sourceId", new TableInfo.Column("sourceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScoreInputProvenance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScoreInputProvenance = new HashSet<TableInfo.Index>(1);
        // Single-column non-unique index on sourceId, matching the CREATE INDEX statement for this
        // table.
        _indicesScoreInputProvenance.add(new TableInfo.Index("idx_scoreInputProvenance_source", false, Arrays.asList("sourceId"), Arrays.asList("ASC")));
        final TableInfo _infoScoreInputProvenance = new TableInfo("scoreInputProvenance", _columnsScoreInputProvenance, _foreignKeysScoreInputProvenance, _indicesScoreInputProvenance);
        final TableInfo _existingScoreInputProvenance = TableInfo.read(db, "scoreInputProvenance");
        if (!_infoScoreInputProvenance.equals(_existingScoreInputProvenance)) {
          return new RoomOpenHelper.ValidationResult(false, "scoreInputProvenance(com.ixledor.data.ScoreInputProvenanceRow).\n"
                  + " Expected:\n" + _infoScoreInputProvenance + "\n"
                  + " Found:\n" + _existingScoreInputProvenance);
        }
        // question holds key position 3; answeredYes is the only required column outside the key.
        final HashMap<String, TableInfo.Column> _columnsJournal = new HashMap<String, TableInfo.Column>(6);
        _columnsJournal.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("question", new TableInfo.Column("question", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("answeredYes", new TableInfo.Column("answeredYes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("numericValue", new TableInfo.Column("numericValue", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJournal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJournal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJournal = new TableInfo("journal", _columnsJournal, _foreignKeysJournal, _indicesJournal);
        final TableInfo _existingJournal = TableInfo.read(db, "journal");
        if (!_infoJournal.equals(_existingJournal)) {
          return new RoomOpenHelper.ValidationResult(false, "journal(com.ixledor.data.JournalEntry).\n"
                  + " Expected:\n" + _infoJournal + "\n"
                  + " Found:\n" + _existingJournal);
        }
        // sport has key position 3 even though it is the fourth column declared; positions follow
        // the PRIMARY KEY clause, not the order of columns in CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsWorkout = new HashMap<String, TableInfo.Column>(15);
        _columnsWorkout.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("sport", new TableInfo.Column("sport", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("durationS", new TableInfo.Column("durationS", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("energyKcal", new TableInfo.Column("energyKcal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("avgHr", new TableInfo.Column("avgHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("maxHr", new TableInfo.Column("maxHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("strain", new TableInfo.Column("strain", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("distanceM", new TableInfo.Column("distanceM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("zonesJSON", new TableInfo.Column("zonesJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("routePolyline", new TableInfo.Column("routePolyline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("steps", new TableInfo.Column("steps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkout = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkout = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkout = new TableInfo("workout", _columnsWorkout, _foreignKeysWorkout, _indicesWorkout);
        final TableInfo _existingWorkout = TableInfo.read(db, "workout");
        if (!_infoWorkout.equals(_existingWorkout)) {
          return new RoomOpenHelper.ValidationResult(false, "workout(com.ixledor.data.WorkoutRow).\n"
                  + " Expected:\n" + _infoWorkout + "\n"
                  + " Found:\n" + _existingWorkout);
        }
        // Three columns, all required, with the key (deviceId, startTs) given positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsDismissedWorkout = new HashMap<String, TableInfo.Column>(3);
        _columnsDismissedWorkout.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedWorkout.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedWorkout.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDismissedWorkout = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDismissedWorkout = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDismissedWorkout = new TableInfo("dismissedWorkout", _columnsDismissedWorkout, _foreignKeysDismissedWorkout, _indicesDismissedWorkout);
        final TableInfo _existingDismissedWorkout = TableInfo.read(db, "dismissedWorkout");
        if (!_infoDismissedWorkout.equals(_existingDismissedWorkout)) {
          return new RoomOpenHelper.ValidationResult(false, "dismissedWorkout(com.ixledor.data.DismissedWorkout).\n"
                  + " Expected:\n" + _infoDismissedWorkout + "\n"
                  + " Found:\n" + _existingDismissedWorkout);
        }
        // managementVisible is required and outside the key, on top of the same three columns as
        // dismissedWorkout.
        final HashMap<String, TableInfo.Column> _columnsDismissedSleep = new HashMap<String, TableInfo.Column>(4);
        _columnsDismissedSleep.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedSleep.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedSleep.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedSleep.put("managementVisible", new TableInfo.Column("managementVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDismissedSleep = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDismissedSleep = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDismissedSleep = new TableInfo("dismissedSleep", _columnsDismissedSleep, _foreignKeysDismissedSleep, _indicesDismissedSleep);
        final TableInfo _existingDismissedSleep = TableInfo.read(db, "dismissedSleep");
        if (!_infoDismissedSleep.equals(_existingDismissedSleep)) {
          return new RoomOpenHelper.ValidationResult(false, "dismissedSleep(com.ixledor.data.DismissedSleep).\n"
                  + " Expected:\n" + _infoDismissedSleep + "\n"
                  + " Found:\n" + _existingDismissedSleep);
        }
        // Ten columns with only the two key columns required.
        final HashMap<String, TableInfo.Column> _columnsAppleDaily = new HashMap<String, TableInfo.Column>(10);
        _columnsAppleDaily.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("steps", new TableInfo.Column("steps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("activeKcal", new TableInfo.Column("activeKcal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("basalKcal", new TableInfo.Column("basalKcal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("vo2max", new TableInfo.Column("vo2max", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("avgHr", new TableInfo.Column("avgHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("maxHr", new TableInfo.Column("maxHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("walkingHr", new TableInfo.Column("walkingHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppleDaily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppleDaily = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppleDaily = new TableInfo("appleDaily", _columnsAppleDaily, _foreignKeysAppleDaily, _indicesAppleDaily);
        final TableInfo _existingAppleDaily = TableInfo.read(db, "appleDaily");
        if (!_infoAppleDaily.equals(_existingAppleDaily)) {
          return new RoomOpenHelper.ValidationResult(false, "appleDaily(com.ixledor.data.AppleDaily).\n"
                  + " Expected:\n" + _infoAppleDaily + "\n"
                  + " Found:\n" + _existingAppleDaily);
        }
        // conf uses REAL affinity with notNull true, the only REAL column in this table.
        final HashMap<String, TableInfo.Column> _columnsPpgHrSample = new HashMap<String, TableInfo.Column>(5);
        _columnsPpgHrSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("bpm", new TableInfo.Column("bpm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("conf", new TableInfo.Column("conf", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPpgHrSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPpgHrSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPpgHrSample = new TableInfo("ppgHrSample", _columnsPpgHrSample, _foreignKeysPpgHrSample, _indicesPpgHrSample);
        final TableInfo _existingPpgHrSample = TableInfo.read(db, "ppgHrSample");
        if (!_infoPpgHrSample.equals(_existingPpgHrSample)) {
          return new RoomOpenHelper.ValidationResult(false, "ppgHrSample(com.ixledor.data.PpgHrSample).\n"
                  + " Expected:\n" + _infoPpgHrSample + "\n"
                  + " Found:\n" + _existingPpgHrSample);
        }
        // Only id has a key position; the other required columns are checked for notNull true at
        // position 0.
        final HashMap<String, TableInfo.Column> _columnsPairedDevice = new HashMap<String, TableInfo.Column>(10);
        _columnsPairedDevice.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("brand", new TableInfo.Column("brand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("peripheralId", new TableInfo.Column("peripheralId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("sourceKind", new TableInfo.Column("sourceKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("capabilities", new TableInfo.Column("capabilities", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPairedDevice.put("lastSeenAt", new TableInfo.Column("lastSeenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPairedDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPairedDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPairedDevice = new TableInfo("pairedDevice", _columnsPairedDevice, _foreignKeysPairedDevice, _indicesPairedDevice);
        final TableInfo _existingPairedDevice = TableInfo.read(db, "pairedDevice");
        if (!_infoPairedDevice.equals(_existingPairedDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "pairedDevice(com.ixledor.data.PairedDeviceRow).\n"
                  + " Expected:\n" + _infoPairedDevice + "\n"
                  + " Found:\n" + _existingPairedDevice);
        }
        // day holds key position 1 and deviceId position 0, matching PRIMARY KEY(day) with
        // deviceId as a plain required column.
        final HashMap<String, TableInfo.Column> _columnsDayOwnership = new HashMap<String, TableInfo.Column>(3);
        _columnsDayOwnership.put("day", new TableInfo.Column("day", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayOwnership.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayOwnership.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDayOwnership = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDayOwnership = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDayOwnership = new TableInfo("dayOwnership", _columnsDayOwnership, _foreignKeysDayOwnership, _indicesDayOwnership);
        final TableInfo _existingDayOwnership = TableInfo.read(db, "dayOwnership");
        if (!_infoDayOwnership.equals(_existingDayOwnership)) {
          return new RoomOpenHelper.ValidationResult(false, "dayOwnership(com.ixledor.data.DayOwnershipRow).\n"
                  + " Expected:\n" + _infoDayOwnership + "\n"
                  + " Found:\n" + _existingDayOwnership);
        }
        // Only id carries a key position; deviceId, markerKey, takenAt and source are tied
        // together through the unique index, not the key.
        final HashMap<String, TableInfo.Column> _columnsLabMarker = new HashMap<String, TableInfo.Column>(12);
        _columnsLabMarker.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("markerKey", new TableInfo.Column("markerKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("day", new TableInfo.Column("day", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("takenAt", new TableInfo.Column("takenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("value", new TableInfo.Column("value", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("valueText", new TableInfo.Column("valueText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabMarker.put("referenceText", new TableInfo.Column("referenceText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLabMarker = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 3 matches the three CREATE INDEX statements issued for labMarker.
        final HashSet<TableInfo.Index> _indicesLabMarker = new HashSet<TableInfo.Index>(3);
        // The unique flag true must match CREATE UNIQUE INDEX; a plain index with the same name
        // and columns would fail the comparison.
        _indicesLabMarker.add(new TableInfo.Index("idx_labMarker_natural", true, Arrays.asList("deviceId", "markerKey", "takenAt", "source"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesLabMarker.add(new TableInfo.Index("idx_labMarker_device_marker_takenAt", false, Arrays.asList("deviceId", "markerKey", "takenAt"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesLabMarker.add(new TableInfo.Index("idx_labMarker_device_category", false, Arrays.asList("deviceId", "category"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLabMarker = new TableInfo("labMarker", _columnsLabMarker, _foreignKeysLabMarker, _indicesLabMarker);
        final TableInfo _existingLabMarker = TableInfo.read(db, "labMarker");
        if (!_infoLabMarker.equals(_existingLabMarker)) {
          return new RoomOpenHelper.ValidationResult(false, "labMarker(com.ixledor.data.LabMarkerRow).\n"
                  + " Expected:\n" + _infoLabMarker + "\n"
                  + " Found:\n" + _existingLabMarker);
        }
        // endTs and chargeAtStart have notNull false, while floorBpm through hrSource all have
        // notNull true.
        final HashMap<String, TableInfo.Column> _columnsLiveSession = new HashMap<String, TableInfo.Column>(12);
        _columnsLiveSession.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("endTs", new TableInfo.Column("endTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("chargeAtStart", new TableInfo.Column("chargeAtStart", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("floorBpm", new TableInfo.Column("floorBpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("ceilingBpm", new TableInfo.Column("ceilingBpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("inBandSec", new TableInfo.Column("inBandSec", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("belowSec", new TableInfo.Column("belowSec", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("aboveSec", new TableInfo.Column("aboveSec", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("pushCount", new TableInfo.Column("pushCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("easeCount", new TableInfo.Column("easeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiveSession.put("hrSource", new TableInfo.Column("hrSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiveSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiveSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLiveSession = new TableInfo("liveSession", _columnsLiveSession, _foreignKeysLiveSession, _indicesLiveSession);
        final TableInfo _existingLiveSession = TableInfo.read(db, "liveSession");
        if (!_infoLiveSession.equals(_existingLiveSession)) {
          return new RoomOpenHelper.ValidationResult(false, "liveSession(com.ixledor.data.LiveSessionRow).\n"
                  + " Expected:\n" + _infoLiveSession + "\n"
                  + " Found:\n" + _existingLiveSession);
        }
        // samples is checked as BLOB affinity with notNull true; the two trailing integer columns
        // are nullable.
        final HashMap<String, TableInfo.Column> _columnsPpgWaveformSample = new HashMap<String, TableInfo.Column>(5);
        _columnsPpgWaveformSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgWaveformSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgWaveformSample.put("samples", new TableInfo.Column("samples", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgWaveformSample.put("burstIndex", new TableInfo.Column("burstIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgWaveformSample.put("baseCode", new TableInfo.Column("baseCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPpgWaveformSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPpgWaveformSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPpgWaveformSample = new TableInfo("ppgWaveformSample", _columnsPpgWaveformSample, _foreignKeysPpgWaveformSample, _indicesPpgWaveformSample);
        final TableInfo _existingPpgWaveformSample = TableInfo.read(db, "ppgWaveformSample");
        if (!_infoPpgWaveformSample.equals(_existingPpgWaveformSample)) {
          return new RoomOpenHelper.ValidationResult(false, "ppgWaveformSample(com.ixledor.data.PpgWaveformSampleEntity).\n"
                  + " Expected:\n" + _infoPpgWaveformSample + "\n"
                  + " Found:\n" + _existingPpgWaveformSample);
        }
        // Three columns, with fields checked as a required BLOB.
        final HashMap<String, TableInfo.Column> _columnsV18AuxSample = new HashMap<String, TableInfo.Column>(3);
        _columnsV18AuxSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsV18AuxSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsV18AuxSample.put("fields", new TableInfo.Column("fields", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysV18AuxSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesV18AuxSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoV18AuxSample = new TableInfo("v18AuxSample", _columnsV18AuxSample, _foreignKeysV18AuxSample, _indicesV18AuxSample);
        final TableInfo _existingV18AuxSample = TableInfo.read(db, "v18AuxSample");
        if (!_infoV18AuxSample.equals(_existingV18AuxSample)) {
          return new RoomOpenHelper.ValidationResult(false, "v18AuxSample(com.ixledor.data.V18AuxSampleEntity).\n"
                  + " Expected:\n" + _infoV18AuxSample + "\n"
                  + " Found:\n" + _existingV18AuxSample);
        }
        // steps is required here, unlike the nullable steps column in appleDaily.
        final HashMap<String, TableInfo.Column> _columnsAppleStepHour = new HashMap<String, TableInfo.Column>(3);
        _columnsAppleStepHour.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleStepHour.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleStepHour.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppleStepHour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppleStepHour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppleStepHour = new TableInfo("appleStepHour", _columnsAppleStepHour, _foreignKeysAppleStepHour, _indicesAppleStepHour);
        final TableInfo _existingAppleStepHour = TableInfo.read(db, "appleStepHour");
        if (!_infoAppleStepHour.equals(_existingAppleStepHour)) {
          return new RoomOpenHelper.ValidationResult(false, "appleStepHour(com.ixledor.data.AppleStepHour).\n"
                  + " Expected:\n" + _infoAppleStepHour + "\n"
                  + " Found:\n" + _existingAppleStepHour);
        }
        // Six required columns, with id alone in the primary key and no indexes.
        final HashMap<String, TableInfo.Column> _columnsCoachMessage = new HashMap<String, TableInfo.Column>(6);
        _columnsCoachMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoachMessage.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoachMessage.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoachMessage.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoachMessage.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoachMessage.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoachMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoachMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoachMessage = new TableInfo("coachMessage", _columnsCoachMessage, _foreignKeysCoachMessage, _indicesCoachMessage);
        final TableInfo _existingCoachMessage = TableInfo.read(db, "coachMessage");
        if (!_infoCoachMessage.equals(_existingCoachMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "coachMessage(com.ixledor.data.CoachMessageRow).\n"
                  + " Expected:\n" + _infoCoachMessage + "\n"
                  + " Found:\n" + _existingCoachMessage);
        }
        // deviceId and name are position 0 here because their uniqueness comes from the index
        // added below, not the primary key.
        final HashMap<String, TableInfo.Column> _columnsLiftExercise = new HashMap<String, TableInfo.Column>(7);
        _columnsLiftExercise.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftExercise.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftExercise.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftExercise.put("primaryMuscle", new TableInfo.Column("primaryMuscle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftExercise.put("secondaryMuscles", new TableInfo.Column("secondaryMuscles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftExercise.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftExercise.put("lastUsedTs", new TableInfo.Column("lastUsedTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiftExercise = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiftExercise = new HashSet<TableInfo.Index>(1);
        // Unique flag true on (deviceId, name), matching CREATE UNIQUE INDEX for liftExercise.
        _indicesLiftExercise.add(new TableInfo.Index("idx_liftExercise_natural", true, Arrays.asList("deviceId", "name"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLiftExercise = new TableInfo("liftExercise", _columnsLiftExercise, _foreignKeysLiftExercise, _indicesLiftExercise);
        final TableInfo _existingLiftExercise = TableInfo.read(db, "liftExercise");
        if (!_infoLiftExercise.equals(_existingLiftExercise)) {
          return new RoomOpenHelper.ValidationResult(false, "liftExercise(com.ixledor.data.LiftExerciseRow).\n"
                  + " Expected:\n" + _infoLiftExercise + "\n"
                  + " Found:\n" + _existingLiftExercise);
        }
        // Seven columns, with id alone in the key and one non-unique index.
        final HashMap<String, TableInfo.Column> _columnsLiftProgram = new HashMap<String, TableInfo.Column>(7);
        _columnsLiftProgram.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgram.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgram.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgram.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgram.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgram.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The fifth argument "0" is the expected default value text, which has to match DEFAULT 0
        // in the CREATE statement.
        _columnsLiftProgram.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiftProgram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiftProgram = new HashSet<TableInfo.Index>(1);
        _indicesLiftProgram.add(new TableInfo.Index("idx_liftProgram_device_updatedAt", false, Arrays.asList("deviceId", "updatedAt"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLiftProgram = new TableInfo("liftProgram", _columnsLiftProgram, _foreignKeysLiftProgram, _indicesLiftProgram);
        final TableInfo _existingLiftProgram = TableInfo.read(db, "liftProgram");
        if (!_infoLiftProgram.equals(_existingLiftProgram)) {
          return new RoomOpenHelper.ValidationResult(false, "liftProgram(com.ixledor.data.LiftProgramRow).\n"
                  + " Expected:\n" + _infoLiftProgram + "\n"
                  + " Found:\n" + _existingLiftProgram);
        }
        // Twelve columns; the two non-unique indexes expected below match the two CREATE INDEX
        // statements for liftProgramItem.
        final HashMap<String, TableInfo.Column> _columnsLiftProgramItem = new HashMap<String, TableInfo.Column>(12);
        _columnsLiftProgramItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("programId", new TableInfo.Column("programId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("ord", new TableInfo.Column("ord", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("exercise", new TableInfo.Column("exercise", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("targetSets", new TableInfo.Column("targetSets", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("targetRepsLow", new TableInfo.Column("targetRepsLow", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("targetRepsHigh", new TableInfo.Column("targetRepsHigh", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("targetRpe", new TableInfo.Column("targetRpe", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("targetWeightKg", new TableInfo.Column("targetWeightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("restSec", new TableInfo.Column("restSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftProgramItem.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiftProgramItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiftProgramItem = new HashSet<TableInfo.Index>(2);
        _indicesLiftProgramItem.add(new TableInfo.Index("idx_liftProgramItem_device", false, Arrays.asList("deviceId"), Arrays.asList("ASC")));
        _indicesLiftProgramItem.add(new TableInfo.Index("idx_liftProgramItem_program_ord", false, Arrays.asList("programId", "ord"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLiftProgramItem = new TableInfo("liftProgramItem", _columnsLiftProgramItem, _foreignKeysLiftProgramItem, _indicesLiftProgramItem);
        final TableInfo _existingLiftProgramItem = TableInfo.read(db, "liftProgramItem");
        if (!_infoLiftProgramItem.equals(_existingLiftProgramItem)) {
          return new RoomOpenHelper.ValidationResult(false, "liftProgramItem(com.ixledor.data.LiftProgramItemRow).\n"
                  + " Expected:\n" + _infoLiftProgramItem + "\n"
                  + " Found:\n" + _existingLiftProgramItem);
        }
        // startTs is required but has position 0, since liftSession's key is id alone and the
        // (deviceId, startTs, sport) combination is enforced by the unique index.
        final HashMap<String, TableInfo.Column> _columnsLiftSession = new HashMap<String, TableInfo.Column>(9);
        _columnsLiftSession.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("endTs", new TableInfo.Column("endTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("sport", new TableInfo.Column("sport", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("programId", new TableInfo.Column("programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("sessionRpe", new TableInfo.Column("sessionRpe", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSession.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiftSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiftSession = new HashSet<TableInfo.Index>(1);
        _indicesLiftSession.add(new TableInfo.Index("idx_liftSession_natural", true, Arrays.asList("deviceId", "startTs", "sport"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoLiftSession = new TableInfo("liftSession", _columnsLiftSession, _foreignKeysLiftSession, _indicesLiftSession);
        final TableInfo _existingLiftSession = TableInfo.read(db, "liftSession");
        if (!_infoLiftSession.equals(_existingLiftSession)) {
          return new RoomOpenHelper.ValidationResult(false, "liftSession(com.ixledor.data.LiftSessionRow).\n"
                  + " Expected:\n" + _infoLiftSession + "\n"
                  + " Found:\n" + _existingLiftSession);
        }
        // Sixteen columns with id alone in the key; only deviceId, sessionId, ord, exercise,
        // setIndex and isWarmup are required.
        final HashMap<String, TableInfo.Column> _columnsLiftSet = new HashMap<String, TableInfo.Column>(16);
        _columnsLiftSet.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("ord", new TableInfo.Column("ord", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("exercise", new TableInfo.Column("exercise", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("primaryMuscle", new TableInfo.Column("primaryMuscle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("secondaryMuscles", new TableInfo.Column("secondaryMuscles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("setIndex", new TableInfo.Column("setIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("reps", new TableInfo.Column("reps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("rpe", new TableInfo.Column("rpe", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isWarmup expects default text "0", matching DEFAULT 0 in the liftSet CREATE statement.
        _columnsLiftSet.put("isWarmup", new TableInfo.Column("isWarmup", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("startTs", new TableInfo.Column("startTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("endTs", new TableInfo.Column("endTs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("restSec", new TableInfo.Column("restSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiftSet.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiftSet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiftSet = new HashSet<TableInfo.Index>(2);
        _indicesLiftSet.add(new TableInfo.Index("idx_liftSet_device_exercise", false, Arrays.asList("deviceId", "exercise"), Arrays.asList("ASC", "ASC")));
        _indicesLiftSet.add(new TableInfo.Index("idx_liftSet_session_ord", false, Arrays.asList("sessionId", "ord"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLiftSet = new TableInfo("liftSet", _columnsLiftSet, _foreignKeysLiftSet, _indicesLiftSet);
        final TableInfo _existingLiftSet = TableInfo.read(db, "liftSet");
        if (!_infoLiftSet.equals(_existingLiftSet)) {
          return new RoomOpenHelper.ValidationResult(false, "liftSet(com.ixledor.data.LiftSetEntity).\n"
                  + " Expected:\n" + _infoLiftSet + "\n"
                  + " Found:\n" + _existingLiftSet);
        }
        // Reached only when all 34 comparisons matched; success carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "420bc286354375011ceffb315cef9850", "7cae0de97f55753b8d4c3c69aceba877");
    // Builds the helper configuration from the Room config; a null name there makes the SQLite
    // helper open an in-memory database, and the callback is the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in config decides which SQLite implementation backs the helper; this class only
    // supplies the configuration and callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists all 34 tables by name so change notifications can be reported per table; a table added
  // to the schema but left off this list would not be reported to observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema registers no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device","hrSample","rrInterval","event","battery","spo2Sample","skinTempSample","stepSample","sleepStateSample","respSample","gravitySample","dailyMetric","sleepSession","metricSeries","scoreInputProvenance","journal","workout","dismissedWorkout","dismissedSleep","appleDaily","ppgHrSample","pairedDevice","dayOwnership","labMarker","liveSession","ppgWaveformSample","v18AuxSample","appleStepHour","coachMessage","liftExercise","liftProgram","liftProgramItem","liftSession","liftSet");
  }

  // Empties every table in one transaction and then compacts the file, leaving the schema and
  // room_master_table in place.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // deleting every row and vacuuming can block for a long time.
    super.assertNotMainThread();
    // Gets a writable connection up front so the same handle serves the deletes, the checkpoint
    // and the vacuum.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through the database rather than the raw handle, so Room's own
      // transaction handling, including invalidation tracking, wraps the deletes; either all 34
      // tables are emptied or none are.
      super.beginTransaction();
      // DELETE without WHERE removes every row but keeps the tables and their indexes; the order
      // of the statements matters little because no foreign keys link these tables.
      _db.execSQL("DELETE FROM `device`");
      _db.execSQL("DELETE FROM `hrSample`");
      _db.execSQL("DELETE FROM `rrInterval`");
      _db.execSQL("DELETE FROM `event`");
      _db.execSQL("DELETE FROM `battery`");
      _db.execSQL("DELETE FROM `spo2Sample`");
      _db.execSQL("DELETE FROM `skinTempSample`");
      _db.execSQL("DELETE FROM `stepSample`");
      _db.execSQL("DELETE FROM `sleepStateSample`");
      _db.execSQL("DELETE FROM `respSample`");
      _db.execSQL("DELETE FROM `gravitySample`");
      _db.execSQL("DELETE FROM `dailyMetric`");
      _db.execSQL("DELETE FROM `sleepSession`");
      _db.execSQL("DELETE FROM `metricSeries`");
      _db.execSQL("DELETE FROM `scoreInputProvenance`");
      _db.execSQL("DELETE FROM `journal`");
      _db.execSQL("DELETE FROM `workout`");
      _db.execSQL("DELETE FROM `dismissedWorkout`");
      _db.execSQL("DELETE FROM `dismissedSleep`");
      _db.execSQL("DELETE FROM `appleDaily`");
      _db.execSQL("DELETE FROM `ppgHrSample`");
      _db.execSQL("DELETE FROM `pairedDevice`");
      _db.execSQL("DELETE FROM `dayOwnership`");
      _db.execSQL("DELETE FROM `labMarker`");
      _db.execSQL("DELETE FROM `liveSession`");
      _db.execSQL("DELETE FROM `ppgWaveformSample`");
      _db.execSQL("DELETE FROM `v18AuxSample`");
      _db.execSQL("DELETE FROM `appleStepHour`");
      _db.execSQL("DELETE FROM `coachMessage`");
      _db.execSQL("DELETE FROM `liftExercise`");
      _db.execSQL("DELETE FROM `liftProgram`");
      _db.execSQL("DELETE FROM `liftProgramItem`");
      _db.execSQL("DELETE FROM `liftSession`");
      _db.execSQL("DELETE FROM `liftSet`");
      // Without this call endTransaction in the finally block rolls all the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a DELETE threw, so the transaction opened above is closed on every
      // path.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main database file; the returned
      // cursor is closed at once because only the side effect is wanted, and this step runs even
      // after a rollback.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open on this connection; otherwise VACUUM rebuilds the file and releases the
      // freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which type converter classes each DAO needs, so converters supplied through the
  // builder can be matched to it; the list for WhoopDao comes from WhoopDao_Impl.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WhoopDao.class, WhoopDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so no auto-migration spec classes have to be supplied through the
  // builder.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so every schema change must come from migrations registered on the
  // builder or from destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Hands out one shared DAO per database instance, creating it on first use with double-checked
  // locking.
  @Override
  public WhoopDao whoopDao() {
    // Fast path without locking once the DAO exists.
    if (_whoopDao != null) {
      return _whoopDao;
    } else {
      // Locks on the database instance; the second null check inside the lock stops two threads
      // that both saw null from building two DAOs. For example, threads A and B both pass the
      // first check, A enters and creates the DAO, then B enters, finds it set and returns the
      // instance A created.
      synchronized(this) {
        if(_whoopDao == null) {
          // The DAO is built with this database, so its queries run through this class's open
          // helper and invalidation tracker.
          _whoopDao = new WhoopDao_Impl(this);
        }
        return _whoopDao;
      }
    }
  }
}
