/*
 * Opens a version-4 database file and migrates it to version 5 in one exclusive transaction. It
 * then prints each account's shown name and whether it can be removed.
 */
package com.garvabex.androidsftpdocumentsprovider.account

import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL

// Does Room's part: migrates the version-4 file args[0] to 5, then lists its accounts.
fun main(args: Array<String>) {
  val connection = BundledSQLiteDriver().open(args[0])
  // Holding the lock from the version check through the update stops another connection from
  // migrating the same file at the same time.
  connection.execSQL("BEGIN EXCLUSIVE TRANSACTION")
  if (connection.prepare("PRAGMA user_version").use { it.step(); it.getLong(0) } == 4L) {
    TheDatabase_AutoMigration_4_5_Impl().migrate(connection)
    // The version is raised inside the same transaction, so a second run skips the migration.
    connection.execSQL("PRAGMA user_version = 5")
  }
  connection.execSQL("COMMIT")
  connection.prepare("SELECT name, display_name, can_remove FROM AccountWithRemove").use { row ->
    while (row.step()) {
      val account = object : AccountIf {
        // SQL NULL becomes Kotlin null so usedDisplayName can apply its fallbacks.
        override val name = if (row.isNull(0)) null else row.getText(0)
        override val displayName = if (row.isNull(1)) null else row.getText(1)
      }
      println("${account.usedDisplayName}\t${row.getBoolean(2)}")
    }
  }
  connection.close()
}
