/*
 * Checked exception for test failures whose message can be replaced after it is created.
 */
package functest.com.beltevex.lyteMobile.infra;

public class TestException extends Exception {
    private String errMessage;

    public TestException(String msg) {
        errMessage = msg;
    }

    public String getMessage() {
        return errMessage;
    }

    public void setMessage(String msg) {
        errMessage = msg;
    }

}
