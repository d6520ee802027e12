/*
 * Empty sample class with no fields or methods.
 */
package demo;

public class Lone {
}
