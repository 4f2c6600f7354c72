package com.galvavia.listsandnotes

import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galvavia.listsandnotes.data.dao.ListItemDao
import com.galvavia.listsandnotes.data.database.AppDatabase
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.preferences.PreferencesManager
import com.galvavia.listsandnotes.utils.SplashTracker
import java.security.Permission
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Gives every test a fresh process as far as the app can tell: the singletons that a real process
 * restart drops (database, preferences, splash timer) are dropped before and after each test.
 */
class FreshAppRule : ExternalResource() {
    override fun before() = restartProcessState()
    override fun after() = restartProcessState()
}

val app: Application get() = ApplicationProvider.getApplicationContext()

fun restartProcessState() {
    listOf(AppDatabase::class.java, PreferencesManager::class.java).forEach { type ->
        val field = type.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as? AppDatabase)?.close()
        field.set(null, null)
    }
    SplashTracker.reset()
}

val preferences: PreferencesManager get() = PreferencesManager.getInstance(app)

val dao: ListItemDao get() = AppDatabase.getDatabase(app).noteListDao()

fun insert(vararg items: DListItem): List<Int> = runBlocking { items.map { dao.insertListItem(it).toInt() } }

fun storedItems(): List<DListItem> = runBlocking { dao.getAllListItems().first() }

fun storedItem(id: Int): DListItem? = runBlocking { dao.getListItemFromId(id.toLong()).first() }

/** Starts MainActivity as the launcher would; by default past the splash and with the app rated. */
fun launchApp(splash: Boolean = false, rated: Boolean = true): ActivityScenario<MainActivity> {
    if (!splash) SplashTracker.shouldShowSplash()
    if (rated) preferences.hasRatedApp = true
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Turns exitProcess into a SecurityException, so a restart of the app does not end the test JVM. */
class NoExitRule : ExternalResource() {
    @Volatile var lastStatus: Int? = null
    private var previous: SecurityManager? = null

    @Suppress("DEPRECATION", "removal")
    override fun before() {
        previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                lastStatus = status
                throw SecurityException("exitProcess($status) blocked in test")
            }
        })
    }

    @Suppress("DEPRECATION", "removal")
    override fun after() = System.setSecurityManager(previous)
}

fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTagExist(tag: String): Boolean =
    onAllNodes(androidx.compose.ui.test.hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()
