/*
 * Declares an empty public class with no fields or methods.
 */
package ralroTor;

public class execute {

}
