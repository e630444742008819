/*
 * Tests Json, a key-value object that parses JSON text, reads values by key as typed numbers,
 * flags, lists and dates, copies itself to and from beans, keeps or drops properties by name, and
 * stores query-criteria objects under derived keys. Each test builds its own Json, so no state is
 * shared between tests.
 */
package est.commons.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import est.commons.dao.criteria.BetweenObject;
import est.commons.dao.criteria.GreatEqualObject;
import est.commons.dao.criteria.LessEqualObject;
import est.commons.dao.criteria.LikeObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.hibernate.criterion.Criterion;
import org.junit.Test;

public class JsonTest {

	/**
	 * Bean with four wrapper-typed properties, so unset values stay null. The mix of Long,
	 * Integer, String and Date checks that parsed numbers and date text are converted to each
	 * property's type.
	 */
	public static class Bean {
		private Long id;
		private Integer count;
		private String name;
		private Date day;

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public Integer getCount() { return count; }
		public void setCount(Integer count) { this.count = count; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getDay() { return day; }
		public void setDay(Date day) { this.day = day; }
	}

	@Test
	public void parsedTextGivesTypedReads() {
		// Some values come in several forms on purpose: "ids" is comma-separated text, "list" is a
		// real array, "flag" and "word" are strings, and "one" is the number 1.
		Json j = new Json("{\"id\":12,\"rate\":1.5,\"ids\":\"1,2,3\",\"list\":[4,5],\"flag\":\"TRUE\",\"one\":1,\"word\":\"true\",\"day\":\"2024-02-03\"}");
		assertEquals(Long.valueOf(12), j.l("id"));
		assertEquals(Integer.valueOf(12), j.i("id"));
		assertEquals(Double.valueOf(1.5), j.d("rate"));
		// An absent key reads as an empty string through s, but as null through l and b, so
		// callers must check each reader differently.
		assertEquals("", j.s("absent"));
		assertNull(j.l("absent"));
		assertNull(j.l("word"));
		// "TRUE" text and the number 1 both read as true, while 12 reads as false rather than
		// null.
		assertTrue(j.b("flag"));
		assertTrue(j.b("one"));
		assertFalse(j.b("id"));
		assertNull(j.b("absent"));
		// The same "1,2,3" text splits into longs, doubles or strings depending on the reader, and
		// the "list" array gives the same kind of list as split text.
		assertArrayEquals(new Long[] { 1L, 2L, 3L }, j.toLongArray("ids"));
		assertEquals(Arrays.asList(4L, 5L), j.toLongList("list"));
		assertEquals(Arrays.asList(1.0, 2.0, 3.0), j.toDoubleList("ids"));
		assertEquals(Arrays.asList("1", "2", "3"), j.toStringList("ids"));
		// An absent key gives an empty list, not null.
		assertEquals(0, j.toLongList("absent").size());
		// The date is parsed with the given pattern and formatted back with the same pattern, so
		// only the day is compared.
		assertEquals("2024-02-03", new SimpleDateFormat("yyyy-MM-dd").format(j.date("day", "yyyy-MM-dd")));
	}

	@Test
	public void beanCopiesBothWays() throws Exception {
		Json j = new Json("{\"id\":3,\"count\":7,\"name\":\"n\",\"day\":\"2024-02-03\"}");
		// toBean returns Object, hence the cast. The number 3 becomes a Long, 7 becomes an
		// Integer, and the "yyyy-MM-dd" text becomes a Date.
		Bean b = (Bean) j.toBean(Bean.class);
		assertEquals(Long.valueOf(3), b.getId());
		assertEquals(Integer.valueOf(7), b.getCount());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-03"), b.getDay());

		// The two-argument constructor builds a one-entry Json, and bean properties with no
		// matching key stay null.
		b = (Bean) new Json("name", "only").toBean(Bean.class);
		assertNull(b.getId());
		assertNull(b.getCount());

		// Copying a bean leaves out the getClass "class" property but keeps null-valued properties
		// such as id as keys.
		Json back = new Json(b);
		assertFalse(back.containsKey("class"));
		assertEquals("only", back.get("name"));
		assertTrue(back.containsKey("id"));

		// Integer has no no-argument constructor, so toBean must throw IllegalArgumentException.
		try {
			new Json("name", "x").toBean(Integer.class);
			fail("a class without a no-argument constructor makes no bean");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void propertyFilters() {
		Json data = new Json("{\"a\":2,\"b\":\"x\",\"c\":\"\",\"d\":null}");
		// The name list tolerates spaces after commas and keeps insertion order. "d" holds null
		// and does not appear in the result, so only a and b remain.
		Json picked = new Json(data, "a, b,d");
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(picked.keySet().toArray()));
		assertEquals(Long.valueOf(2), picked.get("a"));

		// Names here are space-separated. c (empty text) and d (null) are removed, while b is kept
		// because "x" is not empty.
		Json j = new Json(data).removeEmpty("b c d", "");
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(j.keySet().toArray()));
		// removeProps takes a comma list and returns the same Json, which is why keySet can be
		// chained.
		assertEquals(Collections.singleton("a"), j.removeProps("b,c").keySet());
	}

	@Test
	public void criteriaHelpersStoreUnderTheirKeys() {
		// The range helpers store under the field name plus GE/LE/GT/LT, so two bounds on "age"
		// can coexist. aLike, aBetween, aNE and aIN use the bare name.
		Json j = new Json().aGE("age", 5).aLE("age", 9).aGT("size", 1).aLT("size", 3)
				.aLike("name", "%x%").aBetween("born", 1, 2).aNE("kind", "k").aIN("id", Arrays.asList(1, 2));
		assertEquals(Arrays.asList("ageGE", "ageLE", "sizeGT", "sizeLT", "name", "born", "kind", "id"),
				Arrays.asList(j.keySet().toArray()));
		assertEquals(5, ((GreatEqualObject) j.get("ageGE")).getObj());
		assertEquals(9, ((LessEqualObject) j.get("ageLE")).getObj());
		assertEquals("%x%", ((LikeObject) j.get("name")).getObj());
		assertEquals(2, ((BetweenObject) j.get("born")).getEnd());
		// aNE stores a Hibernate Criterion directly, while the range helpers store EstCriteria
		// wrappers whose getCriterion renders, for example, "age>=5".
		assertTrue(j.get("kind") instanceof Criterion);
		assertTrue(((EstCriteria) j.get("ageGE")).getCriterion().toString().contains("age>=5"));

		// When the value is already a GreatEqualObject, aGE stores it under the bare key instead
		// of "ageGE".
		Json wrapped = new Json().aGE("age", new GreatEqualObject(null, 4));
		assertTrue(wrapped.get("age") instanceof GreatEqualObject);
		EstCriteria prepared = new GreatEqualObject(null, 4);
		// The identity check shows a prepared EstCriteria is stored as the same instance.
		assertTrue(new Json().aNE("kind", prepared).get("kind") == prepared);
	}
}
