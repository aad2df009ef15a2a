/*
 * Declares an empty class: no fields, constructors or methods.
 */
package com.example.examplemod.abilities;

public class AbilityTickManager {
}
