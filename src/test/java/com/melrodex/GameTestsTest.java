/*
 * Turns each @GameTest method that Launcher.gameTests finds into a JUnit dynamic test named after
 * the method. runOne must return null for a pass; anything else fails with the method's name. The
 * expected count is fixed at 22, so adding or removing a game test means changing that number.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.Launcher;

/** Runs each of the mod's game tests through the launcher's own game test runner. */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> eachGameTestPasses() throws Exception {
        assertNotNull(TestHost.SERVER);
        List<Method> tests = Launcher.gameTests();
        assertEquals(22, tests.size(), "the mod's @GameTest methods");
        return tests.stream().map(test -> DynamicTest.dynamicTest(test.getName(),
                () -> assertNull(Launcher.runOne(test), test.getName())));
    }
}
