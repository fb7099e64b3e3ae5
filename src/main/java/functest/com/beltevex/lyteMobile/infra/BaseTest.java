/*
 * Contract for a functional test started through a single entry method.
 */
package functest.com.beltevex.lyteMobile.infra;

public interface BaseTest {
    public void start() throws TestException;
}
