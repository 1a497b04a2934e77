/*
 * Upgrades the database schema from version 4 to 5 by rebuilding the roots table so it gains a
 * nullable display_name column. The steps in migrate must run in order: the dependent view is
 * dropped, rows are copied into a temporary table, that table replaces roots, then the index and
 * view are recreated. The two private objects only forward to the connection and to Room's foreign
 * key check.
 */
package com.garvabex.androidsftpdocumentsprovider.account

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

private object SQLite {
  fun execSQL(connection: SQLiteConnection, sql: String) = connection.execSQL(sql)
}

private object DBUtil {
  fun foreignKeyCheck(connection: SQLiteConnection, tableName: String) =
    androidx.room.util.foreignKeyCheck(connection, tableName)
}

class TheDatabase_AutoMigration_4_5_Impl : Migration(4, 5) {
  override fun migrate(connection: SQLiteConnection) {
    // The view selects from roots, so it is dropped before the table is rebuilt and recreated at
    // the end.
    SQLite.execSQL(connection, "DROP VIEW AccountWithRemove")
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `_new_roots` (`name` TEXT, `display_name` TEXT, `host_name` TEXT NOT NULL, `port` INTEGER NOT NULL, `user_name` TEXT, `password` TEXT, `directory` TEXT NOT NULL DEFAULT '', `socks_proxy` TEXT NOT NULL DEFAULT '', `jump_host` INTEGER, `hide_from_list` INTEGER NOT NULL DEFAULT false, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`jump_host`) REFERENCES `roots`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    // display_name is not copied, so every existing row gets NULL there and usedDisplayName falls
    // back to the name.
    SQLite.execSQL(connection, "INSERT INTO `_new_roots` (`name`,`host_name`,`port`,`user_name`,`password`,`directory`,`socks_proxy`,`jump_host`,`hide_from_list`,`id`) SELECT `name`,`host_name`,`port`,`user_name`,`password`,`directory`,`socks_proxy`,`jump_host`,`hide_from_list`,`id` FROM `roots`")
    SQLite.execSQL(connection, "DROP TABLE `roots`")
    SQLite.execSQL(connection, "ALTER TABLE `_new_roots` RENAME TO `roots`")
    SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_roots_jump_host` ON `roots` (`jump_host`)")
    // Runs after the rename so jump_host references are checked against the final roots table.
    DBUtil.foreignKeyCheck(connection, "roots")
    // can_remove is false when another row uses this row as its jump host; if row 2 has jump_host
    // 1, row 1 gets can_remove 0.
    SQLite.execSQL(connection, "CREATE VIEW `AccountWithRemove` AS SELECT id,name,display_name,\n" +
            "                  NOT EXISTS(SELECT 1 FROM roots i\n" +
            "                             WHERE i.jump_host=o.id) can_remove\n" +
            "\t          FROM roots o")
  }
}
