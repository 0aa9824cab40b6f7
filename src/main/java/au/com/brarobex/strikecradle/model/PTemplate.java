/*
 * Empty class with no fields or methods.
 */
package au.com.brarobex.strikecradle.model;

public class PTemplate {
}
