/*
 * Starts the framework with the example task generator and the example calculation and store
 * factories; the fourth starter argument is passed as null.
 */
package est.commons.framework.example;

import est.commons.framework.FrameworkStarter;
import est.commons.framework.example.impl.calc.ExampleCalcTaskStrategyFactory;
import est.commons.framework.example.impl.generator.ExampleTaskGenerator;
import est.commons.framework.example.impl.store.ExampleStoreStrategyFactory;

public class Main {
	public static void main(String[] args) {
		FrameworkStarter frame = new FrameworkStarter(new ExampleTaskGenerator(),
				new ExampleCalcTaskStrategyFactory(), new ExampleStoreStrategyFactory(), null);
		frame.start();
	}
}
