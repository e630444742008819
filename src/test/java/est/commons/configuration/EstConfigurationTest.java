/*
 * Loads the Spring context in config-test.xml once for the class and checks the EstConfiguration
 * beans it defines. The checks cover lookups resolved by source priority, a bean with only
 * defaults, copying prefixed keys onto a bean, and a static field receiving the instance. Each
 * expected value names the source meant to answer: db, const, file, system, default or package.
 */
package est.commons.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class EstConfigurationTest {
	private static ClassPathXmlApplicationContext ctx;

	/**
	 * The context is expected to place the config bean in this public static field.
	 */
	public static class Holder {
		public static EstConfiguration config;
	}

	public static class Pump {
		private String name;
		private Integer count;
		private List<String> tags;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getCount() { return count; }
		public void setCount(Integer count) { this.count = count; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> tags) { this.tags = tags; }
	}

	@BeforeClass
	public static void context() {
		ctx = new ClassPathXmlApplicationContext("est/commons/configuration/config-test.xml");
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	@Test
	public void eachLayerAnswersByPriorityWhateverTheSetterOrder() {
		// Both beans must answer alike. For example, shared is also held by the defaults
		// (defaultsOnly answers default), yet it must resolve to db.
		for (String name : new String[] { "config", "reversed" }) {
			EstConfiguration c = ctx.getBean(name, EstConfiguration.class);
			assertEquals("db", c.getString("shared"));
			assertEquals("db", c.getString("db.only"));
			// Constants from Limits appear in the namespace.SimpleClassName.FIELD form, as
			// const.Limits.MAX, while the non-final notFinal is absent.
			assertEquals(5, c.getInt("const.Limits.MAX"));
			assertEquals("const", c.getString("const.Limits.SHARED"));
			assertFalse(c.containsKey("const.Limits.notFinal"));
			assertEquals("file", c.getString("layer"));
			assertEquals("system", c.getString("sys"));
			assertEquals("default", c.getString("def"));
		}
	}

	@Test
	public void defaultsAloneAreAnswered() {
		EstConfiguration c = ctx.getBean("defaultsOnly", EstConfiguration.class);
		assertEquals("default", c.getString("def"));
		assertEquals("default", c.getString("shared"));
		assertEquals("package", c.getString("pkg"));
	}

	@Test
	public void configObjectSetsBeanPropertiesUnderThePrefix() {
		Pump pump = new Pump();
		// Keys under the bean prefix must fill name, set count to Integer 3 and set tags to a
		// two-item list.
		ctx.getBean("config", EstConfiguration.class).configObject(pump, "bean");
		assertEquals("pump", pump.getName());
		assertEquals(Integer.valueOf(3), pump.getCount());
		assertEquals(Arrays.asList("a", "b"), pump.getTags());
	}

	@Test
	public void singletonFieldHoldsTheConfiguration() {
		assertSame(ctx.getBean("config"), Holder.config);
	}
}
