package ir.jalnonia.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.v2.createComposeRule
import ir.jalnonia.app.data.repository.JalnoniaRepository
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import shop.ShopServer

/** MainActivity's content as the host builds it, against the shop stand-in on localhost. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createComposeRule()

    val repository: JalnoniaRepository get() = JalnoniaApplication.instance.repository
    val shop: ShopServer get() = server

    companion object {
        /** One stand-in for the JVM: the app's API client reads its address once. */
        private val server: ShopServer by lazy {
            ShopServer().start().also { System.setProperty("jalnonia.api.url", it.baseUrl) }
        }
        private val mobiles = AtomicInteger(0)
        private var down = false

        @JvmStatic
        @BeforeClass
        fun shopUp() {
            server
        }
    }

    fun serverDown() {
        down = true
        shop.stop()
    }

    @After
    fun serverBackUp() {
        if (down) shop.start()
        down = false
    }

    fun newMobile() = "0935" + (1000000 + mobiles.incrementAndGet())

    /** A stored session, as an earlier login leaves it; approved by the shop unless told. */
    fun signIn(approved: Boolean = true, mobile: String = newMobile()): String = runBlocking {
        repository.registerOrLogin(mobile, "مشتری آزمایشی").getOrThrow()
        if (approved) {
            shop.approve(mobile)
            repository.checkUserStatus(mobile).getOrThrow()
        }
        mobile
    }

    fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = requireNotNull(activity.composeContent)
        compose.setContent { content() }
        return activity
    }

    /** Waits until a node matches, scrolling a lazy list that holds it to bring it on screen. */
    fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(matcher) }.isSuccess } ||
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitFor(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /** The top bar's actions without a label of their own: 0 is the club star, 1 the orders. */
    fun barAction(index: Int) =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("همگام\u200cسازی کاتالوگ")))[index]

    fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
}
