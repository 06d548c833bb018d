/*
 * Checked exception that carries an ErrorInfo with a code and a message. Every constructor funnels
 * into the last one, which uses the ErrorInfo message as the exception message and keeps an
 * optional cause.
 */
package app.broadcast;

public class AppException extends Exception {
    ErrorInfo error;

    public AppException(int code, String message) {
        this(new ErrorInfo(code,message));
    }

    public AppException(int code, String message, Exception e) {
        this(new ErrorInfo(code,message), e);
    }


    public AppException(ErrorInfo e){
        this(e, null);
    }
    public AppException(ErrorInfo error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }


}
