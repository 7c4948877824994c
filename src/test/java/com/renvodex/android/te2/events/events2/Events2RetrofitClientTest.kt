/*
 * Tests the events client against a local MockWebServer. Each test queues a canned JSON answer and
 * calls one client method. It then reads the recorded request to check the path, which is built
 * from the venue and locale given to the constructor. Last, it checks the parsed body. The server
 * serves queued answers in order, one per request.
 */
package com.renvodex.android.te2.events.events2

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.time.Instant
import java.util.Date

class Events2RetrofitClientTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server,
     * and a client aimed at that server's root URL.
     */
    private val server = MockWebServer()
    private val client = Events2RetrofitClient(server.url("/").toString(), "pine-ridge", "en")

    private val events = """{"events":[{"id":"e1","title":"Torchlight Parade","category":"c1",
        "start":"2026-12-20T18:00:00Z","end":"2026-12-20T19:30:00Z"}]}"""

    @After
    fun stopServer() = server.shutdown()

    private fun answer(body: String) = server.enqueue(MockResponse().setBody(body))

    @Test
    fun eventsOfTheNextDays() = runBlocking {
        answer(events)
        val response = client.getEventsListData(7)

        // takeRequest returns the oldest recorded request. Here that is the only one, whose query
        // carries the locale and the day count.
        assertEquals("/venues/pine-ridge/events?locale=en&days=7", server.takeRequest().path)
        val event = response.body()!!.events.single()
        assertEquals("Torchlight Parade", event.title)
        // The ISO strings with a Z offset must come back as Date values at the same UTC instant,
        // so the client's JSON converter parses these timestamps.
        assertEquals(Date.from(Instant.parse("2026-12-20T18:00:00Z")), event.start)
        assertEquals(Date.from(Instant.parse("2026-12-20T19:30:00Z")), event.end)
    }

    @Test
    fun eventsOfADate() = runBlocking {
        answer(events)
        val response = client.getEventsByDateData("2026-12-20")

        assertEquals("/venues/pine-ridge/events/by-date?locale=en&date=2026-12-20", server.takeRequest().path)
        assertEquals("e1", response.body()!!.events.single().id)
    }

    @Test
    fun eventCategories() = runBlocking {
        answer("""{"categories":[{"id":"c1","name":"Après-ski"}]}""")
        val response = client.getEventCategoriesAsync()

        assertEquals("/venues/pine-ridge/categories?locale=en", server.takeRequest().path)
        assertEquals("Après-ski", response.body()!!.categories.single().name)
    }

    @Test
    fun unknownVenueIsAnUnsuccessfulResponse() = runBlocking {
        // A 404, whether it has an error body or none, gives a response whose isSuccessful is
        // false rather than an exception. Each queued answer serves the next call.
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"error":"unknown venue"}"""))
        assertFalse(client.getEventsListData(7).isSuccessful)
        server.enqueue(MockResponse().setResponseCode(404))
        assertFalse(client.getEventCategoriesAsync().isSuccessful)
    }
}
