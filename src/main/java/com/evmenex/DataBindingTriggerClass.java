/*
 * An empty public class with no fields or methods.
 */
package com.evmenex;

public class DataBindingTriggerClass {
}
