/*
 * Runs PersonDao against the Spring context in dao-test.xml, covering criteria kinds, paging, HQL,
 * updates, batch update and insert, persisting, deleting, merging, MyBatis statements and native
 * SQL rows. Before each test the Person table is emptied and refilled with root, child and grand,
 * each the parent of the next, plus a parentless other, aged 30, 20, 10 and 40. Their ids are kept
 * in fields because each refill gets new generated ids. Results are compared as sorted
 * comma-joined names, so row order does not matter.
 */
package est.commons.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import est.commons.dao.criteria.JoinObject;
import est.commons.dao.criteria.LikeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BaseDaoImplTest {
	private static ClassPathXmlApplicationContext ctx;
	private static PersonDao dao;
	private Long root, child, grand, other;

	@BeforeClass
	public static void context() {
		ctx = new ClassPathXmlApplicationContext("est/commons/dao/dao-test.xml");
		dao = ctx.getBean(PersonDao.class);
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	@Before
	public void tree() {
		// Uses its own session and transaction, committed so the bulk delete is finished before
		// the DAO inserts the new rows.
		Session s = ctx.getBean(SessionFactory.class).openSession();
		s.beginTransaction();
		s.createQuery("delete from Person").executeUpdate();
		s.getTransaction().commit();
		s.close();
		root = dao.persist(new Person("root", 30, null)).getId();
		child = dao.persist(new Person("child", 20, root)).getId();
		grand = dao.persist(new Person("grand", 10, child)).getId();
		other = dao.persist(new Person("other", 40, null)).getId();
	}

	private static String names(List<Person> people) {
		List<String> names = new ArrayList<String>();
		for (Person p : people) {
			names.add(p.getName());
		}
		Collections.sort(names);
		return String.join(",", names);
	}

	private static String find(Json criteria) {
		return names(dao.find(criteria));
	}

	@Test
	public void findsByEachCriteriaKind() {
		// With root 30, child 20, grand 10 and other 40, age >= 20 gives child, other and root.
		assertEquals("child,other,root", find(new Json().aGE("age", 20)));
		assertEquals("child,grand", find(new Json().aLE("age", 20)));
		assertEquals("other,root", find(new Json().aGT("age", 20)));
		assertEquals("grand", find(new Json().aLT("age", 20)));
		// Both bounds apply: 15 to 35 keeps root 30 and child 20.
		assertEquals("child,root", find(new Json().aGE("age", 15).aLE("age", 35)));
		assertEquals("other,root", find(new Json().aLike("name", "%o%")));
		// A LikeObject without its own criterion becomes a like restriction on the entry's key.
		assertEquals("grand", find(new Json("name", new LikeObject("gr%"))));
		assertEquals("child,root", find(new Json().aBetween("age", 15, 35)));
		assertEquals("child,grand,other", find(new Json().aNE("name", "root")));
		assertEquals("grand,other", find(new Json().aIN("age", Arrays.asList(10, 40))));
		// grand's parentId is child's id, so the id restriction yields child.
		assertEquals("child", find(new Json("id",
				new JoinObject(Person.class, "parentId", new Criterion[] { Restrictions.eq("name", "grand") }))));
		// The ConnectObject walk goes from root to child to grand and then finds no more children,
		// so other is never reached.
		assertEquals("child,grand,root", find(new Json().aConnect("id", Person.class, "id", "parentId", root)));
		assertEquals("child,grand", find(new Json().aConnect("id", Person.class, "id", "parentId", child)));
		// A null value becomes "is null", which matches root and other because they have no
		// parent.
		assertEquals("other,root", find(new Json("parentId", null)));
		assertEquals("child", find(new Json("parentId", root)));
		assertEquals("grand", dao.findOne(new Json("age", 10)).getName());
		assertNull(dao.findOne(new Json("age", 99)));
		assertEquals("root", dao.findById(root).getName());

		// All four rows match age > 5, and total counts every match. Sorted by age descending they
		// are other, root, child, grand, so first result 1 with max 2 gives root and child.
		QueryResult<Person> page = dao.find(new Json().aGT("age", 5), new Json("age", "desc"), 1, 2);
		assertEquals(Long.valueOf(4), page.getTotalrecord());
		assertEquals("root", page.getResultlist().get(0).getName());
		assertEquals("child", page.getResultlist().get(1).getName());
		page = dao.find(null, new Json("name", "asc"), 0, 1);
		assertEquals("child", page.getResultlist().get(0).getName());
		assertEquals(Long.valueOf(4), dao.findAll(0, 10).getTotalrecord());
		assertEquals(3, dao.findCount(new Json().aGE("age", 20)));

		// 15 is bound to the ordinal ?1, and age > 15 gives child, other and root.
		assertEquals("child,other,root", names(dao.find("from Person where age > ?1", 15)));
		// With a null value nothing is bound, so the plain query returns all four rows.
		assertEquals(4, dao.find("from Person", null).size());
		assertEquals(grand, dao.findOne("from Person where name = :name", "grand").getId());
	}

	@Test
	public void updates() {
		// The text "42" is converted to the Integer age by the shared bean utilities.
		dao.update(root, "age", "42");
		assertEquals(42, dao.getProperty(root, "age"));
		dao.update(child, new Json("{\"name\":\"kid\",\"age\":21}"));
		assertEquals("kid", dao.findById(child).getName());
		assertEquals(Integer.valueOf(21), dao.findById(child).getAge());
		Person p = dao.findById(grand);
		p.setAge(11);
		dao.update(p);
		assertEquals(Integer.valueOf(11), dao.findById(grand).getAge());

		Map<Json, Json> batch = new HashMap<Json, Json>();
		// The key matches both parentless rows, root and other, and each one gets age 1.
		batch.put(new Json("parentId", null), new Json("age", 1));
		dao.update(batch);
		assertEquals("other,root", find(new Json("age", 1)));

		batch.clear();
		// newbie matches nothing. update skips it, keeping 4 rows, while update2 inserts it with
		// the name and age merged from key and value, making 5 rows.
		batch.put(new Json("name", "newbie"), new Json("age", 5));
		batch.put(new Json("name", "other"), new Json("age", 6));
		dao.update(batch);
		assertEquals(4, dao.findCount(null));
		dao.update2(batch);
		assertEquals(5, dao.findCount(null));
		assertEquals("newbie", dao.findOne(new Json("age", 5)).getName());
		assertEquals("other", dao.findOne(new Json("age", 6)).getName());
	}

	@Test
	public void persistsAndDeletes() {
		Person made = dao.persist(new Json("{\"name\":\"made\",\"age\":3}"));
		assertNotNull(made.getId());
		assertEquals(Integer.valueOf(3), dao.findById(made.getId()).getAge());
		// root's id is found, so this renames root instead of inserting a row. The count is then
		// the four tree rows plus made.
		dao.persist(new Json("{\"name\":\"ROOT\"}").a("id", root));
		assertEquals("ROOT", dao.findById(root).getName());
		assertEquals(5, dao.findCount(null));

		dao.persist(Arrays.asList(new Person("l1", 1, null), new Person("l2", 2, null)));
		assertEquals(7, dao.findCount(null));
		Person kept = new Person("kept", 4, null);
		kept.setId(1000L);
		// The entity keeps id 1000 instead of taking one from the generator.
		dao.persistWithId(Collections.singletonList(kept));
		assertEquals("kept", dao.findById(1000L).getName());

		dao.delete(dao.findById(1000L));
		dao.delete(made.getId());
		// The name l1 removes l1, and age < 11 removes grand (10) and l2 (2). The uppercase ROOT
		// sorts first.
		dao.delete(Arrays.asList(new Json("name", "l1"), new Json().aLT("age", 11)));
		assertEquals("ROOT,child,other", find(null));
		dao.deleteByEntity(dao.find(new Json().aGE("age", 30)));
		assertEquals("child", find(null));
	}

	@Test
	public void mergeIntoUpdatesTheMatchOrInserts() {
		// Rows are matched on name. child exists, so it takes age 99 and parent other while
		// keeping its id. fresh has no match and is inserted, making 5 rows.
		dao.mergeInto(Arrays.asList(new Person("child", 99, other), new Person("fresh", 7, null)),
				new String[] { "name" });
		Person merged = dao.findById(child);
		assertEquals(Integer.valueOf(99), merged.getAge());
		assertEquals(other, merged.getParentId());
		assertEquals(Integer.valueOf(7), dao.findOne(new Json("name", "fresh")).getAge());
		assertEquals(5, dao.findCount(null));
	}

	@Test
	public void myBatisStatementsAreQualifiedWithTheDaoClass() {
		// Expects three rows for age 15, with child first and column keys in upper case, such as
		// NAME.
		List<Json> rows = dao.selectList("olderThan", Collections.singletonMap("age", 15));
		assertEquals(3, rows.size());
		assertEquals("child", rows.get(0).get("NAME"));
		assertEquals(Long.valueOf(4), dao.selectTotalSize("count", null));
	}

	@Test
	public void nativeRowsAndSequenceValues() {
		Session s = ctx.getBean(SessionFactory.class).openSession();
		try {
			// The aliases are in mixed case (Name, AGE, PARENTID). The transformer must give
			// lower-case Json keys and fill Person's name, age and parentId.
			String sql = "select name as Name, age as AGE, parentid as PARENTID from person where age = 20";
			Json row = (Json) s.createSQLQuery(sql).setResultTransformer(new SqlResultTransformer(Json.class))
					.uniqueResult();
			assertEquals("child", row.get("name"));
			assertEquals(root.longValue(), ((Number) row.get("parentid")).longValue());
			Person p = (Person) s.createSQLQuery(sql).setResultTransformer(new SqlResultTransformer(Person.class))
					.uniqueResult();
			assertEquals("child", p.getName());
			assertEquals(Integer.valueOf(20), p.getAge());
			assertEquals(root, p.getParentId());

			long first = DaoUtils.getNextSequenceValue("PERSON_SEQ", s);
			assertTrue(DaoUtils.getNextSequenceValue("PERSON_SEQ", s) > first);
		} finally {
			s.close();
		}
	}
}
