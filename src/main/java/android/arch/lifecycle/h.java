/*
 * Declares an empty package-private final class with no members.
 */
package android.arch.lifecycle;

final class h {

}
