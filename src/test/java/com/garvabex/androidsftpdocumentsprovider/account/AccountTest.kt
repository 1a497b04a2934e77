/*
 * Tests usedDisplayName on fixed name and display-name pairs. Also builds a version-4 database in
 * memory, runs the 4-to-5 migration on it and reads the rebuilt AccountWithRemove view back as one
 * concatenated string.
 */
package com.garvabex.androidsftpdocumentsprovider.account

import androidx.sqlite.SQLiteException
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class AccountTest {
  private fun account(name: String?, displayName: String?) = object : AccountIf {
    override val name = name
    override val displayName = displayName
  }

  @Test fun usedDisplayName() {
    assertEquals("Home", account("h:22", "Home").usedDisplayName)
    // An empty display name falls back to the name, and the default port suffix ":22" is dropped
    // while ":2222" is kept.
    assertEquals("h", account("h:22", "").usedDisplayName)
    assertEquals("h:2222", account("h:2222", null).usedDisplayName)
    assertEquals("", account(null, null).usedDisplayName)
  }

  // Migrates a version-4 database whose accounts 1, 2, ... have the jump hosts given.
  private fun migrated(vararg jumpHosts: Long?) = BundledSQLiteDriver().open(":memory:").apply {
    // Only name and jump_host are filled by the inserts, so every other column gets its default or
    // NULL.
    execSQL("CREATE TABLE roots (id INTEGER PRIMARY KEY, name, jump_host, host_name DEFAULT '', port DEFAULT 22, " +
      "user_name, password, directory DEFAULT '', socks_proxy DEFAULT '', hide_from_list DEFAULT 0)")
    execSQL("CREATE VIEW AccountWithRemove AS SELECT id FROM roots")
    // Rows get ids 1, 2, ... in argument order, so a jump host value refers to the row at that
    // position.
    for (jumpHost in jumpHosts) prepare("INSERT INTO roots (name, jump_host) VALUES (?, ?)").use {
      it.bindText(1, "h:22")
      // A skipped bind leaves jump_host NULL.
      if (jumpHost != null) it.bindLong(2, jumpHost)
      it.step()
    }
    TheDatabase_AutoMigration_4_5_Impl().migrate(this)
  }

  @Test fun migrateKeepsAccountsAndRebuildsView() {
    // Account 1 is the jump host of account 2, so only account 2 can be removed.
    val sql = "SELECT group_concat(id || ' ' || name || ' ' || quote(display_name) || ' ' || can_remove) FROM AccountWithRemove"
    assertEquals("1 h:22 NULL 0,2 h:22 NULL 1", migrated(null, 1).prepare(sql).use { it.step(); it.getText(0) })
  }

  @Test fun migrateRejectsMissingJumpHost() {
    // Account 9 does not exist, so the migration must fail instead of keeping a dangling jump
    // host.
    assertThrows(SQLiteException::class.java) { migrated(9) }
  }
}
