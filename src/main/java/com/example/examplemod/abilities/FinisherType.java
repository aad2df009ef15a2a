/*
 * Names the three finisher kinds that FinisherResolver.resolve can return.
 */
package com.example.examplemod.abilities;

public enum FinisherType {
    EXECUTION,
    CLEAVE,
    AERIAL
}
