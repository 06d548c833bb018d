package app.broadcast;

/**
 * Outcome of a billing step: a response code and a readable message.
 * Code 0 is success, as the billing API's BILLING_RESPONSE_RESULT_OK; the billing API's own codes
 * are positive, the helper's own failures are negative.
 */
public class ErrorInfo {
    /**
     * Only 0 counts as success; every other code, negative or positive, is a failure.
     */
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: "ErrorInfo[code -1005: Purchase canceled, response 1 (User canceled)]".
        return "ErrorInfo[code " + code + ": " + message + "]";
    }
}
