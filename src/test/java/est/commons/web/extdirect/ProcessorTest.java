/*
 * Calls the Ext Direct Processor directly, with null request and response. An annotated Calls
 * class is registered through AnnotatedAction, and a Plain class through NamedAction. The tests
 * cover argument filtering by required and optional names, which methods are exposed, answer
 * caching by arguments, error answers shaped by return type, debug-mode exception answers, and
 * identical concurrent calls sharing a failure.
 */
package est.commons.web.extdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import est.commons.dao.Json;
import est.commons.web.BaseResult;
import est.commons.web.ListResult;
import est.commons.web.ObjectResult;
import est.commons.web.ServiceLogicException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ProcessorTest {

	/**
	 * The picked and ticks counters count how often a method body really ran, as opposed to calls
	 * that were answered from cache or rejected.
	 */
	@ExtRemoteAction(name = "Calls")
	public static class Calls {
		int picked;
		int ticks;

		/**
		 * "a" is required and "b" and "c" are optional. Undeclared keys such as "d" are removed
		 * before the method sees the Json.
		 */
		@ExtRemoteMethod
		@EstRequired(name = "a")
		@EstOptional(name = "b,c")
		public Json pick(Json json) {
			picked++;
			return json;
		}

		/**
		 * The result is the run count, so a cached answer repeats an old count.
		 */
		@ExtRemoteMethod
		@EstCache(timeout = 60)
		public int tick(String s) {
			return ++ticks;
		}

		@ExtRemoteMethod
		@EstCache(timeout = 60)
		public String both(String a, String b) {
			return a + b;
		}

		/**
		 * The three throwing methods differ only in return type, which decides the shape of the
		 * failure answer.
		 */
		@ExtRemoteMethod
		public ObjectResult<Json> one(String s) {
			throw new ServiceLogicException("no " + s);
		}

		@ExtRemoteMethod
		public BaseResult base(String s) {
			throw new ServiceLogicException("no " + s);
		}

		@ExtRemoteMethod
		public ListResult<Json> many(String s) {
			throw new ServiceLogicException("no " + s);
		}
	}

	/**
	 * No annotations here, so only methods added to a NamedAction are exposed.
	 */
	public static class Plain {
		public String shown(String s) {
			return "shown " + s;
		}

		public String hidden(String s) {
			return "hidden " + s;
		}
	}

	private final Calls calls = new Calls();
	/**
	 * JUnit creates a new instance for each test, so each test gets its own processor and Calls,
	 * and debug-mode changes do not leak between tests.
	 */
	private final Processor processor = new Processor(null);
	{
		processor.addAction(new AnnotatedAction(calls, null));
	}

	/**
	 * Every call uses tid 7, so answers can be checked for carrying the request's tid.
	 */
	private String call(String action, String method, String data) {
		return processor.process("{\"action\":\"" + action + "\",\"method\":\"" + method
				+ "\",\"type\":\"rpc\",\"tid\":7,\"data\":" + data + "}", null, null);
	}

	private static JsonObject answer(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	@Test
	public void onlyRequiredAndOptionalIdsReachTheMethod() {
		// "d" is dropped and the absent optional "b" is not added, leaving only a and c.
		JsonObject a = answer(call("Calls", "pick", "[{\"a\":1,\"c\":\"x\",\"d\":4}]"));
		assertEquals(7, a.get("tid").getAsInt());
		assertEquals(JsonParser.parseString("{\"a\":1.0,\"c\":\"x\"}"), a.get("result"));
		// Without "a", and outside debug mode, the answer is an empty result and the method body
		// does not run.
		JsonObject missing = answer(call("Calls", "pick", "[{\"b\":2}]"));
		assertEquals(7, missing.get("tid").getAsInt());
		assertEquals("", missing.get("result").getAsString());
		// In debug mode the same call answers with an exception naming the missing parameter, and
		// picked stays at 1 from the first valid call.
		processor.setDebugMode(true);
		processor.setQueueSameReq(false);
		JsonObject unqueued = answer(call("Calls", "pick", "[{\"b\":2}]"));
		assertEquals("exception", unqueued.get("type").getAsString());
		assertEquals("方法需要包含参数[a]", unqueued.get("message").getAsString());
		assertEquals(1, calls.picked);
	}

	@Test
	public void namedActionExposesOnlyItsDeclaredMethods() {
		// The action is named after the class's full name, and only "shown", taking one argument,
		// is exposed.
		processor.addAction(new NamedAction(new Plain(), null).addMethod("shown", 1));
		String action = Plain.class.getName();
		String api = processor.getRemotingApi("/router");
		assertTrue(api.contains("\"" + action + "\":[{\"name\":\"shown\",\"len\":1}]"));
		assertEquals("shown x", answer(call(action, "shown", "[\"x\"]")).get("result").getAsString());
		// An unexposed method answers with an empty result, just like an unknown one.
		assertEquals("", answer(call(action, "hidden", "[\"x\"]")).get("result").getAsString());
	}

	@Test
	public void cachedAnswerIsServedTheSecondTime() {
		// The second "p" call is served from cache with the new tid 7, while "q" has different
		// arguments and runs the body, so ticks ends at 2.
		assertEquals(1, answer(call("Calls", "tick", "[\"p\"]")).get("result").getAsInt());
		JsonObject again = answer(call("Calls", "tick", "[\"p\"]"));
		assertEquals(1, again.get("result").getAsInt());
		assertEquals(7, again.get("tid").getAsInt());
		assertEquals(2, answer(call("Calls", "tick", "[\"q\"]")).get("result").getAsInt());
		assertEquals(2, calls.ticks);
		// The cache key covers every argument: ("x","y") and ("x","z") give different answers.
		assertEquals("xy", answer(call("Calls", "both", "[\"x\",\"y\"]")).get("result").getAsString());
		assertEquals("xz", answer(call("Calls", "both", "[\"x\",\"z\"]")).get("result").getAsString());
	}

	@Test
	public void identicalCallsWaitingOnAFailedOneGetAnErrorAnswer() throws Exception {
		final CountDownLatch entered = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// Every call blocks until released and then throws, so the second identical query arrives
		// while the first is still in flight.
		final Processor failing = new Processor(null) {
			@Override
			protected ExtDirectAnswer process(ExtDirectQuery query, HttpServletRequest request,
					HttpServletResponse response) {
				entered.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				throw new ExtDirectException("store down");
			}
		};
		failing.addAction(new AnnotatedAction(calls, null));
		failing.setDebugMode(true);
		final String query = "{\"action\":\"Calls\",\"method\":\"one\",\"type\":\"rpc\",\"tid\":3,\"data\":[\"w\"]}";
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			// The short sleep gives the second call time to start waiting behind the first, and
			// both must come back with the first call's "store down" message.
			Future<String> first = pool.submit(() -> failing.process(query, null, null));
			assertTrue(entered.await(5, TimeUnit.SECONDS));
			Future<String> second = pool.submit(() -> failing.process(query, null, null));
			Thread.sleep(300);
			release.countDown();
			assertEquals("store down", answer(first.get(5, TimeUnit.SECONDS)).get("message").getAsString());
			assertEquals("store down", answer(second.get(5, TimeUnit.SECONDS)).get("message").getAsString());
		} finally {
			// shutdownNow interrupts any thread still blocked if an assertion failed first.
			pool.shutdownNow();
		}
	}

	@Test
	public void errorAnswersInAndOutOfDebugMode() {
		// ObjectResult failures carry success false, the message and empty data. BaseResult
		// failures carry success and the message. ListResult failures carry total 0 and an empty
		// items array.
		JsonObject one = answer(call("Calls", "one", "[\"x\"]")).getAsJsonObject("result");
		assertFalse(one.get("success").getAsBoolean());
		assertEquals("no x", one.get("msg").getAsString());
		assertEquals(0, one.getAsJsonObject("data").size());
		JsonObject base = answer(call("Calls", "base", "[\"y\"]")).getAsJsonObject("result");
		assertFalse(base.get("success").getAsBoolean());
		assertEquals("no y", base.get("msg").getAsString());
		JsonObject many = answer(call("Calls", "many", "[\"z\"]")).getAsJsonObject("result");
		assertEquals(0, many.get("total").getAsInt());
		assertEquals(0, many.getAsJsonArray("items").size());

		// An unknown action outside debug mode answers with an empty result and no message. With
		// debug mode on, it answers with an exception naming the action.
		JsonObject quiet = answer(call("Nope", "pick", "[{}]"));
		assertEquals("", quiet.get("result").getAsString());
		assertFalse(quiet.has("message"));
		processor.setDebugMode(true);
		JsonObject debug = answer(call("Nope", "pick", "[{}]"));
		assertEquals("exception", debug.get("type").getAsString());
		assertEquals("invalid action: Nope requested", debug.get("message").getAsString());
	}
}
