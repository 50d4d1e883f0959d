package dev.bradatix.ncarousel.data.accounts

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The signed-in accounts and which of them is active, kept in private preferences. */
class NextcloudAccountStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("ncarousel_accounts", Context.MODE_PRIVATE)

    fun getAccounts(): List<NextcloudAccount> {
        val json = prefs.getString(KEY_ACCOUNTS, null) ?: return emptyList()
        return runCatching { gson.fromJson<List<NextcloudAccount>>(json, listType) }.getOrNull().orEmpty()
    }

    /** The active account, or the first one when the active id is unknown. */
    fun getActiveAccount(): NextcloudAccount? {
        val all = getAccounts()
        val id = prefs.getString(KEY_ACTIVE, null)
        return all.find { it.id == id } ?: all.firstOrNull()
    }

    /** Adds the account, or replaces the one with the same id, and makes it active. */
    fun upsert(account: NextcloudAccount) {
        val all = getAccounts().filterNot { it.id == account.id } + account
        prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(all)).putString(KEY_ACTIVE, account.id).apply()
    }

    fun setActive(id: String) {
        prefs.edit().putString(KEY_ACTIVE, id).apply()
    }

    fun delete(id: String) {
        val rest = getAccounts().filterNot { it.id == id }
        val edit = prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(rest))
        if (prefs.getString(KEY_ACTIVE, null) == id) edit.putString(KEY_ACTIVE, rest.firstOrNull()?.id)
        edit.apply()
    }

    private companion object {
        const val KEY_ACCOUNTS = "accounts_json"
        const val KEY_ACTIVE = "active_account_id"
        val gson = Gson()
        val listType = object : TypeToken<List<NextcloudAccount>>() {}.type
    }
}
