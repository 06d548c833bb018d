/*
 * Non-instantiable holder whose only member is its private constructor.
 */
package app.billing;

public final class Utils {

    private Utils() {
    }

}
