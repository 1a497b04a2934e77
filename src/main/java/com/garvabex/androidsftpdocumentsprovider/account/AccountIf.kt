package com.garvabex.androidsftpdocumentsprovider.account

/**
 * Both names may be null; usedDisplayName then yields an empty string.
 */
interface AccountIf {
  val name: String?
  val displayName: String?

  // Falls back to the account name without the default SSH port suffix
  public val usedDisplayName:String
    get()=displayName?.takeUnless { it.isEmpty() } ?: name?.replace(Regex(":22$"), "") ?: ""
}
