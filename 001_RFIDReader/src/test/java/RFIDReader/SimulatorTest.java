/*
 * Base for the tests that need a simulator. The PER_CLASS lifecycle lets the non-static @BeforeAll
 * and @AfterAll start and stop one simulator per subclass, using the port and EPCs that the
 * subclass constructor passes. Each test opens its own RFIDReader_2 before it runs and shuts it
 * down after.
 */
package RFIDReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInstance;

/**
 * One simulator at 127.0.0.2 for the whole class, and a fresh reader connection for each test.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class SimulatorTest {
	final int port;
	final String[] epcs;
	Simulator simulator;
	RFIDReader_2 reader;

	SimulatorTest(int port, String... epcs) {
		this.port = port;
		this.epcs = epcs;
	}

	@BeforeAll
	void startSimulator() throws Exception {
		simulator = new Simulator("127.0.0.2", port, epcs);
	}

	@AfterAll
	void stopSimulator() throws Exception {
		simulator.close();
	}

	@BeforeEach
	void connect() {
		reader = simulator.connect();
	}

	@AfterEach
	void shutdown() {
		reader.Shutdown();
	}
}
